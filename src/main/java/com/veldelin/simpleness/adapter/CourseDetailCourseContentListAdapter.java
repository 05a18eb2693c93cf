/*
 * Renders a course's table of contents in a ListView in one of three modes: a single placeholder
 * row when the list is empty, live-class rows when the course is live, and otherwise courseware
 * rows mixed with header rows (lessonType -1, chapterType 1 for a chapter and 2 for a section).
 * The constructor copies the course's content list and reads the live and member-course flags
 * once; updateData replaces only the list and the viewing-permission flag. Courseware and header
 * rows are inflated anew on every call, and viewUpDownSpacing then pads a row according to its
 * neighbours, so how a row looks depends on list order.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailCourseContentListAdapter extends BaseAdapter {

	private Context context;
	private AppContext appContext;
	private List<CourseContent> courseContents;
	/**
	 * Both are read from CourseInfo in the constructor and not changed by updateData; isLive sends
	 * every row to the live layout.
	 */
	private boolean isLive;
	private boolean isMemberCourse;
	/**
	 * Set by the constructor and updateData; getView offers the full-audition label only while
	 * this is false.
	 */
	private boolean coursePermission;//是否有权限观看课程资料
	
	/**
	 * Copies the content list into a new ArrayList, so adding or removing entries in the
	 * CourseInfo's list afterwards does not change the rows shown here.
	 */
	public CourseDetailCourseContentListAdapter(Context context,AppContext appContext,CourseInfo courseInfo,boolean coursePermission) {
		
		this.context = context;
		this.appContext = appContext;
		courseContents = new ArrayList<>();
		courseContents.addAll(courseInfo.getCourseContentLists());
		isLive = courseInfo.isLive();
		isMemberCourse = courseInfo.isMemberCourse();
		this.coursePermission = coursePermission;
	}

	/**
	 * Keeps the caller's list by reference and does not call notifyDataSetChanged, so the caller
	 * has to do that for the ListView to redraw.
	 */
	public void updateData(List<CourseContent> objects,boolean coursePermission){
		courseContents = objects;
		this.coursePermission = coursePermission;
	}
	
	/**
	 * An empty list still reports one row, which getView fills with the no-data placeholder.
	 */
	@Override
	public int getCount() {
		return courseContents.size() == 0 ? 1 : courseContents.size();
	}

	/**
	 * The placeholder row has no backing item, so for an empty list the position itself is
	 * returned as a boxed Integer.
	 */
	@Override
	public Object getItem(int position) {
		return courseContents.size() > 0 ? courseContents.get(position) : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Empty-list, courseware and header rows ignore convertView and inflate a new layout each
	 * time, which lets the courseware branch only switch things on or off for the current row
	 * without first resetting them.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder_CourseContent viewHolder_courseContent;
		ViewHolder_Chapter viewHolder_chapter;
		ViewHolder_Section viewHolder_section;
		ViewHolder_LiveContent viewHolder_LiveContent;
		View layout_courseContent;
		View layout_chapter;
		View layout_section;
		int timesLeft;
		
		//空内容页
		if (courseContents.size() == 0) {
            // Placeholder for the single row getCount reports when the list is empty; a new mask
            // layout is inflated on every call.
            convertView = View.inflate(context, R.layout.mask_layout, null);
            ((TextView) convertView.findViewById(R.id.mask_tv)).setText("暂无数据");
        }
		//直播内容
		else if (isLive) {
			
			// Only live rows reuse convertView, and only when its tag is a ViewHolder_LiveContent.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder_LiveContent)) {
				viewHolder_LiveContent = new ViewHolder_LiveContent();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_live_coursedetail_coursecontent, parent, false);
				viewHolder_LiveContent.img_on_live = (ImageView) convertView.findViewById(R.id.img_on_live);
				viewHolder_LiveContent.textView_course_status = (TextView) convertView.findViewById(R.id.textView_course_status);
				viewHolder_LiveContent.textView_courseContentTitle = (TextView) convertView.findViewById(R.id.textView_courseContentTitle);
				viewHolder_LiveContent.textView_classTimes = (TextView) convertView.findViewById(R.id.textView_classTimes);
				viewHolder_LiveContent.textView_livetime = (TextView) convertView.findViewById(R.id.textView_livetime);
				convertView.setTag(viewHolder_LiveContent);
			} else {
				viewHolder_LiveContent = (ViewHolder_LiveContent) convertView.getTag();
			}
            // Class number and title are joined with a dot, e.g. class number 3 and title Intro
            // give "3.Intro".
            viewHolder_LiveContent.textView_courseContentTitle.setText(courseContents.get(position).getClassNum() + "." + courseContents.get(position).getContentTitle());
            viewHolder_LiveContent.textView_livetime.setText(courseContents.get(position).getClassTime());
            viewHolder_LiveContent.textView_classTimes.setText(courseContents.get(position).getClassTimes() + "课时");
            // States intoClass and broadcast both count as live now: the live icon is shown and
            // the status text turns red.
            if (courseContents.get(position).getState().equals("intoClass") || courseContents.get(position).getState().equals("broadcast")) {
    			//进入教室
            	viewHolder_LiveContent.img_on_live.setVisibility(View.VISIBLE);
            	viewHolder_LiveContent.textView_course_status.setText("正在直播");
            	viewHolder_LiveContent.textView_course_status.setTextColor(ApiUtils.getColor(context, R.color.live_status_red));
    		} else {
    			// Every non-live state hides the icon and sets the colour back to gray, needed
    			// because this holder may come from a reused row that was live.
    			viewHolder_LiveContent.img_on_live.setVisibility(View.GONE);
    			viewHolder_LiveContent.textView_course_status.setTextColor(ApiUtils.getColor(context, R.color.dark_gray));
    			
    			// over, watchVideo and videoDetail all map to the ended text, toBegin to upcoming
    			// and hide to registered; any other state sets no status text.
    			if (courseContents.get(position).getState().equals("over") || 
                		courseContents.get(position).getState().equals("watchVideo") ||
                		courseContents.get(position).getState().equals("videoDetail")) {
                	viewHolder_LiveContent.textView_course_status.setText("直播已结束");
                } else if (courseContents.get(position).getState().equals("toBegin")) {
                	viewHolder_LiveContent.textView_course_status.setText("即将直播");
                } else if (courseContents.get(position).getState().equals("hide")) {
                	viewHolder_LiveContent.textView_course_status.setText("已报名");
                }
    		}
        }
        //课件内容
        else {
        	//lessonType=-1代表章节
            if (courseContents.get(position).getLessonType() != -1) {
            	
                viewHolder_courseContent = new ViewHolder_CourseContent();
                layout_courseContent = LayoutInflater.from(context).inflate(R.layout.layout_item_coursedetail_coursecontent, parent, false);

                viewHolder_courseContent.imageView_courseContentType = (ImageView) layout_courseContent.findViewById(R.id.imageView_courseContentType);
                viewHolder_courseContent.textView_courseContentRemainingTimes = (TextView) layout_courseContent.findViewById(R.id.textView_courseContentRemainingTimes);
                viewHolder_courseContent.textView_courseContentTitle = (TextView) layout_courseContent.findViewById(R.id.textView_courseContentTitle);
                viewHolder_courseContent.textView_textView_courseContentProgress = (TextView) layout_courseContent.findViewById(R.id.textView_textView_courseContentProgress);
                viewHolder_courseContent.txt_audition = (TextView) layout_courseContent.findViewById(R.id.txt_audition);
                viewHolder_courseContent.on_line = layout_courseContent.findViewById(R.id.on_line);
                viewHolder_courseContent.off_line = layout_courseContent.findViewById(R.id.off_line);
                layout_courseContent.setTag(viewHolder_courseContent);
                convertView = layout_courseContent;

                // Only the icon, the title colour and the progress visibility vary by lessonType;
                // types outside 1 to 9 keep what the layout defines.
                switch (courseContents.get(position).getLessonType()) {

                    //直播类型
                    case 1:
                        // Type 1 shows progress, then falls through into case 5 for the video
                        // icon, so types 1 and 5 share the icon and only type 1 shows progress.
                        viewHolder_courseContent.textView_textView_courseContentProgress.setVisibility(View.VISIBLE); //有进度条
                    case 5:
                        viewHolder_courseContent.imageView_courseContentType.setImageResource(R.drawable.classdetails_video); //视频类的图片
                        break;
                    //普通课件
                    case 2:
                        //课件类型是swf
                        if (TextUtils.equals(courseContents.get(position).getContentType(), "swf")){
                            // swf courseware gets a gray title and its own icon; any other content
                            // type, including null, gets the pdf icon.
                            viewHolder_courseContent.textView_courseContentTitle.setTextColor(ApiUtils.getColor(context, R.color.gray_d2d2d2));
                            viewHolder_courseContent.imageView_courseContentType.setImageResource(R.drawable.classdetails_swf);
                        }else {
                            viewHolder_courseContent.imageView_courseContentType.setImageResource(R.drawable.classdetails_pdf);
                        }
                        break;
                    //音频
                    case 3:
                        viewHolder_courseContent.textView_textView_courseContentProgress.setVisibility(View.VISIBLE); //有进度条
                        viewHolder_courseContent.imageView_courseContentType.setImageResource(R.drawable.classdetails_voice); //音频的图片
                        break;
                    //播客
                    case 4:
                        viewHolder_courseContent.textView_courseContentTitle.setTextColor(ApiUtils.getColor(context, R.color.gray_d2d2d2));
                        viewHolder_courseContent.imageView_courseContentType.setImageResource(R.drawable.classdetails_video); //视频类的图片
                        break;
                    //自测
                    case 6:
                    //考试
                    case 7:
                        viewHolder_courseContent.imageView_courseContentType.setImageResource(R.drawable.classdetails_exercise); //自测的图片
                        break;
                    //作业
                    case 8:
                        viewHolder_courseContent.imageView_courseContentType.setImageResource(R.drawable.classdetails_exercise); //作业的图片
                        viewHolder_courseContent.textView_textView_courseContentProgress.setVisibility(View.VISIBLE); //有进度条
                        break;
                    //自由活动
                    case 9:
                        viewHolder_courseContent.imageView_courseContentType.setImageResource(R.drawable.classdetails_freedomactivity); //自由活动的图片
                        break;
                }

                viewHolder_courseContent.textView_courseContentTitle.setText(courseContents.get(position).getContentTitle());

                // The progress text is set for every courseware row, but the switch above makes it
                // visible only for types 1, 3 and 8.
                viewHolder_courseContent.textView_textView_courseContentProgress.setText("进度：" + courseContents.get(position).getStudyProgress() + "%");

                timesLeft = courseContents.get(position).getTimesLeft();

                //课件内容是作业
                if (8 == courseContents.get(position).getLessonType()) {
                    // Homework allows one answer until progress is exactly 100, then zero; the
                    // stored timesLeft is not used for this type.
                    if (courseContents.get(position).getStudyProgress() == 100) {
                        viewHolder_courseContent.textView_courseContentRemainingTimes.setText("可答：0次");
                    }else {
                        viewHolder_courseContent.textView_courseContentRemainingTimes.setText("可答：1次");
                    }
                    //课件内容是考试，显示无限次数
                }else if (7 == courseContents.get(position).getLessonType()) {
                    viewHolder_courseContent.textView_courseContentRemainingTimes.setText("可答：无限次");
                }else {
                	// For a member course viewed by a logged-in member, the count is forced to -1,
                	// which the next line shows as unlimited; otherwise, e.g. timesLeft 3 gives
                	// "可看：3次".
                	if (isMemberCourse && appContext.isLogin() && appContext.userInfo.isMember) {
                		timesLeft = -1;
					} 
                    viewHolder_courseContent.textView_courseContentRemainingTimes.setText("可看：" + (timesLeft == -1 ? "无限" : timesLeft) + "次");
                }
                
                // Full audition is offered only to users without course permission. A user with
                // permission, or a row whose code is not 1, goes on to the isNowAudition check,
                // and the label is hidden when neither applies.
                if(courseContents.get(position).getAuditionCode()==1&&!coursePermission){
                	//有完整试听权限
                	viewHolder_courseContent.txt_audition.setText("完整试听");
                	viewHolder_courseContent.txt_audition.setVisibility(View.VISIBLE);
                }else if(courseContents.get(position).isNowAudition()){
                	//有按钮试听的权限
                	viewHolder_courseContent.txt_audition.setText("立即试听");
                	viewHolder_courseContent.txt_audition.setVisibility(View.VISIBLE);
                }else{
                	viewHolder_courseContent.txt_audition.setVisibility(View.GONE);
                }
                //设置竖线
                if (position == 0 || courseContents.get(position - 1).getLessonType() == -1) {
                    // position 0 is tested first, so get(position - 1) is never called with -1.
                    // The upper line is hidden for the first row or a row under a header, and
                    // otherwise keeps the fresh layout's state.
                    viewHolder_courseContent.on_line.setVisibility(View.INVISIBLE);
                }
                // Same rule for the lower line: the last row, or a row followed by a header, hides
                // it; the size check comes first so get(position + 1) stays in range.
                if (position == courseContents.size() - 1 || courseContents.get(position + 1).getLessonType() == -1) {
                    viewHolder_courseContent.off_line.setVisibility(View.INVISIBLE);
                }
                //设置间隔
                viewUpDownSpacing(convertView, position);
            }
            else {
            	// Header rows: chapterType 1 builds a chapter layout and 2 a section layout; only
            	// sections are passed to viewUpDownSpacing.
            	switch (courseContents.get(position).getChapterType()) {
				case 1:   
	            	viewHolder_chapter = new ViewHolder_Chapter();
	                
	                layout_chapter = LayoutInflater.from(context).inflate(R.layout.layout_item_coursedetail_coursecontent_chapter, parent, false);
	                viewHolder_chapter.chapter_line = layout_chapter.findViewById(R.id.chapter_line);
	                viewHolder_chapter.textView_chapterTitle = (TextView) layout_chapter.findViewById(R.id.textView_chapterTitle);
	                layout_chapter.setTag(viewHolder_chapter);
	                convertView = layout_chapter;
	                
	                // The chapter divider is removed for the row at position 0 and shown for every
	                // later chapter.
	                if(position == 0){
	                	viewHolder_chapter.chapter_line.setVisibility(View.GONE);
	                }else{
	                	viewHolder_chapter.chapter_line.setVisibility(View.VISIBLE);
	                }
	                viewHolder_chapter.textView_chapterTitle.setText(courseContents.get(position).getContentTitle());
	                break;
				case 2:			
					viewHolder_section = new ViewHolder_Section();
	                layout_section = LayoutInflater.from(context).inflate(R.layout.layout_item_coursedetail_coursecontent_section, parent, false);
	                viewHolder_section.textView_sectionTitle = (TextView) layout_section.findViewById(R.id.textView_sectionTitle);
	                layout_section.setTag(viewHolder_section);
	                convertView = layout_section;
	                viewHolder_section.textView_sectionTitle.setText(courseContents.get(position).getContentTitle());
	                //设置间隔
	                viewUpDownSpacing(convertView, position);
	                break;
				default:
					break;
				}
            }
        }
		return convertView;
	}

	/**
     * 课件间隔
     */
	private void viewUpDownSpacing(View convertView, int position) {
    	
    	// top keeps the top padding chosen in the first half because setPadding replaces all four
    	// sides at once; the bottom-padding calls below pass it again so the top gap is not lost.
    	// Side padding is 0 for courseware rows and dp30 for header rows.
    	int top = 0;
        //第一个没有上间隔，其余按上一项设置
        if (position != 0) {
            //当前是课件
            if (courseContents.get(position).getLessonType() != -1) {
            	//上一个是章节
            	if (courseContents.get(position - 1).getLessonType() == -1) {
            		// Courseware directly below a header gets a dp40 top gap; courseware below
            		// another courseware row keeps its layout's own padding here.
            		top = context.getResources().getDimensionPixelSize(R.dimen.dp40);
            		convertView.setPadding(0, top, 0, 0);
            	}
            } else {

                //当前是章节
                if (courseContents.get(position - 1).getChapterType() == 1) {
                	// For a header row the top gap follows the previous row's chapterType: dp40
                	// after a chapter, dp20 after a section.
                	top = context.getResources().getDimensionPixelSize(R.dimen.dp40);
            		convertView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp30), top, context.getResources().getDimensionPixelSize(R.dimen.dp30), 0);
        		} else if (courseContents.get(position - 1).getChapterType() == 2){
        			top = context.getResources().getDimensionPixelSize(R.dimen.dp20);
        			convertView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp30), top, context.getResources().getDimensionPixelSize(R.dimen.dp30), 0);
        		}
            }
        }
        
        //不是最后一个时，按下一项设置下间隔
        if (position != (courseContents.size() - 1)) {
        	//当前是课件
        	if (courseContents.get(position).getLessonType() != -1) {
        		//下一个是章节
                if (courseContents.get(position + 1).getLessonType() == -1) {
                	// Worked case: courseware at position 2, after a section and before a chapter,
                	// gets top = dp40 from the first half and ends with padding (0, dp40, 0,
                	// dp40).
                	if (top != 0) {
                		convertView.setPadding(0, top, 0, context.getResources().getDimensionPixelSize(R.dimen.dp40));
					} else {
						convertView.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.dp40));
					}
            	}
            } else {

                //当前是章节
                if (courseContents.get(position + 1).getChapterType() == 1) {
                	// A header followed by a chapter gets a dp40 bottom gap and one followed by a
                	// section dp20, with dp30 on both sides either way.
                	if (top != 0) {
                		convertView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp30), top, context.getResources().getDimensionPixelSize(R.dimen.dp30), context.getResources().getDimensionPixelSize(R.dimen.dp40));
					} else {
						convertView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp30), 0, context.getResources().getDimensionPixelSize(R.dimen.dp30), context.getResources().getDimensionPixelSize(R.dimen.dp40));
					}
            		
        		} else if (courseContents.get(position + 1).getChapterType() == 2){
        			if (top != 0) {
        				convertView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp30), top, context.getResources().getDimensionPixelSize(R.dimen.dp30), context.getResources().getDimensionPixelSize(R.dimen.dp20));
					} else {
						convertView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp30), 0, context.getResources().getDimensionPixelSize(R.dimen.dp30), context.getResources().getDimensionPixelSize(R.dimen.dp20));
					}
        		}
            }
        } else {
        	//最后一个是小节，加下间隔
        	if (courseContents.get(position).getChapterType() == 2) {
				// The last row gets a dp40 bottom gap only when its chapterType is 2; a last
				// courseware row gets no extra bottom padding.
				if (top != 0) {
    				convertView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp30), top, context.getResources().getDimensionPixelSize(R.dimen.dp30), context.getResources().getDimensionPixelSize(R.dimen.dp40));
				} else {
					convertView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp30), 0, context.getResources().getDimensionPixelSize(R.dimen.dp30), context.getResources().getDimensionPixelSize(R.dimen.dp40));
				}
        		
			}
        }
        
	}
    /**
     * 章节
     *
     */
    private class ViewHolder_Chapter{

        TextView textView_chapterTitle;//标题
        /**
         * Set gone for the chapter row at position 0 and visible for every other chapter row.
         */
        View chapter_line;
        
    }
    
    /**
     * 小节
     *
     */
    private class ViewHolder_Section{
    	
    	TextView textView_sectionTitle;//标题
    	
    }
    
    /**
     * 课件
     */
    private class ViewHolder_CourseContent {

        ImageView imageView_courseContentType;//课件类型
        TextView textView_courseContentTitle;//课件标题
        TextView textView_courseContentRemainingTimes;//次数
        TextView textView_textView_courseContentProgress;//进度
        TextView txt_audition;//试听
        /**
         * Hidden by getView when the row is first or last in the list or borders a header row.
         */
        View on_line;
        View off_line;
    }

    /**
     * 直播
     *
     */
    private class ViewHolder_LiveContent{

        ImageView img_on_live;//图标
        
        TextView textView_course_status;//状态
        TextView textView_courseContentTitle;//标题
        
        TextView textView_classTimes;//课时
        TextView textView_livetime;//时间
        
    }
}
