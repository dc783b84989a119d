/*
 * Shows a history timeline in a ListView. A caller passes entries to setHistoryList, which copies
 * them into the fragment's own list and refreshes HistoryAdapter. The adapter binds each entry to
 * a recycled row with a date, content text, an optional origin line and a check button. A blank
 * white header sits above the rows, and an empty-state view appears when there are no entries.
 * Tapping the check button on a ContentType 4 entry opens OrderDetailActivity for its ContentId.
 */
package com.android.airayi.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.bean.json.CalendarInfoObj;
import com.android.airayi.ui.base.BaseFragment;
import com.android.airayi.ui.homepage.OrderDetailActivity;
import com.android.airayi.util.TimeUtils;
import com.android.airayi.util.UiUtils;

import java.util.ArrayList;

/**
 * 历史记录
 */
public class CalendarHistoryFragment extends BaseFragment {

    /**
     * The fragment's own copy of the entries, replaced wholesale by setHistoryList and read by
     * every adapter callback.
     */
    private ArrayList<CalendarInfoObj.HistoryList> historyList = new ArrayList<>();
    /**
     * Created with the fragment, so setHistoryList can notify it even before onCreateView attaches
     * it to the list.
     */
    private HistoryAdapter adapter = new HistoryAdapter();
    private ListView historyListView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maintain_history, container, false);
        View emptyView = view.findViewById(R.id.tv_no_data);
        historyListView = (ListView) view.findViewById(R.id.lv_calendar_history);
        historyListView.setEmptyView(emptyView);
        // A plain TextView 25dp high on white, used only as top spacing; as a header it sits
        // outside the adapter, so adapter position 0 is still the first entry.
        View headerView = new TextView(getContext());
        headerView.setBackgroundColor(getResources().getColor(R.color.white));
        headerView.setMinimumHeight(UiUtils.dpToPx(getContext(), 25));
        historyListView.addHeaderView(headerView);
        historyListView.setAdapter(adapter);
        return view;
    }

    @Override
    public void processResult(Message msg) {

    }

    /**
     * A null argument is ignored and the current entries stay; otherwise the contents are copied,
     * so later changes to the caller's list are not seen until the next call.
     */
    public void setHistoryList(ArrayList<CalendarInfoObj.HistoryList> historyList) {
        if (historyList != null) {
            this.historyList.clear();
            this.historyList.addAll(historyList);
            adapter.notifyDataSetChanged();
        }
    }

    class HistoryAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return historyList.size();
        }

        @Override
        public Object getItem(int position) {
            return historyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Child views are looked up once per inflated row and cached in the tag; recycled rows
            // reuse that holder.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.calendar_history_item, null);
                ViewHolder viewHolder= new ViewHolder();
                viewHolder.circleView = (ImageView) convertView.findViewById(R.id.calander_history_circle);
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_history_date);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_history_content);
                viewHolder.checkView = (TextView) convertView.findViewById(R.id.tv_history_check);
                viewHolder.sourceView = (TextView) convertView.findViewById(R.id.resource_name);
                convertView.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            final CalendarInfoObj.HistoryList history = historyList.get(position);
            // Only the first entry gets the checked circle; both branches set the image because a
            // recycled row may still show the other one.
            if (position == 0) {
                viewHolder.circleView.setImageResource(R.drawable.order_history_checked);
            } else {
                viewHolder.circleView.setImageResource(R.drawable.order_history_normal);
            }
            // ExecTime is in seconds; multiplying by 1000L keeps the math in long, so 1500000000
            // becomes 1500000000000 ms instead of overflowing an int.
            String date = TimeUtils.formatTime(history.ExecTime * 1000L, "yyyy.MM.dd HH:mm:ss");
            viewHolder.dateView.setText(date);
            viewHolder.contentView.setText(history.Coutent);
            // The else branch restores black text and hides the origin line, which a recycled row
            // that last showed an auxiliary entry needs.
            if (history.IsAuxiliary) {
                viewHolder.contentView.setTextColor(getResources().getColor(R.color.theme_color));
                viewHolder.sourceView.setText("来源于 " + history.Origin);
                viewHolder.sourceView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.contentView.setTextColor(getResources().getColor(R.color.text_black));
                viewHolder.sourceView.setVisibility(View.GONE);
            }

            // The check button is hidden for ContentType 8 and 0 and shown for every other type.
            viewHolder.checkView.setVisibility(
                    history.ContentType == 8 || history.ContentType == 0 ? View.GONE : View.VISIBLE);
            // A new listener is set on every bind so it captures this row's entry; only
            // ContentType 4 reacts to the click.
            viewHolder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (history.ContentType == 4) {// 订单跳转
                        Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                        intent.putExtra("intent_order_id_key", history.ContentId);
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        class ViewHolder{
            ImageView circleView;
            TextView dateView;
            TextView contentView;
            TextView checkView;
            TextView sourceView;
        }

    }
}
