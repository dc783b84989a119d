/*
 * RatioImageView fixed at a 0.6 ratio, applied right after construction from XML attributes.
 */
package com.android.airayi.ui.view;

import android.content.Context;
import android.util.AttributeSet;

@SuppressWarnings("unused")
public class AYRatioImageView extends RatioImageView {
    public AYRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRatio(0.6f);
    }
}
