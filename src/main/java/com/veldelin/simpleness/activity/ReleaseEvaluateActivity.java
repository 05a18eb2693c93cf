/*
 * Shows a course evaluation form and submits it to the server, as either a first evaluation or a
 * follow-up evaluation depending on the launching Intent. getData fills the course header from
 * Intent extras. For a first evaluation it also fetches rating items on a pool thread and hands
 * the list to ReleaseEvaluateHandler on the main thread, which builds the RecyclerView. A
 * TextWatcher caps the comment at MAX_COUNT trimmed characters and keeps the counter current. The
 * publish button posts the ids, the encoded comment and any chosen ratings on a pool thread, and
 * the handler then broadcasts the next status and closes the screen, or shows the error.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.EvaluateRatingAdapter;
import com.veldelin.simpleness.entity.Rating;
import com.veldelin.simpleness.fragment.CourseDemandFragment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpaceItemDecoration;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.NoEmojiEditText;
import com.bumptech.glide.Glide;
import com.im.utils.GlideRoundTransform;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseEvaluateActivity extends BaseActivity {

    /**
     * Limit on the trimmed comment length, enforced in afterTextChanged and shown as the "/200"
     * total beside the counter.
     */
    private final int MAX_COUNT = 200;
    /**
     * Message codes posted by the worker threads and switched on in ReleaseEvaluateHandler; they
     * only need to differ from one another.
     */
    private static final int GET_RATING_SUCCESS = 4353;
    private static final int GET_RATING_FAIL = 4354;
    private static final int COMMENT_SUCCESS = 4355;
    private static final int COMMENT_FAIL = 4356;
    public ReleaseEvaluateHandler handler;
    private TextView title,drawable_left,drawable_right2;
    /**
     * Taken from the Intent with default 0: 1 is a first evaluation with rating items, 2 is a
     * follow-up, and any other value gets the evaluation title but no ratings.
     */
    private int evaluationStatus;
    private RecyclerView recyclerView_grade;
    private TextView mCoursewareTitle, mCoursewareNumber, mCourseLength, mOrgName, mCourseType;
    private NoEmojiEditText mCourseIdea;
    private TextView mInputText, mTotalText;
    private ImageView mCourseImg;
    /**
     * Assigned on the rating worker thread just before GET_RATING_SUCCESS is posted, then read by
     * the handler to build the adapter.
     */
    private ArrayList<Rating.itemInfo> ratingList;
    /**
     * Stays null until the rating list arrives, so the submit code checks it before reading the
     * chosen ratings.
     */
    private EvaluateRatingAdapter ratingAdapter;
    /**
     * Both default to 0 when the extras are missing and are sent as strings in the submit request.
     */
    private int orgId,courseId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_release_evaluate);
        // Created before initView because initView calls getData, which may start the rating
        // request whose thread posts to this handler.
        handler = new ReleaseEvaluateHandler(this);
        initView();
        initListener();
    }

    private void initView() {
        title = findViewById(R.id.title);
        drawable_left = findViewById(R.id.drawable_left);
        drawable_right2 = findViewById(R.id.drawable_right2);
        drawable_right2.setTextColor(getResources().getColor(R.color.blue_0063FF));
        drawable_right2.setText("发布");
        mCourseImg = (ImageView) findViewById(R.id.course_img);
        mCoursewareTitle = (TextView) findViewById(R.id.courseware_title);
        mCoursewareNumber = (TextView) findViewById(R.id.courseware_number);
        mCourseLength = (TextView) findViewById(R.id.course_length);
        mOrgName = (TextView) findViewById(R.id.org_name);
        mCourseType = (TextView) findViewById(R.id.course_type);
        mCourseIdea = (NoEmojiEditText) findViewById(R.id.course_idea);
        mInputText = (TextView) findViewById(R.id.input_text);
        mTotalText = (TextView) findViewById(R.id.total_text);
        recyclerView_grade = (RecyclerView) findViewById(R.id.recyclerView_grade);

        // The next four calls turn the field into a top-aligned, wrapping, multi-line editor.
        mCourseIdea.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mCourseIdea.setGravity(Gravity.TOP);
        mCourseIdea.setSingleLine(false);
        mCourseIdea.setHorizontallyScrolling(false);
        mCourseIdea.setSelection(mCourseIdea.length());
        mInputText.setText("0");
        mTotalText.setText("/"+MAX_COUNT);

        // Must run after every findViewById above, because getData writes into those views.
        getData();
    }

    private void getData() {
        Intent intent = getIntent();
        evaluationStatus = intent.getIntExtra("evaluationStatus",0);
        // Only a first evaluation loads rating items; a follow-up sends the comment alone.
        if (evaluationStatus == 1){
            title.setText("评价");
            requestRatingData();
        }else if (evaluationStatus == 2){
            title.setText("追评");
        }else {
            title.setText("评价");
        }

        String largeCoursePhoto = intent.getStringExtra("largeCoursePhoto");
        if (!TextUtils.isEmpty(largeCoursePhoto)) {
            // Uses the same default image while loading and on error, with a rounding transform of
            // radius 5.
            Glide.with(this).load(largeCoursePhoto).dontAnimate().placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course).transform(new GlideRoundTransform(this, 5,largeCoursePhoto)).into(mCourseImg);
        } else {
            // Without a URL the default image is set as the view background instead of its image.
            mCourseImg.setBackgroundResource(R.drawable.img_default_load_course);
        }

        String courseTitle = intent.getStringExtra("courseTitle");
        if (!TextUtils.isEmpty(courseTitle)){
            mCoursewareTitle.setText(courseTitle);
        }else {
            // INVISIBLE rather than GONE, so the empty field still keeps its space in the layout.
            mCoursewareTitle.setVisibility(View.INVISIBLE);
        }

        String courseLength = intent.getStringExtra("courseLength");
        if (!TextUtils.isEmpty(courseLength)){
            mCourseLength.setText("课程时长："+courseLength);
        }else {
            mCourseLength.setVisibility(View.INVISIBLE);
        }

        String orgCompanyName = intent.getStringExtra("orgCompanyName");
        if (!TextUtils.isEmpty(orgCompanyName)){
            mOrgName.setText(orgCompanyName);
        }else {
            mOrgName.setVisibility(View.INVISIBLE);
        }

        String courseType = intent.getStringExtra("courseType");
        if (!TextUtils.isEmpty(courseType)) {
            // Maps the server's course type code to a display label; an unknown code hides the
            // label.
            switch (courseType) {
                case "course":
                    mCourseType.setText("点播课");
                    break;
                case "package":
                    mCourseType.setText("网络班");
                    break;
                case "presell_package":
                    mCourseType.setText("预售班");
                    break;
                default:
                    mCourseType.setVisibility(View.INVISIBLE);
                    break;
            }
        } else {
            mCourseType.setVisibility(View.INVISIBLE);
        }

        String courseContentCnt = intent.getStringExtra("courseContentCnt");
        if (!TextUtils.isEmpty(courseContentCnt)) {
            // A null or non-"course" type falls into the else branch and gets the course-count
            // label.
            if ("course".equals(courseType)) {
                mCoursewareNumber.setText("课件数：" + courseContentCnt);
            } else {
                mCoursewareNumber.setText("课程数：" + courseContentCnt);
            }
        } else {
            mCoursewareNumber.setVisibility(View.INVISIBLE);
        }

        orgId = intent.getIntExtra("orgId",0);
        courseId = intent.getIntExtra("courseId",0);
    }

    //获取课程评分条数
    private void requestRatingData() {
        if (UIUtils.isNetworkAvailable()) {
            DialogUtils.loading(this, "正在加载中...");
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String json = HttpHelper.doCookieGet(appContext, UrlHelper.getEvaluationItemListUrl);
                        // An empty response posts GET_RATING_FAIL, and any exception during fetch
                        // or parsing is caught and posts the same code.
                        if (!TextUtils.isEmpty(json)) {
                            Rating ratingInfo = JsonParse.parseRatingInfo(json);
                            // The list is stored before the message is sent, so the handler reads
                            // the new list when it builds the adapter.
                            ratingList = ratingInfo.getItemInfoList();
                            handler.sendEmptyMessage(GET_RATING_SUCCESS);
                        }else {
                            handler.sendEmptyMessage(GET_RATING_FAIL);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(GET_RATING_FAIL);
                    }
                }
            });
        } else {
            ToastUtils.makeText(this, "网络异常，请检查网络！", Toast.LENGTH_LONG);
        }
    }

    private void initListener() {
        drawable_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCourseIdea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Length is measured on the trimmed text. Over the limit, the field is reset to
                // the first 200 characters of the trimmed text, which also drops leading and
                // trailing spaces. Example: pasting 250 characters leaves 200. That setText
                // re-enters this method, and on the second pass the length is exactly 200, so the
                // text is not cut again.
                if (mCourseIdea.getText().toString().trim().length() > MAX_COUNT) {
                    mCourseIdea.setText(mCourseIdea.getText().toString().trim().substring(0, MAX_COUNT));
                    // The cursor is moved to the end, because setText would otherwise leave it at
                    // the start.
                    mCourseIdea.setSelection(mCourseIdea.getText().toString().trim().length());
                    ToastUtils.makeText(ReleaseEvaluateActivity.this, "不能超过200个字", Toast.LENGTH_SHORT);
                }

                int count;
                count = mCourseIdea.getText().toString().trim().length();
                // The counter turns red only at exactly 200; any shorter length restores the
                // normal colours.
                if (count == MAX_COUNT) {
                    mInputText.setTextColor(getResources().getColor(R.color.red_ff6353));
                    mTotalText.setTextColor(getResources().getColor(R.color.red_ff6353));
                } else {
                    mInputText.setTextColor(getResources().getColor(R.color.black));
                    mTotalText.setTextColor(getResources().getColor(R.color.font_other_color));
                }
                mInputText.setText(""+count);
            }
        });

        drawable_right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (UIUtils.isNetworkAvailable()) {
                    // A comment that is only whitespace counts as empty and is rejected before any
                    // request or dialog.
                    if (TextUtils.isEmpty(mCourseIdea.getText().toString().trim())){
                        ToastUtils.makeText(ReleaseEvaluateActivity.this, "评价内容不能为空", Toast.LENGTH_SHORT);
                    }else {
                        // This dialog is dismissed by the handler on COMMENT_SUCCESS or
                        // COMMENT_FAIL.
                        DialogUtils.loading(ReleaseEvaluateActivity.this,"正在提交...");
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("orgId", "" + orgId);
                        params.put("courseId", "" + courseId);
                        try{
                            // Ratings are sent only for a first evaluation, and only after the
                            // adapter exists and at least one item has a score in its itemJson
                            // map.
                            if (evaluationStatus==1 && ratingAdapter!=null && ratingAdapter.itemJson!=null && ratingAdapter.itemJson.size()>0){
                                params.put("itemJson", buildJson(ratingAdapter.itemJson));
                            }
                            // The untrimmed text is URL-encoded as UTF-8. Any exception in this
                            // block is only logged, and the request below is sent with whatever
                            // entries were added.
                            params.put("content", URLEncoder.encode(mCourseIdea.getText().toString(),"utf-8"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // The anonymous Runnable captures params, which works because params is
                        // never reassigned.
                        ThreadPoolUtil.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String json = HttpHelper.doCookiePost(appContext, UrlHelper.getSubmitEvaluateUrl, params);
                                    // A null or non-JSON response throws here and ends in
                                    // COMMENT_FAIL with no message, which shows the generic
                                    // failure toast.
                                    JSONObject jsonObject = new JSONObject(json);
                                    boolean success = jsonObject.optBoolean("success");
                                    if (success) {
                                        handler.sendEmptyMessage(COMMENT_SUCCESS);
                                    } else {
                                        // The server's message text travels in obj so the handler
                                        // can show it instead of the default text.
                                        Message msg = new Message();
                                        msg.obj = jsonObject.optString("message");
                                        msg.what = COMMENT_FAIL;
                                        handler.sendMessage(msg);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(COMMENT_FAIL);
                                }
                            }
                        });
                    }
                } else {
                    ToastUtils.makeText(ReleaseEvaluateActivity.this, "网络异常，请检查网络！", Toast.LENGTH_LONG);
                }
            }
        });

    }

    /**
     * Each map entry becomes its own one-key object, with key and value written as strings, in the
     * map's iteration order. Example: {3=5, 7=4} gives {"itemJson":[{"3":"5"},{"7":"4"}]}.
     */
    private String buildJson(Map<Integer,Integer> itemJson) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray json = new JSONArray();
        for (Map.Entry<Integer,Integer> entry:itemJson.entrySet()){
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(String.valueOf(entry.getKey())+"",String.valueOf(entry.getValue())+"");
            json.put(jsonObj);
        }
        jsonObject.put("itemJson",json);

        return jsonObject.toString();
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity; it reaches the
     * activity through the context field, which onDestroy clears.
     */
    public static class ReleaseEvaluateHandler extends Handler {
        // WeakReference to the outer class's instance.
        private WeakReference<ReleaseEvaluateActivity> mOuter;
        /**
         * Copied from the weak reference once, in the constructor; handleMessage uses only this
         * field, and a null value makes it ignore every message.
         */
        private ReleaseEvaluateActivity context;

        ReleaseEvaluateHandler(ReleaseEvaluateActivity activity) {
            mOuter = new WeakReference<ReleaseEvaluateActivity>(activity);
            context = mOuter.get();
        }

        @Override
        public void handleMessage(Message msg) {
            if (context != null) {
                switch (msg.what) {
                    case GET_RATING_SUCCESS:
                        // Runs once per screen because the rating request is started only once, so
                        // the item decoration is added only once.
                        context.ratingAdapter = new EvaluateRatingAdapter(context, context.ratingList);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context.appContext);
                        context.recyclerView_grade.setLayoutManager(linearLayoutManager);
                        context.recyclerView_grade.addItemDecoration(new SpaceItemDecoration(context.getResources().getDimensionPixelSize(R.dimen.dp30)));
                        context.recyclerView_grade.setAdapter(context.ratingAdapter);
                        DialogUtils.dismissLoading();
                        break;
                    case GET_RATING_FAIL:
                        DialogUtils.dismissLoading();
                        break;
                    case COMMENT_SUCCESS:
                        DialogUtils.dismissLoading();
                        Intent intent = new Intent();
                        intent.setAction(CourseDemandFragment.updateEvaluateStatus);
                        // Moves the status forward, 1 to 2 and 2 to 3, and sends -1 for any other
                        // value; the broadcast action is CourseDemandFragment's
                        // updateEvaluateStatus, and the broadcast carries the course id.
                        int status = -1;
                        if (context.evaluationStatus == 1){
                            status = 2;
                        }else if (context.evaluationStatus == 2){
                            status = 3;
                        }
                        intent.putExtra("evaluationStatus",status);
                        intent.putExtra("courseId",context.courseId);
                        context.sendBroadcast(intent);
                        ToastUtils.makeTip(context.appContext, "评价成功", Toast.LENGTH_LONG);
                        context.finish();
                        break;
                    case COMMENT_FAIL:
                        DialogUtils.dismissLoading();
                        // Messages sent with sendEmptyMessage have a null obj, and
                        // TextUtils.isEmpty treats null as empty, so they fall back to the generic
                        // toast.
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            ToastUtils.makeText(context.appContext, (String) msg.obj, Toast.LENGTH_LONG);
                        } else {
                            ToastUtils.makeText(context.appContext, "评价失败，请重试！", Toast.LENGTH_LONG);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, messages still in flight from the worker threads reach handleMessage but do
        // nothing, because context is null.
        handler.context = null;
    }
}
