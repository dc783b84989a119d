/*
 * Holds one item as private fields with plain getter and setter pairs, none of which checks or
 * converts its argument. The one derived value is showOrderType, which reads OrderType through
 * getOrderType and turns it into a display label. Because of that, setOrderType must run first for
 * any label but the fallback. No other fields are linked: times, costs, flags and counts are each
 * set on their own. The fastjson JSONField annotation imported here is used only to keep that
 * label out of serialized output.
 */
package com.android.airayi.bean.json;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One bean carries course, column, order, activity and user fields side by side. Fields an item
 * does not use keep the Java defaults of 0, false or null.
 */
public class HomePageBean {


    /**
     * The String fields start null and stay null until set, so callers must check them before use.
     */
    private String Title;
    private String Cover;
    private String Introduction;
    private int Duration;

    /**
     * Cost and VipCost are floats, so amounts such as 0.1 are not stored exactly.
     */
    private float Cost;
    private float VipCost;
    /**
     * PlayCount is an int, while ReadCount further down is a String, so the two counts cannot be
     * compared without parsing.
     */
    private int PlayCount;

    /**
     * ContentType is a bare int code, and its setter accepts any value without rejecting
     * unexpected ones.
     */
    private int ContentType;

    /**
     * CostType is stored apart from Cost and VipCost, and no code here relates them.
     */
    private int CostType;
    /**
     * ServiceStart, ServiceEnd and ServiceDays are set independently. Nothing here derives one
     * from the others or checks that they agree.
     */
    private long ServiceStart;
    private long ServiceEnd;

    /**
     * ColumnId, ColumnName and ColumnCover each have their own setter, and nothing here keeps them
     * describing the same column.
     */
    private int ColumnId;
    private String ColumnName;
    private String ColumnCover;

    /**
     * SearchType is a String, unlike the int type codes beside it, so compare it with equals
     * rather than ==.
     */
    private String SearchType;

    /**
     * StartTime pairs with EndTime, which is declared much lower, and nothing here checks that the
     * start comes before the end.
     */
    private long StartTime;
    private String City;
    private int EnterCount;

    /**
     * 用户昵称
     */
    private String UserNickName;
    private long CreateTime;
    private String Detail;
    /**
     * 课程集数
     */
    private int CourseCount;

    /**
     * Changing OrderType changes what showOrderType returns, since that method reads no other
     * field.
     */
    private int OrderType;
    private int ServiceDays;
    /**
     * Salary is an int, so it holds whole units only, while Cost and VipCost above are floats.
     */
    private int Salary;
    private String OtherRequest;
    private int ReqCount;
    private String OrderCode;
    /**
     * The getter for IsNew is isIsNew, with the Is prefix doubled, as for IsAuth, IsBoss and
     * IsVip.
     */
    private boolean IsNew;
    private String Courseware;

    private int Role;

    /**
     * 总阅读数
     */
    private String ReadCount;

    private String AvatarUrl;
    /**
     * Phone is kept as a String, so leading zeros and any symbols survive exactly as given.
     */
    private String Phone;
    /**
     * PosLocation and VideoLength are ints here but longs in CourseBean, so a value above
     * Integer.MAX_VALUE does not fit.
     */
    private int PosLocation;
    private int VideoLength;
    /**
     * PlayTime is a long, while PosLocation beside it is an int.
     */
    private long PlayTime;

    /**
     * Gives the label for OrderType 1 to 5. Any other value, including the default 0, matches no
     * case and yields the same label as 1; for example, OrderType 0 or 6 gives "月嫂单". The
     * annotation excludes this method from serialization.
     */
    @JSONField(serialize = false)
    public String showOrderType() {
        // This initial value is also the fallback for unlisted types, so changing it changes what
        // 0 and unknown codes show.
        String typeStr = "月嫂单";
        // The switch reads through getOrderType, which returns the field directly, so the result
        // is the same as switching on OrderType.
        switch (getOrderType()) {
            case 1:
                typeStr = "月嫂单";
                // Each case ends in break; without one, control falls into the next case, so
                // OrderType 2 would end with the type-3 label.
                break;
            case 2:
                typeStr = "育儿嫂单";
                break;
            case 3:
                typeStr = "月子教练单";
                break;
            case 4:
                typeStr = "催乳师单";
                break;
            case 5:
                typeStr = "家政师单";
                break;
        }
        // The result is never null, since typeStr starts with a label and every case assigns
        // another.
        return typeStr;
    }


    /**
     * 用户是否认证
     */
    private boolean IsAuth;
    /**
     * IsBoss and IsVip are set independently of IsAuth and Role, and no flag here is derived from
     * another.
     */
    private boolean IsBoss;
    private boolean IsVip;//用户是否是vip
    /**
     * Disband is an int code, not a boolean.
     */
    private int Disband;
    private int ActivityType; //活动类型
    /**
     * TagId and TagName are declared apart and set by separate setters, so nothing here keeps them
     * matched.
     */
    private int TagId;
    private long EndTime; //结束日期

    /**
     * The accessors follow a different order from the field declarations, so search by name rather
     * than by position.
     */
    public String getUserNickName() {
        return UserNickName;
    }

    public void setUserNickName(String userNickName) {
        UserNickName = userNickName;
    }

    public long getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(long createTime) {
        CreateTime = createTime;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    /**
     * Address, CityCode and Id are declared below accessors that use them; in Java this order has
     * no effect.
     */
    private String Address;
    private int CityCode;
    /**
     * Id is an int here, while GroupListObj.GroupInfo keeps its Id as a long, so a value above
     * Integer.MAX_VALUE from there would not fit.
     */
    private int Id;

    /**
     * 标签名
     */
    private String TagName;
    /**
     * Selection is an int, not a boolean, so any value, not just 0 or 1, can be stored.
     */
    private int Selection;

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

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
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

    public int getPlayCount() {
        return PlayCount;
    }

    public void setPlayCount(int playCount) {
        PlayCount = playCount;
    }

    public int getContentType() {
        return ContentType;
    }

    public void setContentType(int contentType) {
        ContentType = contentType;
    }

    public int getCostType() {
        return CostType;
    }

    public void setCostType(int costType) {
        CostType = costType;
    }

    public long getServiceStart() {
        return ServiceStart;
    }

    public void setServiceStart(long serviceStart) {
        ServiceStart = serviceStart;
    }

    public long getServiceEnd() {
        return ServiceEnd;
    }

    public void setServiceEnd(long serviceEnd) {
        ServiceEnd = serviceEnd;
    }

    public int getColumnId() {
        return ColumnId;
    }

    public void setColumnId(int columnId) {
        ColumnId = columnId;
    }

    public String getColumnName() {
        return ColumnName;
    }

    public void setColumnName(String columnName) {
        ColumnName = columnName;
    }

    public String getColumnCover() {
        return ColumnCover;
    }

    public void setColumnCover(String columnCover) {
        ColumnCover = columnCover;
    }

    public String getSearchType() {
        return SearchType;
    }

    public void setSearchType(String searchType) {
        SearchType = searchType;
    }

    public long getStartTime() {
        return StartTime;
    }

    public void setStartTime(long startTime) {
        StartTime = startTime;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public int getEnterCount() {
        return EnterCount;
    }

    public void setEnterCount(int enterCount) {
        EnterCount = enterCount;
    }

    public String getDetail() {
        return Detail;
    }

    public void setDetail(String detail) {
        Detail = detail;
    }

    public int getCourseCount() {
        return CourseCount;
    }

    public void setCourseCount(int courseCount) {
        CourseCount = courseCount;
    }

    /**
     * showOrderType calls this getter, so an override or a change here also changes the order
     * label.
     */
    public int getOrderType() {
        return OrderType;
    }

    public void setOrderType(int orderType) {
        OrderType = orderType;
    }

    public int getServiceDays() {
        return ServiceDays;
    }

    public void setServiceDays(int serviceDays) {
        ServiceDays = serviceDays;
    }

    public int getSalary() {
        return Salary;
    }

    public void setSalary(int salary) {
        Salary = salary;
    }

    public String getOtherRequest() {
        return OtherRequest;
    }

    public void setOtherRequest(String otherRequest) {
        OtherRequest = otherRequest;
    }

    public int getReqCount() {
        return ReqCount;
    }

    public void setReqCount(int reqCount) {
        ReqCount = reqCount;
    }

    public String getOrderCode() {
        return OrderCode;
    }

    public void setOrderCode(String orderCode) {
        OrderCode = orderCode;
    }

    public boolean isIsNew() {
        return IsNew;
    }

    public void setIsNew(boolean isNew) {
        IsNew = isNew;
    }

    public String getCourseware() {
        return Courseware;
    }

    public void setCourseware(String courseware) {
        Courseware = courseware;
    }

    public int getRole() {
        return Role;
    }

    public void setRole(int role) {
        Role = role;
    }

    /**
     * ReadCount is returned as stored, as a String, so parse it before arithmetic and expect null
     * when it was never set.
     */
    public String getReadCount() {
        return ReadCount;
    }

    public void setReadCount(String readCount) {
        ReadCount = readCount;
    }

    public String getAvatarUrl() {
        return AvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        AvatarUrl = avatarUrl;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public int getPosLocation() {
        return PosLocation;
    }

    /**
     * A long position from CourseBean must be cast to int to reach this setter, and the cast drops
     * the high bits of large values.
     */
    public void setPosLocation(int posLocation) {
        PosLocation = posLocation;
    }

    public int getVideoLength() {
        return VideoLength;
    }

    public void setVideoLength(int videoLength) {
        VideoLength = videoLength;
    }

    public long getPlayTime() {
        return PlayTime;
    }

    public void setPlayTime(long playTime) {
        PlayTime = playTime;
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

    public boolean isIsVip() {
        return IsVip;
    }

    public void setIsVip(boolean isVip) {
        IsVip = isVip;
    }

    /**
     * Disband is returned as the stored int code, which is 0 when it was never set.
     */
    public int getDisband() {
        return Disband;
    }

    public void setDisband(int disband) {
        Disband = disband;
    }

    /**
     * Painting is declared among the accessors, and its getter and setter sit near the end of the
     * class.
     */
    private String Painting;

    public int getActivityType() {
        return ActivityType;
    }

    public void setActivityType(int activityType) {
        ActivityType = activityType;
    }

    public int getTagId() {
        return TagId;
    }

    public void setTagId(int tagId) {
        TagId = tagId;
    }

    public long getEndTime() {
        return EndTime;
    }

    public void setEndTime(long endTime) {
        EndTime = endTime;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public int getCityCode() {
        return CityCode;
    }

    public void setCityCode(int cityCode) {
        CityCode = cityCode;
    }

    /**
     * VideoResource and VoiceResource are separate Strings and may both be set at once; nothing
     * here chooses between them.
     */
    private String VideoResource;

    public String getVideoResource() {
        return VideoResource;
    }

    public void setVideoResource(String videoResource) {
        VideoResource = videoResource;
    }

    private String VoiceResource;

    public String getVoiceResource() {
        return VoiceResource;
    }

    public void setVoiceResource(String voiceResource) {
        VoiceResource = voiceResource;
    }

    public String getPainting() {
        return Painting;
    }

    public void setPainting(String painting) {
        Painting = painting;
    }

    /**
     * IsOpen is an int, unlike the boolean Is fields, and its getter is getIsOpen rather than
     * isIsOpen.
     */
    private int IsOpen;

    /**
     * getIsOpen returns the raw int, so callers compare it with a number, since an int cannot
     * serve as a Java condition.
     */
    public int getIsOpen() {
        return IsOpen;
    }

    public void setIsOpen(int isOpen) {
        IsOpen = isOpen;
    }

    public String getTagName() {
        return TagName;
    }

    public void setTagName(String tagName) {
        TagName = tagName;
    }

    public int getSelection() {
        return Selection;
    }

    public void setSelection(int selection) {
        // setSelection stores any int, negative ones included, without a range check.
        Selection = selection;
    }
}
