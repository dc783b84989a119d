/*
 * Tests a transfer started from a chat with the chat partner: the parent opens the only
 * conversation, taps the chat's transfer action and tries an amount the server refuses. It then
 * sends an amount that goes through, and checks the stored row, both account balances, the
 * screen's result and the sender's wallet list.
 */
package com.android.airayi.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.BackendTestBase;
import com.android.airayi.R;
import com.android.airayi.ui.MainActivity;
import com.android.airayi.ui.mine.wallet.PremierListActivity;
import com.im.beetle.bauhinia.PeerMessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A transfer from a chat's transfer action. */
public class TransferTest extends BackendTestBase {

    @Test
    public void aTransferToTheChatPartnerIsStoredAndMovesBothBalances() throws Exception {
        MessagesTest.text(MessagesTest.AUNT, 0, 103, "李妈妈您好");
        loginAs(MessagesTest.PARENT);
        MainActivity main = MessagesTest.startMain().get();
        ListView chats = MessagesTest.messagesTab(main);
        waitFor(() -> chats.getAdapter().getCount() == 1);
        chats.performItemClick(MessagesTest.row(chats, 0), 0, 0);
        PeerMessageActivity chat = MessagesTest.open(main, PeerMessageActivity.class);

        // Clicks every clickable view labelled 转账, not just the first, so the test does not depend
        // on which one carries the action.
        for (TextView view : MessagesTest.find(chat.getWindow().getDecorView(), TextView.class)) {
            if ("转账".contentEquals(view.getText()) && view.hasOnClickListeners()) {
                view.performClick();
            }
        }
        // The chat only records the screen it started for a result, so the test builds that screen
        // from the recorded intent to keep its extras, such as the partner's name checked next.
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        ActivityTransferAccounts transfer = Robolectric.buildActivity(ActivityTransferAccounts.class, started.intent).setup().get();
        assertEquals("王阿姨", ((TextView) transfer.findViewById(R.id.user_name)).getText().toString());
        // More than her balance of 300 is refused by the server.
        ((EditText) transfer.findViewById(R.id.et_money)).setText("1000");
        transfer.findViewById(R.id.tranfer_btn).performClick();
        waitFor(() -> "转账失败".equals(ShadowToast.getTextOfLatestToast()));
        // A refused transfer must leave the transfers table empty.
        assertTrue(backend.store.table("transfers").isEmpty());

        ((EditText) transfer.findViewById(R.id.et_money)).setText("120.5");
        transfer.findViewById(R.id.tranfer_btn).performClick();
        // The screen finishing is taken as the sign that the server accepted the transfer.
        waitFor(transfer::isFinishing);

        JSONObject stored = backend.store.table("transfers").get(0);
        assertEquals(103, stored.getIntValue("UserId"));
        assertEquals(102, stored.getIntValue("MasterUserId"));
        // 179.50 is 300 less 120.5, and 620.50 on account 102 is 500 plus the same 120.5, so both
        // sides moved by the exact amount.
        assertEquals("179.50", backend.store.account(103).getBigDecimal("Usable").toPlainString());
        assertEquals("620.50", backend.store.account(102).getBigDecimal("Usable").toPlainString());
        // The result carries the amount as it was typed, "120.5", not the two-decimal form the
        // balances use.
        assertEquals("120.5", shadowOf(transfer).getResultIntent().getStringExtra("money"));
        // The sender's wallet list shows the transfer after the data file's row.
        ListView premier = Robolectric.buildActivity(PremierListActivity.class).setup().get().findViewById(R.id.premierlistview);
        waitFor(() -> premier.getAdapter().getCount() == 2);
        assertEquals("王阿姨", ((TextView) premier.getAdapter().getView(1, null, premier).findViewById(R.id.pre_title)).getText().toString());
    }
}
