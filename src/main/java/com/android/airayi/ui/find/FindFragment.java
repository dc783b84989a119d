/*
 * Shows the find tab: a title with no back button, three image tiles that open the calendar, daily
 * task and payment screens, and a badge for uncompleted items. Each tile first checks the shared
 * UserSession and sends the user to login instead when not logged in. The badge count can be set
 * before or after the views exist.
 */
package com.android.airayi.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.UserSession;
import com.android.airayi.ui.base.BaseFragment;

public class FindFragment extends BaseFragment implements View.OnClickListener {

	private ImageView  backView;
	private TextView titleView;
	private ImageView calendarLayout;
	private ImageView taskLayout;
	private ImageView payLayout;
	private UserSession loginManager;
	private View uncompletedView;
	/**
	 * Kept so that a count set before onActivityCreated is applied once the badge view has been
	 * found.
	 */
	private int uncompletedCount;
	
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.find_main, container, false);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		loginManager = UserSession.getInstance();
		// Views are looked up here, after onCreateView has returned the inflated find_main layout.
		backView = (ImageView) findView(R.id.txt_return);
		backView.setVisibility(View.GONE);
		titleView = (TextView) findView(R.id.text_title_content);
		titleView.setText(getString(R.string.tab_find));
		calendarLayout = (ImageView) findView(R.id.calander_layout);
		taskLayout = (ImageView) findView(R.id.task_layout);
		payLayout = (ImageView) findView(R.id.pay_layout);
		uncompletedView = findView(R.id.manage_calendar_uncompleted);
		uncompletedView.setVisibility(uncompletedCount > 0 ? View.VISIBLE : View.INVISIBLE);
		calendarLayout.setOnClickListener(this);
		taskLayout.setOnClickListener(this);
		payLayout.setOnClickListener(this);
	}

	/**
	 * Stores the count and updates the badge only if the view exists yet; a count of zero or below
	 * hides it with INVISIBLE, so it keeps its space.
	 */
	public void setUncompletedCount(int count) {
		uncompletedCount = count;
		if (uncompletedView != null) {
			uncompletedView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// All three tiles share the same login gate; for example, tapping the task tile while
		// logged out calls goLogin and TaskActivity is not opened.
		switch (v.getId()) {
			case R.id.calander_layout:
				if (loginManager.isLoggedIn()) {
					startActivity(new Intent(getActivity(), ManageCalendarActivity.class));
				} else {
					loginManager.goLogin(getActivity());
				}
				break;
			case R.id.task_layout://每日任务
				if (loginManager.isLoggedIn()) {
					startActivity(new Intent(getActivity(), TaskActivity.class));
				} else {
					loginManager.goLogin(getActivity());
				}
				break;
			case R.id.pay_layout:
				if (loginManager.isLoggedIn()) {
					startActivity(new Intent(getActivity(), FindPayActivity.class));
				} else {
					loginManager.goLogin(getActivity());
				}
				break;
		}
	}

	@Override
	public void processResult(Message msg) {

	}

}
