/*
 * Each check fetches the active network anew through getActiveNetworkInfo and treats a missing or
 * unconnected network as false. isWifi and isMobile add a type test on top of isConnected.
 * getIpAddress uses the connection test only as a gate, then scans the java.net interfaces.
 */
package com.android.airayi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.airayi.system.AppState;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Network state checks. The no-argument checks read AppState.appContext.
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, null is returned, the same as when there is no active
        // network.
        if (manager == null) {
            return null;
        }
        return manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo(AppState.appContext);
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = getActiveNetworkInfo(AppState.appContext);
        // Other network types, such as ethernet, give false here and in isMobile.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile() {
        NetworkInfo info = getActiveNetworkInfo(AppState.appContext);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, or "" when there is no
     * connection or none is found.
     */
    public static String getIpAddress(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Without a connection the interfaces are not scanned at all.
        if (info == null || !info.isConnected()) {
            return "";
        }
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when the system finds no interfaces.
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 addresses are skipped. Interfaces are scanned in enumeration order, so
                    // when several are up, the first with an IPv4 address wins.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure while scanning is only logged, and "" is returned.
            e.printStackTrace();
        }
        return "";
    }
}
