package com.torrorel.app4android.base.dialog;

import android.app.Dialog;
import android.content.Context;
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

/**
 * A message dialog with a title, a text and a single OK button. The layout's Cancel button and
 * the line between the two buttons are hidden. It closes only through OK, which calls the
 * callback, when one was given, before dismissing.
 */
public class IntroductionDialog extends DialogFragment {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.btnCancel)
    TextView btnCancel;
    @BindView(R.id.btnOk)
    TextView btnOk;
    @BindView(R.id.view_line)
    View line;

    private String titleString;
    private String contentString;
    private ComfirmDialogCallback callback;
    private Unbinder unbinder;

    /**
     * The context is not kept; the callback may be null when the caller has nothing to do on OK.
     */
    public static IntroductionDialog getInstance(Context context, String title, String content, ComfirmDialogCallback callback) {
        IntroductionDialog dialog = new IntroductionDialog();
        dialog.titleString = title;
        dialog.contentString = content;
        dialog.callback = callback;
        dialog.setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_dialog_introduction, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText(titleString);
        tvContent.setText(contentString);
        btnCancel.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @OnClick(R.id.btnOk)
    public void okFunc() {
        if (callback != null)
            callback.onOk();
        dismiss();
    }

    public interface ComfirmDialogCallback {
        void onOk();
    }
}
