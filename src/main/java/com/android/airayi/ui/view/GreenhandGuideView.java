/*
 * A full-screen guide overlay that steps through six images as its background and moves a "next"
 * button to a percentage position set for each image. Attaching to a window resets it to the first
 * image. Each debounced next click advances the index, swaps the background and repositions the
 * button. The click after the last image, or any close click, removes the view from its parent and
 * fires the close listener once. Positions are keyed by drawable resource ID, so guideImages and
 * guidePositions must list the same IDs.
 */
package com.android.airayi.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.percent.PercentLayoutHelper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.android.airayi.R;

public class GreenhandGuideView
		extends android.support.percent.PercentFrameLayout {

	/**
	 * Step order; guideIndex indexes this array.
	 */
	private final int[] guideImages = new int[]{
			R.drawable.greenhand_course,
			R.drawable.greenhand_order,
			R.drawable.greenhand_askteacher,
			R.drawable.greenhand_release,
			R.drawable.greenhand_calendar,
			R.drawable.greenhand_pay,
	};
	/**
	 * Each value is {left margin, top margin} as fractions of the parent; the first two steps
	 * share one array.
	 */
	private final SparseArray<float[]> guidePositions = new SparseArray<>();

	private int guideIndex;

	private View nextButton;
	private View closeButton;
	private CloseListener closeListener;

	private long lastClickTime;

	public GreenhandGuideView(@NonNull final Context context,
	                          @Nullable final AttributeSet attrs,
	                          final int defStyle) {
		super(context, attrs, defStyle);

		// Example: {0.33f, 0.34f} places the button about a third from the left and 34% from the
		// top.
		float[] pos = {0.33f, 0.34f};
		guidePositions.put(R.drawable.greenhand_course, pos);
		guidePositions.put(R.drawable.greenhand_order, pos);
		pos = new float[]{0.33f, 0.54f};
		guidePositions.put(R.drawable.greenhand_askteacher, pos);
		pos = new float[]{0.33f, 0.6f};
		guidePositions.put(R.drawable.greenhand_release, pos);
		pos = new float[]{0.33f, 0.58f};
		guidePositions.put(R.drawable.greenhand_calendar, pos);
		pos = new float[]{0.33f, 0.33f};
		guidePositions.put(R.drawable.greenhand_pay, pos);

		// swallow clicks so they don't reach the views underneath the guide
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
			}
		});
	}

	public GreenhandGuideView(@NonNull final Context context) {
		this(context, null);
	}

	public GreenhandGuideView(@NonNull final Context context,
	                          @Nullable final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		nextButton = findViewById(R.id.greenhand_next);
		// Runs before attach, while guideIndex is still 0, so the button starts at the first
		// image's position; nextButton must be found first because setNextBtnPosition reads its
		// layout params.
		setNextBtnPosition(guidePositions.get(guideImages[guideIndex]));
		closeButton = findViewById(R.id.greenhand_close);

		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// A click within 300 ms of the previous one is ignored, so a double tap cannot
				// skip a step.
				if (System.currentTimeMillis() - lastClickTime < 300) return;
				lastClickTime = System.currentTimeMillis();

				if (guideIndex < guideImages.length - 1) {
					// Pre-increment: from index 0 this shows image 1; at index 5, the last, the
					// else branch dismisses instead.
					int resId = guideImages[++guideIndex];
					setBackgroundResource(resId);
					setNextBtnPosition(guidePositions.get(resId));
				} else {// 退出引导界面
					dismiss();
				}
			}
		});
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				dismiss(); // 退出引导界面
			}
		});
	}

	private void setNextBtnPosition(final float[] pos) {
		LayoutParams lp = (LayoutParams) nextButton.getLayoutParams();
		PercentLayoutHelper.PercentLayoutInfo info = lp.getPercentLayoutInfo();
		// The percent info is edited in place, then the params are set again so the next layout
		// pass uses them.
		info.leftMarginPercent = pos[0];
		info.topMarginPercent = pos[1];
		nextButton.setLayoutParams(lp);
	}

	private void dismiss() {
		((ViewGroup) getParent()).removeView(GreenhandGuideView.this);
		if (closeListener != null) {
			closeListener.onClose();
			// Cleared after the call, so the listener fires at most once even if dismiss runs
			// again.
			closeListener = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resetting on every attach makes a re-added view restart at the first image.
		guideIndex = 0;
		setBackgroundResource(guideImages[guideIndex]);
	}

	public void setOnCloseListener(final CloseListener listener) {
		this.closeListener = listener;
	}

	public interface CloseListener {
		void onClose();
	}
}
