/*
 * Shows the people the user has invited. onCreate binds the views and calls
 * ServiceApi.loadStudyShareList. The LOAD_STUDY_SHARE_LIST reply in processResult replaces the
 * invites list, refreshes the adapter and switches between the list and the empty view. The inner
 * LearnInviteAdapter reads invites straight from the activity, so the screen and the adapter share
 * one list that only processResult changes. Each row shows a nickname and an avatar, with a
 * divider that is hidden on the last row.
 */
package com.android.airayi.ui.mine;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.LearnMyInvite;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.AYCircleImageView;

import java.util.ArrayList;
import java.util.List;

/** 我的邀请 */

public class LearnMyInviteListActivity extends BaseActivity {

    private ServiceApi inviteRequest;
    private ImageView backButton;
    private TextView titleText;
    private TextView emptyView;
    private ListView inviteListView;
    private List<LearnMyInvite> invites;
    private LearnInviteAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_learninvite_list);
        inviteRequest = new ServiceApi(mUiHandler);
        initViews();
        // The request comes after initViews because processResult uses invites, adapter and the
        // views as soon as the reply arrives.
        inviteRequest.loadStudyShareList();
    }

    private void initViews() {
        backButton = (ImageView) get(R.id.txt_return);
        backButton.setOnClickListener(mExitListener);
        titleText = (TextView) get(R.id.text_title_content);
        titleText.setText("我的邀请");
        // Must exist before setAdapter below, since the ListView asks the adapter for getCount,
        // which reads this list.
        invites = new ArrayList<LearnMyInvite>();
        inviteListView = (ListView) get(R.id.invitelistview);
        adapter = new LearnInviteAdapter();
        inviteListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        emptyView = (TextView) get(R.id.nodata);
        // The empty view starts hidden and is shown only once a successful reply contains zero
        // items.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void processResult(Message msg) {
        if (msg.what == RequestCodeH.LOAD_STUDY_SHARE_LIST) {
            ApiResult result = getModelResult(msg);
            if (result.isSuccess()) {
                // Clear then addAll makes each successful reply replace the rows instead of adding
                // to them.
                invites.clear();
                invites.addAll((List<LearnMyInvite>) result.data);
                adapter.notifyDataSetChanged();
                if (invites == null || invites.size() == 0) {
                    inviteListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    inviteListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                // On failure the previous rows stay on screen and only the message is shown.
                showToast(result.message);
            }

        }
    }

    private class LearnInviteAdapter extends BaseAdapter {

        /**
         * Taken from the enclosing activity when the adapter is built, which here happens in
         * initViews after setContentView.
         */
        private LayoutInflater inflater = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);

        public LearnInviteAdapter() {
        }

        @Override
        public int getCount() {
            return invites.size();
        }

        @Override
        public Object getItem(int position) {
            return invites.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is returned as the id, so ids change when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only new ones are inflated; with a null parent the row
            // root's layout params from XML are not applied.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mine_learn_item, null);
            }
            // Child views are looked up on every call, since no holder is kept on the row.
            TextView learnName = (TextView) convertView
                    .findViewById(R.id.learn_name);
            AYCircleImageView learnAvatar = (AYCircleImageView) convertView
                    .findViewById(R.id.learn_avatar);
            TextView lineTv = (TextView) convertView
                    .findViewById(R.id.line);
            LearnMyInvite bean = invites.get(position);
            learnName.setText(bean.NickName);
            setAvatar(bean.AvatarUrl, learnAvatar);
            // The divider is set on both branches because a recycled row may have been the last
            // one before. For example, with 3 invites only position 2 hides it.
            if (position == invites.size() - 1) {
                lineTv.setVisibility(View.GONE);
            } else {
                lineTv.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
}
