// Part of the backend stand-in (see BackendServer): the home tab's content. The paged lists that
// the home tags' Resource prefixes name (recommended, courses and columns, enterprise courses,
// orders, activities, activities of a city), the carousel, keyword search and the aunt and
// company rankings. Courses, columns, articles, the carousel and the rankings come from the data
// file; the orders and activities are those users created (tables "orders" and "activities", kept
// by OrderRoutes and ActivityRoutes). Lists are newest first.
package com.android.airayi.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.android.airayi.backend.AuthRoutes.BAD_TOKEN;
import static com.android.airayi.backend.BackendServer.error;
import static com.android.airayi.backend.BackendServer.ok;
import static com.android.airayi.backend.BackendServer.page;

class ContentRoutes {
    static final int PAGE_SIZE = 5;

    static void register(BackendServer server) {
        // <Resource><uid>/<token>/<page>/<tagId>: the content of a home tag or of one sub-tag.
        server.on("GET", "/content/recommend/*/*/*/*", call -> {
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject item : all(call.store)) {
                if (item.getBooleanValue("Recommend")) {
                    items.add(item);
                }
            }
            return list(call, items);
        });
        server.on("GET", "/content/tagcontent/*/*/*/*", call -> {
            List<JSONObject> items = rows(call.store, "courses", 1);
            items.addAll(rows(call.store, "columns", 2));
            return list(call, underTag(call.store, items, call.intArg(3)));
        });
        server.on("GET", "/order/tagorders/*/*/*/*", call ->
                list(call, underTag(call.store, rows(call.store, "orders", 4), call.intArg(3))));
        server.on("GET", "/activity/tagactivities/*/*/*/*", call ->
                list(call, underTag(call.store, rows(call.store, "activities", 3), call.intArg(3))));
        // Enterprise courses of a sub-tag: mode 1 the required ones, 2 the rebroadcast ones; a
        // path without a mode lists both.
        server.on("GET", "/content/entercourse/*/*/*/*/*", call -> {
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject item : underTag(call.store, rows(call.store, "courses", 1), call.intArg(3))) {
                if (item.getIntValue("ListMode") == call.intArg(4)) {
                    items.add(item);
                }
            }
            return list(call, items);
        });
        server.on("GET", "/content/entercourse/*/*/*/*", call ->
                list(call, underTag(call.store, rows(call.store, "courses", 1), call.intArg(3))));
        // <Resource><uid>/<token>/<page>/<cityCode>: the activities held in one city.
        server.on("GET", "/activity/cityactivities/*/*/*/*", call -> {
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject item : rows(call.store, "activities", 3)) {
                if (item.getIntValue("CityCode") / 100 == call.intArg(3) / 100) {
                    items.add(item);
                }
            }
            return list(call, items);
        });
        server.on("GET", "/sowingmap/getsowingmap/*/*", call -> {
            if (!guestOrUser(call)) {
                return error(BAD_TOKEN, "请重新登录");
            }
            return ok(call.store.content("carousel"));
        });
        // The keyword is matched in the titles and texts of courses, columns, activities and
        // orders.
        server.on("GET", "/search/*/*/**", call -> {
            if (!guestOrUser(call)) {
                return error(BAD_TOKEN, "请重新登录");
            }
            String keyword = call.arg(2).trim().toLowerCase();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject item : all(call.store)) {
                if (item.getIntValue("ContentType") == 7) {
                    continue;
                }
                for (String key : new String[] {"Title", "Introduction", "Detail", "TagName", "City", "Position", "OtherRequest", "UserNickName"}) {
                    String text = item.getString(key);
                    if (!keyword.isEmpty() && text != null && text.toLowerCase().contains(keyword)) {
                        found.add(item);
                        break;
                    }
                }
            }
            return ok(found);
        });
        // <uid>/<page>: the rankings carry no token.
        server.on("GET", "/rankinglist/apprankinglist/*/*", call ->
                ok(page(call.store.content("auntRanking"), call.intArg(1), PAGE_SIZE)));
        server.on("GET", "/rankinglist/organizationbankinglist/*/*", call ->
                ok(page(call.store.content("organRanking"), call.intArg(1), PAGE_SIZE)));
    }

    /** A guest (user id 0) reads the public content; a user must carry the current token. */
    static boolean guestOrUser(BackendServer.Call call) {
        return "0".equals(call.arg(0)) || call.store.user(call.arg(0), call.arg(1)) != null;
    }

    /** One page (the third path argument) of the items, newest first. */
    static Object list(BackendServer.Call call, List<JSONObject> items) {
        if (!guestOrUser(call)) {
            return error(BAD_TOKEN, "请重新登录");
        }
        items.sort((a, b) -> Long.compare(b.getLongValue("CreateTime"), a.getLongValue("CreateTime")));
        return ok(page(items, call.intArg(2), PAGE_SIZE));
    }

    /** Every kind of content, as list items. */
    static List<JSONObject> all(Store store) {
        List<JSONObject> items = rows(store, "courses", 1);
        items.addAll(rows(store, "columns", 2));
        items.addAll(rows(store, "activities", 3));
        items.addAll(rows(store, "orders", 4));
        items.addAll(rows(store, "articles", 7));
        return items;
    }

    /**
     * The items of one kind as the lists show them (HomePageBean): the operator's courses,
     * columns and articles from the data file; the orders and activities users created, as their
     * routes show them to anyone.
     */
    static List<JSONObject> rows(Store store, String kind, int contentType) {
        List<JSONObject> items = new ArrayList<>();
        if (contentType != 3 && contentType != 4) {
            for (Object row : store.content(kind)) {
                JSONObject item = new JSONObject(true);
                item.putAll((JSONObject) row);
                item.put("ContentType", contentType);
                items.add(item);
            }
            return items;
        }
        // Newest first, so that the sort by time keeps rows of one second in that order too.
        List<JSONObject> created = new ArrayList<>(store.table(kind));
        Collections.reverse(created);
        if (contentType == 3) {
            for (JSONObject row : created) {
                JSONObject item = ActivityRoutes.view(store, row, null);
                // The lists read the cover array as a JSON text.
                item.put("Cover", row.getJSONArray("Cover").toJSONString());
                items.add(item);
            }
        } else {
            for (JSONObject row : created) {
                items.add(OrderRoutes.view(store, row, 0));
            }
        }
        return items;
    }

    /**
     * A home tag lists all the items of its kinds; one of its sub-tags only those filed under it:
     * the orders of its OrderType, else the items whose TagId is the sub-tag's. Unknown: none.
     */
    static List<JSONObject> underTag(Store store, List<JSONObject> items, int tagId) {
        for (Object o : store.content("homeTags")) {
            JSONObject tag = (JSONObject) o;
            if (tag.getIntValue("Id") == tagId) {
                return items;
            }
            JSONArray sunTags = tag.getJSONArray("SunTags");
            for (int i = 0; sunTags != null && i < sunTags.size(); i++) {
                JSONObject sub = sunTags.getJSONObject(i);
                if (sub.getIntValue("Id") != tagId) {
                    continue;
                }
                List<JSONObject> filed = new ArrayList<>();
                for (JSONObject item : items) {
                    boolean in = sub.containsKey("OrderType")
                            ? item.getIntValue("OrderType") == sub.getIntValue("OrderType")
                            : item.getIntValue("TagId") == tagId;
                    if (in) {
                        filed.add(item);
                    }
                }
                return filed;
            }
        }
        return new ArrayList<>();
    }
}
