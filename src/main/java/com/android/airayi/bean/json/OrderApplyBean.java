/*
 * Holds one applicant's details as private fields, each read and written through a plain getter
 * and setter that store and return values unchanged. No method checks ranges or links fields, so
 * Age, WorkAge and the counts accept negatives, and unset Strings read null.
 */
package com.android.airayi.bean.json;

/**
 * Private fields behind plain get/set pairs; isIsAuth() maps to bean property isAuth under
 * JavaBeans rules.
 */
public class OrderApplyBean {

	/**
	 * Id and UserId are separate ints; nothing here makes them equal or distinct.
	 */
	private int Id;
	private int UserId;
	private String NickName;
	private String AvatarUrl;
	private String Organization;
	private String City;
	private int Age;
	/**
	 * CreditFraction is a float, so format it before display; the int count fields read 0 when
	 * never set.
	 */
	private float CreditFraction;
	private int ReceiptCount;
	private int ServiseCount;
	private int WorkAge;
    private String Phone;
    private boolean IsAuth;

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

	public String getOrganization() {
		return Organization;
	}

	public void setOrganization(String organization) {
		Organization = organization;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public int getAge() {
		return Age;
	}

	public void setAge(int age) {
		Age = age;
	}

	/**
	 * Returns the float as stored; a cast to int truncates toward zero, e.g. 4.8 becomes 4.
	 */
	public float getCreditFraction() {
		return CreditFraction;
	}

	public void setCreditFraction(float creditFraction) {
		CreditFraction = creditFraction;
	}

	public int getReceiptCount() {
		return ReceiptCount;
	}

	public void setReceiptCount(int receiptCount) {
		ReceiptCount = receiptCount;
	}

	public int getServiseCount() {
		return ServiseCount;
	}

	public void setServiseCount(int serviseCount) {
		ServiseCount = serviseCount;
	}

	public int getWorkAge() {
		return WorkAge;
	}

	public void setWorkAge(int workAge) {
		WorkAge = workAge;
	}

    /**
     * Phone is stored as a String, so leading zeros and a plus sign survive unchanged.
     */
    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public boolean isIsAuth() {
        return IsAuth;
    }

    public void setIsAuth(boolean isAuth) {
        IsAuth = isAuth;
    }
}
