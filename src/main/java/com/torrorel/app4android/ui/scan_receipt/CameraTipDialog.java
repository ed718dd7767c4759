package com.torrorel.app4android.ui.scan_receipt;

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

import com.torrorel.android.R;
import com.torrorel.app4android.utils.SharedPrefUtils;

/**
 * Tips for photographing a receipt, shown over the camera until the user confirms them once: Got
 * it saves "showGuideForTheFirstTime", which ReceiptScanActivity checks before showing this again.
 * Closing it any other way leaves the preference unset, so the tips come back next time.
 */
public class CameraTipDialog extends DialogFragment {

    private static final String PREF_GUIDE_SHOWN = "showGuideForTheFirstTime";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_camera_tip, container, false);
        view.findViewById(R.id.camera_tip_btn_ok).setOnClickListener(v -> {
            SharedPrefUtils.save(PREF_GUIDE_SHOWN, "shown");
            dismiss();
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
