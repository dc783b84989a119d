/*
 * Keeps the logged-in user's state entirely in AppState.prefs, so the singleton holds no fields of
 * its own besides the instance. saveLogin writes every login field and then starts IM on the main
 * handler. logout removes those keys and several others, then calls resetSession, which stops IM,
 * clears app data and notifies listeners. isLoggedIn depends only on a non-zero stored user id, so
 * removing login.user.id is what marks the session as ended. The class also offers role tests,
 * role names, and helpers that open the login, chat and profile screens.
 */
package com.android.airayi.api;

import android.app.Activity;
import android.content.Intent;

import com.android.airayi.R;
import com.android.airayi.bean.json.LoginDataBean;
import com.android.airayi.database.MessageDatabaseHelper;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.LoginActivity;
import com.android.airayi.ui.dialog.DialogManager;
import com.android.airayi.ui.mine.PersonInfoActivity;
import com.beetle.im.IMService;
import com.im.beetle.bauhinia.PeerMessageActivity;
import com.im.beetle.bauhinia.api.IMHttpAPI;
import com.im.beetle.bauhinia.db.GroupMessageDB;
import com.im.beetle.bauhinia.db.GroupMessageHandler;
import com.im.beetle.bauhinia.db.PeerMessageDB;
import com.im.beetle.bauhinia.db.PeerMessageHandler;

public class UserSession {
    private static final String TAG = "a";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile UserSession instance = null;

    private UserSession() {
    }

    public static UserSession getInstance() {
        if (instance == null) { // 先检查是否实例已存在
            synchronized (UserSession.class) { // 同步代码块。同步类，表示一次仅能一个线程进行访问
                if (instance == null) { // 再检查是否实例已存在，如果 instance == null，则新建
                    instance = new UserSession(); // 创建实例
                }
            }
        }
        return instance; // 返回实例
    }

    /**
     * 记录用户信息
     */
    public void saveLogin(LoginDataBean data) {
        AppState.prefs.put("login.account.token", data.getToken());
        AppState.prefs.put("login.user.id", data.getUserId());
        AppState.prefs.put("login.user.age", data.getAge());
        AppState.prefs.put("login.isvip", data.isIsVip());
        AppState.prefs.put("login.account.sign", data.getSign());
        AppState.prefs.put("login.nickname", data.getNickName());
        AppState.prefs.put("login.account.pbone", data.getPhone());
        AppState.prefs.put("login.avatar.url", data.getAvatarUrl());
        AppState.prefs.put("login.account.role", data.getRole());
        AppState.prefs.put("login.account.area", data.getArea());
        AppState.prefs.put("login.account.workage", data.getWorkAge());
        AppState.prefs.put("login.account.gender", data.getGender());
        AppState.prefs.put("login.vipstart", data.getVipStart());
        AppState.prefs.put("login.vipend", data.getVipEnd());
        AppState.prefs.put("coach.id", data.getCoachId());
        AppState.prefs.put("service.teacher.id", data.getServiceTecherId());
        AppState.prefs.put("organization", data.getOrganization());
        AppState.prefs.put("aunt.uppercosts", data.getUpperCosts());
        AppState.prefs.put("apply.auth.count", data.isApprovalNumber());
        AppState.prefs.put("releash.order.count", data.getOrderNumber());
        AppState.prefs.put("is.bind.wx", data.isIsWx());
        AppState.prefs.put("has.get.newer.gift", data.isIsGetBag());
        AppState.prefs.put("aunt_order_available", data.isIsReceive());
        AppState.prefs.put("login.account.wxunionid", data.getWxUnionid());
        AppState.prefs.put("is_auth", data.isIsAuth());
        AppState.prefs.put("is_boss", data.isIsBoss());
        // IM starts only after all prefs are written, so startImService reads the new id and
        // token. Posting defers it to the main thread instead of the caller's callback.
        AppState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                startIm();
            }
        });
    }

    /**
     * 清除用户信息
     */
    public void logout(int role) {
        // Does nothing when already logged out, so resetSession and its notifications are skipped
        // too. It also removes some keys that saveLogin never writes.
        if (!isLoggedIn()) {
            return;
        }
        AppState.prefs.remove("login.account.token");
        AppState.prefs.remove("login.user.id");
        AppState.prefs.remove("login.user.age");
        AppState.prefs.remove("login.isvip");
        AppState.prefs.remove("login.account.sign");
        AppState.prefs.remove("login.nickname");
        AppState.prefs.remove("login.account.pbone");
        AppState.prefs.remove("login.avatar.url");
        AppState.prefs.remove("login.account.role");
        AppState.prefs.remove("login.account.area");
        AppState.prefs.remove("login.account.workage");
        AppState.prefs.remove("login.account.gender");
        AppState.prefs.remove("login.vipstart");
        AppState.prefs.remove("login.vipend");
        AppState.prefs.remove("coach.id");
        AppState.prefs.remove("service.teacher.id");
        AppState.prefs.remove("organization");
        AppState.prefs.remove("aunt.uppercosts");
        AppState.prefs.remove("apply.auth.count");
        AppState.prefs.remove("releash.order.count");
        AppState.prefs.remove("is.wxpay.success");
        AppState.prefs.remove("deposit.rate");
        AppState.prefs.remove("is.bind.wx");
        AppState.prefs.remove("has.get.newer.gift");
        AppState.prefs.remove("aunt_order_available");
        AppState.prefs.remove("login.account.wxunionid");
        AppState.prefs.remove("is_auth");
        AppState.prefs.remove("is_boss");
        AppState.prefs.remove("learn.share.url");
        AppState.prefs.remove("learn.share.local");
        // Runs after the keys are gone, so anything reacting to the logout notification already
        // sees isLoggedIn as false.
        resetSession(role);
    }

    /**
     * startImService may do nothing if the id or token is missing, but the login notification is
     * still sent, possibly with id 0.
     */
    public void startIm() {
        startImService();
        LoginNotifier.getInstance().notifyLogin(getUserId());
    }

    //账号被踢，或者切换角色通知重新登录
    public void resetSession(int role) {
        //停止im模块
        stopIm();
        AppInitializer.getInstance().clearData();
        //通知登录失效
        LoginNotifier.getInstance().notifyLogout(role);
    }

    /**
     * If the user is already logged out, logout does nothing, but the force-logout dialog is still
     * shown for the given role.
     */
    public void switchRole(int role) {
        logout(role);
        DialogManager.getInstance().showForceLogout(role);
    }

    public String getPhone() {
        return AppState.prefs.get("login.account.pbone", "");
    }

    public String getAvatarUrl() {
        return AppState.prefs.get("login.avatar.url", "");
    }

    /**
     * An empty stored token becomes "0", so this never returns an empty string. After logout, the
     * path-style URLs in AuthApi therefore carry user 0 and token "0".
     */
    public String getToken() {
        String token = AppState.prefs.get("login.account.token", "");
        if (token.isEmpty()) {
            token = "0";
        }
        return token;
    }

    /**
     * 0 is the logged-out marker that isLoggedIn tests.
     */
    public int getUserId() {
        return AppState.prefs.get("login.user.id", 0);
    }

    public int getAge() {
        return AppState.prefs.get("login.user.age", 0);
    }

    public String getNickname() {
        return AppState.prefs.get("login.nickname", "");
    }

    /**
     * Defaults to 1 when no role is stored.
     */
    public int getRole() {
        return AppState.prefs.get("login.account.role", 1);
    }

    /**
     * Exact values 1, 2 and 4 are tested before the bit tests, and bit 8 before bit 16. So 24 and
     * 12 both give the platform mentor name, while 0 or 3 fall through to the patriarch name. For
     * role 2 the auth flag picks the string, and for role 4 the boss flag does.
     */
    public String getRoleName(int dataRole, boolean auth, boolean boss) {
        if (1 == dataRole) {
            return AppState.appContext.getResources().getString(R.string.role_patriarch);
        } else if (2 == dataRole) {
            if (auth) {
                return AppState.appContext.getResources().getString(R.string.role_aunt);
            } else {
                return AppState.appContext.getResources().getString(R.string.role_aunt_not_auth);
            }
        } else if (4 == dataRole) {
            if (boss) {
                return AppState.appContext.getResources().getString(R.string.role_boss);
            } else {
                return AppState.appContext.getResources().getString(R.string.role_service_teacher);
            }
        } else if ((dataRole & 8) == 8) {
            return AppState.appContext.getResources().getString(R.string.role_platform_mentor);
        } else if ((dataRole & 16) == 16) {
            return AppState.appContext.getResources().getString(R.string.role_platform_design);
        } else {
            return AppState.appContext.getResources().getString(R.string.role_patriarch);
        }
    }

    public boolean isAuth() {
        return AppState.prefs.get("is_auth", false);
    }

    public boolean isBoss() {
        return AppState.prefs.get("is_boss", false);
    }

    /**
     * Tests the stored role, unlike the role helpers at the end, which take the role as an
     * argument.
     */
    public boolean isServiceTeacher() {
        return isServiceTeacherRole(getRole());
    }

    public boolean isVip() {
        return AppState.prefs.get("login.isvip", false);
    }

    //判断是否已经备登录
    public boolean isLoggedIn() {
        return getUserId() != 0;
    }

    public int getServiceTeacherId() {
        return AppState.prefs.get("service.teacher.id", 0);
    }

    public int getCoachId() {
        return AppState.prefs.get("coach.id", 0);
    }

    public String getWxUnionid() {
        return AppState.prefs.get("login.account.wxunionid", "");
    }

    public int getUpperCosts() {
        return AppState.prefs.get("aunt.uppercosts", 0);
    }

    /**
     * Opens the login screen with a custom enter animation and no exit animation.
     */
    public void goLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open, 0);
    }

    /**
     * The two trailing arguments are passed as null.
     */
    public void openPeerChat(Activity activity, String nickname, long toUId) {
        PeerMessageActivity.goPeerMessageActivity(activity, toUId, nickname, null, null);
    }

    /**
     * Logged-out users are sent to login instead. A target id of 0 or the user's own id opens
     * nothing. The int user id is widened to long for the comparison.
     */
    public void openPersonInfo(Activity activity, long personUserId, int type) {
        if (!isLoggedIn()) {
            goLogin(activity);
            return;
        }
        if (0 == personUserId || personUserId == getUserId()) {
            return;
        }
        Intent intent = new Intent(activity, PersonInfoActivity.class);
        intent.putExtra("intent_key_id", personUserId);
        activity.startActivity(intent);
    }

    /**
     * Needs a positive user id. The same id and token are set on both message handlers, both
     * message databases, the IM HTTP API and the service, and the sync key is set to 0 before
     * start.
     */
    public void startImService() {
        String accessToken = getToken();
        int userId = getUserId();
        if (userId > 0 && !accessToken.isEmpty()) {
            MessageDatabaseHelper.initMessageDbs();
            PeerMessageHandler.getInstance().setUID(userId);
            GroupMessageHandler.getInstance().setUID(userId);
            PeerMessageDB.getInstance().setCurUserid(userId);
            GroupMessageDB.getInstance().setCurUserid(userId);
            IMHttpAPI.setToken(accessToken);

            IMService.getInstance().setCurrentUid(userId);
            IMService.getInstance().setToken(accessToken);
            IMService.getInstance().setSyncKey(0);
            IMService.getInstance().start();
        }
    }

    /**
     * Stops the service first, then sets every component that startImService set back to uid 0 and
     * an empty token.
     */
    public void stopIm() {
        IMService.getInstance().stop();
        MessageDatabaseHelper.initMessageDbs();
        PeerMessageHandler.getInstance().setUID(0);
        GroupMessageHandler.getInstance().setUID(0);
        PeerMessageDB.getInstance().setCurUserid(0);
        GroupMessageDB.getInstance().setCurUserid(0);
        IMHttpAPI.setToken("");
        IMService.getInstance().setCurrentUid(0);
        IMService.getInstance().setToken("");
    }

    /**
     * Uses bit tests, so 8, 16 and combined values such as 24 all count as platform staff.
     */
    public boolean isPlatformStaff(int role) {
        return ((role & 8) == 8) || ((role & 16) == 16);
    }

    /**
     * These helpers use exact equality, so a combined value such as 6 matches none of them.
     */
    public boolean isPatriarch(int role) {
        return role == 1;
    }

    public boolean isAunt(int role) {
        return role == 2;
    }

    public boolean isServiceTeacherRole(int role) {
        return role == 4;
    }
}
