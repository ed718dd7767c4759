/*
 * Turns the JPEG bytes from a camera capture into a saved image file off the main thread. It then
 * either opens the receipt previews screen with that file or returns its path as the scan
 * activity's result and closes it.
 */
package com.torrorel.app4android.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.torrorel.app4android.utils.BitmapUtil;
import com.torrorel.app4android.widgets.CameraPreview;

import java.util.ArrayList;

class PictureTakenCallback implements Camera.PictureCallback {

    final ReceiptScanActivity activity;

    PictureTakenCallback(ReceiptScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Decoding, rotating and saving run on a new plain thread, so the camera callback returns
        // at once.
        Thread t = new Thread(() -> {
            // If the activity has paused meanwhile, mPreview is null and the photo is dropped. It
            // is read once, as onPause may clear it while this thread runs.
            CameraPreview preview = activity.mPreview;
            if (preview != null) {
                Bitmap bitmap = BitmapUtil.getBitmapFromByteArray(data);
                // The image is rotated by the preview's current angle, so the saved file matches
                // what the user saw. The decoded bitmap is recycled once it is written to disk.
                bitmap = BitmapUtil.rotateBitmap(bitmap, preview.getCurrentAngle());
                String path = BitmapUtil.getPathBitmap(activity, bitmap);
                bitmap.recycle();
                // isGalleryInvisible decides the destination. When false, the previews screen is
                // opened. When true, "image_path" is sent back to the caller with RESULT_OK.
                if (!activity.isGalleryInvisible) {
                    ArrayList<String> images = new ArrayList<>();
                    images.add(path);
                    boolean isComingFromDetail = activity.getIntent().getBooleanExtra("is_coming_from_receipt_detail", false);
                    ReceiptPreviewsActivity.open(activity, images, isComingFromDetail);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("image_path", path);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
        });
        t.start();

    }
}
