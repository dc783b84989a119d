/*
 * Stand-in for the GoBelieve IM SDK's PeerMessageActivity (this app's fork): the one-to-one chat
 * (see MessageActivity). Its action opens the app's transfer screen; a transfer made there is
 * sent into the chat as a transfer message. Opened with no peer name, it takes the name from the
 * app's UserInfoRepository.
 */
package com.im.beetle.bauhinia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.airayi.api.UserInfoRepository;
import com.android.airayi.model.ResultCallback;
import com.android.airayi.ui.message.ActivityTransferAccounts;
import com.im.beetle.bauhinia.db.IMessage;

public class PeerMessageActivity extends MessageActivity {
    private static final int TRANSFER = 1;

    /** draft, when given, is put in the input box. */
    public static void goPeerMessageActivity(Activity activity, long peerUid, String peerName, String peerAvatar, String draft) {
        Intent intent = new Intent(activity, PeerMessageActivity.class);
        intent.putExtra("peer_uid", peerUid);
        intent.putExtra("peer_name", peerName);
        intent.putExtra("peer_avatar", peerAvatar);
        intent.putExtra("draft", draft);
        activity.startActivity(intent);
    }

    private String peerName;
    private String peerAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        peerName = intent.getStringExtra("peer_name");
        peerAvatar = intent.getStringExtra("peer_avatar");
        init(intent.getLongExtra("peer_uid", 0), peerName, true);
        if (TextUtils.isEmpty(peerName)) {
            showPeerName(UserInfoRepository.getUserInfo(cid, new ResultCallback<UserInfoRepository.CachedUserInfo>() {
                @Override
                public void success(UserInfoRepository.CachedUserInfo info) {
                    showPeerName(info);
                }
            }));
        }
        String draft = intent.getStringExtra("draft");
        if (!TextUtils.isEmpty(draft)) {
            inputView.setText(draft);
        }
        actionView.setText("转账");
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent transfer = new Intent(PeerMessageActivity.this, ActivityTransferAccounts.class);
                transfer.putExtra("uid", cid);
                transfer.putExtra("name", peerName);
                transfer.putExtra("avatarUrl", peerAvatar);
                startActivityForResult(transfer, TRANSFER);
            }
        });
    }

    private void showPeerName(UserInfoRepository.CachedUserInfo info) {
        if (info != null && !TextUtils.isEmpty(info.NickName)) {
            peerName = info.NickName;
            titleView.setText(peerName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TRANSFER && resultCode == RESULT_OK && data != null) {
            send(new IMessage.TransferAccounts(store().getCurUserid(), cid, data.getStringExtra("money")));
        }
    }
}
