/*
 * Holds one ranking entry as private fields behind plain getters and setters that store and return
 * values unchanged, with no checks between fields.
 */
package com.android.airayi.bean.json;

/**
 * Score is a float while ExpectedIncome is a String, so numeric use of income needs parsing.
 * isIsVip() maps to bean property isVip.
 */
public class RankBean {

	private int Id;
	/**
	 * Count is an int and is never derived from other fields; an unset entry reads 0.
	 */
	private int Count;
	private String NickName;
	private String AvatarUrl;
	private String Organization;
	private float Score;
	private String ExpectedIncome;
    private boolean IsVip;
	
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public int getCount() {
		return Count;
	}
	public void setCount(int count) {
		Count = count;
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
	/**
	 * An entry whose Score was never set reads 0.0f.
	 */
	public float getScore() {
		return Score;
	}
	public void setScore(float score) {
		Score = score;
	}
	/**
	 * Returned as stored, so Integer.parseInt on a value like "1200.50" throws
	 * NumberFormatException, while Double.parseDouble accepts it.
	 */
	public String getExpectedIncome() {
		return ExpectedIncome;
	}
	public void setExpectedIncome(String expectedIncome) {
		ExpectedIncome = expectedIncome;
	}
    public boolean isIsVip() {
        return IsVip;
    }
    public void setIsVip(boolean isVip) {
        IsVip = isVip;
    }
}
