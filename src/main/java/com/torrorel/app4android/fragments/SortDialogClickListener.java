/*
 * Applies a choice from the sort dialog to a ReceiptsFragment and stores its index under "SORTBY",
 * where initData reads it back.
 */
package com.torrorel.app4android.fragments;

import android.content.DialogInterface;

import com.torrorel.app4android.utils.SharedPrefUtils;

class SortDialogClickListener implements DialogInterface.OnClickListener {
    final ReceiptsFragment fragment;

    SortDialogClickListener(ReceiptsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the row index, which equals the ordinal because the dialog lists the Sort
        // values in order.
        fragment.currentSort = ReceiptsFragment.Sort.values()[which];
        SharedPrefUtils.save("SORTBY", Integer.toString(which));
        dialog.dismiss();
        fragment.update();
    }
}
