// Stand-in for the rich text editor library (com.onegravity.rteditor, under the obfuscated names
// the app calls), not served by a registry: the toolbar: buttons for bold, italic and
// underline (on the selection) and for inserting a picture, plus the font the fields start with.
package com.onegravity.rteditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class g extends LinearLayout {
    private static final float FONT_SIZE_SP = 16;
    private static final int FONT_COLOR = 0xFF333333;

    e_2 manager;

    public g(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        addButton("B", RTEditText.BOLD);
        addButton("I", RTEditText.ITALIC);
        addButton("U", RTEditText.UNDERLINE);
        addButton("图", -1);
    }

    private void addButton(String label, final int style) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RTEditText editor = manager != null ? manager.active() : null;
                if (editor == null) {
                    return;
                }
                if (style < 0) {
                    manager.insertImage();
                } else {
                    editor.toggle(style);
                }
            }
        });
        addView(button);
    }

    /** Font size in sp. */
    public float getFontSize() {
        return FONT_SIZE_SP;
    }

    public int getFontColor() {
        return FONT_COLOR;
    }
}
