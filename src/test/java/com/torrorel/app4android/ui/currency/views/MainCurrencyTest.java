/*
 * Drives the currency list reached from the More tab's main currency row and checks both the local
 * Realm store and the JSON copy that Users.driveConfig returns for "currencies.json". Each test
 * signs in its own user with MoreTab.open. openList then starts the list from the intent the home
 * screen started for a result. search filters it down to one row, and editPound long-presses that
 * row to open the editor dialog. Uploads finish off the test thread, so tests poll with
 * Users.await before asserting, and idle advances the main looper by 50 ms so posted UI work runs.
 */
package com.torrorel.app4android.ui.currency.views;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.activities.MainActivity;
import com.torrorel.app4android.pojos.realm.TorrorelFolder;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.more.MoreTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The currency list opened from the More tab's main currency row. */
@RunWith(RobolectricTestRunner.class)
public class MainCurrencyTest {

    @Test
    public void searchesAndPicksTheMainCurrency() {
        ActivityController<MainActivity> main = MoreTab.open("currency-pick@example.com");
        MainCurrencyActivity currencies = openList(main);
        ListView rows = search(currencies, "euro");
        // Clicking the only filtered row picks it, and the list is expected to finish at once; the
        // upload is waited for separately below.
        shadowOf(rows).performItemClick(0);
        assertTrue(currencies.isFinishing());
        // Polls the parsed drive copy until default_currency_code reads EUR; asserting right after
        // the click could race the upload.
        Users.await(() -> "EUR".equals(onDrive().get("default_currency_code").getAsString()));
        // Resuming the home screen lets the More tab refresh its row value, and idle then runs the
        // posted redraw before the row is read.
        main.resume();
        idle();

        assertEquals("EUR", MoreTab.value(main.get(), R.string.setting_detail_item_main_currency));
        // Picking a main currency must leave the stored list whole and in the same order, with
        // five codes, CAD first and USD last.
        assertEquals(Arrays.asList("CAD", "EUR", "GBP", "JPY", "USD"), codesOnDrive());
    }

    @Test
    public void editsTheSymbolAndRateOfACurrencyFoundBySearch() {
        // editPound opens the list, searches "pound" and long-presses the single result, returning
        // the editor that appears.
        AlertDialog dialog = editPound(MoreTab.open("currency-edit@example.com"));
        EditText symbol = dialog.findViewById(R.id.et_currency_symbol);
        assertEquals("£", symbol.getText().toString());
        symbol.setText("UK£");
        ((EditText) dialog.findViewById(R.id.et_currency_rate)).setText("0.8");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the Realm record; exact == works because parsing the text "0.8" gives the same
        // double as the literal 0.8.
        Users.await(() -> RealmUtils.getCurrencyById("GBP").getRate_to_us() == 0.8);

        assertEquals("UK£", RealmUtils.getCurrencyById("GBP").getSymbol());
        assertEquals(Arrays.asList("CAD", "EUR", "GBP", "JPY", "USD"), codesOnDrive());
        // In the order asserted just above, GBP is the third code, so index 2 is the pound's
        // entry.
        JsonObject pound = onDrive().getAsJsonArray("currencies").get(2).getAsJsonObject();
        assertEquals("UK£", pound.get("symbol").getAsString());
        assertEquals(0.8, pound.get("rate_to_us").getAsDouble(), 1e-9);
    }

    @Test
    public void anEmptyRateClosesTheEditAndLeavesTheCurrencyUnchanged() {
        ActivityController<MainActivity> main = MoreTab.open("currency-empty-rate@example.com");
        // The seed rate is read before editing, so the test compares against whatever the data
        // holds without hard-coding it.
        double rate = RealmUtils.getCurrencyById("GBP").getRate_to_us();
        AlertDialog dialog = editPound(main);
        ((EditText) dialog.findViewById(R.id.et_currency_rate)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Nothing asynchronous is waited for here: after the looper runs, the dialog must already
        // be closed.
        idle();

        assertFalse(dialog.isShowing());
        // A delta of 0 demands the exact original rate.
        assertEquals(rate, RealmUtils.getCurrencyById("GBP").getRate_to_us(), 0);
    }

    @Test
    public void aFailedUploadIsShownAndTheEditIsNotKept() {
        ActivityController<MainActivity> main = MoreTab.open("currency-upload-fails@example.com");
        // getFolderFromNameOrAdd returns the record that tracks currencies.json; pointing its file
        // id at one the drive no longer has makes the upload fail.
        TorrorelFolder onDrive = RealmUtils.getFolderFromNameOrAdd("currencies.json");
        onDrive.setFileId("deleted-on-drive");                   // the cloud copy was removed elsewhere
        RealmUtils.addOrUpdate(onDrive);
        // The rate is read after the folder change and before the edit, as the baseline the failed
        // save must leave in place.
        double rate = RealmUtils.getCurrencyById("GBP").getRate_to_us();
        AlertDialog dialog = editPound(main);
        ((EditText) dialog.findViewById(R.id.et_currency_rate)).setText("0.8");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast is the visible sign of failure; once it appears, the local rate must still
        // equal the baseline.
        Users.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(rate, RealmUtils.getCurrencyById("GBP").getRate_to_us(), 0);
    }

    /**
     * Clicking the row makes MainActivity start the list for a result. Pausing mimics the home
     * screen going to the background, and the started intent is handed to a newly built
     * MainCurrencyActivity. getNextStartedActivityForResult removes the intent from the queue, so
     * each call needs a fresh click.
     */
    private static MainCurrencyActivity openList(ActivityController<MainActivity> main) {
        MoreTab.row(main.get(), R.string.setting_detail_item_main_currency).performClick();
        main.pause();
        return Robolectric.buildActivity(MainCurrencyActivity.class,
                shadowOf(main.get()).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Finds the pound by search and long-presses it, which opens its editor. */
    private static AlertDialog editPound(ActivityController<MainActivity> main) {
        ListView rows = search(openList(main), "pound");
        // The listener is called directly for position 0, the only row left after search, using
        // the first laid-out child as its view.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        // The latest dialog shown is the editor just opened; the cast fails if some other kind of
        // dialog came last.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types {@code text} into the search field and waits until the list shows a single currency. */
    private static ListView search(MainCurrencyActivity currencies, String text) {
        ((EditText) currencies.findViewById(R.id.edit_category)).setText(text);
        ListView rows = currencies.findViewById(R.id.activity_maincurrency_listview);
        // The filter may apply after a delay, so the adapter count is polled until exactly one
        // currency remains; a query matching none or several never meets the condition.
        Users.await(() -> rows.getAdapter().getCount() == 1);
        // After the count settles, idle lets the list lay out its child views so callers can use
        // getChildAt(0).
        idle();
        return rows;
    }

    private static JsonObject onDrive() {
        // Parses the drive copy afresh on every call, so each read sees the latest upload.
        return new JsonParser().parse(Users.driveConfig("currencies.json")).getAsJsonObject();
    }

    private static List<String> codesOnDrive() {
        List<String> codes = new ArrayList<>();
        // Keeps the array order, so tests can check both which codes exist and their order.
        for (JsonElement currency : onDrive().getAsJsonArray("currencies")) {
            codes.add(currency.getAsJsonObject().get("code").getAsString());
        }
        return codes;
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next 50 ms of simulated time; tasks scheduled
        // later stay pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
