/*
 * Lets the user rename a category or subcategory passed in through the intent, then returns the
 * whole edited category list to the caller as the activity result. onCreate reads the "isCat" flag
 * to decide which of the two model fields holds the item. The header's save action writes the
 * trimmed name into that object. For a subcategory, it also finds the parent in
 * currentCategoriesLst by parentId and replaces the child in the parent's list. updateCurrentLst
 * then swaps the changed category into the list and finishes. updateDataToCloud is a separate
 * path: it chains Google Drive uploads with RxJava on the io scheduler and writes the item to
 * Realm only after the chain completes.
 */
package com.torrorel.app4android.ui.category.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.torrorel.app4android.pojos.realm.Category;
import com.torrorel.app4android.pojos.realm.SubCategory;
import com.torrorel.app4android.services.GoogleDriveUtils;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.category.interfaces.ColorsInterface;
import com.torrorel.app4android.utils.JsonFormatToUpdateClound;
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

import java.io.Serializable;
import java.util.List;

public class CategoryItemEditActivity extends BaseActivity implements ColorsInterface {

	/**
	 * Only one of category and subCategory is filled, chosen by isCat, and the other stays null;
	 * getColorCode checks category, so a picked color is applied only in the category case.
	 */
	Category category;
	SubCategory subCategory;
	boolean isCat;
	private BaseHeader baseHeader;
	private View colorView;
	private ClearableAutoCompleteText textView;
	private SelectionActivityItem item;
	private ProgressDialog mProgressDialog;
	/**
	 * Full list handed over under "currentCategoryLst"; it is edited in place and sent back, and
	 * if the extra is absent updateCurrentLst does nothing and the activity stays open.
	 */
	List<Category> currentCategoriesLst;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_cat);
		baseHeader = findViewById(R.id.activity_add_category_baseheader);
		colorView = findViewById(R.id.colorview);
		textView = findViewById(R.id.editview);
		baseHeader.setTitle(R.string.edit_cat);
		Intent intent = getIntent();
		// A missing flag defaults to false, so the "cat" extra is then read as a SubCategory.
		isCat = intent.getBooleanExtra("isCat", false);

		if (isCat) {
			category = intent.getParcelableExtra("cat");
			textView.setText(category.getName());
			System.out.println();
			colorView.setBackgroundColor(category.getShowColor());
		} else {
			subCategory = intent.getParcelableExtra("cat");
			textView.setText(subCategory.getName());
			System.out.println();
			colorView.setBackgroundColor(subCategory.getShowColor());
		}
		currentCategoriesLst = intent.getParcelableArrayListExtra("currentCategoryLst");
		// Places the cursor after the prefilled name.
		textView.setSelection(textView.getText().toString().length());
		baseHeader.setOnActionClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isCat) {
					category.setName(textView.getText().toString().trim());
					updateCurrentLst(category);
				} else {
					subCategory.setName(textView.getText().toString().trim());
					Category parentCat = null;
					// The loop has no break, so if several categories share the parent id the last
					// one wins.
					for (Category cat : currentCategoriesLst) {
						if (cat.getId() == subCategory.getParentId()) {
							parentCat = cat;
						}
					}
					// With no matching parent the tap returns silently, setting no result and
					// leaving the activity open.
					if (parentCat == null)
						return;
					RealmList<SubCategory> childLst = parentCat.getSub_categories();
					int index = 0;
					// The edited subCategory is a copy unparceled from the intent, so it is
					// written back into the parent's list by index; with no id match the list is
					// returned unchanged.
					for (SubCategory subCat : childLst) {
						if (subCat.getId() == subCategory.getId()) {
							childLst.set(index, subCategory);
							break;
						}
						index++;
					}
					updateCurrentLst(parentCat);
				}
			}
		});
		colorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes this activity both as the context and as the ColorsInterface for the
				// color dialog.
				UIUtil.setDialog(CategoryItemEditActivity.this, CategoryItemEditActivity.this);
			}
		});
	}

	/**
	 * Replaces every entry whose id matches, then returns the list as a Serializable extra with
	 * RESULT_OK and finishes.
	 */
	private void updateCurrentLst(Category category) {
		if (currentCategoriesLst != null) {
			for (int i = 0; i < currentCategoriesLst.size(); i++) {
				if (currentCategoriesLst.get(i).getId() == category.getId()) {
					currentCategoriesLst.set(i, category);
				}
			}
			Intent intent = new Intent();
			intent.putExtra("currentCategoryLst", (Serializable) currentCategoriesLst);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Offline it only shows a toast. Online, the dialog stays up until the chain ends: an error
	 * just hides it, while completion saves to Realm and finishes with RESULT_OK and no data.
	 */
	private void updateDataToCloud(final Category categoryItem) {
		if (NetworkUtils.isNetworkConnected(this)) {
			final List<Category> categoriesLst = RealmUtils.getCategoryListForUploadObject();
			if (categoriesLst == null)
				return;
			for (int i = 0; i < categoriesLst.size(); i++) {
				if (categoriesLst.get(i).getId() == categoryItem.getId()) {
					categoriesLst.set(i, categoryItem);
				}
			}
			showProgressDialog();
			// The root id emitted here only sequences the steps; the upload targets the folder
			// looked up by name.
			GoogleDriveUtils.getRootId().flatMap(new Function<String, ObservableSource<String>>() {
				@Override
				public ObservableSource<String> apply(String rootId) {
					return GoogleDriveUtils.uploadConfig("categories.json", RealmUtils.getFolderIdFromFileName("GlobalData+"), JsonFormatToUpdateClound.categoryFormat(categoriesLst));
				}
			}).flatMap(new Function<String, ObservableSource<?>>() {
				@Override
				public ObservableSource<?> apply(String s) {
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
						public void onNext(Object value) {
						}

						@Override
						public void onError(Throwable e) {
							hideProgressDialog();
						}

						@Override
						public void onComplete() {
							hideProgressDialog();
							RealmUtils.addOrUpdate(categoryItem);
							setResult(RESULT_OK);
							finish();
						}
					});

		} else {
			ToastUtils.show(getString(R.string.error_content_no_internet_connection));
		}
	}

	/**
	 * Created lazily once and not cancelable, so the user cannot dismiss it while the upload runs;
	 * later calls reuse it.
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
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void getColorCode(String colorCode) {
		if (category != null) {
			category.setColor(colorCode);
			colorView.setBackgroundColor(UIUtil.getColorByRgb(colorCode));
		}

	}
}
