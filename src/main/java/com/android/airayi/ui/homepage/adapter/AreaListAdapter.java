package com.android.airayi.ui.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.bean.json.AreaBean;

import java.util.ArrayList;

/**
 * One row per province or city name of the city picker; the selected area is shown in the theme
 * colour.
 */
public class AreaListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<AreaBean> areas;

	public AreaListAdapter(Context context, ArrayList<AreaBean> areas) {
		this.context = context;
		this.areas = areas;
	}

	@Override
	public int getCount() {
		return areas.size();
	}

	@Override
	public Object getItem(int position) {
		return areas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hp_area_item, null);
		}
		AreaBean area = areas.get(position);
		TextView nameView = (TextView) convertView.findViewById(R.id.area_name);
		nameView.setText(area.getName());
		nameView.setTextColor(context.getResources().getColor(area.isSelected() ? R.color.theme_color : R.color.black_3));
		return convertView;
	}
}
