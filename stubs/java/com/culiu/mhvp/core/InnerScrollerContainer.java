/*
 * Small replacement for MagicHeaderViewPager's InnerScrollerContainer: a page (fragment) that is told the
 * outer view and its position, so that its inner view can register.
 */
package com.culiu.mhvp.core;

public interface InnerScrollerContainer {

    void setOuterScroller(OuterScroller outerScroller, int myPosition);
}
