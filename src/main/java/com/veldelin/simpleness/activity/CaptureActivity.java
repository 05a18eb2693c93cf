/*
 * Reads a QR code from a camera photo or a gallery image and acts on its text. Both buttons start
 * an activity for a result, and onActivityResult turns the reply into a Uri. decode then loads a
 * downsampled bitmap and runs decodeQRCode on a background AsyncTask. handleResult checks the text
 * in a fixed order: first a login token from JsonParse.parseQrLoginEntity, then an http or https
 * link, otherwise the raw text is shown.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.QrLoginEntity;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.utils.ToastUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * 扫一扫：拍下二维码或从相册选二维码图片，识别后处理。
 * 电脑端的扫码登录二维码进入确认登录页面，网址用网页打开，其它内容只提示。
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_TAKE_PHOTO = 1;
	private static final int REQUEST_CHOOSE_PICTURE = 2;
	/** 识别时图片的最大边长，过大的图片先缩小 */
	private static final int MAX_SIZE = 1024;

	private TextView txt_scan_tip;
	/**
	 * Set when the camera is launched. The photo is written to this file, so onActivityResult
	 * rebuilds its Uri from here.
	 */
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_capture);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("扫一扫");
		TextView drawable_left = (TextView) findViewById(R.id.drawable_left);
		drawable_left.setOnClickListener(this);
		txt_scan_tip = (TextView) findViewById(R.id.txt_scan_tip);
		txt_scan_tip.setText("拍下二维码或从相册选择二维码图片");
		Button btn_take_photo = (Button) findViewById(R.id.btn_take_photo);
		btn_take_photo.setText("拍照识别");
		btn_take_photo.setOnClickListener(this);
		Button btn_choose_picture = (Button) findViewById(R.id.btn_choose_picture);
		btn_choose_picture.setText("从相册选择");
		btn_choose_picture.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.drawable_left:
				finish();
				break;
			case R.id.btn_take_photo:
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					// The name is fixed, so each new photo overwrites the previous one.
					photoFile = new File(getExternalCacheDir(), "qrcode.jpg");
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					startActivityForResult(intent, REQUEST_TAKE_PHOTO);
				} else {
					ToastUtils.makeTip(this, "请确认已经插入SD卡", 0);
				}
				break;
			case R.id.btn_choose_picture:
				Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pick, REQUEST_CHOOSE_PICTURE);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick stops here and the tip text stays as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		Uri uri = null;
		if (requestCode == REQUEST_TAKE_PHOTO && photoFile != null) {
			uri = Uri.fromFile(photoFile);
		} else if (requestCode == REQUEST_CHOOSE_PICTURE && data != null) {
			uri = data.getData();
		}
		if (uri != null) {
			decode(uri);
		}
	}

	/**
	 * 在后台读图识别，结果回到主线程处理
	 */
	private void decode(final Uri uri) {
		txt_scan_tip.setText("正在识别...");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				Bitmap bitmap = loadBitmap(uri);
				if (bitmap == null) {
					return null;
				}
				return decodeQRCode(bitmap);
			}

			@Override
			protected void onPostExecute(String content) {
				// The page may have closed while decoding, and its views are then left alone.
				if (isFinishing()) {
					return;
				}
				if (TextUtils.isEmpty(content)) {
					txt_scan_tip.setText("未识别到二维码，请重新选择");
				} else {
					handleResult(content);
				}
			}
		}.execute();
	}

	private Bitmap loadBitmap(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size, without allocating pixels.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sampleSize = 1;
			// Doubles the sample size until both sides fit MAX_SIZE; for example, a 3000x2000
			// image goes 1, 2, 4 and is decoded at about 750x500.
			while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 识别图片中的二维码，识别不到返回null
	 */
	public static String decodeQRCode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Copies all ARGB pixels for RGBLuminanceSource. Coming from loadBitmap, the image is at
		// most about 1024 on each side.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// TRY_HARDER gives up speed for accuracy on difficult images, and the text is read as
		// UTF-8.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			Result result = new QRCodeReader().decode(binaryBitmap, hints);
			return result.getText();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void handleResult(String content) {
		QrLoginEntity qrLoginEntity = JsonParse.parseQrLoginEntity(content);
		// A non-empty token takes precedence over every other reading of the text.
		if (!TextUtils.isEmpty(qrLoginEntity.getToken())) {
			// 电脑端扫码登录：已登录时确认登录，未登录先登录
			Intent intent;
			if (appContext.isLogin()) {
				intent = new Intent(this, ConfirmLoginActivity.class);
				intent.putExtra("Token", qrLoginEntity.getToken());
			} else {
				// When the user is not logged in, the token is not passed on, so the user only
				// reaches the login page.
				intent = new Intent(this, LoginActivity.class);
				intent.putExtra("isShown", false);
			}
			startActivity(intent);
			finish();
		} else if (content.startsWith("http://") || content.startsWith("https://")) {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("pageType", 0);
			intent.putExtra("webUrl", content);
			startActivity(intent);
			finish();
		} else {
			// Unrecognised content stays on this page and is shown in the tip, so another image
			// can be tried.
			txt_scan_tip.setText(content);
			ToastUtils.makeText(this, "无法识别的二维码", Toast.LENGTH_SHORT);
		}
	}
}
