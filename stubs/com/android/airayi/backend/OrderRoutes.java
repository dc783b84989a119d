// Part of the backend stand-in (see BackendServer): orders. Service tags by type (operator data),
// the five creates, my orders and my apprentices' orders, detail, apply, applicants, refuse and
// hire, the aunt's answer, pay stages and pay links, start, finish, close, the evaluate-aunt link,
// the evaluation of the employer, and invites.
//
// Orders live in store.table("orders") under OrderBean's field names (plus ContentType 4, so a row
// also reads as a HomePageBean list item), with the stand-in's own "Stage". The OrderStatus a
// detail shows depends on who looks (see statusFor); the stored OrderStatus is what anyone else
// sees. Applications are in "orderApplies", pay stages in "orderPayStages", invites in
// "orderInvites", evaluations in "evaluations" (also under GoodEvaluateBean's names, for reviews).
// My apprentices are the accounts whose CoachId is me (as MineRoutes keeps them).
package com.android.airayi.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.android.airayi.backend.BackendServer.error;
import static com.android.airayi.backend.BackendServer.ok;
import static com.android.airayi.backend.BackendServer.okCode;
import static com.android.airayi.backend.BackendServer.page;

/**
 * Registers HTTP routes on a BackendServer that run an in-memory order workflow over the Store's
 * tables; every route first resolves the caller from a user id and token and answers a login error
 * when that fails. After create sets an order to OPEN, each Stage change goes through move, which
 * appends a history entry and calls refresh so that the stored ReqCount, IsNew and
 * viewer-independent OrderStatus follow the change. Reads go through view, which copies the row,
 * drops Stage and adds the OrderStatus that statusFor derives for the caller as poster, hired
 * aunt, applicant or anyone else. Applications, pay stages, invites and evaluations are kept as
 * separate rows, each joined to its order by OrderId.
 */
class OrderRoutes {
    static final int PAGE_SIZE = 10;

    // Stages of an order, in the order they come.
    static final String OPEN = "open";          // taking applications
    static final String HIRED = "hired";        // an applicant hired, her answer awaited
    static final String AGREED = "agreed";      // she agreed; the poster collects the first payment
    static final String DEPOSIT = "deposit";    // first pay stage asked, not yet confirmed
    static final String PAID = "paid";          // first payment confirmed; the aunt may start
    static final String WORKING = "working";    // she started; the poster collects the rest
    static final String FINAL = "final";        // second pay stage asked, not yet confirmed
    static final String SETTLED = "settled";    // second payment confirmed; the poster may finish
    static final String COMPLETED = "completed";
    static final String CLOSED = "closed";

    // Application states.
    static final String APPLIED = "applied";
    static final String REFUSED = "refused";    // the poster refused her
    static final String HIRE = "hired";         // the poster hired her
    static final String DECLINED = "declined";  // she turned the hire down
    static final String LOST = "lost";          // another aunt got the order

    private static final String[] CREATES = {"yuesao", "yuerjiaolian", "yuezijiaolian", "cuirushi", "jiazhengshi"};
    private static final int[] CREATE_TYPES = {1, 2, 3, 4, 5};

    static void register(BackendServer server) {
        server.on("GET", "/order/getservicetags/*/*/*", call -> {
            if (call.store.user(call.arg(0), call.arg(1)) == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            int type = call.intArg(2);
            List<Object> tags = new ArrayList<>();
            for (Object tag : call.store.content("orderServiceTags")) {
                if (((JSONObject) tag).getIntValue("Type") == type) {
                    tags.add(tag);
                }
            }
            return ok(tags);
        });
        for (int i = 0; i < CREATES.length; i++) {
            final int type = CREATE_TYPES[i];
            server.on("POST", "/order/createorder" + CREATES[i], call -> create(call, type));
        }
        server.on("GET", "/order/orderlist/*/*/*", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            int me = user.getIntValue("UserId");
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject order : newestFirst(store)) {
                if (order.getIntValue("UserId") == me || application(store, order, me) != null) {
                    mine.add(view(store, order, me));
                }
            }
            return ok(page(mine, call.intArg(2), PAGE_SIZE));
        });
        // Orders my apprentices work (or worked) as the hired aunt: the orders whose pay I share.
        server.on("GET", "/user/myapprenticeorderlist/*/*/*", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            int me = user.getIntValue("UserId");
            Set<Integer> apprentices = new LinkedHashSet<>();
            for (JSONObject account : store.accounts()) {
                if (account.getIntValue("CoachId") == me) {
                    apprentices.add(account.getIntValue("UserId"));
                }
            }
            List<JSONObject> orders = new ArrayList<>();
            for (JSONObject order : newestFirst(store)) {
                if (apprentices.contains(order.getIntValue("RaltenexUserId"))) {
                    orders.add(view(store, order, me));
                }
            }
            return ok(page(orders, call.intArg(2), PAGE_SIZE));
        });
        server.on("GET", "/order/orderdetail/*/*/*", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            JSONObject order = order(store, call.intArg(2));
            if (order == null) {
                return error("0404", "订单不存在");
            }
            return ok(view(store, order, user.getIntValue("UserId")));
        });
        server.on("POST", "/order/airayiapplyorder", call -> {
            Store store = call.store;
            JSONObject user = user(call);
            JSONObject order = order(store, call.body.getIntValue("orderId"));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            int me = user.getIntValue("UserId");
            if (order == null || order.getIntValue("UserId") == me) {
                return error("0405", "不能申请这个订单");
            }
            if (!OPEN.equals(order.getString("Stage"))) {
                return error("0406", "订单已不接受申请");
            }
            if (application(store, order, me) != null) {
                return error("0407", "您已申请过这个订单");
            }
            JSONObject apply = new JSONObject(true);
            apply.put("Id", store.nextId());
            apply.put("OrderId", order.getIntValue("Id"));
            apply.put("UserId", me);
            apply.put("State", APPLIED);
            apply.put("CreateTime", now());
            store.table("orderApplies").add(apply);
            refresh(store, order);
            return okCode("0", "申请成功");
        });
        server.on("GET", "/order/orderpantuser/*/*/*", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            JSONObject order = order(store, call.intArg(2));
            if (order == null || order.getIntValue("UserId") != user.getIntValue("UserId")) {
                return error("0405", "只有发单人可以查看申请");
            }
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject apply : store.table("orderApplies")) {
                if (apply.getIntValue("OrderId") == order.getIntValue("Id") && APPLIED.equals(apply.getString("State"))) {
                    list.add(applicant(store, apply));
                }
            }
            return ok(list);
        });
        server.on("POST", "/order/orderrefuse", call -> {
            Store store = call.store;
            JSONObject user = user(call);
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            JSONObject apply = pendingApply(store, call.body.getIntValue("applyId"), user);
            if (apply == null) {
                return error("0405", "申请不存在");
            }
            apply.put("State", REFUSED);
            refresh(store, order(store, apply.getIntValue("OrderId")));
            return okCode("0", "已拒绝");
        });
        server.on("POST", "/order/orderemployment", call -> {
            Store store = call.store;
            JSONObject user = user(call);
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            JSONObject apply = pendingApply(store, call.body.getIntValue("applyId"), user);
            if (apply == null) {
                return error("0405", "申请不存在");
            }
            JSONObject order = order(store, apply.getIntValue("OrderId"));
            if (!OPEN.equals(order.getString("Stage"))) {
                return error("0406", "订单已雇佣阿姨");
            }
            JSONObject aunt = store.account(apply.getIntValue("UserId"));
            apply.put("State", HIRE);
            order.put("RaltenexUserId", aunt.getIntValue("UserId"));
            order.put("RaltenexUserNickName", aunt.getString("NickName"));
            order.put("RaltenexAvatarUrl", aunt.getString("AvatarUrl"));
            order.put("RaltenexIsVip", aunt.getBooleanValue("IsVip"));
            order.put("RaltenexRole", aunt.getIntValue("Role"));
            return move(store, order, HIRED, "雇佣阿姨" + aunt.getString("NickName") + "，等待阿姨同意",
                    "已雇佣，等待阿姨同意");
        });
        // The hired aunt's answer: 1 agrees, 2 turns the order down.
        server.on("POST", "/order/airayioperation", call -> {
            Store store = call.store;
            JSONObject user = user(call);
            JSONObject order = order(store, call.body.getIntValue("orderId"));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            if (order == null || !HIRED.equals(order.getString("Stage"))
                    || order.getIntValue("RaltenexUserId") != user.getIntValue("UserId")) {
                return error("0406", "订单状态已改变");
            }
            int operation = call.body.getIntValue("operation");
            JSONObject mine = application(store, order, user.getIntValue("UserId"));
            if (operation == 1) {
                for (JSONObject apply : applies(store, order)) {
                    if (APPLIED.equals(apply.getString("State"))) {
                        apply.put("State", LOST);
                    }
                }
                return move(store, order, AGREED, "阿姨同意接单", "已同意");
            } else if (operation == 2) {
                mine.put("State", DECLINED);
                order.put("RaltenexUserId", 0);
                order.remove("RaltenexUserNickName");
                order.remove("RaltenexAvatarUrl");
                order.put("RaltenexIsVip", false);
                order.put("RaltenexRole", 0);
                return move(store, order, OPEN, "阿姨拒绝接单", "已拒绝");
            }
            return error("0408", "未知操作");
        });
        // The poster asks for a payment: type 1 the first stage (after the aunt agreed), type 2
        // the rest (once she is at work).
        server.on("POST", "/order/createorderpaystage", call -> {
            Store store = call.store;
            JSONObject user = user(call);
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            JSONObject order = own(store, call.body.getIntValue("OrderId"), user);
            int type = call.body.getIntValue("PayType");
            String from = type == 1 ? AGREED : type == 2 ? WORKING : null;
            if (order == null || from == null || !from.equals(order.getString("Stage"))) {
                return error("0406", "订单当前不能收款");
            }
            float value = call.body.getFloatValue("PayValue");
            if (value <= 0) {
                return error("0409", "请输入金额");
            }
            JSONObject stage = new JSONObject(true);
            stage.put("Id", store.nextId());
            stage.put("OrderId", order.getIntValue("Id"));
            stage.put("PayType", type);
            stage.put("PayValue", value);
            stage.put("Paid", false);
            stage.put("CreateTime", now());
            store.table("orderPayStages").add(stage);
            return move(store, order, type == 1 ? DEPOSIT : FINAL,
                    (type == 1 ? "发起收款：" : "发起尾款收款：") + value + "元", "已生成付款");
        });
        // The link the poster shares with whoever pays the order's open pay stage.
        server.on("POST", "/order/orderpaymenturl", call -> {
            Store store = call.store;
            JSONObject user = user(call);
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            JSONObject order = own(store, call.body.getIntValue("CId"), user);
            JSONObject stage = order == null ? null : openPayStage(store, order);
            if (stage == null) {
                return error("0406", "没有待支付的款项");
            }
            String url = "https://mdev.raltenex.com/order/paylink/" + stage.getIntValue("Id");
            stage.put("Url", url);
            JSONObject bean = new JSONObject(true);
            bean.put("Url", url);
            return ok(bean);
        });
        // The poster confirms the money of the open pay stage came in.
        server.on("POST", "/order/orderpayment", call -> {
            Store store = call.store;
            JSONObject user = user(call);
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            JSONObject order = own(store, call.body.getIntValue("orderId"), user);
            JSONObject stage = order == null ? null : openPayStage(store, order);
            if (stage == null) {
                return error("0406", "没有待确认的款项");
            }
            stage.put("Paid", true);
            return move(store, order, DEPOSIT.equals(order.getString("Stage")) ? PAID : SETTLED,
                    "确认收款：" + stage.getFloatValue("PayValue") + "元", "已确认收款");
        });
        server.on("POST", "/order/actionwork", call -> {
            Store store = call.store;
            JSONObject user = user(call);
            JSONObject order = order(store, call.body.getIntValue("orderId"));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            if (order == null || !PAID.equals(order.getString("Stage"))
                    || order.getIntValue("RaltenexUserId") != user.getIntValue("UserId")) {
                return error("0406", "订单当前不能开始服务");
            }
            return move(store, order, WORKING, "阿姨开始服务", "已开始服务");
        });
        server.on("POST", "/order/completeorder", call -> {
            Store store = call.store;
            JSONObject user = user(call);
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            JSONObject order = own(store, call.body.getIntValue("orderId"), user);
            if (order == null || !SETTLED.equals(order.getString("Stage"))) {
                return error("0406", "订单当前不能完成");
            }
            return move(store, order, COMPLETED, "订单完成", "订单已完成");
        });
        server.on("POST", "/order/closeorder", call -> {
            Store store = call.store;
            JSONObject user = user(call);
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            JSONObject order = own(store, call.body.getIntValue("orderId"), user);
            if (order == null || !(OPEN.equals(order.getString("Stage")) || HIRED.equals(order.getString("Stage")))) {
                return error("0406", "订单当前不能关闭");
            }
            return move(store, order, CLOSED, "订单关闭", "订单已关闭");
        });
        // The link the poster shares with the family, to evaluate the aunt of a finished order.
        server.on("POST", "/order/customtoairayipingjia", call -> {
            Store store = call.store;
            JSONObject user = user(call);
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            JSONObject order = own(store, call.body.getIntValue("CId"), user);
            if (order == null || !COMPLETED.equals(order.getString("Stage"))) {
                return error("0406", "订单完成后才能评价");
            }
            JSONObject bean = new JSONObject(true);
            bean.put("Url", "https://mdev.raltenex.com/order/evaluatelink/" + order.getIntValue("Id"));
            return ok(bean);
        });
        // What the aunt of a finished order sees before she evaluates its poster.
        server.on("GET", "/order/GetServiceTeacherDetailTag/*/*/*", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            JSONObject order = order(store, call.intArg(2));
            if (order == null || order.getIntValue("RaltenexUserId") != user.getIntValue("UserId")) {
                return error("0405", "订单不存在");
            }
            int posterId = order.getIntValue("UserId");
            JSONObject poster = store.account(posterId);
            int created = 0;
            int done = 0;
            for (JSONObject row : store.table("orders")) {
                if (row.getIntValue("UserId") == posterId) {
                    created++;
                    if (COMPLETED.equals(row.getString("Stage"))) {
                        done++;
                    }
                }
            }
            float sum = 0;
            int count = 0;
            Set<String> tags = new LinkedHashSet<>();
            for (JSONObject evaluation : store.table("evaluations")) {
                if (evaluation.getIntValue("TargetUserId") == posterId) {
                    sum += evaluation.getFloatValue("Score");
                    count++;
                    tags.addAll(evaluation.getJSONArray("TagContent").toJavaList(String.class));
                }
            }
            JSONObject info = new JSONObject(true);
            info.put("UserId", posterId);
            info.put("NickName", poster.getString("NickName"));
            info.put("AvatarUrl", poster.getString("AvatarUrl"));
            info.put("Organization", poster.getString("Organization"));
            info.put("CreateOrder", created);
            info.put("SuccessOrder", done);
            info.put("Score", count == 0 ? 0 : sum / count);
            info.put("EvaluateTag", new ArrayList<>(tags));
            info.put("ReqEvaluate", store.content("orderEvaluateTags"));
            return ok(info);
        });
        server.on("POST", "/order/completionpingjia", call -> {
            Store store = call.store;
            JSONObject user = user(call);
            JSONObject order = order(store, call.body.getIntValue("orderId"));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            int me = user.getIntValue("UserId");
            if (order == null || !COMPLETED.equals(order.getString("Stage")) || order.getIntValue("RaltenexUserId") != me) {
                return error("0406", "订单完成后才能评价");
            }
            if (evaluation(store, order) != null) {
                return error("0407", "您已评价过这个订单");
            }
            int attitude = call.body.getIntValue("ServiceAttitude");
            int continuous = call.body.getIntValue("ContinuousService");
            if (attitude < 1 || attitude > 5 || continuous < 1 || continuous > 5) {
                return error("0409", "请选择等级");
            }
            JSONArray ids = call.body.getJSONArray("ReqEvaluate");
            List<Integer> tagIds = new ArrayList<>();
            List<String> tagTexts = new ArrayList<>();
            for (int i = 0; ids != null && i < ids.size(); i++) {
                for (Object tag : store.content("orderEvaluateTags")) {
                    if (((JSONObject) tag).getIntValue("ReqEvaluateTagId") == ids.getIntValue(i)) {
                        tagIds.add(ids.getIntValue(i));
                        tagTexts.add(((JSONObject) tag).getString("ReqEvaluateTag"));
                    }
                }
            }
            JSONObject row = new JSONObject(true);
            row.put("Id", store.nextId());
            row.put("OrderId", order.getIntValue("Id"));
            row.put("UserId", me);
            row.put("TargetUserId", order.getIntValue("UserId"));
            row.put("ServiceAttitude", attitude);
            row.put("ContinuousService", continuous);
            row.put("ReqEvaluate", tagIds);
            row.put("Mark", call.body.getString("Mark"));
            row.put("CreateTime", now());
            // The same review under GoodEvaluateBean's names: who wrote it, what and how well.
            row.put("Name", user.getString("NickName"));
            row.put("Cover", user.getString("AvatarUrl"));
            row.put("Role", user.getIntValue("Role"));
            row.put("Agency", user.getString("Organization"));
            row.put("IsVip", user.getBooleanValue("IsVip"));
            row.put("IsAuth", user.getBooleanValue("IsAuth"));
            row.put("IsBoss", user.getBooleanValue("IsBoss"));
            row.put("Description", call.body.getString("Mark"));
            row.put("Score", (attitude + continuous) / 2.0);
            row.put("TagContent", tagTexts);
            store.table("evaluations").add(row);
            history(order, "阿姨评价雇主");
            refresh(store, order);
            return okCode("0", "评价成功");
        });
        // The aunts one may invite to an order: the certified ones.
        server.on("GET", "/order/getairayilist/*/*", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            List<JSONObject> aunts = new ArrayList<>();
            for (JSONObject account : store.accounts()) {
                if (account.getIntValue("Role") == 2 && account.getBooleanValue("IsAuth") && account.getIntValue("UserId") != user.getIntValue("UserId")) {
                    JSONObject aunt = new JSONObject(true);
                    aunt.put("UserId", account.getIntValue("UserId"));
                    aunt.put("NickName", account.getString("NickName"));
                    aunt.put("AvatarUrl", account.getString("AvatarUrl"));
                    aunt.put("Role", account.getIntValue("Role"));
                    aunts.add(aunt);
                }
            }
            return ok(aunts);
        });
        server.on("POST", "/order/sendorderstatenotify", call -> {
            Store store = call.store;
            JSONObject user = user(call);
            if (user == null) {
                return error(AuthRoutes.BAD_TOKEN, "请重新登录");
            }
            JSONObject order = own(store, call.body.getIntValue("orderId"), user);
            if (order == null || !(OPEN.equals(order.getString("Stage")) || HIRED.equals(order.getString("Stage")))) {
                return error("0406", "订单当前不能邀请");
            }
            JSONArray ids = call.body.getJSONArray("raltenexId");
            if (ids == null || ids.isEmpty()) {
                return error("0409", "请选择阿姨");
            }
            for (int i = 0; i < ids.size(); i++) {
                JSONObject aunt = store.account(ids.getIntValue(i));
                if (aunt == null) {
                    continue;
                }
                JSONObject invite = new JSONObject(true);
                invite.put("OrderId", order.getIntValue("Id"));
                invite.put("InviterId", user.getIntValue("UserId"));
                invite.put("UserId", aunt.getIntValue("UserId"));
                invite.put("Sms", call.body.getIntValue("IsVerify") == 1);
                invite.put("CreateTime", now());
                store.table("orderInvites").add(invite);
                if (call.body.getIntValue("IsVerify") == 1) {
                    System.out.println("backend: SMS to " + aunt.getString("Phone") + ": 邀请您申请订单 "
                            + order.getString("OrderCode"));
                }
            }
            return okCode("0", "邀请已发送");
        });
    }

    private static Object create(BackendServer.Call call, int type) {
        Store store = call.store;
        JSONObject user = user(call);
        if (user == null) {
            return error(AuthRoutes.BAD_TOKEN, "请重新登录");
        }
        JSONObject body = call.body;
        if (isEmpty(body.getString("city")) || body.getIntValue("salary") <= 0) {
            return error("0409", "请输入完必填信息");
        }
        if (type == 1 && body.getLongValue("predicted") <= 0) {
            return error("0409", "请选择预产期");
        }
        List<Integer> tagIds = new ArrayList<>();
        List<String> requests = new ArrayList<>();
        JSONArray chosen = body.getJSONArray("servicetags");
        for (int i = 0; chosen != null && i < chosen.size(); i++) {
            for (Object tag : store.content("orderServiceTags")) {
                JSONObject t = (JSONObject) tag;
                if (t.getIntValue("Id") == chosen.getIntValue(i) && t.getIntValue("Type") == type) {
                    tagIds.add(t.getIntValue("Id"));
                    requests.add(t.getString("Content"));
                }
            }
        }
        int id = store.nextId();
        long now = now();
        JSONObject order = new JSONObject(true);
        order.put("Id", id);
        order.put("ContentType", 4);
        order.put("OrderType", type);
        order.put("OrderCode", new SimpleDateFormat("yyyyMMdd").format(new Date(now * 1000)) + id);
        order.put("UserId", user.getIntValue("UserId"));
        order.put("UserNickName", user.getString("NickName"));
        order.put("AvatarUrl", user.getString("AvatarUrl"));
        order.put("Role", user.getIntValue("Role"));
        order.put("IsVip", user.getBooleanValue("IsVip"));
        order.put("CreateTime", now);
        order.put("StartTime", type == 1 ? body.getLongValue("predicted") : 0);
        order.put("City", body.getString("city"));
        order.put("CityCode", body.getIntValue("CityCode"));
        order.put("Position", body.getString("position"));
        order.put("Salary", body.getIntValue("salary"));
        order.put("OtherRequest", body.getString("otherrequest"));
        order.put("ServiceTags", tagIds);
        order.put("ServiceRequest", requests);
        order.put("RaltenexUserId", 0);
        order.put("IsNew", true);
        order.put("Status", new JSONArray());
        order.put("Stage", OPEN);
        history(order, "发布订单");
        store.table("orders").add(order);
        refresh(store, order);
        return okCode("0", "发布成功");
    }

    /** The account of the call's user id and token, as the body names them (UserId or userId). */
    private static JSONObject user(BackendServer.Call call) {
        JSONObject body = call.body;
        return call.store.user(body.containsKey("UserId") ? body.get("UserId") : body.get("userId"),
                body.containsKey("Token") ? body.get("Token") : body.get("token"));
    }

    static JSONObject order(Store store, int id) {
        for (JSONObject order : store.table("orders")) {
            if (order.getIntValue("Id") == id) {
                return order;
            }
        }
        return null;
    }

    /** The order if the user posted it, else null. */
    private static JSONObject own(Store store, int id, JSONObject user) {
        JSONObject order = order(store, id);
        return order != null && order.getIntValue("UserId") == user.getIntValue("UserId") ? order : null;
    }

    private static List<JSONObject> newestFirst(Store store) {
        List<JSONObject> orders = new ArrayList<>(store.table("orders"));
        java.util.Collections.reverse(orders);
        return orders;
    }

    private static List<JSONObject> applies(Store store, JSONObject order) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject apply : store.table("orderApplies")) {
            if (apply.getIntValue("OrderId") == order.getIntValue("Id")) {
                list.add(apply);
            }
        }
        return list;
    }

    private static JSONObject application(Store store, JSONObject order, int userId) {
        for (JSONObject apply : applies(store, order)) {
            if (apply.getIntValue("UserId") == userId) {
                return apply;
            }
        }
        return null;
    }

    /** A still pending application to an order the user posted, else null. */
    private static JSONObject pendingApply(Store store, int applyId, JSONObject user) {
        for (JSONObject apply : store.table("orderApplies")) {
            if (apply.getIntValue("Id") == applyId && APPLIED.equals(apply.getString("State"))) {
                return own(store, apply.getIntValue("OrderId"), user) != null ? apply : null;
            }
        }
        return null;
    }

    private static JSONObject openPayStage(Store store, JSONObject order) {
        if (!DEPOSIT.equals(order.getString("Stage")) && !FINAL.equals(order.getString("Stage"))) {
            return null;
        }
        JSONObject open = null;
        for (JSONObject stage : store.table("orderPayStages")) {
            if (stage.getIntValue("OrderId") == order.getIntValue("Id") && !stage.getBooleanValue("Paid")) {
                open = stage;
            }
        }
        return open;
    }

    private static JSONObject evaluation(Store store, JSONObject order) {
        for (JSONObject row : store.table("evaluations")) {
            if (row.getIntValue("OrderId") == order.getIntValue("Id")) {
                return row;
            }
        }
        return null;
    }

    /** An applicant as the applicant list shows her (OrderApplyBean). */
    private static JSONObject applicant(Store store, JSONObject apply) {
        JSONObject aunt = store.account(apply.getIntValue("UserId"));
        int applied = 0;
        for (JSONObject row : store.table("orderApplies")) {
            if (row.getIntValue("UserId") == aunt.getIntValue("UserId")) {
                applied++;
            }
        }
        int served = 0;
        for (JSONObject order : store.table("orders")) {
            if (order.getIntValue("RaltenexUserId") == aunt.getIntValue("UserId")
                    && COMPLETED.equals(order.getString("Stage"))) {
                served++;
            }
        }
        JSONObject bean = new JSONObject(true);
        bean.put("Id", apply.getIntValue("Id"));
        bean.put("UserId", aunt.getIntValue("UserId"));
        bean.put("NickName", aunt.getString("NickName"));
        bean.put("AvatarUrl", aunt.getString("AvatarUrl"));
        bean.put("Organization", aunt.getString("Organization"));
        bean.put("City", aunt.getString("Area"));
        bean.put("Age", aunt.getIntValue("Age"));
        bean.put("CreditFraction", aunt.getFloatValue("CreditFraction"));
        bean.put("ReceiptCount", applied);
        bean.put("ServiseCount", served);
        bean.put("WorkAge", aunt.getIntValue("WorkAge"));
        bean.put("Phone", aunt.getString("Phone"));
        bean.put("IsAuth", aunt.getBooleanValue("IsAuth"));
        return bean;
    }

    /** The order as this user sees it: its OrderStatus is the one of the user's part in it. */
    static JSONObject view(Store store, JSONObject order, int userId) {
        JSONObject copy = new JSONObject(true);
        copy.putAll(order);
        copy.remove("Stage");
        copy.put("OrderStatus", statusFor(store, order, userId));
        return copy;
    }

    /**
     * The status codes the detail screen's buttons are keyed on. The poster: 5 waiting for
     * applicants, 1 some applied, 7 hire awaiting the aunt, 10 collect the first payment, 11 confirm
     * it, 13 waiting for her to start, 15 collect the rest, 16 confirm it, 17 finish, 19 make the
     * evaluate-aunt link. The hired aunt: 6 agree or refuse, 9 waiting for payment, 12 start, 14
     * waiting for the poster to finish, 18 evaluate the poster, 20 done. Others: 2 apply, 3
     * applied, 4 another aunt got it, 8 refused, 21 taken; 22 closed for everyone.
     */
    static int statusFor(Store store, JSONObject order, int userId) {
        String stage = order.getString("Stage");
        if (CLOSED.equals(stage)) {
            return 22;
        }
        if (order.getIntValue("UserId") == userId) {
            switch (stage) {
                case OPEN: return order.getIntValue("ReqCount") > 0 ? 1 : 5;
                case HIRED: return 7;
                case AGREED: return 10;
                case DEPOSIT: return 11;
                case PAID: return 13;
                case WORKING: return 15;
                case FINAL: return 16;
                case SETTLED: return 17;
                default: return 19;
            }
        }
        if (userId != 0 && order.getIntValue("RaltenexUserId") == userId) {
            switch (stage) {
                case HIRED: return 6;
                case AGREED:
                case DEPOSIT: return 9;
                case PAID: return 12;
                case WORKING:
                case FINAL:
                case SETTLED: return 14;
                default: return evaluation(store, order) == null ? 18 : 20;
            }
        }
        JSONObject apply = application(store, order, userId);
        if (apply != null) {
            switch (apply.getString("State")) {
                case APPLIED: return 3;
                case LOST: return 4;
                default: return 8;
            }
        }
        return OPEN.equals(stage) ? 2 : 21;
    }

    /** Keeps the stored ReqCount (pending applicants) and OrderStatus (as others see it) current. */
    private static void refresh(Store store, JSONObject order) {
        int pending = 0;
        for (JSONObject apply : applies(store, order)) {
            if (APPLIED.equals(apply.getString("State"))) {
                pending++;
            }
        }
        order.put("ReqCount", pending);
        order.put("OrderStatus", statusFor(store, order, 0));
        order.put("IsNew", OPEN.equals(order.getString("Stage")));
    }

    /** Moves the order to the stage, notes it in its history and answers the message. */
    private static JSONObject move(Store store, JSONObject order, String stage, String note, String message) {
        order.put("Stage", stage);
        history(order, note);
        refresh(store, order);
        return okCode("0", message);
    }

    private static void history(JSONObject order, String text) {
        JSONObject entry = new JSONObject(true);
        entry.put("StatusHistory", text);
        entry.put("HistoryCreateTime", now());
        order.getJSONArray("Status").add(entry);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
