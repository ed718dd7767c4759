/*
 * Fills a receipt row from a Receipt record: a title chosen by receipt type, the date, account and
 * amount, and a set of status icons. Most icons are explicitly shown or hidden on every call,
 * which matters because holders are reused across rows. Two lookups hit Realm during binding. The
 * receipt's attachments are read to derive one combined download state, and its category is read
 * to color the side strip. Bill and attachment icon colors come from the due date and from
 * three-state download flags, as traced below.
 */
package com.torrorel.app4android.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.pojos.realm.Attachment;
import com.torrorel.app4android.pojos.realm.Category;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.utils.AppUtil;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.MoneyUtil;

import java.util.Calendar;
import java.util.List;

public class ReceiptViewHolder extends RecyclerView.ViewHolder {
    private TextView merchant;
    private TextView receiptDate;
    private TextView account;
    private TextView amount;
    private ImageView type;
    private ImageView isVerified;
    private ImageView isBill;
    private ImageView withAttachment;
    private ImageView isRepeat;
    private ImageView downloadStatus;
    private View category;
    private View background;

    public ReceiptViewHolder(View itemView) {
        super(itemView);
        merchant = itemView.findViewById(R.id.receipt_view_holder_merchant);
        receiptDate = itemView.findViewById(R.id.receipt_view_holder_receipt_date);
        account = itemView.findViewById(R.id.receipt_view_holder_account);
        amount = itemView.findViewById(R.id.receipt_view_holder_amount);
        type = itemView.findViewById(R.id.receipt_view_holder_type);
        isVerified = itemView.findViewById(R.id.receipt_view_holder_is_verified);
        isBill = itemView.findViewById(R.id.receipt_view_holder_is_bill);
        withAttachment = itemView.findViewById(R.id.receipt_view_holder_with_attachment);
        isRepeat = itemView.findViewById(R.id.receipt_view_holder_repeat);
        downloadStatus = itemView.findViewById(R.id.receipt_view_holder_download_status);
        category = itemView.findViewById(R.id.receipt_view_holder_category);
        background = itemView.findViewById(R.id.receipt_view_holder_bg);
    }

    public void setData(Receipt receipt, boolean isSortByCreatedDate) {
        // Types 1, 2 and 4 show the merchant. Type 3 shows the two accounts as "from->to", for
        // example "Cash->Bank". Any other type shows "None".
        switch (receipt.getType()) {
            case 1:
            case 4:
                merchant.setText(receipt.getMerchant());
                break;
            case 2:
                merchant.setText(receipt.getMerchant());
                break;
            case 3:
                merchant.setText(receipt.getAccount() + "->" + receipt.getAccount1());
                break;
            default:
                merchant.setText("None");
                break;
        }
        // Red marks receipts whose status equals OCR_Not_Processed's status name. The next check
        // can also set red but never resets to black, so running both in this order gives red if
        // either condition holds.
        merchant.setTextColor(itemView.getContext().getResources().getColor(
                Status.OCR_Not_Processed.statusName.equals(receipt.getStatus()) ?
                        R.color.red : R.color.black));
        // Merchant text equal to the not-a-receipt status name, or starting with "Duplicated:",
        // also forces red.
        if (receipt.getMerchant() != null && (receipt.getMerchant().equals(Status.NOT_A_RECEIPT.statusName)
                || receipt.getMerchant().startsWith("Duplicated:")))
            merchant.setTextColor(itemView.getContext().getResources().getColor(R.color.red));

        // Only the row whose id equals AppUtil.OCR_SCANNED_RECEIPT_ID gets the light primary
        // background. Every other row is reset to white, which clears a highlight left from reuse.
        background.setBackgroundResource(receipt.getId().equals(AppUtil.OCR_SCANNED_RECEIPT_ID) ? R.color.color_primary_light : R.color.white);

        // When sorting by created date, the label is prefixed with the "created" string and shows
        // the created date; otherwise it shows the receipt date. Either date is converted from UTC
        // to local time and printed as day name, month, day and year.
        receiptDate.setText(
                (isSortByCreatedDate ? itemView.getContext().getString(R.string.key_created) + " " : "")
                        + DateUtil.formatDate(DateUtil.getLocalDateFromUTCDate(isSortByCreatedDate ? receipt.getCreated_date() : receipt.getReceipt_date()), "EEE MMM dd, yyyy"));
        account.setText(receipt.getAccount());
        amount.setText(MoneyUtil.parseToThousand(receipt.getAmount()) + " " + receipt.getCurrencySymbol());
        // Only type 1 amounts are red; all other types use the accent color.
        amount.setTextColor(itemView.getResources().getColor(receipt.getType() != 1 ? R.color.colorAccent : R.color.red));
        type.setImageResource(receipt.getTypeIcon());
        isVerified.setVisibility(receipt.isVerified() ? View.VISIBLE : View.GONE);

        if (receipt.isBill()) {
            isBill.setVisibility(View.VISIBLE);
            if (receipt.isBill_paid()) {
                isBill.setImageResource(R.drawable.icon_is_bill_green);
            } else {
                String billDueDate = receipt.getBill_due_date();
                if (billDueDate == null) {
                    isBill.setImageResource(R.drawable.icon_is_bill_grey);
                } else {
                    // grey when the due date is more than a week away, red otherwise
                    Calendar c = Calendar.getInstance();
                    // The cutoff is now plus one week. A due date ten days ahead falls after it
                    // and stays grey. A due date three days ahead, or one already past, turns red.
                    c.add(Calendar.WEEK_OF_YEAR, 1);
                    if (DateUtil.getDatefromString(billDueDate).after(c.getTime())) {
                        isBill.setImageResource(R.drawable.icon_is_bill_grey);
                    } else {
                        isBill.setImageResource(R.drawable.icon_is_bill_red);
                    }
                }
            }
        } else {
            isBill.setVisibility(View.GONE);
        }

        // The three states map to icons: null shows the uploading icon, false shows the failure
        // icon, and true hides the indicator.
        Boolean isReceiptDownloaded = receipt.getClearDownloadStatus();
        if (isReceiptDownloaded == null) {
            downloadStatus.setVisibility(View.VISIBLE);
            downloadStatus.setImageResource(R.drawable.icon_is_uploading);
        } else if (!isReceiptDownloaded) {
            downloadStatus.setVisibility(View.VISIBLE);
            downloadStatus.setImageResource(R.drawable.icon_upload_fail);
        } else
            downloadStatus.setVisibility(View.GONE);
        if (receipt.isWith_attachment()) {
            withAttachment.setVisibility(View.VISIBLE);
            List<Attachment> attachments = RealmUtils.getAttachmentsByReceiptId(receipt.getId(), true);
            // Starts as true, so an empty attachment list ends grey. The loop stops at the first
            // attachment that is pending (null) or failed (false). For example, states true,
            // false, null give false and a red icon.
            Boolean isAttachmentDownloaded = true;
            for (Attachment receiptAttachment : attachments) {
                Boolean status = receiptAttachment.getClearDownloadStatus();
                if (status == null) {
                    isAttachmentDownloaded = null;
                    break;
                }
                if (!status) {
                    isAttachmentDownloaded = false;
                    break;
                }
            }
            if (isAttachmentDownloaded == null)
                withAttachment.setImageResource(R.drawable.icon_with_attachment_uploading);
            else if (!isAttachmentDownloaded)
                withAttachment.setImageResource(R.drawable.icon_with_attachment_red);
            else
                withAttachment.setImageResource(R.drawable.icon_with_attachment_grey);
        } else {
            withAttachment.setVisibility(View.GONE);
        }

        isRepeat.setVisibility(receipt.getRepeat_id() != null ? View.VISIBLE : View.GONE);

        // Any exception while fetching the category or reading its color falls back to the orange
        // strip.
        Integer category_id = receipt.getCategory_id();
        try {
            Category cate = RealmUtils.getCategoryById(category_id);
            category.setBackgroundColor(cate.getShowColor());
        } catch (Exception e) {
            category.setBackgroundResource(R.color.orange_normal);
        }
    }
}
