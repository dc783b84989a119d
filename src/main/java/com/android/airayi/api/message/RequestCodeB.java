/*
 * Takes eight counter values when first initialized, four single-letter fields and then the four
 * named codes; the exact numbers depend on how many values other groups drew before this one.
 */
package com.android.airayi.api.message;

public class RequestCodeB extends RequestCode {

    public static final int a = counter.getAndIncrement();
    public static final int b = counter.getAndIncrement();
    public static final int c = counter.getAndIncrement();
    public static final int d = counter.getAndIncrement();

    /**
     * Named codes of ActivityApi's replies.
     */
    public static final int ACTIVITY_TAGS = counter.getAndIncrement();
    public static final int CREATE_ACTIVITY = counter.getAndIncrement();
    public static final int MODIFY_ACTIVITY = counter.getAndIncrement();
    public static final int APPLY_LIST = counter.getAndIncrement();
}
