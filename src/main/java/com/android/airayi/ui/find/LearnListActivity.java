/*
 * Lists the learning content of one user, whose id arrives as intent_key_id from
 * CalendarInfoActivity. The request is sent on every onResume, and each HOME_PAGE reply with data
 * replaces the whole list shown by SmallCoverAdapter.
 */
package com.android.airayi.ui.find;

import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.bean.json.HomePageBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.homepage.adapter.SmallCoverAdapter;

import java.util.ArrayList;
import java.util.List;

public class LearnListActivity extends BaseActivity {

    private ListView listView;
    private List<HomePageBean> learnList;
    private ContentApi learnRequest;
    private SmallCoverAdapter adapter;
    private TextView titleView;
    private ImageView backView;
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_learn_list);
        backView = get(R.id.txt_return);
        backView.setOnClickListener(mExitListener);
        titleView = get(R.id.text_title_content);
        titleView.setText("Ta的学习内容");
        learnList = new ArrayList<HomePageBean>();
        listView = get(R.id.list);
        adapter = new SmallCoverAdapter(this, learnList, 2);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Defaults to 0 when the extra is missing.
        userId = getIntent().getIntExtra("intent_key_id", 0);
        learnRequest = new ContentApi(mUiHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showWaitProgressDialog();
        // Reloading on each resume refreshes the list after returning from another screen.
        learnRequest.loadStudyContent(userId);
    }

    @Override
    public void processResult(Message msg) {
        if (msg.what == RequestCodeG.HOME_PAGE) {
            hideProgressDialog();
            ApiResult result = (ApiResult) msg.obj;
            if (result.isSuccess()) {
                if (result.hasData()) {
                    // A reply with data replaces the rows instead of appending, so repeated
                    // resumes do not duplicate them. A reply without data keeps the current rows.
                    learnList.clear();
                    learnList.addAll(result.data);
                    adapter.notifyDataSetChanged();
                }
            } else {
                showToast(result.message);
            }
        }
    }
}
