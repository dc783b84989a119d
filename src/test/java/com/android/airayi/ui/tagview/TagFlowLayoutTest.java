/*
 * Checks the tag picker on Robolectric with three tags, each shown as a plain TextView. The first
 * test checks that a preselected tag is marked and that tapping a tag adds it to, or removes it
 * from, the set reported to the listener. The second test checks that changing the backing list
 * and notifying the adapter rebuilds the children.
 */
package com.android.airayi.ui.tagview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The tag picker that the order, résumé, website and evaluation forms rest on. */
@RunWith(RobolectricTestRunner.class)
public class TagFlowLayoutTest {
    /**
     * The adapter keeps this list, so adding to it and notifying changes what the layout shows.
     */
    private final List<String> tags = new ArrayList<>(Arrays.asList("做饭", "带娃", "保洁"));
    private final TagAdapter<String> adapter = new TagAdapter<String>(tags) {
        @Override
        public TextView getView(FlowLayout parent, int position, String tag) {
            TextView view = new TextView(parent.getContext());
            view.setText(tag);
            return view;
        }
    };
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh list, adapter and
     * layout.
     */
    private final TagFlowLayout layout = new TagFlowLayout(RuntimeEnvironment.getApplication());
    private Set<Integer> reported;

    @Test
    public void preselectedTagsShowSelectedAndATapTogglesTheReportedSet() {
        // Set before setAdapter, so the layout marks position 1 when it builds the tag views.
        adapter.setSelectedPositions(1);
        layout.setAdapter(adapter);
        layout.setOnSelectListener(set -> reported = set);
        assertEquals(3, layout.getChildCount());
        assertTrue(layout.getChildAt(1).isSelected());
        assertFalse(layout.getChildAt(0).isSelected());

        layout.getChildAt(0).performClick();
        // Tapping tag 0 adds it to the preselected 1, giving {0, 1}.
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), reported);
        layout.getChildAt(1).performClick();
        // Tapping the selected tag 1 removes it, leaving {0}.
        assertEquals(new HashSet<>(Arrays.asList(0)), reported);
        assertFalse(layout.getChildAt(1).isSelected());
    }

    @Test
    public void aDataChangeRebuildsTheTags() {
        layout.setAdapter(adapter);
        tags.add("月嫂");
        adapter.notifyDataChanged();
        assertEquals(4, layout.getChildCount());
        assertEquals("月嫂", ((TextView) layout.getChildAt(3)).getText().toString());
    }
}
