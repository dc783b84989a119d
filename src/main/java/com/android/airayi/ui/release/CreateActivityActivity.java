/*
 * Builds the form for creating, rebroadcasting or editing an activity, keeping every entered value
 * in one ReleaseActivityBean that the views only mirror. onCreate picks the mode from an intent
 * extra and requests the tag list; the tag reply fills the classify options and triggers the first
 * full refresh of the views. Pickers and child screens hand back values through onActivityResult
 * or listener callbacks, and each writes into the bean and calls the matching refresh method.
 * Publishing runs a fixed chain of OSS uploads (image, video, audio, then each canvas image),
 * where each success swaps a local path for a remote URL before the next step, and ends by sending
 * the bean to ActivityApi.
 */
package com.android.airayi.ui.release;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.airayi.R;
import com.android.airayi.api.ActivityApi;
import com.android.airayi.api.message.RequestCodeB;
import com.android.airayi.bean.ReleaseActivityBean;
import com.android.airayi.bean.json.ActivityTagObj;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.ImageConfig;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.dialog.AudioRecordDialog;
import com.android.airayi.util.OssUploader;
import com.android.airayi.util.PermissionUtils;
import com.android.airayi.util.TimeUtils;
import com.android.airayi.util.ToastUtils;
import com.android.airayi.util.Utils;
import com.im.beetle.bauhinia.tools.AudioUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 创建活动页面
 */
public class CreateActivityActivity extends BaseActivity implements View.OnClickListener {

    private int releaseType = 1;

    private ImageView returnButton;
    private TextView titleView;
    private TextView operateView;

    private LinearLayout classifyLayout;
    private LinearLayout titleLayout;
    private LinearLayout mannerLayout;
    private LinearLayout timeLayout;
    private LinearLayout addressLayout;

    private TextView classifyText;
    private TextView titleText;
    private TextView costText;
    private TextView timeText;
    private TextView addressText;

    /**
     * Option labels for the classify picker, filled in processResult in the same order as tagList,
     * so a picker index is also a tagList index.
     */
    private ArrayList<String> classifyNames = new ArrayList<String>();
    /**
     * Cost labels whose positions are the costType values: index 0 is free, 1 is charged, 2 is
     * reward, so costNames.get(costType) gives the label.
     */
    private ArrayList<String> costNames = new ArrayList<String>();
    /**
     * Tags returned by the server; tagId in the bean is matched against TagId here to show a name.
     * It stays empty if the tag request fails.
     */
    private ArrayList<ActivityTagObj> tagList = new ArrayList<>();

    private EditText describeEdit;
    private Switch openSwitch;

    private View uploadImageLayout;
    private View imageLayout;
    private ImageView imageView;
    private View imageCancelView;

    private View uploadVideoLayout;
    private View videoLayout;
    private ImageView videoThumbView;
    private View videoCancelView;
    private View videoPlayView;

    private View audioRecordLayout;
    private View audioRecordedLayout;
    private TextView audioInfoText;
    private View audioCancelView;
    private AudioUtil audioUtil;

    private View makeCanvasView;
    private View canvasEditLayout;
    private View canvasEditView;
    private View canvasCancelView;

    /**
     * Opens the screen in create mode with a fresh bean; a null caller is ignored and nothing
     * starts.
     */
    public static void startReleaseActivity(Activity activity) {
        if(activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CreateActivityActivity.class);
        intent.putExtra("intent_key_type", "intent_release_activity");
        activity.startActivity(intent);
    }

    /**
     * Opens the screen with a copy of an existing bean; onCreate forces its activityType to 2, and
     * the classify and address rows are locked in refreshViews.
     */
    public static void startReleaseBroadcast(Activity activity, ReleaseActivityBean bean) {
        if(activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CreateActivityActivity.class);
        intent.putExtra("intent_key_type", "intent_release_broadcast");
        intent.putExtra("intent_key_activitybean", bean);
        activity.startActivity(intent);
    }

    /**
     * Opens the screen in edit mode with the bean as passed; the title row is always locked, and
     * submitActivity calls modifyActivity instead of publishActivity.
     */
    public static void startEditActivity(Activity activity, ReleaseActivityBean bean) {
        if(activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CreateActivityActivity.class);
        intent.putExtra("intent_key_type", "intent_edit_activity");
        intent.putExtra("intent_key_activitybean", bean);
        activity.startActivity(intent);
    }

    /**
     * Created in onCreate with the base class UI handler, so every API reply arrives in
     * processResult as a Message.
     */
    private ActivityApi presenter;

    /**
     * One of the three mode strings put by the start methods; most branching in this class
     * compares against them.
     */
    private String openType;
    /**
     * Holds all form state. In create mode this default instance is used; the broadcast and edit
     * modes replace it with the one from the intent.
     */
    private ReleaseActivityBean activityBean = new ReleaseActivityBean();
    /**
     * Rich canvas content. Its text is the canvas markup, and its items list local image paths
     * (text) that upload later fills with remote URLs (format). It becomes null after the canvas
     * is cancelled.
     */
    private RichEditActivity.RichContent canvasContent = new RichEditActivity.RichContent();
    /**
     * Last recorded audio, seeded from the bean's audioUrl; set to null when the user removes the
     * audio.
     */
    private AudioRecordDialog.AudioResult audioContent = new AudioRecordDialog.AudioResult();

    /**
     * Sets up the mode and seeds the canvas and audio holders from the bean. For an existing audio
     * file its duration is read up front, because setAudioVisible prints durationMs and the bean
     * stores only the path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_activity);

        openType = getIntent().getStringExtra("intent_key_type");
        // Create mode keeps the default bean and only marks it as type 1.
        if(openType.equals("intent_release_activity")) {
            activityBean.activityType = 1;
        } else if(openType.equals("intent_release_broadcast")) {
            // Broadcast mode reuses the passed bean but forces type 2, which later locks the
            // classify and address rows.
            activityBean = (ReleaseActivityBean)getIntent().getSerializableExtra("intent_key_activitybean");
            activityBean.activityType = 2;
        } else if(openType.equals("intent_edit_activity")) {
            activityBean = (ReleaseActivityBean)getIntent().getSerializableExtra("intent_key_activitybean");
        }
        canvasContent.text = activityBean.canvas;
        audioContent.filePath = activityBean.audioUrl;
        audioUtil = new AudioUtil(this);
        if(!TextUtils.isEmpty(audioContent.filePath)) {
            audioContent.durationMs = audioUtil.getAudioDuration(activityBean.audioUrl);
        }

        presenter = new ActivityApi(mUiHandler);
        // Added in the order 0, 1, 2 so the list index equals the costType stored in the bean.
        costNames.add("免费");
        costNames.add("收费");
        costNames.add("酬谢");
        initViews();

        // refreshViews runs only after the tag request returns, because the tag id can only be
        // shown as a tag name once tagList is filled.
        presenter.getActivityTags();

        // Cancelling the wait dialog while publishing stops every pending upload, so no later
        // callback continues the chain.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelUploads();
            }
        });
    }

    /**
     * Cancels each queued OSS task that is not already cancelled, then empties the list so a later
     * publish starts with no stale tasks.
     */
    private void cancelUploads() {
        for(OSSAsyncTask<PutObjectResult> task : uploadTasks) {
            if(task != null && !task.isCanceled()) {
                task.cancel();
            }
        }
        uploadTasks.clear();
        showToast("已取消发布");
    }

    @Override
    protected void onDestroy() {
        // Removes the picture library's cache files, which include cropped images picked during
        // this session.
        super.onDestroy();
        clearCache();
    }

    /**
     * Finds every view and wires click handlers. Rows that refreshViews later locks get their
     * listener removed there, so the order initViews then refreshViews matters.
     */
    private void initViews(){
        returnButton = (ImageView) get(R.id.txt_return);
        titleView = (TextView) get(R.id.text_title_content);
        operateView = (TextView) get(R.id.title_ope);

        // Only create mode says create; broadcast and edit modes both show the modify title.
        if(openType.equals("intent_release_activity")) {
            titleView.setText("创建活动");
        } else {
            titleView.setText("修改活动");
        }
        operateView.setText("发布");

        classifyLayout = (LinearLayout) get(R.id.ll_activity_classify);
        titleLayout = (LinearLayout) get(R.id.ll_activity_title);
        mannerLayout = (LinearLayout) get(R.id.ll_activity_manner);
        timeLayout = (LinearLayout) get(R.id.ll_activity_time);
        addressLayout = (LinearLayout) get(R.id.ll_activity_address);

        classifyText = (TextView) get(R.id.tv_classify);
        titleText = (TextView) get(R.id.tv_title);
        costText = (TextView) get(R.id.tv_chco);
        timeText = (TextView) get(R.id.tv_time);
        addressText = (TextView) get(R.id.tv_address);

        describeEdit = (EditText) get(R.id.et_activity_describe);
        openSwitch = (Switch) get(R.id.activity_isopen_swicth);

        imageView = (ImageView) get(R.id.create_activity_image_view);
        uploadImageLayout = get(R.id.create_activity_upload_image_layout);
        imageLayout = get(R.id.create_activity_image_layout);
        imageCancelView = get(R.id.create_activity_image_cancel);

        uploadVideoLayout = get(R.id.create_activity_upload_video_layout);
        videoLayout = get(R.id.create_activity_video_layout);
        videoThumbView = (ImageView)get(R.id.create_activity_video_thumb_view);
        videoCancelView = get(R.id.create_activity_video_cancel);
        videoPlayView = get(R.id.create_activity_video_play);

        audioRecordLayout = get(R.id.create_activity_audio_record_layout);
        audioRecordedLayout = get(R.id.create_activity_audio_recorded_layout);
        audioInfoText = (TextView)get(R.id.create_activity_audio_info);
        audioCancelView = get(R.id.create_activity_audio_cancel);

        makeCanvasView = get(R.id.create_activity_make_canvas);
        canvasEditLayout = get(R.id.create_activity_canvas_edit_layout);
        canvasEditView = get(R.id.create_activity_canvas_edit);
        canvasCancelView = get(R.id.create_activity_canvas_cancel);

        returnButton.setOnClickListener(this);
        operateView.setOnClickListener(this);

        classifyLayout.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        mannerLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);

        uploadImageLayout.setOnClickListener(this);
        imageCancelView.setOnClickListener(this);

        uploadVideoLayout.setOnClickListener(this);
        videoCancelView.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        videoPlayView.setOnClickListener(this);

        audioCancelView.setOnClickListener(this);

        makeCanvasView.setOnClickListener(this);
        canvasEditLayout.setOnClickListener(this);
        canvasCancelView.setOnClickListener(this);

        audioRecordLayout.setOnClickListener(this);
        audioRecordedLayout.setOnClickListener(this);

        // Writes the switch state straight into the bean as 1 or 0. refreshViews sets the switch
        // from the bean, which passes through this listener with the same value.
        openSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    activityBean.isOpen = 1;
                } else {
                    activityBean.isOpen = 0;
                }
            }
        });
    }

    /**
     * Called once the tag list request returns. In edit mode the title is locked. An edited
     * activity of type 2, and every broadcast, also lock the classify and address rows and show
     * the values taken from the bean.
     */
    private void refreshViews(){
        // Each media refresh toggles between the upload button and the preview from the bean's
        // field alone, so the same calls serve the first load and later changes.
        refreshImage();
        refreshVideo();
        refreshAudio();
        refreshCanvas();

        describeEdit.setText(activityBean.activityDigest);
        // Places the cursor at the length of the trimmed digest, which is the end unless the
        // digest ends in whitespace.
        describeEdit.setSelection(describeEdit.getText().toString().trim().length());

        openSwitch.setChecked(activityBean.isOpen == 1);

        if(openType.equals("intent_edit_activity")){
            titleLayout.setOnClickListener(null);
            titleText.setTextColor(getResources().getColor(R.color.order_create_null_textcolor));

            if(activityBean.activityType == 2) {
                classifyLayout.setOnClickListener(null);
                classifyText.setTextColor(getResources().getColor(R.color.order_create_null_textcolor));

                addressLayout.setOnClickListener(null);
                addressText.setTextColor(getResources().getColor(R.color.order_create_null_textcolor));

                // A tagId of -1 means no tag. With an empty tagList, after a failed request, no
                // name is found and the row keeps its layout text.
                if (-1 != activityBean.tagId) {
                    for (ActivityTagObj item : tagList) {
                        if (activityBean.tagId == item.TagId) {
                            classifyText.setText(item.Content);
                        }
                    }
                }

                // cityCode 999999 is shown as the online string; any other code shows city
                // followed by address, and if both are empty the row is left unchanged.
                if (activityBean.cityCode == 999999) {
                    addressText.setText(R.string.online);
                } else if (!TextUtils.isEmpty(activityBean.activityAddress) || !TextUtils.isEmpty(activityBean.activityCity)) {
                    addressText.setText(activityBean.activityCity + activityBean.activityAddress);
                }
            }
        } else if(openType.equals("intent_release_broadcast")) {
            classifyLayout.setOnClickListener(null);
            classifyText.setTextColor(getResources().getColor(R.color.order_create_null_textcolor));

            addressLayout.setOnClickListener(null);
            addressText.setTextColor(getResources().getColor(R.color.order_create_null_textcolor));

            if (-1 != activityBean.tagId) {
                for (ActivityTagObj item : tagList) {
                    if (activityBean.tagId == item.TagId) {
                        classifyText.setText(item.Content);
                    }
                }
            }

            if (activityBean.cityCode == 999999) {
                addressText.setText(R.string.online);
            } else if (!TextUtils.isEmpty(activityBean.activityAddress) || !TextUtils.isEmpty(activityBean.activityCity)) {
                addressText.setText(activityBean.activityCity + activityBean.activityAddress);
            }
        }

        // Fills the fields that stay editable; the rows locked above are skipped inside
        // refreshFields by the same mode test.
        refreshFields();
    }

    /**
     * Redraws the text rows from the bean, using black for set values and the placeholder colour
     * for prompts. It is called after every bean change from a picker or child screen.
     */
    private void refreshFields() {
        // True for create mode and for edits of any type other than 2; broadcasts and type-2 edits
        // keep the classify text refreshViews wrote.
        if(!openType.equals("intent_release_broadcast") && (!openType.equals("intent_edit_activity") || activityBean.activityType != 2)) {
            if (-1 != activityBean.tagId) {
                for (ActivityTagObj item : tagList) {
                    if (activityBean.tagId == item.TagId) {
                        classifyText.setText(item.Content);
                        classifyText.setTextColor(getResources().getColor(R.color.black_3));
                    }
                }
            } else {
                classifyText.setText("选择活动种类");
                classifyText.setTextColor(getResources().getColor(R.color.order_create_null_textcolor));
            }
        }

        // In edit mode the title always shows the bean value in the muted colour, matching the
        // locked row, even when it is empty.
        if(openType.equals("intent_edit_activity")) {
            titleText.setText(activityBean.activityTitle);
            titleText.setTextColor(getResources().getColor(R.color.order_create_null_textcolor));
        } else {
            if (TextUtils.isEmpty(activityBean.activityTitle)) {
                titleText.setText("输入活动名称");
                titleText.setTextColor(getResources().getColor(R.color.order_create_null_textcolor));
            } else {
                titleText.setText(activityBean.activityTitle);
                titleText.setTextColor(getResources().getColor(R.color.black_3));
            }
        }

        // costType 0 shows the free placeholder instead of costNames.get(0). For example, costType
        // 2 shows the third label in black.
        if(activityBean.costType != 0) {
            costText.setText(costNames.get(activityBean.costType));
            costText.setTextColor(getResources().getColor(R.color.black_3));
        } else {
            costText.setText("默认免费");
            costText.setTextColor(getResources().getColor(R.color.order_create_null_textcolor));
        }

        // Times are stored in seconds and both must be set; each is multiplied by 1000 for
        // formatting, so a start of 60 becomes 60000 ms.
        if(0 != activityBean.startTime
                && 0 != activityBean.endTime){
            timeText.setText(TimeUtils.formatTime(activityBean.startTime * 1000, "yyyy.MM.dd HH:mm")
                    + " " + "至"
                    + " " + TimeUtils.formatTime(activityBean.endTime * 1000, "yyyy.MM.dd HH:mm"));
            timeText.setTextColor(getResources().getColor(R.color.black_3));
        } else {
            timeText.setText("选择活动时间");
            timeText.setTextColor(getResources().getColor(R.color.order_create_null_textcolor));
        }

        // Same lock test as the classify row. cityCode 0 means no place chosen yet; a nonzero code
        // with empty city and address leaves the row as it was.
        if (!openType.equals("intent_release_broadcast") && (!openType.equals("intent_edit_activity") || activityBean.activityType != 2)) {
            if (activityBean.cityCode == 0) {
                addressText.setText("输入活动地点");
                addressText.setTextColor(getResources().getColor(R.color.order_create_null_textcolor));
            } else if (activityBean.cityCode == 999999) {
                addressText.setText(R.string.online);
                addressText.setTextColor(getResources().getColor(R.color.order_create_null_textcolor));
            } else if (!TextUtils.isEmpty(activityBean.activityAddress) || !TextUtils.isEmpty(activityBean.activityCity)) {
                addressText.setText(activityBean.activityCity + activityBean.activityAddress);
                addressText.setTextColor(getResources().getColor(R.color.black_3));
            }
        }
    }

    /**
     * Handles every row and button. After the switch the keyboard is hidden, except when the
     * publish check returns early.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.txt_return:
                // The finish call does not end this method at once, so hiding the keyboard after
                // it still runs.
                finish();
                hideInputMethod(describeEdit);
                break;
            case R.id.title_ope:
                // Tag, title, both times, a place and an image are required. Video, audio, canvas,
                // description and cost are optional, and cost falls back to its default.
                if(activityBean.tagId == -1
                        || TextUtils.isEmpty(activityBean.activityTitle)
                        || activityBean.startTime == 0
                        || activityBean.endTime == 0
                        || activityBean.cityCode == 0
                        || TextUtils.isEmpty(activityBean.photoUrl)) {
                    ToastUtils.showCenterToast(this, "请填写完整信息");
                    return;
                }
                // The dialog stays up through the whole upload chain and is hidden by whichever
                // step ends it, on failure or after the API reply.
                showWaitProgressDialog();
                startUpload();
                break;
            case R.id.create_activity_upload_image_layout:
                openImageGallery();
                break;
            case R.id.create_activity_image_cancel:
                // Clearing the path makes refreshImage show the upload button again and also makes
                // the publish check fail until a new image is chosen.
                activityBean.photoUrl = null;
                refreshImage();
                break;
            case R.id.create_activity_upload_video_layout:
                openVideoGallery();
                break;
            case R.id.create_activity_video_cancel:
                activityBean.videoUrl = null;
                refreshVideo();
                break;
            case R.id.create_activity_audio_cancel:
                // Both holders are cleared. recordAudio and hasCanvasImages handle the null holder
                // by passing no existing file or reporting no images.
                audioContent = null;
                activityBean.audioUrl = null;
                refreshAudio();
                break;
            case R.id.create_activity_make_canvas:
            case R.id.create_activity_canvas_edit_layout:
                // Opens the rich editor with request code 7, passing the current content so it can
                // be edited further; the result replaces canvasContent.
                Intent intent = new Intent(CreateActivityActivity.this, RichEditActivity.class);
                intent.putExtra("INTENT_KEY_CONTENT", canvasContent);
                startActivityForResult(intent, 7);
                break;
            case R.id.create_activity_canvas_cancel:
                canvasContent = null;
                activityBean.canvas = null;
                refreshCanvas();
                break;
            case R.id.ll_activity_classify:
                // Picks the starting index of the current tag, or 0 when none is set or it is not
                // found. Null entries are skipped in the search.
                if(null != tagList && tagList.size() != 0){
                    int index = 0;
                    if(activityBean.tagId ==-1) {
                        index = 0;
                    } else {
                        for (int i =0; i < tagList.size(); i++) {
                            if(tagList.get(i) == null)
                                continue;
                            if(activityBean.tagId == tagList.get(i).TagId) {
                                index = i;
                                break;
                            }
                        }
                    }

                    Utils.showOptionPicker(this, classifyNames, index, false, "分类", new Utils.OnOptionSelectedListener() {
                        @Override
                        public void onOptionSelected(View v, int selectedIndex) {
                            // The selected index is used on tagList because classifyNames was
                            // built from it in the same order.
                            activityBean.tagId = tagList.get(selectedIndex).TagId;
                            // A tag with ApplyType 33 forces the online cityCode and disables the
                            // address row; any other tag resets the place to unset and re-enables
                            // the row, so the user must pick a place again.
                            if(tagList.get(selectedIndex).ApplyType == 33) {
                                activityBean.cityCode = 999999;
                                activityBean.activityCity = activityBean.activityAddress = "";
                                addressLayout.setOnClickListener(null);
                            } else {
                                activityBean.cityCode = 0;
                                activityBean.activityCity = activityBean.activityAddress = "";
                                addressLayout.setOnClickListener(CreateActivityActivity.this);
                            }
                            refreshFields();
                        }
                    });
                }
                break;
            case R.id.ll_activity_title:
                // The edited title comes back through onActivityResult with request code 8.
                EditInfoActivity.start(this, "标题", "活动标题",
                        activityBean.activityTitle, true, 15,
                        8);
                break;
            case R.id.ll_activity_manner:
                // A costType of -1 would not be a valid picker index, so the picker starts at 0 in
                // that case.
                int costType = 0;
                if(activityBean.costType != -1 ){
                    costType = activityBean.costType;
                }
                Utils.showOptionPicker(this, costNames, costType, false, "分类", new Utils.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(View v, int selectedIndex) {
                        activityBean.costType = selectedIndex;
                        refreshFields();
                    }
                });
                break;
            case R.id.ll_activity_time:
                // Passes the current times in seconds, which may be 0 when unset; request code 2
                // brings the new pair back under the same keys.
                Intent timeIntent = new Intent(this, ActivityTimeActivity.class);
                timeIntent.putExtra("KEY_START_DATE", activityBean.startTime);
                timeIntent.putExtra("KEY_END_DATE", activityBean.endTime);
                startActivityForResult(timeIntent, 2);
                break;
            case R.id.ll_activity_address:
                openAddressEdit();
                break;
            case R.id.create_activity_video_play:
                PictureSelector.create(this).externalPictureVideo(activityBean.videoUrl);
                break;
            case R.id.create_activity_audio_record_layout:
            case R.id.create_activity_audio_recorded_layout:
                // Recording needs the microphone permission. When it is missing, the request uses
                // code 4103, and onRequestPermissionsResult starts recording once it is granted.
                if(PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    recordAudio();
                } else {
                    PermissionUtils.requestPermissions(this,
                            new String[] {Manifest.permission.RECORD_AUDIO},
                            4103);
                }
                break;
            default:
                break;
        }
        hideInputMethod(describeEdit);
    }

    /**
     * Resumes the action that waited for a permission, but only when the first result is granted;
     * a denial does nothing and leaves no message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 4103:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recordAudio();
                }
                break;
            case 4099:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera3();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches child results by request code: 1 address, 2 time, 3 gallery image, 4 camera
     * image, 5 video, 6 cost events, 7 canvas, 8 title. Each branch needs RESULT_OK and non-null
     * data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 图片选择结果回调
        if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if(selectList != null && selectList.size() > 0) {
                // The cut path is stored because both image pickers enable cropping; this local
                // path is later uploaded and replaced by a URL.
                activityBean.photoUrl = selectList.get(0).getCutPath();
                refreshImage();
            }
        }

        if(requestCode == 1 && resultCode == RESULT_OK && data != null) {
            activityBean.activityAddress = data.getStringExtra("intent_key_address");
            activityBean.activityCity = data.getStringExtra("intent_key_city");
            // A missing city code becomes 0, which refreshFields shows as the place prompt and the
            // publish check rejects.
            activityBean.cityCode = data.getIntExtra("intent_key_city_code", 0);
            refreshFields();
        }

        if(requestCode == 2 && resultCode == RESULT_OK && data != null) {
            activityBean.startTime = data.getLongExtra("KEY_START_DATE", 0);
            activityBean.endTime = data.getLongExtra("KEY_END_DATE", 0);
            refreshFields();
        }

        if (requestCode == 4 && resultCode == RESULT_OK && data != null) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if(selectList != null && selectList.size() > 0) {
                LocalMedia media = selectList.get(0);
                activityBean.photoUrl = media.getCutPath();
                refreshImage();
            }
        }

        if(requestCode == 5 && resultCode == RESULT_OK && data != null) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if(selectList != null && selectList.size() > 0) {
                LocalMedia media = selectList.get(0);
                String videoPath = media.getPath();
                // Only an existing file whose path ends in "mp4" is accepted. The suffix test is
                // case-sensitive, so "MP4" is rejected too.
                if(TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
                    showToast("视频地址错误");
                } else if(!videoPath.endsWith("mp4")) {
                    showToast("只能上传mp4格式的视频");
                } else {
                    activityBean.videoUrl = videoPath;
                    refreshVideo();
                }
            }
        }

        if(requestCode == 6 && resultCode == RESULT_OK && data != null) {
            activityBean.costEvents = (ArrayList) data.getSerializableExtra("INTENT_KEY_RESULT_DATA");
            refreshFields();
        }

        if(requestCode == 7 && resultCode == Activity.RESULT_OK && data != null) {
            // The editor returns the whole content, so the bean's canvas text is resynced from it
            // before the preview is toggled.
            canvasContent = (RichEditActivity.RichContent)data.getSerializableExtra("INTENT_KEY_CONTENT");
            activityBean.canvas = canvasContent.text;
            refreshCanvas();
        }

        if(requestCode == 8 && resultCode == RESULT_OK && data != null) {
            activityBean.activityTitle = data.getStringExtra("intent_key_content");
            refreshFields();
        }
    }

    /**
     * Receives API replies on the UI handler. The tag reply always leads to refreshViews, even on
     * failure, so the form is drawn from the bean with empty tag lists.
     */
    @Override
    public void processResult(Message msg) {
        ApiResult apiResult = (ApiResult) msg.obj;
        if(msg.what == RequestCodeB.ACTIVITY_TAGS) {
            if(apiResult.isSuccess()) {
                // Tags are appended and names added in the same loop order, keeping classifyNames
                // index-aligned with tagList.
                tagList.addAll(apiResult.data);
                for (int i = 0; i < tagList.size(); i++) {
                    classifyNames.add(tagList.get(i).Content);
                }
            }
            refreshViews();
        } else if(msg.what == RequestCodeB.CREATE_ACTIVITY
                || msg.what == RequestCodeB.MODIFY_ACTIVITY) {
            // Publish or modify replies end the wait dialog and show the server message; only
            // success closes the screen.
            hideProgressDialog();
            showToast(apiResult.message);
            if(apiResult.isSuccess()) {
                finishAndHideInputMethod();
            }
        }
    }

    /**
     * Opens the recorder seeded with the current file, if any. The result replaces both the holder
     * and the bean's audioUrl, so the duration shown and the uploaded file stay in step.
     */
    private void recordAudio() {
        String filePath = audioContent != null?audioContent.filePath:null;
        AudioRecordDialog audioRecordDialog = new AudioRecordDialog(this, filePath);
        audioRecordDialog.setResultListener(new AudioRecordDialog.OnResultListener() {
            @Override
            public void onResult(AudioRecordDialog.AudioResult result) {
                audioContent = result;
                activityBean.audioUrl = result.filePath;
                refreshAudio();
            }
        });
        audioRecordDialog.show();
    }

    /**
     * Shows a thumbnail of the chosen video, local or remote, or the upload button when no path is
     * set.
     */
    private void refreshVideo() {
        if(TextUtils.isEmpty(activityBean.videoUrl)) {
            setVideoVisible(false);
        } else {
            setImage(activityBean.videoUrl, videoThumbView, R.drawable.activity_default_ic);
            setVideoVisible(true);
        }
    }

    private void refreshImage() {
        if(TextUtils.isEmpty(activityBean.photoUrl)) {
            setImageVisible(false);
        } else {
            setImage(activityBean.photoUrl, imageView, R.drawable.activity_default_ic);
            setImageVisible(true);
        }
    }

    private void refreshAudio() {
        if(TextUtils.isEmpty(activityBean.audioUrl)) {
            setAudioVisible(false);
        } else {
            setAudioVisible(true);
        }
    }

    private void refreshCanvas() {
        if(TextUtils.isEmpty(activityBean.canvas)) {
            setCanvasVisible(false);
        } else {
            setCanvasVisible(true);
        }
    }

    /**
     * Exactly one of the upload button and the preview is visible. Hiding the preview also resets
     * its image to the default so an old picture does not reappear.
     */
    private void setImageVisible(boolean visible) {
        uploadImageLayout.setVisibility(visible?View.GONE:View.VISIBLE);
        imageLayout.setVisibility(!visible?View.GONE:View.VISIBLE);
        if(!visible) {
            imageView.setImageResource(R.drawable.activity_default_ic);
        }
    }

    private void setCanvasVisible(boolean visible) {
        canvasEditLayout.setVisibility(visible?View.VISIBLE:View.GONE);
        makeCanvasView.setVisibility(!visible?View.VISIBLE:View.GONE);
    }

    private void setVideoVisible(boolean visible) {
        uploadVideoLayout.setVisibility(visible?View.GONE:View.VISIBLE);
        videoLayout.setVisibility(!visible?View.GONE:View.VISIBLE);
        if(!visible) {
            videoThumbView.setImageResource(R.drawable.activity_default_ic);
        }
    }

    /**
     * The duration text reads audioContent, which is set whenever audioUrl is set by onCreate or
     * recordAudio, and formats durationMs with the pattern mm′ss″.
     */
    private void setAudioVisible(boolean visible) {
        audioRecordLayout.setVisibility(visible?View.GONE:View.VISIBLE);
        audioRecordedLayout.setVisibility(!visible?View.GONE:View.VISIBLE);
        if(visible) {
            audioInfoText.setText(TimeUtils.formatTime(audioContent.durationMs, "mm′ss″"));
        }
    }

    /**
     * Single-select video gallery, with the camera allowed; the result comes back as request code
     * 5.
     */
    private void openVideoGallery() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .imageSpanCount(3)
                .maxSelectNum(1)
                .selectionMode(1)
                .previewVideo(true)
                .isCamera(true)
                .forResult(5);
    }

    /**
     * Camera capture with cropping at the banner aspect ratio, so the cut path is always set; the
     * result uses request code 4.
     */
    private void openCamera3() {
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .enableCrop(true)
                .rotateEnabled(false)
                .withAspectRatio(ImageConfig.bannerSize[0], ImageConfig.bannerSize[1])
                .forResult(4);
    }

    /**
     * Single-select image gallery with the same banner-ratio crop as the camera; the result uses
     * request code 3.
     */
    private void openImageGallery() {
        PictureSelector
                .create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageSpanCount(3)
                .maxSelectNum(1)
                .selectionMode(1)
                .previewImage(true)
                .isCamera(true)
                .enableCrop(true)
                .rotateEnabled(false)
                .withAspectRatio(ImageConfig.bannerSize[0], ImageConfig.bannerSize[1])
                .forResult(3);
    }

    /**
     * Passes the current place in so the editor starts from it; request code 1 returns address,
     * city and city code.
     */
    private void openAddressEdit(){
        Intent intent = new Intent(this, ActivityAddressEdit.class);
        intent.putExtra("intent_key_address", activityBean.activityAddress);
        intent.putExtra("intent_key_city", activityBean.activityCity);
        intent.putExtra("intent_key_city_code", activityBean.cityCode);
        intent.putExtra("intent_key_title_string_res", R.string.address_title_activity);
        startActivityForResult(intent, 1);
    }

    /**
     * Entry to the upload chain. Stale tasks are dropped first so cancelUploads only touches this
     * run.
     */
    private void startUpload() {
        uploadTasks.clear();
        uploadImage3();
    }

    /**
     * Every OSS task started in the current chain, kept so the progress dialog's cancel can stop
     * the one in flight.
     */
    private LinkedList<OSSAsyncTask<PutObjectResult>> uploadTasks = new LinkedList<>();

    /**
     * First link of the chain. An empty path ends it silently, and an existing http URL is
     * skipped. A local file is uploaded and, on success, its path is replaced by the built URL
     * before uploadVideo runs.
     */
    private void uploadImage3() {
        if(TextUtils.isEmpty(activityBean.photoUrl)) {
            // 忽略上传
            hideProgressDialog();
            return;
        } else if(Utils.isHttpUrl(activityBean.photoUrl)) {
            // Already remote, for example when editing, so no upload is needed and the chain moves
            // on.
            uploadVideo();
            return;
        } else if(!new File(activityBean.photoUrl).exists()) {
            hideProgressDialog();
            showToast("图片文件不存在");
            return;
        }
        OSSAsyncTask<PutObjectResult> task = OssUploader.uploadFile(activityBean.photoUrl,
                new OssUploader.UploadCallback() {
                    @Override
                    public void onSuccess(OSSRequest request, OSSResult result) {
                        PutObjectRequest putRequest = (PutObjectRequest)request;
                        PutObjectResult putResult = (PutObjectResult)result;
                        // Writing the URL into the bean means a retry after a later failure skips
                        // this image, if the built URL passes Utils.isHttpUrl.
                        activityBean.photoUrl = OssUploader.buildFileUrl(putRequest.getObjectKey());
                        uploadVideo();
                    }

                    @Override
                    public void onFailure(OSSRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        PutObjectRequest putRequest = (PutObjectRequest)request;
                        hideProgressDialog();
                        showToast("上传图片失败");
                    }
                });
        // uploadFile gave no task, so no callback will come; the dialog is closed here instead.
        if(task != null) {
            uploadTasks.add(task);
        } else {
            hideProgressDialog();
            showToast("图片文件错误");
        }
    }

    /**
     * Optional video step: an empty or remote path goes straight to audio. Otherwise the same
     * upload-then-replace pattern runs, followed by uploadAudio.
     */
    private void uploadVideo() {
        if(TextUtils.isEmpty(activityBean.videoUrl) || Utils.isHttpUrl(activityBean.videoUrl)) {
            uploadAudio();
            return;
        } else if(!new File(activityBean.videoUrl).exists()) {
            hideProgressDialog();
            showToast("视频文件不存在");
            return;
        }
        OSSAsyncTask<PutObjectResult> task = OssUploader.uploadFile(activityBean.videoUrl,
                new OssUploader.UploadCallback() {
                    @Override
                    public void onSuccess(OSSRequest request, OSSResult result) {
                        PutObjectRequest putRequest = (PutObjectRequest)request;
                        PutObjectResult putResult = (PutObjectResult)result;
                        activityBean.videoUrl = OssUploader.buildFileUrl(putRequest.getObjectKey());
                        uploadAudio();
                    }

                    @Override
                    public void onFailure(OSSRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        PutObjectRequest putRequest = (PutObjectRequest)request;
                        hideProgressDialog();
                        showToast("上传视频失败");
                    }
                });
        if(task != null) {
            uploadTasks.add(task);
        } else {
            hideProgressDialog();
            showToast("视频文件错误");
        }
    }

    /**
     * Optional audio step, built the same way as the video step, and continuing to uploadCanvas.
     */
    private void uploadAudio() {
        if(TextUtils.isEmpty(activityBean.audioUrl) || Utils.isHttpUrl(activityBean.audioUrl)) {
            uploadCanvas();
            return;
        } else if(!new File(activityBean.audioUrl).exists()) {
            hideProgressDialog();
            showToast("语音文件不存在");
            return;
        }
        OSSAsyncTask<PutObjectResult> task = OssUploader.uploadFile(activityBean.audioUrl,
                new OssUploader.UploadCallback() {
                    @Override
                    public void onSuccess(OSSRequest request, OSSResult result) {
                        PutObjectRequest putRequest = (PutObjectRequest)request;
                        PutObjectResult putResult = (PutObjectResult)result;
                        activityBean.audioUrl = OssUploader.buildFileUrl(putRequest.getObjectKey());
                        uploadCanvas();
                    }

                    @Override
                    public void onFailure(OSSRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        PutObjectRequest putRequest = (PutObjectRequest)request;
                        hideProgressDialog();
                        showToast("上传语音失败");
                    }
                });
        if(task != null) {
            uploadTasks.add(task);
        } else {
            hideProgressDialog();
            showToast("语音文件错误");
        }
    }

    /**
     * Position of the canvas image being uploaded. It is advanced only in the success callback, so
     * uploads run one at a time in list order.
     */
    private int uploadIndex ;
    /**
     * Submits at once when there is no canvas text or no canvas images; otherwise it starts the
     * image loop at index 0.
     */
    private void uploadCanvas() {
        if(TextUtils.isEmpty(activityBean.canvas) || !hasCanvasImages()) {
            submitActivity();
            return;
        }
        uploadIndex = 0;
        uploadNextCanvasImage();
    }

    /**
     * False after the canvas is cancelled, since canvasContent is then null, or when the canvas
     * lists no images.
     */
    private boolean hasCanvasImages() {
        return canvasContent != null && canvasContent.items != null && canvasContent.items.size() > 0;
    }

    /**
     * Uploads item uploadIndex and recurses from its success callback. For 2 items: index 0
     * uploads, then index 1, then index 2 equals size and submitActivity runs. Unlike the other
     * steps, each item's text is uploaded without an http or file-exists check.
     */
    private void uploadNextCanvasImage() {
        final int size = canvasContent.items.size();
        if(uploadIndex < size) {
            OSSAsyncTask<PutObjectResult> task = OssUploader.uploadFile(canvasContent.items.get(uploadIndex).text,
                    new OssUploader.UploadCallback() {
                        @Override
                        public void onSuccess(OSSRequest request, OSSResult result) {
                            PutObjectRequest putRequest = (PutObjectRequest)request;
                            PutObjectResult putResult = (PutObjectResult)result;
                            String fileUrl = OssUploader.buildFileUrl(putRequest.getObjectKey());
                            // The remote URL goes into format while text keeps the local path,
                            // because submitActivity needs both to rewrite the canvas markup.
                            canvasContent.items.get(uploadIndex).format = fileUrl;
                            uploadIndex++;
                            uploadNextCanvasImage();
                        }

                        @Override
                        public void onFailure(OSSRequest request, ClientException clientExcepion, ServiceException serviceException) {
                            PutObjectRequest putRequest = (PutObjectRequest)request;
                            hideProgressDialog();
                            showToast("上传画布图片失败");
                        }
                    });
            if(task != null) {
                uploadTasks.add(task);
            } else {
                hideProgressDialog();
                showToast("画布图片文件错误");
            }
            // Returns so that submitActivity is reached only when the index passes the end of the
            // list.
            return;
        }
        submitActivity();
    }

    /**
     * Final step once every upload is done: copies the trimmed description, turns the online place
     * into readable text, rewrites the canvas markup, then calls modify in edit mode or publish
     * otherwise.
     */
    private void submitActivity() {
        activityBean.activityDigest = describeEdit.getText().toString().trim();
        // For the online place both city and address are sent as the online string rather than
        // left empty.
        if(activityBean.cityCode == 999999) {
            activityBean.activityAddress = activityBean.activityCity = getString(R.string.online);
        }
        // 替换画布内容
        try {
            if(hasCanvasImages()) {
                for (RichEditActivity.RichContent.RichContentItem item : canvasContent.items) {
                    // Replaces only the first literal occurrence of each local path with its URL.
                    // quote and quoteReplacement stop characters such as '.' or '$' in paths from
                    // acting as regex syntax. A path that appears twice keeps its second copy.
                    canvasContent.text = canvasContent.text.replaceFirst(Pattern.quote(item.text), Matcher.quoteReplacement(item.format));
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        // After a cancelled canvas, canvasContent is null and the bean sends no canvas.
        activityBean.canvas = canvasContent != null ? canvasContent.text : null;

        if(openType.equals("intent_edit_activity")) {
            presenter.modifyActivity(activityBean);
        } else {
            presenter.publishActivity(activityBean);
        }
    }

    /**
     * Called from onDestroy; deletes the picture library's cache directory files.
     */
    private void clearCache() {
        // 清空图片缓存
        PictureFileUtils.deleteCacheDirFile(this);
    }
}
