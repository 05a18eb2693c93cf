/*
 * Shows one image full screen in a zoomable PhotoView, loaded through Glide with the same drawable
 * as both placeholder and error image. A non-empty "file" extra is loaded as a local file;
 * otherwise the "url" extra is used. Tapping the photo or the area around it closes the screen
 * through onBackPressed.
 */
package com.im.ui;

import android.os.Bundle;
import android.view.View;

import cn.finalteam.galleryfinal.widget.zoonview.PhotoView;
import cn.finalteam.galleryfinal.widget.zoonview.PhotoViewAttacher;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.bumptech.glide.Glide;

import java.io.File;

public class PicActivity extends BaseActivity {
    private PhotoView mIv;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_pic, false, false);
        mIv = (PhotoView) findViewById(R.id.pic_iv);
        view = findViewById(R.id.pic_view);
        mIv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float v) {
                onBackPressed();
            }
        });

        mIv.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                onBackPressed();
            }
        });
        String url = getIntent().getStringExtra("url");
        String file = getIntent().getStringExtra("file");
        try {
            if (file == null || "".equals(file)) {
                Glide.with(appContext).load(url).error(R.drawable.default_load_school_ico).placeholder(R.drawable.default_load_school_ico).into(mIv);
            }else {
                Glide.with(appContext).load(new File(file)).error(R.drawable.default_load_school_ico).placeholder(R.drawable.default_load_school_ico).into(mIv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Turning off the transition makes the viewer close at once, without the default exit
        // animation.
        overridePendingTransition(0,0);
    }

}
