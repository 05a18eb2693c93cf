/*
 * Collects the profile fields a net school requires from a student (text, picker-chosen values and
 * photos), checks that the required ones are filled, posts them, and then moves on. The field list
 * comes from the intent's "perfectInfoList" extra. When "fromWap" is set, it is fetched in the
 * background instead. The list is shared with PerfectInfoAdapter, which draws the rows and opens
 * pickers and the camera. Picker and photo results come back through onActivityResult, which
 * writes into the matching list entry. A photo is shrunk, written to a file and uploaded on a pool
 * thread, and the returned path is stored. Every background task reports through mHandler on the
 * main thread, which dismisses the loading dialog and then updates the list or advances.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.PerfectInfoAdapter;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.PerfectInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.DownloadIcoService;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.utils.UploadPhotoUtils;
import com.veldelin.simpleness.utils.UploadUtil;
import com.im.utils.SpUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 完善资料：网校要求学员填写的资料(文字、年龄/学历/地区选择、证件照片)，提交后进入网校。
 * 资料项由登录或选择网校时取得后传入(perfectInfoList)，从wap页进入(fromWap)时自己获取。
 */
public class PerfectInfoActivity extends BaseActivity {

	/**
	 * Message codes for mHandler. Each background task sends exactly one of them: the fetch sends
	 * LOAD_INFO, submit sends SAVE_*, and a photo upload sends UPLOAD_*.
	 */
	private static final int SAVE_SUCCESS = 1;
	private static final int SAVE_FAIL = 2;
	private static final int UPLOAD_SUCCESS = 3;
	private static final int UPLOAD_FAIL = 4;
	private static final int LOAD_INFO = 5;

	/** 选择/拍摄的照片保存的位置(uploadRegisterPic.jpg) */
	public File sdCardPath;
	/**
	 * Created on the first photo save and reused for later ones.
	 */
	public FileUtils fileUtils;
	/** 相机拍照的输出文件 */
	public File temp;

	private ListView list;
	private TextView txt_title, drawable_left;
	private Button btn_submit;
	private PerfectInfoAdapter adapter;
	/**
	 * Cleared and refilled in place rather than reassigned, so the object handed to the adapter in
	 * initView stays the one being edited; every change is followed by notifyDataSetChanged.
	 */
	private ArrayList<PerfectInfo> perfectInfoList = new ArrayList<PerfectInfo>();
	private boolean isfromLogin;
	private boolean fromWap;
	private MyNetSchoolInfo currentSelectNetschool;
	/**
	 * Organization the fields belong to; it goes into both the fetch URL and the "organizationId"
	 * submit parameter.
	 */
	private String netschoolId;

	/**
	 * Built with the no-arg constructor while the activity is constructed, so it binds to the main
	 * looper and every case below runs on the UI thread; each case first dismisses the loading
	 * dialog the matching request showed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SAVE_SUCCESS:
					DialogUtils.dismissLoading();
					ToastUtils.makeText(PerfectInfoActivity.this, "提交成功", Toast.LENGTH_SHORT);
					enterNetSchool();
					break;
				case SAVE_FAIL:
				case UPLOAD_FAIL:
					DialogUtils.dismissLoading();
					ToastUtils.makeText(PerfectInfoActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
					break;
				case UPLOAD_SUCCESS:
					DialogUtils.dismissLoading();
					// arg1 is the row position captured when the upload started; the range check
					// drops the result if the list has since shrunk, for example after a LOAD_INFO
					// replaced it.
					if (msg.arg1 >= 0 && msg.arg1 < perfectInfoList.size()) {
						perfectInfoList.get(msg.arg1).imageUrl = (String) msg.obj;
						adapter.notifyDataSetChanged();
					}
					break;
				case LOAD_INFO:
					DialogUtils.dismissLoading();
					// The whole list is replaced; a failed fetch delivers an empty list, so the
					// form ends up with no rows.
					perfectInfoList.clear();
					perfectInfoList.addAll((ArrayList<PerfectInfo>) msg.obj);
					adapter.notifyDataSetChanged();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_perfect_info);
		Intent intent = getIntent();
		isfromLogin = intent.getBooleanExtra("isfromLogin", false);
		fromWap = intent.getBooleanExtra("fromWap", false);
		currentSelectNetschool = (MyNetSchoolInfo) intent.getSerializableExtra("currentSelectNetschool");
		// Null when the extra is absent, leaving the list empty unless the fromWap fetch fills it.
		ArrayList<PerfectInfo> infos = (ArrayList<PerfectInfo>) intent.getSerializableExtra("perfectInfoList");
		if (infos != null) {
			perfectInfoList.addAll(infos);
		}
		// 选择网校时填的是所选网校的资料，其它情况是当前网校
		if (currentSelectNetschool != null) {
			netschoolId = String.valueOf(currentSelectNetschool.getId());
		} else {
			// Falls back to "" when no school is stored, and requestPerfectInfo then returns
			// without fetching.
			netschoolId = SpUtils.getInstance(this).get("netschoolId", "");
		}
		// initView creates the adapter that the LOAD_INFO case notifies, so it runs before the
		// fetch is started.
		initView();
		if (fromWap) {
			requestPerfectInfo();
		}
	}

	private void initView() {
		txt_title = (TextView) findViewById(R.id.title);
		txt_title.setText("完善资料");
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		drawable_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list = (ListView) findViewById(R.id.list);
		// 提交按钮放在表单下面
		btn_submit = new Button(this);
		btn_submit.setText("提交");
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// The footer is added before setAdapter, which older ListView versions require.
		list.addFooterView(btn_submit);
		adapter = new PerfectInfoAdapter(this, this, perfectInfoList);
		list.setAdapter(adapter);
	}

	/**
	 * 从wap页进入时获取全部资料项(已填的带着值)
	 */
	private void requestPerfectInfo() {
		// Returns silently when not logged in or without a school id; the form keeps whatever the
		// intent supplied.
		if (!appContext.isLogin() || TextUtils.isEmpty(netschoolId)) {
			return;
		}
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
			return;
		}
		DialogUtils.loading(this, "正在加载");
		// The account id is read on the main thread and captured as a final String for the worker.
		final String userId = appContext.userInfo.accountId + "";
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String result = HttpHelper.doCookieGet(PerfectInfoActivity.this, UrlHelper.getPerfectInfo(userId, netschoolId));
				ArrayList<PerfectInfo> infos = new ArrayList<PerfectInfo>();
				// A null response (failed request) skips parsing and sends the empty list.
				if (result != null) {
					infos = JsonParse.getPerfectInfo(result, true);
				}
				Message msg = Message.obtain();
				msg.what = LOAD_INFO;
				msg.obj = infos;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 必填项(status为1)都填了才提交
	 */
	private void submit() {
		// Fields are checked in list order, and submission stops at the first required field
		// (status "1") whose value is empty. For image fields the value is imageUrl. For example,
		// a required photo row with no imageUrl shows "请上传" plus its name.
		for (PerfectInfo info : perfectInfoList) {
			String value = info.imageType ? info.imageUrl : info.value;
			if ("1".equals(info.status) && TextUtils.isEmpty(value)) {
				ToastUtils.makeText(this, (info.imageType ? "请上传" : "请填写") + info.name, Toast.LENGTH_SHORT);
				return;
			}
		}
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
			return;
		}
		if (!appContext.isLogin()) {
			return;
		}
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", appContext.userInfo.accountId + "");
		params.put("organizationId", netschoolId);
		// Every field is sent, with empty optional ones as "". Values are URI-encoded, so "a b"
		// becomes "a%20b". Two fields with the same key leave only the later value in the map.
		for (PerfectInfo info : perfectInfoList) {
			String value = info.imageType ? info.imageUrl : info.value;
			params.put(info.key, value == null ? "" : Uri.encode(value));
		}
		DialogUtils.loading(this, "正在提交");
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String result = HttpHelper.doCookiePost(PerfectInfoActivity.this, UrlHelper.saveRegisterInfoUrl, params);
				Message msg = Message.obtain();
				// Defaults to failure with a generic text; only a true "success" flips it. A null
				// or non-JSON response throws inside the try and the default failure is sent.
				msg.what = SAVE_FAIL;
				msg.obj = "提交失败，请重试";
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optBoolean("success")) {
						msg.what = SAVE_SUCCESS;
					} else if (!TextUtils.isEmpty(jsonObject.optString("message"))) {
						msg.obj = jsonObject.optString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 提交成功：从登录或选择网校来的进入网校首页，从wap页来的回到原页面
	 */
	private void enterNetSchool() {
		// Returns RESULT_OK to the caller and leaves the stored school untouched.
		if (fromWap) {
			setResult(RESULT_OK);
			finish();
			return;
		}
		if (currentSelectNetschool != null) {
			// 记下所选网校，与选择网校页面保存的内容一致
			SpUtils.getInstance(this).put("netschoolId", String.valueOf(currentSelectNetschool.getId()));
			SpUtils.getInstance(this).put("accountId", String.valueOf(appContext.userInfo.accountId));
			SpUtils.getInstance(this).put("companyName", currentSelectNetschool.getCompanyName());
			SpUtils.getInstance(this).put("logoUrl", currentSelectNetschool.getStartPictureUrl());
			SpUtils.getInstance(this).put("shareLogoUrl", currentSelectNetschool.getLogoUrl());
			// The download services are started only after the preferences above are written.
			Intent downloadIntent = new Intent(this, DownloadService.class);
			downloadIntent.putExtra("LoginUpdate", true);
			startService(downloadIntent);
			startService(new Intent(this, DownloadIcoService.class));
		}
		startActivity(new Intent(this, MainActivity.class));
		if (currentSelectNetschool != null) {
			// Sent only when switching to a selected school, after MainActivity has been started.
			sendBroadcast(new Intent("com.veldelin.netSchool.switch.org.receiver"));
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for all three request codes.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case 3:// 年龄、学历、地区的选择结果
				if (data != null) {
					// A missing "position" extra gives -1, which fails the range check, so nothing
					// is written.
					int position = data.getIntExtra("position", -1);
					if (position >= 0 && position < perfectInfoList.size()) {
						perfectInfoList.get(position).value = data.getStringExtra("selectinfo");
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 7:// 拍照
				// temp is the camera output file; if it is missing, decodeFile returns null and
				// savePhotoAndUpload shows the read-failure toast.
				if (temp == null) {
					return;
				}
				savePhotoAndUpload(BitmapFactory.decodeFile(temp.getAbsolutePath()));
				break;
			case 8:// 相册
				if (data == null || data.getData() == null) {
					return;
				}
				Bitmap bitmap = null;
				// Any exception while opening or decoding leaves bitmap null, which
				// savePhotoAndUpload reports as a read failure.
				try {
					InputStream in = getContentResolver().openInputStream(data.getData());
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				savePhotoAndUpload(bitmap);
				break;
		}
	}

	/**
	 * 照片缩小后写到sdCardPath，再上传，成功后把地址填到对应的资料项
	 */
	private void savePhotoAndUpload(Bitmap bitmap) {
		if (bitmap == null) {
			ToastUtils.makeText(this, "读取图片失败", Toast.LENGTH_SHORT);
			return;
		}
		if (fileUtils == null) {
			fileUtils = new FileUtils(this);
		}
		if (sdCardPath == null) {
			// The file name is fixed, so each new photo replaces the previous one before upload.
			sdCardPath = new File(getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "uploadRegisterPic.jpg");
		}
		bitmap = UploadPhotoUtils.setImageSize(bitmap, 650);
		fileUtils.writeImage(bitmap, sdCardPath.getName(), 80);
		// The camera's temporary file is deleted once its image has been rewritten.
		if (temp != null && temp.exists()) {
			fileUtils.deleteFile(temp.getAbsolutePath());
		}
		// The network check comes after the local save, so the scaled image stays on disk even
		// when the upload is refused.
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, "网络连接失败，请检查网络后，再尝试上传图片", Toast.LENGTH_LONG);
			return;
		}
		// The row position is read now on the main thread, so the upload result goes to the row
		// that was active when the photo arrived.
		final int position = adapter.getPhotoPosition();
		DialogUtils.loading(this, "正在上传");
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = UPLOAD_FAIL;
				msg.obj = "上传图片失败";
				try {
					String json = UploadUtil.uploadFile(appContext, sdCardPath, "photo", UrlHelper.uploadRegisterPic);
					JSONObject jsonObject = new JSONObject(json);
					String photoPath = jsonObject.optString("photoPath");
					// Needs both the success flag and a non-empty photoPath; otherwise the server
					// message, if any, replaces the default failure text.
					if (jsonObject.optBoolean("success") && !TextUtils.isEmpty(photoPath)) {
						msg.what = UPLOAD_SUCCESS;
						msg.arg1 = position;
						msg.obj = photoPath;
					} else if (!TextUtils.isEmpty(jsonObject.optString("message"))) {
						msg.obj = jsonObject.optString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Accepts either the adapter's CAMERA_PERMISSION code or 1; when the permission is
		// granted, the camera is reopened for the adapter's current photo row.
		if (requestCode == PerfectInfoAdapter.CAMERA_PERMISSION || requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				adapter.openCamera(adapter.getPhotoPosition());
			} else {
				ToastUtils.makeTip(this, "请打开相机权限", Toast.LENGTH_LONG);
			}
		}
	}
}
