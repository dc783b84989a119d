/*
 * Adds AMap location updates to BaseActivity. startLocation checks three location permissions: if
 * all are held it starts updates at once, otherwise it asks for them with request code 0. The
 * permission callback for code 0 starts updates only when every result is granted and calls
 * onLocationDenied otherwise. Updates are delivered to this activity as the listener.
 * stopLocation, also run from onDestroy, detaches and destroys the proxy and drops the reference.
 */
package com.android.airayi.ui.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.airayi.system.App;
import com.android.airayi.util.LocationHelper;
import com.android.airayi.util.PermissionUtils;

import java.lang.reflect.Field;

public abstract class LocationBaseActivity extends BaseActivity implements AMapLocationListener {
    /**
     * Null until updates start and again after stopLocation.
     */
    public LocationManagerProxy locationManager;
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
    };
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0, the code startLocation uses, is handled here.
        if (requestCode == 0) {
            boolean granted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                // On this path the activity is passed as the first argument, while startLocation
                // passes App.instance.
                locationManager= LocationHelper.getInstance().requestLocation(this, this);
            } else {
                onLocationDenied();
            }
        }
    }
    /**
     * Called when any requested location permission is refused.
     */
    protected abstract void onLocationDenied();
    protected void startLocation() {
        boolean granted=PermissionUtils.hasPermissions(this,permissions);
        if(!granted){
            ActivityCompat.requestPermissions(this, permissions, 0);
        }else {
            locationManager= LocationHelper.getInstance().requestLocation(App.instance, this);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocation();
    }
    public void stopLocation(){
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destory();
            // Drop the proxy's internal reference so it does not keep this activity alive
            try {
                // The private field "e" is looked up by name on the runtime class and set to null.
                Field field=locationManager.getClass().getDeclaredField("e");
                field.setAccessible(true);
                field.set(locationManager, null);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        // Nulling here makes a second stopLocation call, or the one in onDestroy, a no-op.
        locationManager = null;
    }
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

    }

    public void onProviderEnabled(String provider) {

    }

    public void onProviderDisabled(String provider) {

    }

    public void onLocationChanged(Location arg0) {

    }
}
