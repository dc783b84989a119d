/*
 * Shows two tabbed pages of SecondListFragment for the tag passed in the intent, one page for each
 * entry in titles. Each fragment receives the same tag plus its own index, and that index is what
 * tells the two pages apart. The adapter is set on the pager before CustomIndicator is bound to
 * it.
 */
package com.android.airayi.ui.homepage;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.android.airayi.R;
import com.android.airayi.bean.json.TagBean;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.CustomIndicator;
import com.android.airayi.ui.view.FragmentTabAdapter;
import com.android.airayi.ui.view.TitleLayout;

import java.util.ArrayList;

public class HPEnterCourseActivity extends BaseActivity {

	private TagBean tag;

	private TitleLayout titleLayout;
	private CustomIndicator indicator;
	private ViewPager coursePager;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private String[] titles = new String[] { "必修课", "转播课" };
	private FragmentTabAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hp_entercourse_list);

		tag = (TagBean) getIntent().getSerializableExtra("intent_key_tag");

		titleLayout = get(R.id.title_layout);
		titleLayout.setTitleText("企业课程");
		indicator = get(R.id.enter_course_indicator);
		coursePager = get(R.id.course_pager);
		for (int i = 0; i < titles.length; i++) {
			SecondListFragment f = new SecondListFragment();
			Bundle b = new Bundle();
			b.putSerializable("intent_key_tag", tag);
			// The index follows the titles array order, so page 0 gets the first title and page 1
			// the second.
			b.putSerializable("intent_key_position", i);
			f.setArguments(b);
			fragments.add(f);
		}

		pagerAdapter = new FragmentTabAdapter(HPEnterCourseActivity.this, fragments, titles);
		coursePager.setAdapter(pagerAdapter);
		indicator.setViewPager(coursePager);
	}

	@Override
	public void processResult(Message msg) {

	}
}
