/*
 * Gift-claim dialog that lists the offered gifts as checkable rows. It keeps each gift's check
 * flag in step with the list, and the claim button is enabled only while at least one row is
 * checked. Claiming first notifies the callback, closes the dialog, and then submits the gifts
 * through an AuthApi bound to this dialog's handler. The reply arrives in processResult, which
 * shows a toast and, on success, records the claim in preferences.
 */
package com.android.airayi.ui.dialog;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.android.airayi.R;
import com.android.airayi.api.AuthApi;
import com.android.airayi.api.message.RequestCodeA;
import com.android.airayi.bean.json.RegisterGiftBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.BaseDialog;

import java.util.ArrayList;

/**
 * 领取礼包弹窗
 */
public class GetGiftDialog extends BaseDialog {

    private Button getButton;
    /**
     * A private list that the given gifts are added into. The adapter and the click handler index
     * this list by row position.
     */
    private ArrayList<RegisterGiftBean> gifts = new ArrayList<>();
    private ListView giftList;
    private GiftAdapter adapter;
    /**
     * Replies are delivered to uiHandler from the base dialog and end up in processResult.
     */
    private AuthApi giftSubmitter;

    public GetGiftDialog(Context context, ArrayList<RegisterGiftBean> gifts) {
        super(context, R.style.CustomDialogNoBackground);
        adapter = new GiftAdapter();
        // A null or empty list leaves the dialog with no rows.
        if (gifts != null && gifts.size() > 0) {
            this.gifts.addAll(gifts);
            adapter.notifyDataSetChanged();
        }
        initView();
        giftSubmitter = new AuthApi(uiHandler);

    }

    private void initView() {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.get_gift_dialog_view, null);
        getButton = (Button) layout.findViewById(R.id.click_get_btn);
        getButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShow();
                }
                // The dialog closes before the request is sent, so the outcome is reported only by
                // the toast in processResult.
                cancel();
                giftSubmitter.submitGifts(gifts);
            }
        });
        giftList = (ListView) layout.findViewById(R.id.gift_list);
        giftList.setAdapter(adapter);
        giftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's check mark is copied into gift.check so getView can restore it when
                // rows are redrawn or reused.
                CheckedTextView ctv = (CheckedTextView) view;
                RegisterGiftBean gift = gifts.get(position);
                gift.check = ctv.isChecked();
                // For example, unchecking the only checked row leaves a count of 0 and disables
                // the button; checking any row enables it again.
                if (giftList.getCheckedItemCount() == 0) {
                    getButton.setEnabled(false);
                    getButton.setClickable(false);
                } else {
                    getButton.setEnabled(true);
                    getButton.setClickable(true);
                }
            }
        });
        super.setContentView(layout);
    }

    @Override
    public void processResult(Message msg) {
        ApiResult result = getModelResult(msg);
        if (msg.what == RequestCodeA.GET_NEW_GIFT) {
            if (result.isSuccess()) {
                showToast("领取成功");
                AppState.prefs.putBoolean("has.get.newer.gift", true);
            } else {
                showToast(result.message);
            }
        }
    }

    /**
     * Row views are CheckedTextViews showing each gift's Title. Row ids are simply positions.
     */
    class GiftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_list_item, null);
            }
            RegisterGiftBean gift = gifts.get(position);
            CheckedTextView ctv = (CheckedTextView) convertView;
            ctv.setText(gift.Title);
            // Applies the stored check state to the list at this position, so a reused view shows
            // the right mark.
            giftList.setItemChecked(position, gift.check);
            return convertView;
        }
    }
}
