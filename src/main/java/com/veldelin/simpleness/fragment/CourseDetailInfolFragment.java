/*
 * Builds the course-detail page that sits inside an outer multi-page scroller and fills it from
 * CourseDetailContext.courseInfo. onCreateView inflates the scroll view once or detaches the
 * existing one, then calls initUI to fill the title, price, type badge, organisation, teacher rows
 * and tag buttons, then requestData. Only non-live "faceteach" courses fetch comments, on a pool
 * thread, and the outcome is posted to the handler as message 4, 18 or 5. Every other course posts
 * message 19 after a 200 ms delay. handleCommnetSuccessUI later reads the public commentEntity and
 * totalComment fields, shows either the comment list or the empty prompt, and also ends by posting
 * 19.
 */
package com.veldelin.simpleness.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.AllCommentActivity;
import com.veldelin.simpleness.activity.SearchResultActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.adapter.CommentListAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseCommentEntity;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.utils.WebFragmentUtils;
import com.bumptech.glide.Glide;
import com.culiu.mhvp.core.InnerScrollView;
import com.culiu.mhvp.core.InnerScroller;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailInfolFragment extends BaseMagicFragment {
	private InnerScrollView mScrollView;
	private View content;
	private TextView textView_title, textView_period, textView_courseType,
			textView_price, textView_currentPrice, textView_briefing, orgName;
	private RelativeLayout layout_briefing, layout_org, layout_overinfo,
			layout_teacher, layout_courseTag;
	private LinearLayout  gridLayout_courseTag_bottom, layout_teachers,
			gridLayout_courseTag, layout_courseType;
	private ImageView orgLogo;
	/**
	 * Starts as "allpackage" and is overwritten in initUI only for course, normal, live and
	 * faceteach types. It chooses the "课时" or "课程" suffix and is sent as the "courseType" extra to
	 * tag searches.
	 */
	private String courseType = "allpackage";
	private TextView txt_goto_comment;
	private ImageView goto_comment;
	/**
	 * Replaced by the list inside commentEntity whenever handleCommnetSuccessUI runs with a
	 * non-null entity.
	 */
	public ArrayList<FirstLayerComment> firstLayerComments = new ArrayList<FirstLayerComment>();
	private RecyclerView list_comment;
	private CommentListAdapter commentAdapter;
	private AppContext appContext;
	private TextView comment_txt, comment_count, detail_vip_sign;
	private LinearLayout goto_comment_layout;
	private TextView tag1, tag2, tag3, tag4, tag5, tag6;
	/**
	 * Holds tag1 to tag6 in order, so tag i of the course fills the view at index i.
	 */
	private List<TextView> tags;

	/**
	 * Nothing in this class assigns it; handleCommnetSuccessUI reads it, and the all-comments
	 * click passes it on as "comment_list".
	 */
	public CourseCommentEntity commentEntity;
	/**
	 * Written to the count label only when greater than zero; otherwise the label keeps its
	 * earlier text.
	 */
	public int totalComment = 0;

	private LinearLayout comment_all_layout;

	private View line_org, line_briefing, line_teacher, line_courseTag;

	private RelativeLayout comment_layout;

	@Override
	public InnerScroller getInnerScroller() {
		return mScrollView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Keeps the application object for getCourseComment calls and as the context for the VIP
		// page intent.
		appContext = (AppContext) CourseDetailContext.getApplication();
		// A view that survived a previous onCreateView is detached from its old parent so it can
		// be returned again. A retained view with no parent fails this test and is inflated anew.
		// Either way initUI and requestData run below, so the content is refilled each time.
		if (mScrollView != null && mScrollView.getParent() != null) {
			((ViewGroup) mScrollView.getParent()).removeView(mScrollView);
		} else {
			mScrollView = (InnerScrollView) inflater.inflate(
					R.layout.fragment_scrollview, container, false);
			content = inflater.inflate(
					R.layout.layout_fragment_coursedetailinfo, mScrollView,
					false);
			textView_title = (TextView) content
					.findViewById(R.id.textView_title);
			textView_period = (TextView) content
					.findViewById(R.id.textView_period);
			textView_courseType = (TextView) content
					.findViewById(R.id.textView_courseType);
			textView_currentPrice = (TextView) content
					.findViewById(R.id.textView_currentPrice);
			textView_price = (TextView) content
					.findViewById(R.id.textView_price);
			orgName = (TextView) content.findViewById(R.id.orgName);
			textView_briefing = (TextView) content
					.findViewById(R.id.textView_briefing);

			layout_overinfo = (RelativeLayout) content
					.findViewById(R.id.layout_overinfo);
			layout_org = (RelativeLayout) content.findViewById(R.id.layout_org);
			layout_briefing = (RelativeLayout) content
					.findViewById(R.id.layout_briefing);
			layout_teacher = (RelativeLayout) content
					.findViewById(R.id.layout_teacher);
			layout_courseTag = (RelativeLayout) content
					.findViewById(R.id.layout_courseTag);

			orgLogo = (ImageView) content.findViewById(R.id.orgLogo);

			layout_teachers = (LinearLayout) content
					.findViewById(R.id.layout_teachers);

			gridLayout_courseTag = (LinearLayout) content
					.findViewById(R.id.gridLayout_courseTag);
			layout_courseType = (LinearLayout) content
					.findViewById(R.id.layout_courseType);
			gridLayout_courseTag_bottom = (LinearLayout) content
					.findViewById(R.id.gridLayout_courseTag_bottom);

			detail_vip_sign = (TextView) content
					.findViewById(R.id.detail_vip_sign);

			comment_txt = (TextView) content.findViewById(R.id.comment_txt);

			goto_comment_layout = (LinearLayout) content
					.findViewById(R.id.goto_comment_layout);
			comment_count = (TextView) content.findViewById(R.id.comment_count);
			tag1 = (TextView) content.findViewById(R.id.tag1);
			tag2 = (TextView) content.findViewById(R.id.tag2);
			tag3 = (TextView) content.findViewById(R.id.tag3);
			tag4 = (TextView) content.findViewById(R.id.tag4);
			tag5 = (TextView) content.findViewById(R.id.tag5);
			tag6 = (TextView) content.findViewById(R.id.tag6);

			tags = new ArrayList<TextView>();
			tags.add(tag1);
			tags.add(tag2);
			tags.add(tag3);
			tags.add(tag4);
			tags.add(tag5);
			tags.add(tag6);

			line_org = content.findViewById(R.id.line_org);
			line_briefing = content.findViewById(R.id.line_briefing);
			line_teacher = content.findViewById(R.id.line_teacher);
			line_courseTag = content.findViewById(R.id.line_courseTag);

			list_comment = (RecyclerView) content
					.findViewById(R.id.list_comment);
			txt_goto_comment = (TextView) content
					.findViewById(R.id.txt_goto_comment);
			txt_goto_comment.setOnClickListener(clickListener);
			goto_comment = (ImageView) content.findViewById(R.id.goto_comment);
			goto_comment.setOnClickListener(clickListener);
			// Vertical scrolling is turned off so the comment list lays out all its rows and the
			// enclosing scroll view does the scrolling.
			LinearLayoutManager llm_comment = new LinearLayoutManager(
					CourseDetailContext) {
				@Override
				public boolean canScrollVertically() {
					return false;
				}
			};
			list_comment.setLayoutManager(llm_comment);

			comment_all_layout = (LinearLayout) content
					.findViewById(R.id.comment_all_layout);
			comment_layout = (RelativeLayout) content
					.findViewById(R.id.comment_layout);

			mScrollView.setContentView(content);
			// Links this inner scroll view to the inherited outer scroller at this page's index,
			// mIndex.
			mScrollView.register2Outer(mOuterScroller, mIndex);
		}
		initUI(inflater);
		requestData();
		return mScrollView;
	}

	/**
	 * Only a course that is not live and whose type is "faceteach" loads comments: the first two,
	 * from offset 0. Every other course goes straight to the delayed message 19.
	 */
	public void requestData() {
		if (!CourseDetailContext.courseInfo.isLive()) {
			if (CourseDetailContext.courseInfo != null
					&& CourseDetailContext.courseInfo.getCourseType()
							.equals("faceteach")) {
				requestCommentData(0, 2);
			} else {
				isDismissDialog();
			}
		} else {
			isDismissDialog();
		}
	}

	/**
	 * The fetch runs on the shared thread pool, and its outcome reaches the handler as a message.
	 * A non-empty list gives what=4 with the entity and its total count in arg1. An empty list
	 * gives 18 with the entity. A null entity or null list gives an empty message 5.
	 */
	public void requestCommentData(final int start, final int limit) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// This local shadows the commentEntity field and is not stored in it; it travels
				// only inside the message.
				CourseCommentEntity commentEntity = appContext
						.getCourseComment(
								CourseDetailContext.courseInfo.getId(),
								CourseDetailContext.courseInfo
										.getOrganizationId(), start, limit);
				if (commentEntity != null
						&& commentEntity.getFirstLayerComments() != null
						&& commentEntity.getFirstLayerComments().size() > 0) {
					Message message = Message.obtain();
					message.what = 4;
					message.obj = commentEntity;
					message.arg1 = commentEntity.getTotalCount();
					handler.sendMessage(message);
				} else if (commentEntity != null
						&& commentEntity.getFirstLayerComments() != null
						&& commentEntity.getFirstLayerComments().size() == 0) {
					Message message = Message.obtain();
					message.what = 18;
					message.obj = commentEntity;
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(5);
				}
			}
		});
	}

	private void initUI(LayoutInflater inflater) {
		AppLog.e("isNull?---", (CourseDetailContext.courseInfo == null)
				+ "");
		textView_title.setText(CourseDetailContext.courseInfo
				.getCourseTitle());
		// The VIP badge appears only for member courses when UrlHelper.netSchoolId is 0. Clicking
		// it sets isUpdateData and opens the VIP purchase web page, with VIP home named as the
		// next page.
		if (CourseDetailContext.courseInfo.isMemberCourse()
				&& UrlHelper.netSchoolId == 0) {
			detail_vip_sign.setVisibility(View.VISIBLE);
			detail_vip_sign.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CourseDetailContext.isUpdateData = true;
					Intent buyVipintent = new Intent(appContext,
							WebActivity.class);
					buyVipintent.putExtra("pageType", WebFragmentUtils.VIP_BUY_PAGE);
					buyVipintent.putExtra("webUrl", UrlHelper.getVipbuyPage);
					buyVipintent.putExtra("next_page_type", WebFragmentUtils.VIP_HOME);
					startActivity(buyVipintent);
				}
			});
		} else {
			detail_vip_sign.setVisibility(View.GONE);
		}
		// The struck-through label shows getPrice and the main label shows getCurrentPrice. A zero
		// value hides the struck-through label, or shows the free-course text on the main label.
		if (CourseDetailContext.courseInfo.getPrice() == 0) {
			textView_price.setVisibility(View.GONE);
		} else {
			double price = CourseDetailContext.courseInfo
					.getPrice();
			textView_price.setText(UIUtils.formatTwoDecimal(price)
					+ "元");
			// setFlags replaces every paint flag with these two, so the old price is struck
			// through and stays anti-aliased.
			textView_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}
		double currentPrice = CourseDetailContext.courseInfo.getCurrentPrice();
		if (currentPrice != 0) {
			textView_currentPrice.setText(UIUtils.formatTwoDecimal(currentPrice)
					+ "元");
		} else {
			textView_currentPrice.setText("免费课程");
		}
		// Maps the course type to the badge. "normal" and "course" hide the badge and set
		// courseType to "course". "faceteach" shows 面授班. "package" shows 网络班 and "presell_package"
		// shows 预售班, and neither of these changes courseType. Any other type matches no branch and
		// leaves the badge visibility untouched. INVISIBLE keeps the badge's space in the layout.
		if (!CourseDetailContext.courseInfo.isLive()) {
			// 直播课程不显示课程类型
			if (CourseDetailContext.courseInfo != null
					&& (CourseDetailContext.courseInfo.getCourseType()
							.equals("normal") || CourseDetailContext.courseInfo
							.getCourseType().equals("course"))) {
				layout_courseType.setVisibility(View.INVISIBLE);
				courseType = "course";
			} else if (CourseDetailContext.courseInfo != null
					&& CourseDetailContext.courseInfo.getCourseType()
							.equals("faceteach")) {
				layout_courseType.setVisibility(View.VISIBLE);
				textView_courseType.setText("面授班");
				layout_courseType
						.setBackgroundResource(R.drawable.shape_coursedetail_mianshouban);
				courseType = "faceteach";
			} else if (CourseDetailContext.courseInfo != null
					&& CourseDetailContext.courseInfo.getCourseType()
							.equals("package")) {
				layout_courseType.setVisibility(View.VISIBLE);
				textView_courseType.setText("网络班");
				layout_courseType
						.setBackgroundResource(R.drawable.shape_coursedetail_wangluoban);
			} else if (CourseDetailContext.courseInfo != null
					&& CourseDetailContext.courseInfo.getCourseType()
							.equals("presell_package")) {
				layout_courseType.setVisibility(View.VISIBLE);
				textView_courseType.setText("预售班");
				layout_courseType
						.setBackgroundResource(R.drawable.shape_coursedetail_yushouban);
			}
		} else {
			courseType = "course";
			layout_courseType.setVisibility(View.INVISIBLE);
		}
		// Example: 12 items give "12课时" when courseType is "course" and "12课程" otherwise. A
		// faceteach course with 0 items hides the line instead.
		if (courseType.equals("faceteach")
				&& CourseDetailContext.courseInfo.getCourseContentCount() == 0)
			textView_period.setVisibility(View.GONE);
		else
			textView_period.setText(CourseDetailContext.courseInfo
					.getCourseContentCount()
					+ (courseType.equals("course") ? "课时" : "课程"));
		textView_briefing.setText(CourseDetailContext.courseInfo
				.getDescription());
		// An empty or null logo path skips Glide and shows the default user drawable. A path that
		// fails to load falls back to the same drawable.
		if (!TextUtils.isEmpty(CourseDetailContext.courseInfo
				.getOrganizationLogo())) {
			Glide.with(CourseDetailContext)
					.load(CourseDetailContext.courseInfo
							.getOrganizationLogo()).placeholder(R.drawable.user)
					.error(R.drawable.user).into(orgLogo);
		} else {
			orgLogo.setImageResource(R.drawable.user);
		}
		orgName.setText(CourseDetailContext.courseInfo
				.getOrganizationName());

		if (CourseDetailContext.courseInfo.getTeachers() != null
				&& CourseDetailContext.courseInfo.getTeachers().size() > 0) {

			// Rows are cleared first, because initUI runs again on a reused view and would
			// otherwise add each teacher a second time.
			layout_teachers.removeAllViews();
			for (int i = 0; i < CourseDetailContext.courseInfo
					.getTeachers().size(); i++) {
				RelativeLayout teacher = (RelativeLayout) inflater.inflate(
						R.layout.item_teacher_coursedetail, layout_teachers,
						false);
				CircleImageView teacherPhoto = (CircleImageView) teacher
						.findViewById(R.id.photo_teacher);
				TextView name = (TextView) teacher
						.findViewById(R.id.name_teacher);
				TextView description = (TextView) teacher
						.findViewById(R.id.period_teacher);
				Glide.with(CourseDetailContext)
						.load(CourseDetailContext.courseInfo
								.getTeachers().get(i).getTeacherPhotoPath())
						.dontAnimate().into(teacherPhoto);
				name.setText(CourseDetailContext.courseInfo.getTeachers()
						.get(i).getName());
				description.setText(CourseDetailContext.courseInfo
						.getTeachers().get(i).getDescription());

				layout_teachers.addView(teacher);
			}
		} else {
			// With no teachers, the teacher section is hidden and the tag divider is made
			// invisible. The tag block below may then set that divider to GONE.
			line_courseTag.setVisibility(View.INVISIBLE);
			layout_teacher.setVisibility(View.GONE);
			layout_teachers.setVisibility(View.GONE);
		}

		if (CourseDetailContext.courseInfo.getTags() == null
				|| CourseDetailContext.courseInfo.getTags().size() <= 0) {
			line_courseTag.setVisibility(View.GONE);
			gridLayout_courseTag.setVisibility(View.GONE);
			layout_courseTag.setVisibility(View.GONE);
		} else {
			// With three tags or fewer the bottom row is hidden, so a course with 2 tags shows
			// only the top row, holding tag1 and tag2.
			if (CourseDetailContext.courseInfo.getTags().size() <= 3) {
				gridLayout_courseTag_bottom.setVisibility(View.GONE);
			}
			// The loop stops at whichever is shorter, the course's tags or the six views, so tags
			// after the sixth are never shown. Views beyond the tag count keep the visibility set
			// by the layout.
			for (int i = 0; i < CourseDetailContext.courseInfo.getTags()
					.size() && i < tags.size(); i++) {
				// The listener needs a final copy of i, so that each click looks up its own tag.
				final int position = i;
				tags.get(i).setVisibility(View.VISIBLE);
				tags.get(i).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Searching needs the network. The tag is sent both as the search key and
						// as the result title, along with the current courseType.
						if (UIUtils.isNetworkAvailable()) {
							Intent intent = new Intent(CourseDetailContext,
									SearchResultActivity.class);
							intent.putExtra(
									"search_key",
									CourseDetailContext.courseInfo
											.getTags().get(position));
							intent.putExtra(
									"titleName",
									CourseDetailContext.courseInfo
											.getTags().get(position));
							intent.putExtra("courseType", courseType);
							intent.putExtra("isSearch", true);
							startActivity(intent);
						} else {
							ToastUtils
									.makeText(
											CourseDetailContext,
											getResources()
													.getString(
															R.string.network_not_connected),
											Toast.LENGTH_SHORT);
						}
					}
				});
				tags.get(i).setText(
						CourseDetailContext.courseInfo.getTags().get(i));
			}
		}

		comment_all_layout.setOnClickListener(clickListener);

	}

	/**
	 * Waits 200 ms on a new thread, then posts message 19. If the sleep is interrupted, no message
	 * is sent.
	 */
	private void isDismissDialog() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
					handler.sendEmptyMessage(19);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Shows the comment list or the empty prompt from the commentEntity and totalComment fields.
	 * The cast requires getFirstLayerComments to return an ArrayList at run time; any other List
	 * throws ClassCastException. When commentEntity is null, the previous firstLayerComments list
	 * is kept.
	 */
	public void handleCommnetSuccessUI() {
		if (commentEntity != null)
			firstLayerComments = (ArrayList<FirstLayerComment>) commentEntity
					.getFirstLayerComments();
		if (firstLayerComments == null || firstLayerComments.size() == 0) {
			comment_count.setVisibility(View.GONE);
			comment_all_layout.setVisibility(View.GONE);
			// The empty state shows a zero count in the heading and the prompt that invites a
			// first comment, in place of the list.
			comment_txt.setText("问大家（0）");
			goto_comment_layout.setVisibility(View.VISIBLE);
			list_comment.setVisibility(View.GONE);
		} else {
			// The adapter is created once and then only refreshed; a RecyclerView inflated again
			// with a new view is given the existing adapter.
			if (commentAdapter == null) {
				commentAdapter = new CommentListAdapter(CourseDetailContext,
						firstLayerComments);
				if (list_comment != null)
					list_comment.setAdapter(commentAdapter);
			} else {
				commentAdapter.updateData(firstLayerComments);
				if (list_comment != null && list_comment.getAdapter() != commentAdapter)
					list_comment.setAdapter(commentAdapter);
			}
			// Focus is moved to the comment heading.
			comment_txt.setFocusableInTouchMode(true);
			comment_txt.requestFocus();
			if (totalComment > 0) {
				// Example: totalComment 7 shows "(7)" next to the heading.
				comment_count.setText("(" + totalComment + ")");
			}
			comment_count.setVisibility(View.VISIBLE);
			comment_all_layout.setVisibility(View.VISIBLE);
			goto_comment_layout.setVisibility(View.GONE);
			list_comment.setVisibility(View.VISIBLE);
			comment_txt.setText("问大家");
		}
		// Posting message 19 after every update lets the handler react once the comment area is
		// settled, whether the list was empty or not.
		showCommentLayout();
		isDismissDialog();
	}

	/**
	 * Both the arrow and the prompt text open AllCommentActivity with isFromGoto set. The "view
	 * all" row instead passes the current commentEntity as "comment_list". Both use request code
	 * 0, so a result cannot tell which entry was used.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goto_comment:
			case R.id.txt_goto_comment:
				Intent gotoComm = new Intent();
				gotoComm.setClass(CourseDetailContext, AllCommentActivity.class);
				gotoComm.putExtra("course_id",
						CourseDetailContext.courseInfo.getId());
				gotoComm.putExtra("organization_id",
						CourseDetailContext.courseInfo.getOrganizationId());
				gotoComm.putExtra("type", getType());
				gotoComm.putExtra("isFromGoto", true);
				startActivityForResult(gotoComm, 0);
				break;
			case R.id.comment_all_layout:
				Intent intentComm = new Intent();
				intentComm.setClass(CourseDetailContext, AllCommentActivity.class);
				intentComm.putExtra("course_id",
						CourseDetailContext.courseInfo.getId());
				intentComm.putExtra("organization_id",
						CourseDetailContext.courseInfo.getOrganizationId());
				intentComm.putExtra("type", getType());
				intentComm.putExtra("comment_list", commentEntity);
				startActivityForResult(intentComm, 0);
				break;
			}
		}
	};

	@NonNull
	private String getType() {
		String type = "course";
		if (CourseDetailContext.isLive) {
			type = "livecourse";
		} else if (CourseDetailContext.courseInfo != null
				&& (CourseDetailContext.courseInfo.getCourseType().equals(
						"normal") || CourseDetailContext.courseInfo
						.getCourseType().equals("course"))) {
			type = "course";
		} else if (CourseDetailContext.courseInfo != null
				&& (CourseDetailContext.courseInfo.getCourseType().equals(
						"faceteach")
						|| CourseDetailContext.courseInfo.getCourseType()
								.equals("presell_package") || CourseDetailContext.courseInfo
						.getCourseType().equals("package"))) {
			type = "package";
		}
		return type;
	}

	// 控制底部留言布局的显示
	public void showCommentLayout() {
		// The test matches requestData, so the comment area is visible exactly for the non-live
		// faceteach courses that fetch comments.
		if (!CourseDetailContext.courseInfo.isLive()) {
			if (CourseDetailContext.courseInfo != null
					&& CourseDetailContext.courseInfo.getCourseType()
							.equals("faceteach")) {
				comment_layout.setVisibility(View.VISIBLE);
			} else {
				comment_layout.setVisibility(View.GONE);
			}
		} else {
			comment_layout.setVisibility(View.GONE);
		}
	}

}
