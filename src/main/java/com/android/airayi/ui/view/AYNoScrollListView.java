/*
 * ListView that measures itself at the full height of all its rows so it can sit inside a
 * ScrollView. It also records the y position where each touch gesture began.
 */
package com.android.airayi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView置于ScrollView中时自动全部展开
 */
@SuppressWarnings("unused")
public class AYNoScrollListView extends ListView {
    /**
     * Public and overwritten on every ACTION_DOWN, so other code can read where the latest gesture
     * started.
     */
    public float downY = 0;

    public AYNoScrollListView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    public AYNoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AYNoScrollListView(Context context) {
        super(context);
    }

    /**
     * 重写该方法，达到使ListView适应ScrollView的效果
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST limit of Integer.MAX_VALUE >> 2 is never reached, so the list measures every
        // row. The shift keeps the size within the 30 bits a MeasureSpec holds, because its top
        // two bits store the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }

        return super.onTouchEvent(ev);
    }
}
