/*
 * Reads and writes a private "config" SharedPreferences file through one instance tied to the
 * application context. Both get and put pick the SharedPreferences method from the runtime class
 * of the value, so a key must be read with a default of the same type it was written with.
 */
package com.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具，值的类型由默认值（get）或传入的值（put）决定
 */
public class SpUtils {

    private static final String SP_NAME = "config";
    private static SpUtils instance;
    private SharedPreferences sp;
    private Context app;

    private SpUtils(Context context) {
        app = context.getApplicationContext();
        sp = app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SpUtils getInstance(Context context) {
        // a new application (a restarted process) reads its own preferences
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new SpUtils(context);
        }
        return instance;
    }

    /**
     * 读取数据，默认值为 null 时按字符串读取
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defValue) {
        Object value;
        // A stored value of another type makes SharedPreferences throw ClassCastException, e.g.
        // reading a key written as an Integer with the Long default 0L.
        if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            value = sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            value = sp.getFloat(key, (Float) defValue);
        } else {
            // Defaults of any other class are read as strings, so only String or null defaults
            // come back with the type the caller expects.
            value = sp.getString(key, defValue == null ? null : defValue.toString());
        }
        return (T) value;
    }

    /**
     * 保存数据
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Values of other classes are stored through toString, e.g. a Double 1.5 becomes the
            // string "1.5". A null value stores a null string, which SharedPreferences treats as
            // removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // following get already sees the value.
        editor.apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
