/*
 * Tests the split screen reached from a stored receipt's view screen. Each test stores a verified
 * 25 expense, opens it from the list, taps split, and fills parts through the amount and category
 * screens, which are answered with ReceiptScreens.answer(). Pressing the header action validates
 * the parts: a refusal shows the IntroductionDialog with a message and stores nothing. The
 * accepted case instead marks the receipt as split and stores one receipt per part, each linked to
 * it by ref id.
 */
package com.torrorel.app4android.activities;

import android.view.ViewGroup;
import android.widget.EditText;

import com.torrorel.android.R;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.category.views.CategorySelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.torrorel.app4android.activities.ReceiptScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splitting a stored receipt into parts, from its view screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SplitReceiptActivityTest {

    @Test
    public void partsNeedACategoryEachAndMustAddUpToTheReceipt() {
        MainActivity main = home("split.parts@example.com");
        Receipt lunch = expense("Corner Shop", 25);
        // The split screen opens with two parts.
        SplitReceiptActivity split = openSplit(main, lunch);

        amount(split, 0, "10");
        amount(split, 1, "10");
        // Both parts are 10, but the second one still has no category.
        split.findViewById(R.id.base_header_action).performClick();   // the second part has no category
        assertEquals(split.getString(R.string.receipt_split_error_category_empty), answerDialog(split, "IntroductionDialog", true));
        part(split, 1).findViewById(R.id.split_data_view_holder_category).performClick();
        // Picking a category is another screen started for a result.
        answer(split, CategorySelectionActivity.class, screen -> tap(screen, "Transport"));
        split.findViewById(R.id.base_header_action).performClick();   // 20 of 25
        assertEquals(split.getString(R.string.receipt_split_error_available_amount_not_equal_0), answerDialog(split, "IntroductionDialog", true));
        // No part has been stored after a refusal.
        assertTrue(RealmUtils.getReceiptByRefId(lunch.getId(), false).isEmpty());

        // Raising the second part to 15 brings the total to 10 + 15 = 25, the whole receipt.
        amount(split, 1, "15");
        split.findViewById(R.id.base_header_action).performClick();
        assertTrue(split.isFinishing());
        assertEquals(101, shadowOf(split).getResultCode());
        // The original receipt stays stored but its status becomes Split.
        assertEquals(Status.Split.statusName, RealmUtils.getReceiptById(lunch.getId()).getStatus());
        List<Receipt> parts = RealmUtils.getReceiptByRefId(lunch.getId(), false);
        assertEquals(2, parts.size());
        for (Receipt part : parts) {
            // The 10 part shows Food without one being picked; the 15 part shows the Transport
            // chosen above, and each keeps the receipt's merchant.
            assertEquals(part.getAmount() == 10 ? "Food" : "Transport", part.getCategory());
            assertEquals(lunch.getMerchant(), part.getMerchant());
        }
        // The stored parts add up to the receipt's 25, within a tolerance for double rounding.
        assertEquals(25.0, parts.get(0).getAmount() + parts.get(1).getAmount(), 0.001);
    }

    @Test
    public void aZeroFirstPartIsRefusedEvenWhenTheLastPartTakesTheWholeAmount() {
        MainActivity main = home("split.zero@example.com");
        Receipt lunch = expense("Corner Shop", 25);
        SplitReceiptActivity split = openSplit(main, lunch);

        part(split, 1).findViewById(R.id.split_data_view_holder_category).performClick();
        answer(split, CategorySelectionActivity.class, screen -> tap(screen, "Transport"));
        // The first part at 0 and the second at 25 match the total exactly, yet the zero part is
        // refused.
        amount(split, 1, "25");                                        // the first part stays at 0
        split.findViewById(R.id.base_header_action).performClick();
        assertEquals(split.getString(R.string.receipt_split_error_equal_0), answerDialog(split, "IntroductionDialog", true));
        assertFalse(split.isFinishing());
        assertTrue(RealmUtils.getReceiptByRefId(lunch.getId(), false).isEmpty());
        // The receipt itself stays Normal after the refusal.
        assertEquals(Status.Normal.statusName, RealmUtils.getReceiptById(lunch.getId()).getStatus());
    }

    /** Stores the receipt as verified and opens its split screen from its view screen. */
    private static SplitReceiptActivity openSplit(MainActivity main, Receipt receipt) {
        // Marked verified before storing, since the split is opened from the view screen of the
        // stored receipt.
        receipt.setVerified(true);
        store(receipt);
        ReceiptDetailViewActivity view = openFromList(main, receipt.getMerchant(), ReceiptDetailViewActivity.class);
        view.findViewById(R.id.lout_receipt_split).performClick();
        // The view screen starts the split screen for a result, which openSplit builds and
        // returns.
        return open(shadowOf(view).getNextStartedActivityForResult().intent, SplitReceiptActivity.class);
    }

    private static ViewGroup part(SplitReceiptActivity split, int index) {
        // Idles first, so the list holds its part rows before a child is taken by index.
        idle();
        return (ViewGroup) ((ViewGroup) split.findViewById(R.id.activity_split_receipt_list)).getChildAt(index);
    }

    private static void amount(SplitReceiptActivity split, int index, String amount) {
        // Tapping a part's amount opens the total screen for a result.
        part(split, index).findViewById(R.id.split_data_view_holder_amount).performClick();
        answer(split, TotalActivity.class, total -> {
            ((EditText) total.findViewById(R.id.activity_total_amount_base)).setText(amount);
            // The header action confirms the typed amount and closes the total screen, which
            // answer() requires.
            total.findViewById(R.id.base_header_action).performClick();
        });
    }
}
