/*
 * Shows one employee's statistics in five tab fragments and lets the user edit that employee's
 * name, phone and normal/frozen status in a dialog. The employee bean arrives in the launching
 * Intent under "intent_key_staff". processResult passes each list-load reply to the fragment for
 * that code, and handles the update and verify-code replies itself. The edit dialog fills
 * staffState, pendingNickName and pendingPhone, and processResult copies them into the bean only
 * after a successful update. On leaving, the bean goes back to the caller as the result, and
 * Messages with what 1 on mUiHandler run a 120-second countdown on the get-code button.
 */
package com.android.airayi.ui.mine.statistics;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.BossEmployeeListBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.homepage.LazyLoadFragment;
import com.android.airayi.ui.view.CustomIndicator;
import com.android.airayi.ui.view.FragmentTabAdapter;
import com.android.airayi.ui.view.TitleLayout;

import java.util.ArrayList;

/**
 * 此处为统计数据，点击员工列表进入此处
 */
public class CheckStaffActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Read from the Intent in onCreate, changed only after a successful UPDATE_EMPLOYEE reply, and
     * handed back to the caller by finishWithResult.
     */
    public BossEmployeeListBean staff;
    /**
     * Built on mUiHandler; processResult dispatches the Message codes for its list loads, employee
     * updates and verification codes.
     */
    public ServiceApi presenter;

    //titleLayout
    private TitleLayout titleLayout;

    private ViewPager viewPager;
    private FragmentTabAdapter pagerAdapter;
    private CustomIndicator indicator;
    private String[] tabTitles;
    /**
     * The five fragment fields are added to fragments in this order, so index 0 to 4 match the
     * entries of tabTitles, and processResult routes each load code by that position.
     */
    private StaffAuntListFragment staffInfoFragment;
    private StaffParListFragment staffOrderFragment;
    private HomePageSecondListFragment staffClientFragment;
    private HomePageListFragment staffActivityFragment;
    private DepositListFragment staffAmountFragment;
    /**
     * A fragment's index here equals its ViewPager page position, which onPageSelected relies on.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    
    //编辑员工对话框
    private Dialog editDialog;
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView freezeButton;
    private TextView normalButton;
    private LinearLayout codeLayout;
    private TextView getCodeButton;
    
    //员工状态 1 - 正常 2 - 冻结
    private int staffState = 1;
    /**
     * Filled from the dialog on confirm, before any check passes; written into staff only when the
     * server accepts the update.
     */
    private String pendingNickName;
    private String pendingPhone;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWindowBackgroundDefaultGray();
		setContentView(R.layout.statistics_check_staff);
		// The launching Intent must carry a bean under this key, because NickName is used at once
		// for the title and Phone later in the dialog.
		this.staff = (BossEmployeeListBean) this.getIntent().getSerializableExtra("intent_key_staff");
		this.presenter = new ServiceApi(this.mUiHandler);
		this.titleLayout = (TitleLayout) this.get(R.id.title_layout);
        this.titleLayout.setTitleText(staff.NickName);
        this.titleLayout.getReturnImageView().setOnClickListener(this);
        //右边编辑
        this.titleLayout.getRightImageView().setImageResource(R.drawable.edit_white);
        this.titleLayout.getRightImageView().setVisibility(View.VISIBLE);
        this.titleLayout.getRightImageView().setOnClickListener(this);
		// Each title is a label plus a count from the bean, e.g. RaltenexCount 3 gives "阿姨 3"; the
		// last one adds the 笔 suffix.
		tabTitles = new String[] { "阿姨 " + staff.RaltenexCount, "家长 " + staff.ParentCount,
				"活动 " + staff.ActivityCount, "订单 " + staff.OrderCount, "金额 " + staff.CostCount + "笔" };
		staffInfoFragment = new StaffAuntListFragment();
		staffOrderFragment = new StaffParListFragment();
		staffClientFragment = new HomePageSecondListFragment();
		staffActivityFragment = new HomePageListFragment();
		staffAmountFragment = new DepositListFragment();
		fragments.add(staffInfoFragment);
		fragments.add(staffOrderFragment);
		fragments.add(staffClientFragment);
		fragments.add(staffActivityFragment);
		fragments.add(staffAmountFragment);
		
		this.viewPager = (ViewPager) this.get(R.id.select_staff_pager);
		this.pagerAdapter = new FragmentTabAdapter(this, fragments, tabTitles);
		this.indicator = (CustomIndicator) this.get(R.id.select_staff_indicator);
		this.viewPager.setAdapter(this.pagerAdapter);
		this.indicator.setViewPager(this.viewPager);
		this.viewPager.addOnPageChangeListener(this);
		// ViewPager gives no onPageSelected callback for the page shown first, so page 0 is
		// flagged for refresh here.
		if (fragments.size() > 0) {
			((LazyLoadFragment) fragments.get(0)).markNeedsRefresh();
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int pos) {
		// The cast assumes every entry in fragments is a LazyLoadFragment.
		LazyLoadFragment lazyLoad = (LazyLoadFragment) fragments.get(pos);
		if (lazyLoad != null) {
			lazyLoad.refreshIfNeeded();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.txt_return:
			finishWithResult();
			break;
		case R.id.iv_right:
			showEditDialog();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves through finishWithResult so the caller still receives the possibly edited
		// bean; returning false reports every key as not handled.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			this.finishWithResult();
		}
		return false;
	}

	private void finishWithResult() {
		// The launching Intent is reused as result data; StatisticsActivity reads the bean back
		// under the same key for request code 1.
		Intent data = this.getIntent();
		data.putExtra("intent_key_staff", this.staff);
		this.setResult(RESULT_OK, data);
		this.finish();
	}
	
	/**
	 * A new dialog is built on each call, replacing the view fields that updateStatus and
	 * resetCodeButton use, so those methods need this to have run at least once.
	 */
	private void showEditDialog() {
		View dialogView = LayoutInflater.from(AppState.appContext)
                .inflate(R.layout.statistics_edit_staff, null);
        editDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        TextView cancelButton = (TextView) dialogView.findViewById(R.id.statistics_edit_cancel);
        nameEdit = (EditText) dialogView.findViewById(R.id.statistics_edit_nametext);
        phoneEdit = (EditText) dialogView.findViewById(R.id.statistics_edit_mobiletext);
        final EditText codeEdit = (EditText) dialogView.findViewById(R.id.statistics_edit_codetext);
        freezeButton = (TextView) dialogView.findViewById(R.id.freeze_text);
        normalButton = (TextView) dialogView.findViewById(R.id.normal_text);
        codeLayout = (LinearLayout) dialogView.findViewById(R.id.edit_code_layout);
        getCodeButton = (TextView) dialogView.findViewById(R.id.statistics_edit_getcode);
        TextView confirmButton = (TextView) dialogView.findViewById(R.id.statistics_edit_confirm);
        //初始化值
        this.updateStatus(staff.IsValide);
        nameEdit.setText(staff.NickName);
        nameEdit.setSelection(staff.NickName.length());
        phoneEdit.setText(staff.Phone);
        phoneEdit.setSelection(staff.Phone.length());
        
        //1.取消事件
        cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                editDialog.dismiss();
			}
		});
      //2.获取验证码
        getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String phone = phoneEdit.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					showToast("请输入电话");
					return;
				}
				// An employee who is currently valid cannot request a code for the unchanged
				// number; a frozen one can, e.g. to restore the same phone.
				if (staff.IsValide && phone.equals(staff.Phone)) {
				   showToast("未修改当前号码");
				    return;
				}
				showWaitProgressDialog();
				presenter.requestVerifyCode(phone, 3);
			}
		});
      //3.冻结
        freezeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the state already chosen does nothing, so typed text is not overwritten
				// with the bean's values.
				if (staffState == 2) {
					return;
				}
				updateStatus(false);
				// Switching state stops any running countdown.
				resetCodeButton();
			}
		});
        //4.正常
        normalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (staffState == 1) {
					return;
				}
				updateStatus(true);
				resetCodeButton();
			}
		});
        //5.确认
        confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pendingNickName = nameEdit.getText().toString().trim();
				pendingPhone = phoneEdit.getText().toString().trim();
				String code = codeEdit.getText().toString().trim();
				// Any countdown is cancelled on confirm, even when a check below then fails.
				resetCodeButton();
				if (TextUtils.isEmpty(pendingNickName)) {
					showToast("请输入姓名");
					return;
				}
				if (TextUtils.isEmpty(pendingPhone)) {
					showToast("请输入手机号码");
					return;
				}
				// In normal state a valid employee must have a new phone and a code, e.g. IsValide
				// true with the phone unchanged is refused; in frozen state no code is sent and an
				// employee already frozen is refused.
				if (staffState == 1) {  //正常可以下一步操作
					if ((staff.IsValide) && (pendingPhone.equals(staff.Phone))) {
				        showToast("未修改当前号码");
				        return;
				    }
					if (TextUtils.isEmpty(code)) {
						showToast("请输入手机验证码");
						return;
					}
				} else {     //冻结
					code = "";  //freeze needs no verify code
					if (!staff.IsValide) {
						showToast("该员工已冻结");
						return;
					}
				}
				showProgressDialog("正在加载");
				// staffState goes to the server as 1 for normal or 2 for frozen.
				presenter.updateEmployee(pendingNickName, pendingPhone, code, staffState, staff.UserId);
			}
		});
        editDialog.setCanceledOnTouchOutside(false);
        
        // However the dialog closes, the countdown stops and the button becomes usable again.
        editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	            @Override
	            public void onDismiss(DialogInterface dialog) {
	                resetCodeButton();
	            }
        });
        editDialog.show();
	}
	
    private void resetCodeButton() {
        // Removing pending what-1 messages breaks the countdown chain, since each tick schedules
        // the next.
        mUiHandler.removeMessages(1);
        getCodeButton.setText("获取验证码");
        getCodeButton.setClickable(true);
    }

    /**
     * Restyles the two state buttons and reloads the bean's name and phone into the fields,
     * dropping unsaved edits; frozen mode also disables and greys the fields and hides the code
     * row.
     */
    private void updateStatus(boolean isNormal) {
		if (isNormal) {
			staffState = 1;
			normalButton.setBackgroundResource(R.drawable.theme_color_solid_hascorner_bg);
			normalButton.setTextColor(getResources().getColor(R.color.white));
			freezeButton.setBackgroundResource(R.drawable.ayi_service_bg);
			freezeButton.setTextColor(getResources().getColor(R.color.black_3));
			codeLayout.setVisibility(View.VISIBLE);
			nameEdit.setEnabled(true);
			phoneEdit.setEnabled(true);
			nameEdit.setText(staff.NickName);
			nameEdit.setSelection(staff.NickName.length());
			phoneEdit.setText(staff.Phone);
			phoneEdit.setSelection(staff.Phone.length());
			nameEdit.setTextColor(getResources().getColor(R.color.black_3));
			phoneEdit.setTextColor(getResources().getColor(R.color.black_3));
		} else {
			staffState = 2;
			freezeButton.setBackgroundResource(R.drawable.theme_color_solid_hascorner_bg);
			freezeButton.setTextColor(getResources().getColor(R.color.white));
			normalButton.setBackgroundResource(R.drawable.ayi_service_bg);
			normalButton.setTextColor(getResources().getColor(R.color.black_3));
			codeLayout.setVisibility(View.GONE);
			nameEdit.setEnabled(false);
			phoneEdit.setEnabled(false);
			nameEdit.setText(staff.NickName);
			phoneEdit.setText(staff.Phone);
			nameEdit.setTextColor(getResources().getColor(R.color.black_9));
			phoneEdit.setTextColor(getResources().getColor(R.color.black_9));
		}
	}
    
	@Override
	public void processResult(Message message) {
		// Load replies are routed by tab position: nannies to tab 0, parents to 1, activity to 2,
		// order to 3, costs to 4.
		if (message.what == RequestCodeH.LOAD_EMPLOYEE_NANNIES) {
			this.staffInfoFragment.processResult(message);
		} else if (message.what == RequestCodeH.LOAD_EMPLOYEE_PARENT) {
			this.staffOrderFragment.processResult(message);
		} else if (message.what == RequestCodeH.LOAD_EMPLOYEE_ACTIVITY) {
			this.staffClientFragment.processResult(message);
		} else if (message.what == RequestCodeH.LOAD_EMPLOYEE_ORDER) {
			this.staffActivityFragment.processResult(message);
		} else if (message.what == RequestCodeH.LOAD_EMPLOYEE_COSTS) {
			this.staffAmountFragment.processResult(message);
		} else if (message.what == RequestCodeH.UPDATE_EMPLOYEE) {//编辑员工信息
			ApiResult result = (ApiResult) message.obj;
			this.hideProgressDialog();
			if (result.isSuccess()) {
				this.editDialog.dismiss();
				titleLayout.setTitleText(pendingNickName);
				staff.NickName = pendingNickName;
				staff.Phone = pendingPhone;
				// Only accepted values reach the bean, so the result returned on finish matches
				// the server.
				staff.IsValide = staffState == 1 ? true : false;
			} else {
				showToast(result.message);
			}
		} else if (message.what == RequestCodeH.REQUEST_VERIFY_CODE) {
			this.hideProgressDialog();
            ApiResult result = (ApiResult) message.obj;
            if (result.isSuccess()) {
                // Starts the countdown: the first tick arrives after one second carrying 120.
                getCodeButton.setText("120s");
                getCodeButton.setClickable(false);
                Message msg = mUiHandler.obtainMessage();
                msg.arg1 = 120;
                msg.what = 1;
                mUiHandler.sendMessageDelayed(msg, 1000);
            } else {
            	showToast(result.message);
            }
        } else if (message.what == 1) {
            // A tick carrying n above 1 shows n-1 and schedules n-1 a second later, e.g. 120 shows
            // "119s" and 2 shows "1s"; the tick carrying 1 restores the button, about 120 seconds
            // after the code was sent.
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
    }
}
