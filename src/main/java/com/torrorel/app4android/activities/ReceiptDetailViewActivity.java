/*
 * Shows a receipt in view mode by giving RegularActivity a ReceiptDetailViewModeFragment whose
 * arguments are the launching intent's extras.
 */
package com.torrorel.app4android.activities;

import android.support.v4.app.Fragment;

import com.torrorel.app4android.fragments.ReceiptDetailViewModeFragment;

public class ReceiptDetailViewActivity extends RegularActivity {
    @Override
    Fragment getFragment() {
        Fragment fragment = new ReceiptDetailViewModeFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
