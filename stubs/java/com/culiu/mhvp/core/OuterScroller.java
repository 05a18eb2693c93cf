/*
 * Small replacement for MagicHeaderViewPager's OuterScroller: the outer view (MagicHeaderViewPager) that the
 * inner scrolling views of its pages register with and report their scrolling to.
 */
package com.culiu.mhvp.core;

public interface OuterScroller {

    /** Height of the header (header views and tabs) that each page keeps free at its top. */
    int getHeaderHeight();

    void registerInnerScroller(int index, InnerScroller innerScroller);

    /** A page's inner view scrolled: scrollY is how far its content has moved up. */
    void onInnerScroll(int index, int scrollY);
}
