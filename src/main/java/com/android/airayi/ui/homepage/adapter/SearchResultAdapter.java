package com.android.airayi.ui.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.airayi.R;
import com.android.airayi.bean.json.HomePageBean;

import java.util.List;

/**
 * Search results in small cover rows. Content rows show title and cover; a person (type 5) shows
 * nickname and avatar; a column course (type 6) carries the course tag and play count.
 */
public class SearchResultAdapter extends HomePageAdapter {

	public SearchResultAdapter(Context context, List<HomePageBean> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HomePageBean bean = items.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hp_list_smallcover_item, null);
			convertView.setTag(new SmallCoverViewHolder(convertView));
		}
		SmallCoverViewHolder holder = (SmallCoverViewHolder) convertView.getTag();
		holder.endTimeView.setVisibility(View.GONE);
		if (bean.getContentType() == 5) {
			holder.tagView.setVisibility(View.GONE);
			holder.vipView.setVisibility(View.GONE);
			holder.nameView.setVisibility(View.GONE);
			holder.timeView.setText("");
			holder.countView.setText("");
			holder.titleView.setText(bean.getUserNickName());
			loadImage(bean.getAvatarUrl(), holder.coverView, R.drawable.avatar_ic);
			return convertView;
		}
		bindBaseInfo(holder, bean, true);
		if (bean.getContentType() == 6) {
			holder.tagView.setCourseTag(bean.getTagName());
			holder.tagView.setVisibility(View.VISIBLE);
			holder.countView.setText(bean.getPlayCount() + "人观看");
		}
		bindCommonItem(convertView, bean);
		return convertView;
	}
}
