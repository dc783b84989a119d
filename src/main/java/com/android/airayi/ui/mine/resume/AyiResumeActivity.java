/*
 * Shows a resume loaded by id. On create it starts a LOAD_RESUME request through the inherited
 * presenter, and processResult stores the returned ResumeBean and calls fillData to fill the page.
 * fillData sets the order counts, a tag cloud of service items, a horizontal list of certificate
 * cards and up to three CustomRound rings built from ResumeDetail, one per month. The cards list
 * is shared state: fillData refills it and CardAdapter reads it for every row. Taps on the photo,
 * call and message rows open a photo preview, the phone dialer or a peer chat, all using the same
 * loaded bean.
 */
package com.android.airayi.ui.mine.resume;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.ResumeBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.tagview.FlowLayout;
import com.android.airayi.ui.tagview.TagAdapter;
import com.android.airayi.ui.tagview.TagFlowLayout;
import com.android.airayi.util.ToastUtils;
import com.android.airayi.util.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AyiResumeActivity extends ResumeBaseActivity {

    private LinearLayout roundLayout;
    private TextView cardCount;
    private LinearLayout cardLayout;
    private TagFlowLayout serviceRequire;
    private RecyclerView cardRecyclerView;

    /**
     * Backing list for CardAdapter. It is created in initViews before the adapter is attached,
     * because getItemCount reads its size.
     */
    private List<ResumeBean.AuthReqImgBean> cards;
    private TagAdapter<String> serviceAdapter;
    private CardAdapter cardAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_ayi_resume);
        initViews();
        bindListeners();

        // Hidden again in processResult when the LOAD_RESUME reply arrives.
        showWaitProgressDialog();
        // otherId comes from the base class, and the reply reaches processResult with what equal
        // to LOAD_RESUME.
        presenter.loadResume(otherId);
    }

    @Override
    public void initViews() {
        super.initViews();
        roundLayout = (LinearLayout) get(R.id.round_layout);
        cardCount = (TextView) get(R.id.card_count);
        cardLayout = (LinearLayout) get(R.id.card_layout);
        serviceRequire = (TagFlowLayout) get(R.id.service_require);
        cardRecyclerView = (RecyclerView) get(R.id.card_recyclerview);

        cards = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Horizontal orientation makes the certificate cards scroll sideways in a single row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        cardRecyclerView.setLayoutManager(linearLayoutManager);

        cardAdapter = new CardAdapter();
        cardRecyclerView.setAdapter(cardAdapter);
        // Nothing is shown yet, because cards stays empty until fillData runs after the resume
        // loads.
        cardAdapter.notifyDataSetChanged();
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
    }

    @Override
    public void fillData() {
        // The base class fills its shared fields first. This override then writes the two counts
        // into the inherited views and relabels them.
        super.fillData();
        orderCountView.setText(resumeBean.ReciveOrderCount + "");
        orderCountTextView.setText("累计接单");
        serviceCountView.setText(resumeBean.ServiceOrderCount + "");
        serviceCountTextView.setText("服务次数");

        // Without service items the tag cloud keeps whatever adapter it already had, or none on
        // the first load.
        if (resumeBean.ServiceItem != null) {
            serviceAdapter = new TagAdapter<String>(resumeBean.ServiceItem) {
                @Override
                public View getView(FlowLayout parent, int position, String item) {
                    TextView textView = (TextView) LayoutInflater.from(AyiResumeActivity.this).inflate(R.layout.mine_ayi_service_item, serviceRequire, false);
                    textView.setText(item);
                    return textView;
                }
            };

            serviceRequire.setAdapter(serviceAdapter);
        }

        // A null AuthReqImg leaves the previous cards in place. A non-null list replaces them
        // completely.
        if (resumeBean.AuthReqImg != null) {
            cards.clear();
            cards.addAll(resumeBean.AuthReqImg);
            cardAdapter.notifyDataSetChanged();
        }

        // The whole certificate section is hidden when there are no cards. Otherwise its header
        // shows the count, so two cards give 证件（2）.
        if (cards.size() == 0) {
            cardLayout.setVisibility(View.GONE);
        } else {
            cardCount.setText("证件（" + cards.size() + "）");
            cardLayout.setVisibility(View.VISIBLE);
        }


        // Views are cleared first so that repeated fillData calls show one ring row instead of
        // stacking new ones under the old.
        roundLayout.removeAllViews();
        if (resumeBean.ResumeDetail != null && resumeBean.ResumeDetail.size() != 0) {
            // The row is inflated without a parent, so the root's layout attributes from XML are
            // not applied; addView below gives it default layout params.
            LinearLayout roundLl = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.mine_resume_round_item, null);

            CustomRound round1 = (CustomRound) roundLl.findViewById(R.id.round1);
            CustomRound round2 = (CustomRound) roundLl.findViewById(R.id.round2);
            CustomRound round3 = (CustomRound) roundLl.findViewById(R.id.round3);

            // Only the first three months are shown. With one or two entries the unused rings keep
            // their XML defaults.
            bindRound(round1, resumeBean.ResumeDetail.get(0));
            if (resumeBean.ResumeDetail.size() > 1)
                bindRound(round2, resumeBean.ResumeDetail.get(1));
            if (resumeBean.ResumeDetail.size() > 2)
                bindRound(round3, resumeBean.ResumeDetail.get(2));

            roundLayout.addView(roundLl);
        }
    }

    private void bindRound(CustomRound customRound, ResumeBean.ResumeDetailBean resumeDetailBean) {
        // The ring value is the unused part: NotUseArrange 20 and UseArrange 5 give 15 of 20.
        // setCurrentNum clamps against whatever max was set before this call, because setMax runs
        // after it; setMax itself neither re-clamps nor redraws.
        customRound.setCurrentNum(resumeDetailBean.NotUseArrange - resumeDetailBean.UseArrange);
        customRound.setMax(resumeDetailBean.NotUseArrange);

        // GetMonth is treated as seconds and scaled to milliseconds. A leading zero is cut, so 03月
        // shows as 3月, while 12月 keeps three characters, which CustomRound draws further left.
        String date = TimeUtils.formatTime(resumeDetailBean.GetMonth * 1000l, "MM月");
        customRound.setRemindText(date.startsWith("0") ? date.substring(1) : date);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resume_photo_layout:
                ArrayList<String> strings = new ArrayList<>();
                // ServiceImg is an array. It is copied into an ArrayList because
                // putStringArrayListExtra accepts only an ArrayList.
                strings.addAll(Arrays.asList(resumeBean.ServiceImg));
                Intent intent = new Intent(this, ServicePhotoActivity.class);
                // The preview type and the URL list travel as extras. EditAyiResumeActivity opens
                // the same screen with the edit type instead.
                intent.putExtra("intent_key_type", "intent_type_preview");
                intent.putStringArrayListExtra("intent_key_urllist", strings);
                startActivity(intent);
                break;
            case R.id.call_layout:
                // Dialing is offered only when the loaded user's IsPowerPhone flag is set.
                // Otherwise a toast explains the refusal.
                if (resumeBean.UserInfo.IsPowerPhone) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + resumeBean.UserInfo.Phone));
                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(dialIntent);
                } else
                    ToastUtils.showCenterToast(this,"抱歉，您没有权限拨打当前联系人电话。");
                break;
            case R.id.sendmms_layout:
                // Falls back to an empty nickname when the bean, its user info or the name is
                // missing. The chat still opens with otherId.
                if (resumeBean != null && resumeBean.UserInfo != null && !TextUtils.isEmpty(resumeBean.UserInfo.NickName))
                    UserSession.getInstance().openPeerChat(this, resumeBean.UserInfo.NickName, otherId);
                else
                    UserSession.getInstance().openPeerChat(this, "", otherId);
                break;
        }
    }

    @Override
    public void processResult(Message msg) {
        int what = msg.what;

        // Any other request code is ignored here.
        if (what == RequestCodeH.LOAD_RESUME) {
            hideProgressDialog();
            ApiResult apiResult = (ApiResult) msg.obj;
            if (apiResult.isSuccess()) {
                // A successful reply with no data leaves the previous bean and the views
                // unchanged.
                if (apiResult.hasData()) {
                    resumeBean = (ResumeBean) apiResult.getFirstData();
                    fillData();
                }
            } else {
                showToast(apiResult.message);
            }
        }
    }

    /**
     * A non-static inner adapter, so it can read the activity's cards list and the inherited
     * setImage helper.
     */
    public class CardAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;

        {
            // This instance initializer runs when the adapter is built in initViews, using the
            // activity as the inflater's context.
            inflater = LayoutInflater.from(AyiResumeActivity.this);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCardHolder((CardViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCardHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        /**
         * View lookups happen once here and are cached on the holder, so binding only sets the
         * text and the image.
         */
        public CardViewHolder createCardHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.mine_resume_card_item, parent, false);
            CardViewHolder cardViewHolder = new CardViewHolder(view);
            cardViewHolder.cardImage = (ImageView) view.findViewById(R.id.card_image);
            cardViewHolder.cardName = (TextView) view.findViewById(R.id.card_name);
            return cardViewHolder;
        }

        public void bindCardHolder(CardViewHolder holder, int position) {
            // position ranges from 0 to cards.size() - 1, matching the count returned by
            // getItemCount.
            ResumeBean.AuthReqImgBean authReqImgBean = cards.get(position);

            holder.cardName.setText(authReqImgBean.CardName);
            // The default drawable id is passed with the card URL to the inherited image helper.
            setImage(authReqImgBean.CardUrl, holder.cardImage, R.drawable.activity_default_ic);
        }

        /**
         * Its fields are assigned by createCardHolder, not by this constructor.
         */
        public class CardViewHolder extends RecyclerView.ViewHolder {
            ImageView cardImage;
            TextView cardName;

            public CardViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
