/*
 * Shows a two-button confirmation dialog with a caller-given title and message, and reports the
 * user's choice through a callback. getInstance fills the fields and makes the dialog
 * non-cancelable. onCreateView inflates the layout and binds the views, onViewCreated fills in the
 * texts, and either button notifies the callback and then dismisses. Views are bound in
 * onCreateView and released in onDestroyView, so they are usable only between those two calls.
 */
package com.torrorel.app4android.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

public class YesNoDialog extends DialogFragment {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.btnCancel)
    TextView tvCancel;
    @BindView(R.id.btnOk)
    TextView tvOk;
    /**
     * Copied into fields by getInstance and applied to the views in onViewCreated.
     */
    private String titleString;
    private String contentString;
    private Unbinder unbinder;
    private ComfirmDialogCallback callback;

    /**
     * setCancelable(false) means the back button and outside touches do not close the dialog, so
     * the two buttons are the only way out.
     */
    public static YesNoDialog getInstance(Context context, String title, String content, ComfirmDialogCallback callback) {
        YesNoDialog dialog = new YesNoDialog();
        dialog.titleString = title;
        dialog.contentString = content;
        dialog.callback = callback;
        dialog.setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_dialog_confirm, container, false);
        // The returned Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText(titleString);
        tvContent.setText(contentString);
        // Button labels come from string resources, not from the caller.
        tvCancel.setText(getResources().getString(R.string.no));
        tvOk.setText(getResources().getString(R.string.yes));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view references once the view is gone; the binding throws if unbind is
        // called a second time.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Runs in onStart, when the dialog window exists; the window is sized to its content
            // and given a transparent background so only the layout's own drawing shows.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @OnClick(R.id.btnCancel)
    public void cancelFunc() {
        // A null callback is allowed, and the dialog still closes.
        if (callback != null)
            callback.onCancel();
        dismiss();
    }

    @OnClick(R.id.btnOk)
    public void okFunc() {
        if (callback != null)
            callback.onOk();
        dismiss();
    }

    /**
     * Supplied by the caller; one of these runs when the user presses a button, just before the
     * dialog dismisses.
     */
    public interface ComfirmDialogCallback {
        void onOk();

        void onCancel();
    }

}
