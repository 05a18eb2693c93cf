/*
 * Hosts three tab pages in one container and switches between them by hiding and showing fragments
 * rather than replacing them, so each page keeps its state. onCreate wires the tab bar, adds or
 * recovers the pages, starts the chat service once per login and then shows either the communicate
 * tab or home. The update methods store unread counts on appContext, and setCommunicateRedPoint
 * reads a total back through getCommunicateUnreadCount to draw the tab badge. Activity and
 * permission results not already routed to a page by the support library are passed on to the
 * pages.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.communication.Communication;
import com.veldelin.simpleness.communication.CommunicationListEntity;
import com.veldelin.simpleness.communication.CommunicationMessage;
import com.veldelin.simpleness.communication.NoticeEntity;
import com.veldelin.simpleness.fragment.CommunicateFragment;
import com.veldelin.simpleness.fragment.MyselfFragment;
import com.veldelin.simpleness.fragment.WebFragment;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.WebFragmentUtils;
import com.im.IM;
import com.im.utils.SpUtils;
import com.umeng.socialize.UMShareAPI;

import java.util.List;

/**
 * 主页面：底部三个tab，首页(网校首页wap)、交流中心、用户中心，用show/hide切换。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * tab的位置：首页0，交流中心2，用户中心3(1是平台版的会员频道，单网校版没有)
	 */
	public static final int TAB_HOME = 0;
	public static final int TAB_COMMUNICATE = 2;
	public static final int TAB_MYSELF = 3;

	/**
	 * Fragment tags let initFragments find the pages the fragment manager restored after
	 * recreation.
	 */
	private static final String TAG_HOME = "home";
	private static final String TAG_COMMUNICATE = "communicate";
	private static final String TAG_MYSELF = "myself";

	/** 当前显示的tab */
	public int position_change = TAB_HOME;

	private WebFragment homeFragment;
	private CommunicateFragment communicateFragment;
	private MyselfFragment myselfFragment;
	/**
	 * Null until the first showTab call, including after recreation, so showTab then only shows
	 * the target without hiding anything.
	 */
	private Fragment currentFragment;

	private TextView tab_home, tab_communicate, tab_myself;
	private TextView communicate_redpoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_main, false);
		initView();
		initFragments();
		// 登录后初始化群组聊天(群组列表、聊天服务)，交流中心的群组消息由此而来
		if (appContext.isLogin() && !appContext.isInitIM) {
			// The flag lives on appContext, so the chat service is started only while it is false;
			// logout in the settings page sets it back to false.
			appContext.isInitIM = true;
			// IM fetches the server addresses (and the customer-service upload address) only for a listener
			IM.getInstance().setOnUserInfoListener(new IM.onUserInfoListener() {
				@Override
				public void onUserInfo(com.im.bean.UserInfo userInfo) {
				}
			});
			IM.getInstance().initService(this);
		}
		// A jumpcommunicate extra opens the communicate tab instead of home; onNewIntent handles
		// the same extra when the activity is already running.
		if (getIntent().getBooleanExtra("jumpcommunicate", false)) {
			clickCommunicateTab();
		} else {
			showTab(TAB_HOME);
		}
		setCommunicateRedPoint();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so later getIntent calls see the new extras rather than those from the first
		// launch.
		setIntent(intent);
		if (intent.getBooleanExtra("jumpcommunicate", false)) {
			clickCommunicateTab();
		}
	}

	private void initView() {
		tab_home = (TextView) findViewById(R.id.tab_home);
		tab_communicate = (TextView) findViewById(R.id.tab_communicate);
		tab_myself = (TextView) findViewById(R.id.tab_myself);
		communicate_redpoint = (TextView) findViewById(R.id.communicate_redpoint);
		tab_home.setText("首页");
		tab_communicate.setText("交流");
		tab_myself.setText("我的");
		tab_home.setOnClickListener(this);
		tab_communicate.setOnClickListener(this);
		tab_myself.setOnClickListener(this);
	}

	/**
	 * 三个页面一次加入，之后只做show/hide；页面重建时取回FragmentManager里已有的页面
	 */
	private void initFragments() {
		FragmentManager fm = getSupportFragmentManager();
		// Null on a first start; after recreation these return the restored pages, which are
		// reused rather than added twice.
		homeFragment = (WebFragment) fm.findFragmentByTag(TAG_HOME);
		communicateFragment = (CommunicateFragment) fm.findFragmentByTag(TAG_COMMUNICATE);
		myselfFragment = (MyselfFragment) fm.findFragmentByTag(TAG_MYSELF);
		FragmentTransaction transaction = fm.beginTransaction();
		if (homeFragment == null) {
			// The home page URL is built from the stored school id, which is empty when none is
			// saved.
			String orgId = SpUtils.getInstance(this).get("netschoolId", "");
			homeFragment = WebFragmentUtils.getWebFragment(WebFragmentUtils.HOME, UrlHelper.getHomeWAPUrl(orgId),
					null, null, false, null);
			transaction.add(R.id.main_content, homeFragment, TAG_HOME);
		}
		if (communicateFragment == null) {
			communicateFragment = new CommunicateFragment();
			transaction.add(R.id.main_content, communicateFragment, TAG_COMMUNICATE);
		}
		if (myselfFragment == null) {
			myselfFragment = new MyselfFragment();
			transaction.add(R.id.main_content, myselfFragment, TAG_MYSELF);
		}
		// Every page starts hidden; showTab then reveals exactly one.
		transaction.hide(homeFragment).hide(communicateFragment).hide(myselfFragment);
		// Runs at once so the pages are in the manager before showTab's own transaction hides and
		// shows them; allowing state loss keeps it from throwing after the state is saved.
		transaction.commitNowAllowingStateLoss();
	}

	/**
	 * 显示某个tab的页面，隐藏其它页面
	 */
	private void showTab(int position) {
		Fragment target;
		switch (position) {
			case TAB_COMMUNICATE:
				target = communicateFragment;
				break;
			case TAB_MYSELF:
				target = myselfFragment;
				break;
			default:
				// Any other value, including 1, falls back to home, e.g. showTab(1) sets
				// position_change to 0.
				position = TAB_HOME;
				target = homeFragment;
				break;
		}
		position_change = position;
		// Skips the transaction when the target is already the page on screen.
		if (currentFragment != target) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (currentFragment != null) {
				transaction.hide(currentFragment);
			}
			transaction.show(target);
			// Allows the switch even after onSaveInstanceState, where a plain commit would throw.
			transaction.commitAllowingStateLoss();
			currentFragment = target;
		}
		// Selection and color are set on all three tabs each time, so only the current one is
		// highlighted.
		tab_home.setSelected(position == TAB_HOME);
		tab_communicate.setSelected(position == TAB_COMMUNICATE);
		tab_myself.setSelected(position == TAB_MYSELF);
		int selectedColor = ApiUtils.getColor(this, R.color.theme_blue);
		int normalColor = ApiUtils.getColor(this, R.color.dark_gray);
		tab_home.setTextColor(position == TAB_HOME ? selectedColor : normalColor);
		tab_communicate.setTextColor(position == TAB_COMMUNICATE ? selectedColor : normalColor);
		tab_myself.setTextColor(position == TAB_MYSELF ? selectedColor : normalColor);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tab_home:
				showTab(TAB_HOME);
				break;
			case R.id.tab_communicate:
				clickCommunicateTab();
				break;
			case R.id.tab_myself:
				clickMyselfTab();
				break;
		}
	}

	/**
	 * 当前显示的页面
	 */
	public Fragment getCurrentFragment() {
		return currentFragment;
	}

	/**
	 * 切换到用户中心
	 */
	public void clickMyselfTab() {
		showTab(TAB_MYSELF);
	}

	/**
	 * 切换到交流中心
	 */
	public void clickCommunicateTab() {
		showTab(TAB_COMMUNICATE);
	}

	/**
	 * 重新统计客服会话的未读数(免打扰的会话不计)
	 */
	public void updateCustomerServiceUnreadCount() {
		int count = 0;
		List<CommunicationMessage> messages = Communication.getInstance().getCommunicationMessage();
		for (int i = 0; i < messages.size(); i++) {
			CommunicationMessage message = messages.get(i);
			// Only entries of type 301 that have a conversation are counted; an isDisturb value of
			// 1 excludes the entry.
			if (message.getType() == 301 && message.getIsDisturb() != 1 && message.getConversation() != null) {
				count += message.getConversation().getOfflineMessageNum();
			}
		}
		appContext.customerServiceUnreadCount = count;
	}

	/**
	 * 重新统计学习小组(群组、私聊、通知)的未读数(免打扰的不计)
	 */
	public void updateStudyGroupUnreadCount() {
		int count = 0;
		List<CommunicationMessage> messages = Communication.getInstance().getCommunicationMessage();
		for (int i = 0; i < messages.size(); i++) {
			CommunicationMessage message = messages.get(i);
			// Same rule as the customer service count, but for type 300 entries, adding each group
			// item's msgCount.
			if (message.getType() == 300 && message.getIsDisturb() != 1 && message.getGroupItem() != null) {
				count += message.getGroupItem().msgCount;
			}
		}
		appContext.studyGroupUnreadCount = count;
	}

	/**
	 * 按交流中心列表接口的结果统计消息通知的未读数：私信、系统消息和各类通知
	 */
	public void showNoticeRedpoint(CommunicationListEntity entity) {
		int count = 0;
		if (entity != null) {
			// A null entity leaves the count at zero. Otherwise private and system messages are
			// added to each notice's unread count, e.g. 2 + 1 with notices of 3 and 0 gives 6.
			count = entity.getUnReadMessageCount() + entity.getUnReadSystemCount();
			List<NoticeEntity> notices = entity.getNotices();
			if (notices != null) {
				for (int i = 0; i < notices.size(); i++) {
					count += notices.get(i).getUnReadCount();
				}
			}
		}
		appContext.communicationNoticeUnreadCount = count;
	}

	/**
	 * 在交流中心tab上显示未读总数
	 */
	public void setCommunicateRedPoint() {
		int count = appContext.getCommunicateUnreadCount();
		// Badge by count: 0 or less hides it, 1 to 9 shows the number on a circle, 10 to 99 shows
		// it on an ellipse, and above 99 shows 99+ on an ellipse, e.g. 150 gives 99+.
		if (count > 0) {
			communicate_redpoint.setVisibility(View.VISIBLE);
			if (count > 99) {
				communicate_redpoint.setText("99+");
				communicate_redpoint.setBackgroundResource(R.drawable.red_point_ellipse);
			} else {
				communicate_redpoint.setText(String.valueOf(count));
				communicate_redpoint.setBackgroundResource(count > 9 ? R.drawable.red_point_ellipse : R.drawable.red_point_circle);
			}
		} else {
			communicate_redpoint.setVisibility(View.GONE);
		}
	}

	/**
	 * 拍照、相册、裁剪等由页面用本Activity发起的请求，结果转给各个页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Share results go to the share SDK before any page filtering.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		// 高16位不为0的是页面自己发起的请求，super已经转给了那个页面
		if ((requestCode >> 16) != 0) {
			// Example: requestCode 0x00010005 shifts to 1 and returns here, while a plain code
			// such as 5 shifts to 0 and is offered to the pages below.
			return;
		}
		// Only the home and user center pages get activity results, and each only while attached.
		if (homeFragment != null && homeFragment.isAdded()) {
			homeFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (myselfFragment != null && myselfFragment.isAdded()) {
			myselfFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 页面用本Activity申请的权限，结果转给各个页面
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Same filter as for activity results; the mask keeps the shifted bits to 16, e.g.
		// 0x00020003 gives 2 and returns.
		if (((requestCode >> 16) & 0xffff) != 0) {
			return;
		}
		// Unlike activity results, all three pages receive permission results.
		if (homeFragment != null && homeFragment.isAdded()) {
			homeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		if (communicateFragment != null && communicateFragment.isAdded()) {
			communicateFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		if (myselfFragment != null && myselfFragment.isAdded()) {
			myselfFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
