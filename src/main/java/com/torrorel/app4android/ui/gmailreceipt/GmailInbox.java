/*
 * Shows the Gmail receipt settings screen as a fragment: it supplies its layout, sets the title
 * text from resources, and routes both back controls to the shared back handling in AppUtil. The
 * recycler view and the refresh and filter controls are bound, but this class gives them no
 * behavior.
 */
package com.torrorel.app4android.ui.gmailreceipt;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseFragment;
import com.torrorel.app4android.utils.AppUtil;

public class GmailInbox extends BaseFragment {

    /**
     * Set by GmailInbox_ViewBinding when the view is bound and set back to null by its unbind, so
     * these fields are null outside that span.
     */
    @BindView(R.id.recycler_view_content)
    RecyclerView recyclerViewContent;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    public int getLayoutRes() {
        return R.layout.ui_setting_gmail_receipt;
    }

    @Override
    public void injectDependence() {
        component.inject(this);
    }

    @Override
    public void initView() {
        tvTitle.setText(getResources().getString(R.string.title_setting_gmail_receipt));
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.img_back, R.id.tv_back})
    public void onBackFunc() {
        AppUtil.initBack(getActivity());
    }

    @OnClick(R.id.img_refresh)
    public void onRefreshFunc(){
        
    }

    @OnClick(R.id.img_filter)
    public void onFilterFunc() {

    }
}
