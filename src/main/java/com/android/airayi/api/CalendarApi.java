/*
 * Builds calendar and reminder requests with the user id and token from UserSession and sends them
 * through ApiBase. Each result is posted to the handler under its RequestCodeD code. GET calls put
 * their parameters in the URL path, and POST calls send a JSON body. addCustomSign posts without a
 * callback, and getUnsuccessfulList skips the request when no user is logged in.
 */
package com.android.airayi.api;

import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.api.message.RequestCodeD;
import com.android.airayi.bean.json.CalendarAddUserBean;
import com.android.airayi.bean.json.CalendarInfoObj;
import com.android.airayi.bean.json.CalendarListAllObj;
import com.android.airayi.bean.json.CalendarListObj;
import com.android.airayi.model.HttpClient;

/**
 * 日历。
 */
public class CalendarApi extends ApiBase {

    private UserSession session = UserSession.getInstance();

    public CalendarApi(Handler handler) {
        super(handler);
    }

    /**
     * 获得提醒列表。
     */
    public void getTicklerList(long time, int direction) {
        // Path order is user id, token, time, then direction, each sent as given.
        String uri = "https://api.example/calendar/ticklerlist/"
                + session.getUserId() + "/" + session.getToken()
                + "/" + time + "/" + direction;
        sendRequest(uri, RequestCodeD.CALENDAR_TICKLER_LIST, CalendarListObj.class);
    }

    public void getAllCalendarData(int direction) {
        // Unlike getTicklerList, no time is sent; the path segment before direction is left empty.
        String uri = "https://api.example/calendar/getalldata/"
                + session.getUserId() + "/" + session.getToken() + "//"
                + direction;
        sendRequest(uri, RequestCodeD.CALENDAR_ALL_DATA, CalendarListAllObj.class);
    }

    /**
     * 添加提醒用户。
     * @param name 用户名称。
     * @param phone 用户电话。
     * @param isAuxiliary 是否是辅助用户。
     */
    public void addTickler(String name, String phone, boolean isAuxiliary) {
        String uri = "https://api.example/client/tickleradd";
        JSONObject jObj = new JSONObject();
        jObj.put("userId", session.getUserId());
        jObj.put("token", session.getToken());
        jObj.put("name", name);
        jObj.put("phone", phone);
        // The flag is sent as 1 or 0, not as a JSON boolean.
        jObj.put("IsAuxiliary", isAuxiliary ? 1 : 0);
        sendRequestWithParam(uri, jObj.toString(), RequestCodeD.CALENDAR_ADD_USER,
                CalendarAddUserBean.class);
    }

    /**
     * 获得提醒详情。
     * @param ticklerId 提醒ID。
     */
    public void getTicklerDetail(long ticklerId) {
        String uri = "https://api.example/calendar/ticklerdetail/"
                + session.getUserId() + "/" + session.getToken() + "/" + ticklerId;
        sendRequest(uri, RequestCodeD.CALENDAR_INFO, CalendarInfoObj.class);
    }

    /**
     * 维护提醒。
     */
    public void updateTickler(long clientId, String content, int execTime) {
        String uri = "https://api.example/calendar/ticklermaintain";
        JSONObject jObj = new JSONObject();
        jObj.put("userId", session.getUserId());
        jObj.put("token", session.getToken());
        jObj.put("clientId", clientId);
        jObj.put("content", content);
        jObj.put("execTime", execTime);
        // SHOW_PROGRESS is posted before sending so the text shows while the request runs; the
        // reply comes later under CALENDAR_MAINTAIN.
        postMessageText("请稍后");
        sendRequestWithParam(uri, jObj.toString(), RequestCodeD.CALENDAR_MAINTAIN, Object.class);
    }

    /**
     * 添加自定义记录。
     */
    public void addCustomSign(int clientId, String content) {
        String uri = "https://api.example/calendar/addcustomsign";
        JSONObject jObj = new JSONObject();
        jObj.put("userId", session.getUserId());
        jObj.put("token", session.getToken());
        jObj.put("ClientId", clientId);
        jObj.put("Content", content);
        // No callback is passed, so neither success nor failure of this request is posted to the
        // handler.
        HttpClient.post(uri, jObj.toString(), null);
    }

    /**
     * 获得未成功的数目，仅在已登录时请求。
     */
    public void getUnsuccessfulList() {
        // When logged out, nothing is posted, so the handler gets no CALENDAR_NO_SUCCESS message
        // at all.
        if (!session.isLoggedIn()) {
            return;
        }
        String uri = "https://api.example/calendar/getnosuccess/"
                + session.getUserId() + "/" + session.getToken();
        // The reply's data is parsed as Integer.
        sendRequest(uri, RequestCodeD.CALENDAR_NO_SUCCESS, Integer.class);
    }
}
