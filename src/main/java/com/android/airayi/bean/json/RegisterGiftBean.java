/*
 * Id and title item whose check flag starts true unless it is overwritten.
 */
package com.android.airayi.bean.json;

public class RegisterGiftBean {

	public int Id;
	public String Title;
	public boolean check = true;
}
