/*
 * Reserves thirty values from the shared counter when the class is first used: fifteen
 * single-letter fields (a to i, then n to s), followed by fifteen named codes. Each value is
 * computed at runtime, so these are not constant expressions, and code that dispatches on them
 * must use equality tests instead of switch case labels.
 */
package com.android.airayi.api.message;

public class RequestCodeG extends RequestCode {

    /**
     * Each placeholder costs one draw, which pushes every named code below it up by one.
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
    public static final int n = counter.getAndIncrement();
    public static final int o = counter.getAndIncrement();
    public static final int p = counter.getAndIncrement();
    public static final int q = counter.getAndIncrement();
    public static final int r = counter.getAndIncrement();
    public static final int s = counter.getAndIncrement();

    /**
     * Named codes of ContentApi's and CourseRequest's replies.
     */
    public static final int HOME_PAGE = counter.getAndIncrement();
    public static final int CAROUSEL = counter.getAndIncrement();
    public static final int COURSE_DETAIL = counter.getAndIncrement();
    public static final int ACTIVITY_DETAIL = counter.getAndIncrement();
    public static final int SPECIAL_DETAIL = counter.getAndIncrement();
    public static final int PRAISE = counter.getAndIncrement();
    public static final int COMMENTS = counter.getAndIncrement();
    public static final int POST_COMMENT = counter.getAndIncrement();
    /**
     * A different number from RequestCodeI.SHARE_URL, because each field draws its own counter
     * value; a test against one name never matches a message that carries the other.
     */
    public static final int SHARE_URL = counter.getAndIncrement();
    public static final int APPLY_ACTIVITY = counter.getAndIncrement();
    public static final int ADD_COLUMN = counter.getAndIncrement();
    public static final int BUY_CONTENT = counter.getAndIncrement();
    public static final int RANKING = counter.getAndIncrement();
    public static final int ARTICLE_DETAIL = counter.getAndIncrement();
    public static final int COURSE_CONTENT = counter.getAndIncrement();
}
