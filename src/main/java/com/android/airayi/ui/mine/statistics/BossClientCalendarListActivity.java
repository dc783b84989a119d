/*
 * Lists the user's clients in pages and lets the user search them by a typed key; each row's
 * option button opens BossCheckCalendarActivity for that client. Paged results collect in
 * clientList and search results in searchResults. refreshList copies one of the two into
 * displayList, which ClientAdapter renders, and turns pull-up loading off while search results are
 * shown. onCreate requests page 1, pulling up requests the current page, and the keyboard search
 * action sends a search; processResult handles both replies. Emptying the search box switches back
 * to the paged list without a new request.
 */
package com.android.airayi.ui.mine.statistics;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.BossClientCalendarBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.android.airayi.ui.view.AYTagView;
import com.android.airayi.ui.view.AvatarView;
import com.android.airayi.ui.view.TitleLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class BossClientCalendarListActivity extends BaseActivity {
    private TitleLayout titleLayout;
    private ListView listView;
    private TextView emptyView;
    private EditText searchEditText;
    private AYRefreshLayout refreshLayout;

    /**
     * 从服务器上获取的带分页的数据
     */
    private List<BossClientCalendarBean> clientList = new ArrayList<>();
    /**
     * 从服务器上获取的搜索数据
     */
    private List<BossClientCalendarBean> searchResults = new ArrayList<>();
    /**
     * 展示在前端用户界面上的数据
     */
    private List<BossClientCalendarBean> displayList = new ArrayList<>();

    /**
     * Built with the field, since it only reads displayList when the ListView asks for rows.
     */
    private ClientAdapter adapter = new ClientAdapter();
    /**
     * Next page to request; raised only after a reply that carried data.
     */
    private int page = 1;
    /**
     * Set by the pull-up listener and cleared as soon as its reply is handled, which tells a
     * later-page reply from the first load.
     */
    private boolean loadingMore = false;

    private ServiceApi presenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boss_client_calendar_list);
        setWindowBackgroundDefaultGray();
        presenter = new ServiceApi(mUiHandler);
        initViews();
        showWaitProgressDialog();
        presenter.loadClientCalendar(page);
    }


    private void initViews() {
        titleLayout = (TitleLayout) get(R.id.title_layout);
        titleLayout.setTitleText("客户信息管理");
        searchEditText = (EditText) get(R.id.search_client_calendar_et);
        refreshLayout = (AYRefreshLayout) get(R.id.refreshLayout);
        // Pull-down refresh is off; only pull-up paging is used.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadingMore = true;
                presenter.loadClientCalendar(page);
            }
        });
        listView = (ListView) get(R.id.boss_client_calendar_listview);
        emptyView = (TextView) get(R.id.no_client_calendar);
        // The ListView shows this view whenever the adapter has no rows; refreshList sets its text
        // for the current mode.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        // The cursor stays hidden until the first touch; the touch listener returns false so the
        // EditText still handles the touch itself.
        searchEditText.setCursorVisible(false);
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchEditText.setCursorVisible(true);
                return false;
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; it is consumed even when the key
                // is empty, while other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Trimmed, so a key of only spaces counts as empty and gets the prompt toast.
                    String key = searchEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(key)) {
                        /**
                         * 搜索操作
                         */
                        showWaitProgressDialog();
                        presenter.searchClientCalendar(key);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    } else {
                        showToast("请输入电话号码");
                    }
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Only a fully cleared box acts here; editing the text does not search again, the
                // user must submit. Going back also turns pull-up loading back on.
                if (arg0.length() == 0) {
                    /**
                     * 搜索框内容为空
                     * 切换至原始数据集
                     */
                    refreshList(false);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            }
        });
    }

    @Override
    public void processResult(Message msg) {
        ApiResult result = (ApiResult) msg.obj;
        // Closed for every reply, both page loads and searches.
        hideProgressDialog();
        if (msg.what == RequestCodeH.LOAD_CLIENT_CALENDAR) {
            // loadingMore is set when a load-more request is sent, so it tells this response apart
            // from the first load.
            boolean loadMore = loadingMore;
            loadingMore = false;
            if (result.isSuccess()) {
                if (!loadMore) {
                    clientList.clear();
                }
                // After the clear on a first load this replaces the list, and on later pages it
                // extends it; refreshList(false) then shows clientList, even if search results
                // were on screen.
                clientList.addAll(result.data);
                refreshList(false);
                if (!loadMore && clientList.size() > 0) {
                    listView.setSelection(0);
                }
                // Paging stops at the first reply without data: if pages 1 and 2 return clients
                // and page 3 none, page stays 3 and the footer shows no more data.
                if (result.hasData()) {
                    page++;
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                showToast(result.message);
            }
            if (loadMore) {
                refreshLayout.finishLoadMore();
            } else {
                refreshLayout.finishRefresh(result.isSuccess());
            }
        } else if (msg.what == RequestCodeH.SEARCH_CLIENT_CALENDAR) {
            hideInputMethod();
            if (result.isSuccess()) {
                // Each search replaces the previous results instead of adding to them.
                searchResults.clear();
                searchResults.addAll(result.data);
                refreshList(true);
            } else {
                showToast(result.message);
            }
        }
    }

    /**
     * searchMode picks the source list; displayList is rebuilt each time, so clientList and
     * searchResults themselves are never changed here.
     */
    private void refreshList(boolean searchMode) {
        displayList.clear();
        displayList.addAll(searchMode ? searchResults : clientList);
        adapter.notifyDataSetChanged();
        // Search results come in one reply, so pull-up loading is off while they are shown.
        refreshLayout.setEnableLoadMore(!searchMode);
        // Only the text is changed here; the ListView itself decides when the empty view is
        // visible.
        if (displayList.size() == 0) {
            emptyView.setText(searchMode ? "没有找到此人" : "暂无客户管理信息");
        }
    }

    private class ClientAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return displayList.size();
        }

        @Override
        public Object getItem(int position) {
            return displayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.boss_client_calendar_list_item, null);
                ClientViewHolder holder = new ClientViewHolder();
                holder.avatarView = (AvatarView) convertView.findViewById(R.id.avatar_view);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.optionButton = (TextView) convertView.findViewById(R.id.option_btn);
                holder.tagView = (AYTagView) convertView.findViewById(R.id.tag_view);
                holder.line = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            }
            // For a new row this is the holder stored just above; for a recycled row it is the one
            // stored when it was inflated.
            ClientViewHolder holder = (ClientViewHolder) convertView.getTag();
            final BossClientCalendarBean bean = displayList.get(position);
            holder.nameView.setText(bean.NickName);
            holder.avatarView.setUserInfo(bean.UserId, bean.IsVip, bean.Role, bean.AvatarUrl);
            holder.tagView.setRoleTag(bean.Role, bean.IsAuth, false);
            // A new listener is attached on every bind and captures this row's bean, so a recycled
            // row opens the client it currently shows.
            holder.optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BossCheckCalendarActivity.start(BossClientCalendarListActivity.this, bean.UserId, bean.NickName, bean.AvatarUrl, bean.IsAuth, bean.IsVip, bean.Role);
                }
            });
            // The separator is hidden under the last row only; both branches are needed because a
            // recycled row may have been last before.
            if (position == displayList.size() - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Caches a row's views so lookups run only when the row is inflated.
         */
        class ClientViewHolder {
            AvatarView avatarView;
            TextView nameView;
            AYTagView tagView;
            TextView optionButton;
            View line;
        }
    }
}
