/*
 * Referral screen. It builds the user's invite link from the referral code in AccountSetting and
 * lets the user copy it, share it through the system chooser, or open the help and
 * referral-history pages in a Custom Tab. initView underlines the link-style text views and gives
 * them listeners, while annotations wire the send-invite and back buttons. Viewing referrals first
 * obtains an access token from GoogleDriveUtils and opens the page only after that, so the action
 * completes asynchronously.
 */
package com.torrorel.app4android.ui.referral;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseFragment;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.services.GoogleDriveUtils;
import com.torrorel.app4android.utils.AppUtil;
import com.torrorel.app4android.utils.ToastUtils;

public class ReferralFragment extends BaseFragment {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.txt_copy_link)
    TextView tvCopyLink;
    @BindView(R.id.txt_how_referrals_work)
    TextView tvHowReferralsWork;
    @BindView(R.id.txt_view_referrals)
    TextView tvViewReferrals;

    /**
     * Two templates carry a %s that String.format fills: the invite template takes the referral
     * code and the referrals template takes the access token. The how-it-works page has no
     * placeholder and is opened as is.
     */
    private static final String URL_SEND_INVITES = "https://www.expense-tracker.example/referral/%s";
    private static final String URL_HOW_IT_WORKS = "https://www.expense-tracker.example/web/how-referral-work";
    private static final String URL_VIEW_REFERRALS = "https://www.expense-tracker.example/web/referral-mobile/?c=%s";

    @Override
    public void injectDependence() {
        component.inject(this);
    }

    @Override
    public void initView() {
        tvTitle.setText(getResources().getString(R.string.setting_detail_item_referral));
        // OR-ing the underline flag keeps any paint flags the view already has.
        tvCopyLink.setPaintFlags(tvCopyLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvHowReferralsWork.setPaintFlags(tvHowReferralsWork.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvViewReferrals.setPaintFlags(tvViewReferrals.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvCopyLink.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(this.getString(R.string.referral_link), getReferralUrl());
            // If there is no clipboard service, nothing is copied and no confirmation toast is
            // shown.
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                ToastUtils.show(this.getString(R.string.referral_link_copied));
            }
        });
        tvHowReferralsWork.setOnClickListener(v -> launchUrl(URL_HOW_IT_WORKS));
        tvViewReferrals.setOnClickListener(v -> {
            // The page is opened from inside the token callback, so it launches only after a token
            // has been delivered.
            GoogleDriveUtils.getAccessToken(mActivity, accessToken -> {
                launchUrl(String.format(URL_VIEW_REFERRALS, accessToken));
            });
        });
    }

    @Override
    public void initData() {
    }

    @OnClick(R.id.btn_send_invites)
    public void onSendInvites() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.referral_subject));
        // The message and the link are joined by a newline. For a code ABC, the text ends with the
        // invite template with ABC in place of %s.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.referral_message) + "\n" + getReferralUrl());
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));
    }

    @OnClick({R.id.tv_back, R.id.img_back})
    public void onBackFunc() {
        AppUtil.initBack(getActivity());
    }

    private String getReferralUrl(){
        // The referral code replaces %s. A null code is formatted as the text "null".
        return String.format(URL_SEND_INVITES, AccountSetting.getReferralCode());
    }

    private void launchUrl(String url){
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // The toolbar color is read from the activity's resources, so mActivity must be attached
        // when this runs.
        builder.setToolbarColor(mActivity.getResources().getColor(R.color.colorPrimary));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(mActivity, Uri.parse(url));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ui_setting_referral;
    }

}
