package com.android.airayi.bean.json;

/**
 * Description: 选项实体类（id 与显示名称）
 */
public class TypeBean {

    private int id;
    private String name;

    public TypeBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
