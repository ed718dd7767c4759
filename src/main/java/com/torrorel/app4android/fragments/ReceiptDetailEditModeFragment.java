/*
 * Builds and saves the edit form for a single receipt of type income, expense, transfer or refund.
 * If the "id" argument is absent, the form starts from a new default receipt; otherwise it loads
 * the receipt from Realm. onCreateView builds one ReceiptDetailItem row for each SingleItemType of
 * the chosen type and stores it in hashMap, then showData copies the receipt's values into those
 * rows. Rows and child screens send edits back through setStringData, setDateData and
 * onActivityResult; each updates the receipt and redraws the affected row. Saving goes through
 * checkReceiptAvailable, whose confirm dialogs may call saveData later. EventBus delivery runs
 * only between onStart and onStop.
 */
package com.torrorel.app4android.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.activities.NewReceiptActivity;
import com.torrorel.app4android.activities.ReceiptDetailEditActivity;
import com.torrorel.app4android.base.dialog.ConfirmDialog;
import com.torrorel.app4android.base.dialog.IntroductionDialog;
import com.torrorel.app4android.events.CreateReceiptEvent;
import com.torrorel.app4android.events.SyncMachineFinishEvent;
import com.torrorel.app4android.pojos.Amount;
import com.torrorel.app4android.pojos.DownloadStatus;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Attachment;
import com.torrorel.app4android.pojos.realm.Bill;
import com.torrorel.app4android.pojos.realm.Merchant;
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
import com.torrorel.app4android.utils.FileManager;
import com.torrorel.app4android.utils.KeyboardUtils;
import com.torrorel.app4android.utils.MoneyUtil;
import com.torrorel.app4android.utils.UIUtil;
import com.torrorel.app4android.widgets.EditPhotosView;
import com.torrorel.app4android.widgets.ReceiptDetailItem;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Holds one Receipt and the row views bound to it; the rows call back into the public getters and
 * setters in the callback region to read and change that receipt.
 */
public class ReceiptDetailEditModeFragment extends Fragment {

    /**
     * The receipt every row reads from and writes to. For a new receipt, it is the unsaved object
     * made by createDefaultReceipt; otherwise it is the result of RealmUtils.getReceiptById.
     */
    private Receipt receipt;
    /**
     * The type the form is shown as. It can differ from the stored receipt's type, for example
     * REFUND requested for an expense. It picks the rows, the validation in checkReceiptAvailable
     * and the branch taken in saveData.
     */
    private ReceiptType mReceiptType;
    private LinearLayout mLinearLayout;
    /**
     * Photo strip owned by the host activity, not by this fragment's layout. It stays null when
     * the host is neither NewReceiptActivity nor ReceiptDetailEditActivity.
     */
    private EditPhotosView editPhotosView;

    /**
     * Rows for the current type, in display order. The views are added to mLinearLayout in this
     * order, and showData fills them in this order.
     */
    private ReceiptDetailItem.SingleItemType[] mSingleItemTypes;
    /**
     * One row per entry in mSingleItemTypes. get returns null for types that are not part of the
     * current form, so code that touches another row, such as Tax or OtherChange from Total,
     * checks for it first.
     */
    private HashMap<ReceiptDetailItem.SingleItemType, ReceiptDetailItem> hashMap = new HashMap<>();
    /**
     * True when no "id" argument was given, meaning a new receipt. It hides the navigation bar,
     * skips wiring its buttons, and in saveData decides the refund file id and whether the
     * original is marked for update.
     */
    private boolean idIsNull = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null id means a new receipt is being created rather than an existing one being edited.
        String id = getArguments().getString("id");
        idIsNull = (id == null);
        View rootView = inflater.inflate(R.layout.fragment_receipt_edit_mode, container, false);
        View layoutNavigation = rootView.findViewById(R.id.lout_navigation_bar);
        // The navigation bar appears only when editing. Its views are looked up only in the
        // editing branch below, so btnBack, tvBack, tvTitle, save and menu stay null for a new
        // receipt.
        layoutNavigation.setVisibility(idIsNull ? View.GONE : View.VISIBLE);
        // The "data" argument carries a ReceiptType constant name. valueOf throws
        // IllegalArgumentException for a name that does not match any constant.
        String receiptTypeName = getArguments().getString("data");
        if (receiptTypeName != null) {
            mReceiptType = ReceiptType.valueOf(receiptTypeName);
        }
        // The photo strip comes from whichever of the two known host activities holds this
        // fragment.
        if (getActivity() instanceof NewReceiptActivity) {
            editPhotosView = ((NewReceiptActivity) getActivity()).getEditPhotosView();
        } else if (getActivity() instanceof ReceiptDetailEditActivity) {
            editPhotosView = ((ReceiptDetailEditActivity) getActivity()).getEditPhotosView();
        }
        // createDefaultReceipt reads mReceiptType, so it depends on the "data" argument having
        // been parsed just above.
        if (idIsNull) {
            createDefaultReceipt();
        } else {
            // When the stored receipt is gone, the host activity finishes and no view is returned,
            // so none of the setup below runs.
            receipt = RealmUtils.getReceiptById(id);
            if(receipt == null && getActivity() != null){
                getActivity().finish();
                return null;
            }
            // Existing photos are shown unless a different type was requested.
            // Attachments not yet on the device are queued for download, but their file paths are
            // added right away.
            if (mReceiptType == null || receipt.getType() == mReceiptType.getType()) {
                // Each attachment path is added to the photo strip at once, whether or not its
                // file is already on the device.
                for (Attachment attachment : RealmUtils.getAttachmentsByReceiptId(id, true)) {
                    if (attachment.getDownloadStatus() == DownloadStatus.ATTACHMENT_NOT_DOWNLOADED) {
                        // Queued downloads are handled by SyncMachine. onMessageEvent refreshes
                        // the photo strip when a SyncMachineFinishEvent arrives.
                        SyncMachine.getInstance().add(new SyncItem(attachment.getAttachmentName(), SyncAction.ATTACHMENT_DOWNLOAD));
                    }
                    // The path is the attachment folder, a file separator, then the attachment
                    // name.
                    editPhotosView.addPhotoFile(new File(FileManager.getAttachmentFolderPath() + File.separator + attachment.getAttachmentName()));
                }
            }


            btnBack = rootView.findViewById(R.id.nav_img_back);
            tvBack = rootView.findViewById(R.id.nav_tv_back);
            tvTitle = rootView.findViewById(R.id.nav_tv_title);
            save = rootView.findViewById(R.id.nav_img_done);
            menu = rootView.findViewById(R.id.nav_img_delete);
            // Before validation, a save is refused if the receipt points at a disabled category,
            // subcategory or account. Each refusal shows an information dialog with an empty onOk
            // and returns without saving.
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The category test needs a non-null category id whose category exists and is
                    // disabled. The subcategory test resolves the category and subcategory pair
                    // and fails only if it exists and is disabled.
                    if ((receipt.getCategory_id() != null && RealmUtils.getCategoryById(receipt.getCategory_id()) != null && RealmUtils.getCategoryById(receipt.getCategory_id()).isDisable()) ||
                            (RealmUtils.getSubCategory(new Pair<>(receipt.getCategory_id(), receipt.getSub_category_id())) != null && RealmUtils.getSubCategory(new Pair<>(receipt.getCategory_id(), receipt.getSub_category_id())).isDisable())) {
                        String title = getString(R.string.torrorel);
                        String content = getString(R.string.receipt_edit_category_disable_linked);
                        IntroductionDialog.getInstance(getContext(), title, content, new IntroductionDialog.ComfirmDialogCallback() {
                            @Override
                            public void onOk() {

                            }
                        }).show(getFragmentManager(), "IntroductionDialog");
                        return;
                    }
                    // The account is matched by its name stored on the receipt, and is checked
                    // only when that name is valid text.
                    if (UIUtil.isValidText(receipt.getAccount()) && RealmUtils.getAccountByName(receipt.getAccount()) != null && RealmUtils.getAccountByName(receipt.getAccount()).isDisabled()) {
                        String title = getString(R.string.torrorel);
                        String content = getString(R.string.receipt_edit_account_disable_linked);
                        IntroductionDialog.getInstance(getContext(), title, content, new IntroductionDialog.ComfirmDialogCallback() {
                            @Override
                            public void onOk() {

                            }
                        }).show(getFragmentManager(), "IntroductionDialog");
                        return;
                    }
                    // Passing true makes a successful save close the page.
                    checkReceiptAvailable(true);
                }
            });

            // The menu offers the actions from the receipt's swipe case. Dialog position pos maps
            // back to the same index in list, because listStr was built from it in order.
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ReceiptAdapter.SwipeButton[] list = receipt.getSwipeCase().list;
                    String[] listStr = new String[list.length];
                    for (int i = 0; i < list.length; i++) {
                        listStr[i] = list[i].name();
                    }
                    DialogUtil.showSingleSelectionDialog(getActivity(), "", listStr, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int pos) {
                            dialogInterface.dismiss();
                            final ReceiptAdapter.SwipeButton editAction = list[pos];
                            // Trash and Restore run their action and leave the page open. Every
                            // other action runs and then goes back.
                            if(editAction == ReceiptAdapter.SwipeButton.Trash || editAction == ReceiptAdapter.SwipeButton.Restore){
                                editAction.clickAction(receipt, getActivity(), ReceiptDetailEditModeFragment.this, null);
                            } else {
                                editAction.clickAction(receipt, getActivity(), ReceiptDetailEditModeFragment.this, null);
                                getActivity().onBackPressed();
                            }
                        }
                    });
                }
            });

            // The title is the enum name with only its first letter in upper case; for example,
            // EXPENSE becomes "Expense".
            tvTitle.setText(receipt.getReceiptType().toString().substring(0, 1).toUpperCase() + receipt.getReceiptType().toString().substring(1).toLowerCase());
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });

            tvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }
        // When no type was passed, the form uses the stored receipt's own type.
        if(mReceiptType == null){
            mReceiptType = receipt.getReceiptType();
        }
        mLinearLayout = rootView.findViewById(R.id.fragment_new_receipt_content);
        // For a new receipt, each case first fills in defaults from AccountSetting and then fixes
        // the rows the form will show.
        switch (mReceiptType) {
            case INCOME:
                if (idIsNull) {
                    // The default account is applied only when its name is non-empty.
                    if (!TextUtils.isEmpty(AccountSetting.getDefaultAccountName())) {
                        receipt.setAccount(AccountSetting.getDefaultAccountName());
                    }
                    if(UIUtil.isValidText(AccountSetting.getMerchant())){
                        receipt.setMerchant(AccountSetting.getMerchant());
                    }

                    // category type 2 marks an income merchant
                    if (UIUtil.isValidText(AccountSetting.getMerchant()) && RealmUtils.getMerchantByName(AccountSetting.getMerchant()) != null
                            && RealmUtils.getMerchantByName(AccountSetting.getMerchant()).getCategoryType() != null && RealmUtils.getMerchantByName(AccountSetting.getMerchant()).getCategoryType() == 2) {
                        // A merchant whose category type is 2 has its category and subcategory
                        // copied to the new income receipt. saveData records payers with category
                        // type 2, so a payer saved earlier can prefill the category here.
                        receipt.setCategory(new Pair<>(RealmUtils.getMerchantByName(AccountSetting.getMerchant()).getCategoryId(),
                                RealmUtils.getMerchantByName(AccountSetting.getMerchant()).getSubCategoryId()));
                    }
                }
                // Income rows. Payer comes first and is required by checkReceiptAvailable.
                mSingleItemTypes = new ReceiptDetailItem.SingleItemType[]{
                        ReceiptDetailItem.SingleItemType.Payer,
                        ReceiptDetailItem.SingleItemType.Date,
                        ReceiptDetailItem.SingleItemType.Total,
                        ReceiptDetailItem.SingleItemType.Tax,
                        ReceiptDetailItem.SingleItemType.OtherChange,
                        ReceiptDetailItem.SingleItemType.IncomeCategory,
                        ReceiptDetailItem.SingleItemType.Account,
                        ReceiptDetailItem.SingleItemType.Tags,
                        ReceiptDetailItem.SingleItemType.ForBusiness,
                        ReceiptDetailItem.SingleItemType.Notes,
                };
                // Leaves the switch so a type's defaults and rows never mix with the next case.
                break;
            case EXPENSE:
                if (idIsNull) {
                    // The default merchant is copied only when it is non-empty; an empty setting
                    // leaves the new receipt's merchant unset.
                    if(!TextUtils.isEmpty(AccountSetting.getMerchant())){
                        receipt.setMerchant(AccountSetting.getMerchant());
                    }
                    if (!TextUtils.isEmpty(AccountSetting.getDefaultAccountName())) {
                        receipt.setAccount(AccountSetting.getDefaultAccountName());
                    }
                    // category type 1 marks an expense merchant
                    if (UIUtil.isValidText(AccountSetting.getMerchant()) && RealmUtils.getMerchantByName(AccountSetting.getMerchant()) != null
                            && RealmUtils.getMerchantByName(AccountSetting.getMerchant()).getCategoryType() != null && RealmUtils.getMerchantByName(AccountSetting.getMerchant()).getCategoryType() == 1) {
                        // Same prefill as for income, but it matches category type 1, which
                        // saveData writes for expense merchants.
                        receipt.setCategory(new Pair<>(RealmUtils.getMerchantByName(AccountSetting.getMerchant()).getCategoryId(),
                                RealmUtils.getMerchantByName(AccountSetting.getMerchant()).getSubCategoryId()));
                    }
                }
                // Expense rows include the four bill rows. The IsThisABill case in showData hides
                // BillNum, BillDue and BillPaid unless the receipt is a bill.
                mSingleItemTypes = new ReceiptDetailItem.SingleItemType[]{
                        ReceiptDetailItem.SingleItemType.Merchant,
                        ReceiptDetailItem.SingleItemType.Date,
                        ReceiptDetailItem.SingleItemType.Total,
                        ReceiptDetailItem.SingleItemType.Tax,
                        ReceiptDetailItem.SingleItemType.OtherChange,
                        ReceiptDetailItem.SingleItemType.ExpenseCategory,
                        ReceiptDetailItem.SingleItemType.Account,
                        ReceiptDetailItem.SingleItemType.Tags,
                        ReceiptDetailItem.SingleItemType.ForBusiness,
                        ReceiptDetailItem.SingleItemType.Returns,
                        ReceiptDetailItem.SingleItemType.IsThisABill,
                        ReceiptDetailItem.SingleItemType.BillNum,
                        ReceiptDetailItem.SingleItemType.BillDue,
                        ReceiptDetailItem.SingleItemType.BillPaid,
                        ReceiptDetailItem.SingleItemType.Notes,
                };

                break;
            case TRANSFER:
                // Transfer sets no defaults here, because createDefaultReceipt already set both
                // account ids.
                mSingleItemTypes = new ReceiptDetailItem.SingleItemType[]{
                        ReceiptDetailItem.SingleItemType.From,
                        ReceiptDetailItem.SingleItemType.To,
                        ReceiptDetailItem.SingleItemType.Date,
                        ReceiptDetailItem.SingleItemType.Total,
                        ReceiptDetailItem.SingleItemType.Tags,
                        ReceiptDetailItem.SingleItemType.Notes,
                };

                break;
            // Refund hides the action menu, retitles the page and shows only date, total, tags and
            // notes.
            case REFUND:
                menu.setVisibility(View.GONE);
                tvTitle.setText(getString(R.string.content_refund));
                mSingleItemTypes = new ReceiptDetailItem.SingleItemType[]{
                        ReceiptDetailItem.SingleItemType.Date,
                        ReceiptDetailItem.SingleItemType.Total,
                        ReceiptDetailItem.SingleItemType.Tags,
                        ReceiptDetailItem.SingleItemType.Notes,
                };
                break;
        }
        // Each row is created with this fragment as its callback target and added to the layout in
        // array order. lastItem ends as the bottom row, whose underline is then hidden.
        ReceiptDetailItem lastItem = null;
        for (ReceiptDetailItem.SingleItemType type : mSingleItemTypes) {
            hashMap.put(type, new ReceiptDetailItem(getActivity(), this, type, null));
            mLinearLayout.addView(hashMap.get(type));
            lastItem = hashMap.get(type);
        }
        lastItem.setUnderLineVisibility(false);
        // Runs only after every row exists, because filling one row can change the visibility of
        // another.
        showData();
        KeyboardUtils.hideKeyboard(getActivity());
        return rootView;
    }

    /**
     * Navigation bar views. They are assigned only when editing an existing receipt, which is why
     * saveData checks save for null.
     */
    private ImageView btnBack;
    private TextView tvBack, tvTitle;
    private ImageView menu, save;

    /**
     * Returns true only when saveData ran directly and succeeded. Whenever a dialog is shown it
     * returns false, even if the user later confirms and the dialog callback saves. Checks run in
     * order: required name, non-positive total, then duplicate. close_page is final so the
     * anonymous callbacks can capture it.
     */
    public boolean checkReceiptAvailable(final boolean close_page) {
        switch (mReceiptType) {
            case INCOME:
                // The payer is read from the row's current text, not from the receipt.
                if (!UIUtil.isValidText(hashMap.get(ReceiptDetailItem.SingleItemType.Payer).getString())) {
                    String title = getString(R.string.torrorel);
                    String content = getString(R.string.receipt_edit_payer_required);
                    IntroductionDialog.getInstance(getContext(), title, content, new IntroductionDialog.ComfirmDialogCallback() {
                        @Override
                        public void onOk() {

                        }
                    }).show(getFragmentManager(), "IntroductionDialog");
                    return false;
                }
                // A total of zero or less asks for confirmation instead of blocking. Confirming
                // then runs the duplicate check, so both prompts can appear one after the other.
                if (receipt.getAmount() <= 0) {
                    ConfirmDialog.getInstance(getString(R.string.torrorel), getString(R.string.receipt_edit_error_total_equal_0), new ConfirmDialog.ComfirmDialogCallback() {
                        @Override
                        public void onPositiveButtonClicked() {
                            // Duplicates are looked up by receipt id, payer text, amount and
                            // receipt date.
                            if (RealmUtils.isReceiptDuplicated(receipt.getId(),
                                    hashMap.get(ReceiptDetailItem.SingleItemType.Payer).getString(),
                                    receipt.getAmount(), receipt.getReceipt_date())) {
                                ConfirmDialog.getInstance(getString(R.string.torrorel), getString(R.string.receipt_edit_error_receipt_duplicated), new ConfirmDialog.ComfirmDialogCallback() {
                                    @Override
                                    public void onPositiveButtonClicked() {
                                        saveData(close_page);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }).show(getFragmentManager(), "ConfirmDialog");
                            } else {
                                saveData(close_page);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show(getFragmentManager(), "ConfirmDialog");
                    return false;
                }
                // With a positive total, only the duplicate check stands between the user and
                // saving.
                if (RealmUtils.isReceiptDuplicated(receipt.getId(),
                        hashMap.get(ReceiptDetailItem.SingleItemType.Payer).getString(),
                        receipt.getAmount(), receipt.getReceipt_date())) {
                    ConfirmDialog.getInstance(getString(R.string.torrorel), getString(R.string.receipt_edit_error_receipt_duplicated), new ConfirmDialog.ComfirmDialogCallback() {
                        @Override
                        public void onPositiveButtonClicked() {
                            saveData(close_page);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show(getFragmentManager(), "ConfirmDialog");
                    return false;
                }
                break;
            case EXPENSE:
                // Expense follows the same sequence as income but uses the Merchant row as the
                // name.
                if (!UIUtil.isValidText(hashMap.get(ReceiptDetailItem.SingleItemType.Merchant).getString())) {
                    String title = getString(R.string.torrorel);
                    String content = getString(R.string.receipt_edit_merchants_required);
                    IntroductionDialog.getInstance(getContext(), title, content, new IntroductionDialog.ComfirmDialogCallback() {
                        @Override
                        public void onOk() {

                        }
                    }).show(getFragmentManager(), "IntroductionDialog");
                    return false;
                }
                if (receipt.getAmount() <= 0) {
                    ConfirmDialog.getInstance(getString(R.string.torrorel), getString(R.string.receipt_edit_error_total_equal_0), new ConfirmDialog.ComfirmDialogCallback() {
                        @Override
                        public void onPositiveButtonClicked() {
                            if (RealmUtils.isReceiptDuplicated(receipt.getId(),
                                    hashMap.get(ReceiptDetailItem.SingleItemType.Merchant).getString(),
                                    receipt.getAmount(), receipt.getReceipt_date())) {
                                ConfirmDialog.getInstance(getString(R.string.torrorel), getString(R.string.receipt_edit_error_receipt_duplicated), new ConfirmDialog.ComfirmDialogCallback() {
                                    @Override
                                    public void onPositiveButtonClicked() {
                                        saveData(close_page);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }).show(getFragmentManager(), "ConfirmDialog");
                            } else {
                                saveData(close_page);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show(getFragmentManager(), "ConfirmDialog");
                    return false;
                }
                // A duplicate match asks for confirmation; confirming saves with the same
                // close_page value.
                if (RealmUtils.isReceiptDuplicated(receipt.getId(),
                        hashMap.get(ReceiptDetailItem.SingleItemType.Merchant).getString(),
                        receipt.getAmount(), receipt.getReceipt_date())) {
                    ConfirmDialog.getInstance(getString(R.string.torrorel), getString(R.string.receipt_edit_error_receipt_duplicated), new ConfirmDialog.ComfirmDialogCallback() {
                        @Override
                        public void onPositiveButtonClicked() {
                            saveData(close_page);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show(getFragmentManager(), "ConfirmDialog");
                    return false;
                }
                break;
            case TRANSFER:
                // Transfers have no name check. The duplicate check, with an empty name, runs only
                // after the user confirms a non-positive total. A positive transfer total goes
                // straight to saveData.
                if (receipt.getAmount() <= 0) {
                    ConfirmDialog.getInstance(getString(R.string.torrorel), getString(R.string.receipt_edit_error_total_equal_0), new ConfirmDialog.ComfirmDialogCallback() {
                        @Override
                        public void onPositiveButtonClicked() {
                            if (RealmUtils.isReceiptDuplicated(receipt.getId(),
                                    "",
                                    receipt.getAmount(), receipt.getReceipt_date())) {
                                ConfirmDialog.getInstance(getString(R.string.torrorel), getString(R.string.receipt_edit_error_receipt_duplicated), new ConfirmDialog.ComfirmDialogCallback() {

                                    @Override
                                    public void onPositiveButtonClicked() {
                                        saveData(close_page);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }).show(getFragmentManager(), "ConfirmDialog");
                            } else {
                                saveData(close_page);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show(getFragmentManager(), "ConfirmDialog");
                    return false;
                }
                break;
            // Refunds are not checked here; saveData compares the amount against what is left to
            // refund.
            case REFUND:
                break;
        }
        return saveData(close_page);
    }

    /**
     * Records the type last saved under "RECEIPT_TYPE" and sets the activity result to ReponseOK.
     * Both happen before any check below, so they stay in effect even when this returns false.
     */
    public boolean saveData(boolean closePage) {
        AccountSetting.addOrUpdate("RECEIPT_TYPE", String.valueOf(mReceiptType.getType()));
        getActivity().setResult(Extras.Code.ReponseOK);

        // The refund path. It either creates a refund from the receipt on screen or updates an
        // existing refund, and always updates the original receipt too.
        if (mReceiptType == ReceiptType.REFUND) {
            Receipt originalReceipt;
            //ensure never copy content from a refund receipt
            if (receipt.getType() == ReceiptType.REFUND.getType()) {
                originalReceipt = RealmUtils.getReceiptById(receipt.getRef_receipt_id());
            } else {
                originalReceipt = RealmUtils.getReceiptById(receipt.getId()); // always be original, cannot be refund.
            }
            // The remainder is the original amount minus the other refunds of it, leaving out this
            // refund when it is being edited. Example: original 100, with refunds of 30 and 20,
            // editing the 20 one: the others total 30, so the remainder is 70; 70 is accepted and
            // 71 is rejected.
            double refund_remain = originalReceipt.getAmount() - getOtherTotal(originalReceipt.getId(), (receipt.getType() == ReceiptType.REFUND.getType() ? receipt.getId() : null));
            if (receipt.getAmount() > refund_remain) {
                UIUtil.showToast(getString(R.string.invalid_total), getActivity());
                return false;
            }
            // Save is disabled while writing to block a second tap. It is enabled again below only
            // when the page stays open.
            if (save != null) {
                save.setClickable(false);
            }

            // Turning a non-refund into a refund gives it a new UUID, so the original row is not
            // overwritten. It also sets the REFUND type, a link to the original, normal status,
            // ALL_CREATE and fresh created and receipt dates.
            if (receipt.getType() != ReceiptType.REFUND.getType()) {
                receipt.setId(UIUtil.getUUID());
                receipt.setType(ReceiptType.REFUND.getType());
                receipt.setRef_receipt_id(originalReceipt.getId());
                receipt.setStatus(Status.Normal.statusName);
                // A fresh file id is assigned only when the form was opened for an existing
                // receipt.
                if (!idIsNull) {
                    receipt.setFileId(RealmUtils.getFileId());
                }

                receipt.setDownloadStatus(DownloadStatus.ALL_CREATE);
                receipt.setCreated_date(DateUtil.getCurrentUTCDate());
                receipt.setReceipt_date(DateUtil.getCurrentUTCDate());
            }
            receipt.setLast_modified_date(DateUtil.getCurrentUTCDate());
            // The original is marked Refunded every time, including when an existing refund is
            // edited.
            originalReceipt.setStatus(Status.Refunded.statusName);

            // The original is marked ready to update only when the form started without an id and
            // the original was fully synced.
            if (idIsNull && originalReceipt.getDownloadStatus() == DownloadStatus.ALL_SYNCED) {
                originalReceipt.setDownloadStatus(DownloadStatus.RECEIPT_READY_TO_UPDATE);
            }
            originalReceipt.setLast_modified_date(DateUtil.getCurrentUTCDate());

            // The original is stored and queued for sync first; then the refund is written along
            // with the current photos.
            RealmUtils.addOrUpdate(originalReceipt);
            SyncMachine.getInstance().add(new SyncItem(originalReceipt.getId(), SyncAction.RECEIPT_SYNC));
            FileManager.createReceipt(receipt, editPhotosView.getPhotos());
            // Closes through the activity's back handling; otherwise the save button works again
            // for the next save.
            if (closePage) {
                getActivity().onBackPressed();
            } else {
                if (save != null) {
                    save.setClickable(true);
                }
            }
        } else {
            // A transfer whose from and to account ids match is rejected with a toast before
            // anything is written.
            if (mReceiptType == ReceiptType.TRANSFER && receipt.getAccount_id() == receipt.getAccount1_id()) {
                UIUtil.showToast(getString(R.string.invalid_transfer_from_to), getActivity());
                return false;
            }
            if (save != null) {
                save.setClickable(false);
            }

            /**
             * Mark a synced receipt as ready to update so the sync machine uploads the change
             */
            if (receipt.getDownloadStatus() == DownloadStatus.ALL_SYNCED) {
                receipt.setDownloadStatus(DownloadStatus.RECEIPT_READY_TO_UPDATE);
            }
            // The expense merchant is taken from the row text. A non-empty merchant is also stored
            // as a Merchant with category type 1 and the receipt's account and category, which
            // onCreateView later uses to prefill new expenses.
            if (mReceiptType == ReceiptType.EXPENSE) {
                receipt.setMerchant(hashMap.get(ReceiptDetailItem.SingleItemType.Merchant).getString());
                //add for merchant detect
                if (!TextUtils.isEmpty(hashMap.get(ReceiptDetailItem.SingleItemType.Merchant).getString())) {
                    Merchant merchant = new Merchant();
                    merchant.setMerchant(hashMap.get(ReceiptDetailItem.SingleItemType.Merchant).getString());
                    merchant.setCategoryType(1);
                    merchant.setAccount_id(receipt.getAccount_id());
                    merchant.setCategory(new Pair<>(receipt.getCategory_id(), receipt.getSub_category_id()));
                    RealmUtils.addOrUpdate(merchant);
                }
            }
            // Income stores the payer in the merchant field, and records it with category type 2
            // for the same prefill logic.
            if (mReceiptType == ReceiptType.INCOME) {
                receipt.setMerchant(hashMap.get(ReceiptDetailItem.SingleItemType.Payer).getString());
                //add for merchant detect
                if (!TextUtils.isEmpty(hashMap.get(ReceiptDetailItem.SingleItemType.Payer).getString())) {
                    Merchant merchant = new Merchant();
                    merchant.setMerchant(hashMap.get(ReceiptDetailItem.SingleItemType.Payer).getString());
                    merchant.setCategoryType(2);
                    merchant.setAccount_id(receipt.getAccount_id());
                    merchant.setCategory(new Pair<>(receipt.getCategory_id(), receipt.getSub_category_id()));
                    RealmUtils.addOrUpdate(merchant);
                }
            }

            // The bill number is read from the BillNum row only when the receipt is marked as a
            // bill.
            if (receipt.isBill()) {
                receipt.setBill_number(hashMap.get(ReceiptDetailItem.SingleItemType.BillNum).getString());
            }

            Timber.d("!isRepeatMode: " + receipt.getCurrencySymbol() + "---" + receipt.getCurrency());

            // Writes the receipt with the current photos. This branch never goes back by itself,
            // even when closePage is true; onCreateReceiptEvent goes back when an event with a
            // non-empty message arrives.
            FileManager.createReceipt(receipt, editPhotosView.getPhotos());

            if (!closePage) {
                if (save != null) {
                    save.setClickable(true);
                }
            }
        }
        return true;
    }

    /**
     * Runs on the main thread, and only between onStart and onStop. An empty message leaves the
     * page open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateReceiptEvent(CreateReceiptEvent event) {
        if (!TextUtils.isEmpty(event.message)) {
            getActivity().onBackPressed();
        }

    }


    /**
     * Makes the photo strip and every row visible first, then fills the rows. The fill pass may
     * hide Tax, OtherChange and the bill rows again, so reversing the two loops would undo that
     * hiding.
     */
    private void showData() {
        editPhotosView.setVisibility(View.VISIBLE);
        for (ReceiptDetailItem.SingleItemType type : mSingleItemTypes) {
            hashMap.get(type).setVisibility(View.VISIBLE);
        }
        for (ReceiptDetailItem.SingleItemType type : mSingleItemTypes) {
            showData(type);
        }
    }

    /**
     * Copies one receipt field into its row. setStringData, setDateData and the other callbacks
     * also use it to redraw a single row after a change.
     */
    private void showData(ReceiptDetailItem.SingleItemType type) {
        ReceiptDetailItem item = hashMap.get(type);
        // Every form except refund gets the currency button on the Total row.
        if (mReceiptType != ReceiptType.REFUND && type == ReceiptDetailItem.SingleItemType.Total) {
            item.enableCurrencyButton(true);
        }
        if (item == null) {
            return;
        }
        switch (type) {
            case Payer:
                item.setValue(receipt.getMerchant());
                break;
            case Date:
                item.setValue(DateUtil.formatDate(DateUtil.getLocalDateFromUTCDate(receipt.getReceipt_date())));
                break;
            // The total is formatted by MoneyUtil.parseToThousand, and the row's currency is set
            // to the receipt's symbol.
            case Total:
                item.setValue("" + MoneyUtil.parseToThousand(receipt.getAmount()));
                item.setCurrency(receipt.getCurrencySymbol());
                // Tax and OtherChange exist only in income and expense forms. Each is shown only
                // when its amount is above zero, and its value is the formatted amount followed by
                // a space and the currency symbol.
                if (hashMap.get(ReceiptDetailItem.SingleItemType.Tax) != null && hashMap.get(ReceiptDetailItem.SingleItemType.OtherChange) != null) {
                    hashMap.get(ReceiptDetailItem.SingleItemType.Tax).setVisibility(receipt.getAmount1() > 0 ? View.VISIBLE : View.GONE);
                    hashMap.get(ReceiptDetailItem.SingleItemType.OtherChange).setVisibility(receipt.getAmount2() > 0 ? View.VISIBLE : View.GONE);
                    hashMap.get(ReceiptDetailItem.SingleItemType.Tax).setValue(MoneyUtil.parseToThousand(receipt.getAmountObject().getAmount1()) + " " + receipt.getCurrencySymbol());
                    hashMap.get(ReceiptDetailItem.SingleItemType.OtherChange).setValue(MoneyUtil.parseToThousand(receipt.getAmountObject().getAmount2()) + " " + receipt.getCurrencySymbol());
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
            // Empty tags are replaced by the default tag name in both the row and the receipt, so
            // the default is saved. The literal "none" shows as blank, and any other value is
            // shown as it is.
            case Tags:
                if (!UIUtil.isValidText(receipt.getTags())) {
                    item.setValue(AccountSetting.getDefaultTagName());
                    receipt.setTags(AccountSetting.getDefaultTagName());
                } else if (receipt.getTags().equals("none")) {
                    item.setValue("");
                } else {
                    item.setValue(receipt.getTags());
                }
                break;
            case ForBusiness:
                item.setChecked(receipt.isFor_business());
                break;
            case Notes:
                item.setValue(receipt.getNotes());
                break;
            case Merchant:
                item.setValue(receipt.getMerchant());
                break;
            case Returns:
                // The returns flag and the number of days are mapped to a ReturnsType, whose
                // string resource is shown.
                item.setValue(getString(ReceiptDetailItem.ReturnsType.getTypeByDays(receipt.isReturns(), receipt.getReturn_days()).getStringRes()));
                break;
            // Shows or hides BillDue, BillNum and BillPaid to match the bill flag. This case runs
            // only in expense forms, where those rows exist.
            case IsThisABill:
                boolean is_bill = receipt.isBill();
                item.setChecked(is_bill);
                hashMap.get(ReceiptDetailItem.SingleItemType.BillDue).setVisibility(is_bill ? View.VISIBLE : View.GONE);
                hashMap.get(ReceiptDetailItem.SingleItemType.BillNum).setVisibility(is_bill ? View.VISIBLE : View.GONE);
                hashMap.get(ReceiptDetailItem.SingleItemType.BillPaid).setVisibility(is_bill ? View.VISIBLE : View.GONE);
                break;
            // For transfers, From shows the first account and To shows the second.
            case From:
                item.setValue(receipt.getAccount());
                break;
            case To:
                item.setValue(receipt.getAccount1());
                break;
            case BillNum:
                item.setValue(receipt.getBill_number());
                break;
            case BillDue:
                item.setValue(receipt.getBill_due_date());
                break;
            case BillPaid:
                item.setChecked(receipt.isBill_paid());
                break;
        }
    }

    /**
     * Builds a new, unsaved receipt for mReceiptType, which must already be set. Created and
     * last-modified dates share one timestamp, while the receipt date is today in UTC without a
     * time part. The remaining fields come from AccountSetting defaults.
     */
    public void createDefaultReceipt() {
        Date date = DateUtil.getCurrentUTCDate();

        receipt = new Receipt();
        receipt.setType(mReceiptType.getType());
        receipt.setDb_ver("4.0");
        receipt.setStatus(Status.Normal.statusName);
        receipt.setCreated_date(date);
        receipt.setReceipt_date(DateUtil.getUTCDateWithoutTime(new Date()));
        receipt.setLast_modified_date(date);
        receipt.setAccount_id(AccountSetting.getDefaultAccount());
        receipt.setCurrency(AccountSetting.getMainCurrency());
        receipt.setTags(AccountSetting.getDefaultTagName());
        receipt.setDownloadStatus(DownloadStatus.ALL_CREATE);
        receipt.setFor_business(AccountSetting.getForBusinessStatus());

        // Income and expense get their default category. Transfer gets both default accounts,
        // while refund adds nothing more.
        switch (mReceiptType) {
            case INCOME:
                receipt.setCategory(AccountSetting.getDefaultCategoryIncome());
                break;
            case EXPENSE:
                receipt.setCategory(AccountSetting.getDefaultCategoryExpense());
                break;
            case TRANSFER:
                receipt.setAccount_id(AccountSetting.getDefaultAccount());
                receipt.setAccount1_id(AccountSetting.getDefaultAccount1());
                break;
        }
    }

    //region callback for others
    public Calendar getDateData() {
        // Gives the date row a Calendar set to the receipt date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(receipt.getReceipt_date());
        return calendar;
    }

    public void setDateData(final Calendar calendar) {
        // Stores the picked date and redraws only the Date row.
        receipt.setReceipt_date(calendar.getTime());
        showData(ReceiptDetailItem.SingleItemType.Date);
    }

    /**
     * Parses a value sent back by a row or a child screen into the receipt, then redraws that row.
     * Types with no case here, such as Date, Tax, OtherChange and BillNum, change nothing but are
     * still redrawn.
     */
    public void setStringData(ReceiptDetailItem.SingleItemType type, String string) {
        switch (type) {
            case Payer:
                receipt.setMerchant(string);
                break;
            case Total:
                // The total arrives as JSON for an Amount and replaces the receipt's whole amount
                // object.
                Amount amount = GsonFactory.gson.fromJson(string, Amount.class);
                receipt.setAmountObject(amount);
                break;
            case IncomeCategory:
                // The category arrives as "category->subcategory": "12->3" gives Pair(12, 3) and
                // "12" gives Pair(12, null). Text that is not a number throws
                // NumberFormatException.
                String[] strings = string.split("->");
                receipt.setCategory(new Pair<>(Integer.parseInt(strings[0]), strings.length > 1 ? Integer.parseInt(strings[1]) : null));
                break;
            case ExpenseCategory:
                String[] strings1 = string.split("->");
                receipt.setCategory(new Pair<>(Integer.parseInt(strings1[0]), strings1.length > 1 ? Integer.parseInt(strings1[1]) : null));
                break;
            case Account:
            case From:
                // Account and From both set the first account id, so the two rows share one field.
                receipt.setAccount_id(Integer.parseInt(string));
                break;
            case Tags:
                receipt.setTags(string);
                break;
            case ForBusiness:
                receipt.setFor_business(Boolean.parseBoolean(string));
                break;
            case Notes:
                receipt.setNotes(string);
                break;
            case Merchant:
                receipt.setMerchant(string);
                break;
            case Returns:
                // The displayed returns text is mapped back to a ReturnsType through the app
                // resources, which sets both the returns flag and the number of days.
                ReceiptDetailItem.ReturnsType type1 = ReceiptDetailItem.ReturnsType.getTypeByString(string, getResources());
                receipt.setReturns(type1.getHasReturns());
                receipt.setReturn_days(type1.getReturn_days());
                break;
            case IsThisABill:
                receipt.setBill(Boolean.parseBoolean(string));
                break;
            case To:
                receipt.setAccount1_id(Integer.parseInt(string));
                break;
            case BillDue:
                receipt.setBill_due_date(string);
                break;
            case BillPaid:
                receipt.setBill_paid(Boolean.parseBoolean(string));
                break;
        }
        showData(type);
    }

    /**
     * Gives a row or child screen the current value in the same format setStringData accepts back:
     * the total as Amount JSON, categories as a combined id string and accounts as numbers. Types
     * without their own case return an empty string.
     */
    public String getStringData(ReceiptDetailItem.SingleItemType type) {
        switch (type) {
            case Payer:
                return receipt.getMerchant();
            case Total:
                return GsonFactory.gson.toJson(receipt.getAmountObject());
            case IncomeCategory:
                return receipt.getCategoryIdCombo();
            case ExpenseCategory:
                return receipt.getCategoryIdCombo();
            case Account:
            case From:
                return String.valueOf(receipt.getAccount_id());
            case Tags:
                return receipt.getTags();
            case Notes:
                return receipt.getNotes();
            case Merchant:
                return receipt.getMerchant();
            case Returns:
                return getString(ReceiptDetailItem.ReturnsType.getTypeByDays(receipt.isReturns(), receipt.getReturn_days()).getStringRes());
            case To:
                return String.valueOf(receipt.getAccount1_id());
            case BillDue:
                return receipt.getBill_due_date();
            case Date:

            case Tax:

            case OtherChange:

            case BillNum:

            case BillPaid:

            default:
                return "";
        }

    }
    //endregion

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arrive only while the form has a type. A missing intent leaves result as an
        // empty string.
        super.onActivityResult(requestCode, resultCode, data);
        if (mReceiptType != null) {
            String result = "";
            if (data != null) {
                result = data.getStringExtra("data");
            }
            if (requestCode == Extras.Code.RequestCode && resultCode == Extras.Code.ReponseOK) {
                // For the general request code, the "type" extra names the SingleItemType that
                // result belongs to.
                String type = data.getStringExtra("type");
                if (type != null) {
                    setStringData(ReceiptDetailItem.SingleItemType.valueOf(type), result);
                }
            } else if (requestCode == Extras.Code.RequestNoteCode && resultCode == Extras.Code.ReponseOK) {
                setStringData(ReceiptDetailItem.SingleItemType.Notes, result);
            } else if (requestCode == Extras.Code.RequestTotalCode && resultCode == Extras.Code.ReponseOK) {
                // After the total changes, the ForBusiness row is redrawn as well.
                setStringData(ReceiptDetailItem.SingleItemType.Total, result);
                showData(ReceiptDetailItem.SingleItemType.ForBusiness);
            }  else if (requestCode == 23589 && resultCode == Activity.RESULT_OK) {
                String mSymbolSelected = data.getStringExtra("SELECTED_CURRENCY");
                receipt.setCurrency(mSymbolSelected);
                showData(ReceiptDetailItem.SingleItemType.Total);
            }
        }
    }

    public void setBill(Bill bill) {
        // Redraws the IsThisABill row so the bill rows' visibility follows the new bill object.
        receipt.setBillObject(bill);
        showData(ReceiptDetailItem.SingleItemType.IsThisABill);
    }

    public Bill getBillData() {
        return receipt.getBillObject();
    }

    public ReceiptType getReceiptType() {
        return mReceiptType;
    }

    public String getCurrency() {
        return receipt.getCurrency();
    }


    /**
     * Sums the amounts of refund receipts that reference origin_id, except the one with
     * exception_id. Records whose downloaded, uploaded and uploading flags are all false are left
     * out. It uses its own Realm instance and closes it before returning.
     */
    private double getOtherTotal(String origin_id, String exception_id) {
        Realm realm_r = Realm.getDefaultInstance();
        double total = realm_r.where(Receipt.class).equalTo("ref_receipt_id", origin_id).equalTo("type", ReceiptType.REFUND.getType()).notEqualTo("id", exception_id)
                .not().beginGroup().equalTo("downloaded", false).equalTo("uploaded", false).equalTo("uploading", false).endGroup()
                .findAll().sum("amount").doubleValue();

        realm_r.close();
        return total;
    }

    public boolean isReceiptAvable(Receipt receipt) {
        // Returns true whatever receipt is passed.
        return true;
    }

    /**
     * Delivered on the main thread while the fragment is registered, between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SyncMachineFinishEvent event) {
        //refresh image
        editPhotosView.onPhotosReturned(new ArrayList<File>());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregistering in onStop, so events posted while the
        // fragment is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
