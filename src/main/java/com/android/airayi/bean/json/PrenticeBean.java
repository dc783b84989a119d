/*
 * Public-field user record; ApplyCount is a String while ContentCount is an int, so the former
 * stays text.
 */
package com.android.airayi.bean.json;

public class PrenticeBean {

	public int UserId;
	public String NickName;
	public String AvatarUrl;
	public String Phone;
	public boolean IsVip;
	public boolean IsApply;
	public String ApplyCount;
	public boolean IsAuth;
	public int Role;
	public String Tag;
	public int ContentCount;
	public int CustomId;
}
