package com.android.airayi.bean.json;

/**
 * Public fields with no accessors; each field name is its JSON key.
 */
public class ActivityTagObj {
	public int TagId;//标签ID
	public String Content;//标签内容
	public int ApplyType;//确认类型
}
