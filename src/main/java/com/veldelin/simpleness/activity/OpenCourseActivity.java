/*
 * Lists the courses opened for the user. onCreate binds the views and then fetches openCourseUrl
 * on a pool thread through HttpHelper.doCookieGet, parsing the JSON with Gson into
 * openCourseEntity. The worker reports REQUEST_SUCCESS or REQUEST_FAIL to mHandler, which on the
 * main thread either fills the list or shows the no-data panel and closes the loading dialog.
 * Tapping a row opens CustomizedCoursesActivity with that course's orgId and name.
 */
package com.veldelin.simpleness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.OpenCourseAdapter;
import com.veldelin.simpleness.entity.OpenCourseEntity;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.google.gson.Gson;

public class OpenCourseActivity extends BaseActivity {
    private Context mContext;
    private TextView back, title;
    private ListView mListView;
    private RelativeLayout no_data;
    private TextView txt_no_data;
    private OpenCourseAdapter adater;
    private OpenCourseEntity openCourseEntity;

    private final int REQUEST_SUCCESS = 1;
    private final int REQUEST_FAIL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.opencourse_layout);
        // initView has to run first because it sets mContext, which requestData uses for the
        // loading dialog and the toast.
        initView();
        requestData();
        initListener();
    }

    private void initData() {
        // With an empty list no adapter is set, so only the no-data text shows.
        if (openCourseEntity.getResult().getList().size() == 0) {
            no_data.setVisibility(View.VISIBLE);
            txt_no_data.setText("暂时没有开通课程");
        } else {
            adater = new OpenCourseAdapter(mContext, openCourseEntity.getResult().getList());
            mListView.setAdapter(adater);
        }
    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, CustomizedCoursesActivity.class);
                // Reads the same list the adapter was built from, so position maps directly to an
                // entry; appending "" turns orgId into a String extra.
                intent.putExtra("orgId", openCourseEntity.getResult().getList().get(position).getOrgId() + "");
                intent.putExtra("title", openCourseEntity.getResult().getList().get(position).getCustomCourseName());
                startActivity(intent);
            }
        });
    }

    private void requestData() {
        //判断网络
        if (UIUtils.isNetworkAvailable()) {
            DialogUtils.loading(mContext);
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null body, an unsuccessful response and any exception, including a
                        // Gson parse error, all end in REQUEST_FAIL.
                        String result = HttpHelper.doCookieGet(appContext, UrlHelper.openCourseUrl);
                        if (result != null) {
                            // The field is written on the worker thread before the message is
                            // sent, and the handler reads it later on the main thread.
                            openCourseEntity = new Gson().fromJson(result, OpenCourseEntity.class);
                            //判断接口请求是否成功
                            if (openCourseEntity.isSuccess()) {
                                mHandler.sendEmptyMessage(REQUEST_SUCCESS);
                            } else {
                                mHandler.sendEmptyMessage(REQUEST_FAIL);
                            }
                        } else {
                            mHandler.sendEmptyMessage(REQUEST_FAIL);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(REQUEST_FAIL);
                    }
                }
            });
        } else {
            // When offline, only a toast is shown: no dialog and no retry. 0 is the value of
            // Toast.LENGTH_SHORT.
            ToastUtils.makeText(mContext, "网络异常,请检查网络设置", 0);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_SUCCESS:
                    // initData runs only after a successful parse, so openCourseEntity is set
                    // whenever it is reached.
                    initData();
                    DialogUtils.dismissLoading();
                    break;
                case REQUEST_FAIL:
                    // After a failure the list stays empty and the no-data panel stays hidden.
                    ToastUtils.makeText(mContext, "网络异常,请重新尝试", 0);
                    DialogUtils.dismissLoading();
                    break;
                default:
                    break;
            }
        }
    };

    private void initView() {
        mContext = this;
        title = (TextView) findViewById(R.id.title);
        back = (TextView) findViewById(R.id.drawable_left);
        mListView = (ListView) findViewById(R.id.listview);
        no_data = (RelativeLayout) findViewById(R.id.rel_no_data);
        txt_no_data = (TextView) findViewById(R.id.txt_no_data);
        title.setText("开通课程");
    }
}
