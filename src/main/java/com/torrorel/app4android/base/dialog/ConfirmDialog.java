/*
 * A confirmation dialog fragment with two buttons. A factory stores the title, the message, an
 * optional positive-button label and a callback in fields. The view is inflated and bound in
 * onCreateView, filled in onViewCreated and sized in onStart. The dialog is not cancelable, so the
 * user closes it only through its two buttons, and each button reports to the callback and then
 * dismisses.
 */
package com.torrorel.app4android.base.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.torrorel.app4android.utils.UIUtil;

public class ConfirmDialog extends DialogFragment {
    private String titleString;
    private String contentString;
    private ComfirmDialogCallback callback;
    private String positiveButtonText;
    private Unbinder unbinder;

    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.tv_content) TextView tvContent;
    @BindView(R.id.btnOk) TextView btnOk;

    /**
     * Values are kept in plain fields, not in fragment arguments. Cancelling by back press or
     * outside touch is turned off, so a user can close the dialog only through one of the callback
     * methods.
     */
    public static ConfirmDialog getInstance(String title, String content, ComfirmDialogCallback callback) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.titleString = title;
        dialog.contentString = content;
        dialog.callback = callback;
        dialog.setCancelable(false);
        return dialog;
    }
    /**
     * Same as the three-argument factory, plus a label that replaces the OK button's text.
     */
    public static ConfirmDialog getInstance(String title, String content, String positiveButtonText, ComfirmDialogCallback callback) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.titleString = title;
        dialog.contentString = content;
        dialog.callback = callback;
        dialog.positiveButtonText = positiveButtonText;
        dialog.setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_dialog_confirm, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText(titleString);
        tvContent.setText(contentString);
        // The layout's own OK label stays unless the given label passes UIUtil.isValidText.
        if (UIUtil.isValidText(positiveButtonText))
            btnOk.setText(positiveButtonText);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views and click listeners; the binding can be released only once, so
        // this must pair with the single bind in onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // Wrap-content sizing and a transparent window background let the layout's own size and
        // shape show instead of the default dialog frame.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
            );

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @OnClick(R.id.btnCancel)
    public void cancelFunc() {
        if (callback != null)
            callback.onCancel();
        dismiss();
    }

    @OnClick(R.id.btnOk)
    public void okFunc() {
        if (callback != null)
            callback.onPositiveButtonClicked();
        dismiss();
    }

    public interface ComfirmDialogCallback {
        void onCancel();

        void onPositiveButtonClicked();
    }
}
