/*
 * Loads the list of candidates that can be invited to an order, lets the user tick rows one at a
 * time or all at once, and sends the chosen user IDs with an SMS flag for the order passed in the
 * intent. Each row's tick lives in two places: the bean's ischecked flag, which drives the row
 * image, and selectedUserIds, which is what gets sent and what enables the confirm button.
 * Requests go through OrderRequest with mUiHandler, and replies come back in processResult, keyed
 * by request code. A successful send closes the screen.
 */
package com.android.airayi.ui.homepage;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.OrderRequest;
import com.android.airayi.api.message.RequestCodeI;
import com.android.airayi.bean.json.OrderInviteAuntBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.AYCircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主动邀请列表的页面
 */
public class OrderInviteListActivity extends BaseActivity implements OnClickListener{
	private ImageView backButton;
	private TextView titleText;
	private TextView selectAllText;
	private List<OrderInviteAuntBean> invites;
	/**
	 * Stays empty until confirm, when it is filled from selectedUserIds as the array the request
	 * takes.
	 */
	private Integer[] selectedIds= new Integer[] {};
	/**
	 * User IDs of ticked rows, kept in step with each bean's ischecked flag; refreshConfirmButton
	 * reads only its size.
	 */
	private List<Integer> selectedUserIds = new ArrayList<Integer>();
	private ListView inviteListView;
	private InviteAdapter adapter;
	private boolean allSelected = false;
	private TextView confirmButton;
	private ImageView smsCheckImage;
	private TextView smsText;
	/**
	 * smsChecked and smsType always change together: ticked means smsType 1 and unticked means 0,
	 * and both start ticked.
	 */
	private boolean smsChecked = true;
	private int smsType = 1;
	private int orderId;
	private OrderRequest inviteRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWindowBackgroundColor(getResources().getColor(R.color.gray_window_background));
		setContentView(R.layout.order_invite_list);
		// Falls back to 0 when the intent carries no order id.
		orderId = getIntent().getIntExtra("intent_order_id", 0);
		// Passing mUiHandler routes both the list reply and the notify reply into processResult.
		inviteRequest = new OrderRequest(mUiHandler);
		initViews();
		// Fetched after initViews so that invites and the adapter exist when the reply arrives.
		inviteRequest.fetchInviteAuntList();
	}
	
	//初始化View
	private void initViews(){
		backButton = (ImageView) get(R.id.txt_return);
		backButton.setOnClickListener(mExitListener);
		titleText = (TextView) get(R.id.text_title_content);
		titleText.setText("主动邀请");
		selectAllText = (TextView) get(R.id.title_ope);
		selectAllText.setText("全选");
		// Created before the adapter so getCount returns 0 until data arrives.
		invites = new ArrayList<OrderInviteAuntBean>();
		inviteListView = (ListView) get(R.id.invite_listview);
		adapter = new InviteAdapter();//adapter中有邀请选定选项
		inviteListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		confirmButton = (TextView) get(R.id.invite_confirm);
		smsCheckImage = (ImageView) get(R.id.sms_notify_img);
		smsText = (TextView) get(R.id.sms_notify_text);
		
		selectAllText.setOnClickListener(this);
		smsCheckImage.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		
		// setOnClickListener keeps only the last listener given, so this one handles taps on the
		// select-all text.
		selectAllText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(allSelected){//全选时将所选项都设为false.
					for(int i=0;i<invites.size();i++){
						selectedUserIds.clear();
						invites.get(i).setIschecked(false);
					}
					allSelected = false;
					selectAllText.setText("全选");
					refreshConfirmButton();
					
				}else{//没有全选将选项都设置为true
					// Adds only IDs not already present, so selecting all after some single ticks
					// leaves no duplicates: with {7} selected and rows 7 and 9, the list becomes
					// {7, 9}.
					for(int i=0;i<invites.size();i++){
						if (!selectedUserIds.contains(invites.get(i)
								.getUserId())) {
							selectedUserIds.add(invites.get(i)
								.getUserId());
						}
						invites.get(i).setIschecked(true);
					}
					
					allSelected = true;
					selectAllText.setText("取消全选");
					refreshConfirmButton();
					
				}
				adapter.notifyDataSetChanged();
			}
			
		});
	}

	/**
	 * Enables confirm only while at least one user ID is selected.
	 */
	private void refreshConfirmButton(){
		if(selectedUserIds == null||selectedUserIds.size()==0) {
			confirmButton.setEnabled(false);
			confirmButton.setClickable(false);
		}else {
			confirmButton.setEnabled(true);
			confirmButton.setClickable(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ope:
			if(allSelected){//全选时将所选项都设为false.
				for(int i=0;i<invites.size();i++){
					selectedUserIds.clear();
					invites.get(i).setIschecked(false);
				}
				allSelected = false;
				selectAllText.setText("全选");
				refreshConfirmButton();
			}else{//没有全选将选项都设置为true
				for(int i=0;i<invites.size();i++){
					if (!selectedUserIds.contains(invites.get(i)
							.getUserId())) {
						selectedUserIds.add(invites.get(i)
								.getUserId());
					}
					invites.get(i).setIschecked(true);
				}
				allSelected = true;
				selectAllText.setText("取消全选");
				refreshConfirmButton();
			}
			adapter.notifyDataSetChanged();
			
			break;
		case R.id.sms_notify_img:
			//根据情况显示是否需要短信通知.
			if(smsChecked){
				smsText.setTextColor(getResources().getColor(R.color.invite_sms_textcolor_normal));
				smsCheckImage.setImageResource(R.drawable.check_circle_normal);
				smsChecked = false;
				smsType = 0;
			}else{
				smsText.setTextColor(getResources().getColor(R.color.theme_color));
				smsCheckImage.setImageResource(R.drawable.check_circle_selected);
				smsChecked = true;
				smsType = 1;
			}
			break;
		case R.id.invite_confirm:
			//邀请数据确认并返回上一页
			showWaitProgressDialog();
			// Copies the current selection into an array sized exactly to it.
			selectedIds = selectedUserIds.toArray(new Integer[selectedUserIds.size()]);
			// The reply comes back as ORDER_NOTIFY in processResult.
			inviteRequest.sendOrderStateNotify(orderId, selectedIds, smsType);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void processResult(Message msg) {
		int code = msg.what;
		ApiResult data = (ApiResult) msg.obj;
		//邀请列表加载
		if (code == RequestCodeI.INVITE_AUNT_LIST) {
			if (!data.isSuccess()) {
				showToast(data.message);
				return;
			}
			invites.clear();
			// The list load replaces the whole contents instead of appending.
			invites.addAll((List<OrderInviteAuntBean>) data.data);
			adapter.notifyDataSetChanged();
		} else if (code == RequestCodeI.ORDER_NOTIFY) {
			// Hidden before the success check so the dialog closes on failure too.
			hideProgressDialog();
			if (!data.isSuccess()) {
				showToast(data.message);
				return;
			}
			finish();
		}
	}

	
	/**
	 * Reads invites directly, so any change to that list needs notifyDataSetChanged to show.
	 */
	private class InviteAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		
		public InviteAdapter(){
			inflater =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return invites.size();
		}
		
		@Override
		public Object getItem(int position) {
			return invites.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a row only when there is no recycled view, but looks up the child views
			// again on every bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.order_invite_item, null);
			}
			TextView name = (TextView) convertView
					.findViewById(R.id.invite_name);
			AYCircleImageView avatar = (AYCircleImageView) convertView
					.findViewById(R.id.invite_avatar);
			final OrderInviteAuntBean invite = invites.get(position);
			ImageView checked = (ImageView) convertView.findViewById(R.id.invite_img);
			TextView line = (TextView) convertView.findViewById(R.id.line);
			name.setText(invite.getNickName());
			setAvatar(invite.getAvatarUrl(), avatar);
			
			// Hides the divider under the last row only, for example row 4 of 5 rows.
			if(position==invites.size()-1){
				line.setVisibility(View.GONE);
			}else{
				line.setVisibility(View.VISIBLE);
			}
			
			if(invite.ischecked()){
				checked.setImageResource(R.drawable.check_circle_selected);
			}else{
				checked.setImageResource(R.drawable.check_circle_normal);
			}
			
			// A fresh listener on each bind captures this row's bean and position, then updates
			// the ID list, the flag, the list and the confirm button together.
			checked.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(invite.ischecked()){
						for(int i=0;i<selectedUserIds.size();i++) {
							if(selectedUserIds.get(i) == invite.getUserId()) {
								selectedUserIds.remove(i);
							}
						}
						
						invites.get(position).setIschecked(false);
						notifyDataSetChanged();
					}else{
						// Unticked rows add their ID without a contains check; the select-all path
						// de-duplicates.
						selectedUserIds.add(invite.getUserId());
						invites.get(position).setIschecked(true);
						notifyDataSetChanged();
					}
					refreshConfirmButton();
				}
			});

			return convertView;
		}
	}
}
