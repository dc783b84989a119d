/*
 * Shared base for the app's activities. onCreate builds a UiHandler that holds this activity only
 * weakly, makes the status bar transparent, locks portrait orientation, and prepares a progress
 * dialog and an exit listener. It also registers with LoginNotifier here and with AuthManager in
 * onStart, and onDestroy removes both. onResume publishes the activity as
 * AppState.currentActivity, and onDestroy clears that only if it still points here. Share and pay
 * sheets are full-screen PopupWindows kept in one shared field. Subclasses must still supply
 * processResult from UiCallback.
 */
package com.android.airayi.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.api.AuthManager;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.LoginNotifier;
import com.android.airayi.api.ShareHelper;
import com.android.airayi.api.WeChatShare;
import com.android.airayi.bean.json.ShareBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.App;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.AppShareActivity;
import com.android.airayi.ui.view.AYCircleImageView;
import com.android.airayi.util.GlideUtils;
import com.android.airayi.util.KeyboardLayoutFixer;
import com.android.airayi.util.ToastUtils;
import com.android.airayi.util.UiUtils;
import com.android.airayi.util.Utils;
import com.beetle.im.IMService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends AppCompatActivity implements LoginNotifier.LoginListener, AuthManager.SystemMessageListener, UiCallback {
    /**
     * Created in onCreate, so showProgressDialog called before onCreate fails on null.
     * hideProgressDialog checks for null.
     */
    protected ProgressDialog  progressDialog;
    /**
     * True only between onResume and onPause.
     */
    private boolean isShow=false;
    /**
     * Messages posted here reach processResult only while this activity is still reachable. Once
     * the weak reference clears, UiHandler drops them.
     */
    public UiHandler mUiHandler;
    /**
     * Ready-made listener that hides the keyboard before finishing. Subclasses can attach it to
     * any view.
     */
    public View.OnClickListener mExitListener;
    /**
     * Read by each setContentView overload. A subclass must set it to false before calling
     * setContentView to skip KeyboardLayoutFixer.
     */
    protected boolean adjustInputMethod = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created right after super.onCreate so that subclass onCreate code, such as
        // VideoBaseActivity's CourseRequest, can pass it on.
        mUiHandler = new UiHandler(this);
        immersive();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Paired with removeListener in onDestroy.
        LoginNotifier.getInstance().addListener(this);

        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        // Touches outside the dialog do not dismiss it. Only hideProgressDialog or the back key
        // closes it.
        progressDialog.setCanceledOnTouchOutside(false);
        mExitListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndHideInputMethod();
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on each onStart and removed only in onDestroy.
        AuthManager.getInstance().addListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The fixer is attached after the layout is set, so it sees the final view tree. The same
        // check is repeated in all three overloads.
        if (adjustInputMethod) {
            KeyboardLayoutFixer.attach(this);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if (adjustInputMethod) {
            KeyboardLayoutFixer.attach(this);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        if (adjustInputMethod) {
            KeyboardLayoutFixer.attach(this);
        }
    }

    /**
     * Reads the gray color resource and sets it as a solid window background drawable.
     */
    protected void setWindowBackgroundDefaultGray() {
        int grayColor = getResources().getColor(R.color.gray_window_background);
        setWindowBackgroundColor(grayColor);
    }

    protected void setWindowBackgroundColor(int color) {
        Drawable colorDrawable = new ColorDrawable(color);
        getWindow().setBackgroundDrawable(colorDrawable);
    }

    private void immersive(){
        final Window window = this.getWindow();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // Lay the content out under the status bar
        window.getDecorView().setSystemUiVisibility(option);
        // Before Lollipop this translucent flag is the only status-bar treatment. From Lollipop on
        // it is cleared again below.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Draw a fully transparent status bar instead of the translucent one
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
    //显示 进度
    public void showProgressDialog(String text) {
        // A null text keeps whatever message the dialog showed last.
        if (text != null) {
            progressDialog.setMessage(text);
        }
        progressDialog.show();
    }
    public void showWaitProgressDialog() {
        showProgressDialog(getString(R.string.str_wait));
    }


    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the global only if it still refers to this instance. Another activity resumed
        // after this one may already have replaced it, and nulling would lose that.
        if(AppState.currentActivity!=null&&AppState.currentActivity.get()==this){
            AppState.currentActivity = null;
        }
        // Dismisses the progress dialog and keyboard, then undoes the listener registrations from
        // onCreate and onStart.
        hideProgressDialog();
        hideInputMethod();
        LoginNotifier.getInstance().removeListener(this);
        AuthManager.getInstance().removeListener(this);
        Utils.clearInputMethodViews(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume makes this the current activity. The WeakReference keeps the global from
        // holding a destroyed activity alive.
        AppState.currentActivity=new WeakReference<Activity>(this);
        isShow=true;
        MobclickAgent.onResume(this);
        // The IM service is told the app is in the foreground on every resume.
        IMService.getInstance().enterForeground();
    }
    @Override
    protected void onPause() {
        super.onPause();
        isShow=false;
        MobclickAgent.onPause(this);
    }

    protected <T extends View> T get(int viewId) {
        // Unchecked cast. A wrong T surfaces as a ClassCastException at the caller's assignment,
        // not here.
        return  (T)findViewById(viewId);
    }

    protected String getEditTextContent(EditText editText) {
        if (editText == null) {
            return null;
        }
        Editable editable = editText.getText();
        // Returns trimmed text, so "  ab " gives "ab". A null field or null Editable gives null.
        return editable == null ? null : editable.toString().trim();
    }

    protected ApiResult getModelResult(Message msg) {
        // A null or non-ApiResult msg.obj yields null, so callers must null-check.
        if (msg.obj instanceof ApiResult) {
            return (ApiResult) msg.obj;
        }
        return null;
    }
    /**
     * clazz only fixes the generic type. The payload inside the ApiResult is not checked against
     * it.
     */
    protected <T> ApiResult<T> getModelResult(Message msg, Class<T> clazz) {
        if (msg.obj instanceof ApiResult) {
            return (ApiResult) msg.obj;
        }
        return null;
    }
    /**
     * 为用户设置头像
     * @param url
     * @param imageView
     */
    public void setAvatar(String url, AYCircleImageView imageView){
        GlideUtils.loadImage(this,url, imageView);
    }

    public void setImage(String url, ImageView imageView,int with){
        // with is used for both width and height, giving a square target.
        GlideUtils.loadImage(this,url, with, with, imageView);
    }

    public void share(final Activity activity, final ShareBean shareBean){
        // Returns while a sheet is still showing, so repeated taps do not stack popups.
        if(popupWindow!=null&&popupWindow.isShowing()){
            return;
        }
        // Overwrites the field that selectPayType also uses. Each click handler below dismisses
        // whichever popup the field holds at click time.
        popupWindow = new PopupWindow();
        View contentView= LayoutInflater.from(AppState.appContext).inflate(R.layout.hp_share_layout, null);
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        TextView shareWechatFriend = (TextView) contentView.findViewById(R.id.share_wechat_friend);
        TextView shareWechatCircle = (TextView) contentView.findViewById(R.id.share_wechat_circle);
        TextView shareQq = (TextView) contentView.findViewById(R.id.share_qq);
        TextView shareQqSpace = (TextView) contentView.findViewById(R.id.share_qq_space);
        TextView shareApp=(TextView) contentView.findViewById(R.id.share_app);
        TextView shareNull = (TextView) contentView.findViewById(R.id.share_null);
        // The in-app share row appears only when the bean asks for it.
        if(shareBean.isShowAppShare){
            shareApp.setVisibility(View.VISIBLE);
        }else{
            shareApp.setVisibility(View.GONE);
        }
        shareWechatFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two WeChat rows differ only in the second argument, 0 here and 1 below.
                WeChatShare.getInstance().share(shareBean, 0);

                popupWindow.dismiss();
            }
        });
        shareWechatCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeChatShare.getInstance().share(shareBean, 1);
                popupWindow.dismiss();
            }
        });
        shareQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QQ result comes back through qqShareListener. The QQ SDK depends on
                // onActivityResult forwarding further down.
                ShareHelper.getInstance().shareToQQ(activity, shareBean, qqShareListener);
                popupWindow.dismiss();
            }
        });
        shareQqSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.getInstance().shareToQzone(activity, shareBean, qqShareListener);
                popupWindow.dismiss();
            }
        });
        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(activity,AppShareActivity.class);
                // AppShareActivity reads the bean under the key "intent_key_share".
                intent.putExtra("intent_key_share",shareBean);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        shareNull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(contentView);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // null contain this param,pop wont dismiss when touch other pot outside.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Matching the parent in both directions makes the sheet cover the whole screen.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Anchors on the first child of the content frame, so a content view must already be set
        // or this throws.
        popupWindow.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
    }

   // Learn share content here
    public ShareBean getLearnShareBean(String url,String appShareUrl) {
        // Fixed title and description with caller-supplied links. wxShareType and contentType are
        // always 1 and 7.
        ShareBean shareBean=new ShareBean();
        shareBean.title="解决家政行业乱象的高效神器";
        shareBean.description="安心家政是一款以规范月嫂市场、提升月嫂专业技能、帮助企业解决运营难题，实现裂变等多功能服务型APP，集在线学习、线上接单、运营管理三大功能于一体，可以灵活实现共享、共赢等局面。";
        shareBean.url=url;
        shareBean.appShareUrl=appShareUrl;
        shareBean.wxShareType=1;
        shareBean.contentType=7;
        return shareBean;
    }
    /**
     * A completed QQ share finishes this activity. Errors and cancels are ignored.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            BaseActivity.this.finish();
        }
        @Override
        public void onError(UiError e) {
        }
        @Override
        public void onCancel() {
        }
    };
    /**
     * Empty hook that subclasses override to react to logout.
     */
    public void onLogout(int cause) {

    }

    /**
     * Empty hook that subclasses override to react to login.
     */
    public void onLogin(int loginType) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//腾讯sdk Qq分享要用
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is skipped when App.tencent is null.
        if (App.tencent != null) {
            App.tencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSystemMessage(JSONObject message) {

    }
    /**
     * Single slot shared by share and selectPayType. Only the most recently built popup is
     * reachable through it.
     */
    private PopupWindow popupWindow;
    /**
     * Unlike share, this does not check for a popup already showing, so each call builds a new
     * one. The first row calls buyContent with fixed arguments 3 and "". The second starts WeChat
     * pay with the same price, type and amount.
     */
    public void selectPayType(final ContentApi contentApi, final int type, final int price, final int amount) {

        popupWindow = new PopupWindow();
        View contentView= LayoutInflater.from(AppState.appContext).inflate(R.layout.pay_layout, null);
        TextView appPay = (TextView) contentView.findViewById(R.id.app_pay);
        TextView wxPay = (TextView) contentView.findViewById(R.id.wx_pay);
        // The cancel row reuses the share_null id inside pay_layout.
        TextView payNull = (TextView) contentView.findViewById(R.id.share_null);
        appPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentApi.buyContent(type,price, 3,amount,"");
                popupWindow.dismiss();
            }
        });
        wxPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeChatShare.getInstance().payWeChat(price,type,amount,"");
                popupWindow.dismiss();
            }
        });
        payNull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // null contain this param,pop wont dismiss when touch other pot outside.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
    }
    public void showBuySuccessDialog(){
        View contentView= LayoutInflater.from(AppState.appContext).inflate(R.layout.hp_buysuccess_dialog, null);
        // Built with this activity as context while the view is inflated with the app context.
        final AlertDialog dialog= new AlertDialog.Builder(this)
                .setView(contentView)
                .create();
        // Outside touches are ignored, so only the close button or the back key dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void finishAndHideInputMethod() {
        // Hides the keyboard before finishing, while the focused view still belongs to a live
        // window.
        hideInputMethod();
        finish();
    }

    protected void showInputMethod() {
        // Does nothing when no view has focus.
        if (getCurrentFocus() != null) {
            showInputMethod(getCurrentFocus());
        }
    }

    protected void showInputMethod(View view) {
        com.android.airayi.util.UiUtils.showKeyboard(view);
    }

    protected void hideInputMethod() {
        // Uses whatever view currently has focus, which may be null.
        hideInputMethod(getCurrentFocus());
    }

    protected void hideInputMethod(View view) {
        UiUtils.hideKeyboard(view);
    }

    public void showToast(int textResId) {
        // Resolves the resource to text, then shows it as a centered toast.
        showToast(getString(textResId));
    }

    public void showToast(String text) {
        ToastUtils.showCenterToast(this, text);
    }

}
