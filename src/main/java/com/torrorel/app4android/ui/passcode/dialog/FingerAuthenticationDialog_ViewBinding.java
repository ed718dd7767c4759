/*
 * Binds the FingerAuthenticationDialog layout to the dialog. It assigns the btnCancel and tvTitle
 * fields and routes cancel clicks to oncancelFunc through a debouncing listener. unbind must be
 * called once; it nulls those fields and detaches the listener kept in the stored view field.
 */
package com.torrorel.app4android.ui.passcode.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class FingerAuthenticationDialog_ViewBinding implements Unbinder {

    private FingerAuthenticationDialog target;

    private View viewBtnCancel;

    @UiThread
    public FingerAuthenticationDialog_ViewBinding(final FingerAuthenticationDialog target, View source) {
        this.target = target;

        View view;
        // btnCancel is both a field and a click source, so a single lookup serves the cast and the
        // listener.
        view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'oncancelFunc'");
        target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", TextView.class);
        viewBtnCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.oncancelFunc();
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FingerAuthenticationDialog target = this.target;
        // Repeating unbind throws because target was already cleared by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnCancel = null;
        target.tvTitle = null;

        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;
    }
}
