/*
 * Drives the remaining Mine-tab entries (courses and columns, learning invites, credit check,
 * about us, insurance and the schedule) and checks both what each screen shows and what reached
 * backend.store. Screens are walked with the base class's next helpers. waitFor polls for
 * asynchronous replies, and settleNetwork lets outstanding calls finish before a count or an empty
 * table is trusted. Helpers at the end find views without known ids: the date picker's confirm
 * button by its text, and each tab's list through its fragment's view.
 */
package com.android.airayi.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.ui.MainActivity;
import com.android.airayi.ui.view.FragmentTabAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** My courses, learning invites, credit check, about us, insurance and the schedule. */
public class MineServicesTest extends MineTabTestBase {

    @Test
    public void myCoursesAndMyColumnsListInTheirTabs() {
        MainActivity main = openMineTab("13800000002");
        main.findViewById(R.id.mine_course).performClick();
        CourseListActivity courses = next(main, CourseListActivity.class);
        ViewPager pager = courses.findViewById(R.id.activity_pager);
        FragmentTabAdapter tabs = (FragmentTabAdapter) pager.getAdapter();
        // Each ViewPager page is a fragment from FragmentTabAdapter, and its list is taken from
        // that fragment's own view.
        assertEquals("课程", tabs.getPageTitle(0));
        assertEquals("专栏", tabs.getPageTitle(1));
        final ListView courseList = list(tabs.getItem(0));
        final ListView columnList = list(tabs.getItem(1));
        waitFor(() -> courseList.getAdapter().getCount() == 1 && columnList.getAdapter().getCount() == 1);
        // Once both lists have one row, pending calls are let finish and the count is checked
        // again, so a late reply that added rows would fail the test.
        settleNetwork();

        assertEquals(1, courseList.getAdapter().getCount());
        assertEquals("新手妈妈必修课", title(courseList));
        assertEquals("育儿专栏", title(columnList));
    }

    @Test
    public void theShareLinkIsMadeAndTheInviteListShowsTheInvited() {
        MainActivity main = openMineTab("13800000002");
        main.findViewById(R.id.mine_learn).performClick();
        LearnActivity learn = next(main, LearnActivity.class);

        learn.findViewById(R.id.quick_invite_btn).performClick();
        // Clicking invite makes the app record a share; the wait ends once backend.store holds it.
        waitFor(() -> backend.store.table("shares").size() == 1);
        settleNetwork();
        JSONObject share = backend.store.table("shares").get(0);
        // UserId 102 is the logged-in account.
        assertEquals(102, share.getIntValue("UserId"));
        assertEquals(5, share.getIntValue("CType"));
        // The share panel is a popup window, and the latest one the app opened must be showing.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        learn.findViewById(R.id.myinvite_btn).performClick();
        LearnMyInviteListActivity invites = next(learn, LearnMyInviteListActivity.class);
        final ListView list = invites.findViewById(R.id.invitelistview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("赵妈妈", ((TextView) row(list, 0).findViewById(R.id.learn_name)).getText().toString());
    }

    @Test
    public void creditCheckGivesTheResultScreen() {
        CreditInquiryActivity form = openCreditCheck();
        fillCredit(form, "王芳", "13912345678", "11010519491231002X");
        // waitForNext is used here because a late reply from an earlier screen can start another
        // activity first.
        CreditInquiryResultActivity result = waitForNext(form, CreditInquiryResultActivity.class);

        assertEquals("身份证审核正常", text(result, R.id.credit_cardauth_text));
        assertEquals("信用正常", text(result, R.id.credit_text));
        assertEquals("手机号码正常", text(result, R.id.credit_mobile_text));
        assertEquals("11010519491231002X", backend.store.table("creditQueries").get(0).getString("CardNum"));
    }

    @Test
    public void creditCheckWithAnEmptyFieldSendsNoQuery() {
        CreditInquiryActivity form = openCreditCheck();
        fillCredit(form, "王芳", "13912345678", "");
        // With a field empty the result screen opens at once without a backend round trip, so next
        // is called without waiting; settleNetwork then lets any call finish before the empty
        // table is checked.
        CreditInquiryResultActivity result = next(form, CreditInquiryResultActivity.class);

        assertEquals("抱歉！经审核身份证号码与姓名不一致", text(result, R.id.credit_cardauth_text));
        settleNetwork();
        assertTrue(backend.store.table("creditQueries").isEmpty());
    }

    @Test
    public void aboutUsAndTheInsurancePageOpen() {
        MainActivity main = openMineTab("13800000003");
        main.findViewById(R.id.mine_about).performClick();
        AboutUsActivity about = next(main, AboutUsActivity.class);
        assertEquals("关于我们", text(about, R.id.text_title_content));

        main.findViewById(R.id.mine_insurence).performClick();
        ActivityMyInsurence insurance = next(main, ActivityMyInsurence.class);
        final WebView page = insurance.findViewById(R.id.webview);
        // The WebView loads its page after the activity is set up, so the URL is polled until one
        // is recorded.
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("https://api.example/insurance/index.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aScheduleEntryIsStoredListedAndDeleted() {
        MainActivity main = openMineTab("13800000002");
        View entry = main.findViewById(R.id.mine_schedule);
        // MineFragment shows this entry in no stage; its click still opens the schedule.
        assertEquals(View.GONE, entry.getVisibility());
        entry.performClick();
        // The controller is kept so the schedule screen can be paused and resumed later to reload
        // its list.
        ActivityController<MyScheduleActivity> schedule = nextController(main, MyScheduleActivity.class);
        // Lets the schedule screen's first load finish before an entry is added.
        settleNetwork();

        schedule.get().findViewById(R.id.iv_right).performClick();
        EditScheduleActivity edit = next(schedule.get(), EditScheduleActivity.class);
        ((EditText) edit.findViewById(R.id.edit_schedule_title)).setText("张家月子");
        ((EditText) edit.findViewById(R.id.edit_schedule_address)).setText("朝阳区");
        pickToday(edit, R.id.edit_schedule_start_time_layout);
        pickToday(edit, R.id.edit_schedule_end_time_layout);
        edit.findViewById(R.id.title_ope).performClick();
        waitFor(edit::isFinishing);
        assertEquals("张家月子", backend.store.table("schedules").get(0).getString("Title"));

        // Resuming the schedule screen reloads its list, which then holds the new entry.
        schedule.pause().resume();
        final ListView list = schedule.get().findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        // The row joins title and address with a single space.
        assertEquals("张家月子 朝阳区", ((TextView) row.findViewById(R.id.schedule_title_address)).getText().toString());

        // Deleting from the row must empty both the list and the stored schedules.
        row.findViewById(R.id.swipe_delete_btn).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(backend.store.table("schedules").isEmpty());
    }

    private CreditInquiryActivity openCreditCheck() {
        MainActivity main = openMineTab("13800000004");
        View entry = main.findViewById(R.id.mine_check_credit);
        // The test goes through the entry only when it is visible to this account, the path a user
        // can take.
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        return next(main, CreditInquiryActivity.class);
    }

    private static void fillCredit(CreditInquiryActivity form, String name, String phone, String card) {
        ((EditText) form.findViewById(R.id.credit_name)).setText(name);
        ((EditText) form.findViewById(R.id.credit_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.credit_card_num)).setText(card);
        form.findViewById(R.id.credit_submit).performClick();
    }

    private static <T extends android.app.Activity> T waitForNext(final android.app.Activity from, Class<T> expected) {
        // An intent a late reply of an earlier screen started is passed over.
        waitFor(() -> {
            // peek leaves the Intent queued. A mismatched one, or one with no component, is taken
            // off with getNextStartedActivity so the next poll sees the Intent behind it. The wait
            // ends only when the head of the queue is the expected class, and next then consumes
            // and checks it.
            android.content.Intent intent = shadowOf(from).peekNextStartedActivity();
            if (intent != null && (intent.getComponent() == null
                    || !intent.getComponent().getClassName().equals(expected.getName()))) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return intent != null;
        });
        return next(from, expected);
    }

    /** Opens the row's date picker and confirms the day it opens on (today). */
    private static void pickToday(EditScheduleActivity edit, int row) {
        edit.findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        for (View view : descendants(picker.getWindow().getDecorView())) {
            // The confirm button is found by its text 确定, and every button with that text is
            // clicked.
            if (view instanceof Button && "确定".equals(((Button) view).getText().toString())) {
                view.performClick();
            }
        }
    }

    private static List<View> descendants(View root) {
        List<View> all = new java.util.ArrayList<>();
        // The list doubles as the queue: the loop bound is read again on each pass, so children
        // appended during the walk are visited too, in breadth-first order. For a root with
        // children A and B, where A holds C, the result is [root, A, B, C].
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) all.get(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    all.add(group.getChildAt(j));
                }
            }
        }
        return all;
    }

    private static ListView list(Fragment tab) {
        // getView returns null until the fragment's view is created; the tabs are read only after
        // the course screen is set up.
        return tab.getView().findViewById(R.id.list);
    }

    private static String title(ListView list) {
        // Reads the title of the list's first row.
        return ((TextView) row(list, 0).findViewById(R.id.hp_title)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
