/*
 * Lazily creates one shared helper that starts AMap location updates for a listener and hands back
 * the manager proxy.
 */
package com.android.airayi.util;

import android.content.Context;

import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class LocationHelper {
    private static LocationHelper instance;

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        // The second null check inside the lock stops two threads that both saw null from creating
        // two instances.
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    public LocationManagerProxy requestLocation(Context context, AMapLocationListener listener) {
        LocationManagerProxy locationManager = LocationManagerProxy.getInstance(context);

        /**
         * 第一个参数是定位provider，第二个参数时间最短是2000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
         */
        locationManager.requestLocationData(
                "lbs", 2000, 10, listener);
        // Returning the proxy lets the caller later stop the updates it started; the helper keeps
        // no reference to it.
        return locationManager;
    }
}
