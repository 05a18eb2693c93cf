/*
 * Stand-in for Umeng share's ShareAction (Umeng's services and the platform SDKs are not rebuilt). share()
 * hands the page (title, description, address) or the picture to the platform's own app with an ACTION_SEND
 * intent, and tells the listener: onStart, then onResult once the app has it, or onError when the app is not
 * installed. open() shows the share board: a list of the display platforms, one tap shares to it.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private UMWeb web;
    private UMImage image;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = displayList[i].getShowWord();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPlatform(displayList[which]).share();
                    }
                })
                .show();
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (image != null && image.getBitmap() != null) {
            // The picture is written into the device's shared image store to get a URI to send,
            // which Umeng's own share does not do.
            String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image.getBitmap(), "share", null);
            if (uri == null) {
                if (listener != null) {
                    listener.onError(platform, new Throwable("图片保存失败"));
                }
                return;
            }
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        } else {
            StringBuilder text = new StringBuilder();
            if (web != null) {
                append(text, web.getTitle());
                append(text, web.getDescription());
                append(text, web.toUrl());
            } else if (image != null) {
                // A picture given only by URL goes out as that URL in plain text, whereas Umeng
                // fetches it and shares the picture itself.
                append(text, image.getUrl());
            }
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            if (web != null && web.getTitle() != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
            }
        }
        intent.setPackage(platform.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            if (listener != null) {
                listener.onError(platform, new Throwable("没有安装" + platform.getShowWord() + "客户端"));
            }
            return;
        }
        activity.startActivity(intent);
        if (listener != null) {
            // onResult comes as soon as the platform's app is opened, before anything is sent,
            // while Umeng reports it only once the platform confirms the share.
            listener.onResult(platform);
        }
    }

    private static void append(StringBuilder text, String part) {
        if (!TextUtils.isEmpty(part)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(part);
        }
    }
}
