/*
 * Shows a link preview inside the base row: a thumbnail loaded through Picasso, then a title and a
 * description. It keeps no state of its own, and its propertyChange only defers to the base class.
 */
package com.im.beetle.bauhinia;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltenex.R;
import com.im.beetle.bauhinia.db.IMessage;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;

public class MessageLinkView extends MessageRowView {


    public MessageLinkView(Context context, boolean incomming, boolean isGroup) {
        super(context, incomming, isGroup);

        ViewGroup v = (ViewGroup) findViewById(R.id.content);
        v.addView(inflater.inflate(R.layout.chat_content_link, v, false));
    }

    @Override
    public void setMessage(IMessage msg) {
        super.setMessage(msg);

        // Assumes the content is a Link; other content throws ClassCastException.
        IMessage.Link link = (IMessage.Link) msg.content;

        ImageView imageView = (ImageView) findViewById(R.id.image);
        // Picasso shows the failure drawable as a placeholder while link.image loads into the
        // row's image view.
        Picasso.with(this.context)
                .load(link.image)
                .placeholder(R.drawable.image_download_fail)
                .into(imageView);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(link.title);

        TextView desc = (TextView) findViewById(R.id.descreption);
        desc.setText(link.content);
        this.requestLayout();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
    }
}
