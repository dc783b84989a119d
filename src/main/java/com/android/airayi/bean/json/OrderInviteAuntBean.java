/*
 * Carries an invitee's id, name, avatar and Role together with a selection flag, each set and read
 * through plain accessors that store values unchanged.
 */
package com.android.airayi.bean.json;

public class OrderInviteAuntBean {

	private int UserId;
	private String NickName;
	private String AvatarUrl;
	private int Role;
	/**
	 * Starts false on every new instance; its getter is named ischecked(), matching the field, not
	 * isIschecked().
	 */
	private boolean ischecked = false;
	
	public int getUserId() {
		return UserId;
	}
	public void setUserId(int userId) {
		UserId = userId;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getAvatarUrl() {
		return AvatarUrl;
	}
	public void setAvatarUrl(String avatarUrl) {
		AvatarUrl = avatarUrl;
	}
	public int getRole() {
		return Role;
	}
	public void setRole(int role) {
		Role = role;
	}
	public boolean ischecked() {
		return ischecked;
	}
	/**
	 * Stores the argument directly; nothing here clears the flag, so it stays set until
	 * setIschecked(false) is called.
	 */
	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
}
