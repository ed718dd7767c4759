/*
 * Fragment screen for creating an account or editing an existing one, with storage done through
 * RealmUtils. initView loads the account named by the fragment arguments and fills the form, and
 * initData sets the default type and the balance formatter. The click handlers change the form
 * state kept in colorString, accountsymbolId, the type and currency labels and myCalendar.
 * onDoneFunc reads that state back and either updates the matching entry in
 * RealmUtils.getAccountList or creates a new account. It then saves the whole list, reports it to
 * the callback and leaves the screen, but only for a non-blank name with a network connection.
 */
package com.torrorel.app4android.ui.account;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torrorel.android.R;
import com.torrorel.app4android.App;
import com.torrorel.app4android.base.BaseFragment;
import com.torrorel.app4android.base.Callback;
import com.torrorel.app4android.base.dialog.ColorDialog;
import com.torrorel.app4android.base.dialog.IntroductionDialog;
import com.torrorel.app4android.base.dialog.StringListDialog;
import com.torrorel.app4android.base.dialog.SymbolDialog;
import com.torrorel.app4android.pojos.realm.Account;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.currency.views.MainCurrencyActivity;
import com.torrorel.app4android.utils.AppUtil;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.KeyboardUtils;
import com.torrorel.app4android.utils.NetworkUtils;
import com.torrorel.app4android.utils.ToastUtils;
import com.torrorel.app4android.utils.UIUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class NewAccount extends BaseFragment {

    /**
     * Receives the saved account list through onHandlerCallBack with code 1; when it is null,
     * saving still persists the list and navigates back.
     */
    private Callback callback;
    /**
     * The account loaded for editing, or the one onDoneFunc has just created; null on a
     * new-account screen until saving.
     */
    private Account account;
    /**
     * Set only from the arguments; an account found by id is edited only when this flag is also
     * true.
     */
    private boolean isEditing;
    private String[] accountTypeLst;
    /**
     * Color in the string form that UIUtil.getColorByRgb reads and that is stored on the account;
     * replaced by the loaded account's color or by a ColorDialog pick.
     */
    private String colorString = "rgb(138,155,15)";
    /**
     * One-based symbol index, so 1 selects the first entry of R.array.SymbolType, because initView
     * subtracts 1 and onSymbolClicked adds 1 to the dialog position.
     */
    private int accountsymbolId = 1;
    /**
     * Starts at the current date; the date picker opens on it and writes the chosen day back into
     * it.
     */
    private Calendar myCalendar = Calendar.getInstance();
    private DatePickerDialog.OnDateSetListener date;

    /**
     * The callback goes into a field, not the arguments; initView reads "isEditing" and
     * "accountId" only from arguments, which this method does not set.
     */
    public static NewAccount getInstance(Callback callback) {
        NewAccount fragment = new NewAccount();
        fragment.callback = callback;
        return fragment;
    }

    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.lout_account_color) RelativeLayout loutAccountColor;
    @BindView(R.id.img_account_color) ImageView imgAccountColor;
    @BindView(R.id.lout_account_balance_date) RelativeLayout loutBalanceDate;
    @BindView(R.id.tv_content_account_balance_date) TextView tvBalanceDate;
    @BindView(R.id.tv_content_account_type) TextView tvAccountType;
    @BindView(R.id.tv_content_account_currency) TextView tvAccountCurrency;
    @BindView(R.id.edt_account_balance) EditText edtAccountBalance;
    @BindView(R.id.img_account_symbol) ImageView imgAccountSymbol;
    @BindView(R.id.edt_account_name) EditText editAccountName;

    @Override
    public int getLayoutRes() {
        return R.layout.ui_setting_new_account;
    }

    @Override
    public void injectDependence() {
        component.inject(this);
    }

    @Override
    public void initView() {
        // Without arguments nothing is loaded and the color swatch is not set here, so it keeps
        // its layout look.
        if(getArguments() != null) {
            isEditing = getArguments().getBoolean("isEditing");
            // When "accountId" is absent, getInt returns 0 and that id is looked up.
            account = RealmUtils.getAccountById(getArguments().getInt("accountId"));
            if(account != null && isEditing) {
                editAccountName.setText(account.getName());
                tvAccountType.setText(account.getType());
                tvAccountCurrency.setText(account.getCurrency());
                imgAccountColor.setBackgroundColor(
                        UIUtil.getColorByRgb(account.getColor()));
                colorString = account.getColor();
                accountsymbolId = account.getSymbol();
                // Symbols are stored one-based, so symbol 3 reads index 2 of R.array.SymbolType;
                // the entry is a drawable name.
                String symbol = getResources().getStringArray(R.array.SymbolType)[account.getSymbol() - 1];
                // Resolves the drawable name to a resource id at run time; getIdentifier returns 0
                // when no drawable has that name.
                int resourceId = getResources().getIdentifier(getContext().getPackageName()
                        + ":drawable/" + symbol, null, null);
                imgAccountSymbol.setBackgroundResource(resourceId);
            }
            else {
                // A screen with no account to edit shows the default colorString.
                imgAccountColor.setBackgroundColor(
                        UIUtil.getColorByRgb(colorString));
            }
        }
        tvTitle.setText(getString(isEditing? R.string.title_setting_edit_account : R.string.title_setting_new_account));
        KeyboardUtils.setupUI(getActivity(), getView());
    }

    @Override
    public void initData() {
        accountTypeLst = getResources().getStringArray(R.array.AccountType);
        // Defaults the type label to the first entry only when no account was loaded, so an edited
        // account keeps its stored type.
        if(accountTypeLst.length > 0
                && account == null) {
            tvAccountType.setText(accountTypeLst[0]);
        }

        edtAccountBalance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The listener is detached while setText runs, since setText would call
                // onTextChanged again and recurse; it is attached again after the catch on both
                // paths.
                edtAccountBalance.removeTextChangedListener(this);
                try {
                    String currencycString = s.toString();
                    // Strips the grouping commas left by earlier formatting before parsing, so
                    // "1,2345" becomes "12345".
                    if(currencycString.contains(","))
                        currencycString = currencycString.replaceAll(",", "");
                    // Empty text, a lone minus sign, a decimal point or a value beyond the long
                    // range throws NumberFormatException, which is reported and leaves the text as
                    // typed.
                    Long longval = Long.parseLong(currencycString);
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    // US grouping with no decimals: 12345 is shown as "12,345" and 1234567 as
                    // "1,234,567".
                    formatter.applyPattern("#,###,###,###");
                    String formattedString = formatter.format(longval);
                    edtAccountBalance.setText(formattedString);
                    // setText resets the cursor, so it is moved to the end of the new text.
                    edtAccountBalance.setSelection(edtAccountBalance.getText().length());
                } catch (NumberFormatException nfe) {
                    App.handleException(nfe);
                }
                edtAccountBalance.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick(R.id.nav_img_done)
    public void onDoneFunc() {
        // Blank or whitespace-only names stop here with a dialog, before the network check.
        if(TextUtils.isEmpty(editAccountName.getText().toString().trim())) {
            IntroductionDialog.getInstance(getContext(),
                    getResources().getString(R.string.torrorel),
                    getResources().getString(R.string.new_account_error_account_name_empty),
                    null)
                    .show(getFragmentManager(), "IntroductionDialog");
            return;
        }
        // Without a connection nothing is saved and only a toast is shown.
        if(NetworkUtils.isNetworkConnected(getContext())) {
            String name = editAccountName.getText().toString().trim();
            String type = tvAccountType.getText().toString();
            String currency = tvAccountCurrency.getText().toString();
            // The whole list is fetched because both branches end by saving it and handing it to
            // the callback.
            List<Account> lst = RealmUtils.getAccountList();
            // An account that was loaded but not flagged for editing falls through to the create
            // branch.
            if(account != null
                    && isEditing) {
                // Edits the list's own entry with the same id rather than account, so the list
                // saved below carries the new values; if no id matches, the list is saved
                // unchanged.
                for(Account acc : lst) {
                    if(acc.getId() == account.getId()) {
                        acc.setName(name);
                        acc.setType(type);
                        acc.setCurrency(currency);
                        acc.setSymbol(accountsymbolId);
                        acc.setColor(colorString);
                        RealmUtils.updateAccountForAllReceipt(acc);
                        break;
                    }
                }
            }
            else {
                // Only new accounts are checked for a duplicate name; an edit may keep any name.
                if(RealmUtils.checkAccountByName(
                        editAccountName.getText().toString().trim())) {
                    IntroductionDialog.getInstance(getContext(),
                            getResources().getString(R.string.torrorel),
                            getResources().getString(R.string.new_account_error_account_name_existed),
                            null)
                            .show(getFragmentManager(), "IntroductionDialog");
                    return;
                }
                // A new account gets the currency shown in the currency field, or "$" when that
                // field is empty.
                account = RealmUtils.createAccount(
                        editAccountName.getText().toString().trim(),
                        tvAccountType.getText().toString(),
                        colorString,
                        accountsymbolId,
                        TextUtils.isEmpty(currency) ? "$" : currency);
                // Appended so the saved list and the callback both include the new account.
                lst.add(account);
            }
            RealmUtils.updateAccount(lst);
            if(callback != null)
                callback.onHandlerCallBack(1, lst);
            // Leaves through the same AppUtil.initBack path as the back buttons.
            onBackPressed();
        }
        else ToastUtils.show(getString(R.string.error_content_no_internet_connection));
    }

    @OnClick({R.id.tv_back,
            R.id.img_back})
    public void onBackPressed() {
        AppUtil.initBack(getActivity());
    }

    @OnClick(R.id.lout_account_color)
    public void onColorClicked() {
        ColorDialog.show(getActivity(), colorHex -> {
            // The dialog can answer after the views are unbound, when this field is null, and the
            // pick is then dropped.
            if(imgAccountColor != null) {
                imgAccountColor.setBackgroundColor(UIUtil.getColorByRgb(colorHex));
                colorString = colorHex;
            }
        });
    }

    @OnClick(R.id.lout_account_balance_date)
    public void onBalanceDateClicked() {
        try {
            // date is built in the constructor, so it is set for every dialog; the picker opens on
            // the last chosen day or on today.
            new DatePickerDialog(getActivity(), date, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        } catch (Exception e) {
            App.handleException(e);
        }
    }

    @OnClick(R.id.lout_account_type)
    public void onAccountTypeClicked() {
        // accountTypeLst is filled only in initData, so nothing opens before that or when the
        // array is empty.
        if(accountTypeLst != null && accountTypeLst.length > 0) {
            StringListDialog.getInstance(accountTypeLst,
                    getResources().getString(R.string.content_Type),
                    (position, typeStr) -> tvAccountType.setText(typeStr))
                    .show(getFragmentManager(), "StringListDialog");
        }
    }

    @OnClick(R.id.lout_account_symbol)
    public void onSymbolClicked() {
        SymbolDialog.show(getActivity(), (position, nameSymbol) -> {
            int resourceId = getResources().getIdentifier(getContext().getPackageName()
                    + ":drawable/" + nameSymbol, null, null);
            imgAccountSymbol.setBackgroundResource(resourceId);
            // Dialog positions start at 0, so position 2 stores symbol 3, matching the minus 1 in
            // initView.
            accountsymbolId = position + 1;
        });
    }

    @OnClick(R.id.lout_account_currency)
    public void onCurrencyClicked() {
        Intent i = new Intent(getContext(), MainCurrencyActivity.class);
        i.putExtra("RESULT_REQUIRED", true);
        // 23589 is the request code that onActivityResult matches.
        startActivityForResult(i, 23589);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code and a non-null Intent decide; a missing "SELECTED_CURRENCY" extra
        // gives null, which clears the label, and a new account then falls back to "$".
        if(requestCode == 23589
                && data != null) {
            tvAccountCurrency.setText(data.getStringExtra("SELECTED_CURRENCY"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the picker listener once, so date is non-null for every dialog opened later.
     */
    public NewAccount() {
        date = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The picker can report after the views are unbound, when this field is null.
            if(tvBalanceDate != null)
                tvBalanceDate.setText(DateUtil.formatDate(myCalendar.getTime()));
        };
    }
}
