/*
 * Shows one stored receipt read-only and lets the user edit, delete, refund or split it.
 * onCreateView reads the fragment arguments, wires the buttons, then calls showData(id), which
 * loads the receipt and its attachments from Realm and rebuilds the detail rows chosen for the
 * receipt type. When the device is online and the receipt has a Drive file id, the receipt is
 * refreshed from Google Drive on an IO thread and redrawn before editing is enabled. Results from
 * child screens either redraw the receipt or close the host activity. While the fragment is
 * started, sync-finished events reload the thumbnail once its attachment has been downloaded.
 */
package com.torrorel.app4android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.activities.AttachmentViewerActivity;
import com.torrorel.app4android.activities.ReceiptDetailEditActivity;
import com.torrorel.app4android.activities.ReceiptDetailViewActivity;
import com.torrorel.app4android.activities.SplitReceiptActivity;
import com.torrorel.app4android.events.SyncMachineFinishEvent;
import com.torrorel.app4android.pojos.DownloadStatus;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.pojos.realm.Attachment;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.services.GoogleDriveUtils;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.services.SyncAction;
import com.torrorel.app4android.services.SyncItem;
import com.torrorel.app4android.services.SyncMachine;
import com.torrorel.app4android.ui.ReceiptType;
import com.torrorel.app4android.ui.adapter.ReceiptAdapter;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.Extras;
import com.torrorel.app4android.utils.FileManager;
import com.torrorel.app4android.utils.KeyboardUtils;
import com.torrorel.app4android.utils.MoneyUtil;
import com.torrorel.app4android.utils.UIUtil;
import com.torrorel.app4android.widgets.ReceiptDetailItem;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

import static com.torrorel.app4android.widgets.ReceiptDetailItem.SingleItemType.*;

/**
 * Host activities pass "id" for the receipt to show, and may pass "data" with a ReceiptType name
 * and "boolean_value" for simplified mode.
 */
public class ReceiptDetailViewModeFragment extends Fragment {
    private TextView tvTitle, tvBack, payerTv, statusTv, createdTv;
    private ImageView editBtn, deleteBtn, photo, btnBack;
    private LinearLayout refundBtn, splitBtn;
    private LinearLayout mLinearLayout;
    private Receipt receipt;
    private ReceiptType mReceiptType;
    /**
     * Rows currently on screen, keyed by row type; cleared and refilled on each showData(id) pass,
     * and read by showData(type), whose Total case also writes into the Tax and OtherChange rows.
     */
    private HashMap<ReceiptDetailItem.SingleItemType, ReceiptDetailItem> hashMap = new HashMap<>();
    /**
     * When true, the edit, delete, refund and split buttons and the SplitFrom and RefundFrom rows
     * are hidden; refund rows opened from this screen set it.
     */
    private boolean needSimplify = false;
    /**
     * Attachment files in the order Realm returns them; the first one is the thumbnail, and the
     * whole list goes to the viewer.
     */
    private ArrayList<File> photos = new ArrayList<>();
    /**
     * Row types for the current receipt type, in display order.
     */
    private ReceiptDetailItem.SingleItemType[] mSingleItemTypes;
    /**
     * Set once a child screen returns ReponseOK, so that going back reports ReponseOK to the
     * caller as well.
     */
    private boolean isRefreshReceiptLst = false;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle saveInstanceState) {
        Timber.d("ReceiptDetailViewModeFragment");
        final View view = inflater.inflate(R.layout.fragment_receipt_view_mode, container, false);
        editBtn = view.findViewById(R.id.nav_img_edit);
        deleteBtn = view.findViewById(R.id.nav_img_delete);
        btnBack = view.findViewById(R.id.nav_img_back);
        refundBtn = view.findViewById(R.id.lout_receipt_refund);
        splitBtn = view.findViewById(R.id.lout_receipt_split);
        payerTv = view.findViewById(R.id.fragment_new_receipt_payer);
        statusTv = view.findViewById(R.id.fragment_new_receipt_status);
        createdTv = view.findViewById(R.id.fragment_new_receipt_created);
        tvTitle = view.findViewById(R.id.nav_tv_title);
        tvBack = view.findViewById(R.id.nav_tv_back);
        photo = view.findViewById(R.id.fragment_new_receipt_image);
        mLinearLayout = view.findViewById(R.id.fragment_new_receipt_content);
        // The "data" argument is optional, and valueOf throws on a name that is not a ReceiptType;
        // showData later overwrites mReceiptType from the stored receipt anyway.
        String rcpTypeStr = getArguments().getString("data");
        if (rcpTypeStr != null) {
            mReceiptType = ReceiptType.valueOf(rcpTypeStr);
        }
        needSimplify = getArguments().getBoolean("boolean_value", false);
        final String id = getArguments().getString("id");

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The viewer gets absolute paths in the same order as photos, so the thumbnail is
                // its first entry.
                ArrayList<String> paths = new ArrayList<>();
                for (File f : photos) {
                    paths.add(f.getAbsolutePath());
                }
                Intent intent = new Intent(getContext(), AttachmentViewerActivity.class);
                intent.putExtra("data", paths);
                getActivity().startActivity(intent);

            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only tells the caller to reload when a child screen changed something; otherwise
                // the result is left untouched.
                if (isRefreshReceiptLst) {
                    getActivity().setResult(Extras.Code.ReponseOK);
                }
                getActivity().onBackPressed();
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRefreshReceiptLst) {
                    getActivity().setResult(Extras.Code.ReponseOK);
                }
                getActivity().onBackPressed();
            }
        });
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Receipts in swipe case Case5 or Case11 are edited through the split screen of
                // the receipt they reference, not as standalone receipts.
                if (receipt.getSwipeCase() == ReceiptAdapter.SwipeCase.Case5 || receipt.getSwipeCase() == ReceiptAdapter.SwipeCase.Case11) {
                    Intent intent = new Intent(getActivity(), SplitReceiptActivity.class);
                    intent.putExtra("id", receipt.getRef_receipt_id());
                    startActivityForResult(intent, Extras.Code.RequestSplitCode);
                } else {
                    Intent intent = new Intent(getActivity(), ReceiptDetailEditActivity.class);
                    intent.putExtra("id", id);
                    // Marks the editor as editing an existing receipt, and passes the current type
                    // name so the matching form opens.
                    intent.putExtra("is_receipt_edit", true);
                    intent.putExtra("data", receipt.getReceiptType().name());
                    startActivityForResult(intent, Extras.Code.RequestCode);
                }
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.deleteReceipt(receipt, getActivity(), null);
            }
        });
        refundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor in REFUND mode, seeded with this receipt's id.
                Intent intent = new Intent(getActivity(), ReceiptDetailEditActivity.class);
                intent.putExtra("id", receipt.getId());
                intent.putExtra("data", ReceiptType.REFUND.name());
                startActivityForResult(intent, Extras.Code.RequestCode);
            }
        });
        splitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SplitReceiptActivity.class);
                intent.putExtra("id", receipt.getId());
                startActivityForResult(intent, Extras.Code.RequestSplitCode);
            }
        });
        // Has to run before the checks below, because the receipt field is null until showData
        // loads it.
        showData(id);
        // Editing stays disabled until the Drive refresh finishes; offline, or with no Drive file
        // id, it is enabled straight away.
        editBtn.setEnabled(false);
        if (!UIUtil.isOnline(getActivity()) || receipt.getFileId() == null) {
            editBtn.setEnabled(true);
        } else {
            // Refresh the receipt from Google Drive before editing is allowed
            Observable.just(true).observeOn(Schedulers.io()).flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                @Override
                public ObservableSource<Boolean> apply(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                    // Only receipts whose download status is ALL_SYNCED are refreshed; either way
                    // the chain emits true, so the button is enabled once this step returns.
                    if (receipt.getDownloadStatus() == DownloadStatus.ALL_SYNCED) {
                        GoogleDriveUtils.updateReceiptByFileId(receipt);
                    }
                    return Observable.just(true);
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull final Boolean aBoolean) throws Exception {
                    // The fragment may have been detached while the refresh ran, and then there is
                    // no activity to update.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (aBoolean) {
                                    editBtn.setEnabled(true);
                                }
                                // Re-reads the record so that the changes the Drive refresh wrote
                                // to Realm reach the screen.
                                receipt = RealmUtils.getReceiptById(receipt.getId());
                                showData(receipt.getId());
                            }
                        });
                    }
                }
            });

        }
        KeyboardUtils.hideKeyboard(getActivity());
        return view;
    }


    /**
     * Rebuilds the whole screen from Realm for the given receipt id. It runs on create, after the
     * Drive refresh, and after a successful edit, so every step resets what it draws.
     */
    private void showData(String id) {
        photos.clear();
        receipt = RealmUtils.getReceiptById(id);
        // Attachments that are not yet downloaded are queued for the SyncMachine, but their future
        // local path is still added, so the viewer and thumbnail point where the file will land;
        // onMessageEvent reloads the thumbnail when the download finishes.
        for (Attachment a : RealmUtils.getAttachmentsByReceiptId(id, true)) {

            if (a.getDownloadStatus() == DownloadStatus.ATTACHMENT_NOT_DOWNLOADED) {
                SyncMachine.getInstance().add(new SyncItem(a.getAttachmentName(), SyncAction.ATTACHMENT_DOWNLOAD));
            }
            photos.add(new File(FileManager.getAttachmentFolderPath() + File.separator + a.getAttachmentName()));
        }
        if (photos.size() != 0) {
            photo.setVisibility(View.VISIBLE);
            Picasso.with(getActivity()).load(photos.get(0)).fit().centerCrop().into(photo);
            // A PDF gets a fixed icon instead of a decoded image. The test looks for ".pdf"
            // anywhere in the lowercased path, so "Scan.PDF" matches.
            if (photos.get(0).getAbsolutePath().toLowerCase().contains(".pdf")) {
                Picasso.with(getActivity()).load(R.drawable.ic_pdf).placeholder(R.drawable.progress_animation).fit().centerCrop().into(photo);
            } else
                Picasso.with(getActivity()).load(photos.get(0)).placeholder(R.drawable.progress_animation).fit().centerCrop().into(photo);
        } else {
            photo.setVisibility(View.GONE);
        }

        // Title-cases the type's string form: a value of EXPENSE becomes "Expense".
        tvTitle.setText(receipt.getReceiptType().toString().substring(0, 1).toUpperCase() + receipt.getReceiptType().toString().substring(1).toLowerCase());
        String payer = "";
        mReceiptType = receipt.getReceiptType();
        // Buttons are only ever made visible here, driven by the buttons the receipt's swipe case
        // lists; this loop never hides them.
        for (ReceiptAdapter.SwipeButton button : receipt.getSwipeCase().list) {
            if (button == ReceiptAdapter.SwipeButton.Refund) {
                refundBtn.setVisibility(View.VISIBLE);
            }
            if (button == ReceiptAdapter.SwipeButton.Split) {
                splitBtn.setVisibility(View.VISIBLE);
            }
        }

        // Simplified mode overrides the loop above and hides all four actions.
        if (needSimplify) {
            editBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
            refundBtn.setVisibility(View.GONE);
            splitBtn.setVisibility(View.GONE);
        }
        // Each type picks its rows in display order. A transfer shows "account->account1" as its
        // payer line, for example "Cash->Bank".
        switch (mReceiptType) {

            case INCOME:
                mSingleItemTypes = new ReceiptDetailItem.SingleItemType[]{SplitFrom, Date, Total, Tax, OtherChange, IncomeCategory, Account, Tags, ForBusiness, Notes};
                payer = receipt.getMerchant();
                break;
            case EXPENSE:
                mSingleItemTypes = new ReceiptDetailItem.SingleItemType[]{SplitFrom, Date, Total, Tax, OtherChange, ExpenseCategory, Account, Tags, ForBusiness, Returns, IsThisABill, Notes};
                payer = receipt.getMerchant();
                break;
            case TRANSFER:
                mSingleItemTypes = new ReceiptDetailItem.SingleItemType[]{Date, Total, Tags, Notes};
                payer = receipt.getAccount() + "->" + receipt.getAccount1();
                break;
            case REFUND:
                mSingleItemTypes = new ReceiptDetailItem.SingleItemType[]{RefundFrom, Date, Total, ExpenseCategory, Account, Tags, ForBusiness, Returns, IsThisABill, Notes};
                payer = receipt.getMerchant();
                break;
        }
        payerTv.setText(payer);
        statusTv.setText(receipt.getStatus());
        createdTv.setText(getResources().getString(R.string.key_created) + " " + DateUtil.formatDate(DateUtil.getLocalDateFromUTCDate(receipt.getCreated_date())));
        // Clears the old rows so repeated calls do not stack duplicate views.
        mLinearLayout.removeAllViews();
        // A refunded expense lists its refunds first: a header row, then one "amount@date" row per
        // refund.
        if (mReceiptType == ReceiptType.EXPENSE && receipt.getStatus().equals(Status.Refunded.statusName)) {
            List<Receipt> refunds = RealmUtils.getReceiptByRefId(receipt.getId(), true);
            if (refunds.size() != 0) {
                ReceiptDetailItem mReceiptDetailItem = new ReceiptDetailItem(getActivity(), null, Refunds, null);
                mLinearLayout.addView(mReceiptDetailItem);
                // This loop variable shadows the receipt field, so each listener opens its own
                // refund, in simplified mode.
                for (final Receipt receipt : refunds) {
                    ReceiptDetailItem refundTV = new ReceiptDetailItem(getActivity(), null, Item, null);
                    refundTV.setValue(receipt.getAmount() + "@" + DateUtil.formatDate(DateUtil.getLocalDateFromUTCDate(receipt.getReceipt_date())));
                    refundTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), ReceiptDetailViewActivity.class).putExtra("id", receipt.getId()).putExtra("boolean_value", true));
                        }
                    });
                    mLinearLayout.addView(refundTV);
                }
            }
        }
        // Only rows that pass shouldShowData are created. Every row list includes Date, which
        // always passes, so lastItem is set and the last row loses its underline.
        hashMap.clear();
        ReceiptDetailItem lastItem = null;
        for (ReceiptDetailItem.SingleItemType singleItemType : mSingleItemTypes) {
            if (shouldShowData(singleItemType)) {
                hashMap.put(singleItemType, new ReceiptDetailItem(getActivity(), null, singleItemType, receipt.getRef_receipt_id()));
                mLinearLayout.addView(hashMap.get(singleItemType));
                lastItem = hashMap.get(singleItemType);
            }
        }
        lastItem.setUnderLineVisibility(false);
        // Values are filled only after every row exists, because the Total case writes into the
        // Tax and OtherChange rows; HashMap iteration order is not fixed.
        for (final ReceiptDetailItem.SingleItemType singleItemType : hashMap.keySet()) {
            showData(singleItemType);
        }
    }


    /**
     * Fills one row from the current receipt. It does nothing if that row was not created in this
     * pass.
     */
    private void showData(ReceiptDetailItem.SingleItemType singleItemType) {
        ReceiptDetailItem item = hashMap.get(singleItemType);
        if (item == null) {
            return;
        }
        switch (singleItemType) {
            case SplitFrom:
            case RefundFrom:
                // Split and refund children show the referenced receipt's amount. The row stays
                // blank if that receipt is not in Realm.
                Receipt receiptSplit = RealmUtils.getReceiptById(receipt.getRef_receipt_id());
                if (receiptSplit != null) {
                    item.setValue("" + receiptSplit.getAmount());
                }
                break;
            case Payer:
                item.setValue(receipt.getMerchant());
                break;
            case Date:
                item.setValue(DateUtil.formatDate(DateUtil.getLocalDateFromUTCDate(receipt.getReceipt_date())));
                break;
            case Total:
                item.setValue(MoneyUtil.parseToThousand(receipt.getAmount()));
                item.setCurrency(receipt.getCurrencySymbol());
                // Tax and OtherChange are created unconditionally and hidden here when their
                // amount is not positive; for example, amount1 of 0 hides Tax.
                if (hashMap.get(Tax) != null && hashMap.get(OtherChange) != null) {
                    hashMap.get(Tax).setVisibility(receipt.getAmount1() > 0 ? View.VISIBLE : View.GONE);
                    hashMap.get(OtherChange).setVisibility(receipt.getAmount2() > 0 ? View.VISIBLE : View.GONE);
                    hashMap.get(Tax).setValue(MoneyUtil.parseToThousand(receipt.getAmountObject().getAmount1()) + " " + receipt.getCurrencySymbol());
                    hashMap.get(OtherChange).setValue(MoneyUtil.parseToThousand(receipt.getAmountObject().getAmount2()) + " " + receipt.getCurrencySymbol());
                }
                break;
            case IncomeCategory:
                item.setValue(receipt.getCategory());
                break;
            case ExpenseCategory:
                item.setValue(receipt.getCategory());
                break;
            case Account:
                item.setValue(receipt.getAccount());
                break;
            case Tags:
                item.setValue(receipt.getTags());
                break;
            case ForBusiness:
                if (receipt.isFor_business()) {
                    item.setValue("Yes");
                } else {
                    item.setValue("No");
                }
                break;
            case Notes:
                item.setValue(receipt.getNotes());
                break;
            case Merchant:
                item.setValue(receipt.getMerchant());
                break;
            case Returns:
                // Maps the returns flag and day count to a ReturnsType and shows its string
                // resource.
                item.setValue(getString(ReceiptDetailItem.ReturnsType.getTypeByDays(receipt.isReturns(), receipt.getReturn_days()).getStringRes()));
                break;
            case IsThisABill:
                // Shows the bill object's string form for bills, and an empty value otherwise.
                item.setValue(receipt.isBill() ? (receipt.getBillObject()).toString() : "");
                break;

            case From:
                item.setValue(receipt.getAccount());
                break;
            case To:
                item.setValue(receipt.getAccount1());
                break;
            // Already filled by the Total case, which also sets their visibility.
            case Tax:
            case OtherChange:
                break;
        }

    }

    /**
     * Decides whether a row type gets a view for the current receipt. It requires the receipt
     * field to be loaded.
     */
    public boolean shouldShowData(ReceiptDetailItem.SingleItemType singleItemType) {
        switch (singleItemType) {

            case SplitFrom:
                // SplitFrom and RefundFrom both need a referenced receipt id and full mode; the
                // type code decides which of the two applies.
                return !needSimplify && receipt.getRef_receipt_id() != null && receipt.getType() != ReceiptType.REFUND.getType();
            case RefundFrom:
                return !needSimplify && receipt.getRef_receipt_id() != null && receipt.getType() == ReceiptType.REFUND.getType();
            // Date, Tax, Total and OtherChange are always created; Tax and OtherChange may be
            // hidden later by the Total case.
            case Date:
            case Tax:
                return true;
            case Total:
                return true;
            case IncomeCategory:
            case ExpenseCategory:
                return UIUtil.isValidText(receipt.getCategory());
            case Account:
            case From:
                return UIUtil.isValidText(receipt.getAccount());
            case Tags:
                return UIUtil.isValidText(receipt.getTags());
            case ForBusiness:
                return receipt.isFor_business();
            case Notes:
                return UIUtil.isValidText(receipt.getNotes());
            case Merchant:
            case Payer:
                return UIUtil.isValidText(receipt.getMerchant());
            case Returns:
                return ReceiptDetailItem.ReturnsType.getTypeByDays(receipt.isReturns(), receipt.getReturn_days()) != ReceiptDetailItem.ReturnsType.NO;
            case IsThisABill:
                return receipt.isBill();
            case To:
                return UIUtil.isValidText(receipt.getAccount1());
            case OtherChange:
                return true;
        }
        // Reached by types no case handles, such as Refunds and Item, which are built directly in
        // showData(id).
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results matter. An edit redraws in place; any other request, such as a
        // split, reports success to the caller and closes the host activity.
        if (resultCode == Extras.Code.ReponseOK) {
            if (requestCode == Extras.Code.RequestCode) {
                showData(receipt.getId());
            } else {
                getActivity().setResult(Extras.Code.ReponseOK);
                getActivity().finish();
            }
            // Makes a later back press tell the caller to reload its list.
            isRefreshReceiptLst = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SyncMachineFinishEvent event) {
        // Only the first photo can match, compared by reference. When its name equals the finished
        // sync item's id and it is not a PDF, the thumbnail is reloaded from the downloaded file.
        for (File p : photos) {
            if (p == photos.get(0) && p.getName().equals(event.getEvent().getId())
                    && !p.getAbsolutePath().toLowerCase().contains(".pdf")) {
                Picasso.with(getActivity()).load(p).placeholder(R.drawable.ic_loop_black_24dp).into(photo);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Receives sync events only between onStart and onStop; downloads that finish while
        // stopped do not trigger a thumbnail reload.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters in step with onStart, so the bus never holds a stopped fragment.
        EventBus.getDefault().unregister(this);
    }
}
