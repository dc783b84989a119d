/*
 * Shows the child tags of the tag passed in the intent as swipeable pages, one TagListFragment per
 * child tag, opening at the page given by the intent position. The adapter and indicator read the
 * same fragments and sunTags lists in the same order, so fragment i is titled by child tag i. The
 * page-change callbacks and processResult are empty, so the screen sends no requests of its own.
 */
package com.android.airayi.ui.homepage;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.bean.json.TagBean;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.CustomIndicator;

import java.util.ArrayList;
import java.util.List;

public class HPSecondListActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	private ImageView backButton;
	private TextView titleText;

	private ViewPager pager;
	private CustomIndicator indicator;
	private TagPagerAdapter pagerAdapter;

	private List<TagBean> sunTags = new ArrayList<TagBean>();

	private TagBean tag;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private int startPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hp_second_list);

		// The tag extra is required: onCreate and initViews read it without a null check.
		tag = (TagBean) getIntent().getSerializableExtra("intent_key_tag");
		startPosition = getIntent().getIntExtra("intent_key_position", 0);

		// A null or empty child list leaves sunTags empty, which gives a pager with no pages.
		if (tag.getSunTags() != null && tag.getSunTags().size() != 0) {
			sunTags.clear();
			sunTags.addAll(tag.getSunTags());
		}

		initViews();
		initPager();
	}

	private void initViews() {
		backButton = get(R.id.txt_return);
		backButton.setOnClickListener(mExitListener);

		titleText = get(R.id.text_title_content);
		// Apply type 7 gets a fixed title; every other type uses the tag's own text.
		if (tag.getApplyType() == 7) {
			titleText.setText("订单");
		} else {
			titleText.setText(tag.getContent());
		}

		pager = get(R.id.second_list_pager);
		indicator = get(R.id.second_list_indicator);
	}

	private void initPager() {
		fragments.clear();
		if (sunTags != null && sunTags.size() != 0) {
			for (int i = 0; i < sunTags.size(); i++) {
				TagBean sunTag = sunTags.get(i);
				TagListFragment fragment = new TagListFragment();
				Bundle b = new Bundle();
				// Each page receives both its own child tag and the parent tag.
				b.putSerializable("intent_key_second_tag", sunTag);
				b.putSerializable("intent_key_tag", tag);
				fragment.setArguments(b);
				fragments.add(fragment);
			}
		}

		pagerAdapter = new TagPagerAdapter();
		pager.setAdapter(pagerAdapter);
		indicator.setViewPager(pager);
		pagerAdapter.notifyDataSetChanged();
		pager.getCurrentItem();
		pager.addOnPageChangeListener(this);
		// Set last, once the pages exist. ViewPager clamps a start position past the last page to
		// the last page.
		pager.setCurrentItem(startPosition);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	public void processResult(Message msg) {

	}

	public class TagPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Both maps are keyed by a fragment's hashCode and hold a title; getItemPosition compares
		 * them.
		 */
		private SparseArray<String> titles = new SparseArray<String>();
		private SparseArray<String> savedTitles = new SparseArray<String>();

		public TagPagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public long getItemId(int position) {
			// The id is the fragment's hashCode. FragmentPagerAdapter uses the id to tag the
			// fragment it keeps, so the id follows the fragment instance rather than its position.
			Fragment f = fragments.get(position);
			return f.hashCode();

		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// A fragment with no entry in savedTitles is reported as removed. One found in titles
			// is kept only when both titles match, and one missing from titles is kept.
			int hashCode = object.hashCode();
			String title = savedTitles.get(hashCode);
			if (title == null) {
				return POSITION_NONE;
			}

			int len = titles.size();
			for (int i = 0; i < len; i++) {
				int hash = titles.keyAt(i);
				if (hash == hashCode) {
					String savedTitle = titles.get(hash);
					if (title.equals(savedTitle)) {
						return POSITION_UNCHANGED;
					} else {
						return POSITION_NONE;
					}
				}
			}
			return POSITION_UNCHANGED;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			int len = sunTags.size();
			// The position is wrapped by the number of child tags, so position 5 with 3 tags reads
			// tag 2.
			return sunTags.get(position % len).getContent();
		}
	}
}
