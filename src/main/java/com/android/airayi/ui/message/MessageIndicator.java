/*
 * A horizontally scrolling tab strip kept in step with a ViewPager. It builds one tab per adapter
 * page from the page titles, highlights the selected tab and scrolls to centre it. Tab clicks and
 * pager page changes both go through setCurrentItem. The strip registers itself as the pager's
 * page-change listener and forwards each event to an optional PageCallback. bindViewPager or
 * setViewPager must run before setCurrentItem, which otherwise throws.
 */
package com.android.airayi.ui.message;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.view.MyTabView;

public class MessageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener{
    
    private LinearLayout tabContainer;
    private ViewPager viewPager;
    private Runnable scrollTask;
    private PageCallback pageListener;
    
    private int previousItem;
    
    public MessageIndicator(Context context) {
        super(context);
        initView(context);
    }
    
    public MessageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MessageIndicator(Context context, AttributeSet attrs,  int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {  
            RelativeLayout tabView = (RelativeLayout)view;
            // The page index was stored on the MyTabView when the tab was built, so a click maps
            // back to its page.
            MyTabView myTab = (MyTabView)tabView.findViewById(R.id.type_name);
            previousItem = viewPager.getCurrentItem();
            int newSelected = myTab.tabIndex;
            setCurrentItem(newSelected);
        }
    };
    
    private void initView(Context context){
        setHorizontalScrollBarEnabled(false); 
        // Inflation uses the application context held in AppState, not the context passed to the
        // constructor.
        LayoutInflater inflater = (LayoutInflater)AppState.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tabContainer = (LinearLayout)inflater.inflate(R.layout.message_type_layout,null);
        // The container wraps its content width, so a row of tabs wider than this view can be
        // scrolled.
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }
    
    public void setViewPager(ViewPager viewPager){
        bindViewPager(viewPager, 0);
    }
    
    /**
     * Rebinding the same pager is a no-op. A pager with no adapter throws. Otherwise the old pager
     * is unhooked, the tabs are rebuilt from the new adapter, and initialPosition is selected.
     */
    public void bindViewPager(ViewPager pager, int initialPosition) {
        if (viewPager == pager) {
            return;  
        }
        if (viewPager != null) {
            // setOnPageChangeListener keeps a single listener, so code that needs page events from
            // this pager should use setMyOnPageChangeListener.
            viewPager.setOnPageChangeListener(null);
        }
        final PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = pager;
        viewPager.setOnPageChangeListener(this);     
        refreshTabs();
        setCurrentItem(initialPosition);
    }
    
    private void refreshTabs(){
        tabContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();  
        final int count = adapter.getCount();   
        // Tab i is built from page i's title, so a tab's index in the container equals its page
        // index.
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title);
        }
        requestLayout();
    }
    
    private void addTab(int index,CharSequence title){
        LayoutInflater inflater = (LayoutInflater)AppState.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout tabLayout = (RelativeLayout)inflater.inflate(R.layout.message_type_layout_item,null);
        tabLayout.setFocusable(true);
        tabLayout.setOnClickListener(tabClickListener);
        MyTabView tab = (MyTabView) tabLayout.findViewById(R.id.type_name);
        tab.setText(title);
        tab.tabIndex = index;
        tabContainer.addView(tabLayout);
    }

    public void setCurrentItem(int curPosition){
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // When this changes the page, the pager calls onPageSelected, which calls this method
        // again with the same position. That second pager call changes nothing, so the recursion
        // stops after one round.
        viewPager.setCurrentItem(curPosition);
        final int count = tabContainer.getChildCount(); 
        for(int i=0;i<count;i++){
            RelativeLayout s = (RelativeLayout)tabContainer.getChildAt(i);
            MyTabView myTab = (MyTabView)s.findViewById(R.id.type_name);
            TextView myTabBgFirst = (TextView)s.findViewById(R.id.type_bg1);
            TextView myTabBgSecond = (TextView)s.findViewById(R.id.type_bg2);
            boolean isSelected = (i==curPosition);
            s.setSelected(isSelected);
            if(isSelected){
                scrollToTab(curPosition);
                myTab.setTextColor(AppState.appContext.getResources().getColor(R.color.theme_color));

                // The tab at index 2 uses the second background and every other selected tab uses
                // the first. Unselected tabs hide both with INVISIBLE, which keeps their layout
                // space.
                if(myTab.tabIndex!=2){
                    myTabBgFirst.setVisibility(View.VISIBLE);
                    myTabBgSecond.setVisibility(View.GONE);
                }else{
                    myTabBgFirst.setVisibility(View.GONE);
                    myTabBgSecond.setVisibility(View.VISIBLE);
                }
            }else{
                myTabBgFirst.setVisibility(View.INVISIBLE);
                myTabBgSecond.setVisibility(View.INVISIBLE);
                myTab.setTextColor(AppState.appContext.getResources().getColor(R.color.black_3));
            }    
        }
    }
   
    /**
     * Posted so it runs after layout, when getLeft and getWidth hold real values. A pending scroll
     * is cancelled first so only the latest selection scrolls.
     */
    private void scrollToTab(int tabIndex){
        final View tabView = tabContainer.getChildAt(tabIndex);
        if (scrollTask != null) {
            removeCallbacks(scrollTask);
        }
        scrollTask = new Runnable() {
            @Override
            public void run() {
                // Centres the tab in the strip. For example, a tab with left 300 and width 100 in
                // a strip 500 wide gives 300 - (500 - 100) / 2 = 100.
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                scrollTask = null;
            }
        };
        post(scrollTask);
    }
    
    public void setMyOnPageChangeListener(PageCallback listener){
        pageListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.handlePageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (pageListener != null) {
            pageListener.handlePageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.handleScrollStateChanged(state);
        }
    }
    
    /**
     * Mirrors the three ViewPager.OnPageChangeListener methods. Each event is forwarded only when
     * a callback was set with setMyOnPageChangeListener.
     */
    public interface PageCallback {

        void handlePageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void handlePageSelected(int position);

        void handleScrollStateChanged(int state);
    }
}
