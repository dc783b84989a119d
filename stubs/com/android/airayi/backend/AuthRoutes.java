// Part of the backend stand-in (see BackendServer): sign-in, session and start-up calls.
package com.android.airayi.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static com.android.airayi.backend.BackendServer.error;
import static com.android.airayi.backend.BackendServer.ok;
import static com.android.airayi.backend.BackendServer.okCode;

class AuthRoutes {
    static final String BAD_TOKEN = "1001";

    static void register(BackendServer server) {
        server.on("POST", "/auth/verify", call -> {
            Store store = call.store;
            String phone = call.body.getString("phone");
            if (phone == null || !phone.matches("1\\d{10}")) {
                return error("0007", "手机号码格式不正确");
            }
            store.newSmsCode(phone);
            return ok();
        });
        server.on("POST", "/auth/phonelogin", call -> {
            Store store = call.store;
            String phone = call.body.getString("phone");
            if (phone == null || !store.takeSmsCode(phone, call.body.getString("verifyCode"))) {
                return error("0003", "验证码错误或已过期");
            }
            JSONObject account = store.accountByPhone(phone);
            if (account == null) {
                account = store.createAccount(phone);
            }
            return ok(loginData(store, account));
        });
        // A WeChat code names one WeChat user; a new one gets an account with no phone.
        server.on("POST", "/auth/wxtoken", call -> {
            Store store = call.store;
            String code = call.body.getString("code");
            if (code == null || code.isEmpty()) {
                return error("0003", "微信授权失败");
            }
            // The union id is built from the code itself, with no call to WeChat, so sending the
            // same code again signs in to the same account; a real WeChat sign-in code is a
            // one-time value that expires and must be traded at WeChat's servers for the user's
            // identity.
            String unionId = "wx-" + code;
            JSONObject account = null;
            for (Object row : store.content("accounts")) {
                if (unionId.equals(((JSONObject) row).getString("WxUnionid"))) {
                    account = (JSONObject) row;
                }
            }
            for (JSONObject row : store.table("wxAccounts")) {
                if (unionId.equals(row.getString("WxUnionid"))) {
                    account = row;
                }
            }
            if (account == null) {
                account = store.createAccount(null);
                account.remove("Phone");
                account.put("WxUnionid", unionId);
                account.put("IsWx", true);
                store.table("wxAccounts").add(account);
            }
            return ok(loginData(store, account));
        });
        // Binds the phone to the WeChat account of wxUnionid, after its SMS code.
        server.on("POST", "/auth/token", call -> {
            Store store = call.store;
            String phone = call.body.getString("phone");
            if (phone == null || !store.takeSmsCode(phone, call.body.getString("verifyCode"))) {
                return error("0003", "验证码错误或已过期");
            }
            String unionId = call.body.getString("wxUnionid");
            JSONObject account = null;
            for (JSONObject row : store.table("wxAccounts")) {
                if (row.getString("WxUnionid").equals(unionId)) {
                    account = row;
                }
            }
            if (account == null) {
                return error("0004", "微信账号不存在");
            }
            account.put("Phone", phone);
            return ok(loginData(store, account));
        });
        // Ties the WeChat user of the code to the account of the phone.
        server.on("POST", "/auth/wxbillphone", call -> {
            Store store = call.store;
            String code = call.body.getString("code");
            String phone = call.body.getString("Phone");
            JSONObject account = phone == null ? null : store.accountByPhone(phone);
            if (code == null || code.isEmpty() || account == null) {
                return error("0003", "微信授权失败");
            }
            // As in /auth/wxtoken, the code becomes the union id directly, with no exchange at
            // WeChat's servers.
            account.put("WxUnionid", "wx-" + code);
            account.put("IsWx", true);
            if (!store.table("wxAccounts").contains(account)) {
                store.table("wxAccounts").add(account);
            }
            return ok();
        });
        server.on("POST", "/auth/verificationtoken", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("UserId"), call.body.get("token"));
            return okCode(user != null ? "true" : "false", "");
        });
        server.on("GET", "/2.1/content/home/tags/*/*/*", call -> ok(call.store.content("homeTags")));
        server.on("POST", "/app/check", call -> {
            Store store = call.store;
            JSONObject app = store.data.getJSONObject("app");
            if (app != null && app.getIntValue("VersionCode") > call.body.getIntValue("VersionCode")) {
                return ok(app);
            }
            return ok();
        });
        server.on("GET", "/getbag/getcourselist/*/*", call -> {
            Store store = call.store;
            if (store.user(call.arg(0), call.arg(1)) == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            return ok(store.content("giftCourses"));
        });
        server.on("POST", "/getbag/getnewbag", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("UserId"), call.body.get("Token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            if (user.getBooleanValue("IsGetBag")) {
                return error("0005", "已经领取过了");
            }
            JSONArray granted = call.body.getJSONArray("CourseId");
            user.put("IsGetBag", true);
            user.put("GiftCourses", granted == null ? new JSONArray() : granted);
            return ok();
        });
        server.on("GET", "/user/uppercost/*/*", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject data = new JSONObject();
            data.put("UpperCost", user.getIntValue("UpperCosts"));
            data.put("ApprovalNumber", user.getBooleanValue("ApprovalNumber"));
            return ok(data);
        });
        server.on("POST", "/worker/workerreceivestatus", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("UserId"), call.body.get("token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            user.put("IsReceive", call.body.getIntValue("Status") == 1);
            return ok();
        });
        server.on("POST", "/suggestions/suggestions", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("userId"), call.body.get("token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject row = new JSONObject();
            row.put("UserId", user.get("UserId"));
            row.put("Content", call.body.getString("content"));
            store.table("suggestions").add(row);
            return okCode("0", "感谢您的反馈");
        });
    }

    /** The LoginDataBean the app saves: the account with a new token. */
    static JSONObject loginData(Store store, JSONObject account) {
        JSONObject data = new JSONObject(true);
        data.putAll(account);
        data.put("Token", store.issueToken(account.getIntValue("UserId")));
        return data;
    }
}
