/*
 * Shows a money-transfer message: a title that depends on how the current user relates to the
 * transfer, then the amount with a currency suffix. Incoming and outgoing rows get different
 * background drawables. When the current user is the sender, the receiver's nickname comes from
 * the user-info cache and can be replaced by the async callback.
 */
package com.im.beetle.bauhinia;

import android.content.Context;
import android.widget.TextView;

import com.raltenex.R;
import com.android.airayi.api.UserInfoRepository;
import com.android.airayi.api.UserSession;
import com.android.airayi.model.ResultCallback;
import com.im.beetle.bauhinia.db.IMessage;

public class MessageTransferAccountsView extends MessageRowView {

    public MessageTransferAccountsView(Context context, boolean incomming, boolean isGroup) {
        super(context, incomming, isGroup);
        contentView.addView(inflater.inflate(R.layout.chat_content_transfer_accounts, contentView, false));
        // The background drawable is chosen by direction, replacing the container's default
        // bubble.
        this.setContentBackground(incomming ? R.drawable.message_transfer_account_bg_left : R.drawable.message_transfer_account_bg_right);
    }

    @Override
    public void setMessage(IMessage msg) {
        super.setMessage(msg);

        IMessage.MessageType msgType = this.message.content.getType();
        final TextView title = (TextView) findViewById(R.id.title);
        final TextView moneyView = (TextView) findViewById(R.id.money);
        //转账
        if (msgType == IMessage.MessageType.MESSAGE_TRANSFER_ACCOUNTS) {
            final IMessage.TransferAccounts transferAccounts = (IMessage.TransferAccounts) message.content;
            // The session's user id is compared with the sender first and then the receiver; a
            // user who is neither gets the plain title.
            long uid = UserSession.getInstance().getUserId();
            //转账给对方
            if (uid == transferAccounts.sender) {
                // The cached nickname is shown at once, or an empty name if none is cached. The
                // callback later overwrites the title only if the row still shows this message.
                UserInfoRepository.CachedUserInfo userInfo = UserInfoRepository.getUserInfo(transferAccounts.receiver, new ResultCallback<UserInfoRepository.CachedUserInfo>() {
                    @Override
                    public void success(UserInfoRepository.CachedUserInfo result) {
                        if (result == null || MessageTransferAccountsView.this.message == null
                                || MessageTransferAccountsView.this.message.content != transferAccounts) {
                            return;
                        }
                        title.setText("转账给" + result.NickName);
                    }

                    // Failures are ignored, and the title keeps the cached or empty name.
                    public void fail(String message) {

                    }
                });
                title.setText("转账给" + (userInfo != null ? userInfo.NickName : ""));
                //你收到的转账
            } else if (uid == transferAccounts.receiver) {
                // No lookup is needed when the current user is the receiver, so the title is
                // fixed.
                title.setText("转账给你");
            } else {
                title.setText("转账");
            }
            // The amount is shown in its plain string form with the suffix, so 100 becomes "100
            // 元".
            moneyView.setText(transferAccounts.money + " 元");
        } else {
            // Non-transfer content gets an "unknown" title and leaves the money view untouched.
            title.setText("unknown");
        }

        this.requestLayout();
    }
}
