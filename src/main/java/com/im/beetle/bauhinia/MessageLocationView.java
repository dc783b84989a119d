/*
 * Shows a location message's address, with a spinner while geocoding is in progress. setMessage
 * fills the text and sets the spinner from the message's geocoding flag. When a "geocoding" event
 * reports that the flag has turned off, propertyChange hides the spinner and fills in the address
 * that is now on the message.
 */
package com.im.beetle.bauhinia;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltenex.R;
import com.im.beetle.bauhinia.db.IMessage;

import java.beans.PropertyChangeEvent;

public class MessageLocationView extends MessageRowView {


    protected ProgressBar progressBar;

    public MessageLocationView(Context context, boolean incomming, boolean isGroup) {
        super(context, incomming, isGroup);

        ViewGroup v = (ViewGroup) findViewById(R.id.content);
        v.addView(inflater.inflate(R.layout.chat_content_location, v, false));

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    @Override
    public void setMessage(IMessage msg) {
        super.setMessage(msg);

        // Reads the message field, which super.setMessage has just set to msg.
        IMessage.Location loc = (IMessage.Location) message.content;
        // A null or empty address leaves the TextView's existing text as it is.
        if (loc.address != null && loc.address.length() > 0) {
            TextView tv = (TextView) findViewById(R.id.text);
            tv.setText(loc.address);
        }

        if (message.getGeocoding()) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        this.requestLayout();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        if (evt.getPropertyName().equals("geocoding")) {
            if (message.getGeocoding()) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);

                // The address is read again here because geocoding may have filled it in since the
                // row was bound.
                IMessage.Location loc = (IMessage.Location) message.content;
                if (loc.address != null && loc.address.length() > 0) {
                    TextView tv = (TextView) findViewById(R.id.text);
                    tv.setText(loc.address);
                }
            }
        }
    }
}
