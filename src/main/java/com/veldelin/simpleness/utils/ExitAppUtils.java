/*
 * Keeps an eagerly created singleton list of activities in the order addActivity was called, and
 * treats the last entry as the top page. Queries are only accurate if activities register through
 * addActivity and unregister through delActivity. The finishing methods call finish and also
 * remove the entries they finish, except clearAllActivityExceptMain, which keeps MainActivity
 * entries.
 */
package com.veldelin.simpleness.utils;

import android.app.Activity;

import com.veldelin.simpleness.activity.AnswerActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.customerservice.CustomServiceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面，按打开顺序保存，最后一个为最上层的页面
 */
public class ExitAppUtils {

    private static ExitAppUtils instance = new ExitAppUtils();

    private List<Activity> activityList = new ArrayList<Activity>();

    private ExitAppUtils() {
    }

    public static ExitAppUtils getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // Adding an activity that is already listed keeps its original position, so it does not
        // move to the top.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void delActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有页面
     */
    public void clearAllActivity() {
        // Iterating over a copy keeps the loop unaffected by any delActivity calls that change the
        // list.
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }

    /**
     * 同一类页面只保留最上层的一个，关闭其余的
     */
    public void clearRepeatedActivity(Class<?> cls) {
        Activity last = null;
        // The loop walks from the end, so the first match it finds is the topmost one and is kept,
        // while older matches are finished. Removing by index while counting down does not shift
        // indices still to be visited. Example: [A1, B, A2] with cls A becomes [B, A2] and A1 is
        // finished.
        for (int i = activityList.size() - 1; i >= 0; i--) {
            Activity activity = activityList.get(i);
            // Requires an exact class match, so subclasses are ignored here, unlike the instanceof
            // checks used below.
            if (activity.getClass().equals(cls)) {
                if (last == null) {
                    last = activity;
                } else {
                    activity.finish();
                    activityList.remove(i);
                }
            }
        }
    }

    /**
     * 关闭首页
     */
    public void finishMainActivity() {
        // Every MainActivity instance is finished. The reverse index loop lets entries be removed
        // without skipping any.
        for (int i = activityList.size() - 1; i >= 0; i--) {
            Activity activity = activityList.get(i);
            if (activity instanceof MainActivity) {
                activity.finish();
                activityList.remove(i);
            }
        }
    }

    /**
     * 最上层的页面是 cls 时返回该页面，否则返回 null
     */
    public Activity isOnTop(Class<?> cls) {
        Activity top = getTopActivity();
        // Compares the exact class of the top entry only; a matching activity lower in the list
        // still gives null.
        if (top != null && top.getClass().equals(cls)) {
            return top;
        }
        return null;
    }

    /**
     * 最上层的页面，没有时返回 null
     */
    public Activity getTopActivity() {
        if (activityList.isEmpty()) {
            return null;
        }
        return activityList.get(activityList.size() - 1);
    }

    /**
     * 关闭首页以外的所有页面，返回首页(不存在时为 null)
     */
    public Activity clearAllActivityExceptMain() {
        Activity main = null;
        // The copy allows removal inside the loop. If several MainActivity instances exist, all
        // are kept and the last one in list order is returned.
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            if (activity instanceof MainActivity) {
                main = activity;
            } else {
                activity.finish();
                activityList.remove(activity);
            }
        }
        return main;
    }

    /**
     * 客服聊天页是否打开着
     */
    public boolean isCustomServiceActivityAlive() {
        for (Activity activity : activityList) {
            if (activity instanceof CustomServiceActivity) {
                return true;
            }
        }
        return false;
    }

    /**
     * 答题页是否打开着
     */
    public boolean isExitAnswerActivity() {
        for (Activity activity : activityList) {
            if (activity instanceof AnswerActivity) {
                return true;
            }
        }
        return false;
    }
}
