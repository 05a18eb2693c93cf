/*
 * Loads row images for a list on a shared thread pool and hands each result to a listener on the
 * main thread. After lock(), queued tasks block on a private monitor until unlock() wakes them. A
 * woken task loads only if its row lies in the range set by setLoadLimit, but before the first
 * lock() every request loads. Drawables are cached per URL in a static soft-reference map shared
 * by all instances, so a cache hit skips the network and a reclaimed entry is fetched again.
 */
package com.veldelin.simpleness.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * 列表图片加载：滑动时 lock() 暂停加载，停下后 setLoadLimit() + unlock() 只加载可见的行。
 * 第一次滑动之前的请求全部加载。结果在主线程通过 OnImageLoadListener 回调。
 */
public class ImageLoader {

    /**
     * Shared by every ImageLoader instance and guarded by synchronizing on the map itself, since
     * HashMap is not thread-safe. Soft references let the VM drop images when memory runs low.
     */
    private static final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

    private final Object lock = new Object();
    private boolean allowLoad = true;
    /**
     * Stays true until the first lock(); while it is true, the row range is ignored.
     */
    private boolean firstLoad = true;
    /**
     * Inclusive row range. Both limits start at 0, so after a lock() with no setLoadLimit call
     * only row 0 passes.
     */
    private int startLoadLimit = 0;
    private int stopLoadLimit = 0;

    private Handler handler = new Handler(Looper.getMainLooper());

    public interface OnImageLoadListener {
        void OnImageLoad(Integer t, Drawable drawable);
    }

    /**
     * 只加载位置在 [start, end] 之间的图片
     */
    public void setLoadLimit(int start, int end) {
        // A reversed range is ignored and the previous limits stay; for example, (5, 2) changes
        // nothing.
        if (start > end) {
            return;
        }
        startLoadLimit = start;
        stopLoadLimit = end;
    }

    /**
     * 暂停加载
     */
    public void lock() {
        allowLoad = false;
        firstLoad = false;
    }

    /**
     * 恢复加载
     */
    public void unlock() {
        synchronized (lock) {
            allowLoad = true;
            lock.notifyAll();
        }
    }

    /**
     * 加载第 t 行的图片
     */
    public void loadImage(final Integer t, final String imageUrl, final OnImageLoadListener listener) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Waits once while loading is paused. unlock() sets allowLoad before notifyAll
                // under the same monitor, so a woken task sees it as true. An interrupt drops the
                // task.
                synchronized (lock) {
                    if (!allowLoad) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                // Example: after setLoadLimit(3, 8) and a lock, row 2 is skipped and row 5 loads.
                // A skipped row is not queued again by this class.
                if (allowLoad && (firstLoad || (t >= startLoadLimit && t <= stopLoadLimit))) {
                    loadImage(imageUrl, t, listener);
                }
            }
        });
    }

    private void loadImage(String imageUrl, final Integer t, final OnImageLoadListener listener) {
        Drawable drawable = null;
        // A null reference means the URL was never cached. A cleared reference yields null and
        // falls through to a fresh download.
        synchronized (imageCache) {
            SoftReference<Drawable> reference = imageCache.get(imageUrl);
            if (reference != null) {
                drawable = reference.get();
            }
        }
        if (drawable == null) {
            InputStream is = null;
            try {
                is = new URL(imageUrl).openStream();
                drawable = Drawable.createFromStream(is, "src");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // When the download fails or the data can't be decoded, nothing is cached and the
            // listener is not called.
            if (drawable == null) {
                return;
            }
            synchronized (imageCache) {
                imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
            }
        }
        final Drawable result = drawable;
        // Posted to the main looper so that the listener runs on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnImageLoad(t, result);
            }
        });
    }
}
