/* Stand-in for photocropper's CropImageView: shows a bitmap with a crop rectangle the user can move
 * (drag inside) or resize (drag a corner), and cuts that rectangle out of the bitmap. */
package vn.nano.photocropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    public interface OnCropListener {
        void onCropped(Bitmap bitmap);
    }

    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int TOP_LEFT = 2;
    private static final int TOP_RIGHT = 3;
    private static final int BOTTOM_LEFT = 4;
    private static final int BOTTOM_RIGHT = 5;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Shown image area in view coordinates. */
    private final RectF imageRect = new RectF();
    /** Crop rectangle in bitmap pixels. */
    private final RectF cropRect = new RectF();
    private final RectF viewCrop = new RectF();

    private Bitmap bitmap;
    private float scale = 1f;
    private int touchMode = NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(dp(2));
        handlePaint.setColor(Color.WHITE);
    }

    /**
     * Shows the bitmap with the crop rectangle reset to the whole image.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            cropRect.setEmpty();
        }
        invalidate();
    }

    /**
     * Cuts the crop rectangle out of the bitmap and hands it to the listener. With fullSize the
     * result keeps the bitmap's own pixels; otherwise it is scaled to the size shown on screen.
     */
    public void crop(OnCropListener listener, boolean fullSize) {
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        int left = clamp(Math.round(cropRect.left), 0, bitmap.getWidth() - 1);
        int top = clamp(Math.round(cropRect.top), 0, bitmap.getHeight() - 1);
        int width = clamp(Math.round(cropRect.width()), 1, bitmap.getWidth() - left);
        int height = clamp(Math.round(cropRect.height()), 1, bitmap.getHeight() - top);
        Bitmap result = Bitmap.createBitmap(bitmap, left, top, width, height);
        if (!fullSize && updateImageRect()) {
            int shownWidth = Math.max(1, Math.round(width * scale));
            int shownHeight = Math.max(1, Math.round(height * scale));
            result = Bitmap.createScaledBitmap(result, shownWidth, shownHeight, true);
        }
        listener.onCropped(result);
    }

    /**
     * Fits the bitmap into the view, centred; false while there is nothing to show.
     */
    private boolean updateImageRect() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || width <= 0 || height <= 0) {
            return false;
        }
        scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        float shownWidth = bitmap.getWidth() * scale;
        float shownHeight = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (width - shownWidth) / 2f;
        float top = getPaddingTop() + (height - shownHeight) / 2f;
        imageRect.set(left, top, left + shownWidth, top + shownHeight);
        viewCrop.set(left + cropRect.left * scale, top + cropRect.top * scale,
                left + cropRect.right * scale, top + cropRect.bottom * scale);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!updateImageRect()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        // Shade the image outside the crop rectangle.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, viewCrop.top, shadePaint);
        canvas.drawRect(imageRect.left, viewCrop.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, viewCrop.top, viewCrop.left, viewCrop.bottom, shadePaint);
        canvas.drawRect(viewCrop.right, viewCrop.top, imageRect.right, viewCrop.bottom, shadePaint);
        canvas.drawRect(viewCrop, framePaint);
        float handle = dp(6);
        canvas.drawCircle(viewCrop.left, viewCrop.top, handle, handlePaint);
        canvas.drawCircle(viewCrop.right, viewCrop.top, handle, handlePaint);
        canvas.drawCircle(viewCrop.left, viewCrop.bottom, handle, handlePaint);
        canvas.drawCircle(viewCrop.right, viewCrop.bottom, handle, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!updateImageRect()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = modeAt(x, y);
                lastX = x;
                lastY = y;
                if (touchMode != NONE && getParent() != null) {
                    // Keep pagers and scrolling parents from taking the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return touchMode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (touchMode != NONE) {
                    dragBy((x - lastX) / scale, (y - lastY) / scale);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = NONE;
                return true;
            default:
                return true;
        }
    }

    private int modeAt(float x, float y) {
        float reach = dp(24);
        if (near(x, y, viewCrop.left, viewCrop.top, reach)) return TOP_LEFT;
        if (near(x, y, viewCrop.right, viewCrop.top, reach)) return TOP_RIGHT;
        if (near(x, y, viewCrop.left, viewCrop.bottom, reach)) return BOTTOM_LEFT;
        if (near(x, y, viewCrop.right, viewCrop.bottom, reach)) return BOTTOM_RIGHT;
        return viewCrop.contains(x, y) ? MOVE : NONE;
    }

    private static boolean near(float x, float y, float px, float py, float reach) {
        return Math.abs(x - px) <= reach && Math.abs(y - py) <= reach;
    }

    /**
     * Moves the whole rectangle or the grabbed corner by (dx, dy) bitmap pixels, keeping it inside
     * the bitmap and no smaller than 32dp on screen.
     */
    private void dragBy(float dx, float dy) {
        float maxX = bitmap.getWidth();
        float maxY = bitmap.getHeight();
        float min = Math.min(dp(32) / scale, Math.min(maxX, maxY));
        RectF r = cropRect;
        if (touchMode == MOVE) {
            dx = Math.max(-r.left, Math.min(maxX - r.right, dx));
            dy = Math.max(-r.top, Math.min(maxY - r.bottom, dy));
            r.offset(dx, dy);
            return;
        }
        if (touchMode == TOP_LEFT || touchMode == BOTTOM_LEFT) {
            r.left = Math.max(0f, Math.min(r.right - min, r.left + dx));
        } else {
            r.right = Math.min(maxX, Math.max(r.left + min, r.right + dx));
        }
        if (touchMode == TOP_LEFT || touchMode == TOP_RIGHT) {
            r.top = Math.max(0f, Math.min(r.bottom - min, r.top + dy));
        } else {
            r.bottom = Math.min(maxY, Math.max(r.top + min, r.bottom + dy));
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
