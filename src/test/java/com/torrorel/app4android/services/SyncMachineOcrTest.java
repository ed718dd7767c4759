/*
 * Robolectric tests that submit a photo from the home screen and wait until the sync queue's OCR
 * step has filled in the stored receipt. The read helper waits for the status to leave "OCR Not
 * Processed" before reading the receipt back, and shows searches the view tree for an exact text.
 * The tests check the merchant, amount and date parsed from printed lines, a blank photo, and a
 * scan that matches a receipt already stored.
 */
package com.torrorel.app4android.services;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorel.app4android.Users;
import com.torrorel.app4android.activities.MainActivity;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.UIUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static com.torrorel.app4android.activities.ReceiptPreviewsActivityTest.submit;
import static com.torrorel.app4android.activities.ReceiptScanActivityTest.home;
import static com.torrorel.app4android.activities.ReceiptScanActivityTest.photo;
import static org.junit.Assert.assertEquals;

/** A submitted scan is read by OCR when the sync queue reaches it. */
@RunWith(RobolectricTestRunner.class)
public class SyncMachineOcrTest {

    /** The receipt once OCR has run on it. */
    private static Receipt read(String id) {
        // This waits until the status is no longer "OCR Not Processed", the status the scan keeps
        // until OCR has run on it.
        Users.await(() -> !"OCR Not Processed".equals(RealmUtils.getReceiptById(id).getStatus()));
        return RealmUtils.getReceiptById(id);
    }

    /**
     * A depth-first walk of the view tree that matches a TextView only on exactly equal text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void scannedReceiptIsFilledFromItsPrintedText() throws Exception {
        MainActivity main = home("ocr@example.com");
        // submit returns the id of the receipt it creates for the photo, and the strings passed in
        // are the lines printed on that photo.
        String id = submit(main, photo("cafe.png", 700, "CORNER CAFE", "03/14/2021", "Coffee 4.50", "TOTAL 12.34"));
        Receipt receipt = read(id);
        assertEquals("Normal", receipt.getStatus());
        assertEquals("CORNER CAFE", receipt.getMerchant());
        assertEquals(12.34, receipt.getAmount(), 1e-9);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The date is formatted in UTC so the local zone cannot move it to another day.
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("2021-03-14", day.format(receipt.getReceipt_date()));
        // The merchant must also appear in the Receipts tab once the list has refreshed.
        Users.await(() -> shows(main.getWindow().getDecorView(), "CORNER CAFE"));   // the Receipts tab
    }

    @Test
    public void blankPhotoIsNotAReceiptAndARepeatIsMarkedDuplicated() throws Exception {
        MainActivity main = home("ocr2@example.com");
        assertEquals("Not A Receipt", read(submit(main, photo("blank.png", 700))).getMerchant());

        Receipt earlier = new Receipt();
        earlier.setId(UIUtil.getUUID());
        earlier.setStatus("Normal");
        earlier.setMerchant("CORNER CAFE");
        earlier.setAmount(12.34);
        // UTC midnight of the same printed date, with the same merchant and amount as the scan
        // below.
        earlier.setReceipt_date(Date.from(Instant.parse("2021-03-14T00:00:00Z")));
        earlier.setCreated_date(DateUtil.getCurrentUTCDate());
        earlier.setLast_modified_date(DateUtil.getCurrentUTCDate());
        RealmUtils.addOrUpdate(earlier);
        String id = submit(main, photo("again.png", 700, "CORNER CAFE", "03/14/2021", "TOTAL 12.34"));
        // The second scan matches the earlier receipt, so OCR prefixes its merchant with
        // "Duplicated: ".
        assertEquals("Duplicated: CORNER CAFE", read(id).getMerchant());
    }
}
