/*
 * Shows one activity's entry and like counts and pages through its sign-ups. start puts the
 * activity id into the intent as an int, and onCreate reads it back. onCreate then wires the list,
 * the empty view and the refresh layout, and requests page 1. Pull to refresh requests page 1
 * again; pull-up requests the current pageIndex. Every answer arrives in processResult under
 * APPLY_LIST, which updates the counts, replaces or extends the sign-ups and closes whichever
 * gesture is open. The adapter reads the shared applies list directly, so each change to it is
 * followed by notifyDataSetChanged.
 */
package com.android.airayi.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ActivityApi;
import com.android.airayi.api.message.RequestCodeB;
import com.android.airayi.bean.json.ActivityCheckDataBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.AYCircleImageView;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动数据: entry and like counts of one activity and its sign-ups, page by page. pageIndex is
 * the next page to request; it only moves forward when a page brings sign-ups.
 */
public class ActivityCheckDataActivity extends BaseActivity {

    private TextView enterCountText;
    private TextView praiseCountText;
    private ListView listView;
    private TextView emptyView;
    private AYRefreshLayout refreshLayout;

    private List<ActivityCheckDataBean.ActivityApplyBean> applies = new ArrayList<>();
    private ApplyAdapter adapter;
    private ActivityApi api;
    /**
     * Held as a long but passed and read as an int extra; a missing extra gives 0.
     */
    private long activityId;
    private int pageIndex = 1;
    /**
     * True while the pending request was started by pulling up to load more.
     */
    private boolean loadingMore = false;

    public static void start(Context context, int activityId) {
        Intent intent = new Intent(context, ActivityCheckDataActivity.class);
        // The key must match the one read with getIntExtra in onCreate.
        intent.putExtra("intent_key_activity_id", activityId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity_check_data);
        api = new ActivityApi(mUiHandler);
        activityId = getIntent().getIntExtra("intent_key_activity_id", 0);

        ImageView backButton = (ImageView) get(R.id.txt_return);
        backButton.setOnClickListener(mExitListener);
        TextView titleText = (TextView) get(R.id.text_title_content);
        titleText.setText("活动数据");
        enterCountText = (TextView) get(R.id.check_data_enter);
        praiseCountText = (TextView) get(R.id.check_data_praise);

        listView = (ListView) get(R.id.list);
        adapter = new ApplyAdapter();
        listView.setAdapter(adapter);
        emptyView = (TextView) get(R.id.nodata);
        // The nodata text is shown in place of the list whenever applies is empty.
        listView.setEmptyView(emptyView);

        refreshLayout = (AYRefreshLayout) get(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Set so processResult closes the load-more footer instead of the refresh header.
                loadingMore = true;
                api.getApplyList(activityId, pageIndex);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Resetting to 1 makes processResult see page 1 and clear the list before adding
                // the new answer.
                pageIndex = 1;
                loadingMore = false;
                api.getApplyList(activityId, pageIndex);
            }
        });
        // The first load runs with loadingMore false, so its answer is closed through
        // finishRefresh.
        api.getApplyList(activityId, pageIndex);
    }

    @Override
    public void processResult(Message msg) {
        if (msg.what == RequestCodeB.APPLY_LIST) {
            ApiResult result = getModelResult(msg);
            // Page 1 replaces the list and any later page appends.
            boolean loadMore = pageIndex > 1;
            if (result.isSuccess()) {
                // Example: page 1 brings 10 sign-ups, so pageIndex becomes 2 and a pull-up's
                // answer skips the clear and appends. If page 1 brings none, pageIndex stays 1, a
                // pull-up asks for page 1 again and that answer clears first.
                if (!loadMore) {
                    applies.clear();
                }
                ActivityCheckDataBean bean = (ActivityCheckDataBean) result.getFirstData();
                // The counts are only updated when the answer carries a bean; otherwise the old
                // texts stay.
                if (bean != null) {
                    enterCountText.setText("进场人数：" + bean.EnterCount);
                    praiseCountText.setText("点赞人数：" + bean.PraiseCount);
                }
                if (bean != null && bean.ActivityApply != null && bean.ActivityApply.size() > 0) {
                    applies.addAll(bean.ActivityApply);
                    pageIndex++;
                } else {
                    // Any successful answer without sign-ups, page 1 included, marks the list as
                    // having no more data.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                adapter.notifyDataSetChanged();
            } else {
                // On failure the list and pageIndex are unchanged, so the next pull-up requests
                // the same page again.
                showToast(result.message);
            }
            // loadingMore is reset only by a pull to refresh. A failed refresh is closed with
            // false.
            if (loadingMore) {
                refreshLayout.finishLoadMore();
            } else {
                refreshLayout.finishRefresh(result.isSuccess());
            }
        }
    }

    /**
     * Rows are built straight from the activity's applies list; the item id is just the position.
     */
    private class ApplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return applies.size();
        }

        @Override
        public Object getItem(int position) {
            return applies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is only inflated when there is no recycled view. Every field is rebound below,
            // so a reused row never shows another sign-up's data.
            if (convertView == null) {
                convertView = LayoutInflater.from(ActivityCheckDataActivity.this)
                        .inflate(R.layout.mine_activity_apply_item, parent, false);
            }
            ActivityCheckDataBean.ActivityApplyBean apply = applies.get(position);
            setAvatar(apply.AvatarUrl, (AYCircleImageView) convertView.findViewById(R.id.apply_avatar));
            ((TextView) convertView.findViewById(R.id.apply_name)).setText(apply.NickName);
            ((TextView) convertView.findViewById(R.id.apply_phone)).setText(apply.Phone);
            ((TextView) convertView.findViewById(R.id.apply_cost)).setText(apply.PayCost + "元");
            return convertView;
        }
    }
}
