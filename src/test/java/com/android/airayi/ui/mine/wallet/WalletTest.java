/*
 * Drives the wallet from the Mine tab on Robolectric: it signs in by phone, reads the balance,
 * opens the love-money, premier and coupon lists, and makes withdrawals to a bank card and to
 * WeChat. openWallet keeps the wallet's controller in a field. After a withdrawal, a test pauses
 * and resumes the wallet through that field and expects the refreshed balance. The withdrawal
 * tests check the fee messages on the form, then read the stored withdrawal and account from the
 * backend store. openWallet must run before any use of the field.
 */
package com.android.airayi.ui.mine.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.MainActivity;
import com.android.airayi.ui.mine.MineTabTestBase;
import com.raltenex.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The wallet from the Mine tab: balance, its lists, withdrawals to a card and to WeChat. */
public class WalletTest extends MineTabTestBase {
    /**
     * Set by openWallet; the withdrawal tests pause and resume it to bring the balance up to date.
     */
    private ActivityController<WalletActivity> wallet;

    private WalletActivity openWallet(String phone) {
        MainActivity main = openMineTab(phone);
        main.findViewById(R.id.mine_wallet).performClick();
        wallet = nextController(main, WalletActivity.class);
        return wallet.get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Builds a fresh row view for each adapter position and reads the given title view, so it
     * returns every row and not just the ones on screen.
     */
    private static List<String> rows(Activity screen, int list, int title) {
        ListView view = screen.findViewById(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            out.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(title)).getText().toString());
        }
        return out;
    }

    /** The withdrawal form of the way the deposit screen's row opens, once the fee rate is known. */
    private static DepositCostActivity openForm(DepositActivity deposit, int way) {
        deposit.findViewById(way).performClick();
        DepositCostActivity form = next(deposit, DepositCostActivity.class);
        // The form's fee messages use the rate kept in prefs under "deposit.rate". The tests
        // expect 0.6, shown as 费率0.6%, so they type amounts only after it has arrived.
        waitFor(() -> AppState.prefs.getFloat("deposit.rate", 0f) == 0.6f);
        return form;
    }

    @Test
    public void theBalanceShowsAndTheLoveMoneyDepositAndCouponListsShow() {
        // This number's wallet holds 300.0.
        WalletActivity screen = openWallet("13800000003");
        waitFor(() -> "300.0".equals(text(screen, R.id.balance)));

        screen.findViewById(R.id.wallet_love_money).performClick();
        LoveListActivity love = next(screen, LoveListActivity.class);
        waitFor(() -> ((ListView) love.findViewById(R.id.lovelistview)).getAdapter().getCount() == 2);
        assertEquals("[张老师, 平台老师]", rows(love, R.id.lovelistview, R.id.love_title).toString());

        screen.findViewById(R.id.wallet_premier).performClick();
        PremierListActivity premier = next(screen, PremierListActivity.class);
        waitFor(() -> ((ListView) premier.findViewById(R.id.premierlistview)).getAdapter().getCount() == 1);
        assertEquals("[王阿姨]", rows(premier, R.id.premierlistview, R.id.pre_title).toString());

        screen.findViewById(R.id.mine_discount).performClick();
        DiscountListActivity coupons = next(screen, DiscountListActivity.class);
        waitFor(() -> ((ListView) coupons.findViewById(R.id.discountlistview)).getAdapter().getCount() == 3);
        // Three coupons, read from their amount views in list order.
        assertEquals("[￥5.0, ￥10.0, ￥20.0]", rows(coupons, R.id.discountlistview, R.id.discount_cost).toString());
    }

    @Test
    public void aCardWithdrawalShowsTheFeeLowersTheBalanceAndMoreThanTheBalanceIsRefused() {
        WalletActivity screen = openWallet("13800000002");
        // This number's wallet holds 500.0, which the fee figures below work from.
        waitFor(() -> "500.0".equals(text(screen, R.id.balance)));
        screen.findViewById(R.id.deposit_btn).performClick();
        DepositActivity deposit = next(screen, DepositActivity.class);
        DepositCostActivity form = openForm(deposit, R.id.deposit_card_layout);
        type(form, R.id.card_name, "王芳");
        type(form, R.id.card_number, "6222020000000001");

        type(form, R.id.deposit_text, "600");
        // 600 is over the 500 balance, so the form refuses it before any fee is considered.
        assertEquals("输入金额超过钱包余额", text(form, R.id.deposit_desc));
        assertFalse(form.findViewById(R.id.submit_deposit).isEnabled());
        type(form, R.id.deposit_text, "499");
        // 499 fits the balance, but 499 plus a 0.6% fee is about 501.99, more than 500. The
        // expected maximum agrees with whole amounts: 497 × 1.006 = 499.98 fits, while 498 × 1.006
        // = 500.99 does not.
        assertEquals("余额不足以支付提现手续费，当前最大可提现金额为497.0（费率0.6%）", text(form, R.id.deposit_desc));
        assertFalse(form.findViewById(R.id.submit_deposit).isEnabled());
        type(form, R.id.deposit_text, "");
        // With the field emptied, "withdraw all" takes the fee out of the balance: 500 / 1.006 ≈
        // 497.02 goes out, and the remaining 2.98 is the fee.
        form.findViewById(R.id.deposit_all).performClick();
        assertEquals("扣除￥2.98手续费（费率0.6%）", text(form, R.id.deposit_desc));

        type(form, R.id.deposit_text, "100");
        // A typed amount has its fee added on top: 100 × 0.6% = 0.6, so 100.6 leaves the wallet.
        assertEquals("额外扣除￥0.6手续费（费率0.6%）", text(form, R.id.deposit_desc));
        assertTrue(form.findViewById(R.id.submit_deposit).isEnabled());
        form.findViewById(R.id.submit_deposit).performClick();
        waitFor(form::isFinishing);

        JSONObject withdrawal = backend.store.table("withdrawals").get(0);
        assertEquals("提现到银行卡", withdrawal.getString("Way"));
        // The card number is expected to be saved on account 102.
        assertEquals("6222020000000001", backend.store.account(102).getString("BankAccount"));
        wallet.pause().resume();
        // 500 − 100 − 0.6 = 399.4, visible once the wallet has resumed.
        waitFor(() -> "399.4".equals(text(screen, R.id.balance)));
        screen.findViewById(R.id.wallet_premier).performClick();
        PremierListActivity premier = next(screen, PremierListActivity.class);
        waitFor(() -> ((ListView) premier.findViewById(R.id.premierlistview)).getAdapter().getCount() == 1);
        // The withdrawal appears in the premier list, titled with its way.
        assertEquals("[提现到银行卡]", rows(premier, R.id.premierlistview, R.id.pre_title).toString());
    }

    @Test
    public void aWeChatWithdrawalAfterBindingShowsTheWeChatNameAndLowersTheBalance() throws Exception {
        WalletActivity screen = openWallet("13800000002");
        waitFor(() -> "500.0".equals(text(screen, R.id.balance)));
        screen.findViewById(R.id.deposit_btn).performClick();
        DepositActivity deposit = next(screen, DepositActivity.class);
        deposit.findViewById(R.id.deposit_wx_layout).performClick();
        // With no WeChat bound, the first tap shows a dialog; confirming it goes to the WeChat
        // entry screen, which must finish before the test goes on.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        WXEntryActivity entry = weChatAnswers("2", "wxaunt");
        waitFor(entry::isFinishing);

        deposit.findViewById(R.id.deposit_wx_layout).performClick();
        // The form is built by hand from the intent that was started, so the test holds its
        // controller and can pause and resume it around WeChat's answer.
        ActivityController<DepositCostActivity> controller =
                Robolectric.buildActivity(DepositCostActivity.class, shadowOf(deposit).getNextStartedActivity()).setup();
        DepositCostActivity form = controller.get();
        // Pausing, answering and resuming act like a trip to WeChat and back; the nickname is
        // expected once the form has resumed.
        controller.pause();
        weChatAnswers("3", "wxaunt");
        controller.resume();
        waitFor(() -> "芳芳".equals(text(form, R.id.wx_nickname)));

        waitFor(() -> AppState.prefs.getFloat("deposit.rate", 0f) == 0.6f);
        type(form, R.id.deposit_text, "50");
        // 50 × 0.6% = 0.3.
        assertEquals("额外扣除￥0.3手续费（费率0.6%）", text(form, R.id.deposit_desc));
        form.findViewById(R.id.submit_deposit).performClick();
        waitFor(form::isFinishing);

        assertEquals("提现到微信", backend.store.table("withdrawals").get(0).getString("Way"));
        wallet.pause().resume();
        // 500 − 50 − 0.3 = 449.7.
        waitFor(() -> "449.7".equals(text(screen, R.id.balance)));
    }
}
