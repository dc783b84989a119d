/*
 * Shows a paged list of activities fetched by the fragment's own ContentApi, paging only by
 * load-more because pull-to-refresh is turned off. The "intent_key_position" argument chooses both
 * the list passed to loadCreatedActivities and the adapter's isHost flag. onResume restarts from
 * page 1 each time the fragment is shown, load-more asks for the current page, and processResult
 * merges each HOME_PAGE reply into items and advances page. Tapping a row opens the web detail
 * screen, but only for activity entries.
 */
package com.android.airayi.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.bean.json.HomePageBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseFragment;
import com.android.airayi.ui.homepage.ActivityDetailWebviewActivity;
import com.android.airayi.ui.homepage.adapter.ActivityAdapter;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityListFragment extends BaseFragment {

    /**
     * Read from the arguments in onCreate, so the fragment must be created with an argument
     * bundle; it is then used by the adapter setup and by every load call.
     */
    private int position;
    private ListView listView;
    private TextView emptyView;
    private AYRefreshLayout refreshLayout;
    private ContentApi loader;

    /**
     * Page to request next; processResult clears items only when a reply arrives while this is
     * still 1.
     */
    private int page = 1;

    private List<HomePageBean> items;
    private ActivityAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine_activity_list, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = this.getArguments().getInt("intent_key_position");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loader = new ContentApi(uiHandler);
        items = new ArrayList<>();
        listView = (ListView) findView(R.id.list);

        // Position 1, and any value other than 2, passes isHost 1; only position 2 passes 0.
        int isHost = 1;
        if (position == 1) {
            isHost = 1;
        } else if (position == 2) {
            isHost = 0;
        }
        adapter = new ActivityAdapter(getActivity(), items, isHost);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        emptyView = (TextView) findView(R.id.nodata);
        listView.setEmptyView(emptyView);
        refreshLayout = (AYRefreshLayout) findView(R.id.refreshLayout);
        // With refresh turned off, a new first page is fetched only by onResume.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loader.loadCreatedActivities(position, page);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here position is the tapped row, not the fragment's position field. Only content
                // type 3, marked as an activity, opens a detail; other rows ignore the tap.
                if (items.get(position).getContentType() != 3 ) { // 活动
                    return;
                }
                HomePageBean bean = items.get(position);
                Intent intent = new Intent(getActivity(), ActivityDetailWebviewActivity.class);
                intent.putExtra("intent_activity_id_key", bean.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting page and the no-more-data state makes each return to this screen reload from
        // the first page, and the footer accepts load-more again.
        page = 1;
        refreshLayout.setNoMoreData(false);
        loader.loadCreatedActivities(position, page);
    }

    @Override
    public void processResult(Message message) {
        if (message.what == RequestCodeG.HOME_PAGE) {
            final ApiResult result = (ApiResult) message.obj;
            // The load-more footer is closed before the result is checked, so it stops spinning
            // even when the request fails.
            if (refreshLayout != null) {
                refreshLayout.finishLoadMore();
            }

            if (result.isSuccess()) {
                // Example: after onResume page is 1, so old rows are dropped; a reply with data
                // then makes page 2, and the next load-more asks for page 2 and appends.
                if (page == 1) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                }

                if (result.hasData()) {
                    page++;
                    List<HomePageBean> list = result.data;
                    items.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                // On failure items and page keep their values and only the server message is
                // shown.
                showToast(result.message);
            }
        }
    }
}
