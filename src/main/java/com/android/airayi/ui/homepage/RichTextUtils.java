package com.android.airayi.ui.homepage;

import android.content.Context;
import android.text.Html;

/**
 * Turns the rich text of titles and details (HTML, as the rich editor writes it) into styled text
 * for a TextView. Null reads as empty text.
 */
public class RichTextUtils {
	private static RichTextUtils instance;

	private RichTextUtils() {
	}

	public static synchronized RichTextUtils getInstance(Context context) {
		if (instance == null) {
			instance = new RichTextUtils();
		}
		return instance;
	}

	public CharSequence parse(String text) {
		if (text == null) {
			return "";
		}
		return Html.fromHtml(text);
	}
}
