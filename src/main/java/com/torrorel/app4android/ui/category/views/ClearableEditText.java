package com.torrorel.app4android.ui.category.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torrorel.android.R;
import com.torrorel.app4android.utils.BitmapUtil;
import com.torrorel.app4android.utils.UIUtil;

/**
 * A clearable EditText. Show a X button which will clear editText's text, when we are in editing mode.
 */
public class ClearableEditText extends TextInputEditText implements View.OnTouchListener, View.OnFocusChangeListener {

    /**
     * Holds the outside touch listener; the view keeps itself registered as its own touch listener
     * and hands events on to this one.
     */
    private OnTouchListener tl;
    /**
     * Holds the outside focus listener; onFocusChange updates the icon first and then calls this.
     */
    private OnFocusChangeListener fcl;
    private OnTextClearListener listener;
    private Drawable clearIcon;
    /**
     * Null location means no clear icon is ever shown or hit-tested.
     */
    private Location loc = Location.RIGHT;

    public ClearableEditText(Context context) {
        super(context);
        this.init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    /**
     * Set a controller for the X clearing drawable.
     *
     * @param l
     */
    public void setListener(final OnTextClearListener l) {
        listener = l;
    }

    /**
     * Set the location of the "clear" icon; defaults to Location.RIGHT
     *
     * @param loc
     */
    public void setIconLocation(final Location loc) {
        this.loc = loc;
        // The drawable in the new slot may differ, so the cached icon is looked up again.
        this.initIcon();
    }

    /*
     * Override all setOnTouchListener event to listen all touch event.
     */
    @Override
    public void setOnTouchListener(final OnTouchListener l) {
        // Stores the listener instead of registering it, so init's registration of this view stays
        // in place.
        tl = l;
    }

    /*
     * Override all setOnFocusChangeListener to listen focus change event.
     */
    @Override
    public void setOnFocusChangeListener(final OnFocusChangeListener f) {
        // Stores the listener instead of registering it; replacing this view's registration would
        // stop the icon following focus.
        fcl = f;
    }

    /*
     * Handle touch event to decide whether to clear text TextView.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Only a non-null drawable in the icon slot makes the hit area live, so a hidden icon
        // never swallows touches.
        if (getDisplayedDrawable() != null) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            // Prone to error; will need adjusted if drawables or padding
            // change.
            final int left = this.loc == Location.LEFT ? 0 : getWidth() - getPaddingRight()- clearIcon.getIntrinsicWidth();
            final int right = this.loc == Location.LEFT ? getPaddingLeft() + clearIcon.getIntrinsicWidth() : getWidth();
            // Bottom minus top is the view height, so y is checked in local coordinates.
            if (x >= left && x <= right && y >= 0 && y <= getBottom() - getTop()) {
                // Clear the text field
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Clears only on ACTION_UP, but every event inside the area is consumed so the
                    // outside listener never sees it.
                    setText("");
                    if (this.listener != null) {
                        this.listener.didClearText();
                    }
                }
                return true;
            }
        }
        if (tl != null) {
            return tl.onTouch(v, event);
        } else {
            return false;
        }
    }

    /**
     * If the focus was changed from outside and, at the moment, we have the focus, then make
     * the "clear" icon show up.
     */
    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        if (hasFocus) {
            // Shows the icon on focus only when text is already present.
            this.setClearIconVisible(UIUtil.isNotEmpty(getText()));
        } else {
            this.setClearIconVisible(false);
        }
        if (fcl != null) {
            fcl.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void setCompoundDrawables(
            final Drawable left, final Drawable top, final Drawable right, final Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // Any change to compound drawables re-reads the icon slot so the cached clearIcon follows
        // it.
        initIcon();
    }

    /**
     * When the text changed, we should decide whether to show "clear" icon.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // Skips text set while unfocused, so programmatic setText leaves the icon hidden.
            if (isFocused()) {
                setClearIconVisible(UIUtil.isNotEmpty(s.toString()));
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        }

        @Override
        public void afterTextChanged(final Editable s) {

        }
    };

    private void init() {
        // Uses super because the overridden setters only store outside listeners.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        this.addTextChangedListener(textWatcher);
        this.initIcon();
        // The icon starts hidden until focus arrives with non-empty text.
        setClearIconVisible(false);
    }

    private void initIcon() {
        this.clearIcon = null;
        if (this.loc != null) {
            // A drawable already in the chosen slot becomes the clear icon.
            this.clearIcon = getCompoundDrawables()[this.loc.idx];
        }
        if (this.clearIcon == null) {
            // With no drawable in the slot, the bundled icon is scaled to 16 by 16 and used.
            this.clearIcon = BitmapUtil.create(getContext(), R.drawable.edit_clear).resize(16, 16).toDrawable();
        }
        this.clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // Raises the minimum height so the icon plus vertical padding always fits.
        final int minHeight = getPaddingTop() + this.clearIcon.getIntrinsicHeight() + getPaddingBottom();
        if (getSuggestedMinimumHeight() < minHeight) {
            this.setMinimumHeight(minHeight);
        }
    }

    /**
     * @return Returns the Drawable in the position which the "clear" icon is displayed.
     */
    private Drawable getDisplayedDrawable() {
        return this.loc != null ? getCompoundDrawables()[this.loc.idx] : null;
    }

    /**
     * Call this to update icon visibility as in enabled or disabled.
     */
    protected void setClearIconVisible(final boolean visible) {
        final Drawable[] drs = getCompoundDrawables();
        // Only rewrites drawables when the shown state actually changes, which also stops
        // recursion through setCompoundDrawables.
        if (visible != (getDisplayedDrawable() != null)) {
            final Drawable icon = visible ? this.clearIcon : null;
            super.setCompoundDrawables(
                    this.loc == Location.LEFT ? icon : drs[0],
                    drs[1], this.loc != Location.RIGHT ? drs[2] : icon, drs[3]);
        }
    }

    interface OnTextClearListener {
        /**
         * On clear text property.
         * The method is invoked when the text of an EditText will be cleared.
         */
        void didClearText();
    }

    /**
     * idx is the index into getCompoundDrawables, which is ordered left, top, right, bottom.
     */
    public enum Location {
        LEFT(0),
        RIGHT(2);

        final int idx;

        Location(final int idx) {
            this.idx = idx;
        }
    }
}
