/*
 * Stand-in for the GoBelieve IM SDK's GroupMessageActivity (this app's fork): the group chat
 * (see MessageActivity), opened with the extras "group_id" and "group_name". Its action opens the
 * app's group detail screen.
 */
package com.im.beetle.bauhinia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.airayi.ui.message.GroupDetailActivity;

public class GroupMessageActivity extends MessageActivity {

    public static void goGroupMessageActivity(Activity activity, long groupId, String groupName) {
        Intent intent = new Intent(activity, GroupMessageActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        init(intent.getLongExtra("group_id", 0), intent.getStringExtra("group_name"), false);
        actionView.setText("群详情");
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detail = new Intent(GroupMessageActivity.this, GroupDetailActivity.class);
                detail.putExtra("KEY_GROUP_ID", cid);
                startActivity(detail);
            }
        });
    }
}
