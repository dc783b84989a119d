/*
 * Bottom-sheet dialog for recording a voice clip of up to five minutes, playing it back, and
 * submitting the file path and duration. The recordState field drives everything. Clicks on the
 * image advance it for record, stop, play, pause and resume. Recorder and player callbacks also
 * move it through setState, which redraws the controls and makes submit clickable only in states 2
 * to 4. An existing file passed to the constructor opens the dialog in the finished state. Any
 * dismissal stops recording and playback and releases the voice helper.
 */
package com.android.airayi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.ui.mine.resume.CustomRound;
import com.android.airayi.util.ToastUtils;
import com.android.airayi.util.VoiceHelper;
import com.im.beetle.bauhinia.tools.AudioRecorder;
import com.im.beetle.bauhinia.tools.AudioUtil;

import java.io.File;

/**
 * 语音录制弹窗
 */
public class AudioRecordDialog extends Dialog implements View.OnClickListener,
        AudioRecorder.AudioReorderListener, AudioUtil.AudioListener {

    private ImageView recordImage;
    private TextView statusText, submitView;
    private CustomRound progressView;

    private VoiceHelper recorderHelper;
    private int recordState = 0;    //0-未录制 1-录制中 2-录制完成且未播放 3-播放中 4-暂停
    /**
     * Time of the last click on the image that was accepted; onRecordButtonClick ignores a click
     * that comes within 200 ms of it.
     */
    private long lastClickTime;
    private Handler handler;
    /**
     * Path of the current clip. It comes from the constructor when that file exists, and otherwise
     * from the helper each time recording stops. Submit sends it unchanged.
     */
    private String filePath;
    private OnResultListener resultListener;

    public interface OnResultListener {
        void onResult(AudioResult audioResult);
    }

    /**
     * Value handed to OnResultListener on submit. Its durationMs is measured from the file at the
     * moment of submitting.
     */
    public static class AudioResult {
        public String filePath;
        public int durationMs;
    }

    public AudioRecordDialog(@NonNull Context context, String path) {
        super(context, R.style.CustomDialogNoBackground);
        handler = new Handler();
        View layout = LayoutInflater.from(context).inflate(R.layout.create_activity_audio_record_dialog, null);
        TextView title = (TextView) layout.findViewById(R.id.tvTitle);
        title.setText("录制语音介绍");
        layout.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioRecordDialog.this.cancel();
            }
        });
        submitView = (TextView) layout.findViewById(R.id.btnSubmit);
        submitView.setOnClickListener(this);
        recordImage = (ImageView) layout.findViewById(R.id.audio_record_image);
        recordImage.setOnClickListener(this);
        statusText = (TextView) layout.findViewById(R.id.audio_record_text);
        statusText.setOnClickListener(this);
        progressView = (CustomRound) layout.findViewById(R.id.audio_record_progress);
        // Five minutes in milliseconds (5 * 60 * 1000 = 300000) is the ring's range while
        // recording. It matches the recorder's maximum duration set below.
        progressView.setMax(5 * 60 * 1000);
        progressView.setDuration(5 * 60 * 1000);

        setContentView(layout);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);

        // Every path that closes the dialog (the cancel button, submit, or a caller) passes
        // through here and frees the recorder and player.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                recorderHelper.stopRecording();
                recorderHelper.stopPlaying();
                recorderHelper.release();
            }
        });

        // This field is assigned after the dismiss listener is registered; the listener reads it
        // only when it runs.
        recorderHelper = new VoiceHelper(context, 1);
        recorderHelper.getRecorder().setListener(this);
        recorderHelper.getRecorder().setMaxDuration(5 * 60 * 1000);
        recorderHelper.getAudioUtil().setListener(this);
        // An empty path or a missing file starts in state 0. An existing file starts in state 2,
        // so it can be played or submitted without recording again.
        if (!isFileExisting(path)) {
            setState(0);
        } else {
            filePath = path;
            setState(2);
        }
    }


    /**
     * True only for a non-empty path that names an existing file; TextUtils.isEmpty treats null as
     * empty.
     */
    private boolean isFileExisting(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audio_record_image:
                onRecordButtonClick();
                break;
            case R.id.audio_record_text:
                resetRecord();
                break;
            case R.id.btnSubmit:
                AudioResult audioResult = new AudioResult();
                audioResult.filePath = filePath;
                // The duration comes from the audio util reading the file, not from the recorder's
                // own measurement.
                audioResult.durationMs = recorderHelper.getAudioUtil().getAudioDuration(filePath);
                if (resultListener != null) {
                    resultListener.onResult(audioResult);
                }
                // Cancelling fires the dismiss listener, which releases the helper after the
                // result has been delivered.
                cancel();
                break;
        }
    }

    /**
     * 重录重置
     */
    private void resetRecord() {
        // Only states with a finished clip can reset. While recording (state 1) the reset text
        // does nothing, so the recording must first be stopped through the image.
        switch (recordState) {
            case 0:
                break;
            case 1:   //录制中
                break;
            case 2:   //录制完成未播放
            case 3: //播放中
            case 4: //暂停
                // stopPlaying runs even in state 2, where nothing plays. filePath is not cleared;
                // the next recording overwrites it.
                recorderHelper.stopPlaying();
                setState(0);
                break;
        }
    }

    /**
     * 录制、播放 等按钮点击
     */
    private void onRecordButtonClick() {
        // Debounce example: clicks at 1000 ms and 1150 ms are 150 ms apart, which is under 200, so
        // the second is dropped and lastClickTime stays 1000.
        long ts = System.currentTimeMillis();
        if (ts - lastClickTime < 200) {
            return;
        }
        lastClickTime = ts;
        switch (recordState) {
            case 0:  //录制 未录制
                // The state is not changed here; it becomes 1 when the recorder calls
                // onRecordStart.
                recorderHelper.startRecording();
                break;
            case 1:   //录制中
                // The state becomes 2 or 0 later, in onRecordStop, depending on the clip length.
                recorderHelper.stopRecording();
                break;
            case 2:   //录制完成未播放
                // If the file has gone missing, the click does nothing and the state stays 2.
                if (isFileExisting(filePath)) {
                    progressView.setCurrentNum(0);
                    // The ring's range switches from the five-minute maximum to this clip's
                    // length, so playback progress fills the ring.
                    progressView.setMax(recorderHelper.getAudioUtil().getAudioDuration(filePath));
                    recorderHelper.startPlaying(filePath);
                    setState(3);
                }
                break;
            case 3:     //播放
                recorderHelper.pausePlaying();
                setState(4);

                break;
            case 4:    //暂停
                recorderHelper.resumePlaying();
                setState(3);
                break;
        }

    }

    @Override
    public void onRecordStart() {
        setState(1);
        progressView.startAnimation();
    }

    @Override
    public void onRecordStop() {
        progressView.resetAnimation();
        long duration = recorderHelper.getAudioDuration();
        filePath = recorderHelper.getPathName();
        // Clips under 5000 ms are rejected. For example, a 4200 ms clip shows a toast and returns
        // to state 0. filePath still points at that short file, but submit is no longer clickable.
        if (duration < 5 * 1000) {
            ToastUtils.showCenterToast(this.getContext(), "录制时间不能少于5秒钟");
            setState(0);
            return;
        }
        setState(2);
    }

    /**
     * 根据状态更新UI
     */
    private void setState(int state) {
        // Stores the state and redraws for it. States 2, 3 and 4 share the reset text and an
        // active submit and differ only in the play or pause icon. Only states 0 and 2 reset the
        // ring position.
        this.recordState = state;
        switch (recordState) {
            case 0:   //未录制
                recordImage.setImageResource(R.drawable.create_activity_audio_record);
                statusText.setText("点击录制");
                statusText.setTextColor(getContext().getResources().getColor(R.color.black_9));
                statusText.setBackground(null);
                submitView.setClickable(false);
                submitView.setTextColor(getContext().getResources().getColor(R.color.text_gray));
                progressView.setCurrentNum(0);
                // Restores the five-minute range after playback narrowed it to a clip's length.
                progressView.setMax(5 * 60 * 1000);
                break;
            case 1:    //录制中
                recordImage.setImageResource(R.drawable.audio_record_stop);
                statusText.setText("点击结束");
                statusText.setTextColor(getContext().getResources().getColor(R.color.black_9));
                statusText.setBackground(null);
                submitView.setClickable(false);
                submitView.setTextColor(getContext().getResources().getColor(R.color.text_gray));
                break;
            case 2:    //录制完成未播放
                recordImage.setImageResource(R.drawable.audio_record_play);
                statusText.setText("重新录制");
                statusText.setTextColor(getContext().getResources().getColor(R.color.black_3));
                statusText.setBackgroundResource(R.drawable.gray_stroke_with_4dp_corner);
                submitView.setClickable(true);
                submitView.setTextColor(getContext().getResources().getColor(R.color.theme_color));
                progressView.setCurrentNum(0);
                break;
            case 3:     //播放
                recordImage.setImageResource(R.drawable.audio_record_pause);
                statusText.setText("重新录制");
                statusText.setTextColor(getContext().getResources().getColor(R.color.black_3));
                statusText.setBackgroundResource(R.drawable.gray_stroke_with_4dp_corner);
                submitView.setClickable(true);
                submitView.setTextColor(getContext().getResources().getColor(R.color.theme_color));
                break;
            case 4:    //暂停
                recordImage.setImageResource(R.drawable.audio_record_play);
                statusText.setText("重新录制");
                statusText.setTextColor(getContext().getResources().getColor(R.color.black_3));
                statusText.setBackgroundResource(R.drawable.gray_stroke_with_4dp_corner);
                submitView.setClickable(true);
                submitView.setTextColor(getContext().getResources().getColor(R.color.theme_color));
                break;
        }
    }

    @Override
    public void onPlayStart() {
    }

    @Override
    public void onPlayStop(int errorCode) {
        // Every stop report returns to the finished state, whatever the errorCode.
        setState(2);
    }

    @Override
    public void onPlayProgress(int currentPosition) {
        // The position is on the same scale as the maximum set from getAudioDuration before
        // playback began.
        progressView.setCurrentNum(currentPosition);
    }

    @Override
    public void onPlayCompletion() {
        setState(2);
    }

    /**
     * Optional. With no listener set, submit just closes the dialog.
     */
    public void setResultListener(OnResultListener resultListener) {
        this.resultListener = resultListener;
    }
}
