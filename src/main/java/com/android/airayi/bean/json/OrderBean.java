/*
 * Models one order as private fields with plain getters and setters, serializable with Java
 * serialization and mapped to JSON through fastjson. The fields cover the poster's identity, VIP
 * flag and role, and the Raltenex-prefixed counterpart's identity, VIP flag and role. They also
 * hold schedule, pay, place and requirement details and an order status code. A history of status
 * entries is kept in a list that is owned by the bean rather than shared with callers. One derived
 * method turns the numeric order type into a display label and is kept out of fastjson
 * serialization.
 */
package com.android.airayi.bean.json;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderBean implements Serializable {

	private int Id;
	private int UserId;
	private String UserNickName;
	private String AvatarUrl;
	private int Role;
	private int SlaveUserIdCount;
	private int ContentCount;
	private boolean Relation;
	private int RaltenexUserId;
	private String RaltenexUserNickName;
	private String RaltenexAvatarUrl;
	private long CreateTime;
	private String TagName;
	private int OrderType;
	private long StartTime;
	private int ServiceDays;
	private int Salary;
	private String City;
	private String Position;
	private String OtherRequest;
	private int ReqCount;
	private int OrderStatus;
	private String OrderCode;
	/**
	 * Unlike Status, Tag and ServiceRequest have no default, so they stay null until set, and
	 * their setters store the caller's list reference as is.
	 */
	private List<String> Tag;
    private List<String> ServiceRequest;
    private boolean IsVip;
    private boolean RaltenexIsVip;
    private int RaltenexRole;

    /**
     * Created once and never reassigned, so getStatus never returns null; setStatus only changes
     * the contents of this list.
     */
    private List<StatusBean> Status = new ArrayList<>();

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public String getUserNickName() {
		return UserNickName;
	}

	public void setUserNickName(String userNickName) {
		UserNickName = userNickName;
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

	public int getSlaveUserIdCount() {
		return SlaveUserIdCount;
	}

	public void setSlaveUserIdCount(int slaveUserIdCount) {
		SlaveUserIdCount = slaveUserIdCount;
	}

	public int getContentCount() {
		return ContentCount;
	}

	public void setContentCount(int contentCount) {
		ContentCount = contentCount;
	}

	public boolean isRelation() {
		return Relation;
	}

	public void setRelation(boolean relation) {
		Relation = relation;
	}

	public int getRaltenexUserId() {
		return RaltenexUserId;
	}

	public void setRaltenexUserId(int raltenexUserId) {
		RaltenexUserId = raltenexUserId;
	}

	public String getRaltenexUserNickName() {
		return RaltenexUserNickName;
	}

	public void setRaltenexUserNickName(String raltenexUserNickName) {
		RaltenexUserNickName = raltenexUserNickName;
	}

	public String getRaltenexAvatarUrl() {
		return RaltenexAvatarUrl;
	}

	public void setRaltenexAvatarUrl(String raltenexAvatarUrl) {
		RaltenexAvatarUrl = raltenexAvatarUrl;
	}

	public long getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(long createTime) {
		CreateTime = createTime;
	}

	public String getTagName() {
		return TagName;
	}

	public void setTagName(String tagName) {
		TagName = tagName;
	}

	public int getOrderType() {
		return OrderType;
	}

	public void setOrderType(int orderType) {
		OrderType = orderType;
	}

	public long getStartTime() {
		return StartTime;
	}

	public void setStartTime(long startTime) {
		StartTime = startTime;
	}

	public int getServiceDays() {
		return ServiceDays;
	}

	public void setServiceDays(int serviceDays) {
		ServiceDays = serviceDays;
	}

	public int getSalary() {
		return Salary;
	}

	public void setSalary(int salary) {
		Salary = salary;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getPosition() {
		return Position;
	}

	public void setPosition(String position) {
		Position = position;
	}

	public String getOtherRequest() {
		return OtherRequest;
	}

	public void setOtherRequest(String otherRequest) {
		OtherRequest = otherRequest;
	}

	public int getReqCount() {
		return ReqCount;
	}

	public void setReqCount(int reqCount) {
		ReqCount = reqCount;
	}

	public int getOrderStatus() {
		return OrderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		OrderStatus = orderStatus;
	}

	public String getOrderCode() {
		return OrderCode;
	}

	public void setOrderCode(String orderCode) {
		OrderCode = orderCode;
	}

	public List<String> getTag() {
		return Tag;
	}

	public void setTag(List<String> tag) {
		Tag = tag;
	}

	public List<String> getServiceRequest() {
		return ServiceRequest;
	}

	public void setServiceRequest(List<String> serviceRequest) {
		ServiceRequest = serviceRequest;
	}

	public boolean isIsVip() {
		return IsVip;
	}

	public void setIsVip(boolean isVip) {
		IsVip = isVip;
	}

	public boolean isRaltenexIsVip() {
		return RaltenexIsVip;
	}

	public void setRaltenexIsVip(boolean raltenexIsVip) {
		RaltenexIsVip = raltenexIsVip;
	}

	public int getRaltenexRole() {
		return RaltenexRole;
	}

	public void setRaltenexRole(int raltenexRole) {
		RaltenexRole = raltenexRole;
	}

	/**
	 * Returns the live internal list, so a caller that adds or removes entries changes this
	 * order's history directly.
	 */
	public List<StatusBean> getStatus() {
		return Status;
	}

	/**
	 * Ignores null, which keeps the previous history instead of clearing it; a JSON payload
	 * without status data therefore leaves the list as it was.
	 */
	public void setStatus(List<StatusBean> status) {
		if(status == null)return;
		// Clearing before addAll replaces the history rather than appending, and copying the
		// elements means later changes to the caller's list do not reach this bean.
		Status.clear();
		Status.addAll(status);
	}

	/**
	 * Excluded from fastjson serialization so the label is not written into the JSON output
	 * alongside the real fields.
	 */
	@JSONField(serialize = false)
	public String showOrderType() {
		// The default matches case 1, so an OrderType of 0, or any value outside 1 to 5, still
		// shows "月嫂单"; for example, 3 gives "月子教练单" and 9 gives "月嫂单".
		String typeName = "月嫂单";
		switch (getOrderType()) {
			case 1:
				typeName = "月嫂单";
				break;
			case 2:
				typeName = "育儿嫂单";
				break;
			case 3:
				typeName ="月子教练单";
				break;
			case 4:
				typeName = "催乳师单";
				break;
			case 5:
				typeName = "家政师单";
				break;
		}

		return typeName;
	}


	/**
	 * One entry in the order's status history; it must be Serializable, because the enclosing
	 * order and its list are serialized with it.
	 */
	public static class StatusBean implements Serializable{

		private String StatusHistory; //状态
		private long HistoryCreateTime;//创建时间

		public String getStatusHistory() {
			return StatusHistory;
		}

		public void setStatusHistory(String statusHistory) {
			StatusHistory = statusHistory;
		}

		public long getHistoryCreateTime() {
			return HistoryCreateTime;
		}

		public void setHistoryCreateTime(long historyCreateTime) {
			HistoryCreateTime = historyCreateTime;
		}
	}
}
