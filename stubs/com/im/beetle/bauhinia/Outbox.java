/*
 * Part of the GoBelieve IM SDK stand-in: sending. A new message is stored as the user's own
 * (outgoing) message in the conversation's store and handed to IMService, whose handlers mark it
 * acknowledged or failed when the server answers; it fails at once when the service is not
 * running.
 */
package com.im.beetle.bauhinia;

import com.beetle.im.IMMessage;
import com.beetle.im.IMService;
import com.im.beetle.bauhinia.db.GroupMessageDB;
import com.im.beetle.bauhinia.db.IMessage;
import com.im.beetle.bauhinia.db.MessageDB;
import com.im.beetle.bauhinia.db.PeerMessageDB;

public class Outbox {
    /** cid is the peer's uid (peer true) or the group id. */
    public static IMessage send(long cid, IMessage.MessageContent content, boolean peer) {
        MessageDB store = peer ? PeerMessageDB.getInstance() : GroupMessageDB.getInstance();
        IMessage msg = new IMessage();
        msg.sender = store.getCurUserid();
        msg.receiver = cid;
        msg.timestamp = (int) (System.currentTimeMillis() / 1000);
        msg.content = content;
        msg.isOutgoing = true;
        if (!store.insertMessage(msg, cid)) {
            return msg;
        }
        IMMessage wire = new IMMessage();
        wire.receiver = cid;
        wire.timestamp = msg.timestamp;
        wire.content = content.getRaw();
        wire.msgLocalID = msg.msgLocalID;
        boolean sent = peer ? IMService.getInstance().sendPeerMessage(wire) : IMService.getInstance().sendGroupMessage(wire);
        if (!sent) {
            store.markMessageFailure(msg.msgLocalID);
            msg.setFailure(true);
        }
        return msg;
    }
}
