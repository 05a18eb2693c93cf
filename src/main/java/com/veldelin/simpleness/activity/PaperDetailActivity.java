/*
 * Shows one exam paper: a collapsing image header above two tabbed pages (details and comments), a
 * bottom bar with buy/answer, collect and customer-service actions, and a comment box. Loading
 * runs on a thread pool: requestData fetches a PaperInfo through AppContext and posts code 980 or
 * 990 to paperDetailHandler, which builds or refreshes the UI on the main thread. The first
 * successful load builds the tab pager, header and both fragments; later loads with justFlushList
 * true only reload comments, so those views must already exist. Comment posting and collecting
 * also report back through the same handler with numeric codes, and the handler additionally
 * applies codes 100, 101, 110, 3003 and 3004 to commentFragment.
 */
package com.veldelin.simpleness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.jni.CustomServiceChatClient;
import com.veldelin.simpleness.adapter.CourseDetailFragmentPagerAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.customerservice.CustomServiceActivity;
import com.veldelin.simpleness.customerservice.CustomerService;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.entity.PaperInfo;
import com.veldelin.simpleness.entity.SecondLayerComment;
import com.veldelin.simpleness.fragment.BaseMagicFragment;
import com.veldelin.simpleness.fragment.PaperDetailCommentFragment;
import com.veldelin.simpleness.fragment.PaperDetailInfoFragment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.listener.PaperDetailPageChangeListener;
import com.veldelin.simpleness.swipebacklayout.SwipeBackActivity;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.AppLog;
import com.im.utils.ConstantUtils;
import com.veldelin.simpleness.utils.CourseUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.IntentUtils;
import com.veldelin.simpleness.utils.RedPointUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.NoEmojiEditText;
import com.bumptech.glide.Glide;
import com.culiu.mhvp.core.MagicHeaderUtils;
import com.culiu.mhvp.core.MagicHeaderViewPager;
import com.culiu.mhvp.core.MagicHeaderViewPager.OnHeaderScrollListener;
import com.im.utils.SpUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for one exam paper; paperInfo is the shared state that background runnables write and
 * that the handler and click paths read.
 */
public class PaperDetailActivity extends SwipeBackActivity implements OnClickListener{
	private AppContext appContext;
	/**
	 * Main-thread handler that every background task in this class reports to; it is created in
	 * initUI, which onCreate runs before the first requestData.
	 */
	public paperDetailHandler handler;
	public NoEmojiEditText editText_content;
	private ImageView drawable_left;//返回按钮
	private LinearLayout request_layout;
	private TextView txt_error_tip;
	private TextView textView_collect;
	private ImageView image_collect,coursePhoto ;
	private ViewGroup scrollBars;
	private TextView secondTab,fourTab,fifthTab;
	private TextView textView_replyName;
	public ImageView line_scroll;
	private String orgId;
	public RelativeLayout layout_send,bottomLayout,control_layout;
	/**
	 * Used to size the tab indicator: each tab is screenWidth divided by the number of visible
	 * tabs.
	 */
	private int screenWidth;//屏幕宽
	public MagicHeaderViewPager tabPagers;

	/**
	 * Null until a load succeeds, unless restored from saved state; requestData keeps the previous
	 * value when a new fetch returns null.
	 */
	public PaperInfo paperInfo;
	/**
	 * Read from the "exam_paperId" extra; 0 when the extra is missing, and sent to the server as
	 * "0".
	 */
	private int paperId;
	
	private PaperDetailCommentFragment commentFragment;
	private PaperDetailInfoFragment infoFragment;
	public List<TextView> tabs;
	private RelativeLayout maskView;
	/**
	 * Last measured gap between the screen bottom and the visible window frame; the bottom bar is
	 * only re-laid out when this value changes.
	 */
	private int editTextHeight = 0;	//键盘高度
	/**
	 * Set when the user leaves to answer the paper; onResume consumes it and reloads comments once
	 * on return.
	 */
	public boolean isUpdateData = false;
	private TextView textView_buyCourse;
	
	//==================顶部固地的title===========================
	RelativeLayout head_layout;
	private TextView title_header;
	ImageView statusBar_mask;
	private boolean isMIUI;//小米系统
	private boolean isFLYME;//魅族系统
	/**
	 * Set by initCoursePhoto from the placeholder image's full-width height and used as the base
	 * of the header scroll fraction.
	 */
	private int headerHight;//大图的高度
	/**
	 * Header offset at which the title colours were last applied; smaller moves are ignored.
	 */
	private int lastHeaderTransitionY ;
	
	//==========客服相关的变量========
	private LinearLayout layout_customService;
	private BroadcastReceiver customerService_InitializedReceiver;
	/**
	 * Records a customer-service tap made before the chat client finished initializing, so the
	 * broadcast receiver can open the chat once it is ready.
	 */
	private boolean isClickCustomerServiceLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitAppUtils.getInstance().addActivity(this);
		// A restored paperInfo lets requestData still report success (code 980) if the new fetch
		// returns null.
		if (savedInstanceState!= null ) {
			paperInfo = (PaperInfo) savedInstanceState.getParcelable("paperInfo");
		}
		// Window flags are set before the layout is inflated.
		initStatusBar();
		setContentView(R.layout.activity_paperdetail_main);

		// Order matters: initIntent supplies orgId and paperId, and initUI creates the handler and
		// shows the loading dialog, both of which requestData relies on.
		initIntent();

		initUI();
		requestData();
	}

	/**
	 * 状态栏透明化，并记录当前是否为小米或魅族系统
	 */
	private void initStatusBar() {
		isMIUI = UIUtils.isOverMIUIV6();
		isFLYME = UIUtils.isOverFlymeV5();
		// On 5.0 and above the content is drawn under a transparent status bar; initUI then pads
		// the header by the status bar height to compensate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			);
			window.setStatusBarColor(ApiUtils.getColor(this,R.color.transparent));
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores only paperInfo, under the key that onCreate and onRestoreInstanceState read back.
		outState.putParcelable("paperInfo",paperInfo);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		paperInfo = savedInstanceState.getParcelable("paperInfo");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The flag is cleared before reloading, so one return from the exam screen triggers
		// exactly one comment refresh.
		if(isUpdateData){
			isUpdateData = false;
			requestData(true);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the handler's context makes handleMessage drop any message that arrives after
		// the activity is destroyed.
		UIUtils.hideSoftInput(this, editText_content);
		handler.context = null;      //避免内存泄露
		ExitAppUtils.getInstance().delActivity(this);
	}

	
	private void initIntent() {
		Intent intent = getIntent();
		// Organisation id from shared preferences, "" when never stored; it is passed to both the
		// paper fetch and exam record creation.
		orgId = SpUtils.getInstance(this).get("netschoolId","");
		paperId = intent.getIntExtra("exam_paperId",0);
	}
	
	/**
	 * 初始化页面
	 */
	private void initUI() {
		appContext = (AppContext)getApplication();
		
		layout_customService = (LinearLayout) findViewById(R.id.layout_customService);
		// The customer-service entry is hidden when the user is logged in and CustomerService
		// reports isCustomService.
		if(appContext.isLogin() && CustomerService.getInstance().isCustomService()){
			layout_customService.setVisibility(View.GONE);
		}
		layout_customService.setOnClickListener(this);
		
		txt_error_tip = (TextView) findViewById(R.id.txt_error_tip);
		maskView = (RelativeLayout) findViewById(R.id.maskView);
		maskView.setOnClickListener(this);
		request_layout = (LinearLayout) findViewById(R.id.request_layout);
		handler = new paperDetailHandler(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		
		// Loading dialog shown here is dismissed by the handler when it receives 980 or 990.
		DialogUtils.loading(this);
		
		//初始化标题和标题文字
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		statusBar_mask = (ImageView) findViewById(R.id.statusBar_mask);
		title_header = (TextView) findViewById(R.id.title);

		//初始化底部布局
		bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
		//发送玩家的评论布局
		layout_send = (RelativeLayout) findViewById(R.id.layout_send);
		control_layout = (RelativeLayout)findViewById(R.id.control_layout);
		//开始课程按钮
		RelativeLayout layout_buyCourse = (RelativeLayout) findViewById(R.id.layout_buyCourse);
		//文字
		textView_buyCourse = (TextView) findViewById(R.id.textView_buyCourse);
		drawable_left = (ImageView) findViewById(R.id.drawable_left_white);
		//收藏按钮
		LinearLayout layout_collect = (LinearLayout) findViewById(R.id.layout_collect);
		textView_collect = (TextView) findViewById(R.id.textView_collect);
		image_collect = (ImageView) findViewById(R.id.image_collect);
		
		//初始化监听
		drawable_left.setOnClickListener(this);
		layout_buyCourse.setOnClickListener(this);
		layout_collect.setOnClickListener(this);
		
		//初始化评论编辑框相关
		editText_content = (NoEmojiEditText) findViewById(R.id.editText_content);
		layout_send = (RelativeLayout) findViewById(R.id.layout_send);
		textView_replyName = (TextView) findViewById(R.id.textView_replyName);
		Button send = (Button) findViewById(R.id.send);
		send.setOnClickListener(this);
		//如果是版本5.0以上，处理状态栏 ,实现状态栏透明化

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The header content is pushed below the status bar, and the header and its mask both
			// grow by the same height, so the visible bar keeps its original size; for example, a
			// 72 px status bar adds 72 px to each.
			head_layout.setPadding(0,UIUtils.getStatusBarHeight(this),0,0);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) head_layout.getLayoutParams();
			layoutParams.height += UIUtils.getStatusBarHeight(this);
			statusBar_mask.getLayoutParams().height += UIUtils.getStatusBarHeight(this);
		}
		initEditText();
	}
	
	/**
	 * 针对评论编辑框进行初始化
	 */
	private void initEditText() {
		// Pressing delete with the cursor at position 0 cancels the reply target; returning false
		// still lets the edit text process the key normally.
		editText_content.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN){
		        	if(event.getKeyCode() == KeyEvent.KEYCODE_DEL && editText_content.getSelectionStart() == 0){
		        		hideReplyName();
		        	}
		        }
				return false;
			}
		});
		//根据键盘高度调整底部布局
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Keyboard height is estimated as screen height minus the bottom of the visible frame;
			// for example, a 1920 px screen with the visible frame ending at 1100 gives 820, and
			// the bottom bar is lifted by an 820 px bottom margin.
			editText_content.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						public void onGlobalLayout() {
							Rect r = new Rect();
							// r will be populated with the coordinates of your view that area still visible.
							PaperDetailActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
							int screenHeight = PaperDetailActivity.this.getWindowManager().getDefaultDisplay().getHeight();
							int heightDifference = screenHeight - r.bottom;
							// The margin is only reset when the difference falls back to 0 or
							// below, and nothing is re-laid out while the value stays the same.
							if (heightDifference != editTextHeight) {
								editTextHeight = heightDifference;
								AppLog.d("Keyboard Size", "Size: " + editTextHeight);
								if(editTextHeight > 0){
									RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
									lp.setMargins(0, 0, 0, editTextHeight);
									bottomLayout.setLayoutParams(lp);
								}else{
									RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
									lp.setMargins(0, 0, 0, 0);
									bottomLayout.setLayoutParams(lp);
								}
							}
						}
					});

		}
	}
	
	/**
	 * 隐藏对谁进行回复
	 */
	public void hideReplyName(){
		// Resetting replyQuestionId to 0 makes the next send post a new question through
		// saveQuestion instead of a reply.
		commentFragment.replyQuestionId = 0;
		commentFragment.replyGroupPosition = 0;
		textView_replyName.setText("");
		textView_replyName.setVisibility(View.GONE);
	}
	
	/**
	 * 回复第几层的评论
	 * @param groupPosition 当前点击的position
	 */
	public void replySomeOne(int groupPosition){
		// groupPosition must be a valid index into firstLayerComments; the stored id routes the
		// next send to saveReply, and the stored position tells handler code 1000 which item's
		// replies to replace.
		editText_content.requestFocus(); 
		UIUtils.showSoftInput(appContext);
		commentFragment.replyQuestionId = commentFragment.firstLayerComments.get(groupPosition).getId();
		commentFragment.replyGroupPosition = groupPosition;
		textView_replyName.setText("回复"+commentFragment.firstLayerComments.get(groupPosition).getOnlineQAUserScreenName() + ":");
		textView_replyName.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * 初始化TabViewPager
	 */
	private void initTabPages() {
		//实例化控件
		tabPagers = new MagicHeaderViewPager(this) {
			// Builds the tab strip inside the pager; the page-change listener added after
			// construction reads tabs.size(), so tabs must already be filled by then.
			@Override
			protected void initTabsArea(LinearLayout container) {
				//填充控件，并给每个控件设置监听
				scrollBars = (ViewGroup) LayoutInflater.from(PaperDetailActivity.this).inflate(R.layout.layout_coursedetail_scrolltabs, container, false);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dp91));
				container.addView(scrollBars, lp);
				
				line_scroll = (ImageView) container.findViewById(R.id.line_scroll);

				//把所有的TabView添加到TabViews里面去，主要是为了监听顺便
				tabs = new ArrayList<TextView>();
				
				// Only the second and fourth tab views are used, in that order: list index 0
				// selects the info page and index 1 the comments page, matching the fragment order
				// set in handleLoadSuccessUI.
				container.findViewById(R.id.firstTab).setVisibility(View.GONE);
				container.findViewById(R.id.thirdTab).setVisibility(View.GONE);
				
				secondTab = (TextView) container.findViewById(R.id.secondTab);
				secondTab.setTextColor(getResources().getColor(R.color.theme_blue));
				tabs.add(secondTab);
				fourTab = (TextView) container.findViewById(R.id.fourTab);
				tabs.add(fourTab);
				fifthTab = (TextView) container.findViewById(R.id.fifthTab);
				fifthTab.setVisibility(View.GONE);
				
				for (int i = 0; i < tabs.size(); i++) {
					// position is captured as a final copy so that each listener selects its own
					// page index.
					final int position = i;
					tabs.get(i).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							tabPagers.mViewPager.setCurrentItem(position);
						}
					});
				}
				
				Matrix matrix = new Matrix();
				// Centers the indicator under the first tab: (screenWidth / tabCount − imageWidth)
				// / 2 in integer pixels; for example, (1080/2 − 120)/2 = 210 px.
				matrix.postTranslate((screenWidth/tabs.size() - BitmapFactory.decodeResource(getResources(), R.drawable.line_scroll).getWidth())/2, 0);
				line_scroll.setImageMatrix(matrix);
				setTabsArea(scrollBars);
			}
		};
		//给ViewPage设置监听
		tabPagers.mViewPager.addOnPageChangeListener(new PaperDetailPageChangeListener(this,screenWidth,tabs.size()));
		
		tabPagers.setOnHeaderScrollListener(new OnHeaderScrollListener() {
			@Override
			public void onHeaderScroll(int headerTransitionY) {
				// Updates are throttled: nothing is recomputed until the header has moved at least
				// 10 px since the last applied offset.
				if(Math.abs(lastHeaderTransitionY - headerTransitionY) >= 10){
					lastHeaderTransitionY = headerTransitionY;
					// scale is the header offset divided by the distance the header can travel
					// before the title bar covers it (header height minus dp88, minus the status
					// bar height on 5.0 and above); for example, 176 / (600 − 176 − 72) = 0.5.
					float scale = headerTransitionY/((float)headerHight - getResources().getDimensionPixelOffset(R.dimen.dp88) - (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? UIUtils.getStatusBarHeight(PaperDetailActivity.this) : 0));
					AppLog.e("headerTransitionY", "alpha = " + scale);
					// Title grey level goes from white at scale 0 to black at 1; at 0.5, (1 − 0.5)
					// × 255 = 127, which is "7f" and gives #7f7f7f.
					String colorHex = Integer.toHexString((int)((1 - scale) * 255));
					AppLog.e("titleColor", "#"+colorHex+colorHex+colorHex);
					// Pads single hex digits, for example 5 becomes "05", so the colour string
					// keeps six digits.
					if(colorHex.length() < 2){
						colorHex = "0" + colorHex;
					}
					String titleColor = "#"+colorHex+colorHex+colorHex;
					title_header.setTextColor(Color.parseColor(titleColor));
					// Background alpha grows with scale; at 0.5 it is "7f", making the header
					// #7fffffff, a half-transparent white.
					String alphaColor = Integer.toHexString((int)(scale*255));
					if(alphaColor.length() < 2){
						alphaColor = "0" + alphaColor;
					}
					// The back icon switches only near the ends (above 0.96 or below 0.04); in
					// between it keeps whichever icon it last had.
					if(scale > 0.96) {
						drawable_left.setImageResource(R.drawable.back_blue);
						drawable_left.setColorFilter(ApiUtils.getColor(PaperDetailActivity.this, R.color.theme_blue));
					} else if(scale < 0.04){
						drawable_left.setImageResource(R.drawable.back_white);
						drawable_left.setColorFilter(ApiUtils.getColor(PaperDetailActivity.this, R.color.white_color));
					}
					// The dark mask behind the status bar fades from 0.6 alpha at scale 0 to fully
					// transparent at scale 1.
					statusBar_mask.setAlpha(0.6f*(1-scale));
					// On 6.0 and above, dark status-bar icons are requested once scale exceeds 0.7
					// and light ones below 0.3, using vendor helpers on MIUI and Flyme; on 5.x the
					// status bar is tinted grey with the same alpha instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if(scale > 0.7) {
							if (PaperDetailActivity.this.isMIUI) {
								UIUtils.MIUISetStatusBarLightMode(PaperDetailActivity.this.getWindow(), true);
							} else if (PaperDetailActivity.this.isFLYME) {
								UIUtils.FlymeSetStatusBarLightMode(PaperDetailActivity.this.getWindow(), true);
							} else {
								PaperDetailActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
							}
						} else if(scale < 0.3) {
							if (PaperDetailActivity.this.isMIUI) {
								UIUtils.MIUISetStatusBarLightMode(PaperDetailActivity.this.getWindow(), false);
							} else if (PaperDetailActivity.this.isFLYME) {
								UIUtils.FlymeSetStatusBarLightMode(PaperDetailActivity.this.getWindow(), false);
							} else {
								PaperDetailActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
							}
						}
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						PaperDetailActivity.this.getWindow().setStatusBarColor(Color.parseColor("#"+alphaColor+"a8a8a8"));
					}
					head_layout.setBackgroundColor(Color.parseColor("#"+alphaColor+"ffffff"));
				}
			}
		});
		
		LinearLayout layout_parent = (LinearLayout) findViewById(R.id.layout_parent);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The bottom margin keeps the pager clear of the bottom action bar.
		lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.bottom_tab_height);
		layout_parent.addView(tabPagers, lp);
		
	}
	
	/**
	 * 往ViewHeader中添加 courseHeadView 也就是课程中的图片,并且计算出高度
	 */
	private void initCoursePhoto() {
		//获取LayoutInflater的实例
		View headerView = LayoutInflater.from(this).inflate(R.layout.course_detail_headview, null, false);
		// Header height is derived from the placeholder drawable stretched to full width, so it is
		// fixed before the real photo loads; tabPagers must already exist, which is why this runs
		// after initTabPages.
		coursePhoto = (ImageView) headerView.findViewById(R.id.img_coursephoto);
		//隐藏学习人数
		((LinearLayout)headerView.findViewById(R.id.lne_live_nums)).setVisibility(View.GONE);
		Drawable drawable = ContextCompat.getDrawable(this,R.drawable.img_default_load_course);//获取占位图bitmap
		headerHight = MagicHeaderUtils.getHeightWhenFullWidth(this,drawable);
		AppLog.e("headerTransitionY", "setheaderHight = " + headerHight);
		tabPagers.addHeaderView(headerView, headerHight);
	}
	
	/**
	 * 异步请求网络获取数据
	 */
	private void requestData(){
		requestData(false);
	}
	
	/**
	 * 异步请求网络获取数据
	 */
	private void requestData( final  boolean justFlushList){
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread, so paperInfo is written off the main thread and read
				// later by the handler.
				PaperInfo newPaperInfo = appContext.getPaperInfo(orgId, paperId + "");
				if(newPaperInfo != null){
					paperInfo = newPaperInfo;
				}
				Message msg = Message.obtain();
				// Posts 980 when paperInfo is non-null and reports success, otherwise 990; because
				// a null fetch keeps the old paperInfo, a failed refresh after an earlier success
				// still posts 980.
				msg.what = null != paperInfo && paperInfo.isSuccess() ? 980 : 990;
				// Boxed as a Boolean; the handler unboxes it to choose between a full build and a
				// comment-only refresh.
				msg.obj = justFlushList; //把是否刷新列表传给UIthread
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * 请求数据成功,刷新UI
	 * @param justFlushList 是否刷新列表
	 */
	private void handleLoadSuccessUI(boolean justFlushList){
		// Code 3007 repaints the collect button from paperInfo and dismisses the loading dialog.
		handler.sendEmptyMessage(3007);
		// A full build happens only on the first load; it creates the pager, the header and both
		// fragments, and gives every fragment this activity as its context.
		if(!justFlushList){
			initTabPages();
			initCoursePhoto();
			List<Fragment> pageFragments = new ArrayList<Fragment>();
			infoFragment = new PaperDetailInfoFragment();
			commentFragment = new PaperDetailCommentFragment();
			secondTab.setText("详情");
			pageFragments.add(infoFragment);
			pageFragments.add(commentFragment);
			
			for(int i = 0 ; i < pageFragments.size(); i ++ ){
				((BaseMagicFragment)pageFragments.get(i)).setPaperDetailContext(this);
			}
			tabPagers.setPagerAdapter(new CourseDetailFragmentPagerAdapter(getSupportFragmentManager(), pageFragments));
			title_header.setText(paperInfo.getName());
		}else{
			// A refresh only reloads comments, reusing the fragment's current start and limit.
			if(commentFragment != null){
				commentFragment.clearAllComment();
				commentFragment.requestData(commentFragment.start,commentFragment.limit);
			}
		}
		
		// An empty photo URL shows the placeholder directly; otherwise Glide uses the same image
		// as placeholder and as error fallback.
		if(!TextUtils.isEmpty(paperInfo.getPhotoUrl())){
			Glide.with(appContext).load(paperInfo.getPhotoUrl()).placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course).into(coursePhoto);
		}else {
			coursePhoto.setImageResource(R.drawable.img_default_load_course);
		}

		// viewType picks the button label: 1 buy, 2 answer, 3 view result; any other value leaves
		// the existing text unchanged. onClick uses the same codes.
		switch (paperInfo.getViewType()) {
			case 1:
				textView_buyCourse.setText("立即购买");
				break;
			case 2:
				textView_buyCourse.setText("立即答题");
				break;
			case 3:
				textView_buyCourse.setText("答题结果");
				break;
			default:
				break;
		}
		// Hiding the mask also hides the retry overlay left by an earlier failure.
		maskView.setVisibility(View.GONE);
	}
	
	/**
	 * 请求数据失败，刷新UI
	 * @param justFlushList
	 */
	private void handleLoadFailUI(final boolean justFlushList){
		// coursePhoto is still null if no load has succeeded yet, because it is only created in
		// initCoursePhoto.
		if(coursePhoto != null){
			coursePhoto.setImageResource(R.color.all_back);
		}
		maskView.setVisibility(View.VISIBLE);
		request_layout.setVisibility(View.VISIBLE);
		txt_error_tip.setText("出问题了?" + "点击重试");
		
		// Replaces the mask's click listener with one that retries using the same justFlushList
		// the failed request had.
		maskView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.loading(PaperDetailActivity.this);
				request_layout.setVisibility(View.GONE);
				requestData(justFlushList);
			}
		});
	}
	
	
	/**
	 * 拉取客服界面
	 */
	private void goToCustomerService(){
		// Closes the loading dialog shown by the customer-service tap before either outcome.
		if (!DialogUtils.isDissMissLoading()) {
			DialogUtils.dismissLoading();
		}
		
		// A positive CustomerService org id means the current identity cannot open this chat;
		// otherwise the paper's id, logo, name, photo, title and price are passed to the chat
		// screen.
		if(CustomerService.getInstance().getOrgId() > 0 ){
			ToastUtils.makeText(this, "当前身份不可用", Toast.LENGTH_SHORT);
		}else{
			ExitAppUtils.getInstance().clearRepeatedActivity(CourseDetailActivity.class);
			Intent mIntent = new Intent(this, CustomServiceActivity.class);
			mIntent.putExtra("orgId", paperInfo.getOrgId());
			mIntent.putExtra("orgLogo", paperInfo.getLogoUrl());
			mIntent.putExtra("orgName", paperInfo.getOrgName());
			mIntent.putExtra("fromPaperDetail", true);
			mIntent.putExtra("id", (long) paperInfo.getPaperId());
			mIntent.putExtra("url",paperInfo.getPhotoUrl());
			mIntent.putExtra("tt",paperInfo.getName());
			mIntent.putExtra("pr",paperInfo.getPrice()+"");
			mIntent.putExtra("tp", 4);
			startActivity(mIntent);
		}
	}
	
	/**
	 * 注册接收初始化完成广播接收器
	 */
	private void registerCustomerServiceReceiver(){
		// The null check registers the receiver only once, however many times the entry is tapped
		// before initialization completes.
		if(customerService_InitializedReceiver  == null){
			customerService_InitializedReceiver = new InitializedReceiver();
			registerReceiver(customerService_InitializedReceiver, new IntentFilter("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_INITIALIZED"));
		}
	}
	
	/**
	 * 是否显示客服
	 */
	private boolean hideCustomServiceLayout() {
		// Returns false and hides the entry when CustomerService has a positive org id, and true
		// otherwise.
		if(CustomerService.getInstance().getOrgId() > 0 ){
			layout_customService.setVisibility(View.GONE);
			return false;
		}
		return true;
	}
	
	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		//顶部返回按钮
		case R.id.drawable_left_white:
			// Returns ConstantUtils.COLLECT so the caller can react to collect changes;
			// onBackPressed and onSwipeFinish set the same result.
			setResult(ConstantUtils.COLLECT);
			finish();
			break;
			
		//评论框发送按钮
		case R.id.send:
			// Only spaces are stripped for the emptiness check; for example, "   " counts as empty
			// and shows the tip.
			if(!TextUtils.isEmpty(editText_content.getText().toString().replace(" ", ""))){
				DialogUtils.loading(this);
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						String tips = "发布失败，请重试";
						Message msg = Message.obtain();
						try {
							String result ="";
							// The reply id is read once into a final local, so the branch choice
							// and the success parsing agree even if the reply target changes
							// meanwhile.
							final int finalReplyQuestionId = commentFragment.replyQuestionId;
							if(finalReplyQuestionId !=0){
								// arg1 is 1 for a new question and 2 for a reply, and arg2 carries
								// the group position; handler code 1000 reads both to decide where
								// the new data goes.
								msg.arg1 = 2;
								msg.arg2 = commentFragment.replyGroupPosition;
								result = appContext.saveReply(editText_content.getText().toString(),finalReplyQuestionId);
							}else{
								msg.arg1 = 1;
								result = appContext.saveQuestion(editText_content.getText().toString(), paperInfo.getPaperId() + "", "exam",paperInfo.getOrgId());
							}
							// Any exception here, such as unparsable JSON or a missing dto, falls
							// through to code 1001 with the default failure tip.
							JSONObject resultObject = new JSONObject(result);
							boolean success = resultObject.optBoolean("success");
							if(success){
								if(finalReplyQuestionId!=0){
									// A successful reply returns the whole answer list for that
									// question, which replaces the group's second-layer comments.
									JSONArray secondLayerCommentsArray = resultObject.optJSONObject("dto").optJSONObject("answerList").optJSONArray("list");
									List<SecondLayerComment> secondLayerComments = new ArrayList<SecondLayerComment>();
									for(int j=0;j<secondLayerCommentsArray.length();j++){
										JSONObject secondLayerComment = (JSONObject) secondLayerCommentsArray.opt(j);
										SecondLayerComment  slc = new SecondLayerComment();
										slc.setContent(secondLayerComment.optString("answer"));
										slc.setScreenName(secondLayerComment.optString("screenName"));
										slc.setUserName(secondLayerComment.optString("userName"));
										slc.setPostTime(secondLayerComment.optString("answerTime"));
										slc.setId(secondLayerComment.optInt("id"));
										slc.setCanDelete(secondLayerComment.optBoolean("canOperate"));
										secondLayerComments.add(slc);
									}
									msg.obj = secondLayerComments;  //把新的二段评论数据给UIthread
								}else{
									JSONObject firstLayerComment = resultObject.optJSONObject("dto");
									FirstLayerComment flc = new FirstLayerComment();
									flc.setOnlineQAUserName(firstLayerComment.optString("questionerName"));
									flc.setOnlineQAUserScreenName(firstLayerComment.optString("questionerScreenName"));
									flc.setContent(firstLayerComment.optString("content"));
									flc.setPhotoUrl(firstLayerComment.optString("questionerPhoroUrl"));
									flc.setPostTime(firstLayerComment.optString("issueTime"));
									flc.setCanDelete(firstLayerComment.optBoolean("myQuestion"));
									flc.setCanResponse(firstLayerComment.optBoolean("canResponse"));
									// The new question's id comes from the top-level itemId, not
									// from dto.
									flc.setId(resultObject.optInt("itemId"));
									msg.obj = flc;  //把新的一段评论数据给UIthread
								
								}
								msg.what = 1000;
								handler.sendMessage(msg);
								// Returns so the failure message below is not sent as well.
								return;
							}else{
								tips = "发布失败，"+resultObject.optString("message");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						msg.obj = tips;
						msg.what = 1001;
						handler.sendMessage(msg);
					}
				});
			}else{
				ToastUtils.makeTip(this, "内容不能为空~", Toast.LENGTH_SHORT);
			}
			break;

		//购买课程
		case R.id.layout_buyCourse:
			// Network is checked first; case 1 starts payment with request code 3001, and a
			// successful purchase comes back as result code 4000.
			if(UIUtils.isNetworkAvailable()){
				if (paperInfo!=null){
					 switch (paperInfo.getViewType()){
						 case 1: // 购买试卷
							 Intent payIntent = new Intent(this, PayActivity.class);
							 payIntent.putExtra("paperInfo", paperInfo);
							 payIntent.putExtra("payGoodsType", 3);
							 startActivityForResult(payIntent, 3001);
							 break;
						 case 2: // 答试卷
							 // Set before launching so returning to this screen refreshes the
							 // comments.
							 isUpdateData = true;
							 // An existing exam record is reopened; without one, only a free paper
							 // (price 0) creates a new record through getRecordAndGotoExam.
							 if (paperInfo.getExamRecordId() > 0){
								 Intent intent = new Intent(this,ExamDetailsActivity.class);
								 intent.putExtra("recordId", paperInfo.getExamRecordId());
								 intent.putExtra(ConstantUtils.examPaperType,2);
								 startActivity(intent);
							 }else{
								 if(paperInfo.getPrice()==0){
									 getRecordAndGotoExam();
								 }
							 }
							 break;
						 case 3: // 查看答题结果
							 // Viewing results uses the submitted record id, not the in-progress
							 // one.
							 Intent intent = new Intent(this,ExamDetailsActivity.class);
							 intent.putExtra("recordId", paperInfo.getSubmittedExamRecordId());
							 intent.putExtra(ConstantUtils.examPaperType,2);
							 startActivity(intent);
							 break;
						 default:
							 break;
					 }
				}
			}else{
				ToastUtils.makeText(this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT);
			}
			break;
		//客服
		case R.id.layout_customService:
			if(UIUtils.isNetworkAvailable()){
				if(appContext.isLogin()){
					DialogUtils.loading(this);
					// If the chat client is already initialized the chat opens at once; otherwise
					// the tap is remembered and InitializedReceiver opens it after the
					// initialization broadcast.
					if(CustomServiceChatClient.getInstance().getInitializationState() == CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_INITIALIZED  ){
						goToCustomerService();
					}else{
						isClickCustomerServiceLayout = true;
						registerCustomerServiceReceiver();
					}
				}else{
					IntentUtils.goToLogin(this);
				}
			}else{
				ToastUtils.makeText(this, "请检查网络", Toast.LENGTH_SHORT);
			}
			break;
		
		//收藏
		case R.id.layout_collect:
			if(paperInfo != null){
				DialogUtils.loading(this);
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						// Requests the opposite of the current favourite state; a result of
						// exactly "true" or "false" counts as success and flips the local flag,
						// and any other string is shown as the error through code 3008.
						String updateCollectionResult = CourseUtils.changeCollect(PaperDetailActivity.this,"" + paperInfo.getPaperId(), !paperInfo.isFavorites(),4);
				    	if(TextUtils.equals("true", updateCollectionResult) || TextUtils.equals("false", updateCollectionResult)){
				    		paperInfo.setFavorites(!paperInfo.isFavorites());
				    		handler.sendEmptyMessage(3007);
				    	}else{
				    		Message msg = Message.obtain();
				    		msg.what = 3008;
				    		msg.obj = updateCollectionResult;
				    		handler.sendMessage(msg);
				    	}
						
					}
				});
			}
			break;
			
		//点击遮罩层
		case R.id.maskView:
			// Tapping the mask before any failure reloads everything (justFlushList false).
			DialogUtils.loading(this);
			requestData();
			break;
		default:
			break;
		}
	}

	private void getRecordAndGotoExam(){
		new AsyncTask<Void, Void, String>() {
			// Request parameters are filled in onPreExecute on the main thread; doInBackground's
			// varargs parameter shadows this field, hence this.params.
			HashMap<String, String> params = new HashMap<String, String>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				DialogUtils.loading(PaperDetailActivity.this);
				params.put("orgId", orgId);
				params.put("examPaperId", paperInfo.getPaperId()+"");
			}

			@Override
			protected String doInBackground(Void... params) {
				return isCancelled() ? null : HttpHelper.doCookiePost(PaperDetailActivity.this, UrlHelper.createExamRecord, this.params);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					DialogUtils.dismissLoading();
					// An empty result, a success without a positive record id, or a failure
					// without a message all end in the generic network toast; a failure with a
					// message shows that message instead, and exceptions are ignored.
					if (!TextUtils.isEmpty(result)) {
						JSONObject object = new JSONObject(result);
						boolean success = object.optBoolean("success");
						if(success){
							JSONObject jsonObject = object.getJSONObject("result");
							if(jsonObject.optInt("id")>0){
								Intent intent = new Intent(PaperDetailActivity.this,ExamDetailsActivity.class);
								intent.putExtra("recordId", jsonObject.optInt("id"));
								intent.putExtra(ConstantUtils.examPaperType, 2);
								startActivity(intent);
								return;
							}
						}else{
							String message = object.optString("message");
							if(!TextUtils.isEmpty(message)){
								ToastUtils.makeText(PaperDetailActivity.this, message, Toast.LENGTH_SHORT);
								return;
							}
						}
					}
					ToastUtils.makeText(PaperDetailActivity.this, "网络异常,请稍后重试!", Toast.LENGTH_SHORT);
				} catch (Exception e) {
				}
			}
		}.execute();
	}
	
	/**
	 * Holds the activity through context, taken from the weak reference at construction; onDestroy
	 * clears context so that later messages are ignored.
	 */
	public static class paperDetailHandler extends Handler{
		private WeakReference<PaperDetailActivity> mOuter;
		private PaperDetailActivity context;
		
		paperDetailHandler(PaperDetailActivity activity){
			mOuter = new WeakReference<PaperDetailActivity>(activity);
			context = mOuter.get();
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(context != null){
				switch (msg.what) {
				case 3008:
					DialogUtils.dismissLoading();
					ToastUtils.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT);
					break;
				case 3007:  //刷新收藏状态
					DialogUtils.dismissLoading();
					// Repaints the collect icon, label and colour from paperInfo's current
					// favourite flag.
					if(context.paperInfo.isFavorites()){
						context.image_collect.setImageResource(R.drawable.collect_coursedetail_selected);
						context.textView_collect.setText("已收藏");
						context.textView_collect.setTextColor(ApiUtils.getColor(context, R.color.collected_course));
					}else{
						context.image_collect.setImageResource(R.drawable.collect_coursedetail);
						context.textView_collect.setText("收藏");
						context.textView_collect.setTextColor(ApiUtils.getColor(context, R.color.dark_gray));
					}
					break;
				case 980:  //重新加载UI
					// The Boolean set by requestData selects a full build or a comment-only
					// refresh.
					boolean justFlushList = (Boolean) msg.obj; 
					context.handleLoadSuccessUI(justFlushList);
					DialogUtils.dismissLoading();
					break;
				case 990:  //重新加载UI
					boolean justFlushList1 = (Boolean) msg.obj; 
					context.handleLoadFailUI(justFlushList1);
					DialogUtils.dismissLoading();
					break;
				case 110:  //评论数据加载成功
					context.commentFragment.handleCommentLoadSuccessUI();
					break;
					
				case 101:  //数据请求失败
					// On a failed comment request the load-more footer is removed and loading is
					// marked over, so no further pages are requested.
					context.commentFragment.listView_courseComment.removeFooterView(context.commentFragment.moreView);  //如果评价请求失败,就将底部加载更多按钮删除
					context.commentFragment.setLoadOver(true);
					context.commentFragment.notifyDataSetChanged();
					if(!DialogUtils.isDissMissLoading()){
						DialogUtils.dismissLoading();
					}
					break;
				case 100:  //评论更多提问数据
					// A value other than -1 in arg2 means more replies for item arg1, taken from
					// the first element of the list; otherwise more questions are prepended when
					// arg1 is 0 and appended in every other case, including when the list is
					// empty.
					if(msg.arg2!=-1){ //如果replyQuestionId!=-1,则是更多回复
						context.commentFragment.firstLayerComments.get(msg.arg1).setSecondLayerComments(((List<FirstLayerComment>)msg.obj).get(0).getSecondLayerComments());
					}else{ //如果replyQuestionId==-1,则是更多提问
						if(context.commentFragment.firstLayerComments.size()>0){
							if(msg.arg1==0){
								context.commentFragment.firstLayerComments.addAll(0, (List<FirstLayerComment>)msg.obj);
							}else{
								context.commentFragment.firstLayerComments.addAll((List<FirstLayerComment>)msg.obj);
							}
						}else{
							context.commentFragment.firstLayerComments.addAll((List<FirstLayerComment>)msg.obj);
						}
					}
					context.commentFragment.handleCommentLoadSuccessUI();
					break;
				case 3003://如果删除用户自己评论成功
					ToastUtils.makeTip(context, "删除成功！", Toast.LENGTH_SHORT);
					context.commentFragment.notifyDataSetChanged();
					break;
				case 3004://如果删除用户自己评论失败
					ToastUtils.makeText(context, "删除失败，" + msg.obj, Toast.LENGTH_SHORT);
					break;
				case 1000: //发布提问成功
					UIUtils.hideSoftInput(context, context.editText_content);
					// Ensures a list exists before inserting the newly posted comment.
					if(context.commentFragment.firstLayerComments == null){
						context.commentFragment.firstLayerComments = new ArrayList<FirstLayerComment>();
					}
					// A new question goes to the top of the list; a reply replaces the
					// second-layer list of the group at arg2.
					if(msg.arg1==1){
						context.editText_content.setText("");
						context.commentFragment.firstLayerComments.add(0, (FirstLayerComment) msg.obj);  //将刚发布的评论数据加入到adapter
					}else{
						int replyGroupPosition = msg.arg2;
						context.editText_content.setText("");
						context.commentFragment.firstLayerComments.get(replyGroupPosition).setSecondLayerComments(((List<SecondLayerComment>)msg.obj));  //将刚发布的第二段评论数据加入到adapter
					}
					// Clears the reply target so the next send posts a new question.
					context.hideReplyName();
					ToastUtils.makeTip(context, "发布成功！", Toast.LENGTH_SHORT);
					context.commentFragment.handleCommentLoadSuccessUI();
					break;
				case 1001: //发布提问失败
					DialogUtils.dismissLoading();
					ToastUtils.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT);
					break;
				default:
					break;
				}
			}
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode. 4000 means a purchase succeeded: the
		// RedPointUtils dialog is shown when the paper's organisation differs from the stored
		// netschoolId, a toast when it matches, and comments are reloaded if the network is up.
		switch (resultCode) {
		case 4000:
			if(paperInfo.getOrgId()!=Long.parseLong(SpUtils.getInstance(appContext).get("netschoolId",""))){
				RedPointUtils.getInstance(appContext).setDialog(this,1,null,paperInfo);
			}else{
				ToastUtils.makeTip(appContext, "购买成功！", Toast.LENGTH_SHORT);
			}
			if(UIUtils.isNetworkAvailable()){
				DialogUtils.loading(this);
				requestData(true);
			}
			break;
		// Replaces the comment at index "start" with the edited one returned by the detail screen,
		// or removes it when none is returned.
		case CommentDetailActivity.FINISH:
			FirstLayerComment firstLayerComment = (FirstLayerComment) data.getSerializableExtra("comment");
			int start = data.getIntExtra("start", 0);
			commentFragment.firstLayerComments.remove(start);
			if(firstLayerComment != null){
				commentFragment.firstLayerComments.add(start, firstLayerComment);
			}
			commentFragment.notifyDataSetChanged();
			break;
		default:
			break;
		}
		// Every result is forwarded to UMShareAPI so its share callbacks still run.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		setResult(ConstantUtils.COLLECT);
		super.onBackPressed();
		finish();
	}
	
	@Override
	public void onSwipeFinish() {
		setResult(ConstantUtils.COLLECT);
	}
	
	
	
	/**
	 * On the initialization broadcast it updates the customer-service entry and opens the chat if
	 * a tap was pending; the flag is cleared first, so each pending tap opens the chat once.
	 */
	private class InitializedReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			hideCustomServiceLayout();
			if(isClickCustomerServiceLayout){
				isClickCustomerServiceLayout = false;
				goToCustomerService();
			}
		}
	}
	
}
