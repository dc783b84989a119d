/*
 * Reserves twelve values from the shared counter when first initialized: six single-letter fields,
 * then the six named codes in written order. The start depends on which groups initialized
 * earlier, so compare against these fields by name, never by a fixed number.
 */
package com.android.airayi.api.message;

public class RequestCodeD extends RequestCode{

    public static final int a = counter.getAndIncrement();
    public static final int b = counter.getAndIncrement();
    public static final int c = counter.getAndIncrement();
    public static final int d = counter.getAndIncrement();
    public static final int e = counter.getAndIncrement();
    public static final int f = counter.getAndIncrement();

    /**
     * Named codes of CalendarApi's replies.
     */
    public static final int CALENDAR_TICKLER_LIST = counter.getAndIncrement();
    public static final int CALENDAR_ALL_DATA = counter.getAndIncrement();
    public static final int CALENDAR_ADD_USER = counter.getAndIncrement();
    public static final int CALENDAR_INFO = counter.getAndIncrement();
    public static final int CALENDAR_MAINTAIN = counter.getAndIncrement();
    public static final int CALENDAR_NO_SUCCESS = counter.getAndIncrement();
}
