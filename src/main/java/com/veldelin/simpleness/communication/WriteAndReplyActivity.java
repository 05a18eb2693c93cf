/*
 * Lets the user compose a new letter or reply to one, chosen by the "type" extra: "write" leaves
 * recipient and subject editable, and any other value pre-fills them from the extras and locks
 * them. Three text watchers keep the send button grey and unclickable until recipient, subject and
 * content are all non-blank, and they cut content to 200 characters. Tapping send with a network
 * posts the form on a pool thread. The result comes back through a Handler as message 308 (toast,
 * RESULT_OK, finish) or 309 (toast the error text), and onDestroy detaches the handler so later
 * replies are ignored.
 */
package com.veldelin.simpleness.communication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class WriteAndReplyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Receives the 308/309 results on the main thread; it is created in onCreate, before any send
     * can start.
     */
    private WriteAndReplyActivityHandler handler;
    private AppContext appContext;
    private String type;
    private TextView back;

    private TextView title;
    private TextView send;
    private String letterTitle;
    private String username;
    private EditText et_username;
    private EditText et_title;
    private EditText et_content;
    /**
     * Used only for replies, where it is posted as the messageid parameter.
     */
    private long messageid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_writeandreply);

        handler = new WriteAndReplyActivityHandler(this);
        appContext = (AppContext) this.getApplication();

        // initIntent must run before initUI, which reads type and the reply fields.
        initIntent();
        initUI();
    }

    private void initIntent() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        letterTitle = intent.getStringExtra("title");
        username = intent.getStringExtra("username");
        // Read as an int extra with default 0, so a missing extra gives messageid 0.
        messageid = intent.getIntExtra("messageid",0);
    }

    private void initUI() {
        back = (TextView) findViewById(R.id.drawable_left);
        title = (TextView) findViewById(R.id.title);
        send = (TextView) findViewById(R.id.drawable_right2);
        et_username = (EditText) findViewById(R.id.et_username);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);

        send.setText("发送");
        send.setTextColor(ContextCompat.getColor(appContext,R.color.c7cbd3));

        // type must be non-null here, and any value other than "write" is treated as a reply.
        if(type.equals("write")){
            title.setText("写信");
        }else{
            title.setText("回复");
            et_title.setText("Re:"+letterTitle);
            et_username.setText(username);
            et_title.setFocusable(false);
            et_username.setFocusable(false);
        }

        et_content.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        et_content.setGravity(Gravity.TOP);
        et_content.setSingleLine(false);
        et_content.setHorizontallyScrolling(false);

        // The watchers are added after the reply pre-fill, so that setText does not trigger them;
        // in reply mode the button stays disabled until the user types content.
        et_title.addTextChangedListener(mTitleWatch);
        et_username.addTextChangedListener(mUsernameWatch);
        et_content.addTextChangedListener(mContentWatcher);
        et_content.setSelection(et_content.length());

        back.setOnClickListener(this);
        send.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this must come after it for the button to
        // start disabled; only the watchers enable it.
        send.setClickable(false);
    }

    /**
     * Enables send only when the trimmed title, recipient and content are all non-empty; otherwise
     * it greys out and disables the button.
     */
    private final TextWatcher mTitleWatch = new TextWatcher(){
        @Override
        public void afterTextChanged(Editable editable) {
            int user = et_username.getText().toString().trim().length();
            int title = et_title.getText().toString().trim().length();
            int content = et_content.getText().toString().trim().length();
            if(title >0 ){
                if(user>0 && content>0){
                    send.setClickable(true);
                    send.setTextColor(ContextCompat.getColor(appContext,R.color.blue_337ce3));
                }else{
                    send.setTextColor(ContextCompat.getColor(appContext,R.color.c7cbd3));
                    send.setClickable(false);
                }
            }else{
                send.setTextColor(ContextCompat.getColor(appContext,R.color.c7cbd3));
                send.setClickable(false);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    /**
     * Same rule as the title watcher, checked when the recipient changes.
     */
    private final TextWatcher mUsernameWatch = new TextWatcher(){
        @Override
        public void afterTextChanged(Editable editable) {
            int user = et_username.getText().toString().trim().length();
            int title = et_title.getText().toString().trim().length();
            int content = et_content.getText().toString().trim().length();
            if(user >0 ){
                if(title>0 && content>0){
                    send.setClickable(true);
                    send.setTextColor(ContextCompat.getColor(appContext,R.color.blue_337ce3));
                }else{
                    send.setTextColor(ContextCompat.getColor(appContext,R.color.c7cbd3));
                    send.setClickable(false);
                }
            }else{
                send.setTextColor(ContextCompat.getColor(appContext,R.color.c7cbd3));
                send.setClickable(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    private final TextWatcher mContentWatcher = new TextWatcher(){
        @Override
        public void afterTextChanged(Editable editable) {
            int user = et_username.getText().toString().trim().length();
            int title = et_title.getText().toString().trim().length();
            int content = et_content.getText().toString().trim().length();

            // Blank content always disables the button. Content of 1 to 200 characters enables it
            // only if recipient and title are non-blank, and otherwise leaves the button as it
            // was.
            if(content == 0){
                send.setTextColor(ContextCompat.getColor(appContext,R.color.c7cbd3));
                send.setClickable(false);
            }else if(content>200) {
                et_content.setText(et_content.getText().toString().trim().substring(0,200));
                et_content.setSelection(et_content.getText().toString().trim().length());
                ToastUtils.makeText(appContext, "不能超过200个字", Toast.LENGTH_SHORT);
            }else{
                if(user>0 && title>0){
                    send.setClickable(true);
                    send.setTextColor(ContextCompat.getColor(appContext,R.color.blue_337ce3));
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.drawable_left:
                finish();
                break;
            case R.id.drawable_right2:
                // The request is only started when a network is available; otherwise a toast asks
                // the user to check network settings.
                if(UIUtils.isNetworkAvailable()){
                    sendNewLetter();
                }else{
                    ToastUtils.makeText(appContext, "请检查网络设置", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * The loading dialog is dismissed only by messages 308 or 309. If the request or JSON parsing
     * throws, the stack trace is printed and message 309 is sent with a failure text.
     */
    private void sendNewLetter() {
        // The dialog is shown before the task is queued, so it is visible while the pool thread
        // works.
        DialogUtils.loading(this);
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    HashMap<String,String> params = new HashMap<>();
                    String writeOrReply;
                    // A new letter posts the URL-encoded recipient and subject to the "send"
                    // endpoint, while a reply posts only messageid to "reply", so the locked reply
                    // title and recipient are never sent.
                    if(type.equals("write")){
                        params.put("username",URLEncoder.encode(et_username.getText().toString().trim(), "UTF-8"));
                        params.put("subject",URLEncoder.encode(et_title.getText().toString().trim(), "UTF-8"));
                        writeOrReply = "send";
                    }else{
                        params.put("messageid",""+messageid);
                        writeOrReply = "reply";
                    }
                    // Content is always posted, trimmed and URL-encoded as UTF-8.
                    params.put("msg",URLEncoder.encode(et_content.getText().toString().trim(), "UTF-8"));
                    String url = UrlHelper.getSendNewLetterUrl(writeOrReply);
                    String json = HttpHelper.doCookiePost(appContext, url, params);
                    JSONObject jsonObject = new JSONObject(json);
                    // optBoolean gives false when "success" is missing, so such a response is
                    // handled as a failure, and optString gives an empty message if "message" is
                    // absent.
                    boolean success = jsonObject.optBoolean("success");
                    if(success){
                        handler.sendEmptyMessage(308);
                    }else{
                        String message = jsonObject.optString("message");
                        Message msg = new Message();
                        msg.obj = message;
                        msg.what = 309;
                        handler.sendMessage(msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = "发送失败";
                    msg.what = 309;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the activity cleared, handleMessage skips any 308 or 309 that arrives after
        // destruction, so it does not toast, set a result or finish a destroyed activity.
        handler.context = null;
    }

    private static class WriteAndReplyActivityHandler extends Handler {
        /**
         * A strong reference taken from the weak one at construction; handleMessage reads this
         * field, and onDestroy clears it.
         */
        private WriteAndReplyActivity context;
        private WeakReference<WriteAndReplyActivity> mOuter;

        private WriteAndReplyActivityHandler(WriteAndReplyActivity activity) {
            mOuter = new WeakReference<WriteAndReplyActivity>(activity);
            context = mOuter.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(context!=null){
                switch (msg.what){
                    // Success: the loading dialog closes, RESULT_OK is set for the caller and the
                    // screen finishes.
                    case 308:
                        DialogUtils.dismissLoading();
                        ToastUtils.makeText(context,"发送成功",Toast.LENGTH_SHORT);
                        context.setResult(Activity.RESULT_OK);
                        context.finish();
                        break;
                    // msg.obj holds either the server's message or the fixed failure text from the
                    // catch block; either way the dialog closes and the screen stays open for
                    // another try.
                    case 309:
                        DialogUtils.dismissLoading();
                        String message = (String) msg.obj;
                        ToastUtils.makeText(context,message,Toast.LENGTH_SHORT);
                        break;
                }

            }
        }
    }
}
