/*
 * Edits the current user's resume. It shows their avatar and name, opens the screens for personal
 * info, service photos, certification and a resume preview, and manages service tags. On create it
 * requests the full tag list, and processResult copies it into allTags and rebuilds selectedTags
 * from each tag's select flag, ending with a blank tag that renders as an add button. The add
 * button opens a full-screen popup in which chosenIds tracks the picked tags; confirm sends that
 * whole id set, while deleting a tag sends a single id. Each successful add or delete reply
 * reloads the tag list, so the server's flags decide what is shown.
 */
package com.android.airayi.ui.mine.resume;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.ServiceTagBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.mine.auth.MineAuthActivity;
import com.android.airayi.ui.mine.info.EditPersonalInfoActivity;
import com.android.airayi.ui.tagview.FlowLayout;
import com.android.airayi.ui.tagview.TagAdapter;
import com.android.airayi.ui.tagview.TagFlowLayout;
import com.android.airayi.ui.view.AvatarView;
import com.android.airayi.ui.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 编辑阿姨简历
 */

public class EditAyiResumeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout editInfoLayout;
    private TextView previewResume;
    private AvatarView avatarView;
    private TextView nameText;
    private TagFlowLayout serviceRequire;
    private LinearLayout servicePhotoLayout;
    private LinearLayout managerAuthLayout;

    /**
     * Adapter over selectedTags for the page. popupAdapter is rebuilt over allTags each time the
     * popup opens.
     */
    private TagAdapter<ServiceTagBean> selectedAdapter;
    private TagAdapter<ServiceTagBean> popupAdapter;
    /**
     * Holds the same objects from allTags whose select flag is set, plus one trailing blank
     * ServiceTagBean for the add button.
     */
    private List<ServiceTagBean> selectedTags;
    private List<ServiceTagBean> allTags;
    private ServiceApi presenter;
    private TitleLayout titleLayout;

    /**
     * Snapshot of chosenIds sent by saveServices. It is an empty array when nothing is picked.
     */
    private Integer[] selectedIds;
    /**
     * Tag ids picked in the popup. It is seeded with the current selection when the popup opens
     * and replaced on every selection change.
     */
    private List<Integer> chosenIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_edit_ayiresume);

        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray_window_background)));

        // Replies to the tag requests come back through mUiHandler into processResult.
        presenter = new ServiceApi(mUiHandler);
        initViews();
        presenter.loadServiceTags();
    }

    private void initViews() {
        titleLayout = (TitleLayout) get(R.id.title_layout);
        titleLayout.setTitleText("编辑简历");

        avatarView = (AvatarView) get(R.id.avatar);
        // Clearing the listener makes a tap on the avatar do nothing on this screen.
        avatarView.setOnClickListener(null);
        nameText = (TextView) get(R.id.name);
        editInfoLayout = (LinearLayout) get(R.id.edit_info_layout);
        managerAuthLayout = (LinearLayout) get(R.id.manager_auth_layout);
        servicePhotoLayout = (LinearLayout) get(R.id.service_photo);
        serviceRequire = (TagFlowLayout) get(R.id.service_require);
        previewResume = (TextView) get(R.id.preview_resume);
        previewResume.setOnClickListener(this);

        allTags = new ArrayList<>();
        selectedTags = new ArrayList<>();
        chosenIds = new ArrayList<>();

        selectedAdapter = new TagAdapter<ServiceTagBean>(selectedTags) {
            @Override
            public View getView(FlowLayout parent, final int position, ServiceTagBean item) {
                RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(EditAyiResumeActivity.this).inflate(R.layout.mine_ayiresume_service_tagitem, serviceRequire, false);
                LinearLayout textLayout = (LinearLayout) itemView.findViewById(R.id.text_layout);
                TextView serviceText = (TextView) itemView.findViewById(R.id.service_text);
                ImageView deleteTag = (ImageView) itemView.findViewById(R.id.delete_tag);
                LinearLayout addService = (LinearLayout) itemView.findViewById(R.id.add_service);

                // Blank content marks the trailing placeholder, which shows the add control
                // instead of a tag with a delete icon.
                if (TextUtils.isEmpty(item.getContent())) {
                    addService.setVisibility(View.VISIBLE);
                    textLayout.setVisibility(View.GONE);
                } else {
                    addService.setVisibility(View.GONE);
                    textLayout.setVisibility(View.VISIBLE);
                }

                serviceText.setText(item.getContent());
                deleteTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete request is sent and the tag is removed locally at once; the
                        // list is reloaded only when the reply succeeds. position is the index
                        // captured when this view was built.
                        presenter.deleteServiceTag(selectedTags.get(position).getId());
                        selectedTags.remove(position);
                        // Keeps a blank placeholder at the end. One is added only if the new last
                        // entry has content.
                        if (!TextUtils.isEmpty(selectedTags.get(selectedTags.size() - 1).getContent()))
                            selectedTags.add(new ServiceTagBean());

                        selectedAdapter.notifyDataChanged();
                    }
                });

                addService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showServicePopup();
                    }
                });

                return itemView;
            }
        };

        editInfoLayout.setOnClickListener(this);
        managerAuthLayout.setOnClickListener(this);
        servicePhotoLayout.setOnClickListener(this);

        serviceRequire.setAdapter(selectedAdapter);
    }

    private void refreshSelectedTags() {
        // Rebuilt from scratch each time, so tags no longer flagged on the server disappear.
        selectedTags.clear();

        if (allTags != null && allTags.size() != 0) {
            for (int i = 0; i < allTags.size(); i++) {
                if (allTags.get(i).isIsSelect()) {
                    selectedTags.add(allTags.get(i));
                }
            }
        }

        // The placeholder is added even when no tag is selected, so the add button is still shown.
        selectedTags.add(new ServiceTagBean());
        selectedAdapter.notifyDataChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserSession userSession = UserSession.getInstance();
        // Read again on every resume, so edits made in EditPersonalInfoActivity appear on return
        // if the session holds the new values.
        setAvatar(userSession.getAvatarUrl(), avatarView.getAvatarView());
        nameText.setText(userSession.getNickname());
    }

    private void showServicePopup() {
        final PopupWindow popupWindow = new PopupWindow();
        // Inflated with the application context and no parent. The popup is sized MATCH_PARENT
        // below.
        View view = LayoutInflater.from(AppState.appContext).inflate(R.layout.mine_select_service_layout, null);
        view.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        ImageView cancel = (ImageView) view.findViewById(R.id.cancel);
        TagFlowLayout serviceRequire = (TagFlowLayout) view.findViewById(R.id.service_require);
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        TextView serviceNull = (TextView) view.findViewById(R.id.service_null);

        // A new adapter is made each time the popup opens, over the shared allTags list.
        popupAdapter = new TagAdapter<ServiceTagBean>(allTags) {
            @Override
            public View getView(FlowLayout parent, int position, ServiceTagBean item) {
                // Uses the activity's serviceRequire field as the inflation parent, not the
                // popup's local variable of the same name.
                TextView itemView = (TextView) LayoutInflater.from(EditAyiResumeActivity.this).inflate(R.layout.mine_select_service_tagitem, EditAyiResumeActivity.this.serviceRequire, false);
                itemView.setText(item.getContent());
                return itemView;
            }
        };

        // 若存在已选择项目，则顺带着选中; confirm sends them unless the selection changes.
        chosenIds.clear();
        // A size above 1 means at least one real tag besides the blank. Otherwise nothing is
        // preselected and chosenIds stays empty.
        if (selectedTags.size() > 1) {
            // Sized to the real selected tags without the trailing blank, so two selected tags
            // plus the blank give length 2.
            int[] selectedArray = new int[selectedTags.size() - 1];
            int index = 0;
            for (int i = 0; i < allTags.size(); i++) {
                // Stored positions are indexes into allTags, which the popup shows. The contains
                // check skips tags already removed locally by a pending delete.
                if (allTags.get(i).isIsSelect() && selectedTags.contains(allTags.get(i))) {
                    selectedArray[index] = i;
                    chosenIds.add(allTags.get(i).getId());
                    index++;
                }
            }

            popupAdapter.setSelectedPositions(selectedArray);
        }

        serviceRequire.setAdapter(popupAdapter);
        serviceRequire.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelect(Set<Integer> set) {
                // The set holds every currently selected position, so chosenIds is replaced rather
                // than appended to. Each index maps back to an id in allTags.
                chosenIds.clear();
                for (Integer index : set) {
                    chosenIds.add(allTags.get(index).getId());
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the full chosen set, including tags that were already selected.
                saveServices();
                popupWindow.dismiss();
            }
        });

        // service_null closes the popup like cancel, without sending anything.
        serviceNull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(view);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // Anchored to the first child of the content view. Gravity.CENTER with zero offsets places
        // the full-screen window over the whole activity.
        popupWindow.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
    }

    private void saveServices() {
        // Converts chosenIds to an array. An empty choice still sends a request, with an empty
        // array.
        if (chosenIds == null || chosenIds.size() == 0)
            selectedIds = new Integer[0];
        else
            selectedIds = chosenIds.toArray(new Integer[chosenIds.size()]);

        presenter.addServiceTags(selectedIds);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_info_layout:
                startActivity(new Intent(this, EditPersonalInfoActivity.class));
                break;
            case R.id.service_photo:
                Intent intent = new Intent(this, ServicePhotoActivity.class);
                intent.putExtra("intent_key_type", "intent_type_edit");
                startActivity(intent);
                break;
            case R.id.manager_auth_layout:
                startActivity(new Intent(this, MineAuthActivity.class));
                break;
            case R.id.preview_resume:
                Intent preIntent = new Intent(this, AyiResumeActivity.class);
                // The preview opens AyiResumeActivity with the oneself type and no other extra.
                preIntent.putExtra("intent_key_type", "intent_type_oneself");
                startActivity(preIntent);
                break;
        }
    }

    @Override
    public void processResult(Message msg) {
        int what = msg.what;
        // Every reply is cast to ApiResult before its code is checked.
        ApiResult apiResult = (ApiResult) msg.obj;

        if (what == RequestCodeH.LOAD_SERVICE_TAGS) {
            // A failed or empty load leaves allTags and the shown tags unchanged.
            if (apiResult.isSuccess() && apiResult.hasData()) {
                allTags.clear();
                // data is cast unchecked to a ServiceTagBean list. refreshSelectedTags then reuses
                // the same objects in selectedTags.
                allTags.addAll((List<ServiceTagBean>) apiResult.data);
                refreshSelectedTags();
            }
        } else if (what == RequestCodeH.ADD_SERVICE_TAGS) {
            // The server message is shown as a toast for both success and failure.
            showToast(apiResult.message);
            if (apiResult.isSuccess()) {
                presenter.loadServiceTags();
            }
        } else if (what == RequestCodeH.DELETE_SERVICE_TAG) {
            // A failed delete triggers no reload, so the tag removed locally stays hidden until
            // the next load.
            if (apiResult.isSuccess())
                presenter.loadServiceTags();
        }
    }
}
