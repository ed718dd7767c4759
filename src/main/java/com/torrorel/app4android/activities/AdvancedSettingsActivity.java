/*
 * Hosts a MoreFragment in R.id.container under the tools header bar. The extras of the launching
 * intent are passed on unchanged as the fragment's arguments.
 */
package com.torrorel.app4android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import butterknife.ButterKnife;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.ui.more.views.MoreFragment;
import com.torrorel.app4android.utils.UIUtil;
import com.torrorel.app4android.utils.Utils;

public class AdvancedSettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_setting);

        component.inject(this);
        // Binding comes after setContentView, because ButterKnife looks up views in the inflated
        // layout.
        ButterKnife.bind(this);
        UIUtil.switchFragment(getSupportFragmentManager(), getFragment(),R.id.container);

        Utils.initToolsHeaderBar(this,true);
    }

    Fragment getFragment() {
        MoreFragment moreFragment = new MoreFragment();
        // If the intent has no extras, getExtras returns null and the fragment is left without
        // arguments.
        moreFragment.setArguments(getIntent().getExtras());
        return moreFragment;
    }
}
