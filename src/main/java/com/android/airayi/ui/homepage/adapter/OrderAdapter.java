/*
 * Shows orders in the order layout, binding shared info first and then order details through
 * bindOrderFlags. The two flags, chosen by displayMode, decide whether the new-order marker and
 * the order type label appear.
 */
package com.android.airayi.ui.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.airayi.R;
import com.android.airayi.bean.json.HomePageBean;

import java.util.List;

public class OrderAdapter extends HomePageAdapter {
	// 列表展现模式，决定是否显示新订单标记和订单类型
	private int displayMode;

	public OrderAdapter(Context context, List<HomePageBean> items, int displayMode) {
		super(context, items);
		this.displayMode = displayMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HomePageBean bean = items.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hp_order_item, null);
			convertView.setTag(new OrderViewHolder(convertView));
		}
		BaseViewHolder holder = (BaseViewHolder) convertView.getTag();
		bindBaseInfo(holder, bean, false);
		// The name view is shown even when bindBaseInfo hid it for an empty nickname.
		holder.nameView.setVisibility(View.VISIBLE);

		switch (displayMode) {
		case 0:
			bindOrderFlags(convertView, bean, false, true);
			break;
		case 1:
			bindOrderFlags(convertView, bean, true, true);
			break;
		case 2:
			bindOrderFlags(convertView, bean, true, false);
			break;
		case 3:
			bindOrderFlags(convertView, bean, true, true);
			break;
		}
		return convertView;
	}

	public void bindOrderFlags(View convertView, HomePageBean bean, boolean isShowNewFlag,
							   boolean isShowTypeFlag) {
		// Calls the base bindOrderItem directly. The new flag appears only when both isShowNewFlag
		// and the bean's isNew are true.
		super.bindOrderItem(convertView, bean);
		OrderViewHolder holder = (OrderViewHolder) convertView.getTag();
		if (isShowNewFlag) {
			if (bean.isIsNew()) {
				holder.newOrderView.setVisibility(View.VISIBLE);
			} else {
				holder.newOrderView.setVisibility(View.GONE);
			}
		} else {
			holder.newOrderView.setVisibility(View.GONE);
		}
		if (isShowTypeFlag) {
			holder.typeView.setVisibility(View.VISIBLE);
		} else {
			holder.typeView.setVisibility(View.GONE);
		}
	}
}
