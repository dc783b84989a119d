package com.android.airayi.system;

import android.app.Application;
import android.content.Context;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.android.airayi.api.AuthApi;
import com.android.airayi.api.UserSession;
import com.android.airayi.util.ImageSelectorHelper;
import com.android.airayi.util.Logger;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The Application: fills AppState and builds the clients every screen shares.
 * <p>
 * When the system property {@code airayi.server} (e.g. http://127.0.0.1:8080) is set, every HTTP
 * request goes to that scheme, host and port with its path and query unchanged, and OSS uploads use
 * it as their endpoint.
 */
public class App extends Application {
    public static final String TENCENT_APP_ID = "1106000000";
    public static final String WX_APP_ID = "wx0000000000000000";
    private static final String OSS_ENDPOINT = "http://oss.example";

    public static App instance;
    public static Context context;
    public static PreferenceHelper preferences;
    public static OkHttpClient httpClient;
    public static OSS ossClient;
    public static Tencent tencent;
    public static IWXAPI wxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        AppState.init(this);
        preferences = AppState.prefs;

        final String server = System.getProperty("airayi.server");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (server != null) {
            final HttpUrl target = HttpUrl.parse(server);
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    HttpUrl url = request.url().newBuilder()
                            .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                    return chain.proceed(request.newBuilder().url(url).build());
                }
            });
        }
        httpClient = builder.build();
        ossClient = new OSSClient(this, server != null ? server : OSS_ENDPOINT,
                new OSSPlainTextAKSKCredentialProvider("airayi", "airayi"));
        tencent = Tencent.createInstance(TENCENT_APP_ID, this);
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);

        Logger.init(this);
        Logger.enabled = AppState.prefs.getBoolean("a1b2c3", false);
        ImageSelectorHelper.init();
        // The home tags are wanted before the main screen opens after the splash.
        new AuthApi(null).loadTags(1);
        // A saved login starts IM and the login listeners, as saveLogin does after a new login.
        if (UserSession.getInstance().isLoggedIn()) {
            UserSession.getInstance().startIm();
        }
    }

    /**
     * Hands an object that should soon be garbage to a leak watcher. No leak watcher is part of
     * this build, so nothing is watched.
     */
    public void watchLeak(Object watched) {
    }
}
