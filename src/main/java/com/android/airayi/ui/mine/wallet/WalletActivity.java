/*
 * Shows the user's usable balance and links to four sub-screens: love fund, premier, discount and
 * deposit. openWallet is the entry point and starts this screen only for a logged-in session,
 * sending the user to login otherwise. Each onResume asks ServiceApi for the balance. The reply
 * comes back through mUiHandler into processResult, which shows the value and enables the deposit
 * button only when the balance is non-zero.
 */
package com.android.airayi.ui.mine.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.MyBalanceBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.BaseActivity;

/**
 * 我的钱包
 */
public class WalletActivity extends BaseActivity implements View.OnClickListener {

    private ImageView returnView;
    private TextView titleText;

    private LinearLayout premierLayout;

    private LinearLayout loveMoneyLayout;// 爱心资金

    private LinearLayout discountLayout;

    private TextView balanceText;// 可用余额

    private TextView depositButton;// 保证金

    private ServiceApi dataManager;

    private float balance;// 可用余额


    /**
     * 打开钱包，未登录时先去登录
     */
    public static void openWallet(Activity activity) {

        // When the caller passes null, the current activity held by AppState is used instead. If
        // that is also null, the call does nothing.
        if (activity == null) {
            activity = AppState.currentActivity.get();
        }

        if (activity == null) {
            return;
        }

        UserSession session = UserSession.getInstance();

        if (session.isLoggedIn()) {
            activity.startActivity(new Intent(activity, WalletActivity.class));
        } else {
            session.goLogin(activity);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_wallet);

        // ServiceApi posts its replies to mUiHandler, and that is how processResult receives them.
        dataManager = new ServiceApi(mUiHandler);

        initViews();
    }

    private void initViews() {

        returnView = (ImageView) findViewById(R.id.txt_return);
        returnView.setOnClickListener(mExitListener);
        titleText = (TextView) findViewById(R.id.text_title_content);
        titleText.setText("我的钱包");

        balanceText = get(R.id.balance);

        premierLayout = get(R.id.wallet_premier);

        loveMoneyLayout = get(R.id.wallet_love_money);

        discountLayout = get(R.id.mine_discount);

        depositButton = get(R.id.deposit_btn);

        premierLayout.setOnClickListener(this);
        loveMoneyLayout.setOnClickListener(this);
        discountLayout.setOnClickListener(this);
        depositButton.setOnClickListener(this);

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate refreshes the balance every time the screen returns
        // to the front, for example after coming back from the deposit page.
        dataManager.loadUsableBalance();

    }

    @Override
    public void onClick(View v) {
        // Each click target is routed here by its id. Each one opens its screen with a plain
        // Intent that carries no extras.
        switch (v.getId()) {

            case R.id.wallet_love_money:
                startActivity(new Intent(this, LoveListActivity.class));// 打开爱心资金列表页
                break;
            case R.id.wallet_premier:
                startActivity(new Intent(this, PremierListActivity.class));
                break;
            case R.id.mine_discount:
                startActivity(new Intent(this, DiscountListActivity.class));
                break;
            case R.id.deposit_btn:
                startActivity(new Intent(this, DepositActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void processResult(Message msg) {
        if (msg.what == RequestCodeH.LOAD_USABLE_BALANCE) {
            ApiResult result = getModelResult(msg);
            // A success with no data leaves the screen unchanged. A failure only shows a toast,
            // and the previous balance stays on screen.
            if (result.isSuccess()) {
                if (result.hasData()) {
                    MyBalanceBean balanceBean = (MyBalanceBean) result.getFirstData();
                    balance = balanceBean.Usable;
                    balanceText.setText("" + balance);

                    // The comparison is exact. A balance of 0.0 disables the deposit button, and
                    // any other value, including a negative one, enables it. Until the first reply
                    // arrives, the button keeps the state set by the layout.
                    if (0f == balance) {
                        depositButton.setEnabled(false);
                        depositButton.setClickable(false);
                    } else {
                        depositButton.setEnabled(true);
                        depositButton.setClickable(true);
                    }
                }
            } else {
                showToast(result.message);
            }
        }
    }
}
