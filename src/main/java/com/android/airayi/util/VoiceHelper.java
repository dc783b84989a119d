/*
 * Records voice to a single cache file and plays audio back, pairing an AudioRecorder with an
 * AudioUtil. Starting a recording first stops any playback and deletes the previous file, so the
 * path from getPathName names the latest take.
 */
package com.android.airayi.util;

import android.content.Context;
import android.text.TextUtils;

import com.im.beetle.bauhinia.tools.AudioRecorder;
import com.im.beetle.bauhinia.tools.AudioUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class VoiceHelper {
    private static final String TAG = "e";

    /**
     * Held weakly so the helper does not keep a Context alive; once the Context is collected,
     * startRecording refuses to start.
     */
    private WeakReference<Context> contextRef;
    private AudioRecorder recorder;
    private final AudioUtil audioUtil;

    public VoiceHelper(Context context, int encodeBitrate) {
        contextRef = new WeakReference<>(context);
        audioUtil = new AudioUtil(context);
        // The file name is fixed here from the creation time, so every recording by this instance
        // reuses the same path.
        File file = new File(FileUtils.getCacheDir(context),
                System.currentTimeMillis() + "create_activity_audio." +
                        AudioRecorder.getFileSuffix(encodeBitrate));
        recorder = new AudioRecorder(context,
                file.getAbsolutePath(), encodeBitrate);
    }

    private void deleteRecordFile() {
        File file = new File(recorder.getPathName());
        file.delete();
    }

    public boolean startRecording() {
        Context context = contextRef.get();
        if (context == null) {
            return false;
        }
        // Any playback is stopped before recording begins.
        if (audioUtil.isPlaying()) {
            audioUtil.stopPlay();
        }
        //删除上次的文件
        deleteRecordFile();
        recorder.startRecord();
        return true;
    }

    public void stopRecording() {
        // Because stopping only happens while recording, this can be called repeatedly.
        if (recorder.isRecording()) {
            recorder.stopRecord();
        }
    }

    public void startPlaying(String sourcePath) {
        if (TextUtils.isEmpty(sourcePath)) {
            return;
        }
        audioUtil.startPlay(sourcePath);
    }

    public void pausePlaying() {
        audioUtil.pausePlay();
    }

    public void resumePlaying() {
        audioUtil.resumePlay();
    }

    public void stopPlaying() {
        audioUtil.stopPlay();
    }

    public void release() {
        audioUtil.release();
    }

    public String getPathName() {
        return recorder.getPathName();
    }

    /**
     * Measures the recorded file at the fixed path, not whatever was last played.
     */
    public int getAudioDuration() {
        return audioUtil.getAudioDuration(recorder.getPathName());
    }

    public AudioRecorder getRecorder() {
        return recorder;
    }

    public AudioUtil getAudioUtil() {
        return audioUtil;
    }
}
