/*
 * Robolectric tests that use the home screen's Receipts tab as a person would, after storing
 * receipts through `ReceiptList` helpers for a freshly signed-in user. They check the rows, the
 * footer totals, the receipt flags read back from Realm, the screens that taps start, and the plan
 * and reports held by `BackendHooks`. Sort, search, date range, created-date listing, swipe menus
 * and export are driven through their own views and dialogs. Changes made from a swipe button are
 * saved and then synced, so `swipe()` first waits until the sync queue is empty. The tall screen
 * keeps every row attached, so `rows()` and `row()` can see all of them.
 */
package com.torrorel.app4android.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.activities.ReceiptDetailEditActivity;
import com.torrorel.app4android.activities.ReceiptDetailViewActivity;
import com.torrorel.app4android.activities.SplitReceiptActivity;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.services.SyncItem;
import com.torrorel.app4android.services.SyncMachine;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import io.realm.Realm;
import standin.BackendHooks;

import static com.torrorel.app4android.Gestures.tapRow;
import static com.torrorel.app4android.fragments.ReceiptList.click;
import static com.torrorel.app4android.fragments.ReceiptList.draft;
import static com.torrorel.app4android.fragments.ReceiptList.idle;
import static com.torrorel.app4android.fragments.ReceiptList.open;
import static com.torrorel.app4android.fragments.ReceiptList.put;
import static com.torrorel.app4android.fragments.ReceiptList.rows;
import static com.torrorel.app4android.fragments.ReceiptList.store;
import static com.torrorel.app4android.fragments.ReceiptList.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The receipt list on the home screen's Receipts tab, used as a person would. A tall screen shows every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ReceiptsFragmentTest {

    /** The row showing {@code merchant} (the first such row). */
    private static View row(ReceiptsFragment list, String merchant) {
        // Searches only attached rows and returns the first whose merchant text is an exact match.
        ViewGroup recycler = list.getView().findViewById(R.id.fragment_receipts_recycler);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView name = recycler.getChildAt(i).findViewById(R.id.receipt_view_holder_merchant);
            if (name != null && name.getText().toString().equals(merchant)) {
                return recycler.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + merchant);
    }

    /** The labels of the buttons a swipe on the row of {@code merchant} uncovers. */
    private static List<String> buttons(ReceiptsFragment list, String merchant) {
        // Each child of the `swipe_right` menu is a button whose first child holds its label.
        ViewGroup menu = row(list, merchant).findViewById(R.id.swipe_right);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            names.add(((TextView) ((ViewGroup) menu.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return names;
    }

    /**
     * Drags the row of {@code merchant} leftwards by the width of its buttons and taps {@code button}.
     * First waits until the sync machine is idle, so that no earlier upload saves its older copy over the tap's change.
     * While another row still counts as open, the list spends a drag on closing it: then the drag is made again.
     */
    private static void swipe(ReceiptsFragment list, String merchant, String button) {
        // Waits until the sync machine is empty and no `SyncItem` is left in Realm.
        Users.await(() -> SyncMachine.getInstance().isEmpty() && !syncItemStored());
        View recycler = list.getView().findViewById(R.id.fragment_receipts_recycler);
        SwipeMenuLayout row = (SwipeMenuLayout) row(list, merchant);
        ViewGroup menu = row.findViewById(R.id.swipe_right);
        // The drag starts 5 px inside the list's right edge, level with the middle of the row.
        float x = recycler.getWidth() - 5f;
        float y = row.getTop() + row.getHeight() / 2f;
        // At most two drags, and the second only when the first was spent closing another row's
        // menu.
        for (int tries = 0; tries < 2 && !row.isMenuOpen(); tries++) {
            long t = SystemClock.uptimeMillis();
            recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) {
                // Ten steps of a tenth of the menu width, 50 ms apart: a 300 px menu moves 30 px
                // per step and 300 px in all.
                recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x - menu.getWidth() * i / 10f, y, 0));
            }
            recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x - menu.getWidth(), y, 0));
            idle();
        }
        // Labels change with the receipt's state, Verified to Unverified for example, so the
        // button's position is looked up again by its label.
        menu.getChildAt(buttons(list, merchant).indexOf(button)).performClick();
        idle();
    }

    /** Whether a sync item is stored, asked without copying it out of the store. */
    private static boolean syncItemStored() {
        // Opens the default Realm on this thread and closes it once the query is answered.
        Realm realm = Realm.getDefaultInstance();
        boolean stored = realm.where(SyncItem.class).findFirst() != null;
        realm.close();
        return stored;
    }

    private static void confirm() {
        // Presses the positive button of the last alert dialog shown, then idles so its action
        // runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void sortIsKeptOrderFlipsSearchNarrowsAndFooterTotalsInMainCurrency() {
        Intent home = Users.signIn("sam@example.com");
        Date today = new Date();
        Receipt cafe = put("Cafe", 1, 12.5, "USD", today, "Food");
        put("Boss", 2, 92, "EUR", today, "Salary");                     // 100 USD, the main currency
        put("Deli", 1, 30, "USD", today, "Food->Groceries");
        Receipt refund = draft("Cafe back", 4, 2.5, "USD", today, "Food");
        // Linking through `ref_receipt_id` makes this entry a refund of the Cafe receipt.
        refund.setRef_receipt_id(cafe.getId());
        store(refund);
        ReceiptsFragment list = open(home);
        // Four receipts; the euro salary is counted in the main currency for the gain.
        assertEquals("4 receipts", text(list, R.id.receipts_list_footer_total));
        assertEquals("100.00", text(list, R.id.receipts_list_footer_gain));
        assertEquals("40.00", text(list, R.id.receipts_list_footer_loss));   // 12.50 + 30 - 2.50

        click(list, R.id.fragment_receipts_sort);
        // Item 3 of the sort dialog is Amount.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);   // Amount
        idle();
        assertEquals("Sort by: Amount", text(list, R.id.fragment_receipts_sort));
        // Sorted by amount, largest first.
        assertEquals(Arrays.asList("Boss 92.00 €", "Deli 30.00 $", "Cafe 12.50 $", "Cafe back 2.50 $"), rows(list));
        // The sort-direction toggle reverses the same order.
        click(list, R.id.fragment_receipts_sort_by);
        assertEquals(Arrays.asList("Cafe back 2.50 $", "Cafe 12.50 $", "Deli 30.00 $", "Boss 92.00 €"), rows(list));

        // A new home screen from the same sign-in still shows Amount and its order, so the sort
        // choice is saved, not kept only in the view.
        list = open(home);                                               // the app opened again
        assertEquals("Sort by: Amount", text(list, R.id.fragment_receipts_sort));
        assertEquals("Boss 92.00 €", rows(list).get(0));

        click(list, R.id.img_receipt_search);
        ((TextView) list.getView().findViewById(R.id.fragment_receipts_search_edit_text)).setText("cafe");
        idle();
        assertEquals(Arrays.asList("Cafe 12.50 $", "Cafe back 2.50 $"), rows(list));
        assertEquals("2 receipts", text(list, R.id.receipts_list_footer_total));
        // Cancelling the search brings all four rows back.
        click(list, R.id.fragment_receipts_search_cancel);
        assertEquals(4, rows(list).size());
    }

    @Test
    public void dateRangeAndCreatedDateChooseTheReceiptsShown() {
        Intent home = Users.signIn("dan@example.com");
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // The receipt date falls last month, while the created date is today.
        put("Old", 1, 5, "USD", lastMonth.getTime(), "Food");            // entered today
        put("New", 1, 7, "USD", new Date(), "Food");
        ReceiptsFragment list = open(home);
        // The list starts on this month by receipt date, so only New is shown.
        assertEquals("This month", text(list, R.id.tv_title_date_range));
        assertEquals(Arrays.asList("New 7.00 $"), rows(list));

        ViewGroup listBy = list.getView().findViewById(R.id.fragment_receipts_single_selection);
        // Listing by created date shows both receipts, each date line starting with "Created ".
        listBy.getChildAt(1).performClick();                             // Created date
        idle();
        assertEquals(2, rows(list).size());
        assertTrue(((TextView) row(list, "Old").findViewById(R.id.receipt_view_holder_receipt_date)).getText().toString().startsWith("Created "));

        listBy.getChildAt(0).performClick();                             // Receipt date
        click(list, R.id.ll_date_range);
        View dialog = ((android.support.v4.app.DialogFragment) list.getFragmentManager().findFragmentByTag("dateRangeDialog")).getView();
        // One row down on the range wheel moves from this month to last month.
        tapRow(dialog.findViewById(R.id.wv_date_range), 1);              // this month -> last month
        dialog.findViewById(R.id.tv_yes).performClick();
        idle();
        assertEquals("Last month", text(list, R.id.tv_title_date_range));
        assertEquals(Arrays.asList("Old 5.00 $"), rows(list));
    }

    @Test
    public void swipeButtonsMarkVerifiedAndPaidTrashAndRestore() {
        Intent home = Users.signIn("eve@example.com");
        Date today = new Date();
        Receipt cafe = put("Cafe", 1, 12.5, "USD", today, "Food");
        Receipt power = draft("Power", 1, 40, "USD", today, "Office");
        power.setBill(true);
        store(power);
        Receipt market = draft("Market", 1, 20, "USD", today, "Food");
        market.setStatus(Status.Split.statusName);
        store(market);
        // The split Market receipt gets two parts, 8 + 12 = 20, each linked back to it.
        for (double part : new double[]{8, 12}) {
            Receipt child = draft("Market part", 1, part, "USD", today, "Food");
            child.setRef_receipt_id(market.getId());
            store(child);
        }
        ReceiptsFragment list = open(home);

        // An ordinary expense offers four buttons; the bill below offers Paid in place of Refund
        // and Split, and a split part offers Restore.
        assertEquals(Arrays.asList("Refund", "Split", "Verified", "Trash"), buttons(list, "Cafe"));
        swipe(list, "Cafe", "Verified");
        // The flag is read back from Realm, not from the row.
        assertTrue(RealmUtils.getReceiptById(cafe.getId()).isVerified());
        assertEquals(View.VISIBLE, row(list, "Cafe").findViewById(R.id.receipt_view_holder_is_verified).getVisibility());
        // Once verified, the same button reads Unverified.
        swipe(list, "Cafe", "Unverified");
        assertFalse(RealmUtils.getReceiptById(cafe.getId()).isVerified());

        assertEquals(Arrays.asList("Paid", "Verified", "Trash"), buttons(list, "Power"));
        swipe(list, "Power", "Paid");
        assertTrue(RealmUtils.getReceiptById(power.getId()).isBill_paid());
        swipe(list, "Power", "Unpaid");
        assertFalse(RealmUtils.getReceiptById(power.getId()).isBill_paid());

        swipe(list, "Cafe", "Trash");
        confirm();
        // Shown before: Cafe, Power and the two Market parts, the split Market itself not being
        // listed; after trashing Cafe, three remain.
        assertEquals("3 receipts", text(list, R.id.receipts_list_footer_total));
        Users.await(() -> RealmUtils.getReceiptById(cafe.getId()) == null);   // its removal synced

        assertEquals(Arrays.asList("Restore", "Verified", "Trash"), buttons(list, "Market part"));
        // Restoring a part sets the split receipt back to Normal, so Market returns and its parts
        // leave the list.
        swipe(list, "Market part", "Restore");                           // undoes the split
        confirm();
        assertEquals(Status.Normal.statusName, RealmUtils.getReceiptById(market.getId()).getStatus());
        // Compared as sets, so the rows' order does not matter.
        assertEquals(new TreeSet<>(Arrays.asList("Market 20.00 $", "Power 40.00 $")), new TreeSet<>(rows(list)));
    }

    @Test
    public void rowsOpenEditOrViewAndRefundAndSplitOpenTheirScreens() {
        Intent home = Users.signIn("rob@example.com");
        Receipt cafe = put("Cafe", 1, 12.5, "USD", new Date(), "Food");
        Receipt done = draft("Done", 1, 9, "USD", new Date(), "Food");
        done.setVerified(true);
        store(done);
        ReceiptsFragment list = open(home);
        ShadowActivity screen = shadowOf(list.getActivity());
        // Drops whatever opening the home screen started, so the next reads come from the taps
        // below.
        screen.clearNextStartedActivities();

        row(list, "Cafe").findViewById(R.id.receipt_view_holder_bg).performClick();
        // Rows and swipe buttons start their screens for a result.
        Intent next = screen.getNextStartedActivityForResult().intent;
        assertEquals(ReceiptDetailEditActivity.class.getName(), next.getComponent().getClassName());
        // An unverified row opens the editor, with the receipt id in "id" and "EXPENSE" in "data".
        assertEquals(cafe.getId() + " EXPENSE", next.getStringExtra("id") + " " + next.getStringExtra("data"));

        row(list, "Done").findViewById(R.id.receipt_view_holder_bg).performClick();
        next = screen.getNextStartedActivityForResult().intent;
        // A verified row opens the view screen instead of the editor.
        assertEquals(ReceiptDetailViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(done.getId(), next.getStringExtra("id"));

        swipe(list, "Cafe", "Refund");
        next = screen.getNextStartedActivityForResult().intent;
        assertEquals(ReceiptDetailEditActivity.class.getName(), next.getComponent().getClassName());
        // Refund opens the editor on the same receipt, with "REFUND" in "data".
        assertEquals(cafe.getId() + " REFUND", next.getStringExtra("id") + " " + next.getStringExtra("data"));

        swipe(list, "Cafe", "Split");
        next = screen.getNextStartedActivityForResult().intent;
        // Split opens the split screen with the receipt id.
        assertEquals(SplitReceiptActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(cafe.getId(), next.getStringExtra("id"));
    }

    /** The message of the dialog shown under {@code tag}, which is then closed with its OK button. */
    private static String dialog(ReceiptsFragment list, String tag) {
        View dialog = ((DialogFragment) list.getFragmentManager().findFragmentByTag(tag)).getView();
        // Reads the message before OK is pressed, since pressing it closes the dialog.
        String message = ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
        dialog.findViewById(R.id.btnOk).performClick();
        idle();
        return message;
    }

    private static void export(ReceiptsFragment list, int choice) {
        click(list, R.id.img_receipt_export);
        ((DialogFragment) list.getFragmentManager().findFragmentByTag("ExportDialog")).getView().findViewById(choice).performClick();
        idle();
    }

    @Test
    public void exportNeedsReceiptsPdfNeedsAPaidPlanAndExcelShowsItsGuide() {
        String email = "liz@example.com";
        Intent home = Users.signIn(email);
        ReceiptsFragment list = open(home);
        // With no receipts the export button shows a no-data dialog, not the export choices.
        click(list, R.id.img_receipt_export);
        assertEquals(list.getString(R.string.export_pdf_no_receipt_warn), dialog(list, "NoDataIntroductionDialog"));

        put("Cafe", 1, 12.5, "USD", new Date(), "Food");
        // The list is opened again so it loads the receipt just stored.
        list = open(home);
        export(list, R.id.tv_export_excel);
        assertEquals(list.getString(R.string.export_excel_guide), dialog(list, "ExcelIntroductionDialog"));
        export(list, R.id.tv_export_pdf);                                // free plan
        // On the free plan, PDF export only shows a guide, and no report is recorded for the user.
        assertEquals(list.getString(R.string.receipt_export_guide), dialog(list, "ExportSuIntroductionDialog"));
        assertEquals(0, BackendHooks.user(email).getAsJsonArray("reports").size());

        // 86,400,000 ms is one day, so the plan runs out 30 days from now.
        BackendHooks.setPlan(email, 8, "Pro", new Date(System.currentTimeMillis() + 30 * 86400000L));
        ReceiptsFragment paid = open(home);                              // the home screen reads the plan
        // Waits until the home screen has saved the new plan into the account settings.
        Users.await(() -> "8".equals(AccountSetting.getValue(AccountSetting.PACKAGE_SUBSCRIBED)));
        export(paid, R.id.tv_export_pdf);
        // The export result dialog appears only after asynchronous work, so the test waits for it.
        Users.await(() -> paid.getFragmentManager().findFragmentByTag("ExportSuIntroductionDialog") != null);
        assertEquals(list.getString(R.string.export_pdf_success), dialog(paid, "ExportSuIntroductionDialog"));
        // A paid plan's PDF export records one report for the user.
        assertEquals(1, BackendHooks.user(email).getAsJsonArray("reports").size());
    }
}
