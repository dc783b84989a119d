/*
 * Renders one activity per row in a single layout, reusing HomePageAdapter.bindBaseInfo for name,
 * time and count before filling the price type, rich-text title, optional detail and first cover
 * image. The displayMode chosen at construction decides whether the nickname and the data/modify
 * bar appear. The modify button copies the row's HomePageBean into a ReleaseActivityBean and opens
 * the edit screen with it, unless the activity is marked disbanded.
 */
package com.android.airayi.ui.homepage.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.airayi.R;
import com.android.airayi.bean.ReleaseActivityBean;
import com.android.airayi.bean.json.HomePageBean;
import com.android.airayi.ui.homepage.RichTextUtils;
import com.android.airayi.ui.mine.ActivityCheckDataActivity;
import com.android.airayi.ui.release.CreateActivityActivity;
import com.android.airayi.ui.view.AYRatioImageView;
import com.android.airayi.util.ToastUtils;

import java.util.List;

public class ActivityAdapter extends HomePageAdapter {
	// 列表展现模式，非0时显示数据与修改操作栏，为2时隐藏修改按钮
	private int displayMode;

	public ActivityAdapter(Context context, List<HomePageBean> items, int displayMode) {
		super(context, items);
		this.displayMode = displayMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HomePageBean bean = items.get(position);
		// The holder is created only when a view is first inflated and is stored as its tag, so
		// recycled views keep the ActivityViewHolder that bindView casts back to.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hp_activity_item, null);
			convertView.setTag(new ActivityViewHolder(convertView));
		}
		BaseViewHolder holder = (BaseViewHolder) convertView.getTag();

		// Passing false hides the type tag, but the count text is still written from the bean's
		// content type.
		bindBaseInfo(holder, bean, false);

		// This runs after bindBaseInfo and overrides the visibility that method chose from the
		// nickname, so mode 0 shows the name view even when bindBaseInfo hid it for an empty
		// nickname.
		if (ActivityAdapter.this.displayMode == 1 || ActivityAdapter.this.displayMode == 2) {
			holder.nameView.setVisibility(View.GONE);
		} else {
			holder.nameView.setVisibility(View.VISIBLE);
		}

		bindView(convertView, bean, displayMode == 0 ? false : true);
		return convertView;
	}

	/**
	 * isShow is true for any displayMode other than 0 and controls the whole data/modify bar.
	 */
	private void bindView(View convertView, final HomePageBean bean, boolean isShow) {
		ActivityViewHolder holder = (ActivityViewHolder) convertView.getTag();

		// Cost types other than 0, 1 and 2 clear the label.
		if (bean.getCostType() == 0) {
			holder.priceTypeView.setText("免费");
		} else if (bean.getCostType() == 1) {
			holder.priceTypeView.setText("收费");
		} else if (bean.getCostType() == 2) {
			holder.priceTypeView.setText("酬谢");
		} else {
			holder.priceTypeView.setText("");
		}
		holder.titleView.setText(RichTextUtils.getInstance(context).parse(bean.getTitle()));
		if (TextUtils.isEmpty(bean.getDetail())) {
			holder.contentView.setVisibility(View.GONE);
		} else {
			holder.contentView.setVisibility(View.VISIBLE);
			holder.contentView.setText(RichTextUtils.getInstance(context).parse(bean.getDetail()));
		}
		// cover holds a JSON array string and only its first element is used. A null cover or an
		// empty array leaves url as the empty string, which loadImage receives together with the
		// default drawable.
		String url = "";
		if (bean.getCover() != null) {
			JSONArray covers = JSON.parseArray(bean.getCover());
			if (covers != null && covers.size() != 0) {
				url = covers.get(0).toString();
			}
		}
		loadImage(url, holder.coverView, R.drawable.course_default_ic);

		if (isShow) {
			holder.opeDataLayout.setVisibility(View.VISIBLE);
			if (displayMode == 2) {
				holder.modifyView.setVisibility(View.GONE);
			} else {
				holder.modifyView.setVisibility(View.VISIBLE);
			}
			// Listeners are set again on every bind, so a recycled view's buttons act on the bean
			// at its current position.
			holder.dataView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityCheckDataActivity.start(v.getContext(), bean.getId());
				}
			});
			holder.modifyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A disband value of 1 blocks editing with a toast, and any other value opens
					// the edit screen.
					if (bean.getDisband() == 1) {
						ToastUtils.showCenterToast(context, "活动已过期");
					} else {
						// Copies the fields the edit screen needs. The cover again reduces to the
						// first array element, and photoUrl stays unset when there is none.
						ReleaseActivityBean bean1 = new ReleaseActivityBean();
						bean1.activityId = bean.getId();
						bean1.tagId = bean.getTagId();
						bean1.activityTitle = bean.getTitle();
						bean1.costType = bean.getCostType();
						bean1.startTime = bean.getStartTime();
						bean1.endTime = bean.getEndTime();
						bean1.cityCode = bean.getCityCode();
						bean1.activityCity = bean.getCity();
						bean1.activityAddress = bean.getAddress();
						if (bean.getCover() != null) {
							JSONArray covers = JSON.parseArray(bean.getCover());
							if (covers != null && covers.size() != 0) {
								bean1.photoUrl = covers.get(0).toString();
							}
						}
						bean1.videoUrl = bean.getVideoResource();
						bean1.audioUrl = bean.getVoiceResource();
						bean1.activityDigest = bean.getDetail();
						bean1.canvas = bean.getPainting();
						bean1.isOpen = bean.getIsOpen();
						bean1.activityType = bean.getActivityType();
						// The cast requires the adapter to have been built with an Activity
						// context, and any other Context throws ClassCastException here on click.
						CreateActivityActivity.startEditActivity((Activity) context, bean1);
					}
				}
			});
		} else {
			holder.opeDataLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Extends BaseViewHolder so the super constructor resolves the shared name, time, tag and
	 * count views before the activity-specific ones are looked up.
	 */
	public class ActivityViewHolder extends BaseViewHolder {
		public TextView priceTypeView;
		public TextView titleView;
		public TextView contentView;
		public AYRatioImageView coverView;
		public TextView dataView;
		public TextView modifyView;
		public LinearLayout opeDataLayout;

		public ActivityViewHolder(View view) {
			super(view);
			priceTypeView = (TextView) view.findViewById(R.id.activity_price_type);
			titleView = (TextView) view.findViewById(R.id.activity_title);
			contentView = (TextView) view.findViewById(R.id.activity_content);
			coverView = (AYRatioImageView) view.findViewById(R.id.activity_cover);
			dataView = (TextView) view.findViewById(R.id.activity_data);
			modifyView = (TextView) view.findViewById(R.id.activity_modify);
			opeDataLayout = (LinearLayout) view.findViewById(R.id.activity_ope_data);
		}
	}
}
