/*
 * Static UI helpers: a single reused custom toast placed by vertical offset, dp conversion,
 * status-bar height lookup, aspect-ratio measure specs, a fixed WebSettings setup, and
 * soft-keyboard show and hide. The toast and its hide task share static state: each new toast
 * cancels the previous one and its pending hide, and the hide is posted on AppState.mainHandler.
 */
package com.android.airayi.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.airayi.R;
import com.android.airayi.system.App;
import com.android.airayi.system.AppState;
import com.tencent.smtt.sdk.WebSettings;

public class UiUtils {

	/**
	 * Only one toast is kept; showToastMessage replaces it on every call.
	 */
	private static Toast toast;
	private static PopupWindow popupWindow;

    /**
     * Reads the static field when it runs, so it cancels whichever toast is current at that
     * moment.
     */
    private static Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            if (toast != null) {
                toast.cancel();
            }
        }
    };

    /**
     * Dismisses the static popup only when one exists and is showing.
     */
    private static Runnable dismissPopupTask = new Runnable() {
        @Override
        public void run() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    };

    public static void showToast(Context context, int offsetY, boolean success, boolean isCenter) {
        int resourceId;
        if (success) {
            resourceId = R.string.already_update;
        } else {
            resourceId = R.string.network_error;
        }
        String text = context.getString(resourceId);
        showToastMessage(context, offsetY, text, isCenter);
    }

    public static void showToastMessage(Context context, int offsetY, String text, boolean isCenter) {
        Context ctx;
        if (context == null) {
            // A null context falls back to App.instance; otherwise the application context is used
            // so the toast holds no activity.
            ctx = App.instance;
        } else {
            ctx = context.getApplicationContext();
        }

        if (toast != null) {
            // The pending hide is removed first; otherwise it would later run against the new
            // toast and cut it short.
            AppState.mainHandler.removeCallbacks(hideToastTask);
            toast.cancel();
        }

        toast = new Toast(ctx);
        TextView messageTV = (TextView) LayoutInflater.from(ctx).inflate(R.layout.toast_layout, null);
        messageTV.setText(text);
        toast.setView(messageTV);
        toast.setDuration(Toast.LENGTH_SHORT);

        // 偏移量扣除状态栏高度
        int statusBarHeight = getStatusBarHeight(ctx);
        // An AT_MOST spec with a large size lets the TextView report its natural height, which the
        // centering step needs.
        int width = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(Integer.MAX_VALUE >> 2), View.MeasureSpec.AT_MOST);
        messageTV.measure(width, width);

        if (isCenter) {
            // offsetY counts from the top of the screen: offsetY 800, status bar 60 and message
            // height 100 give 800 - (60 + 50) = 690, centering the message on the requested line.
            offsetY -= (statusBarHeight + messageTV.getMeasuredHeight() / 2);
        } else {
            offsetY -= statusBarHeight;
        }

        toast.setGravity(Gravity.TOP, 0, offsetY);
        toast.show();
        // The toast is cancelled after 1500 ms regardless of the LENGTH_SHORT duration.
        AppState.mainHandler.postDelayed(hideToastTask, 1500);
    }

    /**
     * Convert dip to pix
     *
     * @param context
     * @param dipVal
     * @return
     */
    public static int dpToPx(Context context, int dipVal) {
        // The cast truncates: 10 dp at density 2.75 gives 27.5 and returns 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipVal, context.getResources().getDisplayMetrics());
    }

	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// The platform status_bar_height dimension is looked up by name; 0 is returned when it is
		// not found.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * ratio is height divided by width, and the array is rewritten in place as width then height.
	 * When only the width is EXACTLY, height = width * ratio rounded (1000 and 0.6 give 600); when
	 * only the height is EXACTLY, width = height / ratio. Both exact, neither exact, or ratio 0
	 * leaves the specs unchanged.
	 */
	public static void adjustMeasureSpecs(int[] measureSpecs, float ratio) {
		int widthMeasureSpec = measureSpecs[0];
		int heightMeasureSpec = measureSpecs[1];

		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

		if (widthMode == View.MeasureSpec.EXACTLY && heightMode != View.MeasureSpec.EXACTLY && ratio != 0) {// 宽度确定，按比例算高度
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (widthSize * ratio + 0.5f), View.MeasureSpec.EXACTLY);
		} else if (widthMode != View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY & ratio != 0) {// 高度确定，按比例算宽度
			widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (heightSize / ratio + 0.5f), View.MeasureSpec.EXACTLY);
		}

		measureSpecs[0] = widthMeasureSpec;
		measureSpecs[1] = heightMeasureSpec;
	}

	public static float getRatio(Context context, AttributeSet attrs) {
		if (context == null || attrs == null) {
			// 0.6 is the default ratio, also used when the attribute is absent.
			return 0.6f;
		}
		float ratio = 0;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioView);
		ratio = a.getFloat(0, 0.6f);
		// recycle returns the TypedArray to a shared pool, so it must not be read afterwards.
		a.recycle();
		return ratio;
	}

    /**
     * A null settings object is ignored; otherwise the same fixed set of options is applied on
     * every call.
     */
    public static void configureWebSettings(WebSettings settings) {
        if(settings == null) {
            return;
        }
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // LOAD_NO_CACHE loads pages from the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    public static void showKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the view's window token, so any attached view in the window can close the
            // keyboard.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
