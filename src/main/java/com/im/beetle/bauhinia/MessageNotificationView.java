/*
 * Shows a notification as one line of small text in the centered container, which has no avatar or
 * name. The text is the notification's description; it is set on bind and set again when a
 * "downloading" property change fires.
 */
package com.im.beetle.bauhinia;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltenex.R;
import com.im.beetle.bauhinia.db.IMessage;

import java.beans.PropertyChangeEvent;

public class MessageNotificationView extends MessageRowView {


    public MessageNotificationView(Context context) {
        // The single-argument base constructor leaves avatarView and nameView null, and the base
        // setMessage checks for that.
        super(context);
        ViewGroup v = (ViewGroup) findViewById(R.id.content);
        v.addView(inflater.inflate(R.layout.chat_content_small_text, v, false));
    }

    @Override
    public void setMessage(IMessage msg) {
        super.setMessage(msg);

        // Assumes the content is a Notification; other content throws ClassCastException.
        IMessage.Notification notification = (IMessage.Notification)msg.content;

        TextView tv = (TextView) findViewById(R.id.text);
        tv.setText(notification.getDescription());

        this.requestLayout();
    }


    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        // Only "downloading" events rewrite the text; the description is read again from the
        // message at that time.
        if (evt.getPropertyName().equals("downloading")) {
            TextView tv = (TextView) findViewById(R.id.text);
            tv.setText(((IMessage.Notification)message.content).getDescription());
        }
    }

}
