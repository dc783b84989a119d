/*
 * Builds login, verification, Wx binding, tag, cost, transfer and gift requests and sends them
 * through HttpClient, reading the current user id and token from UserSession. The three login
 * calls start from buildCommonParams, which supplies device fields, and all end in requestLogin.
 * requestLogin stores a successful LoginDataBean through UserSession.saveLogin before posting the
 * result under RequestCodeA.LOGIN. Other calls either go through ApiBase helpers or write straight
 * into AppState.prefs and AppState.tags without notifying the handler. verifyToken runs until one
 * check succeeds, using the static authChecked flag, and can force a logout by calling
 * UserSession.switchRole on the main handler.
 */
package com.android.airayi.api;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.bean.json.BaseBean;
import com.android.airayi.bean.json.CheckTokenBean;
import com.android.airayi.bean.json.GetWxInfoBean;
import com.android.airayi.bean.json.LoginDataBean;
import com.android.airayi.bean.json.RegisterGiftBean;
import com.android.airayi.bean.json.TagBean;
import com.android.airayi.bean.json.UpdateUserDataBean;
import com.android.airayi.api.message.RequestCodeA;
import com.android.airayi.model.ApiResult;
import com.android.airayi.model.HttpClient;
import com.android.airayi.system.App;
import com.android.airayi.system.AppState;
import com.android.airayi.util.DeviceInfo;
import com.android.airayi.util.JsonParser;
import com.android.airayi.util.Logger;
import com.android.airayi.util.NetworkUtils;

import java.util.ArrayList;

/**
 * Every request here carries the user id and token read from UserSession. Results reach the
 * handler through ApiBase under a RequestCodeA value.
 */
public class AuthApi extends ApiBase {
    private final static String TAG = "b";
    /**
     * Shared singleton whose getters read prefs at call time, so every request sees the values
     * from the latest saveLogin or logout.
     */
    private UserSession session = UserSession.getInstance();
    /**
     * Static, so it is shared by every AuthApi instance. Only verifyToken's success path sets it,
     * so a network failure or an unparseable reply leaves it false and the next call checks again.
     */
    public static boolean authChecked;

    public AuthApi(Handler handler) {
        super(handler);
    }

    /**
     * Sends the phone and verification code with the device fields, and the reply flows through
     * requestLogin.
     */
    public void phoneLogin(String phone, String verifyCode, String appDom) {
        JSONObject json = buildCommonParams(appDom);
        json.put("verifyCode", verifyCode);
        json.put("phone", phone);
        String url = "https://api.service.example/auth/phonelogin";
        requestLogin(url, json.toString());
    }

    /**
     * Sends only the Wx code with the device fields. No phone is included.
     */
    public void wxLogin(String code, String appDom) {
        JSONObject json = buildCommonParams(appDom);
        json.put("code", code);
        String url = "https://api.service.example/auth/wxtoken";
        requestLogin(url, json.toString());
    }

    /**
     * Sends the same fields as phoneLogin plus the stored Wx unionid, which is an empty string if
     * none was ever saved.
     */
    public void tokenLogin(String phone, String verifyCode, String appDom) {
        JSONObject json = buildCommonParams(appDom);
        json.put("verifyCode", verifyCode);
        json.put("phone", phone);
        json.put("wxUnionid", session.getWxUnionid());
        requestLogin("https://api.service.example/auth/token", json.toString());
    }

    /**
     * Returns a new mutable object on each call, so callers can add their own keys. A null or
     * empty appDom becomes "", so the position key is always present.
     */
    public JSONObject buildCommonParams(String appDom) {
        if (TextUtils.isEmpty(appDom)) {
            appDom = "";
        }
        JSONObject json = new JSONObject();
        json.put("appVersion", DeviceInfo.getAppVersionName());
        json.put("osVersion", DeviceInfo.getOsVersion());
        json.put("devModel", DeviceInfo.getModel());
        json.put("devProduct", DeviceInfo.getManufacturer());
        json.put("devId", DeviceInfo.getAndroidId());
        json.put("position", appDom);
        // Appending "" sends the network type as a string rather than a number.
        json.put("networkType", DeviceInfo.getNetworkType() + "");
        json.put("IpAddress", NetworkUtils.getIpAddress(App.instance));
        return json;
    }

    /**
     * The result is posted whether or not login succeeded, so the handler also sees server-side
     * failures. A network failure posts a network error under the same request code.
     */
    public void requestLogin(String url, String json) {
        HttpClient.post(url, json, new HttpClient.StringCallback() {
            @Override
            public void onFailure(String message) {
                postNetworkError(RequestCodeA.LOGIN);
            }

            @Override
            public void onSuccess(String json) {
                BaseBean loginData = JsonParser.parseBean(json, LoginDataBean.class);
                ApiResult result = ApiResult.fromBean(loginData);
                // The login is persisted only when the result succeeded and carries data.
                // saveLogin also schedules the IM start, so IM never starts for a failed login.
                if (result.isSuccess() && result.hasData()) {
                    LoginDataBean data = (LoginDataBean) result.getFirstData();
                    session.saveLogin(data);
                }
                postResult(RequestCodeA.LOGIN, result);
            }
        });
    }

    /**
     * loginMode 1 sends an empty wxUnionid and 2 sends the stored one. Any other value leaves the
     * key out entirely.
     */
    public void requestVerify(String phone, int loginMode) {
        JSONObject json = new JSONObject();
        json.put("phone", phone);
        if (loginMode == 1) {
            json.put("wxUnionid", "");
        } else if (loginMode == 2) {
            json.put("wxUnionid", session.getWxUnionid());
        }
        String url = "https://api.service.example/auth/verify";
        sendRequestWithParam(url, json.toString(), RequestCodeA.VERIFY_CODE, JSONObject.class);
    }

    /**
     * The phone comes from prefs, so it is an empty string if nothing is stored.
     */
    public void bindWxPhone(String wxcode) {
        JSONObject json = new JSONObject();
        json.put("code", wxcode);
        json.put("Phone", session.getPhone());
        String url = "https://api.service.example/auth/wxbillphone";
        sendRequestWithParam(url, json.toString(), RequestCodeA.BIND_WX_PHONE, JSONObject.class);
    }

    /**
     * The user id, token and Wx code go in the body, and ApiBase parses the reply as
     * GetWxInfoBean.
     */
    public void requestWxNickname(String code) {
        JSONObject json = new JSONObject();
        json.put("userId", session.getUserId());
        json.put("token", session.getToken());
        json.put("WxCode", code);
        String url = "https://api.service.example/putforward/getwxnicknameimg";
        sendRequestWithParam(url, json.toString(), RequestCodeA.WX_NICKNAME, GetWxInfoBean.class);
    }

    /**
     * The user id, token and role are path segments. For example, user 12 with token abc and role
     * 2 gives .../tags/12/abc/2. When logged out, it gives .../tags/0/0/2, because getToken
     * returns "0".
     */
    public void loadTags(int role) {
        String url = "https://api.service.example/2.1/content/home/tags/"
                + session.getUserId() + "/" + session.getToken() + "/" + role;
        HttpClient.get(url, new HttpClient.StringCallback() {
            @Override
            public void onFailure(String message) {
                postNetworkError(RequestCodeA.HOME_TAGS);
            }

            @Override
            public void onSuccess(String json) {
                BaseBean<TagBean> tagsBean = JsonParser.parseBean(json, TagBean.class);
                ApiResult result = ApiResult.fromBean(tagsBean);
                // An unparseable reply posts a null result. Any parsed reply is posted even when
                // unsuccessful, but only a successful one with data touches AppState.tags.
                if (tagsBean != null) {
                    if (tagsBean.isResultSuccess() && tagsBean.hasData()) {
                        // Clearing first makes the new tags replace the list instead of appending
                        // to it, and the flag asks the home page to redraw them.
                        AppState.tags.clear();
                        AppState.tags.addAll(tagsBean.Message.Data);
                        AppState.prefs.put("is.refresh.homepage.tag", true);
                    }
                    postResult(RequestCodeA.HOME_TAGS, result);
                } else {
                    postNullResult(RequestCodeA.HOME_TAGS);
                }
            }
        });
    }

    /**
     * Posts nothing to the handler and only updates prefs. Failures are just logged.
     */
    public void refreshAuntCosts() {
        if (!session.isLoggedIn()) {
            return;
        }
        String token = session.getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        String url = "https://api.service.example/user/uppercost/" + session.getUserId() + "/" + token;
        HttpClient.get(url, new HttpClient.StringCallback() {
            @Override
            public void onFailure(String message) {
                Logger.error(TAG, "onFailure: " + message);
            }

            @Override
            public void onSuccess(String json) {
                BaseBean<UpdateUserDataBean> bean = JsonParser.parseBean(json, UpdateUserDataBean.class);
                if (bean == null || !bean.isResultSuccess()) {
                    return;
                }
                if (bean.hasData()) {
                    // Every item writes to the same two keys, so with several items the last one's
                    // values remain.
                    for (UpdateUserDataBean data : bean.Message.Data) {
                        int uppercost = data.getUpperCost();
                        AppState.prefs.put("aunt.uppercosts", uppercost);
                        AppState.prefs.put("apply.auth.count", data.isApprovalNumber());
                    }
                }
            }
        });
    }

    /**
     * Only role 2 sends anything. Status is 1 when canReceive is true and 2 otherwise. The null
     * callback means neither the result nor a failure reaches anyone.
     */
    public void updateReceiveStatus(boolean canReceive) {
        if (!session.isLoggedIn()) {
            return;
        }
        int role = session.getRole();
        if (2 == role) {
            JSONObject json = new JSONObject();
            json.put("UserId", session.getUserId());
            json.put("token", session.getToken());
            json.put("Status", canReceive ? 1 : 2);
            json.put("Mark", null);
            String url = "https://api.service.example/worker/workerreceivestatus";
            HttpClient.post(url, json.toString(), null);
        }
    }

    /**
     * 检测用户是否在其他设备登录，如果是，重新登录
     */
    public void verifyToken() {
        // Skipped when logged out or once a previous check has succeeded. Network failure does
        // nothing, so a later call retries.
        if (!session.isLoggedIn()) {
            return;
        }
        if (authChecked) {
            return;
        }
        JSONObject json = new JSONObject();
        json.put("UserId", session.getUserId());
        json.put("token", session.getToken());
        String url = "https://api.service.example/auth/verificationtoken";
        HttpClient.post(url, json.toString(), new HttpClient.StringCallback() {
            @Override
            public void onFailure(String message) {

            }

            @Override
            public void onSuccess(String json) {
                BaseBean<CheckTokenBean> bean = JsonParser.parseBean(json, CheckTokenBean.class);
                if (bean == null || !bean.isResultSuccess() || !bean.hasMessage()) {
                    return;
                }
                // Any Code other than "true" forces a logout. The role passed on is 1 when the
                // first item's Token is "1", 2 for any other Token, and 0 when no data came back.
                if (!"true".equals(bean.Message.Code)) {
                    final int role;
                    if (bean.hasData()) {
                        CheckTokenBean data = bean.getFirstData();
                        if (TextUtils.equals(data.Token, "1")) {
                            role = 1;
                        } else {
                            role = 2;
                        }
                    } else {
                        role = 0;
                    }
                    // switchRole shows a dialog and stops IM, so it is posted to the main handler
                    // instead of running in the HTTP callback.
                    AppState.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            session.switchRole(role);
                        }
                    });
                }
                // Set after both a valid token and a forced logout, so either outcome stops
                // further checks. Early returns above leave it false.
                authChecked = true;
            }
        });
    }

    /**
     * Returns without any handler message when the user id is not positive, the token is empty, or
     * masterId is not positive. transferValue must parse as a float, because Float.valueOf throws
     * on anything else before a request is sent. The original string is also handed to
     * sendRequestWithParam.
     */
    public void transferAccounts(long masterId, String transferValue) {
        int userId = session.getUserId();
        String token = session.getToken();
        if (userId <= 0 || TextUtils.isEmpty(token) || masterId <= 0) {
            return;
        }
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        json.put("token", token);
        json.put("MasterUserId", masterId);
        json.put("Transsfervalue", Float.valueOf(transferValue));
        String url = "https://api.service.example/pay/transferaccounts";
        sendRequestWithParam(url, json.toString(), RequestCodeA.TRANSFER_ACCOUNTS, Object.class, transferValue);
    }

    /**
     * The request code is captured as a final local so both callbacks post under it, and
     * parseAndPost parses the list as RegisterGiftBean.
     */
    public void loadGiftCourses() {
        String url = "https://api.service.example/getbag/getcourselist/" + session.getUserId() + "/" + session.getToken();
        final int requestCode = RequestCodeA.GIFT_COURSE_LIST;
        HttpClient.get(url, new HttpClient.StringCallback() {
            @Override
            public void onFailure(String message) {
                postNetworkError(requestCode);
            }

            @Override
            public void onSuccess(String json) {
                parseAndPost(requestCode, json, RegisterGiftBean.class);
            }
        });
    }

    /**
     * A null or empty list returns silently. Only items with check set are sent, so if none are
     * checked the request still goes out with an empty CourseId array.
     */
    public void submitGifts(ArrayList<RegisterGiftBean> checkedItems) {
        if (checkedItems == null || checkedItems.size() == 0) {
            return;
        }
        JSONObject json = new JSONObject();
        json.put("UserId", session.getUserId());
        json.put("Token", session.getToken());
        ArrayList<Integer> giftIds = new ArrayList<>();
        for (RegisterGiftBean item : checkedItems) {
            if (item.check) {
                giftIds.add(item.Id);
            }
        }
        json.put("CourseId", giftIds.toArray(new Integer[giftIds.size()]));

        final int requestCode = RequestCodeA.GET_NEW_GIFT;
        String url = "https://api.service.example/getbag/getnewbag";
        HttpClient.post(url, json.toString(), new HttpClient.StringCallback() {
            @Override
            public void onFailure(String message) {
                postNetworkError(requestCode);
            }

            @Override
            public void onSuccess(String json) {
                parseAndPost(requestCode, json, Object.class);
            }
        });
    }
}
