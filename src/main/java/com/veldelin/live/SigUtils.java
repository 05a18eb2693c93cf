/*
 * Caches a TencentSig per signed-in account through SpUtils, storing the signature and its
 * timestamp under the fixed key prefixes followed by the user's accountId. saveSig writes both
 * values, and querySig reads them back into a new TencentSig. Both methods need a non-null
 * userInfo to do anything.
 */
package com.veldelin.live;

import android.text.TextUtils;

import com.veldelin.live.tencent.sdk.model.TencentSig;
import com.veldelin.simpleness.app.AppContext;
import com.im.utils.SpUtils;

public class SigUtils {
    private static final String TENCENT_SIG = "TENCENT_SIG";
    private static final String TENCENT_SIG_TS = "TENCENT_SIG_TS";

    public static TencentSig querySig(AppContext appContext) {
        if (appContext.userInfo != null){
            TencentSig tencentSig = new TencentSig();
            String sig = SpUtils.getInstance(appContext).get(TENCENT_SIG+appContext.userInfo.accountId,"");
            long ts = SpUtils.getInstance(appContext).get(TENCENT_SIG_TS+appContext.userInfo.accountId,0L);
            // A cached entry counts only when both parts are present, i.e. not the "" and 0L
            // fallbacks passed to get; otherwise the method falls through and returns null.
            if (!TextUtils.isEmpty(sig) && ts!=0){
                tencentSig.setSig(sig);
                tencentSig.setTimeStamp(ts);
                return tencentSig;
            }
        }
        return null;
    }

    /**
     * With no userInfo nothing is stored, so a later querySig for that context also returns null.
     */
    public static void saveSig(AppContext appContext,TencentSig tencentSig){
        if (appContext.userInfo != null) {
            SpUtils.getInstance(appContext).put(TENCENT_SIG+appContext.userInfo.accountId,tencentSig.getSig());
            SpUtils.getInstance(appContext).put(TENCENT_SIG_TS+appContext.userInfo.accountId,tencentSig.getTimeStamp());
        }
    }
}
