package com.android.airayi.ui.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.bean.json.RankBean;
import com.android.airayi.util.GlideUtils;

import java.util.List;

/**
 * Ranking rows: place, avatar, name and score. rankType 1 (aunts) names the aunt and shows her
 * organization under it; rankType 2 (organizations) names the organization.
 */
public class RankAdapter extends BaseAdapter {
	private Context context;
	private List<RankBean> items;
	private int rankType;

	public RankAdapter(Context context, List<RankBean> items, int rankType) {
		this.context = context;
		this.items = items;
		this.rankType = rankType;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hp_rank_item, null);
		}
		RankBean bean = items.get(position);
		TextView numberView = (TextView) convertView.findViewById(R.id.rank_number);
		ImageView avatarView = (ImageView) convertView.findViewById(R.id.rank_avatar);
		TextView nameView = (TextView) convertView.findViewById(R.id.rank_name);
		TextView organView = (TextView) convertView.findViewById(R.id.rank_organization);
		TextView scoreView = (TextView) convertView.findViewById(R.id.rank_score);

		numberView.setText(String.valueOf(position + 1));
		GlideUtils.loadImage(context, bean.getAvatarUrl(), avatarView);
		if (rankType == 2) {
			nameView.setText(bean.getOrganization());
			organView.setVisibility(View.GONE);
		} else {
			nameView.setText(bean.getNickName());
			organView.setText(bean.getOrganization());
			organView.setVisibility(View.VISIBLE);
		}
		scoreView.setText(bean.getScore() + "分");
		return convertView;
	}
}
