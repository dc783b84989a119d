/*
 * Collects a due date, a salary, a location and a set of requirement tags, then submits them as an
 * order through the host activity's presenter. Setup requests the tag list, builds the views and
 * draws them. The date picker and the address screen write into date, city, address and cityCode,
 * and each write is followed by refreshView, which redraws the form from those fields. requireList
 * backs the tag adapter and selectedIdList holds the ids of the ticked tags. submit validates and
 * sends the form, and processResult handles the replies to both requests.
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
import com.android.airayi.util.TimeUtils;
import com.android.airayi.util.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 坐月子
 */
public class ConfinementFragment extends BaseFragment implements OnClickListener{

	private LinearLayout dateLayout,cityLayout;
	private TextView dateText,cityText;
	private EditText salaryText;
	private TagFlowLayout requireLayout;
	private EditText otherRequireText;
	
	private ReleaseOrderActivity releaseActivity;
	
	/**
	 * The picked values are kept in fields so refreshView can redraw them. salary is only copied
	 * from its EditText inside submit, and the other-requirement text is never stored.
	 */
	private String date,city,address;
	private int cityCode;
	private int salary = 0;
	/**
	 * Built fresh on each submit from selectedIdList. An empty selection gives a zero-length array
	 * rather than null.
	 */
	private Integer[] selectedIds;
	/**
	 * Created once in initViews and afterwards only cleared and refilled, because the adapter was
	 * handed this same list object.
	 */
	private List<OrderRequireTagBean> requireList;
	private TagAdapter<OrderRequireTagBean> requireAdapter;
	/**
	 * Holds tag ids, not positions: onSelect maps each selected position through requireList to
	 * the id it stands for.
	 */
	private List<Integer> selectedIdList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.release_confinement, container, false);
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast assumes the host is ReleaseOrderActivity. The tag request uses type 1, and its
		// reply comes back through processResult as SERVICE_TAGS. That reply fills requireList
		// and refreshes the view.
		releaseActivity = (ReleaseOrderActivity) getActivity();
        releaseActivity.orderPresenter.fetchServiceTags(1);
        
		// initViews must run before refreshView, which uses requireAdapter and the view fields
		// that initViews assigns.
		initViews();
		refreshView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * The adapter is built over requireList, so later changes to that list appear once
	 * notifyDataChanged is called.
	 */
	private void initViews() {
        dateLayout = (LinearLayout) findView(R.id.con_date_layout);
        cityLayout = (LinearLayout) findView(R.id.con_city_layout);

        dateText = (TextView) findView(R.id.con_date_text);
        salaryText = (EditText) findView(R.id.con_salary_text);
        cityText = (TextView) findView(R.id.con_city_text);
        requireLayout = (TagFlowLayout) findView(R.id.con_require);
        otherRequireText = (EditText) findView(R.id.con_other_require);
        
        dateLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        // Touching the salary field shows its cursor. Returning false lets the EditText handle the
        // touch as usual. Choosing a date, the address or a tag hides the cursor again.
        salaryText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				salaryText.setCursorVisible(true);
				return false;
			}
		});
        
        requireList = new ArrayList<>();
        selectedIdList = new ArrayList<>();
        requireAdapter = new TagAdapter<OrderRequireTagBean>(requireList) {
			@Override
			public View getView(FlowLayout parent, int position, OrderRequireTagBean item) {
				// Each tag is inflated with requireLayout as parent but not attached, so its
				// layout params apply and the flow layout adds the view itself.
				TextView textView = (TextView) LayoutInflater.from(ConfinementFragment.this.getActivity()).inflate(R.layout.release_order_require_item, requireLayout, false);
				textView.setText(item.getContent());
				return textView;
			}
		};
		requireLayout.setAdapter(requireAdapter);
	}
	
	/**
	 * Runs on first show, after each date or address change and after the tags arrive. Each call
	 * sets the select listener again.
	 */
	public void refreshView() {
		// 时间
        if (TextUtils.isEmpty(date)) {
            dateText.setText("选择时间");
            dateText.setTextColor(getResources().getColor(R.color.order_create_null_textcolor));
        } else {
            dateText.setText(date);
            dateText.setTextColor(getResources().getColor(R.color.black_3));
        }
        
        // A salary of 0 means nothing has been submitted yet, so the EditText keeps whatever the
        // user typed.
        if (salary != 0) {
        	salaryText.setText(salary + "");
        }
        
        // The placeholder shows only when both are empty. Otherwise they are joined with no
        // separator, so city "A" and address "B" show as "AB".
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
		case R.id.con_date_layout: {			// 时间
			// The format passed here must match the pattern submit uses to parse date.
			Utils.showDatePicker(getActivity(), 
					com.lvfq.pickerview.b_2.b_3.YEAR_MONTH_DAY, 
					"预产期",
					"yyyy-MM-dd",			// 时间格式
					false,
					new Utils.OnTimeSelectedListener() {
						@Override
						public void onTimeSelected(String date) {
							ConfinementFragment.this.date = date;
							refreshView();
						}
					});
			salaryText.setCursorVisible(false);
			hideKeyboard();
		}
			break;
			
		case R.id.con_city_layout: {			// 城市
			// The current values are sent so the address screen starts from them. Request code 1
			// is the one onActivityResult matches.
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
	 * Any view in the fragment's window supplies the needed window token; otherRequireText is the
	 * one used here.
	 */
	public void hideKeyboard() {
		InputMethodManager imm =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(otherRequireText.getWindowToken(), 0);
	}
	
	/**
	 * Required fields are date, a non-zero salary and city; address and tags are optional. The
	 * text is trimmed, so " 3000 " reads as 3000, and "0" is rejected like an empty field.
	 */
	public void submit() {
		if (TextUtils.isEmpty(date) ||
				TextUtils.isEmpty(salaryText.getText().toString().trim()) ||
				Integer.parseInt(salaryText.getText().toString().trim()) == 0 ||
				TextUtils.isEmpty(city)) {
			ToastUtils.showCenterToast(getActivity(), "请输入完必填信息");
			return ;
		}
		
		salary = Integer.parseInt(salaryText.getText().toString().trim());
		
		// The dialog stays up until processResult receives ORDER_CREATE and hides it.
		showWaitProgressDialog();
		try {
			// The parsed value is divided by 1000, so a parsed 1,500,000 is sent as 1,500.
			long time = TimeUtils.parseTimeOrThrow(date, "yyyy-MM-dd") / 1000L;

			if (selectedIdList == null || selectedIdList.size() == 0) {
				selectedIds = new Integer[0];
			} else {
				selectedIds = selectedIdList.toArray(new Integer[selectedIdList.size()]);
			}
			
			releaseActivity.orderPresenter.createYuesaoOrder(time, city, address, cityCode, salary, selectedIds, otherRequireText.getText().toString().trim());
		} catch (ParseException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result that carries data changes the form. A cancelled address screen
        // leaves city, address and cityCode as they were.
        if (resultCode == Activity.RESULT_OK && data != null) {
    		switch (requestCode) {
    		case 1: {
    			city = data.getStringExtra("intent_key_city");
    			address = data.getStringExtra("intent_key_address");
    			// cityCode falls back to 0 when the extra is absent.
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
		// what carries the request code and obj the ApiResult. ORDER_CREATE closes the dialog
		// opened in submit and finishes the host.
		int requestCode = msg.what;
        ApiResult result = (ApiResult) msg.obj;
        if (requestCode == RequestCodeI.ORDER_CREATE) {
        	hideProgressDialog();
        	showToast(result.message);
        	getActivity().finish();
        	InputMethodManager imm =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(otherRequireText.getWindowToken(), 0);
        } else if (requestCode == RequestCodeI.SERVICE_TAGS) {
        	// Refilled in place rather than replaced so the adapter still sees it. refreshView
        	// then notifies the adapter.
        	requireList.clear();
        	requireList.addAll(result.data);
        	refreshView();
        }
	}
}
