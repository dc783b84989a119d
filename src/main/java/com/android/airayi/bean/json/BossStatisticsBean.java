/*
 * One named statistic, with both its name and its value held as strings.
 */
package com.android.airayi.bean.json;

public class BossStatisticsBean {
    public String Name; //统计数据名称
    public String Value; //统计数据值
}
