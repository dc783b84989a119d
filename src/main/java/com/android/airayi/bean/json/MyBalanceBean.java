/*
 * Carries one public float, Usable; float storage can round fractional amounts.
 */
package com.android.airayi.bean.json;

public class MyBalanceBean {

	public float Usable;
}
