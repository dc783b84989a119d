// Stand-in for the old AMap location API (com.amap.api.location), not served by a registry.
// Locating is a device/network service that is not rebuilt here: every request is answered, on
// the main thread once the caller has returned, with onLocationChanged(null), the "no location"
// result the app's listeners handle as failure. removeUpdates / destory cancel an answer not yet
// given.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The context asked for this proxy; LocationBaseActivity clears it by reflection, by name. */
    private Context e;
    private final List<Runnable> pending = new ArrayList<>();

    private LocationManagerProxy(Context context) {
        e = context;
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationData(String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                pending.remove(this);
                listener.onLocationChanged((AMapLocation) null);
            }
        };
        pending.add(answer);
        MAIN.post(answer);
    }

    public void removeUpdates(AMapLocationListener listener) {
        destory();
    }

    public void destory() {
        for (Runnable answer : pending) {
            MAIN.removeCallbacks(answer);
        }
        pending.clear();
    }
}
