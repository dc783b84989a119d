/*
 * Shows one client's calendar entries as a paged list, under a header with that client's avatar,
 * name and role tag. start packs the client id and header fields into the Intent. onCreate reads
 * them back, closes at once when the id is 0, and asks ServiceApi for page 1. Replies reach
 * processResult, which replaces or extends calendarList, may refill the header from the reply, and
 * advances page only when a page brought entries. Pulling up repeats the request with the current
 * page, and CalendarAdapter renders calendarList, grouping neighbouring entries that share a date
 * under one date header.
 */
package com.android.airayi.ui.mine.statistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.BossCheckClientCalendarBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.AYTagView;
import com.android.airayi.ui.view.AvatarView;
import com.android.airayi.ui.view.TitleLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class BossCheckCalendarActivity extends BaseActivity{
    private CalendarAdapter adapter;
    /**
     * Rows shown by CalendarAdapter; emptied on a successful first-page reply and appended to on
     * later pages.
     */
    private List<BossCheckClientCalendarBean.CalendarListBean> calendarList = new ArrayList<>();
    private ServiceApi presenter;
    private long uid;
    private String userName;
    private String avatarUrl;
    private boolean isAuth, isVip;
    /**
     * page is the next page to request: it starts at 1 and grows only after a reply that carried
     * entries, so any reply seen with page above 1 is treated as a later page. A role of 0 also
     * counts as missing header info in processResult.
     */
    private int role, page = 1;
    /**
     * True while the pending request was started by pulling up to load more.
     */
    private boolean loadingMore = false;
    private AvatarView avatarView;
    private TextView nameView;
    private AYTagView tagView;
    private RefreshLayout refreshLayout;
    private ListView listView;

    /**
     * The extra keys written here must match the ones onCreate reads back; the header values are
     * shown right away, before any server reply.
     */
    public static void start(Context context,long uid,String name,String avatarUrl,boolean isAuth,
                             boolean isVip,int role) {
        Intent starter = new Intent(context, BossCheckCalendarActivity.class);
        starter.putExtra("INTENT_KEY_UID",uid);
        starter.putExtra("INTENT_KEY_NAME",name);
        starter.putExtra("INTENT_KEY_AVATAR_URL",avatarUrl);
        starter.putExtra("INTENT_KEY_IS_AUTH",isAuth);
        starter.putExtra("INTENT_KEY_IS_VIP",isVip);
        starter.putExtra("INTENT_KEY_ROLE",role);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        uid = intent.getLongExtra("INTENT_KEY_UID",0L);
        // getLongExtra returns 0 when the id extra is absent, so a missing id lands here too; the
        // activity closes before the layout, adapter or presenter is set up.
        if(uid==0L){
            showToast("用户id错误");
            finishAndHideInputMethod();
            return;
        }
        setContentView(R.layout.boss_check_client_layout);
        TitleLayout titleLayout = (TitleLayout)get(R.id.title_layout);
        titleLayout.setTitleText("管理日历");
        avatarView = (AvatarView)get(R.id.avatar_view);
        nameView = (TextView)get(R.id.name);
        tagView = (AYTagView)get(R.id.tag_view);
        adapter = new CalendarAdapter();
        refreshLayout = (RefreshLayout)get(R.id.refreshLayout);
        // Pull-down refresh is off; only pull-up paging reaches the server again.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadingMore = true;
                // Requests the page after the last one that returned entries, and the reply goes
                // through the same processResult branch as the first load.
                presenter.loadCalendarDetail(uid,page);
            }
        });
        listView = (ListView)get(R.id.boss_check_calendar_listview);
        listView.setAdapter(adapter);
        userName = intent.getStringExtra("INTENT_KEY_NAME");
        avatarUrl = intent.getStringExtra("INTENT_KEY_AVATAR_URL");
        isAuth = intent.getBooleanExtra("INTENT_KEY_IS_AUTH",false);
        isVip = intent.getBooleanExtra("INTENT_KEY_IS_VIP",false);
        role = intent.getIntExtra("INTENT_KEY_ROLE",0);
        bindHeader();
        // Assigned before the first request; the load-more listener above reads this field only
        // when the user pulls up, by which time it is set.
        presenter = new ServiceApi(mUiHandler);
        // The dialog is closed in processResult once the LOAD_CALENDAR_DETAIL reply is handled.
        showWaitProgressDialog();
        presenter.loadCalendarDetail(uid,page);
    }

    /**
     * Runs once with the Intent values and again from processResult when header fields are taken
     * from the reply.
     */
    private void bindHeader(){
        avatarView.setUserInfo(uid,isVip,role,avatarUrl);
        tagView.setRoleTag(role,isAuth,false);
        nameView.setText(userName);
    }

    @Override
    public void processResult(Message msg) {
        ApiResult result = getModelResult(msg);
        if(msg.what == RequestCodeH.LOAD_CALENDAR_DETAIL){
            hideProgressDialog();
            // Worked from page, not loadingMore: the first reply sees page 1 and replaces the
            // list, and once page 1 had entries page is 2, so every later reply appends.
            boolean loadMore = page>1;
            if(result.isSuccess()){
                if(!loadMore) {
                    calendarList.clear();
                }
                boolean hasData = false;
                if(result.hasData()){
                    BossCheckClientCalendarBean bean = (BossCheckClientCalendarBean) result.getFirstData();
                    // Header info missing from the intent is taken from the server response
                    if(TextUtils.isEmpty(userName)||TextUtils.isEmpty(avatarUrl)||role == 0){
                        userName = bean.NickName;
                        avatarUrl = bean.AvatarUrl;
                        role = bean.Role;
                        isVip = bean.IsVip;
                        isAuth = bean.IsAuth;
                        bindHeader();
                    }
                    // A null or empty entry list leaves hasData false, which ends paging below.
                    if(bean.CalendarList!=null&&bean.CalendarList.size()>0){
                        calendarList.addAll(bean.CalendarList);
                        hasData = true;
                    }
                }
                adapter.notifyDataSetChanged();
                // Jump to the top only after the list was replaced, so appending a page keeps the
                // user's scroll position.
                if(!loadMore&&calendarList.size()>0){
                    listView.setSelection(0);
                }
                // For example, page 2 with entries makes page 3; if page 3 then returns none, page
                // stays 3 and the footer reports no more data.
                if(hasData){
                    page++;
                }else{
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }else{
                showToast(result.message);
            }
            // Refresh is disabled, so the first load is settled through finishRefresh and load-more
            // requests through finishLoadMore.
            if(loadingMore){
                loadingMore = false;
                refreshLayout.finishLoadMore();
            }else {
                refreshLayout.finishRefresh(result.isSuccess());
            }
        }
    }

    /**
     * Reads calendarList directly, so each change to that list must be followed by
     * notifyDataSetChanged, as processResult does.
     */
    class CalendarAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return calendarList.size();
        }

        @Override
        public Object getItem(int position) {
            return calendarList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CalendarViewHolder holder;
            // Rows are recycled: a holder is built once per inflated row and fetched from the tag
            // afterwards, so every view below is reset on each bind.
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.boss_check_calendar_list_item,null);
                holder = new CalendarViewHolder();
                holder.dateView = (TextView)convertView.findViewById(R.id.boss_check_calendar_item_date);
                holder.divider = convertView.findViewById(R.id.divider);
                holder.avatarView = (AvatarView)convertView.findViewById(R.id.avatar_view);
                holder.nameView = (TextView)convertView.findViewById(R.id.name);
                holder.tagView = (AYTagView)convertView.findViewById(R.id.tag_view);
                holder.contentView = (TextView)convertView.findViewById(R.id.boss_check_calendar_item_content);
                convertView.setTag(holder);
            }else{
                holder = (CalendarViewHolder)convertView.getTag();
            }
            BossCheckClientCalendarBean.CalendarListBean bean = calendarList.get(position);
            holder.dateView.setText(bean.CalendarTime);
            holder.avatarView.setUserInfo(bean.Id,bean.IsVip,bean.Role,bean.AvatarUrl);
            holder.nameView.setText(bean.NickName);
            holder.tagView.setRoleTag(bean.Role,bean.IsAuth,false);
            holder.contentView.setText(bean.CalendarContent);
            // The date header is shown only when the date differs from the previous item
            if(position==0){
                holder.divider.setVisibility(View.GONE);
                holder.dateView.setVisibility(View.VISIBLE);
            }else{
                // Entries dated A, A, B give: row 0 shows A, row 1 hides its date and shows the
                // divider, row 2 shows B. Each branch sets both views because a recycled row keeps
                // its last visibility.
                BossCheckClientCalendarBean.CalendarListBean bean2 = calendarList.get(position-1);
                if(TextUtils.equals(bean.CalendarTime,bean2.CalendarTime)){
                    holder.dateView.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.VISIBLE);
                }else{
                    holder.dateView.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Caches the row's looked-up views so findViewById runs only when a row is inflated.
         */
        class CalendarViewHolder{
            public TextView dateView;
            public View divider;
            public AvatarView avatarView;
            public TextView nameView;
            public AYTagView tagView;
            public TextView contentView;

        }
    }
}
