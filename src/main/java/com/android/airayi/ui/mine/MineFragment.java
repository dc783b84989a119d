/*
 * Renders the "mine" tab: a profile header and a set of entry views whose visibility depends on
 * the signed-in user's role, authorization and boss flag. initViews records, for each
 * role-dependent view, the stage numbers in which it appears. refreshView then picks one stage
 * from UserSession, and setEntryVisibility shows or hides every recorded view for that stage. The
 * three API controllers send their replies as Messages to processResult, which writes the data
 * into AppState.prefs and calls refreshView to read it back. Changing the avatar runs in a fixed
 * order: picker result, cover upload, then profile update, with the new URL held in avatarUrl
 * between steps.
 */
package com.android.airayi.ui.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.api.ActivityApi;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.AuthApi;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeE;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.GetMySelfBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.system.ImageConfig;
import com.android.airayi.ui.base.BaseFragment;
import com.android.airayi.ui.mine.auth.AyiExamineActivity;
import com.android.airayi.ui.mine.auth.CheckAuthActivity;
import com.android.airayi.ui.mine.auth.MineAuthActivity;
import com.android.airayi.ui.mine.auth.ServierExamineActivity;
import com.android.airayi.ui.mine.resume.EditAyiResumeActivity;
import com.android.airayi.ui.mine.info.EditPersonalInfoActivity;
import com.android.airayi.ui.mine.statistics.StatisticsActivity;
import com.android.airayi.ui.mine.wallet.WalletActivity;
import com.android.airayi.ui.mine.website.MyWebsiteActivity;
import com.android.airayi.ui.mine.website.WebsitePreviewActivity;
import com.android.airayi.ui.view.AvatarView;
import com.android.airayi.util.TimeUtils;
import com.android.airayi.util.UiUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "d";

    /**
     * Maps each role-dependent view to the stages in which it is visible. refreshView uses these
     * stages: 0 guest, 1 platform staff, 2 authorized aunt, 3 patriarch, 4 service teacher without
     * the boss flag, 5 boss, 6 unauthorized aunt. A view that is not in the map keeps the
     * visibility set by its layout. A view mapped to an empty array is hidden in every stage.
     */
    private HashMap<View, int[]> visibilityMap = new HashMap<>();

    /**
     * Keeps the examine badge in step with the "apply.auth.count" preference and ignores every
     * other key. It is registered in onResume and unregistered in onPause, so a change made while
     * paused is picked up by refreshView on the next resume.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("apply.auth.count".equals(key)) {
                boolean value = sharedPreferences.getBoolean(key, false);
                if (value) {
                    examineBadge.setVisibility(View.VISIBLE);
                } else {
                    examineBadge.setVisibility(View.GONE);
                }
            }
        }
    };

    private LinearLayout learnLayout;

    private LinearLayout scheduleLayout;

    private LinearLayout courseLayout;
    private LinearLayout postLayout;
    private LinearLayout activityLayout;
    private ImageView examineBadge;

    private LinearLayout hatchLayout;
    private LinearLayout examineLayout;
    private LinearLayout orderLayout;
    private LinearLayout walletLayout;
    private LinearLayout prenticeLayout;
    private LinearLayout myAuntLayout;
    private LinearLayout changeCoachLayout;
    private View checkCreditLayout;

    private LinearLayout insuranceLayout;
    private LinearLayout auntManualLayout;
    private LinearLayout faqLayout;
    private LinearLayout aboutLayout;
    private LinearLayout settingLayout;

    private LinearLayout vipLayout;

    private LinearLayout infoLayout;
    private AvatarView avatarView;
    private View loginButton;
    private TextView nameText;
    private TextView roleText;
    private TextView organizationText;

    private TextView vipEndDateText;

    private View leftTopButton;
    private ImageView leftTopIcon;
    private TextView leftTopText;
    private View rightTopButton;
    private ImageView rightTopIcon;
    private TextView rightTopText;

    /**
     * Loads and saves the user's own profile. Its replies reach processResult as LOAD_MYSELF and
     * UPDATE_PROFILE.
     */
    private ServiceApi profileController;

    /**
     * In this fragment it is used only for the avatar upload, whose reply is UPLOAD_COVER.
     */
    private ActivityApi uploadController;

    private UserSession accountManager;

    private AuthApi authApi;

    private ImageView skillCertIcon;

    /**
     * Local path of the cropped avatar image chosen in the picker. It is set in onActivityResult
     * just before the upload starts.
     */
    private String avatarCropPath;

    /**
     * Server URL of the uploaded avatar. It is set when UPLOAD_COVER succeeds and copied into
     * prefs only when UPDATE_PROFILE succeeds.
     */
    private String avatarUrl;

    private RadioGroup orderRadioGroup;
    private View ayiOrderAvailableLayout;
    /**
     * The checked-change listener compares the checked id against these two ids to decide the new
     * receive status.
     */
    private final int orderAvailableId = R.id.order_available;
    private final int orderNotAvailableId = R.id.order_not_available;
    private TextView auntOrderDescText;

    private View centerButtonContainer;

    private TextView orderCountText;


    /**
     * 老板
     */
    private LinearLayout checkAuthLayout;
    private LinearLayout statisticsLayout;
    private View officialWebsiteLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mine_main, container, false);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each controller is given uiHandler, so its replies come back as Messages that
        // processResult dispatches by request code.
        profileController = new ServiceApi(uiHandler);

        uploadController = new ActivityApi(uiHandler);

        accountManager = UserSession.getInstance();

        authApi = new AuthApi(uiHandler);

        // initViews must run before refreshView, because refreshView returns early while
        // infoLayout is still null.
        initViews();

        refreshView();
    }

    /**
     * Looks up every view, records the stage lists in visibilityMap and makes this fragment the
     * click listener for each entry. onClick then dispatches on the view id.
     */
    private void initViews() {
        infoLayout = (LinearLayout) findView(R.id.info_layout);
        visibilityMap.put(infoLayout, new int[]{
                2, 6, 3, 1, 4, 5
        });

        nameText = (TextView) findView(R.id.name);
        roleText = (TextView) findView(R.id.role);
        organizationText = (TextView) findView(R.id.organization);
        visibilityMap.put(organizationText, new int[]{
                2, 6, 3, 4, 5
        });
        examineBadge = (ImageView) findView(R.id.examine_count);
        orderCountText = (TextView) findView(R.id.order_count);
        loginButton = findView(R.id.loginbtn);
        visibilityMap.put(loginButton, new int[]{
                0,
        });

        avatarView = (AvatarView) findView(R.id.avatar);

        // The avatar gets a white border 1 dp wide, converted to pixels for the current display
        // density.
        avatarView.setBorderColorRes(R.color.white);
        avatarView.setBorderWidth(UiUtils.dpToPx(getActivity(), 1));
        visibilityMap.put(avatarView, new int[]{
                2, 6, 3, 1, 4, 5
        });
        skillCertIcon = (ImageView) findView(R.id.mine_skill_certification);
        visibilityMap.put(skillCertIcon, new int[]{
                3, 6
        });

        // The static skill-certification image is loaded through Glide with the application
        // context, with all versions cached on disk.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(getActivity().getApplicationContext()).load(R.drawable.skill_img).apply(requestOptions).into(skillCertIcon);

        checkAuthLayout = (LinearLayout) findView(R.id.mine_check_auth);
        visibilityMap.put(checkAuthLayout, new int[]{5});

        statisticsLayout = (LinearLayout) findView(R.id.mine_statistics);
        visibilityMap.put(statisticsLayout, new int[]{5});

        officialWebsiteLayout = findView(R.id.mine_official_website);
        visibilityMap.put(officialWebsiteLayout, new int[]{5});

        View bossDivider = findView(R.id.mine_divider_boss);
        visibilityMap.put(bossDivider, new int[]{5});

        examineLayout = (LinearLayout) findView(R.id.mine_examine);
        visibilityMap.put(examineLayout, new int[]{
                4, 5
        });

        // An empty stage list means setEntryVisibility hides this entry in every stage.
        scheduleLayout = (LinearLayout) findView(R.id.mine_schedule);
        visibilityMap.put(scheduleLayout, new int[]{

        });

        orderLayout = (LinearLayout) findView(R.id.mine_order);
        visibilityMap.put(orderLayout, new int[]{
                1, 5, 4, 2, 6, 3
        });

        hatchLayout = (LinearLayout) findView(R.id.mine_hatch);
        visibilityMap.put(hatchLayout, new int[]{
                1
        });

        // The wallet entry has no visibilityMap entry, so setEntryVisibility never changes its
        // visibility.
        walletLayout = (LinearLayout) findView(R.id.mine_wallet);


        prenticeLayout = (LinearLayout) findView(R.id.mine_prentice);
        visibilityMap.put(prenticeLayout, new int[]{
                5, 4, 2
        });

        myAuntLayout = (LinearLayout) findView(R.id.mine_my_aunt);
        visibilityMap.put(myAuntLayout, new int[]{
                5, 4
        });

        changeCoachLayout = (LinearLayout) findView(R.id.mine_change_coach);
        visibilityMap.put(changeCoachLayout, new int[]{

        });

        // Like the wallet, these entries are not in visibilityMap and keep the visibility set by
        // the layout. The credit check entry is the only exception and is limited to stages 4 and
        // 5.
        postLayout = (LinearLayout) findView(R.id.mine_post);
        activityLayout = (LinearLayout) findView(R.id.mine_activity);
        courseLayout = (LinearLayout) findView(R.id.mine_course);
        learnLayout = (LinearLayout) findView(R.id.mine_learn);
        vipLayout = (LinearLayout) findView(R.id.mine_vip);
        checkCreditLayout = findView(R.id.mine_check_credit);
        visibilityMap.put(checkCreditLayout, new int[]{5, 4});
        insuranceLayout = (LinearLayout) findView(R.id.mine_insurence);

        auntManualLayout = (LinearLayout) findView(R.id.mine_aunt_manual);
        faqLayout = (LinearLayout) findView(R.id.mine_faq);
        aboutLayout = (LinearLayout) findView(R.id.mine_about);
        settingLayout = (LinearLayout) findView(R.id.mine_setting);
        vipEndDateText = (TextView) findView(R.id.vip_enddate);

        leftTopButton = findView(R.id.mine_left_top_btn);
        // Visible only in stages 2, 3 and 6. Its icon and text are set per stage by
        // setCoachTopButton or setUpCostTopButton, and showAuntState hides it again for stage 3.
        visibilityMap.put(leftTopButton, new int[]{3, 2, 6});
        leftTopIcon = (ImageView) leftTopButton.findViewById(R.id.mine_top_btn_icon);
        leftTopText = (TextView) leftTopButton.findViewById(R.id.mine_top_btn_text);
        rightTopButton = findView(R.id.mine_right_top_btn);
        visibilityMap.put(rightTopButton, new int[]{
                5, 4, 3, 2, 6
        });
        rightTopIcon = (ImageView) rightTopButton.findViewById(R.id.mine_top_btn_icon);
        rightTopText = (TextView) rightTopButton.findViewById(R.id.mine_top_btn_text);

        // The receive-order toggle and its description are shown only in stage 2, which is the
        // same case that initOrderRadioGroup requires before it configures them.
        ayiOrderAvailableLayout = findView(R.id.ayi_order_available_ll);
        visibilityMap.put(ayiOrderAvailableLayout, new int[]{2});
        auntOrderDescText = (TextView) findView(R.id.aunt_order_available_desc);
        visibilityMap.put(auntOrderDescText, new int[]{2});

        centerButtonContainer = findView(R.id.mine_center_btn_container);
        visibilityMap.put(centerButtonContainer, new int[]{2, 6, 3});

        avatarView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        skillCertIcon.setOnClickListener(this);
        hatchLayout.setOnClickListener(this);
        examineLayout.setOnClickListener(this);
        insuranceLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        prenticeLayout.setOnClickListener(this);
        activityLayout.setOnClickListener(this);
        courseLayout.setOnClickListener(this);
        learnLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        postLayout.setOnClickListener(this);
        auntManualLayout.setOnClickListener(this);
        faqLayout.setOnClickListener(this);
        leftTopButton.setOnClickListener(this);
        rightTopButton.setOnClickListener(this);
        scheduleLayout.setOnClickListener(this);
        myAuntLayout.setOnClickListener(this);
        checkAuthLayout.setOnClickListener(this);
        officialWebsiteLayout.setOnClickListener(this);
        checkCreditLayout.setOnClickListener(this);
        statisticsLayout.setOnClickListener(this);

        // The toggle is configured again at the end of refreshView and after each login or logout,
        // since role and authorization can change at those points.
        initOrderRadioGroup();
    }

    /**
     * Only the order toggle is reconfigured here. The rest of the screen waits for the next
     * refreshView.
     */
    @Override
    public void onLogin(int role) {
        super.onLogin(role);
        initOrderRadioGroup();
    }

    @Override
    public void onLogout(int role) {
        super.onLogout(role);
        initOrderRadioGroup();
    }

    /**
     * Does nothing unless the user is logged in, has role 2 and is authorized. In that case it
     * checks the button matching the stored "aunt_order_available" flag, which defaults to true.
     * For example, when the preference was never written, the available button is checked and the
     * matching description is shown.
     */
    private void initOrderRadioGroup() {
        if (!accountManager.isLoggedIn() || accountManager.getRole() != 2 || !accountManager.isAuth()) {
            return;
        }
        orderRadioGroup = (RadioGroup) findView(R.id.ayi_order_available_radiogroup);
        boolean available = AppState.prefs.get("aunt_order_available", true);
        if (available) {
            auntOrderDescText.setText("可接收服务老师推送的订单邀请");
        } else {
            auntOrderDescText.setText("暂停接收服务老师推送的订单邀请");
        }
        orderRadioGroup.check(available ? orderAvailableId : orderNotAvailableId);
        // The listener is attached after check(), so the first programmatic selection does not
        // send an update. On each user toggle the preference is written first, the server is told
        // through updateReceiveStatus, and the description text changes; no reply to that call is
        // handled in this fragment.
        orderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == orderAvailableId) {
                    AppState.prefs.put("aunt_order_available", true);
                    authApi.updateReceiveStatus(true);
                    auntOrderDescText.setText("可接收服务老师推送的订单邀请");
                } else if (checkedId == orderNotAvailableId) {
                    AppState.prefs.put("aunt_order_available", false);
                    authApi.updateReceiveStatus(false);
                    auntOrderDescText.setText("暂停接收服务老师推送的订单邀请");
                }
            }
        });
    }

    /**
     * When logged in, it requests a fresh profile, whose reply refreshes the screen again through
     * LOAD_MYSELF, and refreshes the aunt costs. It then redraws at once from the cached prefs, so
     * the screen does not wait for the network.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppState.prefs.registerListener(preferenceListener);
        if (accountManager.isLoggedIn()) {
            profileController.loadMyself();
            authApi.refreshAuntCosts();
        }
        refreshView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume. Each resume therefore adds
        // exactly one registration.
        AppState.prefs.unregisterListener(preferenceListener);
    }

    @Override
    public void onSystemMessage(JSONObject msg) {
        super.onSystemMessage(msg);
        if ("dataStateUpdate".equals(msg.getString("what"))) {
            JSONObject data = msg.getJSONObject("data");
            int target = data.getInteger("target");
            int id = data.getInteger("id");

            if (accountManager.isLoggedIn() && accountManager.getUserId() == id) {
                if (6 == target) {
                    AppState.prefs.put("apply.auth.count", true);
                    examineBadge.setVisibility(View.VISIBLE);
                } else if (8 == target) {
                    if (accountManager.isLoggedIn() && data.getIntValue("status") == 2) {
                        profileController.loadMyself();
                    }
                }
            }
        }
    }

    /**
     * Public and callable before initViews, which is why it first checks infoLayout. The role
     * checks run in a fixed order: platform staff, aunt, patriarch, then service teacher. A
     * logged-in role matching none of them leaves the entry visibility unchanged but still fills
     * in the header fields.
     */
    public void refreshView() {
        if (infoLayout == null) {
            return;
        }

        if (!accountManager.isLoggedIn()) {
            // The guest stage 0 shows only the login button among the mapped views, and the avatar
            // is reset to the default image.
            showGuestState();
            avatarView.getAvatarView().setImageResource(R.drawable.avatar_ic);
        } else {
            int role = accountManager.getRole();
            if (accountManager.isPlatformStaff(role)) {
                showAyiState();
            } else if (accountManager.isAunt(role)) {
                if (accountManager.isAuth()) {
                    showAuntAuthState();
                } else {
                    showAuntPendingState();
                }
            } else if (accountManager.isPatriarch(role)) {
                showAuntState();
            } else if (accountManager.isServiceTeacherRole(role)) {
                if (accountManager.isBoss()) {
                    showAyiAuthState();
                } else {
                    showAyiPendingState();
                }
            }

            nameText.setText(accountManager.getNickname());
            roleText.setText(accountManager.getRoleName(accountManager.getRole(), accountManager.isAuth(), accountManager.isBoss()));
            // Falls back to the unknown-organization string both when the preference is missing
            // and when it holds an empty string. An empty value can be stored when LOAD_MYSELF
            // copies an empty organization.
            String organization = getString(R.string.unkonwn_organization);
            organization = AppState.prefs.get("organization", organization);
            if (TextUtils.isEmpty(organization)) {
                organization = getString(R.string.unkonwn_organization);
            }
            organizationText.setText(organization);
            avatarView.setUserInfo(accountManager.getUserId(), accountManager.isVip(), accountManager.getRole(), accountManager.getAvatarUrl());
        }

        // The VIP end time is stored in seconds and multiplied by 1000 to give the milliseconds
        // that TimeUtils formats. For non-VIP users INVISIBLE keeps the text's space in the
        // layout.
        if (accountManager.isVip()) {
            vipEndDateText.setText(TimeUtils.formatTime(AppState.prefs.get("login.vipend", 0l) * 1000l, "yyyy-MM-dd") + "到期");
            vipEndDateText.setVisibility(View.VISIBLE);
        } else {
            vipEndDateText.setVisibility(View.INVISIBLE);
        }

        if (AppState.prefs.get("apply.auth.count", false)) {
            examineBadge.setVisibility(View.VISIBLE);
        } else {
            examineBadge.setVisibility(View.GONE);
        }

        // A count of 0 leaves the label blank, while a count of 3 shows "3". The value comes from
        // getMyOrdercount in the last LOAD_MYSELF reply.
        if (AppState.prefs.get("releash.order.count", 0) != 0) {
            orderCountText.setText(AppState.prefs.get("releash.order.count", 0) + "");
        } else {
            orderCountText.setText("");
        }

        // Runs last, so an authorization change copied in by LOAD_MYSELF also reaches the toggle.
        initOrderRadioGroup();
    }

    private void showGuestState() {
        setEntryVisibility(0);
    }

    private void showAyiState() {
        setEntryVisibility(1);
    }

    /**
     * Patriarch stage 3: the coach icon and text are set, but the left button is then hidden, so
     * only the personal-info button on the right is shown.
     */
    private void showAuntState() {
        setEntryVisibility(3);
        setCoachTopButton();
        leftTopButton.setVisibility(View.GONE);
        setPersonalInfoTopButton();
    }

    /**
     * In the authorized-aunt stage the left button shows the upper-cost entry that
     * onLeftTopButtonClick opens. The pending stage 6 below uses the same buttons.
     */
    private void showAuntAuthState() {
        setEntryVisibility(2);
        setUpCostTopButton();
        setPersonalInfoTopButton();
    }

    private void showAuntPendingState() {
        setEntryVisibility(6);
        setUpCostTopButton();
        setPersonalInfoTopButton();
    }

    /**
     * Stage 4 does not include the left button, so only the personal-info button on the right
     * appears. The same holds for the boss stage 5 below.
     */
    private void showAyiPendingState() {
        setEntryVisibility(4);
        setPersonalInfoTopButton();
    }

    private void showAyiAuthState() {
        setEntryVisibility(5);
        setPersonalInfoTopButton();
    }

    /**
     * Makes each mapped view VISIBLE if its array contains the stage, and GONE otherwise. For
     * example, with stage 4 examineLayout {4, 5} is shown while checkAuthLayout {5} and
     * loginButton {0} are hidden. A null key is skipped.
     */
    private void setEntryVisibility(int stage) {
        Set<View> views = visibilityMap.keySet();
        for (View key : views) {
            if (key == null) {
                continue;
            }
            int[] states = visibilityMap.get(key);
            boolean show = false;
            for (int state : states) {
                if (stage == state) {
                    show = true;
                    break;
                }
            }
            key.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void setCoachTopButton() {
        leftTopIcon.setImageResource(R.drawable.mine_my_coach);
        leftTopText.setText(R.string.my_coach);
    }

    private void setUpCostTopButton() {
        leftTopIcon.setImageResource(R.drawable.mine_upcoast_normal);
        leftTopText.setText(R.string.up_cost);
    }

    private void setPersonalInfoTopButton() {
        rightTopIcon.setImageResource(R.drawable.mine_person_info);
        rightTopText.setText(R.string.personal_info);
    }

    /**
     * Most entries require a logged-in user and otherwise open the login flow through goLogin. The
     * login button, about page and both top buttons act without that check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
                if (accountManager.isLoggedIn()) {
                  pickAvatarImage();
                } else {
                    accountManager.goLogin(getActivity());
                }
                break;
            case R.id.mine_my_aunt:
                if (accountManager.isLoggedIn()) {
                    MyRealtionListActivity.openAunts(getActivity());
                } else {
                    accountManager.goLogin(getActivity());
                }
                break;
            case R.id.mine_prentice:
                if (accountManager.isLoggedIn()) {
                    MyRealtionListActivity.openPrentices(getActivity());
                } else {
                    accountManager.goLogin(getActivity());
                }
                break;
            case R.id.mine_wallet:
                if (accountManager.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), WalletActivity.class));
                } else {
                    accountManager.goLogin(getActivity());
                }
                break;
            case R.id.mine_order:
                if (accountManager.isLoggedIn()) {
                    Intent myOrderIntent = new Intent(getActivity(), MineOrderListActivity.class);
                    startActivity(myOrderIntent);
                } else {
                    accountManager.goLogin(getActivity());
                }
                break;
            case R.id.mine_insurence:
                if (accountManager.isLoggedIn()) {
                    Intent protectionListIntent = new Intent(getActivity(), ActivityMyInsurence.class);

                    startActivity(protectionListIntent);
                } else {
                    accountManager.goLogin(getActivity());
                }
                break;
            case R.id.mine_examine:
                if (accountManager.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), AyiExamineActivity.class));
                } else {
                    accountManager.goLogin(getActivity());
                }
                break;
            case R.id.mine_hatch:
                if (accountManager.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), ServierExamineActivity.class));
                } else {
                    accountManager.goLogin(getActivity());
                }
                break;
            case R.id.loginbtn:
                accountManager.goLogin(getActivity());
                break;
            case R.id.mine_vip:
                if (accountManager.isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), VipActivity.class);
                    // Request code 1 is handled in onActivityResult, which reloads the profile
                    // after an OK result.
                    startActivityForResult(intent, 1);
                } else {
                    accountManager.goLogin(getActivity());
                }
                break;
            case R.id.mine_setting:
                if (accountManager.isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                } else {
                    accountManager.goLogin(getActivity());
                }
                break;
            case R.id.mine_aunt_manual:
                if (accountManager.isLoggedIn()) {

                } else {
                    accountManager.goLogin(getActivity());
                }
                break;
            case R.id.mine_faq:
                break;
            case R.id.mine_left_top_btn:
                onLeftTopButtonClick();
                break;
            case R.id.mine_right_top_btn:
                startEditPersonalInfo();
                break;
            case R.id.mine_about:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.mine_skill_certification:
                if (accountManager.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), MineAuthActivity.class));
                } else {
                    accountManager.goLogin(getActivity());
                }
                break;
            case R.id.mine_activity:
                if (accountManager.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), MineActivityListActivity.class));
                } else {
                    accountManager.goLogin(getActivity());
                }
                break;
            case R.id.mine_course:
                if (accountManager.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), CourseListActivity.class));
                } else {
                    accountManager.goLogin(getActivity());
                }
                break;
            case R.id.mine_post:
                if (accountManager.isLoggedIn()) {

                } else {
                    accountManager.goLogin(getActivity());
                }
                break;
            case R.id.mine_learn:
                if (accountManager.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), LearnActivity.class));
                } else {
                    accountManager.goLogin(getActivity());
                }
                break;

            case R.id.mine_schedule:
                if (accountManager.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), MyScheduleActivity.class));
                } else {
                    accountManager.goLogin(getActivity());
                }
                break;
            case R.id.mine_change_coach:
                if (accountManager.isLoggedIn()) {

                } else {
                    accountManager.goLogin(getActivity());
                }
                break;
            case R.id.mine_check_auth:
                if (accountManager.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), CheckAuthActivity.class));
                } else {
                    accountManager.goLogin(getActivity());
                }
                break;
            case R.id.mine_official_website:
                if (accountManager.isLoggedIn()) {
                    // The "is_official_website" flag, written by LOAD_MYSELF, decides the target.
                    // If set, the preview opens; otherwise the site editor opens with a
                    // source-type extra.
                    boolean isMine = AppState.prefs.get("is_official_website", false);
                    if (isMine) {
                        startActivity(new Intent(getActivity(), WebsitePreviewActivity.class));
                    } else {
                        Intent website = new Intent(getActivity(), MyWebsiteActivity.class);
                        website.putExtra("intent_key_recouse_type", "intent_type_mine");
                        startActivity(website);
                    }
                } else {
                    accountManager.goLogin(getActivity());
                }
                break;
            case R.id.mine_check_credit:
                if (accountManager.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), CreditInquiryActivity.class));
                } else {
                    accountManager.goLogin(getActivity());
                }
                break;
            case R.id.mine_statistics:
                if (accountManager.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), StatisticsActivity.class));
                } else {
                    accountManager.goLogin(getActivity());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the aunt role gets a popup. The button stays highlighted while the popup is open, and
     * the popup's dismiss listener clears the highlight.
     */
    private void onLeftTopButtonClick() {
        int role = accountManager.getRole();

        if (accountManager.isPatriarch(role)) {
        } else if (accountManager.isAunt(role)) {
            setTopButtonHighlighted(true);
            showUpCostPopup();
        }
    }

    /**
     * Swaps background, icon and text color together, so the left button's two looks never mix.
     */
    private void setTopButtonHighlighted(boolean highlighted) {
        if (highlighted) {
            leftTopButton.setBackgroundResource(R.drawable.mine_top_btn_white_bg);
            leftTopIcon.setImageResource(R.drawable.mine_upcoast_click);
            leftTopText.setTextColor(getResources().getColor(R.color.theme_color));
        } else {
            leftTopButton.setBackgroundResource(R.drawable.login_btn_bg);
            leftTopIcon.setImageResource(R.drawable.mine_upcoast_normal);
            leftTopText.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Builds the popup text from getUpperCosts, the aunt's current upper limit for order amounts.
     * A non-null background together with focusable and outside-touchable lets a tap outside or
     * the back key dismiss the popup, and dismissal also resets the highlight.
     */
    private void showUpCostPopup() {
        final PopupWindow popupWindow = new PopupWindow();
        View view = LayoutInflater.from(AppState.appContext).inflate(R.layout.up_cost_view, null);

        TextView upCostText = (TextView) view.findViewById(R.id.up_cost_text);
        String upCostTextString = "您当前的接单金额上限为" + accountManager.getUpperCosts() + "元，想提高接单上限，请联系服务老师哦！";
        upCostText.setText(upCostTextString);

        ImageView close = (ImageView) view.findViewById(R.id.up_cost_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTopButtonHighlighted(false);
            }
        });
        // The popup is anchored just below the left top button and spans the full width.
        popupWindow.showAsDropDown(leftTopButton);
    }

    /**
     * Opened from the right top button, which every non-guest stage labels as personal info.
     */
    private void startEditPersonalInfo() {
        int role = accountManager.getRole();
        // An aunt's personal page is her résumé editor, which leads on to the profile editor.
        startActivity(new Intent(getActivity(), accountManager.isAunt(role) ? EditAyiResumeActivity.class : EditPersonalInfoActivity.class));
    }

    /**
     * 上传头像
     */
    private void pickAvatarImage() {
        // Allows one image, from the gallery or the camera, cropped to the ImageConfig.avatarSize
        // aspect ratio under a circular dimmed overlay with rotation turned off. The result comes
        // back to onActivityResult with request code 2.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .imageSpanCount(3)
                .selectionMode(1)
                .previewImage(true)
                .isCamera(true)
                .enableCrop(true)
                .circleDimmedLayer(true)
                .rotateEnabled(false)
                .withAspectRatio(ImageConfig.avatarSize[0], ImageConfig.avatarSize[1])
                .forResult(2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK. Cancelled results and results without data are ignored for
        // both request codes.
        if (resultCode == -1 && data != null) {
            switch (requestCode) {
                case 2:
                    // Because cropping is enabled, the cut path of the first selected item is the
                    // file that gets uploaded. An empty or null list starts no upload.
                    List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                    if (null != images && images.size() > 0) {
                        avatarCropPath = images.get(0).getCutPath();
                        uploadController.uploadCover(0, avatarCropPath, 4);
                    }
                    break;
                case 1:
                    // After the VIP screen returns, the profile is requested again and the screen
                    // is redrawn at once from the cached prefs.
                    profileController.loadMyself();
                    refreshView();
                    break;
            }
        }
    }

    @Override
    public void processResult(Message msg) {
        // Every message handled here is expected to carry an ApiResult in msg.obj. The three
        // request codes are checked one after another, not as a chain of else branches.
        ApiResult rs = (ApiResult) msg.obj;
        // On success with data, each profile field is copied into prefs, where refreshView and
        // UserSession read them. Success without data changes nothing, and a failure shows the
        // server message.
        if (msg.what == RequestCodeH.LOAD_MYSELF) {
            if (rs.isSuccess()) {
                if (rs.hasData()) {
                    GetMySelfBean bean = (GetMySelfBean) rs.getFirstData();
                    AppState.prefs.put("login.account.role", bean.Role);
                    AppState.prefs.put("login.isvip", bean.IsVip);
                    AppState.prefs.put("login.vipend", bean.VipEndTime);
                    AppState.prefs.put("login.nickname", bean.getNickName());
                    AppState.prefs.put("login.avatar.url", bean.getAvatarUrl());
                    AppState.prefs.put("releash.order.count", bean.getMyOrdercount());
                    AppState.prefs.put("is_auth", bean.isIsAuth());
                    AppState.prefs.put("is_boss", bean.isIsBoss());
                    AppState.prefs.put("login.user.age", bean.getAge());
                    AppState.prefs.put("organization", bean.getOrganization());
                    AppState.prefs.put("is_official_website", bean.isIsOfficialwebsite());

                    // Redrawing after the prefs are written also updates the role stage and the
                    // order toggle.
                    refreshView();
                }
            } else {
                showToast(rs.message);
            }
        }
        // A failed upload ends the avatar chain here and leaves avatarUrl unchanged.
        if (msg.what == RequestCodeE.UPLOAD_COVER) {
            if (!rs.isSuccess()) {
                showToast(rs.message);
                hideProgressDialog();
                return;
            } else {
                // The upload only returns the URL. Saving it to the profile resends the other
                // profile fields from prefs, using 0 or "" where they are missing. The URL is kept
                // in avatarUrl until UPDATE_PROFILE succeeds.
                avatarUrl = (String) rs.getFirstData();
                profileController.updatePersonProfile(accountManager.getNickname(), accountManager.getAge(),
                        AppState.prefs.get("login.account.gender", 0), AppState.prefs.get("login.account.sign", ""),
                        AppState.prefs.get("login.account.area", ""), AppState.prefs.get("login.account.workage", 0), avatarUrl);
            }
        }

        // Ends the avatar chain. On success the URL goes under "login.avatar.url", the same key
        // LOAD_MYSELF writes, and the screen is redrawn; on failure the cached avatar stays as it
        // was.
        if (msg.what == RequestCodeH.UPDATE_PROFILE) {
            hideProgressDialog();
            if (rs.isSuccess()) {
                AppState.prefs.put("login.avatar.url", avatarUrl);
                refreshView();
            } else {
                showToast(rs.message);
            }
        }
    }
}
