package com.android.airayi.api.message;

/**
 * Six consecutive codes. Their values are fixed once per process, not across runs.
 */
public class RequestCodeF extends RequestCode{

    public static final int a = counter.getAndIncrement();
    public static final int b = counter.getAndIncrement();
    public static final int c = counter.getAndIncrement();
    public static final int d = counter.getAndIncrement();
    public static final int e = counter.getAndIncrement();
    public static final int f = counter.getAndIncrement();

}
