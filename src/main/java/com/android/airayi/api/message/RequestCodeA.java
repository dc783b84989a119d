/*
 * Draws this group's codes from RequestCode's shared counter, one per field in written order, when
 * the class is first initialized. RequestCode's own six codes always come first, as 10000 to
 * 10005, because the superclass initializes before any subclass.
 */
package com.android.airayi.api.message;

public class RequestCodeA extends RequestCode{

    /**
     * Each single-letter field uses up one counter value, so adding or removing one shifts every
     * named code below it.
     */
    public static final int a = counter.getAndIncrement();
    public static final int b = counter.getAndIncrement();
    public static final int c = counter.getAndIncrement();
    public static final int d = counter.getAndIncrement();
    public static final int e = counter.getAndIncrement();
    public static final int f = counter.getAndIncrement();
    public static final int g = counter.getAndIncrement();
    public static final int h = counter.getAndIncrement();
    public static final int i = counter.getAndIncrement();

    /**
     * Named codes of AuthApi's replies, plus the share screen's own conversation list.
     */
    public static final int LOGIN = counter.getAndIncrement();
    public static final int VERIFY_CODE = counter.getAndIncrement();
    public static final int BIND_WX_PHONE = counter.getAndIncrement();
    public static final int WX_NICKNAME = counter.getAndIncrement();
    public static final int HOME_TAGS = counter.getAndIncrement();
    public static final int TRANSFER_ACCOUNTS = counter.getAndIncrement();
    public static final int GIFT_COURSE_LIST = counter.getAndIncrement();
    public static final int GET_NEW_GIFT = counter.getAndIncrement();
    /**
     * Example: if this is the first subclass initialized, a to i take 10006 to 10014, LOGIN takes
     * 10015 and this field takes 10023.
     */
    public static final int LOAD_CONVERSATIONS = counter.getAndIncrement();
}
