/*
 * Small replacement for MagicHeaderViewPager's InnerScroller: the scrolling view of one page (InnerListView,
 * InnerScrollView). It keeps a blank area of the header's height at its top and reports its scrolling.
 */
package com.culiu.mhvp.core;

public interface InnerScroller {

    /** Registers with the outer view as page index; the blank header area is added here. */
    void register2Outer(OuterScroller outerScroller, int index);

    /** How far the content has moved up (at least the blank area's height once that is out of sight). */
    int getInnerScrollY();

    /** Scrolls so that the content has moved up by y. */
    void syncScroll(int y);

    void updatePlaceholder(int height);
}
