/*
 * A TextView that cancels the extra blank space above and below its glyphs. The constructor reads
 * a text size from the custom textSize attribute, measures font metrics at that size, applies the
 * size, and sets equal negative top and bottom padding derived from the gap between top and
 * ascent.
 */
package com.raltenex.baselibrary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.raltenex.baselibrary.R;

/**
 * 去除字体上下额外留白的 TextView
 */
public class NoPaddingTextView extends AppCompatTextView {
    public NoPaddingTextView(Context context) {
        this(context, null);
    }

    public NoPaddingTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoPaddingTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.NoPaddingTextView, 0, 0);

        // Defaults to 12sp, converted to pixels for the device's density.
        int height = a.getDimensionPixelSize(R.styleable.NoPaddingTextView_textSize,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                        getResources().getDisplayMetrics()));
        // A standalone Paint measures the metrics at the chosen size using the default typeface,
        // not any typeface set on the view.
        Paint textPaint = new Paint();
        textPaint.setTextSize(height);
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();

        setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.NoPaddingTextView_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                        getResources().getDisplayMetrics())));
        // 用负的上下内边距抵消 top 与 ascent 之间的留白
        int halfPadding = (int) Math.ceil(Math.abs(fontMetricsInt.top - fontMetricsInt.ascent) / 2d);
        // The padding is 1.5 times the top-to-ascent gap, with the half rounded up. Example: top
        // -30 and ascent -26 give a gap of 4 and a half of 2, so padding is 6 and 6 px is removed
        // at both top and bottom.
        int padding = Math.abs(fontMetricsInt.top - fontMetricsInt.ascent) + halfPadding;
        // Replaces any padding set through XML attributes.
        setPadding(0, -padding, 0, -padding);
        a.recycle();

        // Also turns off the platform's own font padding, so the negative padding is the only
        // adjustment.
        setIncludeFontPadding(false);
    }
}
