/*
 * Drives the Scan tab end to end under Robolectric: each test signs a user in with a fresh event
 * bus, waits until the home screen has stored the plan and scan balance the test server holds, and
 * seeds receipts already scanned this month. Then it taps the Scan tab and builds the started
 * screen from the recorded intent. Permission prompts are answered by hand: the queued prompt
 * intents are consumed, the permission is granted, and the result is delivered to the screen.
 * Later tests check the allowance arithmetic through the extras the scan screen passes to
 * GetScansActivity, and whether it finishes or stays open.
 */
package com.torrorel.app4android.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.RestClient;
import com.torrorel.app4android.utils.TabInfo;
import com.torrorel.app4android.utils.UIUtil;
import com.torrorel.app4android.widgets.CameraPreview;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import standin.BackendHooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Scan tab: camera, tips, flash, grid, capture, gallery, and the monthly scan allowance. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptScanActivityTest {

    /**
     * Runs everything queued on the main looper, so posted clicks, fragment transactions and
     * deliveries finish before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A new app process gets a new event bus. The tests share one: it still holds earlier tests'
     * screens, and a delivery to the main thread that the looper reset between tests dropped
     * leaves it waiting for that delivery, so it would hand no more events to the main thread.
     */
    static void freshEventBus() {
        try {
            // EventBus.getDefault() creates its singleton lazily from this static field, so
            // clearing it makes the next call build a new bus.
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            // The field is static, so the target object passed is null.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test at once rather than letting it run on the
            // old bus.
            throw new AssertionError(e);
        }
    }

    /** Signs the user in, in a new app process. */
    static Intent signIn(String email) {
        // Must come before the sign-in, so anything the sign-in registers or posts goes to the new
        // bus.
        freshEventBus();
        return Users.signIn(email);
    }

    /** Puts the signed-in user on a plan on the server, ending in {@code daysLeft} days. */
    static void plan(String email, int packageId, String name, int daysLeft) {
        // The end date is now plus daysLeft whole days; a negative value dates it in the past, as
        // with -1 below, which ended a day ago.
        BackendHooks.setPlan(email, packageId, name, new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(daysLeft)));
    }

    /** Gives the signed-in user scans on the server and waits for the app to store the balance. */
    static void giveScans(int count) {
        // The target is read before the server change: with a stored balance of 0 and count 2, the
        // wait ends when the app stores 2.
        int expected = AccountSetting.getScanBalanceCount() + count;
        RestClient.updateScanDelta(count);
        // Returns only after the app has fetched and saved the new balance, so later checks don't
        // race the sync.
        Users.await(() -> AccountSetting.getScanBalanceCount() == expected);
    }

    /** Opens the home screen, once it has fetched the user's plan and scan balance from the server. */
    static MainActivity home(Intent signedIn) {
        // setup() takes the activity through create, start and resume, which starts the fetch of
        // the plan.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signedIn).setup().get();
        JsonObject user = BackendHooks.user(AccountSetting.getValue(AccountSetting.USER_NAME));
        // Both values must match what the server holds for this user: the package id as the stored
        // PACKAGE_SUBSCRIBED text and the balance as the stored count, so a plan set earlier with
        // plan() is already in place.
        Users.await(() -> user.get("package_id").getAsString().equals(AccountSetting.getValue("PACKAGE_SUBSCRIBED"))
                && user.get("scan_balance").getAsInt() == AccountSetting.getScanBalanceCount());
        return main;
    }

    /** The home screen of a newly signed-in user. */
    public static MainActivity home(String email) {
        return home(signIn(email));
    }

    /** Receipts scanned earlier this month. */
    static void scannedBefore(int count) {
        // Each receipt is marked scanned and dated today, so all of them count against this month.
        for (int i = 0; i < count; i++) {
            Receipt receipt = new Receipt();
            receipt.setId(UIUtil.getUUID());
            receipt.setStatus(Status.Normal.statusName);
            receipt.setScanned(true);
            receipt.setCreated_date(DateUtil.getCurrentUTCDate());
            receipt.setReceipt_date(DateUtil.getUTCDateWithoutTime(new Date()));
            receipt.setLast_modified_date(DateUtil.getCurrentUTCDate());
            RealmUtils.addOrUpdate(receipt);
        }
    }

    /** Taps the Scan tab and opens the screen it starts. */
    static ReceiptScanActivity openScan(MainActivity main) {
        main.findViewById(TabInfo.Scan.getLayout_id()).performClick();
        // The Scan tab starts the screen with an intent; building the activity from that intent
        // gives it the same extras the app sent.
        return Robolectric.buildActivity(ReceiptScanActivity.class, next(main, ReceiptScanActivity.class)).setup().get();
    }

    /** The screen last started, which must be {@code screen}; the system's permission prompts are passed over. */
    static Intent next(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Intents with no component, such as the permission prompt, are skipped until one names a
        // screen.
        while (intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        // Fails if the app started a screen other than the one expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The user answers the permission prompt the screen raised with Allow. */
    static void allow(Activity screen, String permission) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Only the first requested permission is checked, so the screen must ask for this one
        // first.
        assertEquals(permission, request.requestedPermissions[0]);
        // Consumes the prompt's queued start so that next() and later reads of the queue see only
        // the screen's own starts.
        shadowOf(screen).getNextStartedActivity();   // the prompt, answered
        shadowOf(screen).getNextStartedActivityForResult();
        // Granting it at the application level makes later permission checks report it as granted.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // Delivers the answer the system would send, with the screen's own request code, so the
        // screen goes on as after a real Allow.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** A picture of printed lines (black on white, large type) saved where the gallery finds photos. */
    public static String photo(String name, int width, String... lines) throws Exception {
        // Each line gets 90 px, plus 120 px of margin; one line gives an image 210 px high with
        // its baseline at 100.
        int height = 120 + 90 * lines.length;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 48));
        for (int i = 0; i < lines.length; i++) {
            // Lines start 40 px from the left at baselines 100, 190, 280 and so on, 110 px above
            // the bottom edge for the last one.
            g.drawString(lines[i], 40, 100 + 90 * i);
        }
        g.dispose();
        // Saved in the app's external pictures folder and returned as an absolute path, which the
        // album screen later lists as an item.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        ImageIO.write(image, "png", file);
        return file.getAbsolutePath();
    }

    @Test
    public void scanTabShowsTheCameraAndACaptureOpensThePreview() {
        MainActivity main = home("scan@example.com");
        scannedBefore(1);   // 4 of the free 5 left: no prompt to get more
        ReceiptScanActivity scan = openScan(main);
        FrameLayout frame = scan.findViewById(R.id.activity_scan_receipts_camera_preview);
        // Before the camera permission is granted, the preview frame holds nothing.
        assertEquals(0, frame.getChildCount());
        allow(scan, Manifest.permission.CAMERA);
        assertTrue(frame.getChildAt(0) instanceof CameraPreview);

        // The first-time tip; once confirmed it is not shown again.
        DialogFragment tip = (DialogFragment) scan.getSupportFragmentManager().findFragmentByTag("dialog_camera_tip");
        // The tip dialog exists only once the camera is allowed, so this must follow allow().
        tip.getDialog().findViewById(R.id.camera_tip_btn_ok).performClick();
        idle();
        // Idling lets the dismissal finish, after which the fragment is gone from the manager.
        assertNull(scan.getSupportFragmentManager().findFragmentByTag("dialog_camera_tip"));

        TextView flash = scan.findViewById(R.id.activity_scan_receipts_tv_flash);
        flash.performClick();
        // The text and the icon both toggle the same flash state: the text tap turns it on, the
        // icon tap turns it back off.
        assertEquals(scan.getString(R.string.content_on), flash.getText().toString());
        scan.findViewById(R.id.activity_scan_receipts_iv_flash).performClick();
        assertEquals(scan.getString(R.string.content_off), flash.getText().toString());
        View grid = scan.findViewById(R.id.clGridi);
        scan.findViewById(R.id.ivOnOffGrid).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Runs posted work between the two taps, so the second toggle starts from the settled
        // state.
        idle();
        scan.findViewById(R.id.ivOnOffGrid).performClick();
        assertEquals(View.GONE, grid.getVisibility());

        scan.findViewById(R.id.activity_scan_receipts_button_capture).performClick();
        ShadowActivity shadow = shadowOf(scan);
        // The capture finishes off the main thread, so the test waits on peek, which leaves the
        // entry queued for the get below.
        Users.await(() -> shadow.peekNextStartedActivityForResult().intent.getComponent().getClassName()
                .equals(ReceiptPreviewsActivity.class.getName()));
        ShadowActivity.IntentForResult preview = shadow.getNextStartedActivityForResult();
        ArrayList<String> photos = preview.intent.getStringArrayListExtra("listPathImage");
        assertEquals(1, photos.size());
        // The path must point at a file that was actually written, not an empty one.
        assertTrue(new File(photos.get(0)).length() > 0);
        // A RESULT_OK answer from the preview closes the scan screen.
        shadow.receiveResult(preview.intent, Activity.RESULT_OK, new Intent());   // submitted
        assertTrue(scan.isFinishing());

        // A second open, in the same process, must not show the tip the user already confirmed.
        assertNull(openScan(main).getSupportFragmentManager().findFragmentByTag("dialog_camera_tip"));
    }

    @Test
    public void galleryHandsTheChosenPhotosToThePreview() throws Exception {
        // Uses the home(String) overload, which already waits for the plan and balance from the
        // server.
        ReceiptScanActivity scan = openScan(home("gallery@example.com"));
        String first = photo("first.png", 400, "ONE");
        String second = photo("second.png", 400, "TWO");
        scan.findViewById(R.id.activity_scan_receipts_iv_gallery).performClick();
        // The gallery needs storage access, so the album screen is only started after this grant.
        allow(scan, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult request = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(AlbumSelectActivity.class.getName(), request.intent.getComponent().getClassName());

        AlbumSelectActivity album = Robolectric.buildActivity(AlbumSelectActivity.class, request.intent).setup().get();
        GridView grid = album.findViewById(R.id.album_select_grid);
        // Picks the second photo first; the preview must receive paths in the order they were
        // tapped, not in the grid's order.
        for (String path : new String[]{second, first}) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (grid.getAdapter().getItem(i).equals(path)) {
                    // Position and id are both the grid index; the view is not needed for the
                    // selection.
                    grid.performItemClick(null, i, i);
                }
            }
        }
        album.findViewById(R.id.album_select_done).performClick();
        // Hands the album's result code and data back to the scan screen under the original
        // request.
        shadowOf(scan).receiveResult(request.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        assertEquals(Arrays.asList(second, first), next(scan, ReceiptPreviewsActivity.class).getStringArrayListExtra("listPathImage"));
    }

    @Test
    public void freeUserWithThreeScansLeftAndNoBalanceIsSentToGetScans() {
        MainActivity main = home("free@example.com");
        // With 5 free scans a month, 2 used leaves 3, which the screen reports below before
        // closing.
        scannedBefore(2);
        ReceiptScanActivity scan = openScan(main);
        Intent getScans = next(scan, GetScansActivity.class);
        assertEquals(3, getScans.getIntExtra("REMAINING_SCANS", -1));
        assertEquals(5, getScans.getIntExtra("SCAN_ALLOWED_THIS_MONTH", -1));
        // With no bought balance, the scan screen closes after starting GetScansActivity.
        assertTrue(scan.isFinishing());
    }

    @Test
    public void boughtScansKeepTheCameraOpenAfterTheMonthlyScansRunOut() {
        Intent signedIn = signIn("balance@example.com");
        // Given before home() so the screen sees the balance of 2 when it opens.
        giveScans(2);
        MainActivity main = home(signedIn);
        // 6 used is more than the 5 free ones, so the remaining count comes from the bought
        // balance.
        scannedBefore(6);
        ReceiptScanActivity scan = openScan(main);
        // The extra reports the 2 bought scans, and unlike the free case the scan screen stays
        // open.
        assertEquals(2, next(scan, GetScansActivity.class).getIntExtra("REMAINING_SCANS", -1));
        assertFalse(scan.isFinishing());
    }

    @Test
    public void expiredPaidPlanGetsOnlyTheFreeAllowance() {
        Intent signedIn = signIn("expired@example.com");
        // A plan that ended a day ago.
        plan("expired@example.com", 10, "Prime Business", -1);
        MainActivity main = home(signedIn);
        scannedBefore(3);
        ReceiptScanActivity scan = openScan(main);
        Intent getScans = next(scan, GetScansActivity.class);
        // The expired plan falls back to the free 5, and 3 used leaves 2, so the screen reports 2
        // and closes.
        assertEquals(5, getScans.getIntExtra("SCAN_ALLOWED_THIS_MONTH", -1));
        assertEquals(2, getScans.getIntExtra("REMAINING_SCANS", -1));
        assertTrue(scan.isFinishing());
    }
}
