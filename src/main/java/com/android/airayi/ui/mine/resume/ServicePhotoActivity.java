/*
 * Shows and edits a grid of service photos in one of three modes set by the intent. Edit mode
 * loads the saved photos from the server, website mode starts from a URL list passed in, and
 * preview mode only shows a passed list and opens a full-screen gallery on tap. In the two editing
 * modes, displayedUrls holds the saved URLs first, then the local paths picked in this session,
 * then one empty string that draws the add tile; existingUrls and newUrls mirror the first two
 * parts. Saving uploads each new path in turn to OSS and appends the result URLs after the saved
 * ones. It then sends the whole list to addServicePhotos or addOfficialImages, and processResult
 * closes the screen on success.
 */
package com.android.airayi.ui.mine.resume;

import android.app.Activity;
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
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.airayi.R;
import com.android.airayi.bean.json.ServicePhotoBean;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.model.ApiResult;
import com.android.airayi.util.PermissionHelper;
import com.android.airayi.util.CameraHelper;
import com.android.airayi.util.OssUploader;
import com.android.airayi.util.GlideUtils;
import com.android.airayi.util.ImageSelectorHelper;
import com.android.airayi.ui.dialog.PhotoPickDialog;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.RatioImageView;
import com.android.airayi.ui.view.TitleLayout;
import com.im.beetle.bauhinia.gallery.ui.GalleryUI;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServicePhotoActivity extends BaseActivity implements View.OnClickListener {
    private TitleLayout titleLayout;
    private String intentType;
    /**
     * Local file paths picked in this session that are not yet uploaded; not created in preview
     * mode.
     */
    private List<String> newUrls;
    /**
     * Remote URLs that were already saved; they stay ahead of the new paths in displayedUrls.
     */
    private List<String> existingUrls;
    /**
     * Backing list of the adapter; in the editing modes its last element is always the empty
     * add-tile marker.
     */
    private List<String> displayedUrls;
    /**
     * Built at save time as the final URL list; declared as ArrayList so it can be returned
     * through putStringArrayListExtra.
     */
    private ArrayList<String> uploadedUrls;
    private ServiceApi presenter;

    private GridView gridView;
    private PhotoAdapter adapter;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_service_photo_list);
        presenter = new ServiceApi(mUiHandler);
        intentType = getIntent().getStringExtra("intent_key_type");
        titleLayout = get(R.id.title_layout);
        titleLayout.setTitleText("服务照片");
        titleLayout.getOptionTextView().setText("保存");
        titleLayout.getOptionTextView().setOnClickListener(this);
        displayedUrls = new ArrayList<String>();
        gridView = get(R.id.service_photo_gridview);
        adapter = new PhotoAdapter();
        gridView.setAdapter(adapter);
        // Edit mode shows only the add tile until LOAD_SERVICE_PHOTOS returns the saved photos.
        if (intentType.equals("intent_type_edit")) {
            titleLayout.getOptionTextView().setVisibility(View.VISIBLE);
            newUrls = new ArrayList<>();
            existingUrls = new ArrayList<>();
            uploadedUrls = new ArrayList<>();
            displayedUrls.add("");
            showWaitProgressDialog();
            presenter.loadServicePhotos();
        } else if (intentType.equals("intent_type_preview")) {
            titleLayout.getOptionTextView().setVisibility(View.GONE);
            displayedUrls.clear();
            // Preview adds no add-tile marker, so every cell is a real photo and grid positions
            // map straight onto the gallery list.
            displayedUrls.addAll(getIntent().getStringArrayListExtra("intent_key_urllist"));
            adapter.notifyDataSetChanged();
        } else if (intentType.equals("intent_type_website")) {
            titleLayout.getOptionTextView().setVisibility(View.VISIBLE);
            newUrls = new ArrayList<>();
            existingUrls = new ArrayList<>();
            uploadedUrls = new ArrayList<>();
            // The extra is read twice so that existingUrls and displayedUrls are separate lists
            // and can be edited apart.
            existingUrls.addAll(getIntent().getStringArrayListExtra("intent_key_urllist"));
            displayedUrls.addAll(getIntent().getStringArrayListExtra("intent_key_urllist"));
            displayedUrls.add("");
            adapter.notifyDataSetChanged();
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (intentType.equals("intent_type_edit") || intentType.equals("intent_type_website")) {
                    // Only the last cell, the add tile, opens the picker; tapping an existing
                    // photo in the editing modes does nothing.
                    if (position == displayedUrls.size() - 1) {
                        showPhotoOptions();
                    }
                } else if (intentType.equals("intent_type_preview")) {
                    GalleryUI.goToGalleryUI(ServicePhotoActivity.this, displayedUrls, position);
                }
            }
        });
    }

    private void showPhotoOptions() {
        final PhotoPickDialog dialog = new PhotoPickDialog(this);
        dialog.showPickTexts();
        dialog.setPickListener(new PhotoPickDialog.OnPickListener() {
            @Override
            public void onPhotoClick(View v) {
                openCamera();
            }

            @Override
            public void onAlbumClick(View v) {
                openGallery();
            }
        });
        dialog.show();
    }

    private void openCamera() {
        // Request code 1 is the one onActivityResult treats as a camera return; the file is kept
        // so that branch can add it or delete it.
        cameraFile = CameraHelper.createCameraFile(this, 1);
    }

    private void openGallery() {
        // The gallery opens only when the storage permission check returns true; otherwise this
        // tap has no effect here.
        if (PermissionHelper.getInstance().requestStoragePermissions(this)) {
            ISListConfig config = ImageSelectorHelper.createConfig(this);
            // The cap of 9 applies to one pick; later picks keep appending to the lists.
            config.maxNum = 9;
            // Request code 2 matches the album branch of onActivityResult.
            ISNav.getInstance().toListActivity(this, config, 2);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_ope) {
            // A size of 1 or less means only the add tile is left, so there is nothing to save.
            if (displayedUrls == null || displayedUrls.size() <= 1) {
                showToast("请上传照片");
                return;
            }
            // Reset on every save, so a retry after a failed upload starts again from the saved
            // URLs and does not keep partial results.
            uploadedUrls.clear();
            uploadedUrls.addAll(existingUrls);
            showWaitProgressDialog();
            // With no new paths, for example when the user only deleted saved photos, the list is
            // sent at once without uploading.
            if (newUrls == null || newUrls.size() == 0) {
                if (intentType.equals("intent_type_edit")) {
                    presenter.addServicePhotos(uploadedUrls.toArray(new String[uploadedUrls.size()]));
                } else if (intentType.equals("intent_type_website")) {
                    presenter.addOfficialImages(uploadedUrls.toArray(new String[uploadedUrls.size()]), 1);
                }
            } else {
                // Starts the upload chain at index 0; uploadPhoto moves on to the next index by
                // itself.
                uploadPhoto(newUrls.get(0), 0);
            }
        }
    }

    /**
     * Uploads new paths one at a time in list order. Each success appends the URL and uploads the
     * next index; after the last index it submits the list. With 2 saved URLs and 3 new paths,
     * indexes 0, 1 and 2 upload in turn, and the request then carries 5 URLs in display order. A
     * failure stops the chain, so nothing is submitted.
     */
    private void uploadPhoto(String url, int newIndex) {
        OssUploader.uploadFile(url, new OssUploader.UploadCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The public URL is derived from the object key the request was sent with.
                uploadedUrls.add(OssUploader.buildFileUrl(request.getObjectKey()));
                if (newIndex == newUrls.size() - 1) {
                    if (intentType.equals("intent_type_edit")) {
                        presenter.addServicePhotos(uploadedUrls.toArray(new String[uploadedUrls.size()]));
                    } else if (intentType.equals("intent_type_website")) {
                        presenter.addOfficialImages(uploadedUrls.toArray(new String[uploadedUrls.size()]), 1);
                    }
                } else {
                    uploadPhoto(newUrls.get(newIndex + 1), newIndex + 1);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Clears the waiting dialog that onClick opened, since no server reply will come
                // to clear it.
                hideProgressDialog();
                showToast("上传图片失败");
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // 调用相机返回
                if (resultCode == Activity.RESULT_OK) {
                    if (cameraFile != null) {
                        // Pops the add-tile marker, appends the photo and pushes the marker back,
                        // so the order stays saved, new, marker, which the delete index math
                        // depends on.
                        displayedUrls.remove(displayedUrls.size() - 1);
                        displayedUrls.add(cameraFile.getAbsolutePath());
                        displayedUrls.add("");
                        adapter.notifyDataSetChanged();
                        newUrls.add(cameraFile.getAbsolutePath());

                    }
                } else {
                    // A cancelled or failed capture deletes the file created for it, so no empty
                    // file is left behind.
                    if (cameraFile != null && cameraFile.exists()) {
                        cameraFile.delete();
                    }
                }
                break;
            case 2:
                // 调用相册返回
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Selected paths come back under the "result" key; a null or empty list leaves
                    // the grid unchanged.
                    ArrayList<String> selectedList = data.getStringArrayListExtra("result");
                    if (selectedList != null && selectedList.size() != 0) {
                        displayedUrls.remove(displayedUrls.size() - 1);
                        displayedUrls.addAll(selectedList);
                        displayedUrls.add("");
                        adapter.notifyDataSetChanged();
                        newUrls.addAll(selectedList);
                    }
                }
                break;
        }
    }

    @Override
    public void processResult(Message msg) {
        int what = msg.what;
        ApiResult result = (ApiResult) msg.obj;
        // Each branch matches one request code that ServiceApi sends back through mUiHandler.
        if (what == RequestCodeH.LOAD_SERVICE_PHOTOS) {
            hideProgressDialog();
            if (result.isSuccess()) {
                if (result.hasData()) {
                    ServicePhotoBean servicePhotoBean = (ServicePhotoBean) result.getFirstData();
                    // An empty saved list returns early and leaves the grid holding only the add
                    // tile.
                    if (servicePhotoBean.getServiceImg() == null || servicePhotoBean.getServiceImg().length == 0) {
                        return;
                    }
                    // Rebuilds displayedUrls from the saved list plus the trailing marker, so it
                    // matches existingUrls exactly.
                    existingUrls.clear();
                    existingUrls.addAll(Arrays.asList(servicePhotoBean.getServiceImg()));
                    displayedUrls.clear();
                    displayedUrls.addAll(existingUrls);
                    displayedUrls.add("");
                    adapter.notifyDataSetChanged();
                }
            } else {
                showToast(result.message);
            }
        } else if (what == RequestCodeH.ADD_SERVICE_PHOTOS) {
            hideProgressDialog();
            showToast(result.message);
            // The message is shown either way, but the screen closes only on success, so a failed
            // save can be retried.
            if (result.isSuccess()) {
                finish();
            }
        } else if (what == RequestCodeH.ADD_OFFICIAL_IMAGES) {
            hideProgressDialog();
            showToast(result.message);
            if (result.isSuccess()) {
                // Sends the launching intent back with the final URL list, saved URLs first and
                // then the uploaded ones, for the caller to read.
                Intent intent = getIntent();
                intent.putStringArrayListExtra("intent_key_urllist", uploadedUrls);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Draws one cell per displayedUrls entry and removes entries from the three lists when a
     * delete icon is tapped.
     */
    public class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return displayedUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return displayedUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ServicePhotoActivity.this).inflate(R.layout.mine_service_photo_item, null);
            }
            RatioImageView photoView = (RatioImageView) convertView.findViewById(R.id.service_photo);
            ImageView cancelView = (ImageView) convertView.findViewById(R.id.cancel);
            ImageView addPhotoView = (ImageView) convertView.findViewById(R.id.add_photo);
            FrameLayout imageLayout = (FrameLayout) convertView.findViewById(R.id.image_layout);
            // The empty-string marker draws the add tile in place of a photo.
            if (TextUtils.isEmpty(displayedUrls.get(position))) {
                addPhotoView.setVisibility(View.VISIBLE);
                imageLayout.setVisibility(View.GONE);
            } else {
                addPhotoView.setVisibility(View.GONE);
                imageLayout.setVisibility(View.VISIBLE);
                GlideUtils.loadImage(getApplicationContext(), displayedUrls.get(position), R.drawable.second_tag_default_ic,
                            R.drawable.second_tag_default_ic, photoView);
                // Preview mode hides the delete icon; the editing modes show it on every photo.
                if (intentType.equals("intent_type_preview")) {
                    cancelView.setVisibility(View.GONE);
                } else {
                    cancelView.setVisibility(View.VISIBLE);
                }
            }
            // The listener is set again on each bind because cells are recycled, and the captured
            // position must match the current row.
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saved URLs sit at positions 0 to e-1, so the position is also their index; a
                    // new path at position p is at p - e in newUrls. With 2 saved URLs, deleting
                    // position 3 removes newUrls index 1.
                    if (existingUrls.contains(displayedUrls.get(position))) {
                        existingUrls.remove(position);
                    } else if (newUrls.contains(displayedUrls.get(position))) {
                        newUrls.remove(position - existingUrls.size());
                    }
                    displayedUrls.remove(position);
                    // Refreshing redraws every cell, so each listener captures the shifted
                    // positions again.
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
