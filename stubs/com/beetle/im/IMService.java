/*
 * Stand-in for the GoBelieve IM SDK's com.beetle.im.IMService. Its IM server is the backend
 * stand-in's IM part (reached over the app's HTTP client, so the airayi.server setting applies):
 * the service, started with the logged-in user's uid and IM token, sends each message there and
 * fetches what was sent to its user, to the user's groups and on the system channel since its
 * sync keys. A fetched message goes to the peer or group handler, which stores it in the user's
 * own message store, then to the observers; a sent one is marked acknowledged or failed by the
 * handler when the server answers. It fetches on start, after each send, when the app comes to
 * the front, and every few seconds while it runs. Replies are handled on the main thread; those
 * of an earlier run (before a stop or a restart) are dropped.
 */
package com.beetle.im;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.airayi.system.App;
import com.im.beetle.bauhinia.db.GroupMessageHandler;
import com.im.beetle.bauhinia.db.PeerMessageHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class IMService {
    public interface MessageObserver {
        void onPeerMessage(IMMessage msg);

        void onGroupMessage(IMMessage msg);

        void onSystemMessage(String content);

        /** A message this user sent was taken (ack) or refused by the server. */
        void onMessageACK(IMMessage msg);

        void onMessageFailure(IMMessage msg);
    }

    private static final String SERVER = "https://im.example/im/";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final long POLL_MILLIS = 3000;
    private static final int KIND_PEER = 0;
    private static final int KIND_GROUP = 1;

    private static IMService instance;

    private long currentUid;
    private String token = "";
    private long syncKey;
    private final HashMap<Long, Long> groupSyncKeys = new HashMap<Long, Long>();
    private boolean running;
    /** Counts the runs; a reply of another run is dropped. */
    private int run;
    private boolean syncing;
    private boolean syncAgain;
    private final CopyOnWriteArraySet<MessageObserver> observers = new CopyOnWriteArraySet<MessageObserver>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            sync();
        }
    };

    public static synchronized IMService getInstance() {
        if (instance == null) {
            instance = new IMService();
        }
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

    /** Group id to the last message id fetched for that group. */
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
        run++;
        syncing = false;
        syncAgain = false;
        sync();
    }

    public void stop() {
        running = false;
        run++;
        main.removeCallbacks(poll);
    }

    /** Back in front: fetch what arrived meanwhile. */
    public void enterForeground() {
        sync();
    }

    /**
     * Returns false when the service is not running; the message is then not sent. Otherwise the
     * answer comes later (onMessageACK / onMessageFailure). msgLocalID names the sender's copy.
     */
    public boolean sendPeerMessage(IMMessage msg) {
        return send(KIND_PEER, msg);
    }

    public boolean sendGroupMessage(IMMessage msg) {
        return send(KIND_GROUP, msg);
    }

    private boolean send(final int kind, final IMMessage msg) {
        if (!running) {
            return false;
        }
        msg.sender = currentUid;
        if (msg.timestamp == 0) {
            msg.timestamp = (int) (System.currentTimeMillis() / 1000);
        }
        JSONObject body = credentials();
        body.put("kind", kind);
        body.put("receiver", msg.receiver);
        body.put("timestamp", msg.timestamp);
        body.put("content", msg.content);
        post("send", body, new Reply() {
            @Override
            public void handle(JSONObject reply) {
                boolean ok = reply != null && "Success".equals(reply.getString("Result"));
                if (kind == KIND_PEER) {
                    if (ok) {
                        PeerMessageHandler.getInstance().handleMessageACK(msg);
                    } else {
                        PeerMessageHandler.getInstance().handleMessageFailure(msg);
                    }
                } else if (ok) {
                    GroupMessageHandler.getInstance().handleMessageACK(msg);
                } else {
                    GroupMessageHandler.getInstance().handleMessageFailure(msg);
                }
                for (MessageObserver observer : observers) {
                    if (ok) {
                        observer.onMessageACK(msg);
                    } else {
                        observer.onMessageFailure(msg);
                    }
                }
                refused(reply);
            }
        });
        return true;
    }

    /** Fetches the messages for the current user; one fetch at a time. */
    private void sync() {
        if (!running) {
            return;
        }
        if (syncing) {
            syncAgain = true;
            return;
        }
        syncing = true;
        main.removeCallbacks(poll);
        JSONObject body = credentials();
        body.put("syncKey", syncKey);
        JSONObject keys = new JSONObject();
        for (Map.Entry<Long, Long> entry : groupSyncKeys.entrySet()) {
            keys.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        body.put("groupSyncKeys", keys);
        post("sync", body, new Reply() {
            @Override
            public void handle(JSONObject reply) {
                syncing = false;
                if (reply != null && "Success".equals(reply.getString("Result"))) {
                    deliver(reply.getJSONObject("Message").getJSONArray("Data"));
                }
                if (refused(reply)) {
                    return;
                }
                if (syncAgain) {
                    syncAgain = false;
                    sync();
                } else {
                    main.postDelayed(poll, POLL_MILLIS);
                }
            }
        });
    }

    // A handler returns false for a message the store already holds (fetched again after a sync
    // key reset); observers hear only of new ones.
    private void deliver(JSONArray messages) {
        for (int i = 0; i < messages.size(); i++) {
            JSONObject row = messages.getJSONObject(i);
            long id = row.getLongValue("Id");
            IMMessage msg = new IMMessage();
            msg.sender = row.getLongValue("Sender");
            msg.receiver = row.getLongValue("Receiver");
            msg.timestamp = row.getIntValue("Timestamp");
            msg.content = row.getString("Content");
            int kind = row.getIntValue("Kind");
            if (kind == KIND_GROUP) {
                Long key = groupSyncKeys.get(msg.receiver);
                groupSyncKeys.put(msg.receiver, key == null ? id : Math.max(key, id));
                if (GroupMessageHandler.getInstance().handleMessage(msg)) {
                    for (MessageObserver observer : observers) {
                        observer.onGroupMessage(msg);
                    }
                }
                continue;
            }
            syncKey = Math.max(syncKey, id);
            if (kind == KIND_PEER) {
                if (PeerMessageHandler.getInstance().handleMessage(msg)) {
                    for (MessageObserver observer : observers) {
                        observer.onPeerMessage(msg);
                    }
                }
            } else {
                for (MessageObserver observer : observers) {
                    observer.onSystemMessage(msg.content);
                }
            }
        }
    }

    /** The server no longer takes this user's token: the service stops until a new login. */
    private boolean refused(JSONObject reply) {
        if (reply != null && "Error".equals(reply.getString("Result"))
                && "1001".equals(reply.getJSONObject("Message").getString("Code"))) {
            stop();
            return true;
        }
        return false;
    }

    private JSONObject credentials() {
        JSONObject body = new JSONObject();
        body.put("uid", currentUid);
        body.put("token", token);
        return body;
    }

    private interface Reply {
        /** reply is the server's envelope, or null when it could not be reached. */
        void handle(JSONObject reply);
    }

    private void post(String path, JSONObject body, final Reply reply) {
        final int sentIn = run;
        Request request = new Request.Builder().url(SERVER + path)
                .post(RequestBody.create(JSON_TYPE, body.toJSONString())).build();
        App.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject envelope;
                try {
                    envelope = JSON.parseObject(response.body().string());
                } catch (IOException | RuntimeException e) {
                    envelope = null;
                } finally {
                    response.close();
                }
                answer(envelope);
            }

            private void answer(final JSONObject envelope) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sentIn == run) {
                            reply.handle(envelope);
                        }
                    }
                });
            }
        });
    }
}
