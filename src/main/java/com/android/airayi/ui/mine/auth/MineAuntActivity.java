/*
 * Hosts two authentication pages in a ViewPager with a tab indicator: a form page at position 0
 * and a document page at position 1. The activity exposes its request, auth and user managers as
 * public fields. processResult routes each reply to the fragment it belongs to by msg.what, or for
 * cover uploads by the second request parameter. onSystemMessage reacts to pushed
 * "dataStateUpdate" messages for the logged-in user by updating the form's cost, requesting
 * authentication data again, or closing the screen; markVerified relabels the first tab.
 */
package com.android.airayi.ui.mine.auth;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.model.AuthManager;
import com.android.airayi.model.RequestManager;
import com.android.airayi.model.UserManager;
import com.android.airayi.api.message.RequestCodeE;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.CustomIndicator;

public class MineAuntActivity extends BaseActivity {

    private ViewPager pager;
    private CustomIndicator indicator;
    private AuthPagerAdapter pagerAdapter;
    private AuthFormFragment formFragment;
    private AuthDocFragment docFragment;
    /**
     * Drives both getCount and the tab labels, so its length of two fixes the number of pages;
     * markVerified overwrites index 0.
     */
    private String[] titles = {"阿姨", "公司"};
    private TextView titleText;
    private ImageView backButton;

    public RequestManager requestManager;
    public AuthManager authManager;
    public UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_auth);
        requestManager = new RequestManager(mUiHandler);
        authManager = new AuthManager(mUiHandler);
        userManager = UserManager.getInstance();
        // Created here. The adapter returns these same instances, or records the restored ones after
        // recreation, and processResult forwards messages to them directly.
        formFragment = new AuthFormFragment();
        docFragment = new AuthDocFragment();

        initViews();
    }

    private void initViews() {
        titleText = (TextView) get(R.id.text_title_content);
        titleText.setText("认证");
        backButton = (ImageView) get(R.id.txt_return);
        backButton.setOnClickListener(mExitListener);

        pager = (ViewPager) get(R.id.auth_pager);
        indicator = (CustomIndicator) get(R.id.auth_indicator);
        pagerAdapter = new AuthPagerAdapter();
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager);
        pagerAdapter.notifyDataSetChanged();
        pager.getCurrentItem();
    }

    /**
     * 当认证成功后方法调用
     */
	public void markVerified() {
		// Only the first tab's label changes; setViewPager is called again and the adapter
		// notified so the indicator shows the new title.
		titles[0] = "认证成功";
		indicator.setViewPager(pager);
		pagerAdapter.notifyDataSetChanged();
		pager.getCurrentItem();
	}

    @Override
    public void processResult(Message msg) {
        // Nanny detail and submit replies go to the form page; company ("QIYE") replies go to the
        // document page.
        if (msg.what == RequestCodeH.LOAD_NANNY_REQUEST_DETAIL || msg.what == RequestCodeH.POST_NANNY_REQUEST) {
        		formFragment.processResult(msg);
        }
        if (msg.what == RequestCodeH.LOAD_QIYE_REQUEST_DETAIL || msg.what == RequestCodeH.POST_QIYE_REQUEST) {
            docFragment.processResult(msg);
        }
        if(msg.what == RequestCodeE.UPLOAD_COVER) {
            // the second parameter tells which page the result belongs to
            int type = (Integer)getModelResult(msg).params[1];
            // For example params[1] of 2 goes to the form page and 3 to the document page; any
            // other value is dropped.
            if (type == 2) {
                formFragment.processResult(msg);
            } else if(type == 3) {
                docFragment.processResult(msg);
            }
        }
    }

    public class AuthPagerAdapter extends FragmentPagerAdapter {

        public AuthPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 occur because getCount returns 2; any other position falls
            // back to the form fragment.
            if (position == 0) {
                return formFragment;
            } else if (1 == position) {
                return docFragment;
            } else {
                return formFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // The instanceof checks make sure a fragment is only stored in the field whose type it
            // matches.
            if (position == 0 && item instanceof AuthFormFragment) {
                formFragment = (AuthFormFragment) item;
            } else if (position == 1 && item instanceof AuthDocFragment) {
                docFragment = (AuthDocFragment) item;
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the titles array for any position.
            return titles[position % titles.length];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

    @Override
    public void onSystemMessage(JSONObject msg) {
        super.onSystemMessage(msg);
        String what = msg.getString("what");
        if ("dataStateUpdate".equals(what)) {
            JSONObject data = msg.getJSONObject("data");
            int target = data.getInteger("target");
            int id = data.getInteger("id");
            // Messages meant for another user, or arriving while logged out, are ignored.
            if (!userManager.isLogin() || userManager.getUserId() != id) {
                return;
            }
            // Target 7 pushes a new cost to the form, e.g. an upcost of 12.5 shows as "12.5".
            // Target 8 carries type and status: type 1 re-requests aunt authentication whatever
            // the status, type 2 with status 1 re-requests company authentication, type 2 with
            // status 2 closes the screen, and every other combination does nothing.
            if (7 == target) {
                formFragment.updateCost("" + data.getFloat("upcost"));
            } else if (8 == target) {
                int status = data.getIntValue("status");
                int type = data.getIntValue("type");
                if (type == 1) {
                    requestManager.requestAuntAuth();
                } else if (type == 2) {
                    if (status == 1) {
                        requestManager.requestCompanyAuth();
                    } else if (status == 2) {
                        finishAndHideInputMethod();
                    }
                }
            }
        }
    }
}
