/*
 * Fills a ListView with child-course rows, each showing a title, an HTML description and an icon
 * fetched through ImageLoader. The constructor installs a scroll listener on that same ListView:
 * touch scrolling or flinging calls lock on the loader, and when scrolling goes idle loadImage
 * passes it the visible position range and calls unlock. getView gives each new row its position
 * as view id, and the load callback uses that id to find the row again and set its icon, so row
 * ids and positions have to stay aligned.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.ChildrenCourse;
import com.veldelin.simpleness.utils.ImageLoader;

import java.util.List;

public class CourseContent02ListAdapter extends BaseAdapter{

    LayoutInflater mInflater;
    List<ChildrenCourse> mChildrenCourse;
    ListView mCourseContent;
    ImageLoader imageLoader;

    public CourseContent02ListAdapter(Context context, List<ChildrenCourse> childrenCourse, ListView CourseContent)
    {
        mInflater = LayoutInflater.from(context);
        mChildrenCourse = childrenCourse;
        mCourseContent = CourseContent;

        CourseContent.setOnScrollListener(onScrollListener);
        imageLoader = new ImageLoader();
    }

    @Override
    public int getCount() {
        return mChildrenCourse.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = mInflater.inflate(R.layout.activity_course_detail_content_layout_lv_item02, null);

        // Row id equals position; OnImageLoad looks up this id in the ListView, so when no row
        // with that id is currently attached the lookup returns null and the drawable is not
        // applied.
        view.setId(position);

        TextView course_name_tv = (TextView)view.findViewById(R.id.course_name_tv);
        course_name_tv.setText(mChildrenCourse.get(position).getCourseTitle());

        TextView course_content_tv = (TextView)view.findViewById(R.id.course_content_tv);

        Log.i("getDescription", mChildrenCourse.get(position).getDescription());
        // The literal text "null" and the empty string both hide the description. Every call
        // inflates a fresh row, so this GONE state never carries over to another position.
        if (mChildrenCourse.get(position).getDescription().equals("null") ||
                mChildrenCourse.get(position).getDescription().equals(""))
        {
            course_content_tv.setVisibility(View.GONE);
        }else
        {
            course_content_tv.setText(Html.fromHtml(mChildrenCourse.get(position).getDescription()));
        }


        imageLoader.loadImage(position, mChildrenCourse.get(position).getPhotoUrl(), imageLoadListener);

        return view;
    }

    public void loadImage() {
        int start = mCourseContent.getFirstVisiblePosition();
        int end = mCourseContent.getLastVisiblePosition();

        // The last visible position is clamped to the final data index, e.g. with 10 items a last
        // visible position of 10 becomes 9 before it is passed to setLoadLimit.
        if (end >= getCount()) {
            end = getCount() - 1;
        }

        imageLoader.setLoadLimit(start, end);
        imageLoader.unlock();
    }

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    loadImage();
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    imageLoader.lock();
                    break;
                case SCROLL_STATE_FLING:
                    imageLoader.lock();
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    };


    ImageLoader.OnImageLoadListener imageLoadListener = new ImageLoader.OnImageLoadListener() {

        @Override
        public void OnImageLoad(Integer t, Drawable drawable) {
            View view = mCourseContent.findViewById(t);
            if (view != null)
            {
                ImageView iv = (ImageView) view.findViewById(R.id.course_icon_iv02);
                iv.setImageDrawable(drawable);
            }
        }
    };

}
