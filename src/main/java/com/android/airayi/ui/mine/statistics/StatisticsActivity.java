/*
 * Boss statistics screen: a list header holds a grid of summary values plus buttons for an
 * explanation dialog and for adding an employee, and the list below shows employees. onCreate
 * sends two loads together, and pendingRequests counts their replies so the wait dialog closes
 * only after both. Tapping an employee opens CheckStaffActivity for result with request code 1;
 * selectedIndex remembers the row so the returned name, phone and validity can be copied back. The
 * add dialog requests a verification code, runs the same what-1 countdown on the handler, and
 * reloads the employee list after a successful add.
 */
package com.android.airayi.ui.mine.statistics;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.BossEmployeeListBean;
import com.android.airayi.bean.json.BossStatisticsBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.dialog.BossStatisticsExplainDialog;
import com.android.airayi.ui.view.AvatarView;
import com.android.airayi.ui.view.TitleLayout;

import java.util.ArrayList;

public class StatisticsActivity extends BaseActivity implements View.OnClickListener {
	private TitleLayout titleLayout;
	private ServiceApi presenter;
	
	private ListView listView;
	private View explainView;
	private TextView addEmployeeButton;
	private GridView gridView;
	/**
	 * Backs EmployeeAdapter; replaced wholesale on each successful LOAD_EMPLOYEES reply.
	 */
	private ArrayList<BossEmployeeListBean> employees = new ArrayList<BossEmployeeListBean>();
	/**
	 * Backs the header grid through StatisticsDataAdapter.
	 */
	private ArrayList<BossStatisticsBean> statisticsItems = new ArrayList<BossStatisticsBean>();
	private EmployeeAdapter employeeAdapter = new EmployeeAdapter();
	private StatisticsDataAdapter statisticsAdapter = new StatisticsDataAdapter();
	
	/**
	 * The positions EmployeeAdapter receives already exclude the list header, so this indexes
	 * employees directly.
	 */
	private int selectedIndex;	 //list中被点击到的位置
	private AlertDialog addDialog;
	private TextView getCodeButton;
	/**
	 * The reload after an add drops this below zero, so the zero check hides the wait dialog only
	 * for the first pair of loads.
	 */
	private int pendingRequests = 2;  //尚未返回的加载请求数
	/**
	 * Passed unchanged to every loadEmployees call.
	 */
	private int currentType = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.statistics_layout);
		this.initViews();
		this.presenter = new ServiceApi(this.mUiHandler);
		// Hidden in processResult once both replies have come in.
		this.showWaitProgressDialog();
		this.presenter.loadBossStatistics();
		this.presenter.loadEmployees(currentType);
	}
	
	private void initViews() {
		this.titleLayout = (TitleLayout) this.get(R.id.title_layout);
		this.titleLayout.setTitleText("统计数据");
		this.titleLayout.getRightImageView().setImageResource(R.drawable.statistics_manage_client);
		this.titleLayout.getRightImageView().setVisibility(View.VISIBLE);
		this.titleLayout.getRightImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StatisticsActivity.this.startActivity(new Intent(StatisticsActivity.this, BossClientCalendarListActivity.class));
			}
		});
		this.listView = (ListView) this.get(R.id.statistics_listview);
		View headerView = LayoutInflater.from(this).inflate(R.layout.statistics_list_header_layout, null);
		// The header is added before setAdapter, which older ListView versions require.
		this.listView.addHeaderView(headerView);
		this.listView.setAdapter(employeeAdapter);
				
		// These views live in the header layout, so they are found through headerView and not the
		// activity.
		this.explainView = headerView.findViewById(R.id.statistics_check_explain);
		this.addEmployeeButton = (TextView) headerView.findViewById(R.id.statistics_add_employee);
		gridView = (GridView)headerView.findViewById(R.id.statistics_gridview);
		this.gridView.setAdapter(statisticsAdapter);
		
		this.explainView.setOnClickListener(this);
		this.addEmployeeButton.setOnClickListener(this);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CheckStaffActivity always finishes with RESULT_OK and its Intent, so any return from it
		// passes here.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == 1) {
				BossEmployeeListBean updateStaff = (BossEmployeeListBean) data.getSerializableExtra("intent_key_staff");
				// The returned bean is a separate copy, so its three editable fields are copied
				// into the existing list entry and the list is redrawn.
				employees.get(selectedIndex).NickName = updateStaff.NickName;
				employees.get(selectedIndex).IsValide = updateStaff.IsValide;
				employees.get(selectedIndex).Phone = updateStaff.Phone;
				employeeAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void processResult(Message message) {
		if (message.what == RequestCodeH.LOAD_BOSS_STATISTICS) {
			ApiResult result = super.getModelResult(message);
			this.pendingRequests--;
			if (result.isSuccess()) {
				this.statisticsItems.clear();
				this.statisticsItems.addAll(result.data);
				this.statisticsAdapter.notifyDataSetChanged();
			} else {
				this.showToast(result.message);
			}
		}
		if (message.what == RequestCodeH.LOAD_EMPLOYEES) {
			ApiResult result = super.getModelResult(message);
			this.pendingRequests--;
			if (result.isSuccess()) {
				this.employees.clear();
				this.employees.addAll(result.data);
				this.employeeAdapter.notifyDataSetChanged();
			} else {
				this.showToast(result.message);
			}
		}
		// Checked for every message, so the wait dialog closes only when neither load is still
		// pending.
		if (this.pendingRequests == 0) {
			this.hideProgressDialog();
		}
		if (message.what == RequestCodeH.REQUEST_VERIFY_CODE) {
			this.hideProgressDialog();
			ApiResult result = (ApiResult) message.obj;
			if (result.isSuccess()) {
				getCodeButton.setText("120s");
				getCodeButton.setClickable(false);
				Message msg = mUiHandler.obtainMessage();
				msg.arg1 = 120;
				msg.what = 1;
				mUiHandler.sendMessageDelayed(msg, 1000);
			} else {
				this.showToast(result.message);
			}
		}
		// Same countdown as the edit screen: a tick carrying n above 1 shows n-1 and schedules
		// n-1; the tick carrying 1 restores the button.
		if (message.what == 1) {
			if (message.arg1 > 1) {
				getCodeButton.setText((message.arg1 - 1) + "s");
				Message msg = mUiHandler.obtainMessage();
				msg.arg1 = message.arg1 - 1;
				msg.what = 1;
				mUiHandler.sendMessageDelayed(msg, 1000);
			} else {
				getCodeButton.setText("获取验证码");
				getCodeButton.setClickable(true);
			}
		}
		//添加员工
		if (message.what == RequestCodeH.ADD_EMPLOYEE) { 
			this.hideProgressDialog();
			ApiResult result = (ApiResult) message.obj;
			if (result.isSuccess()) {
				// Dismissing also resets the code button through the dismiss listener; the list is
				// reloaded to show the new employee.
				this.addDialog.dismiss();   //加完后需要刷新
				this.presenter.loadEmployees(currentType);
			} else {
				this.showToast(result.message);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.statistics_check_explain:
			BossStatisticsExplainDialog explain = new BossStatisticsExplainDialog(this);
			explain.show();
			break;
		case R.id.statistics_add_employee:   //添加员工
			showAddDialog();
			break;
		}
	}


	
    /**
     * A new dialog is built each time and getCodeButton is replaced, so countdown ticks and
     * resetCodeButton act on the current dialog's button.
     */
    private void showAddDialog() {
        View dialogView = LayoutInflater.from(AppState.appContext)
                .inflate(R.layout.statistics_add_staff, null);
        addDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        ImageView cancelButton = (ImageView) dialogView.findViewById(R.id.statistics_add_cancel);
        final EditText nameText = (EditText) dialogView.findViewById(R.id.statistics_add_nametext);
        final EditText mobileText = (EditText) dialogView.findViewById(R.id.statistics_add_mobiletext);
        final EditText codeText = (EditText) dialogView.findViewById(R.id.statistics_add_codetext);
        getCodeButton = (TextView) dialogView.findViewById(R.id.statistics_add_getcode);
        TextView confirmButton = (TextView) dialogView.findViewById(R.id.statistics_add_confirm);
        
        //1.取消
        cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StatisticsActivity.this.addDialog.dismiss();
			}
		});
        
        //2.获取验证码
        getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String phone = mobileText.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					showToast("请输入电话");
					return;
				}
				showWaitProgressDialog();
				presenter.requestVerifyCode(phone, 2);
			}
		});
        
        //3.确认
        confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The countdown is cancelled before the checks, so it stops even when one fails.
				resetCodeButton();
				String nameValue = nameText.getText().toString().trim();
				String moblieValue = mobileText.getText().toString().trim();
				String codeValue = codeText.getText().toString().trim();
				if (TextUtils.isEmpty(nameValue)) {
					showToast("请输入姓名");
					return;
				}
				if (TextUtils.isEmpty(moblieValue)) {
					showToast("请输入手机号码");
					return;
				}
				// Name, phone and code are all required before the add request is sent.
				if (TextUtils.isEmpty(codeValue)) {
					showToast("请输入验证码");
					return;
				}
				showProgressDialog("正在加载");
				presenter.addEmployee(nameValue, moblieValue, codeValue);
			}
		});
        
        addDialog.setCanceledOnTouchOutside(false);
        addDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetCodeButton();
            }
        });
        addDialog.show();
    }

    private void resetCodeButton() {
        // Removing what-1 messages stops the countdown; getCodeButton is set only once
        // showAddDialog has run.
        mUiHandler.removeMessages(1);
        getCodeButton.setText("获取验证码");
        getCodeButton.setClickable(true);
    }

							
	/**
	 * Rows are recycled: the view holder is kept in the view's tag, and each bind rewrites the
	 * divider, avatar, name and click listener.
	 */
	class EmployeeAdapter extends BaseAdapter {
		public int getCount() {
			return employees.size();
		}

		public Object getItem(int position) {
			return employees.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(StatisticsActivity.this, R.layout.boss_statistics_employee_list_item, null);
				convertView.setTag(new EmployeeViewHolder(convertView));
			}
			EmployeeViewHolder holder = (EmployeeViewHolder) convertView.getTag();
			// The divider above the first row is hidden.
			if (position == 0) {
				holder.lineView.setVisibility(View.INVISIBLE);
			} else {
				holder.lineView.setVisibility(View.VISIBLE);
			}
			final BossEmployeeListBean employee = employees.get(position);
			holder.avatarView.setUserInfo(employee.UserId, employee.IsVip, employee.Role, employee.AvatarUrl);
			holder.nameView.setText(employee.NickName);
			// The listener is set again on every bind so a recycled row opens the employee now at
			// this position.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					selectedIndex = position;
					Intent intent = new Intent(StatisticsActivity.this, CheckStaffActivity.class);
					// CheckStaffActivity reads this bean under the same key and returns it with
					// request code 1.
					intent.putExtra("intent_key_staff", employees.get(position));
					StatisticsActivity.this.startActivityForResult(intent, 1);
				}
			});
			return convertView;
		}

		class EmployeeViewHolder {
			public AvatarView avatarView;
			public View lineView;
			public TextView nameView;
			
			public EmployeeViewHolder(View convertView) {
				this.avatarView = (AvatarView) convertView.findViewById(R.id.iv_user_img);
				this.lineView = convertView.findViewById(R.id.v_line);
				this.nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
			}		
		}
	}
	
	/**
	 * Each grid cell shows a statistic's Value in the upper text and its Name in the lower one.
	 */
	class StatisticsDataAdapter extends BaseAdapter {
		public int getCount() {
			return statisticsItems.size();
		}

		public Object getItem(int position) {
			return statisticsItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(StatisticsActivity.this, R.layout.statistics_list_data_item_layout, null);
				convertView.setTag(new StatisticsDataViewHolder(convertView));
			}
			StatisticsDataViewHolder holder = (StatisticsDataViewHolder) convertView.getTag();
			BossStatisticsBean data = statisticsItems.get(position);
			holder.valueView.setText(data.Value);
			holder.nameView.setText(data.Name);
			return convertView;
		}

		class StatisticsDataViewHolder {
			public TextView valueView;
			public TextView nameView;
			
			public StatisticsDataViewHolder(View convertView) {
				this.valueView = (TextView) convertView.findViewById(R.id.statistics_data_up);
				this.nameView = (TextView) convertView.findViewById(R.id.statistics_data_down);
			}		
		}
	}
}
