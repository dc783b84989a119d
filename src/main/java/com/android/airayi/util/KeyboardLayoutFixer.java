/*
 * Shrinks an activity's content view to the visible window area while the soft keyboard is open,
 * and restores the height measured at the first layout when it closes. A global-layout listener on
 * the content view reads the window's visible display frame after each layout pass and changes the
 * view's layout-params height only when the visible bottom has moved.
 */
package com.android.airayi.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardLayoutFixer {

    public static void attach(Activity activity) {
        // The instance stays reachable only through the listener it registers on the view tree.
        new KeyboardLayoutFixer(activity);
    }

    private int lastVisibleBottom;
    private int statusBarHeight;
    private View contentView;
    private ViewGroup.MarginLayoutParams contentParams;
    private boolean firstLayout = true;
    private int fullHeight;

    private KeyboardLayoutFixer(Activity activity) {
        //获取顶层布局
        FrameLayout frameLayout = (FrameLayout) activity.findViewById(android.R.id.content);
        // The first child of the content frame is the layout set by setContentView, so attach must
        // be called after it; otherwise contentView is null and no listener is added.
        contentView = frameLayout.getChildAt(0);
        addLayoutListener();
    }

    private void addLayoutListener() {
        if (contentView == null) {
            return;
        }

        contentParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        if (contentParams == null) {
            return;
        }

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (firstLayout) {
                            // The first pass is taken as keyboard closed, so its height becomes
                            // the restore value.
                            fullHeight = contentView.getHeight();
                            firstLayout = false;
                        }
                        adjustLayout();
                    }
                });
    }

    private void adjustLayout() {
        int visibleBottom = getVisibleBottom();
        // lastVisibleBottom starts at 0, so the first pass always applies a height.
        if (visibleBottom != lastVisibleBottom) {
            int rootWindowHeight = contentView.getRootView().getHeight();
            int keyboardHeight = rootWindowHeight - visibleBottom;
            // Anything covering more than a quarter of the root height counts as the keyboard:
            // root 1920 and visible bottom 1100 give 820 > 480, so the height becomes 1100, plus
            // statusBarHeight on KitKat and later.
            if (keyboardHeight > rootWindowHeight / 4) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    contentParams.height = rootWindowHeight - keyboardHeight + statusBarHeight;
                } else {
                    contentParams.height = rootWindowHeight - keyboardHeight;
                }
            } else {
                contentParams.height = fullHeight;
            }
            // The params object is changed in place, so requestLayout is needed for the new height
            // to take effect.
            contentView.requestLayout();
            lastVisibleBottom = visibleBottom;
        }
    }

    /**
     * Returns the bottom edge of the window's visible display frame.
     */
    private int getVisibleBottom() {
        Rect visibleBounds = new Rect();
        contentView.getWindowVisibleDisplayFrame(visibleBounds);
        return visibleBounds.bottom;
    }
}
