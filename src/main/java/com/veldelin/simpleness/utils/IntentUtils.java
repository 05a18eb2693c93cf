/*
 * Opens the login screen by starting LoginActivity with a plain explicit intent from the given
 * context.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.content.Intent;

import com.veldelin.simpleness.activity.LoginActivity;

/**
 * 页面跳转工具类
 */
public class IntentUtils {

    /**
     * 跳转到登录页
     */
    public static void goToLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }
}
