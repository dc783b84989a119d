/*
 * Shows a paged list of all calendar contacts with a load-more footer; pull-to-refresh is switched
 * off. onCreate requests the first page, and each load-more requests the current page number.
 * processResult appends each CALENDAR_ALL_DATA reply to calendarList, advances page only when data
 * arrived, and closes the footer either normally or as having no more data. CalendarAdapter draws
 * rows straight from calendarList, and tapping a row opens CalendarInfoActivity by name and phone
 * on the history tab.
 */
package com.android.airayi.ui.find;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.CalendarApi;
import com.android.airayi.api.message.RequestCodeD;
import com.android.airayi.bean.json.CalendarListAllObj;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.android.airayi.ui.view.AvatarView;
import com.android.airayi.ui.view.TitleLayout;
import com.android.airayi.util.TimeUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;

public class CalendarListAllActivity extends BaseActivity {
    private ListView listView;
    private AYRefreshLayout refreshLayout;
    /**
     * Next page to request, starting at 1. It is raised only after a page returns data, so a
     * failed or empty reply leaves the same page to be asked again.
     */
    private int page = 1;
    private CalendarApi calendarRequest;
    /**
     * All loaded rows in server order. The adapter and the item click handler both index into it
     * by list position.
     */
    private ArrayList<CalendarListAllObj> calendarList = new ArrayList<CalendarListAllObj>();
    private CalendarAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_list_all);
        initViews();
        this.calendarRequest = new CalendarApi(mUiHandler);
        showWaitProgressDialog();
        calendarRequest.getAllCalendarData(page);
    }

    private void initViews() {
        TitleLayout titleLayout = get(R.id.title_layout);
        titleLayout.setTitleText("\u5168\u90e8");
        final View noDataType = get(R.id.tv_no_data);
        listView = get(R.id.calendar_all_lv);
        // An empty list shows the no-data view instead.
        listView.setEmptyView(noDataType);
        refreshLayout = get(R.id.calendar_all_refreshlayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                // Requests the current page counter; processResult raises it only when data
                // arrives.
                calendarRequest.getAllCalendarData(page);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CalendarListAllObj calendarListAllObj = calendarList.get(position);
                // Passes isAssist false and showHistory true. The details screen calls addTickler
                // with this name and phone and opens on the history tab.
                CalendarInfoActivity.startByContact(CalendarListAllActivity.this, calendarListAllObj.NickName, calendarListAllObj.Phone, false, true);
            }
        });
        adapter = new CalendarAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void processResult(Message msg) {
        final ApiResult modelResult = getModelResult(msg, CalendarListAllObj.class);
        if (msg.what == RequestCodeD.CALENDAR_ALL_DATA) {
            hideProgressDialog();
            // load more
            boolean scrollToLast = page > 1;
            // Becomes true only when this reply added rows.
            boolean reloadResult = false;
            if (modelResult.isSuccess()) {
                if (modelResult.hasData()) {
                    page++;
                    calendarList.addAll(modelResult.data);
                    adapter.notifyDataSetChanged();
                    if (!scrollToLast) {
                        listView.setSelection(0);
                    }
                    reloadResult = true;
                }
            } else {
                showToast(modelResult.message);
            }
            // For a load-more (page above 1 before the reply), new rows or a failure finish the
            // footer normally, so loading can be tried again; an empty success marks no more data.
            // For the first page, only a reply without rows marks no more data. For example, page
            // 1 returning rows moves page to 2 and leaves the footer as it is.
            if (scrollToLast) {
                if (reloadResult || !modelResult.isSuccess()) {
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                if (!reloadResult) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        }
    }

    class CalendarAdapter extends BaseAdapter {

        public CalendarAdapter() {
        }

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
            if (convertView == null) {
                // Rows are recycled: a view is inflated only when none is given, and its holder is
                // kept in the view's tag.
                convertView = View.inflate(CalendarListAllActivity.this, R.layout.calendar_all_list, null);
                convertView.setTag(new CalendarViewHolder(convertView));
            }
            final CalendarViewHolder viewHolder = (CalendarViewHolder) convertView.getTag();
            // The divider line is hidden on the first row only.
            if (position == 0) {
                viewHolder.lineView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.lineView.setVisibility(View.VISIBLE);
            }
            CalendarListAllObj calendarListAllObj = calendarList.get(position);
            viewHolder.avatarView.setUserInfo(calendarListAllObj.UserId, calendarListAllObj.IsVip, calendarListAllObj.Role, calendarListAllObj.AvatarUrl);
            viewHolder.nameView.setText(calendarListAllObj.NickName);
            // StartTime and EndTime are multiplied by 1000L, turning seconds into milliseconds in
            // long arithmetic before formatting as yy.MM.dd. For example, 1 becomes 1000 ms.
            String startTimeString = TimeUtils.formatTime(calendarListAllObj.StartTime * 1000L, "yy.MM.dd");
            String endTimeString = TimeUtils.formatTime(calendarListAllObj.EndTime * 1000L, "yy.MM.dd");
            viewHolder.startTimeView.setText("\u9996\u6b21\u6dfb\u52a0\uff1a" + startTimeString);
            viewHolder.endTimeView.setText("\u6700\u540e\u8ddf\u8fdb\uff1a" + endTimeString);
            return convertView;
        }

        class CalendarViewHolder {
            public View lineView;
            public AvatarView avatarView;
            public TextView nameView;
            public TextView startTimeView;
            public TextView endTimeView;

            public CalendarViewHolder(View convertView) {
                lineView = convertView.findViewById(R.id.v_line);
                avatarView = convertView.findViewById(R.id.iv_user_img);
                nameView = convertView.findViewById(R.id.tv_user_name);
                startTimeView = convertView.findViewById(R.id.calendar_all_starttime);
                endTimeView = convertView.findViewById(R.id.calendar_all_endtime);
            }
        }
    }
}
