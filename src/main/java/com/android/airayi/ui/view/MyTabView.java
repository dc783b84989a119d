/*
 * A TextView with a public tabIndex field; only the (Context, int) constructor sets it, while the
 * other four pass straight to TextView and leave it at 0.
 */
package com.android.airayi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTabView extends TextView {

	public int tabIndex;
	public MyTabView(Context context) {
		super(context);
	}

	public MyTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTabView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MyTabView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	public MyTabView(Context context, int tabIndex){
		super(context);
		this.tabIndex = tabIndex;
	}

}
