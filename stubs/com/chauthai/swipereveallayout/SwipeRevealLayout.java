/* Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout): a row of two children, the first
 * (buttons) behind and the second (main view) in front; a horizontal drag slides the main view aside. */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.torrorel.android.R;

public class SwipeRevealLayout extends ViewGroup {

    /**
     * Only the left and right edges exist in this stub, and any dragEdge value other than right is
     * laid out and dragged as the left edge; the library also offers top and bottom edges.
     */
    static final int DRAG_EDGE_LEFT = 1;
    static final int DRAG_EDGE_RIGHT = 2;
    private static final long SETTLE_DURATION_MS = 200;

    /** Told when the row becomes opened or closed; ViewBinderHelper keeps row states through it. */
    interface StateListener {
        void onStateChanged(SwipeRevealLayout layout, boolean opened);
    }

    private final int touchSlop;
    private int dragEdge = DRAG_EDGE_RIGHT;
    private boolean opened;
    private boolean lockDrag;
    private boolean dragging;
    private boolean settling;
    private float downX;
    private float downY;
    private float downTranslation;
    private StateListener stateListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeRevealLayout);
            // The library also reads a mode (same level or normal) and a fling velocity from the
            // layout attributes; this stub reads only dragEdge, and the buttons never move from
            // behind the main view.
            dragEdge = a.getInt(R.styleable.SwipeRevealLayout_dragEdge, DRAG_EDGE_RIGHT);
            a.recycle();
        }
    }

    /**
     * Slides the main view aside to show the buttons. Works while drag is locked too.
     */
    public void open(boolean animate) {
        setOpened(true);
        moveTo(openTranslation(), animate);
    }

    public void close(boolean animate) {
        setOpened(false);
        moveTo(0f, animate);
    }

    /**
     * A locked row ignores finger drags; open and close still work.
     */
    public void setLockDrag(boolean lock) {
        this.lockDrag = lock;
    }

    void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    private void setOpened(boolean value) {
        if (opened != value) {
            opened = value;
            if (stateListener != null) {
                stateListener.onStateChanged(this, value);
            }
        }
    }

    private View secondaryView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View mainView() {
        return getChildCount() > 1 ? getChildAt(1) : (getChildCount() == 1 ? getChildAt(0) : null);
    }

    /** Main view translation when open: the buttons' width, towards the side away from them. */
    private float openTranslation() {
        View secondary = secondaryView();
        int width = secondary == null ? 0 : secondary.getWidth();
        return dragEdge == DRAG_EDGE_RIGHT ? -width : width;
    }

    /**
     * The library moves the children through a ViewDragHelper by offsetting their layout
     * positions; this stub changes only the main view's translationX, so the main view's getLeft()
     * stays where it was laid out.
     */
    private void moveTo(float translation, boolean animate) {
        final View main = mainView();
        if (main == null) {
            return;
        }
        main.animate().cancel();
        settling = false;
        if (animate && ViewCompat.isLaidOut(this)) {
            settling = true;
            main.animate().translationX(translation).setDuration(SETTLE_DURATION_MS)
                    .withEndAction(() -> settling = false).start();
        } else {
            main.setTranslationX(translation);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        width = resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        height = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Children that match the parent take the row's final size.
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            if (lp.width == LayoutParams.MATCH_PARENT || lp.height == LayoutParams.MATCH_PARENT) {
                int w = lp.width == LayoutParams.MATCH_PARENT ? innerWidth : child.getMeasuredWidth();
                int h = lp.height == LayoutParams.MATCH_PARENT ? innerHeight : child.getMeasuredHeight();
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        View secondary = secondaryView();
        if (secondary != null) {
            int w = secondary.getMeasuredWidth();
            int x = dragEdge == DRAG_EDGE_RIGHT ? right - w : left;
            secondary.layout(x, top, x + w, top + secondary.getMeasuredHeight());
        }
        View main = mainView();
        if (main != null) {
            main.layout(left, top, left + main.getMeasuredWidth(), top + main.getMeasuredHeight());
            // The open offset is known only now (the buttons' width), so a row opened before its
            // first layout is put in place here.
            if (!dragging && !settling) {
                main.setTranslationX(opened ? openTranslation() : 0f);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDragStart(ev);
            default:
                dragging = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View main = mainView();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return !lockDrag;
            case MotionEvent.ACTION_MOVE:
                if (checkDragStart(ev) && main != null) {
                    float open = openTranslation();
                    float x = downTranslation + ev.getX() - downX;
                    main.setTranslationX(Math.max(Math.min(0f, open), Math.min(Math.max(0f, open), x)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && main != null) {
                    dragging = false;
                    // Settles on the nearer side: past half the buttons' width it opens.
                    float open = openTranslation();
                    // Only the released position decides here; the library also opens or closes a
                    // row on a fast enough fling.
                    if (open != 0f && Math.abs(main.getTranslationX()) > Math.abs(open) / 2f) {
                        open(true);
                    } else {
                        close(true);
                    }
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        View main = mainView();
        downTranslation = main == null ? 0f : main.getTranslationX();
        dragging = false;
    }

    /** Starts a drag once the finger has moved sideways past the touch slop. */
    private boolean checkDragStart(MotionEvent ev) {
        if (!dragging && !lockDrag && mainView() != null) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                dragging = true;
                mainView().animate().cancel();
                settling = false;
                downTranslation = mainView().getTranslationX();
                downX = ev.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return dragging;
    }
}
