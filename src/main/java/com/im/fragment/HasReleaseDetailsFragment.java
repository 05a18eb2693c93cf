/*
 * Shows a homework that has already been released, in read-only form. Its content, title, ids and
 * group name come from the fragment arguments. initView hides the editing controls and turns the
 * bottom button into a link to the students' completion status. initData parses the stored JSON
 * content and renders it through the base class, and the bottom button opens
 * StudentFinishWorkActivity with the same ids. Audio playback is paused when the fragment pauses.
 */
package com.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.im.adapter.HomeworkViewAdapter;
import com.im.bean.HomeworkContentItem;
import com.im.ui.StudentFinishWorkActivity;
import com.im.utils.JsonParse;
import com.im.utils.MediaManager;
import com.im.view.HomeworkGroupLayout;

import java.util.ArrayList;
import java.util.List;

public class HasReleaseDetailsFragment extends BaseHomeworkFragment{
    private String groupName;
    private String gId;
    public LinearLayout mHomeworkCourse;
    public LinearLayout mHomeworkPager;

    public LinearLayout mHomeworkPicture;
    private View mRootView;
    private HomeworkGroupLayout mGroupLayout;
    private List<HomeworkContentItem> homeworkContentList;
    public LinearLayout mHomeworkVoice;
    public String mDetailContent;
    private String mDetailTitle;
    private ScrollView mScrollView;
    private int workId;
    private TextView mHomeworkReleaseBottom;
    private LinearLayout mHomeworkBottom;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.public_homework_layout, container, false);
        // Views must be found before initData renders into them and before initListener attaches
        // the click handler.
        initView();
        initData();
        initListener();
        return mRootView;
    }

    private void initView() {
        mScrollView = (ScrollView) mRootView.findViewById(R.id.scroll_homework);
        mGroupLayout = (HomeworkGroupLayout) mRootView.findViewById(R.id.homework_content);
        mHomeworkBottom = (LinearLayout) mRootView.findViewById(R.id.homework_bottom);
        mHomeworkPicture = (LinearLayout) mRootView.findViewById(R.id.homework_picture);
        mHomeworkVoice = (LinearLayout) mRootView.findViewById(R.id.homework_voice);
        mHomeworkPager = (LinearLayout) mRootView.findViewById(R.id.homework_pager);
        mHomeworkCourse = (LinearLayout) mRootView.findViewById(R.id.homework_course);
        TextView mHomeworkSave = (TextView) mRootView.findViewById(R.id.homework_save);
        mHomeworkReleaseBottom = (TextView) mRootView.findViewById(R.id.homework_release_bottom);
        View mSplitLine = mRootView.findViewById(R.id.split_line);
        //发布作业和保存按钮的显示隐藏
        mHomeworkPicture.setVisibility(View.GONE);
        mHomeworkVoice.setVisibility(View.GONE);
        mHomeworkPager.setVisibility(View.GONE);
        mHomeworkCourse.setVisibility(View.GONE);
        mHomeworkSave.setVisibility(View.GONE);
        mSplitLine.setVisibility(View.GONE);
        mHomeworkReleaseBottom.setVisibility(View.VISIBLE);
        mHomeworkReleaseBottom.setText(R.string.check_students_complete_condition);
    }

    private void initData() {
        // Starts as an empty list, so onDestroy has something to clear even when there is no
        // content.
        homeworkContentList = new ArrayList<>();
        // getArguments() must not be null here; a missing workId reads as 0.
        gId = getArguments().getString("gId");
        workId = getArguments().getInt("workId");
        mDetailContent = getArguments().getString("detailContent");
        mDetailTitle = getArguments().getString("detailTitle");
        groupName = getArguments().getString("groupName");
        // With empty content nothing is rendered, and the bottom bar keeps its visibility from the
        // layout.
        if (!TextUtils.isEmpty(mDetailContent)) {
            //解析json串
            homeworkContentList = JsonParse.getHomeworkContentList(mDetailContent);
            // The last argument passed here is false, as is the matching flag given to
            // initialization.
            HomeworkViewAdapter mHomeworkAdapter = new HomeworkViewAdapter(getActivity(), mScrollView, mGroupLayout, homeworkContentList, false);
            //初始化view
            initialization(mGroupLayout, mHomeworkAdapter,false,mDetailContent, mDetailTitle);
            // The bottom bar appears only when a title was supplied.
            if(mDetailTitle != null) {
                mHomeworkBottom.setVisibility(View.VISIBLE);
            }else {
                mHomeworkBottom.setVisibility(View.GONE);
            }
        }
    }

    private void initListener() {
        //查看学生完成情况按钮的点击事件
        mHomeworkReleaseBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StudentFinishWorkActivity.class);
                // Passes the same ids and names this fragment received, so the next screen can
                // look up the same homework.
                intent.putExtra("workId", workId);
                intent.putExtra("gId",gId);
                intent.putExtra("detailTitle", mDetailTitle);
                intent.putExtra("groupName", groupName);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        //中断音频播放
        MediaManager.getInstance().pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the parsed content items when the fragment is destroyed.
        if(homeworkContentList != null) {
            homeworkContentList.clear();
        }
    }
}
