/*
 * Shows a ReceiptsFragment configured with whatever extras launched this activity.
 */
package com.torrorel.app4android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.torrorel.app4android.fragments.ReceiptsFragment;

public class ReceiptsListActivity extends RegularActivity {
    @Override
    Fragment getFragment() {
        ReceiptsFragment fragment = new ReceiptsFragment();
        Bundle bundle = getIntent().getExtras();
        // Passes the extras on as the fragment's arguments. If the intent carried no extras, the
        // fragment receives none.
        fragment.setArguments(bundle);
        return fragment;
    }
}
