// Part of the backend stand-in (see BackendServer): certification and the résumé. An aunt's
// request (ID card and certificates) goes to her service teacher (the account her ServiceTecherId
// names), who passes it with a cap on the order amount she may take, or refuses it; passing makes
// her an authorised aunt (IsAuth). A parent's company request (ID card and business licence) goes
// to the platform staff; passing makes the applicant the boss of that company (Role 4, IsBoss,
// Organization). Both requests show their state to the applicant, who may change and send them
// again until they pass. The résumé: the operator's service tags the aunt picks, her service
// photos, her order counts and score, the next three months of her schedule, and the
// certificates of her passed request.
//
// Requests live in store.table("nannyRequests") under AyiAuth's field names and in
// store.table("qiyeRequests") under ServiceAuth's; ValideResult 1 waits, 2 refused, 3 passed.
package com.android.airayi.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.android.airayi.backend.AuthRoutes.BAD_TOKEN;
import static com.android.airayi.backend.BackendServer.error;
import static com.android.airayi.backend.BackendServer.ok;
import static com.android.airayi.backend.BackendServer.okCode;
import static com.android.airayi.backend.BackendServer.page;

class AuthCertRoutes {
    static final int PAGE_SIZE = 10;
    static final int WAITING = 1;
    static final int REFUSED = 2;
    static final int PASSED = 3;

    /** The images of an aunt's request; the app sends each under the name with a small first letter. */
    private static final String[] NANNY_CARDS = {"IdCardFront", "IdCardBack", "HealthCard", "MuyinghuliCard",
            "YuyingshiCard", "CuiruCard", "YingyangshiCard", "ChxfCard", "XiaoertuinaCard", "XueweiCard", "JieyeCard"};
    /** A company request's fields, sent likewise. */
    private static final String[] QIYE_FIELDS = {"IdCardFront", "IdCardBack", "YinyeCard", "CharteredName", "RegistNumber"};

    static void register(BackendServer server) {
        server.on("POST", "/nanny/nannyrequest", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("userId"), call.body.get("token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject aunt = store.account(call.body.getIntValue("reqUserId"));
            if (aunt == null || aunt.getIntValue("Role") != 2) {
                return error("0002", "只有阿姨可以申请认证");
            }
            if (!mayAct(user, aunt)) {
                return error("0002", "只能为自己的阿姨辅助认证");
            }
            if (empty(call.body, "idCardFront") || empty(call.body, "idCardBack")) {
                return error("0002", "请上传身份证正反面");
            }
            JSONObject row = latest(store, "nannyRequests", aunt.getIntValue("UserId"));
            if (row != null && row.getIntValue("ValideResult") == PASSED) {
                return error("0005", "已通过认证");
            }
            if (row == null) {
                row = new JSONObject(true);
                row.put("Id", store.nextId());
                row.put("UserId", aunt.getIntValue("UserId"));
                store.table("nannyRequests").add(row);
            }
            copy(call.body, row, NANNY_CARDS);
            row.put("ValideResult", WAITING);
            row.put("CreateTime", now());
            return okCode("0", "提交成功，请等待审核");
        });
        // The aunt's request as she (or her service teacher) sees it; none yet: no data.
        server.on("GET", "/2.0/nanny/nannyrequestdetail/*/*/*", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject aunt = store.account(call.intArg(2));
            if (aunt == null || !mayAct(user, aunt)) {
                return error("0002", "没有权限查看");
            }
            JSONObject row = latest(store, "nannyRequests", aunt.getIntValue("UserId"));
            if (row == null) {
                return ok();
            }
            JSONObject info = new JSONObject(true);
            for (String field : NANNY_CARDS) {
                info.put(field.equals("ChxfCard") ? "chxfCard" : field, row.getString(field));
            }
            info.put("AuthStatus", row.getIntValue("ValideResult"));
            info.put("Costs", aunt.getIntValue("UpperCosts"));
            return ok(info);
        });
        // The requests addressed to me, newest first, decided ones too.
        server.on("GET", "/2.0/nanny/nannygetcertiflist/*/*/*", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            return ok(page(addressedTo(store, user, 0), call.intArg(2), PAGE_SIZE));
        });
        server.on("GET", "/nanny/getnannypasslist/*/*/*", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            return ok(page(addressedTo(store, user, PASSED), call.intArg(2), PAGE_SIZE));
        });
        server.on("POST", "/nanny/passnanny", call -> decideNanny(call, PASSED));
        server.on("POST", "/nanny/fusenanny", call -> decideNanny(call, REFUSED));
        // RaltenexId is the aunt's user id.
        server.on("POST", "/user/updatenannyuppercost", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("UserId"), call.body.get("Token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject aunt = store.account(call.body.getIntValue("RaltenexId"));
            if (aunt == null || aunt.getIntValue("ServiceTecherId") != user.getIntValue("UserId")) {
                return error("0002", "只能修改自己的阿姨");
            }
            if (call.body.getIntValue("UpperCosts") < 0) {
                return error("0002", "金额不能为负");
            }
            aunt.put("UpperCosts", call.body.getIntValue("UpperCosts"));
            return okCode("0", "修改成功");
        });

        // The company request carries no userId: reqUserId is the applicant and the caller.
        server.on("POST", "/qiye/qiyerequest", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("reqUserId"), call.body.get("token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            for (String field : QIYE_FIELDS) {
                if (empty(call.body, lowerFirst(field))) {
                    return error("0002", "请上传身份证和营业执照");
                }
            }
            JSONObject row = latest(store, "qiyeRequests", user.getIntValue("UserId"));
            if (row != null && row.getIntValue("ValideResult") == PASSED) {
                return error("0005", "已通过认证");
            }
            if (row == null) {
                row = new JSONObject(true);
                row.put("Id", store.nextId());
                row.put("UserId", user.getIntValue("UserId"));
                store.table("qiyeRequests").add(row);
            }
            copy(call.body, row, QIYE_FIELDS);
            row.put("ValideResult", WAITING);
            row.put("Mark", "");
            row.put("CreateTime", now());
            return okCode("0", "提交成功，请等待审核");
        });
        server.on("GET", "/qiye/qiyerequestdetail/*/*", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject row = latest(store, "qiyeRequests", user.getIntValue("UserId"));
            if (row == null) {
                return ok();
            }
            JSONObject info = new JSONObject(true);
            copy(row, info, QIYE_FIELDS, false);
            info.put("ValideResult", row.getIntValue("ValideResult"));
            info.put("Mark", row.getString("Mark"));
            return ok(info);
        });
        // Every company request, newest first, for the platform staff.
        server.on("GET", "/2.0/qiye/qiyegetcertiflist/*/*/*", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            if (!staff(user)) {
                return error("0002", "没有权限");
            }
            List<JSONObject> rows = new ArrayList<>();
            List<JSONObject> all = store.table("qiyeRequests");
            for (int i = all.size() - 1; i >= 0; i--) {
                JSONObject row = all.get(i);
                JSONObject applicant = store.account(row.getIntValue("UserId"));
                JSONObject view = new JSONObject(true);
                view.putAll(row);
                view.put("NickName", applicant.getString("NickName"));
                view.put("AvatarUrl", applicant.getString("AvatarUrl"));
                view.put("City", applicant.getString("Area"));
                rows.add(view);
            }
            return ok(page(rows, call.intArg(2), PAGE_SIZE));
        });
        server.on("POST", "/qiye/passqiye", call -> decideQiye(call, PASSED));
        server.on("POST", "/qiye/fuseqiye", call -> decideQiye(call, REFUSED));

        // The résumé. Service tags are the operator's; an account's "ServiceTags" holds the ids
        // it picked and "ServiceImg" its service photos.
        server.on("GET", "/resume/getnannyserviceitemtag/*/*", call -> {
            JSONObject user = call.store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONArray mine = list(user, "ServiceTags");
            List<JSONObject> tags = new ArrayList<>();
            for (Object item : call.store.content("nannyServiceTags")) {
                JSONObject tag = new JSONObject(true);
                tag.putAll((JSONObject) item);
                tag.put("IsSelect", mine.contains(tag.getIntValue("Id")));
                tags.add(tag);
            }
            return ok(tags);
        });
        server.on("POST", "/resume/addnannyservicetag", call -> {
            JSONObject user = call.store.user(call.body.get("UserId"), call.body.get("Token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONArray mine = list(user, "ServiceTags");
            JSONArray ids = call.body.getJSONArray("Id");
            for (int i = 0; ids != null && i < ids.size(); i++) {
                if (serviceTag(call.store, ids.getIntValue(i)) == null) {
                    return error("0002", "服务项目不存在");
                }
            }
            for (int i = 0; ids != null && i < ids.size(); i++) {
                if (!mine.contains(ids.getIntValue(i))) {
                    mine.add(ids.getIntValue(i));
                }
            }
            return okCode("0", "保存成功");
        });
        server.on("POST", "/resume/deleteserviceitemtag", call -> {
            JSONObject user = call.store.user(call.body.get("UserId"), call.body.get("Token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            if (!list(user, "ServiceTags").remove((Object) call.body.getIntValue("Id"))) {
                return error("0002", "没有这个服务项目");
            }
            return okCode("0", "删除成功");
        });
        server.on("GET", "/resume/getserviceimg/*/*", call -> {
            JSONObject user = call.store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject photos = new JSONObject(true);
            photos.put("ServiceImg", list(user, "ServiceImg"));
            return ok(photos);
        });
        // The list sent replaces the one kept.
        server.on("POST", "/resume/addserviceimg", call -> {
            JSONObject user = call.store.user(call.body.get("UserId"), call.body.get("Token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONArray sent = call.body.getJSONArray("ServiceImg");
            JSONArray photos = new JSONArray();
            for (int i = 0; sent != null && i < sent.size(); i++) {
                if (sent.getString(i) != null && !sent.getString(i).isEmpty()) {
                    photos.add(sent.getString(i));
                }
            }
            user.put("ServiceImg", photos);
            return okCode("0", "保存成功");
        });
        server.on("GET", "/resume/getresume/*/*/*", call -> {
            Store store = call.store;
            JSONObject viewer = store.user(call.arg(0), call.arg(1));
            if (viewer == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject person = store.account(call.intArg(2));
            if (person == null) {
                return error("0002", "用户不存在");
            }
            return ok(resume(store, viewer, person));
        });
    }

    private static JSONObject decideNanny(BackendServer.Call call, int result) {
        Store store = call.store;
        JSONObject user = store.user(call.body.get("applyId"), call.body.get("token"));
        if (user == null) {
            return error(BAD_TOKEN, "请重新登录");
        }
        JSONObject row = byId(store, "nannyRequests", call.body.getIntValue("Id"));
        JSONObject aunt = row == null ? null : store.account(row.getIntValue("UserId"));
        if (aunt == null || aunt.getIntValue("ServiceTecherId") != user.getIntValue("UserId")) {
            return error("0004", "申请不存在");
        }
        if (row.getIntValue("ValideResult") != WAITING) {
            return error("0005", "该申请已处理");
        }
        if (result == PASSED) {
            if (call.body.getIntValue("UpperCosts") < 0) {
                return error("0002", "金额不能为负");
            }
            aunt.put("IsAuth", true);
            aunt.put("UpperCosts", call.body.getIntValue("UpperCosts"));
        }
        decided(row, user, result, call.body.getString("Mark"));
        return okCode("0", result == PASSED ? "已通过" : "已拒绝");
    }

    private static JSONObject decideQiye(BackendServer.Call call, int result) {
        Store store = call.store;
        JSONObject user = store.user(call.body.get("applyId"), call.body.get("token"));
        if (user == null) {
            return error(BAD_TOKEN, "请重新登录");
        }
        if (!staff(user)) {
            return error("0002", "没有权限");
        }
        JSONObject row = byId(store, "qiyeRequests", call.body.getIntValue("Id"));
        if (row == null) {
            return error("0004", "申请不存在");
        }
        if (row.getIntValue("ValideResult") != WAITING) {
            return error("0005", "该申请已处理");
        }
        if (result == PASSED) {
            JSONObject boss = store.account(row.getIntValue("UserId"));
            boss.put("Role", 4);
            boss.put("IsAuth", true);
            boss.put("IsBoss", true);
            boss.put("Organization", row.getString("CharteredName"));
        }
        decided(row, user, result, call.body.getString("Mark"));
        return okCode("0", result == PASSED ? "已通过" : "已拒绝");
    }

    private static void decided(JSONObject row, JSONObject reviewer, int result, String mark) {
        row.put("ValideResult", result);
        row.put("Mark", mark == null ? "" : mark);
        row.put("AutTime", now());
        row.put("AutUserId", reviewer.getIntValue("UserId"));
        row.put("AutUserNickname", reviewer.getString("NickName"));
    }

    /** The aunt requests addressed to the user (of the given result, or all), as AyiAuth rows. */
    private static List<JSONObject> addressedTo(Store store, JSONObject user, int result) {
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> all = store.table("nannyRequests");
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject row = all.get(i);
            JSONObject aunt = store.account(row.getIntValue("UserId"));
            if (aunt.getIntValue("ServiceTecherId") != user.getIntValue("UserId")
                    || (result != 0 && row.getIntValue("ValideResult") != result)) {
                continue;
            }
            JSONObject view = new JSONObject(true);
            view.putAll(row);
            for (String key : new String[]{"NickName", "AvatarUrl", "Phone", "Name", "CardNum", "IsVip", "Role"}) {
                view.put(key, aunt.get(key));
            }
            view.put("City", aunt.getString("Area"));
            view.put("UpperCost", aunt.getIntValue("UpperCosts"));
            rows.add(view);
        }
        return rows;
    }

    /** The ResumeBean of the person as the viewer sees it. */
    private static JSONObject resume(Store store, JSONObject viewer, JSONObject person) {
        int id = person.getIntValue("UserId");
        JSONObject shown = MineRoutes.personInfo(store, viewer, person);
        JSONObject info = new JSONObject(true);
        info.put("Id", id);
        for (String key : new String[]{"NickName", "AvatarUrl", "Role", "Age", "Organization", "IsVip", "IsPowerPhone", "Gender", "Sign"}) {
            info.put(key, shown.get(key));
        }
        info.put("Phone", shown.getString("CallPhone"));
        info.put("City", person.getString("Area"));

        JSONObject resume = new JSONObject(true);
        resume.put("UserInfo", info);
        resume.put("ReciveOrderCount", shown.get("ReciveOrderCount"));
        resume.put("ServiceOrderCount", shown.get("ServiceOrderCount"));
        resume.put("EvaluateScore", shown.get("Score"));

        JSONArray items = new JSONArray();
        JSONArray picked = list(person, "ServiceTags");
        for (Object tag : store.content("nannyServiceTags")) {
            if (picked.contains(((JSONObject) tag).getIntValue("Id"))) {
                items.add(((JSONObject) tag).getString("Content"));
            }
        }
        resume.put("ServiceItem", items);
        resume.put("ServiceImg", list(person, "ServiceImg"));

        JSONArray cards = new JSONArray();
        JSONObject request = latest(store, "nannyRequests", id);
        JSONObject names = store.data.getJSONObject("certificateNames");
        if (request != null && request.getIntValue("ValideResult") == PASSED) {
            for (String field : NANNY_CARDS) {
                String url = request.getString(field);
                if (names.containsKey(field) && url != null && !url.isEmpty()) {
                    JSONObject card = new JSONObject(true);
                    card.put("CardName", names.getString(field));
                    card.put("CardUrl", url);
                    cards.add(card);
                }
            }
        }
        resume.put("AuthReqImg", cards);
        resume.put("ResumeDetail", months(store, id));
        return resume;
    }

    /** This month and the next two: the days of each, and the days the person's schedule takes. */
    private static JSONArray months(Store store, int userId) {
        JSONArray months = new JSONArray();
        Calendar month = Calendar.getInstance();
        month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
        month.set(Calendar.MILLISECOND, 0);
        for (int m = 0; m < 3; m++) {
            int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            int taken = 0;
            Calendar day = (Calendar) month.clone();
            for (int d = 0; d < days; d++) {
                long start = day.getTimeInMillis() / 1000;
                day.add(Calendar.DAY_OF_MONTH, 1);
                long end = day.getTimeInMillis() / 1000;
                for (JSONObject row : store.table("schedules")) {
                    if (row.getIntValue("UserId") == userId && row.getLongValue("StartTime") < end
                            && row.getLongValue("EndTime") >= start) {
                        taken++;
                        break;
                    }
                }
            }
            JSONObject detail = new JSONObject(true);
            detail.put("GetMonth", month.getTimeInMillis() / 1000);
            detail.put("NotUseArrange", days);
            detail.put("UseArrange", taken);
            months.add(detail);
            month.add(Calendar.MONTH, 1);
        }
        return months;
    }

    /** The aunt herself, or her service teacher. */
    private static boolean mayAct(JSONObject user, JSONObject aunt) {
        int me = user.getIntValue("UserId");
        return aunt.getIntValue("UserId") == me || aunt.getIntValue("ServiceTecherId") == me;
    }

    private static boolean staff(JSONObject user) {
        return (user.getIntValue("Role") & 8) == 8;
    }

    private static JSONObject serviceTag(Store store, int id) {
        for (Object tag : store.content("nannyServiceTags")) {
            if (((JSONObject) tag).getIntValue("Id") == id) {
                return (JSONObject) tag;
            }
        }
        return null;
    }

    /** The account's list under the key, made empty if it has none. */
    private static JSONArray list(JSONObject account, String key) {
        JSONArray list = account.getJSONArray(key);
        if (list == null) {
            list = new JSONArray();
            account.put(key, list);
        }
        return list;
    }

    private static JSONObject latest(Store store, String table, int userId) {
        List<JSONObject> rows = store.table(table);
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i).getIntValue("UserId") == userId) {
                return rows.get(i);
            }
        }
        return null;
    }

    private static JSONObject byId(Store store, String table, int id) {
        for (JSONObject row : store.table(table)) {
            if (row.getIntValue("Id") == id) {
                return row;
            }
        }
        return null;
    }

    /** Copies the fields from a body that names them with a small first letter. */
    private static void copy(JSONObject body, JSONObject row, String[] fields) {
        copy(body, row, fields, true);
    }

    private static void copy(JSONObject from, JSONObject to, String[] fields, boolean fromBody) {
        for (String field : fields) {
            to.put(field, from.getString(fromBody ? lowerFirst(field) : field));
        }
    }

    private static boolean empty(JSONObject body, String key) {
        String value = body.getString(key);
        return value == null || value.trim().isEmpty();
    }

    private static String lowerFirst(String field) {
        return Character.toLowerCase(field.charAt(0)) + field.substring(1);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
