/*
 * Stand-in for the GoBelieve IM SDK's PeerMessageHandler: IMService hands it each one-to-one
 * message fetched for the user (uid), and it stores the message in PeerMessageDB; it marks the
 * user's own sent messages acknowledged or failed as the server answers.
 */
package com.im.beetle.bauhinia.db;

import com.beetle.im.IMMessage;

public class PeerMessageHandler {
    private static final PeerMessageHandler instance = new PeerMessageHandler();
    private long uid;

    public static PeerMessageHandler getInstance() {
        return instance;
    }

    public void setUID(long uid) {
        this.uid = uid;
    }

    /** Returns false when the message was stored before (or there is no store). */
    public boolean handleMessage(IMMessage msg) {
        IMessage imsg = new IMessage();
        imsg.sender = msg.sender;
        imsg.receiver = msg.receiver;
        imsg.timestamp = msg.timestamp;
        imsg.content = IMessage.fromRaw(msg.content);
        imsg.isOutgoing = msg.sender == uid;
        long peer = imsg.isOutgoing ? msg.receiver : msg.sender;
        if (!PeerMessageDB.getInstance().insertMessage(imsg, peer)) {
            return false;
        }
        msg.msgLocalID = imsg.msgLocalID;
        return true;
    }

    /** The server took the message the user sent (msgLocalID names the stored copy). */
    public void handleMessageACK(IMMessage msg) {
        PeerMessageDB.getInstance().acknowledgeMessage(msg.msgLocalID);
    }

    /** The server refused it, or could not be reached. */
    public void handleMessageFailure(IMMessage msg) {
        PeerMessageDB.getInstance().markMessageFailure(msg.msgLocalID);
    }
}
