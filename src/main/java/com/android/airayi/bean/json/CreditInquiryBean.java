/*
 * Three serializable yes/no flags, each starting false until assigned.
 */
package com.android.airayi.bean.json;

import java.io.Serializable;

public class CreditInquiryBean implements Serializable {
    public boolean CardAuth = false;
    public boolean CreditValue = false;
    public boolean PhoneStatue = false;
}
