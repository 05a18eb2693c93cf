/*
 * Exposes device and app details and a photo-upload trigger to page script through Crosswalk's
 * @JavascriptInterface. Every method works through the Context given at construction, and
 * uploadPhoto acts only when that Context is one of the two activities it checks.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.os.Build;

import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.WebActivity;

import org.xwalk.core.JavascriptInterface;

public class appMethod {
    private Context context;

    public appMethod(Context context){
        this.context = context;
    }

    /**
     * 获取状态栏高度
     */
    @JavascriptInterface
    public int getStatusHeight(){
        // Below API 21 the page is told the status bar height is 0.
        return Build.VERSION.SDK_INT>=21 ? UIUtils.getStatusBarHeight(context) : 0;
    }

    /**
     * 获取app当前版本名
     */
    @JavascriptInterface
    public String getAppVersion() {
        return UIUtils.getVersionName(context);
    }

    @JavascriptInterface
    public void uploadPhoto(int requestCode){
        // With any other Context the call is ignored and nothing reports back to the page.
        if(context instanceof WebActivity || context instanceof MainActivity){
            // Casts to the matching activity type and passes requestCode through unchanged.
            UploadPhotoUtils.uploadPhoto(requestCode, context instanceof WebActivity ?(WebActivity)context:(MainActivity)context);
        }
    }
}
