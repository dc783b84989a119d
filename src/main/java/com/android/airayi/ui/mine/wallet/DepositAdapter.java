/*
 * Feeds a list view with one row per DepositBean, showing its MasterName and its CreateTime
 * formatted as "yyyy-MM-dd HH:mm:ss". The constructor keeps the caller's list by reference, so
 * rows only change when that list changes and the adapter is notified.
 */
package com.android.airayi.ui.mine.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.bean.json.DepositBean;
import com.android.airayi.util.TimeUtils;

import java.util.List;

/**
 * 保证金 适配器
 */
public class DepositAdapter extends BaseAdapter {

    private List<DepositBean> deposits;

    private Context context;

    public DepositAdapter(Context context, List<DepositBean> deposits) {
        this.context = context;
        this.deposits = deposits;

    }

    @Override
    public int getCount() {
        return deposits.size();
    }

    @Override
    public Object getItem(int position) {
        return deposits.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given, and a new one is inflated only when none
        // exists. The two view lookups and the text binding still run for every row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mine_premier_item, null);
        }
        TextView titleView = (TextView) convertView.findViewById(R.id.pre_title);
        TextView timeView = (TextView) convertView.findViewById(R.id.pre_time);

        DepositBean earningsBean = deposits.get(position);
        titleView.setText(earningsBean.MasterName);
        // The 1000L literal makes the multiplication run in long arithmetic before the value is
        // passed to formatTime.
        timeView.setText(TimeUtils.formatTime(earningsBean.CreateTime * 1000L, "yyyy-MM-dd HH:mm:ss"));

        return convertView;
    }
}
