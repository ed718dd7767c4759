/* Stand-in for MPAndroidChart's PieChart: a View that draws the slices of its PieData as arcs in the
 * data set's colours, with an optional hole and centre text; a tap highlights a slice. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends View {

    private static final float HOLE_RADIUS_PERCENT = 0.5f;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Legend legend = new Legend();
    private final Description description = new Description();

    private PieData data;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private CharSequence centerText = "";
    private boolean rotationEnabled = true;
    private boolean highlightPerTap = true;
    private boolean drawEntryLabels = true;

    /** Angle (degrees, clockwise from 3 o'clock) where the first slice starts: 12 o'clock. */
    private float rotationAngle = 270f;
    private int highlighted = -1;

    private float centerX;
    private float centerY;
    private float radius;
    private float downX;
    private float downY;
    private float lastAngle;
    private boolean dragging;

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        holePaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    /**
     * Value labels then show each slice's share of the total in percent instead of its raw value.
     */
    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
        invalidate();
    }

    /**
     * Highlights the slice named by the first entry, or clears the highlight for null or empty.
     */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs == null || highs.length == 0 || highs[0] == null ? -1 : (int) highs[0].getX();
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
        invalidate();
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTap = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * The returned description is never read by this stub, so disabling it or leaving it on
     * changes nothing. The library draws the description text in a corner of the chart unless it
     * is disabled.
     */
    public Description getDescription() {
        return description;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = data == null ? 0f : data.getYValueSum();
        if (total <= 0f) {
            textPaint.setColor(Color.GRAY);
            textPaint.setTextSize(dp(12));
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        PieDataSet set = data.getDataSet();
        int count = set.getEntryCount();

        float legendHeight = legend.isEnabled() ? drawLegend(canvas, set) : 0f;
        float shift = dp(set.getSelectionShift());
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight;
        centerX = left + width / 2f;
        centerY = top + height / 2f;
        radius = Math.max(0f, Math.min(width, height) / 2f - shift);

        // The gap between slices is an arc length at the rim, turned into degrees.
        float gapDegrees = count > 1 && radius > 0 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;
        float start = rotationAngle;
        for (int i = 0; i < count; i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
            float drawnSweep = Math.max(0f, sweep - gapDegrees);
            double mid = Math.toRadians(start + sweep / 2f);
            float dx = i == highlighted ? (float) (Math.cos(mid) * shift) : 0f;
            float dy = i == highlighted ? (float) (Math.sin(mid) * shift) : 0f;
            oval.set(centerX - radius + dx, centerY - radius + dy, centerX + radius + dx, centerY + radius + dy);
            slicePaint.setColor(set.getColor(i));
            canvas.drawArc(oval, start + gapDegrees / 2f, drawnSweep, true, slicePaint);
            start += sweep;
        }

        if (drawHole) {
            canvas.drawCircle(centerX, centerY, radius * HOLE_RADIUS_PERCENT, holePaint);
        }
        drawSliceLabels(canvas, set, total);
        if (drawHole && centerText.length() > 0) {
            drawCenterText(canvas);
        }
    }

    private void drawSliceLabels(Canvas canvas, PieDataSet set, float total) {
        boolean values = set.isDrawValuesEnabled();
        if (!values && !drawEntryLabels) {
            return;
        }
        // Labels sit halfway across the ring (or at 2/3 of the radius when there is no hole).
        float labelRadius = drawHole ? radius * (1f + HOLE_RADIUS_PERCENT) / 2f : radius * 2f / 3f;
        textPaint.setTextSize(dp(data.getValueTextSize()));
        float lineHeight = textPaint.getFontSpacing();
        float start = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = Math.abs(entry.getValue()) / total * 360f;
            double mid = Math.toRadians(start + sweep / 2f);
            float x = centerX + (float) Math.cos(mid) * labelRadius;
            float y = centerY + (float) Math.sin(mid) * labelRadius;
            start += sweep;
            if (values) {
                float value = usePercentValues ? Math.abs(entry.getValue()) / total * 100f : entry.getValue();
                // With no formatter, this stub prints the raw float. For example, three equal
                // slices in percent mode show 33.333332. The library instead falls back to its
                // default value formatter, which rounds to a fixed number of decimals.
                String text = data.getValueFormatter() != null
                        ? data.getValueFormatter().getFormattedValue(value) : String.valueOf(value);
                textPaint.setColor(data.getValueTextColor());
                canvas.drawText(text, x, y, textPaint);
                y += lineHeight;
            }
            if (drawEntryLabels && entry.getLabel() != null) {
                textPaint.setColor(Color.WHITE);
                canvas.drawText(entry.getLabel(), x, y, textPaint);
            }
        }
    }

    private void drawCenterText(Canvas canvas) {
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(dp(12));
        int boxWidth = (int) (radius * HOLE_RADIUS_PERCENT * 2f * 0.9f);
        if (boxWidth <= 0) {
            return;
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
        StaticLayout layout = new StaticLayout(centerText, textPaint, boxWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        canvas.save();
        canvas.translate(centerX - boxWidth / 2f, centerY - layout.getHeight() / 2f);
        layout.draw(canvas);
        canvas.restore();
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Lists the slices (colour box and label) along the bottom, wrapping into rows; returns the
     * height taken.
     */
    private float drawLegend(Canvas canvas, PieDataSet set) {
        textPaint.setTextSize(dp(11));
        textPaint.setTextAlign(Paint.Align.LEFT);
        float box = dp(8);
        float gap = dp(6);
        float lineHeight = textPaint.getFontSpacing() + gap;
        float maxX = getWidth() - getPaddingRight();
        int rows = 1;
        float x = getPaddingLeft();
        for (int i = 0; i < set.getEntryCount(); i++) {
            float itemWidth = box + gap + textPaint.measureText(legendLabel(set, i)) + gap * 2;
            if (x + itemWidth > maxX && x > getPaddingLeft()) {
                rows++;
                x = getPaddingLeft();
            }
            x += itemWidth;
        }
        float height = rows * lineHeight;
        float y = getHeight() - getPaddingBottom() - height;
        x = getPaddingLeft();
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = legendLabel(set, i);
            float itemWidth = box + gap + textPaint.measureText(label) + gap * 2;
            if (x + itemWidth > maxX && x > getPaddingLeft()) {
                y += lineHeight;
                x = getPaddingLeft();
            }
            slicePaint.setColor(set.getColor(i));
            canvas.drawRect(x, y + (lineHeight - box) / 2f, x + box, y + (lineHeight + box) / 2f, slicePaint);
            textPaint.setColor(Color.DKGRAY);
            canvas.drawText(label, x + box + gap, y + lineHeight / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
            x += itemWidth;
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        return height;
    }

    private static String legendLabel(PieDataSet set, int index) {
        String label = set.getEntryForIndex(index).getLabel();
        return label == null ? "" : label;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || radius <= 0f) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastAngle = angleOf(downX, downY);
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    dragging = true;
                    if (rotationEnabled && getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging && rotationEnabled) {
                    float angle = angleOf(event.getX(), event.getY());
                    rotationAngle = (rotationAngle + angle - lastAngle + 360f) % 360f;
                    lastAngle = angle;
                    invalidate();
                }
                return true;
            // Lifting the finger stops the rotation where it is in this stub. The library by
            // default keeps a flung pie spinning and slows it down with drag deceleration.
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    if (highlightPerTap) {
                        int index = sliceAt(event.getX(), event.getY());
                        // Tapping the highlighted slice again, or outside the ring, clears it.
                        highlighted = index == highlighted ? -1 : index;
                        invalidate();
                    }
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Index of the slice under the point, or -1 when the point is off the ring.
     */
    private int sliceAt(float x, float y) {
        float distance = (float) Math.hypot(x - centerX, y - centerY);
        if (distance > radius || (drawHole && distance < radius * HOLE_RADIUS_PERCENT)) {
            return -1;
        }
        float total = data.getYValueSum();
        float angle = (angleOf(x, y) - rotationAngle + 720f) % 360f;
        float start = 0f;
        PieDataSet set = data.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            start += Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
            if (angle < start) {
                return i;
            }
        }
        return -1;
    }

    /** Angle of the point around the centre, degrees clockwise from 3 o'clock, in [0, 360). */
    private float angleOf(float x, float y) {
        float angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
        return angle < 0 ? angle + 360f : angle;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
