/*
 * Stand-in for Crosswalk's answer to a JavaScript dialog (alert, confirm, prompt); XWalkView backs it with
 * the android.webkit result of the dialog.
 */
package org.xwalk.core;

public interface XWalkJavascriptResult {

    void confirm();
}
