/*
 * Implements a title bar that inflates its own layout and sends clicks on its buttons to an
 * EditActions listener. Edit switches the bar into an editing state that shows cancel and done and
 * hides add and edit. Cancel and done switch it back. The visibility changes happen even when no
 * listener is set. Back looks through the context chain for an Activity and asks it to go back.
 */
package com.torrorel.app4android.ui.category.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.ui.category.interfaces.EditActions;

import timber.log.Timber;

public class MoreBaseHeader extends LinearLayout {

    private TextView title;
    private TextView tvBack;
    private EditActions listener;
    private View back;
    private View add;
    private View edit;
    private View cancel;
    private View done;
    private View search;

    public MoreBaseHeader(final Context context) {
        super(context);
        initView();
    }

    public MoreBaseHeader(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MoreBaseHeader(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Unwraps ContextWrapper layers one by one through getBaseContext. It returns null when the
     * chain ends at a context that is neither an Activity nor a wrapper.
     */
    private static Activity scanForActivity(Context context) {
        if (context == null)
            return null;
        else if (context instanceof Activity)
            return (Activity) context;
        else if (context instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) context).getBaseContext());

        return null;
    }

    /**
     * Swaps the edit button for search. After this the bar can no longer enter the editing state.
     */
    public void enableSearchFunction() {
        edit.setVisibility(GONE);
        search.setVisibility(View.VISIBLE);
    }

    private void initView() {
        inflate(getContext(), R.layout.more_baseheader, this);// 把 XML 当做一个子 View 加入到这个 Layout 中
        this.title = findViewById(R.id.more_baseheader_title);
        this.back = findViewById(R.id.more_baseheader_back);
        this.add = findViewById(R.id.more_baseheader_add);
        this.edit = findViewById(R.id.more_baseheader_edit);
        this.cancel = findViewById(R.id.more_baseheader_cancel);
        this.done = findViewById(R.id.more_baseheader_done);
        this.search = findViewById(R.id.more_baseheader_search);
        this.tvBack = findViewById(R.id.more_baseheader_back_text);
        // Both the back arrow and its label share the same back handling.
        tvBack.setOnClickListener(view -> backFunc());
        back.setOnClickListener(view1 -> backFunc());

        // implement add func.
        add.setOnClickListener(view -> {
            if (listener != null) {
                // Every EditActions call from the header passes null arguments, because the header
                // has no item context.
                listener.add(null, view, null);
            }
        });

        edit.setOnClickListener(view -> {
            if (listener != null) {
                listener.edit(null);
            }
            // Cancel and done appear only while editing, and add and edit are hidden until one of
            // them is pressed.
            cancel.setVisibility(View.VISIBLE);
            done.setVisibility(View.VISIBLE);
            add.setVisibility(GONE);
            edit.setVisibility(GONE);
        });

        cancel.setOnClickListener(view -> {
            if (listener != null) {
                listener.cancel(null);
            }
            cancel.setVisibility(GONE);
            done.setVisibility(GONE);
            add.setVisibility(View.VISIBLE);
            edit.setVisibility(View.VISIBLE);
        });

        done.setOnClickListener(view -> {
            if (listener != null) {
                listener.done(null);
            }
            done.setVisibility(GONE);
            cancel.setVisibility(GONE);
            edit.setVisibility(View.VISIBLE);
            add.setVisibility(View.VISIBLE);
        });

        search.setOnClickListener(view -> {
            if (listener != null) {
                listener.search(null);
                Timber.d("listener.search();");
            }
        });

    }
    /**
     * Does nothing when no Activity is found or the Activity is already destroyed, so a late click
     * cannot act on a torn-down screen.
     */
    public void  backFunc(){
        Activity activity = scanForActivity(getContext());

        if(activity != null) {
            if(!activity.isDestroyed()) {
                activity.onBackPressed();
            }
        }
    }


    /**
     * Clicks before this is set only change button visibility and notify no one.
     */
    public void setListener(final EditActions listener) {
        this.listener = listener;
    }

    /**
     * The argument is a string resource id, which TextView resolves to its text.
     */
    public void setTitle(final int title) {
        this.title.setText(title);
    }
}
