/*
 * Tests whether the camera can be used by opening the default camera and writing its own
 * parameters back to it. Any exception counts as unusable.
 */
package com.veldelin.simpleness.utils;

import android.hardware.Camera;

/**
 * 相机工具类
 */
@SuppressWarnings("deprecation")
public class CameraUtils {

    /**
     * 通过实际打开相机判断相机能否使用(6.0以下没有运行时权限，被禁止时打开会失败)
     */
    public static boolean isCameraCanUse() {
        boolean canUse = true;
        Camera camera = null;
        try {
            camera = Camera.open();
            // 部分机型打开不报错，设置参数时才失败
            camera.setParameters(camera.getParameters());
        } catch (Exception e) {
            canUse = false;
        }
        // Runs on both paths, because setParameters can throw after open succeeded and would
        // otherwise leave the camera held.
        if (camera != null) {
            camera.release();
        }
        return canUse;
    }
}
