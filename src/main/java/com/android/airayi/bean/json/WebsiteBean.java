/*
 * Holds the settings of a personal home page: background, logo, contact details, description, two
 * display switches and a list of album pictures. TeacherShow and AppraiseShow take the values in
 * the constants below. Picture starts as an empty list that is never replaced, so getPicture never
 * returns null, and setPicture only changes its contents.
 */
package com.android.airayi.bean.json;

import java.util.ArrayList;

/**
 * Description: 个人主页实体类
 */
public class WebsiteBean {
    /**id背景图id*/
    private int Id;
    /**我的主页背景图*/
    private String Background;
    /**logo*/
    private String Logo;
    /**地址*/
    private String Address;
    /**联系电话*/
    private String Phone;
    /**描述*/
    private String Description;
    //是否显示讲师区域 1不现实 2显示
    private int TeacherShow;
    //评论是否显示 1不现实 2显示
    private int AppraiseShow;
    /**相册*/
    private ArrayList<String> Picture = new ArrayList<>();

    /**
     * Values for TeacherShow and AppraiseShow: 1 hides the section and 2 shows it. Both fields
     * default to 0, which matches neither constant until a value is set.
     */
    public static final int TEACHER_NOTSHOW = 1;
    public static final int TEACHER_SHOW = 2;

    public static final int APPRAISE_NOTSHOW = 1;
    public static final int APPRAISE_SHOW = 2;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getBackground() {
        return Background;
    }

    public void setBackground(String background) {
        Background = background;
    }

    public String getLogo() {
        return Logo;
    }

    public void setLogo(String logo) {
        Logo = logo;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getTeacherShow() {
        return TeacherShow;
    }

    public void setTeacherShow(int teacherShow) {
        TeacherShow = teacherShow;
    }

    public int getAppraiseShow() {
        return AppraiseShow;
    }

    public void setAppraiseShow(int appraiseShow) {
        AppraiseShow = appraiseShow;
    }

    /**
     * Returns the live list, so changing it changes this bean.
     */
    public ArrayList<String> getPicture() {
        return Picture;
    }

    /**
     * Null and empty lists are ignored, so this setter cannot clear the album: with 3 pictures
     * held, passing an empty list leaves all 3. Call getPicture().clear() to remove them. Any
     * other list replaces the contents rather than being appended.
     */
    public void setPicture(ArrayList<String> picture) {
        if (picture == null
                || picture.size() == 0) {
            return ;
        }
        this.Picture.clear();
        this.Picture.addAll(picture);
    }
}
