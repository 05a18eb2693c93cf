/*
 * Share panel that reads text, title, link, image and an activity id from the intent and loads an
 * activity picture with Glide. The WeChat, WeChat Moments and QQ buttons open the Umeng share for
 * that platform, and a successful share reports a "share_success" statistic with the activity id.
 * Results from the share apps reach Umeng through onActivityResult. Cancel or a tap outside the
 * panel clears the dim background and closes.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.veldelin.cus.zcjy01.R;
import com.bumptech.glide.Glide;
import com.umeng.share.ShareUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享
 */
public class CustomShareActivity extends BaseActivity implements View.OnClickListener {
    private String shareContent, title;
    private String url;
    private String imgURL;
    /**
     * Defaults to 0 when the intent lacks it; only sent with the success statistic.
     */
    private int activityId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.layout_customshare, false, false);
        // The content view is transparent so the screen underneath shows through; the dim comes
        // from otherArea.
        baseContentView.setBackgroundResource(R.color.transparent);
        // onEnterAnimationComplete exists only from Lollipop on, so older versions get the dim
        // background at once instead of after the enter animation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.otherArea).setBackgroundResource(R.color.android_l_status_tran);
        }
        findViewById(R.id.share_custom_wechat).setOnClickListener(this);
        findViewById(R.id.share_custom_wechat_circle).setOnClickListener(this);
        findViewById(R.id.share_custom_qq).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.otherArea).setOnClickListener(this);
        Intent intent = getIntent();
        shareContent = intent.getStringExtra("content");
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        imgURL = intent.getStringExtra("imgURL");
        activityId = intent.getIntExtra("activityId", 0);
        String activityImgUrl = intent.getStringExtra("activityImgUrl");
        ImageView activityImageView = (ImageView) findViewById(R.id.activityImageView);
        // The same default image is used as placeholder and error image, so a slow or failed load
        // still shows a picture.
        Glide.with(appContext).load(activityImgUrl)
                .dontAnimate()
                .placeholder(R.drawable.share_activity_default_img)
                .error(R.drawable.share_activity_default_img)
                .into(activityImageView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Umeng needs this result to finish the share and call the success listener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        findViewById(R.id.otherArea).setBackgroundResource(R.color.android_l_status_tran);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_custom_wechat:
            case R.id.share_custom_wechat_circle:
            case R.id.share_custom_qq:
                // WeChat is the default and is replaced only for the Moments and QQ buttons.
                SHARE_MEDIA shareMedia = SHARE_MEDIA.WEIXIN;
                if (v.getId() == R.id.share_custom_wechat_circle) {
                    shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                } else if (v.getId() == R.id.share_custom_qq) {
                    shareMedia = SHARE_MEDIA.QQ;
                }
                ShareUtils.openShare(this, shareMedia, shareContent, title, url, imgURL, new ShareUtils.OnShareResultListener() {
                    @Override
                    public void onShareSuccess(SHARE_MEDIA platform) {
                        // Only success is reported; failure and cancel are not handled here.
                        appContext.shareActivityStatistic("share_success", activityId);
                    }
                });
                break;
            case R.id.cancel:
            case R.id.otherArea:
                // The dim is removed before finish so it is not shown while the screen closes.
                findViewById(R.id.otherArea).setBackgroundResource(R.color.transparent);
                finish();
                break;
        }
    }
}
