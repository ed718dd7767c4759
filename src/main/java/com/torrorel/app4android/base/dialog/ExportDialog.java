/*
 * Shows a dialog pinned to the bottom of the screen, with two export choices and a cancel choice.
 * ButterKnife binds the four text views when the view is created and sends the three clickable
 * ones to a single handler. That handler passes an export choice to the callback given to the
 * factory, then dismisses the dialog. The binding is released when the view is destroyed, and
 * onStart restyles the window each time the dialog starts.
 */
package com.torrorel.app4android.base.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.torrorel.android.R;

public class ExportDialog extends DialogFragment {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_export_excel)
    TextView tvExportExcel;
    @BindView(R.id.tv_export_pdf)
    TextView tvExportPdf;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    /**
     * Set in onCreateView and released in onDestroyView; unbinding twice throws, so it must be
     * unbound exactly once per view.
     */
    private Unbinder unbinder;
    private ExportDialogCallback callback;

    /**
     * The context argument is not used; a dialog recreated by the system has no callback, and an
     * export click then only closes it.
     */
    public static ExportDialog getInstance(Context context, ExportDialogCallback callback) {
        ExportDialog dialog = new ExportDialog();
        dialog.callback = callback;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_export, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists by onStart, so the attributes are set here: bottom gravity with full
        // width makes the dialog span the screen edge, and the transparent background lets the
        // layout's own background show.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.windowAnimations = R.style.BottomDialogAnimation;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.tv_export_excel, R.id.tv_export_pdf, R.id.tv_cancel})
    public void onViewClicked(View view) {
        // One handler serves all three ids bound by @OnClick. Each export choice calls the
        // callback before dismissing, while cancel dismisses without telling the callback.
        switch (view.getId()) {
            case R.id.tv_export_excel:
                if (callback != null)
                    callback.onExcel();
                dismiss();

                break;
            case R.id.tv_export_pdf:
                if (callback != null)
                    callback.onPDF();
                dismiss();

                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Has one method per export format and no cancel method, so a caller cannot tell a cancel from
     * a dialog that was never shown.
     */
    public interface ExportDialogCallback {
        void onExcel();
        void onPDF();
    }
}
