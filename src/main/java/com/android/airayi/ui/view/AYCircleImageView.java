package com.android.airayi.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Round avatar image with an optional border.
 */
public class AYCircleImageView extends CircleImageView {
    public AYCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
