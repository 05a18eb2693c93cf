package com.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;

/**
 * 友盟初始化：统计和分享平台
 */
public class ThirdPartyUtil {

    // The app ids are placeholders, as in PayUtils; a build for a real school puts its own ids here.
    private static final String WECHAT_APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
    private static final String WECHAT_APP_SECRET = "WECHAT_APP_SECRET_PLACEHOLDER";
    private static final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
    private static final String QQ_APP_KEY = "QQ_APP_KEY_PLACEHOLDER";

    public static void initUmeng(Context context) {
        // 统计：普通统计场景
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // 分享平台
        PlatformConfig.setWeixin(WECHAT_APP_ID, WECHAT_APP_SECRET);
        PlatformConfig.setQQZone(QQ_APP_ID, QQ_APP_KEY);
    }
}
