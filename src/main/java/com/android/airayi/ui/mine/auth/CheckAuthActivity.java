/*
 * Shows a paged list of authentication records fetched through ServiceApi and lets the user change
 * each record's order-amount cap. onCreate requests page 1, pull-to-refresh resets pageNumber to
 * 1, and load-more requests the current pageNumber. processResult merges each LOAD_PASS_LIST reply
 * into authList, which the adapter renders. The loadingMore flag set by the refresh listener
 * decides whether the layout finishes a refresh or a load-more. The cap dialog sends an
 * UPDATE_UPPER_COSTS request, and its reply patches the matching record in place.
 */
package com.android.airayi.ui.mine.auth;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.CheckAuthListBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.android.airayi.ui.view.AvatarView;
import com.android.airayi.util.TimeUtils;
import com.im.beetle.bauhinia.gallery.ui.GalleryUI;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class CheckAuthActivity extends BaseActivity {
	/**
	 * Backing list for the adapter: processResult clears it for a first-page reply and appends to
	 * it for later pages.
	 */
	private List<CheckAuthListBean> authList = new ArrayList<CheckAuthListBean>();
	private ListView listView;
	private CheckAuthAdapter adapter;
	private ImageView backButton;
    private TextView titleText;
	private AYRefreshLayout refreshLayout;
	private TextView emptyView;
	private ServiceApi presenter;
	/**
	 * Next page to request. It goes up only after a successful reply that hasData, so a failed or
	 * empty page is asked for again on the next load-more.
	 */
	private int pageNumber = 1;
	/**
	 * True while the pending request was started by pulling up to load more.
	 */
	private boolean loadingMore = false;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setWindowBackgroundDefaultGray();
		setContentView(R.layout.mine_check_auth);

		// Replies reach processResult as Messages, told apart by their what code.
		presenter = new ServiceApi(mUiHandler);

		initViews();

		// First load of page 1. loadingMore is still false, so this reply ends as a refresh, and
		// it also hides the progress dialog.
		presenter.loadPassList(pageNumber);
		showWaitProgressDialog();
	}

	private void initViews() {
		backButton = findViewById(R.id.txt_return);
		backButton.setOnClickListener(mExitListener);
		titleText = findViewById(R.id.text_title_content);
		titleText.setText("查看认证");
		listView = (ListView) get(R.id.check_auth_listview);
		adapter = new CheckAuthAdapter();
		listView.setAdapter(adapter);
		
		emptyView = (TextView)get(R.id.nodata);
		// The nodata text takes the list's place whenever authList is empty.
		listView.setEmptyView(emptyView);

		refreshLayout = (AYRefreshLayout)get(R.id.refreshLayout);
		refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
				// pageNumber already points one past the last page that returned data, so no
				// increment is needed here.
				loadingMore = true;
				presenter.loadPassList(pageNumber);
			}
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshlayout) {
				// Resetting to 1 makes processResult treat the reply as a first page and clear the
				// list instead of appending.
				pageNumber = 1;
				loadingMore = false;
				presenter.loadPassList(pageNumber);
			}
		});

	}

	private class CheckAuthAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;

		public CheckAuthAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return authList.size();
		}

		@Override
		public Object getItem(int position) {
			return authList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			private TextView nameText;
			private final TextView timeText;
			public AvatarView avatarView;
			public TextView nickNameText;
			public TextView cityText;
			public LinearLayout imageLayout;
			public TextView maxSalaryText;
			public TextView updateSalaryButton;

			public ViewHolder(View view) {
				avatarView = view.findViewById(R.id.ayi_avatar);
				nameText = view.findViewById(R.id.auth_info_name);
				timeText = view.findViewById(R.id.auth_info_time);
				nickNameText = view.findViewById(R.id.ayi_name);
				cityText = view.findViewById(R.id.ayi_addr);
				maxSalaryText = view.findViewById(R.id.ayi_max_salary_text);
				updateSalaryButton = view.findViewById(R.id.update_maxsalary);
				imageLayout = view.findViewById(R.id.ayi_img_layout);
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Rows are inflated once and then recycled, and the ViewHolder is kept in the view's
			// tag, so every field set below must be set again on every bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mine_check_auth_item,
						null);
				convertView.setTag(new ViewHolder(convertView));
			}

			holder = (ViewHolder) convertView.getTag();
			final CheckAuthListBean item = authList.get(position);
			holder.nameText.setText(item.AutUserNickname);
			// AutTime is treated as seconds. The 1000l literal makes the product a long, so
			// 1,600,000,000 s becomes 1,600,000,000,000 ms without int overflow.
			String time = TimeUtils.formatTime(item.AutTime * 1000l, "yyyy.MM.dd HH:mm:ss");
			holder.timeText.setText(" " + time + " 审批");

			holder.nickNameText.setText(item.NickName);
			if(!TextUtils.isEmpty(item.City))
				holder.cityText.setText(item.City);
			else
			    holder.cityText.setText(R.string.unknown_address);

			// clear images left over from a recycled row
			holder.imageLayout.removeAllViews();
			// Each URL gets its own thumbnail view. Tapping one opens the gallery on the full URL
			// list at that thumbnail's position.
			if(item.getUrlList() != null && item.getUrlList().size() != 0){
				for(int i = 0; i < item.getUrlList().size(); i++){
					LinearLayout imageLayout = (LinearLayout)((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mine_ayi_examine_imgitem, null);
					ImageView image = imageLayout.findViewById(R.id.auth_photo);
					imageLayout.setFocusable(true);
					setImage(item.getUrlList().get(i), image, R.drawable.activity_default_ic);
					// Copied into a final local so each listener keeps its own iteration's index.
					final int index = i;
					imageLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							GalleryUI.goToGalleryUI(CheckAuthActivity.this, item.getUrlList(), index);
						}
					});
					holder.imageLayout.addView(imageLayout);
				}
			}
			holder.avatarView.setUserInfo(item.UserId, item.IsVip, item.Role, item.AvatarUrl);

			holder.maxSalaryText.setText("接单金额上限 ￥" + item.UpperCost);
			// The listener is replaced on each bind, so a recycled row edits the cap of the item
			// it now shows.
			holder.updateSalaryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showMaxSalaryDialog(item.UserId, item.UpperCost);
				}
			});

			return convertView;
		}
	}

	@Override
	public void processResult(Message paramMessage) {
		ApiResult modelResult = getModelResult(paramMessage);

		if (paramMessage.what == RequestCodeH.LOAD_PASS_LIST) {
			hideProgressDialog();

			// Append or replace is chosen from pageNumber, not loadingMore. If page 1 succeeded
			// with data, pageNumber is 2, so a load-more reply appends. If page 1 returned
			// nothing, pageNumber stays 1, and a later load-more reply clears the list first.
			boolean loadMore = pageNumber > 1;

			if (modelResult.isSuccess()) {
				if(!loadMore) authList.clear();
				authList.addAll(modelResult.data);
				adapter.notifyDataSetChanged();
				// Jump to the top only after a first-page load, so appending a page leaves the
				// scroll position alone.
				if(!loadMore && authList.size() > 0) listView.setSelection(0);
				if(modelResult.hasData())pageNumber++;
			}else{
				showToast(modelResult.message);
			}

			// Only a successful load-more with no data shows the no-more-data state. A failed
			// load-more ends with plain finishLoadMore.
			if(loadingMore){
				if (modelResult.hasData() || !modelResult.isSuccess()){
					refreshLayout.finishLoadMore();
				}else{
					refreshLayout.finishLoadMoreWithNoMoreData();
				}
			}else{
				refreshLayout.finishRefresh(modelResult.isSuccess());
			}
		}

		if(paramMessage.what == RequestCodeH.UPDATE_UPPER_COSTS){
			showToast(modelResult.message);
			// A failed update leaves the list as it was (a network error carries no extras).
			if (!modelResult.isSuccess()) return;
			// The two extras are read in order as the user id and the new cap.
			int userId = (int)modelResult.extras[0];
			int money = (int)modelResult.extras[1];
			// Only the first record with that UserId is changed, and the adapter is refreshed
			// once; if no record matches, nothing is redrawn.
			for(CheckAuthListBean auth : authList){
				if(auth.UserId == userId){
					auth.UpperCost = money;
					adapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	private void showMaxSalaryDialog(int userId, int upperCost) {
		View view = LayoutInflater.from(AppState.appContext).inflate(R.layout.auth_setmaxsalary_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setView(view)
				.create();
		// Opens the soft keyboard together with the dialog.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		final EditText salary = view.findViewById(R.id.maxsalary_text);
		final Button submit = view.findViewById(R.id.submit_maxsalary);

		salary.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
			@Override
			public void afterTextChanged(Editable editable) {
				// An empty field disables submit. A value made only of spaces still enables it and
				// is caught by parseInt below.
				if(TextUtils.isEmpty(editable)){
					submit.setEnabled(false);
					submit.setClickable(false);
				}else{
					submit.setEnabled(true);
					submit.setClickable(true);
				}
			}
		});

		// A cap of 0 or more pre-fills the field. A negative cap leaves the field empty, and the
		// watcher has not run yet, so submit keeps its layout state.
		if(upperCost >= 0){
			salary.setText(upperCost + "");
			if (salary.getText() != null && salary.getText().length() > 0) {
				salary.setSelection(salary.getText().length());
			}
		}

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int salaryText;
				try{
					// Input such as "12a", or a number beyond int range, throws here. The user
					// sees a toast and the dialog stays open.
					salaryText = Integer.parseInt(salary.getText().toString().trim());
				}catch(Exception e){
					showToast("输入金额格式错误");
					return;
				}
				// The dialog closes as soon as the request is sent. The list shows the new cap
				// only when the UPDATE_UPPER_COSTS reply arrives.
				presenter.updateUpperCosts(userId, salaryText);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
}
