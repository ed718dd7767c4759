/*
 * Asks for a four-digit passcode in one of two modes, chosen from the saved passcode and the
 * bundle: setting a new code (enter it, then confirm with the same digits) or verifying the saved
 * one. Each change from the dot-pad view goes through textChangeListener, which on a full entry
 * stores the first candidate, flags a mismatch or calls onFinishPasscode. Finishing closes the
 * screen, saves the code unless the screen is the app lock, and reports to the optional callback.
 * initBundle must run before initData, because both mode flags shape the guide text and the cancel
 * button.
 */
package com.torrorel.app4android.ui.passcode;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseFragment;
import com.torrorel.app4android.base.Callback;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.utils.AppUtil;

public class PasscodeInput extends BaseFragment {

    private static final int PASSCODE_LENGTH = 4;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.pass_code_view)
    PassCodeView passCodeView;

    @BindView(R.id.tv_back)
    TextView tvBack;

    @BindView(R.id.img_back)
    ImageView imgBack;

    @BindView(R.id.tv_input_passcode_guide)
    TextView tvInputPasscodeGuide;

    @BindView(R.id.tv_passcode_cancel)
    TextView tvCancel;

    /**
     * Read from AccountSetting in initData; an empty value means no passcode has been set yet.
     */
    private String savedPasscode;
    /**
     * First entry of a new code, kept so the second entry can be compared with it; it is never
     * cleared, so after a mismatch the user must match this first entry again.
     */
    private String newPasscode;
    private Callback callback;
    private boolean lockApp;
    private boolean changePasscode;

    public PasscodeInput() {
    }

    /**
     * Lets the host receive the result; with the no-argument constructor callback stays null and
     * the result is only saved.
     */
    @SuppressLint("ValidFragment")
    public PasscodeInput(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void injectDependence() {
        component.inject(this);
    }

    @Override
    public void initBundle(Bundle bundle) {
        super.initBundle(bundle);
        if (bundle != null) {
            // Only the "data" string is checked; a missing bundle or any other value leaves both
            // flags false, giving plain set or verify mode.
            if ("BUNDLE_STRING_PASSCODE_OPEN_APP".equals(bundle.getString("data"))) {
                lockApp = true;
            } else if ("BUNDLE_STRING_PASSCODE_CHANGE".equals(bundle.getString("data"))) {
                changePasscode = true;
            }
        }
    }

    @Override
    public void initView() {
        tvTitle.setText(R.string.title_setting_passcode_input);
        tvBack.setVisibility(View.GONE);
        imgBack.setVisibility(View.GONE);
        passCodeView.setKeyTextColor(R.color.black);
        passCodeView.setEmptyDrawable(R.drawable.empty_dot);
        passCodeView.setFilledDrawable(R.drawable.filled_dot);
        passCodeView.setOnTextChangeListener(textChangeListener);
        // The key listener only fires on a focused view, so the root is made focusable and focused
        // first; it then consumes every back-key event, so the hardware back button cannot skip
        // this screen.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    @Override
    public void initData() {
        savedPasscode = AccountSetting.getPasscode();
        // Change mode asks for a new code even when one is saved, without verifying the old one.
        if (TextUtils.isEmpty(savedPasscode) || changePasscode) {
            tvInputPasscodeGuide.setText(getString(R.string.passcode_content_new_passcode));
        } else {
            tvInputPasscodeGuide.setText(getString(R.string.passcode_content_input_passcode));
        }
        if (lockApp) {
            // As an app lock the screen offers no cancel, so passing verification is the only way
            // out.
            tvCancel.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the screen before saving and calling back. Verification passes an empty string: in
     * lock mode nothing is written, but otherwise that empty string goes to setPasscode.
     */
    private void onFinishPasscode(String passcode) {
        onBack();
        if (!lockApp) {
            AccountSetting.setPasscode(passcode);
        }
        if (callback != null) {
            callback.onHandlerCallBack(0, new String[]{passcode});
        }
    }

    private PassCodeView.TextChangeListener textChangeListener = new PassCodeView.TextChangeListener() {
        @Override
        public void onTextChanged(String code) {
            // Shorter entries are ignored. Example with no saved code: after 1234 the code is kept
            // in newPasscode and the pad resets; entering 1234 again finishes, while 5678 marks an
            // error.
            if (code.length() == PASSCODE_LENGTH) {
                if (TextUtils.isEmpty(savedPasscode) || changePasscode) {//new passcode || change passcode
                    if (code.equals(newPasscode)) {//input same newPasscode
                        onFinishPasscode(code);
                    } else if (TextUtils.isEmpty(newPasscode) || code.equals(newPasscode)) {//first time input passcode
                        tvInputPasscodeGuide.setText(getResources().getString(R.string.passcode_content_re_new_passcode));
                        newPasscode = code;
                        passCodeView.reset();
                    } else {//renew passcode error
                        passCodeView.setError(true);
                    }
                } else {//check savedPasscode
                    if (code.equals(savedPasscode)) {
                        onFinishPasscode("");
                    } else {
                        passCodeView.setError(true);
                    }
                }
            }
        }
    };

    /**
     * Bound to the cancel label and also called by onFinishPasscode, so both exits go through
     * AppUtil.initBack.
     */
    @OnClick(R.id.tv_passcode_cancel)
    public void onBack() {
        AppUtil.initBack(getActivity());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ui_setting_passcode_input;
    }
}
