/*
 * Static accessors for app version data from the package manager, device build fields, the Android
 * ID and a numeric network type; the package-based methods read AppState.appContext, which must be
 * set before they are called.
 */
package com.android.airayi.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.provider.Settings;

import com.android.airayi.system.AppState;

public class DeviceInfo {
	private static final String TAG = "s";
	
    /**
     * 获取当前APP版本
     * @return
     */
    public static String getAppVersionName(){
    	// Delegates to readVersionName, so both methods return the same value.
    	return readVersionName();
    }
    
    /**
     * 获取当前APP版本
     * @return
     */
	public static String readVersionName() {
		String appVersion;
		PackageManager manager = AppState.appContext.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(AppState.appContext.getPackageName(), 0);
			appVersion = info.versionName;
		} catch (NameNotFoundException e) {
			e.getStackTrace();
			// null is the result when the package lookup fails.
			appVersion = null;
		}
		return appVersion;
	}
    
    /**
     * 获取当前APP版本号
     * @return
     */
	public static int getVersionCode() {
		// 0 stays the result when the package lookup fails.
		int versionCode = 0;
		PackageManager manager = AppState.appContext.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(AppState.appContext.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {
			e.getStackTrace();
		}
		return versionCode;
	}
    
    /**
     * 获取当前系统的android版本号
     * @return
     */
    public static String getOsVersion(){return android.os.Build.VERSION.RELEASE;}
    
    /**
     * 获取手机生产厂商
     * @return
     */
    public static String getManufacturer() { return Build.MANUFACTURER;}

    /**
     * 获取手机型号
     * @return
     */
    public static String getModel() { return Build.MODEL;}

    /**
     * 获取设备ID
     * @return
     */
    public static String getAndroidId() { return Settings.Secure.getString(AppState.appContext.getContentResolver(), "android_id");}
    
	/** 获取手机品牌（去空格并转大写） */
    public static String getBrand(){ return Build.BRAND.trim().toUpperCase();}

	
	/**
	 * Maps connectivity to 1 for Wi-Fi, 2 for mobile and 0 for neither; Wi-Fi is checked first, so
	 * it wins if both checks report true.
	 */
	public static int getNetworkType() {
		if (NetworkUtils.isWifi()) {
			return 1;
		}else if (NetworkUtils.isMobile()) {
			return 2;
		}else {
			return 0;
		}
}

}
