// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not served by a registry:
// called when the layout starts loading more.
package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
