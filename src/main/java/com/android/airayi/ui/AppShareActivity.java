/*
 * Lets the user pick a recent conversation or a searched user and sends them an in-app card built
 * from the ShareBean passed in the Intent, then opens that chat. A background thread gathers peer
 * conversations from PeerMessageDB plus every cached group and posts them to mUiHandler; a phone
 * search through SearchUserRequest and a quick-invite share-URL request also answer through the
 * same handler. processResult tells these replies apart by msg.what, refills the shared shareList
 * and switches which of the list, empty-conversation text and no-person layout is visible.
 * SearchFriendAdapter and the item click listener both read shareList by position, so it must only
 * be changed on the UI thread before notifyDataSetChanged.
 */
package com.android.airayi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.AuthManager;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.GroupManager;
import com.android.airayi.api.SearchUserRequest;
import com.android.airayi.api.UserInfoRepository;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.WeChatShare;
import com.android.airayi.api.message.RequestCodeA;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.api.message.RequestCodeJ;
import com.android.airayi.bean.AppShareBean;
import com.android.airayi.bean.json.AppShareSearchBean;
import com.android.airayi.bean.json.ShareBean;
import com.android.airayi.bean.json.ShareUrlBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.model.ResultCallback;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.AvatarView;
import com.android.airayi.ui.view.TitleLayout;
import com.android.airayi.util.ToastUtils;
import com.im.beetle.bauhinia.GroupMessageActivity;
import com.im.beetle.bauhinia.db.PeerMessageDB;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 分享给一位好友 搜索界面
 *
 */
public class AppShareActivity extends BaseActivity {
    private TitleLayout titleLayout;
    private EditText searchEditText;
    private ListView listView;
    // 列表标题：最近聊天或搜索结果
    private TextView recentlyChatText;
    // 没有最近聊天
    private TextView noConversationText;
    /**
     * Shown only when a search succeeds with no matching user; hidden again whenever conversations
     * load or a user is found.
     */
    private LinearLayout noPersonLayout;
    private TextView quickInviteText;
    private SearchFriendAdapter adapter;
    /**
     * Backing data for the adapter and the click listener; the recent list and a search result
     * each replace its contents rather than append.
     */
    private List<AppShareBean> shareList = new ArrayList<AppShareBean>();
    private SearchUserRequest friendSearcher;

    /**
     * What is being shared; its contentType chooses which card the item click sends, and it comes
     * from the "intent_key_share" Intent extra.
     */
    private ShareBean shareBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_friend_list);
        setWindowBackgroundDefaultGray();

        Intent intent = getIntent();
        // Read before initViews so the click listener always finds it set; if the extra is
        // missing, the field stays null.
        shareBean = (ShareBean) intent.getSerializableExtra("intent_key_share");

        // Replies come back on mUiHandler as RequestCodeJ.SEARCH_USER and are handled in
        // processResult.
        friendSearcher = new SearchUserRequest(mUiHandler);
        initViews();
        loadConversations();
    }

    private void initViews() {
        titleLayout = (TitleLayout) get(R.id.title_layout);
        titleLayout.setTitleText("选择");
        searchEditText = (EditText) get(R.id.search_friend_et);
        listView = (ListView) get(R.id.search_friend_listview);
        recentlyChatText = (TextView) get(R.id.recently_chat_text);
        noConversationText = (TextView) get(R.id.no_conversation);
        noPersonLayout = (LinearLayout) get(R.id.no_person);
        quickInviteText = (TextView) get(R.id.quick_invite);
        adapter = new SearchFriendAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Cursor stays hidden until the first touch so the field does not look active on entry;
        // the touch listener turns it on.
        searchEditText.setCursorVisible(false);
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchEditText.setCursorVisible(true);
                // Returning false lets the EditText still handle the touch itself, so it gets
                // focus and the keyboard as usual.
                return false;
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a lookup; other editor actions return
                // false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchFirendText = searchEditText.getText().toString().trim();
                    // The trimmed text is sent as typed; the empty case only shows a toast asking
                    // for a phone number, and the action is still consumed.
                    if (!TextUtils.isEmpty(searchFirendText)) {
                        showWaitProgressDialog();
                        friendSearcher.searchUser(searchFirendText);
                        // 隐藏输入法
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    } else {
                        ToastUtils.showCenterToast(AppShareActivity.this, "请输入电话号码");
                    }
                    return true;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // This local shadows the activity's shareBean field, so the outer one is reached
                // through AppShareActivity.this: the local is the recipient, the field is the
                // content.
                AppShareBean shareBean = shareList.get(position);
                // Each contentType maps to one AuthManager card sender; for example type 3 sends
                // an order card using orderAppShareDesc and orderType instead of title and image.
                // A type outside 1 to 7 sends nothing, but the chat below still opens.
                switch (AppShareActivity.this.shareBean.contentType) {
                    case 1:
                        AuthManager.getInstance().sendCourseCard(shareBean.Uid, AppShareActivity.this.shareBean.contentId,
                                AppShareActivity.this.shareBean.title, AppShareActivity.this.shareBean.imagePath, shareBean.IsPeer);
                        break;
                    case 2:
                        AuthManager.getInstance().sendSpecialCard(shareBean.Uid, AppShareActivity.this.shareBean.contentId,
                                AppShareActivity.this.shareBean.title, AppShareActivity.this.shareBean.imagePath, shareBean.IsPeer);
                        break;
                    case 3:
                        AuthManager.getInstance().sendOrderCard(shareBean.Uid, AppShareActivity.this.shareBean.contentId,
                                AppShareActivity.this.shareBean.orderAppShareDesc, AppShareActivity.this.shareBean.orderType, shareBean.IsPeer);
                        break;
                    case 4:
                        AuthManager.getInstance().sendActivityCard(shareBean.Uid, AppShareActivity.this.shareBean.contentId,
                                AppShareActivity.this.shareBean.title, AppShareActivity.this.shareBean.imagePath, shareBean.IsPeer);
                        break;
                    case 5:
                        AuthManager.getInstance().sendLinkCard(shareBean.Uid, AppShareActivity.this.shareBean.contentId,
                                AppShareActivity.this.shareBean.appShareUrl,
                                AppShareActivity.this.shareBean.title, AppShareActivity.this.shareBean.imagePath, shareBean.IsPeer);
                        break;
                    case 6:
                        AuthManager.getInstance().sendLinkCardWithDesc(shareBean.Uid, AppShareActivity.this.shareBean.contentId,
                                AppShareActivity.this.shareBean.appShareUrl,
                                AppShareActivity.this.shareBean.title, AppShareActivity.this.shareBean.description, AppShareActivity.this.shareBean.imagePath, shareBean.IsPeer);
                        break;
                    case 7:
                        // Unlike the other cards, this one passes no contentId and a fixed 1
                        // alongside the URL.
                        AuthManager.getInstance().sendLinkCardType(shareBean.Uid,
                                AppShareActivity.this.shareBean.appShareUrl, 1, AppShareActivity.this.shareBean.title, AppShareActivity.this.shareBean.description, AppShareActivity.this.shareBean.imagePath, shareBean.IsPeer);
                }

                // IsPeer decides the target: true opens a one-to-one chat, false opens the group
                // screen with the same Uid used as the group id.
                if (shareBean.IsPeer) {
                    UserSession.getInstance().openPeerChat(AppShareActivity.this, shareBean.Name, shareBean.Uid);
                } else {
                    GroupMessageActivity.goGroupMessageActivity(AppShareActivity.this, shareBean.Uid, shareBean.Name);
                }
            }
        });
        quickInviteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Its reply arrives as RequestCodeG.SHARE_URL, where the returned URLs are handed
                // to WeChatShare.
                new ContentApi(mUiHandler).requestShareUrl(0, 5, 0, 0);
            }
        });
    }

    // 加载最近聊天
    private void loadConversations() {
        // Runs off the UI thread because it reads the message database; the result is handed back
        // only through mUiHandler, never by touching views here.
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<AppShareBean> conversations = PeerMessageDB.getInstance().getConversationList();
                ConcurrentHashMap<Long, GroupManager.GroupEntry> groups= GroupManager.getCache();
                // Groups are appended after the peer conversations, so peers always come first in
                // the list; each group becomes a bean with IsPeer false and its id in Uid.
                for(long groupID : groups.keySet()) {
                    AppShareBean bean = new AppShareBean();
                    bean.Uid = groups.get(groupID).id;
                    bean.Name = groups.get(groupID).name;
                    bean.Avatar = groups.get(groupID).avatarUrl;
                    bean.IsPeer = false;
                    conversations.add(bean);
                }


                ApiResult result = new ApiResult();
                // Status is set by hand so processResult can treat this local load like a network
                // reply.
                result.status = 0;
                result.data = conversations;
                Message msg = mUiHandler.obtainMessage();
                msg.what = RequestCodeA.LOAD_CONVERSATIONS;
                msg.obj = result;
                msg.sendToTarget();
            }
        }).start();
    }

    @Override
    public void processResult(Message msg) {
        // Every branch below casts msg.obj to ApiResult, so any message this handler gets must
        // carry one.
        ApiResult result = (ApiResult) msg.obj;

        if (msg.what == RequestCodeA.LOAD_CONVERSATIONS) {
            // A failed load changes nothing on screen; an empty result shows the no-conversation
            // text and hides the list and heading.
            if (result.isSuccess()) {
                if (result.hasData()) {
                    shareList.clear();
                    shareList.addAll(result.data);
                    adapter.notifyDataSetChanged();
                    recentlyChatText.setText("最近聊天");
                    noConversationText.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    recentlyChatText.setVisibility(View.VISIBLE);
                } else {
                    noConversationText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    recentlyChatText.setVisibility(View.GONE);
                }
                // Any earlier empty-search layout is hidden once conversations come back.
                noPersonLayout.setVisibility(View.GONE);
            }
        } else if (msg.what == RequestCodeJ.SEARCH_USER) {
            hideProgressDialog();
            hideInputMethod();
            if (result.isSuccess()) {
                if(result.hasData()) {
                    // Only the first returned user is used, and it is always shown as a peer so a
                    // click opens a private chat.
                    AppShareSearchBean temp = (AppShareSearchBean)result.getFirstData();
                    AppShareBean tempBean = new AppShareBean();
                    tempBean.Uid = temp.UserId;
                    tempBean.Name = temp.NickName;
                    tempBean.Avatar = temp.AvatarUrl;
                    tempBean.IsPeer = true;
                    shareList.clear();
                    shareList.add(tempBean);
                    adapter.notifyDataSetChanged();
                    recentlyChatText.setText("搜索结果");
                    listView.setVisibility(View.VISIBLE);
                    recentlyChatText.setVisibility(View.VISIBLE);
                    noPersonLayout.setVisibility(View.GONE);
                } else {
                    // A successful search with no data swaps the list for the no-person layout,
                    // which holds the quick-invite action.
                    listView.setVisibility(View.GONE);
                    recentlyChatText.setVisibility(View.GONE);
                    noPersonLayout.setVisibility(View.VISIBLE);
                }
                noConversationText.setVisibility(View.GONE);
            } else {
                showToast(result.message);
            }
        } else if (msg.what == RequestCodeG.SHARE_URL) {
            // Proceeds only when the reply succeeds and has at least one element; a null first
            // element also falls back to the server message.
            if (result.isSuccess()&&result.data.size()!=0) {
                ShareUrlBean entity = (ShareUrlBean) result.data.get(0);
                if (entity == null) {
                    showToast(result.message);
                    return;
                }
                // getLearnShareBean comes from the base class and builds the share from the web
                // URL and the app URL.
                WeChatShare.getInstance().share(getLearnShareBean(entity.getUrl(),entity.getAppUrl()), 0);
            } else {
                showToast(result.message);
            }
        }
    }

    private class SearchFriendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shareList.size();
        }

        @Override
        public Object getItem(int position) {
            return shareList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and their views cached in a tag holder, so recycled rows
                // skip findViewById.
                convertView = LayoutInflater.from(AppShareActivity.this).inflate(R.layout.search_friend_item, null);
                convertView.setTag(new SearchFriendViewHolder(convertView));
            }
            final SearchFriendViewHolder holder = (SearchFriendViewHolder) convertView.getTag();
            AppShareBean shareBean = shareList.get(position);
            holder.nameView.setText(shareBean.Name);
            // The divider is hidden on the last row only; with three items, positions 0 and 1 show
            // it and position 2 does not.
            if (position == (shareList.size() - 1)) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }
            // Setting the uid first lets the async callback below check whether this row still
            // shows the same user after recycling.
            holder.avatarView.setUid(shareBean.Uid);
            if(shareBean.IsPeer) {
                // getUserInfo may return cached info at once and may also call back later; both
                // paths fill the avatar and name, and the later one overwrites the stored Name.
                UserInfoRepository.CachedUserInfo ui = UserInfoRepository.getUserInfo(shareBean.Uid, new ResultCallback() {

                    @Override
                    public void success(Object obj) {
                        UserInfoRepository.CachedUserInfo info = (UserInfoRepository.CachedUserInfo)obj;
                        bindUser(info);
                    }

                    public void bindUser(final UserInfoRepository.CachedUserInfo userInfo) {
                        // Skips stale replies: if the row was reused for another user while the
                        // lookup ran, the uids differ and nothing is changed.
                        if (userInfo == null || userInfo.userId != holder.avatarView.getUid())
                            return;

                        holder.avatarView.setUserInfo(userInfo.userId, userInfo.IsVip, userInfo.Role, userInfo.AvatarUrl);
                        holder.nameView.setText(userInfo.NickName);
                    }

                });
                if(ui != null) {
                    holder.avatarView.setUserInfo(shareBean.Uid, ui.IsVip, ui.Role, ui.AvatarUrl);
                    holder.nameView.setText(ui.NickName);
                }
            } else {
                // Groups have no user record, so the stored avatar URL is used with no VIP flag
                // and role 0.
                holder.avatarView.setUserInfo(shareBean.Uid, false, 0, shareBean.Avatar);
            }
            return convertView;
        }

        public class SearchFriendViewHolder {
            public AvatarView avatarView;
            public TextView nameView;
            public TextView lineView;

            public SearchFriendViewHolder(View view) {
                avatarView = (AvatarView) view.findViewById(R.id.search_friend_avatar);
                // Not clickable, so taps on the avatar fall through to the list item and trigger
                // the share.
                avatarView.setClickable(false);
                nameView = (TextView) view.findViewById(R.id.search_friend_name);
                lineView = (TextView) view.findViewById(R.id.search_friend_line);
            }
        }
    }
}
