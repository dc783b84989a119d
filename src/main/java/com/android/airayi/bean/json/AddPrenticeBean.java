/*
 * A one-field JSON bean holding a single long UserId.
 */
package com.android.airayi.bean.json;

public class AddPrenticeBean {

	public long UserId;
	
}
