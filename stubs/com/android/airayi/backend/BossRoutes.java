// Part of the backend stand-in (see BackendServer): a boss's statistics and staff. The SMS code for
// adding or editing an employee, the employees (the data file's "employees" and those added since,
// table "employees": BossId, UserId, Name, Phone, IsValide), an employee's aunts and parents (the
// accounts of that role whose ServiceTecherId is her), activities and orders (those she posted),
// and money records (WalletRoutes.records); the company's figures; and the client calendars: the
// clients with an account that the boss or an employee keeps in the calendar (CalendarRoutes'
// "ticklers"), searched by phone, and one client's records.
package com.android.airayi.backend;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.android.airayi.backend.AuthRoutes.BAD_TOKEN;
import static com.android.airayi.backend.BackendServer.error;
import static com.android.airayi.backend.BackendServer.ok;
import static com.android.airayi.backend.BackendServer.page;

class BossRoutes {
    static final int PAGE_SIZE = 20;

    static void register(BackendServer server) {
        // GetType 2 adds an employee, 3 edits one; the code goes to the phone (the log shows it).
        server.on("POST", "/verifycode/getverifycode", call -> {
            if (call.store.user(call.body.get("UserId"), call.body.get("Token")) == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            String phone = call.body.getString("Phone");
            if (phone == null || !phone.matches("1\\d{10}")) {
                return error("0007", "手机号码格式不正确");
            }
            call.store.newSmsCode(phone);
            return ok();
        });
        server.on("GET", "/datastatistics/bossdatastatistics/*/*", call -> {
            Store store = call.store;
            JSONObject boss = store.user(call.arg(0), call.arg(1));
            if (boss == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            List<JSONObject> staff = employees(store, boss);
            int[] sums = new int[4];
            for (JSONObject employee : staff) {
                int id = employee.getIntValue("UserId");
                sums[0] += people(store, id, 2).size();
                sums[1] += people(store, id, 1).size();
                sums[2] += posted(store, "activities", id).size();
                sums[3] += posted(store, "orders", id).size();
            }
            List<Object> figures = new ArrayList<>();
            figures.add(figure("员工", staff.size()));
            figures.add(figure("阿姨", sums[0]));
            figures.add(figure("家长", sums[1]));
            figures.add(figure("活动", sums[2]));
            figures.add(figure("订单", sums[3]));
            figures.add(figure("客户", clients(store, boss, null).size()));
            return ok(figures);
        });
        server.on("GET", "/boss/getemployee/*/*/*", call -> {
            Store store = call.store;
            JSONObject boss = store.user(call.arg(0), call.arg(1));
            if (boss == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject employee : employees(store, boss)) {
                rows.add(employeeRow(store, employee));
            }
            return ok(page(rows, call.intArg(2), PAGE_SIZE));
        });
        server.on("POST", "/boss/addemployee", call -> {
            Store store = call.store;
            JSONObject boss = store.user(call.body.get("UserId"), call.body.get("Token"));
            if (boss == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            String name = call.body.getString("EmployeeName");
            String phone = call.body.getString("Phone");
            if (name == null || name.trim().isEmpty()) {
                return error("0007", "请输入姓名");
            }
            if (phone == null || !store.takeSmsCode(phone, call.body.getString("VerifyCode"))) {
                return error("0003", "验证码错误或已过期");
            }
            JSONObject account = store.accountByPhone(phone);
            if (account == null) {
                account = store.createAccount(phone);
                account.put("NickName", name.trim());
                account.put("Role", 4);
            }
            if (employee(store, boss, account.getIntValue("UserId")) != null) {
                return error("0005", "该员工已存在");
            }
            JSONObject row = new JSONObject(true);
            row.put("BossId", boss.getIntValue("UserId"));
            row.put("UserId", account.getIntValue("UserId"));
            row.put("Name", name.trim());
            row.put("Phone", phone);
            row.put("IsValide", true);
            store.table("employees").add(row);
            return ok();
        });
        // Status 2 freezes (no code); status 1 saves name and phone, with the code sent to it.
        server.on("POST", "/boss/updateemployee", call -> {
            Store store = call.store;
            JSONObject boss = store.user(call.body.get("UserId"), call.body.get("Token"));
            if (boss == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject row = employee(store, boss, call.body.getIntValue("EmployeeId"));
            if (row == null) {
                return error("0004", "员工不存在");
            }
            if (call.body.getIntValue("Status") == 2) {
                row.put("IsValide", false);
                return ok();
            }
            String name = call.body.getString("Name");
            String phone = call.body.getString("Phone");
            if (name == null || name.trim().isEmpty()) {
                return error("0007", "请输入姓名");
            }
            if (phone == null || !store.takeSmsCode(phone, call.body.getString("VerifyCode"))) {
                return error("0003", "验证码错误或已过期");
            }
            row.put("Name", name.trim());
            row.put("Phone", phone);
            row.put("IsValide", true);
            return ok();
        });
        // <uid>/<token>/<page>/<employee id>
        String[] tabs = {"nanny", "parent", "activity", "order", "costs"};
        for (final String tab : tabs) {
            server.on("GET", "/boss/getemployee" + tab + "/*/*/*/*", call -> {
                Store store = call.store;
                JSONObject boss = store.user(call.arg(0), call.arg(1));
                if (boss == null) {
                    return error(BAD_TOKEN, "请重新登录");
                }
                JSONObject row = employee(store, boss, call.intArg(3));
                if (row == null) {
                    return error("0004", "员工不存在");
                }
                int id = row.getIntValue("UserId");
                List<JSONObject> list;
                if (tab.equals("nanny") || tab.equals("parent")) {
                    list = people(store, id, tab.equals("nanny") ? 2 : 1);
                } else if (tab.equals("activity")) {
                    list = new ArrayList<>();
                    for (JSONObject activity : posted(store, "activities", id)) {
                        list.add(ActivityRoutes.view(store, activity, boss));
                    }
                } else if (tab.equals("order")) {
                    list = new ArrayList<>();
                    for (JSONObject order : posted(store, "orders", id)) {
                        list.add(OrderRoutes.view(store, order, boss.getIntValue("UserId")));
                    }
                } else {
                    list = WalletRoutes.records(store, id);
                }
                return ok(page(list, call.intArg(2), PAGE_SIZE));
            });
        }
        server.on("GET", "/calendar/getrelationcalendarlist/*/*/*", call -> {
            JSONObject boss = call.store.user(call.arg(0), call.arg(1));
            if (boss == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            return ok(page(clients(call.store, boss, null), call.intArg(2), PAGE_SIZE));
        });
        // The clients whose phone holds the text.
        server.on("GET", "/calendar/searchrelationcalendar/*/*/*", call -> {
            JSONObject boss = call.store.user(call.arg(0), call.arg(1));
            if (boss == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            return ok(clients(call.store, boss, call.arg(2)));
        });
        // <uid>/<token>/<client's user id>/<page>: the client and one page of the records the
        // company's people wrote of her, newest first.
        server.on("GET", "/calendar/getcalendardetail/*/*/*/*", call -> {
            Store store = call.store;
            JSONObject boss = store.user(call.arg(0), call.arg(1));
            if (boss == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject client = null;
            for (JSONObject row : clients(store, boss, null)) {
                if (row.getIntValue("UserId") == call.intArg(2)) {
                    client = row;
                }
            }
            if (client == null) {
                return error("0004", "客户不存在");
            }
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            List<JSONObject> records = new ArrayList<>();
            for (JSONObject tickler : companyTicklers(store, boss)) {
                if (tickler.getIntValue("UserId") != client.getIntValue("UserId")) {
                    continue;
                }
                JSONObject writer = store.account(tickler.getIntValue("OwnerId"));
                for (Object item : tickler.getJSONArray("History")) {
                    JSONObject record = (JSONObject) item;
                    JSONObject entry = person(writer);
                    entry.put("Id", tickler.getIntValue("Id"));
                    entry.put("ExecTime", record.getLongValue("ExecTime"));
                    entry.put("CalendarTime", day.format(new Date(record.getLongValue("ExecTime") * 1000)));
                    entry.put("CalendarContent", record.getString("Coutent"));
                    records.add(entry);
                }
            }
            records.sort((a, b) -> Long.compare(b.getLongValue("ExecTime"), a.getLongValue("ExecTime")));
            JSONObject data = new JSONObject(true);
            data.putAll(client);
            data.put("CalendarList", page(records, call.intArg(3), PAGE_SIZE));
            return ok(data);
        });
    }

    private static JSONObject figure(String name, int value) {
        JSONObject figure = new JSONObject(true);
        figure.put("Name", name);
        figure.put("Value", String.valueOf(value));
        return figure;
    }

    /** The boss's employees: the data file's and those added since. */
    static List<JSONObject> employees(Store store, JSONObject boss) {
        List<JSONObject> rows = new ArrayList<>();
        List<Object> all = new ArrayList<>(store.content("employees"));
        all.addAll(store.table("employees"));
        for (Object item : all) {
            JSONObject row = (JSONObject) item;
            if (row.getIntValue("BossId") == boss.getIntValue("UserId")) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static JSONObject employee(Store store, JSONObject boss, int userId) {
        for (JSONObject row : employees(store, boss)) {
            if (row.getIntValue("UserId") == userId) {
                return row;
            }
        }
        return null;
    }

    /** A BossEmployeeListBean: the name and phone the boss keeps, the account's look, the counts. */
    private static JSONObject employeeRow(Store store, JSONObject employee) {
        int id = employee.getIntValue("UserId");
        JSONObject account = store.account(id);
        JSONObject row = person(account);
        row.put("UserId", id);
        row.put("NickName", employee.getString("Name"));
        row.put("Phone", employee.getString("Phone"));
        row.put("IsValide", employee.getBooleanValue("IsValide"));
        row.put("RaltenexCount", people(store, id, 2).size());
        row.put("ParentCount", people(store, id, 1).size());
        row.put("ActivityCount", posted(store, "activities", id).size());
        row.put("OrderCount", posted(store, "orders", id).size());
        row.put("CostCount", WalletRoutes.records(store, id).size());
        return row;
    }

    /** The accounts of the role whose service teacher is the user, as StaffAuntAndParBeans. */
    private static List<JSONObject> people(Store store, int userId, int role) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject account : store.accounts()) {
            if (account.getIntValue("ServiceTecherId") == userId && account.getIntValue("Role") == role) {
                JSONObject row = person(account);
                row.put("UserId", account.getIntValue("UserId"));
                row.put("Phone", account.getString("Phone"));
                rows.add(row);
            }
        }
        return rows;
    }

    /** The rows of the table the user posted, newest first. */
    private static List<JSONObject> posted(Store store, String table, int userId) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.table(table)) {
            if (row.getIntValue("UserId") == userId) {
                rows.add(0, row);
            }
        }
        return rows;
    }

    private static JSONObject person(JSONObject account) {
        JSONObject row = new JSONObject(true);
        row.put("NickName", account == null ? null : account.getString("NickName"));
        row.put("AvatarUrl", account == null ? null : account.getString("AvatarUrl"));
        row.put("Role", account == null ? 0 : account.getIntValue("Role"));
        row.put("IsVip", account != null && account.getBooleanValue("IsVip"));
        row.put("IsAuth", account != null && account.getBooleanValue("IsAuth"));
        return row;
    }

    /** The calendar entries kept by the boss or one of the employees. */
    private static List<JSONObject> companyTicklers(Store store, JSONObject boss) {
        List<Integer> owners = new ArrayList<>();
        owners.add(boss.getIntValue("UserId"));
        for (JSONObject employee : employees(store, boss)) {
            owners.add(employee.getIntValue("UserId"));
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject tickler : store.table("ticklers")) {
            if (owners.contains(tickler.getIntValue("OwnerId"))) {
                rows.add(tickler);
            }
        }
        return rows;
    }

    /** The company's clients that have an account, once each; phoneText, if given, in the phone. */
    private static List<JSONObject> clients(Store store, JSONObject boss, String phoneText) {
        Map<Integer, JSONObject> rows = new LinkedHashMap<>();
        for (JSONObject tickler : companyTicklers(store, boss)) {
            int id = tickler.getIntValue("UserId");
            String phone = tickler.getString("Phone");
            if (id == 0 || rows.containsKey(id) || (phoneText != null && (phone == null || !phone.contains(phoneText)))) {
                continue;
            }
            JSONObject row = person(store.account(id));
            row.put("UserId", id);
            row.put("NickName", tickler.getString("NickName"));
            rows.put(id, row);
        }
        return new ArrayList<>(rows.values());
    }
}
