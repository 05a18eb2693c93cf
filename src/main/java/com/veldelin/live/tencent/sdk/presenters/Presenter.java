/*
 * Abstract base whose onDestroy lets a presenter release listeners and resources.
 */
package com.veldelin.live.tencent.sdk.presenters;

/**
 * 功能：所有Presenter的基类
 */

public abstract class Presenter {
    public abstract void onDestroy();
}
