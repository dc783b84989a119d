/*
 * Drives the boss's statistics screens through the UI on Robolectric and checks the results both
 * on screen and in the test backend's store. Each test first calls employeeWorks, which posts as
 * employee 104 with a freshly issued token. The server then holds her order, her activity, two
 * clients and one calendar entry before the boss signs in with BOSS and opens statistics from the
 * Mine tab. Screens are reached by clicking and then taking the activity that was started. A view
 * that the server fills is read only after waitFor sees the expected row count. The three tests
 * cover the figures grid and its explanation, adding and editing an employee with an SMS code, and
 * searching the clients and opening one client's calendar.
 */
package com.android.airayi.ui.mine.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.ui.MainActivity;
import com.android.airayi.ui.mine.MineTabTestBase;
import com.android.airayi.ui.view.FragmentTabAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The boss's statistics, employees and client calendars, from the Mine tab. */
public class BossTest extends MineTabTestBase {
    /**
     * Signs in the boss; an employee added from this session is expected to carry BossId 105.
     */
    private static final String BOSS = "13800000005";

    /** What the employee 张老师 (104) does from her own phone: a call with her id and a token. */
    private static JSONObject asEmployee(String path, JSONObject body) throws Exception {
        // The caller's body is changed in place. Each caller passes a newly parsed object, so no
        // keys carry over between calls. A new token is issued for every call rather than kept.
        body.put("userId", 104);
        body.put("token", backend.store.issueToken(104));
        return post(path, body);
    }

    /** 张老师 posts an order and an activity and keeps 李妈妈 in her client calendar. */
    private static void employeeWorks() throws Exception {
        // Times are sent in seconds, as the activity routes store them. The order is due in 30
        // days. The activity starts in one day and ends an hour later (90000 − 86400 = 3600 s),
        // which satisfies fill's rule that the end comes after the start.
        long now = System.currentTimeMillis() / 1000;
        asEmployee("/order/createorderyuesao", JSON.parseObject(
                "{\"city\":\"广州\",\"salary\":9000,\"predicted\":" + (now + 30 * 86400) + "}"));
        // Tag 61 must be one of the store's activity tags, or fill refuses the creation with
        // 请选择活动种类.
        asEmployee("/2.0/activity/createactivity", JSON.parseObject("{\"title\":\"育儿沙龙\",\"tagId\":61,"
                + "\"startTime\":" + (now + 86400) + ",\"endTime\":" + (now + 90000) + "}"));
        JSONObject client = asEmployee("/client/tickleradd",
                JSON.parseObject("{\"name\":\"李妈妈\",\"phone\":\"13800000003\",\"IsAuxiliary\":0}"));
        // The entry is tied to 李妈妈 through the CustomId in the first Data item of her tickleradd
        // reply. 赵妈妈, added next, therefore has a client row but no calendar entries, which is why
        // the client figure is 2 while the calendar later shows one record.
        asEmployee("/calendar/ticklermaintain", JSON.parseObject("{\"content\":\"产后第三天回访\",\"execTime\":0,\"clientId\":"
                + client.getJSONObject("Message").getJSONArray("Data").getJSONObject(0).getIntValue("CustomId") + "}"));
        asEmployee("/client/tickleradd", JSON.parseObject("{\"name\":\"赵妈妈\",\"phone\":\"13800000006\",\"IsAuxiliary\":0}"));
    }

    /**
     * Opens the Mine tab signed in as BOSS, taps the statistics entry, and returns the
     * StatisticsActivity that this started.
     */
    private StatisticsActivity openStatistics() {
        MainActivity main = openMineTab(BOSS);
        main.findViewById(R.id.mine_statistics).performClick();
        return next(main, StatisticsActivity.class);
    }

    /**
     * The statistics list carries a header, so its adapter is a HeaderViewListAdapter. Unwrapping
     * it gives the employee rows alone, and the counts and positions used by the tests then leave
     * the header out.
     */
    private static ListAdapter employees(StatisticsActivity stats) {
        ListView list = stats.findViewById(R.id.statistics_listview);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Position 0 of the header-wrapping adapter is the header view itself, so getView returns the
     * view that holds the figures grid and the explain and add buttons.
     */
    private static View header(StatisticsActivity stats) {
        ListView list = stats.findViewById(R.id.statistics_listview);
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void statisticsShowTheServersFiguresAndAnEmployeeAddedWithTheSmsCodeIsListed() throws Exception {
        employeeWorks();
        StatisticsActivity stats = openStatistics();
        GridView grid = header(stats).findViewById(R.id.statistics_gridview);
        // Waits for both loads: the six figure cells and the one employee, 张老师, created before the
        // screen opened.
        waitFor(() -> grid.getAdapter().getCount() == 6 && employees(stats).getCount() == 1);
        List<String> figures = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            // Each cell gives its caption from the down view and its number from the up view, so a
            // cell reading 员工 over 1 becomes "员工1".
            figures.add(text(cell, R.id.statistics_data_down) + text(cell, R.id.statistics_data_up));
        }
        // The 2 clients come from employeeWorks' two tickleradd calls; the order and activity
        // counts come from its other two posts.
        assertEquals("[员工1, 阿姨1, 家长1, 活动1, 订单1, 客户2]", figures.toString());
        header(stats).findViewById(R.id.statistics_check_explain).performClick();
        View close = ShadowDialog.getLatestDialog().findViewById(R.id.statistics_explain_close);
        // The explanation text is read as the first child of the close button's parent.
        String explain = ((TextView) ((ViewGroup) close.getParent()).getChildAt(0)).getText().toString();
        for (String figure : figures) {
            // Stripping the trailing digits turns "客户2" into "客户". The explanation must then
            // contain "客户：" with the full-width colon, so each of the six figures has its caption
            // explained.
            assertTrue(figure, explain.contains(figure.replaceAll("\\d+$", "") + "："));
        }
        close.performClick();

        header(stats).findViewById(R.id.statistics_add_employee).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        type(add, R.id.statistics_add_nametext, "周小梅");
        type(add, R.id.statistics_add_mobiletext, "13900000013");
        TextView getCode = add.findViewById(R.id.statistics_add_getcode);
        getCode.performClick();
        // Once a code has been requested, the button shows a countdown that starts at "120s".
        waitFor(() -> "120s".equals(getCode.getText().toString()));
        // A confirm refused for the missing code stops the countdown, and a new code can be asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The one-second idle runs the countdown past its start, so this refused confirm lands in
        // the middle of a running countdown.
        add.findViewById(R.id.statistics_add_confirm).performClick();
        assertTrue(getCode.isClickable());
        // The code is read from the store for the number it was sent to, as the user would read it
        // from the SMS.
        type(add, R.id.statistics_add_codetext, backend.store.smsCode("13900000013"));
        add.findViewById(R.id.statistics_add_confirm).performClick();
        // After the confirm, the list reloads and shows 张老师 and the new employee.
        waitFor(() -> employees(stats).getCount() == 2);

        // The first row of the employees table is expected to be the new employee, tied to the
        // boss.
        JSONObject stored = backend.store.table("employees").get(0);
        assertEquals(105, stored.getIntValue("BossId"));
        assertEquals("13900000013", stored.getString("Phone"));
        // The new employee is the second row, after 张老师.
        assertEquals("周小梅", text(employees(stats).getView(1, null, null), R.id.tv_user_name));
    }

    @Test
    public void anEmployeesPageFillsItsFiveTabsAndHerEditIsStored() throws Exception {
        employeeWorks();
        StatisticsActivity stats = openStatistics();
        waitFor(() -> employees(stats).getCount() == 1);
        employees(stats).getView(0, null, null).performClick();
        // Opened for a result, so handBack can later return the staff page's result to the
        // statistics screen.
        CheckStaffActivity staff = nextForResult(stats, CheckStaffActivity.class);

        ViewPager pager = staff.findViewById(R.id.select_staff_pager);
        FragmentTabAdapter tabs = (FragmentTabAdapter) pager.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Each page is selected before it is read, so its fragment's list is the one the pager
            // shows.
            pager.setCurrentItem(i);
            final ListView list = tabs.getItem(i).getView().findViewById(R.id.list);
            waitFor(() -> list.getAdapter().getCount() == 1);
            // The row view to read depends on the tab: 0 and 1 use aunt_name, 2 activity_title, 3
            // hp_list_name, 4 pre_title. For example, tab 2 reads activity_title and gets 育儿沙龙
            // from employeeWorks.
            titles.add(tabs.getPageTitle(i) + ": " + text(row(list, 0), new int[] {R.id.aunt_name, R.id.aunt_name,
                    R.id.activity_title, R.id.hp_list_name, R.id.pre_title}[i]));
        }
        // Each page title carries that tab's count, and the amount tab counts in 笔.
        assertEquals("[阿姨 1: 王阿姨, 家长 1: 吴妈妈, 活动 1: 育儿沙龙, 订单 1: 张老师, 金额 1笔: 吴妈妈]", titles.toString());

        staff.findViewById(R.id.iv_right).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        type(edit, R.id.statistics_edit_nametext, "张慧");
        type(edit, R.id.statistics_edit_mobiletext, "13900000014");
        TextView getCode = edit.findViewById(R.id.statistics_edit_getcode);
        getCode.performClick();
        waitFor(() -> "120s".equals(getCode.getText().toString()));
        type(edit, R.id.statistics_edit_codetext, backend.store.smsCode("13900000014"));
        edit.findViewById(R.id.statistics_edit_confirm).performClick();
        // The dialog closes only after the edit has gone through, so the store is read after this
        // wait.
        waitFor(() -> !edit.isShowing());

        JSONObject stored = (JSONObject) backend.store.content("employees").get(0);
        assertEquals("张慧", stored.getString("Name"));
        assertEquals("13900000014", stored.getString("Phone"));
        staff.findViewById(R.id.txt_return).performClick();
        // Returning the staff page's result makes the statistics list show the edited name in
        // place of 张老师.
        handBack(stats, staff);
        assertEquals("张慧", text(employees(stats).getView(0, null, null), R.id.tv_user_name));
    }

    @Test
    public void theClientsListAPhoneSearchFindsOneAndHerCalendarOpens() throws Exception {
        employeeWorks();
        StatisticsActivity stats = openStatistics();
        // The right-hand icon of the statistics screen opens the list of client calendars.
        stats.findViewById(R.id.iv_right).performClick();
        BossClientCalendarListActivity clients = next(stats, BossClientCalendarListActivity.class);
        ListView list = clients.findViewById(R.id.boss_client_calendar_listview);
        // Both of 张老师's clients are listed.
        waitFor(() -> list.getAdapter().getCount() == 2);

        EditText search = clients.findViewById(R.id.search_client_calendar_et);
        // A partial phone number: "00000003" matches 13800000003 (李妈妈) but not 13800000006 (赵妈妈).
        search.setText("00000003");
        // Fires the keyboard's search action, which the screen uses to start the search.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View found = row(list, 0);
        assertEquals("李妈妈", text(found, R.id.name));

        found.findViewById(R.id.option_btn).performClick();
        BossCheckCalendarActivity calendar = next(clients, BossCheckCalendarActivity.class);
        ListView records = calendar.findViewById(R.id.boss_check_calendar_listview);
        waitFor(() -> records.getAdapter().getCount() == 1);
        // The client's name is shown in the calendar screen's own layout, outside the record list.
        assertEquals("李妈妈", text(calendar.findViewById(android.R.id.content), R.id.name));
        View record = records.getAdapter().getView(0, null, records);
        assertEquals("产后第三天回访", text(record, R.id.boss_check_calendar_item_content));
        // The record names the employee who wrote it, 张老师, not the boss who is viewing it.
        assertEquals("张老师", text(record, R.id.name));
    }
}
