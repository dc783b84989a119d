/*
 * Shows one calendar entry: contact header, a note capped at 40 characters, and two pager tabs
 * (today record, history). Callers launch it through one of three static starters that fill intent
 * extras. onCreate loads detail for a given ticklerId, or first creates the entry with addTickler
 * from a name and phone, looking up the phone by user id when none was passed. Every CalendarApi
 * reply returns through processResult on the UI handler: CALENDAR_ADD_USER chains into
 * getTicklerDetail, and CALENDAR_INFO fills the views via bindCalendarInfo. CALENDAR_MAINTAIN
 * reloads the detail and switches to history.
 */
package com.android.airayi.ui.find;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.CalendarApi;
import com.android.airayi.api.UserInfoRepository;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeD;
import com.android.airayi.bean.json.CalendarAddUserBean;
import com.android.airayi.bean.json.CalendarInfoObj;
import com.android.airayi.model.ApiResult;
import com.android.airayi.model.ResultCallback;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.AvatarView;
import com.android.airayi.ui.view.CustomIndicator;
import com.android.airayi.ui.view.FragmentTabAdapter;
import com.android.airayi.ui.view.TitleLayout;

import java.util.ArrayList;

public class CalendarInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Opens the screen for an existing entry. onCreate reads the id back with a default of -1, so
     * a negative id takes the create path; with no phone or user id set, that path shows a toast
     * and closes.
     */
    public static void startByTicklerId(Activity source, long ticklerId, boolean showHistory) {
        if (source == null) return;
        Intent intent = new Intent(source, CalendarInfoActivity.class);
        intent.putExtra("INTENT_KEY_TICKLER_ID", ticklerId);
        intent.putExtra("INTENT_KEY_SHOW_HISTORY", showHistory);
        source.startActivity(intent);
    }

    /**
     * Opens the screen to create the entry from a name and phone. No tickler id is put, so
     * onCreate sees -1, and with a non-empty phone it calls addTickler directly.
     */
    public static void startByContact(Activity source, String userName, String phoneNumber, boolean isAssist, boolean showHistory) {
        if (source == null) return;
        Intent intent = new Intent(source, CalendarInfoActivity.class);
        intent.putExtra("INTENT_KEY_NAME", userName);
        intent.putExtra("INTENT_KEY_PHONE", phoneNumber);
        intent.putExtra("INTENT_KEY_IS_ASSIST", isAssist);
        intent.putExtra("INTENT_KEY_SHOW_HISTORY", showHistory);
        source.startActivity(intent);
    }

    /**
     * Same as startByContact plus a user id. onCreate uses the id only when the phone is empty,
     * fetching nickname and phone through UserInfoRepository before creating the entry.
     */
    public static void startByUserId(Activity source, String userName, String phoneNumber, long userId, boolean isAssist, boolean showHistory) {
        if (source == null) return;
        Intent intent = new Intent(source, CalendarInfoActivity.class);
        intent.putExtra("INTENT_KEY_NAME", userName);
        intent.putExtra("INTENT_KEY_PHONE", phoneNumber);
        intent.putExtra("INTENT_KEY_USER_ID", userId);
        intent.putExtra("INTENT_KEY_IS_ASSIST", isAssist);
        intent.putExtra("INTENT_KEY_SHOW_HISTORY", showHistory);
        source.startActivity(intent);
    }

    private TitleLayout titleLayout;
    private AvatarView avatarView;
    private TextView nameView;
    private TextView phoneView;
    private TextView lookAllView;
    private EditText noteEdit;
    private ViewPager pager;
    private FragmentTabAdapter pagerAdapter;
    private CustomIndicator tabIndicator;
    /**
     * Pager pages in tab order: index 0 is recordFragment and index 1 is historyFragment.
     * onPageSelected and the CALENDAR_MAINTAIN branch rely on these positions.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TodayRecordFragment recordFragment;
    private CalendarHistoryFragment historyFragment;
    /**
     * Tab titles, paired by index with the fragments list.
     */
    private String[] tabTitles = new String[]{"\u4eca\u65e5\u8bb0\u5f55", "\u7ef4\u62a4\u5386\u53f2"};
    /**
     * this is id of customer
     */
    private long ticklerId = -1;
    /**
     * Set from ticklerId in bindCalendarInfo once detail data is bound.
     */
    public long savedTicklerId;
    /**
     * UserId from the detail data. A value of 0 hides the look-all link; otherwise it is passed to
     * LearnListActivity and to openPersonInfo.
     */
    private int userId;
    /**
     * Id from the detail data, used as the key for addCustomSign. It stays 0 until
     * bindCalendarInfo runs, which is what onDestroy checks.
     */
    private int customId;
    private int role;
    public CalendarApi calendarApi;
    /**
     * Set to true when getUserInfo returns cached info directly. The lookup callback then does
     * nothing, leaving addCalendarUser to the direct path.
     */
    private boolean userLookupPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_info);
        // Responses to these requests are matched by RequestCodeD in processResult.
        calendarApi = new CalendarApi(mUiHandler);
        // The fragments must exist before initViews, which hands the list to the pager adapter.
        recordFragment = new TodayRecordFragment();
        historyFragment = new CalendarHistoryFragment();
        fragments.add(recordFragment);
        fragments.add(historyFragment);
        initViews();
        // initViews has already read INTENT_KEY_SHOW_HISTORY; the tickler id is read only here.
        ticklerId = getIntent().getLongExtra("INTENT_KEY_TICKLER_ID", -1);
        // -1 means no existing entry: the contact is created first, and its detail is fetched once
        // CALENDAR_ADD_USER arrives.
        if (ticklerId < 0) {
            Intent intent = getIntent();
            String name = intent.getStringExtra("INTENT_KEY_NAME");
            String phone = intent.getStringExtra("INTENT_KEY_PHONE");
            boolean isAssist = intent.getBooleanExtra("INTENT_KEY_IS_ASSIST", false);
            // Without a phone the entry cannot be created from extras. A positive user id is first
            // resolved to a nickname and phone; any other id, including the default 0, closes the
            // screen after a toast.
            if (TextUtils.isEmpty(phone)) {
                long uid = intent.getLongExtra("INTENT_KEY_USER_ID", 0L);
                if (uid > 0) {
                    // A non-null return is used right away; otherwise the result delivered to the
                    // callback is used.
                    UserInfoRepository.CachedUserInfo userInfo = UserInfoRepository.getUserInfo(uid, new ResultCallback() {
                        @Override
                        public void success(Object result) {
                            onUserLoaded((UserInfoRepository.CachedUserInfo) result);
                        }

                        public void onUserLoaded(UserInfoRepository.CachedUserInfo userInfo) {
                            if (!userLookupPending) {
                                // A null user from the lookup closes the screen after a toast.
                                if (userInfo != null) {
                                    addCalendarUser(userInfo.NickName, userInfo.Phone, isAssist);
                                } else {
                                    showToast("\u5bf9\u65b9\u624b\u673a\u53f7\u6709\u8bef\uff0c\u65e0\u6cd5\u6dfb\u52a0\u5907\u5fd8");
                                    finishAndHideInputMethod();
                                }
                            }
                        }
                    });
                    if (userInfo != null) {
                        userLookupPending = true;
                        addCalendarUser(userInfo.NickName, userInfo.Phone, isAssist);
                    }
                } else {
                    showToast("\u7528\u6237\u4fe1\u606f\u6709\u8bef\uff0c\u65e0\u6cd5\u6dfb\u52a0\u5907\u5fd8");
                    finishAndHideInputMethod();
                }
            } else {
                addCalendarUser(name, phone, isAssist);
            }
        } else {
            // Existing entry: its detail is loaded at once, and the reply arrives as
            // CALENDAR_INFO.
            showProgressDialog("\u6b63\u5728\u52a0\u8f7d");
            calendarApi.getTicklerDetail(ticklerId);
        }
    }

    /**
     * Shows the progress dialog and requests creation; processResult hides the dialog when
     * CALENDAR_ADD_USER returns.
     */
    private void addCalendarUser(String name, String phone, boolean isAssist) {
        showProgressDialog("\u6b63\u5728\u52a0\u8f7d");
        calendarApi.addTickler(name, phone, isAssist);
    }

    /**
     * Binds the header, pager and note views. Must run after fragments is filled and before any
     * processResult, which writes into these views.
     */
    private void initViews() {
        titleLayout = get(R.id.title_layout);
        titleLayout.setTitleText("\u7ba1\u7406\u65e5\u5386");
        titleLayout.getOptionTextView().setText("\u4fdd\u5b58");
        titleLayout.getOptionTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordFragment.saveRecord();
                saveNote();
            }
        });
        avatarView = get(R.id.iv_avatar);
        nameView = get(R.id.tv_name);
        phoneView = get(R.id.tv_phone);
        pagerAdapter = new FragmentTabAdapter(this, fragments, tabTitles);
        pager = get(R.id.calendar_info_pager);
        tabIndicator = get(R.id.calendar_indicator);
        pager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The option button is shown only on the record tab (position 0) and hidden on the
                // history tab (position 1).
                if (position == 0) {
                    recordFragment.onFragmentShow();
                    titleLayout.getOptionTextView().setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    historyFragment.onFragmentShow();
                    titleLayout.getOptionTextView().setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on the history tab when requested; fragments.indexOf gives 1.
        if (getIntent().getBooleanExtra("INTENT_KEY_SHOW_HISTORY", false)) {
            pager.setCurrentItem(fragments.indexOf(historyFragment));
        }
        lookAllView = get(R.id.look_allcontent);
        lookAllView.setOnClickListener(this);
        noteEdit = get(R.id.et_make_note);
        // The note is limited to 40 characters, and bindCalendarInfo caps the cursor at the same
        // 40.
        noteEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped on a finish after a failed load; customId stays 0 until detail data has been
        // bound.
        if (customId != 0) {
            saveNote();
        }
    }

    /**
     * Sends the trimmed note text keyed by customId. Called from the option button and from
     * onDestroy, so closing the screen after data was bound sends the current note.
     */
    public void saveNote() {
        String note = noteEdit.getText().toString().trim();
        calendarApi.addCustomSign(customId, note);
    }

    @Override
    public void processResult(Message msg) {
        // Reply to addTickler. On success the returned CustomId becomes ticklerId and the detail
        // is requested; on failure the server message is shown and the screen closes.
        if (msg.what == RequestCodeD.CALENDAR_ADD_USER) {
            hideProgressDialog();
            final ApiResult modelResult = (ApiResult) msg.obj;
            if (modelResult.isSuccess()) {
                CalendarAddUserBean calendarAddUserBean = (CalendarAddUserBean) modelResult.getFirstData();
                ticklerId = calendarAddUserBean == null ? -1 : calendarAddUserBean.CustomId;
                showProgressDialog("\u6b63\u5728\u52a0\u8f7d");
                calendarApi.getTicklerDetail(ticklerId);
            } else {
                showToast(modelResult.message);
                finishAndHideInputMethod();
            }
        } else if (msg.what == RequestCodeD.CALENDAR_INFO) {
            hideProgressDialog();
            final ApiResult modelResult = (ApiResult) msg.obj;
            if (modelResult.isSuccess()) {
                final CalendarInfoObj calendarInfoObj = (CalendarInfoObj) modelResult.getFirstData();
                if (calendarInfoObj != null) {
                    bindCalendarInfo(calendarInfoObj);
                }
            } else {
                showToast(modelResult.message);
                finishAndHideInputMethod();
            }
        }
        // A separate check, not part of the chain above. After a maintenance reply the detail is
        // reloaded, the history tab is selected, and the message is passed on to recordFragment.
        if (msg.what == RequestCodeD.CALENDAR_MAINTAIN) {
            showProgressDialog("\u6b63\u5728\u52a0\u8f7d");
            calendarApi.getTicklerDetail(ticklerId);
            pager.setCurrentItem(1);
            recordFragment.processResult(msg);
        }
    }

    /**
     * Copies the detail data into the header, note and history. It sets savedTicklerId and
     * customId; the latter lets onDestroy send the note.
     */
    private void bindCalendarInfo(CalendarInfoObj calendarInfoObj) {
        String avatarUrl = calendarInfoObj.AvatarUrl;
        String realName = calendarInfoObj.NickName;
        String phone = calendarInfoObj.Phone;
        role = calendarInfoObj.Role;
        avatarView.setUserInfo(calendarInfoObj.UserId, calendarInfoObj.IsVip, role, avatarUrl);
        nameView.setText(realName);
        phoneView.setText(phone);
        savedTicklerId = ticklerId;
        customId = calendarInfoObj.Id;
        noteEdit.setText(calendarInfoObj.CustomSign);
        // The cursor goes to the end of the note, but no further than 40. For example, a
        // 55-character sign is cut to 40 by the length filter and gets selection 40; a null sign
        // gives 0.
        noteEdit.setSelection(calendarInfoObj.CustomSign == null ? 0 : Math.min(calendarInfoObj.CustomSign.length(), 40));
        historyFragment.setHistoryList(calendarInfoObj.History);
        userId = calendarInfoObj.UserId;
        // When UserId is 0 the look-all link is hidden, so its click is not offered.
        if (userId == 0) {
            lookAllView.setVisibility(View.GONE);
        } else {
            lookAllView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.look_allcontent:
                Intent mIntent = new Intent(CalendarInfoActivity.this, LearnListActivity.class);
                mIntent.putExtra("intent_key_id", userId);
                startActivity(mIntent);
                break;
            case R.id.iv_avatar:
                UserSession.getInstance().openPersonInfo(this, userId, role);
                break;
            default:
                break;
        }
    }

}
