/*
 * Sends GET requests and JSON POST bodies through the shared OkHttp client in App and reports the
 * raw response text to a StringCallback. get and post only build and log the request, then enqueue
 * runs it asynchronously. The callback therefore fires later on an OkHttp worker thread, not on
 * the caller's thread.
 */
package com.android.airayi.model;

import com.android.airayi.system.App;
import com.android.airayi.util.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient
{

    public static final String TAG = "b";
    public final static MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public static void get(String url, final StringCallback callback)
    {
        Request request = new Request.Builder().url(url).build();
        Logger.info(TAG, "request url: " + url);
        enqueue(request, callback);
    }

    public static void post(String url, String params, final StringCallback callback)
    {
        // params must already be JSON text; it is sent unchanged as the body with the UTF-8 JSON
        // content type.
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, params);
        Request request = new Request.Builder().url(url).post(body).build();

        Logger.info(TAG, "request url: " + url + " params: " + params);
        enqueue(request, callback);
    }

    private static void enqueue(Request request, final StringCallback callback)
    {
        if (request == null)
        {
            return;
        }

        // enqueue returns at once while the call runs in the background.
        App.httpClient.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                if (callback != null)
                {
                    // Only transport errors, such as no connection or a timeout, arrive here. The
                    // message passed on is the exception's toString.
                    callback.onFailure(e.toString());
                }
                Logger.error(TAG, "onFailure exception: ", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // OkHttp calls onResponse for any HTTP status, so error statuses also reach
                // onSuccess with their body. string() reads the whole body into memory and closes
                // it, so the body can be read only once.
                String body = response.body().string();
                Logger.info(TAG, "onResponse body: " + body);
                if (callback != null)
                {
                    try
                    {
                        // Exceptions thrown by onSuccess are logged and swallowed. They do not
                        // trigger onFailure.
                        callback.onSuccess(body);
                    }
                    catch (Exception e)
                    {
                        Logger.error(TAG, "onResponse exception: " + e.toString());
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        });
    }

    /**
     * Both methods run off the main thread, so any UI work must be posted back to it.
     */
    public interface StringCallback
    {
        public void onSuccess(String body);

        public void onFailure(String message);
    }

}
