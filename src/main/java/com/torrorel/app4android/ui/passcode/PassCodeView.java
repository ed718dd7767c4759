/*
 * Keeps three pieces of state: the typed code, an error flag and the key under the finger.
 * onTouchEvent turns touches into keys through keyAt, which uses the same geometry as onDraw, and
 * a release on the same key that was pressed goes to onKey. onKey edits the code, clears the error
 * and notifies the listener. reset and setError change the state from outside, and each change
 * calls invalidate to redraw.
 */
package com.torrorel.app4android.ui.passcode;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Four-digit code entry: a row of four dots (filled for each digit typed) above a keypad the view
 * draws itself, 1-9 in three rows, then 0 in the middle of the fourth row with delete on its right
 * (the fourth row's left cell is blank). The dot row takes the top DOTS_HEIGHT_DP of the view and
 * the keypad shares the rest in four equal rows of three equal columns. Each digit or delete tap
 * reports the whole code to the TextChangeListener; at four digits further digits are ignored.
 */
public class PassCodeView extends View {

    /**
     * The two sentinels are negative so they can never match a digit from 0 to 9.
     */
    private static final int CODE_LENGTH = 4;
    private static final int DOTS_HEIGHT_DP = 72;
    private static final int KEY_HEIGHT_DP = 68;
    private static final int DOT_SIZE_DP = 14;
    private static final int DELETE = -1;
    private static final int NONE = -2;
    /** Keys row by row, left to right. */
    private static final int[] KEYS = {1, 2, 3, 4, 5, 6, 7, 8, 9, NONE, 0, DELETE};

    private final StringBuilder code = new StringBuilder();
    private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path deletePath = new Path();
    private Drawable emptyDrawable;
    private Drawable filledDrawable;
    private TextChangeListener listener;
    private boolean error;
    /**
     * Holds NONE whenever no key is held down; onDraw highlights the key stored here.
     */
    private int pressedKey = NONE;
    private final float density;

    public PassCodeView(Context context) {
        this(context, null);
    }

    public PassCodeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassCodeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        keyPaint.setColor(Color.BLACK);
        keyPaint.setTextAlign(Paint.Align.CENTER);
        // 28 scaled pixels, so the digits follow the user's font size setting.
        keyPaint.setTextSize(28 * getResources().getDisplayMetrics().scaledDensity);
        // Black at a low alpha, drawn as a faint circle behind the pressed key.
        pressPaint.setColor(0x22000000);
        deletePaint.setStyle(Paint.Style.STROKE);
        deletePaint.setStrokeWidth(2 * density);
        deletePaint.setStrokeJoin(Paint.Join.ROUND);
        deletePaint.setColor(Color.BLACK);
        // Makes the view clickable so it receives the full touch sequence.
        setClickable(true);
    }

    public interface TextChangeListener {
        void onTextChanged(String code);
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the colour of the digits and the delete glyph together.
     */
    public void setKeyTextColor(@ColorRes int colorRes) {
        int color = ContextCompat.getColor(getContext(), colorRes);
        keyPaint.setColor(color);
        deletePaint.setColor(color);
        invalidate();
    }

    public void setEmptyDrawable(@DrawableRes int drawableRes) {
        emptyDrawable = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    public void setFilledDrawable(@DrawableRes int drawableRes) {
        filledDrawable = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    /**
     * Clears the code (and any error) without telling the listener.
     */
    public void reset() {
        code.setLength(0);
        error = false;
        invalidate();
    }

    /**
     * Marks a wrong code: the view shakes and its dots turn red until the next key. With
     * resetCode the typed digits are cleared so the code can be entered again at once.
     */
    public void setError(boolean resetCode) {
        // Without resetCode the digits stay on screen, and the next key clears the error.
        if (resetCode) {
            code.setLength(0);
        }
        error = true;
        // The shake offsets are raw pixels, not dp, and the shake lasts 400 ms.
        ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0, 24, -24, 16, -16, 8, -8, 0)
                .setDuration(400)
                .start();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The natural width is three columns of 96dp. The natural height is 72 + 4 × 68 = 344dp.
        // resolveSize lets an exact or at-most spec from the parent override these sizes.
        int width = resolveSize(Math.round(3 * 96 * density), widthMeasureSpec);
        int height = resolveSize(Math.round((DOTS_HEIGHT_DP + 4 * KEY_HEIGHT_DP) * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDots(canvas);
        float top = keypadTop();
        float keyWidth = getWidth() / 3f;
        // The four key rows share whatever height is left below the dots.
        float keyHeight = (getHeight() - top) / 4f;
        for (int i = 0; i < KEYS.length; i++) {
            int key = KEYS[i];
            if (key == NONE) {
                continue;
            }
            // The index gives the column as i % 3 and the row as i / 3. Key 0 sits at i = 10, so
            // it is in column 1 of row 3, centred at 1.5 key widths.
            float cx = (i % 3 + 0.5f) * keyWidth;
            float cy = top + (i / 3 + 0.5f) * keyHeight;
            if (key == pressedKey) {
                // The circle radius is 0.42 of the smaller cell side, so the highlight stays
                // inside its cell.
                canvas.drawCircle(cx, cy, Math.min(keyWidth, keyHeight) * 0.42f, pressPaint);
            }
            if (key == DELETE) {
                drawDelete(canvas, cx, cy);
            } else {
                // Centres the digit on cy: the baseline sits half the glyph height below.
                float baseline = cy - (keyPaint.descent() + keyPaint.ascent()) / 2;
                canvas.drawText(String.valueOf(key), cx, baseline, keyPaint);
            }
        }
    }

    private void drawDots(Canvas canvas) {
        // Dots and gaps are both 14dp, so the four dots take 4 × 14 + 3 × 14 = 98dp and are
        // centred horizontally.
        int size = Math.round(DOT_SIZE_DP * density);
        int gap = size;
        int total = CODE_LENGTH * size + (CODE_LENGTH - 1) * gap;
        int left = (getWidth() - total) / 2;
        // Centres the dots vertically in the band above the keypad.
        int top = Math.round((keypadTop() - size) / 2);
        for (int i = 0; i < CODE_LENGTH; i++) {
            // The first code.length() dots are filled. A drawable that was never set is skipped,
            // so no dots appear until both setters have been called.
            Drawable dot = i < code.length() ? filledDrawable : emptyDrawable;
            if (dot == null) {
                continue;
            }
            int x = left + i * (size + gap);
            dot.setBounds(x, top, x + size, top + size);
            // A null filter removes any red tint left from an earlier error.
            dot.setColorFilter(error ? new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN) : null);
            dot.draw(canvas);
        }
    }

    /**
     * A key-shaped outline pointing left with a cross in it.
     */
    private void drawDelete(Canvas canvas, float cx, float cy) {
        // The glyph is 28dp wide and 18dp tall, and its left point sits at cy.
        float w = 14 * density;
        float h = 9 * density;
        deletePath.reset();
        deletePath.moveTo(cx - w, cy);
        deletePath.lineTo(cx - w / 2, cy - h);
        deletePath.lineTo(cx + w, cy - h);
        deletePath.lineTo(cx + w, cy + h);
        deletePath.lineTo(cx - w / 2, cy + h);
        deletePath.close();
        // The cross is h wide, centred a quarter width right of centre, so it stays in the square
        // body away from the point.
        float c = h / 2;
        float x0 = cx + w / 4;
        deletePath.moveTo(x0 - c, cy - c);
        deletePath.lineTo(x0 + c, cy + c);
        deletePath.moveTo(x0 + c, cy - c);
        deletePath.lineTo(x0 - c, cy + c);
        canvas.drawPath(deletePath, deletePaint);
    }

    private float keypadTop() {
        // A view shorter than its natural height gives the dots their share of it.
        float natural = (DOTS_HEIGHT_DP + 4 * KEY_HEIGHT_DP) * density;
        // At the natural 344dp height this gives 72dp. A view that is 172dp tall gives the dots
        // 36dp and keeps the same proportion for the keys.
        return getHeight() * (DOTS_HEIGHT_DP * density / natural);
    }

    private int keyAt(float x, float y) {
        float top = keypadTop();
        // Touches in the dot band or outside the view map to no key.
        if (y < top || x < 0 || x >= getWidth() || y >= getHeight()) {
            return NONE;
        }
        int column = (int) (x / (getWidth() / 3f));
        int row = (int) ((y - top) / ((getHeight() - top) / 4f));
        // The clamp keeps float rounding at the right or bottom edge from producing column 3 or
        // row 4. Index 9 is the blank cell and returns NONE.
        int index = Math.min(row, 3) * 3 + Math.min(column, 2);
        return KEYS[index];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view does not consume the touch, so it passes through.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press in the dot band stores NONE but still returns true, so this view keeps
                // the gesture.
                pressedKey = keyAt(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Sliding off the pressed key drops the press, and sliding back onto it does not
                // restore it.
                if (pressedKey != NONE && keyAt(event.getX(), event.getY()) != pressedKey) {
                    pressedKey = NONE;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                int key = pressedKey;
                pressedKey = NONE;
                invalidate();
                // A key fires only when the finger lifts over the same key it pressed.
                if (key != NONE && keyAt(event.getX(), event.getY()) == key) {
                    // performClick comes first, so click listeners and accessibility see a click
                    // for every key that fires.
                    performClick();
                    onKey(key);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedKey = NONE;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onKey(int key) {
        // The red state clears on any key, even a digit that is then ignored.
        error = false;
        if (key == DELETE) {
            // Delete on an empty code only redraws to drop the error colour; the listener is not
            // called.
            if (code.length() == 0) {
                invalidate();
                return;
            }
            code.setLength(code.length() - 1);
        } else {
            // A fifth digit is dropped without notifying the listener.
            if (code.length() >= CODE_LENGTH) {
                return;
            }
            code.append(key);
        }
        invalidate();
        if (listener != null) {
            // The listener gets the whole code, not the key: typing 1, 2 and then delete reports
            // "1", "12" and then "1".
            listener.onTextChanged(code.toString());
        }
    }
}
