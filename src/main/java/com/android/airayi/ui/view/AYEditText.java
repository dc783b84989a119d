/*
 * EditText preset with vertical centering, the app's text and hint colours, and touch focus. It
 * also swaps the caret drawable by writing a resource id into TextView's private
 * mCursorDrawableRes field through reflection.
 */
package com.android.airayi.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.android.airayi.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;

public class AYEditText extends AppCompatEditText {
    public AYEditText(Context context) {
        this(context, null);
    }

    public AYEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AYEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(getResources().getColor(R.color.text_black));
        setHintTextColor(getResources().getColor(R.color.text_gray));
        setFocusable(true);
        setFocusableInTouchMode(true);
        //java reflect update cursor drawable
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(this, R.drawable.edittext_cursor_drawable);
        } catch (Exception e) {
            // The field is private framework state, so the lookup or the write can throw. The
            // exception is only logged, and the view then keeps the platform's default caret.
            ThrowableExtension.printStackTrace(e);
        }
    }
}
