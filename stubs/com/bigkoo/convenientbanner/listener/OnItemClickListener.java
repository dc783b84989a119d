// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner), not served by a registry: a tap on
// the page showing data item `position`.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
