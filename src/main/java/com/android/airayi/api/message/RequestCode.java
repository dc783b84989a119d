package com.android.airayi.api.message;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * requestCode
 * Shared counter handing out unique codes from 10000 upwards.
 */
public class RequestCode {

    /**
     * All subclasses draw from this one counter, so codes never repeat within a process.
     */
    public static final AtomicInteger counter = new AtomicInteger(10000);

    /**
     * These are the first codes taken: 10000, 10001 and 10002.
     */
    public static final int baseCodeK = counter.getAndIncrement();
    public static final int baseCodeL = counter.getAndIncrement();
    public static final int baseCodeM = counter.getAndIncrement();

    /**
     * Named base codes that ApiBase posts and UiHandler reads: show a progress text (obj is an
     * ApiResult whose message is the text), hide it, show a toast.
     */
    public static final int SHOW_PROGRESS = counter.getAndIncrement();
    public static final int HIDE_PROGRESS = counter.getAndIncrement();
    public static final int SHOW_TOAST = counter.getAndIncrement();
}
