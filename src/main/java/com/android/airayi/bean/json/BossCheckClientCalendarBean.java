/*
 * Holds one client's profile with that client's calendar entries; each entry repeats nickname,
 * avatar, role and flags beside its own ID, time and content.
 */
package com.android.airayi.bean.json;

import java.util.List;

public class BossCheckClientCalendarBean {

	public long UserId;
	public String NickName;
	public String AvatarUrl;
	public int Role;// 0老板，1司机，2客户
	public boolean IsVip;// 是否vip
	public boolean IsAuth;
	public List<CalendarListBean> CalendarList;

	public static class CalendarListBean {
		public long Id;// 日程ID
		/**
		 * CalendarTime is a string here, and this class does no parsing of it.
		 */
		public String CalendarTime;// 日程时间
		public String CalendarContent;// 日程内容
		public String NickName;
		public String AvatarUrl;
		public int Role;// 0老板，1司机，2客户
		public boolean IsVip;// 是否vip
		public boolean IsAuth;
	}

}
