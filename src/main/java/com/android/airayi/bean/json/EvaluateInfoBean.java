/*
 * Holds an evaluation profile: identity fields, order counts, a float score, two string tag lists
 * and a list of ReqEvaluateBean entries, each an int id plus text. Plain getters and setters move
 * values in and out. The two lists that start non-null are handled differently by their setters.
 */
package com.android.airayi.bean.json;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价详细
 */
public class EvaluateInfoBean {

    private int UserId;
    private String NickName;
    /**
     * Tag has no initializer, so getTag returns null until setTag is called, unlike EvaluateTag
     * and ReqEvaluate.
     */
    private List<String> Tag;
    private String AvatarUrl;
    private String Organization;
    private int CreateOrder;
    private int SuccessOrder;
    private float Score;
    private List<String> EvaluateTag = new ArrayList<>();
    private List<ReqEvaluateBean> ReqEvaluate = new ArrayList<>();

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public List<String> getTag() {
        return Tag;
    }

    public void setTag(List<String> tag) {
        Tag = tag;
    }

    public String getAvatarUrl() {
        return AvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        AvatarUrl = avatarUrl;
    }

    public String getOrganization() {
        return Organization;
    }

    public void setOrganization(String organization) {
        Organization = organization;
    }

    public int getCreateOrder() {
        return CreateOrder;
    }

    public void setCreateOrder(int createOrder) {
        CreateOrder = createOrder;
    }

    public int getSuccessOrder() {
        return SuccessOrder;
    }

    public void setSuccessOrder(int successOrder) {
        SuccessOrder = successOrder;
    }

    public float getScore() {
        return Score;
    }

    public void setScore(float score) {
        Score = score;
    }

    public List<String> getEvaluateTag() {
        return EvaluateTag;
    }

    /**
     * Replaces the field with the caller's list, so passing null makes getEvaluateTag return null
     * even though the field starts as an empty list.
     */
    public void setEvaluateTag(List<String> evaluateTag) {
        EvaluateTag = evaluateTag;
    }

    public List<ReqEvaluateBean> getReqEvaluate() {
        return ReqEvaluate;
    }

    /**
     * Null is ignored, but an empty list empties ReqEvaluate. The list object itself is kept, so
     * references from getReqEvaluate stay valid.
     */
    public void setReqEvaluate(List<ReqEvaluateBean> reqEvaluate) {
        if (reqEvaluate == null) {
            return;
        }

        // Copy first: if the argument is the list returned by getReqEvaluate, clearing without the
        // copy would also empty the source and leave nothing to add back.
        List<ReqEvaluateBean> copy = new ArrayList<>(reqEvaluate);
        ReqEvaluate.clear();
        ReqEvaluate.addAll(copy);

    }

    public static class ReqEvaluateBean {

        private int ReqEvaluateTagId;
        private String ReqEvaluateTag;

        public int getReqEvaluateTagId() {
            return ReqEvaluateTagId;
        }

        public void setReqEvaluateTagId(int reqEvaluateTagId) {
            ReqEvaluateTagId = reqEvaluateTagId;
        }

        public String getReqEvaluateTag() {
            return ReqEvaluateTag;
        }

        public void setReqEvaluateTag(String reqEvaluateTag) {
            ReqEvaluateTag = reqEvaluateTag;
        }
    }
}
