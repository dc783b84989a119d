package com.android.airayi.api.message;

/**
 * Nine consecutive codes, taken in field order when this class first initializes. Their values
 * depend on which RequestCode subclass loads first.
 */
public class RequestCodeA extends RequestCode{

    public static final int a = counter.getAndIncrement();
    public static final int b = counter.getAndIncrement();
    public static final int c = counter.getAndIncrement();
    public static final int d = counter.getAndIncrement();
    public static final int e = counter.getAndIncrement();
    public static final int f = counter.getAndIncrement();
    public static final int g = counter.getAndIncrement();
    public static final int h = counter.getAndIncrement();
    public static final int i = counter.getAndIncrement();

}
