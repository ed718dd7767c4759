/*
 * Robolectric tests drive the account list reached from the More tab and the new/edit account page
 * by tapping views found inside fragments looked up by tag, then check the account both in the
 * local Realm list and in the accounts file on Drive. Each test starts with openList for its own
 * email, and the helpers tap, row and dialogText advance the main looper before reading views so
 * that posted work and dialogs have appeared. Uploads are waited for with Users.await on a
 * condition over the Drive copy before local state is asserted. byName reads Realm, while accounts
 * and onDrive parse the Drive JSON.
 */
package com.torrorel.app4android.ui.account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrorel.android.R;
import com.torrorel.app4android.Gestures;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.activities.MainActivity;
import com.torrorel.app4android.base.dialog.ColorDialog;
import com.torrorel.app4android.pojos.realm.Account;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.TorrorelFolder;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.currency.views.MainCurrencyActivity;
import com.torrorel.app4android.ui.more.MoreTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account list opened from the More tab, and the new/edit account page. */
@RunWith(RobolectricTestRunner.class)
public class AccountSelectionTest {

    @Test
    public void addsAnAccountWithColourAndSymbol() throws Exception {
        MainActivity main = openList("acc-add@example.com");
        tap(main, "AccountSelectionFragment", R.id.nav_img_add);
        // Saving with no name must raise the empty-name dialog before any other check runs.
        tap(main, "NewAccount", R.id.nav_img_done);
        assertEquals(main.getString(R.string.new_account_error_account_name_empty), dialogText());
        // The duplicate-name dialog asserted next shows that an account named Cash already exists
        // for this user.
        name(main, "Cash");
        tap(main, "NewAccount", R.id.nav_img_done);
        assertEquals(main.getString(R.string.new_account_error_account_name_existed), dialogText());

        name(main, "Travel Card");
        tap(main, "NewAccount", R.id.lout_account_color);
        // Colour grid position 3 is checked later against ColorDialog.getColor().get(3).
        shadowOf((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(3);
        tap(main, "NewAccount", R.id.lout_account_symbol);
        // Symbol grid position 4 is stored as symbol 5, both in Realm and on Drive, as the
        // assertions below show.
        shadowOf((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(4);
        // The real wifi and active network info are kept so that connectivity can be restored
        // after simulating an offline save.
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo active = network.getActiveNetworkInfo();
        // With wifi, mobile and the active network cleared, saving must show the no-internet toast
        // and must not add the account to Realm.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network).setActiveNetworkInfo(null);
        tap(main, "NewAccount", R.id.nav_img_done);
        assertEquals(main.getString(R.string.error_content_no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(byName("Travel Card"));
        // Only wifi and the active network are restored; mobile stays null, which is enough for
        // the next save to go through.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(network).setActiveNetworkInfo(active);
        tap(main, "NewAccount", R.id.nav_img_done);
        // The Drive copy is awaited first, so the Realm checks below run after the upload has
        // completed.
        Users.await(() -> onDrive("Travel Card") != null);

        Account card = byName("Travel Card");
        assertEquals(ColorDialog.getColor().get(3), card.getColor());
        assertEquals(5, card.getSymbol());
        assertEquals(5, onDrive("Travel Card").get("symbol").getAsInt());
        // row throws an AssertionError when no row carries this name, so this call asserts that
        // the new account is listed.
        row(main, "Travel Card");
    }

    @Test
    public void editsAnAccountAndPicksItsCurrency() throws Exception {
        MainActivity main = openList("acc-edit@example.com");
        // In edit mode, tapping a row opens the editor instead of choosing the default account as
        // it does in setsTheDefaultAccount.
        tap(main, "AccountSelectionFragment", R.id.nav_img_edit);
        row(main, "Bank Account").findViewById(R.id.lout_container).performClick();
        idle();
        name(main, "Checking");
        tap(main, "NewAccount", R.id.lout_account_currency);
        // The currency picker is only recorded as started for a result, so the test builds it from
        // the same intent, picks an item and hands its result code and intent back to main by
        // hand.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        MainCurrencyActivity picker = Robolectric.buildActivity(MainCurrencyActivity.class, request.intent).setup().get();
        // Item 1 of the currency list is the one the assertions below expect to read as EUR.
        shadowOf((ListView) picker.findViewById(R.id.activity_maincurrency_listview)).performItemClick(1);
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        tap(main, "NewAccount", R.id.nav_img_done);
        Users.await(() -> onDrive("Checking") != null);

        assertEquals("EUR", byName("Checking").getCurrency());
        assertEquals("EUR", onDrive("Checking").get("currency").getAsString());
        assertEquals("EUR", ((TextView) row(main, "Checking").findViewById(R.id.tv_account_curency)).getText().toString());
    }

    @Test
    public void setsTheDefaultAccount() throws Exception {
        MainActivity main = openList("acc-default@example.com");
        // Outside edit mode, tapping a row makes that account the default and writes
        // default_account_id into the Drive accounts file.
        row(main, "Credit Card").findViewById(R.id.lout_container).performClick();
        idle();
        int id = byName("Credit Card").getId();
        Users.await(() -> accounts().get("default_account_id").getAsInt() == id);

        assertEquals(Integer.valueOf(id), AccountSetting.getDefaultAccount());
        // MoreTab.value reads the text shown beside the account row on the More tab.
        assertEquals("Credit Card", MoreTab.value(main, R.string.setting_detail_item_account));
    }

    @Test
    public void reordersByDrag() throws Exception {
        MainActivity main = openList("acc-drag@example.com");
        tap(main, "AccountSelectionFragment", R.id.nav_img_edit);
        View from = row(main, "Credit Card");
        // The move handle of Credit Card is dragged onto the Bank Account row; the new order is
        // only uploaded after done is tapped.
        Gestures.drag(list(main), from.findViewById(R.id.img_move), from, row(main, "Bank Account"));
        tap(main, "AccountSelectionFragment", R.id.nav_img_done);
        // A lower order value means the account is listed earlier.
        Users.await(() -> onDrive("Credit Card").get("order").getAsInt() < onDrive("Bank Account").get("order").getAsInt());

        assertTrue(byName("Credit Card").getOrder() < byName("Bank Account").getOrder());
    }

    @Test
    public void deletesAnAccountButNotTheDefault() throws Exception {
        MainActivity main = openList("acc-delete@example.com");
        tap(main, "AccountSelectionFragment", R.id.nav_img_edit);
        // Deleting Cash is refused with the can-not-delete dialog, which OK then dismisses.
        row(main, "Cash").findViewById(R.id.img_delete).performClick();
        assertEquals(main.getString(R.string.new_account_error_can_not_delete), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Bank Account gets the delete confirmation instead, and OK confirms it.
        row(main, "Bank Account").findViewById(R.id.img_delete).performClick();
        assertEquals(main.getString(R.string.new_account_warning_delete_confirm), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        tap(main, "AccountSelectionFragment", R.id.nav_img_done);
        // Deletion marks the account disabled rather than removing it, so both the Drive record
        // and the Realm record still exist.
        Users.await(() -> onDrive("Bank Account").get("disabled").getAsBoolean());

        assertTrue(byName("Bank Account").isDisabled());
        assertFalse(byName("Cash").isDisabled());
    }

    @Test
    public void aFailedUploadIsShown() throws Exception {
        MainActivity main = openList("acc-upload-fails@example.com");
        // Pointing the stored file id of accounts.json at an id with no Drive file makes the next
        // upload of the default account fail.
        TorrorelFolder onDrive = RealmUtils.getFolderFromNameOrAdd("accounts.json");
        onDrive.setFileId("deleted-on-drive");                   // the cloud copy was removed elsewhere
        RealmUtils.addOrUpdate(onDrive);
        row(main, "Credit Card").findViewById(R.id.lout_container).performClick();
        // Any toast counts as the sign that the failed upload was reported; the default account is
        // still changed locally.
        Users.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(Integer.valueOf(byName("Credit Card").getId()), AccountSetting.getDefaultAccount());
    }

    @Test
    public void thePickerOutlivesARecreation() {
        MoreTab.open("acc-pick@example.com");
        // The picker activity is built directly rather than from MainActivity, and recreate
        // rebuilds it, so the fragment found by tag afterwards is the restored one.
        ActivityController<AccountSelectionActivity> picker = Robolectric.buildActivity(AccountSelectionActivity.class).setup();
        picker.recreate();
        idle();
        RecyclerView rows = picker.get().getSupportFragmentManager().findFragmentByTag("AccountSelectionFragment").getView()
                .findViewById(R.id.content_recycle_view);
        // Whatever account the first row shows is used; its name is read from the row and matched
        // to its Realm id.
        View first = rows.getChildAt(0);
        first.findViewById(R.id.lout_container).performClick();
        idle();

        String name = ((TextView) first.findViewById(R.id.selection_item_viewholder_text)).getText().toString();
        // The chosen account comes back as its id in string form under the result extra data.
        assertEquals(String.valueOf(byName(name).getId()), shadowOf(picker.get()).getResultIntent().getStringExtra("data"));
    }

    /**
     * Opens the More tab for this email and taps its account row, leaving the account list
     * fragment showing on main.
     */
    private static MainActivity openList(String email) {
        MainActivity main = MoreTab.open(email).get();
        MoreTab.row(main, R.string.setting_detail_item_account).performClick();
        idle();
        return main;
    }

    /**
     * Finds the view by id inside the fragment registered under the given tag; an absent fragment
     * makes this throw a NullPointerException.
     */
    private static View view(MainActivity main, String page, int id) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(page);
        return fragment.getView().findViewById(id);
    }

    /**
     * Idles before the click so the page has laid out, and after it so the click's effects and any
     * dialog are in place.
     */
    private static void tap(MainActivity main, String page, int id) {
        idle();
        view(main, page, id).performClick();
        idle();
    }

    private static void name(MainActivity main, String name) {
        ((EditText) view(main, "NewAccount", R.id.edt_account_name)).setText(name);
    }

    private static RecyclerView list(MainActivity main) {
        return (RecyclerView) view(main, "AccountSelectionFragment", R.id.content_recycle_view);
    }

    /**
     * Scans only the rows currently attached to the RecyclerView and matches the label text
     * exactly, returning the first match.
     */
    private static View row(MainActivity main, String name) {
        idle();
        RecyclerView rows = list(main);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.selection_item_viewholder_text)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Reads the message of the most recently shown dialog after letting it appear.
     */
    private static String dialogText() {
        idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
    }

    /**
     * Returns the first Realm account whose name matches exactly, or null when none does.
     */
    private static Account byName(String name) {
        for (Account account : RealmUtils.getAccountList()) {
            if (account.getName().equals(name)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Parses the whole accounts file as read from Drive through Users.driveConfig.
     */
    private static JsonObject accounts() {
        return new JsonParser().parse(Users.driveConfig("accounts.json")).getAsJsonObject();
    }

    /** The account named {@code name} in the accounts file on Drive, or null. */
    private static JsonObject onDrive(String name) {
        for (JsonElement account : accounts().getAsJsonArray("accounts")) {
            if (name.equals(account.getAsJsonObject().get("name").getAsString())) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Advances the main looper by 50 ms, running every task due within that time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
