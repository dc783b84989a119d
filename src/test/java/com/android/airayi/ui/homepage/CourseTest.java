/*
 * Drives the course, column and article screens, and the two purchase flows, against the
 * in-process backend from BackendTestBase. Every test logs in with loginAs first. Most tests then
 * open Home with home(), tap an item with tapItem, and build the started activity from the
 * captured intent with Robolectric. Assertions read the rendered views and the backend.store
 * tables, so a test checks what the app sent as well as what it shows. The purchase tests mark an
 * order paid directly in the store, then pause and resume the calling screen so it fetches its
 * state again.
 */
package com.android.airayi.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.airayi.BackendTestBase;
import com.android.airayi.R;
import com.android.airayi.bean.json.HomePageBean;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.MainActivity;
import com.android.airayi.ui.mine.VipActivity;
import com.android.airayi.ui.mine.wallet.DiscountListActivity;
import com.android.airayi.ui.view.AYWebView;
import com.android.airayi.ui.view.CustomJZView;
import com.android.airayi.ui.view.TitleLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Courses, columns and articles as a user opens them from the Home tab; buying them and VIP. */
public class CourseTest extends BackendTestBase {
    /**
     * Phone number of the account that loginAs signs in and that accountByPhone reads back, so the
     * records seeded into it ("Courses") and written by the app ("Columns") belong to the
     * logged-in user.
     */
    private static final String PARENT = "13800000003";

    /**
     * Waits until AppState.tags holds four entries, one for each tab index 0–3 that tapItem may
     * click. The flag is cleared before the activity is built so MainActivity already sees it
     * during setup(), which runs create, start and resume.
     */
    private MainActivity home() {
        waitFor(() -> AppState.tags.size() == 4);
        AppState.prefs.putBoolean("is_just_install", false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Searches breadth-first: each visited fragment's children are appended to the same list, so
     * pages nested in child fragment managers are reached. Home's pages and the pager pages of
     * SpecialDetailActivity are both found this way. The first match in that order is returned.
     */
    private static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        // The Home tab's pages sit in its own child fragment manager.
        List<Fragment> fragments = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        // An index loop is needed because the list grows while it is walked; an iterator over an
        // ArrayList would throw ConcurrentModificationException after addAll.
        for (int i = 0; i < fragments.size(); i++) {
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
            if (type.isInstance(fragments.get(i))) {
                return type.cast(fragments.get(i));
            }
        }
        // No fragment of the type anywhere in the tree fails the test here rather than returning
        // null.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the Home list item of this content type and id, on the page of the given tab. */
    private static Intent tapItem(MainActivity main, int tab, Class<? extends Fragment> page, int type, int id) {
        // The tab strip's buttons are the children of ll_parent, so tab is a child index. Idling
        // the main looper lets the tapped tab attach its page before fragment() looks for it.
        ViewGroup tabs = main.findViewById(R.id.indicator).findViewById(R.id.ll_parent);
        tabs.getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = fragment(main, page).getView().findViewById(R.id.list);
        // The page loads its items asynchronously, so the item is waited for before its position
        // is taken.
        waitFor(() -> position(list, type, id) >= 0);
        int position = position(list, type, id);
        // The row view is built fresh from the adapter and the position is passed as both position
        // and id. The started activity is then read from the shadow, which returns null if the tap
        // started nothing.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Only positions between the headers and the footers are scanned, since only those items are
     * cast to HomePageBean. For example, with 1 header, 5 items and 1 footer the count is 7, and i
     * runs from 1 to 5. Returns -1 when no item matches both type and id.
     */
    private static int position(ListView list, int type, int id) {
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            HomePageBean bean = (HomePageBean) list.getItemAtPosition(i);
            if (bean.getContentType() == type && bean.getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Casts to TextView, so an id that names another kind of view throws ClassCastException
     * instead of failing an assertion.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the most recent PopupWindow shown anywhere in the application, not one tied to an
     * activity, so each popup must be opened just before it is read.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A comment another user left earlier. */
    private static void commentBy(int userId, int contentId, int contentType, String text) {
        // Inserts straight into the store's "comments" table, bypassing the app. The row is keyed
        // by content id and content type; the Id comes from the store's own counter and the
        // creation time is fixed.
        JSONObject comment = new JSONObject();
        comment.put("Id", backend.store.nextId());
        comment.put("CId", contentId);
        comment.put("CType", contentType);
        comment.put("UserId", userId);
        comment.put("Content", text);
        comment.put("CreateTime", 1704067200L);
        backend.store.table("comments").add(comment);
    }

    @Test
    public void aCourseOpensPlaysTakesOnePraiseAndShowsAPostedComment() {
        // This seeded comment is the single row the comment list waits for below.
        commentBy(104, 204, 1, "讲得很清楚");
        loginAs(PARENT);
        // Tab 1 is the course page; content type 1 with id 204 opens CourseDetailActivity.
        Intent intent = tapItem(home(), 1, CourseListFragment.class, 1, 204);
        ActivityController<CourseDetailActivity> controller = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup();
        CourseDetailActivity course = controller.get();
        ListView comments = course.findViewById(R.id.hp_course_list);
        // The count of 1 proves the other user's seeded comment was fetched before any text is
        // checked.
        waitFor(() -> comments.getAdapter().getCount() == 1);
        assertEquals("辅食添加指南", text(course, R.id.hp_course_title));
        assertEquals("六个月起的辅食怎么做", text(course, R.id.course_introduction));
        assertEquals("免费", text(course, R.id.hp_course_price));
        assertEquals("张老师", text(course, R.id.hp_creater_name));
        assertEquals("讲得很清楚", text(comments.getAdapter().getView(0, null, comments), R.id.course_comment_content));

        // Starting playback hides the top cover view and shows the player with the course's video
        // URL.
        course.findViewById(R.id.iv_start).performClick();
        CustomJZView player = course.findViewById(R.id.jz_video);
        waitFor(() -> player.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, course.findViewById(R.id.rl_top_view).getVisibility());
        assertEquals("https://video.example/course204.mp4", player.getCurrentUrl().toString());

        // The count before this user likes the course.
        assertEquals("2", text(course, R.id.praise_text));
        // Another user likes the course meanwhile: the reply to this like fetches the count anew.
        JSONObject other = new JSONObject();
        other.put("UserId", 104);
        other.put("MasterId", 204);
        other.put("MasterType", 1);
        backend.store.table("praises").add(other);
        // The tap raises the shown count to 3 at once and makes both praise views unclickable. The
        // later 4 comes from the refetch, which now includes the row added above. The table then
        // holds 2 rows: that row and this user's like.
        course.findViewById(R.id.praise_img).performClick();
        assertEquals("3", text(course, R.id.praise_text));
        assertFalse(course.findViewById(R.id.praise_img).isClickable());
        assertFalse(course.findViewById(R.id.praise_text).isClickable());
        waitFor(() -> "4".equals(text(course, R.id.praise_text)));
        assertEquals(2, backend.store.table("praises").size());
        // Pausing and resuming makes the screen fetch again. The count stays 4 and the views stay
        // unclickable, so the user's like is not counted twice.
        controller.pause().resume();
        waitFor(() -> !course.findViewById(R.id.praise_text).isClickable());
        assertEquals("4", text(course, R.id.praise_text));

        // An empty comment is not sent; a written one is stored and shows at the top.
        course.findViewById(R.id.course_comment_img).performClick();
        // Sending with an empty box; after the network settles only the seeded comment is in the
        // table.
        popup().getContentView().findViewById(R.id.comment_btn).performClick();
        settleNetwork();
        assertEquals(1, backend.store.table("comments").size());
        course.findViewById(R.id.course_comment_img).performClick();
        View box = popup().getContentView();
        ((EditText) box.findViewById(R.id.comment_text)).setText("  收藏了，很实用  ");
        box.findViewById(R.id.comment_btn).performClick();
        waitFor(() -> comments.getAdapter().getCount() == 2);
        assertEquals("收藏了，很实用", text(comments.getAdapter().getView(0, null, comments), R.id.course_comment_content));
        assertEquals("李妈妈", text(comments.getAdapter().getView(0, null, comments), R.id.course_comment_name));
        controller.pause().stop().destroy();
    }

    @Test
    public void aCourseTheUserHasNotBoughtOffersVipInsteadOfPlaying() {
        loginAs(PARENT);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class);
        intent.putExtra("intent_key_course_id", 203);
        CourseDetailActivity course = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        waitFor(() -> "新生儿洗澡与抚触".equals(text(course, R.id.hp_course_title)));
        assertEquals(View.VISIBLE, course.findViewById(R.id.course_bottom_layout).getVisibility());
        course.findViewById(R.id.iv_start).performClick();
        // Both conditions are needed because the latest dialog may be a different one; only the
        // dialog holding notvip_share counts.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.notvip_share) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The player stays hidden, so the tap did not start playback.
        assertEquals(View.GONE, course.findViewById(R.id.jz_video).getVisibility());
    }

    @Test
    public void aColumnListsItsChaptersPlaysATappedOneAndIsJoined() {
        // A comment from another user on column 301, content type 2, which the comments page must
        // list.
        commentBy(104, 301, 2, "期待更新");
        // Course 201, the column's first, was watched to 30 s before.
        JSONObject watched = new JSONObject();
        watched.put("Id", 201);
        watched.put("PosLocation", 30000L);
        watched.put("VideoLength", 600000L);
        // A watch record in the account: course 201 at position 30000 of length 600000. The
        // position is later expected as the player's seekToInAdvance.
        JSONArray records = new JSONArray();
        records.add(watched);
        backend.store.accountByPhone(PARENT).put("Courses", records);
        loginAs(PARENT);
        // Content type 2 with id 301 on the course tab opens SpecialDetailActivity.
        Intent intent = tapItem(home(), 1, CourseListFragment.class, 2, 301);
        ActivityController<SpecialDetailActivity> controller = Robolectric.buildActivity(SpecialDetailActivity.class, intent).setup();
        SpecialDetailActivity column = controller.get();
        ExpandableListView chapters = column.findViewById(R.id.course_section_list);
        // Two chapter groups; the first group's first course is 201 and the second's is 204.
        waitFor(() -> chapters.getExpandableListAdapter().getGroupCount() == 2);
        SpecialCreatorFragment intro = fragment(column, SpecialCreatorFragment.class);
        assertEquals("平台老师", text(intro.getView(), R.id.hp_creater_name));
        assertEquals("零到三岁的养育", text(intro.getView(), R.id.special_introduction));

        ((android.support.v4.view.ViewPager) column.findViewById(R.id.course_pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView comments = fragment(column, SpecialCommentFragment.class).getView().findViewById(R.id.special_comment_list);
        // Footers are left out of the count, so 1 means exactly the seeded comment.
        waitFor(() -> comments.getCount() - comments.getFooterViewsCount() == 1);
        assertEquals("期待更新", text(comments.getAdapter().getView(0, null, comments), R.id.course_comment_content));

        // Builds the first child of the second group, which is course 204, and clicks it.
        View second = chapters.getExpandableListAdapter().getChildView(1, 0, false, null, chapters);
        assertEquals("辅食添加指南", text(second, R.id.course_title));
        second.performClick();
        CustomJZView player = column.findViewById(R.id.jz_video);
        waitFor(() -> player.getVisibility() == View.VISIBLE);
        assertEquals("https://video.example/course204.mp4", player.getCurrentUrl().toString());
        // Playing a chapter also updates currentCourse on the activity.
        assertEquals(204, column.currentCourse.getContentId());
        // Back to the first chapter: it resumes where it was left.
        chapters.getExpandableListAdapter().getChildView(0, 0, false, null, chapters).performClick();
        waitFor(() -> "https://video.example/course201.mp4".equals(player.getCurrentUrl().toString()));
        // The stored position is handed to the player unchanged, so the course resumes at the
        // recorded point.
        assertEquals(30000L, player.seekToInAdvance);

        View join = column.findViewById(R.id.join_special_btn);
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        // The join button hides once joining succeeds; the account's "Columns" then holds column
        // 301 first.
        waitFor(() -> join.getVisibility() == View.GONE);
        JSONArray joined = backend.store.accountByPhone(PARENT).getJSONArray("Columns");
        assertEquals(301, joined.getJSONObject(0).getIntValue("Id"));
        controller.pause().stop().destroy();
    }

    @Test
    public void anArticleOpensItsPageAndAsksForItsShareLink() {
        loginAs(PARENT);
        // Tab 0 is the Recommend page; content type 7 with id 281 opens ArticleDetailActivity.
        Intent intent = tapItem(home(), 0, RecommendFragment.class, 7, 281);
        ArticleDetailActivity article = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        AYWebView web = article.findViewById(R.id.article_webview);
        android.webkit.WebView page = (android.webkit.WebView) web.getView();
        waitFor(() -> "https://m.example/article/281.html".equals(shadowOf(page).getLastLoadedUrl()));
        assertEquals("文章", ((TitleLayout) article.findViewById(R.id.title_layout)).getTitleTextView().getText().toString());

        ((ArticleDetailActivity.ArticleJsBridge) shadowOf(page).getJavascriptInterface("android")).androidShare();
        waitFor(() -> popup() != null && popup().isShowing());
        assertNotNull(popup().getContentView().findViewById(R.id.share_wechat_friend));
        List<JSONObject> shares = backend.store.table("shares");
        assertEquals(1, shares.size());
        // The share row is stored with CType 10, not the list's content type 7.
        assertEquals(281, shares.get(0).getIntValue("CId"));
        assertEquals(10, shares.get(0).getIntValue("CType"));
    }

    @Test
    public void buyingAColumnWithACouponStaysUnpaidUntilMarkedPaid() {
        loginAs(PARENT);
        Intent intent = tapItem(home(), 1, CourseListFragment.class, 2, 302);
        ActivityController<SpecialDetailActivity> controller = Robolectric.buildActivity(SpecialDetailActivity.class, intent).setup();
        SpecialDetailActivity column = controller.get();
        View buyBar = column.findViewById(R.id.special_bottom_layout);
        // Waits for the title in the intro fragment, which shows that the column's data arrived.
        waitFor(() -> "月嫂上岗必修专栏".equals(text(fragment(column, SpecialCreatorFragment.class).getView(), R.id.special_title)));
        // The buy bar is visible because the column is not yet paid for.
        assertEquals(View.VISIBLE, buyBar.getVisibility());

        column.findViewById(R.id.pay_special_btn).performClick();
        // The column starts HPBuyActivity for a result. Pausing the column marks it as in the
        // background, so the later resume makes it fetch again.
        ShadowActivity.IntentForResult started = shadowOf(column).getNextStartedActivityForResult();
        controller.pause();
        HPBuyActivity buy = Robolectric.buildActivity(HPBuyActivity.class, started.intent).setup().get();
        // The buy screen counts one usable coupon; the total before a discount is 99.
        waitFor(() -> "1张可用".equals(text(buy, R.id.discount_count)));
        assertEquals("￥99.0", text(buy, R.id.totlecost));

        buy.findViewById(R.id.discount_layout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(buy).getNextStartedActivityForResult();
        DiscountListActivity coupons = Robolectric.buildActivity(DiscountListActivity.class, pick.intent).setup().get();
        ListView list = coupons.findViewById(R.id.discountlistview);
        assertEquals("专栏优惠券", text(list.getAdapter().getView(0, null, list), R.id.discount_type));
        // Tapping the first coupon finishes the list with a result. Activities built separately
        // are not linked, so receiveResult hands that result to the buy screen by hand.
        list.performItemClick(null, 0, 0);
        assertTrue(coupons.isFinishing());
        shadowOf(buy).receiveResult(pick.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("-￥20.0", text(buy, R.id.discount_cost));
        // 99 minus the 20 coupon gives the 79 total.
        assertEquals("￥79.0", text(buy, R.id.totlecost));

        // From the balance: unpaid. By WeChat: an order to pay, still unpaid.
        buy.findViewById(R.id.confirm_buy).performClick();
        // Paying from the balance shows the unfinished-payment toast and still stores a purchase
        // row. That is why the table reaches 2 after the WeChat attempt.
        popup().getContentView().findViewById(R.id.app_pay).performClick();
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        buy.findViewById(R.id.confirm_buy).performClick();
        popup().getContentView().findViewById(R.id.wx_pay).performClick();
        waitFor(() -> backend.store.table("purchases").size() == 2);
        assertFalse(buy.isFinishing());
        // The WeChat order is the second row; it carries the coupon id 503, the discounted amount
        // 79 and Paid false.
        JSONObject order = backend.store.table("purchases").get(1);
        assertEquals("wxpay", order.getString("PayType"));
        assertEquals(302, order.getIntValue("ContentId"));
        assertEquals(503, order.getIntValue("CouponId"));
        assertEquals(79, order.getBigDecimal("Amount").intValue());
        assertFalse(order.getBooleanValue("Paid"));

        // Resuming while the order is unpaid leaves the buy bar shown.
        controller.resume();
        settleNetwork();
        assertEquals(View.VISIBLE, buyBar.getVisibility());

        // The order is marked paid in the store directly; the next pause and resume refetch the
        // column, which hides the buy bar and shows the join button.
        order.put("Paid", true);
        controller.pause().resume();
        waitFor(() -> buyBar.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, column.findViewById(R.id.join_special_btn).getVisibility());
    }

    @Test
    public void vipFromMineStaysUnpaidUntilMarkedPaid() {
        loginAs(PARENT);
        // The controller is kept so MainActivity can be paused while VipActivity is in front and
        // resumed afterwards.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.bnt_mine).performClick();
        settleNetwork();
        View vipEnd = main.findViewById(R.id.vip_enddate);
        // The VIP end date is invisible while the account is not VIP.
        assertEquals(View.INVISIBLE, vipEnd.getVisibility());

        main.findViewById(R.id.mine_vip).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        controller.pause();
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, started.intent).setup().get();
        vip.findViewById(R.id.confirm_buy).performClick();
        popup().getContentView().findViewById(R.id.wx_pay).performClick();
        // A WeChat VIP order is stored as a purchase with content type 5 and amount 298, unpaid,
        // and the VIP screen stays open.
        waitFor(() -> backend.store.table("purchases").size() == 1);
        JSONObject order = backend.store.table("purchases").get(0);
        assertEquals(5, order.getIntValue("ContentType"));
        assertEquals(298, order.getBigDecimal("Amount").intValue());
        assertFalse(vip.isFinishing());

        // Resuming with the order still unpaid keeps the end date hidden.
        controller.resume();
        settleNetwork();
        assertEquals(View.INVISIBLE, vipEnd.getVisibility());

        // Once the order is marked paid, the next resume shows the end date and stores the VIP
        // flag in prefs.
        order.put("Paid", true);
        controller.pause().resume();
        waitFor(() -> vipEnd.getVisibility() == View.VISIBLE);
        assertTrue(AppState.prefs.get("login.isvip", false));
    }
}
