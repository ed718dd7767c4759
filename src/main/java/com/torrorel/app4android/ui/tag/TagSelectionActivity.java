/*
 * Runs the tag picker as a screen that returns a result. It reads the caller's comma-separated tag
 * names from the "data" extra and opens TagSelectionFragment in choose mode with them. When the
 * fragment reports back, it puts the chosen names and the caller's "type" into a result intent and
 * finishes.
 */
package com.torrorel.app4android.ui.tag;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.base.Callback;
import com.torrorel.app4android.utils.AppUtil;
import com.torrorel.app4android.utils.Extras;
import com.torrorel.app4android.utils.UIUtil;

public class TagSelectionActivity extends BaseActivity
{
    /**
     * Stays empty unless the caller passes a "data" extra that UIUtil.isValidText accepts, so the
     * fragment then starts with nothing selected.
     */
    private String selectedTagName = "";

    @Override protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        component.inject(this);
        setContentView(R.layout.activity_main);

        if (getIntent() != null && UIUtil.isValidText(getIntent().getStringExtra("data")))
        {
            selectedTagName = getIntent().getStringExtra("data");
        }
        // The choose-tag title is what makes the fragment leave settings mode, so its back action
        // ends up in this callback rather than saving a default tag.
        AppUtil.callNewFragmentCustom(getSupportFragmentManager(),
                TagSelectionFragment.getInstance(getString(R.string.title_setting_choose_tag), selectedTagName, new Callback()
                {
                    @Override public <T> void onHandlerCallBack(int type, T[] data)
                    {
                        if (TagSelectionActivity.this.getIntent() != null && data != null)
                        {
                            Intent returnIntent = new Intent();
                            // data[0] is the comma-joined selection. When UIUtil.isValidText
                            // rejects it, the literal "none" is returned instead.
                            returnIntent.putExtra("data", UIUtil.isValidText(data[0].toString()) ? data[0].toString() : "none");
                            // The caller's own "type" extra is echoed back so it can tell which
                            // request this result answers.
                            returnIntent.putExtra("type", getIntent().getStringExtra("type"));
                            setResult(Extras.Code.ReponseOK, returnIntent);
                        }
                        // This runs even when no result was set, and the caller then gets the
                        // default cancelled result.
                        finish();
                    }
                }), null, true);
    }

    @Override public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }
}
