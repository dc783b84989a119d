/*
 * Public-field profile record combining a person's identity, role, VIP, auth and boss flags,
 * demographic and organization details, and a studied course. It also carries a float score and
 * several order and transaction counters. Implementing Serializable lets the whole record travel
 * through Java serialization.
 */
package com.android.airayi.bean.json;

import java.io.Serializable;

public class PersonInfoBean implements Serializable {

	public String NickName;
	public String AvatarUrl;
	public int Role;
	public boolean IsVip;
	public boolean IsAuth;
    public boolean IsBoss;
	public int Gender;
	public int Age;
	public int WorkAge;
	public String Organization;
    public String Area;
	public String Introduction;
	public String Sign;
	public int StudyCourseId;
	public String StudyCourseTitle;
	public String StudyCourseCove;
	public int TransactionCount;
	public float Score;
	/**
	 * Phone and CallPhone are separate strings, and IsPowerPhone is a separate flag; nothing here
	 * links them.
	 */
	public String Phone;
	public String CallPhone;
	public int FdCount;
	public int ReciveOrderCount;
	public int ServiceOrderCount;
	public boolean IsPowerPhone;
}
