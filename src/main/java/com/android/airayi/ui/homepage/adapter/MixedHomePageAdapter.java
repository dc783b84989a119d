/*
 * Mixes three row layouts in one list, choosing by the bean's selection flag and content type. A
 * selected order gets the order layout, any other selected item gets the big-cover layout, and
 * everything else gets the small-cover layout. getItemViewType and getView apply the same test, so
 * a recycled view carries the holder type that the chosen bind method casts to.
 */
package com.android.airayi.ui.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.airayi.R;
import com.android.airayi.bean.json.HomePageBean;

import java.util.List;

/**
 * 首页适配器，按精选标记和内容类型切换大封面、小封面和订单布局
 */
public class MixedHomePageAdapter extends HomePageAdapter {
	public MixedHomePageAdapter(Context context, List<HomePageBean> items) {
		super(context, items);
	}

	@Override
	public int getItemViewType(int position) {
		HomePageBean bean = items.get(position);
		if (bean.getSelection() == 1) {
			if (bean.getContentType() == 4) {
				return 2;
			} else {
				return 0;
			}
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, so that ListView
		// recycles views separately for each layout.
		return 3;
	}

	/**
	 * Any type other than 0, 1 or 2 would return null, and getItemViewType produces only those
	 * three.
	 */
	private View createView(int viewType) {
		View convertView = null;
		switch (viewType) {
		case 0:
			convertView = LayoutInflater.from(context).inflate(R.layout.hp_list_bigcover_item, null);
			convertView.setTag(new CoverViewHolder(convertView));
			break;
		case 1:
			convertView = LayoutInflater.from(context).inflate(R.layout.hp_list_smallcover_item, null);
			convertView.setTag(new SmallCoverViewHolder(convertView));
			break;
		case 2:
			convertView = LayoutInflater.from(context).inflate(R.layout.hp_order_item, null);
			convertView.setTag(new OrderViewHolder(convertView));
			break;
		}
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HomePageBean bean = items.get(position);
		if (convertView == null) {
			convertView = createView(getItemViewType(position));
		}
		BaseViewHolder holder = (BaseViewHolder) convertView.getTag();
		// Passing true keeps the tag visible on every row in this list.
		bindBaseInfo(holder, bean, true);
		if (bean.getSelection() == 1) {
			if (bean.getContentType() == 4) {
				bindOrderItem(convertView, bean);
			} else {
				bindCoverItem(convertView, bean);
			}
			// Forces the name visible for selected rows, overriding bindBaseInfo when the nickname
			// is empty.
			holder.nameView.setVisibility(View.VISIBLE);
		} else {
			bindCommonItem(convertView, bean);
		}
		return convertView;
	}

	@Override
	public void bindCommonItem(View convertView, HomePageBean bean) {
		super.bindCommonItem(convertView, bean);
		SmallCoverViewHolder holder = (SmallCoverViewHolder) convertView.getTag();
		// The end-time label of the small-cover layout is hidden on every row in this adapter.
		holder.endTimeView.setVisibility(View.GONE);
	}

	@Override
	public void bindOrderItem(View convertView, HomePageBean bean) {
		super.bindOrderItem(convertView, bean);
		OrderViewHolder holder = (OrderViewHolder) convertView.getTag();
		// Order rows here never show the new-order marker and always show the type label.
		holder.newOrderView.setVisibility(View.GONE);
		holder.typeView.setVisibility(View.VISIBLE);
	}
}
