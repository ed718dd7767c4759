/*
 * Exercises the merchant list that the More tab's merchant row opens inside MainActivity, and the
 * NewMerchant page used to add or rename a merchant. openList signs in a fresh user, stores the
 * given merchants in Realm and makes the first one current through AccountSetting before tapping
 * the row. The helpers find pages by their tags "MerchantSelectionFragment" and "NewMerchant", tap
 * views with the looper idled on both sides, and find RecyclerView rows by their label text. The
 * tall "h2000dp" screen lets the lists create views for their rows, so the child scan in row can
 * reach them.
 */
package com.torrorel.app4android.ui.merchant;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.activities.MainActivity;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Merchant;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.category.views.CategorySelectionActivity;
import com.torrorel.app4android.ui.more.MoreTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The merchant list opened from the More tab, and the new/edit merchant page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MerchantSelectionTest {

    @Test
    public void addsAMerchantWithACategory() {
        MainActivity main = openList("merchant-add@example.com", "Bakery");
        // Saving a new merchant with no name is refused, and the latest dialog carries the
        // enter-name message.
        tap(main, "MerchantSelectionFragment", R.id.nav_img_add);
        tap(main, "NewMerchant", R.id.img_done);
        assertEquals(main.getString(R.string.content_notification_enter_merchant_name), dialogText());
        name(main, "Bakery");
        // A name equal to an existing merchant, here the seeded Bakery, is refused as a duplicate.
        tap(main, "NewMerchant", R.id.img_done);
        assertEquals(main.getString(R.string.content_notification_merchant_existed), dialogText());

        name(main, "Corner Cafe");
        tap(main, "NewMerchant", R.id.lout_category);
        // The category row starts CategorySelectionActivity for a result. The test builds it from
        // that intent, clicks the Restaurants row, and passes the picker's result code and intent
        // back to MainActivity itself.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        CategorySelectionActivity picker = Robolectric.buildActivity(CategorySelectionActivity.class, request.intent)
                .setup().get();
        row(picker.findViewById(R.id.activity_editcategory_recyclerview), R.id.categoryitem_textview, "Restaurants")
                .findViewById(R.id.lout_wrap_container).performClick();
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The chosen category is shown as parent->child, here Food->Restaurants.
        assertEquals("Food->Restaurants", text(main, "NewMerchant", R.id.tv_category_content));
        tap(main, "NewMerchant", R.id.img_done);

        Merchant cafe = RealmUtils.getMerchantByName("Corner Cafe");
        assertEquals("Food->Restaurants", cafe.getCategory());
        // The save also records a category type, 1 for this pick.
        assertEquals(Integer.valueOf(1), cafe.getCategoryType());
        // row throws AssertionError when no row has this label, so this line checks that the new
        // merchant is listed.
        row(main, "Corner Cafe");
    }

    @Test
    public void renamesAndDeletesMerchantsButNotTheCurrentOne() {
        MainActivity main = openList("merchant-edit@example.com", "Bakery", "Deli", "Market");
        // Edit mode shows delete icons, and tapping a row opens that merchant for renaming.
        tap(main, "MerchantSelectionFragment", R.id.nav_img_edit);
        // Bakery is the current merchant (the first name given to openList), so its deletion is
        // refused; btnOk closes the notice.
        row(main, "Bakery").findViewById(R.id.img_delete).performClick();
        assertEquals(main.getString(R.string.content_notification_merchant_cannot_delete), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Tapping Deli opens it on the NewMerchant page, and saving there replaces its name with
        // "Fish Deli".
        row(main, "Deli").findViewById(R.id.lout_container).performClick();
        idle();
        name(main, "Fish Deli");
        tap(main, "NewMerchant", R.id.img_done);
        row(main, "Market").findViewById(R.id.img_delete).performClick();
        // The stored list is only checked after edit mode is left through nav_img_done.
        tap(main, "MerchantSelectionFragment", R.id.nav_img_done);

        // Bakery is kept, Deli is renamed and Market is gone, in the order getMerchantList returns
        // them.
        assertEquals(Arrays.asList("Bakery", "Fish Deli"), stored());
    }

    @Test
    public void picksTheDefaultMerchant() {
        MainActivity main = openList("merchant-default@example.com", "Bakery", "Deli");
        // Outside edit mode a row tap picks the merchant as the default; both the stored setting
        // and the More row's value must follow.
        row(main, "Deli").findViewById(R.id.lout_container).performClick();
        idle();

        assertEquals("Deli", AccountSetting.getMerchant());
        assertEquals("Deli", MoreTab.value(main, R.string.setting_detail_item_merchant));
    }

    /** Opens the merchant list of a new user who has used the given merchants, the first being the current one. */
    @Test
    public void theListClosesWhenTheScreenIsRecreated() {
        ActivityController<MainActivity> main = MoreTab.open("merchant-recreate@example.com");
        MoreTab.row(main.get(), R.string.setting_detail_item_merchant).performClick();
        idle();
        // recreate rebuilds MainActivity as a configuration change would; afterwards the fragment
        // found under the list's tag must not be added.
        main.recreate();
        idle();

        assertFalse(main.get().getSupportFragmentManager().findFragmentByTag("MerchantSelectionFragment").isAdded());
    }

    /**
     * merchants must hold at least one name, since merchants[0] becomes the current merchant. The
     * names are written before the row is tapped so the list loads them.
     */
    private static MainActivity openList(String email, String... merchants) {
        MainActivity main = MoreTab.open(email).get();
        for (String name : merchants) {
            RealmUtils.addOrUpdate(new Merchant(name));
        }
        AccountSetting.setMerchant(merchants[0]);
        MoreTab.row(main, R.string.setting_detail_item_merchant).performClick();
        idle();
        return main;
    }

    private static View view(MainActivity main, String page, int id) {
        // Looks the page up by its fragment tag and searches its view; an unknown tag or a page
        // without a view throws NullPointerException.
        return main.getSupportFragmentManager().findFragmentByTag(page).getView().findViewById(id);
    }

    private static void tap(MainActivity main, String page, int id) {
        // Idling first lets a pending page transaction finish, so the view exists; idling after
        // runs the click's posted effects.
        idle();
        view(main, page, id).performClick();
        idle();
    }

    private static String text(MainActivity main, String page, int id) {
        return ((TextView) view(main, page, id)).getText().toString();
    }

    /**
     * Sets the name field without idling; callers tap img_done next, and that tap idles first.
     */
    private static void name(MainActivity main, String name) {
        ((EditText) view(main, "NewMerchant", R.id.edt_merchant_name)).setText(name);
    }

    private static View row(MainActivity main, String name) {
        return row((RecyclerView) view(main, "MerchantSelectionFragment", R.id.content_recycle_view), R.id.selection_item_viewholder_text, name);
    }

    /**
     * Scans only the child views the RecyclerView has created, after idling so adapter changes are
     * laid out; the first row whose label matches is returned.
     */
    private static View row(RecyclerView rows, int label, String name) {
        idle();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(label)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String dialogText() {
        idle();
        // Reads the message of the most recently shown dialog, after idling so a dialog shown by a
        // posted task is included.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
    }

    private static List<String> stored() {
        List<String> names = new ArrayList<>();
        // getShowText gives the name as it appears in the list, so the result compares directly
        // with the labels typed in the tests.
        for (Merchant merchant : RealmUtils.getMerchantList()) {
            names.add(merchant.getShowText());
        }
        return names;
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next 50 ms of simulated time, which is enough
        // for short posted delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
