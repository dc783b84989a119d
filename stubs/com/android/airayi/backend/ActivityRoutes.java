// Part of the backend stand-in (see BackendServer): activities. The operator's activity tags;
// create (2.0) and modify; the detail (both versions) and the public web page it links to, whose
// buttons call the app's JS bridge ("android"); sign-up, the sign-up list and counts; my created
// and joined activities. Also the OSS bucket the app uploads to: a PutObject stores the bytes
// under its key, and a GET of the key serves them back.
package com.android.airayi.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.android.airayi.backend.AuthRoutes.BAD_TOKEN;
import static com.android.airayi.backend.BackendServer.error;
import static com.android.airayi.backend.BackendServer.ok;
import static com.android.airayi.backend.BackendServer.okCode;
import static com.android.airayi.backend.BackendServer.page;

class ActivityRoutes {
    static final int PAGE_SIZE = 10;
    /** The city code of an online activity. */
    static final int ONLINE = 999999;

    static void register(BackendServer server) {
        server.on("GET", "/activity/getactivitytag/*/*", call -> {
            if (call.store.user(call.arg(0), call.arg(1)) == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            return ok(call.store.content("activityTags"));
        });
        server.on("POST", "/2.0/activity/createactivity", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("userId"), call.body.get("token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            String title = call.body.getString("title");
            if (title == null || title.trim().isEmpty()) {
                return error("0002", "请输入活动标题");
            }
            JSONObject row = new JSONObject(true);
            int id = store.nextId();
            row.put("Id", id);
            row.put("SId", id);
            row.put("ContentType", 3);
            row.put("UserId", user.getIntValue("UserId"));
            row.put("NickName", user.getString("NickName"));
            row.put("UserNickName", user.getString("NickName"));
            row.put("AvatarUrl", user.getString("AvatarUrl"));
            row.put("Role", user.getIntValue("Role"));
            row.put("IsAuth", user.getBooleanValue("IsAuth"));
            row.put("IsBoss", user.getBooleanValue("IsBoss"));
            row.put("Title", title.trim());
            row.put("CreateTime", System.currentTimeMillis() / 1000);
            // A rebroadcast names its source; an original is the source of its own rebroadcasts.
            int type = call.body.getIntValue("activityType");
            int source = call.body.getIntValue("PActivityId");
            row.put("ActivityType", type);
            row.put("IsBroadcast", type == 2);
            row.put("BroadcastId", source != 0 ? source : id);
            row.put("Url", "https://api.example/activity/page/" + id);
            // Each activity has its group, named after it.
            row.put("GoupId", store.nextId());
            row.put("GoupName", title.trim());
            String refused = fill(store, row, call.body);
            if (refused != null) {
                return error("0002", refused);
            }
            store.table("activities").add(row);
            return okCode("0", "发布成功");
        });
        // Only the keys sent change; the title is not sent and stays.
        server.on("POST", "/activity/modifyactivity", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("userId"), call.body.get("token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject row = find(store, call.body.getIntValue("Id"));
            if (row == null) {
                return error("0004", "活动不存在");
            }
            if (row.getIntValue("UserId") != user.getIntValue("UserId")) {
                return error("0002", "只能修改自己发布的活动");
            }
            JSONObject changed = new JSONObject(true);
            changed.putAll(row);
            String refused = fill(store, changed, call.body);
            if (refused != null) {
                return error("0002", refused);
            }
            row.putAll(changed);
            return okCode("0", "修改成功");
        });
        BackendServer.Route detail = call -> {
            Store store = call.store;
            JSONObject row = find(store, call.intArg(2));
            if (row == null) {
                return error("0004", "活动不存在");
            }
            return ok(view(store, row, store.user(call.arg(0), call.arg(1))));
        };
        server.on("GET", "/activity/activitydetail/*/*/*", detail);
        server.on("GET", "/activity/activitydetail2/*/*/*", detail);
        server.on("GET", "/activity/page/*", call -> {
            JSONObject row = find(call.store, call.intArg(0));
            return row == null ? null : webPage(view(call.store, row, null)).getBytes(StandardCharsets.UTF_8);
        });
        server.on("POST", "/activity/apply", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("userId"), call.body.get("token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject row = find(store, call.body.getIntValue("activityId"));
            if (row == null) {
                return error("0004", "活动不存在");
            }
            List<JSONObject> applies = applies(store, row);
            for (JSONObject apply : applies) {
                if (apply.getIntValue("UserId") == user.getIntValue("UserId")) {
                    return error("0005", "已经报名了");
                }
            }
            if (row.getLongValue("EndTime") * 1000 < System.currentTimeMillis()) {
                return error("0006", "活动已结束");
            }
            JSONObject apply = new JSONObject(true);
            apply.put("ActivityId", row.getIntValue("Id"));
            apply.put("UserId", user.getIntValue("UserId"));
            apply.put("PayCost", cost(row, applies.size() + 1));
            apply.put("CreateTime", System.currentTimeMillis() / 1000);
            store.table("activityApplies").add(apply);
            return okCode("0", "报名成功");
        });
        // The sign-ups of an activity, for its author: counts, and a page of applicants.
        server.on("GET", "/2.0/activity/getapplylist/*/*/*/*", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject row = find(store, call.intArg(2));
            if (row == null) {
                return error("0004", "活动不存在");
            }
            if (row.getIntValue("UserId") != user.getIntValue("UserId")) {
                return error("0002", "只能查看自己发布的活动");
            }
            List<JSONObject> applies = applies(store, row);
            JSONArray applicants = new JSONArray();
            for (Object item : page(applies, call.intArg(3), PAGE_SIZE)) {
                JSONObject apply = (JSONObject) item;
                JSONObject account = store.account(apply.getIntValue("UserId"));
                JSONObject applicant = new JSONObject(true);
                for (String key : new String[] {"UserId", "NickName", "AvatarUrl", "Phone", "Role", "IsVip", "IsAuth", "IsBoss"}) {
                    applicant.put(key, account.get(key));
                }
                applicant.put("PayCost", apply.get("PayCost"));
                applicants.add(applicant);
            }
            JSONObject data = new JSONObject(true);
            data.put("EnterCount", applies.size());
            data.put("PraiseCount", row.getIntValue("LikesCount"));
            data.put("ActivityApply", applicants);
            return ok(data);
        });
        // Position 1: the activities I created; 2: those I signed up for. Newest first.
        server.on("GET", "/activity/mreateactivity/*/*/*/*", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            int me = user.getIntValue("UserId");
            List<JSONObject> mine = new ArrayList<>();
            List<JSONObject> rows = store.table("activities");
            for (int i = rows.size() - 1; i >= 0; i--) {
                JSONObject row = rows.get(i);
                boolean take = call.intArg(2) == 1 ? row.getIntValue("UserId") == me : applied(store, row, me);
                if (take) {
                    mine.add(view(store, row, user));
                }
            }
            return ok(page(mine, call.intArg(3), PAGE_SIZE));
        });
        // OSS: the SDK puts to /<bucket>/<key> on an IP endpoint; the app's file URLs name the
        // bucket in the host, so a key is served at /<key>.
        server.on("PUT", "/*/*", call -> {
            JSONObject object = new JSONObject(true);
            object.put("Bucket", call.arg(0));
            object.put("Key", call.arg(1));
            object.put("Bytes", call.raw);
            call.store.table("ossObjects").add(object);
            return new byte[0];
        });
        // This stub looks objects up by key alone and ignores the bucket each PUT recorded, so any
        // bucket's object with that key can be served; real OSS looks the key up only within the
        // bucket named in the request.
        server.on("GET", "/*", call -> {
            List<JSONObject> objects = call.store.table("ossObjects");
            for (int i = objects.size() - 1; i >= 0; i--) {
                if (objects.get(i).getString("Key").equals(call.arg(0))) {
                    return objects.get(i).get("Bytes");
                }
            }
            return null;
        });
    }

    static JSONObject find(Store store, int id) {
        for (JSONObject row : store.table("activities")) {
            if (row.getIntValue("Id") == id) {
                return row;
            }
        }
        return null;
    }

    static List<JSONObject> applies(Store store, JSONObject row) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject apply : store.table("activityApplies")) {
            if (apply.getIntValue("ActivityId") == row.getIntValue("Id")) {
                out.add(apply);
            }
        }
        return out;
    }

    static boolean applied(Store store, JSONObject row, int userId) {
        for (JSONObject apply : applies(store, row)) {
            if (apply.getIntValue("UserId") == userId) {
                return true;
            }
        }
        return false;
    }

    /** The fee of the n-th applicant: the Cost of the Event range holding n, else nothing. */
    static float cost(JSONObject row, int n) {
        JSONArray events = row.getJSONArray("Event");
        for (int i = 0; events != null && i < events.size(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (n >= event.getIntValue("StartNumber") && n <= event.getIntValue("EndNumber")) {
                return event.getFloatValue("Cost");
            }
        }
        return 0;
    }

    /** Copies the fields the create and modify bodies share into the row; a refusal, else null. */
    static String fill(Store store, JSONObject row, JSONObject body) {
        JSONObject tag = null;
        for (Object item : store.content("activityTags")) {
            if (((JSONObject) item).getIntValue("TagId") == body.getIntValue("tagId")) {
                tag = (JSONObject) item;
            }
        }
        if (tag == null) {
            return "请选择活动种类";
        }
        long start = body.getLongValue("startTime");
        long end = body.getLongValue("endTime");
        if (start <= 0 || end <= start) {
            return "开始时间应小于结束时间";
        }
        row.put("TagId", tag.getIntValue("TagId"));
        row.put("TagContent", tag.getString("Content"));
        row.put("TagName", tag.getString("Content"));
        row.put("StartTime", start);
        row.put("EndTime", end);
        row.put("Address", body.getString("address"));
        row.put("City", body.getString("city"));
        row.put("CityCode", body.getIntValue("CityCode"));
        row.put("Detail", body.getString("detail"));
        JSONArray cover = new JSONArray();
        JSONArray sent = body.getJSONArray("cover");
        for (int i = 0; sent != null && i < sent.size(); i++) {
            if (sent.getString(i) != null && !sent.getString(i).isEmpty()) {
                cover.add(sent.getString(i));
            }
        }
        row.put("Cover", cover);
        row.put("CostType", body.getIntValue("costType"));
        row.put("VideoResource", body.getString("VideoResource"));
        row.put("VoiceResource", body.getString("VoiceResource"));
        row.put("Painting", body.getString("Painting"));
        row.put("IsOpen", body.getIntValue("IsOpen"));
        row.put("Event", body.getJSONArray("Event") == null ? new JSONArray() : body.getJSONArray("Event"));
        return null;
    }

    /** The row as a reader sees it: with its sign-up counts, and whether the viewer signed up. */
    static JSONObject view(Store store, JSONObject row, JSONObject viewer) {
        JSONObject out = new JSONObject(true);
        out.putAll(row);
        int count = applies(store, row).size();
        out.put("ApplyCount", count);
        out.put("EnterCount", count);
        out.put("EnteredCount", count);
        out.put("LikesCount", row.getIntValue("LikesCount"));
        out.put("IsApply", viewer != null && applied(store, row, viewer.getIntValue("UserId")));
        // An activity that has ended is disbanded.
        out.put("Disband", row.getLongValue("EndTime") * 1000 < System.currentTimeMillis() ? 1 : 0);
        return out;
    }

    /** The public page of an activity; its buttons call the app through the "android" bridge. */
    static String webPage(JSONObject activity) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String[] costs = {"免费", "收费", "酬谢"};
        int costType = activity.getIntValue("CostType");
        String place = activity.getIntValue("CityCode") == ONLINE ? "线上"
                : text(activity.getString("City")) + text(activity.getString("Address"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(text(activity.getString("Title"))).append("</title></head><body>");
        JSONArray cover = activity.getJSONArray("Cover");
        if (cover != null && !cover.isEmpty()) {
            html.append("<img style=\"width:100%\" src=\"").append(text(cover.getString(0))).append("\">");
        }
        html.append("<h2>").append(text(activity.getString("Title"))).append("</h2>")
                .append("<p>").append(text(activity.getString("TagContent"))).append(" · ")
                .append(costType >= 0 && costType < costs.length ? costs[costType] : "").append("</p>")
                .append("<p>").append(format.format(new Date(activity.getLongValue("StartTime") * 1000)))
                .append(" 至 ").append(format.format(new Date(activity.getLongValue("EndTime") * 1000))).append("</p>")
                .append("<p>").append(place).append("</p>")
                .append("<p>").append(text(activity.getString("Detail"))).append("</p>")
                .append("<p><a href=\"javascript:android.personInfo()\">")
                .append(text(activity.getString("NickName"))).append("</a></p>")
                .append("<p>报名人数：").append(activity.getIntValue("ApplyCount")).append("</p>");
        if (activity.getString("VideoResource") != null && !activity.getString("VideoResource").isEmpty()) {
            html.append("<button onclick=\"android.palyVideo()\">播放视频</button>");
        }
        html.append("<button onclick=\"android.opeBtn()\">报名</button>")
                .append("<button onclick=\"android.chat()\">联系发起人</button>")
                .append("<button onclick=\"android.enterGroup()\">进入群聊</button>")
                .append("<button onclick=\"android.broadcast()\">转播</button>")
                .append("<button onclick=\"android.share()\">分享</button>")
                .append("</body></html>");
        return html.toString();
    }

    private static String text(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
