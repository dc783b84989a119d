/*
 * Claims eleven counter values as the class initializes, six single-letter fields and then five
 * named codes. Inserting a field shifts every later code here and in each group initialized
 * afterwards, so the numbers must not be kept across process runs.
 */
package com.android.airayi.api.message;

public class RequestCodeF extends RequestCode{

    public static final int a = counter.getAndIncrement();
    public static final int b = counter.getAndIncrement();
    public static final int c = counter.getAndIncrement();
    public static final int d = counter.getAndIncrement();
    public static final int e = counter.getAndIncrement();
    public static final int f = counter.getAndIncrement();

    /**
     * Named codes of GroupManager's replies.
     */
    public static final int MUTE = counter.getAndIncrement();
    public static final int NOTICE = counter.getAndIncrement();
    public static final int UPDATE_NAME = counter.getAndIncrement();
    public static final int ACTIVITY_VOICES = counter.getAndIncrement();
    public static final int MODIFY_ACTIVITY_VOICE = counter.getAndIncrement();
}
