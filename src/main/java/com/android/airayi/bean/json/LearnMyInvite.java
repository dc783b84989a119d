/*
 * Public-field record of a user id, nickname, avatar URL and long creation timestamp.
 */
package com.android.airayi.bean.json;

public class LearnMyInvite {

	public int UserId;
	public String NickName;
	public String AvatarUrl;
	public long CreateTime;
}
