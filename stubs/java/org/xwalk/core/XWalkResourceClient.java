/*
 * Stand-in for Crosswalk's resource client. XWalkView calls it from its android.webkit.WebView's clients;
 * by default the WebView loads every URL itself.
 */
package org.xwalk.core;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }
}
