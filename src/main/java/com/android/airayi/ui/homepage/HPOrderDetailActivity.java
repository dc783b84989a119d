/*
 * Shows one order's detail screen and lets the viewer act on it. onResume asks OrderActionSender
 * for the order identified by the launch intent, and each reply comes back through processResult,
 * keyed by msg.what. A detail reply replaces the order field, refills the tag list, runs
 * bindTypeViews and then bindOrder, which fill the views and pick the bottom buttons from the
 * order's status code. Clicks either start another activity or send an action request; a
 * successful action reply triggers a fresh detail load. Sharing first requests a URL, then
 * shareOrder builds the share text once the URL arrives.
 */
package com.android.airayi.ui.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.R;
import com.android.airayi.bean.json.OrderBean;
import com.android.airayi.bean.json.ShareUrlBean;
import com.android.airayi.logic.ActivityRequester;
import com.android.airayi.logic.OrderActionSender;
import com.android.airayi.logic.UserManager;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.api.message.RequestCodeI;
import com.android.airayi.net.ApiResult;
import com.android.airayi.system.App;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.mine.auth.MineAuthActivity;
import com.android.airayi.ui.tagview.FlowLayout;
import com.android.airayi.ui.tagview.TagAdapter;
import com.android.airayi.ui.tagview.TagFlowLayout;
import com.android.airayi.ui.view.AYCircleImageView;
import com.android.airayi.util.DateUtil;
import com.android.airayi.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HPOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private ImageView shareButton;
    private TextView titleView;

    private TextView emptyView;
    private AYCircleImageView avatarView;
    private TextView nameView;
    private TextView contentCountView;
    private Button chatButton;
    private LinearLayout personLayout;

    private LinearLayout progressLayout;
    private LinearLayout historyLayout;

    private LinearLayout auntInfoLayout;
    private AYCircleImageView auntAvatar;
    private TextView auntName;
    private TextView auntChat;

    private LinearLayout buttonLayout;
    private Button refuseButton;
    private Button operationButton;
    private RelativeLayout closeLayout;
    private View bottomOpeLine;
    private Button inviteButton;

    private TagFlowLayout requireFlowLayout;
    private TagAdapter<String> requireAdapter;
    private TextView otherRequireView;
    private TextView orderTypeView;
    private LinearLayout conLayout;
    private LinearLayout growLayout;
    private LinearLayout liliLayout;
    private TextView cityView;
    private TextView salaryView;
    private TextView durationView;
    private TextView orderNumberView;

    private TextView startTimeView;

    private int orderId;
    /**
     * Starts as an empty bean so the click handlers have an object to read before the first detail
     * reply arrives; processResult replaces it with each successful detail reply.
     */
    private OrderBean order = new OrderBean();
    private ActivityRequester shareRequestSender;
    private OrderActionSender orderActionSender;
    private String shareUrl;
    private int userRole;
    private UserManager userSession = UserManager.getInstance();
    private String shareImageUrl;
    /**
     * The tag adapter is built from this same instance, so processResult refills it in place with
     * clear and addAll and then notifyDataChanged runs in bindOrder; assigning a new list here
     * would leave the adapter showing the old one.
     */
    private ArrayList<String> serviceRequests = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        // The role is read once per creation, so onOperate checks the role from when the screen
        // was opened.
        userRole = userSession.getRole();
        if (getIntent() != null) {
            // With no extra, orderId stays 0 and that id is what gets requested and shared.
            orderId = getIntent().getIntExtra("intent_order_id_key", 0);
        }
        // Both senders get the activity's mUiHandler; their replies are told apart by msg.what in
        // processResult.
        shareRequestSender = new ActivityRequester(mUiHandler);
        orderActionSender = new OrderActionSender(mUiHandler);
        initViews();
    }

    private void initViews() {
        orderNumberView = (TextView) get(R.id.order_number);
        emptyView = (TextView) get(R.id.nullview);
        // Stays visible until the first ORDER_DETAIL reply, which hides it whether the request
        // succeeded or failed.
        emptyView.setVisibility(View.VISIBLE);
        backButton = (ImageView) get(R.id.txt_return);
        backButton.setOnClickListener(mExitListener);
        titleView = (TextView) get(R.id.text_title_content);
        titleView.setText("订单详情");
        shareButton = (ImageView) get(R.id.iv_right);
        shareButton.setImageResource(R.drawable.share_white_ic);
        shareButton.setVisibility(View.VISIBLE);

        avatarView = (AYCircleImageView) get(R.id.hp_order_avatar);
        nameView = (TextView) get(R.id.hp_order_name);
        contentCountView = (TextView) get(R.id.hp_order_content_count);
        chatButton = (Button) get(R.id.hp_chat_btn);
        personLayout = (LinearLayout) get(R.id.person_layout);

        progressLayout = (LinearLayout) get(R.id.progress_layout);
        historyLayout = (LinearLayout) get(R.id.history_list);

        refuseButton = (Button) get(R.id.refuse_btn);
        operationButton = (Button) get(R.id.order_ope_btn);
        requireFlowLayout = (TagFlowLayout) get(R.id.tagflow_require);
        otherRequireView = (TextView) get(R.id.other_require);
        orderTypeView = (TextView) get(R.id.order_detail_type);

        conLayout = (LinearLayout) get(R.id.order_detail_con_layout);
        growLayout = (LinearLayout) get(R.id.order_detail_grow_layout);
        liliLayout = (LinearLayout) get(R.id.order_detail_lili_layout);
        buttonLayout = (LinearLayout) get(R.id.order_btn_layout);
        closeLayout = (RelativeLayout) get(R.id.order_close_layout);

        bottomOpeLine = get(R.id.bottom_ope_line);
        inviteButton = (Button) get(R.id.order_invite_btn);

        auntInfoLayout = (LinearLayout) get(R.id.aunt_info);
        auntAvatar = (AYCircleImageView) get(R.id.aunt_avatar);
        auntName = (TextView) get(R.id.aunt_name);
        auntChat = (TextView) get(R.id.aunt_chat);

        shareButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        operationButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        auntAvatar.setOnClickListener(this);
        auntChat.setOnClickListener(this);

        // Each tag is inflated against requireFlowLayout with attachToRoot false, so the layout
        // params come from the flow layout but the adapter's caller does the adding.
        requireAdapter = new TagAdapter<String>(serviceRequests) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView textView = (TextView) LayoutInflater.from(HPOrderDetailActivity.this)
                        .inflate(R.layout.order_detail_require_item, requireFlowLayout, false);
                textView.setText(s);
                return textView;
            }
        };
        requireFlowLayout.setAdapter(requireAdapter);
    }

    /**
     * Must run before bindOrder, because cityView, salaryView, durationView and startTimeView are
     * only assigned here, by order type. Type 1 shows the con block and binds all four views;
     * types 2 and 5 share the grow block, which has no start time; types 3 and 4 use the lili
     * block, which has neither duration nor start time. Any other type binds city and salary from
     * the con block but leaves the three layouts' visibility unchanged.
     */
    private void bindTypeViews() {
        switch (order.getOrderType()) {
            case 1:// 月嫂单
                conLayout.setVisibility(View.VISIBLE);
                growLayout.setVisibility(View.GONE);
                liliLayout.setVisibility(View.GONE);
                cityView = (TextView) get(R.id.order_con_city);
                salaryView = (TextView) get(R.id.order_con_salary);
                startTimeView = (TextView) get(R.id.order_starttime);
                durationView = (TextView) get(R.id.order_con_duration);
                break;
            case 2:// 育儿嫂单
            case 5:
                conLayout.setVisibility(View.GONE);
                growLayout.setVisibility(View.VISIBLE);
                liliLayout.setVisibility(View.GONE);
                cityView = (TextView) get(R.id.order_grow_city);
                salaryView = (TextView) get(R.id.order_grow_salary);
                durationView = (TextView) get(R.id.order_grow_duration);
                break;
            case 3://  月子教练单
            case 4://  催乳师单
                conLayout.setVisibility(View.GONE);
                growLayout.setVisibility(View.GONE);
                liliLayout.setVisibility(View.VISIBLE);
                cityView = (TextView) get(R.id.order_lili_city);
                salaryView = (TextView) get(R.id.order_lili_salary);
                break;
            default:
                cityView = (TextView) get(R.id.order_con_city);
                salaryView = (TextView) get(R.id.order_con_salary);
                break;
        }
    }

    /**
     * Fills every view from the current order and then sets the progress area, buttons, avatar and
     * tags. It is called again after a successful action, before the reload, so it must cope with
     * the same order being bound twice.
     */
    private void bindOrder() {
        orderNumberView.setText("订单编号：" + order.getOrderCode());
        nameView.setText(order.getUserNickName());
        contentCountView.setText(order.getContentCount() + "条内容");
        orderTypeView.setText(order.showOrderType());
        salaryView.setText(order.getSalary() + "元");
        cityView.setText(order.getCity());
        // The address is appended only when a position exists. For example, otherRequest "X" and
        // position "Y" give "X", a newline and then the address label with "Y"; an empty position
        // leaves just "X".
        String address = TextUtils.isEmpty(order.getPosition()) ? ""
                : "\n详细地址：" + order.getPosition();
        otherRequireView.setText(order.getOtherRequest() + address);
        // Only the types whose layouts have a duration view set it here; types 3 and 4 fall
        // through untouched, since durationView is not bound for them.
        switch (order.getOrderType()) {
            case 1:
                durationView.setText(order.getServiceDays() + "个月(26天/月)");
                // Start times are in seconds; multiplying by 1000L turns them into milliseconds in
                // long arithmetic, so large second counts cannot overflow an int.
                startTimeView.setText(DateUtil.format(order.getStartTime() * 1000L, "yyyy.MM.dd"));
                break;
            case 2:
                durationView.setText(order.getServiceDays() + "个月(26天/月)");
                break;
            case 5:
                durationView.setText(order.getServiceDays() + "个月(26天/月)");
                break;
        }

        // 自己发布的单不显示发布人信息
        if (order.getUserId() == userSession.getUserId()) {
            personLayout.setVisibility(View.GONE);
        } else {
            personLayout.setVisibility(View.VISIBLE);
        }

        // 进度
        if (order.getStatus() != null && (order.getStatus().size() != 0 ||
                order.getRaltenexUserId() != 0)) {
            progressLayout.setVisibility(View.VISIBLE);
            if (order.getRaltenexUserId() == 0) {// 此单还没有阿姨
                auntInfoLayout.setVisibility(View.GONE);
            } else {// 阿姨信息
                if (order.getUserId() != userSession.getUserId()) {// 不是自己发布的单
                    auntInfoLayout.setVisibility(View.GONE);
                } else {// 只有发布者才能看到阿姨信息
                    auntInfoLayout.setVisibility(View.VISIBLE);
                    setAvatar(order.getRaltenexAvatarUrl(), auntAvatar);
                    auntName.setText(order.getRaltenexUserNickName());
                }
            }

            if (order.getStatus() == null || order.getStatus().size() == 0) {
                historyLayout.setVisibility(View.GONE);
            } else {
                showStatusHistory();
                historyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            progressLayout.setVisibility(View.GONE);
        }

        // This runs last, after serviceRequests was refilled by processResult, so the tag view
        // redraws from the new list.
        updateOperationButton();
        setAvatar(order.getAvatarUrl(), avatarView);
        requireAdapter.notifyDataChanged();
    }

    /**
     * Rebuilds the history rows from the order's status list, oldest first as the list gives them.
     * The last row gets the highlight text colours and the others the plain colour; both branches
     * use the same point drawable. Callers must have checked that the status list is non-null.
     */
    public void showStatusHistory() {
        // Clearing first keeps repeated binds, such as after each action reply, from stacking
        // duplicate rows.
        historyLayout.removeAllViews();
        for (int i = 0; i < order.getStatus().size(); i++) {
            OrderBean.StatusBean statusBean = order.getStatus().get(i);
            View childView = View.inflate(this, R.layout.order_progress_item, null);
            ImageView ivPoint = (ImageView) childView.findViewById(R.id.oval_img);

            TextView ivText = (TextView) childView.findViewById(R.id.progress_content);
            TextView ivTextTime = (TextView) childView.findViewById(R.id.progress_time);

            ivText.setText(statusBean.getStatusHistory());
            // History times are also seconds and are converted to milliseconds before formatting.
            ivTextTime.setText(DateUtil.format(statusBean.getHistoryCreateTime() * 1000L, "yyyy-MM-dd HH:mm"));
            if (i == (order.getStatus().size() - 1)) {// 最后一个
                ivPoint.setImageResource(R.drawable.theme_point);
                ivText.setTextColor(getResources().getColor(R.color.black_6));
                ivTextTime.setTextColor(getResources().getColor(R.color.order_history_last_time_color));
            } else {
                ivPoint.setImageResource(R.drawable.theme_point);
                ivText.setTextColor(getResources().getColor(R.color.order_history_other_color));
                ivTextTime.setTextColor(getResources().getColor(R.color.order_history_other_color));
            }
            historyLayout.addView(childView);
        }
    }

    /**
     * Maps the order status code to the main button's text and enabled state, then sets the refuse
     * button, the close and invite controls, and the whole button bar. The codes that enable the
     * button here are the ones onOperate handles: 1, 2, 6, 7, 10, 11, 12, 15, 16, 17, 18 and 19.
     */
    private void updateOperationButton() {// 更新状态按钮
        switch (order.getOrderStatus()) {
            case 1:
                operationButton.setText(order.getReqCount() + "人申请");
                operationButton.setClickable(true);
                operationButton.setEnabled(true);
                break;
            case 2:
                operationButton.setText("申请接单");
                operationButton.setClickable(true);
                operationButton.setEnabled(true);
                break;
            case 3:
                operationButton.setText("已申请");
                operationButton.setClickable(false);
                operationButton.setEnabled(false);
                break;
            case 4:
                operationButton.setText("抢单失败");
                operationButton.setClickable(false);
                operationButton.setEnabled(false);
                break;
            case 5:
                operationButton.setText("等待接单");
                operationButton.setClickable(false);
                operationButton.setEnabled(false);
                break;
            case 6:
                operationButton.setText("同意");
                operationButton.setClickable(true);
                operationButton.setEnabled(true);
                break;
            case 7:
                operationButton.setText(order.getReqCount() + "人申请");
                operationButton.setClickable(true);
                operationButton.setEnabled(true);
                break;
            case 8:
                operationButton.setText("已拒绝");
                operationButton.setClickable(false);
                operationButton.setEnabled(false);
                break;
            case 9:
                operationButton.setText("等待雇主支付定金");
                operationButton.setClickable(false);
                operationButton.setEnabled(false);
                break;
            case 10:
                operationButton.setText("支付定金");
                operationButton.setClickable(true);
                operationButton.setEnabled(true);
                break;
            case 11:
                operationButton.setText("确认支付定金");
                operationButton.setClickable(true);
                operationButton.setEnabled(true);
                break;
            case 12:
                operationButton.setText("开始工作");
                operationButton.setClickable(true);
                operationButton.setEnabled(true);
                break;
            case 13:
                operationButton.setText("等待阿姨开始工作");
                operationButton.setClickable(false);
                operationButton.setEnabled(false);
                break;
            case 14:
                operationButton.setText("等待雇主结束服务");
                operationButton.setClickable(false);
                operationButton.setEnabled(false);
                break;
            case 15:
                operationButton.setText("支付尾款");
                operationButton.setClickable(true);
                operationButton.setEnabled(true);
                break;
            case 16:
                operationButton.setText("确认支付尾款");
                operationButton.setClickable(true);
                operationButton.setEnabled(true);
                break;
            case 17:
                operationButton.setText("确认完成订单");
                operationButton.setClickable(true);
                operationButton.setEnabled(true);
                break;
            case 18:
                operationButton.setText("评价服务老师");
                operationButton.setClickable(true);
                operationButton.setEnabled(true);
                break;
            case 19:
                operationButton.setText("生成评价阿姨链接");
                operationButton.setClickable(true);
                operationButton.setEnabled(true);
                break;
            // For 20 to 22 the text and state are left as they were; the button bar is hidden
            // below, so it is not seen.
            case 20:
            case 21:
            case 22:
                break;
            default:
                // Unknown codes change only the text and keep whatever enabled state the button
                // had from the previous bind.
                operationButton.setText("申请接单");
                break;
        }

        // 显示和界面隐藏控制
        if (order.getOrderStatus() == 6) {
            refuseButton.setVisibility(View.VISIBLE);
            refuseButton.setText("拒绝");
        } else {
            refuseButton.setVisibility(View.GONE);
        }

        // Close and invite appear only for statuses 1, 5 and 7, together with the line above them.
        if (order.getOrderStatus() == 1 || order.getOrderStatus() == 5 || order.getOrderStatus() == 7) {
            closeLayout.setVisibility(View.VISIBLE);
            bottomOpeLine.setVisibility(View.VISIBLE);
            inviteButton.setVisibility(View.VISIBLE);
        } else {
            closeLayout.setVisibility(View.GONE);
            bottomOpeLine.setVisibility(View.GONE);
            inviteButton.setVisibility(View.GONE);
        }
        if (order.getOrderStatus() == 20 || order.getOrderStatus() == 21 || order.getOrderStatus() == 22) {
            buttonLayout.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onOperate() {
        // The limit comes from preferences and defaults to 0.0 when the key is absent, so with no
        // stored value any positive salary counts as over it. Role 1, or role 2 over the limit, is
        // sent to MineAuthActivity and no order action runs.
        boolean cost = order.getSalary() > App.preferences.getFloat(
                "aunt.uppercosts", 0.0F);
        // Role 2 is sent away only when over the limit; role 1 always is.
        boolean isRoleOne = userRole == 1;
        if ((userRole == 2 && cost) || isRoleOne) {
            startActivity(new Intent(this, MineAuthActivity.class));
            return;
        } else if (userSession.isRestricted(userSession.getRole())
                || 4 == userRole) {// 受限的角色不能操作别人的订单
            if (order.getUserId() != userSession.getUserId()) {// 自己发布的单仍可操作
                ToastUtil.show(this, "抱歉，您不能申请订单");
                return;
            }
        }

        // Some cases open another screen, and the others send a request whose reply arrives as
        // ORDER_ACTION. Each target activity is given its own extra key, and the two payment cases
        // pass the whole order plus pay type 2 or 3.
        switch (order.getOrderStatus()) {
            case 1://查看申请列表
            case 7://查看申请列表
                Intent intent = new Intent(this, OrderApplyListActivity.class);
                intent.putExtra("intent_key_order_id", order.getId());
                startActivity(intent);
                break;
            case 2://申请接单
                orderActionSender.applyOrder(order.getId());
                break;
            case 6://同意
                orderActionSender.replyApply(order.getId(), 1);
                break;
            case 10://支付定金
                Intent intent1 = new Intent(this, OrderPayActivity.class);
                // Passing the bean as an extra requires OrderBean to be Serializable or
                // Parcelable.
                intent1.putExtra("intent_order_key", order);
                intent1.putExtra("intent_pay_type", 2);
                startActivity(intent1);
                break;
            case 11:// 确认支付定金
            case 16:// 确认支付尾款
                orderActionSender.confirmPayment(order.getId());
                break;
            case 12://开始工作
                orderActionSender.startWork(order.getId());
                break;
            case 15://支付尾款
                Intent intent4 = new Intent(this, OrderPayActivity.class);
                intent4.putExtra("intent_order_key", order);
                intent4.putExtra("intent_pay_type", 3);
                startActivity(intent4);
                break;
            case 17:// 确认完成订单
                orderActionSender.confirmFinish(order.getId());
                break;
            case 18:// 评价服务老师
                Intent intent2 = new Intent(this, EvaluateServiceActivity.class);
                intent2.putExtra("intent_key_id", order.getId());
                startActivity(intent2);
                break;
            case 19:// 生成评价链接
                orderActionSender.requestEvaluateLink(order.getId());
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadOrder();
    }

    @Override
    public void onSystemMessage(JSONObject jsonObject) {
        String action = jsonObject.getString("what");
        if ("dataStateUpdate".equals(action)) {
            JSONObject data = jsonObject.getJSONObject("data");
            int target = data.getInteger("target");
            int orderId = data.getInteger("id");
            if (4 == target) {
                if (this.orderId == orderId) {
                    orderActionSender.requestOrderDetail(this.orderId);
                }
            }
        }
    }

    /**
     * Shows the wait dialog before the request; processResult hides it when any reply arrives.
     */
    private void loadOrder() {
        showWaitProgressDialog();
        orderActionSender.requestOrderDetail(orderId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hp_order_avatar:
                userSession.openUserPage(this, order.getUserId(), order.getRole());
                break;
            case R.id.hp_chat_btn:
                userSession.startChat(this, order.getUserNickName(), order.getUserId());
                break;
            case R.id.order_close_layout:
                orderActionSender.closeOrder(order.getId());
                break;
            case R.id.refuse_btn:
                orderActionSender.replyApply(order.getId(), 2);
                break;
            case R.id.order_ope_btn:
                onOperate();
                break;
            case R.id.order_invite_btn:
                Intent intent1 = new Intent(this, OrderInviteListActivity.class);
                intent1.putExtra("intent_order_id", order.getId());
                startActivity(intent1);
                break;
            case R.id.aunt_avatar:
                // The related user's page is always opened with role 2, whatever the order
                // records.
                userSession.openUserPage(this, order.getRaltenexUserId(), 2);
                break;
            case R.id.aunt_chat:
                userSession.startChat(this, order.getRaltenexUserNickName(),
                        order.getRaltenexUserId());
                break;
            case R.id.iv_right:// 分享
                // Sharing uses the id from the launch intent rather than order.getId(); the reply
                // comes back as RequestCodeG.SHARE_URL.
                shareRequestSender.requestShareUrl(orderId, 4, 0, 0);
                break;
        }
    }

    @Override
    public void processResult(Message msg) {
        hideProgressDialog();
        ApiResult apiResult = (ApiResult) msg.obj;
        int msgWhat = msg.what;
        if (msgWhat == RequestCodeI.ORDER_DETAIL) {// 订单详情
            emptyView.setVisibility(View.GONE);
            if (!apiResult.isSuccess()) {
                showToast(apiResult.message);
            } else if (apiResult.hasData()) {
                // The order is replaced only on success with data; on failure the old order and
                // views stay as they were.
                order = (OrderBean) apiResult.getData();
                if (order != null) {
                    List<String> strs = order.getServiceRequest();
                    // The list is cleared even when the new order has no service requests, so
                    // stale tags do not survive a reload.
                    serviceRequests.clear();
                    if (strs != null) {
                        serviceRequests.addAll(strs);
                    }
                    bindTypeViews();
                    bindOrder();
                }
            }
        } else if (msgWhat == RequestCodeI.ORDER_ACTION) {// 订单操作结果
            if (!apiResult.isSuccess()) {
                showToast(apiResult.message);
            } else {
                // Rebinds the unchanged order, then loadOrder fetches the updated one; the
                // server's message is shown either way.
                bindOrder();
                loadOrder();// 重新加载订单
                showToast(apiResult.message);
            }
        } else if (msgWhat == RequestCodeG.SHARE_URL) {// 订单的分享链接
            if (apiResult.isSuccess() && apiResult.hasData()) {
                ShareUrlBean urlBean = (ShareUrlBean) apiResult.getData();
                if (urlBean == null) {
                    showToast(apiResult.message);
                } else {
                    shareUrl = urlBean.getUrl();
                    shareOrder(1);
                }
            } else {
                showToast(apiResult.message);
            }
        } else if (msgWhat == RequestCodeI.SHARE_URL) {// 评价阿姨链接
            if (apiResult.isSuccess() && apiResult.hasData()) {
                ShareUrlBean urlBean = (ShareUrlBean) apiResult.getData();
                if (urlBean == null) {
                    showToast(apiResult.message);
                } else {
                    shareUrl = urlBean.getUrl();
                    // The evaluation link reply carries its share flag in extras[0]; shareOrder
                    // acts only on 1 and 4, and any other flag shares nothing.
                    shareOrder((int) apiResult.extras[0]);
                }
            } else {
                showToast(apiResult.message);
            }
        }
    }

    /**
     * Does nothing while shareUrl is null or empty. Flag 1 shares the order summary from
     * buildShareText; flag 4 shares an evaluation invite naming the related user. Other flags are
     * ignored.
     */
    private void shareOrder(int flag) {// 分享单
        if (!TextUtils.isEmpty(shareUrl)) {
            switch (flag) {
                case 1:
                    share("亲爱的阿姨，你的客户在找你！",
                            buildShareText(),
                            shareImageUrl, shareUrl, 1);
                    break;
                case 4:
                    share("评价赢好礼，嘿，你有一份超级大礼包待领取！",
                            "阿姨" + order.getRaltenexUserNickName() + "的服务等待您的评价",
                            shareImageUrl, shareUrl, 1);
                    break;
            }
        }
    }

    /**
     * Builds the order summary by type. Types 1 and 2 include the duration in months, and type 1
     * also includes the start date; types 3 and 4 give only city and price. For example, type 2
     * with 3 months, city C and salary 6000 gives the type label, "3" months, C and "6000" with
     * the currency unit. Types 5 and unknown types return an empty string.
     */
    private String buildShareText() {
        String text = "";
        switch (order.getOrderType()) {
            case 1:
                text = "月嫂单:预产期" + DateUtil.format(
                        order.getStartTime() * 1000L, "yyyy年MM月dd日") + "，服务时长" +
                        order.getServiceDays() + "个月，地点" + order.getCity() + "，金额" +
                        order.getSalary() + "元";
                break;
            case 2:
                text = "育儿嫂单:服务时长" + order.getServiceDays() + "个月，地点" +
                        order.getCity() + "，金额" + order.getSalary() + "元";
                break;
            case 3:
                text = "月子教练单:地点" + order.getCity() + "，首次体验价" +
                        order.getSalary() + "元";
                break;
            case 4:
                text = "催乳师单:地点" + order.getCity() + "，首次体验价" +
                        order.getSalary() + "元";
                break;
        }
        return text;
    }

}
