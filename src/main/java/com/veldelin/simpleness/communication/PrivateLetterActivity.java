/*
 * Two-tab screen showing inbox and outbox, each a PrivateLetterFragment given a type string and
 * shown in a ViewPager. Tapping a tab moves the pager. Each page change recolours the two tab
 * labels and slides a cursor image under the active one. The cursor's width and slide distance
 * come from the tab row's width once it has been laid out. The write icon opens
 * WriteAndReplyActivity in "write" mode, but only when the network is available.
 */
package com.veldelin.simpleness.communication;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收件箱和发件箱
 */
public class PrivateLetterActivity extends BaseActivity implements View.OnClickListener {


	private TextView title,drawable_left;
	public TextView inbox;
	private TextView outbox;
	private ViewPager viewPager; // viewpager
	private ImageView cursor;// 动画图片
	/** 接收收件箱 */
	private PrivateLetterFragment inboxFragment;
	/** 接收发件箱 */
	private PrivateLetterFragment outboxFragment;
	private List<PrivateLetterFragment> mFragmentsLists;
	private PrivateLetterPagerAdapter pagerAdapter;
	private int lineWidth;
	/** 动画图片当前所在页 */
	private int currIndex;

	private AppContext appContext;

	private ImageView img_write;

	/**
	 * Static, so it is shared by every instance and keeps its last value after the activity is
	 * destroyed; it starts at 0 only when the class loads.
	 */
	public static int currentPageIndex=0;//当前页的索引

/** 滑动偏移量 */
	private int pageOffset ;
	private List<TextView> txt_tab;

	private LinearLayout layout_tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_privateletter);
		appContext=(AppContext) getApplication();
		initUI();
		// initUI must run first because initViePager uses viewPager and txt_tab.
		initViePager();
	}

	private void initViePager() {

		mFragmentsLists = new ArrayList<PrivateLetterFragment>();
		inboxFragment = new PrivateLetterFragment();
		inboxFragment.setType("inbox");
		outboxFragment = new PrivateLetterFragment();
		outboxFragment.setType("outbox");
		mFragmentsLists.add(inboxFragment);
		mFragmentsLists.add(outboxFragment);
		viewPager.setCurrentItem(0);

		pageOffset = getResources().getDimensionPixelOffset(R.dimen.dp180);

		pagerAdapter = new PrivateLetterPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// A limit of 2 keeps both pages alive, so FragmentStatePagerAdapter never tears down
		// either fragment.
		viewPager.setOffscreenPageLimit(2);
		viewPager.addOnPageChangeListener(onPageChangeListener);
		// Starts from position_change 1 and position_current 0, so the outbox label is grey and
		// the inbox label blue.
		changeTabView(position_change,position_current);
		initPosition();
	}

	private void initUI() {
		drawable_left= (TextView) findViewById(R.id.drawable_left);
		title = (TextView) findViewById(R.id.title);

		title.setText("我的私信");

		txt_tab=new ArrayList<>();

		inbox= (TextView) findViewById(R.id.inbox);
		outbox= (TextView) findViewById(R.id.outbox);
		txt_tab.add(inbox);
		txt_tab.add(outbox);
		viewPager= (ViewPager) findViewById(R.id.viewpager);
		cursor= (ImageView) findViewById(R.id.cursor);
		layout_tab= (LinearLayout) findViewById(R.id.layout_tab);


		img_write= (ImageView) findViewById(R.id.img);

		img_write.setImageResource(R.drawable.nav_write);
		img_write.setVisibility(View.VISIBLE);


		inbox.setOnClickListener(this);
		outbox.setOnClickListener(this);
		drawable_left.setOnClickListener(this);
		img_write.setOnClickListener(this);

	}



	/**
	 * position_change holds the previously selected page and position_current the selected one;
	 * they are seeded so that inbox is selected at start.
	 */
	private int position_change=1,position_current=0;//滑动页面的原始位置

	private ViewPager.OnPageChangeListener onPageChangeListener=new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Selecting page 1 from page 0 shifts the pair to change = 0 and current = 1, turning
			// inbox grey and outbox blue.
			currentPageIndex=position;
			position_change=position_current;
			position_current=position;
			changeTabView(position_change,position_current);
			resetCursorPostion(position, pageOffset);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};


	private void resetCursorPostion(int position, int pageOffset) {

		// Positions outside 0..2 are ignored; only pages 0 and 1 exist.
		if (position<0 || position>2 )
			return;

		// Reselecting the current page starts no animation.
		if (currIndex == position)
			return;
		// 平移动画
		Animation animation = new TranslateAnimation(currIndex * pageOffset, position * pageOffset, 0, 0);
		// The start x was already taken from the old currIndex: with pageOffset 540, moving from 0
		// to 1 slides from 0 to 540 px.
		currIndex = position;
		// The view's layout position never moves, so each animation's offsets are measured from x
		// = 0.
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(200);

		cursor.startAnimation(animation);

	}

	private void changeTabView(int position_change, int position_current) {

		txt_tab.get(position_change).setTextColor(getResources().getColor(R.color.font_other_color));
		txt_tab.get(position_current).setTextColor(getResources().getColor(R.color.veldelin_blue));

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()){
			case R.id.drawable_left:
				finish();
				break;
			case R.id.inbox:
				viewPager.setCurrentItem(0);
				break;
			case R.id.outbox:
				viewPager.setCurrentItem(1);
				break;
			case R.id.img:
				// Without a network, only a toast is shown.
				if (UIUtils.isNetworkAvailable() ){
					startActivity(new Intent(appContext, WriteAndReplyActivity.class).putExtra("type","write"));
				}else {
					ToastUtils.makeText(appContext,"请检查网络设置",Toast.LENGTH_SHORT);
				}
				break;
		}



	}


	/**
	 * Serves the two fragments from mFragmentsLists, so the page order is inbox then outbox.
	 */
	class PrivateLetterPagerAdapter extends FragmentStatePagerAdapter {

		public PrivateLetterPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentsLists.get(position);
		}


		@Override
		public int getCount() {
			return mFragmentsLists.size();
		}
	}


	private void initPosition() {
		// Width is 0 before the first layout, so the size is read in a layout callback that
		// removes itself and runs once.
		layout_tab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				layout_tab.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int screenWidth = layout_tab.getWidth();
				// A 1080 px row split across two fragments gives a 540 px cursor and slide step.
				lineWidth = screenWidth / mFragmentsLists.size();
				cursor.getLayoutParams().width = lineWidth;
				pageOffset = lineWidth;
				cursor.requestLayout();
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(inboxFragment != null){
			PrivateLetterActivity.this.getSupportFragmentManager().beginTransaction().remove(inboxFragment);
			inboxFragment = null;
		}

		if(outboxFragment != null){
			PrivateLetterActivity.this.getSupportFragmentManager().beginTransaction().remove(outboxFragment);
			outboxFragment = null;
		}
	}
}
