// Stand-in for the rich text editor library (com.onegravity.rteditor, under the obfuscated names
// the app calls), not served by a registry: the manager joining the toolbar to the
// editing fields: the toolbar acts on the focused field (or the first one).
package com.onegravity.rteditor;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.onegravity.rteditor.a.a_2;

import java.util.ArrayList;
import java.util.List;

public class e_2 {
    private final a_2 api;
    private final List<RTEditText> editors = new ArrayList<>();
    private g toolbar;

    /** The fields keep their own text across a re-creation, so nothing is restored here. */
    public e_2(a_2 api, Bundle savedInstanceState) {
        this.api = api;
    }

    /** Registers the toolbar, shown in its container. */
    public void a(ViewGroup toolbarContainer, g toolbar) {
        this.toolbar = toolbar;
        toolbar.manager = this;
        toolbarContainer.setVisibility(View.VISIBLE);
    }

    /** Registers an editing field (rich or plain). */
    public void c(RTEditText editor, boolean rich) {
        editors.add(editor);
    }

    /** Lets go of the toolbar and the fields (the screen is going away). */
    public void a(boolean isSaved) {
        if (toolbar != null) {
            toolbar.manager = null;
            toolbar = null;
        }
        editors.clear();
    }

    /** Nothing of the manager's own needs saving: the fields save their text. */
    public void a(Bundle outState) {
    }

    RTEditText active() {
        for (RTEditText editor : editors) {
            if (editor.hasFocus()) {
                return editor;
            }
        }
        return editors.isEmpty() ? null : editors.get(0);
    }

    void insertImage() {
        final RTEditText editor = active();
        if (editor != null) {
            api.pickImage(new a_2.ImageCallback() {
                @Override
                public void onImage(String filePath) {
                    editor.insertImage(filePath);
                }
            });
        }
    }
}
