/*
 * Shows the user's schedules in a list whose rows carry a swipe delete button. Loading happens in
 * onResume, so the list is fetched again each time the screen comes back, for example after
 * EditScheduleActivity started from the plus button. processResult replaces the whole list on a
 * load result. On a successful delete result it removes the row at the position that was passed to
 * deleteSchedule and echoed back in the result's extras.
 */
package com.android.airayi.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.ScheduleListBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.TitleLayout;
import com.android.airayi.util.TimeUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的档期
 */
public class MyScheduleActivity extends BaseActivity {

	private TitleLayout titleLayout;
	private ListView listView;
	private ScheduleAdapter adapter;
	private ServiceApi presenter;
	private List<ScheduleListBean> schedules = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWindowBackgroundDefaultGray();
		setContentView(R.layout.activity_my_schedule);
		this.adapter = new ScheduleAdapter();

		this.presenter = new ServiceApi(this.mUiHandler);
		titleLayout = (TitleLayout) get(R.id.title_layout);
		titleLayout.setTitleText("我的档期");
		titleLayout.getRightImageView().setImageResource(R.drawable.white_plus);
		titleLayout.getRightImageView().setVisibility(View.VISIBLE);
		titleLayout.getRightImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyScheduleActivity.this, EditScheduleActivity.class));
			}
		});
		
		listView = (ListView) get(R.id.list);
		listView.setEmptyView(get(R.id.no_conversation));
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so schedules added or edited on other screens appear when the
		// user returns.
		presenter.loadSchedules();
	}

	@Override
	public void processResult(Message msg) {
		ApiResult result = getModelResult(msg);
		if (msg.what == RequestCodeH.LOAD_SCHEDULES) {
			// A failed load or null data keeps the rows already shown.
			if (result.isSuccess() && result.data != null) {
				this.schedules.clear();
				this.schedules.addAll(result.data);
				adapter.notifyDataSetChanged();
			}
		}
		if (msg.what == RequestCodeH.DELETE_SCHEDULE) {
			showToast(result.message);
			if (result.isSuccess()) {
				// The row position sent with deleteSchedule is read back here; the bounds check
				// skips the removal when the list has since shrunk, for example after a reload
				// from onResume.
				int position = (int) result.extras[0];
				if (position >= 0 && position < this.schedules.size()) {
					this.schedules.remove(position);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	class ScheduleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return schedules.size();
		}

		@Override
		public Object getItem(int position) {
			return schedules.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.schedule_list_item, null);
				ScheduleViewHolder holder = new ScheduleViewHolder();
				holder.addressText = (TextView) convertView.findViewById(R.id.schedule_title_address);
				holder.timeText = (TextView) convertView.findViewById(R.id.schedule_time);
				holder.deleteBtn = (TextView) convertView.findViewById(R.id.swipe_delete_btn);
				convertView.setTag(holder);
			}
			ScheduleViewHolder holder = (ScheduleViewHolder) convertView.getTag();
			ScheduleListBean data = MyScheduleActivity.this.schedules.get(position);

			// Null title or position become empty strings, so a row with only a title reads as the
			// title followed by a space.
			String title = data.Title == null ? "" : data.Title, address = data.Position == null ? "" : data.Position;
			holder.addressText.setText(title + " " + address);

			// Times are multiplied by 1000L to get milliseconds, so the product is computed as a
			// long.
			String fromTime = TimeUtils.formatTime(data.StartTime * 1000L, "yyyy.MM.dd"),
					toTime = TimeUtils.formatTime(data.EndTime * 1000L, "yyyy.MM.dd");
			holder.timeText.setText(fromTime + "-" + toTime);
			// A final copy of the row is needed for the listener; the cast expects the item
			// layout's root to be a SwipeMenuLayout, which is closed after the delete request is
			// sent.
			final View row= convertView;
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position comes from the latest bind, since the listener is replaced each
					// time the row is rebound.
					ScheduleListBean data = MyScheduleActivity.this.schedules.get(position);
					MyScheduleActivity.this.presenter.deleteSchedule(data.Id, position);
					((SwipeMenuLayout)(row)).quickClose();
				}
			});
			return convertView;
		}

		class ScheduleViewHolder {
			TextView addressText;
			TextView timeText;
			TextView deleteBtn;
		}
	}
}
