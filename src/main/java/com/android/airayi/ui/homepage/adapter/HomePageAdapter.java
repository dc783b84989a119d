/*
 * Base adapter for home-page lists backed by a shared List of HomePageBean, plus the binding
 * helpers and view holders its subclasses reuse. Subclasses inflate a layout, store a matching
 * holder as the view's tag, call bindBaseInfo, and then call one of bindCommonItem, bindCoverItem
 * or bindOrderItem. Each of those casts the tag back to the holder type it needs. The bean's
 * content type picks the tag style and count wording, and its order type picks layouts, icons and
 * salary units for orders.
 */
package com.android.airayi.ui.homepage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.airayi.R;
import com.android.airayi.api.OrderRequest;
import com.android.airayi.bean.json.HomePageBean;
import com.android.airayi.ui.homepage.RichTextUtils;
import com.android.airayi.ui.view.AYTagView;
import com.android.airayi.util.GlideUtils;
import com.android.airayi.util.TimeUtils;

import java.util.List;

public class HomePageAdapter extends BaseAdapter {
	/**
	 * These fields are public so subclasses read context for inflation and image loading, and
	 * items for the row at each position.
	 */
	public Context context;
	public List<HomePageBean> items;

	public HomePageAdapter(Context context, List<HomePageBean> items) {
		this.context = context;
		this.items = items;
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
		// Returns the given view unchanged, and each subclass here overrides this with its own
		// inflation and binding.
		return convertView;
	}

	/**
	 * Binds the fields every row type shares. isShow only toggles the tag view, while the count
	 * text is written for each known content type.
	 */
	public void bindBaseInfo(BaseViewHolder holder, HomePageBean bean, boolean isShow) {
		if (TextUtils.isEmpty(bean.getUserNickName())) {
			holder.nameView.setVisibility(View.GONE);
		} else {
			holder.nameView.setVisibility(View.VISIBLE);
			holder.nameView.setText(bean.getUserNickName());
		}
		// createTime is in seconds and is converted to milliseconds for formatTimeAgo.
		holder.timeView.setText(TimeUtils.formatTimeAgo(bean.getCreateTime() * 1000L));
		// Types 1 and 2 both use the course tag but count from different fields, play count versus
		// enter count. Types 3, 4 and 7 each use their own tag style and count field. Any other
		// type sets neither the tag nor the count.
		if (bean.getContentType() == 1) {
			holder.tagView.setCourseTag(bean.getTagName());
			bindCount(holder, bean.getPlayCount() + "人观看", isShow);
		} else if (bean.getContentType() == 4) {
			holder.tagView.setOrderTag(bean.getTagName());
			bindCount(holder, bean.getReqCount() + "人申请", isShow);
		} else if (bean.getContentType() == 3) {
			holder.tagView.setActivityTag(bean.getTagName());
			bindCount(holder, bean.getEnterCount() + "人报名", isShow);
		} else if (bean.getContentType() == 7) {
			holder.tagView.setArticleTag(bean.getTagName());
			bindCount(holder, bean.getReadCount() + "人浏览", isShow);
		} else if (bean.getContentType() == 2) {
			holder.tagView.setCourseTag(bean.getTagName());
			bindCount(holder, bean.getEnterCount() + "人观看", isShow);
		}
	}

	/**
	 * isShow toggles only tagView and leaves countView's visibility untouched, which lets
	 * SmallCoverAdapter hide the count per mode.
	 */
	private void bindCount(BaseViewHolder holder, String str, boolean isShow) {
		holder.countView.setText(str);
		if (isShow) {
			holder.tagView.setVisibility(View.VISIBLE);
		} else {
			holder.tagView.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills a small-cover row, so the view's tag must be a SmallCoverViewHolder or a subclass of
	 * it.
	 */
	public void bindCommonItem(View convertView, HomePageBean bean) {
		SmallCoverViewHolder holder = (SmallCoverViewHolder) convertView.getTag();
		// Types 1 and 2 show a badge: any nonzero cost gives VIP and exactly 0.0 gives the free
		// label. All other types hide the badge.
		if (bean.getContentType() == 1
				|| bean.getContentType() == 2) {
			if (0.0f != bean.getCost()) {
				holder.vipView.setText("VIP");
			} else {
				holder.vipView.setText("免费");
			}
			holder.vipView.setVisibility(View.VISIBLE);
		} else {
			holder.vipView.setVisibility(View.GONE);
		}
		// Type 4 has no cover URL. The title is built from order fields, and the cover shows a
		// fixed icon for order types 1 to 5; other order types leave the cover as it was.
		if (bean.getContentType() == 4) {
			String title = OrderRequest.buildOrderDescription(bean.getOrderType(), bean.getStartTime(),
					bean.getServiceDays(), bean.getCity(), bean.getSalary());
			holder.titleView.setText(title);
			switch (bean.getOrderType()) {
			case 1:
				holder.coverView.setImageResource(R.drawable.order_confinement_ic);
				break;
			case 2:
				holder.coverView.setImageResource(R.drawable.order_grow_ic);
				break;
			case 3:
				holder.coverView.setImageResource(R.drawable.order_lili_ic);
				break;
			case 4:
				holder.coverView.setImageResource(R.drawable.order_division_ic);
				break;
			case 5:
				holder.coverView.setImageResource(R.drawable.order_housekeeping_ic);
				break;
			}
		} else {
			String url = "";
			// Type 3 stores covers as a JSON array string and uses its first element, while every
			// other type stores a single URL in cover.
			if (bean.getContentType() == 3) {
				if (bean.getCover() != null) {
					JSONArray covers = JSON.parseArray(bean.getCover());
					if (covers != null && covers.size() != 0) {
						url = covers.get(0).toString();
					}
				}
			} else {
				url = bean.getCover();
			}
			holder.titleView.setText(RichTextUtils.getInstance(context).parse(bean.getTitle()));
			loadImage(url, holder.coverView, R.drawable.course_default_ic);
		}
	}

	/**
	 * Uses the same badge, cover and title logic as bindCommonItem but has no order branch, and is
	 * meant for rows whose tag is a CoverViewHolder.
	 */
	public void bindCoverItem(View convertView, HomePageBean bean) {
		CoverViewHolder holder = (CoverViewHolder) convertView.getTag();
		if (bean.getContentType() == 1
				|| bean.getContentType() == 2) {
			if (0.0f != bean.getCost()) {
				holder.vipView.setText("VIP");
			} else {
				holder.vipView.setText("免费");
			}
			holder.vipView.setVisibility(View.VISIBLE);
		} else {
			holder.vipView.setVisibility(View.GONE);
		}

		String url = "";
		if (bean.getContentType() == 3) {
			if (bean.getCover() != null) {
				JSONArray covers = JSON.parseArray(bean.getCover());
				if (covers != null && covers.size() != 0) {
					url = covers.get(0).toString();
				}
			}
		} else {
			url = bean.getCover();
		}
		holder.titleView.setText(RichTextUtils.getInstance(context).parse(bean.getTitle()));
		loadImage(url, holder.coverView, R.drawable.course_default_ic);
	}

	/**
	 * Order type 1 uses the con layout with a monthly salary, a start date and the large
	 * background. Types 2 to 5 use the lili layout with the small background.
	 */
	public void bindOrderItem(View convertView, HomePageBean bean) {
		OrderViewHolder holder = (OrderViewHolder) convertView.getTag();
		holder.numberView.setText("订单编号：" + bean.getOrderCode());
		holder.typeView.setText(bean.showOrderType());
		switch (bean.getOrderType()) {
		case 1:
			holder.conLayout.setVisibility(View.VISIBLE);
			holder.liliLayout.setVisibility(View.GONE);
			holder.conCityView.setText(bean.getCity());
			holder.conSalaryView.setText(bean.getSalary() + "元/月");
			holder.startTimeView.setText(TimeUtils.formatTime(bean.getStartTime() * 1000L, "yyyy.MM.dd"));
			holder.detailLayout.setBackgroundResource(R.drawable.hp_order_big_bg);
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			holder.conLayout.setVisibility(View.GONE);
			holder.liliLayout.setVisibility(View.VISIBLE);
			holder.liliCityView.setText(bean.getCity());
			String salaryType = "";
			// Types 3 and 4 are priced per visit (元/次) and types 2 and 5 per month. For example,
			// type 3 with salary 200 shows 200元/次.
			if (bean.getOrderType() == 3
					|| bean.getOrderType() == 4) {
				salaryType = "元/次";
			} else {
				salaryType = "元/月";
			}
			holder.liliSalaryView.setText(bean.getSalary() + salaryType);
			holder.detailLayout.setBackgroundResource(R.drawable.hp_order_small_bg);
			break;
		// Unknown order types fill both layouts' city and salary with a bare 元 unit but change no
		// visibility or background.
		default:
			holder.conCityView.setText(bean.getCity());
			holder.conSalaryView.setText(bean.getSalary() + "元");
			holder.liliCityView.setText(bean.getCity());
			holder.liliSalaryView.setText(bean.getSalary() + "元");
			break;
		}
	}

	/**
	 * Passes the same drawable id twice to GlideUtils.loadImage, alongside a URL that may be
	 * empty.
	 */
	public void loadImage(String url, ImageView imageView, int id) {
		GlideUtils.loadImage(context, url, id, id, imageView);
	}

	/**
	 * Looks its views up once at construction. Subclasses call super first, so these shared fields
	 * are set for every row type.
	 */
	public class BaseViewHolder {
		public AYTagView tagView;
		public TextView nameView;
		public TextView timeView;
		public TextView countView;

		public BaseViewHolder(View view) {
			tagView = (AYTagView) view.findViewById(R.id.hp_list_type);
			nameView = (TextView) view.findViewById(R.id.hp_list_name);
			timeView = (TextView) view.findViewById(R.id.hp_list_time);
			countView = (TextView) view.findViewById(R.id.hp_list_count);
		}
	}

	// 带标题和封面的列表项
	public class CoverViewHolder extends BaseViewHolder {
		public TextView titleView;
		public ImageView coverView;
		public TextView vipView;

		public CoverViewHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.hp_title);
			coverView = (ImageView) view.findViewById(R.id.hp_cover);
			vipView = (TextView) view.findViewById(R.id.course_vip);
		}
	}

	public class SmallCoverViewHolder extends CoverViewHolder {
		public TextView endTimeView;

		public SmallCoverViewHolder(View view) {
			super(view);
			endTimeView = (TextView) view.findViewById(R.id.course_endtime);
		}
	}

	// 订单展示项
	public class OrderViewHolder extends BaseViewHolder {
		public TextView numberView;
		public TextView typeView;
		public TextView newOrderView;
		public LinearLayout conLayout;
		public TextView conCityView;
		public TextView conSalaryView;
		public LinearLayout liliLayout;
		public TextView liliCityView;
		public TextView liliSalaryView;
		public TextView startTimeView;

		/**
		 * This field is private, but bindOrderItem can still reach it because the holder is an
		 * inner class of this adapter.
		 */
		private RelativeLayout detailLayout;

		public OrderViewHolder(View view) {
			super(view);
			detailLayout = (RelativeLayout) view.findViewById(R.id.order_detail_layout);
			newOrderView = (TextView) view.findViewById(R.id.new_order_img);
			numberView = (TextView) view.findViewById(R.id.order_number);
			typeView = (TextView) view.findViewById(R.id.order_detail_type);
			conLayout = (LinearLayout) view.findViewById(R.id.order_detail_con_layout);
			liliLayout = (LinearLayout) view.findViewById(R.id.order_detail_lili_layout);
			conCityView = (TextView) view.findViewById(R.id.order_con_city);
			liliCityView = (TextView) view.findViewById(R.id.order_lili_city);
			conSalaryView = (TextView) view.findViewById(R.id.order_con_salary);
			liliSalaryView = (TextView) view.findViewById(R.id.order_lili_salary);
			startTimeView = (TextView) view.findViewById(R.id.order_starttime);
		}
	}
}
