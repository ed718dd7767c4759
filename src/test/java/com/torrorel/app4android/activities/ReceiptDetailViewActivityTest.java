/*
 * Robolectric tests for a stored receipt opened from the home list in view mode. The first test
 * checks what the view shows and that its image opens the attachment viewer with the stored photo.
 * The second checks that the total's currency can't be changed from this screen, and the third
 * deletes a receipt and then a split part. Receipts are put in place with the store helper before
 * the list is opened.
 */
package com.torrorel.app4android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.services.RealmUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

import static com.torrorel.app4android.activities.ReceiptScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A stored receipt opened from the list in view mode: its photos, delete, and restore of a split. A tall screen shows every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ReceiptDetailViewActivityTest {

    @Test
    public void viewShowsTheReceiptAndOpensItsPhotos() throws Exception {
        MainActivity main = home("view.photos@example.com");
        Receipt lunch = expense("Corner Shop", 25);
        lunch.setVerified(true);                      // verified receipts open in view mode
        store(lunch, photo());
        ReceiptDetailViewActivity view = openFromList(main, "Corner Shop", ReceiptDetailViewActivity.class);
        assertEquals("Corner Shop", ((TextView) view.findViewById(R.id.fragment_new_receipt_payer)).getText().toString());
        // The total is shown with two decimals.
        assertEquals("25.00", value(row(shown(view), "Total")));

        view.findViewById(R.id.fragment_new_receipt_image).performClick();
        // The image click starts the viewer with the photo paths in the data extra; the one stored
        // photo must exist on disk, and the viewer's pager gets one page.
        Intent photos = shadowOf(view).getNextStartedActivity();
        ArrayList<String> paths = photos.getStringArrayListExtra("data");
        assertEquals(1, paths.size());
        assertTrue(new File(paths.get(0)).exists());
        AttachmentViewerActivity viewer = open(photos, AttachmentViewerActivity.class);
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.attachment_viewer_pager)).getAdapter().getCount());
    }

    @Test
    public void tappingTheTotalsCurrencyInViewModeOpensNothing() {
        MainActivity main = home("view.currency@example.com");
        Receipt lunch = expense("Corner Shop", 25);
        lunch.setVerified(true);
        store(lunch);
        ReceiptDetailViewActivity view = openFromList(main, "Corner Shop", ReceiptDetailViewActivity.class);
        View currency = row(shown(view), "Total").findViewById(R.id.receipt_detail_item_currency);
        assertTrue(currency.isShown());
        // Read before the click, so a newly started activity would show up as a different object.
        Intent lastStarted = shadowOf(view).peekNextStartedActivity();
        currency.performClick();
        idle();
        assertSame(lastStarted, shadowOf(view).peekNextStartedActivity());   // no currency picker opened
        assertFalse(view.isFinishing());
    }

    @Test
    public void deleteRemovesTheReceiptAndDeletingASplitPartRestoresTheParent() {
        MainActivity main = home("view.delete@example.com");
        Receipt kiosk = expense("Kiosk", 5);
        kiosk.setVerified(true);
        store(kiosk);
        Receipt parent = expense("Corner Shop", 25);
        // The parent is marked Split, and two parts of 10 and 15 point to it by id, adding up to
        // its 25.
        parent.setStatus(Status.Split.statusName);
        store(parent);
        for (double part : new double[]{10, 15}) {
            Receipt split = expense("Corner Shop", part);
            split.setRef_receipt_id(parent.getId());
            store(split);
        }

        ReceiptDetailViewActivity view = openFromList(main, "Kiosk", ReceiptDetailViewActivity.class);
        view.findViewById(R.id.nav_img_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The amount is formatted as a double, hence 5.0 in the message.
        assertEquals("Delete the expense at Kiosk of 5.0?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(view.isFinishing());
        // Deleting finishes the view with result code 101.
        assertEquals(101, shadowOf(view).getResultCode());
        // The sync queue trashes it on Drive and drops it here.
        Users.await(() -> RealmUtils.getReceiptById(kiosk.getId()) == null);

        // The Corner Shop receipt opened here is one of the parts, as the split-part message below
        // shows.
        ReceiptDetailViewActivity part = openFromList(main, "Corner Shop", ReceiptDetailViewActivity.class);
        part.findViewById(R.id.nav_img_delete).performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(part.getString(R.string.delete_regular_split_receipt), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting one part puts the parent back to Normal and removes both parts, not only the
        // one deleted.
        assertEquals(Status.Normal.statusName, RealmUtils.getReceiptById(parent.getId()).getStatus());
        assertEquals(0, RealmUtils.getReceiptByRefId(parent.getId(), false).size());
    }
}
