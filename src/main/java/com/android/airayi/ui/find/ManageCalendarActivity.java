/*
 * Lets the user page through calendar entries one day at a time, step the day back or forward, add
 * an entry by name and phone, and open the full calendar list. Requests go through CalendarApi,
 * and processResult handles the replies: the list reply appends a page and sets the load-more
 * footer state, and the add reply triggers a reload. The list reloads from page 1 in onResume,
 * after each day change and after a successful add; further pages load when the user pulls up. A
 * row opens CalendarInfoActivity only when the shown day is today.
 */
package com.android.airayi.ui.find;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.CalendarApi;
import com.android.airayi.api.message.RequestCodeD;
import com.android.airayi.bean.json.CalendarListObj;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.dialog.DialogManager;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.android.airayi.ui.view.AvatarView;
import com.android.airayi.util.TimeUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;

/**
 * 管理日历
 */
public class ManageCalendarActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate after initViews and before onResume first calls loadCalendars; it is
     * given mUiHandler, and processResult handles its request codes.
     */
    private CalendarApi calendarPresenter;
    /**
     * The day being queried, as epoch milliseconds; it starts at the current instant and only
     * moves by whole days, so its time of day stays the same.
     */
    private long dateMillis = System.currentTimeMillis();
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; the product fits in int before being widened to long.
     */
    private long dayMillis = 24 * 60 * 60 * 1000;// 一天的毫秒数
    /**
     * Next page to request, starting at 1; it rises only when a reply brings at least one entry,
     * and processResult reads page <= 1 as meaning the reply belongs to a refresh.
     */
    private int page = 1;

    private TextView queryTimeView;
    private AYRefreshLayout refreshLayout;
    private ListView calendarListView;
    private CalendarAdapter adapter;
    private ArrayList<CalendarListObj.CalendarList> calendarList = new ArrayList<>();
    private Dialog addDialog;
    private EditText nameInput;
    /**
     * Shown when the latest list reply has IsCompleted set, hidden otherwise.
     */
    private View redCircleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_calendar);
        setWindowBackgroundColor(getResources().getColor(R.color.gray_window_background));
        initViews();
        calendarPresenter = new CalendarApi(mUiHandler);
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.text_title_content);
        TextView tv_right = (TextView) findViewById(R.id.title_ope);
        queryTimeView = (TextView) findViewById(R.id.tv_query_time);
        refreshLayout = (AYRefreshLayout) findViewById(R.id.manage_calendar_refreshlayout);
        // Pull-to-refresh is off and only pull-up load-more is used; full reloads come from
        // onResume, day changes and adds.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadCalendars(false);
            }
        });
        calendarListView = (ListView) findViewById(R.id.ll_calendar_list);
        TextView emptyView = (TextView) findViewById(R.id.tv_no_data);
        calendarListView.setEmptyView(emptyView);
        calendarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions at or past the list size are ignored. The day check compares yyyyMMdd
                // strings, so any time on the same calendar date as now counts as today.
                if (i < calendarList.size()) {
                    CalendarListObj.CalendarList data = calendarList.get(i);
                        String queryTime = TimeUtils.formatTime(dateMillis, "yyyyMMdd");
                        String today = TimeUtils.formatTime(System.currentTimeMillis(), "yyyyMMdd");
                        if (queryTime.equals(today)) {
                            CalendarInfoActivity.startByTicklerId(ManageCalendarActivity.this, data.CustomId, false);
                        }

                }
            }
        });
        adapter = new CalendarAdapter();
        calendarListView.setAdapter(adapter);
        ImageView rightImg = (ImageView) findViewById(R.id.iv_right);
        ImageView txtReturn = (ImageView) findViewById(R.id.txt_return);
        LinearLayout yesterday = (LinearLayout) findViewById(R.id.ll_yesterday);
        LinearLayout tomorrow = (LinearLayout) findViewById(R.id.ll_tomorrow);
        String text = TimeUtils.formatDateWithWeekday(dateMillis);
        queryTimeView.setText(text);

        title.setText("管理日历");
        tv_right.setVisibility(View.GONE);
        rightImg.setVisibility(View.VISIBLE);
        rightImg.setImageResource(R.drawable.add_ic);
        txtReturn.setOnClickListener(mExitListener);
        yesterday.setOnClickListener(this);
        tomorrow.setOnClickListener(this);
        rightImg.setOnClickListener(this);
        redCircleView = get(R.id.red_circle);
        get(R.id.manage_calendar_all).setOnClickListener(this);
    }

    /**
     * Builds a new dialog layout on each call and points nameInput at its name field, so the show
     * listener focuses the current dialog's input. Confirm requires a non-empty trimmed name and
     * phone, then shows progress, calls addTickler and dismisses; the outcome comes back as
     * CALENDAR_ADD_USER.
     */
    private View createAddCalendarDialog() {
        View v = View.inflate(this, R.layout.dialog_add_calendar, null);
        ImageView close = (ImageView) v.findViewById(R.id.close);
        nameInput = (EditText) v.findViewById(R.id.edit_name);
        final EditText phoneEdit = (EditText) v.findViewById(R.id.edit_phone);
        TextView ok = (TextView) v.findViewById(R.id.confirm);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
    public void onClick(View v) {
        // Checked against null and isShowing, so a tap after the dialog is gone does nothing.
        if (addDialog != null && addDialog.isShowing()) {
            addDialog.dismiss();
        }
    }
});
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入姓名");
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号码");
                    return;
                }
                showProgressDialog("正在加载");
                calendarPresenter.addTickler(name, phone, false);
                if (addDialog != null && addDialog.isShowing()) {
                    addDialog.dismiss();
                }
            }
        });
        return v;
    }

    /**
     * Reloads on every resume, which also refreshes the day after returning from the info or
     * all-calendars screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadCalendars(true);
    }

    /**
     * A refresh resets page to 1, clears the no-more-data flag and empties the list before
     * requesting; load-more keeps both and asks for the current page. The day is sent in seconds,
     * e.g. 1700000000123 ms becomes 1700000000.
     */
    private void loadCalendars(boolean isRefresh) {
        if (isRefresh) {
            refreshLayout.setNoMoreData(false);
            page = 1;
            showProgressDialog("正在加载");
            calendarList.clear();
            adapter.notifyDataSetChanged();
        }
        calendarPresenter.getTicklerList(dateMillis / 1000, page);
    }

    @Override
    public void processResult(Message msg) {
        ApiResult result = (ApiResult) msg.obj;
        if (msg.what == RequestCodeD.CALENDAR_TICKLER_LIST) {// 获取日历列表
            hideProgressDialog();
            // Evaluated before the page++ below, so for a first-page reply page is still 1 and
            // this is true.
            boolean isRefresh = page <= 1;
            boolean hasMore = false;
            if (result.isSuccess()) {
                if (result.hasData()) {
                    CalendarListObj data = (CalendarListObj) result.getFirstData();
                    redCircleView.setVisibility(data.IsCompleted ? View.VISIBLE : View.INVISIBLE);
                    ArrayList<CalendarListObj.CalendarList> list = data.List;
                    // Example: a refresh returning 10 entries moves page from 1 to 2, appends
                    // them, scrolls to the top and sets hasMore; a later load-more returning none
                    // leaves page at 2 and hasMore false.
                    if (list != null && list.size() > 0) {
                        page++;
                        calendarList.addAll(list);
                        adapter.notifyDataSetChanged();
                        if (isRefresh) {
                            calendarListView.setSelection(0);
                        }
                        hasMore = true;
                    }
                }
            } else {
                showToast(result.message);
            }
            // After load-more, a failure or a non-empty page just ends the loading state so the
            // user can pull again, while an empty successful page marks no more data. After a
            // refresh, an empty or failed reply marks no more data; otherwise the footer is left
            // ready.
            if (!isRefresh) {
                if (hasMore || !result.isSuccess()) {
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                if (!hasMore) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        } else if (msg.what == RequestCodeD.CALENDAR_ADD_USER) {
            hideProgressDialog();
            if (result.isSuccess()) {
                // A successful add reloads the current day from page 1; a failure keeps the list
                // and shows the server message.
                loadCalendars(true);
            } else {
                showToast(result.message);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right:// 添加日历
                // A new dialog is built on every tap; its show listener requests the soft keyboard
                // for that dialog's name field.
                addDialog = DialogManager.getInstance().createDialog(createAddCalendarDialog(),
                        R.style.customProgressDialog, Gravity.NO_GRAVITY, Gravity.CENTER_VERTICAL, false, true);
                addDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
    public void onShow(DialogInterface dialog) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 显示键盘
        imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
    }
});
                addDialog.show();
                break;
            case R.id.ll_yesterday:// 前一天
                // Moves the query back exactly 86,400,000 ms, updates the date label and reloads
                // from page 1; the next case does the same forward.
                dateMillis -= dayMillis;
                String dateYesterday = TimeUtils.formatDateWithWeekday(dateMillis);
                queryTimeView.setText(dateYesterday);
                calendarListView.setVisibility(View.GONE);
                loadCalendars(true);
                break;
            case R.id.ll_tomorrow:// 后一天
                dateMillis += dayMillis;
                String dateTomorrow = TimeUtils.formatDateWithWeekday(dateMillis);
                queryTimeView.setText(dateTomorrow);
                calendarListView.setVisibility(View.GONE);
                loadCalendars(true);
                break;
            case R.id.manage_calendar_all://全部日历
                startActivity(new Intent(this, CalendarListAllActivity.class));
                break;
        }

    }

    /**
     * Binds rows from calendarList, recycling them through a ViewHolder stored in each row's tag.
     */
    class CalendarAdapter extends BaseAdapter {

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(ManageCalendarActivity.this, R.layout.ll_calendar_list, null);
                ViewHolder viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            ViewHolder vh = (ViewHolder) convertView.getTag();
            // The v_line view is hidden on the first row only; both branches run because rows are
            // recycled.
            if (position == 0) {
                vh.lineView.setVisibility(View.INVISIBLE);
            } else {
                vh.lineView.setVisibility(View.VISIBLE);
            }
            CalendarListObj.CalendarList data = calendarList.get(position);
            vh.avatarView.setUserInfo(data.Id, data.IsVip, data.Role, data.AvatarUrl);
            if (data.IsAuxiliary) {
                vh.assistIcon.setVisibility(View.VISIBLE);
            } else {
                vh.assistIcon.setVisibility(View.GONE);
            }
            vh.nameView.setText(data.NickName);
            // Completed 1 shows 完成 in the hint color, and 2 shows 未完成 in find_tx.
            if (data.Completed == 1) {// 完成
                vh.finishView.setText("完成");
                vh.finishView.setTextColor(ContextCompat.getColor(ManageCalendarActivity.this,
                        R.color.login_texthintcolor));
            } else if (data.Completed == 2) {//未完成
                vh.finishView.setText("未完成");
                vh.finishView.setTextColor(ContextCompat.getColor(ManageCalendarActivity.this,
                        R.color.find_tx));
            }
            return convertView;
        }

        class ViewHolder {
            public View lineView;
            public AvatarView avatarView;
            public TextView nameView;
            public TextView finishView;
            public ImageView assistIcon;

            public ViewHolder(View v) {
                lineView = v.findViewById(R.id.v_line);
                avatarView = (AvatarView) v.findViewById(R.id.iv_user_img);
                assistIcon = (ImageView) v.findViewById(R.id.manage_calendar_assist_icon);
                nameView = (TextView) v.findViewById(R.id.tv_user_name);
                finishView = (TextView) v.findViewById(R.id.tv_is_finish);
            }
        }
    }
}
