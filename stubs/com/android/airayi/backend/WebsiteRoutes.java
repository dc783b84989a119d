// Part of the backend stand-in (see BackendServer): the company micro-website. The site (get,
// modify), its business tags (the operator's "websiteBusinessTags"; list with the chosen ones
// marked, set, delete one), its images (album, type 1; custom backgrounds, type 2), background
// choices (the operator's "websiteBackgrounds" and the custom ones), its reviews (list, choose up
// to five), the finished site for preview and its public page.
//
// One row per owner in store.table("websites"), keyed by UserId, made on first use; "Saved" once
// the site was saved. The reviews of a site are the rows of store.table("evaluations") (as the
// orders part stores them, under GoodEvaluateBean's names) and of the operator's
// "websiteAppraises" whose TargetUserId is the owner or one of the owner's aunts (ServiceTecherId).
package com.android.airayi.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.android.airayi.backend.AuthRoutes.BAD_TOKEN;
import static com.android.airayi.backend.BackendServer.error;
import static com.android.airayi.backend.BackendServer.ok;
import static com.android.airayi.backend.BackendServer.okCode;
import static com.android.airayi.backend.BackendServer.page;

class WebsiteRoutes {
    static final int PAGE_SIZE = 10;
    static final int MAX_APPRAISES = 5;

    static void register(BackendServer server) {
        server.on("GET", "/app/getofficialwebsite/*/*", call -> {
            JSONObject user = call.store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject site = site(call.store, user);
            JSONObject bean = new JSONObject(true);
            for (String key : new String[] {"Id", "Background", "Logo", "Address", "Phone", "Description",
                    "TeacherShow", "AppraiseShow", "Picture"}) {
                bean.put(key, site.get(key));
            }
            return ok(bean);
        });
        server.on("POST", "/app/modifyofficialwebsite", call -> {
            JSONObject user = call.store.user(call.body.get("UserId"), call.body.get("Token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject site = site(call.store, user);
            for (String key : new String[] {"Background", "Logo", "Address", "Phone", "Description"}) {
                site.put(key, call.body.getString(key));
            }
            site.put("TeacherShow", call.body.getIntValue("TeacherShow"));
            site.put("AppraiseShow", call.body.getIntValue("AppraiseShow"));
            site.put("Saved", true);
            return okCode("0", "保存成功");
        });

        server.on("GET", "/app/getofficialbusinesstag/*/*", call -> {
            JSONObject user = call.store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONArray chosen = site(call.store, user).getJSONArray("Tags");
            List<JSONObject> tags = new ArrayList<>();
            for (Object item : call.store.content("websiteBusinessTags")) {
                JSONObject tag = new JSONObject(true);
                tag.putAll((JSONObject) item);
                tag.put("IsSelect", chosen.contains(tag.getIntValue("Id")));
                tags.add(tag);
            }
            return ok(tags);
        });
        // The ids sent are the whole choice made in the picker.
        server.on("POST", "/app/addofficialbusinesstag", call -> {
            JSONObject user = call.store.user(call.body.get("UserId"), call.body.get("Token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONArray sent = call.body.getJSONArray("Id");
            JSONArray chosen = new JSONArray();
            for (Object item : call.store.content("websiteBusinessTags")) {
                int id = ((JSONObject) item).getIntValue("Id");
                if (sent != null && sent.contains(id)) {
                    chosen.add(id);
                }
            }
            site(call.store, user).put("Tags", chosen);
            return okCode("0", "保存成功");
        });
        server.on("POST", "/app/deleteofficialbusinesstag", call -> {
            JSONObject user = call.store.user(call.body.get("UserId"), call.body.get("Token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONArray chosen = site(call.store, user).getJSONArray("Tags");
            if (!chosen.remove((Object) call.body.getIntValue("Id"))) {
                return error("0002", "标签不存在");
            }
            return okCode("0", "删除成功");
        });

        // Type 1: the album; type 2: the custom backgrounds. The list sent replaces the old one.
        server.on("POST", "/app/addofficialimg", call -> {
            JSONObject user = call.store.user(call.body.get("UserId"), call.body.get("Token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            int type = call.body.getIntValue("Type");
            if (type != 1 && type != 2) {
                return error("0002", "图片类型错误");
            }
            JSONArray images = new JSONArray();
            JSONArray sent = call.body.getJSONArray("OfficialImg");
            for (int i = 0; sent != null && i < sent.size(); i++) {
                if (sent.getString(i) != null && !sent.getString(i).isEmpty()) {
                    images.add(sent.getString(i));
                }
            }
            site(call.store, user).put(type == 1 ? "Picture" : "Manual", images);
            return okCode("0", "保存成功");
        });
        // The chosen background is the site's; it is marked in whichever list holds it.
        server.on("GET", "/app/getofficialbackground/*/*", call -> {
            JSONObject user = call.store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject site = site(call.store, user);
            String current = site.getString("Background");
            JSONArray defaults = new JSONArray();
            for (Object item : call.store.content("websiteBackgrounds")) {
                JSONObject background = new JSONObject(true);
                background.putAll((JSONObject) item);
                background.put("IsSelect", background.getString("Cover").equals(current));
                defaults.add(background);
            }
            JSONArray manual = new JSONArray();
            JSONArray covers = site.getJSONArray("Manual");
            for (int i = 0; i < covers.size(); i++) {
                JSONObject background = new JSONObject(true);
                background.put("Id", i + 1);
                background.put("Cover", covers.getString(i));
                background.put("IsSelect", covers.getString(i).equals(current));
                manual.add(background);
            }
            JSONObject bean = new JSONObject(true);
            bean.put("Default", defaults);
            bean.put("Manual", manual);
            return ok(bean);
        });

        server.on("GET", "/app/getofficialappraise/*/*/*", call -> {
            JSONObject user = call.store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONArray chosen = site(call.store, user).getJSONArray("Appraise");
            List<JSONObject> reviews = new ArrayList<>();
            for (JSONObject row : reviews(call.store, user.getIntValue("UserId"))) {
                JSONObject review = new JSONObject(true);
                review.putAll(row);
                review.put("IsSelect", chosen.contains(row.getIntValue("Id")));
                reviews.add(review);
            }
            return ok(page(reviews, call.intArg(2), PAGE_SIZE));
        });
        server.on("POST", "/app/modifyofficialappraise", call -> {
            JSONObject user = call.store.user(call.body.get("UserId"), call.body.get("Token"));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONArray sent = call.body.getJSONArray("Id");
            if (sent != null && sent.size() > MAX_APPRAISES) {
                return error("0002", "好评最多可以选择5条");
            }
            JSONArray chosen = new JSONArray();
            for (JSONObject review : reviews(call.store, user.getIntValue("UserId"))) {
                if (sent != null && sent.contains(review.getIntValue("Id"))) {
                    chosen.add(review.getIntValue("Id"));
                }
            }
            site(call.store, user).put("Appraise", chosen);
            return okCode("0", "保存成功");
        });

        // The finished site: its name, public page, logo and introduction.
        server.on("GET", "/app/getofficialwebsitedone/*/*", call -> {
            JSONObject user = call.store.user(call.arg(0), call.arg(1));
            if (user == null) {
                return error(BAD_TOKEN, "请重新登录");
            }
            JSONObject site = site(call.store, user);
            if (!site.getBooleanValue("Saved")) {
                return error("0002", "请先完善官网资料");
            }
            JSONObject preview = new JSONObject(true);
            preview.put("Id", site.get("Id"));
            preview.put("Name", name(user));
            preview.put("Url", "https://api.example/app/officialwebsite/" + site.get("Id"));
            preview.put("Logo", site.get("Logo"));
            preview.put("Introduction", site.get("Description"));
            return ok(preview);
        });
        server.on("GET", "/app/officialwebsite/*", call -> {
            JSONObject owner = call.store.account(call.intArg(0));
            if (owner == null || !saved(call.store, owner)) {
                return null;
            }
            return webPage(call.store, owner).getBytes(StandardCharsets.UTF_8);
        });
    }

    /** Whether the user saved a site (the "mine" tab then opens its preview). */
    static boolean saved(Store store, JSONObject user) {
        for (JSONObject row : store.table("websites")) {
            if (row.getIntValue("UserId") == user.getIntValue("UserId")) {
                return row.getBooleanValue("Saved");
            }
        }
        return false;
    }

    /** The user's site row, made empty (sections hidden) on first use. */
    static JSONObject site(Store store, JSONObject user) {
        int me = user.getIntValue("UserId");
        for (JSONObject row : store.table("websites")) {
            if (row.getIntValue("UserId") == me) {
                return row;
            }
        }
        JSONObject row = new JSONObject(true);
        row.put("UserId", me);
        row.put("Id", me);
        row.put("TeacherShow", 1);
        row.put("AppraiseShow", 1);
        row.put("Picture", new JSONArray());
        row.put("Manual", new JSONArray());
        row.put("Tags", new JSONArray());
        row.put("Appraise", new JSONArray());
        row.put("Saved", false);
        store.table("websites").add(row);
        return row;
    }

    /** The reviews of the owner and the owner's aunts: the newest evaluations, then the operator's. */
    static List<JSONObject> reviews(Store store, int owner) {
        List<JSONObject> out = new ArrayList<>();
        List<JSONObject> rows = store.table("evaluations");
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (ofOwner(store, rows.get(i), owner)) {
                out.add(rows.get(i));
            }
        }
        for (Object item : store.content("websiteAppraises")) {
            if (ofOwner(store, (JSONObject) item, owner)) {
                out.add((JSONObject) item);
            }
        }
        return out;
    }

    private static boolean ofOwner(Store store, JSONObject review, int owner) {
        JSONObject target = store.account(review.getIntValue("TargetUserId"));
        return target != null && (target.getIntValue("UserId") == owner || target.getIntValue("ServiceTecherId") == owner);
    }

    private static String name(JSONObject user) {
        String organization = user.getString("Organization");
        return organization == null || organization.isEmpty() ? user.getString("NickName") : organization;
    }

    /** The public page of the site; the phone and the teacher call the app's "android" bridge. */
    static String webPage(Store store, JSONObject owner) {
        JSONObject site = site(store, owner);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(text(name(owner))).append("</title></head><body>");
        if (site.getString("Background") != null && !site.getString("Background").isEmpty()) {
            html.append("<img style=\"width:100%\" src=\"").append(text(site.getString("Background"))).append("\">");
        }
        if (site.getString("Logo") != null && !site.getString("Logo").isEmpty()) {
            html.append("<img style=\"width:64px\" src=\"").append(text(site.getString("Logo"))).append("\">");
        }
        html.append("<h2>").append(text(name(owner))).append("</h2>")
                .append("<p>").append(text(site.getString("Address"))).append("</p>");
        String phone = site.getString("Phone");
        if (phone != null && !phone.isEmpty()) {
            html.append("<p><a href=\"javascript:android.tel('").append(text(phone)).append("')\">")
                    .append(text(phone)).append("</a></p>");
        }
        html.append("<p>").append(text(site.getString("Description"))).append("</p>");
        html.append("<p>");
        JSONArray tags = site.getJSONArray("Tags");
        for (Object item : store.content("websiteBusinessTags")) {
            if (tags.contains(((JSONObject) item).getIntValue("Id"))) {
                html.append("<span>").append(text(((JSONObject) item).getString("Content"))).append("</span> ");
            }
        }
        html.append("</p>");
        JSONArray pictures = site.getJSONArray("Picture");
        for (int i = 0; i < pictures.size(); i++) {
            html.append("<img style=\"width:30%\" src=\"").append(text(pictures.getString(i))).append("\">");
        }
        if (site.getIntValue("TeacherShow") == 2) {
            html.append("<h3>讲师</h3><p><a href=\"javascript:android.androidTeacherDetail(")
                    .append(owner.getIntValue("UserId")).append(")\">").append(text(owner.getString("NickName")))
                    .append("</a></p>");
        }
        if (site.getIntValue("AppraiseShow") == 2) {
            html.append("<h3>好评</h3>");
            JSONArray chosen = site.getJSONArray("Appraise");
            for (JSONObject review : reviews(store, owner.getIntValue("UserId"))) {
                if (chosen.contains(review.getIntValue("Id"))) {
                    html.append("<p>").append(text(review.getString("Name"))).append(" ")
                            .append(review.getFloatValue("Score")).append("分：")
                            .append(text(review.getString("Description"))).append("</p>");
                }
            }
        }
        return html.append("</body></html>").toString();
    }

    private static String text(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
