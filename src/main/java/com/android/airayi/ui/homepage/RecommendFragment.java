/*
 * Shows the recommended tab: a carousel banner in a list header above a paged list of mixed
 * content for the first-level tag whose apply type is 11. Pull-to-refresh resets to page 1 and
 * requests both the list page and the carousel; load more requests the current page. Both
 * ContentApi replies come back through processResult, told apart by request code. There loadMode
 * decides whether a list page replaces or extends items. page advances only when a non-empty page
 * arrives, and a failed refresh restores the page saved before it.
 */
package com.android.airayi.ui.homepage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.airayi.R;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.bean.json.CarouselBean;
import com.android.airayi.bean.json.HomePageBean;
import com.android.airayi.bean.json.TagBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.homepage.adapter.MixedHomePageAdapter;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.android.airayi.util.GlideUtils;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommended tab: a carousel header above a paged list of mixed content
 * 推荐页，轮播图加内容列表
 */
public class RecommendFragment extends LazyLoadFragment implements OnItemClickListener{

    private MixedHomePageAdapter adapter;
    private AYRefreshLayout refreshLayout;
    /**
     * Shared with the adapter, so every change here is followed by notifyDataSetChanged.
     */
    private List<HomePageBean>items = new ArrayList<>();
    private ListView listView;
    private ContentApi presenter;
    /**
     * Next page to request. Example: a refresh sets it to 1, a reply with items makes it 2, and
     * the next load more asks for page 2. An empty reply leaves it unchanged.
     */
    private int page = 1;
    /**
     * page from before a refresh, put back when that refresh fails.
     */
    private int pageBeforeRefresh = 1;
    // 1: refresh, 2: load more
    private int loadMode = 1;
    /**
     * Banner data. It is replaced only by a successful carousel reply that has data, and banner
     * click positions index into it.
     */
    private List<CarouselBean>carousels = new ArrayList<>();
    private ConvenientBanner banner;
    private View headerView;

    private TagBean tag;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hp_recommend_list, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If several tags have apply type 11, the last one wins. If none matches, tag stays as it
        // was.
        if(AppState.tags != null && AppState.tags.size() != 0) {
            for (int i = 0; i < AppState.tags.size(); i++) {
                if(AppState.tags.get(i).getApplyType() == 11){
                    tag = AppState.tags.get(i);
                }
            }
        }
        // Replies arrive on uiHandler. initList must run before setListeners, which attaches to
        // the list and the refresh layout that initList finds.
        presenter = new ContentApi(uiHandler);
        initList();
        setListeners();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadData() {
        // An empty resource means there is nothing to request. The list is cleared, and whichever
        // refresh or load-more is in progress is finished at once without a network call.
        if(TextUtils.isEmpty(tag.getResource())){
            items.clear();
            adapter.notifyDataSetChanged();
            if(loadMode == 1){
                refreshLayout.finishRefreshAfter(true, getHeaderCenterY(), true);
            }else if(loadMode == 2){
                refreshLayout.finishLoadMore();
            }
        }else {
            // The refresh or load-more stays open until processResult handles the HOME_PAGE reply
            // and finishes it.
            presenter.searchPaged(page, tag.getResource(), tag.getId());
        }
    }

    private void initList() {
        listView = (ListView) findView(R.id.list);
        adapter = new MixedHomePageAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        refreshLayout = (AYRefreshLayout)findView(R.id.refreshLayout);
        initHeaderView();
        // The header shifts list positions by one; the item click listener subtracts it.
        listView.addHeaderView(headerView);
        listView.setHeaderDividersEnabled(false);
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Saved so a failed refresh can put it back. Example: after loading pages 1 to 3,
                // page is 4. If this refresh fails, page returns to 4 and the next load more still
                // asks for page 4.
                pageBeforeRefresh = page;
                page = 1;
                loadMode = 1;
                loadData();
                // The carousel is reloaded on every refresh and arrives as a separate CAROUSEL
                // reply.
                presenter.loadCarousel();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // page is left as is, because it already names the next page to fetch.
                loadMode = 2;
                loadData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                int headerCount = listView.getHeaderViewsCount();
                // Example: with one header view, tapping the first content row gives i = 1, which
                // becomes index 0 in items.
                i = i - headerCount;
                HomePageBean bean = items.get(i);
                Intent intent = null;
                // Content types 1, 3, 2 and 7 open their detail screens with the item id. Type 4
                // opens the order detail only for logged-in users and sends others to login. Any
                // other type does nothing.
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
                }else if(bean.getContentType() == 7){
                    intent = new Intent(getActivity(), ArticleDetailActivity.class);
                    intent.putExtra("intent_key_article_id", bean.getId());
                }

                if(intent != null) {
                    startActivity(intent);
                }
            }
        });
    }

    private void initBanner() {
        // Runs after each carousel reply that has data, passing carousels. Pages turn
        // automatically every 2000 ms, the two drawables serve as the normal and selected
        // indicator dots, and taps go to onItemClick below.
        banner.setPages(
                new CBViewHolderCreator() {
                    @Override
                    public Object createHolder() {
                        return createCarouselHolder();
                    }

                    CarouselHolder createCarouselHolder(){
                        return new CarouselHolder();
                    }
                }, carousels)
                .setPointViewVisible(true)
                .startTurning(2000)
                .setPageIndicator(new int[]{R.drawable.hp_carousel_bg_normal, R.drawable.hp_carousel_bg_checked})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(this)
                .setManualPageable(true);
    }

    @Override
    public void onItemClick(int position) {
        // position indexes carousels. Types 1, 2 and 3 open detail screens with the content id.
        // Type 5 opens its content URL with ACTION_VIEW in whatever app handles it. Other types do
        // nothing.
        CarouselBean bean = carousels.get(position);
        Intent intent = null;
        if(bean.getContentType() == 1){
            intent = new Intent(getActivity(), CourseDetailActivity.class);
            intent.putExtra("intent_key_course_id", bean.getContentId());
        }else if(bean.getContentType() == 2){
            intent = new Intent(getActivity(), SpecialDetailActivity.class);
            intent.putExtra("intent_key_special_id", bean.getContentId());
        } else if(bean.getContentType() == 3){
            intent = new Intent(getActivity(), ActivityDetailWebviewActivity.class);
            intent.putExtra("intent_activity_id_key", bean.getContentId());
        }else if(bean.getContentType() == 5){
            Uri uri = Uri.parse(bean.getContentUrl());
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        if(intent != null) {
            startActivity(intent);
        }
    }

    public void initHeaderView(){
        // Inflated with the application context and no parent. banner is looked up inside it, so
        // this must run before initBanner.
        headerView = LayoutInflater.from(AppState.appContext).inflate(R.layout.hp_recommend_headerview, null);
        banner = (ConvenientBanner)headerView.findViewById(R.id.convenientBanner);
    }

    @Override
    public void processResult(Message msg) {
        ApiResult result = (ApiResult)msg.obj;
        int requestCode = msg.what;
        if(requestCode == RequestCodeG.HOME_PAGE){
            if(result.isSuccess()){
                // This local list shadows the field, which is reached through this.items below.
                List<HomePageBean> items = result.data;
                if(items.size() != 0){
                    page ++;
                }
                // loadMode is read when the reply arrives, so it reflects the last refresh or
                // load-more that was started.
                if(this.loadMode == 1) {
                    this.items.clear();
                    this.items.addAll(items);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefreshAfter(true, getHeaderCenterY(), true);
                    if(this.items.size() != 0){
                        // Position 0 is the header, so this scrolls back to the very top after a
                        // refresh.
                        listView.setSelection(0);
                    }
                }else if(this.loadMode == 2){
                    this.items.addAll(items);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                    // An empty page on load more stops further loading. page was not advanced for
                    // it.
                    if (items == null || items.size() == 0) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }else{
                if(this.loadMode == 1){
                    // Restores the page saved in onRefresh, so paging resumes where it was before
                    // the failed refresh.
                    page = pageBeforeRefresh;
                    refreshLayout.finishRefreshAfter(false, getHeaderCenterY(), true);
                }else if(this.loadMode == 2){
                    refreshLayout.finishLoadMore(0);
                }
                showToast(result.message);
            }
        }else if(requestCode == RequestCodeG.CAROUSEL){
            if(result.isSuccess()){
                // A successful reply with no data keeps the current banner.
                if(result.hasData()) {
                    carousels.clear();
                    carousels.addAll(result.data);
                    initBanner();
                }
            }else {
                showToast(result.message);
            }
        }
    }

    private int getHeaderCenterY(){
        int []location = new int[2] ;
        headerView.getLocationOnScreen(location);
        // Screen y of the header's vertical center. Example: a header top at 200 px with height
        // 300 px gives 200 + 150 = 350.
        return location[1]+headerView.getHeight()/2;
    }

    @Override
    public void refreshIfNeeded() {
        // refreshLayout is null until onActivityCreated, so a call from the pager before then does
        // nothing. Otherwise autoRefresh runs the onRefresh listener above.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * One holder per banner page. createView builds its ImageView, and UpdateUI loads the carousel
     * image for its position into that view.
     */
    public class CarouselHolder implements Holder{

        private ImageView imageView;

        @Override
        public void UpdateUI(Context context, int position, Object data) {
            loadImage(context, position, (CarouselBean)data);
        }

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        public void loadImage(Context context, int position, CarouselBean bean){
            // course_default_ic serves as both the placeholder and the error image.
            GlideUtils.loadImage(getActivity(), bean.getSowingmapUrl(), R.drawable.course_default_ic, R.drawable.course_default_ic, imageView);
        }
    }
}
