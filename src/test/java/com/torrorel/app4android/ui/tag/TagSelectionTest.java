/*
 * Checks the tag list page reached from the More tab: adding, renaming, deleting and picking
 * default tags, and keeping the chosen value across an activity recreation. Each test opens
 * MainActivity for its own account, taps the tag row, and works on the TagSelectionFragment found
 * by its tag. Results are read back from Realm through RealmUtils, from the file that
 * Users.driveConfig returns, and from AccountSetting. The private idle() advances the main looper
 * by 50 ms rather than draining it. The helpers call it before and after acting, so dialogs,
 * toasts and list rows exist when they are looked up.
 */
package com.torrorel.app4android.ui.tag;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.activities.MainActivity;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Tag;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tag list opened from the More tab. */
@RunWith(RobolectricTestRunner.class)
public class TagSelectionTest {

    @Test
    public void addsATagButNotAnEmptyOrRepeatedOne() throws Exception {
        MainActivity main = openList("tag-add@example.com");
        // A name made only of spaces is refused with the empty-name toast, not stored.
        enter(main, R.id.nav_img_add, "  ");
        assertEquals(main.getString(R.string.new_tag_empty), ShadowToast.getTextOfLatestToast());
        // Tax is already among the tags the account starts with, as the list asserted below shows.
        enter(main, R.id.nav_img_add, "Tax");
        assertEquals(main.getString(R.string.new_tag_exists, "Tax"), ShadowToast.getTextOfLatestToast());
        enter(main, R.id.nav_img_add, "Travel");
        // Saving finishes after the click returns, so Users.await polls until the new name is in
        // Realm.
        Users.await(() -> stored().contains("Travel"));

        // The account starts with Business, Personal and Tax, and the new tag comes last.
        assertEquals(Arrays.asList("Business", "Personal", "Tax", "Travel"), stored());
        assertTrue(Users.driveConfig("tags.json").contains("{\"name\":\"Travel\"}"));
        // row throws if no visible row has this name, so this call asserts that the list shows the
        // new tag.
        row(main, "Travel");
    }

    @Test
    public void renamesAndDeletesTagsInOneEdit() throws Exception {
        MainActivity main = openList("tag-edit@example.com");
        // Rename and delete are staged in edit mode and saved together by the done button, after
        // which the test waits for the rename to land.
        tap(main, R.id.nav_img_edit);
        enter(main, row(main, "Personal"), "Family");
        row(main, "Tax").findViewById(R.id.img_delete).performClick();
        tap(main, R.id.nav_img_done);
        Users.await(() -> stored().contains("Family"));

        assertEquals(Arrays.asList("Business", "Family"), stored());
        // Both the local list and tags.json hold the two remaining tags in order, with Tax gone.
        assertEquals("[{\"name\":\"Business\"},{\"name\":\"Family\"}]", Users.driveConfig("tags.json"));
    }

    @Test
    public void picksTheDefaultTags() {
        MainActivity main = openList("tag-default@example.com");
        // Clicks toggle: Business is picked and then unpicked, so Tax and Personal stay, in the
        // order they were picked.
        row(main, "Business").performClick();
        row(main, "Tax").performClick();
        row(main, "Business").performClick();
        row(main, "Personal").performClick();
        tap(main, R.id.img_back);

        // The defaults are kept as one comma-joined string with no spaces.
        assertEquals("Tax,Personal", AccountSetting.getDefaultTagName());
        assertEquals("Tax,Personal", MoreTab.value(main, R.string.setting_detail_item_tag));
    }

    @Test
    public void thePickerOutlivesARecreation() {
        // Opening the More tab sets up the account; the picker is then started on its own, with
        // Tax in the data extra.
        MoreTab.open("tag-pick@example.com");
        ActivityController<TagSelectionActivity> picker = Robolectric.buildActivity(TagSelectionActivity.class,
                new Intent().putExtra("data", "Tax")).setup();
        // recreate replaces the activity instance, so picker.get() is called again below to reach
        // the new one.
        picker.recreate();
        idle();
        picker.get().getSupportFragmentManager().findFragmentByTag("TagSelectionFragment").getView()
                .findViewById(R.id.img_back).performClick();

        // The result intent carries back the same data extra, which shows the choice survived the
        // recreation.
        assertEquals("Tax", shadowOf(picker.get()).getResultIntent().getStringExtra("data"));
    }

    /**
     * Every test starts here; the list fragment is open when this returns.
     */
    private static MainActivity openList(String email) {
        MainActivity main = MoreTab.open(email).get();
        MoreTab.row(main, R.string.setting_detail_item_tag).performClick();
        idle();
        return main;
    }

    /**
     * Throws NullPointerException if the list page is not showing.
     */
    private static View page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("TagSelectionFragment").getView();
    }

    /**
     * Idles on both sides so the view exists before the click and the click's effects have run
     * after it.
     */
    private static void tap(MainActivity main, int id) {
        idle();
        page(main).findViewById(id).performClick();
        idle();
    }

    /** Taps {@code opener} (a button id or a row) and answers the dialog it opens with {@code text}. */
    private static void enter(MainActivity main, Object opener, String text) {
        // A View is clicked directly; anything else is taken as a view id and must be an Integer,
        // or the cast throws ClassCastException.
        if (opener instanceof View) {
            ((View) opener).performClick();
        } else {
            tap(main, (Integer) opener);
        }
        idle();
        // Takes the most recent dialog, so the opener must have shown one, or an earlier dialog
        // would be answered.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_content)).setText(text);
        dialog.findViewById(R.id.btnOk).performClick();
        idle();
    }

    /**
     * Only rows the RecyclerView has laid out are searched, so a row scrolled out of view counts
     * as missing. The returned view is the clickable container, not the text.
     */
    private static View row(MainActivity main, String name) {
        idle();
        RecyclerView rows = page(main).findViewById(R.id.content_recycle_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.selection_item_viewholder_text)).getText().toString())) {
                return row.findViewById(R.id.lout_container);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Names come in the order that RealmUtils.getTagList returns them, which the list equality
     * checks above depend on.
     */
    private static List<String> stored() {
        List<String> names = new ArrayList<>();
        for (Tag tag : RealmUtils.getTagList()) {
            names.add(tag.getShowText());
        }
        return names;
    }

    /**
     * Runs tasks due within the next 50 ms of looper time, which covers short posted delays as
     * well as immediate work.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
