/*
 * Holds a receipt total with two secondary amounts, a business flag and a receipt type code.
 * getTotalAmountState turns the type and flag into a state, and getSubTotal uses that state to
 * choose how the secondary amounts change the total.
 */
package com.torrorel.app4android.pojos;

import com.torrorel.app4android.ui.ReceiptType;

public class Amount {
    private double amount,amount1, amount2;
    private boolean isBusiness;
    private int type;

    public Amount(double total, double totalSst, double totalTax, boolean isBusiness, int type) {
        this.amount = total;
        this.amount1 = totalSst;
        this.amount2 = totalTax;
        this.isBusiness=isBusiness;
        this.type=type;
    }

    public double getAmount() {
        return amount;
    }

    public double getAmount1() {
        return amount1;
    }

    public double getAmount2() {
        return amount2;
    }

    public boolean isBusiness() {
        return isBusiness;
    }

    /**
     * INCOME splits on isBusiness, EXPENSE and REFUND both map to Expense, and any other type code
     * maps to Simple.
     */
    public TotalAmountState getTotalAmountState() {
        if(type== ReceiptType.INCOME.getType()){
            return isBusiness?TotalAmountState.Income_Business:TotalAmountState.Income_Personal;
        }else if(type==ReceiptType.EXPENSE.getType()||type==ReceiptType.REFUND.getType()){
            return TotalAmountState.Expense;
        }else{
            return TotalAmountState.Simple;
        }

    }

    /**
     * Example: with amount 100, amount1 6 and amount2 10, Income_Personal gives 106 and
     * Income_Business or Expense gives 84.
     */
    public double getSubTotal(){

        TotalAmountState state=getTotalAmountState();

        switch (state){
            case Income_Personal:
                return amount+amount1;

            case Income_Business:
            case Expense:
                return amount-amount1-amount2;

            // Simple adds nothing and falls through to the return below, giving the plain amount.
            case Simple:

        }

        return amount;

    }
}
