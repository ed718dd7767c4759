/*
 * Holds everything the dialog shows in fields that getInstance sets, rather than in fragment
 * arguments. onViewCreated copies those fields into the bound views, and onStart sizes the window
 * once it exists. The two button handlers are the only paths to the callback, and each dismisses
 * the dialog afterwards.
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
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.torrorel.android.R;

/**
 * Asks for one line of text under a title and a message, prefilled with the given text when there
 * is one. OK passes the text, trimmed, to the callback even when it is empty, so the caller decides
 * what an empty answer means; Cancel calls onCancel. Both close the dialog, and nothing else does.
 */
public class EnterStringDialog extends DialogFragment {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.edt_content)
    EditText edtContent;

    private String titleString;
    private String contentString;
    private String showText;
    private DialogCallback callback;
    private Unbinder unbinder;

    /**
     * Back and outside touches are turned off here. The callback may be null, in which case the
     * buttons only close the dialog.
     */
    public static EnterStringDialog getInstance(String title, String content, String showText, DialogCallback callback) {
        EnterStringDialog dialog = new EnterStringDialog();
        dialog.titleString = title;
        dialog.contentString = content;
        dialog.showText = showText;
        dialog.callback = callback;
        dialog.setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_dialog_enter_string, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText(titleString);
        tvContent.setText(contentString);
        // A null showText leaves the box empty. Otherwise the cursor goes to the end, so "Home"
        // puts it after the e, ready for more typing.
        if (showText != null) {
            edtContent.setText(showText);
            edtContent.setSelection(showText.length());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Binding happens in onCreateView, so unbinder is set whenever a view was created.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // A wrap-content size with a transparent window background lets only the layout's own
            // drawing show around the content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Opens with the keyboard up, ready for typing.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @OnClick(R.id.btnCancel)
    public void cancelFunc() {
        // With no callback, Cancel just closes the dialog.
        if (callback != null)
            callback.onCancel();
        dismiss();
    }

    @OnClick(R.id.btnOk)
    public void okFunc() {
        if (callback != null)
            callback.onOk(edtContent.getText().toString().trim());
        dismiss();
    }

    public interface DialogCallback {
        /**
         * content is never null, but it may be empty.
         */
        void onOk(String content);

        void onCancel();
    }
}
