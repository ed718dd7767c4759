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
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.torrorel.android.R;
import com.torrorel.app4android.common.StringUtils;
import com.torrorel.app4android.pojos.realm.AccountSetting;

/**
 * Asks for the mileage rate: a whole number and its distance unit, kilometres or miles. It opens
 * with the given count and the stored unit. OK with a number passes count and unit to the
 * callback and closes; OK with an empty or too long entry marks the box and stays open. Cancel
 * calls onCancel and closes. Saving is left to the callback.
 */
public class EnterMileageRateDialog extends DialogFragment {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.edt_count)
    EditText edtCount;
    @BindView(R.id.rg_unit)
    RadioGroup rgUnit;

    private int count;
    private String titleString;
    private String contentString;
    private DialogCallback callback;
    private Unbinder unbinder;

    /**
     * The context is not kept.
     */
    public static EnterMileageRateDialog getInstance(Context context, int count, String title, String content, DialogCallback callback) {
        EnterMileageRateDialog dialog = new EnterMileageRateDialog();
        dialog.count = count;
        dialog.titleString = title;
        dialog.contentString = content;
        dialog.callback = callback;
        dialog.setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_dialog_enter_mileage_rate, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText(titleString);
        tvContent.setText(contentString);
        String countText = String.valueOf(count);
        edtCount.setText(countText);
        edtCount.setSelection(countText.length());
        rgUnit.check(StringUtils.SETTING_MILEAGE_UNIT_MILE.equals(AccountSetting.getMileageUnit())
                ? R.id.rb_unit_mile : R.id.rb_unit_km);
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

    @OnClick(R.id.btnCancel)
    public void cancelFunc() {
        if (callback != null)
            callback.onCancel();
        dismiss();
    }

    @OnClick(R.id.btnOk)
    public void okFunc() {
        int newCount;
        try {
            // The box takes digits only, so this fails only when it is empty or past int range.
            newCount = Integer.parseInt(edtCount.getText().toString().trim());
        } catch (NumberFormatException e) {
            edtCount.setError(getString(R.string.dialog_error_enter_number));
            return;
        }
        String unit = rgUnit.getCheckedRadioButtonId() == R.id.rb_unit_mile
                ? StringUtils.SETTING_MILEAGE_UNIT_MILE : StringUtils.SETTING_MILEAGE_UNIT_KM;
        if (callback != null)
            callback.onOk(newCount, unit);
        dismiss();
    }

    public interface DialogCallback {
        void onOk(int count, String unit);

        void onCancel();
    }
}
