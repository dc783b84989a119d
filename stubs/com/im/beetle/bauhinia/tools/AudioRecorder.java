/*
 * Stand-in for the GoBelieve IM SDK's tools.AudioRecorder: records the microphone to one file
 * with android.media.MediaRecorder. encodeBitrate picks the encoding: 0 AMR narrow band (.amr),
 * otherwise AAC in MPEG-4 (.m4a). A maximum duration, when set, ends the recording by itself.
 */
package com.im.beetle.bauhinia.tools;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Keeps at most one MediaRecorder at a time, guarded by the recording flag: startRecord returns at
 * once while recording and stopRecord returns at once while idle, so repeated calls do nothing. A
 * failed setup releases the recorder and returns without a listener call, leaving recording false.
 * When a maximum duration is set, its info callback calls stopRecord itself, which reaches
 * onRecordStop.
 */
public class AudioRecorder {
    public interface AudioReorderListener {
        void onRecordStart();

        void onRecordStop();
    }

    private final String pathName;
    private final int encodeBitrate;
    private MediaRecorder recorder;
    private boolean recording;
    private int maxDuration;
    private AudioReorderListener listener;

    public static String getFileSuffix(int encodeBitrate) {
        return encodeBitrate == 0 ? "amr" : "m4a";
    }

    public AudioRecorder(Context context, String pathName, int encodeBitrate) {
        this.pathName = pathName;
        this.encodeBitrate = encodeBitrate;
    }

    public void setListener(AudioReorderListener listener) {
        this.listener = listener;
    }

    public void setMaxDuration(int maxDurationMs) {
        this.maxDuration = maxDurationMs;
    }

    public String getPathName() {
        return pathName;
    }

    public boolean isRecording() {
        return recording;
    }

    public void startRecord() {
        if (recording) {
            return;
        }
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (encodeBitrate == 0) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setOutputFile(pathName);
            if (maxDuration > 0) {
                recorder.setMaxDuration(maxDuration);
                recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                            stopRecord();
                        }
                    }
                });
            }
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            return;
        }
        recording = true;
        if (listener != null) {
            listener.onRecordStart();
        }
    }

    public void stopRecord() {
        if (!recording) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any audio was taken: the file stays empty
        }
        recorder.release();
        recorder = null;
        recording = false;
        if (listener != null) {
            listener.onRecordStop();
        }
    }
}
