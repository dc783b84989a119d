/*
 * Holds one comment: its ID, the author's ID, nickname and avatar, creation time, like count, a
 * like flag and the text. Its private fields are reached through getter and setter pairs.
 */
package com.android.airayi.bean.json;

public class CommentBean {

	private int Id;
	private int UserId;
	private String NickName;
	private String AvatarUrl;
	/**
	 * CreateTime is a long; this class fixes no unit or epoch for it.
	 */
	private long CreateTime;
	/**
	 * LikesCount and IsLikes are separate fields; setting one does not update the other.
	 */
	private int LikesCount;
	private boolean IsLikes;
	private String Content;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		this.Id = id;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		this.UserId = userId;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		this.NickName = nickName;
	}

	public String getAvatarUrl() {
		return AvatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.AvatarUrl = avatarUrl;
	}

	public long getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(long createTime) {
		this.CreateTime = createTime;
	}

	public int getLikesCount() {
		return LikesCount;
	}

	public void setLikesCount(int likesCount) {
		this.LikesCount = likesCount;
	}

	public boolean isIsLikes() {
		return IsLikes;
	}

	public void setIsLikes(boolean isLikes) {
		this.IsLikes = isLikes;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		this.Content = content;
	}
}
