/*
 * Shows the subscription page in a WebView under a title, with a progress bar and back and help
 * buttons. initView sets the title, sets up the WebView and its client, then asks GoogleDriveUtils
 * for an access token and loads SUBSCRIPTION_URL with that token once it arrives. The client shows
 * the progress bar when a link is followed and hides it when a page finishes or fails. initView
 * reads the bound view fields, so view binding must already have filled them.
 */
package com.torrorel.app4android.ui.packagedetail.views;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseFragment;
import com.torrorel.app4android.base.Callback;
import com.torrorel.app4android.network.ApiService;
import com.torrorel.app4android.services.GoogleDriveUtils;
import com.torrorel.app4android.utils.AppUtil;
import com.torrorel.app4android.utils.ToastUtils;
import com.uservoice.uservoicesdk.Session;
import com.uservoice.uservoicesdk.UserVoice;

import javax.inject.Inject;

public class SubscriptionDetail extends BaseFragment {

    /**
     * The single %s placeholder receives the access token in initView.
     */
    private static final String SUBSCRIPTION_URL = "https://www.app-vendor.example/testweb/subscriptionmobile/subscription.html?c=%s";

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.pb_subscription)
    ProgressBar progressBar;
    @BindView(R.id.wv_subscription)
    WebView subscriptionWebView;

    /**
     * Passed to setTopicId in onHelpFunc before UserVoice is launched.
     */
    private static final int USERVOICE_TOPIC_ID_SUBSCRIPTION = 143227;

    @Inject
    ApiService apiService;

    /**
     * Public no-argument constructor, which the platform needs to recreate the fragment.
     */
    public SubscriptionDetail() {
    }

    @Override
    public int getLayoutRes() {
        // The layout must contain every id that the view binding looks up, or binding throws.
        return R.layout.ui_subscription_detail;
    }

    @Override
    public void injectDependence() {
    }

    @Override
    public void initView() {
        tvTitle.setText(R.string.setting_detail_item_subscription);

        // Overview mode with a wide viewport fits the page to the screen width.
        subscriptionWebView.getSettings().setLoadWithOverviewMode(true);
        subscriptionWebView.getSettings().setUseWideViewPort(true);
        subscriptionWebView.getSettings().setJavaScriptEnabled(true);
        subscriptionWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The bar is shown here because onPageFinished is where it is hidden again.
                progressBar.setVisibility(View.VISIBLE);
                view.loadUrl(url);

                // Returning true after loading the URL in this same WebView keeps navigation
                // inside the fragment.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressBar.setVisibility(View.GONE);
                // On failure both the page and the spinner are hidden, and a toast reports the
                // network problem.
                subscriptionWebView.setVisibility(View.GONE);
                ToastUtils.show(getString(R.string.network_problem_occurred));
            }
        });

        // The subscription page is opened with the user's Google access token
        GoogleDriveUtils.getAccessToken(getActivity(),
                accessToken -> subscriptionWebView
                        .loadUrl(String.format(SUBSCRIPTION_URL, accessToken)));
    }

    @Override
    public void initData() {
    }

    /**
     * Lint flags fragments with non-default constructors, so this check is suppressed here.
     */
    @SuppressLint("ValidFragment")
    public SubscriptionDetail(Callback subscriptionCallback) {

    }

    @OnClick({R.id.img_back, R.id.tv_back})
    public void onBackFunc() {
        // Both back views, the image and the text, are bound to this method.
        AppUtil.initBack(getActivity());
    }

    @OnClick(R.id.img_help)
    public void onHelpFunc() {
        // The topic must be set on the session config before launch for the help screen to use it.
        com.uservoice.uservoicesdk.Config config = Session.getInstance().getConfig(getActivity());
        config.setTopicId(USERVOICE_TOPIC_ID_SUBSCRIPTION);

        UserVoice.launchUserVoice(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
