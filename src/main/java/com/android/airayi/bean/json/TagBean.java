/*
 * Holds one tag: its Id, owning UserId, text, icon, review and display fields, and a list of child
 * tags of the same type, so tags form a tree. Accessors read and write the fields directly with no
 * checks, and toString prints a short summary of a tag and its children.
 */
package com.android.airayi.bean.json;

import java.io.Serializable;
import java.util.List;

/**
 * Description: 标签实体类
 */
public class TagBean implements Serializable {

    /**
     * Id : 1
     * UserId : 1
     * Content : 标签内容内容内容
     * SunTags : [{"Id":1,"UserId":1,"Content":"标签内容"},{"Id":2,"UserId":1,"Content":"标签内容"}]
     * Icon:图标的Url
     */

    private int Id;//标签Id
    private int UserId;
    private String Content;
    private String Icon;
    /**
     * Not initialised, so a tag with no children holds null unless the setter gets a list;
     * setSunTags stores the caller's list itself.
     */
    private List<TagBean> SunTags;
    private int ApplyType; //是否在审核中
    //0:无图
    //1：文本 2：视频 3：课程 4：表格 5：专题
    //当属于导航类型全部显示时 值为100 其他值对应上面数值
    private int Showcase; //标签的展示位置
    private String Resource;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public int getApplyType() {
        return ApplyType;
    }

    public void setApplyType(int applyType) {
        ApplyType = applyType;
    }

    public int getShowcase() {
        return Showcase;
    }

    public void setShowcase(int showcase) {
        Showcase = showcase;
    }

    public String getResource() {
        return Resource;
    }

    public void setResource(String resource) {
        Resource = resource;
    }

    public List<TagBean> getSunTags() {
        return SunTags;
    }

    public void setSunTags(List<TagBean> sunTags) {
        SunTags = sunTags;
    }

    @Override
    public String toString() {
        // Only Id, Content and SunTags are shown. The children print through their own toString,
        // so the whole subtree appears, and a null SunTags prints as "null".
        return "TagBean{" +
                "id=" + Id +
                ", Content='" + Content + '\'' +
                ", SunTags=" + SunTags +
                '}';
    }
}
