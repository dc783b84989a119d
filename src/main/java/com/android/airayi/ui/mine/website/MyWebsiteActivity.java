/*
 * Edits the company's official site profile and its service tags. onCreate starts two ServiceApi
 * loads whose replies reach processResult through mUiHandler. website stays null until the profile
 * load succeeds, and onClick ignores every tap before then. Fields are edited in child screens
 * started with request codes 0 to 6; onActivityResult writes each result into the in-memory
 * WebsiteBean and redraws, and only saveWebsite sends the profile. Tags use two lists:
 * allServiceTags holds every tag with its selected flag, and serviceTags holds the selected ones
 * plus a trailing empty add tag.
 */
package com.android.airayi.ui.mine.website;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ActivityApi;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.message.RequestCodeE;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.ServiceTagBean;
import com.android.airayi.bean.json.WebsiteBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.system.ImageConfig;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.mine.resume.ServicePhotoActivity;
import com.android.airayi.ui.tagview.FlowLayout;
import com.android.airayi.ui.tagview.TagAdapter;
import com.android.airayi.ui.tagview.TagFlowLayout;
import com.android.airayi.ui.view.AYCircleImageView;
import com.android.airayi.ui.view.TitleLayout;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * 我的官网
 */
public class MyWebsiteActivity extends BaseActivity implements View.OnClickListener {

    private TitleLayout titleLayout;

    private LinearLayout backgroundLayout;// 官网背景图
    private LinearLayout logoLayout;// LOGO
    private LinearLayout addressLayout;// 公司地址
    private LinearLayout phoneLayout;// 联系电话
    private LinearLayout introductionLayout;// 公司简介
    private LinearLayout photoLayout;// 公司相册
    private LinearLayout goodEvaluateLayout;// 好评

    private ImageView backgroundImage;// 背景图

    private AYCircleImageView logoImage;// LOGO图片
    private TextView logoText;// LOGO文字

    private TextView addressText;// 公司地址
    private TextView phoneText;// 联系电话
    private TextView introductionText;// 公司简介
    private TextView photoText;// 公司相册
    private TextView goodEvaluateText;// 好评显示

    private Switch teacherSwitch;// 老师开关
    private TagFlowLayout requireLayout;// 服务要求布局
    /**
     * Null until LOAD_OFFICIAL_WEBSITE succeeds. It is replaced by the server copy on each
     * successful load and edited in place after that.
     */
    private WebsiteBean website;
    private ServiceApi dataManager;

    /**
     * The tags shown on the page: the selected entries of allServiceTags followed by one empty
     * ServiceTagBean that acts as the add button.
     */
    private List<ServiceTagBean> serviceTags;
    private ActivityApi uploadManager;
    private TagAdapter<ServiceTagBean> serviceTagAdapter;

    /**
     * Ids picked in the selection popup. The list is refilled when the popup opens and again on
     * every selection change, and submitServiceTags reads it.
     */
    private List<Integer> selectedIds;
    /**
     * The full tag list from the server, each entry with its isIsSelect flag. It also backs the
     * popup's adapter.
     */
    private List<ServiceTagBean> allServiceTags;

    private TagAdapter<ServiceTagBean> dialogTagAdapter;
    private Integer[] selectedServiceIds;
    /**
     * Read from the launching intent. It decides what a successful save does: open the preview or
     * finish.
     */
    private String recourseType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website_mine);
        recourseType = getIntent().getStringExtra("intent_key_recouse_type");
        dataManager = new ServiceApi(mUiHandler);
        uploadManager = new ActivityApi(mUiHandler);

        initViews();
        // Both requests are sent before any data is present, so the page shows layout defaults
        // until the replies arrive.
        dataManager.loadOfficialWebsite();
        dataManager.loadOfficialBusinessTags();//获取企业服务标签列表
    }

    private void initViews() {
        titleLayout = get(R.id.title_layout);
        titleLayout.setTitleText("我的官网");
        titleLayout.getOptionTextView().setText("保存");
        titleLayout.getOptionTextView().setOnClickListener(this);

        backgroundLayout = get(R.id.website_background_layout);
        logoLayout = get(R.id.website_logo_layout);
        addressLayout = get(R.id.website_address_layout);
        phoneLayout = get(R.id.website_phone_layout);
        introductionLayout = get(R.id.website_introduction_layout);
        photoLayout = get(R.id.website_photo_layout);
        goodEvaluateLayout = get(R.id.website_goodevaluate_layout);

        backgroundImage = get(R.id.website_background_img);

        logoText = get(R.id.website_logo_text);
        logoImage = get(R.id.website_logo_img);

        addressText = get(R.id.website_address_text);
        phoneText = get(R.id.website_phone_text);
        introductionText = get(R.id.website_introduction_text);
        photoText = get(R.id.website_photo_text);
        goodEvaluateText = get(R.id.website_goodevaluate_text);

        teacherSwitch = get(R.id.website_teacher_swicth);

        requireLayout = get(R.id.website_require);
        allServiceTags = new ArrayList<>();
        serviceTags = new ArrayList<>();
        selectedIds = new ArrayList<>();
        // Each tag row is inflated fresh. A tag with empty content shows the add panel instead of
        // its text, and the panel is GONE on every other row, so only the add row can open the
        // popup.
        serviceTagAdapter = new TagAdapter<ServiceTagBean>(serviceTags) {
            @Override
            public View getView(FlowLayout parent, final int position, final ServiceTagBean tag) {
                RelativeLayout view = (RelativeLayout) LayoutInflater.from(MyWebsiteActivity.this)
                        .inflate(R.layout.mine_ayiresume_service_tagitem, requireLayout, false);
                LinearLayout textLayout = (LinearLayout) view.findViewById(R.id.text_layout);
                TextView serviceText = (TextView) view.findViewById(R.id.service_text);
                ImageView deleteTag = (ImageView) view.findViewById(R.id.delete_tag);
                LinearLayout addServiceLayout = (LinearLayout) view.findViewById(R.id.add_service);

                // 空内容的标签作为“添加”按钮显示
                if (TextUtils.isEmpty(tag.getContent())) {
                    addServiceLayout.setVisibility(View.VISIBLE);
                    textLayout.setVisibility(View.GONE);
                } else {
                    addServiceLayout.setVisibility(View.GONE);
                    textLayout.setVisibility(View.VISIBLE);
                }

                serviceText.setText(tag.getContent());

                // Sends the delete request, then removes the row locally so the page updates
                // before the reply. A successful reply reloads the tags and rebuilds both lists.
                // position is captured when the row is built, so it indexes the list as it was at
                // that moment.
                deleteTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dataManager.deleteOfficialBusinessTag(serviceTags.get(position).getId());

                        serviceTags.remove(position);
                        // Keeps an add button at the end of the list. Example: removing A from [A,
                        // B, add] gives [B, add]; the last entry is still the empty tag, so
                        // nothing is appended.
                        if (!TextUtils.isEmpty(serviceTags.get(serviceTags.size() - 1).getContent())) {
                            serviceTags.add(new ServiceTagBean());
                        }

                        serviceTagAdapter.notifyDataChanged();
                    }
                });

                addServiceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showServiceSelectDialog();
                    }
                });

                return view;
            }
        };
        requireLayout.setAdapter(serviceTagAdapter);

        // Checked stores 2 and unchecked stores 1, but only once website is loaded. The setChecked
        // calls in refreshViews can fire this listener, which writes back the same value.
        teacherSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (website != null) {
                    website.setTeacherShow(isChecked ? 2 : 1);
                }
            }
        });

        backgroundLayout.setOnClickListener(this);
        logoLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        introductionLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        goodEvaluateLayout.setOnClickListener(this);

    }

    /**
     * Redraws every field from website, so it must only run once website is non-null. Empty fields
     * show gray placeholder text, and filled ones show their value in black_9.
     */
    private void refreshViews() {
        setImage(website.getBackground(), backgroundImage, R.drawable.website_logo_default);
        // An empty logo shows the text placeholder and hides the image view. Otherwise the image
        // is loaded and the text is hidden.
        if (TextUtils.isEmpty(website.getLogo())) {
            logoText.setVisibility(View.VISIBLE);
            logoImage.setVisibility(View.GONE);
        } else {
            setImage(website.getLogo(), logoImage, R.drawable.website_logo_default);
            logoText.setVisibility(View.GONE);
            logoImage.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(website.getAddress())) {
            addressText.setText("必填");
            addressText.setTextColor(getResources().getColor(R.color.text_gray));
        } else {
            addressText.setText(website.getAddress());
            addressText.setTextColor(getResources().getColor(R.color.black_9));
        }

        phoneText.setText(website.getPhone());

        if (TextUtils.isEmpty(website.getDescription())) {
            introductionText.setText("未设置");
            introductionText.setTextColor(getResources().getColor(R.color.text_gray));
        } else {
            introductionText.setText(website.getDescription());
            introductionText.setTextColor(getResources().getColor(R.color.black_9));
        }

        // A null picture list and an empty one both count as unset. Otherwise, three pictures show
        // "共3张".
        if (website.getPicture() != null && website.getPicture().size() != 0) {
            photoText.setText("共" + website.getPicture().size() + "张");
            photoText.setTextColor(getResources().getColor(R.color.black_9));
        } else {
            photoText.setText("未设置");
            photoText.setTextColor(getResources().getColor(R.color.text_gray));
        }

        // Only the value 2 turns the switch on. Any other value, including 0 or 1, leaves it off.
        if(website.getTeacherShow() == 2){
            teacherSwitch.setChecked(true);
        }else {
            teacherSwitch.setChecked(false);
        }

        // The same rule applies to praise display: 2 shows "显示", and any other value shows the
        // default hidden text in gray.
        if(website.getAppraiseShow() == 2){
            goodEvaluateText.setText("显示");
            goodEvaluateText.setTextColor(getResources().getColor(R.color.black_9));
        }else {
            goodEvaluateText.setText("默认不显示");
            goodEvaluateText.setTextColor(getResources().getColor(R.color.text_gray));
        }
    }

    /**
     * Rebuilds the page tags from allServiceTags. Example: with A and C selected out of [A, B, C],
     * the result is [A, C, add]. With nothing selected, or an empty list, the result is just
     * [add], so the add button is always present.
     */
    private void refreshServiceTags() {
        serviceTags.clear();
        if (allServiceTags != null && allServiceTags.size() != 0) {
            for (int i = 0; i < allServiceTags.size(); i++) {
                if (allServiceTags.get(i).isIsSelect()) {
                    serviceTags.add(allServiceTags.get(i));
                }
            }
        }
        serviceTags.add(new ServiceTagBean());
        serviceTagAdapter.notifyDataChanged();
    }

    /**
     * Builds a new full-screen popup each time it opens, listing every tag in allServiceTags as
     * selectable.
     */
    private void showServiceSelectDialog() {
        final PopupWindow popupWindow = new PopupWindow();
        View view = LayoutInflater.from(AppState.appContext).inflate(R.layout.mine_select_service_layout, null);
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        ImageView cancelView = (ImageView) view.findViewById(R.id.cancel);
        TagFlowLayout serviceTagLayout = (TagFlowLayout) view.findViewById(R.id.service_require);
        TextView confirmView = (TextView) view.findViewById(R.id.confirm);
        TextView serviceNullView = (TextView) view.findViewById(R.id.service_null);

        dialogTagAdapter = new TagAdapter<ServiceTagBean>(allServiceTags) {
            @Override
            public View getView(FlowLayout parent, int position, ServiceTagBean s) {
                TextView tv = (TextView) LayoutInflater.from(MyWebsiteActivity.this)
                        .inflate(R.layout.mine_select_service_tagitem, requireLayout, false);
                tv.setText(s.getContent());
                return tv;
            }
        };

        // 预先选中已选的标签（不计末尾的“添加”标签）; confirm sends them unless the selection changes.
        selectedIds.clear();
        // More than one page tag means at least one selected tag besides the add placeholder.
        // posArr is sized for every tag and then trimmed. Example: with A and C of [A, B, C]
        // selected, posArr is [0, 2, 0], j is 2, and the positions passed on are [0, 2].
        if (serviceTags.size() > 1) {
            int[] posArr = new int[allServiceTags.size()];
            int j = 0;
            for (int i = 0; i < allServiceTags.size(); i++) {
                if (allServiceTags.get(i).isIsSelect()) {
                    posArr[j] = i;
                    selectedIds.add(allServiceTags.get(i).getId());
                    j++;
                }
            }
            dialogTagAdapter.setSelectedPositions(Arrays.copyOf(posArr, j));
        }
        serviceTagLayout.setAdapter(dialogTagAdapter);

        // Replaces selectedIds with the ids at the chosen positions on every change, so the list
        // always matches the current selection.
        serviceTagLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelect(Set<Integer> selectPosSet) {
                selectedIds.clear();
                for (Integer index : selectPosSet) {
                    selectedIds.add(allServiceTags.get(index).getId());
                }

            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Confirm submits and then closes. Cancel and the empty-list view close without sending
        // anything.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitServiceTags();
                popupWindow.dismiss();
            }
        });

        serviceNullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setContentView(view);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A focusable, outside-touchable popup with a background drawable closes when the user
        // taps outside it or presses back.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Anchored centered on the first child of the activity's content view, with the size set
        // to fill the window.
        popupWindow.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
    }

    /**
     * 提交服务要求标签
     */
    private void submitServiceTags() {
        // An empty selection sends an empty array rather than null. A successful reply reloads the
        // tags in processResult.
        if (selectedIds == null || selectedIds.size() == 0) {
            this.selectedServiceIds = new Integer[0];
        } else {
            this.selectedServiceIds = selectedIds.toArray(new Integer[selectedIds.size()]);
        }
        dataManager.addOfficialBusinessTags(selectedServiceIds);

    }


    @Override
    public void onClick(View v) {
        Intent intent;
        // Every target needs the loaded profile, the save button included, so taps before the load
        // succeeds do nothing.
        if (website == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.website_background_layout:
                intent = new Intent(MyWebsiteActivity.this, WebsiteBackgroundActivity.class);
                intent.putExtra("intent_key_url", website.getBackground());
                // Each request code links a child screen to its branch in onActivityResult, so
                // changing a code means changing both places.
                startActivityForResult(intent, 4);
                break;
            case R.id.website_address_layout:
                intent = new Intent(MyWebsiteActivity.this, WebsiteEditAddress.class);
                intent.putExtra("intent_address", website.getAddress());
                startActivityForResult(intent, 0);
                break;
            case R.id.website_phone_layout:
                intent = new Intent(MyWebsiteActivity.this, WebsiteEditPhone.class);
                intent.putExtra("intent_phone", website.getPhone());
                startActivityForResult(intent, 1);
                break;
            case R.id.website_introduction_layout:
                intent = new Intent(MyWebsiteActivity.this, WebsiteEditIntroduction.class);
                intent.putExtra("intent_introduction", website.getDescription());
                startActivityForResult(intent, 2);
                break;
            case R.id.website_goodevaluate_layout:
                intent = new Intent(MyWebsiteActivity.this, WebsiteEvaluateActivity.class);
                startActivityForResult(intent, 5);
                break;
            case R.id.website_photo_layout:
                // Passes the current picture list; the child screen returns the updated list under
                // the same key.
                intent = new Intent(this, ServicePhotoActivity.class);
                intent.putExtra("intent_key_type", "intent_type_website");
                intent.putExtra("intent_key_urllist", website.getPicture());
                startActivityForResult(intent, 6);
                break;
            case R.id.website_logo_layout:
                openLogoPicker();
                break;
            case R.id.title_ope:
                saveWebsite();
                break;
            default:
                break;
        }

    }

    /**
     * 打开LOGO选择器
     */
    private void openLogoPicker() {
        // Picks a single image, cropped in a circle to the ImageConfig avatar ratio. The result
        // arrives with request code 3.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)// 最大图片选择数量
                .imageSpanCount(3)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .enableCrop(true)// 是否裁剪
                .circleDimmedLayer(true)// 是否圆形裁剪
                .rotateEnabled(false)// 裁剪是否可旋转图片
                .withAspectRatio(ImageConfig.avatarSize[0], ImageConfig.avatarSize[1]) // 裁剪比例  这块是设置图片的尺寸
                .forResult(3);//结果回调onActivityResult code
    }


    /**
     * Logo and address are required, while phone, description and pictures may be empty. Nothing
     * is sent to the server until this call.
     */
    private void saveWebsite() {
        if (TextUtils.isEmpty(website.getLogo())) {
            showToast("请上传公司LOGO");
            return;
        }
        if (TextUtils.isEmpty(website.getAddress())) {
            showToast("请输入公司地址");
            return;
        }
        dataManager.modifyOfficialWebsite(website);
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen, or one that returns no data, leaves website unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 0:// 公司地址
                website.setAddress(data.getStringExtra("intent_address"));
                refreshViews();
                break;
            case 1:// 联系电话
                website.setPhone(data.getStringExtra("intent_phone"));
                refreshViews();
                break;
            case 2:// 公司简介
                website.setDescription(data.getStringExtra("intent_introduction"));
                refreshViews();
                break;
            case 3:// 添加LOGO
                // Only the cropped path of the first picked image is uploaded. The progress dialog
                // stays up until UPLOAD_COVER is handled in processResult, which then sets the
                // logo.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // 图片选择结果回调
                if (selectList != null && selectList.size() > 0) {
                    showWaitProgressDialog();
                    uploadManager.uploadCover(0, selectList.get(0).getCutPath(), 4);
                }

                break;
            case 4:// 背景图
                // An empty url returns before refreshViews and keeps the previous background.
                if (TextUtils.isEmpty(data.getStringExtra("intent_key_url"))) {
                    return;
                } else {
                    website.setBackground(data.getStringExtra("intent_key_url"));
                }
                refreshViews();
                break;
            case 5:// 好评显示
               // A "0" from the evaluate screen stores 1, which displays as not shown. Any other
               // string stores 2, which displays as shown.
               if(data.getStringExtra("intent_key_evaluate_show").equals("0")){
                   website.setAppraiseShow(1);
               }else {
                   website.setAppraiseShow(2);
               }
                refreshViews();
                break;
            case 6://公司相册
                website.setPicture(data.getStringArrayListExtra("intent_key_urllist"));
                refreshViews();
                break;
        }
    }


    @Override
    public void processResult(Message msg) {
        int what = msg.what;
        // Every branch below assumes the message carries an ApiResult.
        ApiResult result = (ApiResult) msg.obj;
        if (what == RequestCodeH.LOAD_OFFICIAL_BUSINESS_TAGS) {//服务要求选项列表
            // A failed or empty load leaves the current tag lists as they are.
            if (result.isSuccess() && result.hasData()) {
                allServiceTags.clear();
                allServiceTags.addAll(result.data);
                refreshServiceTags();
            }
        } else if (what == RequestCodeH.ADD_OFFICIAL_BUSINESS_TAGS) {// 添加企业标签
            // The message is shown for both success and failure. On success, the tags are reloaded
            // so the page and the popup match the server.
            showToast(result.message);
            if (result.isSuccess()) {
                dataManager.loadOfficialBusinessTags();
            }
        } else if (what == RequestCodeH.DELETE_OFFICIAL_BUSINESS_TAG) {// 删除企业标签
            if (result.isSuccess()) {
                dataManager.loadOfficialBusinessTags();
            }
        } else if (what == RequestCodeH.LOAD_OFFICIAL_WEBSITE) {// 获取官网资料
            if (result.isSuccess()) {
                website = (WebsiteBean) result.getFirstData();
                refreshViews();
            }
        } else if (what == RequestCodeH.MODIFY_OFFICIAL_WEBSITE) {// 保存官网资料
            if (result.isSuccess()) {
                // After a save, a screen opened from mine goes on to the preview, and one opened
                // from the preview finishes and returns there. Any other value stays on this page.
                if (recourseType.equals("intent_type_mine")) {
                    startActivity(new Intent(MyWebsiteActivity.this, WebsitePreviewActivity.class));
                } else if (recourseType.equals("intent_type_preview")) {
                    finish();
                }
            } else {
                showToast(result.message);
            }
        }  else if (what == RequestCodeE.UPLOAD_COVER) {// 上传LOGO
            // The dialog is hidden before the result is checked, so it also closes when the upload
            // fails.
            hideProgressDialog();
            if (result.isSuccess()) {
                website.setLogo((String) result.getFirstData());
                refreshViews();
            } else {
                showToast(result.message);
            }
        }
    }
}
