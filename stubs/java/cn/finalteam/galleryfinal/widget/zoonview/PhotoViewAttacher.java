/*
 * Small replacement for GalleryFinal's PhotoViewAttacher: only the tap listener interfaces PhotoView uses.
 */
package cn.finalteam.galleryfinal.widget.zoonview;

import android.view.View;

public final class PhotoViewAttacher {

    private PhotoViewAttacher() {
    }

    /** A tap on the photo; x and y are fractions (0..1) of the photo's width and height. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /** A tap outside the photo, in view coordinates. */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
