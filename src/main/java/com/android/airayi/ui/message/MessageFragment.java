package com.android.airayi.ui.message;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.api.AuthManager;
import com.android.airayi.api.GroupManager;
import com.android.airayi.api.UserInfoRepository;
import com.android.airayi.api.UserSession;
import com.android.airayi.model.ResultCallback;
import com.android.airayi.ui.base.BaseFragment;
import com.android.airayi.ui.view.ConversationView;
import com.beetle.im.IMMessage;
import com.im.beetle.bauhinia.Conversation;
import com.im.beetle.bauhinia.GroupMessageActivity;
import com.im.beetle.bauhinia.db.GroupMessageDB;
import com.im.beetle.bauhinia.db.PeerMessageDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The Messages tab: the user's chats, one-to-one and group, from the IM stores, the latest first.
 * A tap opens the chat. The list is read again when the tab shows, the screen resumes, or a
 * message arrives.
 */
public class MessageFragment extends BaseFragment implements AuthManager.UnreadListener {
    private final ArrayList<Conversation> conversations = new ArrayList<Conversation>();
    private ListView listView;
    private TextView emptyView;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ConversationView row = convertView != null ? (ConversationView) convertView : new ConversationView(getActivity());
            row.setConversation(conversations.get(position));
            return row;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = conversations.get(position);
                if (conversation.type == Conversation.CONVERSATION_PEER) {
                    UserSession.getInstance().openPeerChat(getActivity(), conversation.getName(), conversation.cid);
                } else {
                    GroupMessageActivity.goGroupMessageActivity(getActivity(), conversation.cid, conversation.getName());
                }
            }
        });
        emptyView = new TextView(getActivity());
        emptyView.setText("暂无消息");
        emptyView.setGravity(Gravity.CENTER);
        root.addView(listView);
        root.addView(emptyView);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        AuthManager.getInstance().addListener((AuthManager.UnreadListener) this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AuthManager.getInstance().removeListener((AuthManager.UnreadListener) this);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadConversations();
    }

    @Override
    public void onFragmentShow() {
        loadConversations();
    }

    @Override
    public void onLogout(int oemCode) {
        loadConversations();
    }

    @Override
    public void onMessageReceived(IMMessage msg) {
        loadConversations();
    }

    @Override
    public void onUnreadCountChanged() {
        loadConversations();
    }

    private void loadConversations() {
        if (listView == null) {
            return;
        }
        conversations.clear();
        if (UserSession.getInstance().isLoggedIn()) {
            conversations.addAll(PeerMessageDB.getInstance().getConversations());
            conversations.addAll(GroupMessageDB.getInstance().getConversations());
        }
        Collections.sort(conversations, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return b.message.timestamp - a.message.timestamp;
            }
        });
        for (final Conversation conversation : conversations) {
            if (conversation.type == Conversation.CONVERSATION_PEER) {
                UserInfoRepository.CachedUserInfo info = UserInfoRepository.getUserInfo(conversation.cid,
                        new ResultCallback<UserInfoRepository.CachedUserInfo>() {
                            @Override
                            public void success(UserInfoRepository.CachedUserInfo info) {
                                conversation.setName(info.NickName);
                                conversation.setAvatar(info.AvatarUrl);
                            }
                        });
                conversation.setName(info.NickName);
                conversation.setAvatar(info.AvatarUrl);
            } else {
                GroupManager.GroupEntry group = GroupManager.getGroup(conversation.cid, null);
                conversation.setName(group.name);
                conversation.setAvatar(group.avatarUrl);
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void processResult(Message msg) {
    }
}
