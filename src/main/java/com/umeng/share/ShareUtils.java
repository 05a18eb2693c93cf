/*
 * Wraps the Umeng ShareAction for three cases: a web link through the share board, the same link
 * sent straight to one platform, and a bitmap through the share board. Wherever a board is shown,
 * it is limited to WeChat, WeChat Moments and QQ. Each case attaches a ResultListener that toasts
 * errors and passes success to an optional caller listener. openCustomShareBoard only starts a
 * given activity with the share data as extras.
 */
package com.umeng.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.veldelin.simpleness.utils.ToastUtils;

/**
 * 友盟分享：分享面板、指定平台分享、图片分享
 */
public class ShareUtils {

    public interface OnShareResultListener {
        /**
         * Called only when the share reports a result; errors never reach it.
         */
        void onShareSuccess(SHARE_MEDIA platform);
    }

    /**
     * 打开分享面板，分享网页
     *
     * @param desc  描述
     * @param title 标题
     * @param url   网页地址
     * @param photo 缩略图地址
     */
    public static void openShareBoard(Activity activity, String desc, String title, String url, String photo) {
        // The user picks among the three platforms. No caller listener is passed, so the only
        // feedback is a toast on error.
        new ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                .withMedia(buildWeb(activity, desc, title, url, photo))
                .setCallback(new ResultListener(activity, null))
                .open();
    }

    /**
     * 打开带活动的分享页面（如 CustomShareActivity），由它选择平台后调用 openShare
     */
    public static void openCustomShareBoard(Activity activity, Class<?> shareActivity, String content, String title,
                                            String url, String imgURL, String activityImgUrl, int activityId) {
        // These extra keys must match the ones the target activity reads.
        Intent intent = new Intent(activity, shareActivity);
        intent.putExtra("content", content);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("imgURL", imgURL);
        intent.putExtra("activityImgUrl", activityImgUrl);
        intent.putExtra("activityId", activityId);
        activity.startActivity(intent);
    }

    /**
     * 分享网页到指定平台，成功时回调 listener
     */
    public static void openShare(Activity activity, SHARE_MEDIA platform, String content, String title, String url,
                                 String imgURL, OnShareResultListener listener) {
        // Skips the board and shares directly to the given platform.
        new ShareAction(activity)
                .setPlatform(platform)
                .withMedia(buildWeb(activity, content, title, url, imgURL))
                .setCallback(new ResultListener(activity, listener))
                .share();
    }

    /**
     * 打开分享面板，分享图片
     */
    public static void openShareImg(Activity activity, Bitmap bitmap) {
        new ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                .withMedia(new UMImage(activity, bitmap))
                .setCallback(new ResultListener(activity, null))
                .open();
    }

    /**
     * A thumbnail is attached only when photo is non-empty; a null or empty photo shares the link
     * without one.
     */
    private static UMWeb buildWeb(Activity activity, String desc, String title, String url, String photo) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(desc);
        if (!TextUtils.isEmpty(photo)) {
            web.setThumb(new UMImage(activity, photo));
        }
        return web;
    }

    /**
     * 分享结果提示
     */
    private static class ResultListener implements UMShareListener {
        private final Activity activity;
        private final OnShareResultListener listener;

        ResultListener(Activity activity, OnShareResultListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (listener != null) {
                listener.onShareSuccess(platform);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Failures show a short toast with the throwable's message, and the caller's listener
            // is not told.
            ToastUtils.makeText(activity, "分享失败：" + t.getMessage(), Toast.LENGTH_SHORT);
        }
    }
}
