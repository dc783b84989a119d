/*
 * Plays a single video full screen and closes on its back button. onCreate builds a CustomJZView
 * in code as the whole content view, reads the path from the "intent_key_video_path" extra, starts
 * playback at once and restyles the player's back button as a close icon that finishes the
 * activity. getVideoPlayer hands the same player to VideoBaseActivity.
 */
package com.android.airayi.ui.homepage;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.jzvd.JZVideoPlayer;

import com.android.airayi.R;
import com.android.airayi.ui.base.VideoBaseActivity;
import com.android.airayi.ui.view.CustomJZView;
import com.android.airayi.util.UiUtils;

public class ActivityVideoActivity extends VideoBaseActivity {

    private String videoPath;

    private CustomJZView videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setWindowBackgroundColor(getResources().getColor(R.color.black));
        videoPlayer=new CustomJZView(this);
        videoPlayer.setDisplayType(0);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        videoPlayer.setLayoutParams(params);
        setContentView(videoPlayer);
        videoPath=getIntent().getStringExtra("intent_key_video_path");
        videoPlayer.setUp(videoPath,0,"");
        videoPlayer.startVideo();
        videoPlayer.backButton.setImageResource(R.drawable.close_ic_white);
        ViewGroup.MarginLayoutParams buttonParams=(ViewGroup.MarginLayoutParams) videoPlayer.backButton.getLayoutParams();
        // Sizes are given in dp and converted to pixels so the button keeps the same look on every
        // screen density: 32 by 22 dp, with a 31 dp top margin.
        int w=UiUtils.dpToPx(this,32);
        int h=UiUtils.dpToPx(this,22);
        int margin=UiUtils.dpToPx(this,31);
        buttonParams.width=w;
        buttonParams.height=h;
        buttonParams.topMargin=margin;
        videoPlayer.backButton.setLayoutParams(buttonParams);
        videoPlayer.backButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Replaces the button's own click handling, so tapping it closes this screen.
        videoPlayer.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityVideoActivity.this.finish();
            }
        });
    }

    @Override
    protected JZVideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    /**
     * This screen sends no requests, so there are no replies to handle.
     */
    @Override
    public void processResult(Message message) {

    }
}
