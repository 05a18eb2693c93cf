/*
 * Shows one row per answer slot of a fill-in-the-blank or free-response question, and each slot
 * holds either typed text or a photo path. The answers live in blankAnswer. They are seeded from
 * appContext.answerQuestion under the string form of pagerPosition. Each text edit or photo
 * deletion copies the whole array back into that entry, using appContext.answer as a staging list.
 * getView picks image display, read-only HTML or an editable field for each slot. A photo tap
 * checks camera permission, then opCamera builds the photo path and starts TakePhoteActivity
 * through the fragment.
 */
package com.veldelin.simpleness.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.TakePhoteActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.AnswerSlot;
import com.veldelin.simpleness.utils.CameraUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.view.HtmlTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.im.ui.PicActivity;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class BlankAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Slot definitions. Their count sets the number of rows and the length of blankAnswer, and
	 * each slot's id is part of photo names.
	 */
	private List<AnswerSlot> answerSlotList;
	private Context context;
	private Fragment fragment;
	private AppContext appContext;
	private int adapterType;
	private int pagerPosition;// 搜索题目页码的
	/**
	 * One answer per row, indexed by list position. A single space " " means no answer yet, and
	 * getView never writes it into the field.
	 */
	public String[] blankAnswer;
	public static final int blankAdapterType = 1;
	public static final int qaAdapterType = 2;
	public static int REQUEST_PERMISSION_CAMERA_CODE = 5;
	/**
	 * Full path built for the most recent photo capture by opCamera, with directory, timestamp,
	 * slot id and position.
	 */
	public String fileName = null; // 文件路径

	public BlankAdapter(Fragment fragment, Context context, List<AnswerSlot> answerSlotList, int adapterType, int pagerPosition) {
		appContext = (AppContext) context.getApplicationContext();
		this.fragment = fragment;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.answerSlotList = answerSlotList;
		this.adapterType = adapterType;
		this.pagerPosition = pagerPosition;
		// The array length is fixed at construction, so a later change to answerSlotList's size is
		// not reflected here.
		blankAnswer = new String[answerSlotList.size()];
		// Saved answers are looked up by the pager position as a string, for example "4" for page
		// 4.
		if (appContext.answerQuestion.get("" + pagerPosition) != null) {
			if (appContext.answerQuestion.get("" + pagerPosition).answer.size() > 0) {
				// A free-response question keeps only its first saved answer. A blank question
				// copies saved answers up to the array length, so 5 saved answers for 3 slots fill
				// only slots 0 to 2. Slots left unfilled stay null until getView replaces them
				// with " ".
				if (adapterType == qaAdapterType) {
					blankAnswer[0] = appContext.answerQuestion.get("" + pagerPosition).answer.get(0);
				} else {
					for (int i = 0; i < appContext.answerQuestion.get("" + pagerPosition).answer.size(); i++) {
						if (blankAnswer.length > i) {
							blankAnswer[i] = appContext.answerQuestion.get("" + pagerPosition).answer.get(i);
						}
					}
				}
			}
		} else {
			for (int i = 0; i < blankAnswer.length; i++) {
				blankAnswer[i] = " "; // 默认不填写答案
			}
		}
	}

	@Override
	public int getCount() {
		return answerSlotList.size();
	}

	@Override
	public Object getItem(int position) {
		return answerSlotList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call instead of reusing convertView. Because of this, a
		// TextWatcher from an earlier call is never attached to the field being bound here.
		convertView =
				mInflater.inflate(R.layout.exercise_blank_list_option, parent, false);
		final TextView txt_number =
				(TextView) convertView.findViewById(R.id.txt_number);
		final EditText edt_blank_answer = (EditText) convertView
				.findViewById(R.id.edt_blank_answer);
		final HtmlTextView txt_blank_answer = (HtmlTextView) convertView
				.findViewById(R.id.txt_blank_answer);

		final ImageView img_answer =
				(ImageView) convertView.findViewById(R.id.img_answer);
		final ImageView img_delete_answer = (ImageView) convertView
				.findViewById(R.id.img_delete_answer);
		final ImageView img_take_photo =
				(ImageView) convertView.findViewById(R.id.img_take_photo);

		// Blank rows are numbered from 1 (position 0 shows "1") and use a shorter field.
		// Free-response rows hide the number and use the dp400 minimum height.
		if (adapterType == blankAdapterType) {
			edt_blank_answer.setMinHeight(context.getResources()
					.getDimensionPixelSize(R.dimen.bottom_tab_height));
			edt_blank_answer.setPadding(
					context.getResources().getDimensionPixelSize(R.dimen.dp78),
					context.getResources().getDimensionPixelSize(R.dimen.dp30),
					context.getResources().getDimensionPixelSize(R.dimen.dp74), 0);

			txt_blank_answer.setMinHeight(context.getResources()
					.getDimensionPixelSize(R.dimen.bottom_tab_height));
			txt_blank_answer.setPadding(
					context.getResources().getDimensionPixelSize(R.dimen.dp78),
					context.getResources().getDimensionPixelSize(R.dimen.dp30),
					context.getResources().getDimensionPixelSize(R.dimen.dp74), 0);

			txt_number.setText(position + 1 + "");
		} else {
			txt_number.setVisibility(View.GONE);
			edt_blank_answer.setMinHeight(
					(int) context.getResources().getDimension(R.dimen.dp400));
			edt_blank_answer.setPadding(
					context.getResources().getDimensionPixelSize(R.dimen.dp24),
					context.getResources().getDimensionPixelSize(R.dimen.dp30),
					context.getResources().getDimensionPixelSize(R.dimen.dp74), 0);

			txt_blank_answer.setMinHeight(
					(int) context.getResources().getDimension(R.dimen.dp400));
			txt_blank_answer.setPadding(
					context.getResources().getDimensionPixelSize(R.dimen.dp24),
					context.getResources().getDimensionPixelSize(R.dimen.dp30),
					context.getResources().getDimensionPixelSize(R.dimen.dp74), 0);
		}

		// A question's own isShowAnalysis flag takes precedence, and the app-wide flag applies
		// only when the page has no saved entry.
		boolean isShowAnalysis = false;
		if (appContext.answerQuestion.get("" + pagerPosition) != null) {
			isShowAnalysis = appContext.answerQuestion.get("" + pagerPosition).isShowAnalysis;
		} else {
			isShowAnalysis = appContext.isShowAnalysis;
		}
		// In analysis mode the photo buttons are only disabled, not hidden.
		if (isShowAnalysis) {
			img_delete_answer.setFocusable(false);
			img_delete_answer.setClickable(false);
			img_delete_answer.setEnabled(false);

			img_take_photo.setFocusable(false);
			img_take_photo.setClickable(false);
			img_take_photo.setEnabled(false);
		}

		if (blankAnswer != null && blankAnswer.length > position) {
			if (blankAnswer[position] != null) {// 弥补Bug,正常情况下不会出现为null的情况
				// The slot value is read in three ways. If it is a key in pictureQuestion, the
				// mapped compressed image is shown. If it contains "<slotId>_<position>", the tail
				// opCamera gives photo names (for example "17_2" for slot id 17 at row 2), or if
				// it is an http(s) URL, it is shown as an image directly. Anything else is treated
				// as text.
				if (appContext.pictureQuestion.get(blankAnswer[position]) != null) { // 压缩图片路径
					showAnswerImage(img_delete_answer, img_take_photo, edt_blank_answer, img_answer, appContext.pictureQuestion.get(blankAnswer[position]).path);
				} else if (blankAnswer[position].contains(answerSlotList.get(position).getId() + "_" + position) || blankAnswer[position].startsWith("http://") || blankAnswer[position].startsWith("https://")) { // 拍照得到的图片路径
					showAnswerImage(img_delete_answer, img_take_photo, edt_blank_answer, img_answer, blankAnswer[position]);
				} else { // 文本路径
					img_answer.setVisibility(View.GONE);
					if (isShowAnalysis) {
						// The " " placeholder is skipped so that an empty field shows its hint
						// instead of a space.
						if (!blankAnswer[position].equals(" ")) {
							txt_blank_answer.setHtmlFromString(blankAnswer[position]);
						}
						txt_blank_answer.setVisibility(View.VISIBLE);
						edt_blank_answer.setVisibility(View.GONE);
					} else {
						if (!blankAnswer[position].equals(" ")) {
							edt_blank_answer.setText(blankAnswer[position]); // 填充文本答案
						}
						edt_blank_answer.setVisibility(View.VISIBLE);
						txt_blank_answer.setVisibility(View.GONE);
					}
				}
			} else {
				// A null slot becomes the " " placeholder, so later writes back to appContext
				// never contain null.
				blankAnswer[position] = " ";
			}
		}

		// The watcher is attached after the saved text is filled in, so restoring that text does
		// not trigger a write-back.
		edt_blank_answer.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit rebuilds appContext.answer from the whole array and copies it into the
				// page's entry. When no entry exists for this page, appContext.answer keeps the
				// copy and is not cleared.
				blankAnswer[position] = s.toString();
				if (appContext.answer.size() > 0) {
					appContext.answer.clear();
				}
				Collections.addAll(appContext.answer, blankAnswer);
				if (appContext.answerQuestion.get("" + pagerPosition) != null) {
					appContext.answerQuestion.get("" + pagerPosition).answer.clear();
					appContext.answerQuestion.get("" + pagerPosition).answer.addAll(appContext.answer);
					appContext.answer.clear();
				}
			}
		});

		img_take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//版本适配
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// On Android M and later, a missing camera permission is requested through the
					// fragment with REQUEST_PERMISSION_CAMERA_CODE. This click then does not open
					// the camera.
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
							!= PackageManager.PERMISSION_GRANTED
							) {
						//请求相机权限
						fragment.requestPermissions(new String[]{Manifest.permission.CAMERA},
								REQUEST_PERMISSION_CAMERA_CODE);
					} else {
						//调用摄像机
						opCamera(position);
					}

				} else {
					// Before M, runtime permissions do not apply, so CameraUtils.isCameraCanUse
					// decides. If it fails, a long tip asks the user to enable camera permission.
					if (CameraUtils.isCameraCanUse()) {
						//调用摄像机
						opCamera(position);
					}else{
						ToastUtils.makeTip(context, "请打开相机权限",Toast.LENGTH_LONG);
					}
				}
			}
		});

		img_delete_answer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePicture(position);

				edt_blank_answer.setVisibility(View.VISIBLE);
				img_answer.setVisibility(View.GONE);
				img_take_photo.setVisibility(View.VISIBLE);
				img_delete_answer.setVisibility(View.GONE);
				edt_blank_answer.setHint("填写答案");
				// Clearing the text fires the watcher above, which stores "" in this slot and
				// writes the answers back a second time after deletePicture.
				edt_blank_answer.setText("");

				System.gc();
			}
		});

		return convertView;
	}

	/**
	 * 调用摄像机
	 */
	public void opCamera(int position) {
		//对系统时间进行重命名
		long dateTaken = System.currentTimeMillis();
		// The capture time, formatted to the second, becomes the start of the photo name. kk gives
		// the hour as 1 to 24.
		String timeName = DateFormat.format("yyyyMMddkk.mm.ss", dateTaken).toString();

		fileName = adapterGetPhotopath(timeName, answerSlotList.get(position).getId(), position);
		Intent intent = new Intent(context,TakePhoteActivity.class);
		// Only the bare name is passed, without the directory. Its "<slotId>_<position>" tail is
		// what getView later uses to recognise a photo answer. Request code 3 identifies the
		// result for the fragment.
		intent.putExtra("fileName",timeName + answerSlotList.get(position).getId() + "_" + position);
		fragment.startActivityForResult(intent,3);
	}

	/**
	 * Returns the external-storage path netschool/answerPic/<timeName><answerId>_<position>,
	 * creating the directory first if it does not exist.
	 */
	private String adapterGetPhotopath(String fileName, String answerId, int position) {
		// 创建照片的存储目录
		String myDir = Environment.getExternalStorageDirectory().getPath() + "/netschool/answerPic/";
		fileName = myDir + fileName + answerId + "_" + position;
		File file = new File(myDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return fileName;
	}

	/**
	 * Switches a row to image mode, hiding the text field and the camera button and emptying the
	 * field. This runs in getView before the TextWatcher is attached, so it does not change
	 * blankAnswer.
	 */
	private void showAnswerImage(final ImageView img_delete_answer, final ImageView img_take_photo, final EditText edt_blank_answer, final ImageView img_answer, final String path) {
		img_answer.setVisibility(View.VISIBLE);
		edt_blank_answer.setVisibility(View.GONE);
		img_take_photo.setVisibility(View.GONE);
		edt_blank_answer.setHint("");
		edt_blank_answer.setText("");
		if (path.contains("http://") || path.contains("https://")) { // 服务器图片不显示Deleted按钮
			img_delete_answer.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(path)) {
				Glide.with(appContext).load(path).transform(new MyTransformation(context)).error(R.drawable.img_default_load_course).placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course).into(img_answer);
			} else {
				img_answer.setImageResource(R.drawable.img_default_load_course);
			}
		} else {
			img_delete_answer.setVisibility(View.VISIBLE);
			Glide.with(appContext).load("file://" + path).into(img_answer);
		}

		// Tapping the image opens PicActivity, passing a local path as "file" and a URL as "url".
		img_answer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!TextUtils.isEmpty(path)) {
					Intent intent = new Intent(context, PicActivity.class);
					if (!(path.contains("http://") || path.contains("https://"))) {
						intent.putExtra("file", path);
					} else {
						intent.putExtra("url", path);
					}
					context.startActivity(intent);
				}
			}
		});
	}

	private void deletePicture(int position) {
		// When pictureQuestion maps the slot value, the slot value is used as its key and the
		// mapped file is deleted. Otherwise the slot value itself is the photo's file path.
		if (appContext.pictureQuestion != null && appContext.pictureQuestion.get(blankAnswer[position]) != null) {
			String picPath = appContext.pictureQuestion.get(blankAnswer[position]).path;
			appContext.pictureQuestion.remove(blankAnswer[position]);
			File file = new File(picPath);
			if (file.exists()) {
				file.delete();
			}
		} else { // 拍照获得，在SD卡中的图片(开启新Activity时)
			String picPath = blankAnswer[position];
			File file = new File(picPath);
			if (file.exists()) {
				file.delete();
			}
		}
		// Resets the slot to the placeholder and copies the answers back in the same way the
		// TextWatcher does.
		blankAnswer[position] = " ";
		if (appContext.answer.size() > 0) {
			appContext.answer.clear();
		}
		Collections.addAll(appContext.answer, blankAnswer);
		if (appContext.answerQuestion.get("" + pagerPosition) != null) {
			appContext.answerQuestion.get("" + pagerPosition).answer.clear();
			appContext.answerQuestion.get("" + pagerPosition).answer.addAll(appContext.answer);
			appContext.answer.clear();
		}
	}

	/**
	 * Glide transformation that scales a server image to the screen width minus dp40.
	 */
	public class MyTransformation extends BitmapTransformation {

		public MyTransformation(Context context) {
			super(context);
		}

		@Override
		public String getId() {
			// Glide uses this id to tell cached results of this transformation apart from other
			// ones.
			return "blank";
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
			Bitmap bitmap = toTransform;
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int maxWidth = dm.widthPixels - context.getResources().getDimensionPixelSize(R.dimen.dp40);
			if (outWidth != maxWidth) {
				int newWidth = maxWidth;
				// The height keeps the aspect ratio given by outWidth and outHeight, not the
				// bitmap's own size. For example, with maxWidth 1000, outWidth 500 and outHeight
				// 300, the result is 1000 wide and 600 high.
				int newHeight = (int) ((double) newWidth / outWidth * outHeight);
				bitmap = Bitmap.createScaledBitmap(toTransform, newWidth, newHeight, true);
				// The source is left to Glide, which manages its reuse. When the width already
				// matches, the source is returned as is.
			}
			return bitmap;
		}
	}

}
