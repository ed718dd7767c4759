/*
 * Opens the receipt list from the home screen's expense entry and checks which receipts it shows.
 * The test stores a paid receipt, a second receipt linked back to it and a salary receipt before
 * the home screen starts. After the tap, it builds the started list screen from the recorded
 * intent and reads the row texts of its fragment. The h2000dp qualifier gives a tall screen, so
 * every row is laid out.
 */
package com.torrorel.app4android.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.fragments.ReceiptsFragment;
import com.torrorel.app4android.pojos.realm.Receipt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;
import java.util.TreeSet;

import static com.torrorel.app4android.fragments.ReceiptList.draft;
import static com.torrorel.app4android.fragments.ReceiptList.idle;
import static com.torrorel.app4android.fragments.ReceiptList.put;
import static com.torrorel.app4android.fragments.ReceiptList.rows;
import static com.torrorel.app4android.fragments.ReceiptList.store;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The receipt list opened from the dashboard in a screen of its own, with the filter and range it was given. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ReceiptsListActivityTest {

    @Test
    public void dashboardExpensesOpenTheListOfExpensesAndRefunds() {
        Intent signedIn = Users.signIn("max@example.com");
        Date today = new Date();
        Receipt cafe = put("Cafe", 1, 12.5, "USD", today, "Food");
        Receipt back = draft("Cafe back", 4, 2.5, "USD", today, "Food");
        // The link to the first receipt is set before storing, so the stored copy carries it.
        back.setRef_receipt_id(cafe.getId());
        store(back);
        put("Boss", 2, 900, "USD", today, "Salary");
        // Built after the receipts are stored, so the home screen loads all three.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, signedIn).setup().get();
        idle();

        home.findViewById(R.id.receipt_list_expense).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ReceiptsListActivity.class.getName(), next.getComponent().getClassName());
        ReceiptsListActivity screen = Robolectric.buildActivity(ReceiptsListActivity.class, next).setup().get();
        idle();
        ReceiptsFragment list = null;
        // The loop leaves the last fragment in the manager, the single list fragment on this
        // screen.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            list = (ReceiptsFragment) fragment;
        }
        // Compared as sets, so row order is ignored; the linked receipt is listed next to the
        // receipt it refers to, and the Salary receipt must be absent.
        assertEquals(new TreeSet<>(Arrays.asList("Cafe 12.50 $", "Cafe back 2.50 $")), new TreeSet<>(rows(list)));
    }
}
