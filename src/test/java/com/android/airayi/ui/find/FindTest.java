/*
 * Tests the Find tab's jobs (client calendar, records and reminders, learning list, tasks with
 * love points, pay links) by logging in, opening the tab on a main screen, and clicking through to
 * each screen it starts, with the backend's store checked after each step. The main screen's
 * controller is kept in a field so a test can pause and resume it to stand in for coming back to
 * it. The calendar screen is kept too, so a test can return to it after opening a client's page. A
 * nested content provider stands in for the phone's calendar app, keeping what the reminder code
 * inserts so the events and reminders can be read back.
 */
package com.android.airayi.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.BackendTestBase;
import com.android.airayi.R;
import com.android.airayi.ui.MainActivity;
import com.android.airayi.ui.mine.wallet.LoveListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Find tab's jobs, from the tab of the main screen, logged in. */
public class FindTest extends BackendTestBase {

    /**
     * Kept as a controller, not an activity, so badgeVisibilityAfterReturn can drive pause and
     * resume on it.
     */
    private ActivityController<MainActivity> main;
    /**
     * Set only by openClientPage; tests that call it read the calendar list through this after
     * leaving the client's page.
     */
    private ManageCalendarActivity calendar;

    /**
     * Logs in as the given account before building the main screen, so the Find tab loads that
     * account's data. settleNetwork lets the tab's requests finish.
     */
    private MainActivity openFindTab(String phone) {
        loginAs(phone);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.bnt_find).performClick();
        settleNetwork();
        return main.get();
    }

    /** Clicks the view and builds the activity it starts. */
    private static <T extends Activity> T open(Activity from, View view, Class<T> type) {
        // The click must queue a start of exactly the given type, or the assertion fails before
        // anything is built.
        view.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, next).setup().get();
        settleNetwork();
        return screen;
    }

    /**
     * getView with no recycled view builds a fresh row from the adapter's current data each call.
     * A row read after a change therefore shows the new state, not the view on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Adds a client through the calendar's add dialog; returns the dialog. */
    private static Dialog addClient(ManageCalendarActivity calendar, String name, String phone) {
        // The right title-bar icon opens the add dialog; it is read as the latest dialog right
        // after the click.
        calendar.findViewById(R.id.iv_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.edit_phone)).setText(phone);
        dialog.findViewById(R.id.confirm).performClick();
        return dialog;
    }

    /**
     * Adds one client, opens their page from the calendar list, and waits until the page shows
     * their name. It relies on the list being empty before, so the new client is the only row.
     */
    private CalendarInfoActivity openClientPage(String name, String phone) {
        calendar = open(main.get(), main.get().findViewById(R.id.calander_layout),
                ManageCalendarActivity.class);
        addClient(calendar, name, phone);
        final ListView list = calendar.findViewById(R.id.ll_calendar_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The item click starts the client's page on the calendar screen, not the main screen, so
        // the intent is read from the calendar's shadow.
        list.performItemClick(row(list, 0), 0, 0);
        Intent next = shadowOf(calendar).getNextStartedActivity();
        final CalendarInfoActivity page = Robolectric.buildActivity(CalendarInfoActivity.class, next).setup().get();
        waitFor(() -> name.equals(text(page, R.id.tv_name)));
        return page;
    }

    private int badgeVisibilityAfterReturn() {
        // Pausing and resuming the main screen stands in for coming back to it, so it refreshes
        // the uncompleted badge before it is read.
        main.pause().resume();
        settleNetwork();
        return main.get().findViewById(R.id.unCompletedCalendarCount).getVisibility();
    }

    @Test
    public void addedClientShowsOnTodaysListAndInAllClients() {
        MainActivity home = openFindTab("13800000004");
        ManageCalendarActivity calendar = open(home, home.findViewById(R.id.calander_layout),
                ManageCalendarActivity.class);

        // A name of two spaces is rejected: a toast shows, the dialog stays open, and nothing
        // reaches the backend.
        Dialog dialog = addClient(calendar, "  ", "13800000002");
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(backend.store.table("ticklers").isEmpty());

        ((EditText) dialog.findViewById(R.id.edit_name)).setText("王阿姨");
        dialog.findViewById(R.id.confirm).performClick();
        final ListView list = calendar.findViewById(R.id.ll_calendar_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("王阿姨", text(row(list, 0), R.id.tv_user_name));
        assertEquals("未完成", text(row(list, 0), R.id.tv_is_finish));

        CalendarListAllActivity all = open(calendar, calendar.findViewById(R.id.manage_calendar_all),
                CalendarListAllActivity.class);
        final ListView allList = all.findViewById(R.id.calendar_all_lv);
        waitFor(() -> allList.getAdapter().getCount() == 1);
        assertEquals("王阿姨", text(row(allList, 0), R.id.tv_user_name));
    }

    @Test
    public void todaysRecordWithReminderAndNoteIsSavedAndTheBadgeFollows() {
        CalendarHost calendarApp = Robolectric.setupContentProvider(CalendarHost.class, "com.android.calendar");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        openFindTab("13800000004");
        CalendarInfoActivity page = openClientPage("王阿姨", "13800000002");
        // Before any record, the new client counts as one uncompleted item on the main screen's
        // badge.
        assertEquals(View.VISIBLE, badgeVisibilityAfterReturn());
        assertEquals("1", text(main.get(), R.id.unCompletedCalendarCount));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.manage_calendar_uncompleted).getVisibility());

        ((EditText) page.findViewById(R.id.et_record_content)).setText("约好下周面试");
        page.findViewById(R.id.tv_three_days).performClick();
        page.findViewById(R.id.switch_btn).performClick();
        ((EditText) page.findViewById(R.id.et_make_note)).setText("喜欢早上联系");
        // The title button saves the record together with the three-day reminder, the switch and
        // the note.
        page.findViewById(R.id.title_ope).performClick();

        final ListView history = page.findViewById(R.id.lv_calendar_history);
        // The history already had one entry before the save; the new record is the second, at
        // position 1.
        waitFor(() -> history.getAdapter().getCount() == 2);
        assertEquals("约好下周面试", text(row(history, 1), R.id.tv_history_content));
        final JSONObject client = backend.store.table("ticklers").get(0);
        waitFor(() -> "喜欢早上联系".equals(client.getString("CustomSign")));

        ContentValues event = calendarApp.rows("events").get(0);
        assertEquals("约好下周面试", event.getAsString("description"));
        // Three days is 3 × 86400000 = 259200000 ms ahead; the event's start must fall within one
        // minute of that.
        long inThreeDays = System.currentTimeMillis() + 3 * 86400000L;
        assertTrue(Math.abs(event.getAsLong("dtstart") - inThreeDays) < 60000);
        ContentValues reminder = calendarApp.rows("reminders").get(0);
        // The reminder points at the inserted event by its _id, and it is set to 5 minutes before.
        assertEquals(event.getAsString("_id"), reminder.getAsString("event_id"));
        assertEquals(5, (int) reminder.getAsInteger("minutes"));

        // Once today's record is saved, the client no longer counts as uncompleted: the badge is
        // gone and the calendar's uncompleted mark is hidden.
        assertEquals(View.GONE, badgeVisibilityAfterReturn());
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.manage_calendar_uncompleted).getVisibility());
    }

    @Test
    public void onlyTodaysClientsOpenFromTheCalendar() {
        openFindTab("13800000004");
        final CalendarInfoActivity page = openClientPage("王阿姨", "13800000002");
        ((EditText) page.findViewById(R.id.et_record_content)).setText("明天再打电话");
        page.findViewById(R.id.title_ope).performClick();
        final ListView history = page.findViewById(R.id.lv_calendar_history);
        waitFor(() -> history.getAdapter().getCount() == 2);

        // Switching the calendar to tomorrow lists the client, whose record is due then, still
        // marked as unfinished.
        calendar.findViewById(R.id.ll_tomorrow).performClick();
        final ListView list = calendar.findViewById(R.id.ll_calendar_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("未完成", text(row(list, 0), R.id.tv_is_finish));
        // Clearing the queue first means the null below can only come from this click, not from an
        // earlier start.
        shadowOf(calendar).clearNextStartedActivities();
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(null, shadowOf(calendar).getNextStartedActivity());
    }

    @Test
    public void learningListOpensFromTheClientsPage() {
        openFindTab("13800000004");
        final CalendarInfoActivity page = openClientPage("王阿姨", "13800000002");
        assertEquals(View.VISIBLE, page.findViewById(R.id.look_allcontent).getVisibility());
        LearnListActivity learn = open(page, page.findViewById(R.id.look_allcontent), LearnListActivity.class);
        final ListView list = learn.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("新手妈妈必修课", text(row(list, 0), R.id.hp_title));
    }

    @Test
    public void collectingAFinishedTasksLovePointsRaisesTheTotal() {
        MainActivity home = openFindTab("13800000002");
        ManageCalendarActivity calendar = open(home, home.findViewById(R.id.calander_layout),
                ManageCalendarActivity.class);
        addClient(calendar, "李妈妈", "13800000003");
        // Waiting for the stored client makes the add-client task complete before the task list is
        // loaded.
        waitFor(() -> backend.store.table("ticklers").size() == 1);

        TaskActivity tasks = open(home, home.findViewById(R.id.task_layout), TaskActivity.class);
        final ListView list = tasks.findViewById(R.id.task_listview);
        // Two tasks load: the add-client task, done at 1/1, and a second one whose claim button is
        // off.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("0", text(tasks, R.id.lovecost_count));
        View added = row(list, 0);
        assertEquals("1/1", text(added, R.id.progress_text));
        assertFalse(row(list, 1).findViewById(R.id.task_getbtn).isEnabled());

        added.findViewById(R.id.task_getbtn).performClick();
        // Claiming adds 5 love points: the screen total goes from 0 to 5, the account stores 5,
        // and one claim is recorded.
        waitFor(() -> "5".equals(text(tasks, R.id.lovecost_count)));
        assertEquals(5, backend.store.accountByPhone("13800000002").getIntValue("LoveCosts"));
        assertEquals(1, backend.store.table("taskClaims").size());
        // The row is rebuilt from the adapter after the claim, so it shows the claimed mark.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.already_get).getVisibility());
        // The wallet's love money list shows the claim.
        ListView love = Robolectric.buildActivity(LoveListActivity.class).setup().get().findViewById(R.id.lovelistview);
        waitFor(() -> love.getAdapter().getCount() == 1);
        assertEquals("添加客户", text(row(love, 0), R.id.love_title));
    }

    @Test
    public void anAmountMakesAPayLinkThatIsSharedToWeChat() {
        MainActivity home = openFindTab("13800000002");
        FindPayActivity pay = open(home, home.findViewById(R.id.pay_layout), FindPayActivity.class);
        EditText amount = pay.findViewById(R.id.pay_text);
        View button = pay.findViewById(R.id.find_pay_btn);
        // The button stays off with no amount and with an amount of 0; it turns on only for an
        // amount above zero, here with a note.
        assertFalse(button.isEnabled());
        amount.setText("0");
        assertFalse(button.isEnabled());

        amount.setText("12.5");
        ((EditText) pay.findViewById(R.id.mark_text)).setText("三月工资");
        assertTrue(button.isEnabled());
        // Clearing the log first means only log lines written after the click can satisfy the
        // later check.
        ShadowLog.clear();
        button.performClick();
        waitFor(() -> backend.store.table("payLinks").size() == 1);
        JSONObject link = backend.store.table("payLinks").get(0);
        // A delta of 0 works because 12.5 is exact in float.
        assertEquals(12.5f, link.getFloatValue("Value"), 0);
        assertEquals("三月工资", link.getString("Mark"));
        // The share step is seen only through a log line containing sendReq, written once the link
        // is made.
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("sendReq")));
    }

    /** The phone's calendar app that the reminder writes to: its calendars, events, reminders. */
    public static class CalendarHost extends ContentProvider {
        /**
         * Maps each table name (the first path segment of a uri) to its rows in insertion order.
         */
        private final Map<String, List<ContentValues>> tables = new HashMap<>();

        /**
         * Creates a missing table on first use and returns the live list, so rows added through
         * insert are seen by later reads.
         */
        List<ContentValues> rows(String table) {
            if (!tables.containsKey(table)) {
                tables.put(table, new ArrayList<ContentValues>());
            }
            return tables.get(table);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Stores a copy of the values and gives it a 1-based _id. The third row in a table
            // gets _id 3, and the returned uri ends in /3 with the query dropped.
            List<ContentValues> rows = rows(uri.getPathSegments().get(0));
            ContentValues row = new ContentValues(values);
            row.put("_id", rows.size() + 1);
            rows.add(row);
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), rows.size());
        }

        /** Calendars; or the instances of events starting between the uri's begin and end. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] columns = {"_id", "title", "description", "calendar_id", "dtstart", "event_id"};
            MatrixCursor cursor = new MatrixCursor(columns);
            List<String> path = uri.getPathSegments();
            // An instances uri carries the start and end of a time range as its third and fourth
            // path segments. It reads from events, keeping only rows whose dtstart falls within
            // that range, ends included.
            boolean instances = path.get(0).equals("instances");
            for (ContentValues row : rows(instances ? "events" : path.get(0))) {
                // For a begin of 500 and an end of 1000, events starting at 500 and at 1000 are
                // kept, while events starting at 499 or 1001 are skipped.
                if (instances && (row.getAsLong("dtstart") < Long.parseLong(path.get(2))
                        || row.getAsLong("dtstart") > Long.parseLong(path.get(3)))) {
                    continue;
                }
                // The row's own _id fills event_id too, so each instance row names the event it
                // came from.
                cursor.addRow(new Object[]{row.get("_id"), row.get("title"), row.get("description"),
                        row.get("calendar_id"), row.get("dtstart"), row.get("_id")});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type, and delete and update change nothing and report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
