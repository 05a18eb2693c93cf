package com.veldelin.simpleness.customerservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;

/**
 * @description:在线咨询的Activity
 */
public class ConversationListActivity extends BaseActivity implements View.OnClickListener {

    private ConversationListAdapter adapter;
    private TextView title, back, txt_no_data;
    private CustomerService customerService;

    private BroadcastReceiver onNewMessageReceiver;

    private RecyclerView mRecyclerView;

    private final int SUCCESS = 0x1;
    private final int FAIL = 0x2;


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    if (rel_no_data.getVisibility() == View.VISIBLE) {
                        rel_no_data.setVisibility(View.GONE);
                    }
                    initData();
                    DialogUtils.dismissLoading();
                    break;
                case FAIL:
                    txt_no_data.setText("这里什么都没有");
                    rel_no_data.setVisibility(View.VISIBLE);
                    if (customerService != null && customerService.getMessage() != null) {
                        ToastUtils.makeText(appContext, customerService.getMessage(), Toast.LENGTH_SHORT);
                    }
                    DialogUtils.dismissLoading();
                    break;

            }
        }
    };

    private RelativeLayout rel_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_onlineconsulting_layout);
        appContext = ((AppContext) getApplication());
        DialogUtils.dismissLoading();

        initUI();

        requestData();

        initNewMessageReceiver();
    }


    private void initNewMessageReceiver() {
        onNewMessageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_NEW_MESSAGE":
                        if (!isActivityPaused) {
                            requestData();
                        }
                        break;
                    case "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_GET_CONVERSION":
                        if (adapter != null) {
                            adapter.notifyData();
                        }
                        break;
                    case "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_UPDATE_USER_INFO":
                        if (adapter != null) {
                            adapter.notifyData();
                        }
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_NEW_MESSAGE");
        intentFilter.addAction("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_GET_CONVERSION");
        intentFilter.addAction("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_UPDATE_USER_INFO");
        registerReceiver(onNewMessageReceiver, intentFilter);
    }

    private void requestData() {
        customerService = CustomerService.getInstance();
        if (customerService != null) {
            if (customerService.isSuccess() && customerService.getConversations().size() != 0) {
                mHandler.sendEmptyMessage(SUCCESS);
            } else {
                mHandler.sendEmptyMessage(FAIL);
            }
        } else {
            mHandler.sendEmptyMessage(FAIL);
        }
    }

    private void initData() {
        if (adapter == null) {
            adapter = new ConversationListAdapter(appContext);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            adapter.setOnItemClickListener(new ConversationListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(ConversationListActivity.this, CustomServiceActivity.class);
                    intent.putExtra("otherPartyId", customerService.getConversations().get(position).getId());
                    startActivity(intent);
                }
            });
        } else {
            adapter.notifyData();
        }
    }

    private void initUI() {
        back = (TextView) findViewById(R.id.drawable_left);
        title = (TextView) findViewById(org.xwalk.core.R.id.title);
        txt_no_data = (TextView) findViewById(R.id.txt_no_data);
        title.setText("在线咨询");

        mRecyclerView = ((RecyclerView) findViewById(R.id.recyclerview));
        rel_no_data = ((RelativeLayout) findViewById(R.id.rel_no_data));
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.drawable_left:
                finish();
                break;

        }
    }

    private boolean isFirstResume = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirstResume && adapter != null) {
            adapter.notifyData();
        }
        isFirstResume = false;
        //取消通知栏
        sendBroadcast(new Intent().setAction("NOTIFICATION_DELETED_ACTION"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(onNewMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
