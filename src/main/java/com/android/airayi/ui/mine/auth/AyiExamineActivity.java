package com.android.airayi.ui.mine.auth;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.AyiAuth;
import com.android.airayi.bean.json.CreditInquiryBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.mine.CreditInquiryResultActivity;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.android.airayi.ui.view.AvatarView;
import com.im.beetle.bauhinia.gallery.ui.GalleryUI;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists review entries page by page. Pass, refuse and cost edits patch the loaded entries in place
 * from the result extras instead of reloading the list.
 */
public class AyiExamineActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleView;

    private ListView listView;
    private TextView emptyView;
    private AYRefreshLayout refreshLayout;

    private List<AyiAuth> auths;
    private ExamineAdapter adapter;

    private ServiceApi api;

    /**
     * Next page to request. It starts at 1, refresh resets it to 1, and it advances only after a
     * successful page that has data.
     */
    private int pageIndex = 1;
    /**
     * True while the pending request was started by pulling up to load more.
     */
    private boolean loadingMore = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowBackgroundDefaultGray();
        setContentView(R.layout.mine_examine);
        api = new ServiceApi(mUiHandler);
        initViews();
        api.loadAyiCertList(pageIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        backButton = findViewById(R.id.txt_return);
        backButton.setOnClickListener(mExitListener);
        titleView = findViewById(R.id.text_title_content);
        titleView.setText("我的审批");

        auths = new ArrayList<>();
        listView = get(R.id.examine_listview);
        adapter = new ExamineAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        emptyView = get(R.id.nodata);
        listView.setEmptyView(emptyView);
        refreshLayout = get(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadingMore = true;
                api.loadAyiCertList(pageIndex);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageIndex = 1;
                loadingMore = false;
                api.loadAyiCertList(pageIndex);
            }
        });
    }

    @Override
    public void processResult(Message message) {
        ApiResult result = getModelResult(message);

        if (message.what == RequestCodeH.LOAD_AYI_CERT_LIST) {//获取阿姨审批列表
            hideProgressDialog();
            // Append mode follows from pageIndex alone. Page 1 returns data, so pageIndex becomes
            // 2 and the next response appends. A refresh sets it back to 1 first, so that response
            // replaces the list.
            boolean loadMore = pageIndex > 1 ? true : false;
            if (result.isSuccess()) {
                if (!loadMore) {
                    // Only a first-page response clears the list, so refreshed data replaces the
                    // old entries instead of being added after them.
                    auths.clear();
                }
                auths.addAll(result.data);
                adapter.notifyDataSetChanged();
                if (!loadMore && auths.size() > 0) {
                    listView.setSelection(0);
                }
                // An empty page leaves pageIndex unchanged, so a later load-more asks for the same
                // page again.
                if (result.hasData()) {
                    pageIndex += 1;
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                showToast(result.message);
            }
            // Each response closes the gesture that started it. A failed load also leaves
            // pageIndex unchanged, so a retry requests the same page.
            if (loadingMore) {
                refreshLayout.finishLoadMore();
            } else {
                refreshLayout.finishRefresh(result.isSuccess());
            }
        }
        if (message.what == RequestCodeH.PASS_NANNY || message.what == RequestCodeH.FUSE_NANNY) {//通过和拒绝
            if (result.isSuccess()) {
                for (int i=0; i<auths.size(); i++) {
                    AyiAuth auth = auths.get(i);
                    // extras[0] is the id the request was sent with and extras[1] the cost. The
                    // values 3 and 2 written here are the states getView checks to hide the action
                    // buttons.
                    if (auth.Id == (int)result.extras[0]) {
                        if (message.what == RequestCodeH.PASS_NANNY) {
                            auth.ValideResult = 3;
                            auth.UpperCost = (int)result.extras[1];
                        } else if (message.what == RequestCodeH.FUSE_NANNY) {
                            auth.ValideResult = 2;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                showToast(result.message);
            }
        } if (message.what == RequestCodeH.UPDATE_UPPER_COSTS) {//修改最大金额
            if (result.isSuccess()) {
                for (int i=0; i<auths.size(); i++) {
                    AyiAuth auth = auths.get(i);
                    if (auth.UserId == (int)result.extras[0]) {
                        auth.UpperCost = (int)result.extras[1];
                    }
                }
            } else {
                showToast(result.message);
            }
        } if (message.what == RequestCodeH.QUERY_CREDIT) {//征信查询
            // Closes the wait dialog shown by the credit link before the query was sent.
            hideProgressDialog();
            if (result.isSuccess()) {
                CreditInquiryBean resultBean = (CreditInquiryBean) result.getFirstData();
                Intent intent = new Intent(this, CreditInquiryResultActivity.class);
                intent.putExtra("intent_key_credit_result", resultBean);
                startActivity(intent);
            } else {
                showToast(result.message);
            }
        }
    }

    /**
     * Reads auths directly, so callers must notify after changing that list. Item ids are list
     * positions.
     */
    private class ExamineAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public ExamineAdapter() {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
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
            // Rows are recycled, so every text, listener and visibility below is set again for
            // each position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mine_ayi_examine_item, null);
            }
            AvatarView avatarView = convertView.findViewById(R.id.ayi_avatar);
            TextView name = convertView.findViewById(R.id.ayi_name);
            TextView addr = convertView.findViewById(R.id.ayi_addr);
            LinearLayout imgLayout = convertView.findViewById(R.id.ayi_img_layout);
            TextView refuse = convertView.findViewById(R.id.refusebtn);
            TextView pass = convertView.findViewById(R.id.passbtn);
            TextView status = convertView.findViewById(R.id.ayi_status);
            TextView refuseText = convertView.findViewById(R.id.ayi_refuse);
            TextView maxsalary = convertView.findViewById(R.id.update_maxsalary);
            TextView creditText = convertView.findViewById(R.id.credit_text);

            final AyiAuth item = auths.get(position);

            name.setText(item.NickName);
            if (!TextUtils.isEmpty(item.City)) {
                addr.setText(item.City);
            } else {
                addr.setText(R.string.unknown_address);
            }
            if (item.getUrlList() != null && item.getUrlList().size() != 0) {
                imgLayout.removeAllViews();
                for (int i=0; i<item.getUrlList().size(); i++) {
                    LinearLayout layout =(LinearLayout)((LayoutInflater)
                            getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mine_ayi_examine_imgitem,null);
                    final ImageView image = layout.findViewById(R.id.auth_photo);
                    layout.setFocusable(true);
                    // Captures the index so the gallery opens at the tapped photo.
                    final int curPos = i;
                    setImage(item.getUrlList().get(i), image, R.drawable.activity_default_ic);
                    layout.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            GalleryUI.goToGalleryUI(AyiExamineActivity.this, item.getUrlList(), curPos);
                        }
                    });
                    imgLayout.addView(layout);
                }
            }
            avatarView.setUserInfo(item.UserId, item.IsVip, item.Role, item.AvatarUrl);
            refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        api.fuseNanny(item.Id);
                }
            });
            pass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 1 with -1 opens the dialog with an empty field for a first approval.
                    showSalaryDialog(item.Id, 1, -1);
                }
            });
            maxsalary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 2 is keyed by UserId and prefilled with the current cost.
                    showSalaryDialog(item.UserId, 2, item.UpperCost);
                }
            });
            creditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the name, phone or card number is missing, no query is sent. The result
                    // screen opens with an empty bean instead.
                    if (TextUtils.isEmpty(item.Name) || TextUtils.isEmpty(item.Phone) || TextUtils.isEmpty(item.CardNum)) {
                        Intent intent = new Intent(AyiExamineActivity.this, CreditInquiryResultActivity.class);
                        intent.putExtra("intent_key_credit_result" ,new CreditInquiryBean());
                        startActivity(intent);
                    } else {
                        showWaitProgressDialog();
                        api.queryCredit(item.Name, item.Phone, item.CardNum);
                    }
                }
            });
            //已经通过审批
            if (item.ValideResult == 3) {
                // Values other than 3 and 2 count as pending. Only pending rows show pass, refuse
                // and the credit link.
                refuse.setVisibility(View.GONE);
                pass.setVisibility(View.GONE);
                status.setVisibility(View.VISIBLE);
                maxsalary.setVisibility(View.VISIBLE);
                refuseText.setVisibility(View.GONE);
                creditText.setVisibility(View.GONE);
            } else if (item.ValideResult == 2) {//已经拒绝
                refuse.setVisibility(View.GONE);
                pass.setVisibility(View.GONE);
                status.setVisibility(View.INVISIBLE);
                maxsalary.setVisibility(View.GONE);
                refuseText.setVisibility(View.VISIBLE);
                creditText.setVisibility(View.GONE);
            } else {
                refuse.setVisibility(View.VISIBLE);
                pass.setVisibility(View.VISIBLE);
                status.setVisibility(View.INVISIBLE);
                maxsalary.setVisibility(View.GONE);
                refuseText.setVisibility(View.GONE);
                creditText.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     *
     * @param type 1: 通过和设置最大金额  2： 修改最大金额
     */
    private void showSalaryDialog(final int id, final int type, int maxsalary) {
        // The id is the entry Id for type 1 and the UserId for type 2. maxsalary is used only for
        // type 2 when it is 0 or more.
        View view = LayoutInflater.from(AppState.appContext).inflate(R.layout.auth_setmaxsalary_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                                        .setView(view)
                                        .create();
        // Opens the keyboard together with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        final EditText text = view.findViewById(R.id.maxsalary_text);
        final Button submitButton = view.findViewById(R.id.submit_maxsalary);
        // The watcher is added before the prefill, so setText runs it and enables submit for a
        // prefilled value.
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    submitButton.setEnabled(false);
                    submitButton.setClickable(false);
                } else {
                    submitButton.setEnabled(true);
                    submitButton.setClickable(true);
                }
            }
        });

        if (type == 2 && maxsalary >= 0) {
            text.setText(""+ maxsalary);
            if (text.getText() != null && text.getText().length() > 0) {
                text.setSelection(text.getText().length());//将光标移动至尾部
            }
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int price = 0;
                try {
                    // Input that is not an integer, or is outside the int range, shows a toast and
                    // keeps the dialog open. No range check is made, so "-5" is sent as is.
                    price = Integer.parseInt(text.getText().toString().trim());
                } catch (Exception e) {
                    showToast("输入金额格式错误");
                    return;
                }
                if (type == 1) {
                    api.passNanny(id, price);
                } else if (type == 2){
                    api.updateUpperCosts(id, price);
                }
                // Closes as soon as the request is sent. The list changes only when the result
                // arrives.
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
