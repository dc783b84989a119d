package com.android.airayi.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.BackendTestBase;
import com.android.airayi.R;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.MainActivity;
import com.android.airayi.ui.view.AYRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The Home tab's pages as a user reads them: each lists its tag's items, pages, and opens them. */
public class HomeTabTest extends BackendTestBase {

    private MainActivity openHome() {
        waitFor(() -> AppState.tags.size() == 4);
        AppState.prefs.putBoolean("is_just_install", false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void openTab(MainActivity main, int index) {
        ViewGroup tabs = main.findViewById(R.id.indicator).findViewById(R.id.ll_parent);
        tabs.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows under the list's headers. */
    static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String rowText(ListView list, int row, int viewId) {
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
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float x = refreshLayout.getWidth() / 2f, y = refreshLayout.getHeight() * 0.9f, step = refreshLayout.getHeight() * 0.2f;
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * step, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y - 4 * step, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void recommendPageShowsTheCarouselAndTheRecommendedItems() {
        long t0 = System.currentTimeMillis();
        MainActivity main = openHome();
        System.out.println("T home " + (System.currentTimeMillis() - t0));
        RecommendFragment recommend = page(main, RecommendFragment.class);
        ListView list = recommend.getView().findViewById(R.id.list);
        ViewGroup banner = recommend.getView().findViewById(R.id.convenientBanner);
        waitFor(() -> rows(list) == 4 && ((ViewPager) banner.getChildAt(0)).getAdapter() != null);
        System.out.println("T list " + (System.currentTimeMillis() - t0));
        assertEquals("如何挑选靠谱的月嫂", rowText(list, 0, R.id.hp_title));
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        tapRow(list, 0);
        Intent intent = started(main);
        assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(281, intent.getIntExtra("intent_key_article_id", 0));

        AYRefreshLayout refresh = recommend.getView().findViewById(R.id.refreshLayout);
        pullUp(refresh, list);
        settleNetwork();
        assertEquals(4, rows(list));
        System.out.println("T end " + (System.currentTimeMillis() - t0));
        assertFalse(refresh.autoLoadMore());
    }
}
