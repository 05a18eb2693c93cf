/*
 * Shows the question types of one question bank and starts a practice session from the count
 * chosen for each type. loadDetail fetches the bank detail in an AsyncTask, parses it with Gson
 * and hands the type list to BankDetailInfoAdapter. That adapter holds the chosen counts and the
 * begin button's enabled state. beginPractice turns those counts into a JSON topic list and starts
 * AnswerActivity for a result; a RESULT_OK return sets updateData and reloads the detail. Leaving
 * through back() reports updateData and the latest bankEntity to the caller.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.BankDetailInfoAdapter;
import com.veldelin.simpleness.entity.BankDetailBean;
import com.veldelin.simpleness.entity.BankInfoEntity;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.im.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 题库详情：列出题库的各题型，用拖动条选择每种题型抽取的题数，开始练习后进入答题页。
 * 练习过后重新加载详情，返回时以结果码2带回updateData和更新后的bankEntity。
 */
public class BankDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for AnswerActivity. onActivityResult handles only results for this code.
	 */
	private static final int REQUEST_PRACTICE = 1;
	/**
	 * 返回给题库列表的结果码
	 */
	private static final int RESULT_UPDATE = 2;

	/**
	 * 开始练习按钮，由BankDetailInfoAdapter按所选题数启用或禁用
	 */
	public TextView mBtn_Begin;
	private TextView txt_bank_name;
	private ListView listview;

	private BankInfoEntity bankEntity;
	private int distributeId;
	private int examItemPosition;
	/**
	 * Becomes true after the first successful practice return and stays true. The caller then
	 * learns the counts may have changed, even if the reload later fails.
	 */
	private boolean updateData = false;
	private BankDetailInfoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_bank_detail);
		Intent intent = getIntent();
		bankEntity = intent.getParcelableExtra("bankEntity");
		// The id comes from the parcelled bank when one is present, otherwise from a plain
		// "distributeId" extra that defaults to 0.
		distributeId = bankEntity != null ? bankEntity.getDistributeId() : intent.getIntExtra("distributeId", 0);
		// Is -1 when absent, and is passed through to AnswerActivity untouched.
		examItemPosition = intent.getIntExtra(ConstantUtils.examItemPosition, -1);

		TextView back = (TextView) findViewById(R.id.drawable_left);
		TextView title = (TextView) findViewById(R.id.title);
		txt_bank_name = (TextView) findViewById(R.id.txt_bank_name);
		listview = (ListView) findViewById(R.id.listview);
		mBtn_Begin = (TextView) findViewById(R.id.bank_begin);
		title.setText("题库详情");
		if (bankEntity != null) {
			txt_bank_name.setText(bankEntity.getBankName());
		}
		back.setOnClickListener(this);
		mBtn_Begin.setOnClickListener(this);
		// The button stays disabled until loadDetail finds at least one type with questions, so a
		// tap cannot fire before the adapter exists.
		mBtn_Begin.setEnabled(false);
		mBtn_Begin.setBackgroundResource(R.color.unclick_color);
		loadDetail();
	}

	private void loadDetail() {
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getString(R.string.network_not_connected), 0);
			return;
		}
		// Read on the main thread before the task starts. It is -1 when userInfo is null.
		final int accountId = appContext.userInfo != null ? appContext.userInfo.accountId : -1;
		new AsyncTask<Void, Void, BankDetailBean>() {
			@Override
			protected void onPreExecute() {
				DialogUtils.loading(BankDetailActivity.this);
			}

			@Override
			protected BankDetailBean doInBackground(Void... voids) {
				try {
					String json = HttpHelper.doCookieGet(BankDetailActivity.this,
							UrlHelper.getQuestionBankDetails(accountId, distributeId));
					// Any exception from the request or from Gson, including malformed JSON,
					// becomes null. onPostExecute then reports it as a network error.
					return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, BankDetailBean.class);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(BankDetailBean bean) {
				DialogUtils.dismissLoading();
				if (bean == null || !bean.isSuccess() || bean.getQuestionInfo() == null
						|| bean.getQuestionInfo().getList() == null) {
					ToastUtils.makeText(BankDetailActivity.this, "网络异常,请稍后重试!", 0);
					return;
				}
				// 详情中的题库信息含最新的完成数和错题数
				if (bean.getBankInfo() != null) {
					bankEntity = bean.getBankInfo();
					txt_bank_name.setText(bankEntity.getBankName());
				}
				adapter = new BankDetailInfoAdapter(BankDetailActivity.this, bean.getQuestionInfo().getList());
				listview.setAdapter(adapter);
				// 每种题型默认抽取min(题数,10)道，有题可抽时开始按钮可用
				boolean hasQuestion = false;
				for (BankDetailBean.QuestionInfoEntity.ListEntity item : bean.getQuestionInfo().getList()) {
					if (item.getTotalCount() > 0) {
						hasQuestion = true;
						break;
					}
				}
				if (hasQuestion) {
					adapter.enabledButton();
				} else {
					adapter.unEnabledButton();
				}
			}
		}.execute();
	}

	private void beginPractice() {
		if (adapter == null) {
			return;
		}
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getString(R.string.network_not_connected), 0);
			return;
		}
		// 所选题型和题数：[{"type":题型,"count":题数}]
		JSONArray topics = new JSONArray();
		// Only types with a chosen count above zero are sent; for example, choices of 10, 0 and 5
		// produce two entries. A JSON error ends the loop and keeps the entries already added.
		try {
			ArrayList<BankDetailBean.QuestionInfoEntity.ListEntity> list = adapter.getData();
			for (BankDetailBean.QuestionInfoEntity.ListEntity item : list) {
				if (item.getChooseCount() > 0) {
					JSONObject topic = new JSONObject();
					topic.put("type", item.getType());
					topic.put("count", item.getChooseCount());
					topics.put(topic);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If no count is positive, nothing is requested and the page does not change.
		if (topics.length() == 0) {
			ToastUtils.makeText(this, "请选择题目数量", 0);
			return;
		}
		final int accountId = appContext.userInfo != null ? appContext.userInfo.accountId : -1;
		// 记录一次练习，不等待结果
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				HttpHelper.doCookieGet(BankDetailActivity.this, UrlHelper.getAnalyseQuestionURL(accountId, distributeId));
			}
		});
		// Resets the shared page index to 0 before the answer page opens.
		appContext.currentPager = 0;
		Intent intent = new Intent(this, AnswerActivity.class);
		intent.putExtra(ConstantUtils.examPaperType, 3);
		intent.putExtra("distributeId", distributeId);
		intent.putExtra("topicJson", topics.toString());
		intent.putExtra(ConstantUtils.examItemPosition, examItemPosition);
		startActivityForResult(intent, REQUEST_PRACTICE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 练习中提交过题目，完成数和错题数变了，重新加载
		if (requestCode == REQUEST_PRACTICE && resultCode == RESULT_OK) {
			updateData = true;
			loadDetail();
		}
	}

	private void back() {
		// Without a bank entity no result is set, so the caller receives RESULT_CANCELED with no
		// data.
		if (bankEntity != null) {
			Intent intent = new Intent();
			intent.putExtra("updateData", updateData);
			intent.putExtra("bankEntity", bankEntity);
			setResult(RESULT_UPDATE, intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// System back takes the same path, so the result is set before finish.
		back();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawable_left:
			back();
			break;
		case R.id.bank_begin:
			beginPractice();
			break;
		default:
			break;
		}
	}
}
