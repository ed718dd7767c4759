/*
 * Payment details for one package purchase: amount, currency, payment type, notes, receipt data
 * and subscription expiry date. It is wrapped in UserPayment and posted by ApiService.payment. Its
 * fields are set only through the constructor and have no getters.
 */
package com.torrorel.app4android.models.requests;

public class PaymentPackage {
    private String user_id;
    private int package_id;
    private long payment_amount;
    private String  currency_code;
    private int payment_type;
    private String notes;
    private String receipt_data;
    private String subscription_expiring_date;

    public PaymentPackage(String user_id, int package_id, long payment_amount, String currency_code, int payment_type, String notes, String receipt_data, String subscription_expiring_date) {
        this.user_id = user_id;
        this.package_id = package_id;
        this.payment_amount = payment_amount;
        this.currency_code = currency_code;
        this.payment_type = payment_type;
        this.notes = notes;
        this.receipt_data = receipt_data;
        this.subscription_expiring_date = subscription_expiring_date;
    }
}
