/*
 * Shows a mixed list of course recommendations and banners, held as Objects and split by type into
 * two helper lists that decide the row count and the empty-state placeholder. A CourseRecommend
 * row shows an image, a title and a price or "免费", and a Banner row shows only an image. A
 * "暂无相关课程" placeholder row appears when there is no data or when only banners are present. Every
 * getView call inflates a new view.
 */
package com.veldelin.simpleness.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CourseRecommendAdapter extends BaseAdapter {


    private AppContext appContext;
    private ArrayList<Object> courseRecommends;
    private ArrayList<CourseRecommendEntity.CourseRecommend> mCourseRecommend;
    private ArrayList<CourseRecommendEntity.Banner> mBanner;

    public CourseRecommendAdapter(AppContext appContext, ArrayList<Object> courseRecommends) {
        this.appContext = appContext;
        // The constructor copies the caller's items into a new list, while updateData keeps the
        // passed list itself.
        this.courseRecommends = new ArrayList<>();
        if (courseRecommends != null) {
            this.courseRecommends.addAll(courseRecommends);
        }
        // Items are split by type here, and updateData repeats this for the new list.
        mCourseRecommend = new ArrayList<>();
        mBanner = new ArrayList<>();
        for (int i = 0; i < this.courseRecommends.size(); i++) {
            if (this.courseRecommends.get(i) instanceof CourseRecommendEntity.CourseRecommend) {
                mCourseRecommend.add((CourseRecommendEntity.CourseRecommend) this.courseRecommends.get(i));
            } else if (this.courseRecommends.get(i) instanceof CourseRecommendEntity.Banner) {
                mBanner.add((CourseRecommendEntity.Banner) this.courseRecommends.get(i));
            }
        }
    }

    @Override
    public int getCount() {
        Log.e("hui", "getCount: ");
        // There are three cases. No items give 1, the placeholder only. Items with no
        // CourseRecommend give size + 1, which appends a placeholder after the banners. Otherwise
        // the count is size. Example: two banners give 3, with rows 0 and 1 as banners and row 2
        // as the placeholder.
        return courseRecommends.size() == 0 ? 1 : courseRecommends.size() > 0 && mCourseRecommend.size() == 0 ? courseRecommends.size() + 1 : courseRecommends.size();
    }

    @Override
    public Object getItem(int position) {
        // With no items this returns the boxed position instead of an entity.
        return courseRecommends.size() > 0 ? courseRecommends.get(position) : position;
    }

    public void updateData(ArrayList<Object> courseRecommends) {
        // A null argument is ignored, which leaves the current data in place with no refresh.
        if (courseRecommends != null) {
            this.courseRecommends = courseRecommends;
            mCourseRecommend.clear();
            mBanner.clear();
            for (Object item : courseRecommends) {
                if (item instanceof CourseRecommendEntity.CourseRecommend) {
                    mCourseRecommend.add((CourseRecommendEntity.CourseRecommend) item);
                } else if (item instanceof CourseRecommendEntity.Banner) {
                    mBanner.add((CourseRecommendEntity.Banner) item);
                }
            }
            notifyDataSetInvalidated();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // 没有数据，或只有横幅时的最后一行，显示空提示
        if (courseRecommends.size() == 0 || (position == getCount() - 1 && mCourseRecommend.size() == 0)) {
            view = View.inflate(appContext, R.layout.mask_layout, null);
            TextView msak_tv = (TextView) view.findViewById(R.id.mask_tv);
            msak_tv.setText("暂无相关课程");
        } else {

            // Any item that is not a Banner is cast to CourseRecommend below.
            if (courseRecommends.get(position) instanceof CourseRecommendEntity.Banner) {
                BannerHolder bannerHolder = new BannerHolder();
                view = LayoutInflater.from(appContext).inflate(R.layout.course_recommend_list_banner, null);
                bannerHolder.banner_img = (ImageView) view.findViewById(R.id.course_recommend_banner_img);
                view.setTag(bannerHolder);
                CourseRecommendEntity.Banner banner = (CourseRecommendEntity.Banner) courseRecommends.get(position);
                // With an empty photo URL no load starts, so the ImageView keeps the layout's own
                // image.
                if (!TextUtils.isEmpty(banner.getPhotoUrl())) {
                    Glide.with(appContext).load(banner.getPhotoUrl()).dontAnimate()
                            .placeholder(R.drawable.img_default_load_course)
                            .error(R.drawable.img_default_load_course)
                            .into(bannerHolder.banner_img);
                }
            } else {
                ViewHolder viewHolder;

                viewHolder = new ViewHolder();
                view = LayoutInflater.from(appContext).inflate(R.layout.course_recommend_list_item, null);
                viewHolder.recommend_img = (RoundedImageView) view.findViewById(R.id.recommend_img);
                viewHolder.recommend_title = (TextView) view.findViewById(R.id.recommend_title);
                viewHolder.recommend_price = (TextView) view.findViewById(R.id.recommend_price);

                CourseRecommendEntity.CourseRecommend courseRecommend = (CourseRecommendEntity.CourseRecommend) courseRecommends.get(position);
                if (!TextUtils.isEmpty(courseRecommend.getCoursePhotoUrl())) {
                    Glide.with(appContext).load(courseRecommend.getCoursePhotoUrl()).dontAnimate()
                            .placeholder(R.drawable.img_default_load_course)
                            .error(R.drawable.img_default_load_course)
                            .into(viewHolder.recommend_img);
                }
                // The title is only set when getTitle() is non-null, though the text shown comes
                // from getFullTitle().
                if (courseRecommend.getTitle() != null) {
                    viewHolder.recommend_title.setText(courseRecommend.getFullTitle());//标题
                }
                // Zero or negative prices show as free.
                if (courseRecommend.getPrice() <= 0.0) {
                    viewHolder.recommend_price.setText("免费");
                } else {
                    // The pattern gives two decimals and at least one integer digit: 12.5 becomes
                    // "¥ 12.50" and 0.5 becomes "¥ 0.50".
                    DecimalFormat df = new DecimalFormat("########0.00");
                    String price = df.format(courseRecommend.getPrice());
                    viewHolder.recommend_price.setText("¥ " + price);
                }
            }
        }
        return view;
    }

    static class ViewHolder {
        RoundedImageView recommend_img;
        TextView recommend_title;
        TextView recommend_price;
    }

    static class BannerHolder {
        ImageView banner_img;
    }
}
