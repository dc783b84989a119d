package com.android.airayi.ui.mine.auth;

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
import com.android.airayi.bean.json.ServiceAuth;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.AYCircleImageView;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.im.beetle.bauhinia.gallery.ui.GalleryUI;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists enterprise certification requests one page at a time and lets the reviewer pass or refuse
 * each one. After a pass or refuse reply, the matching row is patched in memory instead of
 * reloading the list.
 */
public class ServierExamineActivity extends BaseActivity{
    private ImageView backButton;
    private TextView titleText;
    private List<ServiceAuth> auths;
    private ListView listView;
    private ServiceListAdapter adapter;
    private TextView emptyView;
    private AYRefreshLayout refreshLayout;
    private ServiceApi presenter;
    /**
     * Next page to request, starting at 1. It advances only after a page that reported data, and
     * pull-to-refresh resets it to 1. A value above 1 when a reply arrives means that reply is a
     * load-more.
     */
    private int pageIndex = 1;
    /**
     * True while the pending request was started by pulling up to load more.
     */
    private boolean loadingMore = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_examine);
        presenter = new ServiceApi(mUiHandler);
        initViews();
        // The first load is handled as a refresh because pageIndex is still 1.
        presenter.loadQiyeCertList(pageIndex);
    }
    private void initViews(){
        backButton = (ImageView)get(R.id.txt_return);
        backButton.setOnClickListener(mExitListener);
        titleText = (TextView)get(R.id.text_title_content);
        titleText.setText("我的孵化");
        auths = new ArrayList<ServiceAuth>();
        listView = (ListView)get(R.id.examine_listview);
        adapter = new ServiceListAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        emptyView  = (TextView)get(R.id.nodata);
        listView.setEmptyView(emptyView);
        refreshLayout =(AYRefreshLayout)get(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // pageIndex was already advanced by the previous successful reply, so this asks
                // for the following page.
                loadingMore = true;
                presenter.loadQiyeCertList(pageIndex);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Reset before the request so processResult treats the reply as a refresh and
                // replaces the list.
                pageIndex = 1;
                loadingMore = false;
                presenter.loadQiyeCertList(pageIndex);
            }
        });
    }
    @Override
    public void processResult(Message msg) {
        ApiResult modelResult = getModelResult(msg);
        if(msg.what == RequestCodeH.LOAD_QIYE_CERT_LIST){
            hideProgressDialog();
            boolean loadMore = false;
            // Decided from pageIndex when the reply arrives: a page-1 reply replaces the list, and
            // any later page appends. Example: after pages 1 and 2 both returned data, pageIndex
            // is 3 and the next reply appends.
            if (pageIndex > 1) {
                loadMore = true;
            }
            if (modelResult.isSuccess()) {
                if (!loadMore) {
                    auths.clear();
                }
                auths.addAll(modelResult.data);
                adapter.notifyDataSetChanged();
                if (!loadMore && auths.size()>0) {
                    listView.setSelection(0);
                }
                // When a page reports no data, pageIndex stays where it is and the footer switches
                // to "no more data".
                if (modelResult.hasData()) {
                    pageIndex++;
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                showToast(modelResult.message);
            }

            // The indicator that matches the request in flight is closed whether the call
            // succeeded or failed.
            if (loadingMore) {
                refreshLayout.finishLoadMore();
            } else {
                refreshLayout.finishRefresh(modelResult.isSuccess());
            }
        }

        // Pass and refuse replies carry the auth Id in extras[0]. Every row with that Id is
        // set to 3 (passed) or 2 (refused), and getView then shows a status label instead of the
        // buttons.
        if(msg.what == RequestCodeH.PASS_QIYE || msg.what == RequestCodeH.FUSE_QIYE){
            if(modelResult.isSuccess()) {
                for (int i = 0; i < auths.size(); i++) {
                    ServiceAuth serviceAuth = auths.get(i);
                    if (serviceAuth.Id == (Integer) modelResult.extras[0]) {
                        if (msg.what == RequestCodeH.PASS_QIYE) {
                            serviceAuth.ValideResult = 3;
                        } else if (msg.what == RequestCodeH.FUSE_QIYE) {
                            serviceAuth.ValideResult = 2;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }else{
                showToast(modelResult.message);
            }
        }
    }

    private class ServiceListAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        public ServiceListAdapter(){
            inflater = (LayoutInflater)getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return auths.size();
        }

        @Override
        public Object getItem(int position) {
            return auths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and each inflated view keeps its holder in its tag. Every field
            // and listener below is set again on each call, because a recycled view still holds
            // the previous row's text, visibility and listeners.
            View view = null;
            if (convertView == null) {
                view = inflater.inflate(R.layout.mine_service_examine_item, null);
                ViewHolder holder = new ViewHolder(view);
                view.setTag(holder);
            }else view = convertView;
            ViewHolder item = (ViewHolder) view.getTag();
            final ServiceAuth auth = auths.get(position);
            item.nameText.setText(auth.NickName);
            item.addressText.setText(auth.City);

            // The address is hidden when City is empty so the row collapses.
            if (!TextUtils.isEmpty(auth.City)) {
                item.addressText.setText(auth.City);
                item.addressText.setVisibility(View.VISIBLE);
            } else {
                item.addressText.setVisibility(View.GONE);
            }
            item.serviceNameText.setText("执照名称:"+auth.CharteredName);
            item.serviceNumberText.setText("注册号:"+auth.RegistNumber);
            setAvatar(auth.AvatarUrl, item.avatar);
            setImage(auth.IdCardFront,item.idCardFrontView, R.drawable.activity_default_ic);
            setImage(auth.IdCardBack,item.idCardBackView,R.drawable.activity_default_ic);
            setImage(auth.YinyeCard,item.photoView,R.drawable.activity_default_ic);
            // Gallery order is front, back, license. The index each click listener passes (0, 1,
            // 2) must match this order.
            final List<String> imageUrls = new ArrayList<String>();
            imageUrls.add(auth.IdCardFront);
            imageUrls.add(auth.IdCardBack);
            imageUrls.add(auth.YinyeCard);
            item.idCardFrontView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryUI.goToGalleryUI(ServierExamineActivity.this, imageUrls, 0);
                }
            });
            item.idCardBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryUI.goToGalleryUI(ServierExamineActivity.this, imageUrls, 1);
                }
            });
            item.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryUI.goToGalleryUI(ServierExamineActivity.this, imageUrls, 2);
                }
            });
            item.refuseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // auth is captured per bind, so the Id sent belongs to the row shown when the
                    // click happens. The reply arrives as REFUSE_QIYE.
                    presenter.fuseQiye(auth.Id);
                }
            });
            item.passButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.passQiye(auth.Id);
                }
            });
            // 3 and 2 are the values processResult writes for passed and refused. Any other value
            // leaves both buttons visible.
            if (auth.ValideResult == 3) {
                item.statusText.setText("已通过");
                item.refuseButton.setVisibility(View.GONE);
                item.passButton.setVisibility(View.GONE);
                item.statusText.setVisibility(View.VISIBLE);
            } else if(auth.ValideResult == 2){
                item.statusText.setText("已拒绝");
                item.refuseButton.setVisibility(View.GONE);
                item.passButton.setVisibility(View.GONE);
                item.statusText.setVisibility(View.VISIBLE);
            }else {
                item.refuseButton.setVisibility(View.VISIBLE);
                item.passButton.setVisibility(View.VISIBLE);
                item.statusText.setVisibility(View.GONE);
            }
            return view;
        }

        class ViewHolder{
            public AYCircleImageView avatar;
            public TextView nameText;
            public TextView addressText;
            public ImageView idCardFrontView;
            public ImageView idCardBackView;
            public ImageView photoView;
            public TextView serviceNameText;
            public TextView serviceNumberText;
            public TextView refuseButton;
            public TextView passButton;
            public TextView statusText;
            public ViewHolder(View view){
                avatar = (AYCircleImageView)view.findViewById(R.id.teacher_avatar);
                nameText = (TextView) view.findViewById(R.id.teacher_name);
                addressText = (TextView) view.findViewById(R.id.teacher_addr);
                idCardFrontView = (ImageView)view.findViewById(R.id.idcard_front);
                idCardBackView = (ImageView)view.findViewById(R.id.idcard_back);
                photoView = (ImageView)view.findViewById(R.id.service_photo);
                serviceNameText = (TextView)view.findViewById(R.id.service_name);
                serviceNumberText = (TextView)view.findViewById(R.id.service_number);
                refuseButton = (TextView)view.findViewById(R.id.teacher_refusebtn);
                passButton = (TextView)view.findViewById(R.id.teacher_passbtn);
                statusText = (TextView)view.findViewById(R.id.service_status);
            }
        }
    }
}
