package com.torrorel.app4android.widgets.PickerView.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A section that opens and closes by animating its height between zero and the full height of
 * its content; the content is measured at its own height and clipped while the section is
 * shorter. isExpand reports the state the section is in or moving to, so it changes as soon as
 * collapse or toggleExpand is called. It starts open.
 */
public class TLExpandLayout extends FrameLayout {
    private static final long DURATION = 250;

    private boolean expanded = true;
    /**
     * Shown part of the content height: 0 closed, 1 open, in between while animating.
     */
    private float fraction = 1f;
    private ValueAnimator animator;

    public TLExpandLayout(Context context) {
        super(context);
    }

    public TLExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the state at once, without animation.
     */
    public void initExpand(boolean expand) {
        cancelAnimation();
        expanded = expand;
        fraction = expand ? 1f : 0f;
        requestLayout();
    }

    public boolean isExpand() {
        return expanded;
    }

    public void collapse() {
        animateTo(false);
    }

    public void toggleExpand() {
        animateTo(!expanded);
    }

    private void animateTo(boolean expand) {
        cancelAnimation();
        expanded = expand;
        float target = expand ? 1f : 0f;
        animator = ValueAnimator.ofFloat(fraction, target);
        // A section already part way there takes only the matching part of the time.
        animator.setDuration((long) (DURATION * Math.abs(target - fraction)));
        animator.addUpdateListener(animation -> {
            fraction = (float) animation.getAnimatedValue();
            requestLayout();
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content is measured at its natural height, then only the shown part is kept.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * fraction));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Jumps to the end state so that a section shown again is fully open or fully closed.
        cancelAnimation();
        fraction = expanded ? 1f : 0f;
        super.onDetachedFromWindow();
    }
}
