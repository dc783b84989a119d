package com.android.airayi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.airayi.api.AuthApi;
import com.android.airayi.api.GroupManager;
import com.android.airayi.api.UserSession;
import com.android.airayi.backend.BackendServer;
import com.android.airayi.backend.Store;
import com.android.airayi.bean.json.LoginDataBean;
import com.android.airayi.system.App;
import com.raltenex.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Starts the backend stand-in on a free port for each test, with a fresh store, and points the
 * app at it (the airayi.server setting) before Robolectric creates the Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    protected static BackendServer backend;

    /**
     * Runs before Robolectric creates the Application of each class's first test. A test class run
     * with other graphics has a sandbox of its own, with its own stand-in: the setting follows.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = new BackendServer(Store.load());
            backend.listen(0);
        }
        System.setProperty("airayi.server", backend.url());
    }

    /** Singletons that live as long as the app's process; each test is a new process. */
    private static final String[] PROCESS_SINGLETONS = {
            "com.android.airayi.ui.dialog.DialogManager", "com.android.airayi.api.UserSession",
            "com.android.airayi.api.LoginNotifier", "com.android.airayi.api.AuthManager",
            "com.android.airayi.api.AppUpdater", "com.android.airayi.api.WeChatShare",
            "com.android.airayi.database.MessageDatabaseHelper", "com.beetle.im.IMService"};

    /** Starts the stand-in again, on the same port, after a test stopped it. */
    protected static void restartBackend() {
        try {
            backend.listen(Integer.parseInt(backend.url().substring(backend.url().lastIndexOf(':') + 1)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void freshProcess() throws Exception {
        backend.resetStore(Store.load());
        newProcess();
    }

    /** Forgets what lives only as long as the app's process; prefs and files stay. */
    protected static void newProcess() throws Exception {
        for (String name : PROCESS_SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        AuthApi.authChecked = false;
        GroupManager.clearCache();
        Field users = Class.forName("com.android.airayi.api.UserInfoRepository").getDeclaredField("userCache");
        users.setAccessible(true);
        ((Map<?, ?>) users.get(null)).clear();
    }

    /**
     * Handles the replies still on OkHttp's threads. Left to the next test, they would run at its
     * start, before its Application exists, and lay out this test's screens.
     */
    @After
    public void settle() {
        waitFor(() -> App.httpClient == null || App.httpClient.dispatcher().runningCallsCount() == 0);
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending replies arrive and be handled. */
    protected static void settleNetwork() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the account of this phone in as the app's login does: the server's login data saved. */
    protected static LoginDataBean loginAs(String phone) {
        JSONObject account = backend.store.accountByPhone(phone);
        JSONObject data = new JSONObject();
        data.putAll(account);
        data.put("Token", backend.store.issueToken(account.getIntValue("UserId")));
        LoginDataBean bean = data.toJavaObject(LoginDataBean.class);
        UserSession.getInstance().saveLogin(bean);
        shadowOf(Looper.getMainLooper()).idle();
        return bean;
    }

    /** WeChat answers the app's entry with the authorization of the request's state (mode). */
    protected static WXEntryActivity weChatAnswers(String state, String code) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        Application app = RuntimeEnvironment.getApplication();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=" + App.WX_APP_ID;
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent answer = shadowOf(app).getNextStartedActivity();
        ActivityInfo target = app.getPackageManager().resolveActivity(answer, 0).activityInfo;
        Class<? extends WXEntryActivity> type = Class.forName(target.targetActivity).asSubclass(WXEntryActivity.class);
        return Robolectric.buildActivity(type, answer).setup().get();
    }

    /** An HTTP call to the stand-in as another phone's app makes it; the reply's bytes. */
    protected static byte[] http(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A POST of the body to the stand-in; the reply's envelope. */
    protected static JSONObject post(String path, JSONObject body) throws Exception {
        return JSON.parseObject(new String(http("POST", path, body.toJSONString()), StandardCharsets.UTF_8));
    }
}
