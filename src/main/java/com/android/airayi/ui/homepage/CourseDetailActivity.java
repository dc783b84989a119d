/*
 * Shows one course and lets the user play it, like it, buy it, share it, chat with its creator and
 * read or post comments. onResume asks the ContentApi for the course detail. Each reply comes back
 * as a Message to processResult, which binds the returned CourseBean into the views and then loads
 * the first page of comments. Clicks on the play, praise, share, chat, pay and comment views go
 * through onClick; apart from the back button, each sends the user to login when nobody is logged
 * in, or else fires a request whose reply returns through processResult. The course field is
 * shared state read by bindCourse, the recommend adapter, the pay intent and shareCourse, and it
 * is replaced by each successful detail reply.
 */
package com.android.airayi.ui.homepage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.bean.json.CommentBean;
import com.android.airayi.bean.json.CourseBean;
import com.android.airayi.bean.json.ShareBean;
import com.android.airayi.bean.json.ShareUrlBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.VideoBaseActivity;
import com.android.airayi.ui.homepage.adapter.CommentAdapter;
import com.android.airayi.ui.mine.VipActivity;
import com.android.airayi.ui.view.AYNoScrollListView;
import com.android.airayi.ui.view.AvatarView;
import com.android.airayi.ui.view.CustomJZView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * get, setImage, the wait dialog, showToast, share, recordProgress and mUiHandler are inherited
 * from VideoBaseActivity, and getVideoPlayer hands that base class the player used here.
 */
public class CourseDetailActivity extends VideoBaseActivity implements View.OnClickListener {
    private UserSession userManager;
    /**
     * Sends every network request; because it is built with mUiHandler, its replies arrive as
     * Messages that processResult sorts by msg.what.
     */
    private ContentApi presenter;

    private TextView emptyView;
    private CustomJZView videoPlayer;
    private ImageView videoCoverView;
    private ImageView backButton;
    private ImageView startButton;
    private RelativeLayout topView;

    private TextView titleView;
    private TextView priceView;
    private TextView payCountView;
    private TextView playCountView;
    private ImageView praiseImage;
    private TextView praiseText;
    private TextView shareText;
    private AvatarView avatarView;
    private TextView creatorNameView;
    private TextView role1View;
    private TextView role2View;
    private TextView contentCountView;
    private TextView chatButton;

    private TextView introView;
    private TextView commentCountView;
    private AYNoScrollListView commentListView;

    private ImageView commentImage;
    private LinearLayout bottomLayout;
    private TextView vipPayButton;
    private TextView payButton;

    private RecyclerView recommendList;
    private RefreshLayout refreshLayout;

    private List<CommentBean> comments;
    /**
     * Starts as an empty CourseBean made in onCreate and is swapped for the bean in each
     * successful COURSE_DETAIL reply, so views and adapters always read it fresh rather than
     * caching fields.
     */
    private CourseBean course;
    private CommentAdapter commentAdapter;
    private CourseRecommendAdapter recommendAdapter;

    /**
     * Taken from the launching intent, or 0 when the extra is absent; requests use this id, while
     * loadComments and recordProgress use course.getId() from the bound bean.
     */
    private int courseId;
    /**
     * Next comment page to request; it is reset to 1 on each full reload and advances only after a
     * page comes back with rows.
     */
    private int commentPage = 1;
    /**
     * 1 makes the next COMMENTS reply replace the list; 2, set by pull-up loading, makes it append
     * and end the load-more footer.
     */
    private int commentLoadMode = 1;

    private String videoUrl;
    private String shareUrl;
    /**
     * Set by the share click and cleared on every SHARE_URL reply path, so repeated taps while a
     * request is pending send nothing more.
     */
    private boolean sharing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hp_course_detail);

        // Replies are posted to mUiHandler, so they reach processResult on the main thread where
        // views can be touched.
        presenter = new ContentApi(mUiHandler);
        userManager = UserSession.getInstance();
        course = new CourseBean();

        initViews();

        if(getIntent() != null){
            // The id is only used later, from onResume, so reading it after initViews is fine.
            courseId = getIntent().getIntExtra("intent_key_course_id", 0);
        }
    }

    private void initViews(){
        emptyView = (TextView) get(R.id.nullview);
        // Stays visible until the first COURSE_DETAIL reply, whether that reply succeeds or fails.
        emptyView.setVisibility(View.VISIBLE);

        videoPlayer = (CustomJZView) get(R.id.jz_video);
        topView = (RelativeLayout) get(R.id.rl_top_view);
        videoCoverView = (ImageView) get(R.id.iv_video_img);
        backButton = (ImageView) get(R.id.iv_back);
        startButton = (ImageView) get(R.id.iv_start);
        backButton.setOnClickListener(this);
        startButton.setOnClickListener(this);

        titleView = (TextView) get(R.id.hp_course_title);
        priceView = (TextView) get(R.id.hp_course_price);
        payCountView = (TextView) get(R.id.hp_course_pay_count);
        playCountView = (TextView) get(R.id.hp_course_play_count);
        praiseImage = (ImageView) get(R.id.praise_img);
        praiseText = (TextView) get(R.id.praise_text);
        shareText = (TextView) get(R.id.share_text);
        avatarView = (AvatarView) get(R.id.hp_creater_avatar);
        creatorNameView = (TextView) get(R.id.hp_creater_name);
        role1View = (TextView) get(R.id.hp_creater_role1);
        role2View = (TextView) get(R.id.hp_creater_role2);
        contentCountView = (TextView) get(R.id.hp_creater_content_count);
        chatButton = (TextView) get(R.id.hp_creater_chat_btn);

        introView = (TextView) get(R.id.course_introduction);
        commentCountView = (TextView) get(R.id.hp_course_comment_count);
        commentListView = (AYNoScrollListView) get(R.id.hp_course_list);

        vipPayButton = (TextView) get(R.id.hp_course_payvip);
        payButton = (TextView) get(R.id.hp_course_pay);
        commentImage = (ImageView) get(R.id.course_comment_img);
        bottomLayout = (LinearLayout) get(R.id.course_bottom_layout);

        recommendList = (RecyclerView) get(R.id.id_recyclerview_horizontal);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Recommendations scroll sideways in one row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendList.setLayoutManager(layoutManager);

        recommendAdapter = new CourseRecommendAdapter();
        recommendList.setAdapter(recommendAdapter);
        recommendAdapter.notifyDataSetChanged();

        comments = new ArrayList<CommentBean>();
        // The adapter holds this same list, so the clear and addAll calls in processResult
        // followed by notifyDataSetChanged are what refresh the rows; it also gets the presenter
        // so rows can send their own requests.
        commentAdapter = new CommentAdapter(this, comments, presenter);
        commentListView.setAdapter(commentAdapter);
        commentAdapter.notifyDataSetChanged();

        shareText.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        vipPayButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        commentImage.setOnClickListener(this);
        praiseImage.setOnClickListener(this);
        praiseText.setOnClickListener(this);

        /* 刷新控件 */
        refreshLayout = (RefreshLayout) get(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Mode 2 makes the COMMENTS reply append; commentPage keeps its value, so this
                // asks for the page after the last one that returned rows.
                commentLoadMode = 2;
                loadComments();
            }
        });
    }

    /**
     * Copies the current course into every view and then notifies both adapters. It is called
     * after a detail reply, after the local like update and after a purchase result. Price
     * example: cost 0 gives the free label; cost 30 gives "VIP" for a VIP user and "￥30" for
     * anyone else.
     */
    private void bindCourse(){
        setImage(course.getCover(), videoCoverView, R.drawable.course_default_ic);

        titleView.setText(RichTextUtils.getInstance(this).parse(course.getTitile()));

        if(0 == course.getCost()){
            priceView.setText("免费");
        } else {
            if (userManager.isVip()) {
                priceView.setText("VIP");
            } else {
                priceView.setText("￥" + course.getCost());
            }
        }

        playCountView.setText(course.getPosCount() + "播放");
        creatorNameView.setText(course.getCreateUser().getNickName());
        contentCountView.setText(course.getCreateUser().getContentCount() + "条内容");
        introView.setText(course.getIntroduction());
        commentCountView.setText(course.getInteractionCount() + "条评论");

        // The buyer count only makes sense for paid courses, so it is hidden when cost is 0.
        if(course.getCost() != 0){
            payCountView.setText(course.getPayCount() + "人购买");
            payCountView.setVisibility(View.VISIBLE);
        }else{
            payCountView.setVisibility(View.GONE);
        }

        // Up to two creator tags are shown. With tags [a, b, c], a and b are shown and c is
        // ignored; with [a], role2 is hidden.
        if(course.getCreateUser().getTags() == null || course.getCreateUser().getTags().size() == 0){
            role1View.setVisibility(View.GONE);
        } else {
            role1View.setText((CharSequence) course.getCreateUser().getTags().get(0));
            role1View.setVisibility(View.VISIBLE);

            if(course.getCreateUser().getTags().size() >= 2){
                role2View.setText((CharSequence) course.getCreateUser().getTags().get(1));
                role2View.setVisibility(View.VISIBLE);
            }else{
                role2View.setVisibility(View.GONE);
            }
        }

        avatarView.setUserInfo(course.getCreateUser().getUserId(),
                course.getCreateUser().isIsVip(),
                course.getCreateUser().getRole(),
                course.getCreateUser().getAvatarUrl());

        // On the viewer's own course, the praise, chat and buy views are hidden.
        if(course.getCreateUser().getUserId() == userManager.getUserId()){
            praiseImage.setVisibility(View.GONE);
            praiseText.setVisibility(View.GONE);
            chatButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            praiseImage.setVisibility(View.VISIBLE);
            praiseText.setVisibility(View.VISIBLE);
            chatButton.setVisibility(View.VISIBLE);

            // total count
            praiseText.setText(course.getLikesCount() + "");

            // Once the course is liked, both praise views stop taking clicks, so a user can send
            // only one like per bind.
            if (course.isIsLikes()) {
                praiseImage.setClickable(false);
                praiseText.setClickable(false);
                praiseImage.setImageResource(R.drawable.hp_detail_praise_checked);
                praiseText.setTextColor(getResources().getColor(R.color.theme_color));
            } else {
                praiseImage.setClickable(true);
                praiseText.setClickable(true);
                praiseImage.setImageResource(R.drawable.hp_detail_praise_normal);
                praiseText.setTextColor(getResources().getColor(R.color.black_3));
            }

            // Status 3 is what onActivityResult sets after a course purchase; a status of 1 or 3
            // hides the buy bar.
            if (3 == course.getBuyContentStatus() || 1 == course.getBuyContentStatus()) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }

        // Sharing is offered only when the course's share flag is 2.
        if (course.getShare() == 2) {
            shareText.setVisibility(View.VISIBLE);
        } else {
            shareText.setVisibility(View.GONE);
        }

        // The recommend adapter's getItemCount reads the current course, so it must be told when
        // course has been replaced.
        recommendAdapter.notifyDataSetChanged();
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Requests page commentPage for the bound course; the second argument 1 is the same content
     * type passed with sendPraise, requestShareUrl and postComment.
     */
    private void loadComments(){
        presenter.loadComments(course.getId(), 1, commentPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_start:
                if(userManager.isLoggedIn()) {
                    showWaitProgressDialog();
                    // The COURSE_CONTENT reply hides this progress dialog and starts the player.
                    progressRecorder.fetchCourseContent(courseId);
                } else {
                    userManager.goLogin(this);
                }
                break;
            case R.id.praise_img:
            case R.id.praise_text:

                if (userManager.isLoggedIn()) {
                    // The like is shown before the server confirms it. For example, a count of 7
                    // shows as 8 at once, and the PRAISE reply later reloads the detail, replacing
                    // these local values with the server's.
                    course.setIsLikes(true);
                    course.setLikesCount(course.getLikesCount() + 1);
                    bindCourse();
                    presenter.sendPraise(courseId, 1);
                } else {
                    userManager.goLogin(this);
                }
                break;
            case R.id.share_text:
                if (userManager.isLoggedIn()) {
                    if (sharing) {
                        // The return leaves onClick early; nothing follows the switch, so it has
                        // the same effect as break.
                        return;
                    }

                    sharing = true;
                    // The SHARE_URL reply opens the share sheet through shareCourse and clears
                    // sharing.
                    presenter.requestShareUrl(courseId, 1, 0, 0);
                } else {
                    userManager.goLogin(this);
                }
                break;

            case R.id.hp_creater_chat_btn:
                if (userManager.isLoggedIn()) {
                    userManager.openPeerChat(this, course.getCreateUser().getNickName(), course.getCreateUser().getUserId());
                } else {
                    userManager.goLogin(this);
                }
                break;
            case R.id.hp_course_payvip:
                if(userManager.isLoggedIn()){
                    // Request code 1 is matched in onActivityResult, which shows the success
                    // dialog and rebinds so the price label reflects VIP status.
                    startActivityForResult(new Intent(this, VipActivity.class), 1);
                } else{
                    userManager.goLogin(this);
                }
                break;
            case R.id.hp_course_pay:
                if(userManager.isLoggedIn()){
                    Intent intent = new Intent(this, HPBuyActivity.class);
                    intent.putExtra("intent_content_id", courseId);
                    intent.putExtra("intent_buy_type", 1);
                    intent.putExtra("intent_cover", course.getCover());
                    intent.putExtra("intent_title", course.getTitile());

                    // VIP users are charged the course's VIP cost and everyone else the normal
                    // cost; request code 2 marks the course as bought when it returns OK.
                    if(userManager.isVip()){
                        intent.putExtra("intent_price", course.getVipCost());
                    }else{
                        intent.putExtra("intent_price", course.getCost());
                    }
                    startActivityForResult(intent, 2);
                } else{
                    userManager.goLogin(this);
                }
                break;
            case R.id.course_comment_img:
                if(userManager.isLoggedIn()){
                    showCommentDialog();
                } else{
                    userManager.goLogin(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens a full-screen popup with a text field and a send button. Sending or tapping the
     * popup's background dismisses it.
     */
    public void showCommentDialog() {
        final PopupWindow popupWindow = new PopupWindow();
        View view = LayoutInflater.from(AppState.appContext).inflate(com.android.airayi.R.layout.hp_course_comment,null);
        final EditText commentText = (EditText) view.findViewById(R.id.comment_text);
        InputMethodManager imm = (InputMethodManager)commentText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Raises the keyboard as the popup opens so the user can type at once.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        Button commentButton = (Button) view.findViewById(R.id.comment_btn);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                String commentString = commentText.getText().toString().trim();
                // Blank or whitespace-only text is dropped without a request, but the popup still
                // closes; a sent comment's POST_COMMENT reply reloads the comment list.
                if (!TextUtils.isEmpty(commentString)) {
                    showWaitProgressDialog();
                    presenter.postComment(courseId, 1, commentString);
                }
                popupWindow.dismiss();
            }
        });
        // Touches that reach the inflated root view close the popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(view);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A background drawable is what lets setOutsideTouchable and focus dismiss a PopupWindow
        // on touch outside or back press.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Anchored to the first child of the activity's content frame and centred, covering the
        // whole screen.
        popupWindow.showAtLocation(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
    }

    @Override
    protected JZVideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume means returning from login, VIP or buy screens shows fresh
        // data; the detail reply then resets comments to page 1.
        showWaitProgressDialog();
        presenter.loadCourseDetail(courseId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hands the player's playback position to the base class under the bound course's id
        // whenever the screen leaves the foreground.
        recordProgress(videoPlayer, course.getId(), null);
    }

    @Override
    public void onSystemMessage(JSONObject message) {
        String what = message.getString("what");

        if ("dataStateUpdate".equals(what)) {
            JSONObject data = message.getJSONObject("data");
            int targetType = data.getInteger("target");
            int targetId = data.getInteger("id");

            if (courseId == targetId && 1 == targetType) {
                presenter.loadCourseDetail(courseId);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both purchase paths need RESULT_OK and a non-null intent; a cancelled purchase leaves
        // the screen unchanged.
        if (resultCode == RESULT_OK && null != data) {
            switch (requestCode) {
                case 1:
                    // 购买VIP 返回结果
                    showBuySuccessDialog();
                    // Rebinding recomputes the price label from userManager.isVip().
                    bindCourse();
                    break;
                case 2:
                    // 购买课程 返回结果
                    showBuySuccessDialog();
                    // 购买完成
                    course.setBuyContentStatus(3);
                    // Setting status 3 hides the buy bar at once, without waiting for onResume's
                    // reload.
                    bindCourse();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void processResult(Message msg) {
        ApiResult result = (ApiResult) msg.obj;

        if (msg.what == RequestCodeG.COURSE_DETAIL) {
            hideProgressDialog();
            emptyView.setVisibility(View.GONE);

            if (!result.isSuccess()) {
                showToast(result.message);
                return;
            }

            List beans = result.data;
            // An empty reply keeps the previous course and loads no comments.
            if (beans.size() == 0) return;

            course = (CourseBean) beans.get(0);
            if(course == null) return;

            bindCourse();

            // A new course resets paging so the list is replaced from page 1.
            commentPage = 1;
            commentLoadMode = 1;
            loadComments();
        }
        else if (msg.what == RequestCodeG.PRAISE && 5 == (Integer) result.extras[0]) {
            // 操作结果: a comment's like. A like of the course goes on to the 喜欢 branch below.
            if (!result.isSuccess()) {
                showToast(result.message);
                return;
            }
            // extras[0] holds the action type; type 5 (kept by the branch's test) reloads the
            // comments from page 1.
            commentLoadMode = 1;
            commentPage = 1;
            loadComments();
        }
        else if (msg.what == RequestCodeG.POST_COMMENT) {
            // 发表评论: the comments reload from page 1, and that reply hides the wait dialog.
            if (!result.isSuccess()) {
                // Only the failure path hides the dialog here; on success the following COMMENTS
                // reply hides it.
                hideProgressDialog();
                showToast(result.message);
                return;
            }
            commentLoadMode = 1;
            commentPage = 1;
            loadComments();
        }
        else if (msg.what == RequestCodeG.COMMENTS) {
            // 评论列表

            if (!result.isSuccess()) {
                hideProgressDialog();
                // A failed load-more must still end the footer, or the spinner keeps running.
                if (commentLoadMode == 2) {
                    refreshLayout.finishLoadMore();
                }
                return;
            }

            hideProgressDialog();

            List beans = result.data;

            // Example: page 1 returns 10 rows and commentPage becomes 2; if page 2 comes back
            // empty, commentPage stays 2, so the next pull-up asks for page 2 again.
            if (beans != null && beans.size() != 0) {
                commentPage++;
            }

            if (commentLoadMode == 1) {
                comments.clear();
                comments.addAll(beans);
            } else if (commentLoadMode == 2) {
                comments.addAll(beans);
                refreshLayout.finishLoadMore();
            }

            commentAdapter.notifyDataSetChanged();
        }
        else if (msg.what == RequestCodeG.PRAISE) {
            // 喜欢
            hideProgressDialog();
            if(!result.isSuccess()){
                showToast(result.message);
                return;
            }

            // Reloading after a course like replaces the locally bumped count with the server's.
            presenter.loadCourseDetail(courseId);
        }
        else if (msg.what == RequestCodeG.COURSE_CONTENT) {
            // 课程视频地址
            hideProgressDialog();

            if (!result.isSuccess()) {
                showToast(result.message);
                return;
            }

            String code = result.code;

            // Only code "5" goes on to play; "2" opens the not-VIP dialog and any other code shows
            // the reply's message.
            if (code.equals("2")) {
                showNotVipDialog();
                return;
            } else if (!code.equals("5")) {
                showToast(result.message);
                return;
            }

            if (result.data.size() == 0) {
                showToast(result.message);
                return;
            }

            // The first data element's string form is used as the video URL.
            videoUrl = result.data.get(0).toString();
            if (TextUtils.isEmpty(videoUrl)) {
                showToast(result.message);
                return;
            }

            videoPlayer.setUp(videoUrl, 0 ,"");
            // The saved position is applied before start unless the video length is -1.
            if (course.getVideoLength() != -1) {
                videoPlayer.seekToInAdvance = course.getPosLocation();
            }
            setImage(course.getCover(), videoPlayer.thumbImageView, R.drawable.course_default_ic);
            // The player replaces the cover and play button, then starts.
            videoPlayer.setVisibility(View.VISIBLE);
            topView.setVisibility(View.GONE);
            videoPlayer.startVideo();
        }
        else if (msg.what == RequestCodeG.SHARE_URL) {
            // Every failure path clears sharing so the share button works again.
            if (!result.isSuccess() || result.data.size() == 0) {
                showToast(result.message);
                sharing = false;
                return;
            }

            ShareUrlBean shareUrlBean = (ShareUrlBean) result.data.get(0);

            if (null == shareUrlBean) {
                showToast(result.message);
                sharing = false;
                return;
            }

            shareUrl = shareUrlBean.getUrl();

            shareCourse();
            sharing = false;
        }
    }

    /**
     * Builds a two-button dialog from the not-VIP layout; its share button asks for a share URL,
     * and that reply goes through the same SHARE_URL branch that opens the share sheet.
     */
    private void showNotVipDialog() {
        final AlertDialog dlg;
        View dialogView = LayoutInflater.from(AppState.appContext).inflate(R.layout.hp_notvip_dialog
                , null);
        dlg = new AlertDialog.Builder(this).setView(dialogView).create();

        View cancel = dialogView.findViewById(R.id.notvip_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        View share = dialogView.findViewById(R.id.notvip_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.requestShareUrl(courseId, 1, 0, 0);
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * Does nothing when no share URL was returned; otherwise it fills a ShareBean from the bound
     * course, setting wxShareType and contentType to 1, and passes it to the inherited share.
     */
    private void shareCourse() {
        if (!TextUtils.isEmpty(shareUrl)) {
            ShareBean shareBean = new ShareBean();
            shareBean.contentId = courseId;
            shareBean.title = course.getTitile();
            shareBean.description = course.getIntroduction();
            shareBean.url = shareUrl;
            shareBean.imagePath = course.getCover();
            shareBean.wxShareType = 1;
            shareBean.contentType = 1;
            share(this, shareBean);
        }
    }

    /**
     * Reads course.getCourseRecommend() on every call, so after course is replaced, bindCourse's
     * notifyDataSetChanged rebuilds the row.
     */
    public class CourseRecommendAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater = LayoutInflater.from(CourseDetailActivity.this);

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindHolder((RecommendViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return course.getCourseRecommend().size();
        }

        public RecommendViewHolder createHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.hp_course_recommend_item, parent, false);
            RecommendViewHolder holder = new RecommendViewHolder(v);
            holder.coverImage = (ImageView) v.findViewById(R.id.id_index_gallery_item_image);
            holder.titleText = (TextView) v.findViewById(R.id.id_index_gallery_item_text);

            return holder;
        }

        public void bindHolder(RecommendViewHolder holder, int position) {
            final CourseBean.CourseRecommendBean recommend =
                    (CourseBean.CourseRecommendBean) course.getCourseRecommend().get(position);

            holder.titleText.setText(recommend.getTitle());
            // This reads the same list element as recommend above.
            setImage(((CourseBean.CourseRecommendBean) course.getCourseRecommend().get(position)).getCover(), holder.coverImage, R.drawable.activity_default_ic);
            holder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 1 opens another course detail and type 2 a special detail, both keyed
                    // by the same id getter; other types ignore the tap.
                    if (recommend.getType() == 1) {
                        Intent intent = new Intent(CourseDetailActivity.this,
                                CourseDetailActivity.class);
                        intent.putExtra("intent_key_course_id",
                                recommend.getCouserId());
                        startActivity(intent);
                    } else if (recommend.getType() == 2) {
                        Intent intent = new Intent(CourseDetailActivity.this,
                                SpecialDetailActivity.class);
                        intent.putExtra("intent_key_special_id",
                                recommend.getCouserId());
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * Just holds the cover and title views that createHolder looks up once per inflated item.
         */
        public class RecommendViewHolder extends RecyclerView.ViewHolder {
            ImageView coverImage;
            TextView titleText;

            public RecommendViewHolder(View v) {
                super(v);
            }
        }
    }
}
