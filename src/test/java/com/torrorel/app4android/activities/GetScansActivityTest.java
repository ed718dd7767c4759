/*
 * Checks the get-scans screen reached from the camera after two earlier scans: its remaining count
 * and plan label come first. Watching a rewarded video must then add five scans, both on screen
 * and in the backend record, and the camera must stay open afterwards. The prime button must open
 * the subscription web page with a token for the signed-in user. The scan activity test's helpers
 * do the sign-in, record the earlier scans and open the camera.
 */
package com.torrorel.app4android.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.pojos.realm.AccountSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.BackendHooks;
import standin.Tokens;

import static com.torrorel.app4android.activities.ReceiptScanActivityTest.home;
import static com.torrorel.app4android.activities.ReceiptScanActivityTest.idle;
import static com.torrorel.app4android.activities.ReceiptScanActivityTest.next;
import static com.torrorel.app4android.activities.ReceiptScanActivityTest.openScan;
import static com.torrorel.app4android.activities.ReceiptScanActivityTest.scannedBefore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GetScansActivityTest {

    @Test
    public void rewardedVideoAddsScansAndPrimeOpensTheSubscriptionPage() {
        MainActivity main = home("reward@example.com");
        scannedBefore(2);
        Intent intent = next(openScan(main), GetScansActivity.class);
        GetScansActivity getScans = Robolectric.buildActivity(GetScansActivity.class, intent).setup().get();
        TextView count = getScans.findViewById(R.id.get_scans_count);
        // The free plan's five scans minus the two already made gives 5 - 2 = 3.
        assertEquals("Only 3 scans left", count.getText().toString());
        assertEquals("Your plan: Free, 5 scans a month",
                ((TextView) getScans.findViewById(R.id.subscription_plan_label)).getText().toString());

        idle();   // the video loads
        getScans.findViewById(R.id.get_scans_show_ad).performClick();
        idle();
        // The video adds five, so 3 + 5 = 8 are shown as left.
        assertEquals("You have 8 scans left", count.getText().toString());
        // The stored balance is written by background work, so the test polls for it instead of
        // asserting at once.
        Users.await(() -> AccountSetting.getScanBalanceCount() == 5);
        assertEquals(5, BackendHooks.user("reward@example.com").get("scan_balance").getAsInt());
        assertFalse(openScan(main).isFinishing());   // 5 + 5 - 2 left: the camera stays open

        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(getScans.getPackageManager()).installPackage(chrome);
        getScans.findViewById(R.id.get_scans_prime).performClick();
        ShadowActivity shadow = shadowOf(getScans);
        // Polls until the head of the started-activity queue is a view intent; peek leaves it
        // queued for the read that follows.
        Users.await(() -> shadow.peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadow.peekNextStartedActivity().getAction()));
        Uri page = shadow.getNextStartedActivity().getData();
        assertEquals("www.ledger-app.example", page.getHost());
        assertEquals("/subscription", page.getPath());
        // Tokens.emailOf maps the query's token back to its address, which ties the opened page to
        // the signed-in user.
        assertEquals("reward@example.com", Tokens.emailOf(page.getQueryParameter("token")));
    }
}
