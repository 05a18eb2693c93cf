/*
 * Hosts three pages in a ViewPager and keeps them in step with a three-button RadioGroup, each
 * side moving the other. Page 0 holds an ExamAndExerFragment of type 1, page 1 one of type 2, and
 * page 2 the QuestionBankFragment. The filter button in the title bar is visible only while page 1
 * is selected. handleResult passes an activity result down to a fragment and all of its nested
 * child fragments.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.fragment.BaseExercisesFragment;
import com.veldelin.simpleness.fragment.ExamAndExerFragment;
import com.veldelin.simpleness.fragment.QuestionBankFragment;

import java.util.ArrayList;
import java.util.List;

public class ExercisesActivity extends BaseActivity {
	
	private RadioGroup mGroup;
	private ViewPager mViewPager;
	private ArrayList<BaseExercisesFragment> mFragmentsList;
	private ExerViewPagerAdapter mAdapter;
	/**
	 * Starts invisible; showOperate and hideOperate only change it when the current visibility
	 * differs.
	 */
	public TextView img_operate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_exercises);
		
		initView();
		initViewPager();
	}
	
	private void initView() {
		((TextView)findViewById(R.id.title)).setText("考试练习");
		findViewById(R.id.drawable_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ExercisesActivity.this.finish();
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mGroup = (RadioGroup) findViewById(R.id.exercises_rg);
		mGroup.setOnCheckedChangeListener(mOnCheckedChange);
		img_operate =(TextView) findViewById(R.id.drawable_right1);
		img_operate.setText("筛选");
		img_operate.setVisibility(View.INVISIBLE);
	}
	
	private ViewPager.OnPageChangeListener mOnPagerChange = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Checking the button here fires mOnCheckedChange, which calls setCurrentItem with the
			// page already shown.
			switch (position) {
			case 0:
				mGroup.check(R.id.exercise_rb_exer);
				hideOperate();
				break;
			case 1:
				mGroup.check(R.id.exercise_rb_exam);
				showOperate();
				break;
			case 2:
				mGroup.check(R.id.exercise_rb_bank);
				hideOperate();
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		@Override
		public void onPageScrollStateChanged(int state) {}
	};
	
	private RadioGroup.OnCheckedChangeListener mOnCheckedChange = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.exercise_rb_exer:
				mViewPager.setCurrentItem(0);
				hideOperate();
				break;
			case R.id.exercise_rb_exam:
				// No showOperate here; the filter button appears through onPageSelected once the
				// pager actually moves to page 1.
				mViewPager.setCurrentItem(1);
				break;
			case R.id.exercise_rb_bank:
				mViewPager.setCurrentItem(2);
				hideOperate();
				break;
	
			default:
				break;
			}
		}
	};
	
	private void initViewPager() {
		mFragmentsList = new ArrayList<BaseExercisesFragment>();
		ExamAndExerFragment exam = new ExamAndExerFragment();
		exam.setType(1);
		ExamAndExerFragment exer = new ExamAndExerFragment();
		exer.setType(2);
		mFragmentsList.add(exam);
		mFragmentsList.add(exer);
		mFragmentsList.add(QuestionBankFragment.getInstance());
		
		mAdapter = new ExerViewPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// With only three pages, a limit of 3 keeps every page alive while swiping between them.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setCurrentItem(0);
		mViewPager.addOnPageChangeListener(mOnPagerChange);
	}
	
	private void showOperate(){
		if(img_operate.getVisibility()!=View.VISIBLE){
			img_operate.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideOperate(){
		if(img_operate.getVisibility()!=View.INVISIBLE){
			img_operate.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns fragments from mFragmentsList by position, so page order is the order they were
	 * added in initViewPager.
	 */
	class ExerViewPagerAdapter extends FragmentPagerAdapter{
		
		public ExerViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentsList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentsList.size();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 递归调用，对所有子Fragement生效
	 */
	private void handleResult(Fragment frag, int requestCode, int resultCode,
			Intent data) {
		// Masking with 0xffff keeps only the low 16 bits of requestCode; the support library uses
		// the higher bits to mark which fragment started the request.
		frag.onActivityResult(requestCode & 0xffff, resultCode, data);
		// Then recurses into each non-null child fragment, so nested fragments at any depth get
		// the same result; a null list from getFragments means there are no children.
		List<Fragment> frags = frag.getChildFragmentManager().getFragments();
		if (frags != null) {
			for (Fragment f : frags) {
				if (f != null) {
					handleResult(f, requestCode, resultCode, data);
				}
			}
		}
	}
}
