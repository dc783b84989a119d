// Part of the backend stand-in (see BackendServer): the IM server that the IM SDK stand-in
// (com.beetle.im.IMService) talks to. A user's IM token is her login token. A message is sent
// to a user (Kind 0) or to a group (Kind 1; only its members may write, and only the owner while
// it is muted) and kept in order; a sync hands a user what was sent to her since her sync key,
// the messages of each of her groups since that group's key, and what the server sent her on its
// system channel (Kind 2, see pushSystem). Also the user search of the share screen.
package com.android.airayi.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.android.airayi.backend.AuthRoutes.BAD_TOKEN;
import static com.android.airayi.backend.BackendServer.error;
import static com.android.airayi.backend.BackendServer.ok;

class ImRoutes {
    static final int PEER = 0;
    static final int GROUP = 1;

    /**
     * Sends the user a notice on the system channel (e.g. {"what":"dataStateUpdate","data":
     * {"target":6,"id":uid}}); her app gets it at its next sync and hands it to its screens.
     */
    static void pushSystem(Store store, int userId, JSONObject notice) {
        JSONObject message = new JSONObject(true);
        message.put("Id", store.nextId());
        message.put("Kind", 2);
        message.put("Sender", 0);
        message.put("Receiver", userId);
        message.put("Timestamp", (int) (System.currentTimeMillis() / 1000));
        message.put("Content", notice.toJSONString());
        store.table("imMessages").add(message);
    }

    static void register(BackendServer server) {
        server.on("POST", "/im/send", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("uid"), call.body.get("token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            int me = user.getIntValue("UserId");
            int kind = call.body.getIntValue("kind");
            long receiver = call.body.getLongValue("receiver");
            if (kind == PEER) {
                if (store.account((int) receiver) == null) {
                    return error("0004", "用户不存在");
                }
            } else if (kind == GROUP) {
                JSONObject group = GroupRoutes.group(store, receiver);
                if (group == null || !GroupRoutes.isMember(store, group, me)) {
                    return error("0004", "不是该群成员");
                }
                if (group.getIntValue("GroupMute") == 1 && group.getIntValue("UserId") != me) {
                    return error("0006", "群主已禁言");
                }
            } else {
                return error("0002", "消息类型错误");
            }
            JSONObject message = new JSONObject(true);
            message.put("Id", store.nextId());
            message.put("Kind", kind);
            message.put("Sender", me);
            message.put("Receiver", receiver);
            message.put("Timestamp", call.body.getIntValue("timestamp"));
            message.put("Content", call.body.getString("content"));
            store.table("imMessages").add(message);
            JSONObject sent = new JSONObject(true);
            sent.put("Id", message.get("Id"));
            return ok(sent);
        });
        // syncKey: the last id of a user or system message she has; groupSyncKeys: group id to
        // the last id she has of that group.
        server.on("POST", "/im/sync", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("uid"), call.body.get("token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            int me = user.getIntValue("UserId");
            long syncKey = call.body.getLongValue("syncKey");
            JSONObject groupKeys = call.body.getJSONObject("groupSyncKeys");
            List<Long> groups = new ArrayList<>();
            for (JSONObject group : GroupRoutes.groupsOf(store, me)) {
                groups.add(group.getLongValue("GoupId"));
            }
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject message : store.table("imMessages")) {
                long id = message.getLongValue("Id");
                int kind = message.getIntValue("Kind");
                long receiver = message.getLongValue("Receiver");
                if (kind == GROUP) {
                    long key = groupKeys == null ? 0 : groupKeys.getLongValue(String.valueOf(receiver));
                    if (groups.contains(receiver) && id > key && message.getIntValue("Sender") != me) {
                        out.add(message);
                    }
                } else if (receiver == me && id > syncKey) {
                    out.add(message);
                }
            }
            return ok(out);
        });
        // A user to chat with, found by her phone number.
        server.on("GET", "/searchuser/searchuser/*/*/*", call -> {
            Store store = call.store;
            if (store.user(call.arg(0), call.arg(1)) == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject account = store.accountByPhone(call.arg(2));
            if (account == null) {
                return ok();
            }
            JSONObject found = new JSONObject(true);
            for (String key : new String[] {"UserId", "NickName", "AvatarUrl", "Role", "Organization", "Phone", "IsVip"}) {
                found.put(key, account.get(key));
            }
            return ok(found);
        });
    }
}
