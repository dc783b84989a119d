/*
 * Holds one activity record read from server JSON, with private fields reached through getter and
 * setter pairs. It carries author data, timing, place, cost, counters, the current user's like and
 * apply flags, and media resource addresses. Two accessors do more than pass a value through:
 * getCover never returns null, and getActivityCostType turns the numeric CostType into a localized
 * label from app resources. The fastjson annotation keeps that label out of JSON output.
 */
package com.android.airayi.bean.json;

import com.alibaba.fastjson.annotation.JSONField;
import com.android.airayi.R;
import com.android.airayi.system.AppState;

import java.util.ArrayList;
import java.util.List;

public class ActivityBean {

	private int SId;// 活动ID
	private int UserId;// 作者ID
	private String NickName;// 作者昵称
	private String AvatarUrl;// 作者头像
	private int Role;// 作者身份
	private int SlaveUserId;// 上级用户ID
	private boolean IsBroadcast;// 是否为转播
	private int BroadcastId;// 来源ID(转播文章时，此为源文章ID)

	private String Title;// 标题
	private String Detail;// 内容

	private int TagId;// 标签ID
	private String TagContent;// 标签内容

	/**
	 * Start and end times are plain long values; this class fixes no unit or epoch for them.
	 */
	private long StartTime;// 开始时间
	private long EndTime;// 结束时间

	private String Address;// 地址（活动）
	private String City;// 城市名称
	private int CityCode;// 城市代码

	/**
	 * Only 0, 1 and 2 get a label in getActivityCostType; any other value yields an empty string
	 * there.
	 */
	private int CostType;// 费用类别（0免费1付费2随喜）
	private int EnterCount;// 参与人数
	private int ApplyCount;// 报名申请数
	private int EnteredCount;
	private int LikesCount;// 赞数

	private boolean IsOpen;// 是否开放
	private boolean IsApply;// 是否申请
	private String Url;// 公开链接

	private boolean IsLikes;// 是否点赞
	private long GoupId;// 拼团组ID
	private String GoupName;// 拼团组名称 
	private boolean Relation;// 是否关注
	private boolean IsVip;// 是否VIP

	/**
	 * May be null after parsing or after setCover(null); read it through getCover, which swaps
	 * null for an empty list.
	 */
	private List<String> Cover;// 封面URL
	private List<String> Tag;// 标签 (多个)

	private String Painting;
	private String VoiceResource;// 语音资源地址
	private String VideoResource;// 视频资源地址


	public int getSId() {
		return SId;
	}

	public void setSId(int sId) {
		SId = sId;
	}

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

	public int getSlaveUserId() {
		return SlaveUserId;
	}

	public void setSlaveUserId(int slaveUserId) {
		SlaveUserId = slaveUserId;
	}

	public boolean isRelation() {
		return Relation;
	}

	public void setRelation(boolean relation) {
		Relation = relation;
	}

	public String getTagContent() {
		return TagContent;
	}

	public void setTagContent(String tagContent) {
		TagContent = tagContent;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public long getStartTime() {
		return StartTime;
	}

	public void setStartTime(long beginDate) {
		this.StartTime = beginDate;
	}

	public long getEndTime() {
		return EndTime;
	}

	public void setEndTime(long endDate) {
		this.EndTime = endDate;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		this.Address = address;
	}

	public String getDetail() {
		return Detail;
	}

	public void setDetail(String detail) {
		Detail = detail;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		this.City = city;
	}

	public int getCostType() {
		return CostType;
	}

	public void setCostType(int costType) {
		this.CostType = costType;
	}

	public int getEnterCount() {
		return EnterCount;
	}

	public void setEnterCount(int enterCount) {
		EnterCount = enterCount;
	}

	public int getApplyCount() {
		return ApplyCount;
	}

	public void setApplyCount(int applyCount) {
		ApplyCount = applyCount;
	}

	public boolean isIsApply() {
		return IsApply;
	}

	public void setIsApply(boolean isApply) {
		IsApply = isApply;
	}

	public boolean isIsLikes() {
		return IsLikes;
	}

	public void setIsLikes(boolean isLikes) {
		IsLikes = isLikes;
	}

	public long getGoupId() {
		return GoupId;
	}

	public void setGoupId(long goupid) {
		this.GoupId = goupid;
	}

	public String getGoupName() {
		return GoupName;
	}

	public void setGoupName(String goupname) {
		this.GoupName = goupname;
	}

	public int getEnteredCount() {
		return EnteredCount;
	}

	public void setEnteredCount(int enteredCount) {
		EnteredCount = enteredCount;
	}

	public int getLikesCount() {
		return LikesCount;
	}

	public void setLikesCount(int likesCount) {
		LikesCount = likesCount;
	}

	/**
	 * Unlike getCover, this returns null when no tag list was set.
	 */
	public List<String> getTag() {
		return Tag;
	}

	public void setTag(List<String> tag) {
		Tag = tag;
	}

	public List<String> getCover() {
		// Creates and stores an empty list on first need, so callers can iterate or add without a
		// null check and later calls see that same list.
		if (Cover == null)
			Cover = new ArrayList<String>();
		return Cover;
	}

	/**
	 * Null is accepted here; the next getCover call replaces it with a fresh empty list.
	 */
	public void setCover(List<String> cover) {
		Cover = cover;
	}


	public boolean isIsVip() {
		return IsVip;
	}

	public void setIsVip(boolean isVip) {
		this.IsVip = isVip;
	}

	// 本地 费用类型定义
	@JSONField(serialize = false)
	public String getActivityCostType() {
		// Starts empty, so a cost type outside 0 to 2, for example 3, returns "" rather than a
		// label.
		String re = "";
		// Each branch reads a string resource through the static AppState.appContext, so this only
		// works once that context is set; with CostType 1 it returns the activity_pay_type_pay
		// text.
		if (getCostType() == 0) {
			// 免费
			re = AppState.appContext.getResources().getString(
					R.string.activity_pay_type_free);
		} else if (getCostType() == 1) {
			// 收费
			re = AppState.appContext.getResources().getString(
					R.string.activity_pay_type_pay);
		} else if (getCostType() == 2) {
			// 随喜
			re = AppState.appContext.getResources().getString(
					R.string.activity_pay_type_thank);
		}
		return re;
	}

	public String getVoiceResource() {
		return VoiceResource;
	}

	public void setVoiceResource(String voiceResource) {
		this.VoiceResource = voiceResource;
	}

	public String getVideoResource() {
		return VideoResource;
	}

	public void setVideoResource(String videoResource) {
		VideoResource = videoResource;
	}

	public String getPainting() {
		return Painting;
	}

	public void setPainting(String painting) {
		Painting = painting;
	}

	public int getBroadcastId() {
		return BroadcastId;
	}

	public void setBroadcastId(int broadcastId) {
		BroadcastId = broadcastId;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	/**
	 * Kept as a boolean here, while ReleaseActivityBean stores isOpen as an int with 0 and 1
	 * constants.
	 */
	public boolean isIsOpen() {
		return IsOpen;
	}

	public void setIsOpen(boolean isOpen) {
		IsOpen = isOpen;
	}

	public boolean isIsBroadcast() {
		return IsBroadcast;
	}

	public void setIsBroadcast(boolean isBroadcast) {
		IsBroadcast = isBroadcast;
	}

	public int getTagId() {
		return TagId;
	}

	public void setTagId(int tagId) {
		TagId = tagId;
	}

	public int getCityCode() {
		return CityCode;
	}

	public void setCityCode(int cityCode) {
		CityCode = cityCode;
	}
}
