// Stand-in for the rich text editor library (com.onegravity.rteditor, under the obfuscated names
// the app calls), not served by a registry: the editor's API object, joining the
// Activity link (e) and the media store (c): lets the user pick a picture and hands back its copy.
package com.onegravity.rteditor.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class a_2 {
    public interface ImageCallback {
        void onImage(String filePath);
    }

    private final e proxy;
    private final c mediaFactory;

    public a_2(Context context, e proxy, c mediaFactory) {
        this.proxy = proxy;
        this.mediaFactory = mediaFactory;
    }

    /** Opens the system's picture chooser; a picked picture is copied and its path handed on. */
    public void pickImage(final ImageCallback callback) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        proxy.startActivityForResult(intent, new e.ResultListener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    String path = mediaFactory.store(data.getData());
                    if (path != null) {
                        callback.onImage(path);
                    }
                }
            }
        });
    }
}
