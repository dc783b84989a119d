/*
 * Holds a single CustomId as a long, the only field of this bean.
 */
package com.android.airayi.bean.json;

public class CalendarAddUserBean {
	public long CustomId;
}
