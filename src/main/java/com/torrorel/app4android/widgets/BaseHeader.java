package com.torrorel.app4android.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorel.android.R;

/**
 * Header bar of the edit screens: back on the left, a centred title and one action on the right
 * (the screen's save or done). Layouts place it by its full class name and look it up by id.
 * Back calls the hosting activity's onBackPressed; the action does nothing until a screen sets
 * setOnActionClick.
 */
public class BaseHeader extends LinearLayout {

    private TextView title;
    private TextView action;

    public BaseHeader(Context context) {
        super(context);
        initView();
    }

    public BaseHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaseHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.base_header, this);
        title = findViewById(R.id.base_header_title);
        action = findViewById(R.id.base_header_action);
        // The arrow and the word both go back.
        View.OnClickListener back = v -> backFunc();
        findViewById(R.id.base_header_back).setOnClickListener(back);
        findViewById(R.id.base_header_back_text).setOnClickListener(back);
    }

    /**
     * The view may be inflated with a wrapped context, so the wrappers are peeled until the
     * Activity is found.
     */
    private static Activity scanForActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public void backFunc() {
        Activity activity = scanForActivity(getContext());
        if (activity != null && !activity.isDestroyed()) {
            activity.onBackPressed();
        }
    }

    public void setTitle(@StringRes int resId) {
        title.setText(resId);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setOnActionClick(View.OnClickListener listener) {
        action.setOnClickListener(listener);
    }

    /**
     * A disabled action ignores taps and is drawn faded, e.g. while a save is being written.
     */
    public void enableAction(boolean enable) {
        action.setEnabled(enable);
        action.setAlpha(enable ? 1f : 0.4f);
    }
}
