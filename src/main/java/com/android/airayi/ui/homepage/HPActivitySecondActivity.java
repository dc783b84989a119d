/*
 * Shows a paged list of home-page entries for the TagBean passed in the intent. A tag with apply
 * type 34 also shows a city selector and starts location; its requests wait until cityCode is
 * non-zero, which comes from a location fix or from the popup picker. Other tags skip location and
 * load through searchPaged on an automatic refresh. Refresh and load-more set loadMode and
 * pageIndex before calling requestData. processResult then replaces or appends rows and moves
 * pageIndex forward when a page is not empty. Tapping a row opens the detail web view with that
 * entry's id.
 */
package com.android.airayi.ui.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.android.airayi.R;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.bean.json.AreaBean;
import com.android.airayi.bean.json.HomePageBean;
import com.android.airayi.bean.json.TagBean;
import com.android.airayi.database.AreaLoader;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.LocationBaseActivity;
import com.android.airayi.ui.homepage.adapter.ActivityAdapter;
import com.android.airayi.ui.homepage.adapter.AreaListAdapter;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.android.airayi.ui.view.TitleLayout;
import com.android.airayi.util.UiUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class HPActivitySecondActivity extends LocationBaseActivity
	implements View.OnClickListener {
	private TitleLayout titleLayout;
	private AYRefreshLayout refreshLayout;
	private ListView listView;
	private ActivityAdapter activityAdapter;
	private List<HomePageBean> activityList;

	private LinearLayout selectCityLayout;//选择城市布局
	private TextView belowLineView;//选择城市前分割线
	private TextView cityText;
	private TextView clickText;
	private ImageView clickImage;
	/**
	 * Stays 0 until a location fix or a city pick sets it; while it is 0, requestData sends
	 * nothing for type 34.
	 */
	private int cityCode;

	private TagBean tag;
	private ContentApi activityRequest;
	/**
	 * The next page to request. Refresh and a city pick reset it to 1, and processResult adds one
	 * after each non-empty page. For example, a refresh that returns ten items sets it to 2, so
	 * the next load-more asks for page 2.
	 */
	private int pageIndex = 1;
	// 1: refresh first page, 2: load more
	private int loadMode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hp_activity_second_list);
		// The code reads tag without a null check, so this extra must be present.
		tag = (TagBean)getIntent().getSerializableExtra("intent_key_tag");
		activityRequest = new ContentApi(mUiHandler);
		initViews();
		initListeners();
		// Location starts only for type 34, whose first request waits for a city. Other tags ask
		// for data through the refresh that initViews starts.
		if (tag.getApplyType() == 34) {
			startLocation();
			// cityCode is still 0 here, so this call disables refresh and marks the list as having
			// no more data until a location fix or a city pick turns them back on.
			requestData();
		}
	}

	private void requestData(){
		//活动有不同api
		if (tag.getApplyType() == 34){
			//定位成功才能刷新
			if (cityCode == 0) {
				refreshLayout.setEnableRefresh(false);
				refreshLayout.finishLoadMoreWithNoMoreData();
				return;
			}
			activityRequest.fetchPagedTwo(tag.getResource(), pageIndex, cityCode);
		} else {
			activityRequest.searchPaged(pageIndex, tag.getResource(),
				tag.getId());
		}
	}

	private void initViews() {
		titleLayout = get(R.id.title_layout);
		titleLayout.setTitleText(tag.getContent());
		selectCityLayout = get(R.id.select_city_layout);
		cityText = get(R.id.activity_city);
		clickText = get(R.id.activity_click);
		clickImage = get(R.id.activity_click_img);
		cityText.setText("正在定位...");

		belowLineView = get(R.id.belowline_line);

		listView = get(R.id.list);
		activityList = new ArrayList<>();
		activityAdapter = new ActivityAdapter(this, activityList, 0);
		listView.setAdapter(activityAdapter);
		refreshLayout = get(R.id.refreshLayout);

		selectCityLayout.setOnClickListener(this);

		// Only type 34 shows the city selector and its divider. The divider is also the anchor for
		// the picker popup.
		if (tag.getApplyType() == 34) {
			selectCityLayout.setVisibility(View.VISIBLE);
			belowLineView.setVisibility(View.VISIBLE);
		} else {
			selectCityLayout.setVisibility(View.GONE);
			belowLineView.setVisibility(View.GONE);
		}
		if (tag.getApplyType() != 34) {
			// For other tags, autoRefresh drives the first request through the refresh listener
			// that initListeners registers.
			refreshLayout.autoRefresh();
		}
	}

	private void initListeners() {
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// Load-more is enabled again because an earlier page may have set the no-more-data
				// state.
				refreshLayout.setEnableLoadMore(true);
				pageIndex = 1;
				loadMode = 1;
				requestData();
			}
		});

		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
				// pageIndex is left as it is; it already points past the last non-empty page.
				loadMode = 2;
				requestData();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int
				position, long id) {
				// The position indexes activityList directly, because no header rows are added to
				// this ListView.
				HomePageBean homePageBean = activityList.get(position);
				Intent intent = new Intent(HPActivitySecondActivity.this,
					ActivityDetailWebviewActivity.class);
				intent.putExtra("intent_activity_id_key", homePageBean
					.getId());
				startActivity(intent);
			}
		});
	}

	AreaBean selectedProvince;// 选中的省
	AreaBean selectedCity;// 选中的城市

	/**
	 * Opens a popup with a province list and a city list from AreaLoader. It starts with the first
	 * province and the cities for the fixed id 110000. Tapping a province reloads the city list.
	 * Tapping a city sets cityCode, refreshes from page 1 and closes the popup.
	 */
	private void showCityPicker() {
		clickText.setTextColor(getResources().getColor(R.color.theme_color));
		clickImage.setImageResource(R.drawable.course_close_ic);

		final ArrayList<AreaBean> provinces = AreaLoader.getProvinces(this);
		final ArrayList<AreaBean> cities = AreaLoader.getCities(this, 110000);

		// Both lists must be non-empty here, because the first item of each is marked selected.
		selectedProvince = provinces.get(0);
		selectedCity = cities.get(0);
		selectedProvince.setSelected(true);
		selectedCity.setSelected(true);

		View view = getLayoutInflater().inflate(R.layout.hp_select_city, null);
		final ListView listViewProvinces = (ListView) view.findViewById(R.id.province_listview);
		final ListView listViewCities = (ListView) view.findViewById(R.id.city_listview);
		final AreaListAdapter listAdapterCity = new AreaListAdapter(HPActivitySecondActivity.this, provinces);
		final AreaListAdapter listAdapterCities = new AreaListAdapter(HPActivitySecondActivity.this, cities);
		listViewProvinces.setAdapter(listAdapterCity);
		listViewCities.setAdapter(listAdapterCities);

		listAdapterCity.notifyDataSetChanged();

		// Focusable and outside-touchable settings let a tap outside the popup dismiss it, which
		// runs the dismiss listener below.
		final PopupWindow popupWindow = new PopupWindow(view, AppState.screenWidth,
			LinearLayout.LayoutParams.WRAP_CONTENT);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.showAsDropDown(belowLineView);

		listViewProvinces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int
				position, long id) {
				// Only one province carries the selected flag. cities is refilled in place because
				// listAdapterCities was built over this same list.
				selectedProvince.setSelected(false);
				selectedProvince = provinces.get(position);
				selectedProvince.setSelected(true);
				cities.clear();
				cities.addAll(AreaLoader.getCities(HPActivitySecondActivity
					.this,
					selectedProvince.getId()));
				// The first city of the new province is highlighted, but cityCode changes only
				// when a city is tapped.
				selectedCity = cities.get(0);
				selectedCity.setSelected(true);
				listAdapterCities.notifyDataSetChanged();
				listAdapterCity.notifyDataSetChanged();
			}
		});

		listViewCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int
				position, long id) {
				selectedCity.setSelected(false);
				selectedCity = cities.get(position);
				selectedCity.setSelected(true);
				// Refresh is enabled again because requestData may have turned it off while
				// cityCode was 0. autoRefresh then loads page 1 for this city.
				cityCode = selectedCity.getId();
				cityText.setText(selectedProvince.getName() + "-" +
					selectedCity.getName());
				pageIndex = 1;
				loadMode = 1;
				refreshLayout.setEnableRefresh(true);
				refreshLayout.autoRefresh();
				popupWindow.dismiss();
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				clickText.setTextColor(getResources().getColor(R.color.black_9));
				clickImage.setImageResource(R.drawable.course_open_ic);
				// Clears the flags on the current picks; the next showCityPicker reloads both
				// lists and marks the first items again.
				selectedProvince.setSelected(false);
				selectedCity.setSelected(false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.select_city_layout:
				showCityPicker();
				break;
		}
	}

	@Override
	public void processResult(Message msg) {
		if (msg.what != RequestCodeG.HOME_PAGE) {
			return;
		}
		ApiResult apiResult = (ApiResult)msg.obj;
		if (apiResult.isSuccess()) {
			List<HomePageBean> tempList = (List<HomePageBean>)apiResult.data;
			// pageIndex moves forward only on a non-empty page, so an empty page makes the next
			// load-more ask for the same page again.
			if (tempList.size() != 0) {
				pageIndex++;
			}
			if (loadMode == 1) {
				activityList.clear();
				activityList.addAll(tempList);
				activityAdapter.notifyDataSetChanged();
				refreshLayout.finishRefresh(true);
				if (activityList.size() != 0) {
					listView.setSelection(0);
				}
			}
			if (loadMode == 2) {
				activityList.addAll(tempList);
				activityAdapter.notifyDataSetChanged();
				refreshLayout.finishLoadMore();
				// An empty page ends paging by showing the no-more-data state.
				if (tempList == null || tempList.size() == 0) {
					refreshLayout.finishLoadMoreWithNoMoreData();
				}
			}
		} else {
			if (loadMode == 1) {
				refreshLayout.finishRefresh(false);
			} else if (loadMode == 2) {
				// On failure the load-more indicator is ended with no delay.
				refreshLayout.finishLoadMore(0);
			}
			showToast(apiResult.message);
		}
	}

	@Override
	protected void onLocationDenied() {
		cityText.setText("正在定位...");
		UiUtils.showToastMessage(this, getResources().getDimensionPixelSize(R
			.dimen.activity_locationerror_toastposition), "定位失败，请手动选择",
			true);
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			String province = location.getProvince();//省份
			String city = location.getCity();//城市
			// Missing names become empty strings so that the check below treats null and empty the
			// same way.
			province = TextUtils.isEmpty(province) ? "" : province;
			city = TextUtils.isEmpty(city) ? "" : city;

			// Location stops after the first callback whether or not it gave usable names, so a
			// failed fix leaves only the manual picker.
			stopLocation();
			if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
				cityText.setText(province + "-" + city);
				String adCode = location.getAdCode();
				// Keeps the first four characters of the adCode and appends "00". For example,
				// "123456" becomes "123400", which is then parsed to 123400.
				String areaStr = adCode.substring(0, 4) + "00";
				cityCode = Integer.parseInt(areaStr);
				// Both gestures are enabled again, since requestData turned them off while
				// cityCode was 0, and the first page is then requested.
				refreshLayout.setEnableLoadMore(true);
				refreshLayout.setEnableRefresh(true);
				requestData();
			} else {
				cityText.setText("正在定位...");
				UiUtils.showToastMessage(this, getResources()
					.getDimensionPixelSize(R.dimen
						.activity_locationerror_toastposition), "定位失败，请手动选择", true);
			}
		} else {
			cityText.setText("正在定位...");
			UiUtils.showToastMessage(this, getResources()
				.getDimensionPixelSize(R.dimen
					.activity_locationerror_toastposition), "定位失败，请手动选择", true);
		}
	}
}
