/*
 * Stand-in for Crosswalk's XWalkView (a web renderer): it wraps an android.webkit.WebView that really loads
 * the pages, and hands the WebView's events on to the XWalkUIClient and XWalkResourceClient.
 * Objects given to addJavascriptInterface keep Crosswalk's annotation, which the WebView does not know, so
 * each one is reached through a small bridge object, and a script put into every loaded page gives it the
 * object's annotated methods under the name the app chose.
 */
package org.xwalk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xwalk.core.internal.XWalkViewBridge;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class XWalkView extends FrameLayout {

    private static final String TAG = "XWalkView";

    private final WebView mWebView;
    private XWalkUIClient mUIClient;
    private XWalkResourceClient mResourceClient;
    /** Interface name → the script that gives a page that interface. */
    private final Map<String, String> mJsInterfaces = new LinkedHashMap<String, String>();
    private View mFullscreenView;
    private WebChromeClient.CustomViewCallback mFullscreenCallback;
    private boolean mLoadFailed;
    /** History index a navigate() is going to, until that page has loaded; -1 when none. */
    private int mPendingIndex = -1;

    public XWalkView(Context context) {
        this(context, null);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new WebView(context);
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.setWebViewClient(new Client());
        mWebView.setWebChromeClient(new ChromeClient());
    }

    WebView getWebView() {
        return mWebView;
    }

    int getPendingIndex() {
        return mPendingIndex;
    }

    void setPendingIndex(int index) {
        mPendingIndex = index;
    }

    private XWalkViewBridge getBridge() {
        return new XWalkViewBridge(mWebView);
    }

    public void setUIClient(XWalkUIClient client) {
        mUIClient = client;
    }

    public void setResourceClient(XWalkResourceClient client) {
        mResourceClient = client;
    }

    public WebSettings getSettings() {
        return mWebView.getSettings();
    }

    public String getUserAgentString() {
        return mWebView.getSettings().getUserAgentString();
    }

    public void setUserAgentString(String userAgent) {
        mWebView.getSettings().setUserAgentString(userAgent);
    }

    /** Loads url, or, when content is given, that content with url as its address. */
    public void load(String url, String content) {
        if (content == null || content.length() == 0) {
            mWebView.loadUrl(url);
        } else {
            mWebView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void loadUrl(String url, String content) {
        load(url, content);
    }

    public String getOriginalUrl() {
        return mWebView.getOriginalUrl();
    }

    public XWalkHitTestResult getHitTestResult() {
        WebView.HitTestResult result = mWebView.getHitTestResult();
        return new XWalkHitTestResult(result != null ? result.getType() : WebView.HitTestResult.UNKNOWN_TYPE);
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return new XWalkNavigationHistory(this);
    }

    public void setDownloadListener(final XWalkDownloadListener listener) {
        mWebView.setDownloadListener(listener == null ? null : new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    public void addJavascriptInterface(Object object, String name) {
        // Unlike Crosswalk, which gives the page the object itself under name, the WebView here
        // sees only a bridge named "xwalk_" plus name. window.<name> appears only when the script
        // built below runs at the end of each page load, so page scripts that run while the page
        // is still loading do not find the interface.
        mWebView.addJavascriptInterface(new JsBridge(object), "xwalk_" + name);
        StringBuilder js = new StringBuilder("(function(){var b=window.xwalk_" + name + ";if(!b)return;window."
                + name + "={");
        Set<String> methods = new HashSet<String>();
        for (Method m : object.getClass().getMethods()) {
            if (m.isAnnotationPresent(JavascriptInterface.class) && methods.add(m.getName())) {
                js.append(methods.size() > 1 ? "," : "").append(m.getName()).append(":function(){var r=b.call('")
                        .append(m.getName())
                        .append("',JSON.stringify(Array.prototype.slice.call(arguments)));return r==null?r:JSON.parse(r);}");
            }
        }
        js.append("};})();");
        mJsInterfaces.put(name, js.toString());
    }

    public boolean hasEnteredFullscreen() {
        return mFullscreenView != null;
    }

    public void leaveFullscreen() {
        if (mFullscreenCallback != null) {
            mFullscreenCallback.onCustomViewHidden();
        }
    }

    public void onHide() {
        mWebView.onPause();
    }

    public void onShow() {
        mWebView.onResume();
    }

    public void onDestroy() {
        removeView(mWebView);
        mWebView.destroy();
    }

    private void evaluate(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(script, null);
        } else {
            mWebView.loadUrl("javascript:" + script);
        }
    }

    /** The object the WebView sees for one interface: call(method, JSON args) runs the annotated method. */
    static final class JsBridge {
        private final Object target;

        JsBridge(Object target) {
            this.target = target;
        }

        @android.webkit.JavascriptInterface
        public String call(String method, String argsJson) {
            try {
                JSONArray args = new JSONArray(argsJson);
                for (Method m : target.getClass().getMethods()) {
                    Class<?>[] types = m.getParameterTypes();
                    if (!m.getName().equals(method) || !m.isAnnotationPresent(JavascriptInterface.class)
                            || types.length != args.length()) {
                        continue;
                    }
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        values[i] = value(args, i, types[i]);
                    }
                    Object result = m.invoke(target, values);
                    if (result == null) {
                        return null;
                    }
                    if (result instanceof Number || result instanceof Boolean) {
                        return String.valueOf(result);
                    }
                    return JSONObject.quote(String.valueOf(result));
                }
            } catch (Exception e) {
                Log.w(TAG, "javascript call " + method + " failed", e);
            }
            return null;
        }

        private static Object value(JSONArray args, int i, Class<?> type) throws Exception {
            if (type == int.class || type == Integer.class) return args.getInt(i);
            if (type == long.class || type == Long.class) return args.getLong(i);
            if (type == double.class || type == Double.class) return args.getDouble(i);
            if (type == float.class || type == Float.class) return (float) args.getDouble(i);
            if (type == boolean.class || type == Boolean.class) return args.getBoolean(i);
            if (args.isNull(i)) return null;
            if (type == String.class) return String.valueOf(args.get(i));
            return args.get(i);
        }
    }

    private class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return mResourceClient != null && mResourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mLoadFailed = false;
            if (mUIClient != null) {
                mUIClient.onPageLoadStarted(XWalkView.this, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mPendingIndex = -1;
            for (String script : mJsInterfaces.values()) {
                evaluate(script);
            }
            if (mResourceClient != null) {
                mResourceClient.onLoadFinished(XWalkView.this, url);
            }
            if (mUIClient != null) {
                // Only FINISHED or FAILED is ever reported here; the CANCELLED status of
                // Crosswalk's LoadStatus is never given.
                mUIClient.onPageLoadStopped(XWalkView.this, url,
                        mLoadFailed ? XWalkUIClient.LoadStatus.FAILED : XWalkUIClient.LoadStatus.FINISHED);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mLoadFailed = true;
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if (mUIClient != null) {
                mUIClient.onScaleChanged(XWalkView.this, oldScale, newScale);
            }
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            if (mUIClient != null) {
                mUIClient.onUnhandledKeyEvent(XWalkView.this, event);
            }
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            if (mUIClient == null) {
                return false;
            }
            XWalkUIClient.ConsoleMessageType type;
            switch (message.messageLevel()) {
                case ERROR:
                    type = XWalkUIClient.ConsoleMessageType.ERROR;
                    break;
                case WARNING:
                    type = XWalkUIClient.ConsoleMessageType.WARNING;
                    break;
                case DEBUG:
                    type = XWalkUIClient.ConsoleMessageType.DEBUG;
                    break;
                case TIP:
                    type = XWalkUIClient.ConsoleMessageType.INFO;
                    break;
                default:
                    type = XWalkUIClient.ConsoleMessageType.LOG;
            }
            return mUIClient.onConsoleMessage(XWalkView.this, message.message(), message.lineNumber(),
                    message.sourceId(), type);
        }

        private boolean dialog(XWalkUIClient.JavascriptMessageType type, String url, String message,
                               String defaultValue, final JsResult result) {
            // The result handed to the client can only confirm. Crosswalk's result can also
            // cancel, or confirm with prompt text, so a client that takes a dialog here can
            // neither cancel it nor answer a prompt with text.
            return mUIClient != null && mUIClient.onJavascriptModalDialog(XWalkView.this, type, url, message,
                    defaultValue, new XWalkJavascriptResult() {
                        @Override
                        public void confirm() {
                            result.confirm();
                        }
                    });
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return dialog(XWalkUIClient.JavascriptMessageType.JAVASCRIPT_ALERT, url, message, "", result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return dialog(XWalkUIClient.JavascriptMessageType.JAVASCRIPT_CONFIRM, url, message, "", result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  JsPromptResult result) {
            return dialog(XWalkUIClient.JavascriptMessageType.JAVASCRIPT_PROMPT, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return dialog(XWalkUIClient.JavascriptMessageType.JAVASCRIPT_BEFOREUNLOAD, url, message, "", result);
        }

        @Override
        public void onCloseWindow(WebView window) {
            if (mUIClient != null) {
                mUIClient.onJavascriptCloseWindow(XWalkView.this);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (mUIClient != null) {
                mUIClient.onReceivedTitle(XWalkView.this, title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mResourceClient != null) {
                mResourceClient.onProgressChanged(XWalkView.this, newProgress);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            mFullscreenView = view;
            mFullscreenCallback = callback;
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (mUIClient != null) {
                mUIClient.onFullscreenToggled(XWalkView.this, true);
            }
        }

        @Override
        public void onHideCustomView() {
            if (mFullscreenView == null) {
                return;
            }
            removeView(mFullscreenView);
            mFullscreenView = null;
            mFullscreenCallback = null;
            if (mUIClient != null) {
                mUIClient.onFullscreenToggled(XWalkView.this, false);
            }
        }
    }
}
