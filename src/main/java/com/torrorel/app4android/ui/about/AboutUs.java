/*
 * Shows the about screen with app and OS versions, lets the user open an email app to send
 * feedback, and shows a confirmation dialog when that app returns RESULT_OK. In onCreate,
 * setContentView runs before ButterKnife.bind so the bound views exist when their text is set. A
 * tap counter on the version label turns on a debug flag that is kept in shared preferences and
 * read back on each tap.
 */
package com.torrorel.app4android.ui.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.base.dialog.IntroductionDialog;
import com.torrorel.app4android.common.StringUtils;
import com.torrorel.app4android.utils.AppUtil;
import com.torrorel.app4android.utils.SharedPrefUtils;
import com.torrorel.app4android.utils.UIUtil;

public class AboutUs extends BaseActivity {
    /**
     * Links the feedback email request to its result in onActivityResult.
     */
    private int REQUEST_CODE = 1002;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.tv_app_version)
    TextView tvAppVersion;
    @BindView(R.id.tv_os_version)
    TextView tvOsVersion;

    /**
     * Starts at zero for each new activity instance, so the three taps must happen within one
     * visit to the screen.
     */
    private int clickCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_setting_about_us);
        component.inject(this);
        ButterKnife.bind(this);
        tvTitle.setText(getString(R.string.title_setting_about_us));
        tvAppVersion.setText(getString(R.string.about_app_version, AppUtil.getAppVersion(this), "PROD"));
        tvOsVersion.setText(getString(R.string.about_android_version, AppUtil.getOsVersion()));
        AboutUs activity = this;
        // Tapping the version three times enables debug mode
        tvAppVersion.setOnClickListener(view -> {
            // Once the stored flag reads "true", taps are ignored, so the toast appears on the
            // third tap only and never on later taps or later visits.
            if (!String.valueOf(true).equals(SharedPrefUtils.read("DEBUG_MODE"))) {
                activity.clickCount++;
                if (clickCount == 3) {
                    SharedPrefUtils.save("DEBUG_MODE", String.valueOf(true));
                    UIUtil.showToast(activity.getString(R.string.about_debug_enabled), activity);
                }
            }
        });
    }

    @OnClick({R.id.img_back, R.id.tv_back})
    public void onBackFunc() {
        finish();
    }

    @OnClick(R.id.btn_send_feedback)
    public void onSendFeedbackFunc() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, StringUtils.SUPPORT_EMAIL_SUBJECT);
        // ACTION_SENDTO with a mailto: URI is resolved by apps that handle email addresses, and
        // the subject extra pre-fills the message.
        intent.setData(Uri.parse("mailto:" + StringUtils.SUPPORT_EMAIL));
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // A cancelled or failed send shows nothing; the dialog's onOk does nothing, so showing
            // it is the only effect.
            if (resultCode == RESULT_OK) {
                IntroductionDialog introductionDialog = IntroductionDialog.getInstance(this, getString(R.string.dialog_title_feedback_sent), getString(R.string.dialog_content_feedback_sent), new IntroductionDialog.ComfirmDialogCallback() {
                    @Override
                    public void onOk() {

                    }
                });
                introductionDialog.show(getSupportFragmentManager(), "IntroductionDialog");
            }
        }
    }
}
