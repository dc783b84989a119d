package com.android.airayi.bean.json;

/**
 * 教务助理和合作人基类
 */

public class StaffAuntAndParBean {
    //用户Id
    public int UserId;
    //用户昵称
    public String NickName;
    //用户头像
    public String AvatarUrl;
    //用户手机号
    public String Phone;
    //用户等级，1：个人用户，2：合作人，3：机构，4：教务助理，5：机构员工
    public int Role;
    //标签，这个实际是：“如果为教务助理，有所属机构，则显示展开，如果不是教务助理，则显示标签”，而非字面意义的标签
    public String Tag;
    //是否为Vip
    public boolean IsVip;
    //已认证机构子账号数量
    public String ApplyCount;
    //内容条数
    public String ContentCount;
    //是否是报名用户
    public boolean IsApply;
    //是否已经认证
    public boolean IsAuth;

}
