package com.android.airayi.bean.json;

/**
 * Field names are JSON keys. They differ from AppShareBean's Uid, Avatar and Name.
 */
public class AppShareSearchBean {
	public long UserId;//会员ID
	public String NickName;//昵称
	public String AvatarUrl;//头像
	public int Role;//角色
	public String Organization;//所属组织
	public String Phone;//手机号
	public boolean IsVip;//是否Vip
}
