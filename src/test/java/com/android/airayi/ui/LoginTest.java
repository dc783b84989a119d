/*
 * Drives the login-related screens end to end under Robolectric against the backend that
 * BackendTestBase supplies. Each test builds real activities, clicks their views, follows each
 * started Intent into the next screen with next, and then checks both the views and the rows in
 * backend.store. idle and the waitFor conditions let posted work and server replies land before
 * the assertions read anything. mainController keeps the main screen's controller, so a test can
 * pause and stop it when a child screen opens and later restart and resume the same instance to
 * see its refreshed state.
 */
package com.android.airayi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.BackendTestBase;
import com.android.airayi.R;
import com.android.airayi.api.UserSession;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.dialog.GetGiftDialog;
import com.android.airayi.ui.dialog.RegisterGiftDialog;
import com.android.airayi.ui.mine.FeedbackActivity;
import com.android.airayi.ui.mine.SettingActivity;
import com.android.airayi.ui.mine.wallet.DepositActivity;
import com.android.airayi.ui.mine.wallet.DepositCostActivity;
import com.raltenex.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;

/** Login, the WeChat login and bind, the newcomer gift, the token check, logout and feedback. */
public class LoginTest extends BackendTestBase {
    /**
     * Set only by startMain; openLogin and the restart steps use it, so a test must have called
     * startMain before either of them.
     */
    private ActivityController<MainActivity> mainController;

    /**
     * Runs everything queued on the main looper, so work posted by a click has run before the next
     * view lookup.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen of a user who has seen the first-run guide before. */
    private MainActivity startMain() {
        AppState.prefs.putBoolean("is_just_install", false);
        // Building waits until AppState.tags holds four entries, the same count the login test
        // later expects from the home pager's adapter.
        waitFor(() -> AppState.tags.size() == 4);
        // setup() takes the activity through create, start, resume and visible; the controller is
        // kept so this same instance can later be paused, stopped and restarted.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        return mainController.get();
    }

    /** The screen the activity started last, built from its Intent; the starter goes behind it. */
    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        // getNextStartedActivity consumes the recorded start Intent, so each start can be followed
        // only once; when nothing was started it returns null and the getComponent call below
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Comparing class names makes a wrong target fail here, before an activity of the wrong
        // type is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new screen is built from the very Intent the starter sent, so its extras reach it as
        // they would in the app.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Mine tab, then its login button. */
    private LoginActivity openLogin(MainActivity main) {
        main.findViewById(R.id.bnt_mine).performClick();
        idle();
        // The login button is looked up only after idle, once the mine tab's views are in place.
        main.findViewById(R.id.loginbtn).performClick();
        // Pausing and stopping the main screen matches it going behind the login screen; tests
        // that check it afterwards call restart().resume() on this same controller.
        mainController.pause().stop();
        return next(main, LoginActivity.class);
    }

    /**
     * setText fires any TextWatcher on the field as typing would; no focus change or key event is
     * simulated.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Asks for a code as the screen's button does and returns the one the server logged. */
    private static String requestCode(android.app.Activity screen, int button, String phone) {
        final TextView getCode = screen.findViewById(button);
        getCode.performClick();
        // The label reading 120s is the sign this waits for that the request went through; only
        // after that is the code read from the store for this phone.
        waitFor(() -> "120s".equals(getCode.getText().toString()));
        // Returns the code the server recorded, so a test can type it back or deliberately type a
        // different one.
        return backend.store.smsCode(phone);
    }

    @Test
    public void phoneLoginSavesTheSessionShowsTheUserAndReloadsTheHomeTags() {
        MainActivity main = startMain();
        main.findViewById(R.id.bnt_homepage).performClick();
        idle();
        ViewPager pager = main.findViewById(R.id.hp_pager);
        // The guest adapter is kept so that after login the test can require a new adapter object
        // rather than the same one refilled.
        PagerAdapter guestTabs = pager.getAdapter();

        LoginActivity login = openLogin(main);
        type(login, R.id.login_name_edittext, "13800000002");
        // requestCode runs as an argument first, so the code is typed only after it was requested
        // and stored.
        type(login, R.id.login_code_edittext, requestCode(login, R.id.login_getcode, "13800000002"));
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        // Login counts as done once the login screen finishes; the flag asking the home page to
        // reload its tags is awaited next.
        waitFor(login::isFinishing);
        waitFor(() -> AppState.prefs.getBoolean("is.refresh.homepage.tag", false));

        // User 102 is the account the store holds for this phone, and the session's token must
        // also resolve to that user in the store.
        assertEquals(102, UserSession.getInstance().getUserId());
        assertTrue(backend.store.user(102, UserSession.getInstance().getToken()) != null);
        // openLogin paused and stopped this screen, so it is brought back as returning from the
        // login screen would bring it.
        mainController.restart().resume();
        idle();
        assertEquals("王阿姨", ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.loginbtn).getVisibility());

        main.findViewById(R.id.bnt_homepage).performClick();
        idle();
        // assertNotSame checks identity: the pager must have been given a fresh adapter, which
        // must again hold four pages.
        assertNotSame(guestTabs, pager.getAdapter());
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void loginWantsAPhoneTheAgreementAndTheRightCode() {
        LoginActivity login = openLogin(startMain());
        login.findViewById(R.id.login_getcode).performClick();
        // With the phone field still empty, tapping the code button only raises the empty-name
        // toast.
        assertEquals(login.getString(R.string.login_name_not_empty), ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_name_edittext, "13800000003");
        String code = requestCode(login, R.id.login_getcode, "13800000003");
        type(login, R.id.login_code_edittext, code);
        // The agreement box is still unchecked, so the attempt is refused with a toast, the screen
        // stays, no session exists and the stored code is unchanged for reuse below.
        login.findViewById(R.id.login).performClick();
        settleNetwork();
        assertEquals("请选择用户协议", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(code, backend.store.smsCode("13800000003"));

        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        // Picks a six-digit code that surely differs from the real one: if the real code is 000000
        // it types 000001, otherwise 000000.
        type(login, R.id.login_code_edittext, code.equals("000000") ? "000001" : "000000");
        login.findViewById(R.id.login).performClick();
        // The server rejects the wrong code and its message arrives as a toast; the screen stays
        // open and still no session exists.
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void weChatBindsToTheLoggedInAccountForTheDepositAndHandsItsCodeToTheDepositForm() throws Exception {
        // User 102 is logged in without any main screen; the deposit screen is built directly from
        // its own Intent.
        loginAs("13800000002");
        DepositActivity deposit = Robolectric.buildActivity(DepositActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DepositActivity.class)).setup().get();
        deposit.findViewById(R.id.deposit_wx_layout).performClick();
        // The first tap on the WeChat row opens a dialog, and its confirm button leads to the
        // WeChat answer replayed below.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        WXEntryActivity entry = weChatAnswers("2", "wxaunt");
        waitFor(entry::isFinishing);
        // The stored union id is wx- followed by the answered code, which ties the bind to exactly
        // this callback.
        assertEquals("wx-wxaunt", backend.store.account(102).getString("WxUnionid"));

        // With the account now bound, the same row starts the deposit form tagged with the WeChat
        // type instead of asking to bind.
        deposit.findViewById(R.id.deposit_wx_layout).performClick();
        Intent form = shadowOf(deposit).getNextStartedActivity();
        assertEquals(DepositCostActivity.INTENT_KEY_TYPE_WX, form.getStringExtra(DepositCostActivity.INTENT_KEY_TYPE));
        ActivityController<DepositCostActivity> cost = Robolectric.buildActivity(DepositCostActivity.class, form).setup();
        // The form is paused while WeChat answers; the code waits in wx.callback.code until
        // resume, when the form takes it and the preference reads as empty again.
        cost.pause();
        weChatAnswers("3", "wxcost");
        assertEquals("wxcost", AppState.prefs.getString("wx.callback.code", ""));
        cost.resume();
        assertEquals("", AppState.prefs.getString("wx.callback.code", ""));
    }

    @Test
    public void theProtocolOpensFromTheLoginScreenWithTheBundledPage() throws Exception {
        LoginActivity login = openLogin(startMain());
        login.findViewById(R.id.user_protocol).performClick();
        UserProtocolActivity page = next(login, UserProtocolActivity.class);
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.text_title_content)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/protocal.html", url);
        // The page must load the bundled asset, so the same path is opened through AssetManager
        // after stripping the asset URL prefix.
        InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()));
        // The \A delimiter makes Scanner return the whole stream as a single token, so the heading
        // is searched in the full page.
        assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h3>用户协议</h3>"));
    }

    @Test
    public void weChatLoginOfAnAccountWithoutAPhoneBindsOneAndLogsIn() throws Exception {
        LoginActivity login = openLogin(startMain());
        login.findViewById(R.id.weixinlogin).performClick();
        // The login screen finishes as soon as WeChat login is tapped; the flow continues in the
        // WeChat entry screen.
        assertTrue(login.isFinishing());

        WXEntryActivity entry = weChatAnswers("1", "wxcode42");
        waitFor(entry::isFinishing);
        // The session's user id is kept to prove that binding a phone keeps the same account
        // rather than making a new one.
        int userId = UserSession.getInstance().getUserId();
        assertEquals("", UserSession.getInstance().getPhone());

        BindMobileActivity bind = next(entry, BindMobileActivity.class);
        type(bind, R.id.bind_name_edittext, "13900000009");
        type(bind, R.id.bind_code_edittext, requestCode(bind, R.id.bind_getcode, "13900000009"));
        bind.findViewById(R.id.bind).performClick();
        waitFor(bind::isFinishing);
        assertEquals("13900000009", UserSession.getInstance().getPhone());
        assertEquals(userId, UserSession.getInstance().getUserId());
        // The phone must be saved both in the session and on the account row in the store.
        assertEquals("13900000009", backend.store.account(userId).getString("Phone"));
    }

    @Test
    public void theNewcomerGiftIsOfferedClaimedAndNotOfferedAgain() {
        startMain();
        loginAs("13800000003");
        // After login, the latest dialog is expected to be the newcomer prompt for user 103,
        // already showing.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof RegisterGiftDialog);
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.click_get_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GetGiftDialog);
        Dialog gifts = ShadowDialog.getLatestDialog();
        assertTrue(gifts.isShowing());
        ListView list = gifts.findViewById(R.id.gift_list);
        // Two gift rows appear with the first checked; the item click on row 1 leaves that row
        // unchecked, so only one row is claimed.
        assertEquals(2, list.getChildCount());
        assertTrue(((CheckedTextView) list.getChildAt(0)).isChecked());
        assertEquals("月嫂基础护理", ((CheckedTextView) list.getChildAt(1)).getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertFalse(((CheckedTextView) list.getChildAt(1)).isChecked());
        View claim = gifts.findViewById(R.id.click_get_btn);
        assertTrue(claim.isEnabled());
        claim.performClick();
        waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject account = backend.store.account(103);
        assertTrue(account.getBooleanValue("IsGetBag"));
        // Exactly one course id is saved, matching the single row still checked when the claim was
        // sent.
        assertEquals("[201]", account.getJSONArray("GiftCourses").toJSONString());
        // Logging in again and building another main screen must open no new dialog: the latest
        // dialog is still the gift list, compared by identity.
        loginAs("13800000003");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() == gifts);
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLogsOutWithTheForcedLogoutDialog() {
        loginAs("13800000004");
        // A newly issued token for user 104 leaves the token saved by loginAs unknown to the
        // server, which the main screen started next runs into.
        backend.store.issueToken(104);
        MainActivity main = startMain();
        // The logout happens after the screen starts, so the test waits for it before reading the
        // dialog and the mine tab.
        waitFor(() -> !UserSession.getInstance().isLoggedIn());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.force_logout_message_default),
                shadowOf(dialog).getMessage().toString());
        main.findViewById(R.id.bnt_mine).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.loginbtn).getVisibility());
    }

    @Test
    public void feedbackFromSettingsIsStoredAndLogoutLeavesAGuest() {
        loginAs("13800000005");
        MainActivity main = startMain();
        main.findViewById(R.id.bnt_mine).performClick();
        idle();
        main.findViewById(R.id.mine_setting).performClick();
        mainController.pause().stop();
        SettingActivity settings = next(main, SettingActivity.class);

        settings.findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = next(settings, FeedbackActivity.class);
        // The content is typed with spaces on both sides; the stored row must hold it trimmed.
        type(feedback, R.id.feedback_content, "  希望增加夜间服务  ");
        feedback.findViewById(R.id.feedback_confirm).performClick();
        waitFor(feedback::isFinishing);
        // Reads the first suggestion row, so this test expects the suggestions table to be empty
        // when it starts.
        JSONObject row = backend.store.table("suggestions").get(0);
        assertEquals(105, row.getIntValue("UserId"));
        assertEquals("希望增加夜间服务", row.getString("Content"));

        settings.findViewById(R.id.quit).performClick();
        // Quit finishes settings and clears the session at once, before any network settle.
        assertTrue(settings.isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn());
        mainController.restart().resume();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.loginbtn).getVisibility());
    }

    @Test
    public void theGuideLeadsToTheMainScreen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_ViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.getChildAt(0).findViewById(R.id.btn).performClick();
        idle();
        // The first page's button moves the pager on to page 1 instead of finishing the guide.
        assertEquals(1, pager.getCurrentItem());
        View last = null;
        // Pages are searched by their button label because a ViewPager's children need not be in
        // adapter order; with no match, last stays null and the click below throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ("立即启动".contentEquals(((TextView) pager.getChildAt(i).findViewById(R.id.btn)).getText())) {
                last = pager.getChildAt(i);
            }
        }
        last.findViewById(R.id.btn).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
