// Stand-in for the rich text editor library (com.onegravity.rteditor, under the obfuscated names
// the app calls), not served by a registry: an editor's text in HTML: a() the
// HTML, b() the pictures in it that are local files (in text order).
package com.onegravity.rteditor.a.a;

import java.util.List;

public class c {
    private final String text;
    private final List<com.onegravity.rteditor.a.b.c> images;

    public c(String text, List<com.onegravity.rteditor.a.b.c> images) {
        this.text = text;
        this.images = images;
    }

    public String a() {
        return text;
    }

    public List<com.onegravity.rteditor.a.b.c> b() {
        return images;
    }
}
