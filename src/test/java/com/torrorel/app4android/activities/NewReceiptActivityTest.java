/*
 * Robolectric tests that drive the add-receipt screen as a user would. Each test opens the screen
 * from a home screen set up for its own address. Most then pick an Expense, Income or Transfer
 * page, fill rows by clicking them and answering the screen or dialog each one starts, tap done,
 * and read back what was stored. Required fields are checked by tapping done too early and reading
 * the dialog or toast that refuses the save. The expense test also waits for the sync queue to
 * mark its receipt fully synced, and pickDate at the end answers the latest date picker.
 */
package com.torrorel.app4android.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.fragments.ReceiptDetailEditModeFragment;
import com.torrorel.app4android.pojos.DownloadStatus;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.ReceiptType;
import com.torrorel.app4android.ui.account.AccountSelectionActivity;
import com.torrorel.app4android.ui.category.views.CategorySelectionActivity;
import com.torrorel.app4android.ui.currency.views.MainCurrencyActivity;
import com.torrorel.app4android.ui.tag.TagSelectionActivity;
import com.torrorel.app4android.utils.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static com.torrorel.app4android.activities.ReceiptScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a receipt by hand from the home screen's Add tab. */
@RunWith(RobolectricTestRunner.class)
public class NewReceiptActivityTest {

    @Test
    public void expenseTakesEachPickersAnswerAndIsStoredAndSynced() {
        NewReceiptActivity add = openAdd(home("add.expense@example.com"));
        ReceiptDetailEditModeFragment page = page(add, "Expense");
        type(row(page, "Merchant"), "Corner Shop");

        // Clicking a row starts its picker screen; answer gets the expected screen class and the
        // steps to take on it, here a base amount of 100 and a first tax.
        row(page, "Total").performClick();
        answer(add, TotalActivity.class, total -> {
            ((EditText) total.findViewById(R.id.activity_total_amount_base)).setText("100");
            total.findViewById(R.id.activity_total_tax1).performClick(); // rate 0: the tax editor opens
            AlertDialog taxDialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) taxDialog.findViewById(R.id.tax_dialog_name)).setText("VAT");
            ((EditText) taxDialog.findViewById(R.id.tax_dialog_rate)).setText("10");
            taxDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the dialog's click be handled before the same tax is clicked again.
            idle();
            // A second click on the tax, which now has a 10% rate, applies it, so the stored
            // receipt carries 100 + 10 = 110 with 10 as the tax amount.
            total.findViewById(R.id.activity_total_tax1).performClick();
            total.findViewById(R.id.base_header_action).performClick();
        });
        // The currency is clicked on its own view inside the Total row.
        row(page, "Total").findViewById(R.id.receipt_detail_item_currency).performClick();
        answer(add, MainCurrencyActivity.class, screen -> {
            ListView list = screen.findViewById(R.id.activity_maincurrency_listview);
            // Walks every row of the adapter and clicks the first one whose code text starts with
            // EUR; if no row does, no currency is chosen and the EUR assertion below fails.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View line = list.getAdapter().getView(i, null, list);
                if (((TextView) line.findViewById(R.id.morecurrency_text)).getText().toString().startsWith("EUR")) {
                    // The position is passed as the item id as well.
                    list.performItemClick(line, i, i);
                    break;
                }
            }
        });
        row(page, "Category").performClick();
        answer(add, CategorySelectionActivity.class, screen -> tap(screen, "Transport"));
        row(page, "Account").performClick();
        answer(add, AccountSelectionActivity.class, screen -> tap(screen, "Bank Account"));
        row(page, "Tags").performClick();
        // Several tags may be tapped, so the back view is clicked to leave the screen with the
        // choice.
        answer(add, TagSelectionActivity.class, screen -> {
            tap(screen, "Business");
            screen.findViewById(R.id.tv_back).performClick();
        });
        row(page, "Notes").performClick();
        answer(add, NoteEditActivity.class, screen -> {
            ((EditText) screen.findViewById(R.id.activity_note_edit_text)).setText("team lunch");
            screen.findViewById(R.id.base_header_action).performClick();
        });
        // The dates stay in the current year and month, so only the day is checked below; days 3
        // and 28 exist in every month.
        Calendar now = Calendar.getInstance();
        row(page, "Date").performClick();
        // Calendar.MONTH is zero-based, which is what DatePickerDialog.updateDate expects.
        pickDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 3);
        row(page, "Returns").performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2); // "30 days"
        idle();
        // The bill switch is toggled through its own view inside the row; the bill number and due
        // date rows are filled after it.
        row(page, "Is this a bill?").findViewById(R.id.receipt_detail_item_switch).performClick();
        type(row(page, "Bill number"), "B-7");
        row(page, "Due date").performClick();
        pickDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 28);

        // Done saves the receipt, and the test goes on once the screen is finishing.
        add.findViewById(R.id.nav_img_done).performClick();
        Users.await(add::isFinishing);

        Receipt stored = onlyReceipt();
        assertEquals("Corner Shop", stored.getMerchant());
        // The base of 100 plus the 10% VAT set on the total screen.
        assertEquals(110.0, stored.getAmount(), 0.001);
        assertEquals(10.0, stored.getAmount1(), 0.001);
        assertEquals("EUR", stored.getCurrency());
        assertEquals("Transport", stored.getCategory());
        assertEquals("Bank Account", stored.getAccount());
        assertEquals("Business", stored.getTags());
        assertEquals("team lunch", stored.getNotes());
        Calendar date = Calendar.getInstance();
        // The receipt date is a Date, while the bill due date further down is a string parsed with
        // DateUtil.
        date.setTime(stored.getReceipt_date());
        assertEquals(3, date.get(Calendar.DAY_OF_MONTH));
        assertTrue(stored.isReturns());
        assertEquals(30, stored.getReturn_days());
        assertTrue(stored.isBill());
        assertEquals("B-7", stored.getBill_number());
        date.setTime(DateUtil.getDatefromString(stored.getBill_due_date()));
        assertEquals(28, date.get(Calendar.DAY_OF_MONTH));
        // The sync queue uploads it to Drive.
        Users.await(() -> RealmUtils.getReceiptById(stored.getId()).getDownloadStatus() == DownloadStatus.ALL_SYNCED);
        // A file id is present once the sync has finished.
        assertNotNull(RealmUtils.getReceiptById(stored.getId()).getFileId());
    }

    @Test
    public void incomeNeedsAPayerAndIsStoredWithAnIncomeCategory() {
        NewReceiptActivity add = openAdd(home("add.income@example.com"));
        ReceiptDetailEditModeFragment page = page(add, "Income");
        // Done with no payer is refused: answerDialog answers the dialog, its message must be the
        // payer-required text, and nothing is stored.
        add.findViewById(R.id.nav_img_done).performClick();
        assertEquals(add.getString(R.string.receipt_edit_payer_required), answerDialog(add, "IntroductionDialog", true));
        assertTrue(receipts().isEmpty());

        type(row(page, "Payer"), "Acme Ltd");
        row(page, "Total").performClick();
        answer(add, TotalActivity.class, total -> {          // personal income: gross less tax deducted
            ((EditText) total.findViewById(R.id.activity_total_amount_base)).setText("500");
            ((EditText) total.findViewById(R.id.activity_total_amount1)).setText("50");
            total.findViewById(R.id.base_header_action).performClick();
        });
        row(page, "Category").performClick();
        answer(add, CategorySelectionActivity.class, screen -> tap(screen, "Other Income"));
        add.findViewById(R.id.nav_img_done).performClick();
        Users.await(add::isFinishing);
        Receipt stored = onlyReceipt();
        // The receipt is stored with the income type, and the payer is kept in the merchant field.
        assertEquals(ReceiptType.INCOME.getType(), stored.getType());
        assertEquals("Acme Ltd", stored.getMerchant());
        // 500 gross less 50 deducted gives 450.
        assertEquals(450.0, stored.getAmount(), 0.001);
        assertEquals("Other Income", stored.getCategory());
    }

    @Test
    public void expenseNeedsAMerchantAndConfirmsAZeroTotalAndALikelyDuplicate() {
        MainActivity main = home("add.checks@example.com");
        NewReceiptActivity add = openAdd(main);
        ReceiptDetailEditModeFragment page = page(add, "Expense");
        // The save stops at one dialog per problem, in this order: merchant required, then a zero
        // total, then a likely duplicate.
        add.findViewById(R.id.nav_img_done).performClick();
        assertEquals(add.getString(R.string.receipt_edit_merchants_required), answerDialog(add, "IntroductionDialog", true));
        type(row(page, "Merchant"), "Cafe");
        add.findViewById(R.id.nav_img_done).performClick();
        // Declining the zero-total confirmation leaves nothing stored.
        assertEquals(add.getString(R.string.receipt_edit_error_total_equal_0), answerDialog(add, "ConfirmDialog", false));
        assertTrue(receipts().isEmpty());
        add.findViewById(R.id.nav_img_done).performClick();
        // Accepting it stores the receipt with a zero total.
        answerDialog(add, "ConfirmDialog", true);
        Users.await(add::isFinishing);
        assertEquals(1, receipts().size());

        // The same merchant, total and date once more.
        NewReceiptActivity again = openAdd(main);
        type(row(page(again, "Expense"), "Merchant"), "Cafe");
        again.findViewById(R.id.nav_img_done).performClick();
        // The zero-total confirmation comes first and is accepted; the duplicate confirmation that
        // follows is declined, so the count stays at 1.
        answerDialog(again, "ConfirmDialog", true);
        assertEquals(add.getString(R.string.receipt_edit_error_receipt_duplicated), answerDialog(again, "ConfirmDialog", false));
        assertEquals(1, receipts().size());
        again.findViewById(R.id.nav_img_done).performClick();
        // Accepting both confirmations stores the duplicate as a second receipt.
        answerDialog(again, "ConfirmDialog", true);
        answerDialog(again, "ConfirmDialog", true);
        Users.await(again::isFinishing);
        assertEquals(2, receipts().size());
    }

    @Test
    public void transferNeedsTwoDifferentAccounts() {
        NewReceiptActivity add = openAdd(home("add.transfer@example.com"));
        ReceiptDetailEditModeFragment page = page(add, "Transfer");
        row(page, "Total").performClick();
        answer(add, TotalActivity.class, total -> {
            ((EditText) total.findViewById(R.id.activity_total_amount_base)).setText("40");
            total.findViewById(R.id.base_header_action).performClick();
        });
        // Only To is picked; the From account is stored below as Cash, so Cash as To makes both
        // sides equal and done shows a toast instead of saving.
        row(page, "To").performClick();
        answer(add, AccountSelectionActivity.class, screen -> tap(screen, "Cash"));
        add.findViewById(R.id.nav_img_done).performClick();
        assertEquals(add.getString(R.string.invalid_transfer_from_to), ShadowToast.getTextOfLatestToast());
        assertTrue(receipts().isEmpty());

        row(page, "To").performClick();
        answer(add, AccountSelectionActivity.class, screen -> tap(screen, "Credit Card"));
        add.findViewById(R.id.nav_img_done).performClick();
        Users.await(add::isFinishing);
        Receipt stored = onlyReceipt();
        // From and To are stored in account and account1.
        assertEquals("Cash->Credit Card", stored.getAccount() + "->" + stored.getAccount1());
        assertEquals(40.0, stored.getAmount(), 0.001);
    }

    @Test
    public void freePlanRefusesPastTheMonthlyLimit() {
        MainActivity main = home("add.limit@example.com");
        for (int i = 0; i < 50; i++) {                    // the free plan's 50 this month
            // Each receipt gets its own id, r0 to r49, so all 50 stay separate rows.
            Receipt receipt = expense("Shop " + i, 1);
            receipt.setId("r" + i);
            RealmUtils.addOrUpdate(receipt);
        }
        // With 50 already stored, the add screen is finishing as soon as it opens, and main shows
        // the limit dialog with 50 formatted into its message.
        assertTrue(openAdd(main).isFinishing());
        assertEquals(main.getString(R.string.max_receipt_free_limit_reached, 50), answerDialog(main, "ConfirmDialog", false));
    }

    /**
     * Sets the latest date picker to the given date and confirms it; month is zero-based, as in
     * Calendar.
     */
    private static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the chosen date reach the page before the next row is touched.
        idle();
    }
}
