/*
 * Previews the camera full screen and saves a single picture to a path built from the answer-image
 * directory and the "fileName" extra. The camera is opened and configured in surfaceCreated and
 * released in surfaceDestroyed, or at once if opening fails. The shutter button takes at most one
 * picture, because isTaking blocks further presses. savePhoto writes the bytes, sets RESULT_OK or
 * RESULT_CANCELED, and finishes the activity in either case.
 */
package com.veldelin.simpleness.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 给主观题拍答案照片：全屏预览后置摄像头，点拍照把照片存到答案图片目录下，
 * 文件名由调用方在extra "fileName"中给出，保存成功后返回RESULT_OK。
 */
public class TakePhoteActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

	private Camera camera;
	private String filePath;
	/**
	 * Set on the first shutter press and never cleared, since the activity finishes after the
	 * save.
	 */
	private boolean isTaking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_take_photo, false, false);
		// 与BlankAdapter保存照片的目录相同
		String dir = Environment.getExternalStorageDirectory().getPath() + "/netschool/answerPic/";
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		filePath = dir + getIntent().getStringExtra("fileName");

		SurfaceView surface_camera = (SurfaceView) findViewById(R.id.surface_camera);
		TextView txt_take_photo = (TextView) findViewById(R.id.txt_take_photo);
		TextView txt_cancel = (TextView) findViewById(R.id.txt_cancel);
		surface_camera.getHolder().addCallback(this);
		txt_take_photo.setOnClickListener(this);
		txt_cancel.setOnClickListener(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The no-argument Camera.open() opens the first back-facing camera. It throws if the
			// camera is busy or permission is denied, and the catch below handles that.
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			// 竖屏拍摄，照片旋转90度保存
			parameters.setRotation(90);
			// Continuous-picture focus is set only when the device lists it as supported.
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			camera.setParameters(parameters);
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// Releases whatever was opened before the failure, so the camera is not held after the
			// activity finishes.
			releaseCamera();
			ToastUtils.makeTip(this, "请打开相机权限", Toast.LENGTH_LONG);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	private void releaseCamera() {
		// The null check lets this run again after the camera is already gone, for example in
		// surfaceDestroyed after a failed open.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_take_photo:
			if (camera != null && !isTaking) {
				isTaking = true;
				// The third argument is the JPEG callback, so data holds the compressed JPEG
				// bytes.
				camera.takePicture(null, null, new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						savePhoto(data);
					}
				});
			}
			break;
		case R.id.txt_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	private void savePhoto(byte[] data) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			fos.write(data);
			fos.flush();
			setResult(RESULT_OK);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTip(this, "照片保存失败", Toast.LENGTH_SHORT);
			setResult(RESULT_CANCELED);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Runs after both success and failure; the result code has already been set above.
		finish();
	}
}
