package com.torrorel.app4android.ui.category.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.activities.MainActivity;
import com.torrorel.app4android.pojos.realm.Category;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CategoryEditTest {

    @Test
    public void addsACategoryAndThenItsSubcategories() throws Exception {
        MainActivity main = MoreTab.open("cat@example.com").get();
        MoreTab.row(main, R.string.setting_detail_item_expense_category).performClick();
        ExpenseCategoryEditActivity list = open(main, ExpenseCategoryEditActivity.class);

        list.findViewById(R.id.more_baseheader_add).performClick();
        CategoryAddActivity add = open(list, CategoryAddActivity.class);
        ((EditText) add.findViewById(R.id.editview)).setText("Travel");
        add.findViewById(R.id.colorview).performClick();
        GridView colours = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        shadowOf(colours).performItemClick(2);
        save(list, add);

        Category travel = byName(1, "Travel");
        assertNotNull(travel);
        assertEquals(UIUtil.getColor().get(2), travel.getColor());

        row(list, "Travel").findViewById(R.id.categoryitem_addview).performClick();
        CategoryAddActivity sub = open(list, CategoryAddActivity.class);
        ((EditText) sub.findViewById(1)).setText("Hotel");
        sub.findViewById(R.id.tv_add_sub_cat_).performClick();
        ((EditText) sub.findViewById(2)).setText("Flights");
        save(list, sub);

        travel = byName(1, "Travel");
        assertEquals(2, travel.getSub_categories().size());
        String drive = Users.driveConfig("categories.json");
        assertTrue(drive, drive.contains("\"Travel\"") && drive.contains("\"Hotel\"") && drive.contains("\"Flights\""));
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        ShadowActivity.IntentForResult request = shadowOf(from).peekNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, request.intent).setup().get();
    }

    /** Taps save on an add or edit screen, waits for its upload, and hands its result to the list. */
    private static void save(Activity list, Activity editor) {
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        editor.findViewById(R.id.base_header_action).performClick();
        Users.await(editor::isFinishing);
        shadowOf(list).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(CategoryEditActivity list, String name) {
        RecyclerView rows = list.findViewById(R.id.activity_editcategory_recyclerview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView text = row.findViewById(R.id.categoryitem_textview);
            if (name.contentEquals(text.getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static Category byName(int type, String name) {
        for (Category category : RealmUtils.getCategoryList(type)) {
            if (category.getName().equals(name)) {
                return category;
            }
        }
        return null;
    }
}
