// Stand-in for the rich text editor library (com.onegravity.rteditor, under the obfuscated names
// the app calls), not served by a registry: the editing field. It takes and gives its text as
// HTML (bold, italic, underline, pictures as img tags whose src is the file path); the toolbar
// styles the selection and inserts pictures at the cursor.
package com.onegravity.rteditor;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.onegravity.rteditor.a.a.b_2;
import com.onegravity.rteditor.a.a.c;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class RTEditText extends EditText {
    static final int BOLD = 0, ITALIC = 1, UNDERLINE = 2;

    public RTEditText(Context context) {
        super(context);
    }

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the text: HTML when rich, else plain. */
    public void a(boolean rich, String content) {
        if (!rich) {
            setText(content);
            return;
        }
        setText(Html.fromHtml(content, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                return picture(source);
            }
        }, null));
    }

    /** The text in the given format (HTML, the only one). */
    public c b(b_2 format) {
        final Editable text = getText();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        Arrays.sort(spans, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan x, ImageSpan y) {
                return text.getSpanStart(x) - text.getSpanStart(y);
            }
        });
        List<com.onegravity.rteditor.a.b.c> images = new ArrayList<>();
        for (ImageSpan span : spans) {
            String source = span.getSource();
            if (source != null && !source.startsWith("http://") && !source.startsWith("https://")) {
                images.add(new com.onegravity.rteditor.a.b.c(source));
            }
        }
        return new c(Html.toHtml(text), images);
    }

    /** The picture of a local file, or a grey box for one that does not load (e.g. remote). */
    private Drawable picture(String source) {
        Drawable d = source == null ? null : Drawable.createFromPath(source);
        if (d == null || d.getIntrinsicWidth() <= 0) {
            d = new ColorDrawable(0xFFDDDDDD);
            d.setBounds(0, 0, 300, 200);
        } else {
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        return d;
    }

    void insertImage(String path) {
        SpannableString image = new SpannableString("\uFFFC");
        image.setSpan(new ImageSpan(picture(path), path), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start = Math.max(0, getSelectionStart()), end = Math.max(0, getSelectionEnd());
        getText().replace(Math.min(start, end), Math.max(start, end), image);
    }

    /** Removes the style from the selection if any of it has it, else gives it to the selection. */
    void toggle(int style) {
        int start = getSelectionStart(), end = getSelectionEnd();
        if (start < 0 || start == end) {
            return;
        }
        if (start > end) {
            int t = start;
            start = end;
            end = t;
        }
        Editable text = getText();
        boolean had = false;
        for (CharacterStyle span : text.getSpans(start, end, CharacterStyle.class)) {
            if (is(span, style)) {
                int s = text.getSpanStart(span), e = text.getSpanEnd(span);
                text.removeSpan(span);
                if (s < start) {
                    text.setSpan(make(style), s, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                if (e > end) {
                    text.setSpan(make(style), end, e, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                had = true;
            }
        }
        if (!had) {
            text.setSpan(make(style), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    private static boolean is(CharacterStyle span, int style) {
        if (style == UNDERLINE) {
            return span instanceof UnderlineSpan;
        }
        return span instanceof StyleSpan
                && ((StyleSpan) span).getStyle() == (style == BOLD ? Typeface.BOLD : Typeface.ITALIC);
    }

    private static CharacterStyle make(int style) {
        if (style == UNDERLINE) {
            return new UnderlineSpan();
        }
        return new StyleSpan(style == BOLD ? Typeface.BOLD : Typeface.ITALIC);
    }
}
