// Part of the backend stand-in (see BackendServer): the user's own part of the "mine" tab: my
// profile and its update, another user's detail, my aunts and apprentices (and adding one), my
// courses and columns, the study-share link and its invite list, the credit query, the insurance
// page address and the schedule.
package com.android.airayi.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static com.android.airayi.backend.BackendServer.error;
import static com.android.airayi.backend.BackendServer.ok;
import static com.android.airayi.backend.BackendServer.okCode;
import static com.android.airayi.backend.BackendServer.page;

class MineRoutes {
    static final int PAGE_SIZE = 10;

    static void register(BackendServer server) {
        server.on("GET", "/user/myself/*/*", call -> {
            JSONObject user = call.store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            CourseRoutes.grant(call.store, user);
            JSONObject me = new JSONObject(true);
            me.putAll(user);
            me.remove("Token");
            int orders = 0;
            for (JSONObject order : call.store.table("orders")) {
                if (order.getIntValue("UserId") == user.getIntValue("UserId")) {
                    orders++;
                }
            }
            me.put("MyOrdercount", orders);
            me.put("IsOfficialwebsite", WebsiteRoutes.saved(call.store, user));
            return ok(me);
        });
        server.on("POST", "/user/updatepersonprofile", call -> {
            JSONObject body = call.body;
            JSONObject user = call.store.user(body.get("userId"), body.get("token"));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            String nickName = body.getString("nickName");
            if (nickName == null || nickName.trim().isEmpty()) {
                return error("0002", "昵称不能为空");
            }
            user.put("NickName", nickName);
            user.put("Age", body.getIntValue("Age"));
            user.put("Gender", body.getIntValue("gender"));
            user.put("Sign", body.getString("Sign"));
            user.put("Area", body.getString("city"));
            user.put("WorkAge", body.getIntValue("workAge"));
            user.put("AvatarUrl", body.getString("AvatarUrl"));
            return okCode("0", "保存成功");
        });
        server.on("GET", "/2.0/user/userdetail/*/*/*", call -> {
            Store store = call.store;
            JSONObject viewer = store.user(call.arg(0), call.arg(1));
            if (viewer == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            JSONObject person = store.account(call.intArg(2));
            if (person == null) {
                return error("0002", "用户不存在");
            }
            return ok(personInfo(store, viewer, person));
        });

        // Apprentices are the accounts whose CoachId is the user; "my aunts" are the aunts whose
        // ServiceTecherId is the user.
        server.on("GET", "/user/myapprentice/*/*/*", call -> {
            JSONObject user = call.store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            return ok(page(relations(call.store, "CoachId", user.getIntValue("UserId"), 0), call.intArg(2), PAGE_SIZE));
        });
        server.on("GET", "/user/mynanny/*/*/*", call -> {
            JSONObject user = call.store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            return ok(page(relations(call.store, "ServiceTecherId", user.getIntValue("UserId"), 2), call.intArg(2), PAGE_SIZE));
        });
        server.on("GET", "/user/getNannyApprentice/*/*/*/*", call -> {
            JSONObject user = call.store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            return ok(page(relations(call.store, "CoachId", call.intArg(2), 0), call.intArg(3), PAGE_SIZE));
        });
        // A phone that is not yet a user becomes a new account, the apprentice of the caller.
        server.on("POST", "/boss/addapprentice", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("UserId"), call.body.get("Token"));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            String phone = call.body.getString("Phone");
            if (phone == null || !phone.matches("1\\d{10}")) {
                return error("0007", "手机号码格式不正确");
            }
            JSONObject existing = store.accountByPhone(phone);
            if (existing != null) {
                JSONObject reply = error("0026", "该用户已经是平台用户");
                JSONObject id = new JSONObject();
                id.put("UserId", existing.get("UserId"));
                reply.getJSONObject("Message").getJSONArray("Data").add(id);
                return reply;
            }
            JSONObject account = store.createAccount(phone);
            String name = call.body.getString("Name");
            if (name != null && !name.isEmpty()) {
                account.put("NickName", name);
            }
            account.put("Role", call.body.getIntValue("Role") == 2 ? 2 : 1);
            account.put("CoachId", user.getIntValue("UserId"));
            JSONObject id = new JSONObject();
            id.put("UserId", account.get("UserId"));
            return okCode("0", "添加成功", id);
        });

        // Type 1: the courses the user has watched (account "Courses": Id and play progress);
        // type 2: the columns the user has (account "Columns": Id and ServiceEnd). The content
        // itself is the operator's ("courses", "columns").
        server.on("GET", "/user/mycourselist/*/*/*/*", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            int type = call.intArg(2);
            JSONArray mine = user.getJSONArray(type == 1 ? "Courses" : "Columns");
            JSONArray content = store.content(type == 1 ? "courses" : "columns");
            List<JSONObject> items = new ArrayList<>();
            for (int i = 0; mine != null && i < mine.size(); i++) {
                JSONObject record = mine.getJSONObject(i);
                JSONObject item = new JSONObject(true);
                for (Object row : content) {
                    if (((JSONObject) row).getIntValue("Id") == record.getIntValue("Id")) {
                        item.putAll((JSONObject) row);
                    }
                }
                item.putAll(record);
                item.put("ContentType", type == 1 ? 1 : 2);
                items.add(item);
            }
            return ok(page(items, call.intArg(3), PAGE_SIZE));
        });

        // A share link for the content (CId, CType); CType 5 is the invite to study. Each link
        // is stored and names its sharer.
        server.on("POST", "/content/share", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("UserId"), call.body.get("token"));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            JSONObject share = new JSONObject(true);
            share.put("Id", store.nextId());
            share.put("UserId", user.get("UserId"));
            share.put("CId", call.body.get("CId"));
            share.put("CType", call.body.get("CType"));
            share.put("PId", call.body.get("PId"));
            share.put("PType", call.body.get("PType"));
            store.table("shares").add(share);
            JSONObject link = new JSONObject(true);
            link.put("Url", "https://api.example/share/" + share.get("Id"));
            link.put("AppUrl", "airayi://share/" + share.get("Id"));
            return ok(link);
        });
        // The users who joined through the user's invite (their InviterId).
        server.on("GET", "/study/sharestudylist/*/*", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            List<JSONObject> invited = new ArrayList<>();
            for (JSONObject account : store.accounts()) {
                if (account.getIntValue("InviterId") == user.getIntValue("UserId")) {
                    JSONObject row = new JSONObject(true);
                    row.put("UserId", account.get("UserId"));
                    row.put("NickName", account.get("NickName"));
                    row.put("AvatarUrl", account.get("AvatarUrl"));
                    row.put("CreateTime", account.get("CreateTime"));
                    invited.add(row);
                }
            }
            return ok(invited);
        });

        // The ID number must be well formed (GB 11643 check digit) and, where a user holds it,
        // belong to that name; the credit is bad for the numbers on the operator's black list;
        // the phone must be a mainland mobile number.
        server.on("POST", "/querycredit/querycreditvalue", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("userId"), call.body.get("token"));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            String name = call.body.getString("name");
            String card = call.body.getString("CardNum");
            String phone = call.body.getString("PhoneNum");
            boolean cardAuth = validIdNumber(card) && name != null && !name.isEmpty();
            for (JSONObject account : store.accounts()) {
                if (card != null && card.equalsIgnoreCase(account.getString("CardNum"))
                        && !Objects.equals(account.getString("Name"), name)) {
                    cardAuth = false;
                }
            }
            JSONObject result = new JSONObject(true);
            result.put("CardAuth", cardAuth);
            result.put("CreditValue", card != null && !store.content("creditBlacklist").contains(card));
            result.put("PhoneStatue", phone != null && phone.matches("1[3-9]\\d{9}"));
            JSONObject query = new JSONObject(true);
            query.put("UserId", user.get("UserId"));
            query.put("Name", name);
            query.put("CardNum", card);
            query.put("Phone", phone);
            store.table("creditQueries").add(query);
            return ok(result);
        });
        server.on("GET", "/getinsurance", call -> {
            JSONObject insurance = new JSONObject();
            insurance.put("InsuranceUrl", call.store.data.getString("insuranceUrl"));
            return ok(insurance);
        });

        // The schedule: StartTime and EndTime in seconds.
        server.on("POST", "/arrange/addnannyarrange", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("UserId"), call.body.get("Token"));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            if (call.body.getLongValue("EndTime") < call.body.getLongValue("StartTime")) {
                return error("0002", "结束时间不能早于开始时间");
            }
            JSONObject row = new JSONObject(true);
            row.put("Id", store.nextId());
            row.put("UserId", user.get("UserId"));
            row.put("Title", call.body.getString("Title"));
            row.put("Position", call.body.getString("Position"));
            row.put("StartTime", call.body.getLongValue("StartTime"));
            row.put("EndTime", call.body.getLongValue("EndTime"));
            row.put("Alert", call.body.getIntValue("Alert"));
            store.table("schedules").add(row);
            return okCode("0", "添加成功");
        });
        server.on("GET", "/arrange/getnannyarrange/*/*", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject row : store.table("schedules")) {
                if (row.getIntValue("UserId") == user.getIntValue("UserId")) {
                    mine.add(row);
                }
            }
            mine.sort((a, b) -> Long.compare(a.getLongValue("StartTime"), b.getLongValue("StartTime")));
            return ok(mine);
        });
        server.on("POST", "/arrange/deletenannyarrange", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("UserId"), call.body.get("Token"));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            for (JSONObject row : store.table("schedules")) {
                if (row.getIntValue("Id") == call.body.getIntValue("Id")
                        && row.getIntValue("UserId") == user.getIntValue("UserId")) {
                    store.table("schedules").remove(row);
                    return okCode("0", "删除成功");
                }
            }
            return error("0002", "档期不存在");
        });
    }

    /**
     * The PersonInfoBean of person as the viewer sees it: the phone only to those who may call;
     * the orders she was hired for and served, posted and that reached payment (a pay stage
     * confirmed), the mean score of her evaluations and the course she watched last.
     */
    static JSONObject personInfo(Store store, JSONObject viewer, JSONObject person) {
        JSONObject info = new JSONObject(true);
        info.putAll(person);
        info.remove("Token");
        int id = person.getIntValue("UserId");
        int hired = 0;
        int served = 0;
        int posted = 0;
        int paid = 0;
        for (JSONObject order : store.table("orders")) {
            if (order.getIntValue("RaltenexUserId") == id) {
                hired++;
                served += OrderRoutes.COMPLETED.equals(order.getString("Stage")) ? 1 : 0;
            }
            if (order.getIntValue("UserId") == id) {
                posted++;
                for (JSONObject stage : store.table("orderPayStages")) {
                    if (stage.getIntValue("OrderId") == order.getIntValue("Id") && stage.getBooleanValue("Paid")) {
                        paid++;
                        break;
                    }
                }
            }
        }
        info.put("ReciveOrderCount", hired);
        info.put("ServiceOrderCount", served);
        info.put("FdCount", posted);
        info.put("TransactionCount", paid);
        float sum = 0;
        int count = 0;
        for (JSONObject evaluation : store.table("evaluations")) {
            if (evaluation.getIntValue("TargetUserId") == id) {
                sum += evaluation.getFloatValue("Score");
                count++;
            }
        }
        info.put("Score", count == 0 ? 0 : sum / count);
        JSONArray watched = person.getJSONArray("Courses");
        JSONObject last = null;
        for (int i = 0; watched != null && i < watched.size(); i++) {
            if (last == null || watched.getJSONObject(i).getLongValue("PlayTime") > last.getLongValue("PlayTime")) {
                last = watched.getJSONObject(i);
            }
        }
        for (Object item : store.content("courses")) {
            JSONObject course = (JSONObject) item;
            if (last != null && course.getIntValue("Id") == last.getIntValue("Id")) {
                info.put("StudyCourseId", course.getIntValue("Id"));
                info.put("StudyCourseTitle", course.getString("Title"));
                info.put("StudyCourseCove", course.getString("Cover"));
            }
        }
        int viewerId = viewer.getIntValue("UserId");
        boolean mayCall = (viewer.getIntValue("Role") & 8) == 8 || viewerId == person.getIntValue("UserId")
                || viewerId == person.getIntValue("CoachId") || viewerId == person.getIntValue("ServiceTecherId");
        info.put("IsPowerPhone", mayCall);
        info.put("CallPhone", mayCall ? person.getString("Phone") : null);
        if (!mayCall) {
            info.remove("Phone");
        }
        return info;
    }

    /** The accounts whose field holds the id (and of the role, unless role is 0), as PrenticeBeans. */
    private static List<JSONObject> relations(Store store, String field, int id, int role) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject account : store.accounts()) {
            if (account.getIntValue(field) == id && (role == 0 || account.getIntValue("Role") == role)) {
                JSONObject row = new JSONObject(true);
                for (String key : new String[]{"UserId", "NickName", "AvatarUrl", "Phone", "IsVip", "IsAuth", "Role"}) {
                    row.put(key, account.get(key));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** An 18-character ID number whose last character is its GB 11643 check digit. */
    static boolean validIdNumber(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
