/*
 * Two-tab pager for the "我的活动" screen. onCreate creates two ActivityListFragment instances, each
 * given its tab number under "intent_key_position". It binds them with titles to a
 * FragmentTabAdapter, which a ViewPager shows under a CustomIndicator. processResult is empty
 * because this screen sends no requests.
 */
package com.android.airayi.ui.mine;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.CustomIndicator;
import com.android.airayi.ui.view.FragmentTabAdapter;

import java.util.ArrayList;

/** 我的活动 */

public class MineActivityListActivity extends BaseActivity {

    private ViewPager pager;
    private CustomIndicator indicator;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private FragmentTabAdapter pagerAdapter;
    /**
     * Matched to fragments by index, so both must keep the same order and the same count of 2.
     */
    private String[] titles = {"我发布的", "我参与的"};
    private TextView titleText;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity);
        backButton = (ImageView) get(R.id.txt_return);
        backButton.setOnClickListener(mExitListener);
        titleText = (TextView) get(R.id.text_title_content);
        titleText.setText("我的活动");

        // The switch runs before each fragment is created: index goes 0 to 1 for the first
        // fragment and 1 to 2 for the second. So the tabs get 1 and 2, and the default branch is
        // never reached with COUNT at 2.
        int index = 0;
        final int COUNT = 2;
        for (int i = 0; i < COUNT; i++) {
            switch (index) {
                case 0:
                    index = 1;
                    break;
                case 1:
                    index = 2;
                    break;
                default:
                    index = 0;
                    break;
            }
            ActivityListFragment f = new ActivityListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("intent_key_position", index);
            f.setArguments(bundle);
            fragments.add(f);
        }

        pagerAdapter = new FragmentTabAdapter(this, fragments, titles);
        pager = (ViewPager) get(R.id.activity_pager);
        indicator = (CustomIndicator) get(R.id.activity_indicator);
        pager.setAdapter(pagerAdapter);
        // The indicator is bound after the pager already has its adapter, so it can read the two
        // pages and their titles.
        indicator.setViewPager(pager);
        pagerAdapter.notifyDataSetChanged();

    }

    @Override
    public void processResult(Message msg) {

    }

}
