package com.android.airayi.bean;

/**
 * Plain holder with public fields and no checks; callers set and read them directly.
 */
public class AppShareBean {
	public boolean IsPeer;//是否同行
	public long Uid;//会员ID
	public String Avatar;//头像
	public String Name;//名称
}
