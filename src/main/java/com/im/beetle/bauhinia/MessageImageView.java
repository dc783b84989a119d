/*
 * Shows an image message in the base row's content area, with an upload overlay on top. The
 * constructor adds the image layout to the content slot and caches the progress bar and, for
 * outgoing rows only, a mask view. setMessage loads the picture by URL and sets the overlay from
 * the message's uploading flag. propertyChange repeats that toggle on "uploading" events, after
 * the base class has updated the send-status flags.
 */
package com.im.beetle.bauhinia;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.raltenex.R;
import com.android.airayi.util.GlideUtils;
import com.im.beetle.bauhinia.db.IMessage;

import java.beans.PropertyChangeEvent;

public class MessageImageView extends MessageRowView {

    protected ProgressBar uploadingProgressBar;
    /**
     * Found only for outgoing rows and null for incoming ones, which is why every use is
     * null-checked.
     */
    protected View maskView;
    public MessageImageView(Context context, boolean incomming, boolean isGroup) {
        super(context, incomming, isGroup);

        ViewGroup v = (ViewGroup) findViewById(R.id.content);
        v.addView(inflater.inflate(R.layout.chat_content_image, v, false));

        uploadingProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        if (!incomming) {
            maskView = findViewById(R.id.mask);
        }

        // Sets the bubble background's alpha to 0 so the picture shows without a bubble; nothing
        // changes if the content view has no background.
        setContentBackgroundVisible(false);
    }

    @Override
    public void setMessage(IMessage msg) {
        super.setMessage(msg);
        ImageView imageView = (ImageView) findViewById(R.id.image);

        // Assumes the content is an Image; any other content type throws ClassCastException here.
        IMessage.Image image = (IMessage.Image) msg.content;

        // The same failure drawable is passed as both the placeholder and the error image, and the
        // application context is used for loading.
        GlideUtils.loadImage(context.getApplicationContext(), image.url, R.drawable.image_download_fail, R.drawable.image_download_fail, imageView);
        if (msg.getUploading()) {
            if (maskView != null) {
                maskView.setVisibility(View.VISIBLE);
            }
            uploadingProgressBar.setVisibility(View.VISIBLE);
        } else {
            if (maskView != null) {
                maskView.setVisibility(View.GONE);
            }
            uploadingProgressBar.setVisibility(View.GONE);
        }
        this.requestLayout();
    }



    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        // Only "uploading" events change the overlay; every other property is handled by the base
        // class alone.
        if (evt.getPropertyName().equals("uploading")) {
            if (this.message.getUploading()) {
                if (maskView != null) {
                    maskView.setVisibility(View.VISIBLE);
                }
                uploadingProgressBar.setVisibility(View.VISIBLE);
            } else {
                if (maskView != null) {
                    maskView.setVisibility(View.GONE);
                }
                uploadingProgressBar.setVisibility(View.GONE);
            }
        }
    }
}
