/*
 * LinearLayout that gives its first child only the width left after the other children take their
 * natural width. A long first child therefore shrinks instead of pushing the rest out of the row.
 */
package com.android.airayi.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class CheckAuthTitleInfoLayout extends LinearLayout {
    public CheckAuthTitleInfoLayout(Context context) {
        super(context);
    }

    public CheckAuthTitleInfoLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckAuthTitleInfoLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With one child or none, the standard measurement is kept as it is.
        if (getChildCount() > 1) {
            // This is the raw spec size, with no padding or margins subtracted.
            final int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
            int otherChildWidth = 0;
            for (int idx = 0; idx < getChildCount(); ++idx) {
                if (idx == 0) {
                    continue;
                }
                final View otherChild = getChildAt(idx);
                // An almost unlimited AT_MOST width lets each later child report its natural
                // width.
                otherChild.measure(MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST), heightMeasureSpec);
                otherChildWidth += otherChild.getMeasuredWidth();
            }
            // the first child gets the width left over by the others
            int firstChildWidth = availableWidth - otherChildWidth;
            // Example: with 300 available and other children of 120 and 80, the first child gets
            // at most 100. If the others need 350, the result is clamped to 0 instead of giving a
            // negative spec.
            if (firstChildWidth < 0) {
                firstChildWidth = 0;
            }

            measureChild(getChildAt(0), MeasureSpec.makeMeasureSpec(firstChildWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
        }
    }
}
