/*
 * Runs fingerprint authentication while its view exists and passes FingerprintHandler's results to
 * a callback given at creation. The listening flag ties these steps together. It is set only after
 * the sensor checks pass. Success, Cancel and view destruction clear it. Both result methods
 * return early while it is false. onDestroyView stops the handler before the views bound in
 * onCreateView are unbound, so handler answers must not touch views after that.
 */
package com.torrorel.app4android.ui.passcode.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.torrorel.android.R;
import com.torrorel.app4android.ui.passcode.FingerprintHandler;

/**
 * Asks the user to touch the fingerprint sensor and listens through a FingerprintHandler while it
 * is shown. A match is passed to the callback and closes the dialog; a finger that does not match
 * is passed on too and the title asks to try again. Without a sensor or an enrolled finger the
 * title says so and only Cancel is left. Cancel closes the dialog; answers that arrive after it
 * has closed are dropped.
 */
public class FingerAuthenticationDialog extends DialogFragment implements FingerprintHandler.DialogCallBack {
    @BindView(R.id.btnCancel)
    TextView btnCancel;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Set only by getInstance and not kept in the arguments, so a dialog the framework re-creates
     * has none; results then only change the title.
     */
    private FingerprintHandler.DialogCallBack callback;
    private Unbinder unbinder;
    private boolean listening;
    private FingerprintHandler fingerprintHandler;

    public static FingerAuthenticationDialog getInstance(FingerprintHandler.DialogCallBack callback) {
        FingerAuthenticationDialog dialog = new FingerAuthenticationDialog();
        dialog.callback = callback;
        // Back presses and outside touches do not close it, so Cancel and a match are the only
        // ways this code dismisses it.
        dialog.setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_dialog_finger_authentication, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before startListening, which replaces it with the not-available text when the device
        // cannot authenticate.
        tvTitle.setText(R.string.fingerprint_touch_sensor);
        startListening();
    }

    /**
     * Starts the sensor once per shown dialog.
     */
    private void startListening() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            tvTitle.setText(R.string.fingerprint_not_available);
            return;
        }
        Context context = getContext();
        // getSystemService(Class) needs API 23, which the check above ensures; a detached fragment
        // has no context and is treated like a device without a sensor.
        FingerprintManager fingerprintManager = context == null ? null : context.getSystemService(FingerprintManager.class);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()
                || !fingerprintManager.hasEnrolledFingerprints()) {
            tvTitle.setText(R.string.fingerprint_not_available);
            return;
        }
        // Set before startAuth so that answers arriving straight away are not dropped.
        listening = true;
        fingerprintHandler = new FingerprintHandler(context, this);
        fingerprintHandler.startAuth(fingerprintManager, null);
    }

    @Override
    public void onAuthentFailed() {
        if (!listening)
            return;
        tvTitle.setText(R.string.fingerprint_not_recognized);
        if (callback != null)
            callback.onAuthentFailed();
    }

    @Override
    public void onAuthentSuccess() {
        if (!listening)
            return;
        // Cleared before the callback and dismiss, so a repeated success or a late failure cannot
        // reach the callback again.
        listening = false;
        if (callback != null)
            callback.onAuthentSuccess();
        dismiss();
    }

    @Override
    public void onDestroyView() {
        listening = false;
        // Null when startListening returned early, in which case nothing is listening.
        if (fingerprintHandler != null)
            fingerprintHandler.stopAuth();
        super.onDestroyView();
        // The bound views are released here, after the handler was stopped above.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The window is sized to the layout and its default background made transparent, so
            // only the layout's own drawing shows.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @OnClick(R.id.btnCancel)
    public void oncancelFunc() {
        listening = false;
        dismiss();
    }
}
