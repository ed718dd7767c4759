package com.torrorel.app4android.ui.packagedetail.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

/**
 * Binds the five click targets of ShareBottomDialog and releases them again; one instance serves
 * one view, and unbind may run only once.
 */
public class ShareBottomDialog_ViewBinding implements Unbinder {
    private ShareBottomDialog target;

    private View view2131362148;
    private View view2131362165;
    private View view2131362149;
    private View view2131362152;
    private View view2131361924;

    /**
     * Every view is looked up with findRequiredView, so the layout must contain all five ids or
     * binding fails at construction. Clicks go through DebouncingOnClickListener, so a quick
     * double tap calls the handler once.
     */
    @UiThread
    public ShareBottomDialog_ViewBinding(final ShareBottomDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.lout_facebook, "method 'onFacebookFunc'");
        view2131362148 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onFacebookFunc();
            }
        });
        view = Utils.findRequiredView(source, R.id.lout_twitter, "method 'onTwitterFunc'");
        view2131362165 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onTwitterFunc();
            }
        });
        view = Utils.findRequiredView(source, R.id.lout_google, "method 'onGoogleFunc'");
        view2131362149 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onGoogleFunc();
            }
        });
        view = Utils.findRequiredView(source, R.id.lout_linkedin, "method 'onLinkedInFunc'");
        view2131362152 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onLinkedInFunc();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClicked'");
        view2131361924 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCancelClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind throws; target is cleared first so that a partial failure below still
        // counts as unbound.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Removing each listener drops the anonymous class's reference to the dialog, so a view
        // that outlives the dialog does not keep it alive.
        view2131362148.setOnClickListener(null);
        view2131362148 = null;
        view2131362165.setOnClickListener(null);
        view2131362165 = null;
        view2131362149.setOnClickListener(null);
        view2131362149 = null;
        view2131362152.setOnClickListener(null);
        view2131362152 = null;
        view2131361924.setOnClickListener(null);
        view2131361924 = null;
    }
}
