/*
 * Shows one user's resume on a shared screen. On creation it reads the display mode and the target
 * user id from the launching intent and builds a ServiceApi whose replies arrive through
 * mUiHandler into processResult. A subclass must call setContentView, then initViews, then
 * bindListeners, and must call fillData only after resumeBean has been replaced by a loaded one.
 * The mode only decides whether the bottom call and message bar shows. The two counter views are
 * public so each subclass writes its own numbers and labels.
 */
package com.android.airayi.ui.mine.resume;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.bean.json.ResumeBean;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.UserSession;
import com.android.airayi.util.UiUtils;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.AvatarView;
import com.android.airayi.ui.view.TitleLayout;

public class ResumeBaseActivity extends BaseActivity implements View.OnClickListener {
    private TitleLayout titleLayout;
    private AvatarView avatarView;
    private TextView nameView, sexView, ageView, cityView, roleView, organizationView, scoreView, signView;
    /**
     * Left empty by fillData, so a subclass fills these after calling super.fillData, as
     * ServiceResumeActivity does.
     */
    public TextView orderCountView, orderCountTextView, serviceCountView, serviceCountTextView;
    private RatingBar ratingBar;
    private LinearLayout photoLayout, bottomLayout;
    private LinearLayout servicePhotoLayout;
    private LinearLayout callLayout, sendMmsLayout;
    private TextView photoCountView;
    private ImageView photo1View, photo2View, photo3View;
    private String intentType;

    public long otherId;
    public ServiceApi presenter;
    /**
     * Starts as an empty bean, so the field is never null before a response replaces it.
     */
    public ResumeBean resumeBean = new ResumeBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding the presenter to mUiHandler is what routes each request's result back to
        // processResult.
        presenter = new ServiceApi(mUiHandler);
        intentType = getIntent().getStringExtra("intent_key_type");
        // With no id extra, the default is the signed-in user's own id, so the screen shows the
        // viewer's own resume.
        otherId = getIntent().getLongExtra("intent_key_otherid", UserSession.getInstance().getUserId());
    }

    public void initViews() {
        titleLayout = get(R.id.title_layout);
        // Every subclass's title option gets this text; bindListeners then sends its clicks to
        // onClick.
        titleLayout.getOptionTextView().setText("分享");
        avatarView = get(R.id.resume_avatar);
        avatarView.setBorderColorRes(R.color.white);
        avatarView.setBorderWidth(UiUtils.dpToPx(this, 1));
        // A null listener keeps the avatar from reacting to taps on this screen.
        avatarView.setOnClickListener(null);
        nameView = get(R.id.resume_name);
        sexView = get(R.id.resume_sex);
        ageView = get(R.id.resume_age);
        cityView = get(R.id.resume_city);
        roleView = get(R.id.resume_role);
        organizationView = get(R.id.resume_organization);
        orderCountView = get(R.id.resume_ordercount);
        orderCountTextView = get(R.id.resume_ordercount_text);
        serviceCountView = get(R.id.resume_servicecount);
        serviceCountTextView = get(R.id.resume_servicecount_text);
        scoreView = get(R.id.resume_score);
        ratingBar = get(R.id.resume_ratingbar);
        signView = get(R.id.sign_text);
        servicePhotoLayout = get(R.id.service_photo_layout);
        photoCountView = get(R.id.resume_photo_count);
        photoLayout = get(R.id.resume_photo_layout);
        photo1View = get(R.id.photo1);
        photo2View = get(R.id.photo2);
        photo3View = get(R.id.photo3);
        bottomLayout = get(R.id.bottom_layout);
        callLayout = get(R.id.call_layout);
        sendMmsLayout = get(R.id.sendmms_layout);
        // Hides the call and message bar for one's own resume and shows it for another user; any
        // other mode leaves the visibility set by the layout.
        if (intentType.equals("intent_type_oneself")) {
            bottomLayout.setVisibility(View.GONE);

        } else if (intentType.equals("intent_type_other")) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    public void bindListeners() {
        titleLayout.getOptionTextView().setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        callLayout.setOnClickListener(this);
        sendMmsLayout.setOnClickListener(this);
    }

    /**
     * Reads everything from resumeBean and its UserInfo, so call it only after a loaded bean has
     * been assigned.
     */
    public void fillData() {
        ResumeBean.UserInfoBean userInfo = resumeBean.UserInfo;
        setAvatar(userInfo.AvatarUrl, avatarView.getAvatarView());
        avatarView.setUserInfo(userInfo.Id, userInfo.IsVip, userInfo.Role, userInfo.AvatarUrl);
        nameView.setText(userInfo.NickName);
        // Gender code 2 picks the first label; every other value, including an unset 0, picks the
        // second.
        sexView.setText(userInfo.Gender == 2 ? "女" : "男");
        ageView.setText(userInfo.Age + "");
        cityView.setText(userInfo.City);
        roleView.setText(UserSession.getInstance().getRoleName(userInfo.Role, false, false));
        organizationView.setText(userInfo.Organization);
        signView.setText(userInfo.Sign);
        scoreView.setText(resumeBean.EvaluateScore + "");
        // The same score feeds both the number text and the star bar.
        ratingBar.setRating(resumeBean.EvaluateScore);
        // A null or empty image array hides the whole service photo section.
        if (resumeBean.ServiceImg != null && resumeBean.ServiceImg.length != 0) {
            servicePhotoLayout.setVisibility(View.VISIBLE);
            // The label shows the total count even though at most three thumbnails are filled
            // below.
            photoCountView.setText("服务照片（" + resumeBean.ServiceImg.length + "）");
            setImage(resumeBean.ServiceImg[0], photo1View, R.drawable.course_default_ic);
            // Only the first three images get thumbnails; with five images the label says 5 and
            // photo1 to photo3 show images 0 to 2.
            if (resumeBean.ServiceImg.length >= 2)
                setImage(resumeBean.ServiceImg[1], photo2View, R.drawable.course_default_ic);
            if (resumeBean.ServiceImg.length >= 3)
                setImage(resumeBean.ServiceImg[2], photo3View, R.drawable.course_default_ic);
        } else {
            servicePhotoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    /**
     * Does nothing here; ServiceResumeActivity overrides it to handle the resume load.
     */
    @Override
    public void processResult(Message msg) {

    }
}
