/*
 * Holds process-wide chat client state behind a lazily created singleton: user info, cookie, group
 * list, a capped user-info cache and the native chat object. initIM must run first because the
 * gallery setup and later requests use appContext. initService then loads the current user, server
 * settings and group list on a background AsyncTask. It stores the groups, prunes stale
 * recent-chat entries, and binds IMService, whose connection callback hands the group ids to the
 * service. closeService unbinds and releases native, emoji and database resources.
 */
package com.im;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.PauseOnScrollListener;
import cn.finalteam.galleryfinal.ThemeConfig;

import com.veldelin.jni.chatnetio;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.communication.RefactoringDataService;
import com.veldelin.simpleness.customerservice.CustomerService;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.google.gson.Gson;
import com.im.bean.ChatUsersInfoBean;
import com.im.bean.GroupItem;
import com.im.bean.GroupListBean;
import com.im.bean.UserInfo;
import com.im.db.IMDAO;
import com.im.http.UrlHelper;
import com.im.service.IMService;
import com.im.service.TimeTaskService;
import com.im.utils.FaceConversionUtil;
import com.im.utils.GlideImageLoader;
import com.im.utils.GlidePauseOnScrollListener;
import com.im.utils.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IM {
	private IMDAO imdao;
	private int port;
	private String idcList;
	private static IM mIM;
	public UserInfo userInfo;
	public String Cookie;
	private onUserInfoListener onUserInfoListener;
	public FunctionConfig functionConfig;
	public ArrayList<String> roomDB = new ArrayList<String>();
	private AppContext appContext;
	public chatnetio mChatJNI = new chatnetio(new SparseArray<>());
	public HashMap<Integer, Integer> callbackSendMsgMap = new HashMap<Integer, Integer>();

	public HashMap<String, Integer> roleMap = new HashMap<String, Integer>();

	public static IM getInstance() {
		if (mIM == null) {
			mIM = new IM();
		}
		return mIM;
	}

	/**
	 * Starts with an empty UserInfo and empty cookie so both fields are non-null before
	 * initService replaces them.
	 */
	private IM() {
		userInfo = new UserInfo();
		Cookie = "";
	}

	/**
	 * 初始化appContext
	 * 
	 * @param appContext
	 */
	public void initIM(AppContext appContext) {
		this.appContext = appContext;
		// appContext must be assigned first because initGalleryFinal passes it into CoreConfig.
		initGalleryFinal();
	}

	/**
	 * 保存Cookie
	 * 
	 * @param Cookie
	 */
	public void initCookie(String Cookie) {
		this.Cookie = Cookie;
	}

	/**
	 * 初始化GalleryFinal
	 */
	private void initGalleryFinal() {
		/** 功能配置 */
		functionConfig = new FunctionConfig.Builder().setMutiSelectMaxSize(3)
				.setEnableCamera(true).setEnableEdit(true).setEnableCrop(true)
				.setEnableRotate(true) // 是否开启旋转功能
				.setEnablePreview(true) // 预览功能
				.build();

		/** 主题配置 */
		ThemeConfig themeConfig = ThemeConfig.DEFAULT;

		/** Glide ImageLoader */
		PauseOnScrollListener pauseOnScrollListener = new GlidePauseOnScrollListener(
				false, true);
		cn.finalteam.galleryfinal.ImageLoader imageloader = new GlideImageLoader();

		// Multi-select is capped at 3 images by functionConfig, which is also kept in a public
		// field; GalleryFinal.init below makes this configuration active.
		CoreConfig coreConfig = new CoreConfig.Builder(appContext, imageloader,
				themeConfig).setFunctionConfig(functionConfig)
				.setPauseOnScrollListener(pauseOnScrollListener)
				.setNoAnimcation(true) // 关闭动画
				.build();

		GalleryFinal.init(coreConfig);
	}

	public AppContext getAppContext() {
		return appContext;
	}

	/**
	 * 登录成功时候开启的服务 包括其他登录才开启的服务
	 */
	private ServiceConnection coon = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds only if IMService returns its MyBind binder; mGroupItems is already
			// filled by initService before binding, so the ids sent match the groups loaded on
			// that run.
			IMService.MyBind myBind = (IMService.MyBind) service;
			ArrayList<String> roomsId = new ArrayList<String>();
			for (GroupItem item : mGroupItems) {
				roomsId.add(item.id);
			}
			myBind.getService().coonect(roomsId);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d("TAG", "连接关闭");
		}
	};

	/**
	 * mActivity is kept so closeService can unbind from the same activity.
	 */
	public void initService(final Activity activity) {
		this.mActivity = activity;
		// Wraps the LRU map in a synchronized view because the background task below writes to it
		// through updateHeadIcon while UI code may read it.
		mChatUsersInfoArray = Collections
				.synchronizedMap(mChatUsersInfoArray);
		AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				try {
					if (!isCancelled()) {
						// 预加载所有表情
						FaceConversionUtil.getInstance().getFileText();

						String json = null;
						
						// When not logged in, json stays null and the whole task does nothing.
						if (appContext.isLogin()) {
							json = HttpHelper.doCookieGet(activity,
									UrlHelper.getCurrentUser("", ""));
						}
						if (!TextUtils.isEmpty(json)) {
							try {
								userInfo = new Gson().fromJson(json,
										UserInfo.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Work continues only for a parsed user with a positive accountId; the
							// server setup block below runs only if a listener is registered.
							if (userInfo != null && userInfo.accountId > 0) {
								if (onUserInfoListener != null) {
									onUserInfoListener.onUserInfo(userInfo);
									// 获取Idc信息
									json = HttpHelper.doCookieGet(appContext,
											UrlHelper.getIMServerIdc());
									AppLog.e("==json", "==" + json);
									// Returning here also skips group loading and service binding.
									if (appContext.userInfo == null) {
										return null;
									}
									if (!TextUtils.isEmpty(json)) {
										try {
											JSONObject jsobj = new JSONObject(
													json);
											// 初始化端口号
											port = jsobj.optInt("port");
											// 初始化idc
											idcList = jsobj.optString("idcList");
											String uploadHost = jsobj
													.optString("sIdcIp");
											int uploadPort = jsobj
													.optInt("sIdcPort");
											HttpUtil.initUploadUrl(uploadHost,
													uploadPort);
											CustomerService
													.getInstance()
													.setUpload_path(
															"http://"
																	+ uploadHost
																	+ ":"
																	+ uploadPort
																	+ "/upload");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}

								json = HttpHelper.doCookieGet(activity,
										UrlHelper.getGroupListUrl());
								if (!TextUtils.isEmpty(json)) {
									GroupListBean groupListBean = null;
									try {
										groupListBean = new Gson().fromJson(
												json, GroupListBean.class);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// A missing, unsuccessful or empty group list starts
									// RefactoringDataService with the group extra and stops, so
									// IMService is not bound on this path.
									if (groupListBean == null
											|| !groupListBean.success
											|| groupListBean.myGroups == null
											|| groupListBean.myGroups.list == null
											|| groupListBean.myGroups.list
													.isEmpty()) {
										appContext
												.startService(
														new Intent(
																appContext,
																RefactoringDataService.class)
																.putExtra(
																		"refatoringdata_type",
																		"refatoringdata_group"));
										return null;
									}
									mGroupItems = groupListBean.myGroups.list;
									// 保存组
									ArrayList<String> roomIds = new ArrayList<String>();
									// The database name appends the account id, e.g. account 42
									// gives groupList42.
									IMDAO imdao = IMDAO.getInstance("groupList"
											+ userInfo.accountId);
									imdao.addGroupList(mGroupItems);
									for (GroupItem iterm : groupListBean.myGroups.list) {
										// Room ids join accountId and group id as strings, e.g. 42
										// and g7 give 42g7; roomDB only grows, so repeated runs
										// add the ids again.
										roomIds.add(userInfo.accountId
												+ iterm.id);
										roleMap.put(iterm.id, iterm.role);
									}
									roomDB.addAll(roomIds);
									// updateHeadIcon writes through this field, so it works only
									// after this assignment.
									IM.this.imdao = IMDAO.getInstance(roomIds);
									// 读取最近聊天列表，删除type为1且已不在群组列表中的最近联系项
									ArrayList<GroupItem> groupListItems = IM.this.imdao
											.queryRecentlyList();
									if (groupListItems != null) {
										for (int i = 0; i < groupListItems
												.size(); i++) {
											GroupItem item = groupListItems
													.get(i);
											if (item != null && item.type == 1) {
												boolean isGroupExist = IM.this.imdao
														.queryGroupListItemExist(item.id);
												if (!isGroupExist) {
													IM.this.imdao
															.deleteGroupRecentlyItem(item.id);
												}
											}
										}
									}

									// 自己的头像
									if (userInfo != null) {
										// Caches the user's own profile in memory and in the chat
										// database.
										updateHeadIcon(userInfo.accountId,
												userInfo.photoUrl,
												userInfo.screenName);

										// 预加载所有表情
										FaceConversionUtil.getInstance()
												.getFileText();
										// 获取Idc信息
										json = HttpHelper.doCookieGet(activity,
												UrlHelper.getIMServerIdc());
										if (!TextUtils.isEmpty(json)) {
											try {
												JSONObject jsobj = new JSONObject(
														json);
												// 初始化端口号
												int port = jsobj.optInt("port");
												// 初始化idc
												String idcList = jsobj.optString("idcList");
												String uploadHost = jsobj.optString("sIdcIp");
												int uploadPort = jsobj.optInt("sIdcPort");
												HttpUtil.initUploadUrl(uploadHost,
														uploadPort);
												// BIND_AUTO_CREATE creates IMService if needed;
												// coon's onServiceConnected then passes it the room
												// ids.
												activity.bindService(
														new Intent(
																activity,
																IMService.class)
																.putExtra("port",
																		port)
																.putExtra("idcList",
																		idcList),
														coon,
														Context.BIND_AUTO_CREATE);
												activity.startService(new Intent(
														activity,
														TimeTaskService.class));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// Any failure ends the task with a null result and no retry.
					e.printStackTrace();
				}
				return null;
			}

		};
		asyncTask.execute();
	}

	public Map<Integer, ChatUsersInfoBean> mChatUsersInfoArray;
	/**
	 * mGroupItems stays empty until initService loads groups, so position must be below its size.
	 */
	public GroupItem getGroupListIterm(int position) {
		return mGroupItems.get(position);
	}

	private final int cacheSize = 100;

	{
		// Access order true makes this an LRU cache: capacity is ceil(100 / 0.75) + 1 = 135 so it
		// never rehashes. Putting a 101st entry evicts the least recently used one, keeping at
		// most 100.
		mChatUsersInfoArray = new LinkedHashMap<Integer, ChatUsersInfoBean>(
				(int) Math.ceil(cacheSize / 0.75f) + 1, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(
					Map.Entry<Integer, ChatUsersInfoBean> eldest) {
				return size() > cacheSize;
			}
		};
	}
	private ArrayList<GroupItem> mGroupItems = new ArrayList<GroupItem>();

	/**
	 * Each step has its own try so a failure, such as unbinding a service that was never bound,
	 * does not skip the later cleanup.
	 */
	public void closeService() {
		try {
			mActivity.unbindService(coon);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			this.getInstance().mChatJNI.closeServer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// 清空表情数据
			FaceConversionUtil.getInstance().clearList();
			// 关闭数据库
			IMDAO.closeDAO();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param userIcon
	 *            图片下载地址
	 */
	public void updateHeadIcon(int userId, String userIcon, String userName) {

		// Packs the three values into a bean so both overloads share one write path.
		ChatUsersInfoBean usersinfo = new ChatUsersInfoBean();
		usersinfo.userId = userId;
		usersinfo.userIcon = userIcon;
		usersinfo.userName = userName;
		updateHeadIcon(usersinfo);
	}

	private Activity mActivity;

	public void updateHeadIcon(ChatUsersInfoBean info) {
		// put refreshes the entry's LRU position and may evict the oldest entry; the database copy
		// is written too.
		mChatUsersInfoArray.put(info.userId, info);
		imdao.updateChatUserInfo(info);
	}

	/**
	 * Register before initService runs: without a listener the server and upload setup is skipped.
	 */
	public void setOnUserInfoListener(onUserInfoListener onUserInfoListener) {
		this.onUserInfoListener = onUserInfoListener;
	}

	/**
	 * onUserInfo is called from doInBackground, so it runs on the background thread, not the UI
	 * thread.
	 */
	public interface onUserInfoListener {
		public void onUserInfo(UserInfo userInfo);
	}
}
