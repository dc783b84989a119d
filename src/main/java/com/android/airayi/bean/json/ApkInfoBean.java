/*
 * Describes an app package: version code and name, download URL and release notes.
 */
package com.android.airayi.bean.json;

public class ApkInfoBean {
	public int VersionCode;
	public String VersionName;
	public String DownloadUrl;
	public String ReleaseNotes;
}
