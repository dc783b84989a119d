/*
 * Hosts authentication pages in a ViewPager whose set of pages depends on the user's role.
 * AyiAuthFragment is always the first page. Role 1 adds AuthServiceTeacherFragment and shows the
 * tab indicator. Roles 2 and 4 show a single page without the indicator, and role 4 also passes
 * the KEY_ASSIST_USER_ID extra to the first fragment. The title's option text, when visible,
 * resets AuthManager and opens a peer chat.
 */
package com.android.airayi.ui.mine.auth;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.airayi.R;
import com.android.airayi.api.AuthManager;
import com.android.airayi.api.UserSession;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.CustomIndicator;
import com.android.airayi.ui.view.FragmentTabAdapter;
import com.android.airayi.ui.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

public class MineAuthActivity extends BaseActivity{
	private ViewPager pager;
	private FragmentTabAdapter pagerAdapter = null;
	private List<Fragment> fragments;
	private TitleLayout titleLayout;
	private CustomIndicator indicator;
	/**
	 * Tab labels for the two possible pages. For roles other than 1, only the first page exists.
	 */
	private String[] titles = new String[]{"阿姨", "公司"};
	private AyiAuthFragment assistFragment;
	private AuthServiceTeacherFragment ownFragment;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.mine_auth);

		// Both fragments are created up front, but ownFragment joins the pager only for role 1.
		assistFragment = new AyiAuthFragment();
		ownFragment = new AuthServiceTeacherFragment();

		initViews();

	}

	private void initViews() {
		titleLayout = (TitleLayout)findViewById(R.id.title_layout);
		titleLayout.getOptionTextView().setVisibility(View.GONE);
		titleLayout.getOptionTextView().setText("辅助认证");

		titleLayout.getOptionTextView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AuthManager.getInstance().reset();
				// AuthManager is reset before the chat opens with the service teacher id and an
				// empty first argument.
				UserSession.getInstance().openPeerChat(MineAuthActivity.this, "", UserSession.getInstance().getServiceTeacherId());
			}
		});

		pager = (ViewPager) get(R.id.auth_pager);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		indicator = (CustomIndicator) get(R.id.auth_indicator);

		fragments = new ArrayList<Fragment>();
		fragments.add(assistFragment);
		// Any role other than 1, 2 or 4 keeps the layout's title and indicator state and still
		// gets the single first page.
		if(UserSession.getInstance().getRole() == 1){
			titleLayout.getTitleTextView().setText("我的认证");
			indicator.setVisibility(View.VISIBLE);
			fragments.add(ownFragment);
		}else if(UserSession.getInstance().getRole() == 2){
			titleLayout.getTitleTextView().setText("认证管理");
			indicator.setVisibility(View.GONE);
		}else if(UserSession.getInstance().getRole() == 4){
			titleLayout.getTitleTextView().setText("辅助认证");
			indicator.setVisibility(View.GONE);
			// Defaults to 0 when the extra is missing. The fragment gets the id before the pager
			// is built, so it is set before the page is shown.
			long userId = getIntent().getLongExtra("KEY_ASSIST_USER_ID", 0);
			assistFragment.setUserId(userId);
			if(assistFragment.hasUserId()){
				titleLayout.getOptionTextView().setVisibility(View.GONE);
			}
		}
		pagerAdapter = new FragmentTabAdapter(
				MineAuthActivity.this, fragments, titles);
		pager.setAdapter(pagerAdapter);
		// The indicator is bound only after the adapter is set, so it sees the final page count.
		indicator.setViewPager(pager);
		pagerAdapter.notifyDataSetChanged();
		pager.getCurrentItem();

	}

	@Override
	public void processResult(Message paramMessage) {

	}

}
