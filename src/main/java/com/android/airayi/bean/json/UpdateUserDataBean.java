/*
 * Holds two user settings, an int fee and a boolean visibility flag, through plain getters and
 * setters with no checks.
 */
package com.android.airayi.bean.json;

public class UpdateUserDataBean {
    private int UpperCost;//上级介绍费
    private boolean ApprovalNumber;//你的审批号是否可见

    public int getUpperCost() {
        return UpperCost;
    }

    public void setUpperCost(int upperCost) {
        UpperCost = upperCost;
    }

    public boolean isApprovalNumber() {
        return ApprovalNumber;
    }

    public void setApprovalNumber(boolean approvalNumber) {
        ApprovalNumber = approvalNumber;
    }
}
