package com.android.airayi.ui.homepage;

import com.android.airayi.ui.base.BaseFragment;

/**
 * Page fragment that can be marked to refresh on its next resume.
 * 被标记后在下次onResume时刷新
 */

public abstract class LazyLoadFragment extends BaseFragment {

    private boolean needsRefresh;

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after the refresh, so one mark gives exactly one refresh on the next
        // resume.
        if (needsRefresh) {
            refreshIfNeeded();
            needsRefresh = false;
        }
    }

    public void markNeedsRefresh() {
        needsRefresh = true;
    }

    public abstract void refreshIfNeeded();
}
