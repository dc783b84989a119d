/*
 * Takes two counter values on first initialization, the first for a and the next for SEARCH_USER.
 */
package com.android.airayi.api.message;

public class RequestCodeJ extends RequestCode {

    public static final int a = counter.getAndIncrement();

    /**
     * Named code of SearchUserRequest's reply.
     */
    public static final int SEARCH_USER = counter.getAndIncrement();
}
