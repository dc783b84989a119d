/*
 * Builds the requests for activity tags, activity creation and editing, cover upload and sign-up
 * lists, then hands them to the inherited ApiBase send methods, which post the parsed results to
 * the handler. Every request carries the user id and token from the shared UserSession. GET calls
 * put them in the URL path and POST calls put them in the JSON body. publishActivity and
 * modifyActivity each seed a JSON object with the one field that sets them apart, then share
 * postActivity for the rest of the body. Cover upload goes through OssUploader instead and builds
 * its ApiResult itself.
 */
package com.android.airayi.api;

import android.os.Handler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.airayi.api.message.RequestCodeB;
import com.android.airayi.api.message.RequestCodeE;
import com.android.airayi.bean.ReleaseActivityBean;
import com.android.airayi.bean.json.ActivityCheckDataBean;
import com.android.airayi.bean.json.ActivityTagObj;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.release.ActivityCostActivity;
import com.android.airayi.util.OssUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity endpoints. Each call posts its outcome to the handler under a RequestCodeB code,
 * except cover upload, which uses RequestCodeE.
 */
public class ActivityApi extends ApiBase {

    /**
     * Only the session object is kept; the id and token are read again on every call, so a token
     * that changes after this object is built is still the one sent.
     */
    private UserSession session = UserSession.getInstance();

    public ActivityApi(Handler handler) {
        super(handler);
    }

    public void getActivityTags() {
        // User id and token are sent as path segments, and the reply is parsed as ActivityTagObj.
        String uri = "https://api.example/activity/getactivitytag/"
                    + session.getUserId() + "/" + session.getToken();
        sendRequest(uri, RequestCodeB.ACTIVITY_TAGS, ActivityTagObj.class);
    }

    /**
     * Posts every field as one flat JSON body to the older endpoint, with coverUrl as an array
     * under cover. The reply is parsed with Object.class, so its data is not mapped to a bean. It
     * shares CREATE_ACTIVITY with publishActivity, so a handler can't tell the two apart by code.
     */
    public void createActivity(int tagId, String title, long starTime, long endTime,
                               int costType, String address,
                               int cityCode, String detail, String[] coverUrl, String city) {
        String uri = "https://api.example/activity/createactivity";
        JSONObject jObj = new JSONObject();
        jObj.put("userId", session.getUserId());
        jObj.put("token", session.getToken());
        jObj.put("tagId", tagId);
        jObj.put("title", title);
        jObj.put("startTime", starTime);
        jObj.put("endTime", endTime);
        jObj.put("address", address);
        jObj.put("detail", detail);
        jObj.put("cover", coverUrl);
        jObj.put("city", city);
        jObj.put("costType", costType);
        jObj.put("CityCode", cityCode);
        sendRequestWithParam(uri, jObj.toString(), RequestCodeB.CREATE_ACTIVITY, Object.class);
    }

    public void publishActivity(ReleaseActivityBean bean) {
        // Only the title is set here; every other field comes from postActivity, which posts to
        // the 2.0 endpoint.
        JSONObject jObj = new JSONObject();
        jObj.put("title", bean.activityTitle);
        String uri = "https://api.example/2.0/activity/createactivity";
        postActivity(jObj, bean, uri, RequestCodeB.CREATE_ACTIVITY);
    }

    /// modify the release activity.
    public void modifyActivity(ReleaseActivityBean bean) {
        // Id names the activity to edit; the rest of the body is built the same way as for
        // publishing.
        JSONObject jObj = new JSONObject();
        jObj.put("Id", bean.activityId);
        String uri = "https://api.example/activity/modifyactivity";
        postActivity(jObj, bean, uri, RequestCodeB.MODIFY_ACTIVITY);
    }

    /**
     * Adds the shared fields to an object the caller has already seeded, so a key the caller put
     * stays unless it is put again here.
     */
    private void postActivity(JSONObject jObj, ReleaseActivityBean bean,
                              String uri, int requestCode) {
        jObj.put("activityType", bean.activityType);
        jObj.put("PActivityId", bean.courseId);
        jObj.put("userId", session.getUserId());
        jObj.put("token", session.getToken());
        jObj.put("tagId", bean.tagId);
        jObj.put("startTime", bean.startTime);
        jObj.put("endTime", bean.endTime);
        jObj.put("address", bean.activityAddress);
        jObj.put("detail", bean.activityDigest);
        // The single photoUrl is wrapped in a one-item array, giving cover the same array form it
        // has in createActivity.
        jObj.put("cover", new String[] { bean.photoUrl });
        jObj.put("city", bean.activityCity);
        jObj.put("costType", bean.costType);
        jObj.put("CityCode", bean.cityCode);
        jObj.put("VideoResource", bean.videoUrl);
        jObj.put("VoiceResource", bean.audioUrl);
        jObj.put("Painting", bean.canvas);
        jObj.put("IsOpen", bean.isOpen);

        // Event is sent even when costEvents is null or empty, and then holds an empty array. Each
        // CostEntry becomes an object with StartNumber, EndNumber and Cost, in list order. For
        // example, the entries 1 to 10 at 5 and 11 to 20 at 3 give a two-item array.
        JSONArray jArray = new JSONArray();
        if (bean.costEvents != null && bean.costEvents.size() > 0) {
            for (ActivityCostActivity.CostEntry entry : bean.costEvents) {
                JSONObject entryObj = new JSONObject();
                entryObj.put("StartNumber", entry.startNum);
                entryObj.put("EndNumber", entry.endNum);
                entryObj.put("Cost", entry.cost);
                jArray.add(entryObj);
            }
        }
        jObj.put("Event", jArray);
        sendRequestWithParam(uri, jObj.toString(), requestCode, Object.class);
    }

    /**
     * A missing file returns at once and posts no result. Success and failure both carry index and
     * position back as extras, so the caller can place the URL.
     */
    public void uploadCover(final int index, String path, final int position) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        OssUploader.uploadFile(file.getAbsolutePath(), new OssUploader.UploadCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The object key is turned into a file URL by buildFileUrl and wrapped in a
                // one-item list, with status 0 for success.
                String fileUrl = OssUploader.buildFileUrl(request.getObjectKey());
                List<String> list = new ArrayList<>();
                list.add(fileUrl);
                ApiResult<String> appResult = new ApiResult<>();
                appResult.data = list;
                appResult.status = 0;
                appResult.setExtras(index, position);
                postResult(RequestCodeE.UPLOAD_COVER, appResult);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                ApiResult<?> appResult = new ApiResult<>();
                // Failure uses status 2 with a fixed text, and neither OSS exception is passed on
                // to the handler.
                appResult.message = "上传图片失败";
                appResult.status = 2;
                appResult.setExtras(index, position);
                postResult(RequestCodeE.UPLOAD_COVER, appResult);
            }
        });
    }

    /**
     * 获取活动报名列表
     */
    public void getApplyList(long id, int pageIndex) {
        // Path order is user id, token, activity id, then page index; the reply is parsed as
        // ActivityCheckDataBean.
        String uri = "https://api.example/2.0/activity/getapplylist/"
                + session.getUserId() + "/" + session.getToken() + "/"
                + id + "/" + pageIndex;
        sendRequest(uri, RequestCodeB.APPLY_LIST, ActivityCheckDataBean.class);
    }
}
