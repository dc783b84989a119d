/*
 * A FrameLayout whose measured size follows a ratio read once from its layout attributes by
 * UiUtils.getRatio. onMeasure copies both incoming specs into a two-element array, lets
 * UiUtils.adjustMeasureSpecs rewrite it in place, and measures with the result.
 */
package com.android.airayi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.airayi.util.UiUtils;

public class RatioFrameLayoutLayout extends FrameLayout {
    private float ratio;

    public RatioFrameLayoutLayout(final Context context) {
        this(context, null);
    }

    public RatioFrameLayoutLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioFrameLayoutLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        ratio = UiUtils.getRatio(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The array lets one helper call return both specs.
        int[] measure = {widthMeasureSpec, heightMeasureSpec};
        UiUtils.adjustMeasureSpecs(measure, ratio);
        super.onMeasure(measure[0], measure[1]);
    }
}
