/*
 * Builds the form for one order type from a salary field, an address picked through
 * AddressEditActivity, requirement tags and extra notes, then sends it as a month-child-training
 * order. onActivityCreated asks the presenter for tags, and their SERVICE_TAGS reply fills the
 * adapter's list and redraws it. The address screen's result under request code 1 updates the
 * city, city code and address. submit checks the fields and calls the presenter, and the
 * ORDER_CREATE reply closes the dialog and ends the host activity.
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

public class ReleaseLiliFragment extends BaseFragment implements View.OnClickListener {
	private ReleaseOrderActivity activity;
	private LinearLayout cityLayout;
	private EditText salaryText;
	private TextView cityText;
	private EditText otherRequireText;
	private TagFlowLayout requireLayout;
	/**
	 * Filled only by the address screen's result. The city line shows the prompt while both are
	 * empty and their concatenation otherwise.
	 */
	private String city, address;
	/**
	 * Shared with the adapter by reference, so processResult must change its contents rather than
	 * replace it.
	 */
	private List<OrderRequireTagBean> requireList;
	/**
	 * Mirrors the current tag selection as tag ids.
	 */
	private List<Integer> requireIdList;
	private TagAdapter<OrderRequireTagBean> adapter;
	private Integer[] requireIds;
	private int cityCode;
	/**
	 * Stays 0 until a submit passes validation, and refreshView writes it back only when non-zero.
	 */
	private int salary = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.release_lili, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// ReleaseOrderActivity supplies the presenter used for tags and order creation. initViews
		// must precede refreshView, since refreshView calls into the adapter built there.
		activity = (ReleaseOrderActivity) getActivity();
		activity.orderPresenter.fetchServiceTags(3);
		initViews();
		refreshView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initViews() {
		cityLayout = (LinearLayout) findView(R.id.lili_city_layout);
		salaryText = (EditText) findView(R.id.lili_salary_text);
		cityText = (TextView) findView(R.id.lili_city_text);
		requireLayout = (TagFlowLayout) findView(R.id.lili_require);
		otherRequireText = (EditText) findView(R.id.lili_other_require);
		// The salary cursor starts hidden and appears only when the field is touched.
		salaryText.setCursorVisible(false);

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

		// Returning false keeps the EditText's normal touch handling and just re-shows the cursor.
		salaryText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				salaryText.setCursorVisible(true);
				return false;
			}
		});
	}

	public void refreshView() {
		// Restores a submitted salary. After submitting 4500, any later refresh sets the field to
		// "4500".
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

		// Makes the tag view rebuild from requireList after processResult refills it.
		adapter.notifyDataChanged();

		// Each refresh installs a fresh listener. Each callback clears the id list and maps
		// positions to ids, so positions {1} over tags with ids 4 and 6 gives [6].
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
		case R.id.lili_city_layout:
			Intent intent = new Intent(getActivity(), AddressEditActivity.class);
			// The current address values seed the editing screen. Request code 1 ties its result
			// to onActivityResult.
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
		// Rejects empty salary text, a salary equal to zero or a missing city with a toast, and
		// the address may stay empty. For example, "  2000" is trimmed and accepted as 2000.
		if (TextUtils.isEmpty(salaryText.getText().toString().trim())
				|| Integer.parseInt(salaryText.getText().toString().trim()) == 0 || TextUtils.isEmpty(city)) {
			ToastUtils.showCenterToast(getActivity(), "请输入完必填信息");
			return;
		}
		salary = Integer.parseInt(salaryText.getText().toString().trim());
		showWaitProgressDialog();
		if (requireIdList != null && requireIdList.size() != 0) {
			// No selection is sent as a zero-length array.
			requireIds = requireIdList.toArray(new Integer[requireIdList.size()]);
		} else {
			requireIds = new Integer[0];
		}

		activity.orderPresenter.createMonthChildTrainingOrder(city, address, cityCode, salary, requireIds,
				otherRequireText.getText().toString().trim());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Leaves the previous address in place when the pick is cancelled or returns no data.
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
			// Ends the wait dialog from submit, then finishes the host activity.
			hideProgressDialog();
			showToast(result.message);
			getActivity().finish();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(otherRequireText.getWindowToken(), 0);
		} else if (requestCode == RequestCodeI.SERVICE_TAGS) {
			// Refilled in place so the adapter's reference stays valid. result.data is taken to be
			// a list of OrderRequireTagBean.
			requireList.clear();
			requireList.addAll((List<OrderRequireTagBean>) result.data);
			refreshView();
		}
		// Applies to every message, hiding the salary cursor until the next touch.
		salaryText.setCursorVisible(false);
	}

}
