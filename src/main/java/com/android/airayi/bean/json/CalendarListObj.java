/*
 * Holds a list of calendar entries plus an IsCompleted flag; each entry carries its ID, next run
 * and creation times, completion state, the linked CustomId and that contact's avatar, nickname,
 * role and VIP flag.
 */
package com.android.airayi.bean.json;

import java.util.ArrayList;

public class CalendarListObj {
	public ArrayList<CalendarList> List;// 日程列表
	public boolean IsCompleted; // 是否有完成的

	public static class CalendarList {

		public long Id;
		public long NextExecTime;// 下次执行时间
		public long CreateTime; // 创建时间
		public int Role;
		public int Completed;// 完成状态
		public boolean IsAuxiliary;
		public long CustomId;
		public String AvatarUrl;
		public String NickName;
		public boolean IsVip;
		public boolean YesterdayCount;
	}

}
