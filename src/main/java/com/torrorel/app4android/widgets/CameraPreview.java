package com.torrorel.app4android.widgets;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

import timber.log.Timber;

/**
 * Live picture of an android.hardware.Camera, turned to match the screen. The camera may be null
 * (it could not be opened): the view is then blank and every call on it does nothing. The view
 * owns the camera from construction: stop() ends the preview and releases it.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Activity activity;
    private Camera camera;
    /**
     * Clockwise degrees the preview is turned to look upright; the same turn makes a captured
     * picture upright.
     */
    private int currentAngle;

    public CameraPreview(Activity activity, Camera camera) {
        super(activity);
        this.activity = activity;
        this.camera = camera;
        getHolder().addCallback(this);
        turnToScreen();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "Camera preview could not start");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The screen may have turned since the last call.
        turnToScreen();
        if (camera == null || holder.getSurface() == null) {
            return;
        }
        try {
            camera.stopPreview();
        } catch (RuntimeException ignored) {
            // the preview was not running
        }
        try {
            Camera.Parameters params = camera.getParameters();
            // A portrait turn swaps the sides the camera's sizes are measured on.
            boolean turned = currentAngle % 180 != 0;
            Camera.Size size = bestSize(params.getSupportedPreviewSizes(),
                    turned ? height : width, turned ? width : height);
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
            }
            camera.setParameters(params);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "Camera preview could not restart");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The activity stops the camera in onPause through stop().
    }

    /**
     * Ends the preview and releases the camera; later calls on this view do nothing.
     */
    public void stop() {
        getHolder().removeCallback(this);
        if (camera == null) {
            return;
        }
        try {
            camera.stopPreview();
        } finally {
            camera.release();
            camera = null;
        }
    }

    public void turnFlashOn() {
        List<String> modes = flashModes();
        if (modes == null) {
            return;
        }
        // A torch keeps the light on while framing; otherwise the flash fires with the picture.
        if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else if (modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
            setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        }
    }

    public void turnFlashOff() {
        List<String> modes = flashModes();
        if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    /**
     * Runs one auto-focus pass and reports to the callback; without a camera the callback is not
     * called.
     */
    public void doTouchFocus(Camera.AutoFocusCallback callback) {
        if (camera == null) {
            return;
        }
        try {
            camera.cancelAutoFocus();
            Camera.Parameters params = camera.getParameters();
            List<String> modes = params.getSupportedFocusModes();
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(params);
            }
            camera.autoFocus(callback);
        } catch (RuntimeException e) {
            Timber.e(e, "Touch focus failed");
        }
    }

    public int getCurrentAngle() {
        return currentAngle;
    }

    private void turnToScreen() {
        if (camera == null) {
            return;
        }
        currentAngle = displayAngle();
        try {
            camera.setDisplayOrientation(currentAngle);
        } catch (RuntimeException e) {
            Timber.e(e, "Display orientation refused");
        }
    }

    private List<String> flashModes() {
        if (camera == null) {
            return null;
        }
        try {
            return camera.getParameters().getSupportedFlashModes();
        } catch (RuntimeException e) {
            Timber.e(e, "Camera parameters unreadable");
            return null;
        }
    }

    private void setFlashMode(String mode) {
        try {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(mode);
            camera.setParameters(params);
        } catch (RuntimeException e) {
            Timber.e(e, "Flash mode %s refused", mode);
        }
    }

    /**
     * Camera.open() opens the first back-facing camera, id 0. Its sensor is mounted at
     * info.orientation degrees; the screen's own rotation is taken back off that.
     */
    private int displayAngle() {
        int degrees;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(0, info);
        } catch (RuntimeException e) {
            // Without camera info the usual back-camera mounting of 90 degrees is assumed.
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            info.orientation = 90;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The supported size whose shape is closest to the view's, the larger one on a tie.
     */
    private static Camera.Size bestSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        double target = (double) width / height;
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double diff = Math.abs((double) size.width / size.height - target);
            if (best == null || diff < bestDiff - 0.001
                    || (Math.abs(diff - bestDiff) <= 0.001 && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
