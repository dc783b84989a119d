/*
 * Builds one child view per adapter item and keeps a set of selected positions that matches each
 * view's selected state. setAdapter registers this layout as the adapter's data listener and
 * rebuilds. Each rebuild, from setAdapter or onDataChanged, drops all child views and the whole
 * selection, then recreates them and marks the items the adapter preselects. Taps go through
 * setTagSelected, which keeps the view state, the set and the adapter's onSelected and
 * onUnselected callbacks in step.
 */
package com.android.airayi.ui.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * FlowLayout whose children come from a TagAdapter. A tap toggles a tag's selected state and
 * reports the positions of all selected tags to the OnSelectListener.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {
    private TagAdapter adapter;
    private OnSelectListener onSelectListener;
    private Set<Integer> selectedPositions = new HashSet<>();

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.setOnDataChangedListener(this);
        rebuild();
    }

    @Override
    public void onDataChanged() {
        rebuild();
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        removeAllViews();
        // Selections made by tapping are lost on every rebuild unless the adapter reports them as
        // preselected.
        selectedPositions.clear();
        Set<Integer> preselected = adapter.getSelectedPositions();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            final View tagView = adapter.getView(this, i, item);
            addView(tagView);
            // A final copy of the loop index, captured by this tag's click listener.
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTagSelected(position, tagView, !selectedPositions.contains(position));
                    if (onSelectListener != null) {
                        // The listener gets a copy, so changes it makes never reach the layout's
                        // own set.
                        onSelectListener.onSelect(new HashSet<>(selectedPositions));
                    }
                }
            });
            // Preselection goes through setTagSelected, so the adapter's onSelected still runs,
            // but the select listener is not told.
            if (preselected.contains(i) || adapter.isPreselected(i, item)) {
                setTagSelected(i, tagView, true);
            }
        }
    }

    /**
     * Selecting a position that is already selected leaves the set unchanged, because HashSet
     * ignores duplicates, but the adapter's onSelected still runs again.
     */
    private void setTagSelected(int position, View tagView, boolean selected) {
        tagView.setSelected(selected);
        if (selected) {
            selectedPositions.add(position);
            adapter.onSelected(position, tagView);
        } else {
            selectedPositions.remove(position);
            adapter.onUnselected(position, tagView);
        }
    }

    public interface OnSelectListener {
        void onSelect(Set<Integer> selectPosSet);
    }
}
