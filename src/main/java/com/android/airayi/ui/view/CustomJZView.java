/*
 * Extends the standard JZ player with a configurable video display type, a stretched thumbnail and
 * special handling for sources whose URL ends in "mp3". For such audio sources the thumbnail is
 * forced visible after every control-visibility change, and touches on it are redirected to the
 * texture container so the player's usual touch handling still applies. The static block sets the
 * system media interface and sensor-landscape fullscreen as static settings shared by every
 * JZVideoPlayer. The display type, read from layout attributes or setDisplayType, is applied only
 * when startVideo runs.
 */
package com.android.airayi.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.android.airayi.R;

public class CustomJZView extends JZVideoPlayerStandard {

    public static JZMediaInterface mediaInterface = new JZMediaSystem();

    static {
        JZVideoPlayer.setMediaInterface(mediaInterface);
        FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    private int displayType = 0;


    public CustomJZView(Context context) {
        this(context, null);
    }

    public CustomJZView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JZVideoView);
        // Reads index 0 of the JZVideoView styleable; 0 is used when the attribute is absent.
        displayType = a.getInt(0, 0);
        a.recycle();
    }

    @Override
    public void init(Context context) {
        super.init(context);
        this.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // for audio the thumbnail stays visible, so its touches are forwarded to the texture container
        if (v.getId() == R.id.thumb && isMp3Url()) {
            return super.onTouch(textureViewContainer, event);
        }

        return super.onTouch(v, event);
    }

    @Override
    public void onClick(View v) {
        // Thumbnail clicks never reach the superclass handler.
        if (v.getId() == R.id.thumb) {
            return;
        }

        // In the normal, non-fullscreen screen the back button finishes the hosting activity,
        // which requires the context to be an Activity; the superclass still gets the click
        // afterwards.
        if (v.getId() == R.id.back && currentScreen == SCREEN_WINDOW_NORMAL) {
            ((Activity) getContext()).finish();
        }

        super.onClick(v);
    }

    @Override
    public void setUp(Object[] dataSourceObjects, int defaultUrlMapIndex, int screen, Object... objects) {
        super.setUp(dataSourceObjects, defaultUrlMapIndex, screen, objects);

        this.backButton.setVisibility(View.VISIBLE);
        // Only audio sources get this listener, since only for them does onTouch redirect
        // thumbnail touches.
        if (isMp3Url()) {
            this.thumbImageView.setOnTouchListener(this);
        }
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro, int thumbImg, int bottomPro, int retryLayout) {
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, thumbImg, bottomPro, retryLayout);

        if (isMp3Url()) {
            this.thumbImageView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void startWindowFullscreen() {
        super.startWindowFullscreen();

        // Copies this thumbnail into the fullscreen player that the superclass has just added
        // under the root view.
        JZVideoPlayerStandard currentJzvd = (JZVideoPlayerStandard) getRootView().findViewById(R.id.jz_fullscreen_id);
        currentJzvd.thumbImageView.setImageDrawable(this.thumbImageView.getDrawable());
    }

    @Override
    public void startVideo() {
        this.setVideoImageDisplayType(displayType);
        super.startVideo();
    }

    /**
     * The URL is lowercased before the suffix check, so "SONG.MP3" also counts as audio.
     */
    private boolean isMp3Url() {
        String sUrl = getCurrentUrl().toString();
        return sUrl.toLowerCase().endsWith("mp3");
    }
}
