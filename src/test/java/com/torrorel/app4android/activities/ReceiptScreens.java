/*
 * Shared helpers for the receipt screen tests: they sign in and open screens from the intents the
 * app records, find and tap views by their visible text, and fill the rows of a receipt page.
 * Screens started for a result go through answer(), which builds the screen, lets the test act on
 * it and hands its result back to the caller. Receipts are built as the add screen builds them and
 * stored through FileManager, which waits for the Drive sync, and the Realm contents are read back
 * as detached copies. Most steps idle the main looper, so posted work has run before anything is
 * read.
 */
package com.torrorel.app4android.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.fragments.ReceiptDetailEditModeFragment;
import com.torrorel.app4android.pojos.Amount;
import com.torrorel.app4android.pojos.DownloadStatus;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.ReceiptType;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.FileManager;
import com.torrorel.app4android.widgets.ReceiptDetailItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support for the receipt screens: what a user does on them, and what is stored. */
final class ReceiptScreens {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private ReceiptScreens() {
    }

    static MainActivity home(String email) {
        // Unlike the scan tests' home(), it neither resets the event bus nor waits for the plan
        // and balance to load.
        return Robolectric.buildActivity(MainActivity.class, Users.signIn(email)).setup().get();
    }

    /** Taps Add on the home screen and opens the screen it starts. */
    static NewReceiptActivity openAdd(MainActivity main) {
        main.findViewById(R.id.main_activity_tab3).performClick();
        // The Add tab starts a plain activity, so its intent is read with getNextStartedActivity.
        return open(shadowOf(main).getNextStartedActivity(), NewReceiptActivity.class);
    }

    /** Taps the row of {@code merchant} on the home screen's Receipts tab and opens the screen it starts. */
    static <T extends Activity> T openFromList(MainActivity main, String merchant, Class<T> screen) {
        main.findViewById(R.id.main_activity_tab1).performClick();
        tap(main.findViewById(R.id.fragment_receipts_recycler), merchant);
        // Rows in the list start their screen for a result, so the intent comes from the
        // for-result queue.
        return open(shadowOf(main).getNextStartedActivityForResult().intent, screen);
    }

    static <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Lets the new screen's posted work, such as its fragments, settle before it is returned.
        idle();
        return activity;
    }

    /** Taps the tab named {@code tab} and returns its page. */
    static ReceiptDetailEditModeFragment page(NewReceiptActivity add, String tab) {
        tap(add.findViewById(R.id.tabs), tab);
        // The tab's text, upper-cased, must be the name of a ReceiptType constant: "Expense"
        // becomes EXPENSE, and other text throws IllegalArgumentException.
        ReceiptType type = ReceiptType.valueOf(tab.toUpperCase());
        for (Fragment f : add.getSupportFragmentManager().getFragments()) {
            // The first edit page whose receipt type matches is returned.
            if (f instanceof ReceiptDetailEditModeFragment && ((ReceiptDetailEditModeFragment) f).getReceiptType() == type) {
                return (ReceiptDetailEditModeFragment) f;
            }
        }
        throw new AssertionError("no page " + tab);
    }

    /** The one fragment a single-fragment screen shows. */
    static Fragment shown(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The row of a receipt screen labelled {@code label}. */
    static ReceiptDetailItem row(Fragment page, String label) {
        ViewGroup rows = page.getView().findViewById(R.id.fragment_new_receipt_content);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView key = rows.getChildAt(i).findViewById(R.id.receipt_detail_item_key);
            // Children without a key view are skipped; the first row whose key text equals the
            // label wins.
            if (key != null && label.contentEquals(key.getText())) {
                return (ReceiptDetailItem) rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    static String value(ReceiptDetailItem row) {
        // Reads the row's shown value, not the edit field that type() fills.
        return ((TextView) row.findViewById(R.id.receipt_detail_item_value)).getText().toString();
    }

    static void type(ReceiptDetailItem row, String text) {
        ((EditText) row.findViewById(R.id.receipt_detail_item_value_edit)).setText(text);
    }

    /** Taps the text {@code text} shown on {@code screen}. */
    static void tap(Activity screen, String text) {
        tap(screen.getWindow().getDecorView(), text);
    }

    static void tap(View root, String text) {
        // Idles first, so views added by posted work can be found.
        idle();
        View view = find(root, text);
        assertNotNull("not shown: " + text, view);
        // Climbs from the matched text to the nearest ancestor that takes clicks, such as the row
        // around a label.
        while (!view.hasOnClickListeners() && !view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        // A depth-first search in child order; only visible views match, so hidden text with the
        // same label is passed over.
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
        // Takes the oldest start-for-result request from the caller's queue, so requests are
        // answered in the order they were made.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        T screen = open(request.intent, screenClass);
        user.accept(screen);
        idle();
        // The user's action must have closed the screen, or there is no result to hand back.
        assertTrue(screen.isFinishing());
        // The caller receives the screen's own result code and intent under the original request.
        shadow.receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        return screen;
    }

    /** The text of the dialog fragment tagged {@code tag} on {@code activity}, after pressing its OK (or Cancel). */
    static String answerDialog(FragmentActivity activity, String tag, boolean ok) {
        idle();
        // Idles first, since dialogs are added through a fragment transaction that runs on the
        // looper.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no " + tag, dialog);
        // The message is read before the button press dismisses the dialog.
        String text = ((TextView) dialog.getDialog().findViewById(R.id.tv_content)).getText().toString();
        dialog.getDialog().findViewById(ok ? R.id.btnOk : R.id.btnCancel).performClick();
        idle();
        return text;
    }

    /** An unsaved expense made the way the add screen makes one, dated today. */
    static Receipt expense(String merchant, double total) {
        Date now = DateUtil.getCurrentUTCDate();
        Receipt receipt = new Receipt();
        receipt.setType(ReceiptType.EXPENSE.getType());
        receipt.setDb_ver("4.0");
        receipt.setStatus(Status.Normal.statusName);
        receipt.setCreated_date(now);
        receipt.setReceipt_date(DateUtil.getUTCDateWithoutTime(new Date()));
        receipt.setLast_modified_date(now);
        receipt.setMerchant(merchant);
        receipt.setAmountObject(new Amount(total, 0, 0, false, ReceiptType.EXPENSE.getType()));
        receipt.setCurrency("USD");
        receipt.setAccount_id(1);
        receipt.setCategory(new Pair<>(1, null));
        // Marks the receipt as newly created, the state store() waits to see replaced by
        // ALL_SYNCED.
        receipt.setDownloadStatus(DownloadStatus.ALL_CREATE);
        return receipt;
    }

    /** Saves {@code receipt} the way the add screen's save does, and waits until it is on Drive. */
    static Receipt store(Receipt receipt, File... photos) {
        FileManager.createReceipt(receipt, new ArrayList<>(Arrays.asList(photos)));
        // Waits until the receipt is synced and has one stored attachment per photo passed in;
        // with no photos it waits for zero.
        Users.await(() -> RealmUtils.getReceiptById(receipt.getId()).getDownloadStatus() == DownloadStatus.ALL_SYNCED
                && RealmUtils.getAttachmentsByReceiptId(receipt.getId()).size() == photos.length);
        // Reads the stored copy back, so the caller sees what was saved.
        return RealmUtils.getReceiptById(receipt.getId());
    }

    /** A photo just taken, in the app's cache. */
    static File photo() throws IOException {
        // The nano-time suffix keeps names of photos taken in one test apart.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A small 8x8 JPEG at quality 90 is enough for a file the app can attach.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static List<Receipt> receipts() {
        Realm realm = Realm.getDefaultInstance();
        // copyFromRealm detaches the results, so the list stays usable after the instance is
        // closed.
        List<Receipt> list = realm.copyFromRealm(realm.where(Receipt.class).findAll());
        realm.close();
        return list;
    }

    static Receipt onlyReceipt() {
        List<Receipt> list = receipts();
        // Fails unless exactly one receipt is stored.
        assertEquals(1, list.size());
        return list.get(0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
