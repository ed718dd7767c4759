/*
 * Exercises the home activity after sign-in. The bottom tabs switch between the dashboard,
 * receipts and more pages, while the add and scan tabs start other screens instead. Further cases
 * cover the scan allowance check that hands over to get scans, the stored passcode lock,
 * onboarding for trial users until it is stepped through, and the sync progress bar. Helpers build
 * the activity from the sign-in intent and idle the main looper after each click, so posted
 * fragment work has run before the asserts.
 */
package com.torrorel.app4android.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.fragments.DashboardTest;
import com.torrorel.app4android.fragments.DashboradFragment;
import com.torrorel.app4android.fragments.ReceiptsFragment;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.ui.ReceiptType;
import com.torrorel.app4android.ui.boarding.BoardingProcessDialog;
import com.torrorel.app4android.ui.more.views.MoreFragment;
import com.torrorel.app4android.ui.passcode.PasscodeInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import standin.BackendHooks;

import static com.torrorel.app4android.Gestures.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Returns the first attached fragment of the given type, or null when none is attached.
     */
    private static Fragment page(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    private static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsShowTheirPagesAndAddOpensANewReceipt() {
        MainActivity main = open(Users.signIn("home.tabs@example.com"));
        assertNull(main.getSupportActionBar());
        assertTrue(page(main, DashboradFragment.class).isVisible());

        tab(main, R.id.main_activity_tab1);
        assertTrue(page(main, ReceiptsFragment.class).isVisible());
        assertFalse(page(main, DashboradFragment.class).isVisible());
        TextView receipts = main.findViewById(R.id.main_activity_tab1).findViewById(R.id.main_activity_tab_text);
        // The selected tab's label takes the primary color.
        assertEquals(main.getResources().getColor(R.color.colorPrimary), receipts.getCurrentTextColor());

        tab(main, R.id.main_activity_tab4);
        assertTrue(page(main, MoreFragment.class).isVisible());
        assertFalse(page(main, ReceiptsFragment.class).isVisible());

        // The add tab starts the new-receipt screen without changing the page, so More stays
        // visible.
        tab(main, R.id.main_activity_tab3);
        assertEquals(NewReceiptActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page(main, MoreFragment.class).isVisible());
        tab(main, R.id.main_activity_tab0);
        assertTrue(page(main, DashboradFragment.class).isVisible());
    }

    /**
     * The free plan: 5 scans a month and no bought scans. The camera opens while more than 3 are
     * left; after 2 scans Get scans takes over and, with no bought scans, the camera closes.
     */
    @Test
    public void scanChecksTheAllowanceFirst() {
        MainActivity main = open(Users.signIn("home.scan@example.com"));
        tab(main, R.id.main_activity_tab2);
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ReceiptScanActivity.class.getName(), scan.getComponent().getClassName());
        ReceiptScanActivity camera = Robolectric.buildActivity(ReceiptScanActivity.class, scan).setup().get();
        assertFalse(camera.isFinishing());
        // The camera's first start is the permissions request; clearing it keeps it out of the
        // later queue reads.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(camera).getNextStartedActivity().getAction());
        shadowOf(camera).clearNextStartedActivities();

        // Two stored scans use up 2 of the 5, leaving 5 - 2 = 3. That is no longer more than 3, so
        // the next camera launch hands over to get scans with 3 as the extra.
        DashboardTest.store(ReceiptType.EXPENSE, 12, new Date(), false, true);
        DashboardTest.store(ReceiptType.EXPENSE, 30, new Date(), false, true);
        tab(main, R.id.main_activity_tab2);
        // finished in onCreate: Android takes it no further
        camera = Robolectric.buildActivity(ReceiptScanActivity.class, shadowOf(main).getNextStartedActivity()).create().get();
        assertTrue(camera.isFinishing());
        Intent getScans = shadowOf(camera).getNextStartedActivity();
        assertEquals(GetScansActivity.class.getName(), getScans.getComponent().getClassName());
        assertEquals(3, getScans.getIntExtra("REMAINING_SCANS", -1));
    }

    @Test
    public void storedPasscodeIsAskedForFirst() {
        Intent home = Users.signIn("home.lock@example.com");
        // The code is stored after sign-in but before the home screen is built, so the lock shows
        // as it opens.
        AccountSetting.setPasscode("2468");
        MainActivity main = open(home);
        PasscodeInput lock = (PasscodeInput) main.getSupportFragmentManager().findFragmentByTag("PasscodeInput");
        assertNotNull(lock);
        // With no cancel button, the lock can only be left by entering the code.
        assertEquals(View.GONE, lock.getView().findViewById(R.id.tv_passcode_cancel).getVisibility());
        View keypad = lock.getView().findViewById(R.id.pass_code_view);
        // A wrong four-digit code leaves the lock up; the right one removes it and leaves the
        // stored code unchanged.
        tap(keypad, 1, 3, 5, 7);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("PasscodeInput"));
        tap(keypad, 2, 4, 6, 8);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("PasscodeInput"));
        assertEquals("2468", AccountSetting.getPasscode());
    }

    @Test
    public void trialUserSeesOnboardingUntilFinished() {
        Intent home = Users.signIn("home.trial@example.com");
        MainActivity free = open(home);
        // On the free plan no onboarding shows.
        assertNull(free.getSupportFragmentManager().findFragmentByTag("boarding_process_dialog"));

        // the server puts the user on the trial; the home screen's refresh stores it
        BackendHooks.setPlan("home.trial@example.com", 7, "Trial", new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(14)));
        // This launch only triggers the refresh; the wait polls until package 7 is stored, and
        // only a launch after that sees the trial.
        open(home);
        Users.await(() -> AccountSetting.getIntOrDefault(AccountSetting.PACKAGE_SUBSCRIBED, -1) == 7);
        MainActivity trial = open(home);
        BoardingProcessDialog boarding = (BoardingProcessDialog) trial.getSupportFragmentManager().findFragmentByTag("boarding_process_dialog");
        assertNotNull(boarding);
        View next = boarding.getView().findViewById(R.id.boarding_btn_next);
        // Four next clicks, each followed by a second of looper time, step through to the end and
        // dismiss the dialog.
        for (int i = 0; i < 4; i++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertNull(trial.getSupportFragmentManager().findFragmentByTag("boarding_process_dialog"));
        // A fresh launch after finishing shows no onboarding either, so completion is remembered.
        assertNull(open(home).getSupportFragmentManager().findFragmentByTag("boarding_process_dialog"));
    }

    /** The first tick comes at once; the sync's start, progress and end events drive the bar. */
    @Test
    public void timerQueuesAFullSyncWhoseEventsMoveTheBar() {
        Intent home = Users.signIn("home.sync@example.com");
        DashboardTest.store(ReceiptType.EXPENSE, 5, new Date(), false, false);   // makes this month's folder
        MainActivity main = open(home);
        ProgressBar bar = main.findViewById(R.id.activity_main_progress);
        // Waits until the bar's maximum has moved off 100 and the bar is hidden again, which
        // together mark a sync that has reached its end.
        Users.await(() -> bar.getMax() != 100 && bar.getVisibility() == View.GONE);
        assertTrue(bar.getMax() >= 3);          // Trash, GlobalData+, the month's folder (and any other)
        // For example, with three folders the max is 3 and the progress is 3 - 2 = 1, because
        // Trash and GlobalData+ add no progress.
        assertEquals(bar.getMax() - 2, bar.getProgress());    // each but Trash and GlobalData+ synced
    }
}
