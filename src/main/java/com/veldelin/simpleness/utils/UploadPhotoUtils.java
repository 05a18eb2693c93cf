/*
 * Starts either the camera or the gallery for one of three upload image kinds, chosen by request
 * code, then sends the chosen image to the system crop activity. The crop writes into the app's
 * external pictures directory. The state between these steps lives in static fields: temp holds
 * the camera output file and uploadPhotoPath the crop output, so both must stay set until the
 * results return. The request code is passed unchanged to startActivityForResult and to the
 * permission request. setImageSize separately limits a bitmap's sides by center cropping.
 */
package com.veldelin.simpleness.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;

/**
 * 网页中上传图片(头像、背景、分享卡片)：拍照或从相册选图，裁剪后由页面上传。
 * <p>
 * 请求码：5005/5008/5011 拍照，5006/5009/5012 相册，裁剪结果依次为 5007(头像)、5010、5013。
 */
public class UploadPhotoUtils {

    public static final String headFileName = "portrait.jpg";
    public static final String ableCircleFileName = "ableCircle.jpg";
    public static final String shareCardFileName = "shareCard.jpg";

    private static final String IMAGE_UNSPECIFIED = "image/*";

    /** 拍照的临时文件 */
    public static File temp;
    /** 裁剪后待上传的文件 */
    public static File uploadPhotoPath;
    public static FileUtils fileUtils;

    /**
     * 按请求码拍照或打开相册，结果回到 activity 的 onActivityResult
     */
    public static void uploadPhoto(int requestCode, Activity activity) {
        switch (requestCode) {
            case 5005:
            case 5008:
            case 5011:
                // From Android 6.0 the runtime camera permission is checked. If it is missing,
                // only a permission request is made, with the same request code, and the camera
                // starts only on a later call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
                    } else {
                        camera(requestCode, activity);
                    }
                } else {
                    // Below 6.0 there is no runtime permission, so CameraUtils.isCameraCanUse
                    // decides whether the camera is started.
                    if (CameraUtils.isCameraCanUse()) {
                        camera(requestCode, activity);
                    } else {
                        ToastUtils.makeTip(activity, "请打开相机权限", 1);
                    }
                }
                break;
            case 5006:
            case 5009:
            case 5012:
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                } else {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                }
                activity.startActivityForResult(intent, requestCode);
                break;
            default:
                break;
        }
    }

    private static void camera(int requestCode, Activity activity) {
        // The camera writes to temp.jpg at the external storage root, so storage must be mounted.
        // Every capture uses the same path and overwrites the last one.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
            activity.startActivityForResult(intent, requestCode);
        } else {
            ToastUtils.makeTip(activity, "请确认已经插入SD卡", 0);
        }
    }

    /**
     * 裁剪图片，结果写到 uploadPhotoPath。文件名随请求码而定，与页面写图时用的名字一致。
     */
    public static void cropImageUri(Activity activity, Uri uri, int requestCode) {
        String fileName;
        // Any code other than 5007 or 5013, such as 5010, falls through to the share card file
        // name.
        if (requestCode == 5007) {
            fileName = headFileName;
        } else if (requestCode == 5013) {
            fileName = ableCircleFileName;
        } else {
            fileName = shareCardFileName;
        }
        // Each kind has a fixed file name, so a new crop of the same kind replaces the earlier
        // file.
        uploadPhotoPath = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + fileName);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(uploadPhotoPath));
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        // 头像裁成正方形
        if (requestCode == 5007) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 宽或高超过 size 时截取中间部分，使其不超过 size
     */
    public static Bitmap setImageSize(Bitmap cropImage, int size) {
        // The comparisons are strict: a side equal to size is neither over nor under. So 600x500
        // with size 500 matches no branch and is returned unchanged. extractThumbnail scales and
        // center-crops to the target size.
        if (cropImage.getWidth() > size && cropImage.getHeight() > size) {
            cropImage = ThumbnailUtils.extractThumbnail(cropImage, size, size);
        } else if (cropImage.getWidth() > size && cropImage.getHeight() < size) {
            cropImage = ThumbnailUtils.extractThumbnail(cropImage, size, cropImage.getHeight());
        } else if (cropImage.getWidth() < size && cropImage.getHeight() > size) {
            cropImage = ThumbnailUtils.extractThumbnail(cropImage, cropImage.getWidth(), size);
        }
        return cropImage;
    }
}
