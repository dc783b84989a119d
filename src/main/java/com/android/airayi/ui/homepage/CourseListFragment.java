/*
 * Lists course and album HomePageBean items for the first tag in AppState.tags with apply type 5,
 * in pages, using pull-to-refresh and load-more, under a header grid driven by that tag.
 * onActivityCreated finds the tag, creates a ContentApi, builds the views and then wires the
 * listeners, in that order. Refresh resets pageNumber and load-more keeps it; both call loadData,
 * which requests one page. processResult answers the HOME_PAGE reply by replacing or appending
 * rows, according to loadType. A tap opens a course or album detail screen, chosen by the item's
 * content type.
 */
package com.android.airayi.ui.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.airayi.R;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.bean.json.HomePageBean;
import com.android.airayi.bean.json.TagBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.homepage.adapter.HeaderGridAdapter;
import com.android.airayi.ui.homepage.adapter.SmallCoverAdapter;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.android.airayi.ui.view.AYScrollGridView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程列表
 *
 */
public class CourseListFragment extends LazyLoadFragment {
    private AYRefreshLayout refreshLayout;
    private ListView listView;
    private SmallCoverAdapter adapter;

    private AYScrollGridView gridView;
    private HeaderGridAdapter gridAdapter;
    private View headerView;

    /**
     * Same list instance SmallCoverAdapter was built with; it is changed only in place, so
     * notifyDataSetChanged is enough to redraw.
     */
    private List<HomePageBean> items = new ArrayList<>();
    private ContentApi pageLoader;

    /**
     * Next page to request. It starts at 1 and rises by one after each reply that carries items.
     * Example: pages 1 and 2 each return rows, so pageNumber is 3 before the third load-more.
     */
    private int pageNumber = 1;
    /**
     * pageNumber from before a refresh, put back when that refresh fails.
     */
    private int pageNumberBeforeRefresh = 1;
    /**
     * Tells processResult which action is waiting: 1 means refresh (replace rows), 2 means
     * load-more (append rows).
     */
    private int loadType = 1;

    /**
     * null when no tag with apply type 5 exists in AppState.tags. The header adapter then receives
     * null and loadData skips the request.
     */
    private TagBean tag;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hp_course_list, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must finish before initViews, because initHeader hands tag to HeaderGridAdapter.
        if (AppState.tags != null && AppState.tags.size() != 0) {
            for (int i = 0; i < AppState.tags.size(); i ++) {
                int type = AppState.tags.get(i).getApplyType();
                if (type == 5) {
                    // The first match wins; any later tag with the same apply type is ignored.
                    tag = AppState.tags.get(i);
                    break;
                }
            }
        }
        // Created here, before initListeners, so any refresh the listeners start can call
        // searchPaged.
        pageLoader = new ContentApi(uiHandler);
        initViews();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadData() {
        // With nothing to query, the list is emptied and the active indicator is stopped. Without
        // that, the spinner would keep turning with no reply ever coming.
        if(tag == null || TextUtils.isEmpty(tag.getResource())) {
            items.clear();
            adapter.notifyDataSetChanged();
            if (loadType == 1) {
                refreshLayout.finishRefresh(true);
            } else {
                refreshLayout.finishLoadMore();
            }
        } else {
            // Asynchronous; the outcome arrives in processResult, which also advances pageNumber.
            pageLoader.searchPaged(pageNumber, tag.getResource(), tag.getId());
        }
    }

    private void initViews() {
        listView = (ListView) findView(R.id.list);
        adapter = new SmallCoverAdapter(getActivity(), items, 0);
        listView.setAdapter(adapter);

        // Assigned before initListeners runs, which needs it to attach the refresh and load-more
        // listeners.
        refreshLayout = (AYRefreshLayout)findView(R.id.refreshLayout);
        initHeader();
        // Adds one position ahead of the data rows, which the click handler removes again.
        listView.addHeaderView(headerView);
    }

    private void initHeader() {
        headerView = LayoutInflater.from(AppState.appContext).inflate(R.layout.hp_course_list_headerview, null);
        gridView = (AYScrollGridView)headerView.findViewById(R.id.course_gridview);
        gridAdapter = new HeaderGridAdapter(getActivity(), tag);
        gridView.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
    }

    private void initListeners() {
        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Kept so that a failed refresh can put back the page counter that matches the
                // rows still shown.
                pageNumberBeforeRefresh = pageNumber;
                pageNumber = 1;
                loadType = 1;
                loadData();
            }
        });
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                // pageNumber already names the next unread page, so only the mode changes.
                loadType = 2;
                loadData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                int commpensate = listView.getHeaderViewsCount();
                // Example: one header view means list position 3 is items index 2; a tap on the
                // header yields a negative index.
                position = position - commpensate;
                // a click on the header view has no list item behind it
                if (position < 0) {
                    return;
                }

                HomePageBean bean = (HomePageBean)items.get(position);
                Intent intent = null;
                // Content type 1 opens a course and 2 opens an album; any other type creates no
                // Intent, so nothing opens.
                if (bean.getContentType() == 1) { //课程
                    intent = new Intent(getActivity(), CourseDetailActivity.class);
                    intent.putExtra("intent_key_course_id", bean.getId());
                } else if (bean.getContentType() == 2) { //专辑
                    intent = new Intent(getActivity(), SpecialDetailActivity.class);
                    intent.putExtra("intent_key_special_id", bean.getId());
                }
                if(intent != null) {
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void processResult(Message msg) {
        if(msg.what == RequestCodeG.HOME_PAGE) {
            // Unchecked casts that rely on HOME_PAGE replies carrying an ApiResult with a list of
            // HomePageBean.
            ApiResult<List> result = (ApiResult<List>)msg.obj;
            if(result.isSuccess()) {
                List<HomePageBean> dataList = (List) result.data;
                // An empty page does not advance the counter, so the page number is never moved
                // past the last page that had data.
                if(dataList.size() != 0) {
                    pageNumber ++;
                }
                if (loadType == 1) {
                    items.clear();
                    items.addAll(dataList);
                    adapter.notifyDataSetChanged();

                    refreshLayout.finishRefresh(true);
                    if(items.size() != 0) {
                        // Returns to the first row after a refresh, but only when there is one.
                        listView.setSelection(0);
                    }
                } else if(loadType == 2) {
                    items.addAll(dataList);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                    if(dataList == null || dataList.size() == 0) {
                        // Signals the layout that the end was reached, putting it in its
                        // no-more-data state.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            } else {
                if(loadType == 1) {
                    // The refresh set pageNumber to 1; this restores the earlier value because the
                    // old rows were not replaced.
                    pageNumber = pageNumberBeforeRefresh;
                    refreshLayout.finishRefresh(false);
                } else if(loadType == 2) {
                    // Stops the load-more indicator without delay; pageNumber was not changed, so
                    // a retry asks for the same page.
                    refreshLayout.finishLoadMore(0);
                }
                showToast(result.message);
            }
        }
    }

    @Override
    public void refreshIfNeeded() {
        // Does nothing until initViews has run and set refreshLayout.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }
}
