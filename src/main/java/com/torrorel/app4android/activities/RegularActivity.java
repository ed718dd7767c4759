/*
 * Base screen that hosts a single fragment supplied by a subclass. onCreate sets the shared
 * layout, injects dependencies, binds views, places the fragment in the fragment container and
 * sets up the header bar, in that order.
 */
package com.torrorel.app4android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import butterknife.ButterKnife;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.utils.UIUtil;
import com.torrorel.app4android.utils.Utils;

public abstract class RegularActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regular);

        component.inject(this);
        ButterKnife.bind(this);
        UIUtil.switchFragment(getSupportFragmentManager(), getFragment(), R.id.fragment_container);
        Utils.initToolsHeaderBar(this, true);
    }

    /**
     * Package-private, so it can only be implemented by subclasses in this package. It is called
     * once per onCreate.
     */
    abstract Fragment getFragment();
}
