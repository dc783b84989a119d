/*
 * Checks each page of the Home tab against data served by the test backend. A test finds the page
 * in MainActivity's fragment tree, waits until its list reaches an expected row count, and taps
 * rows or header cells to capture the intent they start. It then pulls the list up to page through
 * it. The row helpers count from the first data row, skipping headers and footers, so row 0 means
 * the same thing on every page. Where a page needs user data, the test first creates it through
 * the app's own API classes after loginAs and waits for the store table before opening Home.
 */
package com.android.airayi.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.BackendTestBase;
import com.android.airayi.R;
import com.android.airayi.api.ActivityApi;
import com.android.airayi.api.OrderRequest;
import com.android.airayi.bean.ReleaseActivityBean;
import com.android.airayi.bean.json.HomePageBean;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.MainActivity;
import com.android.airayi.ui.view.AYRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The Home tab's pages as a user reads them: each lists its tag's items, pages, and opens them. */
public class HomeTabTest extends BackendTestBase {

    /**
     * Home needs the four tags its tab indices 0–3 stand for. The flag is set before the activity
     * is built so setup() already sees it.
     */
    private MainActivity openHome() {
        waitFor(() -> AppState.tags.size() == 4);
        AppState.prefs.putBoolean("is_just_install", false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Walks fragments level by level, adding each one's child fragments to the list being walked,
     * so pages held by Home's child fragment manager are found. The index loop keeps working while
     * the list grows.
     */
    private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        // The Home tab's pages sit in its own child fragment manager.
        List<Fragment> fragments = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
            if (type.isInstance(fragments.get(i))) {
                return type.cast(fragments.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Clicks the tab at this child index of the indicator, then idles the main looper so the tab's
     * page is attached before a test looks it up.
     */
    private static void openTab(MainActivity main, int index) {
        ViewGroup tabs = main.findViewById(R.id.indicator).findViewById(R.id.ll_parent);
        tabs.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows under the list's headers. */
    static int rows(ListView list) {
        // For example, 1 header, 5 items and 1 footer give a count of 7, and 7 − 1 − 1 = 5 rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String rowText(ListView list, int row, int viewId) {
        // Converts a data row to an adapter position. A fresh view is built with no convertView,
        // so reading it does not depend on what is laid out on screen.
        int position = row + list.getHeaderViewsCount();
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    static void tapRow(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The user scrolls the list to its end, then drags it up over most of its height. */
    static void pullUp(View refreshLayout, ListView list) {
        // The list is first brought to its end by selection and then by scrolling a quarter of its
        // height at a time. The loop stops when it can scroll no further, capped at 20 steps so a
        // list that never reaches its end cannot loop forever.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < 20 && list.canScrollVertically(1); i++) {
            list.scrollListBy(list.getHeight() / 4);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        long t = SystemClock.uptimeMillis();
        // The drag starts at 90% of the layout's height. Four moves of 20% each end at 0.9h − 0.8h
        // = 0.1h, an upward drag over 80% of the height, with events 10 ms apart and the lift at
        // 50 ms.
        float x = refreshLayout.getWidth() / 2f, y = refreshLayout.getHeight() * 0.9f, step = refreshLayout.getHeight() * 0.2f;
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * step, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y - 4 * step, 0));
        // Idling runs whatever load the drag started; the callers then wait for new rows or settle
        // the network.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    /** The sub-tag's cell of the grid in the list's header, tapped. */
    static void tapGridCell(ListView list, int gridId, int cell) {
        // Adapter position 0 is taken to be the header holding the grid. The cell's view is built
        // on its own, so the tap reaches only the cell view's own click listener, not the grid's
        // item listener.
        GridView grid = list.getAdapter().getView(0, null, list).findViewById(gridId);
        grid.getAdapter().getView(cell, null, grid).performClick();
    }

    static ListView pageList(Fragment fragment) {
        return fragment.getView().findViewById(R.id.list);
    }

    /** A user publishes an activity through the app's call (the create screen is another job). */
    static void publishActivity(String title, String city, int cityCode) {
        // The table size is read first so the wait below ends when exactly this one activity has
        // been stored.
        int before = backend.store.table("activities").size();
        ReleaseActivityBean bean = new ReleaseActivityBean();
        bean.tagId = 61;
        bean.activityTitle = title;
        bean.activityCity = city;
        bean.cityCode = cityCode;
        bean.activityAddress = "会议室";
        // Times are in seconds: the start is one day (86400 s) from now and the end two hours
        // (7200 s) after the start.
        bean.startTime = System.currentTimeMillis() / 1000 + 86400;
        bean.endTime = bean.startTime + 7200;
        new ActivityApi(null).publishActivity(bean);
        waitFor(() -> backend.store.table("activities").size() == before + 1);
    }

    @Test
    public void recommendPageShowsTheCarouselAndTheRecommendedItems() {
        MainActivity main = openHome();
        RecommendFragment recommend = page(main, RecommendFragment.class);
        ListView list = recommend.getView().findViewById(R.id.list);
        ViewGroup banner = recommend.getView().findViewById(R.id.convenientBanner);
        // The banner's first child is its ViewPager; its adapter is waited for along with the four
        // rows, since the two load separately.
        waitFor(() -> rows(list) == 4 && ((ViewPager) banner.getChildAt(0)).getAdapter() != null);
        assertEquals("如何挑选靠谱的月嫂", rowText(list, 0, R.id.hp_title));
        ViewPager carousel = (ViewPager) banner.getChildAt(0);
        assertEquals(2, carousel.getAdapter().getCount());
        // The carousel's first page opens course 202.
        carousel.getChildAt(0).performClick();
        Intent fromCarousel = started(main);
        assertEquals(CourseDetailActivity.class.getName(), fromCarousel.getComponent().getClassName());
        assertEquals(202, fromCarousel.getIntExtra("intent_key_course_id", 0));

        tapRow(list, 0);
        Intent intent = started(main);
        assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(281, intent.getIntExtra("intent_key_article_id", 0));

        AYRefreshLayout refresh = recommend.getView().findViewById(R.id.refreshLayout);
        // A pull-up after the last item adds no rows and leaves autoLoadMore false, which shows
        // the page stopped loading.
        pullUp(refresh, list);
        settleNetwork();
        assertEquals(4, rows(list));
        assertFalse(refresh.autoLoadMore());
    }

    @Test
    public void coursePageLoadsItsSecondPageAndStopsAtAnEmptyOne() {
        MainActivity main = openHome();
        openTab(main, 1);
        CourseListFragment courses = page(main, CourseListFragment.class);
        ListView list = courses.getView().findViewById(R.id.list);
        AYRefreshLayout refresh = courses.getView().findViewById(R.id.refreshLayout);
        // The first page holds 5 rows; the pull-up brings 3 more for 8, and the next pull-up
        // brings none.
        waitFor(() -> rows(list) == 5);
        assertEquals("月嫂上岗必修专栏", rowText(list, 0, R.id.hp_title));

        pullUp(refresh, list);
        waitFor(() -> rows(list) == 8);
        assertEquals("新手妈妈必修课", rowText(list, 7, R.id.hp_title));
        pullUp(refresh, list);
        settleNetwork();
        assertEquals(8, rows(list));
        assertFalse(refresh.autoLoadMore());

        tapRow(list, 7);
        Intent intent = started(main);
        assertEquals(CourseDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(201, intent.getIntExtra("intent_key_course_id", 0));
    }

    @Test
    public void orderPageListsThePostedOrdersAndOpensOne() {
        // The orders are created one at a time, each waited for, so store row 0 is the first order
        // created. The list shows the later order first.
        loginAs("13800000003");
        OrderRequest orders = new OrderRequest(null);
        orders.createYuesaoOrder(1767225600L, "上海市", "浦东新区", 310100, 12000, new Integer[0], "");
        waitFor(() -> backend.store.table("orders").size() == 1);
        orders.createHousekeeperOrder("北京市", "朝阳区", 110100, 6000, new Integer[0], "");
        waitFor(() -> backend.store.table("orders").size() == 2);

        MainActivity main = openHome();
        openTab(main, 2);
        OrderListFragment fragment = page(main, OrderListFragment.class);
        ListView list = fragment.getView().findViewById(R.id.list);
        AYRefreshLayout refresh = fragment.getView().findViewById(R.id.refreshLayout);
        waitFor(() -> rows(list) == 2);
        // Each kind of order shows its city in a different view, so each row is read through its
        // own view id.
        assertEquals("北京市", rowText(list, 0, R.id.order_lili_city));
        assertEquals("上海市", rowText(list, 1, R.id.order_con_city));
        pullUp(refresh, list);
        settleNetwork();
        assertEquals(2, rows(list));
        assertFalse(refresh.autoLoadMore());

        tapRow(list, 1);
        Intent intent = started(main);
        assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Row 1 is the earlier order, store row 0, and its id travels in the "intent_order_id_key"
        // extra.
        assertEquals(backend.store.table("orders").get(0).getIntValue("Id"), intent.getIntExtra("intent_order_id_key", 0));
    }

    @Test
    public void activityPageListsThePublishedActivitiesAndOpensOne() {
        // A different account from the order test publishes the activity.
        loginAs("13800000004");
        publishActivity("亲子读书会", "北京市", 110100);

        MainActivity main = openHome();
        openTab(main, 3);
        ActivityListFragment fragment = page(main, ActivityListFragment.class);
        ListView list = fragment.getView().findViewById(R.id.list);
        AYRefreshLayout refresh = fragment.getView().findViewById(R.id.refreshLayout);
        waitFor(() -> rows(list) == 1);
        assertEquals("亲子读书会", rowText(list, 0, R.id.activity_title));
        pullUp(refresh, list);
        settleNetwork();
        assertEquals(1, rows(list));
        assertFalse(refresh.autoLoadMore());

        tapRow(list, 0);
        Intent intent = started(main);
        // An activity row opens ActivityDetailWebviewActivity with the activity's store id in the
        // extra.
        assertEquals(ActivityDetailWebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(backend.store.table("activities").get(0).getIntValue("Id"), intent.getIntExtra("intent_activity_id_key", 0));
    }

    @Test
    public void aSubTagOfTheGridOpensItsList() {
        MainActivity main = openHome();
        openTab(main, 1);
        CourseListFragment courses = page(main, CourseListFragment.class);
        // Cell 0 of the course grid opens HPSecondListActivity, whose current pager tab shows 3
        // courses.
        tapGridCell(pageList(courses), R.id.course_gridview, 0);
        Intent intent = started(main);
        assertEquals(HPSecondListActivity.class.getName(), intent.getComponent().getClassName());

        HPSecondListActivity second = Robolectric.buildActivity(HPSecondListActivity.class, intent).setup().get();
        ViewPager pager = second.findViewById(R.id.second_list_pager);
        assertEquals("月嫂课程", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        // The current page's fragment is read back from the pager adapter to reach its list.
        Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        ListView list = shown.getView().findViewById(R.id.list);
        waitFor(() -> rows(list) == 3);
        assertEquals("月嫂上岗必修专栏", rowText(list, 0, R.id.hp_title));
        assertEquals("月嫂基础护理", rowText(list, 2, R.id.hp_title));
    }

    @Test
    public void theEnterpriseSubTagListsItsRequiredAndRebroadcastCourses() {
        MainActivity main = openHome();
        openTab(main, 1);
        // Cell 2 of the course grid opens HPEnterCourseActivity, whose pager holds two lists, each
        // checked for its single course.
        tapGridCell(pageList(page(main, CourseListFragment.class)), R.id.course_gridview, 2);
        Intent intent = started(main);
        assertEquals(HPEnterCourseActivity.class.getName(), intent.getComponent().getClassName());

        HPEnterCourseActivity enter = Robolectric.buildActivity(HPEnterCourseActivity.class, intent).setup().get();
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) enter.findViewById(R.id.course_pager)).getAdapter();
        ListView required = pageList(tabs.getItem(0));
        ListView rebroadcast = pageList(tabs.getItem(1));
        waitFor(() -> rows(required) == 1 && rows(rebroadcast) == 1);
        assertEquals("家政服务规范", rowText(required, 0, R.id.hp_title));
        assertEquals("金牌月嫂经验分享", rowText(rebroadcast, 0, R.id.hp_title));
    }

    @Test
    public void theCitySubTagListsTheActivitiesOfThePickedCity() {
        loginAs("13800000004");
        // One activity in each of two cities, so picking a city must filter out the other one.
        publishActivity("北京亲子读书会", "北京市", 110100);
        publishActivity("上海育儿沙龙", "上海市", 310100);
        MainActivity main = openHome();
        openTab(main, 3);
        tapGridCell(pageList(page(main, ActivityListFragment.class)), R.id.activity_gridview, 0);
        Intent intent = started(main);
        assertEquals(HPActivitySecondActivity.class.getName(), intent.getComponent().getClassName());

        // Locating finds nothing here, so the user picks the city.
        HPActivitySecondActivity city = Robolectric.buildActivity(HPActivitySecondActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        city.findViewById(R.id.select_city_layout).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Province row 1, then its city row 0, selects the city whose one activity is then listed.
        tapRow(picker.findViewById(R.id.province_listview), 1);
        tapRow(picker.findViewById(R.id.city_listview), 0);
        ListView list = city.findViewById(R.id.list);
        waitFor(() -> rows(list) == 1);
        assertEquals("上海育儿沙龙", rowText(list, 0, R.id.activity_title));
        assertEquals("上海市-上海市", ((TextView) city.findViewById(R.id.activity_city)).getText().toString());

        // Another sub-tag of the activity tab lists its activities on the same screen, a page at a
        // time: the first pull-up brings page 2.
        for (int i = 0; i < 4; i++) {
            // With these four, the store holds six activities. The kind list shows 5 on its first
            // page and the sixth after one pull-up.
            publishActivity("亲子读书会" + i, "北京市", 110100);
        }
        tapGridCell(pageList(page(main, ActivityListFragment.class)), R.id.activity_gridview, 1);
        intent = started(main);
        assertEquals(HPActivitySecondActivity.class.getName(), intent.getComponent().getClassName());
        HPActivitySecondActivity kind = Robolectric.buildActivity(HPActivitySecondActivity.class, intent).setup().get();
        ListView kindList = kind.findViewById(R.id.list);
        waitFor(() -> rows(kindList) == 5);
        assertEquals("亲子活动", ((TextView) kind.findViewById(R.id.text_title_content)).getText().toString());
        pullUp(kind.findViewById(R.id.refreshLayout), kindList);
        waitFor(() -> rows(kindList) == 6);
    }

    @Test
    public void searchListsTheMatchingContentOfEachKindAndRefusesAnEmptyKeyword() {
        loginAs("13800000003");
        // The order's note and the activity's title both contain the keyword, so each kind of
        // content has something to match.
        new OrderRequest(null).createHousekeeperOrder("北京市", "朝阳区", 110100, 6000, new Integer[0], "会带孩子，懂育儿");
        waitFor(() -> backend.store.table("orders").size() == 1);
        publishActivity("育儿沙龙", "北京市", 110100);
        MainActivity main = openHome();
        main.findViewById(R.id.hp_search_layout).performClick();
        Intent intent = started(main);
        assertEquals(HPSearchActivity.class.getName(), intent.getComponent().getClassName());

        HPSearchActivity search = Robolectric.buildActivity(HPSearchActivity.class, intent).setup().get();
        EditText keyword = search.findViewById(R.id.hp_search_text);
        ListView list = search.findViewById(R.id.list);
        // A keyword of spaces only is refused with a toast and sends nothing that fills the list.
        keyword.setText("  ");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settleNetwork();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(list));

        keyword.setText("育儿");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Five results spanning content types 1 to 4 show the search covers every kind. The
        // no-data view stays hidden.
        waitFor(() -> rows(list) == 5);
        Set<Integer> kinds = new HashSet<>();
        for (int i = 0; i < rows(list); i++) {
            kinds.add(((HomePageBean) list.getAdapter().getItem(i)).getContentType());
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4)), kinds);
        assertEquals(View.GONE, search.findViewById(R.id.ll_no_data).getVisibility());
    }

    @Test
    public void bothRankingsListAndPage() {
        MainActivity main = openHome();
        openTab(main, 2);
        ListView orders = pageList(page(main, OrderListFragment.class));
        // Position 0 of the order list is its header, which holds the images for both rankings.
        View header = orders.getAdapter().getView(0, null, orders);
        int[] images = {R.id.ayi_rank_img, R.id.organ_rank_img};
        String[] firsts = {"王阿姨", "好帮手家政"};
        for (int i = 0; i < 2; i++) {
            header.findViewById(images[i]).performClick();
            // Each ranking lists 5 on its first page, 6 after one pull-up, and nothing more after
            // a second.
            RankActivity rank = Robolectric.buildActivity(RankActivity.class, started(main)).setup().get();
            ListView list = rank.findViewById(R.id.list);
            AYRefreshLayout refresh = rank.findViewById(R.id.refreshLayout);
            waitFor(() -> rows(list) == 5);
            assertEquals(firsts[i], rowText(list, 0, R.id.rank_name));
            pullUp(refresh, list);
            waitFor(() -> rows(list) == 6);
            pullUp(refresh, list);
            settleNetwork();
            assertEquals(6, rows(list));
            assertFalse(refresh.autoLoadMore());
        }
    }
}
