/*
 * Runs a full-screen camera for photographing receipts and hands the resulting image paths on to
 * the next screen. Each onResume checks the camera permission and then opens the camera and
 * attaches a CameraPreview to the preview frame. Each onPause stops and removes that preview. A
 * capture press passes the JPEG to PictureTakenCallback, which reads mPreview and
 * isGalleryInvisible from this activity. Gallery imports come back through onActivityResult as a
 * list of paths. Permission grants re-enter initCamera or openGallery. The flash and grid toggles
 * keep their on/off state only in the views themselves.
 */
package com.torrorel.app4android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.torrorel.android.R;
import com.torrorel.app4android.App;
import com.torrorel.app4android.pojos.DateRange;
import com.torrorel.app4android.pojos.FilterInfo;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.scan_receipt.CameraTipDialog;
import com.torrorel.app4android.utils.Extras;
import com.torrorel.app4android.utils.SharedPrefUtils;
import com.torrorel.app4android.widgets.CameraPreview;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReceiptScanActivity extends ProSubscriptionActivity implements View.OnClickListener {

    @BindView(R.id.activity_scan_receipts_camera_preview)
    FrameLayout preview;
    @BindView(R.id.activity_scan_receipts_tv_flash)
    TextView tvFlash;
    @BindView(R.id.activity_scan_receipts_iv_flash)
    ImageView ivFlash;
    @BindView(R.id.activity_scan_receipts_button_capture)
    ImageView btnCapture;
    @BindView(R.id.activity_scan_receipts_button_clear)
    ImageView btnClear;
    @BindView(R.id.activity_scan_receipts_iv_gallery)
    ImageView btnGallery;
    @BindView(R.id.ivOnOffGrid)
    ImageView ivOnOffGrid;
    @BindView(R.id.clGridi)
    ConstraintLayout clGridi;


    /**
     * Package-private so PictureTakenCallback can read it. It is null after onPause, which makes a
     * late capture callback do nothing.
     */
    CameraPreview mPreview;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RC_READ_PERM = 2;
    private static final int REQUEST_CODE_IMPORT_GALLERY = 118;

    private Camera mCamera;
    private boolean cameraPermissionRequested;
    /**
     * Created once per activity instance, and it holds a reference back to this activity for its
     * background work.
     */
    private Camera.PictureCallback mPictureTaken = new PictureTakenCallback(this);

    /**
     * A no-op, so the result of a tap-to-focus is ignored.
     */
    private Camera.AutoFocusCallback callbackTouchFocus = (b, camera) -> {
    };

    /**
     * When true, the gallery button is hidden, and a captured photo's path is returned to the
     * caller instead of opening the previews screen.
     */
    boolean isGalleryInvisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate, so the values are already set when the
        // inherited onCreate runs.
        isGalleryInvisible = getIntent().getBooleanExtra("is_invisible_gallery", false);
        checkForPro = getIntent().getBooleanExtra("check_for_pro", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_receipts);
        unbinder = ButterKnife.bind(this);
        tvFlash.setOnClickListener(this);
        ivFlash.setOnClickListener(this);
        btnCapture.setOnClickListener(this);
        btnClear.setOnClickListener(this);

        if (isGalleryInvisible)
            btnGallery.setVisibility(View.GONE);
        else
            btnGallery.setOnClickListener(this);

        // The tip dialog appears on every launch while this preference is unset. Nothing in this
        // class writes it.
        if (SharedPrefUtils.read("showGuideForTheFirstTime") == null) {
            CameraTipDialog dialog = new CameraTipDialog();
            dialog.show(getSupportFragmentManager(), "dialog_camera_tip");

        }
    }

    @Override
    protected void showUpgradeDialogIfNeeded() {
        FilterInfo filterInfo = new FilterInfo();
        filterInfo.setScanned(Boolean.TRUE.toString());
        Calendar calendar = Calendar.getInstance();
        List<Receipt> thisMonthReceipts = RealmUtils.getReceiptByFilter(true, new DateRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)), filterInfo, null, false);
        int thisMonthReceiptCount = thisMonthReceipts.size();
        int scanAllowed = getScansAllowedPerMonth();
        // Example: with 10 scans allowed, a balance of 2 and 7 scanned receipts this month, 10 + 2
        // - 7 = 5 remain, so no prompt appears. With 12 scanned, the monthly quota is used up and
        // only the balance of 2 counts, which triggers the prompt.
        int remainingScans = thisMonthReceiptCount <= scanAllowed ? scanAllowed + AccountSetting.getScanBalanceCount() - thisMonthReceiptCount : AccountSetting.getScanBalanceCount();
        if (remainingScans <= 3) {
            Intent intent = new Intent(this, GetScansActivity.class);
            intent.putExtra("REMAINING_SCANS", remainingScans);
            intent.putExtra("SCAN_ALLOWED_THIS_MONTH", scanAllowed);
            startActivity(intent);
            // The upgrade screen opens at 3 or fewer remaining scans, but this activity closes
            // only when the purchased balance is empty.
            if (AccountSetting.getScanBalanceCount() <= 0)
                finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is reopened on every resume because onPause tears the preview down.
        if (mPreview == null)
            initCamera();
    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Any failure while tearing down is caught and logged, so pausing never throws. On
            // failure the camera reference is cleared instead.
            mPreview.stop();
            preview.removeView(mPreview);
            mPreview = null;
        } catch (Exception e) {
            if (mCamera != null) mCamera = null;
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results fall through to the superclass untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_IMPORT_GALLERY:
                    ArrayList<String> images = new ArrayList<>();
                    // The album picker returns Image objects, and only their file paths are
                    // forwarded to the previews screen.
                    List<Image> imagesRaw = data.<Image>getParcelableArrayListExtra("images");
                    for (int i = 0; i < imagesRaw.size(); i++) {
                        images.add(imagesRaw.get(i).path);
                    }
                    boolean isComingFromDetail = getIntent().getBooleanExtra("is_coming_from_receipt_detail", false);
                    ReceiptPreviewsActivity.open(this, images, isComingFromDetail);
                    break;
                // For 122 the result code and data are passed straight through to this activity's
                // own caller before closing. For 123 the activity just closes.
                case Extras.Code.REQUEST_CODE_COMING_FROM_RECEIPT_DETAIL:
                    setResult(resultCode, data);
                    finish();
                    break;
                case Extras.Code.REQUEST_CODE_COMING_FROM_SCAN:
                    finish();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // A denial does nothing here. The user has to trigger the gallery again to be asked
        // again, and the camera permission is asked for only once per activity instance.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    initCamera();
                    break;
                case RC_READ_PERM:
                    openGallery();
                    break;
            }
        }
    }


    /**
     * Init camera for preview
     */
    private void initCamera() {
        // Without permission, the method only requests it (once per activity instance) and
        // returns. onRequestPermissionsResult calls back into initCamera once the permission is
        // granted.
        if (PermissionChecker.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (!cameraPermissionRequested) {
                cameraPermissionRequested = true;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_REQUEST_CODE);
            }
        } else {
            try {
                mCamera = Camera.open();
                Camera.Parameters params = mCamera.getParameters();
                params.setPictureFormat(ImageFormat.JPEG);
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(params);
            } catch (Exception e) {
                // If the camera cannot be opened, a toast is shown and the preview is still built
                // with whatever mCamera holds.
                Toast.makeText(ReceiptScanActivity.this, "Camera is not availiable!", Toast.LENGTH_SHORT).show();
            }
            mPreview = new CameraPreview(ReceiptScanActivity.this, mCamera);
            preview.addView(mPreview);
            preview.setOnClickListener(this);
        }
    }


    private void openGallery() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, RC_READ_PERM);
        } else {
            Intent galleryIntent = new Intent(this, AlbumSelectActivity.class);
            // Caps the album picker at 30 selected images.
            galleryIntent.putExtra("limit", 30);
            startActivityForResult(galleryIntent, REQUEST_CODE_IMPORT_GALLERY);
        }
    }

    /**
     * Click flash to on/off light of camera
     */
    private void clickFlash() {
        // Flash state is read from the label text: if it shows the "on" string, the flash is
        // switched off, and otherwise on. The label and icon tint are recoloured to match.
        if (TextUtils.equals(getString(R.string.content_on), tvFlash.getText())) {
            mPreview.turnFlashOff();
            tvFlash.setText(R.string.content_off);
            tvFlash.setTextColor(getResources().getColor(R.color.white));
            ivFlash.setColorFilter(ContextCompat.getColor(ReceiptScanActivity.this, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            mPreview.turnFlashOn();
            tvFlash.setText(R.string.content_on);
            tvFlash.setTextColor(getResources().getColor(R.color.orange_pressed));
            ivFlash.setColorFilter(ContextCompat.getColor(ReceiptScanActivity.this, R.color.orange_pressed), android.graphics.PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.activity_scan_receipts_camera_preview:
                    // Tapping the preview asks it to focus. The tap is skipped while no preview
                    // exists.
                    if (mPreview != null) {
                        mPreview.doTouchFocus(callbackTouchFocus);
                    }
                    break;
                case R.id.activity_scan_receipts_tv_flash:
                case R.id.activity_scan_receipts_iv_flash:
                    clickFlash();
                    break;
                case R.id.activity_scan_receipts_button_capture:
                    // takePicture delivers the JPEG bytes to mPictureTaken. The call is skipped
                    // when the camera failed to open.
                    if (mCamera != null)
                        mCamera.takePicture(null, null, mPictureTaken);
                    break;
                case R.id.activity_scan_receipts_button_clear:
                    onBackPressed();
                    break;
                case R.id.activity_scan_receipts_iv_gallery:
                    openGallery();
                    break;
            }
        } catch (Exception ex) {
            // Any exception from a click is routed to the app-wide handler rather than crashing
            // the activity.
            App.handleException(ex, "Exception in ReceiptScanActivity.onClick()");
        }
    }


    @OnClick(R.id.ivOnOffGrid)
    void clickOnOffGrid() {
        // The icon is chosen from the visibility before the toggle: a visible grid gets the plain
        // icon because it is about to be hidden.
        if (clGridi.getVisibility() == View.VISIBLE)
            ivOnOffGrid.setBackgroundResource(R.drawable.icon_grid);
        else ivOnOffGrid.setBackgroundResource(R.drawable.ic_grid_yellow);
        clGridi.setVisibility(clGridi.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
