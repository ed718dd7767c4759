/*
 * AutoCompleteTextView that shows a clear icon on one side while it is focused and non-empty, and
 * empties the text when that icon is tapped. init installs the view as its own touch and focus
 * listener. Listeners that callers set are kept in separate fields and called after the view's own
 * handling. Visibility is tracked only by whether the compound drawable slot for loc is filled, so
 * setClearIconVisible swaps icon into and out of that slot. The text watcher refreshes it on each
 * edit.
 */
package com.torrorel.app4android.ui.category.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.torrorel.android.R;
import com.torrorel.app4android.utils.BitmapUtil;
import com.torrorel.app4android.utils.UIUtil;

@SuppressLint("AppCompatCustomView")
public class ClearableAutoCompleteText extends AutoCompleteTextView implements View.OnTouchListener, View.OnFocusChangeListener {

	/**
	 * loc.idx indexes getCompoundDrawables, where 0 is left and 2 is right.
	 */
	private ClearableEditText.Location loc = ClearableEditText.Location.RIGHT;

	private Drawable icon;
	private ClearableEditText.OnTextClearListener listener;
	private View.OnTouchListener touchListener;
	private View.OnFocusChangeListener focusChangeListener;

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The check is skipped while unfocused, so setting text on an unfocused view never
			// shows the icon.
			if (isFocused()) {
				setClearIconVisible(UIUtil.isNotEmpty(s.toString()));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};


	public ClearableAutoCompleteText(Context context) {
		super(context);
		init();
	}

	public ClearableAutoCompleteText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearableAutoCompleteText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setListener(ClearableEditText.OnTextClearListener listener) {
		this.listener = listener;
	}

	public void setIconLocation(ClearableEditText.Location loc) {
		this.loc = loc;
		initIcon();
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public void setOnFocusChangeListener(View.OnFocusChangeListener focusChangeListener) {
		this.focusChangeListener = focusChangeListener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (getDisplayedDrawable() != null) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			// For RIGHT the hit zone runs from width minus right padding minus icon width to the
			// full width; e.g. width 300, padding 12, icon 16 gives x from 272 to 300.
			int left = (loc == ClearableEditText.Location.LEFT) ? 0 : (getWidth() - getPaddingRight() - icon.getIntrinsicWidth());
			int right = (loc == ClearableEditText.Location.LEFT) ? getPaddingLeft() + icon.getIntrinsicWidth() : getWidth();
			boolean tappedX = x >= left && x <= right && y >= 0 && y <= (getBottom() - getTop());
			if (tappedX) {
				// Only ACTION_UP clears the text, but every event inside the zone returns true, so
				// the caller's listener never sees down or move there.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setText("");
					if (listener != null) {
						listener.didClearText();
					}
				}
				return true;
			}
		}
		if (touchListener != null) {
			return touchListener.onTouch(view, event);
		} else {
			return false;
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			setClearIconVisible(UIUtil.isNotEmpty(getText()));
		} else {
			setClearIconVisible(false);
		}
		if (focusChangeListener != null) {
			focusChangeListener.onFocusChange(view, hasFocus);
		}
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		super.setCompoundDrawables(left, top, right, bottom);
		initIcon();
	}

	private void init() {
		// The overrides above only store listeners, so super is called to register this view
		// itself.
		super.setOnTouchListener(this);
		super.setOnFocusChangeListener(this);
		addTextChangedListener(textWatcher);
		initIcon();
		// An icon taken from the layout's slot is removed here until focus and text show it.
		setClearIconVisible(false);
	}

	private void initIcon() {
		// Prefers the drawable already in loc's slot and falls back to a 16x16 resource image.
		icon = null;
		if (loc != null) {
			icon = getCompoundDrawables()[loc.idx];
		}
		//Change icon to custom image
		if (icon == null) {
			icon = BitmapUtil.create(getContext(), R.drawable.ic_exit_green).resize(16, 16).toDrawable();
		}
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

		// Raises the minimum height so the icon fits together with the vertical padding.
		int min = getPaddingTop() + icon.getIntrinsicHeight() + getPaddingBottom();
		if (getSuggestedMinimumHeight() < min) {
			setMinimumHeight(min);
		}
	}

	private Drawable getDisplayedDrawable() {
		return (loc != null) ? getCompoundDrawables()[loc.idx] : null;
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable[] cd = getCompoundDrawables();
		Drawable displayed = getDisplayedDrawable();
		// Any drawable in the slot counts as visible, not only the icon itself.
		boolean wasVisible = (displayed != null);
		if (visible != wasVisible) {
			Drawable x = visible ? icon : null;
			// Only the slot on loc's side changes; the other three drawables are passed through
			// unchanged.
			super.setCompoundDrawables((loc == ClearableEditText.Location.LEFT) ? x : cd[0], cd[1], (loc == ClearableEditText.Location.RIGHT) ? x : cd[2], cd[3]);
		}
	}

	/**
	 * Values are indices into getCompoundDrawables, ordered left, top, right, bottom.
	 */
	public enum Location {
		LEFT(0), RIGHT(2);

		final int idx;

		Location(int idx) {
			this.idx = idx;
		}
	}

	interface OnTextClearListener {
		void didClearText();
	}

}
