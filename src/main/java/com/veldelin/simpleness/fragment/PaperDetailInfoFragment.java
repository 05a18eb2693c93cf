/*
 * Shows the details of one exam paper inside a scroll view that plugs into an outer scroller.
 * onCreateView builds or reuses an InnerScrollView, keeps the text, image and layout views it
 * needs in fields, and gathers the topic-type and tag labels into two ordered lists. initUI then
 * fills them from PaperDetailContext.paperInfo on every call. How many rows and sections are
 * visible follows the sizes of the topic-type and tag lists, and the dividers are hidden to match
 * which sections remain. getInnerScroller hands the same scroll view back to the outer scroller.
 */
package com.veldelin.simpleness.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.utils.UIUtils;
import com.bumptech.glide.Glide;
import com.culiu.mhvp.core.InnerScrollView;
import com.culiu.mhvp.core.InnerScroller;

import java.util.ArrayList;
import java.util.List;

public class PaperDetailInfoFragment extends BaseMagicFragment {
	private InnerScrollView mScrollView;

	// paperInfo
	private TextView paper_title;
	private TextView question_number;
	private TextView paper_Price;
	// 创建机构
	private TextView orgName;
	private ImageView orgLogo;
	// 试卷介绍
	private TextView paper_introduction;

	// 题型按钮布局
	private LinearLayout gridLayout_topic;
	/**
	 * Second and third rows of topic-type labels, hidden by initUI when the list fits in fewer
	 * rows.
	 */
	private LinearLayout gridLayout_topic_middle;
	private LinearLayout gridLayout_topic_bottom;

	private LinearLayout gridLayout_paperTag;
	private LinearLayout gridLayout_paperTag_bottom;
	/**
	 * Seven topic-type labels in layout order; label i shows entry i of the paper's topic-type
	 * list, so at most seven types are ever shown.
	 */
	private List<TextView> topicTags;
	/**
	 * Six tag labels filled the same way; list entries past the sixth are not shown.
	 */
	private List<TextView> tags;


	private RelativeLayout layout_paperTag;
	private RelativeLayout layout_topic;
	//试卷考点和题型之间的分割线
	private View line_paperTag,line_topic;

	/**
	 * Returns null until onCreateView has run once, since mScrollView is only set there.
	 */
	@Override
	public InnerScroller getInnerScroller() {
		return mScrollView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// 已创建过的视图先从旧的父布局中移除再复用
		if (mScrollView != null && mScrollView.getParent() != null) {
			((ViewGroup) mScrollView.getParent()).removeView(mScrollView);
		} else {
			// Runs on a first call, and also when a cached view has no parent; either way a fresh
			// scroll view and content are inflated and every child is looked up again.
			mScrollView = (InnerScrollView) inflater.inflate(R.layout.fragment_scrollview, container, false);
			// Inflated with mScrollView as the parent only for layout params and not attached;
			// setContentView attaches it below.
			View content = inflater.inflate(R.layout.layout_fragment_paperdetailinfo, mScrollView, false);

			// 试卷标题
			paper_title = (TextView) content.findViewById(R.id.paper_title);
			// 题目数量
			question_number = (TextView) content.findViewById(R.id.question_number);
			// 试卷价格
			paper_Price = (TextView) content.findViewById(R.id.paper_Price);

			// 创建机构
			orgName = (TextView) content.findViewById(R.id.orgName);
			// 机构logo
			orgLogo = (ImageView) content.findViewById(R.id.orgLogo);

			// 试卷介绍
			paper_introduction = (TextView) content.findViewById(R.id.paper_introduction);
			
			// 分割线
			line_topic = content.findViewById(R.id.line_topic);
			// 题型
			layout_topic = (RelativeLayout) content.findViewById(R.id.layout_topic);
			// 题型按钮
			gridLayout_topic = (LinearLayout) content.findViewById(R.id.gridLayout_topic);
			gridLayout_topic_middle = (LinearLayout) content.findViewById(R.id.gridLayout_topic_middle);
			gridLayout_topic_bottom = (LinearLayout) content.findViewById(R.id.gridLayout_topic_bottom);

			// 分割线
			line_paperTag = content.findViewById(R.id.line_paperTag);
			// 考点
			layout_paperTag = (RelativeLayout) content.findViewById(R.id.layout_paperTag);
			// 考点按钮
			gridLayout_paperTag = (LinearLayout) content.findViewById(R.id.gridLayout_paperTag);
			gridLayout_paperTag_bottom = (LinearLayout) content.findViewById(R.id.gridLayout_paperTag_bottom);

			// The order of adding sets which label shows which list entry, so it must match the
			// layout's row order.
			TextView topic_tag1 = (TextView) content.findViewById(R.id.topic_tag1);
			TextView topic_tag2 = (TextView) content.findViewById(R.id.topic_tag2);
			TextView topic_tag3 = (TextView) content.findViewById(R.id.topic_tag3);
			TextView topic_tag4 = (TextView) content.findViewById(R.id.topic_tag4);
			TextView topic_tag5 = (TextView) content.findViewById(R.id.topic_tag5);
			TextView topic_tag6 = (TextView) content.findViewById(R.id.topic_tag6);
			TextView topic_tag7 = (TextView) content.findViewById(R.id.topic_tag7);
			topicTags = new ArrayList<>();
			topicTags.add(topic_tag1);
			topicTags.add(topic_tag2);
			topicTags.add(topic_tag3);
			topicTags.add(topic_tag4);
			topicTags.add(topic_tag5);
			topicTags.add(topic_tag6);
			topicTags.add(topic_tag7);


			TextView tag1 = (TextView) content.findViewById(R.id.tag1);
			TextView tag2 = (TextView) content.findViewById(R.id.tag2);
			TextView tag3 = (TextView) content.findViewById(R.id.tag3);
			TextView tag4 = (TextView) content.findViewById(R.id.tag4);
			TextView tag5 = (TextView) content.findViewById(R.id.tag5);
			TextView tag6 = (TextView) content.findViewById(R.id.tag6);
			tags = new ArrayList<>();
			tags.add(tag1);
			tags.add(tag2);
			tags.add(tag3);
			tags.add(tag4);
			tags.add(tag5);
			tags.add(tag6);

			mScrollView.setContentView(content);
			// Registered with mOuterScroller under mIndex only when the view is first built; a
			// reused view is not registered again.
			mScrollView.register2Outer(mOuterScroller, mIndex);
		}

		// Runs on both paths, so a reused view is refilled from the current paperInfo.
		initUI();

		return mScrollView;
	}

	private void initUI() {
		// paperInfo
		paper_title.setText(PaperDetailContext.paperInfo.getName());
		double price = PaperDetailContext.paperInfo.getPrice();
		// A price of exactly 0 shows the free-paper label; any other value, such as 12.5, goes
		// through UIUtils.formatTwoDecimal with the yuan suffix appended.
		if (price != 0) {
			paper_Price.setText(UIUtils.formatTwoDecimal((price)) + "元");
		} else {
			paper_Price.setText("免费试卷");
		}

		question_number.setText(PaperDetailContext.paperInfo.getQuestionCount() + "题");
		paper_introduction.setText(PaperDetailContext.paperInfo.getIntroduce());

		// A null or empty logo URL skips Glide and shows the default user drawable; Glide uses
		// that same drawable while loading and on failure.
		if (!TextUtils.isEmpty(PaperDetailContext.paperInfo.getLogoUrl())) {
			Glide.with(PaperDetailContext)
					.load(PaperDetailContext.paperInfo.getLogoUrl())
					.placeholder(R.drawable.user)
					.error(R.drawable.user)
					.into(orgLogo);
		} else {
			orgLogo.setImageResource(R.drawable.user);
		}

		orgName.setText(PaperDetailContext.paperInfo.getOrgName());

		boolean hasTopic = false;
		if ((PaperDetailContext.paperInfo.getTopicTypesList()!= null
			    && PaperDetailContext.paperInfo.getTopicTypesList().size() > 0)) {
			// The cut points of 3 and 6 match three labels per row: up to 3 types keep only the
			// first row, 4 to 6 keep two rows, and 7 keep all three, so 5 types hide only the
			// bottom row.
			if (PaperDetailContext.paperInfo.getTopicTypesList().size() <= 3) {
				gridLayout_topic_middle.setVisibility(View.GONE);
				gridLayout_topic_bottom.setVisibility(View.GONE);
			} else if (PaperDetailContext.paperInfo.getTopicTypesList().size() <= 6) {
				gridLayout_topic_bottom.setVisibility(View.GONE);
			}

			// Stops at the shorter of the type list and the seven labels; labels beyond the list
			// size are left untouched here.
			for (int i = 0; i < PaperDetailContext.paperInfo.getTopicTypesList().size()
					&& i < topicTags.size(); i++) {
				topicTags.get(i).setVisibility(View.VISIBLE);
				// Codes 1 to 7 map to single choice, multiple choice, true/false, fill-in, short
				// answer, cloze and comprehensive; any other code leaves the label visible with
				// its layout text.
				switch (PaperDetailContext.paperInfo.getTopicTypesList().get(i)) {
				case 1:
					topicTags.get(i).setText("单选题");
					break;
				case 2:
					topicTags.get(i).setText("多选题");
					break;
				case 3:
					topicTags.get(i).setText("是非题");
					break;
				case 4:
					topicTags.get(i).setText("填空题");
					break;
				case 5:
					topicTags.get(i).setText("问答题");
					break;
				case 6:
					topicTags.get(i).setText("完形填空题");
					break;
				case 7:
					topicTags.get(i).setText("综合题");
					break;
				default:
					break;
				}
			}
			// Read by the tag branch below to choose which divider to hide.
			hasTopic = true;
		} else {
			layout_topic.setVisibility(View.GONE);
			gridLayout_topic.setVisibility(View.GONE);
			line_paperTag.setVisibility(View.GONE);
		}

		if ((PaperDetailContext.paperInfo.getTagList() != null && PaperDetailContext.paperInfo.getTagList()
			    .size() > 0)) {

			// Up to 3 tags hide the second tag row, and the first row stays.
			if (PaperDetailContext.paperInfo.getTagList().size() <= 3) {
				gridLayout_paperTag_bottom.setVisibility(View.GONE);
			}

			for (int i = 0; i < PaperDetailContext.paperInfo.getTagList().size()
					&& i < tags.size(); i++) {
				tags.get(i).setVisibility(View.VISIBLE);
				tags.get(i).setText(PaperDetailContext.paperInfo.getTagList().get(i));
			}

		} else {
			layout_paperTag.setVisibility(View.GONE);
			gridLayout_paperTag.setVisibility(View.GONE);
			// With no tags, a paper that has topics loses line_paperTag, while one without topics
			// has line_topic made INVISIBLE, which keeps its space.
			if (hasTopic) {
				line_paperTag.setVisibility(View.GONE);
			} else {
				line_topic.setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * Formats to two decimals and parses the result back, so trailing zeros drop: 3.5 becomes
	 * "3.50" and then "3.5".
	 */
	private String oneDecimalPlaces(double num) {
		return "" + Double.parseDouble(String.format("%.2f", num));
	}
}
