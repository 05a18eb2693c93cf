/*
 * Stand-in for Crosswalk's internal view bridge, which WebFragment reaches by reflection (XWalkView.getBridge())
 * to set the cache mode: here it hands on the settings of XWalkView's android.webkit.WebView.
 */
package org.xwalk.core.internal;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class XWalkViewBridge {

    private final WebView webView;

    public XWalkViewBridge(WebView webView) {
        this.webView = webView;
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }
}
