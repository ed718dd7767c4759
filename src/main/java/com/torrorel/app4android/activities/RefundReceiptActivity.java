/*
 * Creates a refund entry for a receipt. It loads the original receipt by the "id" extra and sums
 * the amounts of existing type-4 receipts that reference it, then shows what is left. On the
 * header action it clones the original into a new type-4 receipt, marks the original Refunded,
 * saves both and queues both for sync. It returns 101 to the caller.
 */
package com.torrorel.app4android.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.pojos.DownloadStatus;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.services.GsonFactory;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.services.SyncAction;
import com.torrorel.app4android.services.SyncItem;
import com.torrorel.app4android.services.SyncMachine;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.Extras;
import com.torrorel.app4android.utils.UIUtil;
import com.torrorel.app4android.widgets.BaseHeader;

import io.realm.Realm;

public class RefundReceiptActivity extends BaseActivity {

    /**
     * The sum of the refund amounts already recorded against the original receipt.
     */
    private double otherTotal = 0;
    private BaseHeader baseHeader;
    private TextView tvAmountLeft;
    private Receipt original;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_receipt);
        tvAmountLeft = findViewById(R.id.activity_refund_receipt_text);
        baseHeader = findViewById(R.id.activity_refund_receipt_edit_base_header);
        baseHeader.setTitle(R.string.receipt_detail_item_refund);
        String id = getIntent().getStringExtra("id");
        original = RealmUtils.getReceiptById(id);
        // Example: for an original of 50 with earlier refunds of 20 and 10, otherTotal is 30 and
        // 20 is left. With no earlier refunds the Realm sum is 0, so the full amount is left.
        otherTotal = getOtherTotal(id);
        double amountLeft = original.getAmount() - otherTotal;
        tvAmountLeft.setText("*****you have " + amountLeft + " left");
        baseHeader.setOnActionClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Serialising and parsing through JSON gives a separate copy, so the changes below
                // touch only the new record and not the original.
                Receipt refundOne = GsonFactory.gson.fromJson(GsonFactory.gson.toJson(original), Receipt.class);
                refundOne.setId(UIUtil.getUUID());
                // Type 4 is the same type getOtherTotal filters on, so this record counts toward
                // later totals for the original.
                refundOne.setType(4);
                refundOne.setRef_receipt_id(original.getId());
                refundOne.setStatus(Status.Normal.statusName);
                refundOne.setAmount(amountLeft);
                // The clone starts with no file and with a status marking it as new for sync.
                refundOne.setFileId(null);
                refundOne.setDownloadStatus(DownloadStatus.ALL_CREATE);
                refundOne.setLast_modified_date(DateUtil.getCurrentUTCDate());
                //update original one
                original.setStatus(Status.Refunded.statusName);
                // Only a fully synced original is flagged for an update. Other download states are
                // left as they are.
                if (original.getDownloadStatus() == DownloadStatus.ALL_SYNCED) {
                    original.setDownloadStatus(DownloadStatus.RECEIPT_READY_TO_UPDATE);
                }
                original.setLast_modified_date(DateUtil.getCurrentUTCDate());
                // Both records are saved before they are queued, so the sync machine finds them by
                // id.
                RealmUtils.addOrUpdate(refundOne);
                RealmUtils.addOrUpdate(original);
                //trigger sync
                SyncMachine.getInstance().add(new SyncItem(refundOne.getId(), SyncAction.RECEIPT_SYNC));
                SyncMachine.getInstance().add(new SyncItem(original.getId(), SyncAction.RECEIPT_SYNC));
                setResult(Extras.Code.ReponseOK);
                finish();
            }
        });
    }

    private double getOtherTotal(String id) {
        Realm realm = Realm.getDefaultInstance();
        // Counts only type-4 receipts whose ref_receipt_id equals the given id. The Realm instance
        // is closed once the sum has been read.
        double total = realm.where(Receipt.class).equalTo("ref_receipt_id", id).equalTo("type", Integer.valueOf(4)).findAll().sum("amount").doubleValue();
        realm.close();
        return total;
    }
}
