/*
 * Sends a money transfer to one user. The target's uid, avatar and name come from intent extras,
 * and a missing name or avatar is filled from UserInfoRepository. The typed amount is validated
 * and sent with AuthApi.transferAccounts. The reply arrives in processResult, which returns the
 * amount from the result to the caller and finishes.
 */
package com.android.airayi.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.AuthApi;
import com.android.airayi.api.UserInfoRepository;
import com.android.airayi.api.message.RequestCodeA;
import com.android.airayi.model.ApiResult;
import com.android.airayi.model.ResultCallback;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.util.DecimalTextWatcher;
import com.android.airayi.util.GlideUtils;
import com.android.airayi.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityTransferAccounts extends BaseActivity{
    
    /**
     * Its replies are posted to mUiHandler and handled in processResult under TRANSFER_ACCOUNTS.
     */
    private AuthApi transferApi;
    private long userId;
    private EditText amountEdit;
    private TextView userNameView;
    private ImageView userIconView;
    private Button transferButton;
    private String nickName;
    private String avatarUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transferApi = new AuthApi(mUiHandler);
        setWindowBackgroundDefaultGray();
        setContentView(R.layout.activity_transfer_accounts);
        
        View textViewExit = get(R.id.txt_return);
        textViewExit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        
        TextView tilTextView = (TextView)get(R.id.text_title_content);
        tilTextView.setText("转账");
        userNameView =  (TextView)get(R.id.user_name);
        userIconView = (ImageView)get(R.id.user_icon);
        amountEdit = (EditText)get(R.id.et_money);
        amountEdit.requestFocus();
        transferButton = (Button)get(R.id.tranfer_btn);
        Intent intent = getIntent();
        if(intent!=null){
            userId = intent.getLongExtra("uid", 0);
            avatarUrl = intent.getStringExtra("avatarUrl");
            nickName = intent.getStringExtra("name");
        }
        // A uid of 0 means no target. onCreate returns here before the button listener and the
        // amount watcher are attached, so the transfer button does nothing.
        if(userId==0){
            return;
        }
        if(TextUtils.isEmpty(nickName) || TextUtils.isEmpty(avatarUrl)){
            UserInfoRepository.CachedUserInfo info = UserInfoRepository.getUserInfo(userId, new ResultCallback(){

                @Override
                public void success(Object msg) {
                    handleUserInfo((UserInfoRepository.CachedUserInfo)msg);
                }
                
                public void handleUserInfo(UserInfoRepository.CachedUserInfo info){
                    nickName = info.NickName;
                    avatarUrl = info.AvatarUrl;
                    showUserInfo();
                }
                
            });
            nickName = info.NickName;
            avatarUrl = info.AvatarUrl;
        }
        showUserInfo();
        transferButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                submitTransfer();
            }
        });
        amountEdit.addTextChangedListener(new DecimalTextWatcher(-1,2));
    }
    
    /**
     * Accepts one or more digits, an optional dot, then at most two decimals. For example "12",
     * "12." and "12.50" pass, while "12.345" and ".5" fail because more than two decimals or no
     * leading digit are rejected.
     */
    public boolean  isValidAmount(String money){
        Pattern pattern = Pattern.compile("^\\d+\\.?\\d{0,2}$");
        Matcher matcher = pattern.matcher(money);
        if(matcher.matches()){
            return true;
        }
        return false;
    }
    
    /**
     * The checks run in order: target, empty input, format, zero. Format is checked before
     * parseFloat, so parseFloat only ever sees digits with at most one dot and cannot throw.
     */
    private void submitTransfer(){
        if(userId==0){
            ToastUtils.showCenterToast(this,"账号错误");
            return;
        }
        String money = amountEdit.getText().toString();
        if(TextUtils.isEmpty(money)){
            ToastUtils.showCenterToast(this,"请输入转账金额");
            return;
        }
        if(!isValidAmount(money)){
            ToastUtils.showCenterToast(this,"金额输入错误");
            return;
        }
        // "0" and "0.00" both pass the regex but parse to 0, so they are stopped here.
        if(Float.parseFloat(money)==0){
            ToastUtils.showCenterToast(this,"请输入大于0的金额");
            return;
        }
        showProgressDialog("请稍等");
        // The amount is sent as the typed string, not as the parsed float.
        transferApi.transferAccounts(userId, money);
    }
    
    private void showUserInfo(){
        userNameView.setText(nickName);
        GlideUtils.loadImage(getApplicationContext(), avatarUrl, userIconView);
    }
    
    @Override
    public void processResult(Message msg) {
        if(msg.what==RequestCodeA.TRANSFER_ACCOUNTS){
            hideProgressDialog();
            ApiResult result = (ApiResult)msg.obj; 
            if(result.isSuccess()){
                showToast(result.message);
                Intent intent = new Intent();
                // The amount handed back to the caller comes from the server result's extras[0].
                intent.putExtra("money", (String)result.extras[0]);
                setResult(Activity.RESULT_OK, intent);
                finishAndHideInputMethod();
            }else{
                showToast("转账失败");
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(Activity.RESULT_CANCELED);
        // Hides the soft keyboard that was opened for the amount field, using that field's window
        // token.
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(amountEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
