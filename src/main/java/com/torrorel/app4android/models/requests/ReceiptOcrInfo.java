/*
 * OCR result for one receipt, holding the raw text, date, amounts, merchant and location. It is
 * wrapped by SendOcrData. The amounts are boxed Doubles, so any of them can be left null when it
 * was not read.
 */
package com.torrorel.app4android.models.requests;

public class ReceiptOcrInfo {
    private String user_id;
    private String receipt_id;
    private String ocr_text;
    private String receipt_date;
    /**
     * Fixed at 2 for every instance, because the constructor never sets it.
     */
    private int source = 2;
    private Double amount;
    private Double sub_total;
    private Double tax;
    private Double other_charges;
    private String merchant;
    private String location;
    private int ml;

    public ReceiptOcrInfo(String user_id, String receipt_id, String ocr_text, String receipt_date,
                          Double amount,Double sub_total,Double tax,Double other_charges,String merchant,String location, int ml) {
        this.user_id = user_id;
        this.receipt_id = receipt_id;
        this.ocr_text = ocr_text;
        this.receipt_date = receipt_date;
        this.amount=amount;
        this.sub_total=sub_total;
        this.tax=tax;
        this.other_charges=other_charges;
        this.merchant=merchant;
        this.location=location;
        this.ml=ml;
    }
}
