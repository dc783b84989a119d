/*
 * Lists the user's aunts (type 0), the user's own apprentices (type 1) or another user's
 * apprentices (type 2), chosen by the int extra that the three static open methods put in the
 * intent. initViews reads that type and the uid, then sets the title, the empty text and the
 * header actions. The type then drives which ServiceApi call loadRelations makes and what each
 * row's action button does. Paging shares pageNo and loadingMore between the refresh listener,
 * loadRelations and processResult. In type 1 a dialog adds an apprentice: success reloads from
 * page 1, and two error codes open a failure dialog instead of a toast.
 */
package com.android.airayi.ui.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.AddPrenticeBean;
import com.android.airayi.bean.json.PrenticeBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.find.CalendarInfoActivity;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.android.airayi.ui.view.AYTagView;
import com.android.airayi.ui.view.AvatarView;
import com.android.airayi.ui.view.TitleLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的阿姨、我的徒弟、查看某用户的徒弟 列表
 * 服务师添加徒弟时可选择角色
 */
public class MyRealtionListActivity extends BaseActivity {

	private static final String INTENT_KEY_RELATION = "INTENT_KEY_RELATION";
	private static final String INTENT_KEY_UID = "INTENT_KEY_UID";
	
	private ListView listView;
	
	private List<PrenticeBean> relations;
	
	private RelationAdapter adapter;

	/**
	 * Set from the intent, with -1 when the extra is missing; any value other than 0, 1 or 2
	 * leaves the title unset and makes loadRelations send no request.
	 */
	private int relationType = -1;
	/**
	 * Next page to request, reset to 1 on refresh and after a successful add, and raised in
	 * processResult after each page that returned data.
	 */
	private int pageNo = 1;
	/**
	 * True while the pending request was started by pulling up to load more.
	 */
	private boolean loadingMore = false;
	private ServiceApi presenter;
	private AYRefreshLayout refreshLayout;
	private ImageView divideImage;
	/**
	 * Assigned only when relationType is 1; its readers are the add dialog, the fail dialog and
	 * the type 1 branch of processResult, and each is reached only in that mode.
	 */
	private UserSession userManager;

	/**
	 * Owner of the apprentices listed in type 2; 0 when the extra is absent.
	 */
	private long uid;
	
	/**
	 * The three open methods do nothing for a null activity; otherwise each starts this screen
	 * with its relation type.
	 */
	public static void openAunts(Activity activity) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, MyRealtionListActivity.class);
		intent.putExtra(INTENT_KEY_RELATION, 0);
		activity.startActivity(intent);
	}
	
	public static void openPrentices(Activity activity) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, MyRealtionListActivity.class);
		intent.putExtra(INTENT_KEY_RELATION, 1);
		activity.startActivity(intent);
	}
	
	/**
	 * Type 2 also carries the uid; rows in the aunts list open this for their own user id.
	 */
	public static void openPrenticesOf(Activity activity, long uid){
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, MyRealtionListActivity.class);
		intent.putExtra(INTENT_KEY_RELATION, 2);
		intent.putExtra(INTENT_KEY_UID, uid);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_fans_list);
		getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray_window_background)));
		
		initViews();
		
		presenter = new ServiceApi(mUiHandler);
		// The wait dialog is hidden in processResult when any of the three load results arrives.
		showWaitProgressDialog();
		loadRelations();
	}

	private void initViews() {
		
		Intent intent= getIntent();
		relationType = intent.getIntExtra(INTENT_KEY_RELATION, -1);
		uid = intent.getLongExtra(INTENT_KEY_UID, 0);
		
		TextView emptyView = (TextView) get(R.id.nodata);
		TitleLayout titleLayout = (TitleLayout) get(R.id.title_layout);
		
		divideImage = (ImageView) get(R.id.order_divide_img);
		
		// In type 1, service teachers get no divider shortcut, while other users see it and can
		// open DividerOrderListActivity.
		if(relationType == 1){
			titleLayout.setTitleText("我的徒弟");
			userManager = UserSession.getInstance();
			titleLayout.getRightImageView().setVisibility(View.VISIBLE);
			titleLayout.getRightImageView().setImageResource(R.drawable.add_ic);
			titleLayout.getRightImageView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showAddPrenticeDialog();
				}
			});
			
			if(userManager.isServiceTeacher()){
				divideImage.setVisibility(View.GONE);
			}else{
				divideImage.setVisibility(View.VISIBLE);
				divideImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(MyRealtionListActivity.this,DividerOrderListActivity.class));
					}
				});
			}
			emptyView.setText("暂无徒弟");
		}else if(relationType == 0){
			titleLayout.setTitleText("我的阿姨");
			emptyView.setText("暂无阿姨");
			divideImage.setVisibility(View.GONE);
		}else if(relationType == 2){
			titleLayout.setTitleText("查看徒弟");
			emptyView.setText("暂无徒弟");
			divideImage.setVisibility(View.GONE);
		}
		
		relations = new ArrayList<PrenticeBean>();

		listView = (ListView) get(R.id.fanslistview);
		adapter = new RelationAdapter();
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setEmptyView(emptyView);

		refreshLayout = (AYRefreshLayout) get(R.id.refreshLayout);
		refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
				loadingMore = true;
				loadRelations();
			}

			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				pageNo = 1;
				loadingMore = false;
				loadRelations();
			}
		});
		
	}

	private void showAddPrenticeDialog() {

		LayoutInflater layoutInflater = LayoutInflater.from(AppState.appContext);
		View addLayout = layoutInflater.inflate(R.layout.add_prentice_dialog_layout, null);
		final Dialog addDialog = new Dialog(this, R.style.CustomDialogNoBackground);
		// Touching outside does not dismiss it; only the close button or a confirm with both
		// fields filled closes it.
		addDialog.setCanceledOnTouchOutside(false);
		addDialog.setContentView(addLayout);
		
		View close = addLayout.findViewById(R.id.add_prentice_close);
		final EditText text = (EditText) addLayout.findViewById(R.id.edit_name);
		final EditText phoneEdit = (EditText) addLayout.findViewById(R.id.edit_phone);
		final RadioGroup roleGroup = (RadioGroup) addLayout.findViewById(R.id.role_check_group);
		final RadioButton auntRadio = (RadioButton) addLayout.findViewById(R.id.role_aunt);
		RadioButton parentRadio = (RadioButton) addLayout.findViewById(R.id.role_parent);
		final LinearLayout roleLayout = (LinearLayout) addLayout.findViewById(R.id.role_layout);
		final TextView confirmButton = (TextView) addLayout.findViewById(R.id.add_prentice_confirm);

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addDialog.cancel();
			}
		});
		
		// Only service teachers see the role picker, and the role code below reads it only for
		// them.
		if(userManager.isServiceTeacher()){
			roleLayout.setVisibility(View.VISIBLE);
		}else{
			roleLayout.setVisibility(View.GONE);
		}
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String nickName = text.getText().toString().trim();
				if(TextUtils.isEmpty(nickName)){
					showToast("请输入姓名");
					return;
				}
				String phone = phoneEdit.getText().toString().trim();
				if(TextUtils.isEmpty(phone)){
					showToast("请输入手机号码");
					return;
				}
				
				// The role code defaults to 1 and becomes 2 only when a service teacher has the
				// aunt radio checked, so any other user always sends 1.
				int resId = 1;
				if(userManager.isServiceTeacher()){
					if(roleGroup.getCheckedRadioButtonId() == auntRadio.getId()){
						resId = 2;
					}
				}
				// The dialog is cancelled at once without waiting for the result, and the wait
				// dialog is hidden when ADD_APPRENTICE comes back.
				showWaitProgressDialog();
				presenter.addApprentice(nickName, phone,resId);
				addDialog.cancel();
			}
		});

		// Opens the keyboard on the name field once the dialog is on screen.
		addDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				showInputMethod(text);
			}
		});
		
		addDialog.show();
	}
	
	/**
	 * Code "0026" shows a button that opens the existing user's profile for userId, and "0007"
	 * shows only a tip; processResult calls this only with these two codes.
	 */
	private void showAddFailDialog(String code,final long userId){
		LayoutInflater layoutInflater = LayoutInflater.from(AppState.appContext);
		View addLayout = layoutInflater.inflate(R.layout.add_prentice_fail_dialog_layout, null);
		final Dialog addDialog = new Dialog(this, R.style.CustomDialogNoBackground);
		addDialog.setContentView(addLayout);
		
		View close = addLayout.findViewById(R.id.add_prentice_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addDialog.cancel();
			}
		});
		
		TextView tip = (TextView) addLayout.findViewById(R.id.add_prentice_fail_tip);

		if(TextUtils.equals(code,"0026")){
			tip.setText("添加失败\n该用户已经是平台用户");
			TextView check = (TextView) addLayout.findViewById(R.id.add_prentice_fail_check);
			check.setVisibility(View.VISIBLE);
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					userManager.openPersonInfo(MyRealtionListActivity.this, userId, 0);
					addDialog.cancel();
				}
			});
			
		}else if(TextUtils.equals(code,"0007")){
			tip.setText("添加失败\n输入的手机号有误");
		}
		
		addDialog.show();
	}
	
	/**
	 * Picks the request by relationType; each response comes back under its own request code and
	 * is handled by the shared load branch of processResult.
	 */
	private void loadRelations(){
		if(relationType == 1){
			presenter.loadApprentices(pageNo);
		}else if(relationType == 0){
			presenter.loadMyNanny(pageNo);
		}else if(relationType == 2){
			presenter.loadNannyApprentice(uid, pageNo);
		}
	}
	
	
	class RelationViewHolder{
		AvatarView avatar;
		TextView nameText;
		TextView actionBtn;//管理日历 / 查看徒弟 / 辅助维护
		AYTagView tagView;
	}

	@Override
	public void processResult(Message msg) {
		ApiResult result = getModelResult(msg);

		// All three list requests share the same paging handling.
		if (msg.what == RequestCodeH.LOAD_APPRENTICES || msg.what == RequestCodeH.LOAD_MY_NANNY || msg.what == RequestCodeH.LOAD_NANNY_APPRENTICE) {
			hideProgressDialog();
			// Page 1 replaces the list and later pages append, so a refresh (pageNo 1) clears it
			// and a load-more after one successful page (pageNo 2) appends.
			boolean loadMore = pageNo > 1;
			if(result.isSuccess()){
				if(!loadMore){
					relations.clear();
				}
				relations.addAll(result.data);
				adapter.notifyDataSetChanged();
				if(!loadMore && relations.size() > 0){
					listView.setSelection(0);
				}
				// An empty page leaves pageNo unchanged and puts the layout into its no-more-data
				// state.
				if(result.hasData()){
					pageNo ++;
				}else{
					refreshLayout.finishLoadMoreWithNoMoreData();
				}
			}else{
				showToast(result.message);
			}
			// Ends whichever gesture started the request; a refresh is marked failed when the
			// result was not a success.
			if(loadingMore){
				refreshLayout.finishLoadMore();
			}else{
				refreshLayout.finishRefresh(result.isSuccess());
			}
			// Reapplies the divider visibility after every load in type 1, using the same rule as
			// initViews.
			if(relationType == 1){
				if(userManager.isServiceTeacher()){
					divideImage.setVisibility(View.GONE);
				}else{
					divideImage.setVisibility(View.VISIBLE);
				}
			}
		}
		
		if(msg.what == RequestCodeH.ADD_APPRENTICE){
			hideProgressDialog();
			if(result.isSuccess()){
				showToast(result.message);
				// A successful add reloads from page 1 so the new apprentice shows; loadingMore is
				// cleared so the result ends with finishRefresh.
				pageNo = 1;
				loadingMore = false;
				loadRelations();
			}else{

				if(TextUtils.equals(result.code,"0026") || TextUtils.equals(result.code, "0007")){
					// When the error response carries no data, userId stays 0 and the profile
					// button opens user 0.
					long userId=0;
					if(result.hasData()){
						AddPrenticeBean bean = (AddPrenticeBean) result.getFirstData();
						userId = bean.UserId;
					}
					showAddFailDialog(result.code,userId);
				}else{
					showToast(result.message);
				}
			}
		}
	}
	
	/**
	 * Reads the activity's relations list directly, so it needs notifyDataSetChanged after each
	 * change to that list.
	 */
	private class RelationAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		
		public RelationAdapter() {
			inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return relations.size();
		}

		@Override
		public Object getItem(int position) {
			return relations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mine_fans_item, null);
				RelationViewHolder holder = new RelationViewHolder();
				holder.avatar = (AvatarView) convertView.findViewById(R.id.fans_avatar);
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.actionBtn = (TextView) convertView.findViewById(R.id.relation_option_btn);
				holder.tagView = (AYTagView) convertView.findViewById(R.id.tag_view);
				convertView.setTag(holder);
			}

			RelationViewHolder holder = (RelationViewHolder) convertView.getTag();

			final PrenticeBean prentice = relations.get(position);
			
			holder.tagView.setRoleTag(prentice.Role,prentice.IsAuth,false);
			
			holder.avatar.setUserInfo(prentice.UserId, prentice.IsVip, prentice.Role, prentice.AvatarUrl);
			holder.nameText.setText(prentice.NickName);

			// Label and action depend on the screen type; the listener is set on every bind
			// because rows are recycled, and it captures the row's own bean.
			if(relationType == 1){
				holder.actionBtn.setText("管理日历");
				holder.actionBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CalendarInfoActivity.startByContact(MyRealtionListActivity.this, prentice.NickName, prentice.Phone, false, false);
					}
				});
			}else if(relationType == 0){
				holder.actionBtn.setText("查看徒弟");
				holder.actionBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// From the aunts list, each row opens the same screen in type 2 for that
						// aunt's apprentices.
						MyRealtionListActivity.openPrenticesOf(MyRealtionListActivity.this, prentice.UserId);
					}
				});
			}else if(relationType == 2){
				holder.actionBtn.setText("辅助维护");
				holder.actionBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CalendarInfoActivity.startByUserId(MyRealtionListActivity.this, prentice.NickName, prentice.Phone, prentice.UserId, true, false);
					}
				});
				
			}
			

			return convertView;
		}
	};

}
