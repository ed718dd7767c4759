/*
 * Shows a list of filter rows, one per FilterItem, and edits a FilterInfo that arrives as JSON in
 * the "data" extra. When the header action is tapped, the edited FilterInfo goes back as JSON in
 * the "data" result extra with result code 101. Tapping a row starts the matching selection screen
 * with the row's current value and the row's request code, and onActivityResult maps that code
 * back to the FilterInfo setter and refreshes the row text. Row views are kept in map, keyed by
 * FilterItem, and both setValue overloads look rows up there, so rows must be created in onCreate
 * before any refresh runs. The clear button resets FilterInfo and redraws every row from it.
 */
package com.torrorel.app4android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.pojos.FilterInfo;
import com.torrorel.app4android.services.GsonFactory;
import com.torrorel.app4android.utils.Extras;
import com.torrorel.app4android.widgets.BaseHeader;

import java.util.HashMap;

public class FilterActivity extends BaseActivity {
    /**
     * Each constant pairs a row label, the text shown when the row is in its all-selected state,
     * and the request code used to start its selection screen. The request codes must match the
     * cases in onActivityResult, which maps them back to items by number.
     */
    public enum FilterItem {
        Category(R.string.filter_category, R.string.filter_all_category, Extras.Code.RequestCategoryCode),
        Account(R.string.filter_account, R.string.filter_all_account, Extras.Code.RequestAccountCode),
        Type(R.string.filter_type, R.string.filter_all_type, Extras.Code.RequestTypeCode),
        Status(R.string.filter_status, R.string.filter_all_status, Extras.Code.RequestStatusCode),
        Merchant(R.string.filter_merchant, R.string.filter_all_merchant, Extras.Code.RequestMerchantCode),

        Tag(R.string.filter_tag, R.string.filter_all_tag, Extras.Code.RequestTagCode),
        Bill(R.string.filter_bill, R.string.filter_all_all, Extras.Code.RequestBillCode),
        Split(R.string.filter_split, R.string.filter_all_all, Extras.Code.RequestSplitCode),
        Scanned(R.string.filter_scanned, R.string.filter_all_all, Extras.Code.RequestScannedCode),
        WithReturns(R.string.filter_withreturns, R.string.filter_all_all, Extras.Code.RequestWithReturnsCode),
        Verified(R.string.filter_verified, R.string.filter_all_all, Extras.Code.RequestVerifiedCode),
        Business(R.string.filter_business, R.string.filter_all_all, Extras.Code.RequestBusinessCode),
        ;


        private final int resKey;
        private final int resValue;
        /**
         * Unlike the two resource ids this is not final, but nothing in the shown code assigns it
         * after construction.
         */
        private int requestCode;

        FilterItem(int resKey, int resValue, int requestCode) {
            this.resKey = resKey;
            this.resValue = resValue;
            this.requestCode = requestCode;
        }

        public int getResKey() {
            return resKey;
        }

        /**
         * String resource that setValue shows when the stored value is the all-selected sentinel;
         * the six boolean-style items share the same generic text.
         */
        public int getResValue() {
            return resValue;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    private BaseHeader baseHeader;
    private Button cleanBtn;
    /**
     * Container the rows are added to in enum declaration order, so the order of the constants is
     * the on-screen order.
     */
    private LinearLayout linearLayout;
    /**
     * Working copy edited in place by row results and the clear button, then serialized back as
     * the result; only onCreate replaces it.
     */
    private FilterInfo filterInfo;
    /**
     * One inflated row per FilterItem, filled in onCreate; setValue reads the row from here, so an
     * item with no entry cannot be refreshed.
     */
    private HashMap<FilterItem, View> map = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        // The caller passes the current filter as JSON under "data", and the result goes back
        // under the same key.
        String action = getIntent().getStringExtra("data");
        this.filterInfo = GsonFactory.gson.fromJson(action, FilterInfo.class);

        baseHeader = findViewById(R.id.activity_filter_base_header);
        cleanBtn = findViewById(R.id.activity_filter_clear_btn);

        baseHeader.setOnActionClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result code 101 is also the only code onActivityResult accepts from the
                // selection screens, so it serves as the success marker in both directions. The
                // whole edited FilterInfo is sent, not only the changed fields.
                setResult(Extras.Code.ReponseOK, new Intent().putExtra("data", GsonFactory.gson.toJson(FilterActivity.this.filterInfo)));
                // setResult runs first so the result is already attached when the activity
                // finishes through the back action.
                FilterActivity.this.onBackPressed();
            }
        });
        cleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // reset comes before the loop so every row redraws from the cleared values, which
                // the one-argument setValue reads back from filterInfo.
                FilterActivity.this.filterInfo.reset();

                // Walks all items, not only the changed ones, because reset may touch every field.
                for (FilterItem filterItem : FilterItem.values()) {
                    setValue(filterItem);
                }
            }
        });
        baseHeader.setTitle(R.string.key_filter);

        linearLayout = findViewById(R.id.activity_filter_items);
        for (final FilterItem filterItem : FilterItem.values()) {
            // Every row reuses the receipt detail item layout, with the logo and currency parts
            // hidden and the entry indicator shown, leaving a label, a value and a marker that the
            // row opens another screen.
            View view = getLayoutInflater().inflate(R.layout.receipt_detail_item, null, false);
            view.findViewById(R.id.receipt_detail_item_logo).setVisibility(View.GONE);
            view.findViewById(R.id.receipt_detail_item_currency).setVisibility(View.GONE);

            TextView tv = view.findViewById(R.id.receipt_detail_item_key);
            view.findViewById(R.id.receipt_detail_item_entry).setVisibility(View.VISIBLE);

            tv.setText(filterItem.getResKey());

            // filterItem is final so each listener captures its own row's item.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every enum constant has a case below that replaces this default, so the
                    // activity started afterwards always has a target class.
                    Intent intent = new Intent();
                    // The current value goes in "data" so the selection screen can start from it;
                    // the six boolean-style items share FilterBooleanSelectActivity and differ
                    // only in that value and in the "title" resource it reads.
                    switch (filterItem) {
                        case Category:
                            intent = new Intent(FilterActivity.this, FilterCategorySelectActivity.class);
                            intent.putExtra("data", FilterActivity.this.filterInfo.getCategory());
                            break;
                        case Account:
                            intent = new Intent(FilterActivity.this, FilterAccountSelectActivity.class);
                            intent.putExtra("data", FilterActivity.this.filterInfo.getAccount());
                            break;
                        case Type:
                            intent = new Intent(FilterActivity.this, FilterTypeSelectActivity.class);
                            intent.putExtra("data", FilterActivity.this.filterInfo.getType());
                            break;
                        case Status:
                            intent = new Intent(FilterActivity.this, FilterStatusSelectActivity.class);
                            intent.putExtra("data", FilterActivity.this.filterInfo.getStatus());
                            break;
                        case Merchant:
                            intent = new Intent(FilterActivity.this, FilterMerchantSelectActivity.class);
                            intent.putExtra("data", FilterActivity.this.filterInfo.getMerchant());
                            break;
                        case Tag:
                            intent = new Intent(FilterActivity.this, FilterTagSelectActivity.class);
                            intent.putExtra("data", FilterActivity.this.filterInfo.getTag());
                            break;
                        case Bill:
                            intent = new Intent(FilterActivity.this, FilterBooleanSelectActivity.class);
                            intent.putExtra("data", FilterActivity.this.filterInfo.getBill());
                            intent.putExtra("title", R.string.filter_bill_title);
                            break;
                        case Split:
                            intent = new Intent(FilterActivity.this, FilterBooleanSelectActivity.class);
                            intent.putExtra("data", FilterActivity.this.filterInfo.getSplit());
                            intent.putExtra("title", R.string.filter_split_title);
                            break;
                        case Scanned:
                            intent = new Intent(FilterActivity.this, FilterBooleanSelectActivity.class);
                            intent.putExtra("data", FilterActivity.this.filterInfo.getScanned());
                            intent.putExtra("title", R.string.filter_scanned_title);
                            break;
                        case WithReturns:
                            intent = new Intent(FilterActivity.this, FilterBooleanSelectActivity.class);
                            intent.putExtra("data", FilterActivity.this.filterInfo.getWithReturns());
                            intent.putExtra("title", R.string.filter_withreturns_title);
                            break;
                        case Verified:
                            intent = new Intent(FilterActivity.this, FilterBooleanSelectActivity.class);
                            intent.putExtra("data", FilterActivity.this.filterInfo.getVerified());
                            intent.putExtra("title", R.string.filter_verified_title);
                            break;
                        case Business:
                            intent = new Intent(FilterActivity.this, FilterBooleanSelectActivity.class);
                            intent.putExtra("data", FilterActivity.this.filterInfo.getBusiness());
                            intent.putExtra("title", R.string.filter_business_title);
                            break;
                    }

                    // The request code tells onActivityResult which row the returned value belongs
                    // to.
                    FilterActivity.this.startActivityForResult(intent, filterItem.getRequestCode());
                }
            });

            // The row is registered before setValue, which looks it up here to find its value text
            // view.
            map.put(filterItem, view);
            // Fills the value text from filterInfo once at creation; later updates come from
            // onActivityResult and the clear button.
            setValue(filterItem);
            linearLayout.addView(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result that carries no intent leaves the filter unchanged.
        if (data == null) return;

        String str = data.getStringExtra("data");

        // Results with any code other than 101, or without a "data" string, are ignored, so the
        // stored value stays as it was.
        if (resultCode != Extras.Code.ReponseOK || str == null) return;
        // An empty selection is stored as the all-selected sentinel, so choosing nothing means no
        // restriction. For example, a Tag screen returning "" sets the tag to the sentinel, and
        // the row shows the generic all-tag text.
        if (str.isEmpty()) str = "all_seleceted";

        // Request codes come from FilterItem.getRequestCode; a code that matches no case changes
        // nothing. Each case both stores the value and updates its row.
        switch (requestCode) {
            case Extras.Code.RequestCategoryCode:
                filterInfo.setCategory(str);
                setValue(FilterItem.Category, str);
                break;
            case Extras.Code.RequestAccountCode:
                filterInfo.setAccount(str);
                setValue(FilterItem.Account, str);
                break;
            case Extras.Code.RequestTypeCode:
                filterInfo.setType(str);
                setValue(FilterItem.Type, str);
                break;
            case Extras.Code.RequestStatusCode:
                filterInfo.setStatus(str);
                setValue(FilterItem.Status, str);
                break;
            case Extras.Code.RequestMerchantCode:
                filterInfo.setMerchant(str);
                setValue(FilterItem.Merchant, str);
                break;
            case Extras.Code.RequestTagCode:
                filterInfo.setTag(str);
                setValue(FilterItem.Tag, str);
                break;
            case Extras.Code.RequestBillCode:
                filterInfo.setBill(str);
                setValue(FilterItem.Bill, str);
                break;
            case Extras.Code.RequestSplitCode:
                filterInfo.setSplit(str);
                setValue(FilterItem.Split, str);
                break;
            case Extras.Code.RequestScannedCode:
                filterInfo.setScanned(str);
                setValue(FilterItem.Scanned, str);
                break;
            case Extras.Code.RequestWithReturnsCode:
                filterInfo.setWithReturns(str);
                setValue(FilterItem.WithReturns, str);
                break;
            case Extras.Code.RequestVerifiedCode:
                filterInfo.setVerified(str);
                setValue(FilterItem.Verified, str);
                break;
            case Extras.Code.RequestBusinessCode:
                filterInfo.setBusiness(str);
                setValue(FilterItem.Business, str);
                break;
        }
    }


    /**
     * Reads the item's current value from filterInfo and hands it to the two-argument overload.
     */
    private void setValue(FilterItem filterItem) {
        // Every item has a case, so this starting value is always overwritten by a getter's
        // result.
        String str = "";
        switch (filterItem) {
            case Category:
                str = filterInfo.getCategory();
                break;
            case Account:
                str = filterInfo.getAccount();
                break;
            case Type:
                str = filterInfo.getType();
                break;
            case Status:
                str = filterInfo.getStatus();
                break;
            case Merchant:
                str = filterInfo.getMerchant();
                break;
            case Tag:
                str = filterInfo.getTag();
                break;
            case Bill:
                str = filterInfo.getBill();
                break;
            case Split:
                str = filterInfo.getSplit();
                break;
            case Scanned:
                str = filterInfo.getScanned();
                break;
            case WithReturns:
                str = filterInfo.getWithReturns();
                break;
            case Verified:
                str = filterInfo.getVerified();
                break;
            case Business:
                str = filterInfo.getBusiness();
                break;
        }

        setValue(filterItem, str);
    }

    /**
     * Writes the display text for one row. str must not be null, since equals is called on it.
     */
    private void setValue(FilterItem filterItem, String str) {
        TextView tv = (TextView) (map.get(filterItem).findViewById(R.id.receipt_detail_item_value));
        // The sentinel shows the item's resValue text rather than the raw string.
        if (str.equals("all_seleceted")) {
            tv.setText(filterItem.getResValue());
            return;
        }

        // Category and Account values go through FilterInfo helpers to become display text; every
        // other item shows the stored string as it is, for example "true" or a comma-joined list.
        switch (filterItem) {
            case Category:
                tv.setText(FilterInfo.getCategoryString(str));
                break;
            case Account:
                tv.setText(FilterInfo.getAccountString(str));
                break;
            default:
                tv.setText(str);
                break;
        }
    }
}
