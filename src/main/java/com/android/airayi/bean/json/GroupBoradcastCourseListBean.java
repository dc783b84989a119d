/*
 * Public-field holder for a list of entries, each with a long Id, a long Time and a Resource
 * string.
 */
package com.android.airayi.bean.json;

import java.util.List;

public class GroupBoradcastCourseListBean {
    public List<BroadcastCourse> VoiceList;

    public static class BroadcastCourse {
        public long Id;
        public long Time;
        public String Resource;
    }
}
