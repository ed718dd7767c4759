/*
 * Wires each of the five tappable views in the share sheet's layout to its handler on
 * ShareBottomDialog, and detaches them when unbind is called. The constructor looks up each view
 * with findRequiredView, which fails with the given description if the id is absent. It keeps each
 * view so that unbind can clear its listener. unbind nulls target first and uses it as a guard, so
 * a second call throws IllegalStateException.
 */
package com.torrorel.app4android.ui.packagedetail.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class ShareBottomDialog_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; nulled by unbind, which then treats null as already unbound.
     */
    private ShareBottomDialog target;

    /**
     * Views are kept only so unbind can remove their listeners.
     */
    private View viewLoutFacebook;
    private View viewLoutTwitter;
    private View viewLoutGoogle;
    private View viewLoutLinkedin;
    private View viewBtnCancel;

    @UiThread
    public ShareBottomDialog_ViewBinding(final ShareBottomDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.lout_facebook, "method 'onFacebookFunc'");
        viewLoutFacebook = view;
        // The listener calls the constructor's target parameter, not the field, so it keeps
        // reaching the dialog after unbind nulls the field; clearing the listener is what stops
        // it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onFacebookFunc();
            }
        });
        view = Utils.findRequiredView(source, R.id.lout_twitter, "method 'onTwitterFunc'");
        viewLoutTwitter = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onTwitterFunc();
            }
        });
        view = Utils.findRequiredView(source, R.id.lout_google, "method 'onGoogleFunc'");
        viewLoutGoogle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onGoogleFunc();
            }
        });
        view = Utils.findRequiredView(source, R.id.lout_linkedin, "method 'onLinkedInFunc'");
        viewLoutLinkedin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onLinkedInFunc();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClicked'");
        viewBtnCancel = view;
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
        // Guard so the listeners are cleared only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        viewLoutFacebook.setOnClickListener(null);
        viewLoutFacebook = null;
        viewLoutTwitter.setOnClickListener(null);
        viewLoutTwitter = null;
        viewLoutGoogle.setOnClickListener(null);
        viewLoutGoogle = null;
        viewLoutLinkedin.setOnClickListener(null);
        viewLoutLinkedin = null;
        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;
    }
}
