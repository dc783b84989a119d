/*
 * Describes one share action: a content type code and id, title, description, image path and URL.
 * It also holds an order-type discriminator, a wx share type, and fields for sharing within the
 * app. The constants list the content type codes; fields are public and Serializable so the whole
 * object can be passed on intact.
 */
package com.android.airayi.bean.json;

import java.io.Serializable;

public class ShareBean implements Serializable {
    public static final int CONTENT_TYPE_COURSE = 1; // 课程
    public static final int CONTENT_TYPE_SPECIAL = 2; // 专题
    public static final int CONTENT_TYPE_ORDER = 3; // 订单
    public static final int CONTENT_TYPE_ACTIVITY = 4; // 活动
    public static final int CONTENT_TYPE_ARTICLE = 5;//文章
    public static final int CONTENT_TYPE_WEBSITE = 6;// 网址
	public static final int CONTENT_TYPE_WEBSITE_RALTENEX = 7;

    /**
     * Expected to hold one of the CONTENT_TYPE constants; nothing here enforces that.
     */
    public int contentType;
    public long contentId;
    public String title;
    public String description;
    public String imagePath;
    public String url;
    public int orderType; // 用作订单分享类型区分。
    public int wxShareType;
    public String appShareUrl;// APP内分享的链接
	public String orderAppShareDesc;// APP内分享的订单分享内容
    /**
     * Starts true, so sharing within the app is shown unless a caller turns it off.
     */
    public boolean isShowAppShare = true; //是否显示APP内分享
}
