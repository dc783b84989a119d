/*
 * Sends share and payment requests to WeChat through the app-wide App.wxApi. share picks one of
 * two private builders by shareBean.wxShareType. Each builder wraps its content in a
 * WXMediaMessage with a 150x150 thumbnail and puts it in a SendMessageToWX.Req, whose scene is the
 * caller's target and whose transaction is a type prefix plus the millisecond clock. payWeChat is
 * static and does not use the singleton. It posts the order fields with the session's user id and
 * token, and builds a PayReq from the reply when the server returns success with data.
 */
package com.android.airayi.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.bean.json.BaseBean;
import com.android.airayi.bean.json.ShareBean;
import com.android.airayi.bean.json.WXPayData;
import com.android.airayi.model.HttpClient;
import com.android.airayi.system.App;
import com.android.airayi.system.AppState;
import com.android.airayi.util.JsonParser;
import com.android.airayi.util.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * 分享微信封装
 */
public class WeChatShare {

    private static WeChatShare instance;

    private WeChatShare() {

    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards; the
     * class has no other fields, so every caller shares it.
     */
    public static WeChatShare getInstance() {
        if (instance == null) {
            instance = new WeChatShare();
        }
        return instance;
    }

    public void share(ShareBean shareBean, int target) {
        // Type 1 sends a link and type 2 sends a local image; any other value falls through the
        // switch, and nothing is sent and no error is raised.
        switch (shareBean.wxShareType) {
            case 1:
                shareWebpage(shareBean, target);
                break;
            case 2:
                shareImage(shareBean, target);
                break;
        }
    }

    /**
     * 分享超链接
     */
    private void shareWebpage(ShareBean shareBean, int target) {
        WXWebpageObject wxWebPage = new WXWebpageObject();
        wxWebPage.webpageUrl = shareBean.url;
        WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebPage);
        wxMediaMessage.title = shareBean.title;
        wxMediaMessage.description = shareBean.description;
        // The thumbnail is the app logo, not anything from shareBean: it is decoded at full size
        // and scaled to 150x150 with filtering, and the full-size copy is then recycled because
        // only the scaled one is used.
        Bitmap iconBitmap = BitmapFactory.decodeResource(AppState.appContext.getResources(), R.mipmap.logo);
        Bitmap compressBitmap = Bitmap.createScaledBitmap(iconBitmap, 150, 150, true);
        iconBitmap.recycle();
        byte[] bytes = Utils.compressBitmap(compressBitmap, true);
        wxMediaMessage.thumbData = bytes;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = wxMediaMessage;
        // target goes in unchanged as the scene, so the caller must pass one of
        // SendMessageToWX.Req's scene values, such as WXSceneSession or WXSceneTimeline.
        req.scene = target;
        App.wxApi.sendReq(req);
    }

    /**
     * 分享图片
     */
    private void shareImage(ShareBean shareBean, int target) {
        // decodeFile yields null when the path is missing or is not a decodable image; the share
        // is then dropped without telling the caller.
        Bitmap bitmap = BitmapFactory.decodeFile(shareBean.imagePath);
        if (bitmap == null) {
            return;
        }
        WXImageObject wxImage = new WXImageObject(bitmap);
        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = wxImage;
        Bitmap compressBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        bitmap.recycle();
        byte[] bytes = Utils.compressBitmap(compressBitmap, true);
        wxMediaMessage.thumbData = bytes;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = wxMediaMessage;
        req.scene = target;
        App.wxApi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Example: type "img" with a clock reading of 123 gives "img123", and a null type gives
        // just "123".
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * The arguments map straight onto request keys: vipLevel to ContentType, month to ContentId,
     * noId to Mark and id to markponId, while PayType is always 1.
     */
    public static void payWeChat(int vipLevel, int month, int id, String noId) {
        JSONObject object = new JSONObject();
        UserSession session = UserSession.getInstance();
        object.put("UserId", session.getUserId());
        object.put("Token", session.getToken());
        object.put("ContentType", vipLevel);
        object.put("ContentId", month);
        object.put("Mark", noId);
        object.put("PayType", 1);
        object.put("markponId", id);
        HttpClient.post("https://mdev.shop.example/pay/wxpay", object.toString(), new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String response) {
                BaseBean baseBean = JsonParser.parseBean(response, WXPayData.class);
                // All three checks must pass. A null parse, an unsuccessful result or empty data
                // means no payment is started. Only the first item of Message.Data is used.
                if (baseBean != null && baseBean.isResultSuccess() && baseBean.hasData()) {
                    WXPayData wxpay = (WXPayData) baseBean.Message.Data.get(0);
                    PayReq req = new PayReq();
                    req.appId = wxpay.getAppid();
                    req.partnerId = wxpay.getPartnerid();
                    req.prepayId = wxpay.getPrepayid();
                    req.packageValue = wxpay.getPackageX();
                    req.nonceStr = wxpay.getNoncestr();
                    req.timeStamp = wxpay.getTimestamp();
                    req.sign = wxpay.getSign();
                    App.wxApi.sendReq(req);
                }
            }

            @Override
            public void onFailure(String errortr) {

            }
        });
    }
}
