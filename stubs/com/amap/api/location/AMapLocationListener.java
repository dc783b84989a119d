// Stand-in for the old AMap location API (com.amap.api.location), not served by a registry: told
// each location result; null means no location could be had.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
