/*
 * Collects a salary, a location and requirement tags and submits them through
 * createPostpartumTrainingOrder on the host activity's presenter. Setup requests the tag list,
 * then initViews builds the views and an adapter over requireList, and refreshView draws the form
 * from the city, address and salary fields. The address screen returns city, address and cityCode
 * through onActivityResult, which redraws. Tag selection keeps selectedIdList in step as ids.
 * submit checks the required fields and sends the order, and processResult fills the tags or
 * closes the screen when the order reply arrives.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.bean.json.OrderRequireTagBean;
import com.android.airayi.api.message.RequestCodeI;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseFragment;
import com.android.airayi.ui.tagview.FlowLayout;
import com.android.airayi.ui.tagview.TagAdapter;
import com.android.airayi.ui.tagview.TagFlowLayout;
import com.android.airayi.util.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GrowFragment extends BaseFragment implements OnClickListener{

	private LinearLayout cityLayout;
	private TextView cityText;
	private EditText salaryText;
	private TagFlowLayout requireLayout;
	private EditText otherRequireText;
	
	private ReleaseOrderActivity releaseActivity;
	
	/**
	 * These change only through the address screen's result; salary is set only in submit.
	 */
	private String city,address;
	private int cityCode;
	private int salary = 0;
	private Integer[] selectedIds;
	/**
	 * The adapter holds this same object, so it is only ever cleared and refilled.
	 */
	private List<OrderRequireTagBean> requireList;
	private TagAdapter<OrderRequireTagBean> requireAdapter;
	/**
	 * Tag ids mapped from the positions selected in requireLayout.
	 */
	private List<Integer> selectedIdList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.release_grow, container, false);
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		releaseActivity = (ReleaseOrderActivity) getActivity();
        // Tag type 2 is requested for this form. The reply arrives in processResult as
        // SERVICE_TAGS and fills requireList.
        releaseActivity.orderPresenter.fetchServiceTags(2);
        
		// refreshView needs the views and requireAdapter that initViews creates, so this order is
		// required.
		initViews();
		refreshView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Unlike the date form, there is no date field. The only click target is the location row.
	 */
	private void initViews() {
        cityLayout = (LinearLayout) findView(R.id.con_city_layout);

        salaryText = (EditText) findView(R.id.con_salary_text);
        cityText = (TextView) findView(R.id.con_city_text);
        requireLayout = (TagFlowLayout) findView(R.id.con_require);
        otherRequireText = (EditText) findView(R.id.con_other_require);
        
        cityLayout.setOnClickListener(this);
        
        requireList = new ArrayList<>();
        selectedIdList = new ArrayList<>();
        requireAdapter = new TagAdapter<OrderRequireTagBean>(requireList) {
			@Override
			public View getView(FlowLayout parent, int position, OrderRequireTagBean item) {
				// Inflated against requireLayout without attaching, so the tag gets its layout
				// params and the flow layout adds it.
				TextView textView = (TextView) LayoutInflater.from(GrowFragment.this.getActivity()).inflate(R.layout.release_order_require_item, requireLayout, false);
				textView.setText(item.getContent());
				return textView;
			}
		};
		requireLayout.setAdapter(requireAdapter);
		
		// Touch shows the salary cursor. Returning false keeps normal EditText touch handling, and
		// other actions hide the cursor again.
		salaryText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				salaryText.setCursorVisible(true);
				return false;
			}
		});
	}
	
	/**
	 * Called on first show, after an address result and after the tags arrive. The select listener
	 * is set again on each call.
	 */
	public void refreshView() {
        // While salary is 0 the field is left as typed; a submitted value is written back.
        if (salary != 0) {
        	salaryText.setText(salary + "");
        }
        
        // The placeholder shows only when both are empty. Otherwise city "A" and address "B"
        // display as "AB".
        if (TextUtils.isEmpty(city) && TextUtils.isEmpty(address)) {
        	cityText.setText("填写订单所在地");
        	cityText.setTextColor(getResources().getColor(R.color.order_create_null_textcolor));
        } else {
        	cityText.setText(city + address);
        	cityText.setTextColor(getResources().getColor(R.color.black_3));
        }
        
        requireAdapter.notifyDataChanged();
        requireLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
			@Override
			public void onSelect(Set<Integer> selectPosSet) {
				// Cleared and refilled on every change. With positions {1} and tag ids [4, 5], the
				// list becomes [5].
				selectedIdList.clear();
				Iterator<Integer> iterator = selectPosSet.iterator();
	            while (iterator.hasNext()) {
	                Integer key = iterator.next();
	                selectedIdList.add(requireList.get(key).getId());
	            }
	            
	            salaryText.setCursorVisible(false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.con_city_layout: {			// 城市
			// Passes the current location so the address screen can start from it. The request
			// code 1 must match onActivityResult.
			Intent intent = new Intent(getActivity(), AddressEditActivity.class);
			intent.putExtra("intent_key_address", address);
			intent.putExtra("intent_key_city", city);
			intent.putExtra("intent_key_city_code", cityCode);
			intent.putExtra("intent_key_title_string_res", R.string.address_title_order);
			startActivityForResult(intent, 1);
			salaryText.setCursorVisible(false);
			hideKeyboard();
		}
			break;

		default:
			break;
		}
	}
	
	/**
	 * The salary field's window token is used; any view in this window would do.
	 */
	public void hideKeyboard() {
		InputMethodManager imm =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(salaryText.getWindowToken(), 0);
	}
	
	/**
	 * Only a non-zero salary and city are required. " 800 " trims to 800 and passes, while "0" is
	 * refused like an empty field.
	 */
	public void submit() {
		if (TextUtils.isEmpty(salaryText.getText().toString().trim()) ||
				Integer.parseInt(salaryText.getText().toString().trim()) == 0 || 
				TextUtils.isEmpty(city)) {
			ToastUtils.showCenterToast(getActivity(), "请输入完必填信息");
			return ;
		}
		salary = Integer.parseInt(salaryText.getText().toString().trim());
		
		// Stays visible until the ORDER_CREATE reply reaches processResult.
		showWaitProgressDialog();
		// No selected tags gives an empty array, so the presenter never receives null here.
		if (selectedIdList == null || selectedIdList.size() == 0) {
			selectedIds = new Integer[0];
		} else {
			selectedIds = selectedIdList.toArray(new Integer[selectedIdList.size()]);
		}
		
		releaseActivity.orderPresenter.createPostpartumTrainingOrder(city, address, cityCode, salary, selectedIds, otherRequireText.getText().toString().trim());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or data-less results leave the location untouched.
        if (resultCode == Activity.RESULT_OK && data != null) {
    		switch (requestCode) {
    		case 1: {
    			city = data.getStringExtra("intent_key_city");
    			address = data.getStringExtra("intent_key_address");
    			// Defaults to 0 when the extra is absent.
    			cityCode = data.getIntExtra("intent_key_city_code", 0);
    			refreshView();
    		}
    			break;

    		default:
    			break;
    		}
        }
	}
	
	@Override
	public void processResult(Message msg) {
		int requestCode = msg.what;
        ApiResult result = (ApiResult) msg.obj;
        // ORDER_CREATE closes the dialog opened in submit, shows the server message and finishes
        // the host.
        if (requestCode == RequestCodeI.ORDER_CREATE) {
        	hideProgressDialog();
        	showToast(result.message);
        	getActivity().finish();
        	InputMethodManager imm =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(otherRequireText.getWindowToken(), 0);
        } else if (requestCode == RequestCodeI.SERVICE_TAGS) {
        	// Refilled in place because the adapter was built over this list; refreshView then
        	// notifies it.
        	requireList.clear();
        	requireList.addAll(result.data);
        	refreshView();
        }
        // Runs after either reply, including the one that finishes the host, so the salary cursor
        // ends up hidden whichever branch ran.
        salaryText.setCursorVisible(false);
	}
	
}
