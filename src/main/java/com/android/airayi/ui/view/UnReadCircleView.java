/*
 * In its constructor it replaces any background and text colour set in the layout with a red oval
 * behind centred white text.
 */
package com.android.airayi.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Badge that shows a count in white on a red circle.
 */
public class UnReadCircleView extends AppCompatTextView {
    public UnReadCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable circle = new GradientDrawable();
        // An oval fills the view's bounds, so it is a circle only when width equals height.
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.RED);
        setBackgroundDrawable(circle);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }
}
