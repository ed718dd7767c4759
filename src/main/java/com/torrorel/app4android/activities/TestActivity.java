/*
 * Shows the activity_test layout and looks up its text view, with no other behaviour or data
 * behind it.
 */
package com.torrorel.app4android.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseActivity;

public class TestActivity extends BaseActivity {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		TextView textView = findViewById(R.id.activity_test_tv);
	}
}
