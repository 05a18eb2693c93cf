/*
 * Loads the gift catalogue, the account balance, gift sends and a teacher's reward permission
 * through cookie-carrying HTTP calls, each run as a task on ThreadPoolUtil's pool. Results come
 * back in one of two ways: the catalogue goes to the two UpdateGiftUIListener callbacks, and every
 * other call sends Message objects to the caller's Handler, tagged with the private what codes.
 * The catalogue is kept in the static giftListData and copied into giftMap under the key "gifts".
 * getGiftListData and handlerGiftMsg read that cached list, so they see real entries only after
 * requestGifts has finished. The balance field is written from worker threads by both
 * requesBalance and a successful sendGifts.
 */
package com.veldelin.live;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.AccountBalance;
import com.veldelin.simpleness.entity.Gift;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GiftUtil {

    /**
     * What code for balance results; sendGifts also sends it after a successful send, so the
     * receiver can refresh the balance it shows.
     */
    private final int GET_BALANCE = 80006;
    private final int SEND_GIFTS_SUCCESS = 80007;
    private final int SEND_GIFTS_FAIL = 80008;
    private final int GET_TEACHER_AUTH = 80010;
    /**
     * Shared instance, created by getInstance on its first call and returned on every later call.
     */
    public static GiftUtil giftUtil;
    /**
     * Last balance the server reported; it stays 0.0 until a balance request or a gift send
     * succeeds.
     */
    public double balance;
    /**
     * Holds the most recent catalogue under the single key "gifts"; saveGifts writes that entry
     * and getData reads it back.
     */
    public HashMap<String, ArrayList<Gift>> giftMap = new HashMap<String, ArrayList<Gift>>();
    /**
     * Static, so every instance shares it; requestGifts replaces it wholesale with whatever
     * JsonParse.getGifts returns.
     */
    public static ArrayList<Gift> giftListData;
    public static String path = Environment.getExternalStorageDirectory() + "/netschool/gift/";
    public UpdateGiftUIListener updateFullScreenUIListener;
    public UpdateGiftUIListener updateGiftUIListener;

    /**
     * Receives the freshly fetched list; requestGifts calls it directly on the pool thread, not on
     * the main thread.
     */
    public interface UpdateGiftUIListener {
        void updateGiftUI(ArrayList<Gift> giftList);
    }

    public GiftUtil() {
    }

    public static GiftUtil getInstance() {
        if (giftUtil == null) {
            giftUtil = new GiftUtil();
        }
        return giftUtil;
    }

    /**
     * 获取礼物列表
     * 
     * @return
     */
    public ArrayList<Gift> getGiftListData() {
        if (giftListData == null) {
            giftListData = new ArrayList<Gift>();
        }
        // An empty list falls back to the copy cached in giftMap; if there is none, a new empty
        // list is returned, so the next call tries the cache again.
        if (giftListData.size() <= 0) {
            giftListData = getData();
        }
        return giftListData;
    }

    /**
     * 读取缓存的礼物列表
     * 
     * @return
     */
    private ArrayList<Gift> getData() {
        ArrayList<Gift> gifts = new ArrayList<Gift>();
        ArrayList<Gift> tempGifts = giftMap.get("gifts");
        if (tempGifts != null) {
            gifts = tempGifts;
        }
        return gifts;
    }

    /**
     * 获取礼物列表
     *
     * @param appContext
     */
    public void requestGifts(final AppContext appContext) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // Fetch, parse and store the list in both the static field and the map before
                // either listener is notified.
                String json = HttpHelper.doCookieGet(appContext, UrlHelper.giftList);
                ArrayList<Gift> giftList = JsonParse.getGifts(json);
                giftListData = giftList;
                saveGifts(giftListData);
                // Both listeners receive the same list reference, and a listener that is not set
                // is skipped.
                if (updateGiftUIListener != null)
                    updateGiftUIListener.updateGiftUI(giftListData);
                if (updateFullScreenUIListener != null)
                    updateFullScreenUIListener.updateGiftUI(giftListData);
            }
        });
    }

    /**
     * 保存礼物列表
     * 
     * @param giftListData
     */
    private void saveGifts(ArrayList<Gift> giftListData) {
        giftMap.put("gifts", giftListData);
    }

    /**
     * 获取账户余额
     * 
     * @param appContext
     * @param handler
     * @param isTip
     */
    public void requesBalance(final AppContext appContext, final Handler handler, final boolean isTip) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                try {
                    String json = HttpHelper.doCookieGet(appContext, UrlHelper.getBalanceUrl);
                    AccountBalance accountBalance = new Gson().fromJson(json, AccountBalance.class);
                    // A null parse result and a response with success false both count as failure,
                    // and the balance is left unchanged.
                    if (accountBalance != null && accountBalance.success) {
                        balance = accountBalance.balance;
                        bundle.putBoolean("success", true);
                    } else {
                        bundle.putBoolean("success", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bundle.putBoolean("success", false);
                }
                // isTip is copied into the bundle on every path, so the handler receives it
                // whatever the outcome.
                bundle.putBoolean("isTip", isTip);
                msg.setData(bundle);
                msg.what = GET_BALANCE;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 发送礼物
     * 
     * @param appContext
     * @param handler
     * @param gift
     * @param roomId
     */
    public void sendGifts(final AppContext appContext, final Handler handler, final Gift gift, final long roomId,
            final int receiverId) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Values are sent as strings: gift id 12 with num 3 becomes "id"="12" and
                    // "count"="3", and roomId is sent as classTimeId.
                    params.put("id", "" + gift.id);
                    params.put("classTimeId", "" + roomId);
                    params.put("count", "" + gift.num);
                    params.put("receiverId", "" + receiverId);
                    String json = HttpHelper.doCookiePost(appContext, UrlHelper.sendGiftsUrl, params);
                    JSONObject jsonObject = new JSONObject(json);
                    boolean success = jsonObject.optBoolean("success");
                    // On success two messages go out in order: GET_BALANCE with success true and
                    // no isTip key, then SEND_GIFTS_SUCCESS carrying the gift; the return skips
                    // the failure message.
                    if (success) {
                        Message msg1 = Message.obtain();
                        // org.json's optDouble gives NaN when "balance" is missing, and that NaN
                        // is stored.
                        balance = jsonObject.optDouble("balance");
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("success", true);
                        msg1.setData(bundle);
                        msg1.what = GET_BALANCE;
                        handler.sendMessage(msg1);
                        msg.obj = gift;
                        msg.what = SEND_GIFTS_SUCCESS;
                        handler.sendMessage(msg);
                        return;
                    } else {
                        // The server's message text becomes the failure obj; if an exception is
                        // thrown instead, obj stays null.
                        msg.obj = jsonObject.optString("message");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached both when the server reports failure and after any exception.
                msg.what = SEND_GIFTS_FAIL;
                handler.sendMessage(msg);
            }
        });

    }

    /**
     * 处理礼物展示信息
     * 
     * @param gift
     * @return
     */
    public Gift handlerGiftMsg(Gift gift) {
        if (giftListData == null) {
            return gift;
        }
        // Linear scan: the first catalogue entry with a matching id copies its price, title, type
        // and URLs into the passed gift in place. With no match, the gift comes back unchanged.
        for (int i = 0; i < giftListData.size(); i++) {
            if (gift.id == giftListData.get(i).id) {
                gift.price = giftListData.get(i).price;
                gift.title = giftListData.get(i).title;
                gift.type = giftListData.get(i).type;
                gift.url = giftListData.get(i).url;
                gift.gifUrl = giftListData.get(i).gifUrl;
                break;
            }
        }
        return gift;
    }

    /**
     * 设置礼物更新界面监听器
     * 
     * @param listener
     */
    public void setUpdateGiftUIListener(UpdateGiftUIListener listener) {
        updateGiftUIListener = listener;
    }

    /**
     * 设置全屏状态礼物更新界面监听器
     * 
     * @param listener
     */
    public void setUpdateGiftFullScreenUIListener(UpdateGiftUIListener listener) {
        updateFullScreenUIListener = listener;
    }

    /**
     * 获取会话教师打赏权限
     * 
     * @param appContext
     * @param handler
     * @param teacherId
     */
    public void getTeacherRewardAuthentication(final AppContext appContext, final Handler handler, final int teacherId) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // obj is always a Boolean here: false when the server reports failure or an
                // exception occurs, otherwise the canReward value.
                Message msg = Message.obtain();
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("id", "" + teacherId);
                    String json = HttpHelper.doCookiePost(appContext, UrlHelper.getTeacherRewardAuthentication, params);
                    JSONObject jsonObject = new JSONObject(json);
                    boolean success = jsonObject.optBoolean("success");
                    if (success) {
                        // optBoolean yields false when canReward is absent.
                        msg.obj = jsonObject.optBoolean("canReward");
                    } else {
                        msg.obj = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.obj = false;
                }
                msg.what = GET_TEACHER_AUTH;
                handler.sendMessage(msg);
            }
        });
    }
}
