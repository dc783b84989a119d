/*
 * Holds a task list response: MyLoveCosts is one int total, and TaskData has one public-field
 * TaskDataBean per task, each with its own progress count and IsGet flag.
 */
package com.android.airayi.bean.json;

import java.util.List;

public class GetMyTaskBean {

    public int MyLoveCosts;
    /**
     * TaskData has no default, so it is null until assigned.
     */
    public List<TaskDataBean> TaskData;

    public static class TaskDataBean {

        public int Id;
        public String TaskName;
        public String TaskContent;
        public String TaskCover;
        public int TaskCosts;
        public int TaskType;
        public int TaskCount;
        public int TaskProgress;
        public boolean IsGet;
    }
}
