// Stand-in for the rich text editor library (com.onegravity.rteditor, under the obfuscated names
// the app calls), not served by a registry: the editor's media store: copies a
// picked picture into the app's files ("rte" under the external files dir when asked for and
// there, else under the internal one).
package com.onegravity.rteditor.a;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class c {
    private final Context context;
    private final boolean externalStorage;

    public c(Context context, boolean externalStorage) {
        this.context = context;
        this.externalStorage = externalStorage;
    }

    /** The copy's path, or null when the picture cannot be read or written. */
    String store(Uri uri) {
        File root = externalStorage ? context.getExternalFilesDir(null) : null;
        File dir = new File(root != null ? root : context.getFilesDir(), "rte");
        String type = context.getContentResolver().getType(uri);
        String ext = type != null && type.startsWith("image/") ? type.substring(6) : "jpg";
        try {
            dir.mkdirs();
            File out = File.createTempFile("image_", "." + ext, dir);
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    os.write(buffer, 0, n);
                }
            } finally {
                in.close();
                os.close();
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
