/*
 * Holds the public Id, Name, Url, Logo and Introduction fields, read and written directly with no
 * accessors.
 */
package com.android.airayi.bean.json;

/**
 * Description:个人网站预览实体类
 */
public class WebsitePreviewBean {

    public long Id;

    public String Name;

    public String Url;

    public String Logo;

    public String Introduction;

}
