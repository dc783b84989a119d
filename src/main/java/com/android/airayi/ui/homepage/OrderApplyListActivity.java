/*
 * Shows the applicants for one order, whose id comes from the launching intent, in a list where
 * each row offers chat, dial, reject and hire actions. onCreate builds the views and then asks the
 * OrderRequest controller for the applicant list. processResult handles the replies by the request
 * code in msg.what. It refills the shared applyList in place and notifies the adapter that reads
 * from it. A successful refusal reloads the list for the same orderId, while a successful hire
 * closes the screen.
 */
package com.android.airayi.ui.homepage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.OrderRequest;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeI;
import com.android.airayi.bean.json.OrderApplyBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.AYCircleImageView;

import java.util.ArrayList;
import java.util.List;

public class OrderApplyListActivity extends BaseActivity{

	
	private ImageView returnButton;
	private TextView titleText;
	private ListView orderList;
	private TextView noDataText;
	
	private OrderRequest controller;
	private OrderApplyAdapter adapter;
	/**
	 * One list instance is shared with the adapter; processResult clears and refills it rather
	 * than replacing it, so the adapter always reads the current rows.
	 */
	private List<OrderApplyBean> applyList;
	
	private int orderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//设置灰色窗口背景
		setWindowBackgroundColor(getResources().getColor(R.color.gray_window_background));
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.order_apply_list);
		
		controller = new OrderRequest(mUiHandler);
		// initViews must run before the fetch, because processResult writes into the applyList and
		// adapter that initViews creates.
		initViews();
		
		// If the extra is missing this yields 0, and that value is still passed to
		// fetchApplyDetail.
		orderId = getIntent().getIntExtra("intent_key_order_id", 0);
		controller.fetchApplyDetail(orderId);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews(){
		returnButton = (ImageView)get(R.id.txt_return);
		returnButton.setOnClickListener(mExitListener);
		
		titleText = (TextView)get(R.id.text_title_content);
		titleText.setText("订单申请");
		
		applyList = new ArrayList<OrderApplyBean>();
		orderList = (ListView)get(R.id.order_apply_list);
		adapter = new OrderApplyAdapter();
		orderList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		noDataText = (TextView)get(R.id.nodata);
		
	
	}
	
	@Override
	public void processResult(Message msg) {
		// Each handled message is expected to carry an ApiResult in msg.obj.
		ApiResult apiResult = (ApiResult) msg.obj;
		
		int requestCode = msg.what;
		if (requestCode == RequestCodeI.APPLY_DETAIL) {
			// On failure the previous rows stay on screen and only the message is shown.
			if(!apiResult.isSuccess()){
				showToast(apiResult.message);
				return;
			}
			//得到数据
			applyList.clear();
			applyList.addAll(apiResult.data);
			adapter.notifyDataSetChanged();
		}else if(requestCode == RequestCodeI.REFUSE_ORDER){
			if(!apiResult.isSuccess()){
				showToast(apiResult.message);
			}else{
				showToast(apiResult.message);
				// After a successful refusal this refetches the same orderId, so the rows are
				// rebuilt from fresh data.
				controller.fetchApplyDetail(orderId);//重新获取
			}
		}else if(requestCode == RequestCodeI.CONFIRM_EMPLOYMENT){
			// Closes the dialog opened by the hire button, whether the call succeeded or failed.
			hideProgressDialog();
			if(!apiResult.isSuccess()){
				showToast(apiResult.message);
			}else{
				showToast(apiResult.message);
				finish();
			}
		}
	}

	
	
	private class OrderApplyAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		
		public OrderApplyAdapter(){
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return applyList.size();
		}

		@Override
		public Object getItem(int position) {
			return applyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so a view is inflated and its ViewHolder stored in the tag only
			// the first time; later binds reuse the cached child lookups.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.order_apply_item, null);
				convertView.setTag(new ViewHolder(convertView));
			}
			ViewHolder holder = (ViewHolder)convertView.getTag();
			// Declared final so the click listeners below capture this row's applicant; they are
			// reset on every bind, which replaces the listeners left on a recycled row.
			final OrderApplyBean apply = applyList.get(position);
			
			holder.applyName.setText(apply.getNickName());
			holder.applyRole.setText(apply.isIsAuth() == true ? "阿姨" : "未认证阿姨");
			holder.organization.setText(apply.getOrganization());
			holder.applyAge.setText(apply.getAge() + "岁");
			if(TextUtils.isEmpty(apply.getCity())){
				holder.applyCity.setText("未知地址");
			}else{
				holder.applyCity.setText(apply.getCity());
			}
			float  credit = apply.getCreditFraction();
			holder.applyCredit.setText(credit + "");
			// Credit bands: 4.5 and up is excellent, below 4.0 is average, and anything else is
			// good. For example, 4.2 fails both checks and lands on good, and exactly 4.0 is also
			// good.
			if(credit >= 4.5){
				holder.creditLevel.setText("信用优秀");
			}else if(credit < 4.0f){
				holder.creditLevel.setText("信用一般");
			}else{
				holder.creditLevel.setText("信用良好");
			}
			
			holder.orderSum.setText(apply.getReceiptCount() + "");
			holder.serverCount.setText(apply.getServiseCount() + "");
			setAvatar(apply.getAvatarUrl(), holder.avatar);
			
			holder.mmsImage.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					UserSession.getInstance().openPeerChat(OrderApplyListActivity.this, apply.getNickName(), apply.getUserId());
				}
				
			});
			
			holder.callImage.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+apply.getPhone())); 
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                    startActivity(intent);
				}
			});
			
			holder.rejectButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Unlike hire, refusing shows no progress dialog; processResult refetches the
					// list once the refusal succeeds.
					controller.refuseOrder(apply.getId());
				}			
			});
			
			holder.hireButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The dialog is hidden in processResult when the CONFIRM_EMPLOYMENT reply
					// arrives.
					showWaitProgressDialog();
					controller.confirmEmployment(apply.getId());
				}			
			});
		
			return convertView;
		}
	
		/**
		 * Caches a row's child views so that getView avoids repeated findViewById calls on
		 * recycled rows.
		 */
		class ViewHolder{
			public TextView applyName;
			public TextView applyAge;
			public TextView applyRole;
			public TextView organization;
			public TextView applyCity;
			public TextView applyCredit;
			public TextView creditLevel;
			public TextView orderSum;
			public TextView serverCount;
			public ImageView callImage;
			public ImageView mmsImage;
			public TextView rejectButton;
			public TextView hireButton;
			
			public AYCircleImageView avatar;
			
			public ViewHolder(View view){
				applyName = (TextView)view.findViewById(R.id.apply_name);
				applyAge = (TextView)view.findViewById(R.id.apply_age);
				applyRole = (TextView)view.findViewById(R.id.apply_role);
				organization = (TextView)view.findViewById(R.id.organization);
				applyCity = (TextView)view.findViewById(R.id.apply_city);
				applyCredit = (TextView)view.findViewById(R.id.apply_credit);
				creditLevel = (TextView)view.findViewById(R.id.apply_credit_level);
				orderSum = (TextView)view.findViewById(R.id.apply_order_sum);
				serverCount = (TextView)view.findViewById(R.id.apply_server_count);
				callImage = (ImageView)view.findViewById(R.id.call_img);
				mmsImage = (ImageView)view.findViewById(R.id.send_mms_img);
				rejectButton = (TextView)view.findViewById(R.id.apply_reject);
				hireButton = (TextView)view.findViewById(R.id.apply_hire);
				
				avatar = (AYCircleImageView)view.findViewById(R.id.apply_avatar);		
			}
		}
	}
	
}
