/*
 * Draws a horizontally scrolling row of tabs, one per page of a bound ViewPager, and keeps the
 * selected tab highlighted and centred. bindViewPager must run before setCurrentItem or
 * refreshTabs, since both read viewPager. It makes this view the pager's page-change listener, so
 * outside code gets page events only through a PageListener set with setMyOnPageChangeListener.
 * Tab taps and page swipes both go through setCurrentItem, which moves the pager, marks the
 * selected tab and posts a centring scroll.
 */
package com.android.airayi.ui.homepage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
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
import com.android.airayi.ui.view.UnReadCircleView;

import java.util.HashMap;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HomePageIndicator extends HorizontalScrollView implements
		ViewPager.OnPageChangeListener {

	private LinearLayout tabContainer;
	private int previousItem;
	private ViewPager viewPager;
	private HashMap<String, UnReadCircleView> unreadViews = new HashMap<String, UnReadCircleView>();
	private int pageCount;

	/**
	 * Holds the pending centring scroll so that a newer selection can cancel it.
	 */
	private Runnable scrollRunnable;
	PageListener pageListener;

	public HomePageIndicator(Context context) {
		super(context);
		init();
	}

	public HomePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HomePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setHorizontalScrollBarEnabled(false);
		LayoutInflater inflate = (LayoutInflater) AppState.appContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated from the application context with no parent. tabContainer is the ll_parent row
		// inside this view and receives the tabs.
		View view = inflate.inflate(R.layout.custom_type_layout, null);
		tabContainer = (LinearLayout) view.findViewById(R.id.ll_parent);
		addView(view);
	}

	public void setViewPager(ViewPager view) {
		bindViewPager(view, 0);
	}

	public void bindViewPager(ViewPager view, int initialPosition) {
		viewPager = view;

		if (viewPager != null) {
			viewPager.setOnPageChangeListener(null);
		}

		// A pager with no adapter is rejected, because the page count and tab titles come from the
		// adapter.
		final PagerAdapter adapter = view.getAdapter();

		if (adapter == null) {
			throw new IllegalStateException(
					"ViewPager does not have adapter instance.");
		}

		final int count = adapter.getCount();
		// pageCount is fixed here and chooses the tab layout in refreshTabs and addTab. The tab
		// loop instead re-reads the adapter's count on each refresh.
		this.pageCount = count;

		viewPager = view;
		viewPager.setOnPageChangeListener(this);

		refreshTabs();
		setCurrentItem(initialPosition);
	}

	public void refreshTabs() {
		tabContainer.removeAllViews();
		// With at most five pages the row is stretched to the screen width and addTab gives each
		// tab weight 1, so three pages split it into thirds. With six or more, each tab wraps its
		// text with 60 px side margins and the row scrolls.
		if (pageCount <= 5) {
			ViewGroup.LayoutParams lp = tabContainer
					.getLayoutParams();
			lp.width = AppState.screenWidth;
			tabContainer.setLayoutParams(lp);
		}

		final PagerAdapter adapter = viewPager.getAdapter();
		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			addTab(i, adapter.getPageTitle(i));
		}
		adapter.notifyDataSetChanged();

		requestLayout();
	}

	private final OnClickListener tabClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			RelativeLayout twoTabView = (RelativeLayout) v;
			MyTabView twoTextTextView = (MyTabView) twoTabView
					.findViewById(R.id.type_name);

			previousItem = viewPager.getCurrentItem();

			// tabIndex is the position written in addTab, so a tap selects that tab's page.
			int newItem = twoTextTextView.tabIndex;

			setCurrentItem(newItem);
		}
	};

	private void addTab(int index, CharSequence title) {
		LayoutInflater inflate = (LayoutInflater) AppState.appContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout view = (RelativeLayout) inflate.inflate(
				R.layout.hp_type_layout_item, null);
		view.setFocusable(true);
		view.setOnClickListener(tabClickListener);

		MyTabView tab = (MyTabView) view.findViewById(R.id.type_name);
		tab.setText(title);
		tab.tabIndex = index;
		// The tab is added before its layout params are read. Inflating with a null parent leaves
		// it no params, and addView supplies LinearLayout params, which the casts below rely on.
		tabContainer.addView(view);

		if (pageCount <= 5) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			lp.width = 0;
			lp.weight = 1;
			view.setLayoutParams(lp);
		} else {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.leftMargin = 60;
			lp.rightMargin = 60;
			view.setLayoutParams(lp);
		}
	}

	public void setCurrentItem(int position) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		viewPager.setCurrentItem(position);

		// Tabs are matched to pages by child index, so tab i must stand for page i, as refreshTabs
		// builds them.
		int tabCount = tabContainer.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			RelativeLayout child = (RelativeLayout) tabContainer.getChildAt(i);

			TextView selectedBg = (TextView) child.findViewById(R.id.type_bg);
			// Only the tab at position is selected and shows its type_bg view. The other tabs hide
			// it with INVISIBLE, so they keep its space.
			boolean isSelected = (i == position);
			child.setSelected(isSelected);

			if (isSelected) {
				scrollToTab(position);
				selectedBg.setVisibility(View.VISIBLE);
			} else {
				selectedBg.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void scrollToTab(final int position) {
		final View tabView = tabContainer.getChildAt(position);

		// Removing the earlier runnable means only the latest selection scrolls.
		if (scrollRunnable != null) {
			HomePageIndicator.this.removeCallbacks(scrollRunnable);
		}

		scrollRunnable = new Runnable() {

			@Override
			public void run() {
				// Centres the tab. A tab at left 800 and width 200 in an indicator 1080 wide gives
				// 800 - (1080 - 200) / 2 = 360, and smoothScrollTo clamps the result to the
				// scrollable range. The runnable is posted so that it runs after layout, when
				// getLeft and getWidth hold measured values.
				int scrollPos = tabView.getLeft()
						- (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				scrollRunnable = null;
			}
		};

		post(scrollRunnable);
	}

	public void setMyOnPageChangeListener(PageListener viewPager) {
		pageListener = viewPager;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Page events are forwarded because this view takes the pager's only listener slot; with
		// no PageListener set they are dropped.
		if (pageListener != null) {
			pageListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The tabs are updated before the outside listener hears of the selection.
		setCurrentItem(position);
		if (pageListener != null) {
			pageListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageListener != null) {
			pageListener.onPageScrollStateChanged(state);
		}
	}

	public interface PageListener {

		public void onPageScrollStateChanged(int state);

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels);

		public void onPageSelected(int position);
	}
}
