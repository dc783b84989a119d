/*
 * Stand-in for the GoBelieve IM SDK's com.beetle.im.IMMessage: the message as IMService carries
 * it. content is the message body in the JSON form that com.im.beetle.bauhinia.db.IMessage reads.
 * For a group message, receiver is the group id.
 */
package com.beetle.im;

public class IMMessage {
    public long sender;
    public long receiver;
    public int timestamp;
    public int msgLocalID;
    public String content;
}
