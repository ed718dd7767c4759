/* Stand-in for AndroidPdfViewer's PDFView: renders a PDF's pages one under another with the
 * framework's PdfRenderer (scrolled by a vertical drag); when that fails it shows the file name. */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends View {

    /** Widest a page is rendered, in pixels; pages are scaled to the view's width when drawn. */
    private static final int MAX_RENDER_WIDTH = 1080;

    private final List<Bitmap> pages = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Rect dest = new Rect();
    private String fileName = "";
    private float downX;
    private float downY;
    private float lastY;
    private boolean scrolling;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library's Configurator also takes options before load(), such as a default page, a
     * password and load or error listeners; this one offers load() alone.
     */
    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Collects what to show; load() renders it. */
    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        public void load() {
            PDFView.this.load(file);
        }
    }

    private void load(File file) {
        recyclePages();
        fileName = file.getName();
        scrollTo(0, 0);
        // Below Lollipop, or when PdfRenderer fails, this stub renders nothing and draws only the
        // file name; the library renders through its own Pdfium engine on older versions too and
        // reports a failure to an error listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer renderer = new PdfRenderer(fd)) {
                int width = Math.min(MAX_RENDER_WIDTH, getResources().getDisplayMetrics().widthPixels);
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    try (PdfRenderer.Page page = renderer.openPage(i)) {
                        int height = Math.max(1, Math.round((float) width * page.getHeight() / page.getWidth()));
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(Color.WHITE);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        pages.add(bitmap);
                    }
                }
            } catch (Exception | LinkageError e) {
                // Not a readable PDF, or no renderer here: the file name is shown instead.
                recyclePages();
            }
        }
        invalidate();
    }

    private void recyclePages() {
        for (Bitmap page : pages) {
            page.recycle();
        }
        pages.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (pages.isEmpty()) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(fileName, getScrollX() + getWidth() / 2f, getScrollY() + getHeight() / 2f, paint);
            return;
        }
        int gap = pageGap();
        int top = getPaddingTop();
        for (Bitmap page : pages) {
            int height = Math.round((float) width * page.getHeight() / page.getWidth());
            dest.set(getPaddingLeft(), top, getPaddingLeft() + width, top + height);
            canvas.drawBitmap(page, null, dest, paint);
            top += height + gap;
        }
    }

    private int pageGap() {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
    }

    /** Height of all pages stacked, at the view's width. */
    private int contentHeight() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int total = getPaddingTop() + getPaddingBottom();
        for (Bitmap page : pages) {
            total += Math.round((float) width * page.getHeight() / page.getWidth()) + pageGap();
        }
        return total;
    }

    /**
     * A vertical drag scrolls the pages; anything else (a tap, a sideways swipe) is left to the
     * view's click handling and to the parents.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastY = downY;
                scrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int maxScroll = Math.max(0, contentHeight() - getHeight());
                if (!scrolling && maxScroll > 0) {
                    float dx = Math.abs(event.getX() - downX);
                    float dy = Math.abs(event.getY() - downY);
                    if (dy > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dy > dx) {
                        scrolling = true;
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        // The press is now a scroll, not a click.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (scrolling) {
                    int y = Math.round(getScrollY() + lastY - event.getY());
                    scrollTo(0, Math.max(0, Math.min(maxScroll, y)));
                    lastY = event.getY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    return true;
                }
                break;
            default:
                break;
        }
        super.onTouchEvent(event);
        return true;
    }
}
