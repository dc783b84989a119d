/*
 * Holds one client's profile: ID, nickname, avatar, role code, and VIP and auth flags.
 */
package com.android.airayi.bean.json;

public class BossClientCalendarBean {

	public long UserId;
	public String NickName;
	public String AvatarUrl;
	public int Role;// 0老板，1司机，2客户
	public boolean IsVip;// 是否vip
	public boolean IsAuth;
}
