// Stand-in for the rich text editor library (com.onegravity.rteditor, under the obfuscated names
// the app calls), not served by a registry: a picture in the text; c() is its
// file path, as written in the HTML's img src.
package com.onegravity.rteditor.a.b;

public class c {
    private final String filePath;

    public c(String filePath) {
        this.filePath = filePath;
    }

    public String c() {
        return filePath;
    }
}
