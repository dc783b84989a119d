package com.android.airayi.ui.homepage.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.bean.json.TagBean;
import com.android.airayi.ui.homepage.HPActivitySecondActivity;
import com.android.airayi.ui.homepage.HPBelowlineCourseActivity;
import com.android.airayi.ui.homepage.HPEnterCourseActivity;
import com.android.airayi.ui.homepage.HPSecondListActivity;
import com.android.airayi.util.GlideUtils;

import java.util.List;

/**
 * Grid of a home tab's sub-tags (icon and name) shown above the tab's list. A tap opens the
 * sub-tag's list screen: apply type 34 (activities by city) and every sub-tag of the activity tab
 * (apply type 6) open HPActivitySecondActivity, 31 (企业课程) HPEnterCourseActivity and 32 (线下课程)
 * HPBelowlineCourseActivity, each with the sub-tag; any other type opens HPSecondListActivity on
 * the parent tag at the sub-tag's page.
 */
public class HeaderGridAdapter extends BaseAdapter {
	private Activity activity;
	private TagBean tag;

	public HeaderGridAdapter(Activity activity, TagBean tag) {
		this.activity = activity;
		this.tag = tag;
	}

	private List<TagBean> sunTags() {
		// The tab's tag stays null when no tag of its apply type exists.
		return tag == null ? null : tag.getSunTags();
	}

	@Override
	public int getCount() {
		List<TagBean> sunTags = sunTags();
		return sunTags == null ? 0 : sunTags.size();
	}

	@Override
	public Object getItem(int position) {
		return sunTags().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.hp_header_grid_item, null);
		}
		ImageView iconView = (ImageView) convertView.findViewById(R.id.grid_item_icon);
		TextView nameView = (TextView) convertView.findViewById(R.id.grid_item_name);
		final TagBean sunTag = sunTags().get(position);
		nameView.setText(sunTag.getContent());
		GlideUtils.loadImage(activity, sunTag.getIcon(), R.drawable.course_default_ic, R.drawable.course_default_ic, iconView);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if (sunTag.getApplyType() == 34 || tag.getApplyType() == 6) {
					intent = new Intent(activity, HPActivitySecondActivity.class);
					intent.putExtra("intent_key_tag", sunTag);
				} else if (sunTag.getApplyType() == 31) {
					intent = new Intent(activity, HPEnterCourseActivity.class);
					intent.putExtra("intent_key_tag", sunTag);
				} else if (sunTag.getApplyType() == 32) {
					intent = new Intent(activity, HPBelowlineCourseActivity.class);
					intent.putExtra("intent_key_tag", sunTag);
				} else {
					intent = new Intent(activity, HPSecondListActivity.class);
					intent.putExtra("intent_key_tag", tag);
					intent.putExtra("intent_key_position", position);
				}
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
}
