/*
 * Base for the API classes. It sends HTTP GET or POST through HttpClient, parses the reply into a
 * BaseBean, wraps it in an ApiResult, and posts it to the given Handler as a Message. The
 * message's what is the request code and its obj is the result. Progress text and network errors
 * go through the same dispatch path, so a handler sees every outcome as a message.
 */
package com.android.airayi.api;

import android.os.Handler;
import android.os.Message;

import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.api.message.RequestCodeI;
import com.android.airayi.api.message.RequestCode;
import com.android.airayi.bean.json.BaseBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.model.HttpClient;
import com.android.airayi.util.JsonParser;

public class ApiBase {

    /**
     * May be null, in which case dispatchMessage drops every message.
     */
    protected Handler handler;

    public ApiBase(Handler handler) {
        this.handler = handler;
    }

    /**
     * Shows progress text: the text goes in message under SHOW_PROGRESS, and postEmpty later
     * closes it with an empty HIDE_PROGRESS result.
     */
    public void postMessageText(String msg) {
        ApiResult<String> result = new ApiResult<>();
        result.message = msg;
        dispatchMessage(RequestCode.SHOW_PROGRESS, result);
    }

    public void postEmpty() {
        ApiResult<?> appResult = new ApiResult<>();
        postResult(RequestCode.HIDE_PROGRESS, appResult);
    }

    /**
     * Status 3 with a fixed text marks a transport failure. It goes under the original request
     * code so the screen that made the request receives it.
     */
    protected void postNetworkError(int requestCode) {
        ApiResult<?> appResult = new ApiResult<>();
        appResult.status = 3;
        appResult.message = "网络错误";
        postResult(requestCode, appResult);
    }

    protected void postNullResult(int requestCode) {
        postResult(requestCode, ApiResult.fromBean((BaseBean<?>) null));
    }

    protected void postResult(int requestCode, ApiResult<?> result) {
        dispatchMessage(requestCode, result);
    }

    protected void dispatchMessage(int what, Object obj) {
        // The share-URL replies also post HIDE_PROGRESS before their own message is delivered,
        // closing the progress text shown when the request was sent.
        if (what == RequestCodeG.SHARE_URL || what == RequestCodeI.SHARE_URL) {
            postEmpty();
        }
        // Sits after the share-URL step, since postEmpty dispatches on its own and reaches this
        // same check.
        if (handler == null) {
            return;
        }
        // sendToTarget queues the message on the handler's looper, so results from HttpClient
        // callbacks reach the handler on the handler's own thread.
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }

    protected <T> void parseAndPost(int requestCode, String json,
                                    Class<T> clazz, Object... extras) {
        // The extras go through fromBean unchanged, so a caller can tag a result, for example with
        // list positions.
        BaseBean<T> bean = JsonParser.parseBean(json, clazz);
        postResult(requestCode, ApiResult.fromBean(bean, extras));
    }

    protected <T> void sendRequest(String url, final int requestCode,
                                final Class<T> clazz, final Object... extras) {
        HttpClient.get(url, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String json) {
                parseAndPost(requestCode, json, clazz, extras);
            }

            @Override
            public void onFailure(String message) {
                postNetworkError(requestCode);
            }
        });
    }

    protected <T> void sendRequestWithParam(String uri, String param, final int requestCode,
                                         final Class<T> clazz, final Object... extras) {
        HttpClient.post(uri, param, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String json) {
                parseAndPost(requestCode, json, clazz, extras);
            }

            @Override
            public void onFailure(String message) {
                postNetworkError(requestCode);
            }
        });
    }
}
