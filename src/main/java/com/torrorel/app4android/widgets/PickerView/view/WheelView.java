package com.torrorel.app4android.widgets.PickerView.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import com.torrorel.android.R;
import com.torrorel.app4android.widgets.PickerView.adapter.WheelAdapter;
import com.torrorel.app4android.widgets.PickerView.listener.OnItemSelectedListener;

/**
 * A vertical wheel of text rows with the selected row in the middle band between two divider
 * lines. Dragging moves the rows with the finger, a fling keeps them going and slows down, and a
 * tap on a row above or below the band brings that row to the middle. Every movement ends with a
 * row exactly in the band; if that row differs from the one selected before, the listener is told
 * its position. A cyclic wheel wraps from its last row to its first; a non-cyclic wheel stops at
 * both ends.
 */
public class WheelView extends View {
    /**
     * Rows shown at once; odd, so that the selected row sits in the middle.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int SNAP_DURATION = 250;
    /**
     * Rows get smaller and fainter with their distance from the band, down to these limits.
     */
    private static final float MIN_SCALE = 0.75f;
    private static final int MIN_ALPHA = 90;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean cyclic = true;
    /**
     * Position of the row that last came to rest in the band.
     */
    private int selectedIndex;
    /**
     * Scroll offset in pixels: row i is in the middle of the band when scrollPos is
     * i * itemHeight. A cyclic wheel lets it run past both ends and folds it back on rest.
     */
    private float scrollPos;

    private final TextPaint centerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint outerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float textSize;
    private int itemHeight;
    private int maxTextWidth;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float downY;
    private float lastY;
    private boolean dragging;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollPos = scroller.getCurrY();
                invalidate();
                if (!scroller.isFinished()) {
                    ViewCompat.postOnAnimation(WheelView.this, this);
                    return;
                }
            }
            scrollPos = scroller.getFinalY();
            onScrollFinished();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = getResources().getDimension(R.dimen.wheel_view_text_size);
        itemHeight = getResources().getDimensionPixelSize(R.dimen.wheel_view_item_height);

        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(ContextCompat.getColor(context, R.color.wheel_view_text_selected));
        centerPaint.setTextSize(textSize);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setColor(ContextCompat.getColor(context, R.color.wheel_view_text_normal));
        outerPaint.setTextSize(textSize);
        dividerPaint.setColor(ContextCompat.getColor(context, R.color.wheel_view_divider));
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));

        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        stopScrolling();
        scrollPos = selectedIndex * itemHeight;
        invalidate();
    }

    /**
     * Keeps the selected position, pulled back into the new list when the list is shorter.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        stopScrolling();
        selectedIndex = clamp(selectedIndex);
        scrollPos = selectedIndex * itemHeight;
        measureTextWidth();
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Moves the wheel at once, without telling the listener; a position outside the list is
     * pulled back to its nearer end.
     */
    public void setCurrentItem(int index) {
        stopScrolling();
        selectedIndex = clamp(index);
        scrollPos = selectedIndex * itemHeight;
        invalidate();
    }

    /**
     * The row that last came to rest in the band; a drag in progress does not change it.
     */
    public int getCurrentItem() {
        return selectedIndex;
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int clamp(int index) {
        int count = getCount();
        if (count == 0) {
            return 0;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    /**
     * Adapter position of an unbounded row number: wrapped on a cyclic wheel, -1 past the ends of
     * a non-cyclic one.
     */
    private int positionOf(int row) {
        int count = getCount();
        if (count == 0) {
            return -1;
        }
        if (cyclic) {
            return ((row % count) + count) % count;
        }
        return row >= 0 && row < count ? row : -1;
    }

    private String labelOf(int position) {
        Object item = adapter.getItem(position);
        return item == null ? "" : item.toString();
    }

    private void measureTextWidth() {
        maxTextWidth = 0;
        int count = getCount();
        for (int i = 0; i < count; i++) {
            maxTextWidth = Math.max(maxTextWidth, (int) Math.ceil(centerPaint.measureText(labelOf(i))));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = maxTextWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        int desiredHeight = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(desiredWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(desiredHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float bandTop = centerY - itemHeight / 2f;
        float bandBottom = centerY + itemHeight / 2f;

        if (getCount() > 0) {
            int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int baseRow = (int) Math.floor(scrollPos / itemHeight);
            float offset = scrollPos - baseRow * itemHeight;
            int reach = VISIBLE_ITEMS / 2 + 1;
            for (int i = -reach; i <= reach + 1; i++) {
                int position = positionOf(baseRow + i);
                if (position < 0) {
                    continue;
                }
                float rowCenter = centerY + i * itemHeight - offset;
                float distance = Math.abs(rowCenter - centerY) / itemHeight;
                if (distance > VISIBLE_ITEMS / 2f + 0.5f) {
                    continue;
                }
                TextPaint paint = distance < 0.5f ? centerPaint : outerPaint;
                float scale = Math.max(MIN_SCALE, 1f - 0.1f * distance);
                paint.setTextSize(textSize * scale);
                paint.setAlpha(Math.max(MIN_ALPHA, (int) (255 * (1f - 0.25f * distance))));
                CharSequence text = TextUtils.ellipsize(labelOf(position), paint, availableWidth, TextUtils.TruncateAt.END);
                float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2f;
                canvas.drawText(text, 0, text.length(), centerX, baseline, paint);
            }
        }
        canvas.drawLine(getPaddingLeft(), bandTop, getWidth() - getPaddingRight(), bandTop, dividerPaint);
        canvas.drawLine(getPaddingLeft(), bandBottom, getWidth() - getPaddingRight(), bandBottom, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch catches a moving wheel where it is.
                stopScrolling();
                downY = lastY = event.getY();
                dragging = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving the finger up brings the following rows into the band.
                    scrollBy(lastY - event.getY());
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        fling(-velocity);
                    } else {
                        snapToNearest();
                    }
                } else {
                    // A tap brings the tapped row to the band.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    int rows = Math.round((event.getY() - centerY) / itemHeight);
                    scrollToRow(Math.round(scrollPos / itemHeight) + rows);
                    performClick();
                }
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                snapToNearest();
                recycleVelocityTracker();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private float minScroll() {
        return cyclic ? -Float.MAX_VALUE : 0;
    }

    private float maxScroll() {
        return cyclic ? Float.MAX_VALUE : (getCount() - 1) * itemHeight;
    }

    private void scrollBy(float dy) {
        scrollPos = Math.max(minScroll(), Math.min(maxScroll(), scrollPos + dy));
        invalidate();
    }

    /**
     * Flings with the scroller, then moves its end to the nearest row, so the fling comes to rest
     * with a row in the band.
     */
    private void fling(float velocity) {
        int minY = cyclic ? Integer.MIN_VALUE / 2 : 0;
        int maxY = cyclic ? Integer.MAX_VALUE / 2 : (getCount() - 1) * itemHeight;
        scroller.fling(0, Math.round(scrollPos), 0, Math.round(velocity), 0, 0, minY, maxY);
        int row = Math.round(scroller.getFinalY() / (float) itemHeight);
        if (!cyclic) {
            row = clamp(row);
        }
        scroller.setFinalY(row * itemHeight);
        ViewCompat.postOnAnimation(this, scrollStep);
    }

    private void snapToNearest() {
        scrollToRow(Math.round(scrollPos / itemHeight));
    }

    private void scrollToRow(int row) {
        if (!cyclic) {
            row = clamp(row);
        }
        int start = Math.round(scrollPos);
        scroller.startScroll(0, start, 0, row * itemHeight - start, SNAP_DURATION);
        ViewCompat.postOnAnimation(this, scrollStep);
    }

    private void stopScrolling() {
        removeCallbacks(scrollStep);
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
    }

    /**
     * Folds the offset back onto the adapter position at rest and tells the listener when that
     * position changed.
     */
    private void onScrollFinished() {
        int position = positionOf(Math.round(scrollPos / itemHeight));
        if (position < 0) {
            position = clamp(Math.round(scrollPos / itemHeight));
        }
        scrollPos = position * itemHeight;
        invalidate();
        if (position != selectedIndex) {
            selectedIndex = position;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(position);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A movement still running is cut short at the row it would reach, without telling the
        // listener: the screen that owns it is going away and may have released its views.
        if (!scroller.isFinished()) {
            int row = Math.round(scroller.getFinalY() / (float) itemHeight);
            stopScrolling();
            int position = positionOf(row);
            selectedIndex = position < 0 ? clamp(row) : position;
            scrollPos = selectedIndex * itemHeight;
        }
        super.onDetachedFromWindow();
    }
}
