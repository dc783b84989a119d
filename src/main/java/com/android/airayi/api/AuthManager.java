package com.android.airayi.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.airayi.model.ResultCallback;
import com.beetle.im.IMMessage;
import com.beetle.im.IMService;
import com.im.beetle.bauhinia.Outbox;
import com.im.beetle.bauhinia.db.GroupMessageDB;
import com.im.beetle.bauhinia.db.IMessage;
import com.im.beetle.bauhinia.db.PeerMessageDB;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's IM hub. It counts the unread chat messages in the IM stores, tells UnreadListeners of
 * each message that arrives and of count changes, hands the server's system messages (JSON) to
 * SystemMessageListeners, keeps the user's groups at hand, and sends content cards into chats.
 * Listeners are kept in sets, because screens add themselves on every onStart.
 */
public class AuthManager implements IMService.MessageObserver {
    private static volatile AuthManager instance;

    public interface UnreadListener {
        void onMessageReceived(IMMessage msg);

        void onUnreadCountChanged();
    }

    public interface SystemMessageListener {
        void onSystemMessage(JSONObject message);
    }

    private final HashSet<UnreadListener> unreadListeners = new HashSet<UnreadListener>();
    private final HashSet<SystemMessageListener> systemListeners = new HashSet<SystemMessageListener>();
    /** 1 while a logged-in user's messages are synced, 0 after logout. */
    private int state;

    private AuthManager() {
        IMService.getInstance().addObserver(this);
    }

    public static AuthManager getInstance() {
        if (instance == null) {
            synchronized (AuthManager.class) {
                if (instance == null) {
                    instance = new AuthManager();
                }
            }
        }
        return instance;
    }

    public void addListener(UnreadListener listener) {
        unreadListeners.add(listener);
    }

    public void removeListener(UnreadListener listener) {
        unreadListeners.remove(listener);
    }

    public void addListener(SystemMessageListener listener) {
        systemListeners.add(listener);
    }

    public void removeListener(SystemMessageListener listener) {
        systemListeners.remove(listener);
    }

    public int getUnreadCount() {
        if (state == 0) {
            return 0;
        }
        return PeerMessageDB.getInstance().getUnreadCount() + GroupMessageDB.getInstance().getUnreadCount();
    }

    public void resetState(int state) {
        this.state = state;
        notifyUnreadCountChanged();
    }

    /** Syncs again from the start. */
    public void reset() {
        startSync();
    }

    /** Refreshes the logged-in user's own profile in UserInfoRepository. */
    public void loadUserInfo() {
        UserSession session = UserSession.getInstance();
        if (session.isLoggedIn()) {
            UserInfoRepository.getUserInfo(session.getUserId(), null);
        }
    }

    /** Fetches the messages and the user's groups (names, covers, members) from the servers. */
    public void startSync() {
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }
        state = 1;
        IMService.getInstance().enterForeground();
        GroupManager.fetchAllGroups(new ResultCallback<ConcurrentHashMap<Long, GroupManager.GroupEntry>>() {
            @Override
            public void success(ConcurrentHashMap<Long, GroupManager.GroupEntry> groups) {
                notifyUnreadCountChanged();
            }
        });
        notifyUnreadCountChanged();
    }

    /** The user joined the group: its summary goes into the group chat. */
    public void updateGroupSummary(long gid, String summary) {
        IMessage msg = new IMessage();
        msg.receiver = gid;
        msg.timestamp = (int) (System.currentTimeMillis() / 1000);
        msg.content = new IMessage.Notification(summary);
        GroupMessageDB.getInstance().insertMessage(msg, gid);
        notifyUnreadCountChanged();
    }

    // Cards. target: 1 course, 2 special, 3 activity, 4 order (the targets of dataStateUpdate).

    public void sendCourseCard(long uid, long courseId, String title, String imagePath, boolean isPeer) {
        sendContentCard(uid, 1, courseId, title, imagePath, isPeer);
    }

    public void sendSpecialCard(long uid, long specialId, String title, String imagePath, boolean isPeer) {
        sendContentCard(uid, 2, specialId, title, imagePath, isPeer);
    }

    public void sendActivityCard(long uid, long activityId, String title, String imagePath, boolean isPeer) {
        sendContentCard(uid, 3, activityId, title, imagePath, isPeer);
    }

    private void sendContentCard(long uid, int target, long id, String title, String imagePath, boolean isPeer) {
        JSONObject data = new JSONObject();
        data.put("id", id);
        Outbox.send(uid, new IMessage.Multiple(2, target, title, null, imagePath, data), isPeer);
    }

    /** desc is the order's one-line description; orderType picks the card's icon. */
    public void sendOrderCard(long uid, long orderId, String desc, int orderType, boolean isPeer) {
        JSONObject data = new JSONObject();
        data.put("id", orderId);
        data.put("type", orderType);
        Outbox.send(uid, new IMessage.Multiple(3, 4, desc, null, null, data), isPeer);
    }

    public void sendLinkCard(long uid, long contentId, String url, String title, String imagePath, boolean isPeer) {
        Outbox.send(uid, new IMessage.Link(url, title, "", imagePath, 0), isPeer);
    }

    public void sendLinkCardWithDesc(long uid, long contentId, String url, String title, String desc, String imagePath, boolean isPeer) {
        Outbox.send(uid, new IMessage.Link(url, title, desc, imagePath, 0), isPeer);
    }

    public void sendLinkCardType(long uid, String url, int type, String title, String desc, String imagePath, boolean isPeer) {
        Outbox.send(uid, new IMessage.Link(url, title, desc, imagePath, type), isPeer);
    }

    @Override
    public void onPeerMessage(IMMessage msg) {
        notifyMessageReceived(msg);
    }

    @Override
    public void onGroupMessage(IMMessage msg) {
        notifyMessageReceived(msg);
    }

    @Override
    public void onMessageACK(IMMessage msg) {
    }

    @Override
    public void onMessageFailure(IMMessage msg) {
    }

    @Override
    public void onSystemMessage(String content) {
        JSONObject message = JSON.parseObject(content);
        for (SystemMessageListener listener : new ArrayList<SystemMessageListener>(systemListeners)) {
            listener.onSystemMessage(message);
        }
    }

    private void notifyMessageReceived(IMMessage msg) {
        for (UnreadListener listener : new ArrayList<UnreadListener>(unreadListeners)) {
            listener.onMessageReceived(msg);
        }
    }

    private void notifyUnreadCountChanged() {
        for (UnreadListener listener : new ArrayList<UnreadListener>(unreadListeners)) {
            listener.onUnreadCountChanged();
        }
    }
}
