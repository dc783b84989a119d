/*
 * Builds server request URLs and JSON bodies for content screens and hands each one to the
 * inherited sendRequest or sendRequestWithParam, together with a request code and the bean class
 * used to parse the reply. The screens covered are home lists, search, detail pages, comments,
 * praise, sharing, purchase and rankings. Most read requests put the session user id and token
 * from the shared UserSession into the path as segments; the write requests put them into a JSON
 * body instead. Every list-style loader funnels through loadHomePage, so all of them report under
 * the single HOME_PAGE request code with a HomePageBean result.
 */
package com.android.airayi.api;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.bean.json.ActivityBean;
import com.android.airayi.bean.json.ArticleDetailBean;
import com.android.airayi.bean.json.CarouselBean;
import com.android.airayi.bean.json.CommentBean;
import com.android.airayi.bean.json.CourseBean;
import com.android.airayi.bean.json.HomePageBean;
import com.android.airayi.bean.json.RankBean;
import com.android.airayi.bean.json.ShareUrlBean;
import com.android.airayi.bean.json.SpecialBean;
import com.android.airayi.system.AppState;

public class ContentApi extends ApiBase {
    /**
     * The session singleton is queried on every call, so each request uses the user id and token
     * current at call time, not at construction.
     */
    private UserSession account = UserSession.getInstance();

    public ContentApi(Handler callback) {
        super(callback);
    }

    /**
     * A null or empty prefix posts a null HOME_PAGE result without sending anything. Otherwise the
     * path is prefix, user id, token, type, page: prefix "p/", user 7, token "t", type 2, page 3
     * gives "p/7/t/2/3".
     */
    public void searchPaged(int type, String urlPrefix, int pageIndex) {
        if (TextUtils.isEmpty(urlPrefix)) {
            postNullResult(RequestCodeG.HOME_PAGE);
        } else {
            loadHomePage(urlPrefix + this.account.getUserId() + "/" + this.account.getToken() + "/" + type + "/" + pageIndex, 0);
        }
    }

    /**
     * The keyword is percent-encoded and appended as the last path segment.
     */
    public void search(String keyword) {
        // Uri.encode also escapes '/', so a keyword such as "a/b" becomes "a%2Fb" and stays a
        // single path segment.
        loadHomePage("https://api.example/search/" + this.account.getUserId() + "/" + this.account.getToken() + "/" + Uri.encode(keyword), 0);
    }

    /**
     * This is the one list loader that forwards pageIndex as loadHomePage's page argument instead
     * of 0. Its path ends with the page and then the page size.
     */
    public void loadMyCourses(int pageIndex, int pageSize) {
        loadHomePage("https://api.example/user/mycourselist/" + this.account.getUserId() + "/" + this.account.getToken() + "/" + pageIndex + "/" + pageSize, pageIndex);
    }

    public void loadCreatedActivities(int pageIndex, int pageSize) {
        loadHomePage("https://api.example/activity/mreateactivity/" + this.account.getUserId() + "/" + this.account.getToken() + "/" + pageIndex + "/" + pageSize, 0);
    }

    public void loadOrders(int pageIndex) {
        loadHomePage("https://api.example/order/orderlist/" + this.account.getUserId() + "/" + this.account.getToken() + "/" + pageIndex, 0);
    }

    public void loadApprenticeOrders(int pageIndex) {
        loadHomePage("https://api.example/user/myapprenticeorderlist/" + this.account.getUserId() + "/" + this.account.getToken() + "/" + pageIndex, 0);
    }

    public void loadStudyContent(int pageIndex) {
        loadHomePage("https://api.example/client/stadycontent/" + this.account.getUserId() + "/" + this.account.getToken() + "/" + pageIndex, 0);
    }

    /**
     * userId here is a second id placed after the session token; it is not the logged-in user.
     * Path order: prefix, session user, token, userId, type, page. There is no empty-prefix check
     * here.
     */
    public void fetchPagedThree(String urlPrefix, int userId, int type, int pageIndex) {
        loadHomePage(urlPrefix + this.account.getUserId() + "/" + this.account.getToken() + "/" + userId + "/" + type + "/" + pageIndex, 0);
    }

    /**
     * Builds the same path shape as searchPaged, but without its empty-prefix guard.
     */
    public void fetchPagedTwo(String urlPrefix, int type, int pageIndex) {
        loadHomePage(urlPrefix + this.account.getUserId() + "/" + this.account.getToken() + "/" + type + "/" + pageIndex, 0);
    }

    /**
     * Shared sink for all list loaders. A null or empty URL posts a null HOME_PAGE result;
     * otherwise the request goes out parsed as HomePageBean, with page as the trailing argument.
     */
    private void loadHomePage(String url, int page) {
        int requestCode = RequestCodeG.HOME_PAGE;
        if (TextUtils.isEmpty(url)) {
            postNullResult(requestCode);
        } else {
            sendRequest(url, requestCode, HomePageBean.class, page);
        }
    }

    public void loadCarousel() {
        // The carousel path carries only the user id and token.
        sendRequest("https://api.example/sowingmap/getsowingmap/" + this.account.getUserId() + "/" + this.account.getToken(), RequestCodeG.CAROUSEL, CarouselBean.class);
    }

    public void loadCourseDetail(int courseId) {
        sendRequest("https://api.example/content/coursedetail/" + this.account.getUserId() + "/" + this.account.getToken() + "/" + courseId, RequestCodeG.COURSE_DETAIL, CourseBean.class);
    }

    public void loadActivityDetail(int activityId) {
        sendRequest("https://api.example/activity/activitydetail/" + this.account.getUserId() + "/" + this.account.getToken() + "/" + activityId, RequestCodeG.ACTIVITY_DETAIL, ActivityBean.class);
    }

    public void loadActivityDetailV2(int activityId) {
        // Differs from loadActivityDetail only in its path. Both report under ACTIVITY_DETAIL with
        // ActivityBean, so a handler cannot tell from the request code which one answered.
        sendRequest("https://api.example/activity/activitydetail2/" + this.account.getUserId() + "/" + this.account.getToken() + "/" + activityId, RequestCodeG.ACTIVITY_DETAIL, ActivityBean.class);
    }

    public void loadSpecialDetail(int specialId) {
        sendRequest("https://api.example/content/columndetail/" + this.account.getUserId() + "/" + this.account.getToken() + "/" + specialId, RequestCodeG.SPECIAL_DETAIL, SpecialBean.class);
    }

    /**
     * Sends a JSON body rather than path segments. contentType is also given to
     * sendRequestWithParam as its extra argument.
     */
    public void sendPraise(int contentId, int contentType) {
        JSONObject object = new JSONObject();
        object.put("masterId", contentId);
        object.put("masterType", contentType);
        object.put("slaveUserId", this.account.getUserId());
        object.put("token", this.account.getToken());
        sendRequestWithParam("https://api.example/message/praise", object.toString(), RequestCodeG.PRAISE, JSONObject.class, contentType);
    }

    public void loadComments(int contentId, int contentType, int pageIndex) {
        // Path order: user, token, content id, content type, page.
        sendRequest("https://api.example/content/getdiscuss/" + this.account.getUserId() + "/" + this.account.getToken() + "/" + contentId + "/" + contentType + "/" + pageIndex, RequestCodeG.COMMENTS, CommentBean.class);
    }

    /**
     * Uses capitalised body keys, unlike praise, and parses the reply as a plain JSONObject.
     */
    public void postComment(int contentId, int contentType, String commentText) {
        JSONObject object = new JSONObject();
        object.put("CId", contentId);
        object.put("CType", contentType);
        object.put("UserId", this.account.getUserId());
        object.put("token", this.account.getToken());
        object.put("Content", commentText);
        sendRequestWithParam("https://api.example/content/dodiscuss", object.toString(), RequestCodeG.POST_COMMENT, JSONObject.class);
    }

    public void requestShareUrl(long shareId, int shareType, int productId, int productType) {
        // The progress text from string resources is posted first, before the body is built.
        // shareId is a long, unlike the other ids.
        postMessageText(AppState.context.getString(R.string.creating_share_url));
        JSONObject object = new JSONObject();
        object.put("CId", shareId);
        object.put("CType", shareType);
        object.put("PId", productId);
        object.put("PType", productType);
        object.put("UserId", this.account.getUserId());
        object.put("token", this.account.getToken());
        sendRequestWithParam("https://api.example/content/share", object.toString(), RequestCodeG.SHARE_URL, ShareUrlBean.class);
    }

    public void applyActivity(int activityId) {
        JSONObject object = new JSONObject();
        object.put("activityId", activityId);
        object.put("userId", this.account.getUserId());
        object.put("token", this.account.getToken());
        sendRequestWithParam("https://api.example/activity/apply", object.toString(), RequestCodeG.APPLY_ACTIVITY, JSONObject.class);
    }

    public void addColumn(int columnId) {
        JSONObject object = new JSONObject();
        object.put("columnId", columnId);
        object.put("userId", this.account.getUserId());
        object.put("token", this.account.getToken());
        sendRequestWithParam("https://api.example/content/addcolumn", object.toString(), RequestCodeG.ADD_COLUMN, JSONObject.class);
    }

    /**
     * couponId is sent under "markponId" and the password string under "mark"; the user id and
     * token are the first entries of the body.
     */
    public void buyContent(int contentId, int contentType, int payType, int couponId, String pwd) {
        JSONObject object = new JSONObject();
        object.put("userId", this.account.getUserId());
        object.put("token", this.account.getToken());
        object.put("contentId", contentId);
        object.put("contentType", contentType);
        object.put("payType", payType);
        object.put("markponId", couponId);
        object.put("mark", pwd);
        sendRequestWithParam("https://api.example/buy/buycontent", object.toString(), RequestCodeG.BUY_CONTENT, JSONObject.class);
    }

    public void loadAppRanking(int pageIndex) {
        // Ranking paths carry the user id and page but no token. Both ranking loaders report under
        // RANKING with RankBean.
        sendRequest("https://api.example/rankinglist/apprankinglist/" + this.account.getUserId() + "/" + pageIndex, RequestCodeG.RANKING, RankBean.class);
    }

    public void loadOrganizationRanking(int pageIndex) {
        sendRequest("https://api.example/rankinglist/organizationbankinglist/" + this.account.getUserId() + "/" + pageIndex, RequestCodeG.RANKING, RankBean.class);
    }

    public void loadArticleDetail(int articleId) {
        sendRequest("https://api.example/article/articledetail/" + this.account.getUserId() + "/" + this.account.getToken() + "/" + articleId, RequestCodeG.ARTICLE_DETAIL, ArticleDetailBean.class);
    }
}
