/*
 * Shows the daily task screen: the user's love-cost total and a list of tasks with progress bars
 * and claim buttons. TaskApi requests the task list on create and whenever the refresh icon is
 * tapped. processResult replaces the list and total on a successful TASK_LIST reply, and treats
 * any TASK_LOVE_COSTS reply as a cue to request the list again. A claim button is enabled only
 * once a task's progress reaches its count, and a claimed task shows a label instead of the
 * button.
 */
package com.android.airayi.ui.find;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.TaskApi;
import com.android.airayi.api.message.RequestCodeE;
import com.android.airayi.bean.json.GetMyTaskBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.AYNoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class TaskActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private ImageView refreshButton;
    private TextView loveCostView;
    /**
     * Filled only by processResult; it is created in onCreate before the adapter is attached, so
     * getCount never sees null.
     */
    private List<GetMyTaskBean.TaskDataBean> taskList;
    private AYNoScrollListView listView;
    private TaskAdapter adapter;
    private TaskApi presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_task);
        // Given mUiHandler; processResult handles the TASK_LIST and TASK_LOVE_COSTS codes.
        presenter = new TaskApi(mUiHandler);

        backButton = (ImageView) findViewById(R.id.txt_return);
        backButton.setOnClickListener(mExitListener);
        titleView = (TextView) findViewById(R.id.text_title_content);
        titleView.setText("每日任务");
        refreshButton = (ImageView) get(R.id.iv_right);
        refreshButton.setImageResource(R.drawable.task_refresh_ic);
        refreshButton.setVisibility(View.VISIBLE);
        loveCostView = (TextView) get(R.id.lovecost_count);

        taskList = new ArrayList<GetMyTaskBean.TaskDataBean>();
        listView = (AYNoScrollListView) get(R.id.task_listview);
        adapter = new TaskAdapter();
        listView.setAdapter(adapter);
        listView.setFocusable(false);
        adapter.notifyDataSetChanged();
        presenter.getTaskList();

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.getTaskList();
            }
        });
    }

    @Override
    public void processResult(Message msg) {
        if (msg.what == RequestCodeE.TASK_LIST) {
            ApiResult result = (ApiResult) msg.obj;
            // On success the list is cleared first, so a reply without data leaves it empty and
            // the total unchanged; on failure the old list stays and the message is toasted.
            if (result.isSuccess()) {
                taskList.clear();
                if (result.hasData()) {
                    final GetMyTaskBean data = (GetMyTaskBean) result.getFirstData();
                    loveCostView.setText(data.MyLoveCosts + "");
                    taskList.addAll(data.TaskData);
                }
                adapter.notifyDataSetChanged();
            } else {
                showToast(result.message);
            }
        }
        // Any claim reply, success or not, triggers a fresh list request so IsGet and the total
        // are redrawn.
        if (msg.what == RequestCodeE.TASK_LOVE_COSTS) {
            presenter.getTaskList();
        }
    }

    /**
     * Has no view holder: every bind looks up its eight child views again.
     */
    class TaskAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public TaskAdapter() {
            // The inflater is taken from the activity's system service once per adapter.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return taskList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.find_task_item, null);
            }
            ImageView taskCover = (ImageView) convertView.findViewById(R.id.task_cover);
            TextView taskName = (TextView) convertView.findViewById(R.id.task_name);
            TextView taskContent = (TextView) convertView.findViewById(R.id.task_content);
            TextView progressView = (TextView) convertView.findViewById(R.id.progress);
            TextView textView = (TextView) convertView.findViewById(R.id.progress_text);
            TextView taskResidue = (TextView) convertView.findViewById(R.id.progress_residue);
            Button getButton = (Button) convertView.findViewById(R.id.task_getbtn);
            TextView textGet = (TextView) convertView.findViewById(R.id.already_get);

            final GetMyTaskBean.TaskDataBean taskData = taskList.get(position);
            setImage(taskData.TaskCover, taskCover, 0);
            taskName.setText(taskData.TaskName);
            taskContent.setText(taskData.TaskContent);

            // Example: progress 3 of 5 keeps the button greyed and disabled, while 5 of 5 or more
            // enables it so it claims the reward for this task's Id. A fresh listener is set each
            // time this branch runs, capturing the task of that bind.
            if (taskData.TaskProgress < taskData.TaskCount) {
                getButton.setBackgroundResource(R.drawable.task_getbtn_bg);
                getButton.setClickable(false);
                getButton.setEnabled(false);
            } else {
                getButton.setBackgroundResource(R.drawable.theme_color_hascorner_bg_selector);
                getButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.getTaskLoveCosts(taskData.Id);
                    }
                });
                getButton.setClickable(true);
                getButton.setEnabled(true);
            }

            // The bar is two zero-width views that share the row by weight: progress 3 of 5 gives
            // weights 3 and 2, filling 60% of the row.
            LinearLayout.LayoutParams progress = (LinearLayout.LayoutParams) progressView
                    .getLayoutParams();
            progress.width = 0;
            progress.weight = taskData.TaskProgress;
            progressView.setLayoutParams(progress);
            LinearLayout.LayoutParams residue = (LinearLayout.LayoutParams) taskResidue
                    .getLayoutParams();
            residue.width = 0;
            residue.weight = taskData.TaskCount - taskData.TaskProgress;
            taskResidue.setLayoutParams(residue);
            // The same numbers as text, e.g. 3/5.
            textView.setText(taskData.TaskProgress + "/" + taskData.TaskCount);

            // A claimed task shows the already-got label and hides the button, whatever its
            // progress.
            if (taskData.IsGet) {
                textGet.setVisibility(View.VISIBLE);
                getButton.setVisibility(View.GONE);
            } else {
                textGet.setVisibility(View.GONE);
                getButton.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

    }
}
