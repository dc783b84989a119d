/*
 * Shows a text message's text, in white on outgoing rows, or the word "unknown" when the bound
 * content is not a text message.
 */
package com.im.beetle.bauhinia;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltenex.R;
import com.im.beetle.bauhinia.db.IMessage;

public class MessageTextView extends MessageRowView {
    private final TextView content;

    public MessageTextView(Context context, boolean incomming, boolean isGroup) {
        super(context, incomming, isGroup);

        ViewGroup v = (ViewGroup) findViewById(R.id.content);
        v.addView(inflater.inflate(R.layout.chat_content_text, v, false));

        content = (TextView) findViewById(R.id.text);

        if (!incomming) {
            // Outgoing rows draw the text in white; incoming rows keep the layout's colour.
            content.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void setMessage(IMessage msg) {
        super.setMessage(msg);
        // The type is checked before the cast, so other content shows "unknown" instead of
        // throwing.
        if (this.message.content.getType() == IMessage.MessageType.MESSAGE_TEXT) {
            IMessage.Text text = (IMessage.Text) msg.content;
            content.setText(text.text);
        } else {
            content.setText("unknown");
        }
        this.requestLayout();
    }
}
