/*
 * Part of the GoBelieve IM SDK stand-in: the chat screen that PeerMessageActivity and
 * GroupMessageActivity share, in plain form. A title bar (back, name, one action), the
 * conversation's messages as the app's chat rows (Message*View, one per content type), and a
 * text input with a send button. Opening the chat marks it read; a message that arrives for it,
 * or the server's answer to one sent from it, reloads it.
 */
package com.im.beetle.bauhinia;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.api.UserInfoRepository;
import com.android.airayi.model.ResultCallback;
import com.beetle.im.IMMessage;
import com.beetle.im.IMService;
import com.im.beetle.bauhinia.db.GroupMessageDB;
import com.im.beetle.bauhinia.db.IMessage;
import com.im.beetle.bauhinia.db.MessageDB;
import com.im.beetle.bauhinia.db.PeerMessageDB;

import java.util.ArrayList;

/**
 * Subclasses call init from onCreate, passing the conversation id and a peer flag; that flag picks
 * the peer or group store and the row style. The activity observes IMService only between onResume
 * and onPause, so anything that arrives while it is paused shows up through the reload on resume.
 * Each reload, sent answer or matching incoming message re-reads the whole conversation and marks
 * it read. For groups, each incoming row also gets its sender's cached nickname, which a later
 * callback overwrites.
 */
public abstract class MessageActivity extends Activity implements IMService.MessageObserver {
    protected long cid;
    protected boolean peer;
    protected TextView titleView;
    protected TextView actionView;
    protected EditText inputView;
    protected ListView listView;
    protected final ArrayList<IMessage> messages = new ArrayList<IMessage>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).msgLocalID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IMessage msg = messages.get(position);
            MessageRowView row = createRow(msg);
            row.setMessage(msg);
            return row;
        }
    };

    /** Builds the screen for conversation cid; subclasses call it from onCreate. */
    protected void init(long cid, String name, boolean peer) {
        this.cid = cid;
        this.peer = peer;
        int pad = (int) (10 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(this);
        back.setText("返回");
        back.setPadding(pad, pad, pad, pad);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = new TextView(this);
        titleView.setText(name);
        titleView.setGravity(Gravity.CENTER);
        actionView = new TextView(this);
        actionView.setPadding(pad, pad, pad, pad);
        bar.addView(back);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(actionView);
        root.addView(bar);

        listView = new ListView(this);
        listView.setDivider(null);
        listView.setStackFromBottom(true);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(this);
        inputView = new EditText(this);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    send(new IMessage.Text(text));
                    inputView.setText("");
                }
            }
        });
        inputBar.addView(inputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        inputBar.addView(send);
        root.addView(inputBar);
        setContentView(root);
    }

    protected MessageDB store() {
        return peer ? PeerMessageDB.getInstance() : GroupMessageDB.getInstance();
    }

    protected void send(IMessage.MessageContent content) {
        messages.add(Outbox.send(cid, content, peer));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IMService.getInstance().addObserver(this);
        reload();
    }

    @Override
    protected void onPause() {
        super.onPause();
        IMService.getInstance().removeObserver(this);
    }

    protected void reload() {
        messages.clear();
        messages.addAll(store().loadConversationData(cid));
        store().markAsRead(cid);
        if (!peer) {
            // Group rows show who wrote each message.
            for (final IMessage msg : messages) {
                if (msg.isOutgoing) {
                    continue;
                }
                UserInfoRepository.CachedUserInfo info = UserInfoRepository.getUserInfo(msg.sender,
                        new ResultCallback<UserInfoRepository.CachedUserInfo>() {
                            @Override
                            public void success(UserInfoRepository.CachedUserInfo info) {
                                msg.setSenderName(info.NickName);
                                msg.setSenderAvatar(info.AvatarUrl);
                            }
                        });
                msg.setSenderName(info.NickName);
            }
        }
        adapter.notifyDataSetChanged();
    }

    protected MessageRowView createRow(IMessage msg) {
        boolean incoming = !msg.isOutgoing;
        boolean group = !peer;
        switch (msg.content.getType()) {
            case MESSAGE_IMAGE:
                return new MessageImageView(this, incoming, group);
            case MESSAGE_LINK:
                return new MessageLinkView(this, incoming, group);
            case MESSAGE_LOCATION:
                return new MessageLocationView(this, incoming, group);
            case MESSAGE_NOTIFICATION:
                return new MessageNotificationView(this);
            case MESSAGE_MULTIPLE:
                return new MessageMultipleView(this, incoming, group, ((IMessage.Multiple) msg.content).getViewType());
            case MESSAGE_TRANSFER_ACCOUNTS:
                return new MessageTransferAccountsView(this, incoming, group);
            default:
                return new MessageTextView(this, incoming, group);
        }
    }

    @Override
    public void onPeerMessage(IMMessage msg) {
        if (peer && msg.sender == cid) {
            reload();
        }
    }

    @Override
    public void onGroupMessage(IMMessage msg) {
        if (!peer && msg.receiver == cid) {
            reload();
        }
    }

    @Override
    public void onSystemMessage(String content) {
    }

    /** The server answered a message sent from here: its row shows whether it went. */
    @Override
    public void onMessageACK(IMMessage msg) {
        if (msg.receiver == cid) {
            reload();
        }
    }

    @Override
    public void onMessageFailure(IMMessage msg) {
        if (msg.receiver == cid) {
            reload();
        }
    }
}
