/*
 * Edits a receipt's subtotal and up to two extra amounts, shows the running total in the header,
 * and returns the result as JSON. The receipt type and a JSON Amount arrive as intent extras, and
 * the Amount's state decides which fields, tax boxes and hints popUI shows. Every text or tax
 * change flows through applyTax and updateTotal, which keep currentTotal in step with the visible
 * fields until the header action sends it back.
 */
package com.torrorel.app4android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Locale;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.pojos.Amount;
import com.torrorel.app4android.pojos.TotalAmountState;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Tax;
import com.torrorel.app4android.services.GsonFactory;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.ReceiptType;
import com.torrorel.app4android.utils.DialogUtil;
import com.torrorel.app4android.utils.Extras;
import com.torrorel.app4android.utils.MoneyUtil;
import com.torrorel.app4android.widgets.BaseHeader;

public class TotalActivity extends BaseActivity {

	/**
	 * The initial value is replaced in onCreate by the incoming Amount's state before any field is
	 * read.
	 */
	private TotalAmountState currentState = TotalAmountState.Income_Business;

	private TextInputEditText mAmountBase;

	private TextInputLayout mAmountWrapper;

	private TextInputEditText mAmount1;

	private TextInputLayout mAmountWrapper1;

	private TextInputEditText mAmount2;

	private TextInputLayout mAmountWrapper2;

	private CheckBox tax1btn;

	private CheckBox tax2btn;

	private Switch businessSwitch;

	private BaseHeader mBaseHeader;

	private Tax tax1;

	private Tax tax2;

	/**
	 * Last total computed by updateTotal; the header action returns this value rather than
	 * recomputing it.
	 */
	private double currentTotal = 0;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_total);
		mAmountBase = findViewById(R.id.activity_total_amount_base);
		mAmountWrapper = findViewById(R.id.activity_total_amount_wrapper);

		mAmount1 = findViewById(R.id.activity_total_amount1);
		mAmountWrapper1 = findViewById(R.id.activity_total_amount1_wrapper);

		mAmount2 = findViewById(R.id.activity_total_amount2);
		mAmountWrapper2 = findViewById(R.id.activity_total_amount2_wrapper);

		tax1btn = findViewById(R.id.activity_total_tax1);
		tax2btn = findViewById(R.id.activity_total_tax2);

		businessSwitch = findViewById(R.id.activity_total_change_view);

		mBaseHeader = findViewById(R.id.activity_total_base_header);

		// Subtotal edits first refresh the tax-derived first amount, then the total.
		mAmountBase.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				applyTax();
				updateTotal();
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override public void afterTextChanged(Editable s) {

			}
		});
		// The extra amounts only affect the total; applyTax writing into mAmount1 also lands here.
		TextWatcher watcher = new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateTotal();
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override public void afterTextChanged(Editable s) {

			}
		};
		mAmount1.addTextChangedListener(watcher);
		mAmount2.addTextChangedListener(watcher);

		// Tax slots 1 and 2 are loaded before the listeners below, which call getRate on them.
		tax1 = RealmUtils.getTax(1);
		tax2 = RealmUtils.getTax(2);
		updateTaxButton();
		tax1btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A zero rate can't produce a tax, so the box is unchecked again and the edit
				// dialog is opened instead.
				if (tax1.getRate() != 0) {
					applyTax();
					updateTotal();
				} else {
					if (isChecked) {
						tax1btn.setChecked(false);
						DialogUtil.showTaxEditDialog(TotalActivity.this, 1, tax1);
					}
				}
			}
		});
		tax2btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (tax2.getRate() != 0) {
					applyTax();
					updateTotal();
				} else {
					if (isChecked) {
						tax2btn.setChecked(false);
						DialogUtil.showTaxEditDialog(TotalActivity.this, 2, tax2);
					}
				}
			}
		});
		// Returning true consumes the long press.
		tax1btn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override public boolean onLongClick(View v) {
				DialogUtil.showTaxEditDialog(TotalActivity.this, 1, tax1);
				return true;
			}
		});
		tax2btn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override public boolean onLongClick(View v) {
				DialogUtil.showTaxEditDialog(TotalActivity.this, 2, tax2);
				return true;
			}
		});

		// The type extra must be a ReceiptType constant name, since valueOf rejects anything else;
		// the data extra holds the Amount as JSON.
		final ReceiptType type = ReceiptType.valueOf(getIntent().getStringExtra("type"));
		Amount amount = GsonFactory.gson.fromJson(getIntent().getStringExtra("data"), Amount.class);

		currentState = amount.getTotalAmountState();

		switch (type) {
			case INCOME:
			case EXPENSE:
				businessSwitch.setVisibility(View.VISIBLE);
				businessSwitch.setChecked(amount.isBusiness());
				// For income the switch picks business or personal; for expense it always yields
				// Expense. popUI then reshows the fields and recomputes.
				businessSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (type.getType() == ReceiptType.INCOME.getType()) {
							currentState =
									isChecked ? TotalAmountState.Income_Business : TotalAmountState.Income_Personal;
						} else {
							currentState = TotalAmountState.Expense;
						}
						popUI();
					}
				});
				break;
			case REFUND:
				businessSwitch.setVisibility(View.GONE);
				findViewById(R.id.activity_total_change_view_underline).setVisibility(View.GONE);
				businessSwitch.setChecked(amount.isBusiness());
				break;
			case TRANSFER:
				businessSwitch.setVisibility(View.GONE);
				findViewById(R.id.notes_tax_rate).setVisibility(View.GONE);
				break;
			default:
				break;
		}

		// With two decimal digits this builds the pattern %.2f. Zero amounts are left blank, and
		// setting text here fires the watchers attached above.
		String format = String.format("%%.%df", AccountSetting.getDecimalDigit());
		if (amount.getSubTotal() != 0) { mAmountBase.setText(String.format(Locale.US, format, amount.getSubTotal())); }
		if (amount.getAmount1() != 0) { mAmount1.setText(String.format(Locale.US, format, amount.getAmount1())); }
		if (amount.getAmount2() != 0) { mAmount2.setText(String.format(Locale.US, format, amount.getAmount2())); }

		popUI();
		mBaseHeader.setOnActionClick(new View.OnClickListener() {
			@Override public void onClick(View v) {
				double amout1 = getDoubleValue(mAmount1, currentState.isShowAmount1());
				double amout2 = getDoubleValue(mAmount2, currentState.isShowAmount2());
				Amount a = new Amount(currentTotal, amout1, amout2, businessSwitch.isChecked(), type.getType());
				// Result code 101 carries the new Amount as JSON and echoes the caller's index,
				// which is -1 when none was passed. Hidden amounts are sent as 0.
				int index = getIntent().getIntExtra("index", -1);
				setResult(Extras.Code.ReponseOK, new Intent().putExtra("data", GsonFactory.gson.toJson(a)).
						putExtra("index", index));
				onBackPressed();
			}
		});
	}

	/**
	 * Hidden extras count as 0. Income_Business and Expense add both extras (100 + 13 + 5 = 118),
	 * Income_Personal subtracts the first (100 - 13 = 87), Simple keeps the subtotal, and any
	 * other state gives 0.
	 */
	private void updateTotal() {
		double base = getDoubleValue(mAmountBase, true);
		double a1 = getDoubleValue(mAmount1, currentState.isShowAmount1());
		double a2 = getDoubleValue(mAmount2, currentState.isShowAmount2());

		switch (currentState) {
			case Simple:
				break;
			default:
				base = 0;
				break;
			case Income_Personal:
				base = base - a1;
				break;
			case Expense:
			case Income_Business:
				base = base + a1 + a2;
				break;
		}
		currentTotal = base;
		mBaseHeader.setTitle("Total = " + MoneyUtil.parseToThousand(base));
	}

	private void updateTaxButton() {
		tax1btn.setText(tax1.getName() + " " + tax1.getRate() + "%");
		tax2btn.setText(tax2.getName() + " " + tax2.getRate() + "%");
	}

	/**
	 * Replaces and persists the Tax for slot 1 or 2, ignoring other ids, then relabels the boxes;
	 * checked state and amounts are not recomputed here.
	 */
	public void updateTax(int id, String name, double rate) {
		if (id == 1) {
			tax1 = new Tax(id, name, rate);
			RealmUtils.addOrUpdate(tax1);
		}

		if (id == 2) {
			tax2 = new Tax(id, name, rate);
			RealmUtils.addOrUpdate(tax2);
		}

		updateTaxButton();
	}

	// Both enabled taxes are summed into the first amount field, which is then locked.
	private void applyTax() {
		// Each rate is a percentage of the subtotal. With subtotal 200 and rates 5 and 8, the
		// field shows 10.00 and then 26.00. Hidden boxes never count, and the field becomes
		// editable again only when neither tax applies.
		String format = String.format("%%.%df", AccountSetting.getDecimalDigit());
		boolean onTax1 = tax1btn.getVisibility() == View.VISIBLE && tax1btn.isChecked();
		boolean onTax2 = tax2btn.getVisibility() == View.VISIBLE && tax2btn.isChecked();
		double tax = 0;
		if (onTax1) {
			tax += getDoubleValue(mAmountBase, true) / 100 * tax1.getRate();
			mAmount1.setText(String.format(Locale.US, format, tax));
		}

		if (onTax2) {
			tax += getDoubleValue(mAmountBase, true) / 100 * tax2.getRate();
			mAmount1.setText(String.format(Locale.US, format, tax));
		}
		mAmount1.setEnabled(!(onTax1 || onTax2));
	}

	/**
	 * Returns 0 when the field is hidden, empty or not parseable as a double, so callers never see
	 * an exception.
	 */
	private double getDoubleValue(TextView target, boolean visible) {
		if (!visible) { return 0; }
		String text = target.getText().toString();
		if (text.isEmpty()) { return 0; }
		double res = 0;
		try {
			res = Double.valueOf(text);
		} catch (Exception e) {
			res = 0;
		}
		return res;
	}

	/**
	 * Shows only the fields and tax boxes the current state allows, with the tax note following
	 * tax 1's flag, and sets their hints. It then recomputes the total, because hidden fields now
	 * read as 0.
	 */
	private void popUI() {
		mAmountWrapper1.setVisibility(currentState.isShowAmount1() ? View.VISIBLE : View.GONE);
		mAmountWrapper2.setVisibility(currentState.isShowAmount2() ? View.VISIBLE : View.GONE);
		tax1btn.setVisibility(currentState.isShowTax1() ? View.VISIBLE : View.GONE);
		tax2btn.setVisibility(currentState.isShowTax2() ? View.VISIBLE : View.GONE);
		findViewById(R.id.notes_tax_rate).setVisibility(currentState.isShowTax1() ? View.VISIBLE : View.GONE);

		mAmountWrapper.setHint(getString(currentState.getHint()));
		if (currentState.isShowAmount1()) { mAmountWrapper1.setHint(getString(currentState.getHint1())); }
		if (currentState.isShowAmount2()) { mAmountWrapper2.setHint(getString(currentState.getHint2())); }

		updateTotal();
	}
}
