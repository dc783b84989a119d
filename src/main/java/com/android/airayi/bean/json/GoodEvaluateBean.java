/*
 * Holds one listed profile entry: id, cover, name, role, agency, description, a double score,
 * several flags and a list of tag strings. Every member goes through a plain getter and setter
 * with no checks.
 */
package com.android.airayi.bean.json;

import java.util.List;

public class GoodEvaluateBean {

    private int Id;
    private String Cover;
    private String Name;
    private int Role;
    private String Agency;
    private String Description;
    /**
     * Score is a double, whereas EvaluateInfoBean keeps its score as a float.
     */
    private double Score;
    /**
     * IsSelect starts false and is writable through setIsSelect, so it can be flipped on an
     * existing instance.
     */
    private boolean IsSelect;
    private boolean IsVip;
    /**
     * No initializer: getTagContent returns null until setTagContent is called, and the setter
     * stores the caller's list itself rather than a copy.
     */
    private List<String> TagContent;
    private boolean IsAuth;
    private boolean IsBoss;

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

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getRole() {
        return Role;
    }

    public void setRole(int role) {
        Role = role;
    }

    public String getAgency() {
        return Agency;
    }

    public void setAgency(String agency) {
        Agency = agency;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public double getScore() {
        return Score;
    }

    public void setScore(double score) {
        Score = score;
    }

    /**
     * Boolean getters keep the Is prefix of their fields, as in isIsSelect, isIsVip, isIsAuth and
     * isIsBoss.
     */
    public boolean isIsSelect() {
        return IsSelect;
    }

    public void setIsSelect(boolean isSelect) {
        IsSelect = isSelect;
    }

    public boolean isIsVip() {
        return IsVip;
    }

    public void setIsVip(boolean isVip) {
        IsVip = isVip;
    }

    public List<String> getTagContent() {
        return TagContent;
    }

    public void setTagContent(List<String> tagContent) {
        TagContent = tagContent;
    }

    public boolean isIsAuth() {
        return IsAuth;
    }

    public void setIsAuth(boolean isAuth) {
        IsAuth = isAuth;
    }

    public boolean isIsBoss() {
        return IsBoss;
    }

    public void setIsBoss(boolean isBoss) {
        IsBoss = isBoss;
    }
}
