/*
 * Public-field holder pairing a name with a long CreateTime value.
 */
package com.android.airayi.bean.json;

public class DepositBean {

    public String MasterName;
    public long CreateTime;
}
