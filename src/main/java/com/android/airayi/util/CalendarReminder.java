/*
 * Adds an alert reminder to a device calendar event through the calendar content provider.
 * addReminder first resolves a calendar id, querying and creating a local calendar when none
 * exists. It then looks for an existing event instance with the same title, description, calendar
 * and start time, inserts the event only if none matches, and finally inserts one reminder row for
 * that event. A failed step reports its own ReminderError to the optional callback and stops;
 * every provider call runs synchronously on the calling thread, using the URIs chosen once at
 * class load.
 */
package com.android.airayi.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.airayi.R;

import java.util.TimeZone;

public class CalendarReminder {

    private static String calendarName = "raltenex";
    private static String accountName = "raltenex";
    private static String accountType = "raltenex";
    private static String calendarDisplayName = "示例应用管理日历提醒";

    private static String calendarsUri;
    private static String eventsUri;
    private static String remindersUri;

    static {
        // SDK level 8 and later use the com.android.calendar authority; older releases use the
        // bare calendar authority.
        if (Build.VERSION.SDK_INT >= 8) {
            calendarsUri = "content://com.android.calendar/calendars";
            eventsUri = "content://com.android.calendar/events";
            remindersUri = "content://com.android.calendar/reminders";
        } else {
            calendarsUri = "content://calendar/calendars";
            eventsUri = "content://calendar/events";
            remindersUri = "content://calendar/reminders";
        }
    }

    /**
     * 获取日历id, 找不到创建一个在获取
     */
    private static int getCalendarId(Context context) {
        // The lookup runs first so an existing calendar is reused; creation happens only when no
        // calendar row is visible.
        int id = queryCalendarId(context);
        if (id >= 0) {
            return id;
        }

        long aLong = createCalendar(context);
        if (aLong < 0) {
            return -1;
        }

        // Re-querying instead of using the inserted id keeps the result on the same selection rule
        // as the first lookup; -1 still results if this query finds nothing.
        return queryCalendarId(context);
    }

    /**
     * 查询自己应用使用的日历id
     */
    private static int queryCalendarId(Context context) {
        // Every calendar on the device is read, with no account filter; sorting ascending by
        // access level and then taking the last row picks the one with the highest access level,
        // so an owner calendar wins over a read-only one.
        Cursor cursor = context.getContentResolver().query(Uri.parse(calendarsUri),
                null, null, null, "calendar_access_level ASC ");

        // A null cursor and an empty result both map to -1, which getCalendarId treats as not
        // found.
        if (cursor == null) {
            return -1;
        }

        try {
            if (cursor.getCount() > 0) {
                int index = cursor.getColumnIndex(CalendarContract.Calendars._ID);
                cursor.moveToLast();
                return cursor.getInt(index);
            } else {
                return -1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static long createCalendar(Context context) {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, calendarName);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarDisplayName);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, context.getResources().getColor(R.color.theme_color));
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
        values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse(calendarsUri);
        // The calendar is inserted through a sync-adapter URI that names the account; the account
        // name and type here are the same fields written into the ContentValues above.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build();

        Uri result = context.getContentResolver().insert(calendarUri, values);
        // Returns the new row id parsed from the returned URI, or -1 when the insert yields null.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * 向指定日历插入事件
     */
    private static Uri insertEvent(Context context, long calendarId, String title, String description,
                                   long startTime, long endTime) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.DTSTART, startTime);
        values.put(CalendarContract.Events.DTEND, endTime);
        // HAS_ALARM marks the event as having reminders, so the reminder row added later can raise
        // an alert.
        values.put(CalendarContract.Events.HAS_ALARM, 1);

        // Timed events need an event time zone; the device default is used, while start and end
        // stay in UTC milliseconds.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        return context.getContentResolver().insert(Uri.parse(eventsUri), values);
    }

    /**
     * 查询日历事件id
     */
    private static String queryEventId(Context context, long calendarId, String title,
                                       String description, long startTime, long endTime) {
        String result = "";

        // The Instances URI takes the begin and end of the search window as path segments, so only
        // occurrences overlapping startTime..endTime come back.
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, startTime);
        ContentUris.appendId(builder, endTime);

        Cursor eventCursor = context.getContentResolver().query(builder.build(),
                null, null, null, null);

        try {
            if (eventCursor.moveToFirst()) {
                do {
                    String final_name = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE));
                    String final_description = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
                    long calendarId_db = eventCursor.getLong(eventCursor.getColumnIndex(CalendarContract.Events.CALENDAR_ID));
                    long startTime_db = eventCursor.getLong(eventCursor.getColumnIndex(CalendarContract.Events.DTSTART));

                    // A match needs equal title, description, calendar id and start time;
                    // TextUtils.equals treats two nulls as equal, so a null description matches a
                    // stored null, and the end time is not compared.
                    if (TextUtils.equals(title, final_name)
                            && TextUtils.equals(description, final_description)
                            && calendarId == calendarId_db
                            && startTime == startTime_db) {
                        // EVENT_ID of an instance is the id of its parent event row; the empty
                        // string set above is returned when no row matches.
                        result = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Instances.EVENT_ID));
                        break;
                    }
                } while (eventCursor.moveToNext());
            }
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }

        return result;
    }

    /**
     * Receives the outcome of addReminder; each error value names the failed step: calendar lookup
     * or creation, event insert, or reminder insert.
     */
    public interface ReminderCallback {
        enum ReminderError {
            CALENDAR_ERROR, EVENT_ERROR, REMIND_ERROR
        }

        void onSuccess();

        void onError(ReminderError error);
    }

    /**
     * 添加日历事件
     *
     * @param context       Context
     * @param title         标题
     * @param description   描述
     * @param startTime     开始时间(毫秒)
     * @param endTime       结束时间(毫秒)
     * @param reminderBefor 提前多长时间，单位分钟
     */
    public static void addReminder(Context context,
                                   @NonNull String title,
                                   String description,
                                   long startTime,
                                   long endTime,
                                   int reminderBefor,
                                   ReminderCallback callback) {

        // A negative id means neither the lookup nor the creation produced a calendar.
        long calId = getCalendarId(context);
        if (calId < 0) {
            if (callback != null) {
                callback.onError(ReminderCallback.ReminderError.CALENDAR_ERROR);
            }
            return;
        }

        //查询事件id
        String eventId = queryEventId(context, calId, title, description, startTime, endTime);
        // Because a found event is reused, repeated calls with the same title, description,
        // calendar and start add further reminder rows to one event rather than new events.
        if (TextUtils.isEmpty(eventId)) {
            //不存在，新建事件
            Uri newEvent = insertEvent(context, calId, title, description, startTime, endTime);
            if (newEvent == null) {
                if (callback != null) {
                    callback.onError(ReminderCallback.ReminderError.EVENT_ERROR);
                }
                return;
            }

            //获取事件id
            eventId = "" + ContentUris.parseId(newEvent);
        }

        //事件提醒的设定
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        // 提前多长时间
        values.put(CalendarContract.Reminders.MINUTES, reminderBefor);
        // METHOD_ALERT requests an on-device alert.
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

        Uri reminder = context.getContentResolver().insert(Uri.parse(remindersUri), values);

        if (reminder == null) {
            if (callback != null) {
                callback.onError(ReminderCallback.ReminderError.REMIND_ERROR);
            }
            return;
        }

        // Success is reported only once the calendar, the event and the reminder all exist.
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
