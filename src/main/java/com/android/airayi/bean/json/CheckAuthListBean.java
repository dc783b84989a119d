/*
 * Extends AyiAuth with review time, reviewer ID and reviewer nickname, and inherits getUrlList.
 */
package com.android.airayi.bean.json;

public class CheckAuthListBean extends AyiAuth {
	public long AutTime; // 审核时间
	public int AutUserId; // 审核的用户ID
	public String AutUserNickname; // 审核的用户昵称
}
