/*
 * SmartRefreshLayout that shows a result toast when a refresh finishes. On its first layout it
 * records its on-screen top plus 12dp as the toast offset. finishRefresh uses that stored offset,
 * while finishRefreshAfter takes an explicit one. A static flag switches hints off for every
 * instance at once.
 */
package com.android.airayi.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.android.airayi.util.UiUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class AYRefreshLayout extends SmartRefreshLayout {
    /**
     * -1 means no layout has happened yet; showRefreshTipAt also checks for this value.
     */
    private int headerOffset = -1;
    private static boolean showHints = true;

    public static void setShowHints(boolean showHints) {
        AYRefreshLayout.showHints = showHints;
    }

    public AYRefreshLayout(Context context) {
        this(context, null);
    }

    public AYRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AYRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Set only once, so later moves of the view on screen leave the stored offset unchanged.
        if (headerOffset == -1) {
            final int[] location = new int[2];
            this.getLocationOnScreen(location);
            headerOffset = location[1] + UiUtils.dpToPx(getContext(), 12);
        }
    }

    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        showRefreshTip(success);
        return super.finishRefresh(success);
    }

    public SmartRefreshLayout finishRefreshAfter(boolean success, int offset, boolean isFailedHint) {
        showRefreshTipAt(success, offset, isFailedHint);
        return super.finishRefresh(success);
    }

    public void showRefreshTip(boolean success) {
        showRefreshTipAt(success, headerOffset, false);
    }

    public void showRefreshTipAt(boolean success, int offset, boolean isFailedHint) {
        boolean isShown = isShown();
        // isAttachedToWindow exists only from API 19, so older versions rely on isShown alone.
        if (Build.VERSION.SDK_INT >= 19) {
            isShown = isShown() && isAttachedToWindow();
        }
        // Before the first layout no toast appears, even when finishRefreshAfter passes its own
        // offset.
        isShown = isShown && headerOffset != -1;
        if (showHints && isShown) {
            UiUtils.showToast(getContext(), offset, success, isFailedHint);
        }
    }
}
