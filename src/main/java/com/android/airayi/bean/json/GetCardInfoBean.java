/*
 * Holds two strings, UserName and BankAccount, through plain getters and setters with no
 * formatting or checks.
 */
package com.android.airayi.bean.json;

public class GetCardInfoBean {
    private String UserName;
    private String BankAccount;

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getBankAccount() {
        return BankAccount;
    }

    public void setBankAccount(String bankAccount) {
        BankAccount = bankAccount;
    }
}
