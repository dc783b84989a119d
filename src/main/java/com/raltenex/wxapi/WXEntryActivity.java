package com.raltenex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.android.airayi.api.AuthApi;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeA;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.App;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.BindMobileActivity;
import com.android.airayi.ui.base.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Receives WeChat's answers. An authorization is asked for with requestAuth; the mode travels in
 * the request's state and decides what the returned code is used for: 1 logs in with WeChat (and
 * asks for a phone number when the account has none), 2 binds WeChat to the logged-in phone, 3
 * leaves the code in prefs "wx.callback.code" for the deposit screen. A successful share sets
 * prefs "is.sharewx.success".
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    public static void requestAuth(Activity activity, IWXAPI api, int mode) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = String.valueOf(mode);
        api.sendReq(req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!App.wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        App.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                AppState.prefs.putBoolean("is.sharewx.success", true);
            }
            finish();
            return;
        }
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        String mode = authResp.state;
        if ("1".equals(mode)) {
            showWaitProgressDialog();
            // No location is known here; the login sends an empty position.
            new AuthApi(mUiHandler).wxLogin(authResp.code, null);
        } else if ("2".equals(mode)) {
            showWaitProgressDialog();
            new AuthApi(mUiHandler).bindWxPhone(authResp.code);
        } else {
            if ("3".equals(mode)) {
                AppState.prefs.putString("wx.callback.code", authResp.code);
            }
            finish();
        }
    }

    @Override
    public void processResult(Message msg) {
        if (msg.what == RequestCodeA.LOGIN) {
            hideProgressDialog();
            ApiResult result = (ApiResult) msg.obj;
            if (result.isSuccess()) {
                if (TextUtils.isEmpty(UserSession.getInstance().getPhone())) {
                    startActivity(new Intent(this, BindMobileActivity.class));
                } else {
                    new AuthApi(mUiHandler).loadTags(1);
                }
            } else {
                showToast(result.message);
            }
            finish();
        } else if (msg.what == RequestCodeA.BIND_WX_PHONE) {
            hideProgressDialog();
            ApiResult result = (ApiResult) msg.obj;
            if (result.isSuccess()) {
                AppState.prefs.putBoolean("is.bind.wx", true);
            } else {
                showToast(result.message);
            }
            finish();
        }
    }
}
