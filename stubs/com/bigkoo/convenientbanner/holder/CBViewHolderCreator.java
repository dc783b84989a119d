// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner), not served by a registry: makes one
// Holder per banner page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {
    H createHolder();
}
