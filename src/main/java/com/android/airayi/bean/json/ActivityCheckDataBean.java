/*
 * Holds check-in data for one activity: entry and praise counts plus the applicant list, each
 * applicant a nested record with identity, role, flags and paid amount.
 */
package com.android.airayi.bean.json;

import java.util.List;

public class ActivityCheckDataBean {

	public int EnterCount;//进场人数
	public int PraiseCount;//点赞人数
	public List<ActivityApplyBean> ActivityApply;//申请人列表
	
	public static class ActivityApplyBean {
		public long UserId;
		public String NickName;
		public String AvatarUrl;
		public String Phone;
		public int Role;
		public boolean IsVip;
		public boolean IsAuth;// 是否认证
		public boolean IsBoss;// 是否老板
		public float PayCost;//报名付款金额
	}
}
