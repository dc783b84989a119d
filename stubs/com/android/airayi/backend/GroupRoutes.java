// Part of the backend stand-in (see BackendServer): chat groups. Each activity has its group
// (GoupId, GoupName on the activity row); its owner is the activity's author and its members are
// the author and those who signed up. The group's name, notice and mute are kept on the activity
// row; whether a member closed the group's messages is kept per member. Also the voice list of an
// activity.
package com.android.airayi.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.android.airayi.backend.AuthRoutes.BAD_TOKEN;
import static com.android.airayi.backend.BackendServer.error;
import static com.android.airayi.backend.BackendServer.ok;
import static com.android.airayi.backend.BackendServer.okCode;

class GroupRoutes {
    static void register(BackendServer server) {
        // My groups, with their members.
        server.on("GET", "/message/groups/*/*", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject row : groupsOf(store, user.getIntValue("UserId"))) {
                mine.add(view(store, row, user));
            }
            return ok(mine);
        });
        // One group, with its members, for one of them.
        server.on("GET", "/message/chatlist/*/*/*", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject row = group(store, Long.parseLong(call.arg(2)));
            if (row == null || !isMember(store, row, user.getIntValue("UserId"))) {
                return error("0004", "不是该群成员");
            }
            return ok(view(store, row, user));
        });
        server.on("POST", "/group/mute", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("uid"), call.body.get("token"));
            JSONObject row = owned(store, user, call.body.getLongValue("gid"));
            if (row == null) {
                return refusal(user, "只有群主可以禁言");
            }
            boolean mute = call.body.getIntValue("mute") == 1;
            row.put("GroupMute", mute ? 1 : 0);
            return okCode("0", mute ? "已禁言" : "已解除禁言");
        });
        server.on("POST", "/group/notice", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("uid"), call.body.get("token"));
            JSONObject row = owned(store, user, call.body.getLongValue("gid"));
            if (row == null) {
                return refusal(user, "只有群主可以发公告");
            }
            row.put("GroupNotice", call.body.getString("notice"));
            return okCode("0", "公告已发布");
        });
        server.on("POST", "/group/updatename", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("userId"), call.body.get("token"));
            JSONObject row = owned(store, user, call.body.getLongValue("GroupId"));
            if (row == null) {
                return refusal(user, "只有群主可以修改群名称");
            }
            row.put("GoupName", call.body.getString("GroupName"));
            return okCode("0", "群名称已修改");
        });
        // A member closes (1) or opens (0) the group's messages for herself.
        server.on("POST", "/group/groupmassageclose", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("userId"), call.body.get("token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject row = group(store, call.body.getLongValue("GroupId"));
            if (row == null || !isMember(store, row, user.getIntValue("UserId"))) {
                return error("0004", "不是该群成员");
            }
            JSONObject setting = setting(store, row, user.getIntValue("UserId"));
            if (setting == null) {
                setting = new JSONObject(true);
                setting.put("GroupId", row.getLongValue("GoupId"));
                setting.put("UserId", user.getIntValue("UserId"));
                store.table("groupSettings").add(setting);
            }
            setting.put("MassageClose", call.body.getIntValue("MassageClose") == 1 ? 1 : 0);
            return ok();
        });
        // The voice recordings of an activity: the one its author recorded.
        server.on("GET", "/activity/activityvoicelist/*/*/*", call -> {
            Store store = call.store;
            if (store.user(call.arg(0), call.arg(1)) == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject row = ActivityRoutes.find(store, call.intArg(2));
            if (row == null) {
                return error("0004", "活动不存在");
            }
            JSONArray voices = new JSONArray();
            String voice = row.getString("VoiceResource");
            if (voice != null && !voice.isEmpty()) {
                JSONObject item = new JSONObject(true);
                item.put("Id", row.getIntValue("Id"));
                item.put("Time", row.getLongValue("CreateTime"));
                item.put("Resource", voice);
                voices.add(item);
            }
            JSONObject data = new JSONObject(true);
            data.put("VoiceList", voices);
            return ok(data);
        });
    }

    /** The activity row of the group, else null. */
    static JSONObject group(Store store, long gid) {
        for (JSONObject row : store.table("activities")) {
            if (row.getLongValue("GoupId") == gid) {
                return row;
            }
        }
        return null;
    }

    /** The author and those signed up, author first. */
    static List<Integer> members(Store store, JSONObject row) {
        List<Integer> ids = new ArrayList<>();
        ids.add(row.getIntValue("UserId"));
        for (JSONObject apply : ActivityRoutes.applies(store, row)) {
            if (!ids.contains(apply.getIntValue("UserId"))) {
                ids.add(apply.getIntValue("UserId"));
            }
        }
        return ids;
    }

    static boolean isMember(Store store, JSONObject row, int userId) {
        return members(store, row).contains(userId);
    }

    /** The groups this user is a member of (their activity rows). */
    static List<JSONObject> groupsOf(Store store, int userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : store.table("activities")) {
            if (row.get("GoupId") != null && isMember(store, row, userId)) {
                out.add(row);
            }
        }
        return out;
    }

    /** The group if the user owns it, else null. */
    private static JSONObject owned(Store store, JSONObject user, long gid) {
        JSONObject row = user == null ? null : group(store, gid);
        return row != null && row.getIntValue("UserId") == user.getIntValue("UserId") ? row : null;
    }

    private static JSONObject refusal(JSONObject user, String notOwner) {
        return user == null ? error(BAD_TOKEN, "请重新登录") : error("0002", notOwner);
    }

    /** The member's own settings of the group, else null. */
    private static JSONObject setting(Store store, JSONObject row, int userId) {
        for (JSONObject setting : store.table("groupSettings")) {
            if (setting.getLongValue("GroupId") == row.getLongValue("GoupId") && setting.getIntValue("UserId") == userId) {
                return setting;
            }
        }
        return null;
    }

    /** The group as its member sees it (GroupListObj.GroupInfo). */
    private static JSONObject view(Store store, JSONObject row, JSONObject viewer) {
        JSONObject out = new JSONObject(true);
        out.put("Id", row.getLongValue("GoupId"));
        out.put("Name", row.getString("GoupName"));
        JSONArray cover = row.getJSONArray("Cover");
        out.put("Cover", cover != null && !cover.isEmpty() ? cover.getString(0) : "");
        out.put("Notice", row.getString("GroupNotice"));
        out.put("Mute", row.getIntValue("GroupMute"));
        out.put("Master", row.getIntValue("UserId"));
        JSONObject setting = setting(store, row, viewer.getIntValue("UserId"));
        out.put("MassageClose", setting == null ? 0 : setting.getIntValue("MassageClose"));
        out.put("ContentId", row.getIntValue("Id"));
        out.put("ContentType", row.getIntValue("ContentType"));
        JSONArray users = new JSONArray();
        for (int id : members(store, row)) {
            JSONObject account = store.account(id);
            JSONObject member = new JSONObject(true);
            member.put("Id", id);
            for (String key : new String[] {"NickName", "AvatarUrl", "Role", "IsBoss", "IsVip"}) {
                member.put(key, account.get(key));
            }
            users.add(member);
        }
        out.put("Users", users);
        return out;
    }
}
