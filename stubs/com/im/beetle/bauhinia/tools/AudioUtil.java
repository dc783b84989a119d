/*
 * Stand-in for the GoBelieve IM SDK's tools.AudioUtil: plays one audio file or URL with
 * android.media.MediaPlayer, reports start, progress (every 100 ms), completion and stop to its
 * listener, and reads an audio file's duration.
 */
package com.im.beetle.bauhinia.tools;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Holds at most one MediaPlayer: startPlay first stops any current one, which reports
 * onPlayStop(0). The progress runnable reschedules itself every 100 ms on the main looper only
 * while the player is playing, so a pause ends the ticks and resumePlay posts it again. A failed
 * open reports onPlayStop(-1), and a player error reports its what code. release frees the player
 * without telling the listener.
 */
public class AudioUtil {
    public interface AudioListener {
        void onPlayStart();

        void onPlayStop(int errorCode);

        void onPlayProgress(int currentPosition);

        void onPlayCompletion();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private AudioListener listener;
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                if (listener != null) {
                    listener.onPlayProgress(player.getCurrentPosition());
                }
                handler.postDelayed(this, 100);
            }
        }
    };

    public AudioUtil(Context context) {
    }

    public void setListener(AudioListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void startPlay(String path) {
        stopPlay();
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                end();
                if (listener != null) {
                    listener.onPlayCompletion();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stop(what);
                return true;
            }
        });
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            stop(-1);
            return;
        }
        if (listener != null) {
            listener.onPlayStart();
        }
        handler.post(progress);
    }

    public void pausePlay() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void resumePlay() {
        if (player != null && !player.isPlaying()) {
            player.start();
            handler.post(progress);
        }
    }

    /** Stops a playback, if any, and tells the listener (error code 0). */
    public void stopPlay() {
        if (player != null) {
            stop(0);
        }
    }

    public void release() {
        end();
    }

    /** Duration in ms of a file or http(s) URL; 0 when it cannot be read. */
    public int getAudioDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Integer.parseInt(duration) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing was opened
            }
        }
    }

    private void stop(int errorCode) {
        end();
        if (listener != null) {
            listener.onPlayStop(errorCode);
        }
    }

    private void end() {
        handler.removeCallbacks(progress);
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // never started
            }
            player.release();
            player = null;
        }
    }
}
