/*
 * Lists Receipt objects in a RecyclerView and handles row taps and swipe-menu buttons. Each
 * receipt's SwipeCase decides which SwipeButtons its row offers, and its ordinal also serves as
 * the row's view type. A tap opens a read-only or an editable detail screen through the fragment,
 * so the result comes back to the fragment. A swipe button runs its clickAction. Flag buttons save
 * the receipt through RealmUtils and queue a sync item; the other buttons hand off deletion,
 * refund or split. When a delete finishes, the adapter either removes the row itself or asks the
 * fragment to reload, depending on the receipt's delete type.
 */
package com.torrorel.app4android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrorel.android.R;
import com.torrorel.app4android.activities.ReceiptDetailEditActivity;
import com.torrorel.app4android.activities.ReceiptDetailViewActivity;
import com.torrorel.app4android.activities.SplitReceiptActivity;
import com.torrorel.app4android.fragments.ReceiptsFragment;
import com.torrorel.app4android.interfaces.OnTaskDone;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.services.SyncAction;
import com.torrorel.app4android.services.SyncItem;
import com.torrorel.app4android.services.SyncMachine;
import com.torrorel.app4android.ui.ReceiptType;
import com.torrorel.app4android.ui.viewholder.ReceiptViewHolder;
import com.torrorel.app4android.utils.AppUtil;
import com.torrorel.app4android.utils.Extras;
import com.torrorel.app4android.utils.UIUtil;

import java.util.ArrayList;

public class ReceiptAdapter extends RecyclerView.Adapter<ReceiptViewHolder> {

    private ArrayList<Receipt> receipts;
    private Activity context;
    private ReceiptsFragment fragment;
    /**
     * Passed to every holder on bind. It changes only through update().
     */
    private boolean isScannedView = false;

    public ReceiptAdapter(ArrayList<Receipt> receipts, Activity context, ReceiptsFragment fragment) {
        this.receipts = receipts;
        this.context = context;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public ReceiptViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReceiptViewHolder(LayoutInflater.from(context).inflate(R.layout.receipt_view_holder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReceiptViewHolder holder, int position) {
        holder.setData(receipts.get(position), isScannedView);
    }

    @Override
    public int getItemCount() {
        return receipts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the SwipeCase ordinal, so a receipt in Case3 gets view type 3. Rows
        // with different button sets therefore keep separate holder pools, and reordering
        // SwipeCase constants changes these numbers.
        return receipts.get(position).getSwipeCase().ordinal();
    }

    /**
     * Swaps the list reference and redraws every row, with no per-item diff.
     */
    public void update(ArrayList<Receipt> receipts, boolean isScannedView) {
        this.receipts = receipts;
        this.isScannedView = isScannedView;
        notifyDataSetChanged();
    }

    public void onItemClick(View view, int position) {
        Receipt receipt = receipts.get(position);
        boolean has_ref_receipt_id = receipt.getRef_receipt_id() != null;
        boolean status_refunded = receipt.getStatus().equals(Status.Refunded.statusName);
        boolean verified = receipt.isVerified();
        // The null check on the id runs first, so equals is never called on a null id. Tapping the
        // receipt recorded in AppUtil.OCR_SCANNED_RECEIPT_ID clears that marker and redraws its
        // row.
        if (receipt.getId() != null && receipt.getId().equals(AppUtil.OCR_SCANNED_RECEIPT_ID)) {
            AppUtil.OCR_SCANNED_RECEIPT_ID = null;
            notifyItemChanged(position);
        }
        // A receipt that points to another receipt, is refunded, or is verified opens the
        // read-only view. Any other receipt opens the edit screen, which also receives the receipt
        // type name under "data".
        if (has_ref_receipt_id || status_refunded || verified) {
            Intent intent = new Intent(context, ReceiptDetailViewActivity.class);
            intent.putExtra("id", receipt.getId());
            fragment.startActivityForResult(intent, Extras.Code.RequestCode);
        } else {
            Intent intent = new Intent(context, ReceiptDetailEditActivity.class);
            intent.putExtra("id", receipt.getId());
            intent.putExtra("data", receipt.getReceiptType().name());
            fragment.startActivityForResult(intent, Extras.Code.RequestCode);
        }
    }

    /**
     * buttonIndex indexes the receipt's SwipeCase list. For example, Case3 with index 1 is Split.
     * An index at or past the list length throws, and Case12 has no buttons, so any index into it
     * throws.
     */
    public void onItemMenuClick(final int adapterPosition, final int buttonIndex) {
        final Receipt receipt = receipts.get(adapterPosition);
        SwipeButton button = receipt.getSwipeCase().list[buttonIndex];
        // Inside clickAction, only the Trash and Restore branches pass this callback on. No other
        // button reaches it.
        button.clickAction(receipt, context, fragment, new OnTaskDone() {
            @Override
            public void OnDone(int result) {
                // Regular expense, income and transfer deletes remove the row locally and refresh
                // the footer totals. Refund and split deletes reload through the fragment. Any
                // other delete type changes nothing here.
                switch (receipt.getDeleteType()) {
                    case DELETE_REGULAR_EXPENSE_RECEIPT:
                    case DELETE_REGULAR_INCOME_RECEIPT:
                    case DELETE_REGULAR_TRANSFER_RECEIPT:
                        // The receipt is removed by identity, but the notification uses the
                        // position captured when the menu was tapped.
                        receipts.remove(receipt);
                        notifyItemRemoved(adapterPosition);
                        fragment.updateFooter(receipts);
                        break;
                    case DELETE_REGULAR_REFUND_RECEIPT:
                    case DELETE_REGULAR_SPLIT_RECEIPT:
                        fragment.update();
                        break;
                }
            }
        });
        // The flag buttons change the receipt synchronously inside clickAction, so their row can
        // be redrawn at once. The other buttons update later, through the callback or an activity
        // result.
        switch (button) {
            case Verified:
            case Unverified:
            case Paid:
            case Unpaid:
                notifyItemChanged(adapterPosition);
                break;
        }
    }

    /**
     * Each button carries the selector drawable used as its background in color.
     */
    public enum SwipeButton {

        Verified(R.drawable.selector_green),
        Unverified(R.drawable.selector_grey),
        Trash(R.drawable.selector_red),
        Paid(R.drawable.selector_orange),
        Unpaid(R.drawable.selector_orange),
        Refund(R.drawable.selector_blue),
        Split(R.drawable.selector_orange),
        Restore(R.drawable.selector_orange);

        public int color;

        SwipeButton(int color) {
            this.color = color;
        }

        /**
         * The four flag buttons set one field, save the receipt to Realm, and queue a RECEIPT_SYNC
         * item keyed by the receipt id. Refund and Split start activities for a result delivered
         * to the fragment under Extras.Code.RequestCode.
         */
        public void clickAction(final Receipt receipt, Context context, Fragment fragment, OnTaskDone done) {
            switch (this) {
                case Verified:
                    receipt.setVerified(true);
                    RealmUtils.addOrUpdate(receipt);
                    SyncMachine.getInstance().add(new SyncItem(receipt.getId(), SyncAction.RECEIPT_SYNC));
                    break;
                case Unverified:
                    receipt.setVerified(false);
                    RealmUtils.addOrUpdate(receipt);
                    SyncMachine.getInstance().add(new SyncItem(receipt.getId(), SyncAction.RECEIPT_SYNC));
                    break;
                case Paid:
                    receipt.setBill_paid(true);
                    RealmUtils.addOrUpdate(receipt);
                    SyncMachine.getInstance().add(new SyncItem(receipt.getId(), SyncAction.RECEIPT_SYNC));
                    break;
                case Unpaid:
                    receipt.setBill_paid(false);
                    RealmUtils.addOrUpdate(receipt);
                    SyncMachine.getInstance().add(new SyncItem(receipt.getId(), SyncAction.RECEIPT_SYNC));
                    break;
                // Restore falls through to the same delete path as Trash.
                case Restore:
                case Trash:
                    UIUtil.deleteReceipt(receipt, context, done);
                    break;
                case Refund:
                    Intent refundIntent = new Intent(context, ReceiptDetailEditActivity.class);
                    refundIntent.putExtra("id", receipt.getId());
                    refundIntent.putExtra("data", ReceiptType.REFUND.name());
                    fragment.startActivityForResult(refundIntent, Extras.Code.RequestCode);
                    break;
                case Split:
                    Intent splitIntent = new Intent(context, SplitReceiptActivity.class);
                    splitIntent.putExtra("id", receipt.getId());
                    fragment.startActivityForResult(splitIntent, Extras.Code.RequestCode);
                    break;
            }
        }
    }

    /**
     * Case0 to Case5 each include Verified, and Case6 to Case11 repeat them in the same order with
     * Unverified. Trash is the last button in every case except Case12, which has none.
     * Declaration order matters because getItemViewType uses the ordinal.
     */
    public enum SwipeCase {
        Case0(new SwipeButton[]{
                SwipeButton.Paid,
                SwipeButton.Verified,
                SwipeButton.Trash
        }),
        Case1(new SwipeButton[]{
                SwipeButton.Unpaid,
                SwipeButton.Verified,
                SwipeButton.Trash
        }),
        Case2(new SwipeButton[]{
                SwipeButton.Split,
                SwipeButton.Verified,
                SwipeButton.Trash
        }),
        Case3(new SwipeButton[]{
                SwipeButton.Refund,
                SwipeButton.Split,
                SwipeButton.Verified,
                SwipeButton.Trash
        }),
        Case4(new SwipeButton[]{
                SwipeButton.Verified,
                SwipeButton.Trash
        }),
        Case5(new SwipeButton[]{
                SwipeButton.Restore,
                SwipeButton.Verified,
                SwipeButton.Trash
        }),
        Case6(new SwipeButton[]{
                SwipeButton.Paid,
                SwipeButton.Unverified,
                SwipeButton.Trash
        }),
        Case7(new SwipeButton[]{
                SwipeButton.Unpaid,
                SwipeButton.Unverified,
                SwipeButton.Trash
        }),
        Case8(new SwipeButton[]{
                SwipeButton.Split,
                SwipeButton.Unverified,
                SwipeButton.Trash
        }),
        Case9(new SwipeButton[]{
                SwipeButton.Refund,
                SwipeButton.Split,
                SwipeButton.Unverified,
                SwipeButton.Trash
        }),
        Case10(new SwipeButton[]{
                SwipeButton.Unverified,
                SwipeButton.Trash
        }),
        Case11(new SwipeButton[]{
                SwipeButton.Restore,
                SwipeButton.Unverified,
                SwipeButton.Trash
        }),
        Case12(new SwipeButton[]{});
        /**
         * Array order is the on-screen button order that onItemMenuClick indexes with buttonIndex.
         */
        public ReceiptAdapter.SwipeButton[] list;

        SwipeCase(ReceiptAdapter.SwipeButton[] list) {
            this.list = list;
        }
    }
}
