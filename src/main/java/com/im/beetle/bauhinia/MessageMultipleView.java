/*
 * Renders structured "multiple" messages. The layout is picked once, at construction, from a
 * view-type code; each bound message is then filled in from the content's own view type and target
 * codes. The constructor inflates one of five layouts into the content area and caches the title,
 * description, action and image views. Views whose ids are absent from the chosen layout stay
 * null. setMessage puts the layout back if an "Unknown" label replaced it, then fills fields case
 * by case; a non-multiple content type, or an unmatched view type, falls back to the label.
 */
package com.im.beetle.bauhinia;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltenex.R;
import com.android.airayi.util.GlideUtils;
import com.im.beetle.bauhinia.db.IMessage;

public class MessageMultipleView extends MessageRowView {
    /**
     * Selects the layout: 0 text, 1 image, 2 title with big image, 3 title with small image, 4
     * title, description and image. Any other value keeps the text layout.
     */
    private int mViewType = 0;
    /**
     * Kept so it can be attached again after setUnknownView has removed it from contentView.
     */
    private final View mRootView;

    private TextView mTitleView;
    private TextView mDescriptionView;
    private View mActionToDetailView;
    private ImageView mImageView;

    public MessageMultipleView(Context context, boolean incomming, boolean isGroup, int currentViewType) {
        super(context, incomming, isGroup);

        // Outgoing rows get a white bubble background in place of the container's default.
        if (!incomming) {
            this.setContentBackground(R.drawable.chatto_white_bg);
        }

        this.mViewType = currentViewType;
        int rootViewId = R.layout.chat_content_multiple_text;
        switch (this.mViewType) {
            case 0:
                rootViewId = R.layout.chat_content_multiple_text;
                break;
            case 1:
                rootViewId = R.layout.chat_content_multiple_image;
                break;
            case 2:
                rootViewId = R.layout.chat_content_multiple_title_image_big;
                break;
            case 3:
                rootViewId = R.layout.chat_content_multiple_title_image_small;
                break;
            case 4:
                rootViewId = R.layout.chat_content_multiple_title_desc_image;
                break;
            default:
                break;
        }

        // contentView is passed only so the layout params resolve; the view is then attached
        // explicitly on the next line.
        mRootView = inflater.inflate(rootViewId, contentView, false);
        contentView.addView(mRootView);

        // findViewById returns null for any of these ids that the chosen layout does not contain.
        mTitleView = (TextView) findViewById(R.id.multiple_view_title);
        mDescriptionView = (TextView) findViewById(R.id.multiple_view_description);
        mActionToDetailView = findViewById(R.id.multiple_view_action_to_detail);
        mImageView = (ImageView) findViewById(R.id.multiple_view_image);

    }

    @Override
    public void setMessage(IMessage message) {
        super.setMessage(message);
        IMessage.MessageType msgType = this.message.content.getType();
        // Re-enabled on every bind because case 1 hides the bubble and a row may be bound again.
        this.setContentBackgroundVisible(true);
        if (msgType == IMessage.MessageType.MESSAGE_MULTIPLE) {
            IMessage.Multiple rawObj = (IMessage.Multiple) message.content;
            // A null parent means setUnknownView detached the layout earlier; removeAllViews drops
            // that label before the layout is re-added.
            if (mRootView.getParent() == null) {
                contentView.removeAllViews();
                contentView.addView(mRootView);
            }

            // Each case touches only the views its matching layout provides, so the row must have
            // been built with the same view-type code that the content carries.
            int viewType = rawObj.getViewType();
            int target = rawObj.getTarget();
            switch (viewType) {
                case 0: //text, 文字描述
                    mTitleView.setText(rawObj.title);
                    mDescriptionView.setVisibility(View.VISIBLE);
                    mDescriptionView.setText(rawObj.description);

                    // The action-to-detail view is shown only when the content reports that an
                    // action is available.
                    if (rawObj.canAction()) {
                        mActionToDetailView.setVisibility(View.VISIBLE);
                    } else {
                        mActionToDetailView.setVisibility(View.GONE);
                    }
                    break;
                case 1://image, 大图
                    this.setContentBackgroundVisible(false);
                    // Only targets 5 and 6 set a bundled drawable; any other target leaves the
                    // image view as it was.
                    if (target == 5) { //我的简历
                        mImageView.setImageResource(R.drawable.msg_resume);
                    } else if (target == 6) { //认证
                        mImageView.setImageResource(R.drawable.msg_assist_auth);
                    }
                    break;

                case 2: //title, 大图
                    mTitleView.setText(rawObj.title);
                    // Loads through the row's own context with no placeholder or error drawable.
                    GlideUtils.loadImage(this.context, rawObj.imageUrl, mImageView);
                    break;
                case 3: //title, 小图
                    // Only target 4 fills this layout. The "type" integer from the data object
                    // picks the icon: 2 to 5 map to their own drawables, and anything else keeps
                    // the default. For example, type 3 gives order_lili_ic, and type 7 gives
                    // order_confinement_ic.
                    if (target == 4) { //我的订单
                        int state = rawObj.data.getIntValue("type");
                        int imageId = R.drawable.order_confinement_ic;
                        switch (state) {
                            case 2:
                                imageId = R.drawable.order_grow_ic;
                                break;
                            case 3:
                                imageId = R.drawable.order_lili_ic;
                                break;
                            case 4:
                                imageId = R.drawable.order_division_ic;
                                break;
                            case 5:
                                imageId = R.drawable.order_housekeeping_ic;
                                break;
                        }
                        mImageView.setImageResource(imageId);
                        mTitleView.setText(rawObj.title);
                    }
                    break;
                case 4: //title, 描述，图片
                    // Only targets 8 and 9 fill the fields; the logo is used as both the
                    // placeholder and the error image.
                    if (target == 8 || target == 9) {
                        mTitleView.setText(rawObj.title);
                        mDescriptionView.setText(rawObj.description);
                        GlideUtils.loadImage(this.context, rawObj.imageUrl, R.mipmap.logo, R.mipmap.logo, mImageView);
                    }
                    break;

                default: //默认显示未知消息
                    // Swaps the whole layout for a label; the next multiple-message bind restores
                    // it through the parent check above.
                    this.setUnknownView();
                    break;
            }
        } else {
            // Any content type other than a multiple message also shows the label.
            this.setUnknownView();
        }
        this.requestLayout();
    }

    /**
     * Replaces all content with a plain "Unknown" label. A later bind of a multiple message puts
     * the inflated layout back.
     */
    private void setUnknownView() {
        TextView tv = new TextView(this.context);
        tv.setText("Unknown");
        // The single-argument setTextSize takes scaled pixels, so this is 12sp.
        tv.setTextSize(12);
        contentView.removeAllViews();
        contentView.addView(tv);
    }


}
