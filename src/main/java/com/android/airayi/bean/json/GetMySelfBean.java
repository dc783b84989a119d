/*
 * Holds the current account's profile as flat state: name, avatar, several int balances and
 * counters, auth and role flags, age and organization. Most fields are private behind plain
 * getters and setters. Role, IsVip and VipEndTime are public fields with no accessors, so callers
 * read and write them directly.
 */
package com.android.airayi.bean.json;

/**
 * 获取当前账户资料
 */
public class GetMySelfBean {
    private String NickName;
    private String AvatarUrl;
    /**
     * UsablCosts, CashCosts and LoveCosts are int, so no fractional amount can be held here.
     */
    private int UsablCosts;
    private int CashCosts;
    private int LoveCosts;
    private int MyConcern;
    private int MyFscount;
    private int MyOrdercount;
    /**
     * AuthStatus is an int kept beside the boolean IsAuth; the two are set independently and
     * nothing here keeps them consistent.
     */
    private int AuthStatus;
    private boolean IsAuth;
    private boolean IsBoss;
    private int Age;
    private String Organization;
    /**
     * Public and without accessors, so code that only goes through getters will not see Role,
     * IsVip or VipEndTime.
     */
    public int Role;
    private boolean IsOfficialwebsite;
    public boolean IsVip;
    public long VipEndTime;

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

    public int getUsablCosts() {
        return UsablCosts;
    }

    public void setUsablCosts(int usablCosts) {
        UsablCosts = usablCosts;
    }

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

    public int getMyConcern() {
        return MyConcern;
    }

    public void setMyConcern(int myConcern) {
        MyConcern = myConcern;
    }

    public int getMyFscount() {
        return MyFscount;
    }

    public void setMyFscount(int myFscount) {
        MyFscount = myFscount;
    }

    public int getMyOrdercount() {
        return MyOrdercount;
    }

    public void setMyOrdercount(int myOrdercount) {
        MyOrdercount = myOrdercount;
    }

    public int getAuthStatus() {
        return AuthStatus;
    }

    public void setAuthStatus(int authStatus) {
        AuthStatus = authStatus;
    }

    /**
     * Boolean getters keep the field's Is prefix, giving isIsAuth, isIsBoss and
     * isIsOfficialwebsite.
     */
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

    public int getAge() {
        return Age;
    }

    public void setAge(int age) {
        Age = age;
    }

    public String getOrganization() {
        return Organization;
    }

    public void setOrganization(String organization) {
        Organization = organization;
    }

    public boolean isIsOfficialwebsite() {
        return IsOfficialwebsite;
    }

    public void setIsOfficialwebsite(boolean isOfficialwebsite) {
        IsOfficialwebsite = isOfficialwebsite;
    }
}
