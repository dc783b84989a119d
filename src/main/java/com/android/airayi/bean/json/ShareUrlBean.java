/*
 * Holds two URL strings, Url and AppUrl, each behind a plain getter and setter.
 */
package com.android.airayi.bean.json;

public class ShareUrlBean {

	private String Url;
	private String AppUrl;

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getAppUrl() {
		return AppUrl;
	}

	public void setAppUrl(String appUrl) {
		AppUrl = appUrl;
	}
}
