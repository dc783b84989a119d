/*
 * Holds a login result as private fields, each behind its own getter and setter with no checks,
 * conversions or derived values. Every setter stores its argument unchanged and no method reads
 * another field, so fields may be set in any order, and any field never set reads as null, 0, 0.0f
 * or false.
 */
package com.android.airayi.bean.json;

/**
 * Login result data, including Token. Boolean fields use isIs accessors, e.g. isIsVip(), which
 * JavaBeans rules read as property isVip, so renaming an accessor renames the property.
 */
public class LoginDataBean {

	/**
	 * Token is kept exactly as given; getToken() returns null until setToken is called, and an
	 * empty string is stored as is.
	 */
	private String Token;
	private int UserId;
	private int Age;
	private String NickName;
	private String Phone;
	private String AvatarUrl;
	private int Role;
	private String Area;
	private int Gender;
	/**
	 * VipStart and VipEnd are longs; narrowing them to int would overflow for values above
	 * 2147483647.
	 */
	private long VipStart;
	/**
	 * Nothing here ties VipEnd to VipStart or IsVip; each is set on its own, so an end value
	 * before the start value is stored unchanged.
	 */
	private long VipEnd;
	private int WorkAge;
	/**
	 * UsablCosts is a float while the other cost fields are ints; converting it to int drops the
	 * fraction, e.g. 12.75 becomes 12.
	 */
	private float UsablCosts;
	private int CashCosts;
	private int LoveCosts;
	/**
	 * UpperCosts is declared with the other cost fields, but its getter and setter sit after the
	 * Organization pair.
	 */
	private int UpperCosts;
	private boolean IsVip;
	private int CoachId;
	private int ServiceTecherId;
	private String Sign;
	private String Organization;
	/**
	 * ApprovalNumber holds a boolean flag, not a count, while OrderNumber below is an int.
	 */
	private boolean ApprovalNumber;
	private int OrderNumber;
	private boolean IsWx;
	private boolean IsGetBag;
	private boolean IsReceive;
    private boolean IsAuth;
    private String WxUnionid;
    private boolean IsBoss;

    public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	/**
	 * UserId is an int while VipStart and VipEnd are longs, so an id above 2147483647 cannot be
	 * stored here.
	 */
	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public int getAge() {
		return Age;
	}

	public void setAge(int age) {
		Age = age;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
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

	public String getArea() {
		return Area;
	}

	public void setArea(String area) {
		Area = area;
	}

	public int getGender() {
		return Gender;
	}

	public void setGender(int gender) {
		Gender = gender;
	}

	public long getVipStart() {
		return VipStart;
	}

	public void setVipStart(long vipStart) {
		VipStart = vipStart;
	}

	public long getVipEnd() {
		return VipEnd;
	}

	public void setVipEnd(long vipEnd) {
		VipEnd = vipEnd;
	}

	public int getWorkAge() {
		return WorkAge;
	}

	public void setWorkAge(int workAge) {
		WorkAge = workAge;
	}

	public float getUsablCosts() {
		return UsablCosts;
	}

	/**
	 * A float keeps about seven significant digits, so 123456.78f is stored as 123456.78125 and
	 * shows that way under a format such as %.5f.
	 */
	public void setUsablCosts(float usablCosts) {
		UsablCosts = usablCosts;
	}

	/**
	 * Adding CashCosts to UsablCosts promotes the int to float, so the sum carries float rounding
	 * as well.
	 */
	public int getCashCosts() {
		return CashCosts;
	}

	public void setCashCosts(int cashCosts) {
		CashCosts = cashCosts;
	}

	public int getLoveCosts() {
		return LoveCosts;
	}

	public void setLoveCosts(int loveCosts) {
		LoveCosts = loveCosts;
	}

	public boolean isIsVip() {
		return IsVip;
	}

	public void setIsVip(boolean isVip) {
		IsVip = isVip;
	}

	public int getCoachId() {
		return CoachId;
	}

	public void setCoachId(int coachId) {
		CoachId = coachId;
	}

	public int getServiceTecherId() {
		return ServiceTecherId;
	}

	public void setServiceTecherId(int serviceTecherId) {
		ServiceTecherId = serviceTecherId;
	}

	public String getSign() {
		return Sign;
	}

	public void setSign(String sign) {
		Sign = sign;
	}

	public String getOrganization() {
		return Organization;
	}

	public void setOrganization(String organization) {
		Organization = organization;
	}

	public int getUpperCosts() {
		return UpperCosts;
	}

	public void setUpperCosts(int upperCosts) {
		UpperCosts = upperCosts;
	}

	/**
	 * The field has no Is prefix, so the getter is isApprovalNumber() with a single "is" and the
	 * bean property is approvalNumber.
	 */
	public boolean isApprovalNumber() {
		return ApprovalNumber;
	}

	public void setApprovalNumber(boolean approvalNumber) {
		ApprovalNumber = approvalNumber;
	}

	public int getOrderNumber() {
		return OrderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		OrderNumber = orderNumber;
	}

	public boolean isIsWx() {
		return IsWx;
	}

	public void setIsWx(boolean isWx) {
		IsWx = isWx;
	}

	public boolean isIsGetBag() {
		return IsGetBag;
	}

	public void setIsGetBag(boolean isGetBag) {
		IsGetBag = isGetBag;
	}

	public boolean isIsReceive() {
		return IsReceive;
	}

	public void setIsReceive(boolean isReceive) {
		IsReceive = isReceive;
	}

	/**
	 * Nothing here keeps WxUnionid and IsWx in step; setting one leaves the other unchanged.
	 */
	public String getWxUnionid() {
		return WxUnionid;
	}

	public void setWxUnionid(String wxUnionid) {
		WxUnionid = wxUnionid;
	}

	public boolean isIsAuth() {
		return IsAuth;
	}

	public void setIsAuth(boolean isAuth) {
		IsAuth = isAuth;
	}

	public boolean isIsBoss() {
		return IsBoss;
	}

	public void setIsBoss(boolean isBoss) {
		IsBoss = isBoss;
	}
}
