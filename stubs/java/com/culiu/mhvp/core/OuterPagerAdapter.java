/*
 * Small replacement for MagicHeaderViewPager's OuterPagerAdapter: a pager adapter that MagicHeaderViewPager
 * hands itself to, so that the adapter can pass it on to the pages it creates.
 */
package com.culiu.mhvp.core;

public interface OuterPagerAdapter {

    void setOuterScroller(OuterScroller outerScroller);
}
