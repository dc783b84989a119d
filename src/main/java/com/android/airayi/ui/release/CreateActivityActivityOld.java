/*
 * Form screen for publishing an activity: it collects a category, title, charge mode, time range,
 * address, description and up to 9 images, then uploads the images one at a time and creates the
 * activity. onCreate asks the server for the category tags, and each row opens a picker or a child
 * screen. onActivityResult stores what the child screens return, and refreshViews redraws the row
 * summaries after every change. Publishing validates the form, drops the add-photo placeholder and
 * starts the upload chain. processResult continues that chain and finally calls createActivity.
 * imgList is the same list object the grid adapter displays, so it must be followed by
 * notifyDataSetChanged after each edit.
 */
package com.android.airayi.ui.release;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ActivityApi;
import com.android.airayi.api.message.RequestCodeB;
import com.android.airayi.api.message.RequestCodeE;
import com.android.airayi.bean.json.ActivityTagObj;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.AYScrollGridView;
import com.android.airayi.util.ImageSelectorHelper;
import com.android.airayi.util.PermissionHelper;
import com.android.airayi.util.TimeUtils;
import com.android.airayi.util.ToastUtils;
import com.android.airayi.util.Utils;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.util.ArrayList;

public class CreateActivityActivityOld extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * Image paths shown in the grid; an empty string at index 0 is the add-photo cell, kept while
     * fewer than 9 images are chosen.
     */
    private ArrayList<String> imgList = new ArrayList<>();

    /**
     * Server paths of uploaded images, indexed like imgList once the placeholder is removed;
     * recreated on each publish and filled from UPLOAD_COVER results.
     */
    private String[] imgPaths;

    /**
     * Charge-mode labels; the chosen index itself is stored in mannerIndex and sent to
     * createActivity.
     */
    private ArrayList<String> mannerList = new ArrayList<>();

    /**
     * Picker labels parallel to tagList: entry i is the Content of tag i, so a picker index also
     * indexes tagList.
     */
    private ArrayList<String> classifyNames = new ArrayList<>();

    private ImageView returnButton;

    private TextView titleText, publishText;

    private LinearLayout classifyLayout, mannerLayout, timeLayout, addressLayout;

    private TextView classifyText, mannerText, timeText, addressText;

    private EditText titleEdit, describeEdit;

    /**
     * Trimmed title captured when publish is tapped, reused later when createActivity runs after
     * the uploads finish.
     */
    private String title;

    private AYScrollGridView imageGrid;

    private ImageAdapter imageAdapter;

    /**
     * Address, city and city code returned by AddressEditActivity, also passed back to it as
     * starting values.
     */
    private String address = "";
    private String city = "";
    private int cityCode;

    /**
     * -1 means no charge mode chosen yet.
     */
    private int mannerIndex = -1;

    /**
     * -1 means no category chosen; otherwise a TagId taken from tagList.
     */
    private int classifyTagId = -1;

    private ArrayList<ActivityTagObj> tagList = new ArrayList<>();

    private ActivityApi publisher;

    /**
     * Display strings derived from startMillis/endMillis; the time row shows them only when all
     * four are set.
     */
    private String startDate;

    private String startTime;

    private String endDate;

    private String endTime;

    /**
     * Raw values exchanged with ActivityTimeActivity, 0 until a time is chosen, and passed
     * unchanged to createActivity.
     */
    private long startMillis = 0, endMillis = 0;

    /**
     * Images uploaded so far in the current publish, which is also the index of the next image to
     * upload.
     */
    private int uploadCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_activity_old);
        // Request results are posted to mUiHandler and arrive in processResult.
        publisher = new ActivityApi(mUiHandler);

        mannerList.add("免费");
        mannerList.add("收费");
        mannerList.add("酬谢");

        initViews();
        refreshViews();
        // Tags are requested only here; the category row does nothing until processResult has
        // filled tagList.
        publisher.getActivityTags();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        returnButton = get(R.id.txt_return);
        titleText = get(R.id.text_title_content);
        publishText = get(R.id.title_ope);

        titleText.setText("创建活动");
        publishText.setText("发布");

        classifyLayout = get(R.id.ll_activity_classify);
        mannerLayout = get(R.id.ll_activity_manner);
        timeLayout = get(R.id.ll_activity_time);
        addressLayout = get(R.id.ll_activity_address);

        classifyText = get(R.id.tv_classify);
        titleEdit = get(R.id.tv_title);
        mannerText = get(R.id.tv_chco);
        timeText = get(R.id.tv_time);
        addressText = get(R.id.tv_address);
        describeEdit = get(R.id.et_activity_describe);
        imageGrid = get(R.id.gv_activity_img);

        // Seeds the placeholder as the only entry so the grid starts with a single add-photo cell.
        imgList.add("");
        imageAdapter = new ImageAdapter(this, imgList);
        imageGrid.setAdapter(imageAdapter);

        returnButton.setOnClickListener(this);
        publishText.setOnClickListener(this);
        classifyLayout.setOnClickListener(this);
        mannerLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        imageGrid.setOnItemClickListener(this);

        // The title cursor stays hidden until the field is touched, and every row click hides it
        // again; onTouch returns false so the EditText still handles the touch itself.
        titleEdit.setCursorVisible(false);
        titleEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                titleEdit.setCursorVisible(true);
                return false;
            }
        });
    }

    /**
     * Redraws the four summary rows from the current state: an unset row shows a prompt in the
     * gray colour, a set row shows its value in black_3.
     */
    private void refreshViews() {
        if (-1 != classifyTagId) {
            for (ActivityTagObj tag : tagList) {
                if (classifyTagId == tag.TagId) {
                    classifyText.setText(tag.Content);
                    classifyText.setTextColor(getResources().getColor(R.color.black_3));
                }
            }
        } else {
            classifyText.setText("选择活动种类");
            classifyText.setTextColor(getResources().getColor(R.color.order_create_null_textcolor));
        }

        if (-1 != mannerIndex) {
            mannerText.setText(mannerList.get(mannerIndex));
            mannerText.setTextColor(getResources().getColor(R.color.black_3));
        } else {
            mannerText.setText("选择收费方式");
            mannerText.setTextColor(getResources().getColor(R.color.order_create_null_textcolor));
        }

        // Once set, the time is shown on two lines, the start date and time above the end date and
        // time.
        if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(startTime) ||
                TextUtils.isEmpty(endDate) || TextUtils.isEmpty(endTime)) {
            timeText.setText("选择活动时间");
            timeText.setTextColor(getResources().getColor(R.color.order_create_null_textcolor));
        } else {
            timeText.setText(startDate + " " + startTime + "\n" + endDate + " " + endTime);
            timeText.setTextColor(getResources().getColor(R.color.black_3));
        }

        // If either part is non-empty, the address row shows city directly followed by address.
        if (TextUtils.isEmpty(address) && TextUtils.isEmpty(city)) {
            addressText.setText("输入活动地点");
            addressText.setTextColor(getResources().getColor(R.color.order_create_null_textcolor));
        } else {
            addressText.setText(city + address);
            addressText.setTextColor(getResources().getColor(R.color.black_3));
        }

    }

    @Override
    public void onClick(View v) {
        // Every case except a failed publish check falls through to the keyboard hiding at the end
        // of this method.
        switch (v.getId()) {
            case R.id.ll_activity_classify:
                // Preselects the index of the current tag, or 0 when none is chosen or the tag is
                // not found.
                if (tagList != null && tagList.size() != 0) {
                    int index = 0;
                    if (-1 != classifyTagId) {
                        for (int i = 0; i < tagList.size(); i++) {
                            ActivityTagObj tagObj = tagList.get(i);
                            if (tagObj != null && classifyTagId == tagObj.TagId) {
                                index = i;
                                break;
                            }
                        }
                    }
                    Utils.showOptionPicker(this, classifyNames, index, true, "", new Utils.OnOptionSelectedListener() {
                        @Override
                        public void onOptionSelected(View v, int which) {
                            // which indexes tagList directly, because classifyNames is parallel to
                            // it.
                            classifyTagId = tagList.get(which).TagId;
                            refreshViews();
                        }
                    });
                }

                titleEdit.setCursorVisible(false);
                break;
            case R.id.ll_activity_manner:
                // Opens on the current mode, or on the first one when none is chosen.
                int defIndex = mannerIndex != -1 ? mannerIndex : 0;
                Utils.showOptionPicker(this, mannerList, defIndex, true, "", new Utils.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(View v, int which) {
                        mannerIndex = which;
                        refreshViews();
                    }
                });

                titleEdit.setCursorVisible(false);
                break;
            case R.id.ll_activity_time:
                // Request code 2; the current values are passed so the time screen opens with
                // them.
                Intent intent = new Intent(this, ActivityTimeActivity.class);
                intent.putExtra("KEY_START_DATE", startMillis);
                intent.putExtra("KEY_END_DATE", endMillis);
                startActivityForResult(intent, 2);
                titleEdit.setCursorVisible(false);
                break;
            case R.id.ll_activity_address:
                // Request code 1; the current address, city and string resource are passed in for
                // editing.
                Intent addressIntent = new Intent(this, AddressEditActivity.class);
                addressIntent.putExtra("intent_key_address", address);
                addressIntent.putExtra("intent_key_city", city);
                addressIntent.putExtra("intent_key_city_code", cityCode);
                addressIntent.putExtra("intent_key_title_string_res", R.string.address_title_activity);
                startActivityForResult(addressIntent, 1);
                titleEdit.setCursorVisible(false);
                break;
            case R.id.txt_return:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0); //强制隐藏键盘
                finish();
                break;
            case R.id.title_ope:
                title = titleEdit.getText().toString().trim();

                // Requires a category, a non-empty title, a charge mode and at least one image; a
                // size of 1 means only the placeholder is present. Time, address and description
                // are not checked here.
                if (classifyTagId == -1 ||
                        TextUtils.isEmpty(title) || mannerIndex == -1 || 1 == imgList.size()) {
                    ToastUtils.showCenterToast(this, "请填写完整信息");
                    return;
                }
                showWaitProgressDialog();
                // Reset for each attempt so the completion check in processResult counts only this
                // run.
                uploadCount = 0;

                // Drops the placeholder so imgList indexes match upload positions and imgPaths,
                // e.g. ["", a, b] becomes [a, b] with imgPaths of length 2.
                if (TextUtils.isEmpty(imgList.get(0)))
                    imgList.remove(0);
                imgPaths = new String[imgList.size()];

                // Uploads only image 0 here; each later image is started from processResult after
                // the previous upload succeeds.
                if (!TextUtils.isEmpty(imgList.get(0)))
                    publisher.uploadCover(0, imgList.get(0), 1);
                break;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0); //强制隐藏键盘
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only the placeholder cell opens the picker, and only when requestStoragePermissions
        // returns true; images are removed through their cancel icon instead.
        if (TextUtils.isEmpty(imgList.get(position)) && PermissionHelper.getInstance().requestStoragePermissions(this)) {
            int chooseSize = imgList.size();
            ISListConfig config = ImageSelectorHelper.createConfig(this);
            // chooseSize counts the placeholder, so [""] allows 9 picks and ["", a, b] allows 7,
            // keeping the total at 9 images.
            config.maxNum = 10 - chooseSize;
            ISNav.getInstance().toListActivity(this, config, 3);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the image picker, which returns paths under "result".
        if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> list = data.getStringArrayListExtra("result");
            if ((list != null) && (list.size() != 0)) {
                // With [""] and 9 picks, 1 + 9 = 10 > 9, so the placeholder is dropped and 9
                // images remain; with 8 picks, 1 + 8 = 9 keeps the placeholder beside 8 images.
                if (imgList.size() + list.size() > 9) {
                    imgList.remove(0);
                    imgList.addAll(list);
                } else {
                    imgList.addAll(list);
                }
                imageAdapter.notifyDataSetChanged();
            }

        }
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // Stored values are redisplayed and also sent back on the next launch of the address
            // screen.
            address = data.getStringExtra("intent_key_address");
            city = data.getStringExtra("intent_key_city");
            cityCode = data.getIntExtra("intent_key_city_code", 0);
            refreshViews();
        }
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            // ActivityTimeActivity returns both times in seconds; the date and time fields are
            // split from them for display.
            startMillis = data.getLongExtra("KEY_START_DATE", 0);
            endMillis = data.getLongExtra("KEY_END_DATE", 0);
            startDate = TimeUtils.formatTime(startMillis * 1000, "yyyy-MM-dd");
            startTime = TimeUtils.formatTime(startMillis * 1000, "HH:mm");
            endDate = TimeUtils.formatTime(endMillis * 1000, "yyyy-MM-dd");
            endTime = TimeUtils.formatTime(endMillis * 1000, "HH:mm");
            refreshViews();
        }
    }

    @Override
    public void processResult(Message msg) {
        // Handles three replies: the tag list, the create result and each image upload.
        ApiResult result = (ApiResult) msg.obj;

        if (msg.what == RequestCodeB.ACTIVITY_TAGS) {
            if (result.isSuccess()) {
                // Names are appended in the same order as the tags to keep classifyNames parallel
                // to tagList.
                tagList.addAll(result.data);
                for (int i = 0; i < tagList.size(); i++) {
                    classifyNames.add(tagList.get(i).Content);
                }
            }
        } else if (msg.what == RequestCodeB.CREATE_ACTIVITY) {
            // Hides the dialog, shows the server message and closes the screen; result.isSuccess
            // is not consulted here.
            hideProgressDialog();
            showToast(result.message);
            finishAndHideInputMethod();
        } else if (msg.what == RequestCodeE.UPLOAD_COVER) {
            if (!result.isSuccess()) {
                showToast(result.message);
                hideProgressDialog();
                // put the add-photo placeholder back so the form can be published again
                if (imgList.size() < 9 && !TextUtils.isEmpty(imgList.get(0))) {
                    imgList.add(0, "");
                    imageAdapter.notifyDataSetChanged();
                }
                return;
            }
            // images are uploaded one after another; the activity is created once all are done
            int position = (Integer) result.extras[0];
            imgPaths[position] = (String) result.getFirstData();
            uploadCount++;
            if (uploadCount == imgList.size()) {
                String description = describeEdit.getText().toString().trim();
                publisher.createActivity(classifyTagId, title, startMillis, endMillis, mannerIndex, address, cityCode, description, imgPaths,city);
            } else {
                // The next upload starts only for a non-empty path.
                if (!TextUtils.isEmpty(imgList.get(uploadCount))) {
                    publisher.uploadCover(uploadCount, imgList.get(uploadCount), 1);
                }
            }
        }
    }


    /**
     * Grid adapter over the same list object as imgList, so edits to either are the same edit.
     */
    private class ImageAdapter extends BaseAdapter {
        private ArrayList<String> items;
        private Context context;

        public ImageAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final String item = items.get(position);
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.adapter_activity_img_old, null);
            }

            // The holder is cached in the view tag, so a recycled cell skips the findViewById
            // calls.
            final ViewHolder holder = ViewHolder.from(convertView);

            // The empty string marks the add-photo cell: its cancel icon is hidden and the
            // selection icon is centred.
            if (TextUtils.isEmpty(item)) {

                holder.cancelView.setVisibility(View.GONE);
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
                holder.imageView.setImageResource(R.drawable.select_photo_ic);

            } else {
                holder.cancelView.setVisibility(View.VISIBLE);
                setImage(item, holder.imageView, R.drawable.activity_default_ic);
                holder.cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position comes from the last bind, and notifyDataSetChanged rebinds
                        // every cell, so it stays current. With 9 images and no placeholder,
                        // cancelling position 4 inserts "" at 0, which shifts that image to 5,
                        // removes it and leaves the placeholder plus 8 images.
                        int removeIndex = position;
                        // restore the add-photo placeholder at the front; the tapped image shifts by one
                        if (!imgList.get(0).equals("")) {
                            imgList.add(0, "");
                            removeIndex++;
                        }

                        imgList.remove(removeIndex);
                        notifyDataSetChanged();
                    }
                });
            }

            return convertView;
        }
    }

    static class ViewHolder {

        private ImageView imageView;

        private ImageView cancelView;

        private ViewHolder(View convertView) {
            cancelView = (ImageView) convertView.findViewById(R.id.iv_cancel);
            imageView = (ImageView) convertView.findViewById(R.id.iv_img);
        }

        public static ViewHolder from(View convertView) {
            // A view is bound to a holder once; later calls return the holder stored in its tag.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            return holder;
        }
    }
}
