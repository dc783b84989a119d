/*
 * Runs the order flows end to end: the parent and the aunt accounts take turns through loginAs,
 * real activities are built with Robolectric, and each outcome is checked on screen and in
 * backend.store's tables. Steps that only set up state go through as, which sends a single
 * OrderRequest call for a phone and waits on a main-looper Handler for its ApiResult. postOrder,
 * collectPayment and press chain these into an order's life cycle, so each later step depends on
 * the rows the earlier ones left. The view helpers at the end reach fragments, dialog buttons and
 * pickers by walking view trees by id, type or label.
 */
package com.android.airayi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.airayi.BackendTestBase;
import com.android.airayi.R;
import com.android.airayi.api.OrderRequest;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.homepage.EvaluateServiceActivity;
import com.android.airayi.ui.homepage.OrderApplyListActivity;
import com.android.airayi.ui.homepage.OrderDetailActivity;
import com.android.airayi.ui.homepage.OrderInviteListActivity;
import com.android.airayi.ui.homepage.OrderPayActivity;
import com.android.airayi.ui.mine.DividerOrderListActivity;
import com.android.airayi.ui.mine.MineOrderListActivity;
import com.android.airayi.ui.mine.MyRealtionListActivity;
import com.android.airayi.ui.release.AddressEditActivity;
import com.android.airayi.ui.release.ReleaseOrderActivity;
import com.android.airayi.ui.tagview.TagFlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/** Orders: posting from the release menu, applying and hiring, paying and evaluating, invites. */
public class OrderTest extends BackendTestBase {
    /**
     * Phones of the two accounts the flows switch between; the assertions expect PARENT to be user
     * 103 and AUNT user 102.
     */
    private static final String PARENT = "13800000003";
    private static final String AUNT = "13800000002";

    @Test
    public void eachTabPostsItsOwnOrderTypeWithTagsAddressAndPrice() {
        loginAs(PARENT);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Parallel arrays indexed by the release pager's tab: tab i must post OrderType types[i]
        // and offer firstTags[i] first, so tab 2 posts type 5 with its cleaning tag.
        int[] types = {1, 2, 5, 3, 4};
        String[] firstTags = {"会做月子餐", "早教", "保洁", "产后恢复", "开奶"};
        for (int i = 0; i < types.length; i++) {
            // Each pass opens a new release screen through the release menu dialog.
            main.findViewById(R.id.bnt_release).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ll_issue_order).performClick();
            ReleaseOrderActivity release = next(main, ReleaseOrderActivity.class);
            ViewPager pager = release.findViewById(R.id.order_pager);
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment tab = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            // find tries each id in turn, because the tabs use two layouts whose fields carry con_
            // or lili_ ids.
            final TagFlowLayout tags = (TagFlowLayout) find(tab, R.id.con_require, R.id.lili_require);
            // Tags arrive from the server, so the test waits until at least one is laid out before
            // reading it.
            waitFor(() -> tags.getChildCount() > 0);
            assertEquals(firstTags[i], ((TextView) tags.getChildAt(0)).getText().toString());
            tags.getChildAt(0).performClick();
            ((EditText) find(tab, R.id.con_salary_text, R.id.lili_salary_text)).setText("6000");
            // Only the first tab gets a start date, and it also checks the refusal: without an
            // address the post shows the required-fields toast and the orders table stays empty.
            if (i == 0) {
                tab.getView().findViewById(R.id.con_date_layout).performClick();
                click(ShadowDialog.getLatestDialog(), "确定");
                // no address yet: the tab refuses, nothing is sent
                release.publishText.performClick();
                settleNetwork();
                assertEquals("请输入完必填信息", ShadowToast.getTextOfLatestToast());
                assertTrue(backend.store.table("orders").isEmpty());
            }
            find(tab, R.id.con_city_layout, R.id.lili_city_layout).performClick();
            // Province index 3 and city index 1 produce the province-and-city text asserted below;
            // the address gets the pass number appended, so the third pass saves the address
            // ending in 2.
            pickCity(release, 3, 1, "科技园" + i);
            assertEquals("广东省深圳市科技园" + i,
                    ((TextView) find(tab, R.id.con_city_text, R.id.lili_city_text)).getText().toString());
            release.publishText.performClick();
            waitFor(release::isFinishing);
            assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
            List<JSONObject> orders = backend.store.table("orders");
            // Reads the last row, the one this pass just posted.
            JSONObject order = orders.get(orders.size() - 1);
            assertEquals(types[i], order.getIntValue("OrderType"));
            assertEquals("广东省深圳市", order.getString("City"));
            assertEquals(440300, order.getIntValue("CityCode"));
            assertEquals(6000, order.getIntValue("Salary"));
            assertEquals("[\"" + firstTags[i] + "\"]", order.getJSONArray("ServiceRequest").toJSONString());
            // Only tab 0 had a date picked, so only its order must carry a positive StartTime.
            assertEquals(i == 0, order.getLongValue("StartTime") > 0);
        }
        // A newly built main screen must list all five orders after the home list's header views,
        // and the mine order list must show five as well.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView home = homeOrders(main);
        waitFor(() -> home.getAdapter().getCount() == home.getHeaderViewsCount() + 5);
        main.findViewById(R.id.bnt_mine).performClick();
        settleNetwork();
        main.findViewById(R.id.mine_order).performClick();
        MineOrderListActivity mine = next(main, MineOrderListActivity.class);
        final ListView list = mine.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 5);
    }

    @Test
    public void aRefusedPostClosesTheTabsSpinnerAndStays() {
        loginAs(PARENT);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bnt_release).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_issue_order).performClick();
        ReleaseOrderActivity release = next(main, ReleaseOrderActivity.class);
        ViewPager pager = release.findViewById(R.id.order_pager);
        // Tab 1 gets only a salary and the first province and city, with an empty address.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        ((EditText) find(tab, R.id.con_salary_text)).setText("5000");
        find(tab, R.id.con_city_layout).performClick();
        pickCity(release, 0, 0, "");
        // Revoking user 103's token makes the server refuse the post, so the failure path is what
        // gets exercised.
        backend.store.revokeToken(103);
        release.publishText.performClick();
        // The spinner is captured right after the click, before any reply, so the wait below
        // watches this dialog and not a later one.
        final Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        waitFor(() -> !spinner.isShowing());
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(release.isFinishing());
        assertTrue(backend.store.table("orders").isEmpty());
    }

    @Test
    public void auntAppliesAndTheParentHiresHerFromTheApplicants() {
        final int id = postOrder();
        loginAs(AUNT);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView home = homeOrders(main);
        waitFor(() -> home.getAdapter().getCount() == home.getHeaderViewsCount() + 1);
        // Position getHeaderViewsCount() is the first real order, since header views take the
        // leading positions.
        home.performItemClick(null, home.getHeaderViewsCount(), 0);
        final OrderDetailActivity fromHome = next(main, OrderDetailActivity.class);
        // The detail has loaded once its empty placeholder is gone.
        waitFor(() -> fromHome.findViewById(R.id.nullview).getVisibility() == View.GONE);
        Button auntButton = fromHome.findViewById(R.id.order_ope_btn);
        assertEquals("申请接单", auntButton.getText().toString());
        auntButton.performClick();
        waitFor(() -> "已申请".equals(auntButton.getText().toString()));
        // After applying, the button both shows the applied label and is disabled, so the aunt
        // cannot apply twice from this screen.
        assertFalse(auntButton.isEnabled());

        loginAs(PARENT);
        OrderDetailActivity parent = openDetail(id);
        Button parentButton = parent.findViewById(R.id.order_ope_btn);
        assertEquals("1人申请", parentButton.getText().toString());
        parentButton.performClick();
        OrderApplyListActivity applicants = next(parent, OrderApplyListActivity.class);
        final ListView list = applicants.findViewById(R.id.order_apply_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The first row is built through the adapter itself, so its hire button can be clicked
        // without relying on the list's laid-out children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("王阿姨", ((TextView) row.findViewById(R.id.apply_name)).getText().toString());
        row.findViewById(R.id.apply_hire).performClick();
        waitFor(applicants::isFinishing);
        // After hiring, the order row in the store names user 102.
        assertEquals(102, order(id).getIntValue("RaltenexUserId"));

        loginAs(AUNT);
        OrderDetailActivity aunt = openDetail(id);
        Button answer = aunt.findViewById(R.id.order_ope_btn);
        assertEquals("同意", answer.getText().toString());
        // Back as the aunt, the detail shows the answer button together with the refuse button.
        assertEquals(View.VISIBLE, aunt.findViewById(R.id.refuse_btn).getVisibility());
        answer.performClick();
        waitFor(() -> "等待雇主付款".equals(answer.getText().toString()));

        loginAs(PARENT);
        parent = openDetail(id);
        assertEquals("收款", ((Button) parent.findViewById(R.id.order_ope_btn)).getText().toString());
        assertEquals("王阿姨", ((TextView) parent.findViewById(R.id.aunt_name)).getText().toString());
    }

    @Test
    public void payLinksWorkAndEvaluationRunTheOrderToItsEnd() {
        final int id = postOrder();
        // The state up to the aunt's answer is set through direct API calls rather than screens.
        as(AUNT, r -> r.applyOrder(id));
        // applyId comes from the first apply row, so the store must hold no earlier applies.
        final int applyId = backend.store.table("orderApplies").get(0).getIntValue("Id");
        as(PARENT, r -> r.confirmEmployment(applyId));
        as(AUNT, r -> r.operateOrder(id, 1));

        // collectPayment adds a pay stage with its link; press then alternates between the
        // accounts, each time checking the label before and after, so these steps must stay in
        // this order.
        collectPayment(id, "收款", "2000");
        // PayValue is compared as a float with zero tolerance.
        assertEquals(2000f, backend.store.table("orderPayStages").get(0).getFloatValue("PayValue"), 0f);
        assertTrue(backend.store.table("orderPayStages").get(0).getString("Url").startsWith("https://"));
        press(PARENT, id, "确认收款", "等待阿姨开始工作");
        press(AUNT, id, "开始工作", "等待雇主结束服务");
        collectPayment(id, "收款", "4000");
        press(PARENT, id, "确认收款", "确认完成订单");
        press(PARENT, id, "确认完成订单", "生成评价阿姨链接");

        // An earlier evaluation of user 103 is put straight into the store so the evaluate screen
        // has one past tag to show.
        JSONObject earlier = new JSONObject();
        earlier.put("TargetUserId", 103);
        earlier.put("Score", 4);
        earlier.put("TagContent", Collections.singletonList("守时"));
        backend.store.table("evaluations").add(earlier);
        loginAs(AUNT);
        OrderDetailActivity detail = openDetail(id);
        Button button = detail.findViewById(R.id.order_ope_btn);
        assertEquals("评价雇主", button.getText().toString());
        button.performClick();
        EvaluateServiceActivity evaluate = next(detail, EvaluateServiceActivity.class);
        final TagFlowLayout tags = evaluate.findViewById(R.id.service_other_evaluate);
        // Three tags are offered to choose from; the earlier tag appears separately in the
        // service_evaluate layout.
        waitFor(() -> tags.getChildCount() == 3);
        assertEquals("李妈妈", ((TextView) evaluate.findViewById(R.id.evaluate_name)).getText().toString());
        TagFlowLayout earlierTags = evaluate.findViewById(R.id.service_evaluate);
        assertEquals(1, earlierTags.getChildCount());
        assertEquals("守时", ((TextView) earlierTags.getChildAt(0)).getText().toString());
        // Picking tag index 1 is what makes the review's TagContent hold exactly that one tag.
        tags.getChildAt(1).performClick();
        ((RatingBar) evaluate.findViewById(R.id.attitude_ratingbar)).setRating(5);
        ((RatingBar) evaluate.findViewById(R.id.continue_ratingbar)).setRating(4);
        ((EditText) evaluate.findViewById(R.id.evaluate_et)).setText("付款及时");
        evaluate.findViewById(R.id.evaluate_submit).performClick();
        waitFor(evaluate::isFinishing);
        // Index 1, because index 0 is the earlier evaluation added above.
        JSONObject review = backend.store.table("evaluations").get(1);
        assertEquals(103, review.getIntValue("TargetUserId"));
        assertEquals("[\"沟通顺畅\"]", review.getJSONArray("TagContent").toJSONString());
        assertEquals("付款及时", review.getString("Mark"));
        detail = openDetail(id);
        // Once the aunt has evaluated, a freshly opened detail hides the whole button bar.
        assertEquals(View.GONE, detail.findViewById(R.id.order_btn_layout).getVisibility());
    }

    @Test
    public void inviteAuntsToAnOrderFromItsDetail() {
        final int id = postOrder();
        loginAs(PARENT);
        OrderDetailActivity detail = openDetail(id);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.order_invite_btn).getVisibility());
        detail.findViewById(R.id.order_invite_btn).performClick();
        OrderInviteListActivity invite = next(detail, OrderInviteListActivity.class);
        final ListView list = invite.findViewById(R.id.invite_listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("王阿姨", ((TextView) row.findViewById(R.id.invite_name)).getText().toString());
        // The confirm button stays disabled until the row's image is tapped to select that aunt.
        assertFalse(invite.findViewById(R.id.invite_confirm).isEnabled());
        row.findViewById(R.id.invite_img).performClick();
        assertTrue(invite.findViewById(R.id.invite_confirm).isEnabled());
        invite.findViewById(R.id.invite_confirm).performClick();
        waitFor(invite::isFinishing);
        JSONObject sent = backend.store.table("orderInvites").get(0);
        assertEquals(id, sent.getIntValue("OrderId"));
        assertEquals(102, sent.getIntValue("UserId"));
        assertTrue(sent.getBooleanValue("Sms"));
    }

    @Test
    public void dividedOrdersListMyApprenticesOrders() {
        // A third account is set up with Role 2 and CoachId 102, tying it to the aunt's account.
        JSONObject apprentice = backend.store.createAccount("13800000021");
        apprentice.put("Role", 2);
        apprentice.put("CoachId", 102);
        // Two orders are posted but only the first gets this account hired, so the aunt's divided
        // list must hold just that one.
        final int id = postOrder();
        postOrder();
        as("13800000021", r -> r.applyOrder(id));
        final int applyId = backend.store.table("orderApplies").get(0).getIntValue("Id");
        as(PARENT, r -> r.confirmEmployment(applyId));

        loginAs(AUNT);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bnt_mine).performClick();
        settleNetwork();
        main.findViewById(R.id.mine_prentice).performClick();
        MyRealtionListActivity relations = next(main, MyRealtionListActivity.class);
        View divide = relations.findViewById(R.id.order_divide_img);
        assertEquals(View.VISIBLE, divide.getVisibility());
        divide.performClick();
        DividerOrderListActivity divided = next(relations, DividerOrderListActivity.class);
        final ListView list = divided.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(id, ((com.android.airayi.bean.json.HomePageBean) list.getAdapter().getItem(0)).getId());
    }

    /** The parent's 育儿嫂 order, posted as the post tab sends it; its id. */
    private int postOrder() {
        // Posts as PARENT with city text, district, city code 110100, salary 6000, one requirement
        // id 11 and an empty last string.
        as(PARENT, r -> r.createPostpartumTrainingOrder("北京市北京市", "朝阳区", 110100, 6000, new Integer[]{11}, ""));
        List<JSONObject> orders = backend.store.table("orders");
        // The id is read from the last orders row, the one just appended.
        return orders.get(orders.size() - 1).getIntValue("Id");
    }

    /** Sends one order call as the user of this phone, as the screens do, and waits for its reply. */
    private static void as(String phone, Consumer<OrderRequest> call) {
        loginAs(phone);
        // A one-element array lets the anonymous Handler pass the reply out to the waiting code.
        final ApiResult[] reply = new ApiResult[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages whose obj is not an ApiResult are ignored, so they do not end the wait.
                if (msg.obj instanceof ApiResult) {
                    reply[0] = (ApiResult) msg.obj;
                }
            }
        };
        call.accept(new OrderRequest(handler));
        waitFor(() -> reply[0] != null);
        // Fails the test with the server's message when the call did not succeed.
        assertTrue(reply[0].message, reply[0].isSuccess());
    }

    /** The parent's detail button opens the pay screen; the amount makes a pay stage and its link. */
    private void collectPayment(int id, String label, String amount) {
        loginAs(PARENT);
        OrderDetailActivity detail = openDetail(id);
        Button button = detail.findViewById(R.id.order_ope_btn);
        assertEquals(label, button.getText().toString());
        button.performClick();
        OrderPayActivity pay = next(detail, OrderPayActivity.class);
        // The pay button is off until an amount is typed, checked both before and after typing.
        assertFalse(pay.findViewById(R.id.order_pay_btn).isEnabled());
        ((EditText) pay.findViewById(R.id.pay_text)).setText(amount);
        assertTrue(pay.findViewById(R.id.order_pay_btn).isEnabled());
        // stages counts rows before the click, so the wait needs exactly one new row at that index
        // with its Url filled in.
        final int stages = backend.store.table("orderPayStages").size();
        pay.findViewById(R.id.order_pay_btn).performClick();
        waitFor(() -> backend.store.table("orderPayStages").size() == stages + 1
                && backend.store.table("orderPayStages").get(stages).containsKey("Url"));
        settleNetwork();
    }

    /** Presses the detail's button as this user; the refreshed detail then shows the next label. */
    private void press(String phone, int id, String label, String then) {
        loginAs(phone);
        OrderDetailActivity detail = openDetail(id);
        final Button button = detail.findViewById(R.id.order_ope_btn);
        assertEquals(label, button.getText().toString());
        button.performClick();
        // then is checked on the same button instance, so the screen must update it in place after
        // the action.
        waitFor(() -> then.equals(button.getText().toString()));
    }

    /** Home's 订单 tab: the list of the order tag. */
    private static ListView homeOrders(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.hp_pager);
        // The home pager is used only once its adapter is present with four pages.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The list grows while it is walked: each fragment's child fragments are appended, so
        // nested fragments are searched breadth first; the index loop allows this where an
        // iterator would throw on the changes.
        List<Fragment> fragments = new java.util.ArrayList<>(main.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
            if (fragments.get(i) instanceof com.android.airayi.ui.homepage.OrderListFragment) {
                return fragments.get(i).getView().findViewById(R.id.list);
            }
        }
        // Reached only when no fragment at any depth is an OrderListFragment.
        throw new AssertionError("no order list");
    }

    private static OrderDetailActivity openDetail(int id) {
        Intent intent = new Intent(AppState.appContext, OrderDetailActivity.class);
        // The order id travels under intent_order_id_key, the extra the detail screen is given
        // here.
        intent.putExtra("intent_order_id_key", id);
        final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.findViewById(R.id.nullview).getVisibility() == View.GONE);
        return detail;
    }

    /**
     * Linear search of the orders table; returns null when no row has this id, and the caller's
     * getIntValue then throws.
     */
    private static JSONObject order(int id) {
        for (JSONObject order : backend.store.table("orders")) {
            if (order.getIntValue("Id") == id) {
                return order;
            }
        }
        return null;
    }

    /** AddressEditActivity as the tab starts it: province and city from area.db, an address, save. */
    private static void pickCity(Activity from, int province, int city, String address) {
        // Takes the start-for-result Intent the tab sent, so the address screen gets the same
        // request and its result can be routed back.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, started.intent).setup().get();
        edit.findViewById(R.id.text_city).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker's NumberPickers are found by type in depth-first order: index 0 is the
        // province column and index 1 the city column.
        NumberPicker first = (NumberPicker) findAll(picker.getWindow().getDecorView(), NumberPicker.class, 0);
        NumberPicker second = (NumberPicker) findAll(picker.getWindow().getDecorView(), NumberPicker.class, 1);
        first.setValue(province);
        // setValue does not fire the change listener, so it is called by hand to let the city
        // column refill for the chosen province before the city is set.
        shadowOf(first).getOnValueChangeListener().onValueChange(first, 0, province);
        second.setValue(city);
        click(picker, "确定");
        ((EditText) edit.findViewById(R.id.et_address)).setText(address);
        edit.findViewById(R.id.title_ope).performClick();
        assertTrue(edit.isFinishing());
        // receiveResult delivers the address screen's result code and Intent to the starter's
        // onActivityResult, as returning from it would.
        shadowOf(from).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Dialog dialog, String text) {
        // Loops until a button with exactly this text turns up; with none, findAll's get throws
        // IndexOutOfBoundsException once the index passes the last button.
        for (int i = 0; ; i++) {
            Button button = (Button) findAll(dialog.getWindow().getDecorView(), Button.class, i);
            if (text.equals(button.getText().toString())) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    /** The index-th view of the type under root, depth first. */
    private static View findAll(View root, Class<?> type, int index) {
        // index counts from 0 in depth-first order with the root included; an index past the last
        // match throws.
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        collect(root, type, found);
        return found.get(index);
    }

    /**
     * Adds each view before its children, giving the pre-order that findAll indexes into.
     */
    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /**
     * Returns the view of the first id present in the fragment's view, so the order of ids decides
     * which one wins if several exist.
     */
    private static View find(Fragment fragment, int... ids) {
        for (int id : ids) {
            View view = fragment.getView().findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no such view");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // The start Intent is consumed here, so each started screen can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
