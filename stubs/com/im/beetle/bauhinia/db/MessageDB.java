/*
 * Stand-in for the GoBelieve IM SDK's message stores (com.im.beetle.bauhinia.db): what the peer
 * and group stores share. A store works on the tables of the app's MessageDatabaseHelper
 * (peer_message, group_message), on the database it was given with setDb, for the user given with
 * setCurUserid. Each row is one message of one conversation (cid: the peer's uid or the group id);
 * content is the IMessage content JSON; isread is 0 for a message not yet seen.
 */
package com.im.beetle.bauhinia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.im.beetle.bauhinia.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class MessageDB {
    protected SQLiteDatabase db;
    protected long uid;

    private final String table;
    private final String cidColumn;
    private final int conversationType;

    MessageDB(String table, String cidColumn, int conversationType) {
        this.table = table;
        this.cidColumn = cidColumn;
        this.conversationType = conversationType;
    }

    public void setDb(SQLiteDatabase db) {
        this.db = db;
    }

    public void setCurUserid(long uid) {
        this.uid = uid;
    }

    public long getCurUserid() {
        return uid;
    }

    /** Table-specific columns of a new row. */
    protected abstract void putColumns(ContentValues values, IMessage msg);

    /**
     * Stores msg in conversation cid and sets its msgLocalID. Returns false when there is no
     * database or the store already holds a message with the same uuid.
     */
    public boolean insertMessage(IMessage msg, long cid) {
        if (db == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(cidColumn, cid);
        values.put("sender", msg.sender);
        values.put("timestamp", msg.timestamp);
        values.put("flags", msg.flags);
        values.put("content", msg.content.getRaw());
        values.put("uuid", msg.getUUID());
        values.put("isread", msg.isOutgoing ? 1 : 0);
        putColumns(values, msg);
        long id = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            return false;
        }
        msg.msgLocalID = (int) id;
        return true;
    }

    public void acknowledgeMessage(int msgLocalID) {
        setFlag(msgLocalID, IMessage.FLAG_ACK);
    }

    public void markMessageFailure(int msgLocalID) {
        setFlag(msgLocalID, IMessage.FLAG_FAILURE);
    }

    private void setFlag(int msgLocalID, int flag) {
        if (db != null) {
            db.execSQL("update " + table + " set flags=flags|? where id=?", new Object[]{flag, msgLocalID});
        }
    }

    /** The conversation's messages, oldest first. */
    public List<IMessage> loadConversationData(long cid) {
        List<IMessage> messages = new ArrayList<IMessage>();
        if (db == null) {
            return messages;
        }
        Cursor c = db.rawQuery("select * from " + table + " where " + cidColumn + "=? order by id",
                new String[]{String.valueOf(cid)});
        while (c.moveToNext()) {
            messages.add(read(c, cid));
        }
        c.close();
        return messages;
    }

    public void markAsRead(long cid) {
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("isread", 1);
        db.update(table, values, cidColumn + "=? and isread=0", new String[]{String.valueOf(cid)});
    }

    public void clearCoversation(long cid) {
        if (db != null) {
            db.delete(table, cidColumn + "=?", new String[]{String.valueOf(cid)});
        }
    }

    public int getUnreadCount() {
        if (db == null) {
            return 0;
        }
        Cursor c = db.rawQuery("select count(*) from " + table + " where isread=0", null);
        int count = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return count;
    }

    /** One conversation per cid with its last message and unread count, newest first. */
    public List<Conversation> getConversations() {
        List<Conversation> conversations = new ArrayList<Conversation>();
        if (db == null) {
            return conversations;
        }
        HashMap<Long, Integer> unread = new HashMap<Long, Integer>();
        Cursor c = db.rawQuery("select " + cidColumn + ", count(*) from " + table + " where isread=0 group by " + cidColumn, null);
        while (c.moveToNext()) {
            unread.put(c.getLong(0), c.getInt(1));
        }
        c.close();
        c = db.rawQuery("select * from " + table + " where id in (select max(id) from " + table
                + " group by " + cidColumn + ") order by id desc", null);
        while (c.moveToNext()) {
            long cid = c.getLong(c.getColumnIndex(cidColumn));
            Conversation conversation = new Conversation();
            conversation.type = conversationType;
            conversation.cid = cid;
            conversation.message = read(c, cid);
            conversation.setDetail(conversation.message.content.getDescription());
            Integer count = unread.get(cid);
            conversation.setUnreadCount(count != null ? count : 0);
            conversations.add(conversation);
        }
        c.close();
        return conversations;
    }

    private IMessage read(Cursor c, long cid) {
        IMessage msg = new IMessage();
        msg.msgLocalID = c.getInt(c.getColumnIndex("id"));
        msg.sender = c.getLong(c.getColumnIndex("sender"));
        msg.receiver = receiverOf(c, cid);
        msg.timestamp = c.getInt(c.getColumnIndex("timestamp"));
        msg.flags = c.getInt(c.getColumnIndex("flags"));
        msg.content = IMessage.fromRaw(c.getString(c.getColumnIndex("content")));
        msg.isOutgoing = msg.sender == uid;
        return msg;
    }

    protected abstract long receiverOf(Cursor c, long cid);
}
