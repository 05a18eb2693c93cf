/*
 * Small replacement for GalleryFinal (photo picker): openGalleryMuti lets the user pick up to the configured
 * number of pictures with the system's picker, openCamera takes one with the system's camera; the photos are
 * copied to the app's cache and handed back as PhotoInfo through the callback on the main thread. A cancelled
 * pick reports nothing, as in GalleryFinal.
 */
package cn.finalteam.galleryfinal;

import android.content.Intent;

import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    private static CoreConfig sCoreConfig;
    private static int sRequestCode;
    private static OnHanlderResultCallback sCallback;

    public static void init(CoreConfig coreConfig) {
        sCoreConfig = coreConfig;
    }

    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        open(requestCode, config, callback, false);
    }

    public static void openCamera(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        open(requestCode, config, callback, true);
    }

    private static void open(int requestCode, FunctionConfig config, OnHanlderResultCallback callback,
                             boolean camera) {
        if (sCoreConfig == null) {
            if (callback != null) {
                callback.onHanlderFailure(requestCode, "请重新初始化GalleryFinal");
            }
            return;
        }
        sRequestCode = requestCode;
        sCallback = callback;
        Intent intent = new Intent(sCoreConfig.getContext(), PhotoSelectActivity.class);
        intent.putExtra(PhotoSelectActivity.EXTRA_CAMERA, camera);
        intent.putExtra(PhotoSelectActivity.EXTRA_MAX, config != null ? config.getMaxSize() : 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sCoreConfig.getContext().startActivity(intent);
    }

    static PauseOnScrollListener getPauseOnScrollListener() {
        return sCoreConfig != null ? sCoreConfig.getPauseOnScrollListener() : null;
    }

    static void success(List<PhotoInfo> photos) {
        if (sCallback != null) {
            sCallback.onHanlderSuccess(sRequestCode, photos);
        }
    }

    static void failure(String message) {
        if (sCallback != null) {
            sCallback.onHanlderFailure(sRequestCode, message);
        }
    }
}
