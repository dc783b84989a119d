/*
 * Titled list screen for offline courses. It keeps a city code that comes from a location fix or
 * from a fixed fallback. processResult uses the same paging scheme as the activity list: loadMode
 * 1 replaces the rows, loadMode 2 appends them, and pageIndex moves forward after each non-empty
 * page.
 */
package com.android.airayi.ui.homepage;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.android.airayi.R;
import com.android.airayi.bean.json.HomePageBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.ui.base.LocationBaseActivity;
import com.android.airayi.ui.homepage.adapter.HomePageAdapter;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.android.airayi.ui.view.TitleLayout;

import java.util.List;

public class HPBelowlineCourseActivity extends LocationBaseActivity
	implements View.OnClickListener {
	private TitleLayout titleLayout;
	private AYRefreshLayout refreshLayout;
	private ListView listView;
	private HomePageAdapter courseAdapter;
	private List<HomePageBean> courseList;
	//定位使用
	private TextView cityText;

	/**
	 * This fallback is also restored when location is denied or returns null.
	 */
	private int cityCode = 510100;//城市代码
	private int pageIndex = 1;
	// 1: refresh first page, 2: load more
	private int loadMode = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hp_belowlinecourse_list);
		initViews();

	}

	private void initViews(){
		titleLayout = get(R.id.title_layout);
		titleLayout.setTitleText("线下课程");
	}

	@Override
	public void processResult(Message msg) {
		if (msg.what != RequestCodeG.HOME_PAGE) {
			return;
		}
		ApiResult apiResult = (ApiResult)msg.obj;
		if (apiResult.isSuccess()) {
			List<HomePageBean> tempList = (List<HomePageBean>)apiResult.data;
			// The page counter moves forward only when rows came back, so an empty page does not
			// skip ahead.
			if (tempList.size() != 0) {
				pageIndex++;
			}
			if (loadMode == 1) {
				courseList.clear();
				courseList.addAll(tempList);
				courseAdapter.notifyDataSetChanged();
				refreshLayout.finishRefresh(true);
				if (courseList.size() != 0) {
					listView.setSelection(0);
				}
			}
			if (loadMode == 2) {
				courseList.addAll(tempList);
				courseAdapter.notifyDataSetChanged();
				refreshLayout.finishLoadMore();
				// An empty page switches the footer to the no-more-data state.
				if (tempList == null || tempList.size() == 0) {
					refreshLayout.finishLoadMoreWithNoMoreData();
				}
			}
		} else {
			//刷新失败
			if (loadMode == 1) {
				refreshLayout.finishRefresh(false);
			} else if (loadMode == 2) {
				refreshLayout.finishLoadMore(0);
			}
			showToast(apiResult.message);
		}
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	protected void onLocationDenied() {
		cityCode = 510100;
		cityText.setText("四川省-成都市");
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			String province = location.getProvince();//省份
			String city = location.getCity();//城市
			province = TextUtils.isEmpty(province) ? "" : province;
			city = TextUtils.isEmpty(city) ? "" : city;

			cityText.setText(province + "-" + city);
			String cityStr = location.getAdCode();
			// The full adCode is parsed as it is, with no trimming. Location stops only after the
			// code has been read.
			cityCode = Integer.parseInt(cityStr);

			stopLocation();
		} else {
			cityCode = 510100;
			cityText.setText("四川省-成都市");
		}
	}
}
