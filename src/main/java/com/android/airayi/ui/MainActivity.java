/*
 * Hosts the app's main screen, where four tab buttons switch among four fragments kept in one
 * container. A separate release button opens a bottom sheet for publishing an order or an
 * activity, or sends a logged-out user to login. Badges on the message and find buttons show two
 * counts: the unread count from AuthManager, refreshed through its listener while the activity is
 * started, and the count of unsuccessful calendar items that CalendarApi returns to processResult
 * via mUiHandler. On creation the screen verifies the token, shows the first-install guide, checks
 * for updates, queues notification and gift dialogs through DialogManager, and listens for the
 * update download to finish.
 */
package com.android.airayi.ui;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.AppUpdater;
import com.android.airayi.api.AuthApi;
import com.android.airayi.api.AuthManager;
import com.android.airayi.api.CalendarApi;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeA;
import com.android.airayi.api.message.RequestCodeD;
import com.android.airayi.bean.json.RegisterGiftBean;
import com.android.airayi.database.AreaLoader;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.base.BaseDialog;
import com.android.airayi.ui.base.BaseFragment;
import com.android.airayi.ui.dialog.DialogManager;
import com.android.airayi.ui.dialog.GetGiftDialog;
import com.android.airayi.ui.dialog.NotificationOpenDialog;
import com.android.airayi.ui.dialog.RegisterGiftDialog;
import com.android.airayi.ui.find.FindFragment;
import com.android.airayi.ui.homepage.HomePageFragment;
import com.android.airayi.ui.message.MessageFragment;
import com.android.airayi.ui.mine.MineFragment;
import com.android.airayi.ui.release.CreateActivityActivity;
import com.android.airayi.ui.release.ReleaseOrderActivity;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.android.airayi.ui.view.GreenhandGuideView;
import com.android.airayi.ui.view.UnReadCircleView;
import com.android.airayi.util.PermissionUtils;
import com.android.airayi.util.Utils;
import com.beetle.im.IMMessage;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements AuthManager.UnreadListener {

    private static final String TAG = "MainActivity";

    /**
     * Shared session, consulted before gifts are offered and before the release sheet opens.
     */
    private UserSession loginManager = UserSession.getInstance();

    private AuthApi userPresenter;
    private CalendarApi messagePresenter;

    private Button homeButton, messageButton, releaseButton, findButton, mineButton;
    private UnReadCircleView unreadMessageView, unCompletedCalendarView;

    private Dialog issueDialog;

    /**
     * Index i of tabButtons pairs with index i of tabFragments: 0 home, 1 message, 2 find, 3 mine.
     * processResult and onLogout rely on indices 2 and 3.
     */
    private Button[] tabButtons;
    private BaseFragment[] tabFragments;

    private RegisterGiftDialog newbieGiftDialog;
    private GetGiftDialog registerGiftDialog;

    /**
     * -1 means no tab has been shown yet, so switchTab skips hiding and deselecting a previous
     * one.
     */
    private int selectedTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        adjustInputMethod = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        userPresenter = new AuthApi(mUiHandler);
        messagePresenter = new CalendarApi(mUiHandler);

        initViews();
        initTabs();

        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity lifetime, not just while the activity is visible.
        IntentFilter downloadComplete = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, downloadComplete);

        initData();

        userPresenter.refreshAuntCosts();

        PermissionUtils.requestRequiredPermissions(this);

        AreaLoader.preloadAreas(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //  清除已保存的 Fragment 状态，重建时不恢复旧的 Fragment
        super.onSaveInstanceState(outState);
        // tabFragments are always new instances from initTabs, so restored fragments would not be
        // the ones switchTab hides and shows.
        String FRAGMENTS_TAG = "android:support:fragments";
        outState.putParcelable(FRAGMENTS_TAG, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with removeListener in onStop, so unread callbacks arrive only while the activity
        // is started. onResume then rereads the count to catch changes made while it was stopped.
        AuthManager.getInstance().addListener((AuthManager.UnreadListener) this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AuthManager.getInstance().removeListener((AuthManager.UnreadListener) this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restores the tab saved by switchTab, defaulting to 0 (home). On an ordinary resume this
        // is usually the current tab, so only the fragment hide and show callbacks rerun.
        switchTab(AppState.prefs.getInt("last_selected_tab", 0));

        refreshUnreadCount();
        messagePresenter.getUnsuccessfulList();
    }

    /**
     * 窗口获得焦点后，按按钮位置重新摆放未读气泡。
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Button positions are read only after the window gains focus, once the buttons have been
        // laid out.
        if (hasFocus) {
            alignUnreadBadge(messageButton, unreadMessageView);
            alignUnreadBadge(findButton, unCompletedCalendarView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onLogin(int userId) {
        super.onLogin(userId);

        checkRegisterGift();

        messagePresenter.getUnsuccessfulList();
    }

    @Override
    public void onLogout(int userId) {
        super.onLogout(userId);

        refreshUnreadCount();

        // Resets the calendar badge to the same hidden zero state that processResult uses for a
        // count of 0.
        unCompletedCalendarView.setText("0");
        unCompletedCalendarView.setVisibility(View.GONE);
        ((MineFragment) tabFragments[3]).refreshView();

        // 移除注册礼包和新人礼包对话框

        if (newbieGiftDialog != null) {
            // Clearing the references lets checkRegisterGift, called from onLogin, build fresh
            // dialogs on the next login.
            DialogManager.getInstance().dismissDialog(newbieGiftDialog);
            newbieGiftDialog = null;
        }

        if (registerGiftDialog != null) {
            DialogManager.getInstance().dismissDialog(registerGiftDialog);
            registerGiftDialog = null;
        }
    }

    private void showGreenhandGuide() {
        // Defaults to true, so only the first run after install shows the guide. The flag is
        // cleared as soon as the guide is inflated, not when the guide is closed.
        boolean isJustInstall = AppState.prefs.getBoolean("is_just_install", true);
        if (isJustInstall) {
            // DialogManager stays disabled and refresh hints stay off until the guide's close
            // listener restores both.
            DialogManager.getInstance().setEnabled(false);
            ViewStub greenhandViewStub = (ViewStub) get(R.id.greenhand_viewstub);

            GreenhandGuideView guideView = (GreenhandGuideView) greenhandViewStub.inflate();
            AYRefreshLayout.setShowHints(false);
            AppState.prefs.putBoolean("is_just_install", false);

            guideView.setOnCloseListener(new GreenhandGuideView.CloseListener() {
                @Override
                public void onClose() {
                    AYRefreshLayout.setShowHints(true);
                    DialogManager.getInstance().setEnabled(true);
                }
            });
        }
    }

    private void initData() {
        // Order matters: the guide disables DialogManager before the notification prompt and gift
        // dialog are enqueued, so on a first install those are queued while it is disabled.
        userPresenter.verifyToken();
        showGreenhandGuide();
        AppUpdater.getInstance().checkForUpdate();
        checkPermissionPrompt();
        checkRegisterGift();
    }

    private void checkPermissionPrompt() {
        if (!Utils.isNotificationEnabled(this)) {
            showPromptDialog();
        }
    }

    private void showPromptDialog() {
        NotificationOpenDialog notificationDialog = new NotificationOpenDialog(this);
        DialogManager.getInstance().enqueue(notificationDialog);
    }

    private void checkRegisterGift() {
        // Gifts apply only to a logged-in user whose has.get.newer.gift preference is still false.
        if (!loginManager.isLoggedIn()) {
            return;
        }
        boolean hasGetNewerGif = AppState.prefs.getBoolean("has.get.newer.gift", false);
        if (!hasGetNewerGif) {
            showNewbieGiftDialog();
        }
    }

    private void refreshUnreadCount() {

        int unreadCount = AuthManager.getInstance().getUnreadCount();

        // A count of 0 or less hides the badge. Otherwise the text is updated, and visibility is
        // set only when isShown reports the badge is not on screen.
        if (unreadCount > 0) {
            unreadMessageView.setText(String.valueOf(unreadCount));
            if (!unreadMessageView.isShown()) {
                unreadMessageView.setVisibility(View.VISIBLE);
            }
        } else {
            unreadMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * Kept in a field so onLogout can dismiss it.
     */
    private void showRegisterGiftDialog(ArrayList<RegisterGiftBean> newBieGiftCourseList) {
        registerGiftDialog = new GetGiftDialog(this, newBieGiftCourseList);
        DialogManager.getInstance().enqueue(registerGiftDialog);
    }

    private void showNewbieGiftDialog() {

        if (!loginManager.isLoggedIn()) {
            return;
        }
        // Confirm requests the gift courses. The GIFT_COURSE_LIST reply then opens GetGiftDialog with
        // them.
        newbieGiftDialog = new RegisterGiftDialog(this, new BaseDialog.DialogCallback() {
            @Override
            public void onShow() {
                // 领取礼包
                userPresenter.loadGiftCourses();
            }

            @Override
            public void onDismiss() {
            }
        });
        DialogManager.getInstance().enqueue(newbieGiftDialog);
    }

    @Override
    public void processResult(Message msg) {
        // Every reply is unwrapped first, and the two request codes are then checked
        // independently.
        ApiResult result = getModelResult(msg);

        if (msg.what == RequestCodeA.GIFT_COURSE_LIST) { // 获取新人礼包
            if (result.isSuccess() && result.hasData()) {
                // The reply data is taken as the gift list and handed to GetGiftDialog; an
                // unsuccessful or empty reply gives a no-gift toast instead.
                ArrayList<RegisterGiftBean> arrayList = (ArrayList<RegisterGiftBean>) result.data;
                showRegisterGiftDialog(arrayList);
            } else {
                showToast("没有可用礼包");
            }
        }

        if (msg.what == RequestCodeD.CALENDAR_NO_SUCCESS) {
            if (result.isSuccess() && result.hasData()) {
                // The first data item is the unfinished count. For example, 3 shows a badge
                // reading 3 while 0 hides the badge, and FindFragment receives the count either
                // way.
                int unFinishedNum = (Integer) result.getFirstData();

                if (unFinishedNum > 0) {
                    unCompletedCalendarView.setText(unFinishedNum + "");
                    unCompletedCalendarView.setVisibility(View.VISIBLE);
                } else {
                    unCompletedCalendarView.setText("0");
                    unCompletedCalendarView.setVisibility(View.GONE);
                }

                ((FindFragment) tabFragments[2]).setUncompletedCount(unFinishedNum);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing, so the activity
            // and its tabs survive.
            moveTaskToBack(true);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void initViews() {
        homeButton = (Button) get(R.id.bnt_homepage);
        messageButton = (Button) get(R.id.bnt_message);
        releaseButton = (Button) get(R.id.bnt_release);
        findButton = (Button) get(R.id.bnt_find);
        mineButton = (Button) get(R.id.bnt_mine);
        unreadMessageView = (UnReadCircleView) get(R.id.unReadMessageCount);
        unCompletedCalendarView = (UnReadCircleView) get(R.id.unCompletedCalendarCount);

        releaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginManager.isLoggedIn()) {
                    // A bottom-gravity dialog built from createIssueDialogView. It is kept in
                    // issueDialog so the sheet's own buttons can dismiss it.
                    issueDialog = DialogManager.getInstance().createDialog(MainActivity.this.createIssueDialogView(),
                            R.style.customProgressDialog, 0, Gravity.BOTTOM,
                            true, true);
                    issueDialog.show();
                } else {
                    loginManager.goLogin(MainActivity.this);
                }
            }
        });
    }

    /**
     * Each option starts its screen and then dismisses the sheet, while cancel only dismisses. The
     * null and isShowing checks skip dismiss when the sheet is already gone.
     */
    private View createIssueDialogView() {
        View view = View.inflate(this, R.layout.dialog_issue, null);

        TextView issueOrderView = (TextView) view.findViewById(R.id.ll_issue_order);
        TextView issueActivityView = (TextView) view.findViewById(R.id.ll_issue_activity);
        TextView cancelView = (TextView) view.findViewById(R.id.tv_cancel);

        issueOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ReleaseOrderActivity.class));

                if (issueDialog != null && issueDialog.isShowing()) {
                    issueDialog.dismiss();
                }
            }
        });

        issueActivityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateActivityActivity.startReleaseActivity(MainActivity.this);

                if (issueDialog != null && issueDialog.isShowing()) {
                    issueDialog.dismiss();
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (issueDialog != null && issueDialog.isShowing()) {
                    issueDialog.dismiss();
                }
            }
        });

        return view;
    }

    private void initTabs() {
        // The release button is not a tab; it keeps the listener set in initViews.
        this.tabButtons = new Button[4];

        this.tabButtons[0] = homeButton;
        this.tabButtons[1] = messageButton;
        this.tabButtons[2] = findButton;
        this.tabButtons[3] = mineButton;

        for (int i = 0; i < tabButtons.length; i++) {
            // Copied into a final local so each listener captures its own index.
            final int tab = i;

            tabButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTab(tab);
                }
            });
        }

        // Fragments are only created here; switchTab adds each one to the container the first time
        // it is selected.
        this.tabFragments = new BaseFragment[]{
                new HomePageFragment(), new MessageFragment(), new FindFragment(), new MineFragment()
        };
    }

    private void switchTab(int tabIndex) {

        // A transaction runs only when the tab changes. The previous fragment is hidden, and the
        // new one is added once and then shown, so fragments keep their views between switches.
        if (this.selectedTab != tabIndex) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            if (-1 != this.selectedTab) {
                ft.hide(this.tabFragments[selectedTab]);
            }

            if (!this.tabFragments[tabIndex].isAdded()) {
                ft.add(R.id.fragment_container, this.tabFragments[tabIndex]);
            }

            ft.show(this.tabFragments[tabIndex]).commit();
        }

        // Selection and the hide/show callbacks run even when the tab is unchanged, so reselecting
        // a tab calls onFragmentHide and then onFragmentShow on the same fragment.
        if (-1 != this.selectedTab) {
            this.tabButtons[this.selectedTab].setSelected(false);
            this.tabFragments[this.selectedTab].onFragmentHide();
        }

        this.tabButtons[tabIndex].setSelected(true);
        tabFragments[tabIndex].onFragmentShow();

        this.selectedTab = tabIndex;
        // Persisted so onResume reopens this tab.
        AppState.prefs.putInt("last_selected_tab", this.selectedTab);
    }

    @Override
    public void onMessageReceived(IMMessage msg) {
        refreshUnreadCount();
    }

    @Override
    public void onUnreadCountChanged() {
        refreshUnreadCount();
    }


    /**
     * Places the badge centred on the top-right corner of the button's compound drawable. With the
     * button at x 100 and width 200, a 48-wide drawable and a circle size of 16, leftMargin is 100
     * + 76 + 48 - 8 = 216, and topMargin is the button's y minus 8.
     */
    private void alignUnreadBadge(Button button, View badgeView) {
        int[] location = new int[2];
        button.getLocationInWindow(location); // 获取在窗口中的绝对坐标

        Drawable[] drawables = button.getCompoundDrawables(); // 方位，0 1 2 3 左上右下
        int drawableWidth = 0;
        // The width of the last non-null drawable, in left, top, right, bottom order, is used.
        // With none, the width stays 0 and the badge centres on the middle of the button.
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawableWidth = drawable.getIntrinsicWidth();
            }
        }

        int circleSize = (int) getResources().getDimension(R.dimen.unread_circle_size);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) badgeView.getLayoutParams();
        layoutParams.leftMargin = location[0] + (button.getWidth() - drawableWidth) / 2 + drawableWidth - circleSize / 2;
        layoutParams.topMargin = location[1] - circleSize / 2;
        badgeView.setLayoutParams(layoutParams);
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUpdater updater = AppUpdater.getInstance();
            DownloadManager.Query query = new DownloadManager.Query();
            // Whichever download finished, the status checked is that of AppUpdater's last task,
            // and the update dialog opens only if that task has succeeded.
            query.setFilterById(updater.getLastDownloadTaskId());
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = downloadManager.query(query);

            if (cursor == null) return;
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    updater.showUpdateDialog();
                }
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
    };
}
