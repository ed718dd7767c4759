/*
 * Wraps one PaymentPackage as the body posted by ApiService.payment.
 */
package com.torrorel.app4android.models.requests;

import com.torrorel.app4android.pojos.torrorel_api.ApiInfo;

public class UserPayment extends ApiInfo {
    private PaymentPackage payment;

    public UserPayment(PaymentPackage payment) {
        this.payment = payment;
    }
}
