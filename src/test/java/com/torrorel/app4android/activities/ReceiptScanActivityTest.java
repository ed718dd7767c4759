package com.torrorel.app4android.activities;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.utils.TabInfo;
import com.torrorel.app4android.widgets.CameraPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiptScanActivityTest {

    /** The home screen of a newly signed-in user. */
    static MainActivity home(String email) {
        return Robolectric.buildActivity(MainActivity.class, Users.signIn(email)).setup().get();
    }

    /** Taps the Scan tab and opens the screen it starts. */
    static ReceiptScanActivity openScan(MainActivity main) {
        main.findViewById(TabInfo.Scan.getLayout_id()).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ReceiptScanActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ReceiptScanActivity.class, intent).setup().get();
    }

    /** The user answers the permission prompt the screen raised with Allow. */
    static void allow(ReceiptScanActivity scan, String permission) {
        ShadowActivity.PermissionsRequest request = shadowOf(scan).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permission);
        scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void scanTabShowsTheCameraAndACaptureOpensThePreview() {
        ReceiptScanActivity scan = openScan(home("scan@example.com"));
        FrameLayout frame = scan.findViewById(R.id.activity_scan_receipts_camera_preview);
        assertEquals(0, frame.getChildCount());
        allow(scan, Manifest.permission.CAMERA);
        assertTrue(frame.getChildAt(0) instanceof CameraPreview);

        // The first-time tip; once confirmed it is not shown again.
        DialogFragment tip = (DialogFragment) scan.getSupportFragmentManager().findFragmentByTag("dialog_camera_tip");
        tip.getDialog().findViewById(R.id.camera_tip_btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(scan.getSupportFragmentManager().findFragmentByTag("dialog_camera_tip"));

        TextView flash = scan.findViewById(R.id.activity_scan_receipts_tv_flash);
        flash.performClick();
        assertEquals(scan.getString(R.string.content_on), flash.getText().toString());
        scan.findViewById(R.id.activity_scan_receipts_iv_flash).performClick();
        assertEquals(scan.getString(R.string.content_off), flash.getText().toString());
        View grid = scan.findViewById(R.id.clGridi);
        scan.findViewById(R.id.ivOnOffGrid).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        scan.findViewById(R.id.ivOnOffGrid).performClick();
        assertEquals(View.GONE, grid.getVisibility());

        scan.findViewById(R.id.activity_scan_receipts_button_capture).performClick();
        ShadowActivity shadow = shadowOf(scan);
        Users.await(() -> shadow.peekNextStartedActivity() != null);
        Intent preview = shadow.getNextStartedActivity();
        assertEquals(ReceiptPreviewsActivity.class.getName(), preview.getComponent().getClassName());
        ArrayList<String> photos = preview.getStringArrayListExtra("listPathImage");
        assertEquals(1, photos.size());
        assertTrue(new File(photos.get(0)).length() > 0);

        ReceiptScanActivity again = Robolectric.buildActivity(ReceiptScanActivity.class, scan.getIntent()).setup().get();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("dialog_camera_tip"));
    }
}
