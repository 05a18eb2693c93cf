/*
 * Stand-in for the Alipay SDK's PayTask. No Alipay client or server can be had, so pay() answers as Alipay
 * does when the payment was not made: resultStatus 6001 (cancelled by the user).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
