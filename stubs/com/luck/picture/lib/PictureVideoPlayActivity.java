// Stand-in for PictureSelector (com.luck.picture.lib; the served build is androidx-only): the
// screen that plays one video file full screen, with play controls, and closes when it ends.
// Must be declared in the manifest.
package com.luck.picture.lib;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class PictureVideoPlayActivity extends Activity {
    static final String EXTRA_PATH = "video_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);
        video.setMediaController(new MediaController(this));
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        video.setVideoPath(getIntent().getStringExtra(EXTRA_PATH));
        video.start();
    }
}
