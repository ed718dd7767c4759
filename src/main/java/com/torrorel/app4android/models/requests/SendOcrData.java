/*
 * Request that carries one ReceiptOcrInfo; receipt stays null until setReceipt is called.
 */
package com.torrorel.app4android.models.requests;

import com.torrorel.app4android.pojos.torrorel_api.ApiInfo;

public class SendOcrData extends ApiInfo {
    private ReceiptOcrInfo receipt;

    public void setReceipt(ReceiptOcrInfo receipt) {
        this.receipt = receipt;
    }
}
