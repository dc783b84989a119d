/*
 * Shows one activity, identified by the int extra "intent_activity_id_key". Each onResume requests
 * the detail through ContentApi, whose replies arrive at processResult via mUiHandler; a
 * successful reply replaces activityBean and calls bindData, which fills every view and refreshes
 * the cover pager. activityBean is the state shared by bindData, onClick, shareActivity and
 * CoverPagerAdapter. Sharing, applying or opening the group, chatting with the creator and liking
 * all require login, and otherwise send the user to goLogin. Sharing first fetches a share URL and
 * then calls shareActivity from processResult. onSystemMessage reloads the detail when a
 * dataStateUpdate names target 3 and this activity's id.
 */
package com.android.airayi.ui.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.api.AuthManager;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.bean.json.ActivityBean;
import com.android.airayi.bean.json.ShareBean;
import com.android.airayi.bean.json.ShareUrlBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.AvatarView;
import com.android.airayi.util.TimeUtils;
import com.im.beetle.bauhinia.GroupMessageActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动详情页
 */

public class ActivityDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private ViewPager viewPager;
    private TextView costTypeText;
    private TextView enterCountText;
    private ImageView praiseImage;
    private TextView praiseText;
    private TextView shareText;
    private AvatarView creatorAvatar;
    private TextView creatorNameText;
    private TextView creatorRoleText;
    private TextView creatorContentCountText;
    private TextView creatorChatButton;
    private TextView cityText;
    private TextView timeText;
    private TextView addressText;
    private TextView contentText;
    private Button applyButton;
    private CoverPagerAdapter coverAdapter;
    private TextView emptyView;

    /**
     * Stays 0 when the intent has no such extra; it is sent with every detail, apply, praise and
     * share request.
     */
    private int activityId;
    private ActivityBean activityBean  = new ActivityBean();
    private UserSession userManager = UserSession.getInstance();
    private ContentApi activityApi;

    /**
     * Maps a cover URL to the page view last built for it; instantiateCoverView fills it and
     * destroyItem drops entries.
     */
    private Map<String, View> coverViewCache;

    private String shareUrl;
    /**
     * Set when a share URL request is sent and cleared on every SHARE_URL result branch, so
     * repeated taps send only one request at a time.
     */
    private boolean shareInProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hp_activity_detail);
        activityApi = new ContentApi(mUiHandler);
        initViews();
        if (getIntent() != null) {
            activityId = getIntent().getIntExtra("intent_activity_id_key", 0);
        }
    }

    private void initViews() {
        backButton = get(R.id.activity_detail_return);
        titleText = get(R.id.hp_activity_title);
        emptyView = get(R.id.nullview);
        // Stays visible until the first ACTIVITY_DETAIL result hides it, whether that result
        // succeeded or failed.
        emptyView.setVisibility(View.VISIBLE);
        viewPager = get(R.id.viewPager);
        costTypeText = get(R.id.hp_activity_cost_type);
        enterCountText = get(R.id.hp_activity_enter_count);
        praiseImage = get(R.id.praise_img);
        praiseText = get(R.id.praise_text);
        shareText= get(R.id.share_text);
        creatorAvatar = get(R.id.hp_creater_avatar);
        creatorNameText = get(R.id.hp_creater_name);
        creatorRoleText = get(R.id.hp_creater_role1);
        creatorContentCountText = get(R.id.hp_creater_content_count);
        creatorChatButton = get(R.id.hp_creater_chat_btn);
        cityText = get(R.id.hp_activity_city);
        timeText = get(R.id.hp_activity_time);
        addressText = get(R.id.hp_activity_address);
        contentText = get(R.id.hp_activity_content);
        applyButton = get(R.id.hp_activity_apply);

        coverViewCache = new HashMap<>();
        coverAdapter = new CoverPagerAdapter();
        viewPager.setAdapter(coverAdapter);

        backButton.setOnClickListener(this);
        shareText.setOnClickListener(this);
        creatorChatButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        praiseText.setOnClickListener(this);
        praiseImage.setOnClickListener(this);

    }

    /**
     * Rebuilds every view from activityBean, so it is safe to call again after any local change
     * such as a like or an apply.
     */
    private void bindData() {
        titleText.setText(RichTextUtils.getInstance(this).parse(activityBean.getTitle()));
        costTypeText.setText(activityBean.getActivityCostType());
        enterCountText.setText(activityBean.getApplyCount() + "人报名");

        creatorNameText.setText(activityBean.getNickName());
        creatorContentCountText.setText(activityBean.getEnterCount() + "条内容");

        cityText.setText("城市：" + activityBean.getCity());
        // A start time of 0 shows only the label. The times are in seconds and are multiplied by
        // 1000 for TimeUtils; a range within one day shows the full start followed by "-HH:mm" of
        // the end, and a range over several days shows both in full.
        if (activityBean.getStartTime() == 0L) {
            timeText.setText("时间：");
        } else {
            if (TimeUtils.isSameDay(activityBean.getEndTime() * 1000L, activityBean.getStartTime() * 1000L)) {
                timeText.setText("时间：" + TimeUtils.formatTime(activityBean.getStartTime() * 1000L, "yyyy年MM月dd日 HH:mm") + "-" + TimeUtils.formatTime(activityBean.getEndTime() * 1000L, "HH:mm"));
            } else {
                timeText.setText("时间：" + TimeUtils.formatTime(activityBean.getStartTime() * 1000L, "yyyy年MM月dd日 HH:mm") + "-" + TimeUtils.formatTime(activityBean.getEndTime() * 1000L, "yyyy年MM月dd日 HH:mm"));

            }
        }
        addressText.setText("地址：" + activityBean.getAddress());
        contentText.setText(RichTextUtils.getInstance(this).parse(activityBean.getDetail()));

        creatorRoleText.setText(userManager.getRoleName(activityBean.getRole(), false, false));
        // The creator sees one button that opens the group, with like and chat hidden; everyone
        // else sees apply or group text depending on isIsApply, plus like and chat.
        if (activityBean.getUserId() == userManager.getUserId()) {
            applyButton.setText("进群互动");
            applyButton.setVisibility(View.VISIBLE);
            praiseImage.setVisibility(View.GONE);
            praiseText.setVisibility(View.GONE);
            creatorChatButton.setVisibility(View.GONE);

        } else {
            applyButton.setVisibility(View.VISIBLE);
            praiseImage.setVisibility(View.VISIBLE);
            praiseText.setVisibility(View.VISIBLE);
            creatorChatButton.setVisibility(View.VISIBLE);

            if (activityBean.isIsApply()) {
                applyButton.setText("已报名，进群互动");
            } else {
                applyButton.setText("我要报名");
            }
            praiseText.setText("" + activityBean.getLikesCount());
            if (activityBean.isIsLikes()) {
                // After a like, both like views stop taking clicks, so the same user cannot like
                // twice while isIsLikes stays true.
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
        }
        creatorAvatar.setUserInfo(activityBean.getUserId(), activityBean.isIsVip(), activityBean.getRole(), activityBean.getAvatarUrl());
        // Because getItemPosition returns POSITION_NONE, this rebuilds all cover pages from the
        // current bean.
        coverAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_detail_return:
                this.finish();
                break;
            case R.id.share_text:
                if (userManager.isLoggedIn()) {
                    if (shareInProgress) {
                        return;
                    }
                    shareInProgress = true;
                    // The request is sent only when no earlier share request is still waiting; the
                    // URL comes back as a SHARE_URL result.
                    activityApi.requestShareUrl(activityId, 3, 0, 0);
                } else {
                    userManager.goLogin(this);
                }
                break;
            case R.id.hp_activity_apply:
                if (userManager.isLoggedIn()) {
                    // Only a user who is neither the creator nor already applied sends an apply
                    // request. The creator and users who have applied open the group chat with the
                    // bean's group id and name.
                    if (!activityBean.isIsApply() && activityBean.getUserId() != userManager.getUserId()) {
                        showWaitProgressDialog();
                        activityApi.applyActivity(activityId);
                    } else {
                        Intent intent = new Intent(this, GroupMessageActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("group_id", activityBean.getGoupId());
                        intent.putExtra("group_name", activityBean.getGoupName());
                        startActivity(intent);
                    }
                } else {
                    userManager.goLogin(this);
                }
                break;
            case R.id.hp_creater_chat_btn:
                if (userManager.isLoggedIn()) {
                    userManager.openPeerChat(this, activityBean.getNickName(), activityBean.getUserId());
                } else {
                    userManager.goLogin(this);
                }
                break;
            case R.id.praise_img:
            case R.id.praise_text:
                if (userManager.isLoggedIn()) {
                    // The bean and views change before the request is sent, so the count rises at
                    // once; the PRAISE branch of processResult only reports failures.
                    activityBean.setIsLikes(true);
                    activityBean.setLikesCount(activityBean.getLikesCount() + 1);
                    bindData();
                    activityApi.sendPraise(activityId, 3);
                } else {
                    userManager.goLogin(this);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume after onCreate and on every later return to the screen, so
        // apply and like state are reloaded each time.
        showWaitProgressDialog();
        activityApi.loadActivityDetail(activityId);
    }

    @Override
    public void onSystemMessage(JSONObject jsonObject) {
        if ("dataStateUpdate".equals(jsonObject.getString("what"))) {
            JSONObject data = jsonObject.getJSONObject("data");
            int target = data.getInteger("target");
            int contentId = data.getInteger("id");
            // Refreshes silently, without the progress dialog, when a content update names this
            // activity.
            if (3 == target && activityId == contentId) {
                activityApi.loadActivityDetail(activityId);
            }
        }
    }

    @Override
    public void processResult(Message msg) {
        // The dialog is hidden for every result code, including share and praise, which never
        // showed it.
        ApiResult result = (ApiResult) msg.obj;
        hideProgressDialog();
        if (msg.what == RequestCodeG.ACTIVITY_DETAIL) {
            emptyView.setVisibility(View.GONE);
            if (result.isSuccess()) {
                // An empty list or a null first item leaves the previous bean and views unchanged.
                List<ActivityBean> activities = result.data;
                if (activities.size() == 0) {
                    return;
                }
                ActivityBean loaded = activities.get(0);
                if (loaded == null) {
                    return;
                }
                activityBean = loaded;

                bindData();
            } else {
                showToast(result.message);
            }
        } else if (msg.what == RequestCodeG.APPLY_ACTIVITY) {
            if (result.isSuccess()) {
                // Marks the apply locally, rebinds so the button reads as joined, then pushes the
                // activity detail as the group summary, or a fixed fallback text when the detail
                // is empty.
                activityBean.setIsApply(true);
                bindData();
                String summary=activityBean.getDetail();
                if(TextUtils.isEmpty(summary)){
                    summary="该群没有摘要信息";
                }
                AuthManager.getInstance().updateGroupSummary(activityBean.getGoupId(),summary);
            } else {
                showToast(result.message);
            }
        } else if (msg.what == RequestCodeG.PRAISE) {
            if (!result.isSuccess()) {
                showToast(result.message);
            }
        } else if (msg.what == RequestCodeG.SHARE_URL) {
            // Every branch clears shareInProgress, so a failed or empty result lets the user tap
            // share again.
            if (result.isSuccess() && result.data.size() != 0) {
                ShareUrlBean urlBean = (ShareUrlBean) result.data.get(0);
                if (urlBean == null) {
                    showToast(result.message);
                    shareInProgress = false;
                    return;
                }
                shareUrl = urlBean.getUrl();
                shareActivity();
                shareInProgress = false;
            } else {
                showToast(result.message);
                shareInProgress = false;
            }
        }
    }


    /**
     * 分享活动
     */
    private void shareActivity() {
        // Nothing is shared when the server gave an empty URL.
        if (!TextUtils.isEmpty(shareUrl)) {
            ShareBean shareBean = new ShareBean();
            shareBean.contentId = activityId;
            shareBean.title = activityBean.getTitle();
            shareBean.description = activityBean.getDetail();
            shareBean.url = shareUrl;
            // Uses the first cover as the share image when the activity has one.
            if (activityBean.getCover().size() > 0) {
                shareBean.imagePath = activityBean.getCover().get(0);
            }
            shareBean.wxShareType = 1;
            shareBean.contentType = 4;
            share(this, shareBean);
        }
    }

    /**
     * Pages one cover URL per position and reuses page views by URL through coverViewCache.
     */
    private class CoverPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(View container, int position) {
            return instantiateCoverView(container, position);
        }

        @Override
        public int getCount() {
            return activityBean.getCover().size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Removes the first map entry whose value is this view, so its URL no longer points at
            // a detached page.
            coverViewCache.values().remove(object);
            ((ViewPager) container).removeView((View) object);
        }

        public View instantiateCoverView(View container, final int position) {

            // A cached view already shown by another page is not reused, so two identical URLs in
            // one cover list get separate views.
            View cacheView = coverViewCache.get(activityBean.getCover().get(position));
            if (cacheView == null || cacheView.getParent() != null) {
                cacheView = getLayoutInflater().inflate(R.layout.activity_imgitem, null);

            }
            ImageView coverImg = cacheView.findViewById(R.id.hp_activity_img);
            setImage(activityBean.getCover().get(position), coverImg, R.drawable.course_default_ic);

            // Overwrites any entry for this URL, so with duplicate URLs only the latest view stays
            // cached.
            coverViewCache.put(activityBean.getCover().get(position), cacheView);

            ((ViewPager) container).addView(cacheView);

            return cacheView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed, so after bindData's notifyDataSetChanged old images
            // never stay on screen when the cover list changes.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
