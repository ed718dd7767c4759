/*
 * Shows the currency list with the current currency moved to the top and a search box that filters
 * the adapter as the user types. A tap either returns the chosen code to the caller when
 * RESULT_REQUIRED is set, or stores it as the main currency, uploads the list and closes the
 * screen. A long press opens a dialog to edit that currency's symbol and rate. The upload writes
 * the whole list as currencies.json to Google Drive and then updates the GlobalData description.
 * Only after that succeeds are the activity's list, the adapter's rows and Realm updated.
 */
package com.torrorel.app4android.ui.currency.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Currency;
import com.torrorel.app4android.services.GoogleDriveUtils;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.currency.adapters.MainCurrencyAdapter;
import com.torrorel.app4android.utils.JsonFormatToUpdateClound;
import com.torrorel.app4android.utils.KeyboardUtils;
import com.torrorel.app4android.utils.NetworkUtils;
import com.torrorel.app4android.utils.ToastUtils;
import com.torrorel.app4android.utils.UIUtil;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MainCurrencyActivity extends BaseActivity {

	@BindView(R.id.activity_maincurrency_listview)
	ListView listView;

	@BindView(R.id.tv_title)
	TextView title;

	@BindView(R.id.img_clear_edittext)
	ImageView imgClearEditText;

	@BindView(R.id.edit_category)
	EditText editSearchAccount;

	public static final String CURRENT_CURRENCY = "SELECTED_CURRENCY";
	/**
	 * Both names hold the same key, so the caller's current code and the returned selection use
	 * one extra.
	 */
	public static final String SELECTED_CURRENCY = CURRENT_CURRENCY;
	public static final String RESULT_REQUIRED = "RESULT_REQUIRED";
	public static final int REQUEST_CODE = 23589;

	private List<Currency> currencyList;
	private String currentCurrencyCode;
	private MainCurrencyAdapter adapter;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maincurrencylayout);
		unbinder = ButterKnife.bind(this);

		if (getIntent() != null) {
			// May stay null, in which case no row is ticked and the list is not reordered.
			currentCurrencyCode = getIntent().getStringExtra(CURRENT_CURRENCY);
		}

		title.setText(getString(R.string.select_currency));
		currencyList = RealmUtils.getCurrencyList();

		// Moves the matching entry to the front: with [EUR, USD, GBP] and GBP, GBP is inserted at
		// 0, giving [GBP, EUR, USD, GBP], and the old copy, now shifted to index 3, is removed.
		if(null != currencyList && currencyList.size()  > 1 && UIUtil.isValidText(currentCurrencyCode)){
			for (int i = 0; i < currencyList.size(); i++) {
				if(currencyList.get(i).getCode().equals(currentCurrencyCode)){
					currencyList.add(0, currencyList.get(i));
					currencyList.remove(i+1);
				}
			}
		}

		adapter = new MainCurrencyAdapter(currencyList, currentCurrencyCode);
		listView.setAdapter(adapter);

		MainCurrencyActivity activity = this;

		// With RESULT_REQUIRED the code is only returned; otherwise the main currency is saved
		// locally before the upload starts. The row is read from the adapter's list so that it
		// matches the filtered rows.
		listView.setOnItemClickListener((parent, view, position, id) -> {
			Currency selectedItem = MainCurrencyActivity.this.adapter.currencyList.get(position);

			boolean containResultRequiredKey =
					(activity.getIntent() == null) ? false :
							activity.getIntent().getBooleanExtra(RESULT_REQUIRED, false);

			if (containResultRequiredKey) {
				Intent intent = new Intent();
				intent.putExtra(SELECTED_CURRENCY, selectedItem.getCode());
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			} else {
				AccountSetting.setMainCurrency(selectedItem.getCode());
				activity.updateDataToCloud(selectedItem, position, false);
				// The screen closes right after the upload starts; the upload does not hold the
				// screen open.
				activity.onBackClicked();
			}
		});

		listView.setOnItemLongClickListener((parent, view, position, id) -> {
			// Reads from the adapter's list, because after filtering the press position is an
			// index into the filtered rows.
			Currency selectedItem = MainCurrencyActivity.this.adapter.currencyList.get(position);
			showEditAlertView(selectedItem, position);

			return true;
		});

		editSearchAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimmed text decides whether the clear icon shows, so input made only of spaces
				// hides it.
				if (s.toString().trim().length() > 0) {
					imgClearEditText.setVisibility(View.VISIBLE);
				} else {
					imgClearEditText.setVisibility(View.GONE);
				}
				// Filter runs performFiltering off the UI thread and publishes to the adapter, so
				// rows update a moment after typing.
				MainCurrencyActivity.this.adapter.getFilter().filter(s.toString().trim());

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		KeyboardUtils.hideKeyboard(this);
	}

	@OnClick({R.id.tv_back, R.id.img_back})
	public void onBackClicked() { MainCurrencyActivity.this.onBackPressed(); }

	private void showEditAlertView(Currency selectedItem, int position) {
		final Currency selectedCurrency = selectedItem;
		View alertView = getLayoutInflater().inflate(R.layout.currency_menu_edit, null);
		final EditText et_currency_symbol = alertView.findViewById(R.id.et_currency_symbol);
		final EditText et_currency_rate = alertView.findViewById(R.id.et_currency_rate);

		et_currency_symbol.setText(selectedCurrency.getSymbol());
		// The current rate is shown as its plain string form, so the user edits the stored value
		// and not the rounded value shown in the row.
		et_currency_rate.setText(String.format("%s", selectedCurrency.getRate_to_us()));
		// Puts the cursor after the existing symbol.
		et_currency_symbol.setSelection(et_currency_symbol.getText().toString().length());

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setView(alertView);
		// Not cancelable, so only the two buttons close the dialog.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
		alertDialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
			String symbol = et_currency_symbol.getText().toString();
			String rate = et_currency_rate.getText().toString();
			// An empty or non-numeric rate closes the dialog and leaves the currency unchanged.
			double rateValue;
			try {
				rateValue = Double.parseDouble(rate);
			} catch (NumberFormatException e) {
				dialog.dismiss();
				return;
			}
			// The new entry keeps the code and name and takes the edited symbol and rate. position
			// is passed on, but the update finds the entry by code.
			updateDataToCloud(new Currency(selectedCurrency.getCode(), selectedCurrency.getName(), symbol, rateValue), position, true);
			dialog.dismiss();
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Uploads the whole currency list with the changed entry put in place of the one with its code,
	 * then updates the GlobalData description. The local list and Realm are updated only on success.
	 */
	private void updateDataToCloud(Currency selectedCurrency, int position, boolean isEditAction) {
		// When offline, only an edit reports the missing connection. A tap's main-currency setting
		// stays saved, but nothing is uploaded.
		if(NetworkUtils.isNetworkConnected(this)) {
			// The upload is built from a fresh copy of the stored list, not from the rows on
			// screen, so filtering or the reordering in onCreate does not affect what is sent.
			List<Currency> currencyList = RealmUtils.getCurrencyList();
			if(null != currencyList) {
				// position indexes the filtered or reordered rows, so the entry is found by code.
				replaceByCode(currencyList, selectedCurrency);
				// The progress dialog is shown only for edits, because a tap closes the screen
				// straight away.
				if(isEditAction) { showProgressDialog(); }
				// Each step starts only after the previous one emits: first the root id, then the
				// upload of the whole list into the GlobalData folder, then the description
				// update.
				GoogleDriveUtils.getRootId()
						.flatMap(new Function<String, ObservableSource<String>>() {
							@Override
							public ObservableSource<String> apply(String rootId) throws Exception {
								return GoogleDriveUtils.uploadConfig("currencies.json",
										RealmUtils.getFolderIdFromFileName("GlobalData+"),
										JsonFormatToUpdateClound.currencyFormat(currencyList));
							}
						}).flatMap(new Function<String, ObservableSource<?>>() {
					@Override
					public ObservableSource<?> apply(String s) throws Exception {
						return GoogleDriveUtils.updateGlobalDataDescription();
					}
				}).subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Observer<Object>() {
							@Override
							public void onSubscribe(Disposable d) { }

							@Override
							public void onNext(Object o) {}

							@Override
							public void onError(Throwable e) {
								// A failed upload, after an edit or a pick, is shown; an edit is then not kept.
								if(isEditAction) { hideProgressDialog(); }
								ToastUtils.showError(e);
							}

							@Override
							public void onComplete() {
								if(isEditAction) { hideProgressDialog(); }
								// Both lists are updated because, after filtering, the adapter
								// shows a different list from the activity's. When they are the
								// same list, the second replacement just sets the same value
								// again.
								replaceByCode(MainCurrencyActivity.this.currencyList, selectedCurrency);
								replaceByCode(adapter.currencyList, selectedCurrency);
								adapter.notifyDataSetChanged();
								// Realm is written last and only on success, so a failed upload
								// leaves the stored currency as it was.
								RealmUtils.addOrUpdate(selectedCurrency);
							}
						});
			}
		}
		else{
			if(isEditAction) {
				ToastUtils.show(getString(R.string.error_content_no_internet_connection));
			}
		}
	}

	/**
	 * Replaces every entry whose code matches; if none matches, the list is left unchanged.
	 */
	private static void replaceByCode(List<Currency> list, Currency currency) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getCode().equals(currency.getCode())) {
				list.set(i, currency);
			}
		}
	}

	private void showProgressDialog() {
		// Created once and reused; it is indeterminate and cannot be cancelled by the user.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	private void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			// The dialog instance is kept so showProgressDialog can reuse it.
			progressDialog.dismiss();
		}
	}
}
