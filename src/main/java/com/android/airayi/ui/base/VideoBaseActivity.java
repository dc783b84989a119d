/*
 * Keeps JZVideoPlayer playback in step with the activity lifecycle and records play progress
 * through a CourseRequest wired to mUiHandler. onPause acts only on the current player. In state 3
 * it clicks the start button and sets wasPlayingOnPause. In state 1 it releases the player and
 * sets wasReleasedOnPause. onResume then either clicks start again if the player is in state 5, or
 * restarts the subclass's getVideoPlayer, clearing the flag it used. onDestroy releases all
 * players and clears saved progress. Back presses go to the player library first.
 */
package com.android.airayi.ui.base;

import android.os.Bundle;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

import com.android.airayi.api.CourseRequest;

public abstract class VideoBaseActivity extends BaseActivity {
    protected CourseRequest progressRecorder;
    protected boolean wasPlayingOnPause;
    protected boolean wasReleasedOnPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so mUiHandler already exists.
        progressRecorder = new CourseRequest(this.mUiHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wasPlayingOnPause) {
            JZVideoPlayer jzvd = JZVideoPlayerManager.getCurrentJzvd();
            // The flag is cleared even when the player is gone or not in state 5, so each pause is
            // acted on at most once.
            if (jzvd != null && jzvd.currentState == 5) {
                jzvd.onClick(jzvd.startButton);
            }
            wasPlayingOnPause = false;
        } else if (wasReleasedOnPause) {
            // A released player may no longer be current, so the subclass supplies the one to
            // restart.
            JZVideoPlayer videoPlayer = getVideoPlayer();
            if (videoPlayer != null) {
                videoPlayer.startVideo();
            }
            wasReleasedOnPause = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer jzvd = JZVideoPlayerManager.getCurrentJzvd();
        if (jzvd != null) {
            if (jzvd.currentState == 3) {
                jzvd.onClick(jzvd.startButton);
                wasPlayingOnPause = true;
            } else if (jzvd.currentState == 1) {
                jzvd.release();
                wasReleasedOnPause = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JZVideoPlayer.releaseAllVideos();
        // Passes a null second argument to the library's saved-progress clearing.
        JZVideoPlayer.clearSavedProgress(this, null);
    }

    @Override
    public void onBackPressed() {
        // If the player library handles the press, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Falls back to the current player when none is given. -1 means "not read", and only state 6
     * sets position to 0 without a duration. outProgress, when given, gets position and duration.
     */
    protected void recordProgress(JZVideoPlayer videoPlayer, int id, long[] outProgress) {
        JZVideoPlayer player = videoPlayer != null ? videoPlayer : JZVideoPlayerManager.getCurrentJzvd();
        if (player == null) return;
        long position = -1;
        long duration = -1;
        if (player.currentState == 3
                || player.currentState == 5
                || player.currentState == 7) {
            position = player.getCurrentPositionWhenPlaying();
            duration = player.getDuration();
        } else if (player.currentState == 6) {
            position = 0;
        }
        // Trace: state 6 gives position 0 and duration -1, so it is still sent. Any state other
        // than 3, 5, 6 or 7 leaves both at -1, and nothing is sent.
        if (position != -1 || duration != -1) {
            progressRecorder.setCoursePlayTime(id, position, duration);
        }
        // Arrays shorter than 2 are left untouched. In state 3 at position 12000 of 60000, a
        // two-slot array becomes {12000, 60000}.
        if (outProgress != null && outProgress.length > 1) {
            outProgress[0] = position;
            outProgress[1] = duration;
        }
    }

    /**
     * May return null, which onResume checks for.
     */
    protected abstract JZVideoPlayer getVideoPlayer();
}
