/*
 * Stand-in for the GoBelieve IM SDK's GroupMessageDB: the group message store, over the app's
 * group_message table (see MessageDB); notification rows are flagged in its notification column.
 */
package com.im.beetle.bauhinia.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.im.beetle.bauhinia.Conversation;

public class GroupMessageDB extends MessageDB {
    private static final GroupMessageDB instance = new GroupMessageDB();

    private GroupMessageDB() {
        super("group_message", "group_id", Conversation.CONVERSATION_GROUP);
    }

    public static GroupMessageDB getInstance() {
        return instance;
    }

    @Override
    protected void putColumns(ContentValues values, IMessage msg) {
        values.put("notification", msg.content.getType() == IMessage.MessageType.MESSAGE_NOTIFICATION ? 1 : 0);
    }

    @Override
    protected long receiverOf(Cursor c, long cid) {
        return cid;
    }
}
