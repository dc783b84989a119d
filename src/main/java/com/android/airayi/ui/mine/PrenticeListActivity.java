/*
 * Lists the current user's apprentices and lets the user open a calendar for each one. onCreate
 * builds the list on an adapter backed by the prentices field, then asks ServiceApi for the
 * apprentices. processResult replaces the list contents on LOAD_APPRENTICES and switches between
 * the list and an empty-state text. Each row's button sends an addTickler request through
 * CalendarApi, and its CALENDAR_ADD_USER reply opens CalendarInfoActivity; tapping the row itself
 * opens the person's profile, and the title action opens DividerOrderListActivity.
 */
package com.android.airayi.ui.mine;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.bean.json.CalendarAddUserBean;
import com.android.airayi.bean.json.PrenticeBean;
import com.android.airayi.api.CalendarApi;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeD;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.find.CalendarInfoActivity;
import com.android.airayi.ui.view.AYCircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 *  我的学徒页面
 */
public class PrenticeListActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleOperate;
    
    private ServiceApi requestManager;
    private CalendarApi inviteRequest;
    private ListView listView;

    private List<PrenticeBean> prentices;
    private PrenticeAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_fans_list);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray_window_background)));
        initViews();
        requestManager = new ServiceApi(mUiHandler);
        // Both API objects post to the same mUiHandler, so all their replies arrive in
        // processResult and are told apart by msg.what.
        inviteRequest = new CalendarApi(mUiHandler);
        requestManager.loadApprentices(1);
    }

    private void initViews() {
        backButton = (ImageView)findViewById(R.id.txt_return);
        backButton.setOnClickListener(mExitListener);

        titleOperate = (TextView) get(R.id.title_ope);

        // The list must exist before the adapter is attached, because getCount reads its size as
        // soon as the ListView asks for rows.
        prentices = new ArrayList<PrenticeBean>();
        listView = (ListView)findViewById(R.id.fanslistview);
        adapter = new PrenticeAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        emptyView = (TextView) get(R.id.nodata);
        
        titleOperate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PrenticeListActivity.this, DividerOrderListActivity.class));
			}
		});
    }

    @Override
    public void processResult(Message msg) {
        ApiResult result = getModelResult(msg);
        if (msg.what == RequestCodeH.LOAD_APPRENTICES) {
            if (result.isSuccess()) {
                // Clearing before addAll replaces the rows rather than appending, so a repeated
                // load does not duplicate apprentices.
                prentices.clear();
                prentices.addAll(result.data);
                adapter.notifyDataSetChanged();
                // An empty result hides the ListView and shows the nodata text instead; any
                // non-empty result reverses that.
                if (prentices.size() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            } else {
            		// On failure the list keeps its previous contents and visibility.
            		showToast(result.message);
            }
        }
        
        if (msg.what == RequestCodeD.CALENDAR_ADD_USER) {
        		// Closes the dialog opened by the row button before either outcome, so it never
        		// stays up after a reply.
        		hideProgressDialog();
        		if (result.isSuccess()) {
        			CalendarAddUserBean bean = (CalendarAddUserBean) result.getFirstData();
        			// A null bean still opens the calendar screen, with no ticklerId (-1).
        			CalendarInfoActivity.startByTicklerId(this, bean == null ? -1 : bean.CustomId, false);
        		} else {
        			showToast(result.message);
        		}
        }
        
        
    }

    /**
     * Reads the activity's prentices list directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class PrenticeAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public PrenticeAdapter(){
            inflater = (LayoutInflater)PrenticeListActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return prentices.size();
        }

        @Override
        public Object getItem(int position) {
            return prentices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the ID, so IDs are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is passed and inflates a new one only otherwise.
            // Because rows are reused, both listeners are set again on every call so they capture
            // the current position's apprentice.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.mine_fans_item, null);
            }
            
            AYCircleImageView avatar = (AYCircleImageView) convertView.findViewById(R.id.fans_avatar);
            TextView name = (TextView)convertView.findViewById(R.id.name);
            TextView summary = (TextView)convertView.findViewById(R.id.person_count);
            Button manangerCalenderBtn = (Button) convertView.findViewById(R.id.manager_calander_btn);
            
            // Final so the click listeners below capture this row's apprentice rather than reading
            // the list later.
            final PrenticeBean prentice = prentices.get(position);
            setAvatar(prentice.AvatarUrl, avatar);
            name.setText(prentice.NickName);
            // For example a ContentCount of 5 displays as "5条内容".
            summary.setText(prentice.ContentCount + "条内容");
            manangerCalenderBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog stays up until the CALENDAR_ADD_USER result is handled in processResult.
					showProgressDialog("正在加载");
					inviteRequest.addTickler(prentice.NickName, prentice.Phone, false);
				}
			});
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the profile using the row's UserId and Role.
                    UserSession.getInstance().openPersonInfo(PrenticeListActivity.this,prentice.UserId,prentice.Role);
                }
            });
            return convertView;
        }
    }
}
