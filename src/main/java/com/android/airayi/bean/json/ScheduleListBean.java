/*
 * Public-field entry with an id, title, position and long start and end times.
 */
package com.android.airayi.bean.json;

public class ScheduleListBean {

	public int Id;
	public long StartTime;
	public long EndTime;
	public String Title;
	public String Position;
}
