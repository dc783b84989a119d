/*
 * Hosts the home page: a search bar, a coach chat button and a ViewPager with one tab per tag in
 * AppState.tags. refreshTabs maps each tag's apply type to one of four long-lived page fragments,
 * drops tags with any other type, installs a new HomePagerAdapter and flags the first page to
 * refresh on its next resume. Tag reloads go through AuthApi. Their HOME_TAGS reply comes back to
 * processResult and rebuilds the tabs. The same rebuild runs in onActivityCreated, and when a
 * preference flag is set before the fragment is shown. Selecting a page asks that page's fragment
 * to refresh itself.
 */
package com.android.airayi.ui.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.AuthApi;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeA;
import com.android.airayi.bean.json.TagBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程广场首页, homepage main fragment with the search bar, the coach button and one tab per tag
 */
public class HomePageFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Static, and replaced on every refreshTabs. It is cleared in onDestroyView so it does not
     * hold an adapter once the view is gone.
     */
    public static HomePagerAdapter pagerAdapter;
    private HomePageIndicator indicator;
    private ViewPager pager;

    private LinearLayout searchLayout;
    private ImageView coachButton;
    private LinearLayout noDataLayout, listLayout;

    private TextView refreshButton;
    private AuthApi tagPresenter;
    /**
     * Tags shown as tabs, index-aligned with fragments once refreshTabs finishes. getPageTitle
     * reads its titles from here by page position.
     */
    private List<TagBean> tags = new ArrayList<>();
    /**
     * Page fragments in tab order. The four instances below are created once per HomePageFragment
     * and reused on every rebuild, so an apply type always maps to the same fragment object.
     */
    private ArrayList<LazyLoadFragment> fragments = new ArrayList<>();
    private RecommendFragment recommendFragment = new RecommendFragment();
    private CourseListFragment listFragment = new CourseListFragment();
    private OrderListFragment specialFragment = new OrderListFragment();
    private ActivityListFragment articleFragment = new ActivityListFragment();
    private UserSession userManager = UserSession.getInstance();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homepage_main, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagPresenter = new AuthApi(this.uiHandler);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before refreshTabs, because it writes to the pager, the indicator
        // and the layouts.
        initViews();
        refreshTabs();
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        // searchLayout is non-null only after initViews, so a show before onActivityCreated skips
        // this check. The flag is cleared before rebuilding, so one set flag causes exactly one
        // rebuild.
        if (searchLayout != null && AppState.prefs.getBoolean("is.refresh.homepage.tag", false)) {
            AppState.prefs.putBoolean("is.refresh.homepage.tag", false);
            refreshTabs();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pagerAdapter = null;
    }

    @Override
    public void onLogout(int entryMode) {
        super.onLogout(entryMode);
        // Reloads the tags after logout. The HOME_TAGS reply then rebuilds the tabs.
        tagPresenter.loadTags(1);
    }

    @Override
    public void processResult(Message msg){
        // Only HOME_TAGS is handled. The progress dialog opened by the refresh button is hidden on
        // both success and failure. Only success rebuilds the tabs, so a failed reload keeps the
        // current ones.
        if(msg.what == RequestCodeA.HOME_TAGS){
            this.hideProgressDialog();
            ApiResult result = (ApiResult)msg.obj;
            if (result.isSuccess()) {
                refreshTabs();
            }
        }
    }

    private void initViews() {
        searchLayout = (LinearLayout) findView(R.id.hp_search_layout);
        coachButton = (ImageView) findView(R.id.coachbtn);
        noDataLayout = (LinearLayout) findView(R.id.noData_layout);
        refreshButton = (TextView) findView(R.id.hp_refresh);

        listLayout = (LinearLayout) findView(R.id.list_layout);
        pager = (ViewPager) findView(R.id.hp_pager);
        indicator = (HomePageIndicator) findView(R.id.indicator);
        searchLayout.setOnClickListener(this);
        coachButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    private void refreshTabs() {
        tags.clear();
        // Tabs follow AppState.tags order. Tags whose apply type is not 11, 5, 7 or 6 add no
        // fragment and are dropped, so tags and fragments pair up by position.
        tags.addAll(AppState.tags);
        fragments.clear();
        if(tags == null || tags.size() == 0){
            // With no tags, the empty-state layout holding the refresh button replaces the pager.
            noDataLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        }else{
            for(int i = 0; i < tags.size(); i ++) {
                TagBean bean = tags.get(i);
                if(bean.getApplyType() == 11) {
                    fragments.add(recommendFragment);
                }else if(bean.getApplyType() == 5){
                    fragments.add(listFragment);
                }else if(bean.getApplyType() == 7){
                    fragments.add(specialFragment);
                }else if(bean.getApplyType() == 6){
                    fragments.add(articleFragment);
                }else{
                    // i-- makes the loop revisit the same index, which now holds the next tag.
                    // Example: apply types [11, 9, 5]. At i=1 the 9 is removed and i drops to 0,
                    // then rises to 1, which now holds 5. The result is tags [11, 5] and fragments
                    // [recommend, list].
                    tags.remove(i--);
                }
            }
            noDataLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }
        // A fresh adapter on every rebuild. Item ids come from the reused fragments' hashCode, so
        // FragmentPagerAdapter finds fragments it already added by those ids instead of calling
        // getItem again.
        pagerAdapter =  new HomePagerAdapter();
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager);
        pagerAdapter.notifyDataSetChanged();
        // Removing the listener first keeps it registered only once, even though refreshTabs runs
        // many times.
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);

        if (fragments.size() > 0) {
            // The listener is added after the adapter is set, so the first page is not refreshed
            // through onPageSelected. Instead it is flagged to refresh on its next onResume.
            fragments.get(0).markNeedsRefresh();
        }
        // Platform staff get no coach button. Everyone else sees it, logged in or not, because
        // onClick handles the login case.
        if(userManager.isPlatformStaff(userManager.getRole())){
            coachButton.setVisibility(View.GONE);
        }else{
            coachButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.hp_search_layout:
                startActivity(new Intent(getActivity(), HPSearchActivity.class));
                break;
            case R.id.coachbtn:
                // Logged-in users open a chat with the coach whose id is stored in prefs under
                // coach.id (0 if absent). Other users are sent to login.
                if(userManager.isLoggedIn()) {
                    userManager.openPeerChat(getActivity(), "", AppState.prefs.getInt("coach.id", 0));
                }else{
                    userManager.goLogin(getActivity());
                }
                break;
            case R.id.hp_refresh:
                // The dialog stays open until the HOME_TAGS reply reaches processResult.
                showWaitProgressDialog();
                tagPresenter.loadTags(1);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // position indexes fragments directly, since refreshTabs aligned tags and fragments.
        // refreshIfNeeded lets the page reload itself; for RecommendFragment this runs
        // autoRefresh.
        final LazyLoadFragment fragment = fragments.get(position);
        if (fragment != null) {
            fragment.refreshIfNeeded();
        }
    }

    /**
     * Adapter of the home pager, one page per tag fragment
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {

        final SparseArray<String> savedTitles = new SparseArray<>();
        final SparseArray<String> titlesByHash = new SparseArray<>();

        public HomePagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int pos) {
            // Called only for a page whose fragment is not yet in the child FragmentManager under
            // this item id.
            return fragments.get(pos);
        }

        @Override
        public long getItemId(int position) {
            return fragments.get(position).hashCode();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // tags holds one tag per page, in page order.
            return tags.get(position%tags.size()).getContent();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object o) {
            // Decides, per fragment, whether the pager keeps or recreates its page after
            // notifyDataSetChanged. With no entry in titlesByHash for the fragment's hash, the
            // page is reported as POSITION_NONE and rebuilt. With an entry, the page stays only if
            // savedTitles holds the same title under that hash. A hash absent from savedTitles
            // keeps its position.
            final int hash = o.hashCode();
            final String titleForHash = titlesByHash.get(hash);
            if (titleForHash == null) return POSITION_NONE;

            String thenTitle;
            final int size = savedTitles.size();
            for (int i = 0; i < size; ++i) {
                final int key = savedTitles.keyAt(i);
                if (key == hash) {
                    thenTitle = savedTitles.get(key);
                    return titleForHash.equals(thenTitle)
                            ? POSITION_UNCHANGED
                            : POSITION_NONE;
                }
            }
            return POSITION_UNCHANGED;
        }
    }
}
