/*
 * Draws a ring progress indicator: a background arc, a progress arc running clockwise from the top
 * and sized by currentNum out of max, and an optional label. Starting values and colours come from
 * XML attributes, and setters change them later. startAnimation counts currentNum up from 0 to max
 * over the set duration. onMeasure fits the arc rectangle inside the view so the stroke is not
 * clipped.
 */
package com.android.airayi.ui.mine.resume;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.airayi.R;

/**
 * 自定义的环形进度
 */

public class CustomRound extends View {
    /**
     * One paint is shared by the label and both arcs. onDraw switches its colour and text size
     * before each use.
     */
    private Paint paint;

    private final int textSize;
    private final int textColor;
    private final int progressColor;
    private final int backgroundColor;
    private float roundWidth;
    private int max;
    private int currentNum;
    private RectF arcRect;
    private ValueAnimator animator;
    private int duration;
    private String remindText;
    /**
     * In Canvas arc angles, -90 degrees points to 12 o'clock, so progress grows clockwise from the
     * top.
     */
    private float startAngle = -90f;
    private int textOffsetY = 50;

    public CustomRound(Context context) {
        this(context, null);
    }

    public CustomRound(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRound(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        arcRect = new RectF();

        // attribute indices within R.styleable.CustomRound
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomRound);
        // setMax runs before setCurrentNum here because currentNum is clamped to max.
        setMax(typedArray.getInt(0, 30));
        setCurrentNum(typedArray.getInteger(2, 0));
        remindText = typedArray.getString(4);
        // Stroke width in pixels. It is also used to inset the arc and to offset the label.
        roundWidth = typedArray.getDimensionPixelSize(5, 14);
        textSize = typedArray.getDimensionPixelSize(7, 4);
        textColor = typedArray.getColor(6, getResources().getColor(R.color.black_9));
        progressColor = typedArray.getColor(3, getResources().getColor(R.color.theme_color));
        backgroundColor = typedArray.getColor(1, getResources().getColor(R.color.schedule_grey_color));
        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(roundWidth);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMax(int max) {
        // Negative values become 0. The existing currentNum is not re-clamped and no redraw is
        // requested.
        this.max = max < 0 ? 0 : max;
    }

    public void setCurrentNum(int currentNum) {
        // Clamps to the range 0..max using the current max, so 40 with max 30 becomes 30.
        // invalidate then schedules onDraw.
        if (currentNum > max)
            currentNum = max;
        else if (currentNum < 0)
            currentNum = 0;

        this.currentNum = currentNum;
        invalidate();
    }

    public void setRoundwidth(float roundwidth) {
        this.roundWidth = roundwidth;
        // The paint follows the new width right away, but arcRect is only recomputed at the next
        // measure.
        paint.setStrokeWidth(roundwidth);
    }

    public void setRemindText(String remindText) {
        this.remindText = remindText;
    }

    public void startAnimation() {
        // Each frame passes the animated int to setCurrentNum, which redraws. duration is 0 unless
        // setDuration was called first.
        animator = ValueAnimator.ofInt(0, max);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setCurrentNum((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void resetAnimation() {
        // end() moves a running animator to its final value before the ring is reset to empty.
        if (animator != null)
            animator.end();

        setCurrentNum(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Insetting by half the stroke keeps the full stroke width inside the view bounds.
        arcRect.left = roundWidth / 2;
        arcRect.top = roundWidth / 2;
        arcRect.right = getMeasuredWidth() - roundWidth / 2;
        arcRect.bottom = getMeasuredHeight() - roundWidth / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!TextUtils.isEmpty(remindText)) {
            paint.setTextSize(textSize);
            paint.setColor(textColor);
            // Three-character labels such as 12月 start 10 px further left than shorter ones such
            // as 3月.
            if (remindText.length() == 3)
                canvas.drawText(remindText, getWidth() / 2 - 30 - roundWidth, textOffsetY + getHeight() / 2 + roundWidth, paint);
            else
                canvas.drawText(remindText, getWidth() / 2 - 20 - roundWidth, textOffsetY + getHeight() / 2 + roundWidth, paint);
        }

        // For example, currentNum 10 of max 30 gives a 120-degree sweep.
        float sweepAngle = ((float) currentNum / max) * 360;
        // The background arc starts 10 degrees before the progress end and sweeps the rest plus
        // 20. With a sweep of 120 it runs from 20 to 280 degrees and overlaps the progress arc by
        // 10 degrees at each end, under the round caps.
        float currentArcStart = startAngle + sweepAngle - 10;
        float currentArcSweep = Math.abs(360 - sweepAngle) + 20;

        paint.setColor(backgroundColor);
        canvas.drawArc(arcRect, currentArcStart, currentArcSweep, false, paint);

        // Progress is drawn last so that it covers the overlapping ends of the background arc.
        paint.setColor(progressColor);
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint);
    }
}
