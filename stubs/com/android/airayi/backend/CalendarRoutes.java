// Part of the backend stand-in (see BackendServer): the Find tab's calls. The client calendar
// (table "ticklers": one row per client of a user: Id, OwnerId, NickName, Phone, IsAuxiliary,
// UserId = the client's account or 0, CreateTime and NextExecTime in seconds, NextExecTime 0 when
// no follow-up is due, CustomSign, History newest first), the daily tasks (operator's "tasks",
// claims in table "taskClaims" and as love money rows of the wallet, the total in the account's
// LoveCosts), the pay link (table "payLinks") and a client's learning content (her account's
// "Courses").
// A client is due on the day of its NextExecTime; it is finished on a day that has a record of it,
// and unfinished on a day it is due without one.
package com.android.airayi.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import static com.android.airayi.backend.BackendServer.error;
import static com.android.airayi.backend.BackendServer.ok;
import static com.android.airayi.backend.BackendServer.okCode;
import static com.android.airayi.backend.BackendServer.page;

class CalendarRoutes {
    private static final int PAGE_SIZE = 20;

    static void register(BackendServer server) {
        // The clients to see on one day (time in seconds), one page of them.
        server.on("GET", "/calendar/ticklerlist/*/*/*/*", call -> {
            JSONObject user = call.store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            LocalDate day = day(Long.parseLong(call.arg(2)));
            List<JSONObject> rows = new ArrayList<>();
            boolean anyCompleted = false;
            for (JSONObject tickler : ticklers(call.store, user)) {
                boolean done = doneOn(tickler, day);
                if (done || dueOn(tickler, day)) {
                    JSONObject row = clientFields(call.store, tickler);
                    row.put("Id", tickler.getIntValue("UserId"));
                    row.put("CustomId", tickler.getIntValue("Id"));
                    row.put("IsAuxiliary", tickler.getBooleanValue("IsAuxiliary"));
                    row.put("Completed", done ? 1 : 2);
                    row.put("NextExecTime", tickler.getLongValue("NextExecTime"));
                    row.put("CreateTime", tickler.getLongValue("CreateTime"));
                    rows.add(row);
                    anyCompleted |= done;
                }
            }
            JSONObject data = new JSONObject();
            data.put("List", page(rows, call.intArg(3), PAGE_SIZE));
            data.put("IsCompleted", anyCompleted);
            return ok(data);
        });
        // All clients of the user; the segment before the page is empty in the app's path.
        server.on("GET", "/calendar/getalldata/*/*/*/*", call -> {
            JSONObject user = call.store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject tickler : ticklers(call.store, user)) {
                JSONObject row = clientFields(call.store, tickler);
                row.put("Id", tickler.getIntValue("Id"));
                row.put("UserId", tickler.getIntValue("UserId"));
                row.put("Phone", tickler.getString("Phone"));
                row.put("StartTime", tickler.getLongValue("CreateTime"));
                JSONArray history = tickler.getJSONArray("History");
                row.put("EndTime", history.isEmpty() ? tickler.getLongValue("CreateTime")
                        : history.getJSONObject(0).getLongValue("ExecTime"));
                rows.add(row);
            }
            return ok(page(rows, call.intArg(3), PAGE_SIZE));
        });
        // Adds a client, due today; a phone already in the user's calendar gives that client.
        server.on("POST", "/client/tickleradd", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("userId"), call.body.get("token"));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            String name = call.body.getString("name");
            String phone = call.body.getString("phone");
            if (name == null || name.trim().isEmpty()) {
                return error("0007", "请输入姓名");
            }
            if (phone == null || phone.trim().isEmpty()) {
                return error("0007", "请输入手机号码");
            }
            JSONObject tickler = null;
            for (JSONObject row : ticklers(store, user)) {
                if (phone.equals(row.getString("Phone"))) {
                    tickler = row;
                }
            }
            if (tickler == null) {
                JSONObject account = store.accountByPhone(phone);
                long now = now();
                tickler = new JSONObject(true);
                tickler.put("Id", store.nextId());
                tickler.put("OwnerId", user.getIntValue("UserId"));
                tickler.put("NickName", name.trim());
                tickler.put("Phone", phone);
                tickler.put("IsAuxiliary", call.body.getIntValue("IsAuxiliary") == 1);
                tickler.put("UserId", account == null ? 0 : account.getIntValue("UserId"));
                tickler.put("CreateTime", now);
                tickler.put("NextExecTime", now);
                tickler.put("CustomSign", "");
                tickler.put("History", new JSONArray());
                store.table("ticklers").add(tickler);
            }
            JSONObject data = new JSONObject();
            data.put("CustomId", tickler.getIntValue("Id"));
            return ok(data);
        });
        server.on("GET", "/calendar/ticklerdetail/*/*/*", call -> {
            JSONObject user = call.store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            JSONObject tickler = tickler(call.store, user, call.arg(2));
            if (tickler == null) {
                return error("0004", "客户不存在");
            }
            JSONObject data = clientFields(call.store, tickler);
            data.put("Id", tickler.getIntValue("Id"));
            data.put("Phone", tickler.getString("Phone"));
            data.put("UserId", tickler.getIntValue("UserId"));
            data.put("CustomSign", tickler.getString("CustomSign"));
            data.put("History", tickler.getJSONArray("History"));
            return ok(data);
        });
        // Today's record of a client; execTime is the days until the next follow-up, 0 for none.
        server.on("POST", "/calendar/ticklermaintain", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("userId"), call.body.get("token"));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            JSONObject tickler = tickler(store, user, call.body.getString("clientId"));
            if (tickler == null) {
                return error("0004", "客户不存在");
            }
            String content = call.body.getString("content");
            if (content == null || content.trim().isEmpty()) {
                return error("0007", "请输入记录与计划");
            }
            int days = call.body.getIntValue("execTime");
            long now = now();
            JSONObject record = new JSONObject(true);
            record.put("ContentId", 0);
            record.put("ContentType", -1);
            record.put("Coutent", content);
            record.put("IsAuxiliary", false);
            record.put("Origin", "");
            record.put("ExecTime", now);
            record.put("Completed", 1);
            tickler.getJSONArray("History").add(0, record);
            tickler.put("NextExecTime", days > 0 ? now + days * 86400L : 0);
            return okCode("0", "保存成功");
        });
        server.on("POST", "/calendar/addcustomsign", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("userId"), call.body.get("token"));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            JSONObject tickler = tickler(store, user, call.body.getString("ClientId"));
            if (tickler == null) {
                return error("0004", "客户不存在");
            }
            String sign = call.body.getString("Content");
            tickler.put("CustomSign", sign == null ? "" : sign);
            return ok();
        });
        // The count of the user's clients unfinished today.
        server.on("GET", "/calendar/getnosuccess/*/*", call -> {
            JSONObject user = call.store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            LocalDate today = LocalDate.now();
            int count = 0;
            for (JSONObject tickler : ticklers(call.store, user)) {
                if (dueOn(tickler, today) && !doneOn(tickler, today)) {
                    count++;
                }
            }
            return ok(count);
        });
        server.on("GET", "/task/gettasklist/*/*", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            JSONArray tasks = new JSONArray();
            for (Object item : store.content("tasks")) {
                JSONObject task = new JSONObject(true);
                task.putAll((JSONObject) item);
                task.put("TaskProgress", Math.min(progress(store, user, task), task.getIntValue("TaskCount")));
                task.put("IsGet", claimed(store, user, task.getIntValue("Id")));
                tasks.add(task);
            }
            JSONObject data = new JSONObject();
            data.put("MyLoveCosts", user.getIntValue("LoveCosts"));
            data.put("TaskData", tasks);
            return ok(data);
        });
        // Collects the love points of a task finished today, once a day.
        server.on("POST", "/task/gettasklovecosts", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("userId"), call.body.get("token"));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            JSONObject task = null;
            for (Object item : store.content("tasks")) {
                if (((JSONObject) item).getIntValue("Id") == call.body.getIntValue("taskId")) {
                    task = (JSONObject) item;
                }
            }
            if (task == null) {
                return error("0004", "任务不存在");
            }
            if (progress(store, user, task) < task.getIntValue("TaskCount")) {
                return error("0005", "任务未完成");
            }
            if (claimed(store, user, task.getIntValue("Id"))) {
                return error("0005", "已经领取过了");
            }
            JSONObject claim = new JSONObject(true);
            claim.put("UserId", user.getIntValue("UserId"));
            claim.put("TaskId", task.getIntValue("Id"));
            claim.put("Day", LocalDate.now().toString());
            store.table("taskClaims").add(claim);
            user.put("LoveCosts", user.getIntValue("LoveCosts") + task.getIntValue("TaskCosts"));
            WalletRoutes.addRecord(store, user.getIntValue("UserId"), 3, task.getString("TaskName"), task.getIntValue("TaskCosts"));
            return ok();
        });
        // A link at which the payer pays Value to the user; it stays unpaid here.
        server.on("POST", "/payment/setpaymentvalue", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("userId"), call.body.get("token"));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            float value = call.body.getFloatValue("Value");
            if (value <= 0) {
                return error("0007", "请输入金额");
            }
            JSONObject link = new JSONObject(true);
            link.put("Id", store.nextId());
            link.put("UserId", user.getIntValue("UserId"));
            link.put("Value", value);
            link.put("Mark", call.body.getString("Mark"));
            link.put("Paid", false);
            link.put("Url", store.data.getString("payUrl") + link.getIntValue("Id"));
            store.table("payLinks").add(link);
            JSONObject data = new JSONObject();
            data.put("Url", link.getString("Url"));
            return ok(data);
        });
        // The learning content of the user whose id is the last segment: the courses she has
        // watched (her account's "Courses", with play progress) of the operator's "courses".
        server.on("GET", "/client/stadycontent/*/*/*", call -> {
            Store store = call.store;
            if (store.user(call.arg(0), call.arg(1)) == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            JSONObject client = store.account(call.intArg(2));
            JSONArray watched = client == null ? null : client.getJSONArray("Courses");
            List<Object> rows = new ArrayList<>();
            for (int i = 0; watched != null && i < watched.size(); i++) {
                JSONObject item = new JSONObject(true);
                for (Object course : store.content("courses")) {
                    if (((JSONObject) course).getIntValue("Id") == watched.getJSONObject(i).getIntValue("Id")) {
                        item.putAll((JSONObject) course);
                    }
                }
                item.putAll(watched.getJSONObject(i));
                item.put("ContentType", 1);
                rows.add(item);
            }
            return ok(rows);
        });
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static LocalDate day(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static List<JSONObject> ticklers(Store store, JSONObject user) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject tickler : store.table("ticklers")) {
            if (tickler.getIntValue("OwnerId") == user.getIntValue("UserId")) {
                rows.add(tickler);
            }
        }
        return rows;
    }

    private static JSONObject tickler(Store store, JSONObject user, String id) {
        for (JSONObject tickler : ticklers(store, user)) {
            if (tickler.getString("Id").equals(id)) {
                return tickler;
            }
        }
        return null;
    }

    private static boolean dueOn(JSONObject tickler, LocalDate day) {
        long next = tickler.getLongValue("NextExecTime");
        return next != 0 && day(next).equals(day);
    }

    private static boolean doneOn(JSONObject tickler, LocalDate day) {
        for (Object record : tickler.getJSONArray("History")) {
            if (day(((JSONObject) record).getLongValue("ExecTime")).equals(day)) {
                return true;
            }
        }
        return false;
    }

    /** The client's name as the user wrote it, and her account's avatar, role and VIP. */
    private static JSONObject clientFields(Store store, JSONObject tickler) {
        JSONObject account = store.account(tickler.getIntValue("UserId"));
        JSONObject row = new JSONObject(true);
        row.put("NickName", tickler.getString("NickName"));
        row.put("AvatarUrl", account == null ? null : account.getString("AvatarUrl"));
        row.put("Role", account == null ? 0 : account.getIntValue("Role"));
        row.put("IsVip", account != null && account.getBooleanValue("IsVip"));
        return row;
    }

    /** Today's count of what the task's type counts: 1 clients added, 2 records written. */
    private static int progress(Store store, JSONObject user, JSONObject task) {
        LocalDate today = LocalDate.now();
        int count = 0;
        for (JSONObject tickler : ticklers(store, user)) {
            if (task.getIntValue("TaskType") == 1 && day(tickler.getLongValue("CreateTime")).equals(today)) {
                count++;
            }
            if (task.getIntValue("TaskType") == 2) {
                for (Object record : tickler.getJSONArray("History")) {
                    if (day(((JSONObject) record).getLongValue("ExecTime")).equals(today)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    private static boolean claimed(Store store, JSONObject user, int taskId) {
        for (JSONObject claim : store.table("taskClaims")) {
            if (claim.getIntValue("UserId") == user.getIntValue("UserId")
                    && claim.getIntValue("TaskId") == taskId
                    && claim.getString("Day").equals(LocalDate.now().toString())) {
                return true;
            }
        }
        return false;
    }
}
