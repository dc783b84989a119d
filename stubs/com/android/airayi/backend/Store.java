// Part of the backend stand-in (see BackendServer): its in-memory store. The operator's content
// (accounts, home tags, courses, ...) is read from backend-data.json; everything the app creates
// is kept here until the server stops.
package com.android.airayi.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    /** The operator data file, as loaded. */
    public final JSONObject data;
    private final Map<Integer, JSONObject> accounts = new HashMap<>();
    private final Map<Integer, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    public Store(JSONObject data) {
        this.data = data;
        JSONArray list = data.getJSONArray("accounts");
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject account = list.getJSONObject(i);
            accounts.put(account.getIntValue("UserId"), account);
        }
    }

    /** Reads the file named by the system property airayi.data, else stubs/backend-data.json. */
    public static Store load() throws IOException {
        String path = System.getProperty("airayi.data", "stubs/backend-data.json");
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return new Store(JSON.parseObject(text));
    }

    public synchronized int nextId() {
        return ++nextId;
    }

    /** The rows the app created of one kind (orders, activities, ...), in creation order. */
    public List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    public JSONArray content(String name) {
        JSONArray list = data.getJSONArray(name);
        return list == null ? new JSONArray() : list;
    }

    public JSONObject account(int userId) {
        return accounts.get(userId);
    }

    /** Every account: the data file's and those made since, by user id. */
    public List<JSONObject> accounts() {
        List<JSONObject> all = new ArrayList<>(accounts.values());
        all.sort((a, b) -> Integer.compare(a.getIntValue("UserId"), b.getIntValue("UserId")));
        return all;
    }

    public JSONObject accountByPhone(String phone) {
        for (JSONObject account : accounts.values()) {
            if (phone.equals(account.getString("Phone"))) {
                return account;
            }
        }
        return null;
    }

    /** A new account with the default role (1, a parent). */
    public JSONObject createAccount(String phone) {
        JSONObject account = new JSONObject(true);
        int id = nextId();
        account.put("UserId", id);
        account.put("Phone", phone);
        account.put("NickName", phone == null || phone.length() < 4 ? "用户" + id
                : "用户" + phone.substring(phone.length() - 4));
        account.put("Role", 1);
        accounts.put(id, account);
        return account;
    }

    /** Makes, logs and keeps a new SMS code for the phone (there is no SMS gateway). */
    public String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("backend: SMS code for " + phone + " is " + code);
        return code;
    }

    /** The code last sent to the phone, as the server's log shows it. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** True once for the code last sent to the phone; a used code is stale. */
    public boolean takeSmsCode(String phone, String code) {
        String expected = smsCodes.get(phone);
        if (expected == null || !expected.equals(code)) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    /** Issues a new token for the account; the one issued before stops being valid. */
    public String issueToken(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(userId, token);
        return token;
    }

    public void revokeToken(int userId) {
        tokens.remove(userId);
    }

    /** The account whose current token this is, else null. */
    public JSONObject user(Object userId, Object token) {
        if (userId == null || token == null) {
            return null;
        }
        int id;
        try {
            id = Integer.parseInt(String.valueOf(userId));
        } catch (NumberFormatException e) {
            return null;
        }
        return String.valueOf(token).equals(tokens.get(id)) ? accounts.get(id) : null;
    }
}
