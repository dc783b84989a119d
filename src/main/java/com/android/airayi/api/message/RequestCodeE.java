/*
 * Takes nine counter values on first initialization, five single-letter fields and then four named
 * codes. If another group initializes on a different thread at the same moment, the draws may
 * interleave, so these values are unique but not always consecutive.
 */
package com.android.airayi.api.message;

public class RequestCodeE extends RequestCode{

    public static final int a = counter.getAndIncrement();
    public static final int b = counter.getAndIncrement();
    public static final int c = counter.getAndIncrement();
    public static final int d = counter.getAndIncrement();
    public static final int e = counter.getAndIncrement();

    /**
     * Named codes of TaskApi's replies and of ActivityApi's uploads.
     */
    public static final int TASK_LIST = counter.getAndIncrement();
    public static final int TASK_LOVE_COSTS = counter.getAndIncrement();
    public static final int PAYMENT_VALUE = counter.getAndIncrement();
    public static final int UPLOAD_COVER = counter.getAndIncrement();
}
