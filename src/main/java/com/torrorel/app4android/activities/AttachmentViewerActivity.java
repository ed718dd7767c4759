/*
 * Shows attachments in a ViewPager. The paths are read from the "data" string-list extra and
 * handed, together with the pager, to LayoutsPagerAdapter, which builds the pages.
 */
package com.torrorel.app4android.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.ui.adapter.LayoutsPagerAdapter;

import java.util.ArrayList;

public class AttachmentViewerActivity extends BaseActivity {
    @BindView(R.id.attachment_viewer_pager)
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_viewer);
        unbinder = ButterKnife.bind(this);
        // Null when the launching intent lacks the "data" extra. The value is passed to the
        // adapter as is.
        ArrayList<String> paths = getIntent().getStringArrayListExtra("data");

        viewPager.setAdapter(new LayoutsPagerAdapter(viewPager,paths));
    }
}
