// Part of the backend stand-in (see BackendServer): the wallet. The usable balance is the account's
// "Usable"; the deposit (Type 2) and love money (Type 3) records are the data file's
// "walletRecords" and the rows each money move adds to table "walletRecords" (withdrawals and
// transfers Type 2, a task's love points Type 3); the withdrawal fee is the data file's
// "withdrawRate" percent of the amount.
// Withdrawals to a bank card or to the bound WeChat (table "withdrawals") and transfers to another
// user (table "transfers") move money in the store: amount and fee leave the balance, a transfer
// reaches the receiver's; more than the balance is refused. The WeChat nickname of an
// authorization code is that WeChat user's in the data file's "wxUsers" (a code names one WeChat
// user, see AuthRoutes).
package com.android.airayi.backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import static com.android.airayi.backend.AuthRoutes.BAD_TOKEN;
import static com.android.airayi.backend.BackendServer.error;
import static com.android.airayi.backend.BackendServer.ok;
import static com.android.airayi.backend.BackendServer.okCode;

class WalletRoutes {

    static void register(BackendServer server) {
        server.on("GET", "/myself/usable/*/*", call -> {
            JSONObject user = call.store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject data = new JSONObject();
            data.put("Usable", balance(user));
            return ok(data);
        });
        // The app's lists send their kind (2 deposit, 3 love money) in this last segment.
        server.on("GET", "/user/mydeposit/*/*/*", call -> {
            JSONObject user = call.store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            List<Object> all = new ArrayList<>(call.store.content("walletRecords"));
            all.addAll(call.store.table("walletRecords"));
            List<JSONObject> rows = new ArrayList<>();
            for (Object item : all) {
                JSONObject row = (JSONObject) item;
                if (row.getIntValue("UserId") == user.getIntValue("UserId") && row.getIntValue("Type") == call.intArg(2)) {
                    rows.add(row);
                }
            }
            return ok(rows);
        });
        server.on("GET", "/show/getforwardbrokerages/*/*", call -> {
            if (call.store.user(call.arg(0), call.arg(1)) == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject data = new JSONObject();
            data.put("Rate", rate(call.store));
            return ok(data);
        });
        // The card of the user's last withdrawal to a card, if any.
        server.on("GET", "/putforward/getbackaccount/*/*", call -> {
            JSONObject user = call.store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            if (user.getString("BankAccount") == null) {
                return ok();
            }
            JSONObject data = new JSONObject();
            data.put("UserName", user.getString("BankUserName"));
            data.put("BankAccount", user.getString("BankAccount"));
            return ok(data);
        });
        server.on("POST", "/putforward/backaccountputforward", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("UserId"), call.body.get("Token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            String name = call.body.getString("UserName");
            String account = call.body.getString("BankAccount");
            if (name == null || name.trim().isEmpty() || account == null || account.trim().isEmpty()) {
                return error("0007", "请输入持卡人和卡号");
            }
            String refused = withdraw(store, user, call.body.getBigDecimal("PutValue"), "提现到银行卡");
            if (refused != null) {
                return error("0005", refused);
            }
            user.put("BankUserName", name.trim());
            user.put("BankAccount", account.trim());
            return okCode("0000", "提现申请已提交");
        });
        server.on("POST", "/show/putforward", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("userId"), call.body.get("token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            if (user.getString("WxUnionid") == null) {
                return error("0006", "请先绑定微信");
            }
            String refused = withdraw(store, user, call.body.getBigDecimal("PutValue"), "提现到微信");
            if (refused != null) {
                return error("0005", refused);
            }
            return okCode("0", "提现申请已提交");
        });
        server.on("POST", "/putforward/getwxnicknameimg", call -> {
            Store store = call.store;
            if (store.user(call.body.get("userId"), call.body.get("token")) == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            String unionId = "wx-" + call.body.getString("WxCode");
            for (Object item : store.content("wxUsers")) {
                JSONObject wxUser = (JSONObject) item;
                if (unionId.equals(wxUser.getString("WxUnionid"))) {
                    JSONObject data = new JSONObject();
                    data.put("NickName", wxUser.getString("NickName"));
                    data.put("AvatarUrl", wxUser.getString("AvatarUrl"));
                    return ok(data);
                }
            }
            return error("0003", "微信授权失败");
        });
        server.on("POST", "/pay/transferaccounts", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("userId"), call.body.get("token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject receiver = store.account(call.body.getIntValue("MasterUserId"));
            if (receiver == null || receiver == user) {
                return error("0004", "收款人不存在");
            }
            BigDecimal value = call.body.getBigDecimal("Transsfervalue");
            if (value == null || value.signum() <= 0) {
                return error("0007", "请输入大于0的金额");
            }
            value = value.setScale(2, RoundingMode.HALF_UP);
            if (value.compareTo(balance(user)) > 0) {
                return error("0005", "余额不足");
            }
            user.put("Usable", balance(user).subtract(value));
            receiver.put("Usable", balance(receiver).add(value));
            JSONObject row = new JSONObject(true);
            row.put("Id", store.nextId());
            row.put("UserId", user.getIntValue("UserId"));
            row.put("MasterUserId", receiver.getIntValue("UserId"));
            row.put("Value", value);
            row.put("CreateTime", System.currentTimeMillis() / 1000);
            store.table("transfers").add(row);
            addRecord(store, user.getIntValue("UserId"), 2, receiver.getString("NickName"), value.negate());
            addRecord(store, receiver.getIntValue("UserId"), 2, user.getString("NickName"), value);
            return okCode("0", "转账成功");
        });
    }

    static BigDecimal balance(JSONObject account) {
        BigDecimal usable = account.getBigDecimal("Usable");
        return usable == null ? BigDecimal.ZERO : usable;
    }

    private static BigDecimal rate(Store store) {
        BigDecimal rate = store.data.getBigDecimal("withdrawRate");
        return rate == null ? BigDecimal.ZERO : rate;
    }

    /** Takes amount and fee from the balance and records the withdrawal; a refusal, else null. */
    private static String withdraw(Store store, JSONObject user, BigDecimal amount, String way) {
        if (amount == null || amount.signum() <= 0) {
            return "请输入提现金额";
        }
        amount = amount.setScale(2, RoundingMode.HALF_UP);
        BigDecimal fee = amount.multiply(rate(store)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        if (amount.add(fee).compareTo(balance(user)) > 0) {
            return "余额不足";
        }
        user.put("Usable", balance(user).subtract(amount).subtract(fee));
        JSONObject row = new JSONObject(true);
        row.put("Id", store.nextId());
        row.put("UserId", user.getIntValue("UserId"));
        row.put("Way", way);
        row.put("Value", amount);
        row.put("Fee", fee);
        row.put("CreateTime", System.currentTimeMillis() / 1000);
        store.table("withdrawals").add(row);
        addRecord(store, user.getIntValue("UserId"), 2, way, amount.add(fee).negate());
        return null;
    }

    /** A money move's row in the user's list of its type, as /user/mydeposit lists it. */
    static void addRecord(Store store, int userId, int type, String name, Object value) {
        JSONObject row = new JSONObject(true);
        row.put("UserId", userId);
        row.put("Type", type);
        row.put("MasterName", name);
        row.put("CreateTime", System.currentTimeMillis() / 1000);
        row.put("Value", value);
        store.table("walletRecords").add(row);
    }

    /**
     * The user's money records as DepositBeans, newest first: the data file's, and the rows her
     * withdrawals and transfers (Type 2, named after the way or the other side) added.
     */
    static List<JSONObject> records(Store store, int userId) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object item : store.content("walletRecords")) {
            if (((JSONObject) item).getIntValue("UserId") == userId) {
                rows.add((JSONObject) item);
            }
        }
        for (JSONObject row : store.table("walletRecords")) {
            if (row.getIntValue("UserId") == userId && row.getIntValue("Type") == 2) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare(b.getLongValue("CreateTime"), a.getLongValue("CreateTime")));
        return rows;
    }
}
