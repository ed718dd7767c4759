/*
 * Drives the receipt filter flow from end to end, starting with five receipts stored for a
 * signed-in user. The list opens the filter screen, which opens a category selection screen and
 * then a type selection screen. Each screen's result is handed back by hand to the screen that
 * asked for it. The list is then checked for the receipts that match both choices. The requests
 * list keeps each started-for-result intent in order: index 0 is the filter screen, 1 the
 * categories and 2 the types.
 */
package com.torrorel.app4android.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.fragments.ReceiptsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import static com.torrorel.app4android.fragments.ReceiptList.click;
import static com.torrorel.app4android.fragments.ReceiptList.idle;
import static com.torrorel.app4android.fragments.ReceiptList.open;
import static com.torrorel.app4android.fragments.ReceiptList.put;
import static com.torrorel.app4android.fragments.ReceiptList.rows;
import static com.torrorel.app4android.fragments.ReceiptList.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Filtering the receipt list: the filter screen, its selection screens, and what the list then shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FilterActivityTest {

    /** Opens the screen that {@code from} started for a result. */
    private static <T extends Activity> T next(Activity from, Class<T> type, List<ShadowActivity.IntentForResult> requests) {
        // This pops the oldest started-for-result intent, so each screen must be opened before its
        // caller starts another request.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        // Kept so that answer can later deliver the result against the same intent the caller
        // started with.
        requests.add(request);
        T screen = Robolectric.buildActivity(type, request.intent).setup().get();
        // Runs what the new screen posted while starting, so its views are settled before the test
        // reads them.
        idle();
        return screen;
    }

    /** Hands the answer of {@code screen} back to {@code to}. */
    private static void answer(Activity to, ShadowActivity.IntentForResult request, Activity screen) {
        shadowOf(to).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** On a selection screen that opens with all ticked: unticks the "all" row, ticks the given rows, confirms. */
    private static void tick(SelectionActivity screen, String... texts) {
        ViewGroup list = screen.findViewById(R.id.activity_selection_recyclerview);
        // The texts are gathered before any click, so each wanted row is found by its child
        // position. A text that is not shown gives indexOf -1, getChildAt then returns null, and
        // the click fails.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.selection_item_viewholder_text)).getText().toString());
        }
        // The first child is the "all" row; clicking it clears the all-ticked start, so only the
        // rows ticked below stay chosen.
        list.getChildAt(0).performClick();
        idle();
        for (String text : texts) {
            list.getChildAt(shown.indexOf(text)).performClick();
            idle();
        }
        // The header action confirms the choice and sets the screen's result, which answer then
        // reads.
        screen.findViewById(R.id.base_header_action).performClick();
    }

    private static View filterRow(FilterActivity filter, int index) {
        return ((ViewGroup) filter.findViewById(R.id.activity_filter_items)).getChildAt(index);
    }

    @Test
    public void chosenCategoriesAndTypeGoBackAndNarrowTheList() {
        Intent home = Users.signIn("flo@example.com");
        Date today = new Date();
        // Categories use "->" between parent and child; the second argument marks the salary
        // receipt apart from the four others.
        put("Cafe", 1, 12.5, "USD", today, "Food->Restaurants");
        put("Cab", 1, 20, "USD", today, "Transport->Taxi");
        put("Gas", 1, 45, "USD", today, "Transport->Fuel");
        put("Pens", 1, 3, "USD", today, "Office");
        put("Boss", 2, 900, "USD", today, "Salary");
        ReceiptsFragment list = open(home);
        Activity main = list.getActivity();
        List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
        // Drops intents started while the list opened, so later reads see only what the filter
        // click starts.
        shadowOf(main).clearNextStartedActivities();

        click(list, R.id.fragment_receipts_filter);
        FilterActivity filter = next(main, FilterActivity.class, requests);

        filterRow(filter, 0).performClick();                             // Category
        FilterCategorySelectActivity categories = next(filter, FilterCategorySelectActivity.class, requests);
        tick(categories, "Food", "Taxi", "Salary");
        answer(filter, requests.get(1), categories);
        // Ticking the whole Food parent shows as just "Food", while the child Taxi shows with its
        // parent path. Comparing as sets ignores the order of the comma-separated label.
        assertEquals(new TreeSet<>(Arrays.asList("Food", "Salary", "Transport->Taxi")), new TreeSet<>(Arrays.asList(
                ((TextView) filterRow(filter, 0).findViewById(R.id.receipt_detail_item_value)).getText().toString().split(", "))));

        filterRow(filter, 2).performClick();                             // Type
        FilterTypeSelectActivity types = next(filter, FilterTypeSelectActivity.class, requests);
        tick(types, "Expense");
        answer(filter, requests.get(2), types);

        filter.findViewById(R.id.base_header_action).performClick();
        // The filter's own answer goes to the home activity against request 0, the one the list's
        // filter click started.
        answer(main, requests.get(0), filter);
        // Food keeps Cafe and Taxi keeps Cab. Salary keeps Boss, but the Expense type then drops
        // it. Gas (Fuel) and Pens (Office) match no chosen category, which leaves two rows.
        assertEquals(new TreeSet<>(Arrays.asList("Cab 20.00 $", "Cafe 12.50 $")), new TreeSet<>(rows(list)));
        assertEquals(true, text(list, R.id.fragment_receipts_filter).startsWith("Filtered by: "));
    }
}
