/*
 * Lets the user pick one background cover for the official website from a server-supplied default
 * set and a manual set that the user can extend with cropped camera or gallery images. onCreate
 * requests both lists through ServiceApi, and the reply arrives in processResult, which fills both
 * grids. When fewer than 20 manual images exist, an empty placeholder is kept at index 0 of
 * manualBackgrounds to act as the add tile. Newly picked images are held as local paths in
 * localPaths, while covers already on the server stay in coverUrls. Saving uploads the local files
 * one at a time through OssUploader, sends the remote and uploaded urls together with
 * addOfficialImages, and on success returns the chosen cover to the caller as the "intent_key_url"
 * extra.
 */
package com.android.airayi.ui.mine.website;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.WebsiteBackgroundBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.ImageConfig;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.dialog.PhotoPickDialog;
import com.android.airayi.ui.view.AYScrollGridView;
import com.android.airayi.ui.view.RatioImageView;
import com.android.airayi.ui.view.TitleLayout;
import com.android.airayi.util.GlideUtils;
import com.android.airayi.util.OssUploader;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class WebsiteBackgroundActivity extends BaseActivity {
    /**
     * The selected background. Each grid item compares its cover string against this one to draw
     * the check mark. Deselecting replaces it with an empty bean, so no item matches.
     */
    private WebsiteBackgroundBean.BackGroundBean currentBackground = new WebsiteBackgroundBean.BackGroundBean();
    private TitleLayout titleLayout;
    private WebsiteBackgroundBean websiteBean;
    private AYScrollGridView defaultGrid;
    private AYScrollGridView myGrid;
    /**
     * Filled from the server's default list and shown by defaultAdapter (type 1), which hides the
     * cancel icon.
     */
    private List<WebsiteBackgroundBean.BackGroundBean> defaultBackgrounds;
    /**
     * Shown by myAdapter (type 2). Index 0 may hold an empty-cover placeholder that renders as the
     * add tile.
     */
    private List<WebsiteBackgroundBean.BackGroundBean> manualBackgrounds;
    private BackgroundAdapter defaultAdapter;
    private BackgroundAdapter myAdapter;
    /**
     * Cropped file paths not yet uploaded, in the order they were picked; the upload chain walks
     * them by index.
     */
    private List<String> localPaths;
    /**
     * Remote covers of the manual list as loaded from the server, minus any the user cancels.
     */
    private List<String> coverUrls;
    /**
     * Rebuilt on each save as coverUrls plus every url uploaded during that save; this is the
     * array sent to addOfficialImages.
     */
    private List<String> uploadedUrls;
    /**
     * The cover handed back to the caller; it changes from a local path to the remote url once
     * that file is uploaded.
     */
    private String coverUrl;
    /**
     * Bound to mUiHandler, so each reply comes back through processResult.
     */
    private ServiceApi uploader;

    @Override
    protected void onCreate(Bundle saveBundle) {
        super.onCreate(saveBundle);
        setContentView(R.layout.website_background);
        Intent intent = getIntent();
        // The incoming cover lets the check mark match an item as soon as the lists load.
        currentBackground.setCover(intent.getStringExtra("intent_key_url"));
        uploader = new ServiceApi(mUiHandler);

        titleLayout = (TitleLayout) get(R.id.title_layout);
        titleLayout.setTitleText("官网背景");
        titleLayout.getOptionTextView().setText("保存");

        websiteBean = new WebsiteBackgroundBean();
        defaultBackgrounds = new ArrayList<>();
        manualBackgrounds = new ArrayList<>();

        defaultGrid = (AYScrollGridView) get(R.id.default_background_gridview);
        myGrid = (AYScrollGridView) get(R.id.my_background_gridview);
        // The type number decides whether the cancel icon shows and which other adapter a
        // selection refreshes.
        defaultAdapter = new BackgroundAdapter(1, defaultBackgrounds);
        myAdapter = new BackgroundAdapter(2, manualBackgrounds);
        defaultGrid.setAdapter(defaultAdapter);
        myGrid.setAdapter(myAdapter);
        defaultAdapter.notifyDataSetChanged();
        myAdapter.notifyDataSetChanged();

        localPaths = new ArrayList<>();
        coverUrls = new ArrayList<>();
        uploadedUrls = new ArrayList<>();

        // The dialog is hidden again when the LOAD_OFFICIAL_BACKGROUND reply reaches
        // processResult.
        showWaitProgressDialog();
        uploader.loadOfficialBackground();

        myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the placeholder tile, which has an empty cover at position 0, opens the
                // picker; images are selected through their check icon instead.
                if (position == 0 && TextUtils.isEmpty(manualBackgrounds.get(0).getCover()))
                    showImageSourceDialog();
            }
        });

        titleLayout.getOptionTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list stays empty until a successful load reply adds entries to it.
                if (manualBackgrounds == null || manualBackgrounds.size() == 0) {
                    showToast("请上传照片");
                    return;
                }
                // Rebuilding from coverUrls on every save keeps a retry after a failed upload from
                // sending the same urls twice.
                uploadedUrls.clear();
                uploadedUrls.addAll(coverUrls);
                showWaitProgressDialog();
                // The selected cover is returned as is unless it is a local file, whose upload
                // replaces it with the remote url.
                coverUrl = currentBackground.getCover();
                // With no local files there is nothing to upload, so the existing remote urls are
                // saved straight away.
                if (localPaths == null || localPaths.size() == 0) {
                    uploader.addOfficialImages(uploadedUrls.toArray(new String[uploadedUrls.size()]), 2);
                    return;
                }
                // Uploads start at index 0 and chain one by one through uploadImage.
                uploadImage(localPaths.get(0), 0);
            }
        });
    }

    // Uploads the local images one after another, then saves all image urls
    private void uploadImage(final String path, final int index) {
        // Each success appends the url built from the object key and moves on to index + 1.
        // Example with two local paths: index 0 succeeds and starts index 1; index 1 equals size −
        // 1, so coverUrls plus both new urls are saved. A failure ends the chain without saving,
        // and urls uploaded so far are cleared on the next save.
        OssUploader.uploadFile(path, new OssUploader.UploadCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                uploadedUrls.add(OssUploader.buildFileUrl(request.getObjectKey()));
                if (TextUtils.equals(currentBackground.getCover(), path))
                    coverUrl = OssUploader.buildFileUrl(request.getObjectKey());
                if (index == localPaths.size() - 1)
                    uploader.addOfficialImages(uploadedUrls.toArray(new String[uploadedUrls.size()]), 2);
                else uploadImage(localPaths.get(index + 1), index + 1);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                hideProgressDialog();
                showToast("上传图片失败");
            }
        });
    }

    /**
     * Offers camera or album; each choice leads to onActivityResult with its own request code.
     */
    private void showImageSourceDialog() {
        PhotoPickDialog dialog = new PhotoPickDialog(WebsiteBackgroundActivity.this);
        dialog.showPickTexts();
        dialog.setPickListener(new PhotoPickDialog.OnPickListener() {
            @Override
            public void onPhotoClick(View view) {
                openCamera();
            }

            @Override
            public void onAlbumClick(View view) {
                openGallery();
            }
        });
        dialog.show();
    }

    /**
     * Request code 1. The photo is cropped to the banner aspect ratio taken from
     * ImageConfig.bannerSize.
     */
    private void openCamera() {
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .enableCrop(true)
                .rotateEnabled(false)
                .withAspectRatio(ImageConfig.bannerSize[0], ImageConfig.bannerSize[1])
                .forResult(1);
    }

    /**
     * Request code 2. A single gallery image is cropped to the same banner ratio as the camera
     * path.
     */
    private void openGallery() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageSpanCount(3)// 每行显示个数
                .maxSelectNum(1)// 最大图片选择数量 int
                .selectionMode(1)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .enableCrop(true)// 是否裁剪 true or false
                .rotateEnabled(false)
                .withAspectRatio(ImageConfig.bannerSize[0], ImageConfig.bannerSize[1])
                .forResult(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result intent leaves the lists unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    // The cropped path is appended both as a grid item and as a pending upload.
                    List<LocalMedia> selectList1 = PictureSelector.obtainMultipleResult(data);
                    if (selectList1 != null && selectList1.size() > 0) {
                        LocalMedia media = selectList1.get(0);

                        WebsiteBackgroundBean.BackGroundBean backGroundBean = new WebsiteBackgroundBean.BackGroundBean();
                        backGroundBean.setCover(media.getCutPath());
                        manualBackgrounds.add(backGroundBean);
                        myAdapter.notifyDataSetChanged();
                        localPaths.add(media.getCutPath());
                        // Reaching 21 entries drops index 0, the placeholder, so the grid holds 20
                        // images and no add tile. Example: placeholder plus 19 images is 20
                        // entries; a new pick makes 21, and the placeholder goes.
                        if (manualBackgrounds.size() == 21) {
                            manualBackgrounds.remove(0);
                        }
                    }
                    break;
                case 2:
                    // 图片选择
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        WebsiteBackgroundBean.BackGroundBean backGroundBean = new WebsiteBackgroundBean.BackGroundBean();
                        backGroundBean.setCover(selectList.get(0).getCutPath());
                        manualBackgrounds.add(backGroundBean);
                        myAdapter.notifyDataSetChanged();
                        localPaths.add(selectList.get(0).getCutPath());
                        if (manualBackgrounds.size() == 21) {
                            manualBackgrounds.remove(0);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Shared by both grids. Type 1 (defaults) hides the cancel icon and type 2 (manual) shows it.
     * Each grid holds its own list reference, so list changes show up after notifyDataSetChanged.
     */
    public class BackgroundAdapter extends BaseAdapter {
        private List<WebsiteBackgroundBean.BackGroundBean> backgrounds;
        private int type;

        public BackgroundAdapter(int type, List<WebsiteBackgroundBean.BackGroundBean> backgrounds) {
            this.type = type;
            this.backgrounds = backgrounds;
        }

        @Override
        public int getCount() {
            return backgrounds.size();
        }

        @Override
        public Object getItem(int position) {
            return backgrounds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {
            // Views are recycled, so visibility and both listeners are set again on every call.
            if (contentView == null) {
                contentView = LayoutInflater.from(WebsiteBackgroundActivity.this).inflate(R.layout.website_background_item, null);
            }
            RatioImageView photo = (RatioImageView) contentView.findViewById(R.id.service_photo);
            ImageView cancel = (ImageView) contentView.findViewById(R.id.cancel);
            ImageView addPhoto = (ImageView) contentView.findViewById(R.id.add_photo);
            ImageView check = (ImageView) contentView.findViewById(R.id.background_checked_img);
            FrameLayout image_layout = (FrameLayout) contentView.findViewById(R.id.image_layout);
            final WebsiteBackgroundBean.BackGroundBean background = backgrounds.get(position);
            // An empty cover means the placeholder, which shows only the add icon.
            if (TextUtils.isEmpty(background.getCover())) {
                addPhoto.setVisibility(View.VISIBLE);
                image_layout.setVisibility(View.GONE);
            } else {
                addPhoto.setVisibility(View.GONE);
                image_layout.setVisibility(View.VISIBLE);
                GlideUtils.loadImage(getApplicationContext(), backgrounds.get(position).getCover(), R.drawable.second_tag_default_ic, R.drawable
                        .second_tag_default_ic, photo);
                if (type == 1) {
                    cancel.setVisibility(View.GONE);
                } else {
                    cancel.setVisibility(View.VISIBLE);
                }
            }

            if (!TextUtils.isEmpty(background.getCover())) {
                if (background.getCover().equals(currentBackground.getCover())) {
                    check.setImageResource(R.drawable.website_background_checked_ic);
                } else {
                    check.setImageResource(R.drawable.website_background_normal_ic);
                }
            }
            // Tapping the current selection clears it; tapping anything else selects it. Both
            // adapters are refreshed so the check mark moves between grids. Matching is by cover
            // string, so an equal url in both lists shows checked in both.
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals(currentBackground.getCover(), background.getCover())) {
                        currentBackground = new WebsiteBackgroundBean.BackGroundBean();
                    } else {
                        currentBackground = background;
                    }
                    if (type == 1) {
                        myAdapter.notifyDataSetChanged();
                    } else {
                        defaultAdapter.notifyDataSetChanged();
                    }
                    notifyDataSetChanged();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the cover from whichever pending list holds it means a save neither
                    // re-sends a removed remote url nor uploads a removed local file.
                    if (coverUrls.contains(backgrounds.get(position).getCover())) {
                        coverUrls.remove(backgrounds.get(position).getCover());
                    } else if (localPaths.contains(backgrounds.get(position).getCover())) {
                        localPaths.remove(backgrounds.get(position).getCover());
                    }
                    manualBackgrounds.remove(position);
                    // A non-empty first entry means the list had reached 20 and had no add tile.
                    // Example: 20 images, remove one, leaving 19; the placeholder is put back at
                    // 0.
                    if (!TextUtils.isEmpty(manualBackgrounds.get(0).getCover())) {
                        manualBackgrounds.add(0, new WebsiteBackgroundBean.BackGroundBean());
                    }
                    myAdapter.notifyDataSetChanged();
                }
            });
            return contentView;
        }
    }

    @Override
    public void processResult(Message msg) {
        // msg.what names the request and msg.obj carries its ApiResult.
        int code = msg.what;
        ApiResult result = (ApiResult) msg.obj;
        if (RequestCodeH.LOAD_OFFICIAL_BACKGROUND == code) {
            hideProgressDialog();
            if (result.isSuccess()) {
                if (result.hasData()) {
                    websiteBean = (WebsiteBackgroundBean) result.getFirstData();
                    defaultBackgrounds.addAll(websiteBean.getDefault());
                    manualBackgrounds.addAll(websiteBean.getManual());
                    // At 20 or more manual images no placeholder is added, so the add tile is
                    // hidden.
                    if (manualBackgrounds.size() < 20) {
                        manualBackgrounds.add(0, new WebsiteBackgroundBean.BackGroundBean());
                    }
                    // Only non-empty covers are kept here, which skips the placeholder and leaves
                    // the remote urls already saved.
                    coverUrls.clear();
                    for (int i = 0; i < manualBackgrounds.size(); i++) {
                        if (!TextUtils.isEmpty(manualBackgrounds.get(i).getCover())) {
                            coverUrls.add(manualBackgrounds.get(i).getCover());
                        }
                    }
                    defaultAdapter.notifyDataSetChanged();
                    myAdapter.notifyDataSetChanged();
                }

            } else showToast(result.message);

        } else if (code == RequestCodeH.ADD_OFFICIAL_IMAGES) {
            // On failure the server message is shown and the screen stays open; on success the
            // cover goes back under the same key it arrived with.
            hideProgressDialog();
            showToast(result.message);
            if (result.isSuccess()) {
                Intent intent = getIntent();
                intent.putExtra("intent_key_url", coverUrl);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
