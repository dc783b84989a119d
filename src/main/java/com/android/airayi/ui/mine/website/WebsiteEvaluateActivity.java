/*
 * Shows a paged list of good evaluations, lets the user pick up to five of them for display, then
 * saves the choice and returns the selected count to the caller. Pages come from
 * ServiceApi.loadOfficialAppraise. They arrive in processResult as Messages, as does the save
 * result, and there they replace or extend evaluateList and record ids already marked selected.
 * selectedIds is shared by the adapter's check-mark clicks, which add or remove ids, and the save
 * button, which sends them with modifyOfficialAppraise. pageIndex and loadingMore carry the paging
 * state between the refresh listener and processResult.
 */
package com.android.airayi.ui.mine.website;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.GoodEvaluateBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.tagview.FlowLayout;
import com.android.airayi.ui.tagview.TagAdapter;
import com.android.airayi.ui.tagview.TagFlowLayout;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.android.airayi.ui.view.AYTagView;
import com.android.airayi.ui.view.AvatarView;
import com.android.airayi.ui.view.TitleLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class WebsiteEvaluateActivity extends BaseActivity {
    private ServiceApi presenter;
    private TitleLayout titleLayout;
    private ListView listView;
    private GoodEvaluateAdapter adapter;
    private List<GoodEvaluateBean> evaluateList;
    private AYRefreshLayout refreshLayout;
    /**
     * Ids of selected evaluations, filled both from beans that arrive already selected and from
     * check-mark clicks in the adapter.
     */
    private List<Integer> selectedIds = new ArrayList<>();
    /**
     * Next page number to request. It starts at 1, grows by one after each successful page that
     * has data, and is reset to 1 by pull-to-refresh.
     */
    private int pageIndex = 1;
    /**
     * True while the pending request was started by pulling up to load more.
     */
    private boolean loadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website_goodevaluate_list);
        presenter = new ServiceApi(mUiHandler);
        titleLayout = get(R.id.title_layout);
        titleLayout.setTitleText("好评展示");
        titleLayout.getOptionTextView().setText("保存");
        titleLayout.getOptionTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWaitProgressDialog();
                // Sends the current selection as an Integer array; the wait dialog is hidden when
                // MODIFY_OFFICIAL_APPRAISE arrives in processResult.
                presenter.modifyOfficialAppraise(selectedIds.toArray(new Integer[selectedIds.size()]));
            }
        });
        listView = get(R.id.list);
        evaluateList = new ArrayList<>();
        adapter = new GoodEvaluateAdapter();
        listView.setAdapter(adapter);
        // The first page is requested before the refresh layout is wired up, and its result is
        // handled as a refresh because loadingMore is still false.
        presenter.loadOfficialAppraise(pageIndex);

        refreshLayout = get(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Requests the page pageIndex already points at, since processResult advanced it
                // after the previous page.
                loadingMore = true;
                presenter.loadOfficialAppraise(pageIndex);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Reset so that processResult sees pageIndex 1 and replaces the list instead of
                // appending to it.
                pageIndex = 1;
                loadingMore = false;
                presenter.loadOfficialAppraise(pageIndex);
            }
        });
    }

    @Override
    public void processResult(Message msg) {
        int requestCode = msg.what;
        ApiResult result = (ApiResult) msg.obj;
        if (requestCode == RequestCodeH.LOAD_OFFICIAL_APPRAISE) {
            // Read before pageIndex is advanced below. A value of 1 means a first or refreshed
            // page whose rows replace the list, and any higher value means a load-more page whose
            // rows are appended. For example, after the first page succeeds with data pageIndex
            // becomes 2, so the next load-more result appends.
            boolean hasButtom = pageIndex > 1;
            if (result.isSuccess()) {
                if (!hasButtom) {
                    evaluateList.clear();
                }
                evaluateList.addAll(result.data);
                // Scans the whole list, not just the new page, and skips ids already present, so
                // repeated loads never add an id twice.
                for (GoodEvaluateBean bean : evaluateList) {
                    if (bean.isIsSelect() && !selectedIds.contains(bean.getId())) {
                        selectedIds.add(bean.getId());
                    }
                }
                adapter.notifyDataSetChanged();
                if (!hasButtom && evaluateList.size() > 0) {
                    listView.setSelection(0);
                }
                // A page without data ends paging: the footer reports no more data and pageIndex
                // stays where it is.
                if (result.hasData()) {
                    pageIndex++;
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                showToast(result.message);
            }
            // Closes whichever indicator started the request, on success and failure alike.
            if (loadingMore) {
                refreshLayout.finishLoadMore();
            } else {
                refreshLayout.finishRefresh(result.isSuccess());
            }
        } else if (requestCode == RequestCodeH.MODIFY_OFFICIAL_APPRAISE) {
            hideProgressDialog();
            if (result.isSuccess()) {
                // Reuses the launching intent as the result and carries the number of selected
                // evaluations as a string.
                Intent intent = getIntent();
                intent.putExtra("intent_key_evaluate_show", String.valueOf(selectedIds.size()));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                showToast(result.message);
            }
        }
    }

    private class GoodEvaluateAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GoodEvaluateAdapter() {
            inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return evaluateList.size();
        }

        @Override
        public Object getItem(int position) {
            return evaluateList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids shift when rows are inserted above.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a ViewHolder is created once per inflated view and stored as its
            // tag, so every field below must be set again on each bind.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.website_goodevaluate_item, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            final GoodEvaluateBean bean = evaluateList.get(position);
            holder.avatarView.setUserInfo(bean.getId(), false, bean.getRole(), bean.getCover());
            holder.nameView.setText(bean.getName());
            holder.roleTags.setRoleTag(bean.getRole(), true, false);
            holder.organizationTags.setCompanyTag(bean.getAgency());
            holder.levelView.setText("" + bean.getScore());
            if (TextUtils.isEmpty(bean.getDescription())) {
                holder.descView.setVisibility(View.GONE);
            } else {
                holder.descView.setText(bean.getDescription());
                holder.descView.setVisibility(View.VISIBLE);
            }
            if (bean.getTagContent() == null || bean.getTagContent().size() == 0) {
                holder.evaluateTags.setVisibility(View.GONE);
            } else {
                // A fresh TagAdapter is bound for each row because a recycled view may still show
                // another bean's tags.
                TagAdapter<String> adapter = new TagAdapter<String>(bean.getTagContent()) {
                    @Override
                    public View getView(FlowLayout parent, int position, String o) {
                        TextView tv = (TextView) LayoutInflater.from(WebsiteEvaluateActivity.this).inflate(R.layout.order_evaluate_item, holder.evaluateTags, false);
                        tv.setText(bean.getTagContent().get(position));
                        return tv;
                    }
                };
                holder.evaluateTags.setAdapter(adapter);
                holder.evaluateTags.setVisibility(View.VISIBLE);
            }

            // The divider is hidden only on the last row.
            if (position == evaluateList.size() - 1) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }
            if (bean.isIsSelect()) {
                holder.checkedImage.setImageResource(R.drawable.check_circle_selected);
            } else {
                holder.checkedImage.setImageResource(R.drawable.check_circle_normal);
            }

            // Re-attached on every bind so the listener captures this row's bean and position, not
            // those the recycled view showed before.
            holder.checkedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deselecting removes the bean's id from selectedIds and clears its flag, and
                    // the data-set refresh redraws the check image.
                    if (bean.isIsSelect()) {
                        for (int i = 0; i < selectedIds.size(); i++) {
                            if (selectedIds.get(i).intValue() == bean.getId())
                                selectedIds.remove(i);
                        }
                        evaluateList.get(position).setIsSelect(false);
                        notifyDataSetChanged();
                    } else {
                        // Selecting is refused with a toast once five ids are held, so clicks
                        // never push the selection past five.
                        if (selectedIds.size() == 5) {
                            showToast("好评最多可以选择5条");
                            return;
                        }
                        selectedIds.add(bean.getId());
                        evaluateList.get(position).setIsSelect(true);
                        notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public ImageView checkedImage;
            public AvatarView avatarView;
            public TextView nameView;
            public AYTagView roleTags;
            public AYTagView organizationTags;
            public TextView levelView;
            public TagFlowLayout evaluateTags;
            public TextView descView;
            public TextView lineView;

            public ViewHolder(View convertView) {
                checkedImage = convertView.findViewById(R.id.good_checked_img);
                avatarView = convertView.findViewById(R.id.good_avatar);
                avatarView.setClickable(false);
                nameView = convertView.findViewById(R.id.good_name);
                roleTags = convertView.findViewById(R.id.good_role);
                organizationTags =  convertView.findViewById(R.id.good_organization);
                levelView = convertView.findViewById(R.id.good_level);
                evaluateTags = convertView.findViewById(R.id.good_evaluate);
                descView = convertView.findViewById(R.id.good_desc);
                lineView = convertView.findViewById(R.id.line);
            }
        }
    }
}
