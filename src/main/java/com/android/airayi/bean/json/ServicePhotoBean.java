/*
 * Wraps a String array; the getter and setter pass the array reference itself, not copies.
 */
package com.android.airayi.bean.json;

public class ServicePhotoBean {

	private String[] ServiceImg;

	public String[] getServiceImg() {
		return ServiceImg;
	}

	public void setServiceImg(String[] serviceImg) {
		ServiceImg = serviceImg;
	}
}
