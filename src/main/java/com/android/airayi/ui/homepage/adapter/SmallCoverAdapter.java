/*
 * Lists items in the small-cover layout, with displayMode deciding which of the nickname, count
 * and end-time label appear. Each mode first runs bindBaseInfo and then adjusts name, count and
 * time. bindTimeInfo then fills the title, cover and badge, and sets the end-time label to the
 * remaining service days, the viewing progress, or nothing.
 */
package com.android.airayi.ui.homepage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.airayi.R;
import com.android.airayi.bean.json.HomePageBean;
import com.android.airayi.util.TimeUtils;

import java.util.List;

public class SmallCoverAdapter extends HomePageAdapter {
	// 列表展现模式，2时显示观看进度，3时显示到期天数
	private int displayMode;

	public SmallCoverAdapter(Context context, List<HomePageBean> items, int displayMode) {
		super(context, items);
		this.displayMode = displayMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HomePageBean bean = items.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hp_list_smallcover_item, null);
			convertView.setTag(new SmallCoverViewHolder(convertView));
		}
		BaseViewHolder holder = (BaseViewHolder) convertView.getTag();
		bindBaseInfo(holder, bean, false);

		switch (displayMode) {
		case 0:
		case 1:
			if (TextUtils.isEmpty(bean.getUserNickName())) {
				holder.nameView.setVisibility(View.GONE);
			} else {
				holder.nameView.setVisibility(View.VISIBLE);
				holder.nameView.setText(bean.getUserNickName());
			}
			bindTimeInfo(convertView, bean, false);
			break;
		case 2:
			holder.nameView.setVisibility(View.GONE);
			holder.countView.setVisibility(View.GONE);
			// Overwrites the creation time that bindBaseInfo wrote with the play time, which is
			// also in seconds.
			holder.timeView.setText(TimeUtils.formatTimeAgo(bean.getPlayTime() * 1000L));
			bindTimeInfo(convertView, bean, true);
			break;
		case 3:
			holder.nameView.setVisibility(View.GONE);
			bindTimeInfo(convertView, bean, true);
			break;
		case 4:
			if (TextUtils.isEmpty(bean.getUserNickName())) {
				holder.nameView.setVisibility(View.GONE);
			} else {
				holder.nameView.setVisibility(View.VISIBLE);
				holder.nameView.setText(bean.getUserNickName());
			}
			holder.countView.setVisibility(View.GONE);
			bindTimeInfo(convertView, bean, false);
			break;
		}

		return convertView;
	}

	@SuppressLint("SetTextI18n") public void bindTimeInfo(View convertView, HomePageBean bean, boolean isSeen) {
		super.bindCommonItem(convertView, bean);
		SmallCoverViewHolder holder = (SmallCoverViewHolder) convertView.getTag();
		if (isSeen) {
			if (displayMode == 3) {
				// serviceEnd is compared in seconds, and the day count adds 1 to the whole days
				// left. For example, 90000 s left gives 90000/86400 + 1 = 2 days, and 100 s left
				// gives 1 day. At or past the end, the label is hidden.
				if (bean.getServiceEnd() - System.currentTimeMillis() / 1000 > 0) {
					long day = (bean.getServiceEnd() - System.currentTimeMillis() / 1000) / (24 * 60 * 60) + 1;
					holder.endTimeView.setText(day + "天后到期");
					holder.endTimeView.setVisibility(View.VISIBLE);
				} else {
					holder.endTimeView.setVisibility(View.GONE);
				}
			} else if (displayMode == 2) {
				int percent = 0;
				// A zero length shows 0% so the division below never divides by zero. Otherwise
				// integer math truncates: posLocation 30 of length 120 gives 3000/120 = 25%, and
				// 50 of 120 gives 41%.
				if (bean.getVideoLength() == 0) {
					percent = 0;
				} else if (-1 == bean.getVideoLength()) {
					// 说明为看完
					percent = 100;
				} else {
					percent = bean.getPosLocation() * 100 / bean.getVideoLength();
				}
				holder.endTimeView.setText("已看" + percent + "%");
				holder.endTimeView.setVisibility(View.VISIBLE);
			}
		} else {
			holder.endTimeView.setVisibility(View.GONE);
		}
	}
}
