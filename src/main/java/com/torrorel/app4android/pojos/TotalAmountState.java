/*
 * Sets, for each constant, four visibility flags for the amount and tax fields and three R.string
 * resource ids used as hints. A hint of -1 marks a constant with no resource for that slot, so
 * callers must check for -1 before resolving it. Income_Business and Expense have identical
 * settings.
 */
package com.torrorel.app4android.pojos;

import com.torrorel.android.R;

public enum TotalAmountState {
    /**
     * Only the first amount is shown, and there is no third hint.
     */
    Income_Personal(true, false, false, false,
            R.string.receipt_detail_total_gross_income,
            R.string.receipt_detail_total_tax_deduction, -1),
    Income_Business(true, true, true, true,
            R.string.receipt_detail_total_sub_total,
            R.string.receipt_detail_total_tax, R.string.receipt_detail_total_other_charge),
    Expense(true, true, true, true,
            R.string.receipt_detail_total_sub_total,
            R.string.receipt_detail_total_tax, R.string.receipt_detail_total_other_charge),
    /**
     * All four fields are hidden, and only the first hint has a resource.
     */
    Simple(false, false, false, false,
            R.string.receipt_detail_total_total, -1, -1);
    private final boolean mShowAmount1;
    private final boolean mShowAmount2;
    private final boolean mShowTax1;
    private final boolean mShowTax2;
    private final int mHint;
    private final int mHint1;
    private final int mHint2;

    /**
     * The four booleans come first, then hint, hint1 and hint2. Because these arguments share
     * types, swapping any of them still compiles but silently changes what is shown.
     */
    TotalAmountState(boolean showAmount1, boolean showAmount2, boolean showTax1,
            boolean showTax2, int hint, int hint1, int hint2) {
        mShowAmount1 = showAmount1;
        mShowAmount2 = showAmount2;
        mShowTax1 = showTax1;
        mShowTax2 = showTax2;
        mHint =hint;
        mHint1 =hint1;
        mHint2 =hint2;
    }

    public boolean isShowAmount1() {
        return mShowAmount1;
    }

    public boolean isShowAmount2() {
        return mShowAmount2;
    }

    public boolean isShowTax1() {
        return mShowTax1;
    }

    public boolean isShowTax2() {
        return mShowTax2;
    }

    public int getHint() {
        return mHint;
    }

    public int getHint1() {
        return mHint1;
    }

    public int getHint2() {
        return mHint2;
    }
}
