/*
 * Shows the paged content list of a second-level tag, whose resource and id drive the requests,
 * together with the parent tag passed alongside it in the arguments. The parent's apply type picks
 * the row adapter, and the first load starts from autoRefresh in initList. Refresh resets to page
 * 1 and load more requests the current page. HOME_PAGE replies reach processResult, where loadMode
 * chooses between replacing and appending items. page advances only on a non-empty page, and a
 * failed refresh restores the page saved before it.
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
import com.android.airayi.ui.homepage.adapter.OrderAdapter;
import com.android.airayi.ui.homepage.adapter.SmallCoverAdapter;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of the content of a second-level tag.
 * 根据二级tag显示内容列表
 */
public class TagListFragment extends BaseFragment {

    private HomePageAdapter adapter;
    private AYRefreshLayout refreshLayout;
    /**
     * Created in initList and handed to the adapter, which shows this same list.
     */
    private List<HomePageBean>items;
    private ListView listView;
    private ContentApi presenter;
    /**
     * Next page to request, incremented by each non-empty reply.
     */
    private int page = 1;
    /**
     * page from before a refresh, put back when that refresh fails.
     */
    private int pageBeforeRefresh = 1;
    // 1: refresh, 2: load more
    private int loadMode = 1;

    private TagBean secondTag;
    private TagBean tag;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hp_second_listview, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments must be present. They are read once here and used throughout the
        // fragment.
        secondTag = (TagBean)getArguments().getSerializable("intent_key_second_tag");
        tag = (TagBean)getArguments().getSerializable("intent_key_tag");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before initList, because its autoRefresh leads to loadData calling presenter.
        presenter = new ContentApi(uiHandler);
        initList();
        initListeners();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadData() {
        // With no resource, nothing is requested. The list empties, and the open refresh or
        // load-more is closed right away; any mode other than 1 counts as load more here.
        if(TextUtils.isEmpty(secondTag.getResource())){
            items.clear();
            adapter.notifyDataSetChanged();
            if(loadMode == 1){
                refreshLayout.finishRefresh(true);
            }else {
                refreshLayout.finishLoadMore();
            }
        }else {
            presenter.searchPaged(page, secondTag.getResource(), secondTag.getId());
        }
    }

    private void initList() {
        listView = (ListView) findView(R.id.list);
        items = new ArrayList<>();
        // Apply type 7 lists orders with OrderAdapter. Any other parent type uses
        // SmallCoverAdapter.
        if(tag.getApplyType() == 7){
            adapter = new OrderAdapter(getActivity(), items, 2);
        }else {
            adapter = new SmallCoverAdapter(getActivity(), items, 0);
        }
        listView.setAdapter(adapter);
        refreshLayout = (AYRefreshLayout)findView(R.id.refreshLayout);
        // Starts the first load through the onRefresh listener, so no separate initial request is
        // made.
        refreshLayout.autoRefresh();
    }

    private void initListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Saved so a failed refresh can restore it, keeping load more on the page it would
                // have fetched.
                pageBeforeRefresh = page;
                page = 1;
                loadMode = 1;
                loadData();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                loadMode = 2;
                loadData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // This list has no header views, so i indexes items directly.
                HomePageBean bean = items.get(i);
                Intent intent = null;
                // Types 1, 3 and 2 open detail screens. Type 4 needs login and otherwise opens the
                // order detail. Other types, 7 included, do nothing here.
                if(bean.getContentType() == 1){
                    intent = new Intent(getActivity(), CourseDetailActivity.class);
                    intent.putExtra("intent_key_course_id", bean.getId());
                }else if(bean.getContentType() == 3){
                    intent = new Intent(getActivity(), ActivityDetailWebviewActivity.class);
                    intent.putExtra("intent_activity_id_key", bean.getId());
                }else if(bean.getContentType() == 2){
                    intent = new Intent(getActivity(), SpecialDetailActivity.class);
                    intent.putExtra("intent_key_special_id", bean.getId());
                }else if(bean.getContentType() == 4){
                    if(!UserSession.getInstance().isLoggedIn()){
                        UserSession.getInstance().goLogin(getActivity());
                        return;
                    }
                    intent = new Intent(getActivity(), OrderDetailActivity.class);
                    intent.putExtra("intent_order_id_key", bean.getId());
                }

                if(intent != null){
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void processResult(Message msg) {
        // Only HOME_PAGE replies are handled; other messages are ignored.
        if(msg.what == RequestCodeG.HOME_PAGE){
            ApiResult result = (ApiResult)msg.obj;
            if(result.isSuccess()){
                List<HomePageBean>items = result.data;
                // Example: a refresh reply with 10 items moves page from 1 to 2. An empty
                // load-more reply leaves page as it is and ends loading with no more data.
                if(items.size() != 0){
                    page ++;
                }
                if(this.loadMode == 1) {
                    this.items.clear();
                    this.items.addAll(items);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh(true);
                    if(this.items.size() != 0){
                        listView.setSelection(0);
                    }
                }else if(this.loadMode == 2){
                    this.items.addAll(items);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                    if (items == null || items.size() == 0) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }else{
                if(this.loadMode == 1){
                    // A refresh failure puts back the page from before onRefresh. A load-more
                    // failure only closes the footer at once.
                    page = pageBeforeRefresh;
                    refreshLayout.finishRefresh(false);
                }else if(this.loadMode == 2){
                    refreshLayout.finishLoadMore(0);
                }
                showToast(result.message);
            }
        }
    }
}
