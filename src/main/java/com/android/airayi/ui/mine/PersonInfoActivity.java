/*
 * Shows another user's profile, loaded by ServiceApi from the id in "intent_key_id", with avatar
 * preview, dialing, chat and a link to that user's learning list. onCreate binds the views before
 * asking for the detail, and processResult stores the first returned PersonInfoBean in personInfo
 * and renders it through showPersonInfo. Until that reply arrives personInfo is null, so the
 * avatar and call buttons do nothing and chat opens with an empty name. Which sections appear
 * depends on the user's role, and a platform staff role hides the evaluation and learning
 * sections.
 */
package com.android.airayi.ui.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.PersonInfoBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.find.LearnListActivity;
import com.android.airayi.ui.view.AYCircleImageView;
import com.android.airayi.util.ToastUtils;
import com.im.beetle.bauhinia.gallery.ui.GalleryUI;

import java.util.ArrayList;
import java.util.List;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView returnButton;
    private AYCircleImageView avatarView;
    private TextView nameView;
    private TextView roleView;
    private TextView infoView;
    private TextView organizationView;
    private TextView receiptCountView;
    private TextView serviceCountView;
    private RatingBar ratingBar;
    private TextView scoreView;
    private LinearLayout evaluateLayout;
    private TextView signView;
    private ImageView courseImageView;
    private TextView courseTitleView;
    private LinearLayout learnLayout;
    private TextView callView;
    private TextView chatView;

    /**
     * Defaults to 0 when the extra is absent; used for the detail request, the chat and the
     * learning list.
     */
    private long userId;
    /**
     * Set only by a successful reply that has data; the click handlers check it for null before
     * reading it.
     */
    private PersonInfoBean personInfo;
    private ServiceApi loader;
    private UserSession userManager;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.person_info);

        userId = getIntent().getLongExtra("intent_key_id", 0);
        // Views are bound before the request starts, so the reply always has views to render into.
        initViews();
        loader = new ServiceApi(this.mUiHandler);
        userManager = UserSession.getInstance();
        loader.loadUserDetail(userId);
    }

    private void initViews() {
        returnButton = get(R.id.return_img);
        returnButton.setOnClickListener(mExitListener);

        nameView = get(R.id.name);
        roleView = get(R.id.role);
        avatarView = get(R.id.avatar);
        infoView = get(R.id.info);
        organizationView = get(R.id.organization);
        receiptCountView = get(R.id.receipt_count);
        serviceCountView = get(R.id.service_count);
        ratingBar = get(R.id.service_ratingbar);
        scoreView = get(R.id.score);
        evaluateLayout = get(R.id.evaluate_layout);
        signView = get(R.id.sign);
        courseImageView = get(R.id.learn_course_img);
        courseTitleView = get(R.id.learn_title);
        learnLayout = get(R.id.learn_layout);
        callView = get(R.id.info_call);
        chatView = get(R.id.info_chat);

        avatarView.setOnClickListener(this);
        courseImageView.setOnClickListener(this);
        learnLayout.setOnClickListener(this);
        callView.setOnClickListener(this);
        chatView.setOnClickListener(this);
    }

    private void showPersonInfo(PersonInfoBean info) {
        // A null bean leaves every view at its layout default.
        if (info == null) {
            return;
        }

        setAvatar(info.AvatarUrl, avatarView);
        nameView.setText(info.NickName);
        roleView.setText(userManager.getRoleName(info.Role, info.IsAuth, info.IsBoss));

        // Gender 1 and 2 map to text and any other value leaves it empty; for example gender 0,
        // age 30 gives a line that begins with a space before "30岁".
        String genderStr = "";
        if (info.Gender == 1){
            genderStr = "男";
        } else if (info.Gender == 2){
            genderStr = "女";
        }
        infoView.setText(genderStr + " " + info.Age + "岁 " + info.Area);

        // An empty or null organization falls back to the string resource.
        organizationView.setText(TextUtils.isEmpty(info.Organization) ? getString(R.string.unkonwn_organization) : info.Organization);
        signView.setText(info.Sign);
        courseTitleView.setText(info.StudyCourseTitle);
        setImage(info.StudyCourseCove, courseImageView, R.drawable.course_default_ic);

        // Role 2 shows receive and service counts with stars only, role 1 hides the evaluation
        // block and keeps the learning block, and role 4 shows posted and transaction counts plus
        // the numeric score; any other role keeps the layout's default visibility.
        switch (info.Role) {
            case 2:
                evaluateLayout.setVisibility(View.VISIBLE);
                learnLayout.setVisibility(View.VISIBLE);
                receiptCountView.setText("接单" + info.ReciveOrderCount);
                serviceCountView.setText("服务" + info.ServiceOrderCount);
                ratingBar.setRating(info.Score);
                scoreView.setVisibility(View.GONE);
                break;
            case 1:
                evaluateLayout.setVisibility(View.GONE);
                learnLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                evaluateLayout.setVisibility(View.VISIBLE);
                learnLayout.setVisibility(View.GONE);
                receiptCountView.setText("发单" + info.FdCount);
                serviceCountView.setText("交易" + info.TransactionCount);
                ratingBar.setRating(info.Score);
                scoreView.setVisibility(View.VISIBLE);
                // Joining with "" turns the numeric score into text for setText.
                scoreView.setText("" + info.Score);
                break;
        }

        // Runs after the switch, so a staff role hides both blocks whatever the case above chose.
        if (UserSession.getInstance().isPlatformStaff(info.Role)) {
            evaluateLayout.setVisibility(View.GONE);
            learnLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar: {
                if (personInfo == null || TextUtils.isEmpty(personInfo.AvatarUrl)) {
                    break;
                }

                // The gallery takes a list; a one-element list with start index 0 shows just the
                // avatar.
                List<String> imgs = new ArrayList<String>();
                imgs.add(personInfo.AvatarUrl);

                // 加载大图
                GalleryUI.goToGalleryUI(this, imgs, 0);
                break;
            }
            case R.id.info_call: { //电话
                if (personInfo == null) {
                    break;
                }
                // The permission flag comes from the server reply; without it only a toast is
                // shown.
                if (personInfo.IsPowerPhone) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + personInfo.CallPhone));
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                } else {
                    ToastUtils.showCenterToast(PersonInfoActivity.this, "抱歉，您没有权限拨打当前联系人电话。");
                }
                break;
            }
            case R.id.info_chat: { //聊天
                // Chat opens even before the profile loads, with an empty display name; userId is
                // passed in both branches.
                if (personInfo == null || TextUtils.isEmpty(personInfo.NickName)) {
                    userManager.openPeerChat(PersonInfoActivity.this, "", userId);
                } else {
                    userManager.openPeerChat(PersonInfoActivity.this, personInfo.NickName, userId);
                }
                break;
            }
            case R.id.learn_course_img:
            case R.id.learn_layout: {
                // Needs no loaded profile, only userId, which is narrowed to int for this extra.
                Intent intent = new Intent(PersonInfoActivity.this, LearnListActivity.class);
                intent.putExtra("intent_key_id", (int) userId);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void processResult(Message message) {
        if (message.what == RequestCodeH.LOAD_USER_DETAIL) {
            ApiResult result = this.getModelResult(message, PersonInfoBean.class);

            // A successful reply without data leaves the screen unfilled and shows no message.
            if (result.isSuccess()) {
                if (result.hasData()) {
                    personInfo = (PersonInfoBean) result.getFirstData();
                    showPersonInfo(personInfo);
                }
            } else {
                this.showToast(result.message);
            }
        }
    }
}
