/*
 * Abstract adapter that holds a list of tag items and builds one View per position through
 * getView, which a subclass supplies. A layout registers an OnDataChangedListener through the
 * package-private setter, and notifyDataChanged tells it to rebuild. Selected positions are kept
 * as a set of indices. onSelected, onUnselected and isPreselected are empty hooks for subclasses
 * to override.
 */
package com.android.airayi.ui.tagview;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {
    private List<T> items;
    private OnDataChangedListener listener;
    @Deprecated
    private HashSet<Integer> selectedPositions = new HashSet<>();

    public TagAdapter(List<T> datas) {
        // The list is stored by reference, so changes the caller makes to it appear once
        // notifyDataChanged is called.
        items = datas;
    }

    @Deprecated
    public TagAdapter(T[] datas) {
        // Copies the array into a new resizable ArrayList instead of keeping the fixed-size view
        // that Arrays.asList returns.
        items = new ArrayList<>(Arrays.asList(datas));
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 置选中项
     */
    @Deprecated
    public void setSelectedPositions(int... poses) {
        Set<Integer> set = new HashSet<>();
        for (int pos : poses) {
            set.add(pos);
        }

        setSelectedSet(set);
    }

    @Deprecated
    public void setSelectedSet(Set<Integer> set) {
        // Clearing first replaces the selection rather than merging into it. A null set leaves
        // nothing selected, and the listener is notified in both cases.
        selectedPositions.clear();
        if (set != null)
            selectedPositions.addAll(set);
        notifyDataChanged();
    }

    @Deprecated
    HashSet<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public int getItemCount() {
        // A null list reports zero items, while getItem has no such guard.
        return items == null ? 0 : items.size();
    }

    public void notifyDataChanged() {
        if (listener != null)
            listener.onDataChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void onSelected(int position, View view) {
    }

    public void onUnselected(int position, View view) {
    }

    public boolean isPreselected(int position, T t) {
        return false;
    }

    interface OnDataChangedListener {
        void onDataChanged();
    }
}
