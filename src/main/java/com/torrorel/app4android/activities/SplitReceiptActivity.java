/*
 * Lets the user divide one stored receipt into several child receipts, each with its own category
 * and amount, which must add up to the parent's amount. onCreate loads the parent from the "id"
 * extra and fills the editable row list, either from existing children or with two blank rows. The
 * adapter draws that list, and row taps start category or amount pickers whose results return
 * through onActivityResult and are written back into the list. After every change checkAmount
 * recomputes the remaining amount, shows it in the label and stores it in total, which every bound
 * row reads to colour its amount. On confirm the old children are removed, new ones are created
 * from the rows, and the parent is marked split and queued for sync.
 */
package com.torrorel.app4android.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.base.dialog.IntroductionDialog;
import com.torrorel.app4android.pojos.Amount;
import com.torrorel.app4android.pojos.DownloadStatus;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.services.GsonFactory;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.services.SyncAction;
import com.torrorel.app4android.services.SyncItem;
import com.torrorel.app4android.services.SyncMachine;
import com.torrorel.app4android.ui.ReceiptType;
import com.torrorel.app4android.ui.category.views.CategorySelectionActivity;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.Extras;
import com.torrorel.app4android.utils.MoneyUtil;
import com.torrorel.app4android.utils.UIUtil;
import com.torrorel.app4android.widgets.BaseHeader;
import com.torrorel.app4android.widgets.ReceiptDetailItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SplitReceiptActivity extends BaseActivity {
	/**
	 * Sent as the "data" extra to the category picker when a row has no category yet.
	 */
	private static final String SPLIT = "split";
	/**
	 * Label for the available amount; checkAmount writes its text and turns it red when the
	 * remainder is negative.
	 */
	private TextView tvAvailable;
	private Receipt original;
	private BaseHeader baseHeader;
	private RecyclerView recyclerView;
	private Button add_row;
	/**
	 * Editable rows; a list index equals the adapter position and is the "index" that travels to
	 * the picker activities and back.
	 */
	private ArrayList<SplitData> dataList = new ArrayList<>();
	private SplitDataAdapter adapter;
	private TextView deleteGuide;

	/**
	 * Remaining amount, parent amount minus the row sum, from the latest checkAmount run that got
	 * past the row-count check.
	 */
	private double total = 0;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_split_receipt);
		tvAvailable = findViewById(R.id.activity_split_receipt_text);
		deleteGuide = findViewById(R.id.tv_delete_guide);
		baseHeader = findViewById(R.id.activity_split_receipt_edit_base_header);
		recyclerView = findViewById(R.id.activity_split_receipt_list);
		add_row = findViewById(R.id.activity_split_receipt_add_row_btn);

		String id = getIntent().getStringExtra("id");
		// The receipt is dereferenced on the next line, so the id extra must match a stored
		// receipt.
		original = RealmUtils.getReceiptById(id);
		// Type 2 picks the income title; any other type gets the expense title.
		if (original.getType() == 2) {
			baseHeader.setTitle(R.string.receipt_detail_item_split_income);
		} else {
			baseHeader.setTitle(R.string.receipt_detail_item_split_expense);
		}
		// Children already linked to this receipt by reference id; the list is empty when the
		// receipt has never been split.
		List<Receipt> originalSplitReceipts = RealmUtils.getReceiptByRefId(id, false);
		baseHeader.setOnActionClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With dialogs enabled, any failed rule explains itself and nothing is written.
				if (!checkAmount(true)) {
					return;
				}
				baseHeader.enableAction(false);
				// Old children are removed before new ones are created, so saving replaces the
				// previous split instead of adding to it.
				for (Receipt r : originalSplitReceipts) {
					r.removeLocal();
				}
				for (SplitData data : dataList) {
					createSplitReceipt(data);
				}
				original.setStatus(Status.Split.statusName);
				// Only a fully synced parent is flagged for update; other download states are kept
				// as they are.
				if (original.getDownloadStatus() == DownloadStatus.ALL_SYNCED) {
					original.setDownloadStatus(DownloadStatus.RECEIPT_READY_TO_UPDATE);
				}
				original.setLast_modified_date(DateUtil.getCurrentUTCDate());
				RealmUtils.addOrUpdate(original);
				//sync original to cloud
				SyncMachine.getInstance().add(new SyncItem(original.getId(), SyncAction.RECEIPT_SYNC));
				// Result code 101 tells the caller that the split was saved.
				SplitReceiptActivity.this.setResult(Extras.Code.ReponseOK);
				baseHeader.enableAction(true);
				SplitReceiptActivity.this.setResult(Extras.Code.ReponseOK);
				finish();
			}
		});


		// First split: the first row takes the parent's category and the second has none; both
		// start at zero, so the user must edit them before saving can pass.
		if (originalSplitReceipts.size() == 0) {
			dataList.add(new SplitData(original.getCategory_id(), original.getSub_category_id(), new Amount(0, 0d, 0d, original.isFor_business(), original.getType()), original.getCurrencySymbol()));
			dataList.add(new SplitData(null, null, new Amount(0, 0d, 0d, original.isFor_business(), original.getType()), original.getCurrencySymbol()));
		} else {
			for (Receipt receipt : originalSplitReceipts) {
				dataList.add(new SplitData(receipt.getCategory_id(), receipt.getSub_category_id(), receipt.getAmountObject(), receipt.getCurrencySymbol()));
			}

		}
		add_row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new row has no category and a zero amount, so checkAmount rejects saving until
				// it is filled in.
				dataList.add(new SplitData(null, null, new Amount(0, 0d, 0d, original.isFor_business(), original.getType()), original.getCurrencySymbol()));
				adapter.notifyDataSetChanged();
				checkShowDeleteGuide();
			}
		});

		recyclerView.setLayoutManager(new LinearLayoutManager(SplitReceiptActivity.this));
		adapter = new SplitDataAdapter();
		recyclerView.setAdapter(adapter);
		// Silent run that only fills the available-amount label; the adapter is already set, so
		// the rows refresh too.
		checkAmount(false);
	}
	//This method will be call if data add and remove
	private void checkShowDeleteGuide() {
		// The guide shows only with more than two rows, because the first two rows are locked
		// against swiping.
		if(dataList!=null && dataList.size()>2){
			deleteGuide.setVisibility(View.VISIBLE);
		}else{
			deleteGuide.setVisibility(View.GONE);
		}
	}

	private void createSplitReceipt(SplitData data) {
		// A JSON round trip gives a detached copy, so the child starts with every serialised field
		// of the parent while the parent object stays untouched.
		Receipt r = GsonFactory.gson.fromJson(GsonFactory.gson.toJson(original), Receipt.class);
		// The new id, parent reference, normal status, cleared file id and ALL_CREATE download
		// status make sync treat the child as a new receipt.
		r.setId(UIUtil.getUUID());
		r.setRef_receipt_id(original.getId());
		r.setStatus(Status.Normal.statusName);
		r.setAmountObject(data.totalAmount);
		r.setFileId(null);
		r.setDownloadStatus(DownloadStatus.ALL_CREATE);
		r.setCategory(new Pair<>(data.category_id, data.sub_category_id));
		r.setLast_modified_date(DateUtil.getCurrentUTCDate());
		RealmUtils.addOrUpdate(r);
		SyncMachine.getInstance().add(new SyncItem(r.getId(), SyncAction.RECEIPT_SYNC));
	}

	/**
	 * Returns true only when there are at least two rows, every row has a category, every row's
	 * amount is non-zero and the rounded remainder is exactly zero. It also updates the label,
	 * total and the list. Example with 2 digits: parent 10.00 and rows 3.33 and 6.67 give a
	 * running sum of 10.00 and a remainder of 0.00, so it passes.
	 */
	private boolean checkAmount(boolean isShowDialog) {
		// Returns before any sum is made, so the label and total keep their previous values in
		// this case.
		if (dataList.size() <= 1) {
			if (isShowDialog) {
				UIUtil.showToast("***Total split item should be more than 2", this);
			}
			return false;
		}

		boolean equalZero = false;
		double sum = 0;
		boolean allCategoryNotNull = true;

		int d = AccountSetting.getDecimalDigit();

		for (SplitData copyData : dataList) {
			sum = sum + copyData.totalAmount.getAmount();
			//round the running sum to the account's decimal digits
			sum = new BigDecimal(sum).setScale(d, RoundingMode.HALF_EVEN).doubleValue();

			// Only records whether some row lacks a category; once false it stays false.
			if (allCategoryNotNull && copyData.category_id == null) {
				allCategoryNotNull = false;
			}

			//set when any item's amount is zero
			equalZero = equalZero || copyData.totalAmount.getAmount() == 0;

		}

		// Rounding again lets the exact "sum != 0" test below work despite double arithmetic.
		// Example with d=2: parent 10 and rows totalling 9.99 leave 0.01.
		sum = new BigDecimal(original.getAmount() - sum).setScale(d, RoundingMode.HALF_EVEN).doubleValue();
		// A negative remainder means the rows add up to more than the parent.
		if (sum >= 0) {
			tvAvailable.setTextColor(Color.BLACK);
		} else {
			tvAvailable.setTextColor(Color.RED);
		}

		// Stored before the adapter refresh so the rebound rows read the new value when picking
		// their colour.
		total = sum;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		tvAvailable.setText("Available:" + MoneyUtil.parseToThousand(sum) + original.getCurrencySymbol());


		// Rules are checked in order (category, then zero, then remainder), so only the first
		// failing rule shows a dialog.
		if (!allCategoryNotNull) {
			if (isShowDialog) {
				IntroductionDialog.getInstance(this, getString(R.string.torrorel), getString(R.string.receipt_split_error_category_empty), new IntroductionDialog.ComfirmDialogCallback() {
					@Override
					public void onOk() {

					}
				}).show(getSupportFragmentManager(), "IntroductionDialog");
			}
			return false;
		}


		if (equalZero) {
			if (isShowDialog) {
				IntroductionDialog.getInstance(this, getString(R.string.torrorel), getString(R.string.receipt_split_error_equal_0), new IntroductionDialog.ComfirmDialogCallback() {
					@Override
					public void onOk() {

					}
				}).show(getSupportFragmentManager(), "IntroductionDialog");
			}


			return false;
		}

		// After rounding to d digits, any leftover amount, positive or negative, blocks saving.
		if (sum != 0) {
			if (isShowDialog) {
				IntroductionDialog.getInstance(this, getString(R.string.torrorel), getString(R.string.receipt_split_error_available_amount_not_equal_0), new IntroductionDialog.ComfirmDialogCallback() {
					@Override
					public void onOk() {

					}
				}).show(getSupportFragmentManager(), "IntroductionDialog");
			}
			return false;
		}


		return true;
	}

	/**
	 * Lists the categories already used by rows, sent to the picker as "disable". Rows without a
	 * category are skipped, and each entry ends with a comma. Example: rows (5, none), (7, 9) and
	 * an empty row give "5,7->9,".
	 */
	private String getDisableString() {
		StringBuffer buffer = new StringBuffer();
		for (SplitData replicateData : dataList) {
			if (replicateData.category_id == null) {
				continue;
			}
			buffer.append(replicateData.category_id);
			if (replicateData.sub_category_id != null) {
				buffer.append("->");
				buffer.append(replicateData.sub_category_id);
			}
			buffer.append(",");
		}
		return buffer.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the category picker and 103 the amount editor; both report success with
		// 101.
		if (requestCode == Extras.Code.RequestCode && resultCode == Extras.Code.ReponseOK) {
			// Without an index the result can't be matched to a row, so it is ignored.
			int index = data.getIntExtra("index", -1);
			if (index == -1) {
				return;
			}
			String result = data.getStringExtra("data");
			// The result is "cat" or "cat->sub"; one part clears the sub-category, two parts set
			// it, and the row colour comes from the category's show colour.
			String[] operations = result.split("->");

			if (operations.length >= 1) {

				dataList.get(index).setCategory_id(Integer.valueOf(operations[0]));
				dataList.get(index).setCategoryColor(RealmUtils.getCategoryById(Integer.valueOf(operations[0])).getShowColor());
				if (operations.length == 2) {
					dataList.get(index).setSub_category_id(Integer.valueOf(operations[1]));
				} else {
					dataList.get(index).setSub_category_id(null);
				}
			}
			adapter.notifyItemChanged(index);
			// Silent re-check so the label and colours reflect the changed row.
			checkAmount(false);


		} else if (requestCode == Extras.Code.RequestTotalCode && resultCode == Extras.Code.ReponseOK) {
			int index = data.getIntExtra("index", -1);
			if (index == -1) {
				return;
			}
			Timber.d("index: %s", index);
			// The edited amount comes back as JSON and replaces the row's whole Amount object.
			Amount totalAmount = GsonFactory.gson.fromJson(data.getStringExtra("data"), Amount.class);

			dataList.get(index).setTotalAmount(totalAmount);
			adapter.notifyItemChanged(index);
			checkAmount(false);
		}


	}

	/**
	 * One row of the split. With no category its colour is transparent; otherwise the colour is
	 * built from the stored category colour.
	 */
	private class SplitData {
		private Integer category_id;
		private Integer sub_category_id;
		private Amount totalAmount;
		private int categoryColor;
		private String currency;

		public SplitData(Integer category_id, Integer sub_category_id, Amount totalAmount, String currency) {
			this.category_id = category_id;
			this.sub_category_id = sub_category_id;
			this.totalAmount = totalAmount;
			if (category_id == null) {
				// Transparent is 0, which setData draws as a white strip.
				categoryColor = Color.TRANSPARENT;
			} else {
				categoryColor = UIUtil.getColorByRgb(RealmUtils.getCategoryById(category_id).getColor());
			}
			this.currency = currency;
		}

		public void setTotalAmount(Amount totalAmount) {
			this.totalAmount = totalAmount;
		}

		public void setCategory_id(Integer category_id) {
			this.category_id = category_id;
		}

		public void setSub_category_id(Integer sub_category_id) {
			this.sub_category_id = sub_category_id;
		}

		public int getCategoryColor() {
			return categoryColor;
		}

		public void setCategoryColor(int categoryColor) {
			this.categoryColor = categoryColor;
		}

		public String getCurrency() {
			return currency;
		}

		public void setCurrency(String currency) {
			this.currency = currency;
		}
	}


	private class SplitDataAdapter extends RecyclerView.Adapter<SplitDataViewHolder> {

		/**
		 * Keeps each row's swipe state; open-only-one closes any other row when one is opened.
		 */
		private final ViewBinderHelper binderHelper = new ViewBinderHelper();
		SplitDataAdapter() {
			binderHelper.setOpenOnlyOne(true);
		}

		@NonNull
		@Override
		public SplitDataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new SplitDataViewHolder(
					LayoutInflater.from(parent.getContext()).
							inflate(R.layout.split_data_view_holder, parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull SplitDataViewHolder holder, int position) {
			// The position string is the row's key for the swipe helper.
			binderHelper.bind(holder.swipeLayout, String.valueOf(position));
			Timber.d("onBindViewHolder: %s", position);

			holder.setData(dataList.get(position), position);

		}

		@Override
		public int getItemCount() {
			return dataList.size();
		}
	}

	private class SplitDataViewHolder extends RecyclerView.ViewHolder {
		private TextView category;
		private TextView amout;
		private TextView currency;
		private View color;
		private LinearLayout loutDelete;
		private TextView tvDelete;
		private SwipeRevealLayout swipeLayout;
		private ImageView imgBottomLine;


		public SplitDataViewHolder(View itemView) {
			super(itemView);
			category = itemView.findViewById(R.id.split_data_view_holder_category);
			amout = itemView.findViewById(R.id.split_data_view_holder_amount);
			currency = itemView.findViewById(R.id.split_data_view_holder_curency);
			color = itemView.findViewById(R.id.split_data_view_holder_color);
			loutDelete = itemView.findViewById(R.id.lout_detele);
			tvDelete = itemView.findViewById(R.id.tv_delete);
			swipeLayout = itemView.findViewById(R.id.swipe_layout);
			imgBottomLine = itemView.findViewById(R.id.img_bottom_line);
		}

		/**
		 * Binds one row. Click handlers call getAdapterPosition at click time, so they act on the
		 * row's current index rather than the index captured at bind.
		 */
		public void setData(SplitData data, int position) {


			// The shared total colours every row: they all turn red together when the rows exceed
			// the parent.
			if (total < 0) {
				amout.setTextColor(Color.RED);
				currency.setTextColor(Color.RED);
			} else {
				amout.setTextColor(Color.BLACK);
				currency.setTextColor(Color.BLACK);
			}
			// Closes any swipe left open without animation before the row is reused.
			swipeLayout.close(false);
			// The first two rows are locked against dragging, so their delete button can't be
			// reached.
			swipeLayout.setLockDrag(getAdapterPosition() == 0 || getAdapterPosition() == 1);

			tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Timber.d("getAdapterPosition: %s", getAdapterPosition());
					Timber.d("position: %s", position);
					Timber.d("dataList: %s", dataList.size());
					// After removal the guide, list and label are refreshed; checkAmount also
					// recomputes total.
					dataList.remove(getAdapterPosition());
					checkShowDeleteGuide();
					adapter.notifyItemRemoved(getAdapterPosition());
					checkAmount(false);
				}
			});

			currency.setText(data.getCurrency());
			// Currency and amount both open the amount editor (request 103) with the current
			// amount as JSON and the row index.
			currency.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Timber.d("position: %s", getAdapterPosition());
					startActivityForResult(new Intent(SplitReceiptActivity.this, TotalActivity.class)
									.putExtra("type", ReceiptType.getReceiptTypeByIndex(original.getType()).name())
									.putExtra("data", GsonFactory.gson.toJson(data.totalAmount))
									.putExtra("index", getAdapterPosition())
							, Extras.Code.RequestTotalCode);
				}
			});

			// 0 means no category (transparent), shown as a white strip.
			if (data.getCategoryColor() == 0) {
				color.setBackgroundColor(Color.WHITE);
			} else {
				color.setBackgroundColor(data.getCategoryColor());
			}
			amout.setText(MoneyUtil.parseToThousand(data.totalAmount.getAmount()));
			amout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(SplitReceiptActivity.this, TotalActivity.class)
									.putExtra("type", ReceiptType.getReceiptTypeByIndex(original.getType()).name())
									.putExtra("data", GsonFactory.gson.toJson(data.totalAmount))
									.putExtra("index", getAdapterPosition())
							, Extras.Code.RequestTotalCode);


				}
			});

			// An unsaved Receipt, used only to format the category pair as display text and as an
			// id combo for the picker.
			Receipt temp = null;
			if (data.category_id == null) {
				category.setText(R.string.activity_split_receipt_new_category);
			} else {
				temp = new Receipt();
				temp.setCategory(new Pair<>(data.category_id, data.sub_category_id));
				category.setText(temp.getCategory());


			}
			Receipt finalTemp = temp;
			category.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker gets the current combo or SPLIT, the categories already in use,
					// and the expense list for type 1 or the income list otherwise.
					startActivityForResult(new Intent(SplitReceiptActivity.this, CategorySelectionActivity.class)
									.putExtra("data", finalTemp == null ? SPLIT : finalTemp.getCategoryIdCombo())
									.putExtra("disable", getDisableString())
									.putExtra("index", getAdapterPosition())
									.putExtra("type", original.getType() == 1 ? ReceiptDetailItem.SingleItemType.ExpenseCategory.name() : ReceiptDetailItem.SingleItemType.IncomeCategory.name())
							, Extras.Code.RequestCode);
				}
			});
			// Hides the divider under the last row only; the check uses the bound position.
			if (adapter != null && adapter.getItemCount() - 1 == position) {
				imgBottomLine.setVisibility(View.GONE);
			} else {
				imgBottomLine.setVisibility(View.VISIBLE);

			}

		}
	}
}
