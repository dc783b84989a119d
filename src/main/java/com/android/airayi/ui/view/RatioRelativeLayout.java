/*
 * A RelativeLayout whose measure specs are rewritten by UiUtils.adjustMeasureSpecs using a ratio
 * read once in the constructor through UiUtils.getRatio. The adjusted pair, not the incoming one,
 * is what RelativeLayout measures with.
 */
package com.android.airayi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.airayi.util.UiUtils;

public class RatioRelativeLayout extends RelativeLayout {
    private float ratio;

    public RatioRelativeLayout(final Context context) {
        this(context, null);
    }

    public RatioRelativeLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioRelativeLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        ratio = UiUtils.getRatio(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Index 0 holds the width spec and index 1 the height spec, both updated in place by the
        // helper.
        int[] measure = {widthMeasureSpec, heightMeasureSpec};
        UiUtils.adjustMeasureSpecs(measure, ratio);
        super.onMeasure(measure[0], measure[1]);
    }
}
