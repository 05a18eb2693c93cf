/*
 * Stand-in for one entry of Crosswalk's navigation history, over android.webkit.WebHistoryItem.
 */
package org.xwalk.core;

import android.webkit.WebHistoryItem;

public class XWalkNavigationItem {

    private final WebHistoryItem item;

    XWalkNavigationItem(WebHistoryItem item) {
        this.item = item;
    }

    public String getTitle() {
        return item.getTitle();
    }

    public String getOriginalUrl() {
        return item.getOriginalUrl();
    }
}
