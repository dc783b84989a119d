package com.android.airayi.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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

import java.util.HashMap;

/**
 * Scrollable tab strip tied to a ViewPager: clicking a tab selects its page, and selecting a page
 * highlights the tab and centers it.
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class CustomIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private int tabCount;
	private int previousItem;
	private LinearLayout tabContainer;

	/**
	 * Keyed by tab title, so tabs with equal titles share one entry and only the last one's badge
	 * is reachable.
	 */
	private HashMap<String,UnReadCircleView> unreadViews = new HashMap<>();

	PageChangeListener pageChangeListener;

	public CustomIndicator(Context context) {
		super(context);
		init();
	}

	public CustomIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setHorizontalScrollBarEnabled(false);
		LayoutInflater inflater = (LayoutInflater)AppState.appContext.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_type_layout, null);
		tabContainer = (LinearLayout) view.findViewById(R.id.ll_parent);
		addView(view);
	}
	/**
	 * Returns null for a title that has no tab.
	 */
	public UnReadCircleView getUnreadView(String title){
		return unreadViews.get(title);
	}
	public void setViewPager(ViewPager viewPager) {
		this.bindViewPager(viewPager, 0);
	}

	/**
	 * The pager must already have an adapter, or IllegalStateException is thrown. Its page change
	 * listener is replaced by this view.
	 */
	public void bindViewPager(ViewPager pager, int pagerItem) {
		viewPager = pager;
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(null);
		}
		final PagerAdapter adapter = pager.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		tabCount = adapter.getCount();
		viewPager = pager;
		pager.setOnPageChangeListener(this);
		populateTabs();
		setCurrentItem(pagerItem);
	}

	public void populateTabs(){
		tabContainer.removeAllViews();
		// With five tabs or fewer the container spans the screen width and each tab gets equal
		// weight; with more, tabs wrap their content and the strip scrolls.
		if(tabCount<=5){
			ViewGroup.LayoutParams layoutParams = tabContainer.getLayoutParams();
			layoutParams.width = AppState.screenWidth;
			tabContainer.setLayoutParams(layoutParams);
		}
		final PagerAdapter adapter = viewPager.getAdapter();
		final int tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title);
		}
		adapter.notifyDataSetChanged();
		this.requestLayout();
	}
	private final View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			RelativeLayout rl = (RelativeLayout)view;
			MyTabView mtv = (MyTabView)rl.findViewById(R.id.type_name);
			// Records the page that was showing before the click.
			previousItem = viewPager.getCurrentItem();
			int position = mtv.tabIndex;
			setCurrentItem(position);
		}
	};
	private void addTab(int position, CharSequence title) {
		LayoutInflater inflater = (LayoutInflater)AppState.appContext.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.custom_type_layout_item, null);
		view.setFocusable(true);
		view.setOnClickListener(tabClickListener);
		MyTabView tab = (MyTabView)view.findViewById(R.id.type_name);
		tab.setText(title);
		tab.tabIndex = position;
		UnReadCircleView unReadCircleView = (UnReadCircleView)view.findViewById(R.id.unReadMessageCount);
		unreadViews.put(title.toString(), unReadCircleView);

		tabContainer.addView(view);
		if(tabCount<=5){
			// The item is inflated without a parent, so its params are LinearLayout.LayoutParams
			// only after addView; the cast must stay after it.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			layoutParams.width = 0;
			layoutParams.weight = 1;
			view.setLayoutParams(layoutParams);
		}else{
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.leftMargin = 60;
			layoutParams.rightMargin = 60;
			view.setLayoutParams(layoutParams);
		}
	}

	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		// When the page changes, the pager calls onPageSelected, which re-enters this method with
		// the same item.
		viewPager.setCurrentItem(item);
		int tabCount = tabContainer.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			RelativeLayout rl = (RelativeLayout)tabContainer.getChildAt(i);
			TextView txtTab = (TextView) rl.findViewById(R.id.type_name);
			TextView vLine = (TextView)rl.findViewById(R.id.type_bg);
			boolean isSelected = (i == item);
			rl.setSelected(isSelected);
			if (isSelected) {
				scrollToTab(item);
				txtTab.setTextColor(AppState.appContext.getResources().getColor(R.color.theme_color));
				vLine.setVisibility(View.VISIBLE);
			} else {
				txtTab.setTextColor(AppState.appContext.getResources().getColor(R.color.black_9));
				vLine.setVisibility(View.INVISIBLE);
			}
		}
	}

	private Runnable scrollRunnable;

	/**
	 * Posting waits for layout so the tab's position and widths are measured; a pending earlier
	 * scroll is cancelled so only the latest selection scrolls.
	 */
	private void scrollToTab(final int tabIndex) {
		final View tabView = tabContainer.getChildAt(tabIndex);
		if (scrollRunnable != null) {
			removeCallbacks(scrollRunnable);
		}
		scrollRunnable = new Runnable() {
			@Override
			public void run() {
				// Centers the tab: left 600, tab width 200, strip width 1000 gives 600 - 400 =
				// 200.
				int scrollAmount = (tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2);
				smoothScrollTo(scrollAmount, 0);
				scrollRunnable = null;
			}
		};
		post(scrollRunnable);
	}
	
	public void setMyOnPageChangeListener(PageChangeListener listener) {
		pageChangeListener = listener;
	}
	
	private interface PageChangeListener {
		public void onPageSelected3(int position);
		public void onPageScrolled3(int position, float positionOffset,
				int positionOffsetPixels);
		public void onPageScrollStateChanged3(int state);
	}

	/**
	 * Pager callbacks are forwarded to the optional listener set through
	 * setMyOnPageChangeListener.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled3(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected3(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged3(state);
		}
	}

}
