// Stand-in for the rich text editor library (com.onegravity.rteditor, under the obfuscated names
// the app calls), not served by a registry: a text format; c is HTML, the
// one format the editor hands its text out in.
package com.onegravity.rteditor.a.a;

public final class b_2 {
    public static final b_2 c = new b_2();

    private b_2() {
    }
}
