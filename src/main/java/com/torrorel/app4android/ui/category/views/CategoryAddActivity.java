/*
 * Screen for creating a new category, or for adding sub-categories to an existing one, for the
 * income or expense type held in MoreFragment.type. When opened with a "cat" extra, it locks the
 * name field to that category and starts with one sub-category box. Otherwise the user types a
 * name, and picking an existing name from the autocomplete switches to sub-category mode.
 * Sub-category boxes are EditTexts created at runtime with view ids 1..id_count, which the save
 * handler reads back in that order. Saving builds the Category, uploads the whole category list
 * through GoogleDriveUtils, and only after that succeeds writes to Realm and finishes with result
 * 101.
 */
package com.torrorel.app4android.ui.category.views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.base.dialog.IntroductionDialog;
import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.torrorel.app4android.pojos.realm.Category;
import com.torrorel.app4android.pojos.realm.SubCategory;
import com.torrorel.app4android.services.GoogleDriveUtils;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.category.interfaces.ColorsInterface;
import com.torrorel.app4android.ui.more.views.MoreFragment;
import com.torrorel.app4android.utils.Extras;
import com.torrorel.app4android.utils.JsonFormatToUpdateClound;
import com.torrorel.app4android.utils.KeyboardUtils;
import com.torrorel.app4android.utils.NetworkUtils;
import com.torrorel.app4android.utils.ToastUtils;
import com.torrorel.app4android.utils.UIUtil;
import com.torrorel.app4android.widgets.BaseHeader;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CategoryAddActivity extends BaseActivity implements ColorsInterface {
    private SelectionActivityItem item;
    /**
     * Name field with autocomplete over existing non-disabled category names and a clear icon.
     */
    private ClearableAutoCompleteText textView;
    private BaseHeader baseHeader;
    private View colorView;
    TextView tv_sub_cat;
    String color_code;
    private TextView tvGuideAddSubcategory;
    /**
     * Target category, taken from the intent, an autocomplete pick or the existing category named
     * at save, or built new by addCategory;
     * updateDataToCloud uploads and stores whatever this holds at that moment.
     */
    Category category;
    /**
     * Number of sub-category boxes, which is also the largest box view id, since boxes get ids
     * 1..id_count; removeSubcategoriesView resets it to 0.
     */
    int id_count = 0;
    /**
     * Trimmed names read from the boxes at save time; cleared before each save.
     */
    List<String> sub_cat_name_list = new ArrayList<>();
    /**
     * ADD_CATEGORY and ADD_SUB_CATEGORY tell updateDataToCloud whether to append the category to
     * the upload list or replace its existing entry.
     */
    private int ADD_CATEGORY = 0;
    private int ADD_SUB_CATEGORY = 1;
    /**
     * Next ids and order values, each computed as the largest stored value plus one.
     */
    int catId = 0;
    int subCatId = 0;
    int catOrderId = 0;
    int subCatOderId = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcategory);
        Timber.d("MoreFragment.type: %s", MoreFragment.type);
        tv_sub_cat = findViewById(R.id.tv_add_sub_cat_);
        baseHeader = findViewById(R.id.activity_add_category_baseheader);
        colorView = findViewById(R.id.colorview);
        textView = findViewById(R.id.editview);
        tvGuideAddSubcategory = findViewById(R.id.tv_guide_add_subcategory);
        findViewById(R.id.lout_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCategoryText();
            }
        });

        // A non-null "cat" extra puts the screen straight into sub-category mode for that
        // category.
        category = this.getIntent().getParcelableExtra("cat");
        if (category != null) {
            baseHeader.setTitle(R.string.title_add_sub);
            // The name is locked so it stays the name of the category that was passed in.
            textView.setEnabled(false);
            textView.setText(category.getName());
            textView.setSelection(textView.getText().toString().trim().length());
            colorView.setBackgroundColor(category.getShowColor());

            // Shows the add-sub-category link, creates the first box with id 1 and hides the guide
            // text.
            if (tv_sub_cat.getVisibility() == View.GONE) {
                tv_sub_cat.setVisibility(View.VISIBLE);
                /*add new editbox */
                id_count = id_count + 1;
                addCustomisedEditbox(id_count);
                tvGuideAddSubcategory.setVisibility(View.GONE);

            }

        } else {
            textView.setEnabled(true);
            baseHeader.setTitle(R.string.title_add_category);
        }

        // Only non-disabled categories are offered; cat_name and tempList are filled in step, so
        // an index into one finds the matching entry in the other.
        final List<Category> categoryList = RealmUtils.getCategoryList(MoreFragment.type);
        final List cat_name = new ArrayList();
        final List tempList = new ArrayList();
        for (Category category : categoryList) {
            if (!category.isDisable()) {
                cat_name.add(category.getName());
                tempList.add(category);
            }
        }

        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.tmp_dropdown_item, (List) cat_name);
        textView.setAdapter(adapter);
        // Suggestions appear after the first typed character.
        textView.setThreshold(1);
        textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selection = (String) parent.getAdapter().getItem(position);
                // Maps the picked name back to its Category through the parallel lists; if two
                // categories share a name, the first match wins.
                int index = cat_name.indexOf(selection);
                category = (Category) tempList.get(index);
                colorView.setBackgroundColor(category.getShowColor());
                // A first box is added only when none is shown yet, so repeated picks do not stack
                // extra empty boxes.
                if (tv_sub_cat.getVisibility() == View.GONE) {

                    /*add new editbox */
                    id_count = id_count + 1;
                    addCustomisedEditbox(id_count);
                }

            }
        });

        // Enter runs the same check as tapping the blank area: a name matching no category removes
        // the sub-category boxes.
        textView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    checkCategoryText();
                    return true;
                }
                return false;
            }
        });

        tv_sub_cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                id_count = id_count + 1;
                addCustomisedEditbox(id_count);

            }
        });

        baseHeader.setOnActionClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String category_name = textView.getText().toString().trim();
                // Save chooses its mode from the text: a name not in cat_name (index -1) creates a
                // new category, and an existing name adds sub-categories to the category so named.
                int index = cat_name.indexOf(category_name);
                if (!UIUtil.isValidText(category_name)) {
                    IntroductionDialog dialog = IntroductionDialog.getInstance(
                            getBaseContext(),
                            getString(R.string.torrorel),
                            getString(R.string.new_category_error_category_name_empty),
                            new IntroductionDialog.ComfirmDialogCallback() {
                                @Override
                                public void onOk() {
                                }
                            });

                    dialog.show(CategoryAddActivity.this.getSupportFragmentManager(), "IntroductionDialog");
                } else {
                    if (index == -1) {
                        //category not exists
                        addCategory(category_name);
                    } else {
                        //category exists
                        if (category == null || !category.getName().equals(category_name)) {
                            category = (Category) tempList.get(index);
                        }
                        sub_cat_name_list.clear();
                        // Reads the boxes by view id 1..id_count, and any blank box stops the save
                        // with the empty-name dialog; with boxes "Gas", "" and "Tolls", the loop
                        // stops at id 2 and nothing is saved.
                        for (int j = 1; j <= id_count; j++) {
                            EditText tv = findViewById(j);
                            if (tv.getText().toString().trim().length() == 0) {
                                //alert box for blank textview
                                IntroductionDialog dialog = IntroductionDialog.getInstance(
                                        getBaseContext(),
                                        getString(R.string.torrorel),
                                        getString(R.string.new_category_error_category_name_empty),
                                        new IntroductionDialog.ComfirmDialogCallback() {
                                            @Override
                                            public void onOk() {
                                            }
                                        });
                                dialog.show(getSupportFragmentManager(), "IntroductionDialog");
                                return;
                            } else {
                                String sub_cat_name = tv.getText().toString().trim();
                                sub_cat_name_list.add(sub_cat_name);

                            }

                        }
                        // With id_count at 0 the loop adds nothing, so this branch shows the
                        // sub-category-empty dialog instead.
                        if (sub_cat_name_list.size() != 0) {
                            // edittext have text
                            addOrUpdate(sub_cat_name_list);
                        } else {
                            //alert box for sub cat blank
                            IntroductionDialog dialog = IntroductionDialog.getInstance(
                                    getBaseContext(),
                                    getString(R.string.torrorel),
                                    getString(R.string.new_category_error_sub_category_empty),
                                    new IntroductionDialog.ComfirmDialogCallback() {
                                        @Override
                                        public void onOk() {
                                        }
                                    });
                            dialog.show(getSupportFragmentManager(), "IntroductionDialog");

                        }
                    }
                }

            }
        });
        colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A colour can be chosen only for a new category; an existing category keeps its
                // colour.
                if (category == null || cat_name.indexOf(textView.getText().toString().trim()) == -1) {
                    UIUtil.setDialog(CategoryAddActivity.this, CategoryAddActivity.this);
                }
            }
        });
        // Clearing the name also removes every sub-category box.
        textView.setListener(new ClearableEditText.OnTextClearListener() {
            @Override
            public void didClearText() {
                removeSubcategoriesView();
            }
        });

        KeyboardUtils.hideSoftInput(CategoryAddActivity.this);
    }

    /**
     * Drops focus from the name field and hides the keyboard and clear icon. If the typed name
     * matches no category of the current type, the boxes are removed; this list includes disabled
     * categories, unlike the autocomplete list.
     */
    private void checkCategoryText() {
        List<Category> categoryList = RealmUtils.getCategoryList(MoreFragment.type);
        List templist = new ArrayList();

        KeyboardUtils.hideSoftInput(CategoryAddActivity.this);
        textView.setFocusable(false);
        textView.setFocusableInTouchMode(true);
        textView.setClearIconVisible(false);

        if (categoryList != null) {
            for (Category category : categoryList) {
                templist.add(category.getName());
            }

            if (!templist.contains(textView.getText().toString().trim())) {
                removeSubcategoriesView();
            }
        }
    }

    /**
     * Continues numbering from the largest stored sub-category id and order for this category. For
     * example, max id 4 and max order 2 with names ["A","B"] give A (id 5, order 3) and B (id 6,
     * order 4).
     */
    public void addOrUpdate(List<String> list) {
        // New sub-categories are appended to a copy of the category's stored sub-categories, which
        // is then passed into the rebuilt Category.
        List<SubCategory> listSubCategory = new RealmList<>();
        subCatId = RealmUtils.getMaxSubCategoryIdByCategoryId(category.getId());
        subCatOderId = RealmUtils.getMaxSubCategoryOrderByCategoryId(category.getId());
        for (SubCategory stored : category.getSub_categories()) {
            if (stored.getId() <= subCatId) {
                listSubCategory.add(stored);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            subCatId++;
            subCatOderId++;
            SubCategory subCategory = new SubCategory();
            subCategory.setOrder(subCatOderId);
            subCategory.setId(subCatId);
            subCategory.setName(list.get(i));
            subCategory.setParentId(category.getId());
            listSubCategory.add(subCategory);
        }

        // Rebuilds the category with the same id, name, order and colour, the current type and
        // disabled set to false, carrying the extended sub-category list.
        category = new Category(category.getId(),
                category.getName(),
                MoreFragment.type,
                category.getOrder(),
                category.getColor(),
                false,
                (RealmList<SubCategory>) listSubCategory);

        updateDataToCloud(ADD_SUB_CATEGORY);
    }

    /**
     * Uses the next category id and order, and the picked colour code, or a random colour string
     * when none was picked.
     */
    public void addCategory(String catName) {
        assignNextCategoryIds();
        category = new Category(
                catId,
                catName,
                MoreFragment.type,
                catOrderId,
                (color_code == null) ? UIUtil.getRandomColorString() : color_code,
                false,
                new RealmList<SubCategory>());
        updateDataToCloud(ADD_CATEGORY);

    }

    /**
     * Needs a network connection; without one it only shows a toast, and the category is neither
     * uploaded nor saved.
     */
    private void updateDataToCloud(int addType) {
        if (NetworkUtils.isNetworkConnected(this)) {
            final List<Category> categoriesLst = RealmUtils.getCategoryListForUploadObject();
            // A new category is appended to the upload list, while for sub-categories the entry
            // with the same id is replaced by the rebuilt category.
            if (addType == ADD_CATEGORY) {
                categoriesLst.add(category);
            } else {
                for (int i = 0; i < categoriesLst.size(); i++) {
                    if (categoriesLst.get(i).getId() == category.getId()) {
                        categoriesLst.set(i, category);
                    }
                }
            }
            showProgressDialog();

            // The root id value is not used; getRootId only has to succeed before the upload of
            // categories.json and the description update run in sequence on the io scheduler.
            GoogleDriveUtils.getRootId().flatMap(new Function<String, ObservableSource<String>>() {
                @Override
                public ObservableSource<String> apply(String s) {
                    return GoogleDriveUtils.uploadConfig("categories.json",
                            RealmUtils.getFolderIdFromFileName("GlobalData+"),
                            JsonFormatToUpdateClound.categoryFormat(categoriesLst));
                }
            }).flatMap(new Function<String, ObservableSource<?>>() {
                @Override
                public ObservableSource<?> apply(String s) {
                    return GoogleDriveUtils.updateGlobalDataDescription();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                @Override
                public void onSubscribe(Disposable d) {
                    mDisposable = d;
                }

                @Override
                public void onNext(Object o) {

                }

                @Override
                public void onError(Throwable e) {
                    // On failure the dialog is hidden and the error logged, but Realm is untouched
                    // and the screen stays open.
                    hideProgressDialog();
                    Timber.d("onError: %s", e.getMessage());
                }

                @Override
                public void onComplete() {
                    hideProgressDialog();
                    // The local write happens only after the upload chain completes, so a failed
                    // upload leaves Realm unchanged.
                    RealmUtils.addOrUpdate(category);
                    setResult(Extras.Code.ReponseOK);
                    finish();
                }
            });
        } else {
            ToastUtils.show(getString(R.string.error_content_no_internet_connection));
        }
    }

    /**
     * Ids count across all categories, but order counts only within the current type; max id 9 and
     * max order 4 give catId 10 and catOrderId 5.
     */
    private void assignNextCategoryIds() {
        catId = RealmUtils.getMaxCategoryId();
        catId++;
        catOrderId = RealmUtils.getMaxCategoryOrderByType(MoreFragment.type);
        catOrderId++;
    }

    /**
     * Creates a single-line box whose view id is row_index, so the save handler can find it again
     * with findViewById, and appends it to the customised layout.
     */
    private void addCustomisedEditbox(int row_index) {
        LinearLayout ll = findViewById(R.id.customised);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        EditText edt = new EditText(this);
        edt.setSingleLine();
        edt.setEllipsize(TextUtils.TruncateAt.END);
        edt.setId(row_index);
        edt.setHint("Sub category");
        lparams.setMargins(110, 0, 0, 0);
        edt.setLayoutParams(lparams);
        ll.addView(edt);
        // The first box also reveals the add-sub-category link and hides the guide text.
        if (tv_sub_cat.getVisibility() == View.GONE) {
            tv_sub_cat.setVisibility(View.VISIBLE);
            tvGuideAddSubcategory.setVisibility(View.GONE);

        }

    }

    /**
     * Removes every child of the customised layout except the first, which is not one of the
     * boxes, and resets id_count so the next box gets id 1 again.
     */
    private void removeSubcategoriesView() {
        LinearLayout ll = findViewById(R.id.customised);
        if (ll != null) {
            ll.removeViews(1, ll.getChildCount() - 1);
        }
        tv_sub_cat.setVisibility(View.GONE);
        tvGuideAddSubcategory.setVisibility(View.VISIBLE);
        id_count = 0;
    }

    /**
     * Fills the name field and colour swatch from a selection item.
     */
    public void setItem(SelectionActivityItem item) {
        this.item = item;
        textView.setText(this.item.getValueText());
        colorView.setBackgroundColor(item.getShowColor());
    }

    @Override
    public void getColorCode(String color_code) {
        // addCategory uses the stored code in place of a random colour, and the swatch shows it
        // converted by getColorByRgb.
        this.color_code = color_code;
        colorView.setBackgroundColor(UIUtil.getColorByRgb(color_code));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the progress dialog when the screen stops, so it is not left showing over a
        // stopped activity.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }

    private ProgressDialog mProgressDialog;
    private Disposable mDisposable;

    /**
     * The dialog is created once and reused; it is not cancelable, so the user cannot dismiss it
     * while the upload runs.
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

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // hide rather than dismiss keeps the dialog for the next showProgressDialog call.
            mProgressDialog.hide();
        }
    }

}
