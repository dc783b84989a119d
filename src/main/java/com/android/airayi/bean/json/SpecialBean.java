/*
 * Holds one topic's data: its price fields, purchase and apply flags, the creator as a nested
 * CreateUserBean, and its chapters as CourseListBean entries, each owning a list of CoursesBean
 * items. Field names match the keys of the sample JSON in the comments. Both list fields start as
 * empty ArrayLists, and their setters copy elements into that same list instead of replacing it,
 * so getCourseList and getCourses never return null. copyData fills this object from another one
 * through the same getters and setters.
 */
package com.android.airayi.bean.json;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 专题的实体类
 */
public class SpecialBean {


    /**
     * Id : 1
     * CreateUser : {"UserId":2,"Role":2,"SlaveUserIdCount":1,"ContentCount":0,"Relation":false,"Tags":null,"IsVip":true}
     * Title : 专题设置
     * Cover :
     * Introduction : 内容简介信息关系到用户是否能够理解内容的信息，控制在140字内为宜
     * Cost : 0
     * VipCost : 10
     * CostCount : 1
     * GoupId : 0
     * BuyContentStatus : 1
     * IsApply : true
     * Share : 0
     * IsLikes : 点赞功能没做
     * LikesCount : 10点赞功能没做
     * Interaction : null
     * CourseList : [{"Index":1,"Chapter":"第一章","Courses":[{"Id":1,"ContentId":1,"Index":1,"Title":"","Introduction":"课程简介信息","CreatTime":1409216936,"VideoLength":61000,"IsPlayed":false},{"Id":1,"ContentId":1,"Index":1,"Title":"","Introduction":"课程简介信息","CreatTime":1409216936,"VideoLength":61000,"IsPlayed":false}]},{"Index":2,"Chapter":"第二章","Courses":[{"Id":2,"ContentId":1,"Index":2,"Title":"","Introduction":"课程简介信息","CreatTime":1409216936,"VideoLength":61000,"IsPlayed":false},{"Id":2,"ContentId":1,"Index":2,"Title":"","Introduction":"课程简介信息","CreatTime":1409216936,"VideoLength":61000,"IsPlayed":false}]}]
     */
    private int Id;
    /**
     * UserId : 2
     * NickName :
     * AvatarUrl :
     * Role : 2
     * SlaveUserIdCount : 1
     * ContentCount : 0
     * Relation : false
     * Tags :
     * IsVip : true
     */
    private CreateUserBean CreateUser;
    private String Title;
    private String Cover;
    private String Introduction;
    private float Cost;
    private float VipCost;
    private int CostCount;
    private int GoupId;
    private String GoupName;    //所属合集名称
    private int BuyContentStatus;
    private boolean IsApply;
    private int Share;
    private boolean IsLikes;
    private int LikesCount;
    /**
     * Typed as Object, so whatever value is stored here is held as it is, and copyData passes the
     * same reference to the target.
     */
    private Object Interaction;
    /**
     * Index : 1
     * Chapter : 第一章
     * Courses : [{"Id":1,"ContentId":1,"Index":1,"Title":"","Introduction":"课程简介信息","CreatTime":1409216936,"VideoLength":61000,"IsPlayed":false},{"Id":1,"ContentId":1,"Index":1,"Title":"","Introduction":"课程简介信息","CreatTime":1409216936,"VideoLength":61000,"IsPlayed":false}]
     */
    private List<CourseListBean> CourseList = new ArrayList<CourseListBean>();

    /**
     * Author data nested under CreateUser; getCreateUser creates an empty one on demand, with int
     * fields at 0, booleans false and strings and Tags null.
     */
    public static class CreateUserBean {
        private int UserId;
        private String NickName;
        private String AvatarUrl;
        private int Role;            //角色标记
        private int SlaveUserIdCount;//合作人个数
        private int ContentCount;    //内容条数
        private boolean Relation;    //我是否关注过该合作人
        /**
         * Has no initializer and the sample shows null, so getTags can return null rather than an
         * empty list.
         */
        private List<String> Tags;   //合作人的标签
        private boolean IsVip;       //是否为vip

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

        public void setTags(List<String> tags) {
            Tags = tags;
        }

        public boolean isIsVip() {
            return IsVip;
        }

        public void setIsVip(boolean isVip) {
            IsVip = isVip;
        }
    }

    /**
     * One chapter: its Index, its Chapter name and the courses it contains.
     */
    public static class CourseListBean {
        private int Index;
        private String Chapter;
        /**
         * Id : 1
         * ContentId : 1
         * Index : 1
         * Title :
         * Introduction : 课程简介信息
         * CreatTime : 1409216936
         * VideoLength : 61000
         * IsPlayed : false
         */

        private List<CoursesBean> Courses = new ArrayList<CoursesBean>();

        public int getIndex() {
            return Index;
        }

        public void setIndex(int index) {
            Index = index;
        }

        public String getChapter() {
            return Chapter;
        }

        public void setChapter(String chapter) {
            Chapter = chapter;
        }

        /**
         * Returns the live internal list, so callers that add or remove items change this chapter
         * directly.
         */
        public List<CoursesBean> getCourses() {
            return Courses;
        }

        public void setCourses(List<CoursesBean> courses) {
            // A null argument leaves the current courses untouched. Passing the list already held
            // must also return early, because clear() would empty it before addAll reads from it,
            // leaving the chapter with no courses.
            if (courses == null || courses == this.Courses) {
                return;
            }
            // Clearing first makes this a replacement, not an append: 3 held courses plus a new
            // list of 2 leave exactly those 2. An empty argument leaves the chapter with none.
            this.Courses.clear();
            Courses.addAll(courses);
        }

        /**
         * A single course entry within a chapter. PosLocation has no counterpart in the sample
         * JSON, so it keeps 0 unless set through its setter.
         */
        public static class CoursesBean {
            private int Id;
            private int ContentId;
            private int Index;
            private String Title;
            private String Introduction;
            private long CreatTime;
            private long VideoLength;
            private boolean isPlayed;
            private long PosLocation; //开始播放的位置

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

            public int getId() {
                return Id;
            }

            public void setId(int id) {
                Id = id;
            }

            public int getIndex() {
                return Index;
            }

            public void setIndex(int index) {
                Index = index;
            }

            public String getTitle() {
                return Title;
            }

            public void setTitle(String title) {
                Title = title;
            }

            public int getContentId() {
                return ContentId;
            }

            public void setContentId(int contentId) {
                ContentId = contentId;
            }

            public String getIntroduction() {
                return Introduction;
            }

            public void setIntroduction(String introduction) {
                Introduction = introduction;
            }

            public long getCreatTime() {
                return CreatTime;
            }

            public void setCreatTime(long creatTime) {
                CreatTime = creatTime;
            }

            public boolean isPlayed() {
                return isPlayed;
            }

            public void setPlayed(boolean isPlayed) {
                this.isPlayed = isPlayed;
            }

        }
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    /**
     * Lazily creates an empty CreateUserBean when none is set, so callers never get null. The new
     * instance is stored, so later calls return that same object.
     */
    public CreateUserBean getCreateUser() {
        if (CreateUser == null) {
            CreateUser = new CreateUserBean();
        }
        return CreateUser;
    }

    /**
     * Accepts null. The next getCreateUser call then replaces it with a new empty bean.
     */
    public void setCreateUser(CreateUserBean createUser) {
        CreateUser = createUser;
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

    public int getCostCount() {
        return CostCount;
    }

    public void setCostCount(int costCount) {
        CostCount = costCount;
    }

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

    public Object getInteraction() {
        return Interaction;
    }

    public void setInteraction(Object interaction) {
        Interaction = interaction;
    }

    public int getGoupId() {
        return GoupId;
    }

    public void setGoupId(int goupId) {
        GoupId = goupId;
    }

    public String getGoupName() {
        return GoupName;
    }

    public void setGoupName(String goupName) {
        GoupName = goupName;
    }

    public int getBuyContentStatus() {
        return BuyContentStatus;
    }

    public void setBuyContentStatus(int buyContentStatus) {
        BuyContentStatus = buyContentStatus;
    }

    public boolean isIsApply() {
        return IsApply;
    }

    public void setIsApply(boolean isApply) {
        IsApply = isApply;
    }

    public int getShare() {
        return Share;
    }

    public void setShare(int share) {
        Share = share;
    }

    /**
     * Never null, because the field is initialised and setCourseList only changes the list's
     * contents, never the reference. The returned list is the live one.
     */
    public List<CourseListBean> getCourseList() {
        return CourseList;
    }

    /**
     * Same rules as CourseListBean.setCourses: null and the list already held are ignored, and any
     * other list, even an empty one, replaces the contents.
     */
    public void setCourseList(List<CourseListBean> courseList) {
        if (courseList == null || courseList == this.CourseList) {
            return;
        }
        this.CourseList.clear();
        this.CourseList.addAll(courseList);
    }

    /**
     * 复制 内容
     */
    public void copyData(SpecialBean bean) {
        // Copies every field except Id, so the target keeps its own Id. A null bean throws
        // NullPointerException here. Calling getCreateUser on the source creates an empty author
        // there if it had none, and the target then holds that same instance, so a change to the
        // author through either bean shows in both.
        setCreateUser(bean.getCreateUser());
        setTitle(bean.getTitle());
        setCover(bean.getCover());
        setIntroduction(bean.getIntroduction());
        setCost(bean.getCost());
        setVipCost(bean.getVipCost());
        setCostCount(bean.getCostCount());
        setIsLikes(bean.isIsLikes());
        setLikesCount(bean.getLikesCount());
        setInteraction(bean.getInteraction());
        setGoupId(bean.getGoupId());
        setGoupName(bean.getGoupName());
        setBuyContentStatus(bean.getBuyContentStatus());
        setIsApply(bean.isIsApply());
        setShare(bean.getShare());
        // The chapter list is copied into this object's own list, but the CourseListBean elements
        // are shared with the source. When bean is this, the identity check in setCourseList makes
        // the call a no-op.
        setCourseList(bean.getCourseList());
    }
}
