/*
 * An edit text that shows a clear icon in its right compound-drawable slot only while it has focus
 * and holds text, and empties the text when a touch is released over that icon. The constructor
 * registers the view as its own focus and text listener. Focus changes store the focus flag that
 * text changes then read. Both paths go through setDrawableVisible, which replaces only the right
 * slot and keeps the other three drawables.
 */
package com.android.airayi.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.airayi.R;

public class ClearEditText extends AYEditText implements TextWatcher, View.OnFocusChangeListener {
	private Drawable clearDrawable;
	private boolean hasFocus;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// A right drawable given in the layout becomes the icon; otherwise the bundled clear
		// drawable is loaded.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) { clearDrawable = getResources().getDrawable(R.drawable.edittext_clear);}
		// Bounds are needed because setCompoundDrawables draws each drawable with its own bounds.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
		// The icon starts hidden and appears only once the view has focus and text.
		setDrawableVisible(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Touches do nothing while the icon is hidden, because the right slot is then null.
			if (getCompoundDrawables()[2] != null) {
				// Example: width 600, total right padding 80 and plain right padding 10 make the
				// hit zone x > 530 and x < 600.
				int startClear = getWidth() - getTotalPaddingRight() + getPaddingRight();
				int endClear = getWidth();
				boolean touchedClear = event.getX() > startClear && event.getX() < endClear;
				if (touchedClear) {
					setText("");
				}
			}
		}
		// The event still reaches the superclass, so normal text-field touch handling runs after a
		// clear.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus = hasFocus;
		if (hasFocus && getText().length() > 0) {
			setDrawableVisible(true);
		} else {
			setDrawableVisible(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Text set while the view is unfocused leaves the icon hidden.
		if (hasFocus) {
			setDrawableVisible(s.length() > 0);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {}

	protected void setDrawableVisible(boolean showClear) {
		Drawable clear = null;
		if (showClear) clear = clearDrawable;
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], clear, getCompoundDrawables()[3]);
	}
}
