/*
 * Sends task and payment requests with the UserSession id and token through ApiBase. The task list
 * is a GET with both values in the path, and the other two calls POST JSON bodies.
 */
package com.android.airayi.api;

import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.api.message.RequestCodeE;
import com.android.airayi.bean.json.GetMyTaskBean;
import com.android.airayi.bean.json.UpdatePayMoneyBean;

/**
 * Task and payment endpoints. Results reach the handler under RequestCodeE.
 */
public class TaskApi extends ApiBase {

    private UserSession session = UserSession.getInstance();

    public TaskApi(Handler handler) {
        super(handler);
    }

    /**
     * 获得任务列表。
     */
    public void getTaskList() {
        String uri = "https://api.example/task/gettasklist/"
                + session.getUserId() + "/" + session.getToken();
        // The reply is parsed as GetMyTaskBean and posted under TASK_LIST.
        sendRequest(uri, RequestCodeE.TASK_LIST, GetMyTaskBean.class);
    }

    public void getTaskLoveCosts(int taskId) {
        String uri = "https://api.example/task/gettasklovecosts";
        JSONObject jObj = new JSONObject();
        jObj.put("taskId", taskId);
        jObj.put("userId", session.getUserId());
        jObj.put("token", session.getToken());
        // The reply is parsed with Object.class, so its data is not mapped to a bean.
        sendRequestWithParam(uri, jObj.toString(), RequestCodeE.TASK_LOVE_COSTS, Object.class);
    }

    /**
     * 设置支付金额。
     */
    public void setPaymentValue(float value, String mark) {
        String uri = "https://api.example/payment/setpaymentvalue";
        JSONObject jObj = new JSONObject();
        jObj.put("userId", session.getUserId());
        jObj.put("token", session.getToken());
        // Value and Mark use capitalised keys, unlike userId and token, and the server matches
        // these names exactly as written.
        jObj.put("Value", value);
        jObj.put("Mark", mark);
        // The reply is parsed as UpdatePayMoneyBean and posted under PAYMENT_VALUE.
        sendRequestWithParam(uri, jObj.toString(), RequestCodeE.PAYMENT_VALUE, UpdatePayMoneyBean.class);
    }
}
