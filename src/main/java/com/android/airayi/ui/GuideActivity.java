/*
 * Shows a two-page swipe guide on first launch, with a row of indicator images under the pager.
 * onCreate inflates both pages up front into pageViews and adds one indicator per page, selecting
 * the first; GuidePagerAdapter then hands the same page views to the ViewPager. A page-change
 * listener keeps exactly the indicator at the current index selected. The button on the last page
 * opens MainActivity and closes this screen.
 */
package com.android.airayi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.util.UiUtils;

import java.util.ArrayList;

/**
 * 软件启动欢迎页面
 */
public class GuideActivity extends BaseActivity {
    private static final String TAG = "GuideActivity";

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private GuidePagerAdapter pagerAdapter;

    /**
     * Holds every page for the activity's lifetime; the adapter adds and removes these same View
     * objects instead of making new ones.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);

        viewPager = (ViewPager) get(R.id.guide_ViewPager);
        indicatorLayout = (LinearLayout) get(R.id.indicator_layout);

        LayoutInflater inflater = LayoutInflater.from(this);

        // The loop bound fixes the page count, and each pass adds one page and one indicator, so
        // indexes in both always match.
        for (int i = 0; i < 2; i++) {
            View pageView = inflater.inflate(R.layout.guide_item, null, false);

            TextView mainTitle = (TextView) pageView.findViewById(R.id.main_title);
            TextView subTitle = (TextView) pageView.findViewById(R.id.sub_title);
            ImageView imageView = (ImageView) pageView.findViewById(R.id.image);
            Button btn = (Button) pageView.findViewById(R.id.btn);

            switch (i) {
                case 0:
                    mainTitle.setText("订单系统");
                    subTitle.setText("突破传统 启迪未来");
                    imageView.setImageResource(R.drawable.guide_image_2);
                    btn.setText("下一页");
                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            viewPager.setCurrentItem(2);
                        }
                    });
                    break;
                case 1:
                    mainTitle.setText("在线学习");
                    subTitle.setText("5分钟掌握1个重点");
                    imageView.setImageResource(R.drawable.guide_image_3);
                    // Only this last-page button leaves the guide; finish() removes it from the
                    // back stack so Back from MainActivity does not return here.
                    btn.setText("立即启动");
                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    break;
                default:
                    break;
            }
            pageViews.add(pageView);

            // Indicators are 17 by 4 dp, converted to pixels for this screen's density.
            int width = UiUtils.dpToPx(GuideActivity.this, 17);
            int height = UiUtils.dpToPx(GuideActivity.this, 4);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            // setMargins takes raw pixels, so this 20-pixel gap does not scale with density the
            // way the size above does.
            params.setMargins(20, 0, 20, 0); // l t r b
            ImageView imageViews = new ImageView(GuideActivity.this);
            imageViews.setLayoutParams(params);

            imageViews.setImageResource(R.drawable.guide_indicator_selector);
            // Only the first indicator starts selected, matching the pager's initial page 0.
            if (i == 0) {
                imageViews.setSelected(true);
            } else {
                imageViews.setSelected(false);
            }

            indicatorLayout.addView(imageViews);
        }

        pagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Selects by index: moving to page 1 selects child 1 and clears child 0, relying
                // on indicators being added in page order.
                for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                    View view = (View) indicatorLayout.getChildAt(i);
                    if (i == arg0) {
                        view.setSelected(true);
                    } else {
                        view.setSelected(false);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    public class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached from the container; it stays in pageViews so
            // instantiateItem can add it again later.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity works because instantiateItem returns the page view itself as the key
            // object.
            return arg0 == arg1;
        }

    }

    /**
     * Nothing is handled because this screen sends no requests.
     */
    @Override
    public void processResult(Message msg) {

    }

}
