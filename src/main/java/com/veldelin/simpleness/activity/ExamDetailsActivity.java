/*
 * Loads one paper's details from the server in the background, fills a list with its name,
 * description, total score, length and per-question-type counts and scores, then decides where the
 * start button leads. onResume calls getInfo each time the page is shown. getInfo's AsyncTask
 * hands its reply to getExamDetails on the UI thread, which rebuilds the parallel lists, sets
 * examStatus and may replace recordId. onClick later reads recordId, examPaperType, examStatus and
 * courseTestRecordId from that shared state, so what the start button does depends on a finished
 * load. A failed load clears isRefresh so the next onResume skips one reload.
 */
package com.veldelin.simpleness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.ExamDetailsAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.ExamDetails;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.im.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows one paper's details and its start button; what the button does depends on examPaperType (1
 * exam, 2 exercise) and, for exercises, on the status the server returns.
 */
public class ExamDetailsActivity extends BaseActivity implements View.OnClickListener{
	
	private ListView listView;
	private TextView start ;
	private TextView title;
	private TextView drawable_left;
	private Context context;
	private int recordId ;
	private AppContext appContext;
	private ExamDetailsAdapter detailsAdapter = null;
	/**
	 * Slots are, in order, name, description, total score and exam length, all as strings, filled
	 * by getExamDetails.
	 */
	private String[] name_description = new String[4];
	/**
	 * typeLists and scoreLists are filled in step, so index i of each describes the same question
	 * type; question_type holds that type's code, 1 to 7, at the same index.
	 */
	private List<Integer> typeLists;
	private List<Double> scoreLists;
	private List<Integer> question_type;
	private String paperId;		//如果是从试卷列表进入试卷详情的，有paperId
	private int examPaperType;		//1:考试  2:练习
	private String examStatus;	//status:if 'norecord',you can start exam,otherwise show answer result
	/**
	 * Stays -1 when the application has no userInfo; getInfo then skips the paper request.
	 */
	private int accountId = -1;
	/**
	 * -1 means none was passed; any other value switches the start flow to the course mock exam
	 * variant.
	 */
	private int courseTestRecordId;		//混合模考需要传此id
	private int examItemPosition;		//当前考试列表在viewPager中的位置
	
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * 数据请求失败时为false,下次onResume时不刷新数据
	 */
	private boolean isRefresh = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.exam_details);
		context = this;
		appContext = (AppContext) getApplication();
		getintent();
		init();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A failed load sets isRefresh false; this branch uses that flag up for exactly one
		// resume, so the page is not requested again on the very next resume, and then resets it.
		if (isRefresh) {//如果隐形解析错误,不要刷新数据
			// The lists are null until the first successful parse, hence the null checks.
			if(typeLists!=null){
				typeLists.clear();
			}
			if(scoreLists!=null){
				scoreLists.clear();
			}
			if(question_type!=null){
				question_type.clear();
			}
			getInfo();
		}else{//还原isRefresh
			isRefresh = true;
		}
	}
	
	/**
	 * 接收Intent
	 */
	private void getintent(){
		Intent intent = getIntent();
		recordId = intent.getIntExtra("recordId", 0);
		paperId = intent.getStringExtra("paperId");
		courseTestRecordId = intent.getIntExtra("courseTestRecordId", -1);
		// Defaults to 1, so a caller that passes no type is treated as an exam.
		examPaperType = intent.getIntExtra(ConstantUtils.examPaperType, 1);
		examItemPosition = intent.getIntExtra(ConstantUtils.examItemPosition, -1);
		if (appContext.userInfo!=null) {
			accountId = appContext.userInfo.accountId;
		}
	}
	
	private void initListener(){
		drawable_left.setOnClickListener(this);
		start.setOnClickListener(this);
	}
	
	private void init(){
		title = (TextView) findViewById(R.id.title);
		title.setText("考试卷详情");
		listView = (ListView) findViewById(R.id.listView);
		start = (TextView) findViewById(R.id.start);
		drawable_left = (TextView) findViewById(R.id.drawable_left);
	}
	
	private void getInfo(){
		DialogUtils.loading(this);
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				// With a paperId the request goes by paper and account; without one it goes
				// straight by recordId.
				if (!TextUtils.isEmpty(paperId)) {
					if (accountId==-1) {
						// Returns the account id itself as a marker instead of a server reply;
						// onPostExecute compares the result with ""+accountId, so "-1" here means
						// no logged-in user.
						return accountId+"";
					}
					if (examPaperType==1) {
						// Exam papers query the paper-details URL with 3 and exercises with 1; any
						// other type returns an empty string, which goes on to getExamDetails.
						return HttpHelper.doCookieGet(ExamDetailsActivity.this, UrlHelper.preExamDetailsUrl(3, paperId, accountId));
					}else if(examPaperType==2){
						return HttpHelper.doCookieGet(ExamDetailsActivity.this, UrlHelper.preExamDetailsUrl(1, paperId, accountId));
					}else {
						return "";
					}
				}else {
					return HttpHelper.doCookieGet(ExamDetailsActivity.this, UrlHelper.examDetailsUrl+recordId);
				}
			}

			@Override
			protected void onPostExecute(String result) {
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				if (result==null) {
					ToastUtils.makeText(ExamDetailsActivity.this, "网络异常,请稍后重试!", 0);
				}else if((""+accountId).equals(result)){
					ToastUtils.makeText(context, "该用户已登出，请重新登录！", 0);
				} else {
					getExamDetails(result);
					super.onPostExecute(result);
				}
			}
			
		}.execute();
	}
	
	/**
	 * 解析考试卷详情
	 * @param result
	 */
	private void getExamDetails(String result) {
		try {
			Gson gson = new Gson();
			// Any parse or field error below lands in the catch, which only prints the stack trace
			// and leaves isRefresh and the list as they were.
			ExamDetails examDetails = gson.fromJson(result, ExamDetails.class);
			if (examDetails!=null) {
				if (examDetails.isSuccess()) {//请求成功
					// examStatus is only updated when the server sends a non-empty status, so an
					// earlier value survives a reply without one.
					if (!TextUtils.isEmpty(examDetails.getStatus())) {
						setStartText(examDetails.getStatus());
						examStatus = examDetails.getStatus();
					}
					typeLists = new ArrayList<Integer>();
					scoreLists = new ArrayList<Double>();
					question_type = new ArrayList<Integer>();
					name_description[0] = examDetails.getResult().getName();
					name_description[1] = examDetails.getResult().getDescription();
					name_description[2] = examDetails.getResult().getTotalScore()+"";
					name_description[3] = examDetails.getResult().getExamLength()+"";
					
					// The seven calls go in a fixed order (choice, multiple choice, true/false,
					// blank, question-answer, cloze, complex); the setQuestion_typeList calls
					// below use the same order with codes 1 to 7, so the three lists stay aligned.
					setTypeList(examDetails.getResult().getChoiceCount(),examDetails.getResult().getChoiceScore());
					setTypeList(examDetails.getResult().getMultichoiceCount(),examDetails.getResult().getMultichoiceScore());
					setTypeList(examDetails.getResult().getTruefalseCount(),examDetails.getResult().getTruefalseScore());
					setTypeList(examDetails.getResult().getBlankCount(),examDetails.getResult().getBlankScore());
					setTypeList(examDetails.getResult().getQuestionanswerCount(),examDetails.getResult().getQuestionanswerScore());
					setTypeList(examDetails.getResult().getClozeCount(),examDetails.getResult().getClozeScore());
					setTypeList(examDetails.getResult().getComplexCount(),examDetails.getResult().getComplexScore());
					// Example: choice count 10, multiple choice -1, true/false 5 and the rest -1
					// gives typeLists [10, 5], their two scores in scoreLists, and question_type
					// [1, 3].
					setQuestion_typeList(examDetails.getResult().getChoiceCount(),1);
					setQuestion_typeList(examDetails.getResult().getMultichoiceCount(),2);
					setQuestion_typeList(examDetails.getResult().getTruefalseCount(),3);
					setQuestion_typeList(examDetails.getResult().getBlankCount(),4);
					setQuestion_typeList(examDetails.getResult().getQuestionanswerCount(),5);
					setQuestion_typeList(examDetails.getResult().getClozeCount(),6);
					setQuestion_typeList(examDetails.getResult().getComplexCount(),7);
					
					detailsAdapter = new ExamDetailsAdapter(context, typeLists, scoreLists,name_description,question_type);
					listView.setAdapter(detailsAdapter);
					// In the paper path the reply's recordId replaces the value from the intent
					// and is what onClick later sends on.
					if (!TextUtils.isEmpty(paperId)) {//从试卷列表进入时使用返回的recordId
						recordId = examDetails.recordId;
					}
				}else {//请求失败isSuccess=false
					// Setting isRefresh false here and in the null-parse branch below makes the
					// next onResume skip one reload.
					isRefresh = false;
					if (!TextUtils.isEmpty(examDetails.getMessage())) {
						ToastUtils.makeText(ExamDetailsActivity.this, examDetails.getMessage(), 0);
					}else {
						ToastUtils.makeText(ExamDetailsActivity.this, "网络异常,请稍后重试!", 0);
					}
				}
			}else {
				isRefresh = false;
				ToastUtils.makeText(ExamDetailsActivity.this, "网络异常,请稍后重试!", 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Exams always show the start label. Exercises show it only for "norecord", otherwise the
	 * result label. Other examPaperType values leave the text unchanged.
	 */
	private void setStartText(String status){
		if (examPaperType==1) {
			start.setText("开始答题");
		}else if(examPaperType==2){
			// status is non-empty here, since getExamDetails only calls this method with a
			// non-empty status.
			if (status.equals("norecord")) {
				start.setText("开始答题");
			}else {
				start.setText("答题结果");
			}
		}
	}
	
	
	private void setTypeList(int typeCount,double typeScore){
		// Negative counts such as -1 leave the type out entirely, while zero still adds an entry;
		// setQuestion_typeList uses the same test, which keeps the lists aligned.
		if (typeCount>=0) {
			typeLists.add(typeCount);
			scoreLists.add(typeScore);
		}
	}
	
	private void setQuestion_typeList(int typeCount,int typeType){
		if (typeCount>=0) {
			question_type.add(typeType);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawable_left:
			setResult(EXAMDETAIL_BACK);
			finish();
			break;
		case R.id.start:
			// A recordId of zero or less blocks answering, and isRefresh false keeps the next
			// onResume from reloading once.
			if (TextUtils.isEmpty("" + recordId) || recordId <= 0) {
				isRefresh = false;
				ToastUtils.makeText(this, "您不在PC端此学习群对应班级中，无此权限", 0);
			}else {
				//开始答题(试卷开始的时候调用)
				try {
					if (examPaperType==1) {//考试
						Intent intent = new Intent(this,AnswerActivity.class);
						intent.putExtra(ConstantUtils.examPaperType, examPaperType);
						intent.putExtra("recordId", recordId);
						// Posted in the background with no result checked: with a
						// courseTestRecordId the request also carries isExercise and the start
						// time in milliseconds and goes to the submit URL; otherwise only recordId
						// goes to the app exam-paper URL.
						HashMap<String, String> itemSubmitExerParams = new HashMap<String, String>();
						if (courseTestRecordId!=-1) {//课程模考需要传此id,判断是是课程模考
							intent.putExtra("courseTestRecordId", courseTestRecordId);
							itemSubmitExerParams.put("courseTestRecordId", ""+courseTestRecordId);
							itemSubmitExerParams.put("isExercise", "true");
							itemSubmitExerParams.put("startTime", ""+System.currentTimeMillis());
						}
						itemSubmitExerParams.put("recordId", ""+recordId);
						ThreadPoolUtil.getInstance().execute(new Runnable() {
							
							@Override
							public void run() {
								HttpHelper.doCookiePost(context, courseTestRecordId!=-1?UrlHelper.getSubmitExampaperURL:UrlHelper.getAppExamPaperURL, itemSubmitExerParams);
							}
						});
						// currentPager is reset to 0 before every AnswerActivity start, in both
						// the exam and the exercise path.
						appContext.currentPager = 0;
						startActivity(intent);
					}else if(examPaperType==2){//练习
						// examStatus is empty until a load has set a status, so an exercise can
						// neither start nor show results before a successful reply.
						if (TextUtils.isEmpty(examStatus)) {
							ToastUtils.makeText(this, "网络异常,请稍后重试!", 0);
						}else if (examStatus.equals("norecord")) {//开始答题
							//提示是否开始考试
							final DialogUtils dialogUtils = new DialogUtils(this, R.style.dialog_user);
							dialogUtils.setDialog_text("是否开始考试");
							dialogUtils.setDialog_ok("是");
							dialogUtils.setDialog_cancel("否");
							dialogUtils.setOnOkListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									appContext.currentPager = 0;
									Intent intent = new Intent(ExamDetailsActivity.this,AnswerActivity.class);
									intent.putExtra("recordId", recordId);
									if (courseTestRecordId!=-1) {//课程模考需要传此id
										intent.putExtra("courseTestRecordId", courseTestRecordId);
									}
									// Unlike the exam path, exercises also pass examItemPosition,
									// the list position received from the intent (-1 if absent).
									intent.putExtra(ConstantUtils.examPaperType, 2);
									intent.putExtra(ConstantUtils.examItemPosition, examItemPosition);
									startActivity(intent);
									dialogUtils.dismiss();
								}
								
							});
							dialogUtils.setOnCancelListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialogUtils.dismiss();
								}
								
							});
							dialogUtils.show();
						}else {//答题结果
							// Any status other than "norecord" opens the result page for the same
							// recordId.
							Intent resultActivity = new Intent(this,AnswerResultActivity.class);
							resultActivity.putExtra("recordId", recordId);
							startActivity(resultActivity);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Both the back key and the title's back button return EXAMDETAIL_BACK, so the caller can
		// tell the page was left.
		setResult(EXAMDETAIL_BACK);
		finish();
	}
	
	/**
	 * result code set when leaving the detail page
	 */
	public static final int EXAMDETAIL_BACK = 2333;
}
