/*
 * Stand-in for Crosswalk's navigation history, over the back/forward list of XWalkView's android.webkit.WebView.
 * As in Crosswalk, after navigate() the current item is the one navigated to.
 */
package org.xwalk.core;

import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

public class XWalkNavigationHistory {

    public enum Direction {
        BACKWARD, FORWARD
    }

    private final XWalkView view;

    XWalkNavigationHistory(XWalkView view) {
        this.view = view;
    }

    public boolean canGoBack() {
        return view.getWebView().canGoBack();
    }

    public void navigate(Direction direction, int steps) {
        int delta = direction == Direction.BACKWARD ? -steps : steps;
        if (!view.getWebView().canGoBackOrForward(delta)) {
            return;
        }
        view.setPendingIndex(view.getWebView().copyBackForwardList().getCurrentIndex() + delta);
        view.getWebView().goBackOrForward(delta);
    }

    public XWalkNavigationItem getCurrentItem() {
        WebBackForwardList list = view.getWebView().copyBackForwardList();
        int index = view.getPendingIndex() >= 0 ? view.getPendingIndex() : list.getCurrentIndex();
        WebHistoryItem item = list.getItemAtIndex(index);
        return item != null ? new XWalkNavigationItem(item) : null;
    }
}
