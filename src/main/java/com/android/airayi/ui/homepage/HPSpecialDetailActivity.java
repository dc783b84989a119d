/*
 * Shows the detail screen of a paid column ("special") made of sections of courses, and lets the
 * user buy it, join it, share it and play its course videos. Each server call goes through the
 * presenter, and each reply comes back on the UI handler into processResult, which sends it on by
 * request code. onCreate stores the ids passed in the intent, onResume fetches the column, and
 * onSpecialLoaded resolves which course is current before it redraws the buy bar and the
 * fragments. A playback request returns through onPlayResult, which either starts the embedded
 * player or shows the VIP dialog, whose share action ends in shareSpecial.
 */
package com.android.airayi.ui.homepage;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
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
import com.android.airayi.net.ApiResult;
import com.android.airayi.bean.json.ShareUrlBean;
import com.android.airayi.bean.json.SpecialBean;
import com.android.airayi.logic.ActivityRequester;
import com.android.airayi.logic.UserManager;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.util.ToastUtil;
import com.android.airayi.system.App;
import com.android.airayi.ui.base.VideoBaseActivity;
import com.android.airayi.ui.mine.VipActivity;
import com.android.airayi.ui.view.CustomIndicator;
import com.android.airayi.ui.view.CustomJZView;

import java.util.ArrayList;
import java.util.List;

public class HPSpecialDetailActivity extends VideoBaseActivity implements View.OnClickListener {

    private ImageView backButton;
    /**
     * Tab titles for the pager. Their count is the page count, so they must stay in the same order
     * and number as the fragments list (course list, detail, comments).
     */
    private String tabTitles[] = new String[]{"课程", "详情", "心得"};
    private CourseListFragment courseListFragment;
    private CourseDetailFragment courseDetailFragment;
    private SpecialCommentFragment commentFragment;

    /**
     * Filled once in initViews. The pager adapter reads pages from it by position.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Public and filled in place through copyData, so this one instance stays in use across
     * reloads.
     */
    public SpecialBean special = new SpecialBean();

    /**
     * Position of the current course within the course list and within its section's courses. Only
     * onSpecialLoaded sets these two values.
     */
    public int currentSectionIndex;
    public int currentCourseIndex;
    private CustomIndicator indicator;
    private LinearLayout bottomLayout;
    public ActivityRequester presenter;
    public UserManager userManager;

    private CustomJZView videoPlayer;
    private TextView emptyView;
    private Button joinButton;
    private RelativeLayout topView;
    private String videoUrl;
    private String shareUrl;
    private String shareImage;
    private int specialId;
    private ImageView startButton;
    private Button payVipButton;
    private Button paySpecialButton;
    private ImageView coverImage;
    private ViewPager viewPager;
    private SpecialPagerAdapter pagerAdapter;
    /**
     * Starts as a placeholder that holds only the course id from the intent. It is replaced by the
     * real bean from the loaded course list. A content id of 0 means no course is chosen.
     */
    public SpecialBean.CourseListBean.CoursesBean currentCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hp_special_detail);
        currentCourse = new SpecialBean.CourseListBean.CoursesBean();
        // Created before any request is sent, because every reply is routed back through
        // mUiHandler to processResult.
        presenter = new ActivityRequester(mUiHandler);
        userManager = UserManager.getInstance();
        initViews();
        if (getIntent() != null) {
            // Defaults to 0 when the extra is missing, and the same holds for the course id below.
            specialId = getIntent().getIntExtra("intent_key_special_id", 0);
            // An id of 0 here makes onSpecialLoaded pick the first course of the first non-empty
            // section.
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
        // The column is fetched again on every resume, so buy and join state is refreshed from the
        // server after returning from the VIP or buy screens.
        loadSpecial(specialId);
    }

    @Override
    public void onSystemMessage(JSONObject jsonObject) {
        String what = jsonObject.getString("what");
        if ("dataStateUpdate".equals(what)) {
            JSONObject data = jsonObject.getJSONObject("data");
            int target = data.getInteger("target");
            int id = data.getInteger("id");
            if (specialId == id && 2 == target) {
                presenter.requestSpecialDetail(specialId);
            }
        }
    }

    /**
     * Sets the cover, then picks which controls to show. The creator sees neither the pay bar nor
     * the join button. Status 1 or 3 hides the pay bar and shows join only if the user has not
     * applied. Any other status shows the pay bar and hides join. This needs getCreateUser to be
     * non-null.
     */
    private void updateBuyState() {
        setImage(special.getCover(), coverImage, R.drawable.course_default_ic);
        if (userManager.getUserId() == special.getCreateUser().getUserId()) {
            bottomLayout.setVisibility(View.GONE);
            joinButton.setVisibility(View.GONE);
            return;
        }
        if (3 == special.getBuyContentStatus() || 1 == special.getBuyContentStatus()) {
            bottomLayout.setVisibility(View.GONE);
            if (special.isIsApply()) {
                joinButton.setVisibility(View.GONE);
            } else {
                joinButton.setVisibility(View.VISIBLE);
            }
        } else {
            joinButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onResume passes the special id here. The reply arrives as SPECIAL_DETAIL.
     */
    public void loadSpecial(int courseId) {
        showWaitProgressDialog();
        presenter.requestSpecialDetail(courseId);
    }

    private void initViews() {
        emptyView = (TextView) get(R.id.nullview);
        // Stays visible until the first detail reply arrives, whether that reply succeeds or
        // fails.
        emptyView.setVisibility(View.VISIBLE);
        videoPlayer = (CustomJZView) get(R.id.jz_video);
        topView = (RelativeLayout) get(R.id.rl_top_view);
        coverImage = (ImageView) get(R.id.iv_video_img);
        backButton = (ImageView) get(R.id.iv_back);
        startButton = (ImageView) get(R.id.iv_start);
        backButton.setOnClickListener(this);
        startButton.setOnClickListener(this);


        payVipButton = (Button) get(R.id.pay_vip_btn);
        paySpecialButton = (Button) get(R.id.pay_special_btn);
        pagerAdapter = new SpecialPagerAdapter();
        viewPager = (ViewPager) get(R.id.course_pager);
        coverImage = (ImageView) get(R.id.iv_video_img);
        courseListFragment = new CourseListFragment();
        courseDetailFragment = new CourseDetailFragment();
        commentFragment = new SpecialCommentFragment();
        fragments.add(courseListFragment);
        fragments.add(courseDetailFragment);
        fragments.add(commentFragment);
        indicator = (CustomIndicator) get(R.id.course_indicator);
        // The adapter is set before the indicator is bound, so the indicator can read the page
        // titles.
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);

        bottomLayout = (LinearLayout) get(R.id.special_bottom_layout);
        joinButton = (Button) get(R.id.join_special_btn);

        payVipButton.setOnClickListener(this);
        paySpecialButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
    }

    /**
     * The reply arrives as COURSE_CONTENT and is handled by onPlayResult, which closes the wait
     * dialog.
     */
    public void playCourse(int contentId) {
        showWaitProgressDialog();
        presenter.requestPlayUrl(contentId);
    }

    public void refreshFragments() {
        courseListFragment.refresh();
        courseDetailFragment.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_start:
                if (userManager.isLogin()) {
                    // Puts the cover back in place, stops any running video and clears saved
                    // progress before asking for a new URL, so the course starts from the
                    // beginning.
                    videoPlayer.setVisibility(View.GONE);
                    topView.setVisibility(View.VISIBLE);
                    JZVideoPlayer.releaseAllVideos();
                    JZVideoPlayer.clearSavedProgress(this, null);
                    // A content id of 0 means onSpecialLoaded found no course to play.
                    if (currentCourse != null && currentCourse.getContentId() != 0) {
                        playCourse(currentCourse.getContentId());
                    } else {
                        ToastUtil.show(this, "当前专栏没有可播放的课程");
                    }
                } else {
                    userManager.toLogin(this);
                }
                break;
            case R.id.pay_vip_btn:
                if (userManager.isLogin()) {
                    Intent intentVip = new Intent(this, VipActivity.class);
                    // Request code 0 marks a VIP purchase in onActivityResult.
                    startActivityForResult(intentVip, 0);
                } else {
                    userManager.toLogin(this);
                }
                break;
            case R.id.pay_special_btn:
                if (userManager.isLogin()) {
                    Intent intent = new Intent(this, HPBuyActivity.class);
                    intent.putExtra("intent_content_id", special.getId());
                    // Buy type 2 together with the special id tells the buy screen what is being
                    // bought. VIP users are shown the VIP price.
                    intent.putExtra("intent_buy_type", 2);
                    intent.putExtra("intent_cover", special.getCover());
                    intent.putExtra("intent_title", special.getTitle());
                    if (userManager.isVip()) {
                        intent.putExtra("intent_price", special.getVipCost());
                    } else {
                        intent.putExtra("intent_price", special.getCost());
                    }
                    // Request code 1 marks a column purchase in onActivityResult.
                    startActivityForResult(intent, 1);
                } else {
                    userManager.toLogin(this);
                }
                break;
            case R.id.join_special_btn:
                if (userManager.isLogin()) {
                    showWaitProgressDialog();
                    presenter.applySpecial(special.getId());
                } else {
                    userManager.toLogin(this);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one with no data intent, changes nothing.
        if (RESULT_OK != resultCode) {
            return;
        }
        if (null == data) {
            return;
        }
        switch (requestCode) {
            case 0:
                // For a VIP purchase only the controls are redrawn. The buy status comes fresh
                // from the server on the reload that onResume triggers next.
                showBuySuccessDialog();
                updateBuyState();
                break;
            case 1:
                // Status 3 is set locally, so updateBuyState hides the pay bar right away, before
                // the reload.
                special.setBuyContentStatus(3);
                showBuySuccessDialog();
                updateBuyState();
                break;
        }
    }

    /**
     * Acts only when the chosen course differs from the current one. For example, if course 12 is
     * current and the user taps section 1, course 0 (id 15), then 12 is unmarked, bean 15 becomes
     * current and is requested for playback, and the list fragment redraws its playing mark.
     */
    public void selectCourse(int sectionindex, int courseIndex) {
        if (null == currentCourse || currentCourse.getContentId() != special.getCourseList().get(sectionindex).getCourses()
                .get(courseIndex).getContentId()) {
            currentCourse.setPlayed(false);
            currentCourse = special.getCourseList().get(sectionindex).getCourses()
                    .get(courseIndex);
            playCourse(currentCourse.getContentId());
            currentCourse.setPlayed(true);
            courseListFragment.refreshPlayingCourse();
        }
    }

    @Override
    public void processResult(Message msg) {
        // Every request through the presenter delivers an ApiResult in msg.obj.
        ApiResult apiResult = (ApiResult) msg.obj;
        int msgId = msg.what;
        if (msgId == RequestCodeG.SPECIAL_DETAIL) {//加载专栏
            onSpecialLoaded(apiResult);
        } else if (msgId == RequestCodeG.PRAISE) {
            if (!apiResult.isSuccess()) {
                showToast(apiResult.message);
                return;
            }
            // params[0] holds the praise type. Only type 5 is passed on to the comments fragment,
            // and other praise replies are ignored here.
            Integer type = (Integer) apiResult.params[0];
            if (5 == type) {
                commentFragment.processResult(msg);
            }
        } else if (msgId == RequestCodeG.POST_COMMENT) {
            // Comment posting and comment lists go straight to the fragment, which does its own
            // success checks.
            commentFragment.processResult(msg);
        } else if (msgId == RequestCodeG.ADD_COLUMN) {//报名参加专栏
            // Closes the wait dialog opened by the join button.
            hideProgressDialog();
            if (!apiResult.isSuccess()) {
                showToast(apiResult.message);
                return;
            }
            // Marks the user as applied locally, so updateBuyState hides the join button without a
            // reload.
            special.setIsApply(true);
            updateBuyState();
        } else if (msgId == RequestCodeG.COURSE_CONTENT) {//播放专栏中的课程
            onPlayResult(apiResult);
        } else if (msgId == RequestCodeG.COMMENTS) {
            commentFragment.processResult(msg);
        } else if (msgId == RequestCodeG.SHARE_URL) {//专栏分享 Url
            // An empty data list counts as a failure, and the server message is shown instead.
            if (!apiResult.isSuccess() || apiResult.dataList.size() == 0) {
                showToast(apiResult.message);
                return;
            }
            ShareUrlBean bean = (ShareUrlBean) apiResult.dataList.get(0);
            if (null == bean) {
                showToast(apiResult.message);
            } else {
                shareUrl = bean.getUrl();
                shareSpecial();
            }
        }
    }

    /**
     * Hides the empty view even when the request fails. On success, the reply is copied into the
     * existing special so that references to it stay valid.
     */
    private void onSpecialLoaded(ApiResult<SpecialBean> apiResult) {
        hideProgressDialog();
        emptyView.setVisibility(View.GONE);

        if (!apiResult.isSuccess()) {
            showToast(apiResult.message);
            return;
        }
        special.copyData(apiResult.getData());
        if (null == special) {
            return;
        }
        setImage(special.getCover(), coverImage, R.drawable.course_default_ic);
        // A column with no sections still redraws, but no current course is chosen.
        if (null == special.getCourseList() || special.getCourseList().size() == 0) {
            updateBuyState();
            courseListFragment.refresh();
            courseDetailFragment.refresh();
            return;
        }

        //获取当前应该播放的课程
        for (int i = 0; i < special.getCourseList().size(); i++) {

            // Sections with no courses are skipped, so the first course picked always comes from a
            // non-empty section.
            if (null == special.getCourseList().get(i).getCourses() || special.getCourseList().get(i).getCourses().size() == 0) {
                continue;
            }
            List<SpecialBean.CourseListBean.CoursesBean> courses = special.getCourseList().get(i).getCourses();
            // With no course id from the intent, the first course of the first non-empty section
            // is taken. For sections [empty, [A, B]], that gives section 1, course 0 (A).
            // Otherwise each section is searched for the matching content id. The inner break
            // leaves only the inner loop. If no course matches, the placeholder holding only the
            // id stays current.
            if (currentCourse.getContentId() == 0) {
                currentCourse = courses.get(0);
                currentCourse.setPlayed(true);
                currentCourseIndex = 0;
                currentSectionIndex = i;
                break;
            } else {
                for (int j = 0; j < courses.size(); j++) {
                    if (courses.get(j).getContentId() == currentCourse.getContentId()) {
                        currentCourse = courses.get(j);
                        currentCourse.setPlayed(true);
                        currentCourseIndex = j;
                        currentSectionIndex = i;
                        break;
                    }
                }
            }
        }

        // Runs after the current course is resolved, so the fragments redraw with the right
        // indices.
        updateBuyState();
        courseListFragment.refresh();
        courseDetailFragment.refresh();
    }

    /**
     * Code "2" means the user may not play this course, so the VIP dialog is shown. Code "5"
     * carries the video URL as the first data item. Any other code only shows the server message.
     */
    private void onPlayResult(ApiResult apiResult) {
        hideProgressDialog();
        if (!apiResult.isSuccess()) {
            showToast(apiResult.message);
            return;
        }
        String code = apiResult.code;
        if (code.equals("2")) {
            showNotVipDialog();
        } else if (code.equals("5")) {
            if (apiResult.dataList.size() == 0) {
                showToast(apiResult.message);
                return;
            }
            // toString is used because dataList is untyped here. An empty URL is treated like a
            // missing one.
            videoUrl = apiResult.dataList.get(0).toString();
            if (TextUtils.isEmpty(videoUrl)) {
                showToast(apiResult.message);
                return;
            }
            videoPlayer.setUp(videoUrl, 0, "");
            setImage(special.getCover(), videoPlayer.thumbImageView, R.drawable.course_default_ic);
            // Swaps the cover area for the player just before playback starts.
            videoPlayer.setVisibility(View.VISIBLE);
            topView.setVisibility(View.GONE);
            videoPlayer.startVideo();
        } else {
            showToast(apiResult.message);
        }


    }

    /**
     * Does nothing until a share URL has come back from SHARE_URL. shareImage is passed as it
     * stands, and 1 is the share type.
     */
    private void shareSpecial() {
        if (TextUtils.isEmpty(shareUrl))
            return;
        share(special.getTitle(), special.getIntroduction(), shareImage,
                shareUrl, 1);
    }

    /**
     * The share button asks for a share URL for the current course with type 2, and the reply goes
     * through SHARE_URL to shareSpecial. The dialog closes only when that request is sent, and
     * stays open when a toast explains why sharing is not possible.
     */
    public void showNotVipDialog() {
        // Inflated with the application context and no parent, because the AlertDialog gets the
        // view through setView.
        View notvipView = LayoutInflater.from(App.context).inflate(R.layout.hp_notvip_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(notvipView).create();
        notvipView.findViewById(R.id.notvip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        notvipView.findViewById(R.id.notvip_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (special.getCourseList() == null || special.getCourseList().size() == 0) {
                    ToastUtil.show(HPSpecialDetailActivity.this, "当前专栏没有课程，无法分享");
                } else {
                    if (null == currentCourse) {
                        ToastUtil.show(HPSpecialDetailActivity.this, "没有选中的课程，无法分享");
                    } else {

                        presenter.requestShareUrl(currentCourse.getContentId(), 2, 0, 0);
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Pages come from the fragments list by position, and the count comes from tabTitles. Both
     * arrays must have the same length, or getItem goes past the end of the list.
     */
    public class SpecialPagerAdapter extends FragmentPagerAdapter {
        public SpecialPagerAdapter() {
            // Uses the activity's support fragment manager, so the fragments live with this
            // activity.
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the titles array for any position.
            return tabTitles[position % tabTitles.length];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }
}
