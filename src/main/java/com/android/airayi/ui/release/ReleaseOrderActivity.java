/*
 * Order creation screen with five tabs, one per service type, each shown as a fragment in a
 * ViewPager. The title-bar publish and back buttons act on whichever tab is current: they call its
 * submit or hideKeyboard. Requests go through orderPresenter, whose results arrive here on
 * mUiHandler. processResult reports failures itself and routes successful order and tag replies to
 * a fragment chosen by the post type carried in the result.
 */
package com.android.airayi.ui.release;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.OrderRequest;
import com.android.airayi.api.message.RequestCodeI;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.base.BaseFragment;
import com.android.airayi.ui.view.CustomIndicator;
import com.android.airayi.ui.view.FragmentTabAdapter;

import java.util.ArrayList;
import java.util.List;

public class ReleaseOrderActivity extends BaseActivity {

    private TextView titleText;
    private ImageView backButton;
    public TextView publishText;

    private ConfinementFragment matronFragment;
    private GrowFragment nannyFragment;
    private ReleaseGrowFragment housekeeperFragment;
    private ReleaseLiliFragment confinementFragment;
    private LiliFragment lactationFragment;

    private ViewPager viewPager;
    private CustomIndicator indicator;
    private FragmentTabAdapter pagerAdapter;

    /**
     * Tab titles, in the same order as fragmentList below.
     */
    private String[] tabTitles = {"月嫂", "育儿嫂", "家政师", "月子教练", "催乳师"};

    /**
     * Results of its requests reach this activity's processResult rather than the fragments.
     */
    public OrderRequest orderPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_order);

        orderPresenter = new OrderRequest(mUiHandler);

        titleText = (TextView) findViewById(R.id.text_title_content);
        titleText.setText("创建订单");
        backButton = (ImageView) findViewById(R.id.txt_return);
        publishText = get(R.id.title_ope);
        publishText.setText("发布");

        matronFragment = new ConfinementFragment();
        nannyFragment = new GrowFragment();
        housekeeperFragment = new ReleaseGrowFragment();
        confinementFragment = new ReleaseLiliFragment();
        lactationFragment = new LiliFragment();

        viewPager = get(R.id.order_pager);
        indicator = get(R.id.order_indicator);
        // List order is the tab index used by the publish and back handlers: 0 matron, 1 nanny, 2
        // housekeeper, 3 confinement, 4 lactation.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(matronFragment);
        fragmentList.add(nannyFragment);
        fragmentList.add(housekeeperFragment);
        fragmentList.add(confinementFragment);
        fragmentList.add(lactationFragment);
        pagerAdapter = new FragmentTabAdapter(this, fragmentList, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);

        publishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits only the form on the visible tab.
                if (viewPager.getCurrentItem() == 0) {
                    matronFragment.submit();
                } else if (viewPager.getCurrentItem() == 1) {
                    nannyFragment.submit();
                } else if (viewPager.getCurrentItem() == 2) {
                    housekeeperFragment.submit();
                } else if (viewPager.getCurrentItem() == 3) {
                    confinementFragment.submit();
                } else if (viewPager.getCurrentItem() == 4) {
                    lactationFragment.submit();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard of the visible tab before the screen closes.
                if (viewPager.getCurrentItem() == 0) {
                    matronFragment.hideKeyboard();
                } else if (viewPager.getCurrentItem() == 1) {
                    nannyFragment.hideKeyboard();
                } else if (viewPager.getCurrentItem() == 2) {
                    housekeeperFragment.hideKeyboard();
                } else if (viewPager.getCurrentItem() == 3) {
                    confinementFragment.hideKeyboard();
                } else if (viewPager.getCurrentItem() == 4) {
                    lactationFragment.hideKeyboard();
                }
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void processResult(Message msg) {
        final int requestCode = msg.what;
        final ApiResult result = (ApiResult) msg.obj;
        // On any failure, both the activity's dialog and the current tab's dialog are hidden and
        // the message is shown; no fragment receives the message.
        if (!result.isSuccess()) {
            hideProgressDialog();
            // submit showed the current tab's own dialog
            ((BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).hideProgressDialog();
            showToast(result.message);
            return;
        }

        // Only these two request codes are routed; other successful results are ignored.
        if (requestCode == RequestCodeI.ORDER_CREATE
                || requestCode == RequestCodeI.SERVICE_TAGS) {
            // the post type in the result's first extra selects the fragment that handles it
            int postType = (Integer) result.extras[0];
            // Post types do not follow tab order: 1 goes to tab 0, 2 to tab 1, 5 to tab 2, 3 to
            // tab 3 and 4 to tab 4; any other value is dropped.
            if (postType == 1) {
                matronFragment.processResult(msg);
            } else if (postType == 2) {
                nannyFragment.processResult(msg);
            } else if (postType == 5) {
                housekeeperFragment.processResult(msg);
            } else if (postType == 3) {
                confinementFragment.processResult(msg);
            } else if (postType == 4) {
                lactationFragment.processResult(msg);
            }
        }
    }
}
