package com.android.airayi.api.message;

/**
 * Fifteen consecutive codes in declaration order. The names skip j to m, but the values have no
 * gap, so n is i plus one.
 */
public class RequestCodeG extends RequestCode {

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
}
