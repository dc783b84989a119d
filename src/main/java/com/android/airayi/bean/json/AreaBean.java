package com.android.airayi.bean.json;

/**
 * Description: 地区实体类（省、市），由 AreaLoader 从 area.db 读出
 * father 是上级省份 id，省份本身为 0。selected 只用于列表里的选中高亮。
 */
public class AreaBean {

    private int id;
    private String name;
    private int father;
    private boolean selected;

    public AreaBean(int id, String name, int father) {
        this.id = id;
        this.name = name;
        this.father = father;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The city picker shows each item by its text: the area name.
     */
    @Override
    public String toString() {
        return name;
    }
}
