/*
 * Holds a single Token string, the only field of this bean.
 */
package com.android.airayi.bean.json;

public class CheckTokenBean {
	public String Token;
}
