/*
 * Provides the shared screen for listing, searching, reordering, editing, adding and deleting the
 * categories and subcategories of the current MoreFragment.type. Subclasses supply the initial
 * rows and the title. All edits go to the in-memory working list currentCategoriesLst, which is
 * loaded from RealmUtils. getCurrentDataList flattens that list into category rows, each followed
 * by its subcategory rows, and updateList pushes the result into the static adapter. done()
 * uploads the working list as categories.json through GoogleDriveUtils and writes it to Realm only
 * after the upload completes. When the activity is started with a "data" extra it works as a
 * picker and returns the choice with result code 101.
 */
package com.torrorel.app4android.ui.category.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.base.dialog.IntroductionDialog;
import com.torrorel.app4android.base.dialog.YesNoDialog;
import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Category;
import com.torrorel.app4android.pojos.realm.SubCategory;
import com.torrorel.app4android.services.GoogleDriveUtils;
import com.torrorel.app4android.services.GsonFactory;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.category.adapters.CategoryItemAdapter;
import com.torrorel.app4android.ui.category.interfaces.EditActions;
import com.torrorel.app4android.ui.category.interfaces.ItemTouchHelperAdapter;
import com.torrorel.app4android.ui.category.interfaces.OnClickListener;
import com.torrorel.app4android.ui.category.interfaces.OnStartDragListener;
import com.torrorel.app4android.ui.more.views.MoreFragment;
import com.torrorel.app4android.utils.Extras;
import com.torrorel.app4android.utils.KeyboardUtils;
import com.torrorel.app4android.utils.NetworkUtils;
import com.torrorel.app4android.utils.ToastUtils;
import com.torrorel.app4android.utils.UIUtil;
import com.google.gson.JsonObject;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own adapter callback for edit actions, clicks, drag starts and item moves, so the
 * adapter and the touch helper both call back into this instance.
 */
public abstract class CategoryEditActivity extends BaseActivity
        implements EditActions, OnStartDragListener, OnClickListener, ItemTouchHelperAdapter {

    /**
     * Static, so it holds the last list passed to updateList whatever instance set it.
     */
    public static List<SelectionActivityItem> dataList;
    /**
     * Static and replaced in every onCreate; until it is set, updateList does nothing.
     */
    public static CategoryItemAdapter adapter;
    private RecyclerView recyclerView;
    private EditText editCategory;
    private ImageView imgClearEditText;
    private RelativeLayout loutSearch;
    private TextView tvCancelSearch;
    boolean isDefaultCat = false;
    ItemTouchHelper mItemTouchHelper;
    private ProgressDialog mProgressDialog;
    private MoreBaseHeader header;
    /**
     * Request code for CategoryItemEditActivity; onActivityResult matches it to take back the
     * edited list.
     */
    private int ITEM_EDIT_CODE = 112;
    /**
     * Adapter row index of the item currently left open, or -1 when none is open.
     */
    private int currentItemOpen = -1;

    public abstract List<? extends SelectionActivityItem> getDataList();

    abstract protected int getTitleRes();

    /**
     * When adapter is null this returns without storing the list, so dataList keeps its previous
     * value.
     */
    public static void updateList(List<SelectionActivityItem> dataList) {
        if (adapter != null) {
            CategoryEditActivity.dataList = dataList;
            adapter.updateList(dataList);
        }
    }

    /**
     * Working copy of the categories of all types, changed in memory by delete, move and edit
     * results; getCurrentDataList narrows it to the current type for display.
     */
    List<Category> currentCategoriesLst;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editcategory);
        recyclerView = findViewById(R.id.activity_editcategory_recyclerview);

        editCategory = findViewById(R.id.edit_category);
        // Filters on every keystroke; the clear button is assigned further down, which works
        // because this listener only runs on later text changes.
        editCategory.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().trim().length() > 0) {
                    imgClearEditText.setVisibility(View.VISIBLE);
                } else {
                    imgClearEditText.setVisibility(View.GONE);
                }
                // The text is trimmed first, so "  Food " filters as "Food" and input made only of
                // spaces hides the clear button.
                filter(charSequence.toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        imgClearEditText = findViewById(R.id.img_clear_edittext);
        imgClearEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text already fires the watcher, and the explicit updateList then
                // sets the full unfiltered list again.
                editCategory.setText("");
                updateList((List<SelectionActivityItem>) getCurrentDataList(currentCategoriesLst));
            }
        });
        loutSearch = findViewById(R.id.lout_search);
        tvCancelSearch = findViewById(R.id.tv_cancel);
        tvCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling hides the search bar and the keyboard and empties the field, which
                // restores the whole list.
                loutSearch.setVisibility(View.GONE);
                KeyboardUtils.hideSoftInput(CategoryEditActivity.this);
                editCategory.setText("");
                updateList((List<SelectionActivityItem>) getCurrentDataList(currentCategoriesLst));
            }
        });

        header = findViewById(R.id.activity_editcategory_base_header);
        header.setTitle(getTitleRes());
        header.setListener(this);


        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The first rows come from the subclass's getDataList, not from currentCategoriesLst,
        // which is loaded only afterwards; the "data" extra is handed to the adapter as well.
        adapter = new CategoryItemAdapter(this.getDataList(), getIntent().getStringExtra("data"), this, recyclerView, this, this);

        // The callback passes drag and move events to the adapter and to this activity;
        // onStartDrag uses mItemTouchHelper to begin a drag from a handle.
        EditItemTouchHelperCallback editItemTouchHelperCallback = new EditItemTouchHelperCallback(adapter, this);
        mItemTouchHelper = new ItemTouchHelper(editItemTouchHelperCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.setAdapter(adapter);

        currentCategoriesLst = RealmUtils.getCategoryListForUploadObject();

        // Search is enabled in the header only in picker mode, when a "data" extra is present.
        if (getIntent().getStringExtra("data") != null) {
            header.enableSearchFunction();
        }

    }

    /**
     * Reloads the working copy from Realm and redraws it; used when CategoryAddActivity returns
     * result 101.
     */
    private void reFreshList() {
        currentCategoriesLst = RealmUtils.getCategoryListForUploadObject();
        updateList((List<SelectionActivityItem>) getCurrentDataList(currentCategoriesLst));
    }

    @Override
    public void done(String id) {
        currentItemOpen = -1;
        adapter.setEditing(false, (List<SelectionActivityItem>) getCurrentDataList(currentCategoriesLst));
        if (currentCategoriesLst != null) {
            updateDataToCloud(currentCategoriesLst);
        }
    }

    @Override
    public void cancel(String id) {
        currentItemOpen = -1;
        adapter.setEditing(false);
        this.updateList((List<SelectionActivityItem>) this.getDataList());
    }

    @Override
    public void edit(String id) {
        currentItemOpen = -1;
        this.adapter.setEditing(true);
        currentCategoriesLst = RealmUtils.getCategoryListForUploadObject();
    }

    @Override
    public void add(String type, View sender, SelectionActivityItem object) {
        startActivityForResult(new Intent(this, CategoryAddActivity.class), Extras.Code.REQUEST_CODE_ADD_NEW_CATEGORY);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void search(String folderName) {
        loutSearch.setVisibility(View.VISIBLE);
        KeyboardUtils.showSoftInput(this, editCategory);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        item.getOrder();
        return super.onContextItemSelected(item);
    }

    @Override
    public void delete(SelectionActivityItem object, View sender) {
    }

    /**
     * position indexes the adapter's current rows, which may be filtered, and falls back to
     * getDataList only when there is no adapter; exactly one of the two items passed on is
     * non-null.
     */
    public void onDeleteItem(int position) {
        SelectionActivityItem object;
        if (adapter != null) {
            object = (SelectionActivityItem) adapter.getCurrentList().get(position);
        } else {
            object = this.getDataList().get(position);
        }
        if (object instanceof Category) {
            currentCategoryHandle((Category) object, null, position);
        } else if (object instanceof SubCategory) {
            currentCategoryHandle(null, (SubCategory) object, position);
        }
    }

    public void setItemCurrentOpen(int row) {
        this.currentItemOpen = row;
    }

    /**
     * If a row is open, asks the adapter to rebind it, clears the marker and returns false; a
     * second call then returns true.
     */
    public boolean checkItemCurrentOpen() {
        if (currentItemOpen >= 0) {
            adapter.notifyItemChanged(currentItemOpen);
            currentItemOpen = -1;
            return false;
        }
        return true;
    }

    @Override
    public void drag(CategoryItemViewHolder viewHolder) {
    }

    @Override
    public void onItemDismiss(final int position) {
    }

    /**
     * Works only online and with a loaded working list; otherwise it shows a no-connection toast.
     * Default categories are refused, items used by receipts can only be disabled, and other items
     * are removed. Every change stays in memory until done() uploads it.
     */
    private void currentCategoryHandle(Category category, SubCategory subcategory, int pos) {
        if (NetworkUtils.isNetworkConnected(this) && currentCategoriesLst != null) {

            if (MoreFragment.type == MoreFragment.INCOME_CATEGORY) {

                // && binds tighter than ||, so this matches either the default category by id, or
                // a subcategory when a default subcategory is set and both its id and its parent
                // id match. With an income default of (5, null), category 5 is blocked, but no
                // subcategory is.
                if (category != null && AccountSetting.getDefaultCategoryIncome().first == category.getId() ||
                        subcategory != null && AccountSetting.getDefaultCategoryIncome().second != null && subcategory.getId() == AccountSetting.getDefaultCategoryIncome().second && subcategory.getParentId() == AccountSetting.getDefaultCategoryIncome().first) {
                    // Shown with an OK-only callback that does nothing, and the method returns
                    // without changing the list.
                    IntroductionDialog introductionDialog = IntroductionDialog.getInstance(this, getString(R.string.torrorel),
                            getString(R.string.category_error_delete_default_category),
                            new IntroductionDialog.ComfirmDialogCallback() {
                                @Override
                                public void onOk() {
                                }
                            });

                    introductionDialog.show(getSupportFragmentManager(), "IntroductionDialog");
                    return;
                }
            } else {

                // Same test as for income, applied to the expense default for every non-income
                // type.
                if (category != null && AccountSetting.getDefaultCategoryExpense().first == category.getId() ||
                        subcategory != null && AccountSetting.getDefaultCategoryExpense().second != null && subcategory.getId() == AccountSetting.getDefaultCategoryExpense().second && subcategory.getParentId() == AccountSetting.getDefaultCategoryExpense().first) {
                    IntroductionDialog introductionDialog = IntroductionDialog.getInstance(this, getString(R.string.torrorel),
                            getString(R.string.category_error_delete_default_category),
                            new IntroductionDialog.ComfirmDialogCallback() {
                                @Override
                                public void onOk() {
                                }
                            });

                    introductionDialog.show(getSupportFragmentManager(), "IntroductionDialog");
                    return;
                }
            }

            // Any receipt that refers to the category, or to the subcategory under its parent,
            // turns deletion into a confirmation that disables the item instead.
            if (category != null && RealmUtils.getReceiptByCategoryId(category.getId()) != null ||
                    subcategory != null && RealmUtils.getReceiptBySubCategoryId(subcategory.getParentId(), subcategory.getId()) != null) {

                YesNoDialog yesNoDialog = YesNoDialog.getInstance(this, getString(R.string.torrorel),
                        getString(R.string.category_error_delete_assigned_category),
                        new YesNoDialog.ComfirmDialogCallback() {
                            @Override
                            public void onOk() {
                                // Disabling a category disables all its subcategories too, and the
                                // working list entry is replaced by the passed object.
                                if (category != null) {
                                    for (int i = 0; i < currentCategoriesLst.size(); i++) {
                                        if (currentCategoriesLst.get(i).getId() == category.getId()) {
                                            category.setDisabled(true);
                                            for (SubCategory subItem : category.getSub_categories()) {
                                                subItem.setDisabled(true);
                                            }
                                            currentCategoriesLst.set(i, category);
                                            updateList((List<SelectionActivityItem>) getCurrentDataList(currentCategoriesLst));
                                        }
                                    }
                                } else if (subcategory != null) {
                                    for (int i = 0; i < currentCategoriesLst.size(); i++) {
                                        if (currentCategoriesLst.get(i).getId() == subcategory.getParentId()) {
                                            // Only the matching subcategory inside its parent in
                                            // the working copy is marked disabled.
                                            currentCategoriesLst.get(i).getSubCategory(subcategory.getId()).setDisabled(true);
                                        }
                                    }
                                    updateList((List<SelectionActivityItem>) getCurrentDataList(currentCategoriesLst));
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                yesNoDialog.show(this.getSupportFragmentManager(), "YesNoDialog");
                return;

            } else {
                // With no receipts the category is removed entirely; its subcategory list is
                // cleared before the entry is removed.
                if (category != null) {
                    for (int i = 0; i < currentCategoriesLst.size(); i++) {
                        if (currentCategoriesLst.get(i).getId() == category.getId()) {
                            currentCategoriesLst.get(i).getSub_categories().clear();
                            currentCategoriesLst.remove(i);
                        }
                    }
                } else if (subcategory != null) {
                    for (int i = 0; i < currentCategoriesLst.size(); i++) {
                        if (currentCategoriesLst.get(i).getId() == subcategory.getParentId()) {
                            // The break stops the loop right after the removal, so the subcategory
                            // list is not iterated after it has changed.
                            for (SubCategory subItem : currentCategoriesLst.get(i).getSub_categories()) {
                                if (subItem.getId() == subcategory.getId()) {
                                    currentCategoriesLst.get(i).getSub_categories().remove(subItem);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Redraws the list from the working copy, reset to the current type and with no
            // filter.
            updateList((List<SelectionActivityItem>) getCurrentDataList(currentCategoriesLst));
            return;

        } else {
            ToastUtils.show(getString(R.string.error_content_no_internet_connection));
            return;
        }
    }

    /**
     * Runs getRootId, then uploadConfig with the JSON built from list, then
     * updateGlobalDataDescription, in sequence on the io scheduler, and handles the results on the
     * main thread. If any step fails, the progress dialog is hidden, the error is shown in a toast,
     * and Realm is left as it was.
     */
    private void updateDataToCloud(List<Category> list) {
        if (list == null) {
            return;
        }

        if (NetworkUtils.isNetworkConnected(this)) {

            showProgressDialog();
            GoogleDriveUtils.getRootId()
                    .flatMap(new Function<String, ObservableSource<String>>() {
                        @Override
                        public ObservableSource<String> apply(final String s) throws Exception {
                            // The emitted root id is not used; the call only makes the upload wait
                            // until getRootId has emitted.
                            return GoogleDriveUtils.uploadConfig("categories.json",
                                    RealmUtils.getFolderIdFromFileName("GlobalData+"),
                                    handleJson(list));
                        }
                    })
                    .flatMap(new Function<String, ObservableSource<?>>() {
                        @Override
                        public ObservableSource<?> apply(final String resourceId) throws Exception {
                            return GoogleDriveUtils.updateGlobalDataDescription();
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Object o) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgressDialog();
                            ToastUtils.show(e.getMessage() != null ? e.getMessage()
                                    : getString(R.string.error_content_no_internet_connection));
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                            // The local write happens only after every remote step has completed,
                            // so Realm follows the uploaded content.
                            RealmUtils.updateCategories(list);
                        }
                    });
        } else {
            ToastUtils.show(getString(R.string.error_content_no_internet_connection));
        }
    }

    /**
     * Builds the uploaded document: a fixed "db_ver" of "4.0", the income and expense defaults
     * split into category and subcategory ids, and the serialized list. For example, an income
     * default of (3, 7) gives default_income_category_id 3 and default_income_sub_category_id 7.
     */
    private String handleJson(List<Category> list) {
        JsonObject result = new JsonObject();
        result.add("db_ver", GsonFactory.gson.toJsonTree("4.0"));
        Pair<Integer, Integer> income = AccountSetting.getDefaultCategoryIncome();
        Pair<Integer, Integer> expense = AccountSetting.getDefaultCategoryExpense();

        result.add("default_income_category_id", GsonFactory.gson.toJsonTree(income.first));
        result.add("default_income_sub_category_id", GsonFactory.gson.toJsonTree(income.second));
        result.add("default_expense_category_id", GsonFactory.gson.toJsonTree(expense.first));
        result.add("default_expense_sub_category_id", GsonFactory.gson.toJsonTree(expense.second));
        result.add("categories", GsonFactory.gson.toJsonTree(list));
        return result.toString();
    }

    /**
     * Opens the item editor with a flag telling a category from a subcategory, the item itself,
     * and the whole working list. onActivityResult takes back the edited list under the same key.
     */
    public void EditingMethod(SelectionActivityItem object) {
        if (object instanceof Category) {
            Category category = (Category) object;
            Intent intent = new Intent(this, CategoryItemEditActivity.class);
            intent.putExtra("isCat", true);
            intent.putExtra("cat", category);
            intent.putExtra("currentCategoryLst", (Serializable) currentCategoriesLst);
            startActivityForResult(intent, ITEM_EDIT_CODE);

        } else if (object instanceof SubCategory) {
            SubCategory subCat = (SubCategory) object;
            Intent intent = new Intent(this, CategoryItemEditActivity.class);
            intent.putExtra("isCat", false);
            intent.putExtra("cat", subCat);
            intent.putExtra("currentCategoryLst", (Serializable) currentCategoriesLst);
            startActivityForResult(intent, ITEM_EDIT_CODE);
        }
    }

    /**
     * Swaps the order values of the rows at from and to in the unfiltered working list, rebuilding
     * each changed item as a new object with the current type. For example, if the dragged
     * category has order 2 and the target has order 5, they end with 5 and 2, and the next sort
     * shows them in each other's place. A category paired with a subcategory changes nothing.
     */
    public void reallyMoved(int from, int to) {

        List<? extends SelectionActivityItem> itemList = getCurrentDataList(currentCategoriesLst);

        SelectionActivityItem fromObj = itemList.get(from);
        SelectionActivityItem toObj = itemList.get(to);

        if (fromObj instanceof Category && toObj instanceof Category) {
            Category fromCat = (Category) fromObj;
            Category toCat = (Category) toObj;

            for (int i = 0; i < currentCategoriesLst.size(); i++) {
                if (currentCategoriesLst.get(i).getId() == fromCat.getId()) {
                    Category category = new Category(fromCat.getId(), fromCat.getName(), MoreFragment.type, toCat.getOrder(), fromCat.getColor(), fromCat.isDisabled(), fromCat.getSub_categories());
                    currentCategoriesLst.set(i, category);
                }
            }

            for (int i = 0; i < currentCategoriesLst.size(); i++) {
                if (currentCategoriesLst.get(i).getId() == toCat.getId()) {
                    Category category = new Category(toCat.getId(), toCat.getName(), MoreFragment.type, fromCat.getOrder(), toCat.getColor(), toCat.isDisabled(), toCat.getSub_categories());
                    currentCategoriesLst.set(i, category);
                }
            }

            adapter.updateList((List<SelectionActivityItem>) getCurrentDataList(currentCategoriesLst));

        } else if (fromObj instanceof SubCategory && toObj instanceof SubCategory) {
            SubCategory fromCat = (SubCategory) fromObj;
            SubCategory toCat = (SubCategory) toObj;

            // Subcategories are looked up only under the dragged item's parent, and that parent is
            // rebuilt around the changed subcategory list so the working list holds a new
            // Category.
            for (int i = 0; i < currentCategoriesLst.size(); i++) {
                if (currentCategoriesLst.get(i).getId() == fromCat.getParentId()) {
                    RealmList<SubCategory> subCategoryList = currentCategoriesLst.get(i).getSub_categories();

                    for (int index = 0; index < subCategoryList.size(); index++) {
                        if (fromCat.getId() == subCategoryList.get(index).getId()) {
                            SubCategory subCategory = new SubCategory(fromCat.getId(), fromCat.getName(), toCat.getOrder(), fromCat.isDisabled());
                            subCategoryList.set(index, subCategory);
                        }
                    }

                    for (int index = 0; index < subCategoryList.size(); index++) {
                        if (toCat.getId() == subCategoryList.get(index).getId()) {
                            SubCategory subCategory = new SubCategory(toCat.getId(), toCat.getName(), fromCat.getOrder(), toCat.isDisabled());
                            subCategoryList.set(index, subCategory);
                        }
                    }

                    Category category = new Category(currentCategoriesLst.get(i).getId(), currentCategoriesLst.get(i).getName(), MoreFragment.type, currentCategoriesLst.get(i).getOrder(), currentCategoriesLst.get(i).getColor(), currentCategoriesLst.get(i).isDisabled(), subCategoryList);
                    currentCategoriesLst.set(i, category);
                }
            }
            adapter.updateList((List<SelectionActivityItem>) getCurrentDataList(currentCategoriesLst));
        }
    }

    /**
     * Inside one Realm transaction, numbers the rows of id_category from 1 in list order and
     * writes a rebuilt copy of the category. The transaction is committed and the Realm closed
     * even when no category has that id.
     */
    private void updateSubCatSwapList(List<SelectionActivityItem> itemList, int id_category) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        Category category = realm.where(Category.class).equalTo("id", id_category).findFirst();

        RealmList<SubCategory> subcategoryList = new RealmList<>();

        if (category != null) {
            int orderCount = 1;
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i) instanceof SubCategory) {
                    SubCategory subcategory = (SubCategory) itemList.get(i);
                    if (subcategory.getParentId() == id_category) {
                        subcategory.setOrder(orderCount);
                        subcategoryList.add(subcategory);
                        orderCount++;
                    }
                }
            }

            // copyFromRealm detaches the managed object, so its fields can be read to build the
            // new Category.
            category = realm.copyFromRealm(category);
            category = new Category(category.getId(), category.getName(), MoreFragment.type, category.getOrder(), category.getColor(), true, subcategoryList);

            System.out.print(category);
            realm.copyToRealmOrUpdate(category);
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Reads straight from Realm, not from the working copy, sorts by order and flattens each
     * category with its subcategories, without filtering.
     */
    public List<SelectionActivityItem> getList() {

        List<SelectionActivityItem> listFinal = new ArrayList<>();
        List<Category> list = RealmUtils.getCategoryList(MoreFragment.type);

        Collections.sort(list, new Comparator<Category>() {
            @Override
            public int compare(Category p1, Category p2) {
                return Integer.compare(p1.getOrder(), p2.getOrder());
            }
        });

        for (Category cat : list) {
            listFinal.add(cat);
            for (SubCategory subCat : cat.getSub_categories()) {
                listFinal.add(subCat);
            }
        }

        return listFinal;
    }

    /**
     * Dismisses the progress dialog and the keyboard when the screen stops, so neither is left
     * showing.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        KeyboardUtils.hideKeyboard(this);
    }

    /**
     * Creates a single indeterminate, non-cancelable dialog on first use and shows the same one
     * again later.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    /**
     * Uses hide rather than dismiss, so the one dialog instance can be shown again by
     * showProgressDialog.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.hide();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A returned edit replaces the whole working copy with the editor's list; an add that
        // returns 101 reloads from Realm instead.
        if (requestCode == ITEM_EDIT_CODE && resultCode == RESULT_OK && data != null) {

            currentCategoriesLst = data.getParcelableArrayListExtra("currentCategoryLst");
            updateList((List<SelectionActivityItem>) getCurrentDataList(currentCategoriesLst));

        }else if(requestCode == Extras.Code.REQUEST_CODE_ADD_NEW_CATEGORY && resultCode ==Extras.Code.ReponseOK){
            reFreshList();
        }
    }

    /**
     * Outside picker mode, uploads categories.json and the description when online, then goes back
     * whether the upload succeeds or fails; offline it goes back at once. In picker mode it
     * returns the chosen type with the caller's "type" and "index" extras, where index defaults to
     * -1.
     */
    @Override
    public void onClicked(final String type) {
        if (header != null) {
            if (getIntent().getStringExtra("data") == null) {

                if (NetworkUtils.isNetworkConnected(this)) {

                    showProgressDialog();
                    GoogleDriveUtils.getRootId()
                            .flatMap(new Function<String, ObservableSource<String>>() {
                                @Override
                                public ObservableSource<String> apply(final String s) throws Exception {
                                    // Unlike updateDataToCloud, this upload call passes no content
                                    // built from the working list.
                                    return GoogleDriveUtils.uploadConfig("categories.json",
                                            RealmUtils.getFolderIdFromFileName("GlobalData+"));
                                }
                            })
                            .flatMap(new Function<String, ObservableSource<?>>() {
                                @Override
                                public ObservableSource<?> apply(final String resourceId) throws Exception {
                                    return GoogleDriveUtils.updateGlobalDataDescription();
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Object>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(Object o) {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    hideProgressDialog();
                                    header.backFunc();
                                }

                                @Override
                                public void onComplete() {
                                    hideProgressDialog();
                                    header.backFunc();
                                }
                            });
                } else {
                    header.backFunc();
                }
            } else {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("data", type);
                returnIntent.putExtra("type", getIntent().getStringExtra("type"));
                returnIntent.putExtra("index", getIntent().getIntExtra("index", -1));
                setResult(Extras.Code.ReponseOK, returnIntent);
                finish();
                return;
            }
        }
    }

    /**
     * Used for every refresh that ignores the search text.
     */
    public List<? extends SelectionActivityItem> getCurrentDataList(List<Category> inputList) {
        return getCurrentDataList(inputList, "");
    }

    /**
     * Keeps only categories of MoreFragment.type, sorts them by ascending order, and emits each
     * category followed by its subcategories in stored order. With valid filter text, each name is
     * matched separately by case-insensitive substring, so a subcategory can appear without its
     * parent. For example, "foo" over Food{Lunch, Seafood} and Travel{Food court} gives Food,
     * Seafood, Food court. inputList must not be null, since it is iterated directly.
     */
    public List<? extends SelectionActivityItem> getCurrentDataList(List<Category> inputList, String filterText) {
        List<SelectionActivityItem> outputList = new ArrayList<>();

        List<Category> categoryList = new ArrayList<>();

        for (Category categoryItem : inputList) {
            if (categoryItem.getType() == MoreFragment.type) {
                categoryList.add(categoryItem);
            }
        }

        // Integer.compare avoids the overflow a subtraction could cause, and Collections.sort is
        // stable, so categories with equal order keep their input sequence.
        Collections.sort(categoryList, new Comparator<Category>() {
            @Override
            public int compare(Category p1, Category p2) {
                return Integer.compare(p1.getOrder(), p2.getOrder());
            }
        });

        for (Category cat : categoryList) {
            if (UIUtil.isValidText(filterText)) {
                if (cat.getName().toLowerCase().contains(filterText.toLowerCase())) {
                    outputList.add(cat);
                }
            } else {
                outputList.add(cat);
            }
            for (SubCategory subCat : cat.getSub_categories()) {
                if (UIUtil.isValidText(filterText)) {
                    if (subCat.getName().toLowerCase().contains(filterText.toLowerCase())) {
                        outputList.add(subCat);
                    }
                } else {
                    outputList.add(subCat);
                }
            }
        }
        return outputList;
    }

    /**
     * Only animates the move: it goes ahead for two categories, or for two subcategories with the
     * same parent, and does nothing otherwise. It always returns true, and the stored order values
     * are not changed here but in reallyMoved.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        List<? extends SelectionActivityItem> itemList = getCurrentDataList(currentCategoriesLst);

        SelectionActivityItem fromObj = itemList.get(fromPosition);
        SelectionActivityItem toObj = itemList.get(toPosition);

        if (fromObj instanceof Category && toObj instanceof Category) {
            adapterNotifyItemMove(fromPosition, toPosition);
        } else if (fromObj instanceof SubCategory && toObj instanceof SubCategory) {
            SubCategory fromCat = (SubCategory) fromObj;
            SubCategory toCat = (SubCategory) toObj;

            if (fromCat.getParentId() == toCat.getParentId()) {
                adapterNotifyItemMove(fromPosition, toPosition);
            }
        }
        return true;
    }

    private void adapterNotifyItemMove(int fromPosition, int toPosition) {
        this.adapter.notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Valid text shows the matching rows; any other text restores the full list of the current
     * type.
     */
    public void filter(String text) {
        if (UIUtil.isValidText(text)) {
            updateList((List<SelectionActivityItem>) getCurrentDataList(currentCategoriesLst, text));
        } else {
            updateList((List<SelectionActivityItem>) getCurrentDataList(currentCategoriesLst));
        }
    }
}
