// Part of the backend stand-in (see BackendServer): the course, column and article screens and
// buying. Course and column detail, the play address (Code "5" with the address when the user may
// play the course, "2" when not), the play-time record, praise, comments, joining a column,
// article detail, the user's coupons, buying content and WeChat pay.
// Payment is a billing stand-in: buying and WeChat pay only record an unpaid order ("purchases").
// Nothing here marks an order paid; once something outside it (a test) has set "Paid", grant()
// hands the user what was bought: a course or column for half a year, or VIP for the data file's
// "vip" days.
package com.android.airayi.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.android.airayi.backend.AuthRoutes.BAD_TOKEN;
import static com.android.airayi.backend.BackendServer.error;
import static com.android.airayi.backend.BackendServer.ok;
import static com.android.airayi.backend.BackendServer.okCode;
import static com.android.airayi.backend.BackendServer.page;

class CourseRoutes {
    static final int COMMENT_PAGE_SIZE = 10;
    /** What a bought course or column gives: half a year ("/半年" on the buy screen). */
    static final long HALF_YEAR = 182L * 24 * 3600;
    /** The content types of an order: a course, a column, VIP. */
    static final int BUY_COURSE = 3, BUY_COLUMN = 4, BUY_VIP = 5;

    static void register(BackendServer server) {
        server.on("GET", "/content/coursedetail/*/*/*", call -> {
            Store store = call.store;
            if (!ContentRoutes.guestOrUser(call)) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject viewer = viewer(call);
            JSONObject course = find(store, "courses", call.intArg(2));
            if (course == null) {
                return error("0004", "课程不存在");
            }
            return ok(courseDetail(store, course, viewer));
        });
        server.on("GET", "/content/columndetail/*/*/*", call -> {
            Store store = call.store;
            if (!ContentRoutes.guestOrUser(call)) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject viewer = viewer(call);
            JSONObject column = find(store, "columns", call.intArg(2));
            if (column == null) {
                return error("0004", "专栏不存在");
            }
            return ok(columnDetail(store, column, viewer));
        });
        // The play address of a course (also a column's chapter, by its ContentId).
        server.on("GET", "/content/coursecontent/*/*/*", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject course = find(store, "courses", call.intArg(2));
            if (course == null) {
                return error("0004", "课程不存在");
            }
            grant(store, user);
            if (!mayPlay(store, course, user)) {
                return okCode("2", "购买课程或开通VIP后观看");
            }
            return okCode("5", "", course.getString("VideoUrl"));
        });
        // Kept per user and course in the account's "Courses" (the courses the user has watched).
        server.on("POST", "/content/setcourseplaytime", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("UserId"), call.body.get("Token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            int courseId = call.body.getIntValue("CourseId");
            if (find(store, "courses", courseId) == null) {
                return error("0004", "课程不存在");
            }
            JSONObject record = playRecord(user, courseId);
            if (record == null) {
                record = new JSONObject(true);
                record.put("Id", courseId);
                list(user, "Courses").add(record);
            }
            record.put("PlayTime", System.currentTimeMillis() / 1000);
            record.put("PosLocation", call.body.getLongValue("PosLocation"));
            record.put("VideoLength", call.body.getLongValue("VideoLength"));
            return ok();
        });
        // masterType: 1 a course, 2 a column, 5 a comment (and the other screens' kinds). One
        // praise per user and thing.
        server.on("POST", "/message/praise", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("slaveUserId"), call.body.get("token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            int masterId = call.body.getIntValue("masterId");
            int masterType = call.body.getIntValue("masterType");
            if (praised(store, user, masterId, masterType)) {
                return error("0005", "已经赞过了");
            }
            JSONObject praise = new JSONObject(true);
            praise.put("UserId", user.get("UserId"));
            praise.put("MasterId", masterId);
            praise.put("MasterType", masterType);
            store.table("praises").add(praise);
            return ok();
        });
        // <uid>/<token>/<contentId>/<contentType>/<page>: the comments on one thing, newest first.
        server.on("GET", "/content/getdiscuss/*/*/*/*/*", call -> {
            Store store = call.store;
            if (!ContentRoutes.guestOrUser(call)) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject viewer = viewer(call);
            List<JSONObject> comments = comments(store, call.intArg(2), call.intArg(3));
            List<JSONObject> rows = new ArrayList<>();
            for (int i = comments.size() - 1; i >= 0; i--) {
                JSONObject comment = comments.get(i);
                JSONObject row = new JSONObject(true);
                row.putAll(comment);
                JSONObject author = store.account(comment.getIntValue("UserId"));
                row.put("NickName", author == null ? "" : author.getString("NickName"));
                row.put("AvatarUrl", author == null ? "" : author.getString("AvatarUrl"));
                row.put("LikesCount", praises(store, comment.getIntValue("Id"), 5));
                row.put("IsLikes", viewer != null && praised(store, viewer, comment.getIntValue("Id"), 5));
                rows.add(row);
            }
            return ok(page(rows, call.intArg(4), COMMENT_PAGE_SIZE));
        });
        server.on("POST", "/content/dodiscuss", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("UserId"), call.body.get("token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            String content = call.body.getString("Content");
            if (content == null || content.trim().isEmpty()) {
                return error("0002", "评论内容不能为空");
            }
            int type = call.body.getIntValue("CType");
            if ((type == 1 && find(store, "courses", call.body.getIntValue("CId")) == null)
                    || (type == 2 && find(store, "columns", call.body.getIntValue("CId")) == null)) {
                return error("0004", "内容不存在");
            }
            JSONObject comment = new JSONObject(true);
            comment.put("Id", store.nextId());
            comment.put("CId", call.body.getIntValue("CId"));
            comment.put("CType", type);
            comment.put("UserId", user.get("UserId"));
            comment.put("Content", content.trim());
            comment.put("CreateTime", System.currentTimeMillis() / 1000);
            store.table("comments").add(comment);
            return ok();
        });
        // Joining a column puts it in the user's "Columns"; only a column the user may watch.
        server.on("POST", "/content/addcolumn", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("userId"), call.body.get("token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject column = find(store, "columns", call.body.getIntValue("columnId"));
            if (column == null) {
                return error("0004", "专栏不存在");
            }
            grant(store, user);
            if (!owns(store, user, column, BUY_COLUMN)) {
                return error("0006", "请先购买专栏");
            }
            if (!joined(user, column.getIntValue("Id"))) {
                JSONObject joined = new JSONObject(true);
                joined.put("Id", column.getIntValue("Id"));
                JSONObject bought = bought(user, BUY_COLUMN, column.getIntValue("Id"));
                joined.put("ServiceEnd", bought == null ? 0 : bought.getLongValue("ServiceEnd"));
                list(user, "Columns").add(joined);
            }
            return ok();
        });
        server.on("GET", "/article/articledetail/*/*/*", call -> {
            if (!ContentRoutes.guestOrUser(call)) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject article = find(call.store, "articles", call.intArg(2));
            if (article == null) {
                return error("0004", "文章不存在");
            }
            JSONObject detail = new JSONObject(true);
            for (String key : new String[] {"Id", "Url", "Title", "Cover", "Description", "TagName", "PraiseNumber"}) {
                detail.put(key, article.get(key));
            }
            return ok(detail);
        });
        // <uid>/<token>/<type>: the user's usable coupons; type 1 for courses, 2 for columns, 3 all.
        server.on("GET", "/coupon/couponlist/*/*/*", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            grant(store, user);
            int type = call.intArg(2);
            List<JSONObject> coupons = new ArrayList<>();
            for (JSONObject coupon : coupons(store, user)) {
                if (type == 3 || coupon.getIntValue("CouponType") == type) {
                    coupons.add(coupon);
                }
            }
            return ok(coupons);
        });
        // Paying from the app's balance: the billing stand-in records the order and answers unpaid.
        server.on("POST", "/buy/buycontent", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("userId"), call.body.get("token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject order = order(store, user, call.body.getIntValue("contentType"),
                    call.body.getIntValue("contentId"), call.body.getIntValue("markponId"), "balance");
            if (order.containsKey("Result")) {
                return order;
            }
            return error("0008", "支付未完成");
        });
        // A WeChat prepay order for the app to hand to WeChat; the order stays unpaid.
        server.on("POST", "/pay/wxpay", call -> {
            Store store = call.store;
            JSONObject user = store.user(call.body.get("UserId"), call.body.get("Token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject order = order(store, user, call.body.getIntValue("ContentType"),
                    call.body.getIntValue("ContentId"), call.body.getIntValue("markponId"), "wxpay");
            if (order.containsKey("Result")) {
                return order;
            }
            JSONObject merchant = store.data.getJSONObject("wxpay");
            JSONObject pay = new JSONObject(true);
            pay.put("appid", merchant.getString("appid"));
            pay.put("partnerid", merchant.getString("partnerid"));
            // In WeChat Pay the prepay id is returned by WeChat's unified-order call; this stub
            // builds it locally as "wx" followed by the order's Id and sends nothing to WeChat.
            pay.put("prepayid", "wx" + order.get("Id"));
            pay.put("package", "Sign=WXPay");
            pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.put("sign", sign(pay));
            return ok(pay);
        });
    }

    /** The logged-in viewer, or null for a guest. */
    private static JSONObject viewer(BackendServer.Call call) {
        JSONObject user = call.store.user(call.arg(0), call.arg(1));
        if (user != null) {
            grant(call.store, user);
        }
        return user;
    }

    static JSONObject find(Store store, String kind, int id) {
        for (Object row : store.content(kind)) {
            if (((JSONObject) row).getIntValue("Id") == id) {
                return (JSONObject) row;
            }
        }
        return null;
    }

    private static JSONArray list(JSONObject account, String key) {
        JSONArray list = account.getJSONArray(key);
        if (list == null) {
            list = new JSONArray();
            account.put(key, list);
        }
        return list;
    }

    private static JSONObject playRecord(JSONObject user, int courseId) {
        JSONArray records = user == null ? null : user.getJSONArray("Courses");
        for (int i = 0; records != null && i < records.size(); i++) {
            if (records.getJSONObject(i).getIntValue("Id") == courseId) {
                return records.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean joined(JSONObject user, int columnId) {
        JSONArray columns = user == null ? null : user.getJSONArray("Columns");
        for (int i = 0; columns != null && i < columns.size(); i++) {
            if (columns.getJSONObject(i).getIntValue("Id") == columnId) {
                return true;
            }
        }
        return false;
    }

    /** The user's unexpired grant of this course or column, else null. */
    private static JSONObject bought(JSONObject user, int contentType, int id) {
        JSONArray bought = user == null ? null : user.getJSONArray("Purchases");
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; bought != null && i < bought.size(); i++) {
            JSONObject row = bought.getJSONObject(i);
            if (row.getIntValue("ContentType") == contentType && row.getIntValue("Id") == id
                    && row.getLongValue("ServiceEnd") > now) {
                return row;
            }
        }
        return null;
    }

    static boolean isVip(JSONObject user) {
        return user != null && user.getBooleanValue("IsVip")
                && (!user.containsKey("VipEndTime") || user.getLongValue("VipEndTime") > System.currentTimeMillis() / 1000);
    }

    /** The thing is the user's: free, made by them, bought (a gift course counts as bought). */
    private static boolean owns(Store store, JSONObject user, JSONObject content, int buyType) {
        if (content.getFloatValue("Cost") == 0) {
            return true;
        }
        if (user == null) {
            return false;
        }
        int id = content.getIntValue("Id");
        if (creator(content) == user.getIntValue("UserId") || bought(user, buyType, id) != null) {
            return true;
        }
        JSONArray gifts = buyType == BUY_COURSE ? user.getJSONArray("GiftCourses") : null;
        return gifts != null && gifts.contains(id);
    }

    /** A course plays for whom owns it or a column holding it, and for VIP where VIP pays nothing. */
    private static boolean mayPlay(Store store, JSONObject course, JSONObject user) {
        if (owns(store, user, course, BUY_COURSE) || (isVip(user) && course.getFloatValue("VipCost") == 0)) {
            return true;
        }
        for (JSONObject column : columnsHolding(store, course.getIntValue("Id"))) {
            if (owns(store, user, column, BUY_COLUMN) || (isVip(user) && column.getFloatValue("VipCost") == 0)) {
                return true;
            }
        }
        return false;
    }

    private static List<JSONObject> columnsHolding(Store store, int courseId) {
        List<JSONObject> holding = new ArrayList<>();
        for (Object o : store.content("columns")) {
            JSONObject column = (JSONObject) o;
            for (JSONObject course : chapterCourses(column)) {
                if (course.getIntValue("ContentId") == courseId && !holding.contains(column)) {
                    holding.add(column);
                }
            }
        }
        return holding;
    }

    private static List<JSONObject> chapterCourses(JSONObject column) {
        List<JSONObject> courses = new ArrayList<>();
        JSONArray chapters = column.getJSONArray("CourseList");
        for (int i = 0; chapters != null && i < chapters.size(); i++) {
            JSONArray list = chapters.getJSONObject(i).getJSONArray("Courses");
            for (int j = 0; list != null && j < list.size(); j++) {
                courses.add(list.getJSONObject(j));
            }
        }
        return courses;
    }

    private static int creator(JSONObject content) {
        JSONObject user = content.getJSONObject("CreateUser");
        return user == null ? 0 : user.getIntValue("UserId");
    }

    /** The creator as the detail screens show them, from the account. */
    private static JSONObject createUser(Store store, JSONObject content) {
        int userId = creator(content);
        JSONObject account = store.account(userId);
        JSONObject user = new JSONObject(true);
        user.put("UserId", userId);
        if (account != null) {
            user.put("NickName", account.getString("NickName"));
            user.put("AvatarUrl", account.getString("AvatarUrl"));
            user.put("Role", account.getIntValue("Role"));
            user.put("IsVip", isVip(account));
            user.put("Tags", account.getJSONArray("Tags"));
        }
        int count = 0;
        for (String kind : new String[] {"courses", "columns"}) {
            for (Object o : store.content(kind)) {
                if (creator((JSONObject) o) == userId) {
                    count++;
                }
            }
        }
        user.put("ContentCount", count);
        return user;
    }

    private static JSONObject courseDetail(Store store, JSONObject course, JSONObject viewer) {
        int id = course.getIntValue("Id");
        JSONObject detail = new JSONObject(true);
        detail.put("Id", id);
        detail.put("Titile", course.getString("Title"));
        detail.put("CreateUser", createUser(store, course));
        for (String key : new String[] {"Cover", "Introduction", "Cost", "VipCost", "Duration", "Share"}) {
            detail.put(key, course.get(key));
        }
        detail.put("ContentType", 1);
        detail.put("PosCount", String.valueOf(course.getIntValue("PlayCount")));
        detail.put("PayCount", buyers(store, BUY_COURSE, id));
        detail.put("InteractionCount", comments(store, id, 1).size());
        detail.put("IsLikes", viewer != null && praised(store, viewer, id, 1));
        detail.put("LikesCount", course.getIntValue("LikesCount") + praises(store, id, 1));
        detail.put("BuyContentStatus", owns(store, viewer, course, BUY_COURSE) ? 1 : 0);
        JSONObject record = playRecord(viewer, id);
        detail.put("PosLocation", record == null ? 0 : record.getLongValue("PosLocation"));
        detail.put("VideoLength", record == null ? course.getLongValue("VideoLength") : record.getLongValue("VideoLength"));
        // Recommended: the other courses of its tag and the columns that hold it.
        JSONArray recommend = new JSONArray();
        for (Object o : store.content("courses")) {
            JSONObject other = (JSONObject) o;
            if (other.getIntValue("Id") != id && other.getIntValue("TagId") == course.getIntValue("TagId")) {
                recommend.add(recommendItem(other, 1));
            }
        }
        for (JSONObject column : columnsHolding(store, id)) {
            recommend.add(recommendItem(column, 2));
        }
        detail.put("CourseRecommend", recommend);
        return detail;
    }

    private static JSONObject recommendItem(JSONObject content, int type) {
        JSONObject item = new JSONObject(true);
        item.put("CouserId", content.getIntValue("Id"));
        item.put("Type", type);
        item.put("Title", content.getString("Title"));
        item.put("Cover", content.getString("Cover"));
        item.put("Cost", content.getIntValue("Cost"));
        item.put("CourseIntroduction", content.getString("Introduction"));
        return item;
    }

    private static JSONObject columnDetail(Store store, JSONObject column, JSONObject viewer) {
        int id = column.getIntValue("Id");
        JSONObject detail = new JSONObject(true);
        detail.put("Id", id);
        detail.put("CreateUser", createUser(store, column));
        for (String key : new String[] {"Title", "Cover", "Introduction", "Cost", "VipCost", "Share"}) {
            detail.put(key, column.get(key));
        }
        detail.put("CostCount", buyers(store, BUY_COLUMN, id));
        detail.put("IsLikes", viewer != null && praised(store, viewer, id, 2));
        detail.put("LikesCount", column.getIntValue("LikesCount") + praises(store, id, 2));
        detail.put("BuyContentStatus", owns(store, viewer, column, BUY_COLUMN) ? 1 : 0);
        detail.put("IsApply", joined(viewer, id));
        JSONArray chapters = new JSONArray();
        JSONArray given = column.getJSONArray("CourseList");
        for (int i = 0; given != null && i < given.size(); i++) {
            JSONObject chapter = new JSONObject(true);
            chapter.put("Index", given.getJSONObject(i).get("Index"));
            chapter.put("Chapter", given.getJSONObject(i).get("Chapter"));
            JSONArray courses = new JSONArray();
            JSONArray list = given.getJSONObject(i).getJSONArray("Courses");
            for (int j = 0; list != null && j < list.size(); j++) {
                JSONObject section = new JSONObject(true);
                section.putAll(list.getJSONObject(j));
                JSONObject course = find(store, "courses", section.getIntValue("ContentId"));
                if (course != null) {
                    section.put("Title", course.getString("Title"));
                    section.put("Introduction", course.getString("Introduction"));
                    section.put("CreatTime", course.getLongValue("CreateTime"));
                    JSONObject record = playRecord(viewer, course.getIntValue("Id"));
                    section.put("PosLocation", record == null ? 0 : record.getLongValue("PosLocation"));
                    section.put("VideoLength", record == null ? course.getLongValue("VideoLength") : record.getLongValue("VideoLength"));
                }
                courses.add(section);
            }
            chapter.put("Courses", courses);
            chapters.add(chapter);
        }
        detail.put("CourseList", chapters);
        return detail;
    }

    private static List<JSONObject> comments(Store store, int contentId, int contentType) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject comment : store.table("comments")) {
            if (comment.getIntValue("CId") == contentId && comment.getIntValue("CType") == contentType) {
                found.add(comment);
            }
        }
        return found;
    }

    private static boolean praised(Store store, JSONObject user, int masterId, int masterType) {
        for (JSONObject praise : store.table("praises")) {
            if (praise.getIntValue("UserId") == user.getIntValue("UserId")
                    && praise.getIntValue("MasterId") == masterId && praise.getIntValue("MasterType") == masterType) {
                return true;
            }
        }
        return false;
    }

    private static int praises(Store store, int masterId, int masterType) {
        int count = 0;
        for (JSONObject praise : store.table("praises")) {
            if (praise.getIntValue("MasterId") == masterId && praise.getIntValue("MasterType") == masterType) {
                count++;
            }
        }
        return count;
    }

    /** How many paid orders of this content there are. */
    private static int buyers(Store store, int contentType, int id) {
        int count = 0;
        for (JSONObject order : store.table("purchases")) {
            if (order.getBooleanValue("Paid") && order.getIntValue("ContentType") == contentType
                    && order.getIntValue("ContentId") == id) {
                count++;
            }
        }
        return count;
    }

    /** The user's coupons that are unexpired and not spent on a paid order. */
    private static List<JSONObject> coupons(Store store, JSONObject user) {
        long now = System.currentTimeMillis() / 1000;
        List<JSONObject> coupons = new ArrayList<>();
        for (Object o : store.content("coupons")) {
            JSONObject coupon = (JSONObject) o;
            if (coupon.getIntValue("UserId") != user.getIntValue("UserId") || coupon.getLongValue("AbateTime") <= now) {
                continue;
            }
            boolean spent = false;
            for (JSONObject order : store.table("purchases")) {
                spent |= order.getBooleanValue("Paid") && order.getIntValue("CouponId") == coupon.getIntValue("CouponId");
            }
            if (!spent) {
                coupons.add(coupon);
            }
        }
        return coupons;
    }

    /**
     * Records an unpaid order of the content at its price for this user (VipCost for VIP), less
     * the coupon; returns the order, or an error envelope.
     */
    private static JSONObject order(Store store, JSONObject user, int contentType, int contentId, int couponId, String payType) {
        grant(store, user);
        BigDecimal price;
        if (contentType == BUY_VIP) {
            price = store.data.getJSONObject("vip").getBigDecimal("Cost");
        } else if (contentType == BUY_COURSE || contentType == BUY_COLUMN) {
            JSONObject content = find(store, contentType == BUY_COURSE ? "courses" : "columns", contentId);
            if (content == null) {
                return error("0004", "内容不存在");
            }
            if (owns(store, user, content, contentType)) {
                return error("0005", "已经购买过了");
            }
            price = content.getBigDecimal(isVip(user) ? "VipCost" : "Cost");
            if (price == null) {
                price = BigDecimal.ZERO;
            }
        } else {
            return error("0004", "内容不存在");
        }
        if (couponId != 0) {
            JSONObject coupon = null;
            for (JSONObject mine : coupons(store, user)) {
                if (mine.getIntValue("CouponId") == couponId) {
                    coupon = mine;
                }
            }
            int couponType = contentType == BUY_COURSE ? 1 : contentType == BUY_COLUMN ? 2 : 0;
            if (coupon == null || coupon.getIntValue("CouponType") != couponType) {
                return error("0009", "优惠券不可用");
            }
            price = price.subtract(coupon.getBigDecimal("CouponCosts")).max(BigDecimal.ZERO);
        }
        JSONObject order = new JSONObject(true);
        order.put("Id", store.nextId());
        order.put("UserId", user.getIntValue("UserId"));
        order.put("ContentType", contentType);
        order.put("ContentId", contentId);
        order.put("CouponId", couponId);
        order.put("Amount", price);
        order.put("PayType", payType);
        order.put("Paid", false);
        order.put("CreateTime", System.currentTimeMillis() / 1000);
        store.table("purchases").add(order);
        return order;
    }

    /** Hands the user what their paid orders bought, once per order. */
    static void grant(Store store, JSONObject user) {
        long now = System.currentTimeMillis() / 1000;
        for (JSONObject order : store.table("purchases")) {
            if (!order.getBooleanValue("Paid") || order.getBooleanValue("Granted")
                    || order.getIntValue("UserId") != user.getIntValue("UserId")) {
                continue;
            }
            order.put("Granted", true);
            if (order.getIntValue("ContentType") == BUY_VIP) {
                long from = Math.max(now, isVip(user) ? user.getLongValue("VipEndTime") : 0);
                user.put("IsVip", true);
                user.put("VipEndTime", from + store.data.getJSONObject("vip").getLongValue("Days") * 24 * 3600);
            } else {
                JSONObject bought = new JSONObject(true);
                bought.put("ContentType", order.getIntValue("ContentType"));
                bought.put("Id", order.getIntValue("ContentId"));
                bought.put("ServiceEnd", now + HALF_YEAR);
                list(user, "Purchases").add(bought);
            }
        }
    }

    /** WeChat's pay signature form: MD5 of the sorted fields, upper case. */
    private static String sign(JSONObject pay) {
        // WeChat's own app-pay signature appends "&key=" and the merchant's API key to this sorted
        // string before taking the MD5; this stub hashes the sorted fields alone.
        String text = "appid=" + pay.get("appid") + "&noncestr=" + pay.get("noncestr") + "&package=" + pay.get("package")
                + "&partnerid=" + pay.get("partnerid") + "&prepayid=" + pay.get("prepayid") + "&timestamp=" + pay.get("timestamp");
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
