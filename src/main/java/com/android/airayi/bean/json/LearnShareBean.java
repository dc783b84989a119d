/*
 * Carries a single public string field, QRUrl, with no behaviour of its own.
 */
package com.android.airayi.bean.json;

public class LearnShareBean {

	public String QRUrl;
}
