/*
 * An image view that sizes one side from the other using a ratio, default 0.6, taken from the
 * RatioView attribute or setRatio.
 */
package com.android.airayi.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.android.airayi.R;

public class RatioImageView extends AppCompatImageView {

    private float ratio = 0.6f;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioView);
        this.ratio = a.getFloat(0, 0.6f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only the width is exact, so the height becomes width × ratio, rounded: width 500 and
        // ratio 0.6 give (int)(300 + 0.5) = 300.
        if ((widthMode == MeasureSpec.EXACTLY) && (heightMode != MeasureSpec.EXACTLY) && (this.ratio != 0.0f)) {
            int h = (int) (width * this.ratio + 0.5f);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if ((widthMode != MeasureSpec.EXACTLY) && (heightMode == MeasureSpec.EXACTLY) && (this.ratio != 0.0f)) {
            int w = (int) (height / this.ratio + 0.5f);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Does not request a layout, so the new ratio applies at the next measure pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
