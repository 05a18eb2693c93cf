/*
 * Shows the account screen: a WebView loaded with a page built from the app version name and the
 * stored netschoolId, plus native rows that open course, study-record and favorites screens, a
 * share entry and a tappable head picture. onCreateView builds the views, starts the page load,
 * registers an org-switch broadcast receiver and, when online, fetches user info on a pool thread.
 * That result returns through MyselfFragmentHandler to refresh the name and head. Choosing a new
 * head runs a chain of activity results: camera or gallery, then crop into userPhotoPath, then
 * resize, save and upload off the main thread, with success posted back to the handler. An
 * org-switch broadcast only sets a flag, and the page is reloaded on the next onResume when the
 * user is logged in and online.
 */
package com.veldelin.simpleness.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.CaptureActivity;
import com.veldelin.simpleness.activity.CollectActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.MyCourseActivity;
import com.veldelin.simpleness.activity.StudyRecordActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.CameraUtils;
import com.veldelin.simpleness.utils.EnvirUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.StatisticsPVAndUVUtil;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.utils.UploadUtil;
import com.veldelin.simpleness.utils.WebFragmentUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.im.IM;
import com.im.utils.SpUtils;
import com.im.utils.ConstantUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 用户中心
 */
public class MyselfFragment extends Fragment implements View.OnClickListener {

	/**
	 * Request code passed to requestPermissions for the camera; onRequestPermissionsResult only
	 * acts on this value.
	 */
	private static final int REQUEST_PERMISSION_CAMERA_CODE = 4;
	private static final String TAG = "MySelfFragment";
	/**
	 * Carries the user-info result from JsonParse and the upload-success message; it is created in
	 * onCreateView before any background work is queued.
	 */
	private MyselfFragmentHandler mHandler;
	private AppContext appContext;

	private int width;
	private int height;
	private LinearLayout lne_big_head, lne_my_collect, lne_open_course, lne_learn_record;
	private ImageView img_head_frame, img_sharegift, user_head;
	private TextView txt_username, tips_webView;
	/**
	 * Head bitmap after the second resize (at most 220 per side); set in onActivityResult and
	 * shown by the handler once the upload succeeds.
	 */
	private Bitmap photo;
	/**
	 * Crop output file: the crop intent writes here, and PHOTORESOULT decodes and uploads it.
	 */
	private File userPhotoPath;
	private FileUtils fileUtils;
	private String weburl;
	private WebView webView;

	/**
	 * isWebError is set by onReceivedError and read when progress reaches 100 to decide whether to
	 * reveal the page. isProgressComplete stops later 100-progress callbacks from toggling the
	 * views until a tap on the tips text clears it.
	 */
	private boolean isWebError = false, isProgressComplete = false;
	/**
	 * Set by the org-switch broadcast, then consumed and cleared by loadWapData.
	 */
	private boolean isRefeshOrgReceiver = false;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myself, container, false);
		// The application object holds login state, user info and the receiver registration, so it
		// must be set before initView and registerRefreshOrg use it.
		appContext = ((AppContext) getActivity().getApplication());
		mHandler = new MyselfFragmentHandler(this);
		initView(view);
		registerRefreshOrg();

		// User info is only requested when online. Otherwise initData never runs, and the name
		// stays as initView set it from the cached userInfo.
		if (UIUtils.isNetworkAvailable())
		{
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					JsonParse.getUserInfo(getActivity(), mHandler);
				}
			});
		}
		return view;
	}

	
	@Override
	public void onPause() {
		super.onPause();
		// pauseTimers applies to every WebView in the process, which is why onResume must call
		// resumeTimers.
		webView.pauseTimers();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Clearing the handler's fragment field turns any later message, such as a late
			// user-info or upload reply, into a no-op.
			mHandler.context = null;
		}catch (Exception e){
			e.printStackTrace();
		}


		// Pairs with registerRefreshOrg in onCreateView; both use the application context.
		if (appContext != null) {
			appContext.unregisterReceiver(receiver);
		}

		if (webView != null) {
			webView.destroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.resumeTimers();
		// When logged in, hit the task trigger URL off the main thread with cookies, and reload
		// the page if an org switch arrived since the last load.
		if (appContext.isLogin()){//已登录
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					HttpHelper.doCookieGet(appContext, UrlHelper.taskTriggerURL);
				}
			});
			// 刷新机构
			if (isRefeshOrgReceiver && UIUtils.isNetworkAvailable()) {
				loadWapData();
			}
		}


		// Counts a page view only when MainActivity reports this fragment as current, so a resume
		// while another tab is showing is not counted.
		if (getActivity()  instanceof MainActivity) {
			MainActivity mainActivity= (MainActivity) getActivity();
			Fragment currentFragment= mainActivity.getCurrentFragment();
			if (currentFragment instanceof MyselfFragment) {
				StatisticsPVAndUVUtil.getInstance(getActivity()).statisticPVAndUV("accountCenter");

			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Showing the tab again through hide and show does not call onResume, so the view is
		// counted here.
		if (!hidden) {
			StatisticsPVAndUVUtil.getInstance(getActivity()).statisticPVAndUV("accountCenter");
		}
	}

	/**
	 * Sets up the wide viewport with overview mode, JavaScript, DOM storage, Web SQL and the app's
	 * user agent. It must run before loadWapData, because the clients set here handle visibility
	 * and links.
	 */
	private void initWebview() {
		WebSettings webSettings = webView.getSettings();
		//缩放
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(true);
		webSettings.setUserAgentString(HttpHelper.getUserAgent(getActivity()));//设置webview的UserAgent

		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);

		webSettings.setDatabaseEnabled(true);//支持数据库存储
		// Web SQL database files go in a private app directory named database.
		String databasePath = getActivity().getApplication().getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(databasePath);
		//开启dom storage存储
		webSettings.setDomStorageEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				// Only the first 100 after a load acts. If no error was reported, the page is
				// shown and the tips text hidden; isWebError is then cleared for the next load.
				// Below KitKat the completion flag is never set, so every 100 callback repeats
				// this check.
				if (progress == 100 && !isProgressComplete) {
					if (!isWebError) {
						webView.setVisibility(View.VISIBLE);
						tips_webView.setVisibility(View.GONE);
					}
					isWebError = false;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						isProgressComplete = true;
					}
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any reported load error hides the page and turns the tips text into a retry
				// button, which onClick handles.
				isWebError = true;
				webView.setVisibility(View.GONE);
				tips_webView.setVisibility(View.VISIBLE);
				tips_webView.setText("加载失败，点击重新加载");
			}

			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError error) {
				// Redirect to deprecated method, so you can use it in all SDK versions
				onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), req.getUrl().toString());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Defaulting to true keeps the WebView from navigating. Only when fragmentJump
				// returns a non-empty URL and the network is up does super decide the result, with
				// weburl recording that URL. An empty result or no network leaves the page where
				// it is.
				boolean result = true;
				String linkUrl = WebFragmentUtils.fragmentJump(0, getActivity(), url, -1, -1);
				if(!TextUtils.isEmpty(linkUrl)){
					if (UIUtils.isNetworkAvailable())
					{
						weburl = linkUrl;
						result = super.shouldOverrideUrlLoading(view, linkUrl);
					}else {
						ToastUtils.makeText(getActivity(), getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
					}
				}

				return result;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});

	}
	/**
	 * 加载WAP站数据
	 */
	private void loadWapData()
	{
		// The page stays hidden behind the tips text until onProgressChanged reveals it.
		webView.setVisibility(View.GONE);
		tips_webView.setVisibility(View.VISIBLE);
		//同步cookie
		synCookies();
		//加载URl
		weburl = UrlHelper.mySelfWap(EnvirUtils.getAppVersionName(getActivity()), SpUtils.getInstance(getActivity()).get("netschoolId", ""));
		// Cookies are synced before loadUrl so the first request carries the app's session.
		webView.loadUrl(weburl);
		// Clearing the flag here means a later broadcast queues exactly one more reload.
		isRefeshOrgReceiver = false;
	}


	/**
	 * 注册机构切换广播
	 */
	private void registerRefreshOrg() {
		IntentFilter intentFilter = new IntentFilter();
		// This action string must match the one checked in onReceive.
		intentFilter.addAction("com.veldelin.netSchool.switch.org.receiver");
		appContext.registerReceiver(receiver, intentFilter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only sets a flag; the reload is left to onResume, which also checks login and
			// network.
			if ("com.veldelin.netSchool.switch.org.receiver".equals(intent.getAction())) {
				//切换了机构，标记在onResume时刷新当前页
				isRefeshOrgReceiver = true;
			}
		}
	};

	private void initView(View view) {
		webView = (WebView) view.findViewById(R.id.webView);
		tips_webView = (TextView) view.findViewById(R.id.tips_webView);
		tips_webView.setOnClickListener(this);
		initWebview();
		// The page load starts here, relying on initWebview having already installed the clients.
		loadWapData();

		lne_big_head = (LinearLayout) view.findViewById(R.id.lne_big_head);
		img_head_frame = (ImageView) view.findViewById(R.id.img_head_frame);
		user_head = (ImageView) view.findViewById(R.id.user_head);
		user_head.setOnClickListener(this);
		txt_username = (TextView) view.findViewById(R.id.txt_username);
		// Shows the cached name at once; initData overwrites it after the user-info fetch.
		if (appContext.userInfo != null)
			txt_username.setText(appContext.userInfo.screenName);
		lne_my_collect = (LinearLayout) view.findViewById(R.id.lne_my_collect);
		lne_my_collect.setOnClickListener(this);
		lne_open_course = (LinearLayout) view.findViewById(R.id.lne_open_course);
		lne_open_course.setOnClickListener(this);
		lne_learn_record = (LinearLayout) view.findViewById(R.id.lne_learn_record);
		lne_learn_record.setOnClickListener(this);
		
		img_sharegift=(ImageView)view.findViewById(R.id.img_sharegift);
		img_sharegift.setOnClickListener(this);
		// The share entry is hidden whenever netSchoolId is positive.
		if (UrlHelper.netSchoolId > 0)
			img_sharegift.setVisibility(View.GONE);
	}

	//同步cookie
	public void synCookies() {
		// Without stored cookies it returns early and leaves the WebView's existing cookies
		// untouched.
		if(AppContext.webCookie == null || AppContext.webCookie.size() <= 0) {
			return;
		}
		// The sync manager instance must exist before sync is called at the end.
		CookieSyncManager.createInstance(getActivity());
		CookieManager cookieManager = CookieManager.getInstance();
		//移除Cookie,强制清除
		cookieManager.removeAllCookie();
		cookieManager.setAcceptCookie(true);
		// All cookies were removed just above, so only these remain. Each list entry maps URLs to
		// cookie strings, and each pair is applied with setCookie.
		for (int i = 0; i< AppContext.webCookie.size(); i++) {
			for(String url:AppContext.webCookie.get(i).keySet()){//循环url
				cookieManager.setCookie(url, AppContext.webCookie.get(i).get(url));
			}
		}

		CookieSyncManager.getInstance().sync();

	}

	/**
	 * 设置数据
	 */
	private void initData() {

		// 已经登陆,获取当前用户的头像
		if (appContext.isLogin()
				&& !"guest".equalsIgnoreCase(appContext.userInfo.username)) {
			// Guests keep the default name and head. For everyone else the name comes from the
			// freshly set userInfo, and setUserPhoto(null) loads the head from photoUrl.
			txt_username.setText(appContext.userInfo.screenName);
			// 获取头像
			setUserPhoto(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_head:
			// The crop target goes in the external app pictures folder when storage is mounted,
			// otherwise in the internal files folder. FileUtils is created here for later use in
			// onActivityResult.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				userPhotoPath = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/portrait.jpg");
			} else {
				userPhotoPath = new File(getActivity().getFilesDir(), "/portrait.jpg");
			}
			fileUtils = new FileUtils(getActivity());
			new AlertDialog.Builder(getActivity())
					.setItems(new String[] { "从相册选择","拍照上传" },
							new DialogInterface.OnClickListener() {
								@Override
								protected Object clone() throws CloneNotSupportedException {
									return super.clone();
								}

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Index 1 is the camera and 0 is the gallery, matching the
									// order of the setItems array.
									switch (which) {
									case 1:
										// From M on, a missing CAMERA grant is requested and
										// camera() then runs from onRequestPermissionsResult;
										// earlier versions probe the camera directly.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
											if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
												MyselfFragment.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA_CODE);
											} else {
												camera();
											}
										} else {
											if(CameraUtils.isCameraCanUse()){
												camera();
											}else{
												ToastUtils.makeTip(getActivity(), "请打开相机权限", 1);
											}
										}
										break;
									case 0:
										// 从相册选择
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
											// The picked image comes back under PHOTOZOOM, and
											// onActivityResult passes its Uri to the crop step.
											Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
											getActivity().startActivityForResult(intent, PHOTOZOOM);
										} else {
											Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
											intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
											getActivity().startActivityForResult(intent, PHOTOZOOM);
										}
										break;
									default:
										break;
									}
								}
							}).show();
			break;
		case R.id.lne_open_course:
			openActivity(MyCourseActivity.class, "");
			break;
		case R.id.lne_learn_record:
			openActivity(StudyRecordActivity.class, "");
			break;
		case R.id.lne_my_collect:
			openActivity(CollectActivity.class, "");
			break;
		case R.id.img_sharegift:
			Intent intentUrl=new Intent(getActivity(),WebActivity.class);
			intentUrl.putExtra("pageType", WebFragmentUtils.OTHER);
			intentUrl.putExtra("webUrl", UrlHelper.shareEarningUrl);
			startActivity(intentUrl);
			break;
		case R.id.tips_webView:
			// Retry: clearing isProgressComplete lets the next 100-progress callback reveal the
			// page again.
			isProgressComplete = false;
			tips_webView.setText("正在加载...");
			loadWapData();
			break;
		default:
			break;
		}
	}

	/**
	 * Request codes for the photo chain: PHOTOHRAPH for the camera, PHOTOZOOM for the gallery
	 * pick, PHOTORESOULT for the crop.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";

	private void openActivity(Class className, String type) {
		// Offline shows a toast; online but logged out does nothing.
		if (UIUtils.isNetworkAvailable()) {
			// 判断是否已登陆
			if (appContext.isLogin()) {
				startActivity(new Intent(getActivity(), className));
			}
		} else {
			ToastUtils.makeText(getActivity(), "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Camera output file at the external storage root; onActivityResult rebuilds the same path if
	 * this is null.
	 */
	private File temp;

	/*
	 * 从相机获取
	 */
	private void camera() {
		// 判断内存卡是否可用，可用的话就进行储存
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
			// The camera writes the full image to temp through the output extra, then the result
			// arrives as PHOTOHRAPH.
			getImageByCamera.putExtra("output", Uri.fromFile(temp));
			getActivity().startActivityForResult(getImageByCamera, PHOTOHRAPH);
		} else {
			ToastUtils.makeTip(getActivity(), "请确认已经插入SD卡", 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSION_CAMERA_CODE) {
			// An empty grantResults array is treated as a refusal.
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				camera();
			} else {
				ToastUtils.makeTip(getActivity(), "请打开相机权限", Toast.LENGTH_LONG);
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0 is Activity.RESULT_CANCELED, so a cancelled camera, picker or crop ends the chain
		// silently.
		if (resultCode == 0) {
			return;
		}
		switch (requestCode) {
		case PHOTOHRAPH:
			// 设置文件保存路径这里放在跟目录下
			if (temp == null) {
				// Rebuilt from the same path as in camera() so the crop source matches the file
				// the camera wrote.
				temp = new File(Environment.getExternalStorageDirectory(),"temp.jpg");
			}
			cropImageUri(Uri.fromFile(temp), PHOTORESOULT);
			return;
		case PHOTOZOOM:
			// The gallery result carries the picked image Uri in data.
			Uri uri = data.getData();
			cropImageUri(uri, PHOTORESOULT);
			return;
		case PHOTORESOULT:
			try {
				if (userPhotoPath == null) {
					userPhotoPath = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/portrait.jpg");
				}
				// Two resizes: 650 for the copy written at quality 80, then 220 for the bitmap
				// shown on success. For example, a 1000x1000 crop becomes 650x650, then 220x220.
				photo = BitmapFactory.decodeFile(userPhotoPath.getAbsolutePath());
				photo = setImageSize(photo, 650);
				if (fileUtils == null)
					fileUtils = new FileUtils(getActivity());
				fileUtils.writeImage(photo, "portrait.jpg", 80);
				photo = setImageSize(photo, 220);
				// The temporary camera file is removed once the crop has been decoded.
				if (temp != null && temp.exists())
					fileUtils.deleteFile(temp.getAbsolutePath());
				// Offline, the image is saved locally but neither uploaded nor shown as the new
				// head.
				if (!UIUtils.isNetworkAvailable()) {
					ToastUtils.makeText(getActivity(), "网络连接失败，请检查网络后，再尝试上传头像", Toast.LENGTH_LONG);
					return;
				}
				// 上传头像
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						try {
							// Uploads the crop file under the form field photo. The reply is read
							// as JSON with success and photoPath.
							String json = UploadUtil.uploadFile(appContext,
									userPhotoPath, "photo", UrlHelper.uploadHeadUrl);
							AppLog.d(TAG, "上传头像返回的json=" + json);
							JSONObject jsonObject = new JSONObject(json);
							boolean isSuccess = jsonObject.optBoolean("success");
							if (isSuccess) {
								String headUrl = jsonObject.optString("photoPath");
								if (!TextUtils.isEmpty(headUrl)) {
									appContext.userInfo.photoUrl = headUrl;
									IM.getInstance().userInfo.photoUrl = headUrl;
									Message msg = new Message();
									// 21 is the code handleMessage treats as upload success, so
									// photo is shown on the main thread.
									msg.what = 21;
									mHandler.sendMessage(msg);
									IM.getInstance().updateHeadIcon(appContext.userInfo.accountId,headUrl,appContext.userInfo.screenName);
								}
							} else {
								showUploadFailed();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any network or parse failure ends in the same toast as a reported
							// failure.
							showUploadFailed();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.makeText(getActivity(), "头像处理失败", Toast.LENGTH_SHORT);
			}
		}

		// The superclass is only called when an Intent came back.
		if (data != null) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void showUploadFailed() {
		// Posted through the handler, which was created on the main thread, because the upload
		// runs on a pool thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtils.makeText(appContext, "头像上传失败", Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void cropImageUri(Uri uri, int requestCode) {
		// Crop request with a square 1:1 aspect and JPEG output written to userPhotoPath; the
		// result is delivered under requestCode.
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (userPhotoPath == null) {
			userPhotoPath = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/portrait.jpg");
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(userPhotoPath));
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		getActivity().startActivityForResult(intent, requestCode);
	}

	public void setUserPhoto(Bitmap bitmap) {
		// An empty photoUrl shows the default head. A given bitmap is shown directly; otherwise
		// Glide loads photoUrl with the memory and disk caches off, so each call fetches the image
		// again.
		if (!TextUtils.isEmpty(appContext.userInfo.photoUrl))
		{
			if (bitmap != null) {
				user_head.setImageBitmap(bitmap);
			} else {
				Glide.with(appContext).load(appContext.userInfo.photoUrl)
						.placeholder(R.drawable.default_head)
						.error(R.drawable.default_head)
						.dontAnimate()
						.skipMemoryCache(true)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.into(user_head);
			}
		}
		else {
			user_head.setImageResource(R.drawable.default_head);
		}
	}

	private Bitmap setImageSize(Bitmap cropImage, int i) {

		// 如果宽大于i, 高大于i
		if (cropImage.getWidth() > i && cropImage.getHeight() > i) {
			cropImage = ThumbnailUtils.extractThumbnail(cropImage, i, i);
		}
		// 如果宽大于
		else if (cropImage.getWidth() > i && cropImage.getHeight() < i) {
			cropImage = ThumbnailUtils.extractThumbnail(cropImage,
					i, cropImage.getHeight());
		}
		// 如果高大于
		else if (cropImage.getWidth() < i && cropImage.getHeight() > i) {
			cropImage = ThumbnailUtils.extractThumbnail(cropImage,
					cropImage.getWidth(), i);
		}

		return cropImage;
	}

	static class MyselfFragmentHandler extends Handler{
		/**
		 * Weak reference to the fragment; handleMessage works through the context field taken from
		 * it at construction.
		 */
		private WeakReference<MyselfFragment> mOuter;
		private MyselfFragment context;

		public MyselfFragmentHandler(MyselfFragment myselfFragment) {
			mOuter=new WeakReference<MyselfFragment>(myselfFragment);
			context=mOuter.get();
		}

		@Override
		public void handleMessage(Message msg) {
			if (context!=null){
				switch (msg.what) {
					// The fetched UserInfo replaces the app's copy, but when an old copy exists
					// its four org and membership fields are carried over first.
					case ConstantUtils.HandlerConstance.GET_USERINFO_SUCCESS:
						// 获取当前用户信息
						UserInfo tempUserInfo= (UserInfo) msg.obj;
						if (context.appContext.userInfo!=null) {
							tempUserInfo.isDescendantUserWithAuth=context.appContext.userInfo.isDescendantUserWithAuth;
							tempUserInfo.isSuperOrganizationManager=context.appContext.userInfo.isSuperOrganizationManager;
							tempUserInfo.orgId=context.appContext.userInfo.getOrgId();
							tempUserInfo.isMember=context.appContext.userInfo.isMember;
						}
						context.appContext.userInfo=tempUserInfo;
						context.initData();
						break;
					case ConstantUtils.HandlerConstance.GET_USERINFO_FAIL:
						// On failure the existing userInfo is used as it is.
						context.initData();
						break;
					case 21:
						// 头像上传成功，显示新头像
						context.setUserPhoto(context.photo);
						break;

					default:
						break;
				}
			}
		}
	}
}
