/*
 * Stand-in for the GoBelieve IM SDK's Conversation: one chat in the conversation list (type
 * CONVERSATION_PEER with cid = the peer's uid, or CONVERSATION_GROUP with cid = the group id),
 * with its last message. Rows (the app's ConversationView) listen to the "name", "avatar",
 * "detail" and "unreadCount" changes.
 */
package com.im.beetle.bauhinia;

import com.im.beetle.bauhinia.db.IMessage;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class Conversation {
    public static final int CONVERSATION_PEER = 1;
    public static final int CONVERSATION_GROUP = 2;

    public int type;
    public long cid;
    public IMessage message;

    private String name;
    private String avatar;
    private String detail;
    private int unreadCount;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        String old = this.name;
        this.name = name;
        changes.firePropertyChange("name", old, name);
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        String old = this.avatar;
        this.avatar = avatar;
        changes.firePropertyChange("avatar", old, avatar);
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        String old = this.detail;
        this.detail = detail;
        changes.firePropertyChange("detail", old, detail);
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        int old = this.unreadCount;
        this.unreadCount = unreadCount;
        changes.firePropertyChange("unreadCount", old, unreadCount);
    }
}
