/*
 * Stand-in for the GoBelieve IM SDK's com.beetle.im.IMService, without network. The IM server is
 * an in-process hub: a small SQLite file (im_hub.db, beside the message databases) that keeps
 * every message sent by a user of this app, in order, and the members of each group. A running
 * service (started with the logged-in user's uid and token) fetches what was sent to its user
 * or to a group the user joined since its sync keys, hands each message to the peer or group
 * handler that stores it in the user's own message store, and tells its observers.
 */
package com.beetle.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.im.beetle.bauhinia.db.GroupMessageHandler;
import com.im.beetle.bauhinia.db.PeerMessageDB;
import com.im.beetle.bauhinia.db.PeerMessageHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class IMService {
    public interface MessageObserver {
        void onPeerMessage(IMMessage msg);

        void onGroupMessage(IMMessage msg);

        void onSystemMessage(String content);
    }

    private static final int KIND_PEER = 0;
    private static final int KIND_GROUP = 1;

    private static final IMService instance = new IMService();

    private long currentUid;
    private String token = "";
    private long syncKey;
    private final HashMap<Long, Long> groupSyncKeys = new HashMap<Long, Long>();
    private boolean running;
    private final CopyOnWriteArraySet<MessageObserver> observers = new CopyOnWriteArraySet<MessageObserver>();
    private SQLiteDatabase hub;

    public static IMService getInstance() {
        return instance;
    }

    public void setCurrentUid(long uid) {
        currentUid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSyncKey(long syncKey) {
        this.syncKey = syncKey;
    }

    /** Group id to the last hub message id fetched for that group. */
    public HashMap<Long, Long> getGroupSyncKeys() {
        return groupSyncKeys;
    }

    public void addObserver(MessageObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(MessageObserver observer) {
        observers.remove(observer);
    }

    /** Runs only for a user with a uid and a token, then fetches what waits for the user. */
    public void start() {
        if (currentUid <= 0 || TextUtils.isEmpty(token)) {
            return;
        }
        running = true;
        sync();
    }

    public void stop() {
        running = false;
    }

    /** Back in front: fetch what arrived meanwhile. */
    public void enterForeground() {
        sync();
    }

    /** Returns false when the service is not running; the message is then not sent. */
    public boolean sendPeerMessage(IMMessage msg) {
        return post(KIND_PEER, msg);
    }

    public boolean sendGroupMessage(IMMessage msg) {
        if (!running) {
            return false;
        }
        joinGroup(msg.receiver);
        return post(KIND_GROUP, msg);
    }

    /** Makes the current user a member of the group, so its messages reach the user. */
    public void joinGroup(long gid) {
        SQLiteDatabase db = running ? hub() : null;
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("gid", gid);
        values.put("uid", currentUid);
        db.insertWithOnConflict("member", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        sync();
    }

    /**
     * The server's system channel (what the backend pushes to a user, e.g. a dataStateUpdate
     * notice as JSON). Such notices are live pushes: only a user whose service is running gets
     * them.
     */
    public void pushSystemMessage(long uid, String content) {
        if (!running || uid != currentUid) {
            return;
        }
        for (MessageObserver observer : observers) {
            observer.onSystemMessage(content);
        }
    }

    private boolean post(int kind, IMMessage msg) {
        SQLiteDatabase db = running ? hub() : null;
        if (db == null) {
            return false;
        }
        msg.sender = currentUid;
        if (msg.timestamp == 0) {
            msg.timestamp = (int) (System.currentTimeMillis() / 1000);
        }
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("sender", msg.sender);
        values.put("receiver", msg.receiver);
        values.put("timestamp", msg.timestamp);
        values.put("content", msg.content);
        if (db.insert("message", null, values) == -1) {
            return false;
        }
        sync();
        return true;
    }

    /** Fetches the peer messages for the current user and the messages of the user's groups. */
    private void sync() {
        SQLiteDatabase db = running ? hub() : null;
        if (db == null) {
            return;
        }
        String uid = String.valueOf(currentUid);
        List<IMMessage> peerMessages = new ArrayList<IMMessage>();
        syncKey = read(db.rawQuery("select * from message where kind=? and receiver=? and id>? order by id",
                new String[]{String.valueOf(KIND_PEER), uid, String.valueOf(syncKey)}), syncKey, peerMessages);

        List<IMMessage> groupMessages = new ArrayList<IMMessage>();
        Cursor groups = db.rawQuery("select gid from member where uid=?", new String[]{uid});
        List<Long> gids = new ArrayList<Long>();
        while (groups.moveToNext()) {
            gids.add(groups.getLong(0));
        }
        groups.close();
        for (Long gid : gids) {
            Long key = groupSyncKeys.get(gid);
            long from = key == null ? 0 : key;
            groupSyncKeys.put(gid, read(db.rawQuery("select * from message where kind=? and receiver=? and id>? and sender<>? order by id",
                    new String[]{String.valueOf(KIND_GROUP), String.valueOf(gid), String.valueOf(from), uid}), from, groupMessages));
        }

        // A handler returns false for a message the store already holds (fetched again after a
        // sync key reset); observers hear only of new ones.
        for (IMMessage msg : peerMessages) {
            if (PeerMessageHandler.getInstance().handleMessage(msg)) {
                for (MessageObserver observer : observers) {
                    observer.onPeerMessage(msg);
                }
            }
        }
        for (IMMessage msg : groupMessages) {
            if (GroupMessageHandler.getInstance().handleMessage(msg)) {
                for (MessageObserver observer : observers) {
                    observer.onGroupMessage(msg);
                }
            }
        }
    }

    /** Adds the rows to out and returns the last hub id read (key when there is none). */
    private static long read(Cursor c, long key, List<IMMessage> out) {
        while (c.moveToNext()) {
            IMMessage msg = new IMMessage();
            msg.sender = c.getLong(c.getColumnIndex("sender"));
            msg.receiver = c.getLong(c.getColumnIndex("receiver"));
            msg.timestamp = c.getInt(c.getColumnIndex("timestamp"));
            msg.content = c.getString(c.getColumnIndex("content"));
            out.add(msg);
            key = c.getLong(c.getColumnIndex("id"));
        }
        c.close();
        return key;
    }

    /** The hub file lives in the folder of the message database the stores were given. */
    private SQLiteDatabase hub() {
        SQLiteDatabase store = PeerMessageDB.getInstance().getDb();
        if (store == null || store.getPath() == null) {
            return null;
        }
        File file = new File(new File(store.getPath()).getParentFile(), "im_hub.db");
        if (hub == null || !hub.isOpen() || !file.getPath().equals(hub.getPath())) {
            hub = SQLiteDatabase.openOrCreateDatabase(file, null);
            hub.execSQL("create table if not exists message (id integer primary key, kind integer,"
                    + " sender integer, receiver integer, timestamp integer, content text)");
            hub.execSQL("create table if not exists member (gid integer, uid integer, primary key (gid, uid))");
        }
        return hub;
    }
}
