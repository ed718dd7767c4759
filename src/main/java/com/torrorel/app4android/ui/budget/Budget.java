/*
 * Shows the budget setting as a single amount field. initView finds the views and wires back and
 * save, and initData fills the currency label and the current amount into the field initView
 * found, so it depends on initView having run first. onSave checks the text, stores it through
 * AccountSetting.setBudget and leaves the screen; invalid input shows a toast and stays.
 */
package com.torrorel.app4android.ui.budget;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseFragment;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.utils.AppUtil;
import com.torrorel.app4android.utils.KeyboardUtils;
import com.torrorel.app4android.utils.ToastUtils;

/**
 * Settings screen for the budget: one amount in the main currency, kept in AccountSetting's
 * BUDGET. An empty field saves 0, which means no budget.
 */
public class Budget extends BaseFragment {

    private EditText etAmount;

    @Override
    public int getLayoutRes() {
        return R.layout.ui_setting_budget;
    }

    @Override
    public void injectDependence() {
        component.inject(this);
    }

    @Override
    public void initView() {
        // getView is used without a null check, so initView must run after the fragment's view
        // exists.
        View root = getView();
        ((TextView) root.findViewById(R.id.tv_title)).setText(R.string.budget_title);
        root.findViewById(R.id.tv_back).setOnClickListener(v -> onBack());
        root.findViewById(R.id.img_back).setOnClickListener(v -> onBack());
        root.findViewById(R.id.btn_budget_save).setOnClickListener(v -> onSave());
        etAmount = root.findViewById(R.id.et_budget_amount);
    }

    @Override
    public void initData() {
        ((TextView) getView().findViewById(R.id.tv_budget_currency)).setText(AccountSetting.getMainCurrency());
        double budget = AccountSetting.getBudget();
        // A budget of zero or less leaves the field empty rather than showing 0.
        if (budget > 0) {
            // Shown with the user's number of decimal digits, e.g. 1500.00 with two.
            String format = String.format(Locale.US, "%%.%df", AccountSetting.getDecimalDigit());
            // Locale.US keeps a dot as the decimal separator, so Double.parseDouble in onSave can
            // read the saved text back.
            etAmount.setText(String.format(Locale.US, format, budget));
            // Puts the cursor at the end of the text.
            etAmount.setSelection(etAmount.getText().length());
        }
    }

    private void onSave() {
        String text = etAmount.getText().toString().trim();
        double amount;
        try {
            // Empty text means 0. Unparseable text becomes -1, so the single range check below
            // rejects it along with real negatives.
            amount = TextUtils.isEmpty(text) ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            amount = -1;
        }
        // Double.parseDouble also accepts text such as "NaN" and "Infinity", so those values are
        // caught here as well.
        if (amount < 0 || Double.isNaN(amount) || Double.isInfinite(amount)) {
            ToastUtils.show(getString(R.string.budget_invalid_amount));
            return;
        }
        // Saved only after the checks pass; onBack then leaves the screen.
        AccountSetting.setBudget(amount);
        onBack();
    }

    private void onBack() {
        // The keyboard is hidden before navigating back, while the field is still attached.
        KeyboardUtils.hideSoftInput(getContext(), etAmount);
        AppUtil.initBack(getActivity());
    }
}
