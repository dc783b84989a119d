package com.android.airayi.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.airayi.R;

/**
 * Title bar: return image on the left, title in the middle, and an option text and a right image
 * (hidden until a screen shows it) on the right. The return image finishes the host activity
 * unless a screen sets its own listener.
 */
public class TitleLayout extends RelativeLayout {
    private ImageView returnImage;
    private TextView titleText;
    private TextView optionText;
    private ImageView rightImage;

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title_layout_view, this);
        returnImage = (ImageView) findViewById(R.id.txt_return);
        titleText = (TextView) findViewById(R.id.text_title_content);
        optionText = (TextView) findViewById(R.id.title_ope);
        rightImage = (ImageView) findViewById(R.id.iv_right);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleLayout);
        ((TextView) findViewById(R.id.iv_right_word)).setText(a.getString(R.styleable.TitleLayout_right_word));
        a.recycle();
        returnImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public TextView getTitleTextView() {
        return titleText;
    }

    public TextView getOptionTextView() {
        return optionText;
    }

    public ImageView getRightImageView() {
        return rightImage;
    }

    public ImageView getReturnImageView() {
        return returnImage;
    }
}
