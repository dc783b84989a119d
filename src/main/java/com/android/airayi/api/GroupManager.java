/*
 * Keeps group chat metadata in three places: a static in-memory ConcurrentHashMap keyed by group
 * id, the SQLite "groups" table reached through MessageDatabaseHelper, and the server. Reads try
 * the cache first, then the table. fetchGroups pulls server data, writes each returned group into
 * both the cache and the table, and passes the whole cache to a callback on the main thread. Local
 * edits to name, mute and no-disturb change the cache entry and table row and send the change to
 * the server; muteGroup, updateName and updateNotice report through request-code results, while
 * the static setNoDisturb reports nothing.
 */
package com.android.airayi.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.api.message.RequestCodeF;
import com.android.airayi.bean.json.BaseBean;
import com.android.airayi.bean.json.GroupBoradcastCourseListBean;
import com.android.airayi.bean.json.GroupListObj;
import com.android.airayi.database.MessageDatabaseHelper;
import com.android.airayi.model.ApiResult;
import com.android.airayi.model.HttpClient;
import com.android.airayi.model.ResultCallback;
import com.android.airayi.system.AppState;
import com.android.airayi.util.JsonParser;
import com.im.beetle.bauhinia.db.GroupMessageDB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class GroupManager extends ApiBase {
    /**
     * Shared by every instance and static method. A fetch with the -100 id replaces its contents,
     * clearCache empties it on logout, and getCache returns the live map rather than a copy.
     */
    private static final ConcurrentHashMap<Long, GroupEntry> groupCache = new ConcurrentHashMap();

    public GroupManager(Handler callback) {
        super(callback);
    }

    /**
     * A cache hit returns immediately with no request. On a miss, the entry is built from the
     * table (or left at createGroup defaults if no row exists) and returned, and fetchGroups
     * starts for this id. The table copy is not put in the cache, so the group enters the cache
     * only when the server reply arrives; the callback then receives the full cache.
     */
    public static GroupEntry getGroup(long gid, ResultCallback<ConcurrentHashMap<Long, GroupEntry>> callback) {
        GroupEntry cached = groupCache.get(gid);
        if (cached != null) {
            return cached;
        }
        GroupEntry entry = loadGroup(gid);
        fetchGroups(gid, callback);
        return entry;
    }

    public static ConcurrentHashMap<Long, GroupEntry> getCache() {
        return groupCache;
    }

    public static void clearCache() {
        groupCache.clear();
    }

    /**
     * Always returns a non-null entry; with no matching row, every field keeps its createGroup
     * default. The users list is never filled from the table, because saveGroup does not store it.
     * For mute and nodisturb only the value 1 counts as true.
     */
    public static GroupEntry loadGroup(long gid) {
        GroupEntry group = createGroup(gid);
        SQLiteDatabase dbh = MessageDatabaseHelper.getInstance().getWritableDatabase();
        String[] strings = new String[]{"" + gid};
        Cursor c = dbh.rawQuery("select * from groups where id=?", strings);
        if (c != null) {
            if (c.moveToFirst()) {
                group.name = c.getString(c.getColumnIndex("name"));
                group.avatarUrl = c.getString(c.getColumnIndex("avatarurl"));
                group.announcement = c.getString(c.getColumnIndex("announcement"));
                group.mute = c.getInt(c.getColumnIndex("mute")) == 1;
                group.master = c.getLong(c.getColumnIndex("master"));
                group.contentId = c.getInt(c.getColumnIndex("contentid"));
                group.contentType = c.getInt(c.getColumnIndex("contenttype"));
                group.noDisturb = c.getInt(c.getColumnIndex("nodisturb")) == 1;
            }
            c.close();
        }
        return group;
    }

    /**
     * Does nothing, and never calls the callback, when no user is logged in or the token is empty.
     * Network failures are also ignored. gid -100 asks for all groups; any other id asks the
     * chatlist path for that id.
     */
    public static void fetchGroups(long gid, final ResultCallback<ConcurrentHashMap<Long, GroupEntry>> callback) {
        // -100 requests the whole group list instead of a single group
        final boolean clearFirst = gid == -100;
        UserSession account = UserSession.getInstance();
        if (account.isLoggedIn()) {
            String token = account.getToken();
            if (!TextUtils.isEmpty(token)) {
                String url;
                int userId = account.getUserId();
                if (clearFirst) {
                    url = "https://api.example/message/groups/" + userId + "/" + token;
                } else {
                    url = "https://api.example/message/chatlist/" + userId + "/" + token + "/" + gid;
                }
                HttpClient.get(url, new HttpClient.StringCallback() {
                    @Override
                    public void onSuccess(String content) {
                        BaseBean baseBean = JsonParser.parseBean(content, GroupListObj.GroupInfo.class);
                        if (baseBean != null && baseBean.isResultSuccess() && baseBean.hasData()) {
                            // The cache is cleared only after a successful parse, so a failed or
                            // empty full-list reply keeps the old cache. Groups missing from a new
                            // list drop out of memory, but their table rows remain.
                            if (clearFirst) {
                                GroupManager.groupCache.clear();
                            }
                            Iterator it = baseBean.Message.Data.iterator();
                            while (it.hasNext()) {
                                GroupListObj.GroupInfo ginfo = (GroupListObj.GroupInfo) it.next();
                                // Each group starts from fresh defaults, so server users are added
                                // to an empty list rather than merged with an older entry.
                                GroupEntry group = GroupManager.createGroup(ginfo.Id);
                                group.name = ginfo.Name;
                                group.avatarUrl = ginfo.Cover;
                                group.announcement = ginfo.Notice;
                                if (ginfo.Users != null && ginfo.Users.size() > 0) {
                                    group.users.addAll(ginfo.Users);
                                }
                                // MassageClose of 1 maps to noDisturb true and any other value to
                                // false; Mute is mapped the same way.
                                boolean z = false;
                                group.mute = ginfo.Mute == 1;
                                group.master = ginfo.Master;
                                if (ginfo.MassageClose == 1) {
                                    z = true;
                                }
                                group.noDisturb = z;
                                group.contentId = ginfo.ContentId;
                                group.contentType = ginfo.ContentType;
                                // The cache is updated before the table write, and both happen for
                                // every returned group before the callback is scheduled.
                                GroupManager.groupCache.put(ginfo.Id, group);
                                GroupManager.saveGroup(group);
                            }
                            // The callback runs on the main handler and receives the live cache
                            // map, which later fetches may change.
                            Handler handler = AppState.mainHandler;
                            final ResultCallback resultCallback = callback;
                            if (resultCallback != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        resultCallback.success(GroupManager.groupCache);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(String content) {
                    }
                });
            }
        }
    }

    /**
     * Wraps the -100 sentinel, which replaces the whole cache when the reply succeeds.
     */
    public static void fetchAllGroups(ResultCallback<ConcurrentHashMap<Long, GroupEntry>> callback) {
        fetchGroups(-100, callback);
    }

    /**
     * Requires a non-empty token and a positive user id; otherwise nothing is sent and no result
     * is posted.
     */
    public void muteGroup(final long gid, final boolean mute) {
        UserSession account = UserSession.getInstance();
        String token = account.getToken();
        int userId = account.getUserId();
        if (!(token.isEmpty() || userId <= 0)) {
            final int requestCode = RequestCodeF.MUTE;
            JSONObject object = new JSONObject();
            object.put("uid", userId);
            object.put("token", token);
            object.put("gid", gid);
            object.put("mute", mute ? 1 : 0);
            HttpClient.post("https://api.example/group/mute", object.toString(), new HttpClient.StringCallback() {
                @Override
                public void onSuccess(String response) {
                    // Every parsed reply is posted under MUTE. The cache and table change only
                    // when the reply reports success, and they change before the result is posted,
                    // so a handler that reads isMuted sees the new state.
                    ApiResult result = ApiResult.fromBean(JsonParser.parseBean(response, Object.class));
                    if (result.isSuccess()) {
                        GroupManager.setLocalMute(gid, mute);
                    }
                    GroupManager.this.postResult(requestCode, result);
                }

                @Override
                public void onFailure(String response) {
                    GroupManager.this.postNetworkError(requestCode);
                }
            });
        }
    }

    /**
     * Uses the same login guard as muteGroup. The notice is given to sendRequestWithParam as its
     * extra argument; the cached entry and the table are not changed here.
     */
    public void updateNotice(long gid, String notice) {
        UserSession account = UserSession.getInstance();
        String token = account.getToken();
        int userId = account.getUserId();
        if (!token.isEmpty() && userId > 0) {
            JSONObject object = new JSONObject();
            object.put("uid", userId);
            object.put("token", token);
            object.put("gid", gid);
            object.put("notice", notice);
            sendRequestWithParam("https://api.example/group/notice", object.toString(), RequestCodeF.NOTICE, JSONObject.class, notice);
        }
    }

    public void updateName(long gid, String name) {
        // The name changes in the cache and table before the request is sent and without waiting
        // for its reply, so a failed request still leaves the new name locally. There is no login
        // check here.
        UserSession account = UserSession.getInstance();
        GroupEntry group = groupCache.get(gid);
        if (group != null) {
            group.name = name;
        }
        SQLiteDatabase dbh = MessageDatabaseHelper.getInstance().getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        String[] strings = new String[]{"" + gid};
        dbh.update("groups", values, "id=?", strings);
        JSONObject object = new JSONObject();
        object.put("userId", account.getUserId());
        object.put("token", account.getToken());
        object.put("GroupId", gid);
        object.put("GroupName", name);
        sendRequestWithParam("https://api.example/group/updatename", object.toString(), RequestCodeF.UPDATE_NAME, Object.class, name);
    }

    public static void setNoDisturb(long gid, boolean noDisturb) {
        // Like updateName, it writes the cache and table first, then posts with a null callback,
        // so no result is reported. The server key MassageClose mirrors the table's nodisturb
        // column, with 1 meaning on.
        UserSession account = UserSession.getInstance();
        GroupEntry group = groupCache.get(gid);
        if (group != null) {
            group.noDisturb = noDisturb;
        }
        SQLiteDatabase dbh = MessageDatabaseHelper.getInstance().getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("nodisturb", noDisturb ? 1 : 0);
        String[] strings = new String[]{"" + gid};
        dbh.update("groups", values, "id=?", strings);
        JSONObject object = new JSONObject();
        object.put("userId", account.getUserId());
        object.put("token", account.getToken());
        object.put("GroupId", gid);
        object.put("MassageClose", noDisturb ? 1 : 0);
        HttpClient.post("https://api.example/group/groupmassageclose", object.toString(), null);
    }

    /**
     * Upserts by id. A null entry or an id of 0 or below is skipped; an existing row is updated,
     * otherwise a row is inserted, and a null cursor also leads to an insert. The method is
     * synchronized on the class, like setLocalMute, so the existence check and write of two calls
     * do not interleave. Booleans are stored as 1 or 0, which matches the ==1 reads in loadGroup
     * and isMuted; users and idText are not stored.
     */
    public static synchronized void saveGroup(GroupEntry group) {
        if (!(group == null || group.id <= 0)) {
            ContentValues values = new ContentValues();
            values.put("id", group.id);
            values.put("name", group.name);
            values.put("avatarurl", group.avatarUrl);
            values.put("announcement", group.announcement);
            values.put("mute", group.mute);
            values.put("master", group.master);
            values.put("nodisturb", group.noDisturb);
            values.put("contentid", group.contentId);
            values.put("contenttype", group.contentType);
            SQLiteDatabase dbh = MessageDatabaseHelper.getInstance().getWritableDatabase();
            Cursor cursor = dbh.rawQuery("select id from groups where id=?", new String[]{"" + group.id});
            if (cursor != null) {
                int c = cursor.getCount();
                cursor.close();
                if (c > 0) {
                    dbh.update("groups", values, "id=?", new String[]{"" + group.id});
                    return;
                }
            }
            dbh.insert("groups", null, values);
        }
    }

    public static void removeGroup(long gid) {
        // Drops the group from memory and clears its conversation in GroupMessageDB; its row in
        // the groups table stays.
        UserSession.getInstance();
        groupCache.remove(gid);
        GroupMessageDB.getInstance().clearCoversation(gid);
    }

    /**
     * Ids of 0 or below are ignored. Only an existing row is updated and none is inserted, so a
     * group without a row keeps the new value only in its cached entry, if there is one.
     */
    public static synchronized void setLocalMute(long gid, boolean mute) {
        if (gid <= 0) {
            return;
        }
        GroupEntry group = groupCache.get(gid);
        if (group != null) {
            group.mute = mute;
        }
        SQLiteDatabase dbh = MessageDatabaseHelper.getInstance().getWritableDatabase();
        Cursor cursor = dbh.rawQuery("select id from groups where id=?", new String[]{"" + gid});
        if (cursor != null) {
            int c = cursor.getCount();
            cursor.close();
            if (c > 0) {
                ContentValues values = new ContentValues();
                values.put("mute", mute ? 1 : 0);
                dbh.update("groups", values, "id=?", new String[]{"" + gid});
            }
        }
    }

    /**
     * Negative ids return false. A cached entry takes precedence over the table, and a missing row
     * returns false.
     */
    public static boolean isMuted(long gid) {
        boolean result = false;
        if (gid < 0) {
            return false;
        }
        GroupEntry group = groupCache.get(gid);
        if (group != null) {
            return group.mute;
        }
        Cursor cursor = MessageDatabaseHelper.getInstance().getReadableDatabase().rawQuery("select mute from groups where id=?", new String[]{"" + gid});
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("mute")) == 1) {
                result = true;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns a new entry that is neither saved nor cached; idText holds the decimal form of gid,
     * so 42 gives "42".
     */
    public static GroupEntry createGroup(long gid) {
        GroupEntry group = new GroupEntry();
        group.id = gid;
        group.name = "";
        group.avatarUrl = "";
        group.announcement = "";
        group.idText = Long.toString(gid);
        group.users = new ArrayList();
        return group;
    }

    public void loadActivityVoices(long contentId) {
        // Path order: user id, token, content id.
        sendRequest("https://api.example/activity/activityvoicelist/" + UserSession.getInstance().getUserId() + "/" + UserSession.getInstance().getToken() + "/" + contentId, RequestCodeF.ACTIVITY_VOICES, GroupBoradcastCourseListBean.class);
    }

    public void modifyActivityVoice(long voiceId, long toGroupId) {
        // Body keys are capitalised, including Token.
        UserSession account = UserSession.getInstance();
        JSONObject object = new JSONObject();
        object.put("UserId", account.getUserId());
        object.put("Token", account.getToken());
        object.put("VoiceId", voiceId);
        object.put("GroupId", toGroupId);
        sendRequestWithParam("https://api.example/activity/modifyactivityvoicelist", object.toString(), RequestCodeF.MODIFY_ACTIVITY_VOICE, Object.class);
    }

    /**
     * Plain mutable holder that is shared by reference through the cache, so a change to a cached
     * entry is seen by everyone holding it.
     */
    public static class GroupEntry {
        public boolean mute;
        public boolean noDisturb;
        public long id;
        public String name;
        public String avatarUrl;
        public String announcement;
        public ArrayList<GroupListObj.GroupUserInfo> users;
        public String idText;
        public long master;
        public int contentId;
        public int contentType;
    }
}
