/*
 * Shows one fill-in or essay question inside a paper, keyed in shared app state by this page's
 * position. onCreateView reads the Bundle arguments and fills in the stem and header. It makes
 * sure an Answer record with a list exists before building the adapter, then calls refreshView. A
 * camera result comes back through onActivityResult, which parses the target row from the photo
 * file name. It then compresses and uploads the image on a background task and writes the
 * resulting key into the adapter's blankAnswer array, the stored Answer and pictureQuestion.
 * uploadAnswerPicture performs the HTTP upload and the JSON check and needs no fragment state.
 */
package com.veldelin.simpleness.exercise.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.BlankAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.Answer;
import com.veldelin.simpleness.entity.AnswerSlot;
import com.veldelin.simpleness.entity.PictureInfo;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UploadUtil;
import com.veldelin.simpleness.view.HtmlTextView;
import com.veldelin.simpleness.view.ListViewInScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 填空题(isBlank为true)和问答题的答题页。文字答案由BlankAdapter写入AppContext.answerQuestion，
 * 拍照答案在这里接收：压缩后上传，答案里存图片地址(上传失败时存本地照片路径，交卷时再传)，
 * 压缩后的本地图片登记在AppContext.pictureQuestion中供显示。
 */
public class BlankFragment extends Fragment {

	/**
	 * BlankAdapter.opCamera启动拍照页时用的请求码
	 */
	private static final int REQUEST_TAKE_PHOTO = 3;

	/**
	 * App-wide state shared with BlankAdapter and the other question pages; answerQuestion and
	 * pictureQuestion live here.
	 */
	private AppContext appContext;
	/**
	 * Index of this page in the paper, made into a map key with "" + position, e.g. page 3 uses
	 * key "3".
	 */
	private int position;
	private boolean isGeneral;
	private boolean isBlank;
	/**
	 * recordId and distributeId are sent as query parameters on every picture upload from this
	 * page; Bundle.getInt gives 0 for either when the argument is missing.
	 */
	private int recordId;
	private int distributeId;
	private Subject subject;
	/**
	 * Copied from the subject, so the adapter gets a non-null list even when the subject has no
	 * slots.
	 */
	private List<AnswerSlot> answerSlotList = new ArrayList<AnswerSlot>();
	private BlankAdapter adapter;

	private LinearLayout lne_analysis;
	private TextView txt_right_answer;
	private HtmlTextView txt_analysis;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.exercise_question_layout, container, false);
		// The cast holds only if the application object is an AppContext.
		appContext = (AppContext) getActivity().getApplicationContext();
		Bundle bundle = getArguments();
		// Arguments must be set before the view is created; otherwise bundle is null and these
		// reads throw.
		position = bundle.getInt("position");
		isGeneral = bundle.getBoolean("isGeneral");
		isBlank = bundle.getBoolean("isBlank");
		recordId = bundle.getInt("recordId");
		distributeId = bundle.getInt("distributeId");
		subject = (Subject) bundle.getSerializable("subject");

		TextView txt_question_type = (TextView) view.findViewById(R.id.txt_question_type);
		HtmlTextView txt_general_content = (HtmlTextView) view.findViewById(R.id.txt_general_content);
		HtmlTextView txt_question_content = (HtmlTextView) view.findViewById(R.id.txt_question_content);
		ListViewInScrollView list_option = (ListViewInScrollView) view.findViewById(R.id.list_option);
		lne_analysis = (LinearLayout) view.findViewById(R.id.lne_analysis);
		txt_right_answer = (TextView) view.findViewById(R.id.txt_right_answer);
		txt_analysis = (HtmlTextView) view.findViewById(R.id.txt_analysis);

		List<AnswerSlot> slots;
		String score;
		// For a combined question the parent stem shows above, and childQuestion, which must then
		// be non-null, supplies the stem, slots and score.
		if (isGeneral) {
			txt_general_content.setVisibility(View.VISIBLE);
			txt_general_content.setHtmlFromString(subject.getContent());
			txt_question_content.setHtmlFromString(subject.getChildQuestion().getContent());
			slots = subject.getChildQuestion().getAnswerList();
			score = subject.getChildQuestion().getScore();
		} else {
			txt_general_content.setVisibility(View.GONE);
			txt_question_content.setHtmlFromString(subject.getContent());
			slots = subject.getAnswerSlotList();
			score = subject.getScore();
		}
		// e.g. a fill-in question with score "5" reads 填空题（5分）, and a null score prints as null.
		txt_question_type.setText((isBlank ? "填空题" : "问答题") + "（" + score + "分）");
		// A null slot list leaves answerSlotList empty, and refreshView then builds an empty
		// right-answer text.
		if (slots != null) {
			answerSlotList.addAll(slots);
		}

		// 先建好本页的作答记录，BlankAdapter的输入才会写进answerQuestion
		if (appContext.answerQuestion.get("" + position) == null) {
			Answer answer = new Answer();
			answer.answer = new ArrayList<String>();
			appContext.answerQuestion.put("" + position, answer);
		} else if (appContext.answerQuestion.get("" + position).answer == null) {
			appContext.answerQuestion.get("" + position).answer = new ArrayList<String>();
		}
		// The adapter receives this fragment, and a photo it starts with REQUEST_TAKE_PHOTO comes
		// back to onActivityResult here; the type constant picks fill-in or essay mode.
		adapter = new BlankAdapter(this, getActivity(), answerSlotList,
				isBlank ? BlankAdapter.blankAdapterType : BlankAdapter.qaAdapterType, position);
		list_option.setAdapter(adapter);
		refreshView();
		return view;
	}

	/**
	 * Once a record exists its own flag decides; otherwise the paper-wide flag applies. Since
	 * onCreateView always creates the record, the paper-wide flag is used only if the record is
	 * later removed from the map.
	 */
	private boolean isShowAnalysis() {
		Answer answer = appContext.answerQuestion.get("" + position);
		return answer != null ? answer.isShowAnalysis : appContext.isShowAnalysis;
	}

	/**
	 * 答题页在显示解析的状态改变后调用，切换成只读的答案并显示或隐藏解析
	 */
	public void refreshView() {
		// refreshView can be called before onCreateView has built the adapter and views, and then
		// does nothing.
		if (adapter == null) {
			return;
		}
		// Redraws the rows before the analysis block is toggled.
		adapter.notifyDataSetChanged();
		if (isShowAnalysis()) {
			lne_analysis.setVisibility(View.VISIBLE);
			StringBuilder right = new StringBuilder();
			for (int i = 0; i < answerSlotList.size(); i++) {
				AnswerSlot slot = answerSlotList.get(i);
				// Prefers the objective answer and falls back to the subjective one when the
				// objective one is null or empty.
				String text = !TextUtils.isEmpty(slot.getObjectiveAnswer()) ? slot.getObjectiveAnswer() : slot.getSubjectiveAnswer();
				if (isBlank) {
					// Fill-in answers are numbered and joined by a full-width semicolon, e.g.
					// answers a and b give 1.a；2.b, and a missing answer leaves only its number,
					// as in 2.
					right.append(i > 0 ? "；" : "").append(i + 1).append(".").append(text == null ? "" : text);
				} else if (text != null) {
					// Essay answers are joined with no separator, and null ones are skipped.
					right.append(text);
				}
			}
			txt_right_answer.setText("正确答案：" + right);
			// The analysis comes from the child question on a combined page and from the subject
			// otherwise.
			txt_analysis.setHtmlFromString(isGeneral ? subject.getChildQuestion().getAnalysis() : subject.getAnalysis());
		} else {
			lne_analysis.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles only the camera permission request and only shows a tip, so after granting, the user
	 * has to tap the camera button again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == BlankAdapter.REQUEST_PERMISSION_CAMERA_CODE) {
			// An empty grantResults, which Android returns when the request is cancelled, counts
			// as denied.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				ToastUtils.makeTip(getActivity(), "已获得相机权限，请再次点击拍照", Toast.LENGTH_SHORT);
			} else {
				ToastUtils.makeTip(getActivity(), "请打开相机权限", Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, cancelled captures and the case where the adapter has
		// recorded no photo path.
		if (requestCode != REQUEST_TAKE_PHOTO || resultCode != Activity.RESULT_OK || adapter == null
				|| TextUtils.isEmpty(adapter.fileName)) {
			return;
		}
		// Held in a final local so the anonymous task and its callback can use it.
		final String photoPath = adapter.fileName;
		// 照片名以"<答案槽id>_<行号>"结尾，行号就是BlankAdapter中的位置
		final int row;
		try {
			// A path ending in 45_2 gives the text "2" and so row 2. A path with no underscore
			// makes lastIndexOf return -1, so the whole path is parsed, which normally throws.
			row = Integer.parseInt(photoPath.substring(photoPath.lastIndexOf("_") + 1));
		} catch (NumberFormatException e) {
			// A name without a numeric row is dropped without any message.
			return;
		}
		// Rejects rows outside the blankAnswer array and photos that were never written to disk,
		// so the later write to blankAnswer[row] stays in bounds.
		if (row < 0 || row >= adapter.blankAnswer.length || !new File(photoPath).exists()) {
			return;
		}
		// Compression and the network upload run off the main thread, and onPostExecute updates
		// the maps and the adapter on the main thread.
		new AsyncTask<Void, Void, String[]>() {
			@Override
			protected String[] doInBackground(Void... voids) {
				// An empty result from compressImage means the original photo is displayed and
				// uploaded instead.
				String compressPath = FileUtils.compressImage(appContext, photoPath, 500);
				if (TextUtils.isEmpty(compressPath)) {
					compressPath = photoPath;
				}
				// Null on any upload failure, which onPostExecute turns into the local-path
				// fallback.
				String url = uploadAnswerPicture(appContext, compressPath, recordId, distributeId);
				// Index 0 is the file to display, and index 1 is the uploaded URL or null.
				return new String[]{compressPath, url};
			}

			@Override
			protected void onPostExecute(String[] result) {
				// Whatever the outcome of the upload, the picture displayed is the compressed
				// file, or the original if compression failed.
				PictureInfo pictureInfo = new PictureInfo();
				pictureInfo.path = result[0];
				String key;
				// The key becomes this row's answer text: the server URL on success, otherwise the
				// original photo path rather than the compressed copy.
				if (result[1] != null) {
					key = result[1];
				} else {
					// 上传失败，答案里先存照片路径，交卷时再上传
					key = photoPath;
					ToastUtils.makeTip(appContext, "图片上传失败，交卷时将重新上传", Toast.LENGTH_SHORT);
				}
				// Registering the picture under the same key lets a lookup by the answer text find
				// the local image, whether that key is a URL or a path.
				appContext.pictureQuestion.put(key, pictureInfo);
				// Overwrites only this row, and the other rows keep whatever the adapter already
				// holds.
				adapter.blankAnswer[row] = key;
				Answer answer = appContext.answerQuestion.get("" + position);
				// If the record was removed while the upload ran, only the adapter row changes.
				if (answer != null) {
					// The stored answer is rebuilt from the whole blankAnswer array, so it matches
					// the adapter's rows in count and order, e.g. a three-row array always yields
					// three entries.
					answer.answer.clear();
					Collections.addAll(answer.answer, adapter.blankAnswer);
				}
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	/**
	 * 上传一张主观题答案图片，成功返回图片地址，失败返回null。在子线程调用。
	 */
	public static String uploadAnswerPicture(AppContext appContext, String localPath, int recordId, int distributeId) {
		try {
			// The ids are joined with &, which assumes the base URL already carries a query
			// string; the file is sent under the form name "files".
			String result = UploadUtil.uploadFile(appContext, new File(localPath), "files",
					UrlHelper.uploadAnswerPictureURL + "&recordId=" + recordId + "&distributeId=" + distributeId);
			if (!TextUtils.isEmpty(result)) {
				JSONObject obj = new JSONObject(result);
				String url = obj.optString("url");
				// Both checks are needed: success with an empty url, or a url with success false,
				// counts as a failure.
				if (obj.optBoolean("success") && !TextUtils.isEmpty(url)) {
					return url;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
