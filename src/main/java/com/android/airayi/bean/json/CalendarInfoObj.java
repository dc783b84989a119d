package com.android.airayi.bean.json;

import java.util.ArrayList;

public class CalendarInfoObj {
	public int Id;// 日程ID
	public int Role; // 0老板，1司机，2客户
	public String NickName;
	public String Phone;
	public String AvatarUrl;
	public boolean IsVip;
	/*
	 * 日程历史列表
	 */
	public ArrayList<HistoryList> History;
	/*
	 * 联系人签名
	 */
	public String CustomSign;
	
	/**
	 * UserId is int here, while CalendarListAllObj holds it as long.
	 */
	public int UserId;
	
	/**
	 * Static nested, so it can be built without an outer CalendarInfoObj.
	 */
	public static class HistoryList {
		public int ContentId;
		/*
		 * 日程内容类型-1手动创建日程 0自动创建日程 1称呼 2跟进 3约帖 4图片视频（跳转） 5标注（点击进入列表） 6附言签名
		 */
		public int ContentType;
		/**
		 * Keep the spelling Coutent: with public fields, the field name is the JSON key.
		 */
		public String Coutent; // 内容
		public boolean IsAuxiliary;
		public String Origin; // 来源
		public long ExecTime; // 时间
		public int Completed; // 完成状态
	}
}
