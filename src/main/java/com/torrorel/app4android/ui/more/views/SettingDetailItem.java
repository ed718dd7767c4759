/*
 * A single row of a settings screen whose look and click action depend on the SingleItemType it is
 * built with. The constructor inflates the row layout and fills in the icon and label. initView
 * then shows or hides the entry indicator, currency label, switch and divider by type, and by
 * whether a MoreFragment was supplied. onClick branches on the type: it opens dialogs or selection
 * screens that write the choice into AccountSetting and then call fragment.updateData() to refresh
 * the list, starts activities, or runs the database-send and resync jobs. setValue and setChecked
 * are called from outside to show the current setting.
 */
package com.torrorel.app4android.ui.more.views;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.App;
import com.torrorel.app4android.activities.AdvancedSettingsActivity;
import com.torrorel.app4android.base.Callback;
import com.torrorel.app4android.base.dialog.ConfirmDialog;
import com.torrorel.app4android.base.dialog.DateFormatListDialog;
import com.torrorel.app4android.base.dialog.EnterMileageRateDialog;
import com.torrorel.app4android.base.dialog.NumberListDialog;
import com.torrorel.app4android.base.dialog.StringListDialog;
import com.torrorel.app4android.common.StringUtils;
import com.torrorel.app4android.fragments.SubscriptionRenewFragment;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Merchant;
import com.torrorel.app4android.services.GoogleDriveUtils;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.about.AboutUs;
import com.torrorel.app4android.ui.account.AccountSelectionFragment;
import com.torrorel.app4android.ui.category.views.ExpenseCategoryEditActivity;
import com.torrorel.app4android.ui.category.views.IncomeCategoryEditActivity;
import com.torrorel.app4android.ui.currency.views.MainCurrencyActivity;
import com.torrorel.app4android.ui.merchant.MerchantSelectionFragment;
import com.torrorel.app4android.ui.tag.TagSelectionFragment;
import com.torrorel.app4android.utils.AppUtil;
import com.torrorel.app4android.utils.FileManager;
import com.torrorel.app4android.utils.RestClient;
import com.torrorel.app4android.utils.Utils;
import com.uservoice.uservoicesdk.Session;
import com.uservoice.uservoicesdk.UserVoice;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * A LinearLayout that inflates setting_detail_item into itself and acts as its own click listener,
 * so a click anywhere on the row reaches onClick.
 */
public class SettingDetailItem extends LinearLayout implements View.OnClickListener {
    /**
     * Host activity, used for fragment managers, string lookup, starting MainCurrencyActivity and
     * asking for runtime permissions.
     */
    private final FragmentActivity fragmentActivity;
    private View underLine;
    private LinearLayout container;
    private Switch aSwitch;
    private ImageView logo;
    private View entry;
    private TextView key;
    private TextView value;
    private AutoCompleteTextView valueEdit;

    private TextView currency;
    /**
     * Fixed at construction, it drives every visibility choice in initView and every branch of
     * onClick.
     */
    private final SettingDetailItem.SingleItemType mSingleItemType;
    /**
     * May be null. When it is null, hasEntry returns false and the switch cannot be clicked. When
     * it is set, it gets updateData or showData after a change and the result of the category
     * screens.
     */
    private MoreFragment fragment;
    private String refId;

    /**
     * initView must run before the icon and label are set, because it is what assigns the logo and
     * key fields.
     */
    public SettingDetailItem(FragmentActivity fragmentActivity, MoreFragment fragment, SettingDetailItem.SingleItemType mSingleItemType, String refId) {
        super(fragmentActivity);
        this.fragmentActivity = fragmentActivity;
        this.fragment = fragment;
        this.mSingleItemType = mSingleItemType;
        this.refId = refId;
        initView();
        // Separator has icon 0, which is not a valid drawable, so a transparent color resource is
        // used in its place.
        logo.setImageResource(mSingleItemType.getIcon() == 0 ? android.R.color.transparent : mSingleItemType.getIcon());

        // A key of 0 (only Separator) leaves the label as the layout inflated it.
        if (mSingleItemType.getKey() != 0) {
            key.setText(mSingleItemType.getKey());
        }

        // needClickUnderViewMode always returns true, so every row gets a click listener whether
        // or not a fragment was passed.
        if (fragment != null || needClickUnderViewMode()) {
            setOnClickListener(this);
        }
    }

    /**
     * Inflating with this as the root attaches the layout's views to this row, so the findViewById
     * calls below find them.
     */
    private void initView() {
        inflate(getContext(), R.layout.setting_detail_item, this);
        this.logo = findViewById(R.id.setting_detail_item_logo);
        this.entry = findViewById(R.id.setting_detail_item_entry);
        this.key = findViewById(R.id.setting_detail_item_key);
        this.value = findViewById(R.id.setting_detail_item_value);
        this.valueEdit = findViewById(R.id.setting_detail_item_value_edit);
        this.currency = findViewById(R.id.setting_detail_item_currency);
        this.aSwitch = findViewById(R.id.setting_detail_item_switch);
        this.container = findViewById(R.id.setting_detail_item_container);
        this.underLine = findViewById(R.id.view_underline);
        // The three visibility checks use the type and the fragment field, so the fragment must
        // already be stored when initView runs.
        this.entry.setVisibility(hasEntry() ? View.VISIBLE : View.GONE);
        this.currency.setVisibility(hasCurrency() ? View.VISIBLE : View.GONE);
        this.aSwitch.setVisibility(hasSwitch() ? View.VISIBLE : View.GONE);
        if (fragment != null) {
            // Only ForBusiness reacts to the switch: it stores the new status and asks the
            // fragment to redraw that section. The ExportReceipt and UseCellular switches take no
            // action here.
            aSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                switch (mSingleItemType) {
                    case ForBusiness:
                        AccountSetting.setForBusinessStatus(isChecked);
                        fragment.showData(mSingleItemType);
                        break;
                }
            });
        } else {
            // Without a fragment the switch only displays state, and that state comes from
            // setChecked.
            this.aSwitch.setClickable(false);
        }
        // useEditText always returns false, so the plain value text is shown, the edit field stays
        // hidden and the merchant adapter block below does not run.
        this.value.setVisibility(useEditText() ? GONE : VISIBLE);
        this.valueEdit.setVisibility(useEditText() ? VISIBLE : GONE);
        if (useEditText()) {
            // If the edit field were enabled, it would autocomplete from the names of every
            // merchant RealmUtils returns. It would use fragment.getActivity(), so it needs a
            // non-null fragment.
            List<String> merchantsName = new ArrayList<>();
            for (Merchant merchant : RealmUtils.getMerchantList()) {
                merchantsName.add(merchant.getMerchant());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(fragment.getActivity(), R.layout.text_view, merchantsName);
            valueEdit.setAdapter(adapter);
        }

        // A Separator row gets a gray background with top and bottom lines and a fixed 30dp
        // height. The 0.5f rounds to the nearest pixel: at density 2.0, 30*2+0.5 = 60.5, which
        // becomes 60 px; at density 1.5, it becomes 45 px.
        switch (mSingleItemType) {
            case Separator:
                this.container.setBackground(getResources().getDrawable(R.drawable.gray_background_with_line_top_bottom));
                int dpValue = (int) (30 * getContext().getResources().getDisplayMetrics().density + 0.5f);
                this.container.getLayoutParams().height = dpValue;
                // The layout params are changed in place, which does not trigger a layout pass on
                // its own, so one is requested.
                container.requestLayout();
            default:
                break;
        }

        // ForBusiness and Logout rows are drawn without the bottom divider. Every other type keeps
        // the divider as inflated.
        switch (mSingleItemType) {
            case ForBusiness:
            case Logout:
                this.underLine.setVisibility(View.GONE);
            default:
                break;
        }
    }

    /**
     * True for every type except the four listed, and false for all types when no fragment was
     * given.
     */
    private boolean hasEntry() {
        if (fragment == null) {
            return false;
        }
        switch (mSingleItemType) {
            case ForBusiness:
            case ExportReceipt:
            case UseCellular:
            case Separator:
                return false;
            default:
                return true;
        }
    }

    /**
     * Exactly these three types show a switch, whatever the fragment is.
     */
    private boolean hasSwitch() {
        switch (mSingleItemType) {
            case ForBusiness:
            case ExportReceipt:
            case UseCellular:
                return true;
            default:
                return false;
        }
    }

    private boolean hasCurrency() {
        return mSingleItemType == SingleItemType.MainCurrency;
    }

    /**
     * Returns whatever text is on screen, including the "None" placeholder that setValue puts in.
     */
    private String getValue() {
        return value.getText().toString();
    }

    /**
     * Constant true, which makes the constructor attach the click listener in every case.
     */
    private boolean needClickUnderViewMode() {
        return true;
    }

    /**
     * Constant false, so every branch that depends on it takes the plain TextView path.
     */
    private boolean useEditText() {
        return false;
    }

    /**
     * With the edit field off, a null or empty value is shown as "None", so setValue("") displays
     * "None" and setValue(null) does the same.
     */
    public void setValue(String value) {
        if (!useEditText() && (value == null || value.isEmpty())) {
            value = "None";
        }
        this.value.setText(value);
        // In edit mode an empty value shows the row label as a hint instead of text. A Separator
        // has key 0, so it gets no hint.
        if (useEditText()) {
            if (TextUtils.isEmpty(value) && mSingleItemType.getKey() != 0) {
                valueEdit.setHint(mSingleItemType.getKey());
            } else {
                valueEdit.setText(value);
            }
        }
    }

    /**
     * Switch.setChecked fires the change listener when the state actually changes. On a
     * ForBusiness row with a fragment, this call also stores the status and triggers showData.
     */
    public void setChecked(boolean checked) {
        this.aSwitch.setChecked(checked);
    }

    /**
     * Reads the edit field, not the value TextView, so it returns only what was typed there.
     */
    public String getString() {
        return this.valueEdit.getEditableText().toString();
    }

    @Override
    public void onClick(View view) {
        switch (this.mSingleItemType) {
            // Clicking the row only logs, because the status changes through the switch listener
            // in initView.
            case ForBusiness:
                Timber.d("ForBusiness");
                break;

            case Logout:
                // The confirm text names the stored USER_NAME when there is one and uses a generic
                // message otherwise. The dialog's title and positive button share the logout title
                // string.
                String userName = AccountSetting.getValue("USER_NAME");
                String logoutMsg = TextUtils.isEmpty(userName) ? getContext().getString(R.string.dialog_content_logout_no_email) : getContext().getString(R.string.dialog_content_logout, userName);
                final ConfirmDialog.ComfirmDialogCallback confirmDialogCallback = new ConfirmDialog.ComfirmDialogCallback() {
                    @Override
                    public void onPositiveButtonClicked() {
                        // Confirming signs out through GoogleDriveUtils. Cancel does nothing.
                        GoogleDriveUtils.logoutFunc(fragmentActivity, true);
                    }

                    @Override
                    public void onCancel() {

                    }
                };

                ConfirmDialog confirmDialog = ConfirmDialog.getInstance(fragmentActivity.getString(R.string.dialog_title_logout), logoutMsg, fragmentActivity.getString(R.string.dialog_title_logout), confirmDialogCallback);
                // Shown with the fragment manager of App's current activity rather than
                // fragmentActivity's, as the other dialogs here are.
                confirmDialog.show(App.get().getCurrentActivity().getSupportFragmentManager(), "ConfirmDialog");
                break;

            case Subscription:
                SubscriptionRenewFragment.launchSubscriptionScreen(fragmentActivity);
                break;

            case FeedBack:
                // The header bar is set up and the topic id is reset to -1 before the UserVoice
                // screen opens.
                Utils.initToolsHeaderBar(fragmentActivity, true);
                Session.getInstance().getConfig(getContext()).setTopicId(-1);
                UserVoice.launchUserVoice(getContext());
                break;

            case Passcode:
                // If a passcode is stored, screen 5 is pushed first with the
                // BUNDLE_STRING_PASSCODE_OPEN_APP marker. Screen 3 is pushed only when screen 5
                // calls back, and that callback refreshes nothing. With no passcode, screen 3
                // opens directly and its callback refreshes the rows.
                if (!TextUtils.isEmpty(AccountSetting.getPasscode())) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("data", "BUNDLE_STRING_PASSCODE_OPEN_APP");
                    AppUtil.callNewFragmentCallBack(fragmentActivity.getSupportFragmentManager(), 5, bundle1, true, new Callback() {
                        @Override
                        public <T> void onHandlerCallBack(final int actionCallBack, T... objects) {
                            AppUtil.callNewFragmentCallBack(fragmentActivity.getSupportFragmentManager(), 3, null, true, new Callback() {
                                @Override
                                public <T> void onHandlerCallBack(int actionCallBack, T... objects) {

                                }
                            });
                        }
                    });
                } else {
                    AppUtil.callNewFragmentCallBack(fragmentActivity.getSupportFragmentManager(), 3, null, true, new Callback() {
                        @Override
                        public <T> void onHandlerCallBack(final int actionCallBack, T... objects) {
                            fragment.updateData();
                        }
                    });
                }
                break;

            case Merchant:

                // The merchant picker gets the current merchant list and a title. When it calls
                // back, the rows are refreshed.
                AppUtil.callNewFragmentCustom(fragmentActivity.getSupportFragmentManager(), MerchantSelectionFragment.getInstance(RealmUtils.getMerchantList(), getResources().getString(R.string.title_setting_merchant), new Callback() {
                    @Override
                    public <T> void onHandlerCallBack(final int actionCallBack, T... objects) {
                        fragment.updateData();
                    }
                }), null, true);
                break;

            case Budget:
                // Pushes screen 7 with no arguments and no callback, so the rows are not refreshed
                // when it closes.
                AppUtil.callNewFragment(fragmentActivity.getSupportFragmentManager(), 7, null, true);
                break;

            case ExpenseCategory:
                Intent intent1 = new Intent(getContext(), ExpenseCategoryEditActivity.class);
                // Started from the fragment, so request code 22222 comes back to the fragment's
                // onActivityResult and not the activity's.
                fragment.startActivityForResult(intent1, 22222);
                break;

            case IncomeCategory:
                Intent intent = new Intent(getContext(), IncomeCategoryEditActivity.class);
                // Same as the expense case, but with request code 11111, which lets the fragment
                // tell the two results apart.
                fragment.startActivityForResult(intent, 11111);
                break;

            case Account:

                // The account picker opens with the default account preselected and refreshes the
                // rows on callback.
                AppUtil.callNewFragmentCustom(fragmentActivity.getSupportFragmentManager(), AccountSelectionFragment.getInstance(getResources().getString(R.string.title_setting_account), AccountSetting.getDefaultAccount(), new Callback() {
                    @Override
                    public <T> void onHandlerCallBack(final int actionCallBack, T... objects) {
                        fragment.updateData();
                    }
                }), null, true);
                break;

            case MainCurrency:
                Intent intent2 = new Intent(getContext(), MainCurrencyActivity.class);
                // The current main currency is passed in as the preselection and RESULT_REQUIRED
                // is false. It is started from the activity, so request code 23589 returns to the
                // activity and not to the fragment.
                intent2.putExtra("SELECTED_CURRENCY", AccountSetting.getMainCurrency());
                intent2.putExtra("RESULT_REQUIRED", false);
                fragmentActivity.startActivityForResult(intent2, 23589);
                break;

            case DecimalDigit:
                // The picked number of decimal digits is stored first, then the rows refresh, so
                // they show the new setting.
                NumberListDialog dialog = NumberListDialog.getInstance(new NumberListDialog.DecimalDigitsDialogCallback() {
                    @Override
                    public void onClicked(int decimalDigit) {
                        AccountSetting.setDecimalDigit(decimalDigit);
                        fragment.updateData();
                    }
                });
                dialog.show(App.get().getCurrentActivity().getSupportFragmentManager(), "fa");
                break;

            case MileageRate:
                // The dialog opens with the stored mileage count. OK stores both count and unit
                // before refreshing, and cancel leaves both unchanged.
                EnterMileageRateDialog mileageRateDialog = EnterMileageRateDialog.getInstance(getContext(), AccountSetting.getMileageCount(), getContext().getString(R.string.torrorel_title), getContext().getString(R.string.dialog_content_enter_rate_unit), new EnterMileageRateDialog.DialogCallback() {
                    @Override
                    public void onOk(int count, String unit) {
                        AccountSetting.setMileageCount(count);
                        AccountSetting.setMileageUnit(unit);
                        fragment.updateData();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                mileageRateDialog.show(App.get().getCurrentActivity().getSupportFragmentManager(), "EnterMileageRateDialog");
                break;

            case Tags:
                AppUtil.callNewFragmentCustom(fragmentActivity.getSupportFragmentManager(), TagSelectionFragment.getInstance(fragmentActivity.getString(R.string.title_setting_tag), AccountSetting.getDefaultTagName(), new Callback() {
                    @Override
                    public <T> void onHandlerCallBack(final int actionCallBack, T... objects) {
                        fragment.updateData();
                    }
                }), null, true);
                break;

            case Reminder:
                // Screen 8 is pushed, and its callback refreshes the rows.
                AppUtil.callNewFragmentCallBack(fragmentActivity.getSupportFragmentManager(), 8, null, true, new Callback() {
                    @Override
                    public <T> void onHandlerCallBack(int actionCallBack, T... objects) {
                        fragment.updateData();
                    }
                });
                break;

            case ImageResolution:
                // The list offers the four resolution constants in this order, from small to full
                // size. The pick is stored, then the rows are refreshed.
                StringListDialog resolutionDialog = StringListDialog.getInstance(
                        new String[]{
                                StringUtils.IMG_RESOLUTION_SMALL,
                                StringUtils.IMG_RESOLUTION_MEDIUM,
                                StringUtils.IMG_RESOLUTION_HIGH,
                                StringUtils.IMG_RESOLUTION_FULL_SIZE,
                        }, getResources()
                                .getString(R.string.dialog_title_image_resolution), new StringListDialog.DecimalDigitsDialogCallback() {
                            @Override
                            public void onClicked(int index, String selectedString) {
                                AccountSetting.setImageResolution(selectedString);
                                fragment.updateData();
                            }
                        });
                resolutionDialog.show(App.get().getCurrentActivity().getSupportFragmentManager(), "StringListDialog");
                break;

            case GmailReceipt:
                // Screens 9, 11 and 12 below are pushed the same way, with no arguments and no
                // refresh afterwards.
                AppUtil.callNewFragment(fragmentActivity.getSupportFragmentManager(), 9, null, true);
                break;

            case SwitchAccount:
                AppUtil.callNewFragment(fragmentActivity.getSupportFragmentManager(), 11, null, true);
                break;

            case Referral:
                AppUtil.callNewFragment(fragmentActivity.getSupportFragmentManager(), 12, null, true);
                break;

            case About:
                // Started from the view's context with no result expected.
                getContext().startActivity(new Intent(getContext(), AboutUs.class));
                break;

            case Rate:
                // Tries the store app through the market scheme first. If no app handles it,
                // ActivityNotFoundException sends the user to the https store page instead.
                Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen off the back stack once the user leaves it,
                // and NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    getContext().startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                }
                break;

            case DebugSendDb:
                onSendDbFunc();
                break;

            case ForceSync:
                onForceReSync();
                break;

            case AdvanceSetting:
                Intent intent3 = new Intent(getContext(), AdvancedSettingsActivity.class);
                // The page type tells the opened activity to show the advanced settings set.
                intent3.putExtra(MoreFragment.PAGE_TYPE, MoreFragment.ADVANCED_SETTING_TYPE);
                getContext().startActivity(intent3);
                break;

            case DateFormat:
                // The chosen format is stored before updateData, so the refreshed rows show it.
                DateFormatListDialog dateFormatListDialog = DateFormatListDialog.getInstance(format -> {
                    AccountSetting.setDateFormat(format);
                    fragment.updateData();
                });
                dateFormatListDialog.show(App.get().getCurrentActivity().getSupportFragmentManager(), "dateFormatListDialog");
                break;
            default:
                break;
        }
    }

    private void onForceReSync() {
        // Uses the fragment's activity, so it needs a non-null fragment.
        RealmUtils.forceUpdateAllFolder(fragment.getActivity());
    }

    /**
     * Without write access to external storage, this click only asks for it, with request code 2.
     * The send path runs only in the else branch, when the permission is already granted.
     */
    private void onSendDbFunc() {
        if (ActivityCompat.checkSelfPermission(fragmentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(fragmentActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        } else {
            // After the Realm file is handed to email, the global data description is updated.
            // When that emits, flatMap moves on to uploading the current currency list.
            FileManager.sendRealmViaEmail(getContext());
            GoogleDriveUtils
                    .updateGlobalDataDescription()
                    .flatMap(new Function<Boolean, ObservableSource<?>>() {
                        @Override
                        public ObservableSource<?> apply(Boolean b) {
                            return RestClient.updateCurrencies(RealmUtils.getCurrencyList());
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            Timber.d("onSubscribe");
                        }

                        @Override
                        public void onNext(Object o) {
                            Timber.d("onNext");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.d("onError");
                        }

                        @Override
                        public void onComplete() {
                            Timber.d("onComplete");
                        }
                    });
        }
    }

    /**
     * Each constant pairs a drawable with a label string for its row. The order here does not
     * affect which rows appear or in what order, since the caller picks the types.
     */
    public enum SingleItemType {
        Subscription(R.drawable.ic_package, R.string.setting_detail_item_subscription),
        FeedBack(R.drawable.ic_feedback, R.string.setting_detail_item_feedback_support),
        Passcode(R.drawable.ic_passcode, R.string.setting_detail_item_passcode),
        Merchant(R.drawable.icon_merchant, R.string.setting_detail_item_merchant),
        Budget(R.drawable.ic_budget, R.string.setting_detail_item_budget),

        ExpenseCategory(R.drawable.ic_expense_category, R.string.setting_detail_item_expense_category),
        IncomeCategory(R.drawable.ic_income_category, R.string.setting_detail_item_income_category),
        Account(R.drawable.icon_account, R.string.setting_detail_item_account),
        MainCurrency(R.drawable.ic_main_currency, R.string.setting_detail_item_main_currency),
        DecimalDigit(R.drawable.ic_decimal_digit, R.string.setting_detail_item_decimal_digits),
        MileageRate(R.drawable.ic_mileage_rate, R.string.setting_detail_item_mileage_rate),
        Tags(R.drawable.icon_tags, R.string.setting_detail_item_tag),
        ForBusiness(R.drawable.icon_for_business, R.string.setting_detail_item_for_business),
        Reminder(R.drawable.ic_reminder, R.string.setting_detail_item_reminder),
        ImageResolution(R.drawable.ic_image_resolution, R.string.setting_detail_item_image_resolution),
        ExportReceipt(R.drawable.ic_export_receipt, R.string.setting_detail_item_export_receipt),
        GmailReceipt(R.drawable.ic_feedback, R.string.setting_detail_item_gmail_receipt),
        SwitchAccount(R.drawable.ic_switch_account, R.string.setting_detail_item_switch_account),
        UseCellular(R.drawable.ic_use_cellular, R.string.setting_detail_item_use_cellular),
        Storage(R.drawable.ic_storage, R.string.setting_detail_item_storage),
        Rate(R.drawable.ic_rate, R.string.setting_detail_item_rate),
        Referral(R.drawable.ic_crown_outline, R.string.setting_detail_item_referral),
        DebugSendDb(R.drawable.ic_send_db, R.string.setting_detail_item_send_db),
        ForceSync(R.drawable.ic_force_sync, R.string.setting_detail_item_force_sync),
        About(R.drawable.ic_about, R.string.setting_detail_item_about),
        Logout(R.drawable.ic_logout, R.string.setting_detail_item_logout),
        AdvanceSetting(R.drawable.ic_advanced_setting, R.string.setting_detail_item_advanced_setting),
        DateFormat(R.drawable.ic_date_format, R.string.setting_detail_item_date_format),


        /**
         * Separator uses 0 for both resources. The constructor turns the 0 icon into a transparent
         * image and skips setting the label.
         */
        Separator(0, 0);

        /**
         * Drawable resource id, or 0 for no icon.
         */
        private final int icon;

        /**
         * String resource id for the row label, or 0 to keep the inflated text.
         */
        private final int key;

        SingleItemType(int icon, int key) {
            this.icon = icon;
            this.key = key;
        }

        public int getIcon() {
            return this.icon;
        }

        public int getKey() {
            return key;
        }

    }
}
