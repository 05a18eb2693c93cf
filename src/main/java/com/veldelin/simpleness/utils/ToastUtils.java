/*
 * Shows short messages in three styles: an error banner near the top edge at full screen width, a
 * centred tip, and a centred speed-switch notice. Each public method picks a path by API level.
 * Below 24 it builds a new ExToast each call, with a custom layout, an animation style and a
 * gravity. At 24 and above it calls showSystemToast with a style flag of 0, 1 or 2. That path
 * keeps one platform Toast per style in static fields, built lazily on the application Context,
 * and falls back to a plain system Toast if anything throws.
 */
package com.veldelin.simpleness.utils;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.view.ExToast;

/**
 * 提示工具类
 **/
@SuppressLint("InflateParams")
public class ToastUtils {
    /**
     * Error-style toast for API 24+, created on first use in showSystemToast; no shown code sets
     * it back to null.
     */
    private static Toast mErrorToast = null;
    /**
     * Centred tip toast for API 24+, built from public_in_toast on first use.
     */
    private static Toast mToast = null;
    /**
     * Speed-switch toast for API 24+, built from multi_speed_toast on first use.
     */
    private static Toast multiToast = null;

    /**
     * 快速弹出Toast提示
     */
    public static void  makeText(Context context, String msg, int len) {
        // API 24+ goes to the cached error toast (flag 0); older versions build a fresh ExToast
        // with the same layout, width and offset.
        if(Build.VERSION.SDK_INT>=24){
            showSystemToast(0,context,msg,len);
        }else{
            final ExToast et = ExToast.makeText(context, msg, len);
            et.setAnimations(R.style.top_anim_view);
            // The text view is set to the full screen width in pixels so the banner spans the
            // display; its height wraps the message.
            LinearLayout.LayoutParams mTextParams = new LinearLayout.LayoutParams(calcScreenSize(context).widthPixels,LinearLayout.LayoutParams.WRAP_CONTENT);
            View mLayout = LayoutInflater.from(context).inflate(R.layout.public_toast,null);
            TextView mText = (TextView)mLayout.findViewById(R.id.toast_text);
            mText.setLayoutParams(mTextParams);
            mText.setText(msg);
            et.setView(mLayout);
            // The offset below the top edge comes from the dp88 dimension resource, already
            // converted to pixels.
            int contentHeight = context.getResources().getDimensionPixelSize(R.dimen.dp88);
            et.setGravity(Gravity.TOP, 0, contentHeight);
            et.show();
        }
    }

    /**
     * Reads metrics through the application Context, so the width does not depend on which
     * Activity calls.
     */
    private static DisplayMetrics calcScreenSize(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics();
    }

    public static void makeTip(Context context, String msgTip, int len, boolean showCoins) {
        // Centred tip: flag 1 on API 24+, otherwise an ExToast with the public_in_toast layout and
        // the center animation.
        if(Build.VERSION.SDK_INT>=24){
            showSystemToast(1,context,msgTip,len);
        }else
        {
            ExToast et = ExToast.makeText(context, msgTip, len);
            et.setAnimations(R.style.center_anim_view);
            View mLayout = LayoutInflater.from(context).inflate(R.layout.public_in_toast,null);
            TextView mText = (TextView)mLayout.findViewById(R.id.tip_msg);
            mText.setText(msgTip);
            et.setView(mLayout);
            et.setGravity(Gravity.CENTER, 0, 0);
            et.show();
        }
    }

    public static void makeTip(Context context, String msgTip, int len) {
        // Passes false for showCoins.
        makeTip(context, msgTip, len, false);
    }

    public static void showToast(Context context, String msgTip, int len){
        // Same handling as makeTip but with the multi_speed_toast layout; flag 2 on API 24+.
        if (Build.VERSION.SDK_INT>=24){
            showSystemToast(2,context,msgTip,len);
        }else
        {
            ExToast et = ExToast.makeText(context, msgTip, len);
            et.setAnimations(R.style.center_anim_view);
            View mLayout = LayoutInflater.from(context).inflate(R.layout.multi_speed_toast,null);
            TextView mText = (TextView) mLayout.findViewById(R.id.tip_msg);
            mText.setText(msgTip);
            et.setView(mLayout);
            et.setGravity(Gravity.CENTER, 0, 0);
            et.show();
        }
    }

    /**
     * Android系统7.0以及以上版本专用方法
     */
    private static void  showSystemToast(int flag,Context context,String msgTip,int len){
        // A null message shows nothing, not even the fallback toast.
        if (msgTip != null) {
            try {
                // The inflater comes from the application Context, the same Context the cached
                // toasts are built on.
                LayoutInflater li = (LayoutInflater) context.getApplicationContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
                switch (flag) {
                    case 0:// 弹出错误toast
                        // Each Toast is built once and kept in a static field. Later calls only
                        // swap its text and duration. Each is built on the application Context.
                        if (mErrorToast == null){
                            // As in the older-version path, the text spans the full screen width;
                            // this is set only once, when the cached view is first inflated.
                            LinearLayout.LayoutParams mTextParams = new LinearLayout.LayoutParams(calcScreenSize(context).widthPixels,LinearLayout.LayoutParams.WRAP_CONTENT);
                            View mErrorToastView = li.inflate(R.layout.public_toast, null);
                            TextView mTextView = (TextView)mErrorToastView.findViewById(R.id.toast_text);
                            mTextView.setLayoutParams(mTextParams);
                            mErrorToast = new Toast(context.getApplicationContext());
                            int contentHeight = context.getResources().getDimensionPixelSize(R.dimen.dp88);
                            mErrorToast.setGravity(Gravity.TOP, 0, contentHeight);
                            mErrorToast.setView(mErrorToastView);
                        }
                        // The text view is looked up again on each call because the cached view is
                        // reused and only its text changes.
                        TextView mErrorText = (TextView) mErrorToast.getView().findViewById(R.id.toast_text);
                        mErrorText.setText(msgTip);
                        mErrorToast.setDuration(len);
                        mErrorToast.show();
                        break;
                    case 1:// 弹出普通提示框
                        // Same lazy build-once pattern as the error toast, centred with no offset.
                        if (mToast == null)
                        {
                            View mToastView = li.inflate(R.layout.public_in_toast, null);
                            mToast = new Toast(context.getApplicationContext());
                            mToast.setGravity(Gravity.CENTER, 0, 0);
                            mToast.setView(mToastView);
                        }
                        TextView mText = (TextView) mToast.getView().findViewById(R.id.tip_msg);
                        mText.setText(msgTip);
                        mToast.setDuration(len);
                        mToast.show();
                        break;
                    case 2: //弹出倍速切换toast
                        // Same lazy build-once pattern, using the speed-switch layout.
                        if (multiToast == null){
                            View mToastView = li.inflate(R.layout.multi_speed_toast,null);
                            multiToast = new Toast(context.getApplicationContext());
                            multiToast.setGravity(Gravity.CENTER,0,0);
                            multiToast.setView(mToastView);
                        }
                        TextView text = (TextView) multiToast.getView().findViewById(R.id.tip_msg);
                        text.setText(msgTip);
                        multiToast.setDuration(len);
                        multiToast.show();
                        break;
                    // Any other flag shows nothing.
                    default:
                        break;

                }
            }catch(Exception e){

                // Any exception while inflating or showing falls back to a plain platform toast on
                // the caller's Context, without the custom layout or position.
                Toast.makeText(context, msgTip, len).show();
            }
        }
    }

}
