/*
 * Reserves twenty-six values from the shared counter when first initialized: thirteen
 * single-letter fields (a to i, then n to q), then thirteen named codes in written order. The
 * values are assigned at runtime, so they cannot be used as switch case labels.
 */
package com.android.airayi.api.message;

public class RequestCodeI extends RequestCode {

    /**
     * Each placeholder uses up one draw; removing one lowers every named code below it by one.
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

    /**
     * Named codes of OrderRequest's replies.
     */
    public static final int ORDER_CREATE = counter.getAndIncrement();
    public static final int SERVICE_TAGS = counter.getAndIncrement();
    public static final int ORDER_DETAIL = counter.getAndIncrement();
    public static final int APPLY_DETAIL = counter.getAndIncrement();
    public static final int ORDER_ACTION = counter.getAndIncrement();
    /**
     * Distinct from RequestCodeG.SHARE_URL: a message carrying this code matches only a test
     * against RequestCodeI.SHARE_URL.
     */
    public static final int SHARE_URL = counter.getAndIncrement();
    public static final int SUBMIT_EVALUATION = counter.getAndIncrement();
    public static final int REFUSE_ORDER = counter.getAndIncrement();
    public static final int CONFIRM_EMPLOYMENT = counter.getAndIncrement();
    public static final int EVALUATE_INFO = counter.getAndIncrement();
    public static final int INVITE_AUNT_LIST = counter.getAndIncrement();
    public static final int ORDER_NOTIFY = counter.getAndIncrement();
    public static final int PAY_STAGE = counter.getAndIncrement();
}
