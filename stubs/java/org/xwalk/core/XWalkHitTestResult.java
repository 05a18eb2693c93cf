/*
 * Stand-in for Crosswalk's hit-test result: the kind of element last touched, taken from the
 * android.webkit.WebView hit test (the types stand in the same order).
 */
package org.xwalk.core;

public class XWalkHitTestResult {

    public enum type {
        UNKNOWN_TYPE, ANCHOR_TYPE, PHONE_TYPE, GEO_TYPE, EMAIL_TYPE, IMAGE_TYPE, IMAGE_ANCHOR_TYPE,
        SRC_ANCHOR_TYPE, SRC_IMAGE_ANCHOR_TYPE, EDIT_TEXT_TYPE
    }

    private final type mType;

    XWalkHitTestResult(int webViewType) {
        type[] all = type.values();
        mType = webViewType >= 0 && webViewType < all.length ? all[webViewType] : type.UNKNOWN_TYPE;
    }

    public type getType() {
        return mType;
    }
}
