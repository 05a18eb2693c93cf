/*
 * Shows the screen for entering without logging in: it loads the layout, sets the title and finds
 * the domain input, the scan icon and the entry button. It then attaches click handlers, and the
 * back arrow's handler closes the activity.
 */
package com.veldelin.simpleness.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.http.JsonParse;

/**
 * 页面描述：免登录进入界面
 */

public class FreeLoginEntryActivity extends BaseActivity {

    private TextView title;
    private TextView drawable_left;
    private EditText edt_netschool_domain;
    private Button btn_entry;
    private ImageView sweep_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_free_login);
        // Views have to be looked up before initListener attaches handlers to them, or the
        // listener setup would work on null fields.
        initView();
        JsonParse.getExamPaper("");
        initListener();
    }

    /**
     * Only looks up views and sets the title; no handler is attached here.
     */
    private void initView(){
        title = (TextView) findViewById(org.xwalk.core.R.id.title);
        title.setText("免登录进入");
        drawable_left = (TextView) findViewById(R.id.drawable_left);
        edt_netschool_domain = (EditText) findViewById(R.id.edt_netschool_domain);
        sweep_code = (ImageView) findViewById(R.id.sweep_code);
        btn_entry = (Button) findViewById(R.id.btn_entry);
    }

    private void initListener(){
        drawable_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sweep_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btn_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
