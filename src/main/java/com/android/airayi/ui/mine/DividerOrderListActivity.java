/*
 * Lists orders on the "订单分成" screen. onCreate ties an OrderAdapter to the orders list and asks
 * ContentApi to load page pageIndex through loadApprenticeOrders. The reply reaches processResult
 * through mUiHandler. On success processResult replaces the list contents and switches between the
 * list and the empty view. Tapping a row opens OrderDetailActivity with that order's id.
 */
package com.android.airayi.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.bean.json.HomePageBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.homepage.OrderDetailActivity;
import com.android.airayi.ui.homepage.adapter.OrderAdapter;

import java.util.ArrayList;
import java.util.List;

/** 订单分成列表 */
public class DividerOrderListActivity extends BaseActivity {

    private ContentApi shareRequest;
    private TextView emptyView;
    private ListView listView;
    private TextView titleText;
    private ImageView backButton;
    /**
     * Page number sent with the load request; nothing here changes it, so only page 1 is ever
     * requested.
     */
    private int pageIndex = 1;
    private OrderAdapter adapter;
    private List<HomePageBean> orders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_order_list);
        shareRequest = new ContentApi(mUiHandler);
        backButton = (ImageView) get(R.id.txt_return);
        backButton.setOnClickListener(mExitListener);
        titleText = (TextView) get(R.id.text_title_content);
        titleText.setText("订单分成");
        orders = new ArrayList<HomePageBean>();
        listView = (ListView) get(R.id.list);
        // The adapter holds this same orders instance, so the clear and addAll in processResult
        // are what the list displays; assigning a new list to orders would leave the adapter
        // showing the old one.
        adapter = new OrderAdapter(this, orders, 1);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        emptyView = (TextView) get(R.id.nodata);
        shareRequest.loadApprenticeOrders(pageIndex);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position indexes orders directly because it is the adapter's backing list.
                HomePageBean bean = orders.get(position);
                Intent i = new Intent(DividerOrderListActivity.this,
                        OrderDetailActivity.class);
                i.putExtra("intent_order_id_key", bean.getId());
                startActivity(i);

            }
        });
    }

    @Override
    public void processResult(Message msg) {
        // Only messages tagged HOME_PAGE are handled; any other code is ignored.
        if (msg.what == RequestCodeG.HOME_PAGE) {
            ApiResult result = (ApiResult) msg.obj;
            if (!result.isSuccess()) {
                showToast(result.message);
                return;
            }
            List<HomePageBean> value = (List<HomePageBean>) result.data;
            // Clear then addAll replaces instead of appending: a reply with 3 orders leaves
            // exactly 3 rows, whatever was shown before.
            orders.clear();
            orders.addAll(value);
            adapter.notifyDataSetChanged();
            // orders is never null here, so only the size decides: 0 hides the list and shows the
            // nodata text.
            if (orders == null || orders.size() == 0) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

        }
    }
}
