/*
 * Wires ReferralFragment to its layout. The four TextView fields are looked up as required views
 * of the expected type. The send-invites button and both back controls get debouncing click
 * listeners that call onSendInvites or onBackFunc. The clicked views are held in fields so unbind
 * can remove their listeners, and unbind clears the fragment's view fields; it may run only once.
 */
package com.torrorel.app4android.ui.referral;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class ReferralFragment_ViewBinding implements Unbinder {

    private ReferralFragment target;

    private View viewBtnSendInvites;

    private View viewTvBack;

    private View viewImgBack;

    @UiThread
    public ReferralFragment_ViewBinding(final ReferralFragment target, View source) {
        this.target = target;

        View view;
        // These views have no annotated click handler. The fragment attaches their listeners
        // itself in initView, after binding.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvCopyLink = Utils.findRequiredViewAsType(source, R.id.txt_copy_link, "field 'tvCopyLink'", TextView.class);
        target.tvHowReferralsWork = Utils.findRequiredViewAsType(source, R.id.txt_how_referrals_work, "field 'tvHowReferralsWork'", TextView.class);
        target.tvViewReferrals = Utils.findRequiredViewAsType(source, R.id.txt_view_referrals, "field 'tvViewReferrals'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_send_invites, "method 'onSendInvites'");
        viewBtnSendInvites = view;
        // Debouncing ignores a second click that arrives in quick succession, so a double tap
        // opens the share chooser only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSendInvites();
            }
        });
        // The back arrow and the back text both call onBackFunc, and each keeps its own stored
        // view.
        view = Utils.findRequiredView(source, R.id.img_back, "method 'onBackFunc'");
        viewImgBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackFunc();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_back, "method 'onBackFunc'");
        viewTvBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackFunc();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ReferralFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvCopyLink = null;
        target.tvHowReferralsWork = null;
        target.tvViewReferrals = null;

        // Detaching each listener removes the views' reference to the fragment; the view fields
        // are then nulled.
        viewBtnSendInvites.setOnClickListener(null);
        viewBtnSendInvites = null;
        viewImgBack.setOnClickListener(null);
        viewImgBack = null;
        viewTvBack.setOnClickListener(null);
        viewTvBack = null;
    }
}
