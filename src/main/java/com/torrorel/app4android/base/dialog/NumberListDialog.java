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
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.torrorel.android.R;
import com.torrorel.app4android.pojos.realm.AccountSetting;

/**
 * Lets the user pick how many decimal digits amounts show: 0 to 3, the counts MoneyUtil formats.
 * The stored count is checked when the list opens. A tap reports the count and closes the
 * dialog; saving it is left to the callback. Back or a touch outside closes it without a choice.
 */
public class NumberListDialog extends DialogFragment {
    private static final int MAX_DECIMAL_DIGITS = 3;

    @BindView(R.id.lst_content)
    ListView lstContent;

    private DecimalDigitsDialogCallback callback;
    private Unbinder unbinder;

    public static NumberListDialog getInstance(DecimalDigitsDialogCallback callback) {
        NumberListDialog dialog = new NumberListDialog();
        dialog.callback = callback;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_dialog_number_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null && callback == null) {
            // Recreated with no one to report a choice to.
            dismiss();
            return;
        }
        String[] digits = new String[MAX_DECIMAL_DIGITS + 1];
        for (int i = 0; i <= MAX_DECIMAL_DIGITS; i++) {
            digits[i] = String.valueOf(i);
        }
        lstContent.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_single_choice, digits));
        lstContent.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        int current = AccountSetting.getDecimalDigit();
        if (current >= 0 && current <= MAX_DECIMAL_DIGITS)
            lstContent.setItemChecked(current, true);
        // The position is the digit count, since the list starts at 0.
        lstContent.setOnItemClickListener((parent, itemView, position, id) -> {
            if (callback != null)
                callback.onClicked(position);
            dismiss();
        });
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

    public interface DecimalDigitsDialogCallback {
        void onClicked(int decimalDigit);
    }
}
