/*
 * Shows the details of one activity. The activity id comes from the launching intent, the details
 * are fetched again on every resume, and the views are filled from the returned ActivityBean.
 * Requests go out through ActivityRequester, and processResult sorts the replies by request code.
 * It updates the shared activity field and calls bindData again, which redraws every view from
 * that field. Local changes such as applying or liking are made on the field first and then
 * redrawn. A ViewPager shows the cover images, with page views cached by cover URL.
 */
package com.android.airayi.ui.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.bean.json.ActivityBean;
import com.android.airayi.bean.json.ShareUrlBean;
import com.android.airayi.net.ApiResult;
import com.android.airayi.logic.ActivityRequester;
import com.android.airayi.logic.UserManager;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.util.DateUtil;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.message.GroupMessageManager;
import com.android.airayi.ui.view.AYCircleImageView;
import com.beetle.bauhinia.GroupMessageActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HPActivityDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView returnButton;
    private TextView titleView;
    private TextView emptyView;
    private ViewPager viewPager;
    private TextView costTypeView;
    private TextView enterCountView;
    private ImageView praiseImage;
    private TextView praiseText;
    private TextView shareText;
    private AYCircleImageView createrAvatar;
    private TextView createrName;
    private TextView createrRole;
    private TextView createrContentCount;
    private Button createrChatButton;
    private TextView cityView;
    private TextView timeView;
    private TextView addressView;
    private TextView contentView;
    private Button applyButton;

    private ActivityRequester activityRequester;
    private UserManager userHelper;
    private int activityId;
    /**
     * Replaced by the first item of each successful, non-empty detail reply. The click handlers
     * and the pager adapter both read this field directly.
     */
    private ActivityBean activity = new ActivityBean();
    /**
     * Maps a cover URL to its page view. Only views of live pages stay here, because destroyItem
     * removes their entries.
     */
    private Map<String, View> itemViewCache;
    private ImagePagerAdapter pagerAdapter;
    private String shareImage;
    /**
     * Set from a successful share-URL reply and read right away by shareActivity.
     */
    private String shareUrl;
    /**
     * The page count follows the current activity's cover list, so calling notifyDataSetChanged
     * after activity is replaced resizes the pager.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(View collection, int position) {
            return createItemView(collection, position);
        }


        @Override
        public int getCount() {
            return activity.getCover().size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager destroy and rebuild every page on
            // notifyDataSetChanged. Covers of a newly loaded activity therefore replace the old
            // images even when the count is unchanged.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // values().remove drops the first mapping whose value is this view. If a duplicate URL
            // had already overwritten that key, nothing matches and only the detach below takes
            // effect.
            itemViewCache.values().remove(object);
            ((ViewPager) container).removeView((View) object);
        }

        public View createItemView(View parent, int position) {
            // Page views are cached by cover URL. A cached view already shown by another page is
            // not reused, so two identical URLs in one cover list get separate views.
            View newView = itemViewCache.get(activity.getCover().get(position));
            if (newView == null || newView.getParent() != null) {
                LayoutInflater inflater = getLayoutInflater();
                newView = inflater.inflate(R.layout.activity_imgitem, null);
            }
            ImageView imageView = (ImageView) newView.findViewById(R.id.hp_activity_img);
            setImage(activity.getCover().get(position), imageView, R.drawable.course_default_ic);
            // put overwrites any earlier mapping for the same URL, so with duplicate URLs only the
            // most recently built view stays keyed.
            itemViewCache.put(activity.getCover().get(position), newView);

            ((ViewPager) parent).addView(newView);
            return newView;
        }
    }

    public HPActivityDetailActivity() {
        // The UserManager singleton is fetched in the constructor, so it is ready before onCreate
        // and every later callback.
        userHelper = UserManager.getInstance();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.hp_activity_detail);
        // The requester is given the UI handler. processResult reads the request code from
        // msg.what and the ApiResult from msg.obj.
        activityRequester = new ActivityRequester(mUiHandler);
        initViews();
        if (getIntent() != null) {
            // Falls back to 0 when the extra is missing. onResume, which runs after onCreate,
            // fetches with whatever id is stored here.
            activityId = getIntent().getIntExtra("intent_activity_id_key", 0);
        }
    }

    private void initViews() {
        returnButton = (ImageView) get(R.id.activity_detail_return);
        titleView = (TextView) get(R.id.hp_activity_title);
        emptyView = (TextView) get(R.id.nullview);
        // Stays visible until the first detail reply arrives; processResult hides it whether or
        // not that reply succeeds.
        emptyView.setVisibility(View.VISIBLE);
        viewPager = (ViewPager) get(R.id.viewPager);
        costTypeView = (TextView) get(R.id.hp_activity_cost_type);
        enterCountView = (TextView) get(R.id.hp_activity_enter_count);

        praiseImage = (ImageView) get(R.id.praise_img);
        praiseText = (TextView) get(R.id.praise_text);
        shareText = (TextView) get(R.id.share_text);
        createrAvatar = (AYCircleImageView) get(R.id.hp_creater_avatar);
        createrName = (TextView) get(R.id.hp_creater_name);
        createrRole = (TextView) get(R.id.hp_creater_role);
        createrContentCount = (TextView) get(R.id.hp_creater_content_count);
        createrChatButton = (Button) get(R.id.hp_creater_chat_btn);
        cityView = (TextView) get(R.id.hp_activity_city);
        timeView = (TextView) get(R.id.hp_activity_time);
        addressView = (TextView) get(R.id.hp_activity_address);
        contentView = (TextView) get(R.id.hp_activity_content);
        applyButton = (Button) get(R.id.hp_activity_apply);
        itemViewCache = new HashMap<>();
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        returnButton.setOnClickListener(this);
        shareText.setOnClickListener(this);
        createrChatButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        praiseText.setOnClickListener(this);
        praiseImage.setOnClickListener(this);
        createrAvatar.setOnClickListener(this);
    }

    private void bindData() {
        titleView.setText(activity.getTitle());
        costTypeView.setText(activity.getActivityCostType());
        // The count gets a fixed suffix, so an apply count of 12 is shown as "12人报名".
        enterCountView.setText(activity.getApplyCount() + "人报名");
        createrName.setText(activity.getNickName());
        createrContentCount.setText(activity.getEnterCount() + "条内容");
        cityView.setText("城市：" + activity.getCity());
        // A start time of 0 leaves only the label. Times are in seconds, and the 1000L factor
        // makes each product a long in milliseconds, for example 3600 becomes 3600000.
        if (activity.getStartTime() == 0) {
            timeView.setText("时间：");
        } else if (DateUtil.isSameDay(activity.getEndTime() * 1000L, activity.getStartTime() * 1000L)) {
            timeView.setText("时间：" + DateUtil.format(activity.getStartTime() * 1000L, "yyyy年MM月dd日 HH:mm") + "-" + DateUtil
                    .format(activity.getEndTime() * 1000L, "HH:mm"));
        } else {
            timeView.setText("时间：" + DateUtil.format(activity.getStartTime() * 1000L, "yyyy年MM月dd日 HH:mm") + "-" + DateUtil
                    .format(activity.getEndTime() * 1000L, "yyyy年MM月dd日 HH:mm"));
        }
        addressView.setText("地址：" + activity.getAddress());
        contentView.setText((activity.getDetail()));
        createrRole.setText(userHelper.getRoleName(activity.getRole()));
        //当前用户是活动创建者时,按钮用于进群互动,不显示点赞和私聊
        if (activity.getUserId() == userHelper.getUserId()) {
            applyButton.setText("进群互动");
            applyButton.setVisibility(View.VISIBLE);
            praiseImage.setVisibility(View.GONE);
            praiseText.setVisibility(View.GONE);
            createrChatButton.setVisibility(View.GONE);
        } else {
            applyButton.setVisibility(View.VISIBLE);
            praiseImage.setVisibility(View.VISIBLE);
            praiseText.setVisibility(View.VISIBLE);
            createrChatButton.setVisibility(View.VISIBLE);
            // onClick uses the same isIsApply flag to decide between opening the group chat and
            // sending an apply request.
            if (activity.isIsApply()) {
                applyButton.setText("已报名，进群互动");
            } else {
                applyButton.setText("我要报名");
            }
            // The count is turned into a string, because setText with an int would be taken as a
            // string resource id.
            praiseText.setText("" + activity.getLikesCount());
            if (activity.isIsLikes()) {
                //设置点赞按钮状态为不可点状态
                praiseImage.setClickable(false);
                praiseText.setClickable(false);
                praiseImage.setImageResource(R.drawable.hp_praise_checked);
                praiseText.setTextColor(getResources().getColor(R.color.theme_color));
            } else {
                //设置点赞按钮状态为可点击状态
                praiseImage.setClickable(true);
                praiseText.setClickable(true);
                praiseImage.setImageResource(R.drawable.hp_detail_praise_normal);
                praiseText.setTextColor(getResources().getColor(R.color.black_3));
            }
        }
        setAvatar(activity.getAvatarUrl(), createrAvatar);
        // Combined with POSITION_NONE, this rebuilds the cover pages for the current activity.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_detail_return:
                finish();
                break;
            case R.id.hp_activity_apply:
                if (!userHelper.isLoggedIn()) {
                    userHelper.startLogin(HPActivityDetailActivity.this);
                } else {
                    // The creator, or a user who has already applied, goes to the group chat;
                    // anyone else sends an apply request, whose progress dialog is closed in
                    // processResult.
                    if (activity.isIsApply() || activity.getUserId() == userHelper.getUserId()) {
                        Intent intent = new Intent(this, GroupMessageActivity.class);
                        // NEW_TASK allows starting outside an existing task. CLEAR_TOP reuses an
                        // existing chat screen in the task and finishes any screens above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("group_id", activity.getGoupId());
                        intent.putExtra("group_name", activity.getGoupName());
                        startActivity(intent);
                    } else {
                        showWaitProgressDialog();
                        activityRequester.applyActivity(activityId);
                    }
                }
                break;
            case R.id.hp_creater_avatar:
                if (!userHelper.isLoggedIn()) {
                    userHelper.startLogin(this);
                } else {
                    userHelper.openUserHome(this, activity.getUserId(), activity.getRole());
                }
                break;
            case R.id.hp_creater_chat_btn:
                if (!userHelper.isLoggedIn()) {
                    userHelper.startLogin(this);
                } else {
                    userHelper.startChat(this, activity.getNickName(), activity.getUserId());
                }
                break;
            case R.id.praise_img:
            case R.id.praise_text:
                if (!userHelper.isLoggedIn()) {
                    userHelper.startLogin(this);
                } else {
                    // The like is shown locally before the request is sent. bindData then makes
                    // the like views unclickable, so a second tap is ignored.
                    activity.setIsLikes(true);
                    activity.setLikesCount(activity.getLikesCount() + 1);
                    bindData();
                    // The same constant 3 is sent here and with the share request, and
                    // onSystemMessage checks it as the target.
                    activityRequester.praise(activityId, 3);
                }
                break;
            case R.id.share_text:
                if (!userHelper.isLoggedIn()) {
                    userHelper.startLogin(this);
                } else {
                    activityRequester.getShareUrl(activityId, 3, 0, 0);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showWaitProgressDialog();
        // Runs on the first start and each time the screen returns to the front, so the apply and
        // like state is reloaded from the server.
        activityRequester.getActivityDetail(activityId);
    }

    @Override
    public void onSystemMessage(JSONObject msg) {
        String what = msg.getString("what");
        if ("dataStateUpdate".equals(what)) {
            JSONObject jo = msg.getJSONObject("data");
            int target = jo.getInteger("target");
            int id = jo.getInteger("id");
            if (3 == target && activityId == id) {
                activityRequester.getActivityDetail(activityId);
            }
        }
    }

    @Override
    public void processResult(Message msg) {
        ApiResult result = (ApiResult) msg.obj;
        // Called for every reply, including praise and share replies, which never opened a dialog.
        hideProgressDialog();
        if (msg.what == RequestCodeG.ACTIVITY_DETAIL) {
            emptyView.setVisibility(View.GONE);
            if (!result.isSuccess()) {
                showToast(result.message);
            } else {
                List l = result.list;
                // An empty list keeps the previous activity and leaves the views as they are.
                if (l.size() == 0) {
                    return;
                }
                activity = (ActivityBean) l.get(0);
                if (activity != null) {
                    bindData();
                }
            }
        } else if (msg.what == RequestCodeG.APPLY_ACTIVITY) {
            if (!result.isSuccess()) {
                showToast(result.message);
            } else {
                // On success the activity is marked as applied and redrawn, which switches the
                // button label. The group is then registered, using the detail text as its
                // description or a fixed placeholder when that text is empty.
                activity.setIsApply(true);
                bindData();
                String des = activity.getDetail();
                if (TextUtils.isEmpty(des)) {
                    des = "该群没有摘要信息";
                }
                GroupMessageManager.getInstance().addGroup(activity.getGoupId(), des);
            }
        } else if (msg.what == RequestCodeG.PRAISE) {
            // A successful like changes nothing further, because the count and state were already
            // updated in onClick.
            if (!result.isSuccess()) {
                showToast(result.message);
            }
        } else if (msg.what == RequestCodeG.SHARE_URL) {
            List<ShareUrlBean> beanList = result.list;
            // A URL is taken from the first item only when the call succeeded and the list is
            // non-empty. A failure, an empty list or a null first item each show the server
            // message instead.
            if (result.isSuccess() && beanList.size() != 0) {
                ShareUrlBean share = beanList.get(0);
                if (share == null) {
                    showToast(result.message);
                } else {
                    shareUrl = share.getUrl();
                    shareActivity();
                }
            } else {
                showToast(result.message);
            }
        }
    }

    private void shareActivity() {
        // Sharing is skipped when the returned URL is null or empty.
        if (!TextUtils.isEmpty(shareUrl)) {
            share(activity.getTitle(), activity.getDetail(), shareImage,
                    shareUrl, 1);
        }
    }
}
