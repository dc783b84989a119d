/*
 * GridView that expands to the height of all its rows, so it scrolls as part of an enclosing
 * ScrollView instead of on its own.
 */
package com.android.airayi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

@SuppressWarnings("unused")
public class AYScrollGridView extends GridView {
    public AYScrollGridView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    public AYScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AYScrollGridView(Context context) {
        super(context);
    }

    /**
     * 重写该方法，达到使GridView适应ScrollView的效果
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A height limit of Integer.MAX_VALUE >> 2 fits the MeasureSpec size bits and is never
        // reached, so every row is measured; the width spec passes through unchanged.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
