/*
 * Robolectric tests for the expense and income category lists opened from the More tab, run on a
 * 2000dp-tall screen so that more list rows get laid out. Every screen here is started for a
 * result, so each test builds the started activity from its recorded intent with openList or open,
 * acts on it, and passes its result back to the starting screen with backTo before checking the
 * list. Both the Realm categories, read by byName, and the categories file on Drive, read by
 * onDrive, are asserted. The peek-then-get order on started activities is what lets save and
 * backTo find the intent recorded when the screen was opened.
 */
package com.torrorel.app4android.ui.category.views;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrorel.android.R;
import com.torrorel.app4android.Gestures;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.activities.MainActivity;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Category;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.more.MoreTab;
import com.torrorel.app4android.utils.UIUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The expense and income category lists opened from the More tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CategoryEditTest {

    @Test
    public void addsACategoryAndThenItsSubcategories() throws Exception {
        MainActivity main = MoreTab.open("cat-add@example.com").get();
        CategoryEditActivity list = openList(main, R.string.setting_detail_item_expense_category);

        // The add button on the list starts CategoryAddActivity, which open then builds from the
        // recorded intent.
        list.findViewById(R.id.more_baseheader_add).performClick();
        CategoryAddActivity add = open(list, CategoryAddActivity.class);
        // Saving with nothing entered raises the name-empty dialog.
        add.findViewById(R.id.base_header_action).performClick();
        assertEquals(add.getString(R.string.new_category_error_category_name_empty), dialogText());
        ((EditText) add.findViewById(R.id.editview)).setText("Food");
        // With a name typed, the second check rejects the category for having no sub-category.
        add.findViewById(R.id.base_header_action).performClick();
        assertEquals(add.getString(R.string.new_category_error_sub_category_empty), dialogText());
        ((EditText) add.findViewById(R.id.editview)).setText("Travel");
        add.findViewById(R.id.colorview).performClick();
        // Colour grid position 2 is compared below with UIUtil.getColor().get(2).
        shadowOf((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(2);
        save(list, add);
        assertEquals(UIUtil.getColor().get(2), byName("Travel").getColor());

        // The row's add view opens the add screen again, this time for sub-categories of Travel.
        row(list, "Travel").findViewById(R.id.categoryitem_addview).performClick();
        CategoryAddActivity sub = open(list, CategoryAddActivity.class);
        ((EditText) sub.findViewById(1)).setText("Hotel");
        // This tap adds a second sub-category field, which is then found by id 2.
        sub.findViewById(R.id.tv_add_sub_cat_).performClick();
        // Saving while the second field is empty raises the name-empty dialog again.
        sub.findViewById(R.id.base_header_action).performClick();
        assertEquals(add.getString(R.string.new_category_error_category_name_empty), dialogText());
        ((EditText) sub.findViewById(2)).setText("Flights");
        save(list, sub);

        // Travel now holds two sub-categories, and on Drive Hotel is listed first.
        assertEquals(2, byName("Travel").getSub_categories().size());
        row(list, "Flights");
        JsonObject travel = onDrive("Travel");
        assertEquals("Hotel", travel.getAsJsonArray("sub_categories").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void renamesAndRecoloursACategory() throws Exception {
        MainActivity main = MoreTab.open("cat-edit@example.com").get();
        CategoryEditActivity list = openList(main, R.string.setting_detail_item_expense_category);

        // In edit mode, tapping a row's container opens CategoryItemEditActivity for that
        // category.
        list.findViewById(R.id.more_baseheader_edit).performClick();
        row(list, "Food").findViewById(R.id.lout_wrap_container).performClick();
        CategoryItemEditActivity edit = open(list, CategoryItemEditActivity.class);
        ((EditText) edit.findViewById(R.id.editview)).setText("Meals");
        edit.findViewById(R.id.colorview).performClick();
        shadowOf((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(5);
        save(list, edit);
        // Done commits the edit, and the rename is awaited in Realm before colours are compared.
        list.findViewById(R.id.more_baseheader_done).performClick();
        Users.await(() -> byName("Meals") != null);

        assertEquals(UIUtil.getColor().get(5), byName("Meals").getColor());
        assertEquals(UIUtil.getColor().get(5), onDrive("Meals").get("color").getAsString());
        // Back finishes the list, and backTo passes its result to main so the More row shows the
        // new name.
        list.findViewById(R.id.more_baseheader_back).performClick();
        backTo(main, list);
        assertEquals("Meals", MoreTab.value(main, R.string.setting_detail_item_expense_category));
    }

    @Test
    public void dragsACategoryAboveAnother() throws Exception {
        MainActivity main = MoreTab.open("cat-drag@example.com").get();
        CategoryEditActivity list = openList(main, R.string.setting_detail_item_expense_category);

        list.findViewById(R.id.more_baseheader_edit).performClick();
        idle();
        View from = row(list, "Other Expense");
        // The reorder handle of Other Expense is dragged onto the Office row, and done then saves
        // the order.
        Gestures.drag(list.findViewById(R.id.activity_editcategory_recyclerview),
                from.findViewById(R.id.categoryitem_reorderview), from, row(list, "Office"));
        list.findViewById(R.id.more_baseheader_done).performClick();
        Users.await(() -> byName("Other Expense").getOrder() < byName("Office").getOrder());

        assertTrue(onDrive("Other Expense").get("order").getAsInt() < onDrive("Office").get("order").getAsInt());
    }

    @Test
    public void deletesDisablesOrRefuses() throws Exception {
        MainActivity main = MoreTab.open("cat-delete@example.com").get();
        // A receipt filed under Office makes that category assigned, which changes how deleting it
        // behaves.
        Receipt receipt = new Receipt();
        receipt.setId(UIUtil.getUUID());
        receipt.setCategory_id(byName("Office").getId());
        RealmUtils.addOrUpdate(receipt);
        CategoryEditActivity list = openList(main, R.string.setting_detail_item_expense_category);
        list.findViewById(R.id.more_baseheader_edit).performClick();
        idle();

        // Food is refused as the default category.
        delete(list, "Food");
        assertEquals(list.getString(R.string.category_error_delete_default_category), dialogText());
        // Office is refused for being assigned; after OK it ends up disabled rather than removed,
        // as checked below.
        delete(list, "Office");
        assertEquals(list.getString(R.string.category_error_delete_assigned_category), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Other Expense has no receipts, so it is removed from Realm entirely.
        delete(list, "Other Expense");
        list.findViewById(R.id.more_baseheader_done).performClick();
        Users.await(() -> byName("Other Expense") == null);

        assertTrue(byName("Office").isDisabled());
        assertTrue(onDrive("Office").get("disabled").getAsBoolean());
        assertFalse(onDrive("Food").get("disabled").getAsBoolean());
    }

    @Test
    public void setsTheDefaultIncomeCategory() throws Exception {
        MainActivity main = MoreTab.open("cat-default@example.com").get();
        CategoryEditActivity list = openList(main, R.string.setting_detail_item_income_category);

        // Outside edit mode, tapping an income row makes it the default and finishes the list.
        row(list, "Other Income").findViewById(R.id.lout_wrap_container).performClick();
        Users.await(list::isFinishing);
        backTo(main, list);

        int id = byName("Other Income").getId();
        // The category id is the first element of the returned pair.
        assertEquals(Integer.valueOf(id), AccountSetting.getDefaultCategoryIncome().first);
        assertEquals("Other Income", MoreTab.value(main, R.string.setting_detail_item_income_category));
        assertEquals(id, new JsonParser().parse(Users.driveConfig("categories.json")).getAsJsonObject()
                .get("default_income_category_id").getAsInt());
    }

    /** Taps a More row and opens the category list it starts. */
    private static CategoryEditActivity openList(MainActivity main, int row) throws Exception {
        // Peeking leaves the started intent queued so that backTo can later take it; Class.forName
        // picks the concrete list subclass named in that intent.
        MoreTab.row(main, row).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).peekNextStartedActivityForResult();
        Class<? extends CategoryEditActivity> screen = Class.forName(request.intent.getComponent().getClassName())
                .asSubclass(CategoryEditActivity.class);
        return Robolectric.buildActivity(screen, request.intent).setup().get();
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Also only peeks, and checks that the started screen is the expected class before
        // building it.
        ShadowActivity.IntentForResult request = shadowOf(from).peekNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, request.intent).setup().get();
    }

    /** Taps save on an add or edit screen, waits for it to close, and hands its result to the list. */
    private static void save(Activity list, Activity editor) {
        // The editor finishes itself once its save succeeds, and that is what the wait relies on.
        editor.findViewById(R.id.base_header_action).performClick();
        Users.await(editor::isFinishing);
        backTo(list, editor);
    }

    /** Hands the result of the finished screen {@code top} to {@code under}, the screen that started it. */
    private static void backTo(Activity under, Activity top) {
        // Takes the intent that was only peeked when the screen was opened, so each opened screen
        // must be handed back exactly once.
        ShadowActivity.IntentForResult request = shadowOf(under).getNextStartedActivityForResult();
        shadowOf(under).receiveResult(request.intent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        idle();
    }

    private static void delete(CategoryEditActivity list, String name) {
        View row = row(list, name);
        // The delete icon reveals the delete area, and the second tap on it performs the delete.
        row.findViewById(R.id.categoryitem_deleteview).performClick();
        row.findViewById(R.id.lout_delete).performClick();
        idle();
    }

    private static View row(CategoryEditActivity list, String name) {
        idle();
        RecyclerView rows = list.findViewById(R.id.activity_editcategory_recyclerview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Matches by prefix, so the first row whose label starts with the name is returned.
            if (((TextView) row.findViewById(R.id.categoryitem_textview)).getText().toString().startsWith(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String dialogText() {
        idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
    }

    /**
     * Returns the first Realm category with exactly this name, or null when there is none.
     */
    private static Category byName(String name) {
        for (Category category : RealmUtils.getCategoryList()) {
            if (category.getName().equals(name)) {
                return category;
            }
        }
        return null;
    }

    /** The category named {@code name} in the categories file on Drive. */
    private static JsonObject onDrive(String name) throws Exception {
        // Unlike the account test, a missing category here fails the test instead of returning
        // null.
        JsonObject file = new JsonParser().parse(Users.driveConfig("categories.json")).getAsJsonObject();
        for (com.google.gson.JsonElement category : file.getAsJsonArray("categories")) {
            if (name.equals(category.getAsJsonObject().get("name").getAsString())) {
                return category.getAsJsonObject();
            }
        }
        throw new AssertionError(name + " not on Drive");
    }

    /**
     * Advances the main looper by 50 ms so posted UI work and dialogs settle.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
