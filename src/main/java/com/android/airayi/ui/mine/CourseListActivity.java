/*
 * Hosts two tabs in a ViewPager with an indicator: the course list and the special-column list,
 * each a fragment created in onCreate. The loader is built on this activity's handler, so results
 * for both fragments arrive here first. processResult then passes each HOME_PAGE result on to the
 * fragment or fragments it belongs to. The fragments handle the result themselves.
 */
package com.android.airayi.ui.mine;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.CustomIndicator;
import com.android.airayi.ui.view.FragmentTabAdapter;

import java.util.ArrayList;

/** 我的课程 */

public class CourseListActivity extends BaseActivity {

    /**
     * Shared by both tabs: CourseListFragment loads type 1, SpecialListFragment type 2.
     */
    public ContentApi loader;

    private ViewPager pager;
    private CustomIndicator indicator;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private FragmentTabAdapter pagerAdapter;
    /**
     * The order must match the fragments list; FragmentTabAdapter shows titles[position] for the
     * fragment at the same position.
     */
    private String[] titles = {"课程", "专栏"};
    private CourseListFragment courseFragment;
    private SpecialListFragment specialFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity);
        // Bound to mUiHandler, so the fragments' requests are answered in this activity's
        // processResult.
        loader = new ContentApi(mUiHandler);
        ImageView backButton = (ImageView) get(R.id.txt_return);
        backButton.setOnClickListener(mExitListener);
        TextView titleText = (TextView) get(R.id.text_title_content);
        titleText.setText("我的课程");

        courseFragment = new CourseListFragment();
        specialFragment = new SpecialListFragment();
        fragments.add(courseFragment);
        fragments.add(specialFragment);

        pagerAdapter = new FragmentTabAdapter(this, fragments, titles);
        pager = (ViewPager) get(R.id.activity_pager);
        indicator = (CustomIndicator) get(R.id.activity_indicator);
        pager.setAdapter(pagerAdapter);
        // The indicator is attached after the pager has its adapter, so it can read the pages and
        // titles.
        indicator.setViewPager(pager);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Both tabs load through the same loader under the same code; loadMyCourses hands its type
     * back as extras[0], which picks the tab. A network error carries no extras and goes to both.
     */
    @Override
    public void processResult(Message msg) {
        if (msg.what == RequestCodeG.HOME_PAGE) {
            // Read straight from msg.obj, because the type tag in extras decides which fragment
            // gets the message.
            ApiResult result = (ApiResult) msg.obj;
            Object type = result.extras == null ? null : result.extras[0];
            // Example: extras[0] == 2 reaches only specialFragment; with extras null, both
            // fragments get the message.
            if (type == null || ((Integer) type) == 1) {
                courseFragment.processResult(msg);
            }
            if (type == null || ((Integer) type) == 2) {
                specialFragment.processResult(msg);
            }
        }
    }
}
