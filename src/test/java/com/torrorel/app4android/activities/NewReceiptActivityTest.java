package com.torrorel.app4android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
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
import com.torrorel.app4android.widgets.ReceiptDetailItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a receipt by hand from the home screen's Add tab. */
@RunWith(RobolectricTestRunner.class)
public class NewReceiptActivityTest {

    @Test
    public void expenseTakesEachPickersAnswerAndIsStoredAndSynced() {
        NewReceiptActivity add = openAdd(home("ann@example.com"));
        ReceiptDetailEditModeFragment page = page(add, "Expense");
        ((EditText) row(page, "Merchant").findViewById(R.id.receipt_detail_item_value_edit)).setText("Corner Shop");

        row(page, "Total").performClick();
        answer(add, TotalActivity.class, total -> {
            ((EditText) total.findViewById(R.id.activity_total_amount_base)).setText("100");
            total.findViewById(R.id.activity_total_tax1).performClick(); // rate 0: the tax editor opens
            AlertDialog taxDialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) taxDialog.findViewById(R.id.tax_dialog_name)).setText("VAT");
            ((EditText) taxDialog.findViewById(R.id.tax_dialog_rate)).setText("10");
            taxDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            total.findViewById(R.id.activity_total_tax1).performClick();
            total.findViewById(R.id.base_header_action).performClick();
        });
        row(page, "Total").findViewById(R.id.receipt_detail_item_currency).performClick();
        answer(add, MainCurrencyActivity.class, screen -> {
            ListView list = screen.findViewById(R.id.activity_maincurrency_listview);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View line = list.getAdapter().getView(i, null, list);
                if (((TextView) line.findViewById(R.id.morecurrency_text)).getText().toString().startsWith("EUR")) {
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
        answer(add, TagSelectionActivity.class, screen -> {
            tap(screen, "Business");
            screen.findViewById(R.id.tv_back).performClick();
        });
        row(page, "Notes").performClick();
        answer(add, NoteEditActivity.class, screen -> {
            ((EditText) screen.findViewById(R.id.activity_note_edit_text)).setText("team lunch");
            screen.findViewById(R.id.base_header_action).performClick();
        });
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 3);
        row(page, "Date").performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row(page, "Returns").performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2); // "30 days"
        row(page, "Is this a bill?").findViewById(R.id.receipt_detail_item_switch).performClick();
        ((EditText) row(page, "Bill number").findViewById(R.id.receipt_detail_item_value_edit)).setText("B-7");

        add.findViewById(R.id.nav_img_done).performClick();
        Users.await(add::isFinishing);

        Receipt stored = onlyReceipt();
        assertEquals("Corner Shop", stored.getMerchant());
        assertEquals(110.0, stored.getAmount(), 0.001);
        assertEquals(10.0, stored.getAmount1(), 0.001);
        assertEquals("EUR", stored.getCurrency());
        assertEquals("Transport", stored.getCategory());
        assertEquals("Bank Account", stored.getAccount());
        assertEquals("Business", stored.getTags());
        assertEquals("team lunch", stored.getNotes());
        Calendar date = Calendar.getInstance();
        date.setTime(stored.getReceipt_date());
        assertEquals(3, date.get(Calendar.DAY_OF_MONTH));
        assertTrue(stored.isReturns());
        assertEquals(30, stored.getReturn_days());
        assertTrue(stored.isBill());
        assertEquals("B-7", stored.getBill_number());
        // The sync queue uploads it to Drive.
        Users.await(() -> RealmUtils.getReceiptById(stored.getId()).getDownloadStatus() == DownloadStatus.ALL_SYNCED);
        assertNotNull(RealmUtils.getReceiptById(stored.getId()).getFileId());
    }

    // --- helpers: what a user does on these screens ---

    static MainActivity home(String email) {
        return Robolectric.buildActivity(MainActivity.class, Users.signIn(email)).setup().get();
    }

    /** Taps Add on the home screen and opens the screen it starts. */
    static NewReceiptActivity openAdd(MainActivity main) {
        main.findViewById(R.id.main_activity_tab3).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewReceiptActivity.class.getName(), next.getComponent().getClassName());
        NewReceiptActivity add = Robolectric.buildActivity(NewReceiptActivity.class, next).setup().get();
        idle();
        return add;
    }

    /** Taps the tab named {@code tab} and returns its page. */
    static ReceiptDetailEditModeFragment page(NewReceiptActivity add, String tab) {
        tap(add, tab);
        ReceiptType type = ReceiptType.valueOf(tab.toUpperCase());
        for (Fragment f : add.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReceiptDetailEditModeFragment && ((ReceiptDetailEditModeFragment) f).getReceiptType() == type) {
                return (ReceiptDetailEditModeFragment) f;
            }
        }
        throw new AssertionError("no page " + tab);
    }

    /** The row of a receipt screen labelled {@code label}. */
    static ReceiptDetailItem row(Fragment page, String label) {
        ViewGroup rows = page.getView().findViewById(R.id.fragment_new_receipt_content);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView key = rows.getChildAt(i).findViewById(R.id.receipt_detail_item_key);
            if (key != null && label.contentEquals(key.getText())) {
                return (ReceiptDetailItem) rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Taps the text {@code text} shown on {@code screen}. */
    static void tap(Activity screen, String text) {
        idle();
        View view = find(screen.getWindow().getDecorView(), text);
        assertNotNull("not shown: " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the screen that {@code from} started for a result, lets the user act, and hands its answer back. */
    static <T extends Activity> T answer(Activity from, Class<T> screenClass, Consumer<T> user) {
        ShadowActivity shadow = shadowOf(from);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(screenClass.getName(), request.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(screenClass, request.intent).setup().get();
        idle();
        user.accept(screen);
        idle();
        assertTrue(screen.isFinishing());
        shadow.receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        return screen;
    }

    /** The text of the dialog fragment shown on {@code activity}, after pressing its OK (or Cancel). */
    static String answerDialog(FragmentActivity activity, String tag, boolean ok) {
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no " + tag, dialog);
        String text = ((TextView) dialog.getDialog().findViewById(R.id.tv_content)).getText().toString();
        dialog.getDialog().findViewById(ok ? R.id.btnOk : R.id.btnCancel).performClick();
        idle();
        return text;
    }

    static List<Receipt> receipts() {
        Realm realm = Realm.getDefaultInstance();
        List<Receipt> list = realm.copyFromRealm(realm.where(Receipt.class).findAll());
        realm.close();
        return list;
    }

    static Receipt onlyReceipt() {
        List<Receipt> list = receipts();
        assertEquals(1, list.size());
        return list.get(0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
