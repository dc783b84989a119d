/*
 * Holds two lists of background images: Default for the system images and Manual for the ones the
 * user added, both made of the nested BackGroundBean with an Id, a Cover and an IsSelect flag. The
 * setters store the given lists as they are, without copying.
 */
package com.android.airayi.bean.json;

import java.util.List;

/**
 * Description: 获取个人通用头图 单张 和多张 个人饿背景
 */
public class WebsiteBackgroundBean {


    /**
     * Default : [{"Id":1,"Cover":"系统自带背景图","IsSelect":"是否选中"}]
     * Manual : [{"Id":1,"Cover":"用户自己添加的图片","IsSelect":"是否选中"}]
     */

    private List<BackGroundBean> Default;
    private List<BackGroundBean> Manual;

    /**
     * Default and Manual have no initializer, so either getter returns null until its setter is
     * called.
     */
    public List<BackGroundBean> getDefault() {
        return Default;
    }

    public void setDefault(List<BackGroundBean> aDefault) {
        Default = aDefault;
    }

    public List<BackGroundBean> getManual() {
        return Manual;
    }

    public void setManual(List<BackGroundBean> manual) {
        Manual = manual;
    }

    /**
     * One background image; IsSelect is a boolean that defaults to false when it is never set.
     */
    public static class BackGroundBean {
        /**
         * Id : 1
         * Cover : 系统自带背景图
         * IsSelect : 是否选中
         */

        private int Id;
        private String Cover;
        private boolean IsSelect;


        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        public String getCover() {
            return Cover;
        }

        public void setCover(String cover) {
            Cover = cover;
        }

        public boolean isIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(boolean isSelect) {
            IsSelect = isSelect;
        }
    }
}
