/*
 * Shows the user's receipts for a chosen date range, filter, search text, sort key and direction,
 * and lets the user change each of these, export the list or refresh it. Every change ends in
 * update(). update() reads these fields, queries RealmUtils for the matching receipts, hands them
 * to the adapter, recomputes the footer totals and saves the date range in AccountSetting.
 * initData must run before any update() call: it sets filterInfo and dateRangeInfo and creates the
 * adapter and footer, and update() uses all of them. Pull-to-refresh queues a full sync, and the
 * SyncMachineFinishEvent that arrives over EventBus then reloads the list and stops the spinner.
 */
package com.torrorel.app4android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.torrorel.android.R;
import com.torrorel.app4android.activities.FilterActivity;
import com.torrorel.app4android.activities.FullSyncProgressActivity;
import com.torrorel.app4android.base.BaseFragment;
import com.torrorel.app4android.base.dialog.DateRangeDialog;
import com.torrorel.app4android.base.dialog.ExportDialog;
import com.torrorel.app4android.base.dialog.IntroductionDialog;
import com.torrorel.app4android.events.SyncMachineFinishEvent;
import com.torrorel.app4android.pojos.DateRange;
import com.torrorel.app4android.pojos.FilterInfo;
import com.torrorel.app4android.pojos.torrorel_api.RequestExportPdf;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Currency;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.services.GsonFactory;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.services.SyncAction;
import com.torrorel.app4android.services.SyncItem;
import com.torrorel.app4android.services.SyncMachine;
import com.torrorel.app4android.ui.ReceiptType;
import com.torrorel.app4android.ui.adapter.ReceiptAdapter;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.DialogUtil;
import com.torrorel.app4android.utils.Extras;
import com.torrorel.app4android.utils.KeyboardUtils;
import com.torrorel.app4android.utils.MoneyUtil;
import com.torrorel.app4android.utils.NetworkUtils;
import com.torrorel.app4android.utils.RefreshLayout;
import com.torrorel.app4android.utils.RestClient;
import com.torrorel.app4android.utils.SharedPrefUtils;
import com.torrorel.app4android.utils.UIUtil;
import com.torrorel.app4android.widgets.OnPositionSelectedListener;
import com.torrorel.app4android.widgets.SingeSelectionTextViewSet;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReceiptsFragment extends BaseFragment {
    /**
     * Holds the subscription of each PDF export request so that onDestroy can clear them all
     * together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    @BindView(R.id.fragment_receipts_recycler)
    SwipeMenuRecyclerView recyclerView;
    @BindView(R.id.img_receipt_search)
    ImageView searchBtn;
    @BindView(R.id.fragment_receipts_search)
    View searchPart;
    @BindView(R.id.fragment_receipts_nav_bar)
    View navBar;
    @BindView(R.id.fragment_receipts_filter_part)
    View filterPart;
    @BindView(R.id.fragment_receipts_search_cancel)
    TextView searchCancelBtn;
    @BindView(R.id.fragment_receipts_search_edit_text)
    EditText searchBar;
    @BindView(R.id.img_receipt_export)
    ImageView export;
    @BindView(R.id.more_baseheader_search)
    ImageView moreBaseheaderSearch;
    @BindView(R.id.fragment_receipts_p2r)
    RefreshLayout swipeRefreshLayout;
    @BindView(R.id.fragment_receipts_sort)
    TextView sort;
    @BindView(R.id.fragment_receipts_sort_by)
    ImageView sortBy;
    @BindView(R.id.fragment_receipts_filter)
    TextView filter;
    @BindView(R.id.ll_date_range)
    LinearLayout llDateRange;
    @BindView(R.id.fragment_receipts_single_selection)
    SingeSelectionTextViewSet selectionSet;
    @BindView(R.id.tv_title_date_range)
    TextView tvTitleDateRange;
    @BindView(R.id.nav_img_arrow)
    ImageView navImgArrow;
    /**
     * Replaced in initData by the ordinal saved under "SORTBY". SortDialogClickListener also
     * writes it, so it is package-visible rather than private.
     */
    Sort currentSort = Sort.ReceiptDate;
    @BindView(R.id.img_receipt_filter)
    ImageView imgFilterStatus;
    private ReceiptAdapter adapter;
    /**
     * True means descending. The sortBy arrow flips it, and update() passes it to the Realm query
     * together with currentSort.mKey.
     */
    private boolean sortByDes = true;
    /**
     * True lists receipts by created date and false by receipt date. Index 1 of selectionSet maps
     * to true.
     */
    private boolean listCreatedDate = false;
    /**
     * Search text typed in searchBar. The empty string means no text filter, and
     * enableSearch(false) resets it to this value.
     */
    private String query = "";
    private FilterInfo filterInfo;
    private DateRange dateRangeInfo;
    /**
     * Inflated once in initData. updateFooter looks up its three TextViews again on each call.
     */
    private View footer;
    /**
     * Builds the right-side swipe buttons for a row. viewType is used as an index into SwipeCase
     * values, so the adapter's view types must match that enum's ordinals. Each button takes the
     * dp_70 width, fills the row height and is labelled with its enum name.
     */
    private SwipeMenuCreator swipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
        int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
        for (ReceiptAdapter.SwipeButton rightSwipeButton : ReceiptAdapter.SwipeCase.values()[viewType].list) {
            SwipeMenuItem btn = new SwipeMenuItem(getActivity())
                    .setBackground(rightSwipeButton.color)
                    .setTextColor(UIUtil.getColor(R.color.white, getActivity()))
                    .setText(rightSwipeButton.name())
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(btn); // 在Item右侧添加一个菜单。
        }
    };
    /**
     * Result of the last Realm query made by update(). The export button reads it to decide
     * whether there is anything to export.
     */
    private ArrayList<Receipt> receiptByFilter;
    /**
     * Passes a tapped swipe button to the adapter, together with the row's adapter position and
     * the button's index within that row's menu.
     */
    private SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {

            // Closes the open menu first, so the row slides back whatever action the adapter then
            // takes.
            menuBridge.closeMenu();

            int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
            int position = menuBridge.getAdapterPosition(); // RecyclerView的Item的Position。

            if (direction == -1) { // 右侧菜单。

                // menuPosition indexes the same SwipeCase list that swipeMenuCreator drew from, so
                // the adapter can map it back to the tapped button.
                adapter.onItemMenuClick(position, menuPosition);
            }
        }
    };

    @Override
    public void injectDependence() {
        component.inject(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_receipts;
    }

    @Override
    public void initData() {
        // The arguments may carry a JSON DateRange under "date_range". Without one, the range
        // defaults to the current year and month; Calendar.MONTH is zero-based, so January gives
        // 0.
        if (getArguments() != null && getArguments().getString("date_range") != null) {
            dateRangeInfo = GsonFactory.gson.fromJson(getArguments().getString("date_range"), DateRange.class);
        } else {
            Calendar calendar = Calendar.getInstance();
            dateRangeInfo = new DateRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        }
        // The same pattern for "filter": a JSON FilterInfo, or an empty FilterInfo when the key is
        // absent.
        if (getArguments() != null && getArguments().getString("filter") != null) {
            filterInfo = GsonFactory.gson.fromJson(getArguments().getString("filter"), FilterInfo.class);
        } else {
            filterInfo = new FilterInfo();
        }
        if (getArguments() != null) {
            listCreatedDate = getArguments().getBoolean("isListByCreateTime", false);
        }

        // 2 is the ordinal of Sort.ReceiptDate. It stays in use whenever the saved "SORTBY" text
        // does not parse as an integer.
        int defaultSortBy = 2;
        try {
            defaultSortBy = Integer.parseInt(SharedPrefUtils.read("SORTBY"));
        } catch (NumberFormatException nfe) {
            System.out.println("Could not parse " + nfe);
        }

        // The saved value is an ordinal written by SortDialogClickListener. Reordering the Sort
        // constants therefore changes which sort an already stored value selects.
        currentSort = Sort.values()[defaultSortBy];
        // With a network connection, this shows the spinner, opens the full-sync progress screen
        // and queues a FULL_SYNC item; onMessageEvent stops the spinner when that sync reports
        // back. Without a connection the spinner stops at once.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (NetworkUtils.isNetworkConnected(getActivity())) {
                swipeRefreshLayout.startAnimating();
                startActivity(new Intent(getActivity(), FullSyncProgressActivity.class));
                SyncMachine.getInstance().add(new SyncItem(SyncAction.FULL_SYNC.name(), SyncAction.FULL_SYNC));
            } else {
                swipeRefreshLayout.stopAnimating();
            }
        });
        sort.setOnClickListener(v -> {
            // The dialog lists the sorts in enum order with the current one preselected, so the
            // index it returns is an ordinal.
            String[] strings = Sort.getStrings(getActivity());
            DialogUtil.showSingleSelectionDialog(getActivity(), getString(R.string.key_sort_by, ""), strings,
                    currentSort.ordinal(), new SortDialogClickListener(this));
        });
        sortBy.setOnClickListener(v -> {
            // XOR with true flips the sort direction.
            sortByDes ^= true;
            update();
        });
        filter.setOnClickListener(v -> {
            // Sends the current filter as JSON. The edited filter comes back through
            // onActivityResult under RequestFilterCode.
            startActivityForResult(new Intent(getActivity(), FilterActivity.class)
                    .putExtra("data", GsonFactory.gson.toJson(filterInfo))
                    , Extras.Code.RequestFilterCode);
        });
        llDateRange.setOnClickListener(v -> {
            showDateRangeDialog();
        });
        // Option 0 lists by receipt date and option 1 by created date, matching the meaning of
        // listCreatedDate.
        selectionSet.addString(new String[]{getString(R.string.list_by_receipt_date), getString(R.string.list_by_create_date)}, new OnPositionSelectedListener() {
            @Override
            public void onPositionSelected(int position) {
                listCreatedDate = position == 1;
                update();
            }
        }, !listCreatedDate);
        searchBtn.setOnClickListener(v -> {
            enableSearch(true);
        });
        export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the current query returned nothing, a warning dialog replaces the export
                // choice.
                if (receiptByFilter.isEmpty()) {
                    showIntroductionDialog(getString(R.string.torrorel_title), getString(R.string.export_pdf_no_receipt_warn), "NoDataIntroductionDialog");
                } else {
                    ExportDialog.getInstance(getContext(), new ExportDialog.ExportDialogCallback() {
                        @Override
                        public void onExcel() {
                            showIntroductionDialog(getString(R.string.torrorel), getString(R.string.export_excel_guide), "ExcelIntroductionDialog");
                        }

                        @Override
                        public void onPDF() {
                            if (getActivity() != null && NetworkUtils.isNetworkConnected(getActivity())) {

                                // The value is -1 when no package is stored. 7 counts as the
                                // standard package, and any larger value counts as a higher one.
                                int subscribedPackage = AccountSetting.getIntOrDefault("PACKAGE_SUBSCRIBED", -1);
                                boolean isStandardSubscribed = subscribedPackage == 7;
                                boolean isHigherPackageSubscription = subscribedPackage > 7;

                                Date expiringDate = AccountSetting.getSubscriptionExpiringDate();
                                Math.abs(DateUtil.getDaysBetweenDates(new Date(), expiringDate));
                                // A missing expiry date counts as expired.
                                boolean isExpiredSubscription = expiringDate == null || DateUtil.isExpired(expiringDate);

                                // True when there is neither a standard nor a higher package, or
                                // when the subscription has expired. This case shows the export
                                // guide instead of requesting a PDF. For example, package 7 with a
                                // future expiry date gives false here, so the request is sent.
                                boolean isValidStandardSubscription = (!isStandardSubscribed && !isHigherPackageSubscription) || isExpiredSubscription;

                                if (isValidStandardSubscription) {

                                    showIntroductionDialog(getString(R.string.torrorel), getString(R.string.receipt_export_guide), "ExportSuIntroductionDialog");

                                } else {

                                    // Sends the current filter, date range and listing mode to the
                                    // server. The call runs on the io scheduler and its results
                                    // come back on the main thread, where the dialog or toast can
                                    // be shown.
                                    RestClient.exportPdf(RequestExportPdf.newRequest(filterInfo, dateRangeInfo, listCreatedDate))
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Observer<Boolean>() {
                                                @Override
                                                public void onSubscribe(Disposable d) {
                                                    // Kept so that onDestroy can clear it.
                                                    disposables.add(d);
                                                }

                                                @Override
                                                public void onNext(Boolean o) {
                                                    // Any emitted value, whether true or false, shows
                                                    // the success dialog.
                                                    showIntroductionDialog(getString(R.string.torrorel), getString(R.string.export_pdf_success), "ExportSuIntroductionDialog");
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onComplete() {

                                                }
                                            });
                                }
                            }
                        }
                    }).show(getFragmentManager(), "ExportDialog");
                }
            }
        });
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke runs the full query again through update().
                query = s.toString();
                update();
            }
        });
        searchCancelBtn.setOnClickListener(v -> {
            // Clearing the text fires afterTextChanged, which already calls update().
            // enableSearch(false) then resets query and updates once more.
            searchBar.setText("");
            enableSearch(false);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with an empty list; the update() call at the end of initData fills it.
        adapter = new ReceiptAdapter(new ArrayList<>(), getActivity(), ReceiptsFragment.this);
        // Inflated with the recycler as parent but not attached, so it gets list layout params
        // before addFooterView adds it.
        footer = getActivity().getLayoutInflater().inflate(R.layout.receipts_list_footer, recyclerView, false);
        recyclerView.addFooterView(footer);
        // The swipe list takes its listeners only before its adapter is set.
        recyclerView.setSwipeItemClickListener((itemView, position) -> // 点击Item。
        {
            adapter.onItemClick(itemView, position);
        });
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
        recyclerView.setAdapter(adapter);
        // First load, made after every listener and the adapter are in place.
        update();
    }

    /**
     * Opens the range picker seeded with the current range. The chosen range replaces the field,
     * and the list reloads.
     */
    private void showDateRangeDialog() {

        DateRangeDialog.getInstance(dateRangeInfo, new DateRangeDialog.ISelectDateRangeCallback() {
            @Override
            public void onSelectDateRange(DateRange dateRangeInfo, String text, int type) {

                ReceiptsFragment.this.dateRangeInfo = dateRangeInfo;
                update();
            }
        }).show(getFragmentManager(), "dateRangeDialog");
    }

    @Override
    public void initView() {

    }

    /**
     * Shows an information dialog whose OK callback does nothing. The tag names it in the fragment
     * manager.
     */
    private void showIntroductionDialog(String title, String message, String tag) {

        IntroductionDialog.getInstance(getContext(), title, message, new IntroductionDialog.ComfirmDialogCallback() {
            @Override
            public void onOk() {

            }

        }).show(getFragmentManager(), tag);
    }

    /**
     * Swaps the nav bar, listing selector and filter row for the search row, or back again.
     * Showing the search row opens the keyboard on searchBar; hiding it closes the keyboard,
     * clears the query and reloads.
     */
    private void enableSearch(boolean isVisible) {
        navBar.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        selectionSet.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        filterPart.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        searchPart.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            KeyboardUtils.showSoftInput(getContext(), searchBar);
        } else {
            KeyboardUtils.hideSoftInput(getActivity());
            query = "";
            update();
        }
    }

    /**
     * Rebuilds the labels and the list from the current fields. Each call queries Realm again
     * instead of filtering the adapter's current list.
     */
    public void update() {

        // Empty filter text shows the plain filter icon, and any text shows the eye icon to mark
        // that a filter is active.
        if (TextUtils.isEmpty(filterInfo.getText())) {

            imgFilterStatus.setImageResource(R.drawable.ic_filter);
        } else {

            imgFilterStatus.setImageResource(R.drawable.ic_eye);
        }

        // The label uses UIUtil.isValidText, which is a separate check from the isEmpty test that
        // chooses the icon.
        if (UIUtil.isValidText(filterInfo.getText())) {
            filter.setText(getString(R.string.key_filtered_by, filterInfo.getText()));
        } else {
            filter.setText(getString(R.string.key_filter_by));
        }
        sort.setText(getString(R.string.key_sort_by, getString(currentSort.mRes)));
        // A custom range shows its own text. Every other type looks up its label at the same index
        // in the list from getDateRangeValues.
        int currentSelectedDateRange = dateRangeInfo.getIndexDateRange();
        if (currentSelectedDateRange == DateRangeDialog.DateRangeType.Custom.index) {

            tvTitleDateRange.setText(dateRangeInfo.getText());
        } else {
            tvTitleDateRange.setText((CharSequence) DateRange.getDateRangeValues(getContext()).get(currentSelectedDateRange));
        }
        sortBy.setImageResource(sortByDes ? R.drawable.ic_keyboard_arrow_down_black_24dp : R.drawable.ic_keyboard_arrow_up_black_24dp);
        // The query is narrowed by the listing mode, date range, filter and search text, and
        // sorted by currentSort.mKey in the chosen direction.
        receiptByFilter = RealmUtils.getReceiptByFilter(
                listCreatedDate,
                dateRangeInfo,
                filterInfo,
                currentSort.mKey, sortByDes, query, true);
        adapter.update(receiptByFilter, listCreatedDate);
        updateFooter(receiptByFilter);
        // Saved so that onHiddenChanged can restore the range when the fragment is shown again.
        AccountSetting.setReceiptDateRange(dateRangeInfo);
    }

    /**
     * Sums the amounts in the main currency by multiplying each receipt's amount by the rate from
     * its currency to the main one. Income adds to gain, expense adds to loss and refund subtracts
     * from loss; other types are ignored. For example, an expense of 10 at rate 2 plus a refund of
     * 4 at rate 1 gives a loss of 20 - 4 = 16.
     */
    public void updateFooter(ArrayList<Receipt> receipts) {
        TextView gain = footer.findViewById(R.id.receipts_list_footer_gain);
        TextView loss = footer.findViewById(R.id.receipts_list_footer_loss);
        TextView total = footer.findViewById(R.id.receipts_list_footer_total);
        total.setText(getString(R.string.num_of_receipts, receipts.size()));
        String mainCurrencyId = AccountSetting.getMainCurrency();
        Currency mainCurrency = RealmUtils.getCurrencyById(mainCurrencyId);
        // Caches currencies by id, so each distinct currency is read from Realm only once per
        // call.
        Map<String, Currency> currencyMap = new HashMap<>();
        double totalGain = 0;
        double totalLoss = 0;
        for (Receipt receipt : receipts) {
            String currencyId = receipt.getCurrency();
            if (!currencyMap.containsKey(currencyId)) {
                Currency currency = RealmUtils.getCurrencyById(currencyId);
                currencyMap.put(currencyId, currency);
            }
            Currency currency = currencyMap.get(currencyId);
            double rate = RealmUtils.getRate(currency, mainCurrency);
            rate = rate * receipt.getAmount();
            if (receipt.getType() == ReceiptType.INCOME.mType) {
                totalGain += rate;
            } else if (receipt.getType() == ReceiptType.EXPENSE.mType) {
                totalLoss += rate;
            } else if (receipt.getType() == ReceiptType.REFUND.mType) {
                totalLoss -= rate;
            }
        }
        gain.setText(MoneyUtil.parseToThousand(totalGain));
        loss.setText(MoneyUtil.parseToThousand(totalLoss));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled. RequestDateCode carries a DateRange and RequestFilterCode
        // carries a FilterInfo, both as JSON under "data".
        if (resultCode == Extras.Code.ReponseOK) {
            String jsonRes = null;
            if (data != null) {
                jsonRes = data.getStringExtra("data");
            }
            if (resultCode == Extras.Code.ReponseOK) {
                if (jsonRes != null) {
                    switch (requestCode) {
                        case Extras.Code.RequestDateCode: {
                            dateRangeInfo = GsonFactory.gson.fromJson(jsonRes, DateRange.class);
                            break;
                        }
                        case Extras.Code.RequestFilterCode: {
                            filterInfo = GsonFactory.gson.fromJson(jsonRes, FilterInfo.class);
                            break;
                        }
                    }
                }
                // The list reloads even when no JSON came back.
                update();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the sync subscription lasts for
        // the fragment's whole life rather than only while its view is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Disposes pending export requests so that their callbacks no longer run.
        disposables.clear();
    }

    /**
     * Resets the screen to show newly created receipts: listed and sorted by created date, newest
     * first, with no filter and a range of today (year, month and day). The sort is not written to
     * "SORTBY".
     */
    public void onCreateReceiptDone() {
        listCreatedDate = true;
        selectionSet.highlight(1);
        filterInfo = new FilterInfo();
        currentSort = Sort.CreatedDate;
        sortByDes = true;
        Calendar calendar = Calendar.getInstance();
        dateRangeInfo = new DateRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        update();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SyncMachineFinishEvent event) {
        // Only FULL_SYNC completions reload the list. The getActivity() check skips the work when
        // the fragment is detached.
        if (event.getEvent().getmSyncAction() == SyncAction.FULL_SYNC && getActivity() != null) {
            // ThreadMode.MAIN already delivers this on the main thread, so runOnUiThread runs the
            // block immediately.
            getActivity().runOnUiThread(() -> {
                update();
                swipeRefreshLayout.stopAnimating();
            });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // On becoming visible, the range is read back from AccountSetting, which update() wrote
        // last.
        if (!hidden) {
            dateRangeInfo = AccountSetting.getReceiptDateRange();
            update();
        }
    }

    /**
     * Sort options in dialog order. Their ordinals are stored in preferences and used as dialog
     * indices; mRes is the label and mKey is the sort key passed to the Realm query.
     */
    public enum Sort {
        Merchant(R.string.receipt_sort_merchant, "merchant"),
        CreatedDate(R.string.receipt_sort_create_date, "created_date"),
        ReceiptDate(R.string.receipt_sort_receipt_date, "receipt_date"),
        Amount(R.string.receipt_sort_amount, "amount"),
        Category(R.string.receipt_sort_category, "category"),
        Account(R.string.receipt_sort_account, "account_id");

        private final int mRes;
        private final String mKey;

        Sort(int res, String key) {
            mRes = res;
            mKey = key;
        }

        /**
         * Labels are built in ordinal order, so row i of the dialog maps to values()[i].
         */
        public static String[] getStrings(Context context) {
            String[] strings = new String[values().length];
            for (int i = 0; i < values().length; ++i) {
                strings[i] = context.getString(values()[i].mRes);
            }
            return strings;
        }
    }
}
