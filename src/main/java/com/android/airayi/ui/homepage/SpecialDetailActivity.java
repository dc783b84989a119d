/*
 * Shows one special with a video header above three fragment tabs, and handles buying, joining,
 * playing and sharing it. onResume reloads the special each time the screen returns. processResult
 * dispatches each response by its request code, either to a handler here or on to the comment
 * fragment. handleSpecialResult copies the response into the shared special, picks currentCourse,
 * refreshes the buy state and rebinds the course and intro tabs. Playback runs requestVideo then
 * handleVideoResult, and the course's position is recorded on pause and before switching courses.
 */
package com.android.airayi.ui.homepage;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.bean.json.ShareBean;
import com.android.airayi.bean.json.ShareUrlBean;
import com.android.airayi.bean.json.SpecialBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.VideoBaseActivity;
import com.android.airayi.ui.mine.VipActivity;
import com.android.airayi.ui.view.CustomIndicator;
import com.android.airayi.ui.view.CustomJZView;
import com.android.airayi.ui.view.FragmentTabAdapter;
import com.android.airayi.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 专栏详情
 */
public class SpecialDetailActivity extends VideoBaseActivity implements View.OnClickListener {
    /**
     * One instance for the activity's life: handleSpecialResult fills it through copyData instead
     * of reassigning it.
     */
    public SpecialBean special = new SpecialBean();
    public ContentApi requester;
    public UserSession userSession;
    /**
     * Starts as a placeholder that carries only the course id from the intent. handleSpecialResult
     * and playCourse replace it with the matching entry of the special's course list, and a
     * content id of 0 means no particular course was asked for.
     */
    public SpecialBean.CourseListBean.CoursesBean currentCourse;
    /**
     * Group and course positions of currentCourse in the course list; handleSpecialResult sets
     * them when it picks a course.
     */
    public int currentGroupIndex;
    public int currentCourseIndex;
    /**
     * Tab titles, in the same order as the fragments added in initViews.
     */
    private String[] tabTitles = {"课程", "详情", "心得"};
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private CustomJZView videoPlayer;
    private ImageView coverImage;
    private ImageView startBtn;
    private ImageView backBtn;
    private TextView emptyView;
    private Button payVipBtn;
    private Button paySpecialBtn;
    private Button joinSpecialBtn;
    private ViewPager coursePager;
    private CustomIndicator indicator;
    private LinearLayout bottomLayout;
    private FragmentTabAdapter pagerAdapter;
    private RelativeLayout topView;
    private SpecialCourseFragment courseFragment;
    private SpecialCreatorFragment introFragment;
    private SpecialCommentFragment commentFragment;

    private String videoUrl;

    private int specialId;
    /**
     * Filled from a SHARE_URL response and read by shareSpecial, which does nothing while it is
     * empty.
     */
    private String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hp_special_detail);
        currentCourse = new SpecialBean.CourseListBean.CoursesBean();
        // ContentApi is built with mUiHandler, and the replies it sends come back as the messages
        // that processResult dispatches by request code.
        requester = new ContentApi(mUiHandler);
        userSession = UserSession.getInstance();
        initViews();
        if (getIntent() != null) {
            // A missing extra yields 0 for either id. A course id of 0 makes handleSpecialResult
            // pick the first course of the first non-empty group.
            specialId = getIntent().getIntExtra("intent_key_special_id", 0);
            currentCourse.setContentId(getIntent().getIntExtra("intent_key_course_id", 0));
            special.setId(specialId);
        }
    }

    @Override
    protected JZVideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading starts here rather than in onCreate, so coming back from the buy, VIP or login
        // screens fetches fresh state.
        loadSpecial(specialId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes null because nothing reads the position back here, unlike playCourse, which
        // passes an array to keep it.
        recordProgress(videoPlayer, currentCourse.getContentId(), null);
    }

    @Override
    public void onSystemMessage(JSONObject message) {
        // Only "dataStateUpdate" messages are handled. A reload runs only when the id matches this
        // special and target equals 2, and unlike loadSpecial it shows no progress dialog.
        String type = message.getString("what");
        if ("dataStateUpdate".equals(type)) {
            JSONObject data = message.getJSONObject("data");
            int target = data.getInteger("target");
            int id = data.getInteger("id");
            if (specialId == id && 2 == target) {
                requester.loadSpecialDetail(specialId);
            }
        }
    }

    /**
     * Checks three cases in order: the creator, a bought special (status 3 or 1), then not bought.
     * For example, a non-creator with status 1 who has not applied gets no pay bar but does get
     * the join button. It also redraws the cover.
     */
    private void updateBuyState() {
        setImage(special.getCover(), coverImage, R.drawable.course_default_ic);
        // The creator check comes first, so the creator never sees the pay bar or the join button,
        // whatever the buy status.
        if (userSession.getUserId() == special.getCreateUser().getUserId()) {
            //创建者，隐藏提示条
            bottomLayout.setVisibility(View.GONE);
            joinSpecialBtn.setVisibility(View.GONE);
        } else if (3 == special.getBuyContentStatus() || 1 == special.getBuyContentStatus()) {
            //已购
            bottomLayout.setVisibility(View.GONE);
            if (special.isIsApply()) {
                //已报名
                joinSpecialBtn.setVisibility(View.GONE);
            } else {
                //未报名
                joinSpecialBtn.setVisibility(View.VISIBLE);
            }
        } else {
            //未购买
            joinSpecialBtn.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    public void loadSpecial(int specialId) {
        // The dialog is hidden by handleSpecialResult, which runs for both success and failure.
        showWaitProgressDialog();
        requester.loadSpecialDetail(specialId);
    }

    private void initViews() {
        emptyView = (TextView) get(R.id.nullview);
        // Stays visible until the first detail response, which hides it even when that response
        // failed.
        emptyView.setVisibility(View.VISIBLE);
        videoPlayer = (CustomJZView) get(R.id.jz_video);
        topView = (RelativeLayout) get(R.id.rl_top_view);

        coverImage = (ImageView) get(R.id.iv_video_img);
        backBtn = (ImageView) get(R.id.iv_back);
        startBtn = (ImageView) get(R.id.iv_start);

        backBtn.setOnClickListener(this);
        startBtn.setOnClickListener(this);

        payVipBtn = (Button) get(R.id.pay_vip_btn);
        paySpecialBtn = (Button) get(R.id.pay_special_btn);

        coursePager = (ViewPager) get(R.id.course_pager);
        coverImage = (ImageView) get(R.id.iv_video_img);

        courseFragment = new SpecialCourseFragment();
        introFragment = new SpecialCreatorFragment();
        commentFragment = new SpecialCommentFragment();

        // The order here must match tabTitles. The three fragments are also kept in fields because
        // results and rebinds are sent to them directly.
        fragments.add(courseFragment);
        fragments.add(introFragment);
        fragments.add(commentFragment);

        pagerAdapter = new FragmentTabAdapter(this, fragments, tabTitles);

        indicator = (CustomIndicator) get(R.id.course_indicator);

        coursePager.setAdapter(pagerAdapter);
        // The indicator is attached only after the pager has its adapter.
        indicator.setViewPager(coursePager);

        bottomLayout = (LinearLayout) get(R.id.special_bottom_layout);
        joinSpecialBtn = (Button) get(R.id.join_special_btn);

        payVipBtn.setOnClickListener(this);
        paySpecialBtn.setOnClickListener(this);
        joinSpecialBtn.setOnClickListener(this);
    }

    public void requestVideo(int courseId) {
        showWaitProgressDialog();
        // The reply comes back as COURSE_CONTENT and is handled by handleVideoResult, which hides
        // this dialog.
        progressRecorder.fetchCourseContent(courseId);
    }

    /**
     * Rebinds only the course and intro tabs; the comment tab is left as is.
     */
    public void refreshFragments() {
        courseFragment.bindData();
        introFragment.bindData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_start:
                // Before asking for a new URL it hides the player, shows the cover header,
                // releases all players and clears saved progress. handleVideoResult swaps the
                // views back when a URL arrives. A user who is not logged in is sent to login
                // instead.
                if (userSession.isLoggedIn()) {
                    videoPlayer.setVisibility(View.GONE);
                    topView.setVisibility(View.VISIBLE);
                    JZVideoPlayer.releaseAllVideos();
                    JZVideoPlayer.clearSavedProgress(this, null);

                    if (currentCourse != null) {
                        requestVideo(currentCourse.getContentId());
                    } else {
                        ToastUtils.showCenterToast(this, "当前专栏没有可播放的课程");
                    }
                } else {
                    userSession.goLogin(this);
                }
                break;
            case R.id.join_special_btn:
                if (userSession.isLoggedIn()) {
                    showWaitProgressDialog();
                    // The reply comes back as ADD_COLUMN, which marks the special as applied and
                    // hides the join button.
                    requester.addColumn(special.getId());
                } else {
                    userSession.goLogin(this);
                }
                break;
            case R.id.pay_special_btn:
                // Uses request code 1, which onActivityResult handles. The price depends on VIP
                // status: a VIP user is sent getVipCost, anyone else getCost.
                if (userSession.isLoggedIn()) {
                    Intent intent = new Intent(this, HPBuyActivity.class);
                    intent.putExtra("intent_content_id", special.getId());
                    intent.putExtra("intent_buy_type", 2);
                    intent.putExtra("intent_cover", special.getCover());
                    intent.putExtra("intent_title", special.getTitle());
                    if (userSession.isVip()) {
                        intent.putExtra("intent_price", special.getVipCost());
                    } else {
                        intent.putExtra("intent_price", special.getCost());
                    }
                    startActivityForResult(intent, 1);
                } else {
                    userSession.goLogin(this);
                }
                break;
            case R.id.pay_vip_btn:
                if (userSession.isLoggedIn()) {
                    // Uses request code 0, which onActivityResult handles.
                    startActivityForResult(new Intent(this, VipActivity.class), 0);
                } else {
                    userSession.goLogin(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with a non-null intent counts. Code 0 (VIP) just redraws with the current
        // status. Code 1 sets status 3, which updateBuyState treats as bought, so the pay bar
        // hides and the join button appears if the user has not applied. The reload in onResume
        // then refreshes from the server.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 0:
                    showBuySuccessDialog();
                    updateBuyState();
                    break;
                case 1:
                    special.setBuyContentStatus(3);
                    showBuySuccessDialog();
                    updateBuyState();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Takes a group index and a course position in special's course list, and does nothing if that
     * course is already current. Otherwise it clears the old course's played flag and stores its
     * position. It then switches to the list entry, requests its video, marks it played and
     * redraws the course list.
     */
    public void playCourse(int groupIndex, int coursePosition) {
        if (currentCourse != null
                && currentCourse.getContentId() == special.getCourseList().get(groupIndex).getCourses().get(coursePosition).getContentId()) {
            //点击的是当前课程
            return;
        }
        currentCourse.setPlayed(false);

        // Index 0 receives the position and index 1 the length; a -1 in either means nothing is
        // stored.
        long[] videoInfo = new long[2];
        recordProgress(videoPlayer, currentCourse.getContentId(), videoInfo);
        if (videoInfo[0] != -1 && videoInfo[1] != -1) {
            currentCourse.setPosLocation(videoInfo[0]);
            currentCourse.setVideoLength(videoInfo[1]);
        }

        // Takes the list's own object, so later position saves and played flags land on the entry
        // the course fragment shows.
        currentCourse = special.getCourseList().get(groupIndex).getCourses().get(coursePosition);
        requestVideo(currentCourse.getContentId());

        currentCourse.setPlayed(true);
        courseFragment.refreshAdapter();
    }

    @Override
    public void processResult(Message msg) {
        // The cast assumes every message carries an ApiResult. PRAISE results go on to the comment
        // fragment only when extras[0] is 5, and COMMENTS and POST_COMMENT always go there.
        ApiResult result = (ApiResult) msg.obj;
        int what = msg.what;
        if (what == RequestCodeG.SPECIAL_DETAIL) {
            handleSpecialResult(result);
        } else if (what == RequestCodeG.PRAISE) {
            if (result.isSuccess()) {
                int action = (int) result.extras[0];
                if (5 == action) {
                    commentFragment.processResult(msg);
                }
            } else {
                showToast(result.message);
            }
        } else if (what == RequestCodeG.COMMENTS) {
            commentFragment.processResult(msg);
        } else if (what == RequestCodeG.ADD_COLUMN) {
            // Hides the dialog shown by the join click.
            hideProgressDialog();
            if (result.isSuccess()) {
                special.setIsApply(true);
                updateBuyState();
            } else {
                showToast(result.message);
            }
        } else if (what == RequestCodeG.COURSE_CONTENT) {
            handleVideoResult(result);
        } else if (what == RequestCodeG.POST_COMMENT) {
            commentFragment.processResult(msg);
        } else if (what == RequestCodeG.SHARE_URL) {
            // Every branch clears the intro fragment's share-in-progress flag, whether the URL
            // arrives, the list is empty, or the first item is null.
            if (result.isSuccess() && result.data.size() != 0) {
                ShareUrlBean shareUrlBean = (ShareUrlBean) result.data.get(0);
                if (shareUrlBean == null) {
                    showToast(result.message);
                    introFragment.setShareInProgress(false);
                    return;
                }
                shareUrl = shareUrlBean.getUrl();
                shareSpecial();
                introFragment.setShareInProgress(false);
            } else {
                showToast(result.message);
                introFragment.setShareInProgress(false);
            }
        }
    }

    /**
     * Copies the response into special, then looks for currentCourse, skipping groups whose course
     * list is null or empty. With id 0 it takes the first course of the first non-empty group and
     * stops. Example: groups [empty, [A, B]] give A, with group 1 and index 0. With a non-zero id
     * and no match, the placeholder stays current. The buy state and tabs are refreshed on both
     * branches.
     */
    private void handleSpecialResult(ApiResult<SpecialBean> result) {
        hideProgressDialog();
        emptyView.setVisibility(View.GONE);
        if (!result.isSuccess()) {
            showToast(result.message);
            return;
        }
        special.copyData(result.getFirstData());
        if (special == null) {
            return;
        }
        setImage(special.getCover(), coverImage, R.drawable.course_default_ic);
        if (null != special.getCourseList() && 0 != special.getCourseList().size()) {
            for (int i = 0; i < special.getCourseList().size(); i++) {
                if (null == special.getCourseList().get(i).getCourses() || 0 == special.getCourseList().get(i).getCourses().size()) {
                    continue;
                }
                List<SpecialBean.CourseListBean.CoursesBean> courses = special.getCourseList().get(i).getCourses();
                // This check is made again for each group, so only the first non-empty group is
                // used when the id is 0.
                if (0 == currentCourse.getContentId()) {
                    currentCourse = courses.get(0);
                    currentCourse.setPlayed(true);
                    currentCourseIndex = 0;
                    currentGroupIndex = i;
                    break;
                } else {
                    for (int j = 0; j < courses.size(); j++) {
                        if (courses.get(j).getContentId() == currentCourse.getContentId()) {
                            currentCourse = courses.get(j);
                            currentCourse.setPlayed(true);
                            currentCourseIndex = j;
                            currentGroupIndex = i;
                            // This break leaves only the inner loop, so later groups are still
                            // scanned; they match again only if they hold the same content id.
                            break;
                        }
                    }
                }
            }
            updateBuyState();
            courseFragment.bindData();
            introFragment.bindData();
        } else {
            updateBuyState();
            courseFragment.bindData();
            introFragment.bindData();
        }
    }

    /**
     * Plays only when the result succeeds with code "5" and a non-empty URL. Code "2" (not VIP)
     * opens the not-VIP dialog, and any other code shows the server message.
     */
    private void handleVideoResult(ApiResult result) {
        hideProgressDialog();
        if (!result.isSuccess()) {
            showToast(result.message);
            return;
        }
        String code = result.code;
        if (code.equals("2")) {
            //还不是vip 用户
            showNotVipDialog();
        } else if (!code.equals("5")) {
            showToast(result.message);
        } else {
            if (result.data.size() == 0) {
                showToast(result.message);
                return;
            }
            videoUrl = result.data.get(0).toString();
            if (TextUtils.isEmpty(videoUrl)) {
                showToast(result.message);
                return;
            }
            videoPlayer.setUp(videoUrl, 0, "");
            // The stored position is used only when a length was recorded, which means it is not
            // -1.
            if (currentCourse.getVideoLength() != -1) {
                videoPlayer.seekToInAdvance = currentCourse.getPosLocation();
            }
            setImage(special.getCover(), videoPlayer.thumbImageView, R.drawable.course_default_ic);
            // Reverses the visibility swap made by the start button, so the player now covers the
            // header.
            videoPlayer.setVisibility(View.VISIBLE);
            topView.setVisibility(View.GONE);
            videoPlayer.startVideo();
        }
    }

    private void shareSpecial() {
        // Does nothing until a share URL has arrived. The content id is the special's id, while
        // the URL was requested for the current course.
        if (!TextUtils.isEmpty(shareUrl)) {
            ShareBean shareBean = new ShareBean();
            shareBean.contentId = specialId;
            shareBean.title = special.getTitle();
            shareBean.description = special.getIntroduction();
            shareBean.url = shareUrl;
            shareBean.imagePath = special.getCover();
            shareBean.wxShareType = 1;
            shareBean.contentType = 2;
            share(this, shareBean);
        }
    }

    public void showNotVipDialog() {
        // Inflated with the application context but shown through a dialog built on this activity.
        // Cancel only dismisses it.
        View layout = LayoutInflater.from(AppState.appContext).inflate(R.layout.hp_notvip_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(layout).create();
        layout.findViewById(R.id.notvip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        layout.findViewById(R.id.notvip_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share checks that courses and a current course exist, then asks for that
                // course's share URL with the fixed arguments 2, 0, 0. The SHARE_URL reply leads
                // to shareSpecial, and the dialog is dismissed only when a request is sent.
                if (null == special.getCourseList() || 0 == special.getCourseList().size()) {
                    ToastUtils.showCenterToast(SpecialDetailActivity.this, "当前专栏没有课程，无法分享");
                    return;
                }
                if (currentCourse == null) {
                    ToastUtils.showCenterToast(SpecialDetailActivity.this, "没有选中的课程，无法分享");
                    return;
                }
                requester.requestShareUrl(currentCourse.getContentId(), 2, 0, 0);
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
