/*
 * One employee row: profile, validity flag, phone, tag and several counters; it implements
 * Serializable, so Java serialization can write it.
 */
package com.android.airayi.bean.json;

import java.io.Serializable;

/**
 * 员工列表
 */
public class BossEmployeeListBean implements Serializable {
	public long UserId;
	public String NickName;
	public String AvatarUrl;
	public int Role;
	public boolean IsVip;
	public boolean IsValide;
	public String Phone;
	public String Tag;
	public int ParentCount;
	public int OrderCount;
	public int RaltenexCount;
	public int ActivityCount;
	public int CostCount;
}
