// Stand-in for the old AMap location API (com.amap.api.location), not served by a registry: a
// located position with its administrative names. The stand-in service never has a fix, so none
// is ever made here.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final String province;
    private final String city;
    private final String adCode;

    public AMapLocation(Location location, String province, String city, String adCode) {
        super(location);
        this.province = province;
        this.city = city;
        this.adCode = adCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAdCode() {
        return adCode;
    }
}
