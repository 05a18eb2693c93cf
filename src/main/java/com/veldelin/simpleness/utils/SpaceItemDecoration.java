/*
 * Adds a fixed gap, in pixels, above every RecyclerView item except the one at adapter position 0.
 */
package com.veldelin.simpleness.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 条目之间的间距
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 第一条之上不留空
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = space;
        }
    }
}
