/*
 * Stand-in for the GoBelieve IM SDK's IMHttpAPI (the IM server's HTTP API). There is no IM
 * server here; it only keeps the access token the app gives it.
 */
package com.im.beetle.bauhinia.api;

public class IMHttpAPI {
    private static String token = "";

    public static void setToken(String accessToken) {
        token = accessToken;
    }
}
