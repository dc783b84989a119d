/*
 * Shows one order's details, fetched by id, and runs the order's workflow from a single operation
 * button whose label and action depend on the numeric order status. onCreate reads the id from the
 * launching intent and creates two request objects bound to the activity's UI handler. Replies
 * come back to processResult, identified by the request code in msg.what. A detail reply rebuilds
 * the requirement tags, picks the layout for the order type, and binds every view from the order.
 * Action replies trigger a refetch, and share-URL replies feed shareOrder. The order field,
 * requireList and the type-dependent text views are shared state: processResult must replace them
 * before the bind methods read them.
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
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.OrderRequest;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.api.message.RequestCodeI;
import com.android.airayi.bean.json.OrderBean;
import com.android.airayi.bean.json.ShareBean;
import com.android.airayi.bean.json.ShareUrlBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.tagview.FlowLayout;
import com.android.airayi.ui.tagview.TagAdapter;
import com.android.airayi.ui.tagview.TagFlowLayout;
import com.android.airayi.ui.view.AvatarView;
import com.android.airayi.ui.view.TitleLayout;
import com.android.airayi.util.TimeUtils;
import com.android.airayi.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One listener serves every clickable view; onClick dispatches on the view id, and server replies
 * arrive separately through processResult.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private UserSession userSession = UserSession.getInstance();

    /**
     * Taken from the intent extra "intent_order_id_key", or 0 when it is absent. It is used for
     * fetching, sharing and matching pushed updates, while order actions use order.getId() from
     * the loaded bean.
     */
    private int orderId;
    /**
     * True while a share-URL request started from the title option is outstanding, so extra taps
     * are ignored until a reply resets it.
     */
    private boolean sharing;
    /**
     * The most recent URL returned by a share-URL request; shareOrder does nothing while it is
     * empty.
     */
    private String shareUrl;
    /**
     * Read once in onCreate. Role 2 triggers the salary-cap check in onOperationClick, and role 4
     * blocks operations unless the viewer posted the order.
     */
    private int userType;

    private ContentApi shareApi;
    private OrderRequest orderApi;

    private TitleLayout titleLayout;

    // 订单内容
    private OrderBean order = new OrderBean();

    // 订单需求标签列表
    private ArrayList<String> requireList = new ArrayList<String>();
    /**
     * Backed by requireList itself, so the list must be changed in place (clear, then addAll) and
     * followed by notifyDataChanged, not replaced with a new list.
     */
    private TagAdapter<String> requireAdapter;


    private TextView orderNumber;
    private TextView emptyView;

    private TextView otherRequest;

    private AvatarView userAvatar;
    private AvatarView auntAvatar;
    private TextView userName;
    private TextView auntName;
    private TextView contentCount;
    private TextView orderTypeText;
    /**
     * These three are not looked up in initViews; updateTypeLayout points them at the views of the
     * layout that matches the order type. It must therefore run before bindOrder, and
     * startTimeText is assigned only for type 1.
     */
    private TextView cityText;
    private TextView salaryText;
    private TextView startTimeText;

    private RelativeLayout detailLayout;
    private TextView chatButton;
    private TextView auntChat;

    private LinearLayout personLayout;
    private LinearLayout progressLayout;
    private LinearLayout historyList;

    private Button refuseButton;
    private Button operationButton;

    private TagFlowLayout requireTagFlow;

    private LinearLayout conLayout;
    private LinearLayout liliLayout;
    private LinearLayout buttonLayout;
    private LinearLayout auntInfoLayout;

    private RelativeLayout closeLayout;
    private Button inviteButton;
    private View bottomLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        // The role is captured once here, so a role change while the screen is open is not seen by
        // onOperationClick.
        userType = userSession.getRole();

        if(getIntent() != null){
            orderId = getIntent().getIntExtra("intent_order_id_key", 0);
        }

        // Both request objects post their results to mUiHandler, which is how processResult
        // receives them on the UI thread.
        shareApi = new ContentApi(this.mUiHandler);
        orderApi = new OrderRequest(this.mUiHandler);

        initViews();
    }

    private void initViews(){
        orderNumber = (TextView)get(R.id.order_number);
        emptyView = (TextView)get(R.id.nullview);
        // The empty view stays up until the first ORDER_DETAIL reply, which hides it whether or
        // not the fetch succeeded.
        emptyView.setVisibility(View.VISIBLE);

        titleLayout = (TitleLayout)get(R.id.title_layout);
        titleLayout.setTitleText("订单详情");
        // The title's option text acts as the share trigger; its click is routed through onClick
        // below.
        titleLayout.getOptionTextView().setText("分享");

        userAvatar = (AvatarView)get(R.id.hp_order_avatar);
        userName = (TextView)get(R.id.hp_order_name);
        contentCount = (TextView)get(R.id.hp_order_content_count);
        chatButton = (TextView)get(R.id.hp_chat_btn);
        personLayout = (LinearLayout)get(R.id.person_layout);
        progressLayout = (LinearLayout)get(R.id.progress_layout);
        historyList = (LinearLayout)get(R.id.history_list);

        refuseButton = (Button)get(R.id.refuse_btn);
        operationButton = (Button)get(R.id.order_ope_btn);

        requireTagFlow = (TagFlowLayout)get(R.id.tagflow_require);
        otherRequest = (TextView)get(R.id.other_require);

        orderTypeText = (TextView)get(R.id.order_detail_type);
        detailLayout = (RelativeLayout)get(R.id.order_detail_layout);
        conLayout = (LinearLayout)get(R.id.order_detail_con_layout);
        liliLayout = (LinearLayout)get(R.id.order_detail_lili_layout);
        buttonLayout = (LinearLayout)get(R.id.order_btn_layout);

        closeLayout = (RelativeLayout)get(R.id.order_close_layout);
        bottomLine = get(R.id.bottom_ope_line);
        inviteButton = (Button)get(R.id.order_invite_btn);
        auntInfoLayout = (LinearLayout)get(R.id.aunt_info);
        auntAvatar = (AvatarView)get(R.id.aunt_avatar);
        auntName = (TextView)get(R.id.aunt_name);
        auntChat = (TextView)get(R.id.aunt_chat);

        titleLayout.getOptionTextView().setOnClickListener(this);
        chatButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        operationButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        auntChat.setOnClickListener(this);

        // Inflates one TextView per requirement string. Passing requireTagFlow with attachToRoot
        // false gives the item correct layout params while leaving the adding of the view to the
        // flow layout.
        requireAdapter = new TagAdapter<String>(requireList) {
            @Override
            public View getView(FlowLayout parent, int position, String data) {
                TextView tv = (TextView)LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.order_detail_require_item,requireTagFlow,false);
                tv.setText(data);
                return tv;
            }
        };
        requireTagFlow.setAdapter(requireAdapter);
    }

    /**
     * Chooses which of the two detail layouts is visible and rebinds the type-dependent text views
     * to it. Type 1 uses the "con" layout with a start time and the big background. Types 2 to 5
     * use the "lili" layout with the small background. Any other type reuses the "con" views but
     * leaves the visibility of both layouts unchanged.
     */
    private void updateTypeLayout(){
        switch (order.getOrderType()){
            case 1:
                conLayout.setVisibility(View.VISIBLE);
                liliLayout.setVisibility(View.GONE);
                cityText = (TextView)get(R.id.order_con_city);
                salaryText = (TextView)get(R.id.order_con_salary);
                startTimeText = (TextView)get(R.id.order_starttime);
                detailLayout.setBackgroundResource(R.drawable.hp_order_big_bg);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                conLayout.setVisibility(View.GONE);
                liliLayout.setVisibility(View.VISIBLE);
                cityText = (TextView)get(R.id.order_lili_city);
                salaryText = (TextView)get(R.id.order_lili_salary);
                detailLayout.setBackgroundResource(R.drawable.hp_order_small_bg);
                break;
            default:
                cityText = (TextView)get(R.id.order_con_city);
                salaryText = (TextView)get(R.id.order_con_salary);
                detailLayout.setBackgroundResource(R.drawable.hp_order_big_bg);
                break;
        }
    }

    /**
     * Copies the current order into the views. It runs after each detail reply, and again after a
     * successful action reply, just before that reply's refetch.
     */
    private void bindOrder(){
        orderNumber.setText("订单编号："+order.getOrderCode());
        userName.setText(order.getUserNickName());
        contentCount.setText(order.getContentCount()+"条内容");
        orderTypeText.setText(order.showOrderType());
        cityText.setText(order.getCity());

        // The address is added on a new line only when a position exists. For example, other
        // request "A" with position "B" shows "A\n详细地址：B"; with no position it shows just "A".
        String positionStr = TextUtils.isEmpty(order.getPosition()) ? "": "\n详细地址："+order.getPosition();
        otherRequest.setText(order.getOtherRequest()+positionStr);

        // The salary unit defaults to per month; types 3 and 4 switch it to per visit. For
        // example, salary 200 on type 3 shows "200元/次", and 5000 on type 1 shows "5000元/月". Only
        // type 1 fills the start-time view.
        String priceUnit = "元/月";
        switch (order.getOrderType()){
            case 1:
                // The long literal makes the multiplication by 1000 happen in long arithmetic
                // before the value is formatted as a date.
                startTimeText.setText(TimeUtils.formatTime(order.getStartTime()*1000l,"yyyy.MM.dd"));
                break;
            case 3:
            case 4:
                priceUnit = "元/次";
                break;
        }
        salaryText.setText(order.getSalary()+priceUnit);


        // 判断是否是自己发布的
        if(order.getUserId() == userSession.getUserId()){
            personLayout.setVisibility(View.GONE);
        } else{
            personLayout.setVisibility(View.VISIBLE);
        }

        // The progress block is hidden when there is no status list, or when the list is empty and
        // no aunt is assigned (raltenexUserId 0). An assigned aunt keeps it visible even with no
        // history.
        if(order.getStatus() == null || (order.getStatus().size() == 0 && order.getRaltenexUserId() == 0)){
            progressLayout.setVisibility(View.GONE);
        } else {

            progressLayout.setVisibility(View.VISIBLE);

            // The assigned aunt's card appears only when an aunt is assigned and the viewer is the
            // order's poster; everyone else sees only the history.
            if (order.getRaltenexUserId() == 0) {
                auntInfoLayout.setVisibility(View.GONE);
            } else {
                if (order.getUserId() != userSession.getUserId()) {
                    auntInfoLayout.setVisibility(View.GONE);
                } else {
                    auntInfoLayout.setVisibility(View.VISIBLE);
                    auntAvatar.setUserInfo(order.getRaltenexUserId(), order.isRaltenexIsVip(), order.getRaltenexRole(), order.getRaltenexAvatarUrl());
                    auntName.setText(order.getRaltenexUserNickName());
                }
            }

            // With an assigned aunt but no history entries, the progress block shows the aunt card
            // alone and the history list is hidden.
            if(order.getStatus() == null || order.getStatus().size() == 0){
                historyList.setVisibility(View.GONE);
            } else {
                showStatusHistory();
                historyList.setVisibility(View.VISIBLE);
            }

        }

        // Button state is derived only from getOrderStatus, so it can be recomputed on every bind
        // without carrying over earlier state, except in the cases it leaves untouched.
        updateButtonState();

        userAvatar.setUserInfo(order.getUserId(),order.isRelation(),order.getRole(),order.getAvatarUrl());
        // Redraws the tags from requireList, which processResult has already refilled for this
        // order.
        requireAdapter.notifyDataChanged();
    }

    /**
     * Expects getStatus() to be non-null and non-empty, as bindOrder checks before calling it.
     * Clearing first keeps repeated binds from stacking duplicate rows. The last entry is styled
     * as the current step: with three entries, index 2 gets the checked icon and the highlight
     * colours, and indices 0 and 1 get the normal style.
     */
    public void showStatusHistory(){
        historyList.removeAllViews();
        for(int i=0;i<order.getStatus().size();i++){
            OrderBean.StatusBean statusHistory = order.getStatus().get(i);

            View convertView = View.inflate(this,R.layout.order_progress_item,null);
            ImageView ovalImage = (ImageView) convertView.findViewById(R.id.oval_img);
            TextView progressContent = (TextView)convertView.findViewById(R.id.progress_content);
            TextView time = (TextView)convertView.findViewById(R.id.progress_time);

            progressContent.setText(statusHistory.getStatusHistory());
            // History timestamps are scaled by 1000 in long arithmetic, like the start time,
            // before formatting.
            time.setText(TimeUtils.formatTime(statusHistory.getHistoryCreateTime()*1000l,"yyyy-MM-dd HH:mm"));

            if(i == order.getStatus().size() -1){
                ovalImage.setImageResource(R.drawable.order_history_checked);
                progressContent.setTextColor(getResources().getColor(R.color.black_6));
                time.setTextColor(getResources().getColor(R.color.order_history_last_time_color));
            } else{
                ovalImage.setImageResource(R.drawable.order_history_normal);
                progressContent.setTextColor(getResources().getColor(R.color.order_history_other_color));
                time.setTextColor(getResources().getColor(R.color.order_history_other_color));
            }

            historyList.addView(convertView);
        }
    }

    /**
     * Sets the operation button's label and enabled state from the order status, then shows or
     * hides the refuse button, the close/invite row and the whole button area. Statuses 1 and 7
     * show the applicant count; for example, 3 applicants gives "3人申请".
     */
    private void updateButtonState(){

        switch (order.getOrderStatus()){
            case 1:
                operationButton.setText(order.getReqCount()+"人申请");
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
                operationButton.setText(order.getReqCount()+"人申请");
                operationButton.setClickable(true);
                operationButton.setEnabled(true);
                break;
            case 8:
                operationButton.setText("已拒绝");
                operationButton.setClickable(false);
                operationButton.setEnabled(false);
                break;
            case 9:
                operationButton.setText("等待雇主付款");
                operationButton.setClickable(false);
                operationButton.setEnabled(false);
                break;
            case 10:
                operationButton.setText("收款");
                operationButton.setClickable(true);
                operationButton.setEnabled(true);
                break;
            case 11:
                operationButton.setText("确认收款");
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
                operationButton.setText("收款");
                operationButton.setClickable(true);
                operationButton.setEnabled(true);
                break;
            case 16:
                operationButton.setText("确认收款");
                operationButton.setClickable(true);
                operationButton.setEnabled(true);
                break;
            case 17:
                operationButton.setText("确认完成订单");
                operationButton.setClickable(true);
                operationButton.setEnabled(true);
                break;
            case 18:
                operationButton.setText("评价雇主");
                operationButton.setClickable(true);
                operationButton.setEnabled(true);
                break;
            case 19:
                operationButton.setText("生成评价阿姨链接");
                operationButton.setClickable(true);
                operationButton.setEnabled(true);
                break;
            // 这些状态下按钮区域隐藏，不改动按钮
            case 20:
            case 21:
            case 22:
                break;
            default:
                // Unknown statuses change only the label and keep whatever clickable and enabled
                // state the previous bind left.
                operationButton.setText("申请接单");
                break;

        }

        // Status 6 pairs the agree button with a refuse button; agree sends operateOrder with 1
        // and refuse sends it with 2.
        if(order.getOrderStatus() == 6){
            refuseButton.setVisibility(View.VISIBLE);
            refuseButton.setText("拒绝");
        } else {
            refuseButton.setVisibility(View.GONE);
        }

        // The close and invite controls appear only for statuses 1, 5 and 7.
        if (order.getOrderStatus() == 1 ||
                order.getOrderStatus() == 7 ||
                order.getOrderStatus() == 5) {
            closeLayout.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
            inviteButton.setVisibility(View.VISIBLE);
        }else{
            closeLayout.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
            inviteButton.setVisibility(View.GONE);
        }

        // Statuses 20 to 22 hide the whole button area, which is why the switch above leaves the
        // button alone for them.
        if (order.getOrderStatus() == 20 ||
                order.getOrderStatus() == 21 ||
                order.getOrderStatus() == 22) {
            buttonLayout.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Runs the action that matches the current status once two gates pass: the salary cap for role
     * 2, and the permission check below.
     */
    private void onOperationClick(){
        // The cap comes from the preference "aunt.uppercosts", which defaults to 0. With no stored
        // value, any positive salary exceeds it and a role-2 user is stopped here. For example, a
        // cap of 3000 blocks an order with salary 3500.
        boolean imposeMoney = (order.getSalary() > AppState.prefs.getInt("aunt.uppercosts", 0)) ? true : false;
        if (userType == 2 && imposeMoney) {

            showToast("您当前的接单金额上限为" + userSession.getUpperCosts() + "元，想提高接单上限，请联系服务老师哦！");
            return;
        }


        // Because && binds tighter than ||, this allows the action when the viewer is neither
        // platform staff nor role 4, or when the viewer posted the order. Statuses without a case
        // here, such as 3, 5, 8, 9, 13, 14 and 20 to 22, do nothing even when allowed.
        if (!userSession.isPlatformStaff(userSession.getRole()) && 4 !=  userType || order.getUserId() == userSession.getUserId()) {
            switch (order.getOrderStatus()){
                case 1:
                case 7:
                    // Statuses 1 and 7 both open the applicant list for this order instead of
                    // sending a request.
                    Intent intent = new Intent(this,OrderApplyListActivity.class);
                    intent.putExtra("intent_key_order_id",order.getId());
                    startActivity(intent);
                    break;
                case 2:
                    orderApi.applyOrder(order.getId());
                    break;
                case 6:
                    //同意
                    orderApi.operateOrder(order.getId(),1);
                    break;
                case 10:
                    //收款
                    Intent intent2 = new Intent(this,OrderPayActivity.class);
                    // The whole order bean goes to the payment screen. Status 10 passes pay type
                    // 2, and status 15 below passes pay type 3.
                    intent2.putExtra("intent_order_key",order);
                    intent2.putExtra("intent_pay_type",2);
                    startActivity(intent2);
                    break;
                case 11:
                case 16:
                    //确认收款
                    orderApi.payOrder(order.getId());
                    break;
                case 12:
                    //开始服务
                    orderApi.startWork(order.getId());
                    break;
                case 15:
                    //收款
                    Intent intent3 = new Intent(this,OrderPayActivity.class);
                    intent3.putExtra("intent_order_key",order);
                    intent3.putExtra("intent_pay_type",3);
                    startActivity(intent3);
                    break;
                case 17:
                    //确认完成订单
                    orderApi.completeOrder(order.getId());
                    break;
                case 18:
                    //评价雇主
                    Intent intent4 = new Intent(this,EvaluateServiceActivity.class);
                    intent4.putExtra("intent_key_id",order.getId());
                    startActivity(intent4);
                    break;
                case 19:
                    //生成评价阿姨链接
                    orderApi.submitCustomReview(order.getId());
                    break;
            }

        } else {
            ToastUtils.showCenterToast(this,"抱歉，您不能申请订单");
        }
    }

    /**
     * Refetching on every resume refreshes the details after screens started from here, such as
     * payment, evaluation or the applicant list, close.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshOrder();
    }

    /**
     * Handles pushed messages. Only a "dataStateUpdate" with target 4 and an id equal to orderId
     * triggers a refetch, and unlike refreshOrder it shows no wait dialog.
     */
    @Override
    public void onSystemMessage(JSONObject jsonObject) {
        String what = jsonObject.getString("what");
        if("dataStateUpdate".equals(what)){
            JSONObject data = jsonObject.getJSONObject("data");
            int target = data.getInteger("target");
            int id = data.getInteger("id");
            if(4 == target && orderId == id){
                orderApi.fetchOrderDetail(orderId);
            }
        }
    }

    /**
     * The wait dialog shown here is dismissed by processResult, which hides it on every reply.
     */
    private void refreshOrder(){
        showWaitProgressDialog();
        orderApi.fetchOrderDetail(orderId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.order_close_layout:
                // Close and invite use the loaded order's id; the share branch below uses orderId
                // from the intent.
                orderApi.closeOrder(order.getId());
                break;
            case R.id.order_invite_btn:
                Intent intent3 = new Intent(this,OrderInviteListActivity.class);
                intent3.putExtra("intent_order_id",order.getId());
                startActivity(intent3);
                break;
            case R.id.title_ope:
                // Guards against repeated taps sending several share-URL requests. Every
                // RequestCodeG.SHARE_URL outcome resets the flag.
                if(sharing){
                    return;
                }
                sharing = true;
                shareApi.requestShareUrl(orderId,4,0,0);
                break;
            case R.id.order_ope_btn:
                onOperationClick();
                break;
            case R.id.refuse_btn:
                orderApi.operateOrder(order.getId(),2);
                break;
            case R.id.hp_order_avatar:
                userSession.openPersonInfo(this,order.getUserId(),order.getRole());
                break;
            case R.id.hp_chat_btn:
                userSession.openPeerChat(this,order.getUserNickName(),order.getUserId());
                break;
            case R.id.aunt_chat:
                userSession.openPeerChat(this,order.getRaltenexUserNickName(),order.getRaltenexUserId());
                break;
        }
    }

    @Override
    public void processResult(Message msg) {
        hideProgressDialog();
        ApiResult result = (ApiResult)msg.obj;
        if(msg.what == RequestCodeI.ORDER_DETAIL){
            // The empty view is dropped even on failure, so a failed first fetch shows a toast
            // over an unbound layout.
            emptyView.setVisibility(View.GONE);
            if(!result.isSuccess()){
                showToast(result.message);
                return;
            }
            if(!result.hasData()){
                return;
            }
            // The order is replaced only when the reply carries non-null data. Each earlier return
            // leaves the previously shown order and its views unchanged.
            order = (OrderBean) result.getFirstData();
            if(order == null){
                return;
            }
            List<String> requires = order.getServiceRequest();
            // Refilled in place because requireAdapter holds this exact list; null service
            // requests leave it empty.
            requireList.clear();
            if (requires != null) {
                requireList.addAll(requires);
            }

            // Layout selection must come first so bindOrder writes into the views of the right
            // type layout.
            updateTypeLayout();
            bindOrder();

        } else if(msg.what == RequestCodeI.ORDER_ACTION){
            if(!result.isSuccess()){
                showToast(result.message);
                return;
            }
            // Rebinding uses the order already held, and the refetch that follows replaces it with
            // the server's state once ORDER_DETAIL returns.
            bindOrder();
            refreshOrder();
            showToast(result.message);
        } else if(msg.what == RequestCodeG.SHARE_URL){
            // This code answers the title share request, so it always shares as type 1. Every exit
            // from this branch clears the sharing flag, allowing the next tap.
            if(!result.isSuccess()|| !result.hasData()){
                showToast(result.message);
                sharing = false;
                return;
            }
            ShareUrlBean urlbean = (ShareUrlBean) result.getFirstData();
            if(urlbean == null){
                showToast(result.message);
                sharing = false;
                return;
            }
            shareUrl = urlbean.getUrl();
            shareOrder(1);
            sharing = false;
        } else if(msg.what == RequestCodeI.SHARE_URL){
            if(!result.isSuccess()|| !result.hasData()){
                showToast(result.message);
                return;
            }
            ShareUrlBean urlbean = (ShareUrlBean) result.getFirstData();
            if(urlbean == null){
                showToast(result.message);
                return;
            }
            shareUrl = urlbean.getUrl();
            // This reply carries its share type in result.extras[0], which selects the branch in
            // shareOrder, and it does not touch the sharing flag.
            int shareType = (Integer)result.extras[0];
            shareOrder(shareType);
        }
    }



    /**
     * Builds and launches a share only when a URL is present. Type 1 invites aunts to the order,
     * with a title, text built by OrderRequest helpers and the order's type. Type 4 asks the
     * employer to review the assigned aunt, naming the aunt and turning off in-app sharing. Any
     * other type shares nothing.
     */
    private void shareOrder(int shareType){

        if(!TextUtils.isEmpty(shareUrl)){

            ShareBean shareBean = new ShareBean();
            switch (shareType){
                case 1:
                    shareBean.contentId = orderId;
                    shareBean.title = "亲爱的阿姨，你的客户在找你！";
                    shareBean.description = getShareDescription();
                    String appShareDesc = OrderRequest.buildOrderDescription(order.getOrderType(),order.getStartTime(),order.getServiceDays(),order.getCity(),order.getSalary());
                    shareBean.orderAppShareDesc = appShareDesc;
                    shareBean.url = shareUrl;
                    shareBean.wxShareType = 1;
                    shareBean.contentType = 3;
                    shareBean.orderType = order.getOrderType();
                    share(this,shareBean);
                    break;
                case 4:
                    shareBean.title = "评价赢好礼，嘿，你有一份超级大礼包待领取！";
                    shareBean.description = "阿姨"+order.getRaltenexUserNickName()+"的服务等待您的评价";
                    shareBean.url = shareUrl;
                    shareBean.wxShareType = 1;
                    shareBean.isShowAppShare = false;
                    share(this,shareBean);
                    break;
            }
        }
    }

    /**
     * The share description reuses OrderRequest.buildOrderTitle, fed from the loaded order's type,
     * start time, service days, city and salary.
     */
    private String getShareDescription(){
        return OrderRequest.buildOrderTitle(order.getOrderType(),order.getStartTime(),order.getServiceDays(),order.getCity(),order.getSalary());
    }
}
