/*
 * Shows one group's details: its name, announcement, member grid, mute and no-disturb switches,
 * and a button that opens the course, special or activity linked to the group. onCreate fills the
 * screen from GroupManager.getGroup, and onResume fetches again and rebinds. Name and announcement
 * edits open ActivityGroupEditNotice with request codes 1 and 0, and onActivityResult writes back
 * what it returns. Mute changes go to the server, and processResult reverts the switch if the
 * request fails.
 */
package com.android.airayi.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.api.GroupManager;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeF;
import com.android.airayi.bean.json.GroupListObj.GroupUserInfo;
import com.android.airayi.model.ApiResult;
import com.android.airayi.model.ResultCallback;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.homepage.ActivityDetailWebviewActivity;
import com.android.airayi.ui.homepage.CourseDetailActivity;
import com.android.airayi.ui.homepage.SpecialDetailActivity;
import com.android.airayi.ui.view.AvatarView;
import com.android.airayi.util.ToastUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class GroupDetailActivity extends BaseActivity {
    
    private TextView titleView;
    private Intent enterIntent;
    private GridView membersGrid;
    private BaseAdapter memberAdapter;
    /**
     * Backing list of memberAdapter. handleGroups replaces its contents and then notifies the
     * adapter.
     */
    private ArrayList<GroupUserInfo> members;
    /**
     * -1 marks a missing group id, which makes onCreate stop before any group data is read.
     */
    private long groupId = -1;
    private TextView noticeText;
    private TextView groupNameText;
    private Button enterButton;
    private Switch muteSwitch;
    /**
     * True when the session user's id equals the group's master. It gates name editing,
     * announcement editing and the mute switch.
     */
    private boolean isOwner;
    private Switch noDisturbSwitch;
    private GroupManager groupApi;
    private GroupManager.GroupEntry groupInfo;
    /**
     * Kept in a field so processResult can detach it and attach it again around a programmatic
     * toggle.
     */
    private OnCheckedChangeListener muteListener = new OnCheckedChangeListener(){

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            requestMute(arg1);
        }
        
    };
    
    /**
     * No-disturb changes go straight to the static GroupManager.setNoDisturb, with no progress
     * dialog and no reply handled here.
     */
    private OnCheckedChangeListener noDisturbListener = new OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            GroupManager.setNoDisturb(groupId, arg1);
        }
    };
    
    private UserSession appSession;

    /**
     * Runs before onCreate, so the adapter over the empty list exists when the grid is bound and
     * shows nothing until handleGroups fills the list.
     */
    public GroupDetailActivity(){
        members = new ArrayList<GroupUserInfo>();
        memberAdapter = new GroupMemberAdapter();
        appSession = UserSession.getInstance();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_group_detail);
        groupApi = new GroupManager(mUiHandler);
        titleView = (TextView)findViewById(R.id.text_title_content);
        titleView.setText("群组信息");
        noticeText = (TextView)get(R.id.group_notice_text);
        groupNameText = (TextView)get(R.id.group_name_text);
        muteSwitch = (Switch)get(R.id.group_mute_btn);
        enterButton = (Button)get(R.id.enter_activity);
        noDisturbSwitch = (Switch)get(R.id.group_no_disturb);
        noDisturbSwitch.setOnCheckedChangeListener(noDisturbListener);
        membersGrid = (GridView) findViewById(R.id.gridview);
        membersGrid.setAdapter(memberAdapter);
        View backBtn = findViewById(R.id.txt_return);
        backBtn.setOnClickListener(mExitListener);
        Intent intent = getIntent();
        if(intent!=null){
            groupId = intent.getLongExtra("KEY_GROUP_ID", -1);
        }
        if(groupId==-1){
            return;
        }
        // Called with a null callback and read at once for the owner check and the first bind.
        groupInfo = GroupManager.getGroup(groupId, null);
        isOwner = appSession.getUserId() == groupInfo.master;
        bindGroup(groupInfo);
        get(R.id.group_name_ll).setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View arg0) {
                if(!isOwner){
                    showToast("只有群主可以修改群名称");
                    return;
                }
                Intent intent = new Intent(GroupDetailActivity.this,ActivityGroupEditNotice.class);
                intent.putExtra("gid", groupId);
                intent.putExtra("what", 1);
                intent.putExtra("groupname", groupInfo.name);
                // Request code 1 matches case 1 in onActivityResult, and "what" 1 puts the editor
                // in name mode.
                startActivityForResult(intent, 1);
            }
        });
        get(R.id.group_notice_ll).setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View arg0) {
                if(!isOwner){
                    ToastUtils.showCenterToast(GroupDetailActivity.this,"只有群主可以发公告");
                    return;
                }
                Intent intent = new Intent(GroupDetailActivity.this,ActivityGroupEditNotice.class);
                intent.putExtra("gid", groupId);
                intent.putExtra("what", 0);
                intent.putExtra("announcement", noticeText.getText());
                // Request code 0 matches case 0 in onActivityResult, and "what" 0 puts the editor
                // in announcement mode.
                startActivityForResult(intent, 0);
            }
        });
        //show mute
        if(isOwner){
            get(R.id.mute_ll).setVisibility(View.VISIBLE);
            // The initial state is set before the listener is attached, so opening the screen does
            // not send a mute request.
            muteSwitch.setChecked(GroupManager.isMuted(groupId));
            muteSwitch.setOnCheckedChangeListener(muteListener);
        }
        noDisturbSwitch.setChecked(groupInfo.noDisturb);
        enterButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View arg0) {
                if(enterIntent!=null){
                    startActivity(enterIntent);
                }else{
                    showToast("数据错误");
                }
            }
            
        });
    }
    
    /**
     * Picks the enter target from contentType: 1 opens a course, 2 a special, and 3 or 4 an
     * activity web page. Each target gets contentId under its own extra key. Any other value
     * changes neither the button text nor enterIntent, so a group seen first with such a type
     * gives the error toast on click.
     */
    private void bindGroup(GroupManager.GroupEntry group){
        if (group == null) {
            return;
        }
        noticeText.setText(group.announcement);
        groupNameText.setText(group.name);
        switch (group.contentType) {
            case 1:
                enterButton.setText(R.string.detail_course);
                if (group.contentType > 0) {
                    enterIntent = new Intent(this,CourseDetailActivity.class);
                    enterIntent.putExtra("intent_key_course_id",
                            group.contentId);
                } else {
                    enterIntent = null;
                }
                break;
            case 2:
                enterButton.setText(R.string.detail_special);
                if (group.contentType > 0) {
                    enterIntent = new Intent(this,SpecialDetailActivity.class);
                    enterIntent.putExtra("intent_key_special_id",
                            group.contentId);
                } else {
                    enterIntent = null;
                }
                break;
            case 3:
            case 4:
                enterButton.setText(R.string.detail_activity);
                if (group.contentType > 0) {
                    enterIntent = new Intent(this,
                            ActivityDetailWebviewActivity.class);
                    enterIntent.putExtra("intent_activity_id_key",
                            group.contentId);
                } else {
                    enterIntent = null;
                }
                break;
 
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the edit screen. The rebind then
        // overwrites the name and announcement with the fetched values.
        GroupManager.fetchGroups(groupId, new ResultCallback() {
            
            @SuppressWarnings("unchecked")
            @Override
            public void success(Object msg) {
                handleGroups((ConcurrentHashMap<Long, GroupManager.GroupEntry>)msg);
            }
            
            public void handleGroups(ConcurrentHashMap<Long, GroupManager.GroupEntry> groups){
                groupInfo = groups.get(groupId);
                if(groupInfo==null){
                    return;
                }
                // The member grid is replaced only when the fetched list is non-empty. An empty or
                // null list keeps the previous members.
                if(groupInfo.users!=null && groupInfo.users.size()>0){
                    members.clear();
                    members.addAll(groupInfo.users);
                    memberAdapter.notifyDataSetChanged();
                }
                bindGroup(groupInfo);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    /**
     * Does nothing for non-owners. Otherwise the progress dialog stays up until processResult
     * receives MUTE.
     */
    private void requestMute(boolean mute){
        if(!isOwner){
            return;
        }
        showProgressDialog("正在请求禁言");
        groupApi.muteGroup(groupId, mute);
    }
    
    @Override
    public void onSystemMessage(JSONObject data) {
        data.getString("what");
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch(requestCode){
            case 0:{
                // On RESULT_OK the edit screen always attaches a data intent, so intent is
                // non-null in these branches.
                if(resultCode == RESULT_OK){
                    String s = intent.getStringExtra("announcement");
                    noticeText.setText(s);
                }
                break;
            }
            case 1:{
                if(resultCode==RESULT_OK){
                    String s = intent.getStringExtra("groupname");
                    groupNameText.setText(s);
                }
                break;
            }
        }
    }

    @Override
    public void processResult(Message msg) {
        if(msg.what == RequestCodeF.MUTE){
            hideProgressDialog();
            ApiResult result = (ApiResult)msg.obj;
            showToast(result.message);
            // On failure the switch is flipped back with its listener detached, so the revert
            // sends no second request. For example, the user switches mute on, the server refuses,
            // and the switch returns to off quietly.
            if(!result.isSuccess()){
                muteSwitch.setOnCheckedChangeListener(null);
                muteSwitch.toggle();
                muteSwitch.setOnCheckedChangeListener(muteListener);
            }
        }
    }
    
    /**
     * Each item id is its position in members. Rows are recycled, with a holder kept in the view's
     * tag.
     */
    class GroupMemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int i) {
            return members.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup arg2) {
            // A row and its holder are built only when no recycled view is offered. Recycled rows
            // reuse the holder and are simply refilled.
            if (convertView == null) {
                convertView = LayoutInflater.from(arg2.getContext()).inflate(
                        R.layout.user_item, null);

                MemberViewHolder holder = new MemberViewHolder();
                holder.avatarView = (AvatarView) convertView
                        .findViewById(R.id.avatar_view);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.name);
                convertView.setTag(holder);
            }
            MemberViewHolder holder = (MemberViewHolder) convertView.getTag();
            GroupUserInfo users = members.get(i);
            holder.avatarView.setUserInfo(users.Id, users.IsVip, users.Role, users.AvatarUrl);
            holder.nameView.setText(users.NickName);
            return convertView;
        }

        class MemberViewHolder {
            public AvatarView avatarView;
            public TextView nameView;
        }

    }
}
