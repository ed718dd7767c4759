/*
 * Hosts AccountSelectionFragment for picking an account. The account id passed in as the "data"
 * string extra is marked as selected. When the fragment's callback fires with data, the chosen
 * value and the incoming "type" extra are returned with result code 101. The activity finishes in
 * every case.
 */
package com.torrorel.app4android.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.base.Callback;
import com.torrorel.app4android.utils.AppUtil;
import com.torrorel.app4android.utils.Extras;
import com.torrorel.app4android.utils.UIUtil;

public class AccountSelectionActivity extends BaseActivity {
    private int selectedAccountId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        component.inject(this);
        setContentView(R.layout.activity_main);
        if (getIntent() != null && UIUtil.isValidText(getIntent().getStringExtra("data"))) {
            // parseInt throws on non-numeric text; with a missing or invalid extra the id stays 0.
            selectedAccountId = Integer.parseInt(getIntent().getStringExtra("data"));
        }
        AppUtil.callNewFragmentCustom(getSupportFragmentManager(), AccountSelectionFragment.getInstance(getResources().getString(R.string.title_setting_choose_account), selectedAccountId, new Callback() {
            @Override
            public <T> void onHandlerCallBack(int REQUEST_CODE, T[] data) {
                if (getIntent() != null && data != null) {
                    Intent intent = new Intent();
                    intent.putExtra("data", data[0].toString());
                    intent.putExtra("type", getIntent().getStringExtra("type"));
                    // With a null data array, setResult is skipped and the caller gets the default
                    // cancelled result.
                    setResult(Extras.Code.ReponseOK, intent);
                }
                finish();
            }
        }), null, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
