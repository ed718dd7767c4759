/*
 * Robolectric tests for changing a stored, verified receipt. Each test opens it from the home list
 * in view mode, starts the edit or refund screen from there, and checks the view and the local
 * store afterwards. The edit test waits for the sync queue and checks that the receipt keeps its
 * file id, the refund test checks that a refund can't exceed what remains, and the locale test
 * saves an unchanged total under a comma decimal locale. The tall screen qualifier keeps every
 * detail row laid out, and total at the end sets an amount through the total screen.
 */
package com.torrorel.app4android.activities;

import android.widget.EditText;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.pojos.DownloadStatus;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.services.RealmUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static com.torrorel.app4android.activities.ReceiptScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Editing a stored receipt from its view screen, and refunding part of it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ReceiptDetailEditActivityTest {

    @Test
    public void editFromTheViewIsStoredAndSyncedToTheSameFile() {
        MainActivity main = home("edit.notes@example.com");
        Receipt lunch = expense("Corner Shop", 25);
        lunch.setVerified(true);
        // The file id before the edit, compared at the end to show the edit went to the same file.
        String file = store(lunch).getFileId();
        ReceiptDetailViewActivity view = openFromList(main, "Corner Shop", ReceiptDetailViewActivity.class);
        Users.await(() -> view.findViewById(R.id.nav_img_edit).isEnabled());   // after the refresh from Drive
        view.findViewById(R.id.nav_img_edit).performClick();
        // answer runs the steps on the edit screen started by the edit button; once it returns,
        // the view shows the changed merchant and notes.
        answer(view, ReceiptDetailEditActivity.class, edit -> {
            type(row(shown(edit), "Merchant"), "Corner Deli");
            row(shown(edit), "Notes").performClick();
            answer(edit, NoteEditActivity.class, notes -> {
                ((EditText) notes.findViewById(R.id.activity_note_edit_text)).setText("with receipt");
                notes.findViewById(R.id.base_header_action).performClick();
            });
            edit.findViewById(R.id.nav_img_done).performClick();
            Users.await(edit::isFinishing);
        });
        assertEquals("Corner Deli", ((TextView) view.findViewById(R.id.fragment_new_receipt_payer)).getText().toString());
        assertEquals("with receipt", value(row(shown(view), "Notes")));
        Users.await(() -> RealmUtils.getReceiptById(lunch.getId()).getDownloadStatus() == DownloadStatus.ALL_SYNCED);
        Receipt stored = RealmUtils.getReceiptById(lunch.getId());
        assertEquals("with receipt", stored.getNotes());
        assertEquals(file, stored.getFileId());
    }

    @Test
    public void refundMayNotExceedWhatRemains() {
        MainActivity main = home("edit.refund@example.com");
        Receipt lunch = expense("Corner Shop", 25);
        lunch.setVerified(true);
        store(lunch);
        ReceiptDetailViewActivity view = openFromList(main, "Corner Shop", ReceiptDetailViewActivity.class);
        // The refund button opens the edit screen for a refund of this receipt.
        view.findViewById(R.id.lout_receipt_refund).performClick();
        answer(view, ReceiptDetailEditActivity.class, refund -> {
            total(refund, "10");
            refund.findViewById(R.id.nav_img_done).performClick();
        });
        // A refund of 10 marks the original as Refunded and stores a separate receipt, found by
        // its reference to the original, that holds the 10.
        assertEquals(Status.Refunded.statusName, RealmUtils.getReceiptById(lunch.getId()).getStatus());
        Users.await(() -> RealmUtils.getReceiptByRefId(lunch.getId(), true).size() == 1);
        assertEquals(10.0, RealmUtils.getReceiptByRefId(lunch.getId(), true).get(0).getAmount(), 0.001);

        // 15 remain: a refund of 20 is refused.
        view.findViewById(R.id.lout_receipt_refund).performClick();
        // The screen is built straight from the started intent, so it can be checked while it
        // stays open after the refusal.
        ReceiptDetailEditActivity refund = open(shadowOf(view).getNextStartedActivityForResult().intent, ReceiptDetailEditActivity.class);
        total(refund, "20");
        refund.findViewById(R.id.nav_img_done).performClick();
        // 25 less the 10 already refunded leaves 15, so 20 is refused with the invalid-total
        // toast, the screen stays open and no second refund is stored.
        assertEquals(refund.getString(R.string.invalid_total), ShadowToast.getTextOfLatestToast());
        assertFalse(refund.isFinishing());
        assertEquals(1, RealmUtils.getReceiptByRefId(lunch.getId(), true).size());
    }

    @Test
    public void totalScreenKeepsTheAmountsInACommaDecimalLocale() {
        // The default locale applies to the whole JVM, so the previous one is kept and put back in
        // finally for later tests.
        Locale before = Locale.getDefault();
        // In the German locale the decimal separator is a comma.
        Locale.setDefault(Locale.GERMANY);
        try {
            MainActivity main = home("edit.locale@example.com");
            Receipt lunch = expense("Corner Shop", 25);
            lunch.setVerified(true);
            store(lunch);
            ReceiptDetailViewActivity view = openFromList(main, "Corner Shop", ReceiptDetailViewActivity.class);
            Users.await(() -> view.findViewById(R.id.nav_img_edit).isEnabled());   // after the refresh from Drive
            view.findViewById(R.id.nav_img_edit).performClick();
            answer(view, ReceiptDetailEditActivity.class, edit -> {
                row(shown(edit), "Total").performClick();
                answer(edit, TotalActivity.class, total -> {
                    // The stored 25 is shown with a comma as 25,00.
                    assertEquals("Total = 25,00", ((TextView) total.findViewById(R.id.base_header_title)).getText().toString());
                    total.findViewById(R.id.base_header_action).performClick();   // unchanged
                });
                edit.findViewById(R.id.nav_img_done).performClick();
                Users.await(edit::isFinishing);
            });
            // Saving with the total unchanged keeps 25, so the comma-formatted amount was read
            // back as the same value.
            assertEquals(25.0, RealmUtils.getReceiptById(lunch.getId()).getAmount(), 0.001);
        } finally {
            Locale.setDefault(before);
        }
    }

    /** Sets the total on an edit screen through its total screen. */
    private static void total(ReceiptDetailEditActivity edit, String amount) {
        // The Total row opens the total screen; the base amount is set there and confirmed with
        // the header action.
        row(shown(edit), "Total").performClick();
        answer(edit, TotalActivity.class, total -> {
            ((EditText) total.findViewById(R.id.activity_total_amount_base)).setText(amount);
            total.findViewById(R.id.base_header_action).performClick();
        });
    }
}
