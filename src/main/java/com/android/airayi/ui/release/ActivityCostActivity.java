/*
 * Edits a list of fee tiers, each covering a consecutive run of registrant numbers at one price,
 * and returns the list to the caller. The incoming list comes from the INTENT_KEY_DATA extra.
 * Adding a tier and editing a price both go through showCostDialog, which changes costList and
 * then refreshes the adapter. saveResult puts the whole list under INTENT_KEY_RESULT_DATA with
 * RESULT_OK, and both the title back arrow and the system back button call it before leaving.
 * Tiers can only be appended after the last one or have their price changed, and the clear button
 * removes all of them at once.
 */
package com.android.airayi.ui.release;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.TitleLayout;
import com.android.airayi.util.DecimalTextWatcher;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityCostActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private View addCostButton;
    private CostAdapter adapter;
    private TitleLayout titleLayout;

    /**
     * Kept in ascending, contiguous order: every added entry starts right after the previous last
     * entry's endNum, and the adapter reads this list directly.
     */
    private ArrayList<CostEntry> costList = new ArrayList<CostEntry>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowBackgroundDefaultGray();
        setContentView(R.layout.activity_cost_activity);

        // A missing or empty extra leaves the list empty.
        ArrayList<CostEntry> data = (ArrayList<CostEntry>)getIntent().getSerializableExtra("INTENT_KEY_DATA");
        if (data != null && data.size() > 0) {
            costList.addAll(data);
        }

        titleLayout = (TitleLayout)get(R.id.title_layout);
        titleLayout.setTitleText("费用");
        titleLayout.getReturnImageView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveResult();
                finishAndHideInputMethod();
            }
        });

        titleLayout.getRightImageView().setImageResource(R.drawable.delete_icon_white);
        titleLayout.getRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes every tier and hides the button; a later successful save in the dialog
                // makes it visible again.
                costList.clear();
                adapter.notifyDataSetChanged();
                v.setVisibility(View.GONE);
            }
        });
        listView = (ListView)get(R.id.activity_cost_listview);
        View footer = get(R.id.nodata);
        // The ListView shows this view whenever the adapter count is zero.
        listView.setEmptyView(footer);
        adapter = new CostAdapter();
        listView.setAdapter(adapter);
        addCostButton = get(R.id.activity_add_cost);
        addCostButton.setOnClickListener(this);
    }

    @Override
    public void processResult(Message msg) {
    }

    @Override
    public void onBackPressed() {
        saveResult();
        super.onBackPressed();
    }

    private void saveResult() {
        // An empty list is sent back too, so clearing every entry reaches the caller.
        Intent intent = new Intent();
        // Works as an extra because the list is an ArrayList of Serializable CostEntry objects.
        intent.putExtra("INTENT_KEY_RESULT_DATA", costList);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_add_cost: {
                // position is only read in edit mode, so -1 is never used as an index here.
                showCostDialog(false, -1);
                break;
            }
        }
    }

    /**
     * In edit mode the person-count row is hidden and only the cost of costList[position] changes;
     * otherwise a new tier is appended after the last range.
     */
    private void showCostDialog(final boolean isEdit, final int position) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogNoBackground);
        final View view = LayoutInflater.from(this).inflate(R.layout.activity_add_cost_dialog_layout, null);
        TextView dialog_title = (TextView)view.findViewById(R.id.activity_cost_title);
        if (isEdit) {
            dialog_title.setTextColor(Color.parseColor("#999999"));
            dialog_title.setTextSize(14);
            dialog_title.setText("报名人数和事件一旦添加不能删除\n只能修改报名费用");
            view.findViewById(R.id.activity_cost_person_count_ll).setVisibility(View.GONE);
            view.findViewById(R.id.activity_cost_divider_1).setVisibility(View.GONE);
        }
        final TextView sure = (TextView)view.findViewById(R.id.activity_add_cost_sure);
        TextView cancel = (TextView)view.findViewById(R.id.activity_add_cost_cancel);
        final EditText person_count = (EditText)view.findViewById(R.id.activity_add_cost_person_count);
        final EditText cost = (EditText)view.findViewById(R.id.activity_add_cost_cost);
        cost.addTextChangedListener(new DecimalTextWatcher(-1, 2) {

            // Offset where the latest edit began, used by afterTextChanged to remove the character
            // that was just typed.
            private int startIndex;

            @Override
            public void beforeTextChanged(CharSequence text, int start, int before, int after) {
                super.beforeTextChanged(text, start, before, after);
                startIndex = start;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                final String str = editable.toString();
                // The decimal point is not counted: typing "5" onto "123456789." gives 10 digits,
                // so delete(10, 11) removes that "5".
                int len = str.length();
                if (str.contains(".")) {
                    len--;
                }
                // At most 9 digits; drop the character just typed
                if (len > 9) {
                    editable.delete(startIndex, startIndex + 1);
                }
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CostEntry entry = new CostEntry();
                if (!isEdit) {
                    String person_count_text = person_count.getText().toString().trim();
                    if (TextUtils.isEmpty(person_count_text)) {
                        showToast("请输入报名人数");
                        return;
                    }
                    // parseInt fails on values over the int range such as "99999999999" and on any
                    // non-digit text; both show the "too large" message.
                    int count = 0;
                    try {
                        count = Integer.parseInt(person_count_text);
                    } catch (Exception e) {
                        showToast("人数过大");
                        return;
                    }
                    // Zero is rejected with the same message as empty input.
                    if (count <= 0) {
                        showToast("请输入报名人数");
                        return;
                    }
                    // New range continues after the last entry
                    int start = 1;
                    if (costList.size() > 0) {
                        // Example: last tier 1-20 gives start 21, and count 10 gives endNum 30.
                        start = costList.get(costList.size() - 1).endNum + 1;
                    }
                    entry.startNum = start;
                    entry.endNum = start + count - 1;
                    entry.personCount = count;
                }
                String cost_text = cost.getText().toString().trim();
                if (TextUtils.isEmpty(cost_text)) {
                    showToast("请输入金额");
                    return;
                }
                float cost_value = 0;
                try {
                    // Any parse failure shows the "too large" message; the value is stored at
                    // float precision.
                    cost_value = Float.parseFloat(cost_text);
                } catch (Exception e) {
                    showToast("金额过大");
                    return;
                }

                entry.cost = cost_value;
                // In edit mode the new entry only carries the cost; the tier's range and count
                // stay as they were.
                if (isEdit) {
                    costList.get(position).cost = entry.cost;
                } else {
                    costList.add(entry);
                }

                adapter.notifyDataSetChanged();

                if (costList.size() > 0) {
                    titleLayout.getRightImageView().setVisibility(View.VISIBLE);
                } else {
                    titleLayout.getRightImageView().setVisibility(View.GONE);
                }

                // The dialog only closes on success; each validation failure returns and leaves it
                // open for correction.
                dialog.cancel();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.setContentView(view);
        // The dialog resizes for the soft keyboard so the input fields stay reachable.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
    }

    /**
     * One fee tier: startNum and endNum are inclusive and 1-based, and for added tiers personCount
     * equals endNum - startNum + 1.
     */
    public static class CostEntry implements Serializable {
        public int startNum;
        public int endNum;
        public int personCount;
        public float cost;
    }

    class CostAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return costList.size();
        }

        @Override
        public Object getItem(int position) {
            return costList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row and its holder only when there is no view to recycle; the edit listener
         * is set on every bind so it captures the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_cost_item, null);
                ViewHolder holder = new ViewHolder();
                holder.text = (TextView)row.findViewById(R.id.activity_cost_item_text);
                holder.editButton = (TextView)row.findViewById(R.id.swipe_edit_btn);
                row.setTag(holder);
            }

            ViewHolder holder = (ViewHolder)row.getTag();
            CostEntry entry = costList.get(position);
            // The float cost prints in Java's default form, e.g. 50 appears as "50.0".
            String text = "报名人数" + entry.startNum + "-" + entry.endNum + "人, 报名费用" + entry.cost + "元";
            holder.text.setText(text);

            final View tempRow = row;
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tempRow is cast to SwipeMenuLayout, so the item layout's root must be of
                    // that type.
                    showCostDialog(true, position);
                    ((SwipeMenuLayout)tempRow).quickClose();
                }
            });
            return row;
        }

        class ViewHolder {
            TextView text;
            TextView editButton;
        }
    }

}
