/*
 * Connects the PasscodeSetting layout to its fragment. The constructor finds each required view in
 * source, assigns the three TextView fields and attaches click listeners that call the fragment's
 * handlers. Every view that gets a listener is kept in a field so unbind can detach it later.
 * unbind may run only once after construction; it clears the fragment's view fields and the
 * listeners so neither side keeps the other reachable.
 */
package com.torrorel.app4android.ui.passcode;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class PasscodeSetting_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, which marks these bindings as released.
     */
    private PasscodeSetting target;

    private View viewTvBack;

    private View viewTvPasscodeType;

    private View viewTvChangePasscode;

    private View viewImgBack;

    @UiThread
    public PasscodeSetting_ViewBinding(final PasscodeSetting target, View source) {
        this.target = target;

        View view;
        // This view is both the tvPasscodeType field and a click source, so one lookup serves the
        // cast and the listener. The description string appears in the error if the id is missing
        // from the layout.
        view = Utils.findRequiredView(source, R.id.tv_passcode_type, "field 'tvPasscodeType' and method 'onPassCodeTypeClicked'");
        target.tvPasscodeType = Utils.castView(view, R.id.tv_passcode_type, "field 'tvPasscodeType'", TextView.class);
        viewTvPasscodeType = view;
        // The debouncing listener drops clicks that arrive in quick succession, so one tap opens
        // the passcode fragment only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPassCodeTypeClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_change_passcode, "field 'tvChangePasscode' and method 'onChangePasscodeClicked'");
        target.tvChangePasscode = Utils.castView(view, R.id.tv_change_passcode, "field 'tvChangePasscode'", TextView.class);
        viewTvChangePasscode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onChangePasscodeClicked();
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        // The text and image back controls both call the same handler, each through its own
        // listener and stored view.
        view = Utils.findRequiredView(source, R.id.tv_back, "method 'onBackPressedPasscodeSetting'");
        viewTvBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackPressedPasscodeSetting();
            }
        });
        view = Utils.findRequiredView(source, R.id.img_back, "method 'onBackPressedPasscodeSetting'");
        viewImgBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackPressedPasscodeSetting();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PasscodeSetting target = this.target;
        // A second call throws instead of touching views that were already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPasscodeType = null;
        target.tvChangePasscode = null;
        target.tvTitle = null;

        // Removing the listeners stops the views from reaching the fragment through the anonymous
        // listener classes after unbind.
        viewTvPasscodeType.setOnClickListener(null);
        viewTvPasscodeType = null;
        viewTvChangePasscode.setOnClickListener(null);
        viewTvChangePasscode = null;
        viewTvBack.setOnClickListener(null);
        viewTvBack = null;
        viewImgBack.setOnClickListener(null);
        viewImgBack = null;
    }
}
