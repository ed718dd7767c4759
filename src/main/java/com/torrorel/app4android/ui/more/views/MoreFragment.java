/*
 * Builds either the main "More" settings screen or its advanced-settings subpage as a vertical
 * column of SettingDetailItem rows. pageType, read from the arguments, picks which ordered list of
 * row types initData uses. Every onResume rebuilds the rows and the type-to-row map, then showData
 * fills each row's value from AccountSetting. EventBus events and back-stack changes refresh
 * single rows or all rows, or trigger a row's click. EventBus registration happens in onCreateView
 * and is undone in onDestroyView, and the back-stack listener follows the same pairing between
 * initView and onDestroyView.
 */
package com.torrorel.app4android.ui.more.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseFragment;
import com.torrorel.app4android.common.StringUtils;
import com.torrorel.app4android.events.OnFirebaseConfigChangedEvent;
import com.torrorel.app4android.events.OnSubscriptionChangedEvent;
import com.torrorel.app4android.events.ShowSettingsEvent;
import com.torrorel.app4android.events.SyncMachineFinishEvent;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Category;
import com.torrorel.app4android.pojos.realm.SubCategory;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.services.SyncAction;
import com.torrorel.app4android.utils.FirebaseConfig;
import com.torrorel.app4android.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreFragment extends BaseFragment {
    /**
     * Argument key for the page type. ADVANCED_SETTING_TYPE selects the advanced page, and any
     * other value, or no arguments (pageType stays 0), gives the main page.
     */
    public static String PAGE_TYPE = "page_type";
    public static int ADVANCED_SETTING_TYPE = 1;

    @BindView(R.id.fragment_setting_content)
    LinearLayout loutSettingContent;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_back)
    TextView tvBack;
    @Inject
    FirebaseConfig firebaseConfig;

    /**
     * Row lookup used by showData, updateData and onEvent. It is rebuilt by initData and holds at
     * most one row per type.
     */
    private HashMap<SettingDetailItem.SingleItemType, SettingDetailItem> settingsItemMap = new HashMap<>();
    private int pageType;
    /**
     * Refreshes every row's value whenever the back stack changes, for example after returning
     * from a detail screen.
     */
    private FragmentManager.OnBackStackChangedListener onBackStackChangedListener =
            this::updateData;
    public static int EXPENSE_CATEGORY = 1;
    public static int INCOME_CATEGORY = 2;
    public static int type = INCOME_CATEGORY;
    /**
     * Ordered row types for the current page. The list order is the on-screen order, and the same
     * type may appear more than once.
     */
    private ArrayList<SettingDetailItem.SingleItemType> settings = new ArrayList<>();

    @Override
    public void injectDependence() {
        component.inject(this);
    }

    @Override
    public void initArguments() {
        if (getArguments() != null) {
            pageType = getArguments().getInt(PAGE_TYPE, 0);
        }
    }

    @Override
    public void initView() {
        // This listener must be removed in onDestroyView, as it is there.
        if (getFragmentManager() != null) {
            getFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);
        }
        if (pageType == ADVANCED_SETTING_TYPE) {
            tvBack.setVisibility(View.VISIBLE);
            imgBack.setVisibility(View.VISIBLE);
            tvTitle.setText(getString(R.string.setting_detail_item_advanced_setting));
        } else {
            tvBack.setVisibility(View.GONE);
            imgBack.setVisibility(View.GONE);
            tvTitle.setText(getString(R.string.title_more));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on each resume picks up changes made elsewhere, such as the remote
        // subscription flag or the DEBUG_MODE preference.
        initData();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView, so a recreated view does not register
        // twice.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        if (getFragmentManager() != null) {
            getFragmentManager().removeOnBackStackChangedListener(onBackStackChangedListener);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscriptionChangedEvent(OnSubscriptionChangedEvent event) {
        showData(SettingDetailItem.SingleItemType.Subscription);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirebaseConfigChangedEvent(OnFirebaseConfigChangedEvent event) {
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SyncMachineFinishEvent event) {
        // Only a full sync refreshes the five rows whose values come from synced data. The
        // subscriber already runs on the main thread, so runOnUiThread runs the block immediately
        // while the fragment is attached.
        if (event.getEvent().getmSyncAction() == SyncAction.FULL_SYNC) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    showData(SettingDetailItem.SingleItemType.Account);
                    showData(SettingDetailItem.SingleItemType.ExpenseCategory);
                    showData(SettingDetailItem.SingleItemType.IncomeCategory);
                    showData(SettingDetailItem.SingleItemType.MainCurrency);
                    showData(SettingDetailItem.SingleItemType.Tags);
                });
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Registers once per created view, after the superclass has inflated it.
        EventBus.getDefault().register(this);
        return v;
    }

    @Override
    public void initData() {
        if (pageType != ADVANCED_SETTING_TYPE) {
            initMoreData();
        } else {
            initAdvanceSettingData();
        }
        // Clearing first keeps repeated calls, one per resume, from stacking duplicate rows.
        settingsItemMap.clear();
        loutSettingContent.removeAllViews();
        for (SettingDetailItem.SingleItemType settingDetailType : settings) {
            // Separator appears several times, and each put replaces the previous Separator entry.
            // The get just after returns the row just created, so every separator is still added,
            // and only the last stays in the map.
            settingsItemMap.put(
                    settingDetailType,
                    new SettingDetailItem(
                            this.getActivity(),
                            this,
                            settingDetailType,
                            null)
            );
            loutSettingContent.addView(settingsItemMap.get(settingDetailType));
        }

        // Values are filled in a second pass once all rows exist. Types without a case in
        // showData, such as Separator or About, keep whatever SettingDetailItem shows by itself.
        for (SettingDetailItem.SingleItemType settingDetailType : settings) {
            showData(settingDetailType);
        }
    }

    private void initMoreData() {
        settings.clear();
        settings.add(SettingDetailItem.SingleItemType.Separator);

        // The Subscription row is left out when the remote config disables subscriptions, so
        // subscription events then find no row.
        if (!firebaseConfig.isSubscriptionDisabled(getActivity())) {
            settings.add(SettingDetailItem.SingleItemType.Subscription);
        }
        settings.add(SettingDetailItem.SingleItemType.Referral);
        settings.add(SettingDetailItem.SingleItemType.FeedBack);
        settings.add(SettingDetailItem.SingleItemType.ExpenseCategory);
        settings.add(SettingDetailItem.SingleItemType.IncomeCategory);
        settings.add(SettingDetailItem.SingleItemType.MainCurrency);
        settings.add(SettingDetailItem.SingleItemType.Tags);
        settings.add(SettingDetailItem.SingleItemType.Account);
        settings.add(SettingDetailItem.SingleItemType.Merchant);
        settings.add(SettingDetailItem.SingleItemType.ForBusiness);

        // Debug rows appear only when the stored "DEBUG_MODE" string is exactly "true". A missing
        // value compares unequal.
        if (String.valueOf(true).equals(SharedPrefUtils.read("DEBUG_MODE"))) {
            settings.add(SettingDetailItem.SingleItemType.Separator);
            settings.add(SettingDetailItem.SingleItemType.DebugSendDb);
            settings.add(SettingDetailItem.SingleItemType.ForceSync);
        }

        settings.add(SettingDetailItem.SingleItemType.Separator);
        settings.add(SettingDetailItem.SingleItemType.Rate);
        settings.add(SettingDetailItem.SingleItemType.About);
        settings.add(SettingDetailItem.SingleItemType.Logout);
        settings.add(SettingDetailItem.SingleItemType.Separator);
        settings.add(SettingDetailItem.SingleItemType.AdvanceSetting);

        settings.add(SettingDetailItem.SingleItemType.Separator);
    }

    private void initAdvanceSettingData() {
        settings.clear();
        settings.add(SettingDetailItem.SingleItemType.Reminder);
        settings.add(SettingDetailItem.SingleItemType.DecimalDigit);
        settings.add(SettingDetailItem.SingleItemType.Passcode);
        settings.add(SettingDetailItem.SingleItemType.DateFormat);
    }

    /**
     * Returns early for types that have no row on the current page. For example, MainCurrency on
     * the advanced page is skipped, so callers need not check first.
     */
    public void showData(SettingDetailItem.SingleItemType settingDetailType) {
        SettingDetailItem item = settingsItemMap.get(settingDetailType);
        if (item == null) return;
        switch (settingDetailType) {
            case Account:
                item.setValue(AccountSetting.getDefaultAccountName());
                break;
            case ExpenseCategory:
                item.setValue(getCategoryContent(AccountSetting.getDefaultCategoryExpense()));
                break;
            case IncomeCategory:
                item.setValue(getCategoryContent(AccountSetting.getDefaultCategoryIncome()));
                break;
            case MainCurrency:
                item.setValue(String.valueOf(AccountSetting.getMainCurrency()));
                break;
            case Tags:
                item.setValue(AccountSetting.getDefaultTagName());
                break;
            case Reminder:
                // TextUtils.equals tolerates a null status, which then counts as off.
                if (android.text.TextUtils.equals(AccountSetting.getReminderStatus(), StringUtils.SETTING_REMINDER_STATUS_ON)) {
                    item.setValue(getString(
                            R.string.reminder_daily_time,
                            AccountSetting.getReminderTime()));
                } else {
                    item.setValue(getString(R.string.content_off));
                }
                break;
            case DecimalDigit:
                item.setValue(String.valueOf(AccountSetting.getDecimalDigit()));
                break;
            case Merchant:
                item.setValue(AccountSetting.getMerchant());
                break;
            case Logout:
                item.setValue(AccountSetting.getValue("USER_NAME"));
                break;
            case Subscription:
                item.setValue(AccountSetting.getValue("PACKAGE_NAME_SUBSCRIBED"));
                break;
            case ForBusiness:
                item.setChecked(AccountSetting.getForBusinessStatus());
                break;
            case UseCellular:
                item.setChecked(AccountSetting.getUseCellular());
                break;
            case MileageRate:
                item.setValue(AccountSetting.getMileageRate());
                break;
            case ExportReceipt:
                item.setChecked(AccountSetting.getExportReceiptWithImage());
                break;
            case SwitchAccount:
                item.setValue(AccountSetting.getValue("USER_NAME"));
                break;
            case Passcode:
                // A null or empty passcode shows as off, and any other value shows as on without
                // revealing it.
                if (TextUtils.isEmpty(AccountSetting.getPasscode())) {
                    item.setValue(getString(R.string.content_off));
                } else {
                    item.setValue(getString(R.string.content_on));
                }
                break;
            case ImageResolution:
                item.setValue(AccountSetting.getImageResolution());
                break;
            case DateFormat:
                // Shown in upper case, so "dd/MM/yyyy" appears as "DD/MM/YYYY".
                item.setValue(AccountSetting.getDateFormat().toUpperCase());
                break;
        }
    }

    /**
     * Re-reads the value of every row held in the map. HashMap order does not matter because each
     * row is set independently.
     */
    public void updateData() {
        for (SettingDetailItem.SingleItemType settingDetailType : settingsItemMap.keySet()) {
            showData(settingDetailType);
        }
    }

    /**
     * Builds "Category->SubCategory" from a pair of ids. Example: ids (3, 7) naming "Food" and
     * "Lunch" give "Food->Lunch". An unknown or null sub id gives "Food", and an unknown or null
     * category id gives "". The pair itself must not be null.
     */
    public String getCategoryContent(Pair<Integer, Integer> category) {
        StringBuilder categoryContent = new StringBuilder();
        if (category.first != null) {
            Category itemCategory = RealmUtils.getCategoryById(category.first);
            if (itemCategory != null) {
                categoryContent.append(itemCategory.getName());
                if (category.second != null) {
                    SubCategory itemSubCategory = itemCategory
                            .getSubCategory(category.second);
                    if (itemSubCategory != null) {
                        categoryContent.append("->");
                        categoryContent.append(itemSubCategory.getName());
                    }
                }
            }
        }
        return categoryContent.toString();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ui_more_fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning screen refreshes all rows before the currency result is handled.
        updateData();
        // Result of the currency selection screen
        if (requestCode == 23589 && data != null) {
            // The chosen name is both shown in the row and saved as the main currency.
            String currencyName = data.getStringExtra("SELECTED_CURRENCY");
            settingsItemMap.get(SettingDetailItem.SingleItemType.MainCurrency).setValue(currencyName);
            AccountSetting.setMainCurrency(currencyName);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both back views do the same thing and go back through the activity only while the fragment
     * is attached.
     */
    @OnClick({R.id.tv_back, R.id.img_back})
    public void onBackClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.img_back:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowSettingsEvent event) {
        // Opens a row as if it were tapped, with a null view. The requested type must have a row
        // in the map on the current page.
        settingsItemMap.get(event.getSingleItemType()).onClick(null);
    }
}
