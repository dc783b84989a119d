/*
 * Stand-in for the GoBelieve IM SDK's PeerMessageDB (this app's fork): the one-to-one message
 * store, over the app's peer_message table (see MessageDB). getConversationList gives the chat
 * partners for the app's share screen.
 */
package com.im.beetle.bauhinia.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.airayi.bean.AppShareBean;
import com.im.beetle.bauhinia.Conversation;

import java.util.ArrayList;
import java.util.List;

public class PeerMessageDB extends MessageDB {
    private static final PeerMessageDB instance = new PeerMessageDB();

    private PeerMessageDB() {
        super("peer_message", "peer", Conversation.CONVERSATION_PEER);
    }

    public static PeerMessageDB getInstance() {
        return instance;
    }

    @Override
    protected void putColumns(ContentValues values, IMessage msg) {
        values.put("receiver", msg.receiver);
    }

    @Override
    protected long receiverOf(Cursor c, long cid) {
        return c.getLong(c.getColumnIndex("receiver"));
    }

    /** The users this user has chatted with, last chat first. */
    public List<AppShareBean> getConversationList() {
        List<AppShareBean> list = new ArrayList<AppShareBean>();
        for (Conversation conversation : getConversations()) {
            AppShareBean bean = new AppShareBean();
            bean.IsPeer = true;
            bean.Uid = conversation.cid;
            list.add(bean);
        }
        return list;
    }
}
