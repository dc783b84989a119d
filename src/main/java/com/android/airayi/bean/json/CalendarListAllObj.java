package com.android.airayi.bean.json;

public class CalendarListAllObj {
	public long UserId;// 会员ID
	public long Id;// 日程ID
	public String AvatarUrl; 
	public String NickName;
	public String Phone;
	/**
	 * Times are long here, while BossCheckClientCalendarBean keeps CalendarTime as a String.
	 */
	public long StartTime;// 开始时间
	public long EndTime;//结束时间
	public int Role;//0老板，1司机2客户
	public boolean IsVip;//是否是Vip
}
