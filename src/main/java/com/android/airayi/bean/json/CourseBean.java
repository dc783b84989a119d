/*
 * Holds one course record as plain state: scalar fields for title, cover, cost values, counters,
 * position and length, a nested CreateUserBean for the creator, and a list of CourseRecommendBean
 * entries. Each member is read and written through a getter/setter pair with no conversion or
 * validation. The one exception is setCourseRecommend, which merges into a list the bean owns.
 * Fields start at Java defaults (0, false, null) until set; only CourseRecommend starts as a
 * non-null empty list.
 */
package com.android.airayi.bean.json;

import java.util.ArrayList;
import java.util.List;

public class CourseBean {
    private int SId;
    private int Id;
    private String Titile;
    private CreateUserBean CreateUser;
    private String Cover;
    private String Introduction;
    /**
     * Cost and VipCost are float here, while CourseRecommendBean.Cost is an int, so the same kind
     * of value is held with or without a fractional part depending on which bean carries it.
     */
    private float Cost;
    private float VipCost;

    private int ContentType;
    private int Duration;
    /**
     * PosCount is a String although the counters around it are int, so callers must parse it
     * themselves and get null when it was never set.
     */
    private String PosCount;
    private int PayCount;
    private int InteractionCount;
    private boolean IsLikes;
    private int LikesCount;
    private int GroupId;
    private int BuyContentStatus;
    private int Share;
    /**
     * Created once with the bean and only changed in place by setCourseRecommend, so
     * getCourseRecommend never returns null and a list reference handed out earlier keeps
     * reflecting later updates.
     */
    private List<CourseRecommendBean> CourseRecommend = new ArrayList<>();
    /**
     * PosLocation and VideoLength are long, unlike the int Duration, so their values are not
     * limited to the int range.
     */
    private long PosLocation;
    private long VideoLength;

    public long getPosLocation() {
        return PosLocation;
    }

    public void setPosLocation(long posLocation) {
        PosLocation = posLocation;
    }

    public long getVideoLength() {
        return VideoLength;
    }

    public void setVideoLength(long videoLength) {
        VideoLength = videoLength;
    }

    public int getSId() {
        return SId;
    }

    public void setSId(int SId) {
        this.SId = SId;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getTitile() {
        return Titile;
    }

    public void setTitile(String titile) {
        Titile = titile;
    }

    public CreateUserBean getCreateUser() {
        return CreateUser;
    }

    public void setCreateUser(CreateUserBean createUser) {
        CreateUser = createUser;
    }

    public String getCover() {
        return Cover;
    }

    public void setCover(String cover) {
        Cover = cover;
    }

    public String getIntroduction() {
        return Introduction;
    }

    public void setIntroduction(String introduction) {
        Introduction = introduction;
    }

    public float getCost() {
        return Cost;
    }

    public void setCost(float cost) {
        Cost = cost;
    }

    public float getVipCost() {
        return VipCost;
    }

    public void setVipCost(float vipCost) {
        VipCost = vipCost;
    }

    public int getContentType() {
        return ContentType;
    }

    public void setContentType(int contentType) {
        ContentType = contentType;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public String getPosCount() {
        return PosCount;
    }

    public void setPosCount(String posCount) {
        PosCount = posCount;
    }

    public int getPayCount() {
        return PayCount;
    }

    public void setPayCount(int payCount) {
        PayCount = payCount;
    }

    public int getInteractionCount() {
        return InteractionCount;
    }

    public void setInteractionCount(int interactionCount) {
        InteractionCount = interactionCount;
    }

    /**
     * The getter keeps the field's own Is prefix, giving isIsLikes rather than isLikes.
     */
    public boolean isIsLikes() {
        return IsLikes;
    }

    public void setIsLikes(boolean isLikes) {
        IsLikes = isLikes;
    }

    public int getLikesCount() {
        return LikesCount;
    }

    public void setLikesCount(int likesCount) {
        LikesCount = likesCount;
    }

    public int getGroupId() {
        return GroupId;
    }

    public void setGroupId(int groupId) {
        GroupId = groupId;
    }

    public int getBuyContentStatus() {
        return BuyContentStatus;
    }

    public void setBuyContentStatus(int buyContentStatus) {
        BuyContentStatus = buyContentStatus;
    }

    public int getShare() {
        return Share;
    }

    public void setShare(int share) {
        Share = share;
    }

    /**
     * Returns the bean's own list, not a copy, so changes made through it by a caller are changes
     * to this bean.
     */
    public List<CourseRecommendBean> getCourseRecommend() {
        return CourseRecommend;
    }

    /**
     * A null or empty argument leaves the current entries untouched, so this setter cannot clear
     * the list; for example, with two entries held, passing an empty list still leaves two. A
     * non-empty argument replaces all entries by clearing and then copying in its elements,
     * keeping the same list object.
     */
    public void setCourseRecommend(List<CourseRecommendBean> courseRecommend) {
        if (courseRecommend == null || courseRecommend.isEmpty())
            return;
        CourseRecommend.clear();
        CourseRecommend.addAll(courseRecommend);
    }

    /**
     * One recommended course entry nested in the course; a plain holder whose Cost is an int and
     * whose fields start at Java defaults.
     */
    public static class CourseRecommendBean {
        private int CouserId;
        private int Type;
        private String Title;
        private String Cover;
        private int Cost;
        private int AppCount;
        private String CourseIntroduction;

        public int getCouserId() {
            return CouserId;
        }

        public void setCouserId(int couserId) {
            CouserId = couserId;
        }

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            Type = type;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getCover() {
            return Cover;
        }

        public void setCover(String cover) {
            Cover = cover;
        }

        public int getCost() {
            return Cost;
        }

        public void setCost(int cost) {
            Cost = cost;
        }

        public int getAppCount() {
            return AppCount;
        }

        public void setAppCount(int appCount) {
            AppCount = appCount;
        }

        public String getCourseIntroduction() {
            return CourseIntroduction;
        }

        public void setCourseIntroduction(String courseIntroduction) {
            CourseIntroduction = courseIntroduction;
        }
    }

    /**
     * Creator of the course as plain fields; Tags is stored by reference and stays null until
     * setTags is called.
     */
    public static class CreateUserBean {

        private int UserId;
        private String NickName;
        private String AvatarUrl;
        private int Role;
        private int SlaveUserIdCount;
        private int ContentCount;
        private boolean Relation;
        private List<String> Tags;
        private boolean IsVip;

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

        public String getAvatarUrl() {
            return AvatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            AvatarUrl = avatarUrl;
        }

        public int getRole() {
            return Role;
        }

        public void setRole(int role) {
            Role = role;
        }

        public int getSlaveUserIdCount() {
            return SlaveUserIdCount;
        }

        public void setSlaveUserIdCount(int slaveUserIdCount) {
            SlaveUserIdCount = slaveUserIdCount;
        }

        public int getContentCount() {
            return ContentCount;
        }

        public void setContentCount(int contentCount) {
            ContentCount = contentCount;
        }

        public boolean isRelation() {
            return Relation;
        }

        public void setRelation(boolean relation) {
            Relation = relation;
        }

        public List<String> getTags() {
            return Tags;
        }

        /**
         * Keeps the caller's list itself, so later changes to that list show through getTags; null
         * is accepted.
         */
        public void setTags(List<String> tags) {
            Tags = tags;
        }

        public boolean isIsVip() {
            return IsVip;
        }

        /**
         * IsVip is written through this boolean overload of isIsVip; there is no setIsVip in this
         * class.
         */
        public void isIsVip(boolean isVip) {
            IsVip = isVip;
        }
    }
}
