/*
 * Lets the user edit either a group's announcement or its name, chosen by the integer "what"
 * extra. The editor is prefilled from the launching intent, and the save button sends the text
 * through GroupManager. The reply arrives in processResult, which hands the text from the result
 * back to the caller through setResult and closes the screen.
 */
package com.android.airayi.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.GroupManager;
import com.android.airayi.api.message.RequestCodeF;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;

public class ActivityGroupEditNotice extends BaseActivity {
    
    /**
     * -1 means no mode was supplied. 0 edits the announcement and 1 edits the group name. Any
     * other value leaves the title unchanged and makes save send nothing.
     */
    private int editType = -1;
    private long groupId;
    private GroupManager groupApi;
    private EditText noticeEdit;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit_notice);
        // GroupManager posts its replies to mUiHandler, and they reach processResult below.
        groupApi = new GroupManager(mUiHandler);
        noticeEdit = (EditText)get(R.id.notice_edit);
        noticeEdit.clearFocus();
        TextView textTitle = (TextView)get(R.id.text_title_content);
        Intent intent = getIntent();
        if(intent!=null){
            editType = intent.getIntExtra("what", -1);
            // A missing "what" extra returns before the return and save buttons get listeners, so
            // neither button reacts.
            if(editType==-1){
                return;
            }
            groupId = intent.getLongExtra("gid", 0);
            String showText = "";
            if(editType==0){
                showText = intent.getStringExtra("announcement");
                textTitle.setText("编辑群公告");
            }else if(editType==1){
                showText = intent.getStringExtra("groupname");
                textTitle.setText("编辑群名称");
            }
            noticeEdit.setText(showText);
            // Puts the cursor after the prefilled text. Empty or null text gives position 0, so
            // length() is never called on null.
            noticeEdit.setSelection(TextUtils.isEmpty(showText) ? 0 : showText.length());
        }
        
        View textViewExit = get(R.id.txt_return);
        textViewExit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finishAndHideInputMethod();
            }
        });
        
        TextView titleOpe = (TextView)get(R.id.title_ope);
        titleOpe.setText("保存");
        titleOpe.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showProgressDialog("正在保存");
                String editValue = noticeEdit.getText().toString();
                if(editType==0){
                    groupApi.updateNotice(groupId, editValue);
                }else if(editType==1){
                    groupApi.updateName(groupId, editValue);
                }
            }
        });
    }

    @Override
    public void processResult(Message msg) {
        // NOTICE answers updateNotice and UPDATE_NAME answers updateName. Each success returns
        // extras[0] under the same key the caller used to pass the text in, so the caller can read
        // it back with that key.
        if(msg.what==RequestCodeF.NOTICE){
            hideProgressDialog();
            ApiResult result = (ApiResult)msg.obj;
            if(result.isSuccess()){
                Intent intent = new Intent();
                // The returned announcement is taken from the result, not from the editor.
                intent.putExtra("announcement", (String)result.extras[0]);
                setResult(Activity.RESULT_OK, intent);
                finishAndHideInputMethod();
                showToast(result.message);
            }else{
                showToast("保存失败");
            }
        }else if(msg.what==RequestCodeF.UPDATE_NAME){
            hideProgressDialog();
            ApiResult result = (ApiResult)msg.obj;
            if(result.isSuccess()){
                showToast(result.message);
                Intent intent = new Intent();
                intent.putExtra("groupname", (String)result.extras[0]);
                setResult(Activity.RESULT_OK, intent);
                finishAndHideInputMethod();
            }else{
                showToast("保存失败");
            }
        }
    }
    
}
