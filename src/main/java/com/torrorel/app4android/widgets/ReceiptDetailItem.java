/*
 * Builds one row of a receipt detail screen, shaped by a SingleItemType: an icon, a label, and
 * then a plain value, an autocomplete edit box, a switch, a currency label or an entry marker.
 * Passing a non-null fragment puts the row in edit mode. Taps then open pickers, dialogs or
 * activities, and their results go back to the fragment through setStringData, setDateData or
 * startActivityForResult. With a null fragment the row only displays, and only SplitFrom and
 * RefundFrom rows react to taps. Callers push data in with setValue, setChecked and setCurrency,
 * and read typed text back with getString.
 */
package com.torrorel.app4android.widgets;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.activities.NoteEditActivity;
import com.torrorel.app4android.activities.ReceiptDetailViewActivity;
import com.torrorel.app4android.activities.TotalActivity;
import com.torrorel.app4android.fragments.ReceiptDetailEditModeFragment;
import com.torrorel.app4android.pojos.realm.Merchant;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.account.AccountSelectionActivity;
import com.torrorel.app4android.ui.category.views.CategorySelectionActivity;
import com.torrorel.app4android.ui.currency.views.MainCurrencyActivity;
import com.torrorel.app4android.ui.tag.TagSelectionActivity;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.DialogUtil;
import com.torrorel.app4android.utils.Extras;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as its own click listener, and onClick branches on the row's type to choose what a tap
 * does.
 */
public class ReceiptDetailItem extends LinearLayout implements View.OnClickListener {

    private final Activity mActivity;
    /**
     * Null means view mode. useEditText, hasEntry, hasSwitch, the switch listener and the currency
     * listener all read it to choose behaviour.
     */
    private ReceiptDetailEditModeFragment fragment;
    private final SingleItemType mSingleItemType;
    private ImageView logo;
    private TextView key, value, currency;
    private View entry;
    private AutoCompleteTextView valueEdit;
    private Switch switchView;
    private View underline;
    /**
     * Sent as the "id" extra when a SplitFrom or RefundFrom row is tapped, so the linked receipt
     * can be opened.
     */
    private String refId;

    public ReceiptDetailItem(Activity activity, ReceiptDetailEditModeFragment fragment, SingleItemType type, String refId) {
        super(activity);
        this.mActivity = activity;
        this.fragment = fragment;
        this.mSingleItemType = type;
        this.refId = refId;
        // The fields are assigned before this call because initView reads fragment and
        // mSingleItemType. logo and key are filled after it because initView is what looks them
        // up.
        initView();
        // Types declared with icon 0 (BillNum, BillDue, BillPaid, Item, Tax, OtherChange) get a
        // transparent image, so the label still lines up with the rows that have icons.
        logo.setImageResource(type.getIcon() == 0 ? android.R.color.transparent : type.getIcon());
        key.setText(type.getKey());
        // Only edit-mode rows and the two link rows get a click listener. Every other view-mode
        // row stays inert.
        if (fragment != null || needClickUnderViewMode()) {
            this.setOnClickListener(this);
        }
    }

    private void initView() {
        // Inflates the layout with this view as the parent, so the children are attached to this
        // row and can be found by findViewById right after.
        inflate(getContext(), R.layout.receipt_detail_item, this);
        logo = findViewById(R.id.receipt_detail_item_logo);
        entry = findViewById(R.id.receipt_detail_item_entry);
        underline = findViewById(R.id.receipt_detail_item_underline);
        key = findViewById(R.id.receipt_detail_item_key);
        value = findViewById(R.id.receipt_detail_item_value);
        valueEdit = findViewById(R.id.receipt_detail_item_value_edit);
        currency = findViewById(R.id.receipt_detail_item_currency);
        switchView = findViewById(R.id.receipt_detail_item_switch);

        entry.setVisibility(hasEntry() ? View.VISIBLE : View.GONE);
        currency.setVisibility(hasCurrency() ? View.VISIBLE : View.GONE);
        switchView.setVisibility(hasSwitch() ? View.VISIBLE : View.GONE);
        // In edit mode each toggle writes "true" or "false" back to the fragment. A programmatic
        // setChecked that changes the state also fires this listener, so the value is written back
        // then too. In view mode the switch only shows state and cannot be toggled.
        if (fragment != null) {
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    fragment.setStringData(mSingleItemType, String.valueOf(isChecked));
                }
            });
        } else {
            switchView.setClickable(false);
        }

        // The plain TextView and the edit box are shown as alternatives: exactly one of them is
        // visible.
        value.setVisibility(useEditText() ? View.GONE : View.VISIBLE);
        valueEdit.setVisibility(useEditText() ? View.VISIBLE : View.GONE);
        // Payer and Merchant get name suggestions. BillNum gets an edit box with no adapter.
        if (useEditText()) {
            switch (mSingleItemType) {
                case Payer:
                case Merchant:
                    handleMerchantAdapter();
                    break;
            }
        }
        final ReceiptDetailItem that = this;
        // Uses that.fragment, so a tap on the currency label in view mode (fragment null) does
        // nothing. The label only shows for Total.
        currency.setOnClickListener(v -> {
            if (that.fragment == null) {
                return;
            }
            Intent curIntent = new Intent(that.getContext(), MainCurrencyActivity.class);
            curIntent.putExtra("RESULT_REQUIRED", true);
            curIntent.putExtra("SELECTED_CURRENCY", that.fragment.getCurrency());
            // The fragment receives the chosen currency in its result callback under request code
            // 23589.
            that.fragment.startActivityForResult(curIntent, 23589);
        });
    }

    /**
     * Loads every merchant name from RealmUtils as suggestions. This runs only when useEditText is
     * true, so fragment is non-null here.
     */
    private void handleMerchantAdapter() {
        ArrayList<String> merchantSource = new ArrayList<>();
        for (Merchant mm : RealmUtils.getMerchantList()) {
            merchantSource.add(mm.getMerchant());
        }
        ArrayAdapter<String> merchantAdapter = new ArrayAdapter<>(fragment.getActivity(), R.layout.text_view, merchantSource);
        valueEdit.setAdapter(merchantAdapter);
        final ReceiptDetailItem that = this;
        valueEdit.setOnItemClickListener((parent, view, position, id) -> {
            // Maps the picked suggestion back to a Merchant record by its display name.
            Merchant merchant = RealmUtils.getMerchantByName(merchantAdapter.getItem(position));
            if (that.fragment != null) {
                Integer accountId = merchant.getAccount_id();
                // Pre-fills the account only when the merchant has one stored. Otherwise the
                // current account is left as it is.
                if (accountId != null) {
                    that.fragment.setStringData(SingleItemType.Account, String.valueOf(accountId));
                }
                // category type 2 is income, 1 is expense
                switch (mSingleItemType) {
                    case Payer:
                        // A Payer row copies the merchant's category only when it is an income
                        // category, and a Merchant row only when it is an expense category. For
                        // example, picking a merchant of category type 1 in a Payer row changes
                        // only the account.
                        if (merchant.getCategoryType() != null && merchant.getCategoryType() == 2) {
                            that.fragment.setStringData(SingleItemType.IncomeCategory, merchant.getCategoryComboId());
                        }
                        break;
                    case Merchant:
                        if (merchant.getCategoryType() != null && merchant.getCategoryType() == 1) {
                            that.fragment.setStringData(SingleItemType.ExpenseCategory, merchant.getCategoryComboId());
                        }
                        break;
                }
            }
        });
    }

    public void setUnderLineVisibility(boolean shown) {
        underline.setVisibility(shown ? VISIBLE : GONE);
    }

    /**
     * Sets both enabled and clickable, so a disabled label neither looks active nor runs the
     * currency listener.
     */
    public void enableCurrencyButton(boolean enabled) {
        currency.setEnabled(enabled);
        currency.setClickable(enabled);
    }

    /**
     * True only in edit mode and only for BillNum, Merchant and Payer.
     */
    private boolean useEditText() {
        if (fragment == null) {
            return false;
        }
        switch (mSingleItemType) {
            case BillNum:
            case Merchant:
            case Payer:
                return true;

            default:
                return false;
        }
    }

    /**
     * Link rows that open another receipt, so they stay tappable even without a fragment.
     */
    private boolean needClickUnderViewMode() {
        switch (mSingleItemType) {
            case RefundFrom:
            case SplitFrom:
                return true;
            default:
                return false;
        }
    }

    public void setCurrency(String text) {
        currency.setText(text);
    }

    /**
     * Edit-mode rows whose tap opens a picker or dialog show the entry marker.
     */
    private boolean hasEntry() {
        if (fragment == null) {
            return false;
        }
        switch (mSingleItemType) {
            case Account:
            case ExpenseCategory:
            case IncomeCategory:
            case Notes:
            case Tags:
            case Returns:
                return true;
            default:
                return false;
        }
    }

    /**
     * ForBusiness shows its switch only in edit mode. IsThisABill and BillPaid show theirs in both
     * modes, and in view mode it is read-only.
     */
    private boolean hasSwitch() {
        switch (mSingleItemType) {
            case ForBusiness:
                return fragment == null ? false : true;
            case IsThisABill:
            case BillPaid:
                return true;
            default:
                return false;
        }
    }

    /**
     * The currency label appears only on the Total row.
     */
    private boolean hasCurrency() {
        switch (mSingleItemType) {
            case Total:
                return true;
            default:
                return false;
        }
    }

    /**
     * Every branch except SplitFrom and RefundFrom uses fragment. That is consistent with the
     * constructor, which attaches this listener without a fragment only for those two types. Types
     * with no case here, such as Payer, Merchant or BillNum, do nothing on tap.
     */
    @Override
    public void onClick(View v) {
        switch (mSingleItemType) {
            case IncomeCategory:
            case ExpenseCategory:
                // Sends the current value and the type name, so one picker can serve both income
                // and expense categories. The result returns under Extras.Code.RequestCode.
                fragment.startActivityForResult(new Intent(mActivity, CategorySelectionActivity.class).
                        putExtra("data", fragment.getStringData(mSingleItemType)).
                        putExtra("type", mSingleItemType.name()), Extras.Code.RequestCode);
                break;
            case Account:
                fragment.startActivityForResult(new Intent(mActivity, AccountSelectionActivity.class).
                        putExtra("data", fragment.getStringData(mSingleItemType)).
                        putExtra("type", mSingleItemType.name()), Extras.Code.RequestCode);
                break;
            case Tags:
                fragment.startActivityForResult(new Intent(mActivity, TagSelectionActivity.class).
                        putExtra("data", fragment.getStringData(mSingleItemType)).
                        putExtra("type", mSingleItemType.name()), Extras.Code.RequestCode);
                break;
            case Notes:
                // Notes uses its own request code, RequestNoteCode, so the fragment can tell this
                // result apart from the picker results.
                Intent intent = new Intent(fragment.getActivity(), NoteEditActivity.class);
                intent.putExtra("data", fragment.getStringData(mSingleItemType));
                fragment.startActivityForResult(intent, Extras.Code.RequestNoteCode);
                break;
            case Returns:
                // The stored returns value is the localised label itself. The preselected index
                // comes from mapping that label back to a ReturnsType, and an unknown label falls
                // back to NO, which is index 0.
                final String[] returnsArray = getReturnsArray();
                int checkedItem = ReturnsType.getTypeByString(fragment.getStringData(mSingleItemType), fragment.getResources()).ordinal();
                DialogUtil.showSingleSelectionDialog(fragment.getActivity(), fragment.getString(R.string.receipt_detail_item_returns), returnsArray, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog lists labels in enum order, so which equals the chosen
                        // ReturnsType ordinal, and the label text is what gets stored.
                        fragment.setStringData(mSingleItemType, returnsArray[which]);
                        dialog.dismiss();
                    }
                });
                break;
            case Date:
                // Changes the Calendar returned by getDateData and hands it back through
                // setDateData.
                final Calendar calendar = fragment.getDateData();
                DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based like Calendar.MONTH, so they pass
                        // straight through. The time is fixed at 10:00:00.000, so any earlier time
                        // of day on the receipt date is replaced.
                        calendar.set(year, monthOfYear, dayOfMonth, 10, 0, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        fragment.setDateData(calendar);
                    }
                };
                DatePickerDialog dialog = new DatePickerDialog(mActivity, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            case Tax:
            case OtherChange:
            case Total:
                // Tax, OtherChange and Total all open the same total editor. It receives the
                // receipt type and the Total data, not this row's own value.
                fragment.startActivityForResult(new Intent(mActivity, TotalActivity.class).
                        putExtra("type", fragment.getReceiptType().name()).
                        putExtra("data", fragment.getStringData(SingleItemType.Total)), Extras.Code.RequestTotalCode);
                break;
            case From:
            case To:
                // Transfer source and target reuse the account picker, with the type name telling
                // the two apart.
                fragment.startActivityForResult(new Intent(mActivity, AccountSelectionActivity.class).
                        putExtra("data", fragment.getStringData(mSingleItemType)).
                        putExtra("type", mSingleItemType.name()), Extras.Code.RequestCode);
                break;
            case SplitFrom:
            case RefundFrom:
                // Started from mActivity rather than the fragment, so it works in view mode. No
                // result is expected back.
                mActivity.startActivity(new Intent(mActivity, ReceiptDetailViewActivity.class).
                        putExtra("id", refId).
                        putExtra("boolean_value", true));
                break;
            case BillDue:
                // The due date is stored as a string. It is parsed by DateUtil into a Calendar to
                // seed the picker, and then written back as a string.
                final Calendar payDate = Calendar.getInstance();
                payDate.setTime(DateUtil.getDatefromString(fragment.getStringData(SingleItemType.BillDue)));
                DatePickerDialog.OnDateSetListener paydateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // As with Date, the picked day is stored at 10:00:00.000.
                        payDate.set(year, monthOfYear, dayOfMonth, 10, 0, 0);
                        payDate.set(Calendar.MILLISECOND, 0);
                        fragment.setStringData(SingleItemType.BillDue, DateUtil.getStringFromDate(payDate.getTime()));
                    }
                };
                DatePickerDialog paydialog = new DatePickerDialog(mActivity, paydateListener, payDate.get(Calendar.YEAR), payDate.get(Calendar.MONTH), payDate.get(Calendar.DAY_OF_MONTH));
                paydialog.show();
                break;
        }
    }

    /**
     * Index i in the result is the label of ReturnsType.values()[i], the same order the Returns
     * dialog and getTypeByString rely on.
     */
    private String[] getReturnsArray() {
        ReturnsType[] types = ReturnsType.values();
        String[] result = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            result[i] = fragment.getString(types[i].getStringRes());
        }
        return result;
    }

    private String getValue() {
        return value.getText().toString();
    }

    /**
     * In display mode, null or empty text shows "None". In edit mode, empty text sets the field
     * label as the hint and leaves any text already typed untouched, so setValue("") does not
     * clear the box. The hidden plain TextView is updated in both modes.
     */
    public void setValue(String text) {
        if (!useEditText() && (text == null || text.isEmpty())) {
            text = "None";
        }
        value.setText(text);
        if (useEditText()) {
            if (TextUtils.isEmpty(text)) {
                valueEdit.setHint(mSingleItemType.getKey());
            } else {
                valueEdit.setText(text);
            }
        }
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    /**
     * Returns whatever is currently typed in the edit box. It is meaningful only for rows where
     * useEditText is true.
     */
    public String getString() {
        return valueEdit.getEditableText().toString();
    }

    /**
     * Each constant pairs an icon drawable (0 for none) with a label string. name() is sent as the
     * "type" extra to pickers, so renaming a constant changes that extra.
     */
    public enum SingleItemType {
        SplitFrom(R.drawable.icon_split, R.string.receipt_detail_item_split_from),
        Refunds(R.drawable.icon_refund, R.string.receipt_detail_item_refunds),
        RefundFrom(R.drawable.icon_refund, R.string.receipt_detail_item_refund_from),
        Payer(R.drawable.icon_payer, R.string.receipt_detail_item_payer),
        Date(R.drawable.icon_date, R.string.receipt_detail_item_date),
        Total(R.drawable.icon_total, R.string.receipt_detail_item_total),
        IncomeCategory(R.drawable.icon_category, R.string.receipt_detail_item_category),
        ExpenseCategory(R.drawable.icon_category, R.string.receipt_detail_item_category),
        Account(R.drawable.icon_account, R.string.receipt_detail_item_account),
        Tags(R.drawable.icon_tags, R.string.receipt_detail_item_tags),
        ForBusiness(R.drawable.icon_for_business, R.string.receipt_detail_item_for_business),
        Notes(R.drawable.icon_notes, R.string.receipt_detail_item_notes),
        Merchant(R.drawable.icon_merchant, R.string.receipt_detail_item_merchant),
        Returns(R.drawable.icon_returns, R.string.receipt_detail_item_returns),
        IsThisABill(R.drawable.icon_isthisabill, R.string.receipt_detail_item_isthisabill),
        From(R.drawable.icon_from_transfer, R.string.receipt_detail_item_from),
        To(R.drawable.icon_to_transfer, R.string.receipt_detail_item_to),
        BillNum(0, R.string.receipt_detail_item_bill_num),
        BillDue(0, R.string.receipt_detail_item_due),
        BillPaid(0, R.string.receipt_detail_item_paid),
        Item(0, R.string.receipt_detail_item_item),
        Tax(0, R.string.receipt_detail_total_tax),
        OtherChange(0, R.string.receipt_detail_total_other_charge);

        private final int icon;
        private final int key;

        SingleItemType(int icon, int key) {
            this.icon = icon;
            this.key = key;
        }

        public int getIcon() {
            return icon;
        }

        public int getKey() {
            return key;
        }
    }

    /**
     * NO and DAY_ANY both hold 0 days and differ only in hasReturns. The declaration order sets
     * the ordinals used as dialog indexes.
     */
    public enum ReturnsType {
        NO(false, 0, R.string.returns_array_no),
        DAY_14(true, 14, R.string.returns_array_14),
        DAY_30(true, 30, R.string.returns_array_30),
        DAY_60(true, 60, R.string.returns_array_60),
        DAY_90(true, 90, R.string.returns_array_90),
        DAY_120(true, 120, R.string.returns_array_120),
        DAY_ANY(true, 0, R.string.returns_array_any);

        private final boolean hasReturns;
        private final int return_days;
        private final int stringRes;

        ReturnsType(boolean hasReturn, int return_days, int strRes) {
            this.hasReturns = hasReturn;
            this.return_days = return_days;
            this.stringRes = strRes;
        }

        public boolean getHasReturns() {
            return hasReturns;
        }

        public int getReturn_days() {
            return return_days;
        }

        public int getStringRes() {
            return stringRes;
        }

        /**
         * Matches by localised label text, so a value saved under another locale or a null string
         * returns NO.
         */
        public static ReturnsType getTypeByString(String string, Resources resources) {
            ReturnsType[] types = values();
            for (ReturnsType type : types) {
                if (resources.getString(type.getStringRes()).equals(string)) {
                    return type;
                }
            }
            return NO;
        }

        /**
         * Returns the first constant matching both fields. For example, (true, 0) gives DAY_ANY,
         * (false, 30) gives NO, and (true, 45) matches nothing and falls back to NO.
         */
        public static ReturnsType getTypeByDays(boolean hasReturns, int return_days) {
            ReturnsType[] types = values();
            for (ReturnsType type : types) {
                if (type.getHasReturns() == hasReturns && type.getReturn_days() == return_days) {
                    return type;
                }
            }
            return NO;
        }
    }
}
