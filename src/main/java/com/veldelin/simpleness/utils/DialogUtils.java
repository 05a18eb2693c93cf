/*
 * Wraps three dialog uses around the platform Dialog. A loading dialog is built in code from a
 * spinner and text and held in one static field. loading always dismisses the previous one first,
 * so at most one exists at a time. The two constructors inflate different layouts and assign
 * different button fields, so each setter must only be called on an instance built by the matching
 * constructor; the other layout's fields are never assigned.
 */
package com.veldelin.simpleness.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;

/**
 * 对话框工具类
 * <p>
 * 静态方法 loading/dismissLoading 管理全局唯一的加载框；
 * 实例 (context, style) 为标题、内容、确定、取消组成的提示框；
 * 实例 (context) 为输入课程密码的报名框。
 */
public class DialogUtils extends Dialog {

    private static final String DEFAULT_LOADING_TEXT = "加载中";

    /**
     * Holds the loading dialog currently created, or null once dismissLoading has run or before
     * any loading call.
     */
    private static Dialog loadingDialog;

    private TextView dialog_title;
    private TextView dialog_text;
    private Button dialog_ok;
    private Button dialog_cancel;

    /** 课程密码输入框 */
    public EditText edt_pwd;
    private Button signup_ok;
    private Button signup_cancel;

    /**
     * 课程密码报名框
     */
    public DialogUtils(Context context) {
        // This constructor ignores any caller style and always applies dialog_user.
        super(context, R.style.dialog_user);
        setContentView(R.layout.dialog_signup_pwd);
        edt_pwd = (EditText) findViewById(R.id.edt_pwd);
        signup_ok = (Button) findViewById(R.id.signup_ok);
        signup_cancel = (Button) findViewById(R.id.signup_cancel);
        edt_pwd.setHint("请输入课程密码");
        // The text class combined with the password variation masks the typed characters.
        edt_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        signup_ok.setText("确定");
        signup_cancel.setText("取消");
    }

    /**
     * 提示框
     */
    public DialogUtils(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_utils);
        dialog_title = (TextView) findViewById(R.id.dialog_title);
        dialog_text = (TextView) findViewById(R.id.dialog_text);
        dialog_ok = (Button) findViewById(R.id.dialog_ok);
        dialog_cancel = (Button) findViewById(R.id.dialog_cancel);
        // 没有设置标题时不显示标题
        dialog_title.setVisibility(View.GONE);
        dialog_ok.setText("确定");
        dialog_cancel.setText("取消");
    }

    public void setDialog_title(String title) {
        dialog_title.setText(title);
        dialog_title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setDialog_text(String text) {
        dialog_text.setText(text);
    }

    public void setDialog_ok(String ok) {
        dialog_ok.setText(ok);
    }

    public void setDialog_cancel(String cancel) {
        dialog_cancel.setText(cancel);
    }

    /**
     * 只保留确定按钮
     */
    public void hideCancel() {
        dialog_cancel.setVisibility(View.GONE);
    }

    public void setOnOkListener(View.OnClickListener listener) {
        dialog_ok.setOnClickListener(listener);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        dialog_cancel.setOnClickListener(listener);
    }

    public void setOnOkSignupListener(View.OnClickListener listener) {
        signup_ok.setOnClickListener(listener);
    }

    public void setOnCancelSignupListener(View.OnClickListener listener) {
        signup_cancel.setOnClickListener(listener);
    }

    /**
     * 显示加载框，同一时间只有一个
     */
    public static void loading(Context context) {
        loading(context, DEFAULT_LOADING_TEXT);
    }

    /**
     * 显示带提示文字的加载框，同一时间只有一个
     */
    public static void loading(Context context, String text) {
        // Calling loading again does not update the text in place: it replaces the old dialog with
        // a new one.
        dismissLoading();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Converts 20 dp to pixels and truncates. Density 2.0 gives 40 px, and density 1.5 gives
        // 30 px.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        layout.addView(textView);

        loadingDialog = new Dialog(context, R.style.dialog_user);
        loadingDialog.setContentView(layout);
        // Only touches outside the dialog are blocked from closing it. The dialog stays
        // cancelable, so the back key can still hide it without clearing the static field.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * 关闭加载框
     */
    public static void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // The field is cleared even when the dialog was already hidden, so a later check sees
            // no dialog.
            loadingDialog = null;
        }
    }

    /**
     * 加载框是否已经关闭
     */
    public static boolean isDissMissLoading() {
        // Returns true both when no dialog exists and when one exists but is hidden, for example
        // after the back key cancelled it.
        return loadingDialog == null || !loadingDialog.isShowing();
    }
}
