package com.android.airayi.api.message;

/**
 * A single code, drawn from the shared counter when this class first initializes.
 */
public class RequestCodeJ extends RequestCode {

    public static final int a = counter.getAndIncrement();
}
