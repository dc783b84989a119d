/*
 * Runs a keyword search from the soft keyboard's search action and lists the results, opening the
 * matching detail screen when a row is tapped. ContentApi.search replies with a Message to
 * processResult. processResult hides the wait dialog, refills the shared results list in place and
 * toggles the empty-state layout. Clearing the text box empties the list again, and tapping cancel
 * hides the keyboard and closes the screen.
 */
package com.android.airayi.ui.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.api.UserSession;
import com.android.airayi.bean.json.HomePageBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.homepage.adapter.SearchResultAdapter;
import com.android.airayi.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HPSearchActivity extends BaseActivity {

	private EditText searchText;
	private TextView cancelText;
	private ListView resultList;
	/**
	 * Shared by reference with SearchResultAdapter, so it is only cleared and refilled, never
	 * reassigned; a new list would leave the adapter showing the old one.
	 */
	private List<HomePageBean> results;
	private SearchResultAdapter resultAdapter;
	private ContentApi requestManager;
	/**
	 * Used to check login before opening an order and to open a person's profile.
	 */
	private UserSession loginManager;
	private LinearLayout noDataLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hp_search);
		initViews();
		requestManager = new ContentApi(mUiHandler);
		loginManager=UserSession.getInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();
	
	}

	private void initViews() {
		results = new ArrayList<HomePageBean>();
		noDataLayout = (LinearLayout) findViewById(R.id.ll_no_data);
		searchText = (EditText) findViewById(R.id.hp_search_text);
		cancelText = (TextView) findViewById(R.id.cancel_text);
		resultList = (ListView) findViewById(R.id.list);
		resultAdapter = new SearchResultAdapter(this, results);
		resultList.setAdapter(resultAdapter);

		resultAdapter.notifyDataSetChanged();
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action is consumed. Returning false for any other action leaves
				// it to the EditText's default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The key is trimmed first, so input of only spaces counts as empty and shows
					// a toast instead of sending a request.
					String key = searchText.getText().toString().trim();
					if (!TextUtils.isEmpty(key)) {
						// processResult hides this dialog when the reply arrives.
						showWaitProgressDialog();
						requestManager.search(key);
						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchText.getWindowToken(),
								0);
					} else {
						ToastUtils.showCenterToast(HPSearchActivity.this, "请输入关键字");
					}
					return true;
				}
				return false;
			}
		});

		cancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchText.getWindowToken(),
						0);
				finish();
			}
		});

		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener()  {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long l) {
				// position indexes results directly, which holds because the adapter was built on
				// this same list. Rows whose content type is outside 1 to 6 do nothing.
				HomePageBean bean=results.get(position);
				if(bean.getContentType()==1){//课程
					 Intent intent=new Intent(HPSearchActivity.this,CourseDetailActivity.class);
					 intent.putExtra("intent_key_course_id", bean.getId());
					 startActivity(intent);
				}else if(bean.getContentType()==3){//活动
					Intent intent = new Intent(HPSearchActivity.this,
							ActivityDetailWebviewActivity.class);
					intent.putExtra("intent_activity_id_key", bean.getId());					
					startActivity(intent);
				}else if(bean.getContentType()==2){//专栏
					Intent intent = new Intent(HPSearchActivity.this,
							SpecialDetailActivity.class);
					intent.putExtra("intent_key_special_id", bean.getId());					
					startActivity(intent);
				}else if(bean.getContentType()==4){//订单
					// Order rows need a logged-in user; otherwise the login flow starts and no
					// detail screen opens.
					if(!loginManager.isLoggedIn()){
						loginManager.goLogin(HPSearchActivity.this);
						return;
					}
					Intent intent = new Intent(HPSearchActivity.this,
							OrderDetailActivity.class);
					intent.putExtra("intent_order_id_key", bean.getId());
					startActivity(intent);
				}else if(bean.getContentType()==6){//专栏课程
					Intent intent = new Intent(HPSearchActivity.this,
							SpecialDetailActivity.class);
					// Column-course rows open the column page and pass both the column id and the
					// course id.
					intent.putExtra("intent_key_special_id", bean.getColumnId());
					intent.putExtra("intent_key_course_id", bean.getId());
					startActivity(intent);
				}else if(bean.getContentType()==5){//个人资料	
					loginManager.openPersonInfo(HPSearchActivity.this,bean.getId(),bean.getRole());
					return;
				}
			}
		});

		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable text) {
				// Only an emptied box resets the list; typing new text keeps the old results until
				// the next search. The no-data layout is hidden too, so a blank box shows neither
				// results nor the empty message.
				if (TextUtils.isEmpty(text)) {
					results.clear();
					resultAdapter.notifyDataSetChanged();
					noDataLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void processResult(Message msg) {
		// Hidden before the request code is checked, so the dialog is dismissed for every reply
		// handled here.
		hideProgressDialog();
		ApiResult rs = (ApiResult) msg.obj;
		int reqCode = msg.what;
		// Search replies are matched against HOME_PAGE. A failed reply shows the server message
		// and keeps the previous results.
		if (reqCode == RequestCodeG.HOME_PAGE) {
			 if (!rs.isSuccess()) {
					showToast(rs.message);
					return;
				}
			List<HomePageBean> list = (List<HomePageBean>) rs.data;
			results.clear();
			results.addAll(list);
			// An empty result shows the no-data layout, and any result hides it.
			if(results.size()==0){
				noDataLayout.setVisibility(View.VISIBLE);
			}else{
				noDataLayout.setVisibility(View.GONE);
			}
			resultAdapter.notifyDataSetChanged();
		}
	}

}
