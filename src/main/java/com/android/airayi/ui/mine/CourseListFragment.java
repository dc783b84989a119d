/*
 * Lists the user's courses with pull-to-refresh and load-more, sending each request through the
 * loader owned by the host CourseListActivity with list type 1. loadType records which gesture
 * started the pending request, so processResult knows whether to replace or append items and which
 * refresh-layout animation to finish. onResume calls autoRefresh, which runs the refresh listener
 * and so reloads from page 1 whenever the screen is shown. Rows of content type 1 open the course
 * detail and type 2 open the album detail.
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
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.bean.json.HomePageBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseFragment;
import com.android.airayi.ui.homepage.CourseDetailActivity;
import com.android.airayi.ui.homepage.SpecialDetailActivity;
import com.android.airayi.ui.homepage.adapter.SmallCoverAdapter;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class CourseListFragment extends BaseFragment {

    private TextView emptyView;
    private ListView listView;
    private AYRefreshLayout refreshLayout;
    private SmallCoverAdapter adapter;

    private List<HomePageBean> items;

    /**
     * The host must be a CourseListActivity: the cast in onActivityCreated fails otherwise, and
     * both listeners reach its loader field.
     */
    private CourseListActivity activity;
    /**
     * Page to request next; a refresh resets it to 1 and each non-empty reply advances it by one.
     */
    private int page = 1;
    /**
     * Set by the listener just before its request; a reply is handled with whatever value is
     * current when it arrives.
     */
    private int loadType = 1;  // 1:下拉刷新  2:上拉加载更多

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine_course_list, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (CourseListActivity) getActivity();
        items = new ArrayList<>();
        listView = (ListView) findView(R.id.list);
        adapter = new SmallCoverAdapter(getActivity(), items, 2);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        emptyView = (TextView) findView(R.id.nodata);
        refreshLayout = (AYRefreshLayout) findView(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadType = 1;   // 下拉刷新
                page = 1;
                activity.loader.loadMyCourses(1, page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadType = 2;   // 上拉加载更多
                activity.loader.loadMyCourses(1, page);
            }
        });
        // Starts the first load as soon as the views are set up; onResume triggers another one.
        refreshLayout.autoRefresh();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only types 1 and 2 have a detail screen; rows of any other type ignore the tap.
                if (items.get(position).getContentType() != 1 && items.get(position).getContentType() != 2) {
                    return;
                }
                HomePageBean bean = items.get(position);
                Intent intent = null;
                if (bean.getContentType() == 1) { // 课程
                    intent = new Intent(getActivity(), CourseDetailActivity.class);
                    intent.putExtra("intent_key_course_id", bean.getId());
                } else if (bean.getContentType() == 2) { // 课程专辑
                    intent = new Intent(getActivity(), SpecialDetailActivity.class);
                    intent.putExtra("intent_key_special_id", bean.getId());
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLayout.autoRefresh();
    }

    @Override
    public void processResult(Message message) {
        if (message.what == RequestCodeG.HOME_PAGE) {
            final ApiResult result = (ApiResult) message.obj;
            if (result.isSuccess()) {
                List<HomePageBean> list = result.data;

                // An empty page sets the no-more-data footer and keeps page; a non-empty one
                // advances it. Example: a refresh asks for page 1, gets 10 rows, page becomes 2,
                // and the next load-more asks for page 2.
                if (list.size() == 0) { // 没有更多数据了
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    page++;
                }

                // A refresh replaces the whole list with the first page, while a load-more appends
                // to the rows already shown.
                if (loadType == 1) {
                    items.clear();
                    items.addAll(list);
                    refreshLayout.finishRefresh(true);
                } else {
                    items.addAll(list);
                    refreshLayout.finishLoadMore();
                }

                // With nothing to show, the list is hidden behind the empty view and load-more is
                // closed, even when the reply came from a refresh.
                if (items.size() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                // One notify covers both the replace and the append path.
                adapter.notifyDataSetChanged();
            } else {
                showToast(result.message);
                // On failure the list and page stay as they were; finishRefresh(false) ends the
                // pull animation as failed.
                if (loadType == 1) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        }
    }
}
