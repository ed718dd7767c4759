/*
 * Robolectric tests for the previews screen that follows a scan, built on the scan test's sign-in,
 * home and photo helpers. preview opens the screen the way the scan screen does, and
 * retakeOrAttach goes through the retake menu to the camera screen and back, so a test can build a
 * set of pages, edit them and submit. submit, which other tests use as well, returns the id of the
 * receipt a submit stores. The tests check page counts, bitmap sizes after rotating and cropping,
 * what a submit stores and queues, and whether a scan is charged locally and on the backend.
 */
package com.torrorel.app4android.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.fragments.ReceiptPreviewsFragment;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Attachment;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.services.SyncAction;
import com.torrorel.app4android.services.SyncItem;
import com.torrorel.app4android.utils.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.BackendHooks;

import static com.torrorel.app4android.activities.ReceiptScanActivityTest.giveScans;
import static com.torrorel.app4android.activities.ReceiptScanActivityTest.home;
import static com.torrorel.app4android.activities.ReceiptScanActivityTest.idle;
import static com.torrorel.app4android.activities.ReceiptScanActivityTest.next;
import static com.torrorel.app4android.activities.ReceiptScanActivityTest.photo;
import static com.torrorel.app4android.activities.ReceiptScanActivityTest.plan;
import static com.torrorel.app4android.activities.ReceiptScanActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The previews screen a scan opens: retake, attach, delete, crop, rotate and submit. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPreviewsActivityTest {

    /** Opens the previews screen for the photos the way the scan screen does. */
    static ReceiptPreviewsActivity preview(MainActivity main, String... photos) {
        // open starts the screen from main; the started intent is then used to build and set up
        // the activity, since Robolectric does not launch started activities by itself.
        ReceiptPreviewsActivity.open(main, new ArrayList<>(Arrays.asList(photos)), false);
        ReceiptPreviewsActivity preview = Robolectric.buildActivity(ReceiptPreviewsActivity.class,
                next(main, ReceiptPreviewsActivity.class)).setup().get();
        // Lets the pages load before the caller reads them.
        idle();
        return preview;
    }

    /** Submits the photos from the previews screen; the id of the receipt that is stored. */
    public static String submit(MainActivity main, String... photos) {
        // Ids of the receipts stored before the submit, so the new one can be told apart
        // afterwards.
        Set<String> before = new HashSet<>();
        for (Receipt receipt : RealmUtils.getList(Receipt.class)) {
            before.add(receipt.getId());
        }
        ReceiptPreviewsActivity preview = preview(main, photos);
        preview.findViewById(R.id.activity_preview_receipt_tv_submit).performClick();
        Users.await(preview::isFinishing);
        for (Receipt receipt : RealmUtils.getList(Receipt.class)) {
            // The first receipt not seen before is returned; if none appeared, the AssertionError
            // below fails the test.
            if (!before.contains(receipt.getId())) {
                return receipt.getId();
            }
        }
        throw new AssertionError("no receipt stored");
    }

    private static ReceiptPreviewsFragment page(ReceiptPreviewsActivity preview, int position) {
        ViewPager pager = preview.findViewById(R.id.activity_preview_receipt_view_pager);
        // The fragment at the position, taken through the adapter's getItem.
        return (ReceiptPreviewsFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static BitmapFactory.Options size(String path) {
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the image bounds are decoded, which fills outWidth and outHeight without loading
        // pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        return size;
    }

    /** Picks Retake (0) or Attach another image (1), takes a photo on the camera screen that opens; its path. */
    private static String retakeOrAttach(ReceiptPreviewsActivity preview, int choice) {
        preview.findViewById(R.id.activity_preview_receipt_retake).performClick();
        // Retake opens a menu, and the choice is the index of the item clicked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        ShadowActivity.IntentForResult request = shadowOf(preview).getNextStartedActivityForResult();
        ReceiptScanActivity camera = Robolectric.buildActivity(ReceiptScanActivity.class, request.intent).setup().get();
        // A camera screen opened from the previews hides its gallery button.
        assertEquals(View.GONE, camera.findViewById(R.id.activity_scan_receipts_iv_gallery).getVisibility());
        camera.findViewById(R.id.activity_scan_receipts_button_capture).performClick();
        Users.await(camera::isFinishing);
        // The camera's result is handed back to the previews screen by hand, because Robolectric
        // doesn't deliver results between separately built activities.
        shadowOf(preview).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
        // The path of the new photo, from the camera's result intent.
        return shadowOf(camera).getResultIntent().getStringExtra("image_path");
    }

    /** Drags the crop frame's lower right corner 40 px up and left. */
    private static void dragCropCorner(View crop, Bitmap bitmap) {
        // The scale fits the bitmap inside the view while keeping its shape, and x and y are the
        // lower right corner of the bitmap centred in the view. For a 400 x 600 view and a 210 x
        // 300 bitmap, scale is min(1.905, 2) = 1.905, so x = (400 + 400) / 2 = 400 and y = (600 +
        // 571.4) / 2 ≈ 585.7.
        float scale = Math.min((float) crop.getWidth() / bitmap.getWidth(), (float) crop.getHeight() / bitmap.getHeight());
        float x = (crop.getWidth() + bitmap.getWidth() * scale) / 2f;
        float y = (crop.getHeight() + bitmap.getHeight() * scale) / 2f;
        // Down at the corner, then a move and an up 40 px up and to the left, at event times 0, 10
        // and 20 ms.
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x - 40, y - 40, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x - 40, y - 40, 0));
    }

    @Test
    public void editedPhotosAreStoredAsAScannedReceiptQueuedForOcrAndTheScanIsCharged() throws Exception {
        Intent signedIn = signIn("preview@example.com");
        // Two scans are given, so a charged submit leaves 1.
        giveScans(2);
        MainActivity main = home(signedIn);
        // Offline: the sync queue keeps what the submit puts in it.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The camera permission lets the camera screen started by retake and attach capture a
        // photo.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ReceiptPreviewsActivity preview = preview(main, photo("a.png", 600, "A"), photo("b.png", 300, "B"));   // 600 x 210, 300 x 210
        // The count shows the current page and the number of pages.
        assertEquals("View 1/2", text(preview, R.id.activity_preview_receipt_tv_count));

        // Retake replaces the first page, so its bitmap takes the retaken photo's width and there
        // are still two pages.
        String retaken = retakeOrAttach(preview, 0);
        assertEquals(size(retaken).outWidth, page(preview, 0).getCurrentBitmap().getWidth());
        // Attach adds a third page and shows it.
        retakeOrAttach(preview, 1);
        assertEquals("View 3/3", text(preview, R.id.activity_preview_receipt_tv_count));
        preview.findViewById(R.id.activity_preview_receipt_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // Delete
        idle();
        // Deleting the shown third page leaves two pages, with the second one shown.
        assertEquals("View 2/2", text(preview, R.id.activity_preview_receipt_tv_count));

        preview.findViewById(R.id.activity_preview_receipt_crop).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.activity_preview_receipt_footer_crop).getVisibility());
        // In crop mode the crop footer takes the place of submit.
        assertEquals(View.GONE, preview.findViewById(R.id.activity_preview_receipt_tv_submit).getVisibility());
        preview.findViewById(R.id.activity_crop_receipt_rotate_right).performClick();
        ReceiptPreviewsFragment second = page(preview, 1);
        // Rotating right turns the second photo from 300 x 210 into 210 x 300.
        assertEquals(210, second.getCurrentBitmap().getWidth());
        // Lets the crop view be laid out, so the width and height that dragCropCorner reads are
        // set.
        idle();
        dragCropCorner(second.getView().findViewById(R.id.fragment_preview_receipt_crop), second.getCurrentBitmap());
        preview.findViewById(R.id.activity_preview_receipt_tv_done).performClick();
        Bitmap edited = second.getCurrentBitmap();
        // The 40 px drag trims both sides, so the result is narrower than 210, shorter than 300,
        // and still taller than it is wide.
        assertTrue(edited.getWidth() < 210 && edited.getHeight() < 300 && edited.getHeight() > edited.getWidth());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.activity_preview_receipt_tv_submit).getVisibility());

        preview.findViewById(R.id.activity_preview_receipt_tv_submit).performClick();
        Users.await(preview::isFinishing);
        // A submit finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        Receipt receipt = null;
        for (Receipt stored : RealmUtils.getList(Receipt.class)) {
            // The submit stores a scanned receipt with the status OCR Not Processed and the
            // ocr_scanning text as its merchant.
            if (stored.isScanned() && "OCR Not Processed".equals(stored.getStatus())) {
                receipt = stored;
            }
        }
        assertEquals(preview.getString(R.string.ocr_scanning), receipt.getMerchant());
        String id = receipt.getId();
        Users.await(() -> RealmUtils.getAttachmentsByReceiptId(id).size() == 2);
        List<Attachment> attachments = RealmUtils.getAttachmentsByReceiptId(id);
        // The second attachment is the cropped page, and its stored file keeps the cropped size.
        BitmapFactory.Options stored = size(new File(FileManager.getAttachmentFolderPath(), attachments.get(1).getAttachmentName()).getPath());
        assertEquals(edited.getWidth(), stored.outWidth);
        assertEquals(edited.getHeight(), stored.outHeight);
        // A receipt sync item for the new receipt is looked for in the queue, where it stays while
        // the device is offline.
        Users.await(() -> {
            for (SyncItem item : RealmUtils.listSyncItems()) {
                if (item.getId().equals(id) && item.getmSyncAction() == SyncAction.RECEIPT_SYNC) {
                    return true;
                }
            }
            return false;
        });
        // The scan is charged: the local count drops from 2 to 1, and the backend's user record
        // shows the same.
        Users.await(() -> AccountSetting.getScanBalanceCount() == 1);
        assertEquals(1, BackendHooks.user("preview@example.com").get("scan_balance").getAsInt());
    }

    @Test
    public void retakeAfterDeletingTheLastPageReplacesThePageLeftShown() throws Exception {
        MainActivity main = home(signIn("preview.delete@example.com"));
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ReceiptPreviewsActivity preview = preview(main, photo("first.png", 600, "F"));
        retakeOrAttach(preview, 1);
        assertEquals("View 2/2", text(preview, R.id.activity_preview_receipt_tv_count));
        // Deletes the attached second page, the last one, leaving page one shown.
        preview.findViewById(R.id.activity_preview_receipt_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // Delete
        idle();
        assertEquals("View 1/1", text(preview, R.id.activity_preview_receipt_tv_count));

        // Retake now replaces the remaining page instead of adding one: the count stays at 1/1,
        // and page 0 has the retaken photo's width.
        String retaken = retakeOrAttach(preview, 0);
        assertEquals("View 1/1", text(preview, R.id.activity_preview_receipt_tv_count));
        assertEquals(size(retaken).outWidth, page(preview, 0).getCurrentBitmap().getWidth());
    }

    @Test
    public void activePaidPlanWithinItsAllowanceIsNotCharged() throws Exception {
        Intent signedIn = signIn("paid@example.com");
        // With this plan active, the submit below is not charged.
        plan("paid@example.com", 10, "Prime Business", 30);
        giveScans(2);
        MainActivity main = home(signedIn);
        submit(main, photo("paid.png", 300, "P"));
        Thread.sleep(2000);   // time for a charge to reach the server, were one sent
        // The backend balance stays at the 2 scans given.
        assertEquals(2, BackendHooks.user("paid@example.com").get("scan_balance").getAsInt());
    }
}
