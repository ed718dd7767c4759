/*
 * Settings screen for the app passcode. It shows a toggle label that reflects whether a passcode
 * is stored in AccountSetting, and it opens another fragment through AppUtil to set, clear or
 * change that passcode. initData reads the stored passcode once. The callback given to the opened
 * fragment updates the same label when that fragment reports back. Back navigation pops through
 * AppUtil and also tells the owner through the callback field, which only the one-argument
 * constructor sets.
 */
package com.torrorel.app4android.ui.passcode;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseFragment;
import com.torrorel.app4android.base.Callback;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.utils.AppUtil;

public class PasscodeSetting extends BaseFragment {

    @BindView(R.id.tv_passcode_type)
    TextView tvPasscodeType;
    @BindView(R.id.tv_change_passcode)
    TextView tvChangePasscode;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * The owner notified on back navigation; assigned only by the one-argument constructor.
     */
    private Callback callback;

    public PasscodeSetting() {

    }

    @SuppressLint("ValidFragment")
    public PasscodeSetting(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void injectDependence() {
        component.inject(this);
    }

    @Override
    public void initView() {
        tvTitle.setText(R.string.title_setting_passcode);
    }

    @Override
    public void initData() {
        boolean passcodeAlreadySet = !TextUtils.isEmpty(AccountSetting.getPasscode());
        // A stored passcode shows the "off" label, which offers to disable it. A null or empty
        // passcode shows the "on" label.
        tvPasscodeType.setText(passcodeAlreadySet ? R.string.passcode_content_passcode_off : R.string.passcode_content_passcode_on);
    }

    @OnClick({R.id.tv_back, R.id.img_back})
    public void onBackPressedPasscodeSetting() {
        AppUtil.initBack(getActivity());
        if (callback != null) {
            callback.onHandlerCallBack(0);
        }
    }

    @OnClick(R.id.tv_passcode_type)
    public void onPassCodeTypeClicked() {
        openPasscodeView();
    }

    private void openPasscodeView() {
        AppUtil.callNewFragmentCallBack(getActivity().getSupportFragmentManager(),
                5,
                null,
                true,
                new Callback() {
                    @Override
                    public <T> void onHandlerCallBack(int requestCode, T[] object) {
                        // The first element of the result is read as the new passcode. Non-null
                        // with non-empty text means enabled (1); anything else means disabled (0).
                        int passcodeEnabled = (object[0] != null && !TextUtils.isEmpty(object[0].toString())) ? 1 : 0;
                        // The view may already be unbound when the result arrives, so the label is
                        // updated only while the field still holds a view.
                        if (tvPasscodeType != null) {
                            tvPasscodeType.setText(passcodeEnabled != 0 ? R.string.passcode_content_passcode_off : R.string.passcode_content_passcode_on);
                        }
                    }
                });
    }

    @OnClick(R.id.tv_change_passcode)
    public void onChangePasscodeClicked() {
        Bundle bundle = new Bundle();
        // The "data" extra lets the opened fragment tell a change request from the plain open,
        // which passes a null bundle. No callback is passed, so the label is not updated
        // afterwards.
        bundle.putString("data", "BUNDLE_STRING_PASSCODE_CHANGE");
        AppUtil.callNewFragmentCallBack(getActivity().getSupportFragmentManager(),
                5,
                bundle,
                true,
                null);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ui_setting_passcode;
    }

}
