/*
 * Collects the inputs for one kind of order and submits them through the host activity's
 * presenter. The inputs are a salary, a city and address picked on a separate screen, selectable
 * requirement tags and free text. Tags are requested when the activity is created and arrive in
 * processResult, which refills the list the tag adapter wraps and redraws the view. The picked
 * address comes back through onActivityResult under request code 1. submit checks the input, shows
 * a wait dialog and sends the order, and the ORDER_CREATE reply hides the dialog and finishes the
 * host activity.
 */
package com.android.airayi.ui.release;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.message.RequestCodeI;
import com.android.airayi.bean.json.OrderRequireTagBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseFragment;
import com.android.airayi.ui.tagview.FlowLayout;
import com.android.airayi.ui.tagview.TagAdapter;
import com.android.airayi.ui.tagview.TagFlowLayout;
import com.android.airayi.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ReleaseGrowFragment extends BaseFragment implements View.OnClickListener {
	private ReleaseOrderActivity activity;
	private LinearLayout cityLayout;
	private EditText salaryText;
	private TextView cityText;
	private EditText otherRequireText;
	private TagFlowLayout requireLayout;
	/**
	 * Both are set only from the address screen's result. If either is non-empty, the city line
	 * switches from the prompt to city followed by address.
	 */
	private String city, address;
	private int cityCode;
	/**
	 * The tag adapter holds this list by reference, so it is refilled in place rather than
	 * reassigned.
	 */
	private List<OrderRequireTagBean> requireList;
	/**
	 * Holds the ids of the currently selected tags and is rebuilt on every selection change.
	 */
	private List<Integer> requireIdList;
	private TagAdapter<OrderRequireTagBean> adapter;
	private Integer[] requireIds;
	/**
	 * Zero means no salary has been submitted yet. It is set only after submit's checks pass.
	 */
	private int salary = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.release_grow, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a ReleaseOrderActivity, because its presenter serves both the tag fetch
		// and order creation. initViews has to run before refreshView, which uses the adapter it
		// creates.
		activity = (ReleaseOrderActivity) getActivity();
		activity.orderPresenter.fetchServiceTags(5);
		initViews();
		refreshView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initViews() {
		cityLayout = (LinearLayout) findView(R.id.con_city_layout);
		salaryText = (EditText) findView(R.id.con_salary_text);
		cityText = (TextView) findView(R.id.con_city_text);
		requireLayout = (TagFlowLayout) findView(R.id.con_require);
		otherRequireText = (EditText) findView(R.id.con_other_require);

		cityLayout.setOnClickListener(this);

		requireList = new ArrayList<OrderRequireTagBean>();
		requireIdList = new ArrayList<Integer>();

		adapter = new TagAdapter<OrderRequireTagBean>(requireList) {

			@Override
			public View getView(FlowLayout parent, int position, OrderRequireTagBean t) {
				TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.release_order_require_item,
						requireLayout, false);
				tv.setText(t.getContent());
				return tv;
			}
		};

		requireLayout.setAdapter(adapter);

		// Returning false lets the EditText still handle the touch itself. The listener only
		// brings back the cursor that other actions hide.
		salaryText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				salaryText.setCursorVisible(true);
				return false;
			}
		});
	}

	public void refreshView() {
		// Writes a submitted salary back into the field. For example, after 3000 was submitted, a
		// later tag refresh puts "3000" back.
		if (salary != 0) {
			salaryText.setText(salary + "");
		}
		if (TextUtils.isEmpty(city) && TextUtils.isEmpty(address)) {
			cityText.setText("填写订单所在地");
			cityText.setTextColor(getResources().getColor(R.color.order_create_null_textcolor));
		} else {
			cityText.setText(city + address);
			cityText.setTextColor(getResources().getColor(R.color.black_3));
		}

		// Redraws the tags from requireList, which processResult refills before calling here.
		adapter.notifyDataChanged();

		// A new listener is set on every refresh and replaces the previous one. Selected positions
		// are mapped to tag ids, so positions {0, 2} over tags with ids 7, 8 and 9 give [7, 9].
		requireLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {

			@Override
			public void onSelect(Set<Integer> selectPosSet) {
				requireIdList.clear();
				for (Integer pos : selectPosSet) {
					requireIdList.add(requireList.get(pos).getId());
				}
				salaryText.setCursorVisible(false);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.con_city_layout:
			Intent intent = new Intent(getActivity(), AddressEditActivity.class);
			// Passes the current values so the address screen starts from them. Request code 1 is
			// the one onActivityResult matches.
			intent.putExtra("intent_key_address", address);
			intent.putExtra("intent_key_city", city);
			intent.putExtra("intent_key_city_code", cityCode);
			intent.putExtra("intent_key_title_string_res", R.string.address_title_order);
			startActivityForResult(intent, 1);
			salaryText.setCursorVisible(false);
			hideKeyboard();
			break;

		}
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(salaryText.getWindowToken(), 0);

	}

	public void submit() {
		// Address and tags are optional. Empty text, a salary that parses to zero (such as "0" or
		// "00") or no city shows a toast and sends nothing, while " 3000 " is trimmed and accepted
		// as 3000.
		if (TextUtils.isEmpty(salaryText.getText().toString().trim())
				|| Integer.parseInt(salaryText.getText().toString().trim()) == 0 || TextUtils.isEmpty(city)) {
			ToastUtils.showCenterToast(getActivity(), "请输入完必填信息");
			return;
		}
		salary = Integer.parseInt(salaryText.getText().toString().trim());
		showWaitProgressDialog();
		if (requireIdList != null && requireIdList.size() != 0) {
			// With no tags selected, an empty array is sent instead.
			requireIds = requireIdList.toArray(new Integer[requireIdList.size()]);
		} else {
			requireIds = new Integer[0];
		}

		activity.orderPresenter.createHousekeeperOrder(city, address, cityCode, salary, requireIds,
				otherRequireText.getText().toString().trim());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data keeps the earlier address unchanged.
		if (resultCode != Activity.RESULT_OK || data == null)
			return;
		switch (requestCode) {
		case 1:
			city = data.getStringExtra("intent_key_city");
			cityCode = data.getIntExtra("intent_key_city_code", 0);
			address = data.getStringExtra("intent_key_address");
			refreshView();
			break;
		}
	}

	@Override
	public void processResult(Message msg) {
		int requestCode = msg.what;
		ApiResult result = (ApiResult) msg.obj;
		if (requestCode == RequestCodeI.ORDER_CREATE) {
			// Closes the wait dialog opened by submit before the host activity is finished.
			hideProgressDialog();
			showToast(result.message);
			getActivity().finish();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(otherRequireText.getWindowToken(), 0);
		} else if (requestCode == RequestCodeI.SERVICE_TAGS) {
			// Cleared and refilled rather than reassigned so the adapter keeps seeing the same
			// list. result.data is cast to a list of OrderRequireTagBean.
			requireList.clear();
			requireList.addAll((List<OrderRequireTagBean>) result.data);
			refreshView();
		}
		// Runs for every message, so the salary cursor stays hidden until the field is touched
		// again.
		salaryText.setCursorVisible(false);
	}

}
