/*
 * Lists HomePageBean items for a tag passed in the fragment arguments, in pages, with
 * pull-to-refresh and load-more and no header view. The "intent_key_position" argument picks both
 * the listMode sent to ContentApi.fetchPagedThree and the display mode given to SmallCoverAdapter.
 * initViews builds the list and starts a refresh, and initListeners attaches the refresh,
 * load-more and click listeners. processResult applies each HOME_PAGE reply according to loadType.
 * A tap opens a course, album, activity or order detail screen depending on the item's content
 * type; an order requires login.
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
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.bean.json.HomePageBean;
import com.android.airayi.bean.json.TagBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseFragment;
import com.android.airayi.ui.homepage.adapter.HomePageAdapter;
import com.android.airayi.ui.homepage.adapter.SmallCoverAdapter;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类列表页面
 *
 *
 */
public class SecondListFragment extends BaseFragment {

    private AYRefreshLayout refreshLayout;
    private ListView listView;
    private HomePageAdapter adapter;
    /**
     * Created in initViews rather than at declaration, so it is null until onActivityCreated has
     * run.
     */
    private List<HomePageBean> items;
    private ContentApi pageLoader;

    /**
     * Next page for fetchPagedThree. A refresh resets it to 1, and it rises by one after each
     * reply with rows. Example: a refresh that returns rows leaves it at 2, so the first load-more
     * asks for page 2.
     */
    private int pageNumber = 1;
    /**
     * pageNumber from before a refresh, put back when that refresh fails.
     */
    private int pageNumberBeforeRefresh = 1;
    /**
     * 1 means a refresh is pending and 2 means a load-more is pending; processResult decides on it
     * whether to replace or append.
     */
    private int loadType = 1;

    /**
     * Sent with every request. It is 1 for position 0, 2 for position 1, and stays 1 for any other
     * position.
     */
    private int listMode = 1;

    private TagBean tag;
    private int position;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hp_second_listview, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be present and carry both keys. loadData reads tag.getResource()
        // with no null check, so a missing tag would fail there.
        tag = (TagBean)getArguments().getSerializable("intent_key_tag");
        position = getArguments().getInt("intent_key_position");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageLoader = new ContentApi(uiHandler);
        // Runs after onCreate has read position from the arguments, so the mode matches this page.
        if (position == 0) {
            listMode = 1;
        } else if (position == 1) {
            listMode = 2;
        }
        initViews();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadData() {
        // Only an empty resource is checked here; the list is cleared and the pending indicator
        // stopped without a request.
        if(TextUtils.isEmpty(tag.getResource())) {
            items.clear();
            adapter.notifyDataSetChanged();
            if (loadType == 1) {
                refreshLayout.finishRefresh(true);
            } else {
                refreshLayout.finishLoadMore();
            }
        } else {
            // Asynchronous; processResult applies the reply and advances pageNumber.
            pageLoader.fetchPagedThree(tag.getResource(), pageNumber, tag.getId(), listMode);
        }
    }

    private void initViews() {
        listView = (ListView) findView(R.id.list);
        items = new ArrayList<>();
        // Display mode for the adapter: 1 for position 0, 4 for position 1, and 0 for any other
        // position.
        int mode = 0;
        if (position == 0) {
            mode = 1;
        } else if (position == 1) {
            mode = 4;
        }
        adapter = new SmallCoverAdapter(getActivity(), items, mode);
        listView.setAdapter(adapter);

        refreshLayout = (AYRefreshLayout)findView(R.id.refreshLayout);
        // Starts the first load as soon as the views exist; no manual pull is needed.
        refreshLayout.autoRefresh();
    }

    private void initListeners() {
        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Saved so that a failed refresh can return pageNumber to the value that matches
                // the rows still shown.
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
                // pageNumber is kept, since it already names the next page.
                loadType = 2;
                loadData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // There is no header view here, so the click index i maps straight to items.
                HomePageBean bean = (HomePageBean)items.get(i);
                Intent intent = null;
                // Content types 1, 2 and 3 open course, album and activity details. Type 4 opens
                // order details only when logged in, and otherwise starts login and returns. Other
                // types open nothing.
                if (bean.getContentType() == 1) { //课程
                    intent = new Intent(getActivity(), CourseDetailActivity.class);
                    intent.putExtra("intent_key_course_id", bean.getId());
                } else if(bean.getContentType() == 3) { //Activity
                    intent = new Intent(getActivity(), ActivityDetailWebviewActivity.class);
                    intent.putExtra("intent_activity_id_key", bean.getId());
                } else if (bean.getContentType() == 2) { //专辑
                    intent = new Intent(getActivity(), SpecialDetailActivity.class);
                    intent.putExtra("intent_key_special_id", bean.getId());
                } else if (bean.getContentType() == 4) {
                    if(!UserSession.getInstance().isLoggedIn()) {
                        UserSession.getInstance().goLogin(getActivity());
                        return;
                    } else {
                        intent = new Intent(getActivity(), OrderDetailActivity.class);
                        intent.putExtra("intent_order_id_key", bean.getId());
                    }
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
            ApiResult<List> result = (ApiResult<List>)msg.obj;
            if(result.isSuccess()) {
                List<HomePageBean> dataList = (List) result.data;
                // An empty page leaves the counter where it is, so a later load-more asks for the
                // same page again.
                if(dataList.size() != 0) {
                    pageNumber ++;
                }
                if(loadType == 1) {
                    items.clear();
                    items.addAll(dataList);
                    adapter.notifyDataSetChanged();

                    refreshLayout.finishRefresh(true);
                    if(items.size() != 0) {
                        // After a refresh with rows, the list jumps back to the first one.
                        listView.setSelection(0);
                    }
                } else if(loadType == 2) {

                    items.addAll(dataList);
                    adapter.notifyDataSetChanged();

                    refreshLayout.finishLoadMore();
                    if(dataList == null || dataList.size() == 0) {
                        // The end of the data is signalled to the layout by its no-more-data
                        // state.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }

            } else {
                if(loadType == 1) {
                    // Undoes the reset made in onRefresh, since the rows from before the refresh
                    // stay on screen.
                    pageNumber = pageNumberBeforeRefresh;
                    refreshLayout.finishRefresh(false);
                } else if(loadType == 2) {
                    // Stops the load-more indicator at once; pageNumber is unchanged, so the same
                    // page is asked for on the next try.
                    refreshLayout.finishLoadMore(0);
                }
                showToast(result.message);
            }
        }
    }

}
