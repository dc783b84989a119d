package com.android.airayi.bean;

import com.android.airayi.ui.release.ActivityCostActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializing this object also serializes costEvents, so each CostEntry must be Serializable as
 * well, or writing fails.
 */
public class ReleaseActivityBean implements Serializable {
	
	// 非开放活动
	public final static int ACTIVITY_NOT_OPEN = 0;
	// 开放活动
	public final static int ACTIVITY_IS_OPEN = 1;

	public int activityId = 0;
	public int activityType;// 活动类型
	/**
	 * Starts at -1, while the other int fields start at 0.
	 */
	public int tagId = -1;// 公共标签
	public int cityCode;// 城市代码
	public int costType;// 费用类别（0：免费，1：收费 ，2：随喜）
	public String activityTitle;// 活动标题,
	public String activityCity;// 活动城市名, 
	public String activityAddress;// 活动地址,
	public long startTime;// 活动开始时间,
	public long endTime;// 活动结束时间
	public String photoUrl = "";// 封面
	public String videoUrl = "";// 视频,
	public String audioUrl = "";// 音频,
	public String activityDigest = "";// 活动摘要,
	public String canvas = "";// 画布
	/**
	 * Defaults to 1, the same value as ACTIVITY_IS_OPEN.
	 */
	public int isOpen = 1;// 是否开放活动
	public int courseId = 0;// 课程ID
	public List<ActivityCostActivity.CostEntry> costEvents = new ArrayList<ActivityCostActivity.CostEntry>(); // 随喜

}
