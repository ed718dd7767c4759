package com.torrorel.app4android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for the camera and preview screens, and a small builder that turns a drawable
 * resource into a drawable of a given size: create(context, res).resize(16, 16).toDrawable().
 */
public class BitmapUtil {
    private static final int JPEG_QUALITY = 90;

    private final Context context;
    private Bitmap bitmap;

    private BitmapUtil(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    /**
     * Draws the resource (an image or a shape) into a bitmap at its own size.
     */
    public static BitmapUtil create(Context context, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new BitmapUtil(context, bitmap);
    }

    /**
     * Scales to the given size in dp.
     */
    public BitmapUtil resize(int widthDp, int heightDp) {
        bitmap = Bitmap.createScaledBitmap(bitmap, Dimensions.dpToPx(widthDp), Dimensions.dpToPx(heightDp), true);
        return this;
    }

    public Drawable toDrawable() {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Decodes the file, sampled down by a power of two while it stays at least reqWidth by
     * reqHeight; null when the file cannot be decoded.
     */
    public static Bitmap getBitmapFromPath(Context context, String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Turns the bitmap upright as the file's EXIF orientation says; unchanged when it says
     * nothing.
     */
    public static Bitmap modifyOrientation(Bitmap bitmap, String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateBitmap(bitmap, 90f);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateBitmap(bitmap, 180f);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateBitmap(bitmap, 270f);
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return flip(bitmap, -1f, 1f);
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return flip(bitmap, 1f, -1f);
            default:
                return bitmap;
        }
    }

    /**
     * A new bitmap turned clockwise by degrees (negative turns left); the source is left as it is.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        if (bitmap == null || degrees % 360f == 0f) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Bitmap flip(Bitmap bitmap, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.preScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A grey copy of the bitmap (colour saturation 0).
     */
    public static Bitmap toGrayScale(Bitmap bitmap) {
        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(gray).drawBitmap(bitmap, 0f, 0f, paint);
        return gray;
    }

    /**
     * Decodes image bytes such as a camera JPEG; null when they are not an image.
     */
    public static Bitmap getBitmapFromByteArray(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Saves the bitmap as a JPEG in the app's temporary folder and returns its path, or null when
     * it cannot be written.
     */
    public static String getPathBitmap(Context context, Bitmap bitmap) {
        File file = new File(FileManager.getCacheDir(context), System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
