/*
 * Hosts a single WebFragment, chosen by WebFragmentUtils from the intent's page type and URL, and
 * routes key events and activity results to it. onCreate must run first, because it sets
 * webFragment, which dispatchKeyEvent and onActivityResult both use. A result from a payment
 * screen either closes this screen or replaces it with a fresh instance showing the my-membership
 * page. Other request codes refresh or close the page, and every result is then also passed to the
 * fragment.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.fragment.WebFragment;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.WebFragmentUtils;
import com.umeng.socialize.UMShareAPI;

public class WebActivity extends BaseActivity {

    /**
     * Request code whose RESULT_OK closes this screen one second later in onActivityResult.
     */
    public static int OPEN_COURSE = 0;
    public static final int TO_MY_VIP_WAP = 1;//key值，我要开通vip页面
    public final int REFRESH_BUY_PAGE = 5002;
    public static final int MY_VIP_CODE = 5001;//key值，会员开通页面
    public static final int BACK_PAGE = 2;
    public final int REQUEST_CODE_PAY = 3001;//支付跳转的requestcode
    public final int BUY_SUCCESS = 4000;//支付成功
    private String weburl;
    private int wapFragmentType;

    private WebFragment webFragment;
    private String award_title;
    private boolean isVip;
    private String searchKet;
    private String fromWhich;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        initStatusBar();
        setBaseContentView(R.layout.activity_web, false);
        weburl = getIntent().getStringExtra("webUrl");
        //会员页面固定使用类型2，其余按传入的pageType加载Fragment
        if (weburl != null && weburl.contains("/wap/member")) {
            wapFragmentType = BACK_PAGE;
        } else {
            // With no pageType extra the type is 0.
            wapFragmentType = getIntent().getIntExtra("pageType", 0);
        }
        if (wapFragmentType == BACK_PAGE) {
            // Only BACK_PAGE pages clear the padding of the base content view; other types keep
            // it.
            baseContentView.setPadding(0, 0, 0, 0);
        }
        fromWhich = getIntent().getStringExtra("fromWhich");
        award_title = getIntent().getStringExtra("award_title");
        isVip = getIntent().getBooleanExtra("isvip", false);
        searchKet = getIntent().getStringExtra("search_key");
        webFragment = WebFragmentUtils.getWebFragment(wapFragmentType, weburl, fromWhich, award_title, isVip, searchKet);
        // The fragment goes into R.id.linear_fragment from the layout given to setBaseContentView,
        // so the content view must be set before this commit.
        getSupportFragmentManager().beginTransaction().add(R.id.linear_fragment, webFragment).commit();
    }

    private void initStatusBar(){
        // Below API 21 the window keeps its default status bar; from 21 on, the window draws a
        // transparent status bar over the content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(
                   View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |                //内容延伸到状态栏下方
                             View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            window.setStatusBarColor(ApiUtils.getColor(this, R.color.transparent));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event, including Back, goes to the fragment and its return value is reported.
        // The activity's own dispatch is never called, so the fragment decides all key handling.
        return webFragment.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK gets every result first, whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == WebActivity.OPEN_COURSE && resultCode == RESULT_OK) {
            // The delay is posted on a Handler, so finish runs later on the main thread rather
            // than inside this callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        }

        if (requestCode == REQUEST_CODE_PAY && resultCode == BUY_SUCCESS) {
            if (null != data && !TextUtils.isEmpty(data.getStringExtra("tip"))) {
                ToastUtils.makeTip(this, data.getStringExtra("tip"), Toast.LENGTH_SHORT);
            }
            // BUY_SUCCESS is passed back to whoever started this screen, whichever page is shown
            // next.
            setResult(BUY_SUCCESS);
            //支付成功之后判断是调到我的开通还是vip会员首页
            int next_page_type = TO_MY_VIP_WAP;
            if (null != data) {
                next_page_type = data.getIntExtra("next_page_type", TO_MY_VIP_WAP);
            }
            // Example: data with next_page_type 2 finishes this screen. No data, or any other
            // value such as the default 1, opens a new WebActivity on the my-membership URL and
            // then finishes this one.
            if (next_page_type == BACK_PAGE) {
                finish();
            } else {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("pageType", WebFragmentUtils.MY_VIP);
                intent.putExtra("webUrl", UrlHelper.getMyMembers);
                startActivity(intent);
                finish();
            }
        }

        if (requestCode == MY_VIP_CODE && resultCode == BUY_SUCCESS) {
            webFragment.refreshData();
        }

        // Any result for this request code refreshes the page, whatever resultCode is.
        if (requestCode == REFRESH_BUY_PAGE) {
            webFragment.refreshData();
        }

        // Every result, including those handled above, is also forwarded to the fragment last.
        if (webFragment != null && webFragment instanceof WebFragment) {
            webFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    public Fragment getcCurrentFragment() {
        return webFragment;
    }
}
