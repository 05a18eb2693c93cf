/*
 * Stand-in for the JPush SDK (push service; JPush's servers are not rebuilt). After init() it fetches the
 * pushes meant for this device from the backend stand-in (http://push.coursehub.example/jpush/poll, reached
 * like every other app request) and delivers them as JPush does: a notification is shown and broadcast with
 * ACTION_NOTIFICATION_RECEIVED, tapping it broadcasts ACTION_NOTIFICATION_OPENED, a custom message is broadcast
 * with ACTION_MESSAGE_RECEIVED, all to the app's own receivers with JPush's action names and extras.
 * Alias and tags are kept on the device and sent with each poll, so the backend picks the pushes for them.
 * Poll answer: {"pushes":[{"id":n,"type":"notification"|"message","title":..,"alert":..,"message":..,
 * "extras":{..}}]}; "since" asks only for pushes with a greater id.
 */
package cn.jpush.android.api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    static final String POLL_URL = "http://push.coursehub.example/jpush/poll";
    private static final String TAG = "JPush";
    private static final String PREFS = "jpush_standin";
    private static final String CHANNEL = "jpush";
    private static final long POLL_INTERVAL = 3000;
    private static final long RETRY_INTERVAL = 10000;

    private static volatile Context sContext;
    private static volatile boolean sDebug;
    private static Thread sPollThread;
    private static Boolean sConnected;
    /** Ids of the notifications shown, for clearAllNotifications. */
    private static final Set<Integer> sShown = new HashSet<Integer>();

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static synchronized void init(Context context) {
        boolean first = sContext == null;
        sContext = context.getApplicationContext();
        if (first) {
            Intent intent = new Intent(ACTION_REGISTRATION_ID);
            intent.putExtra(EXTRA_REGISTRATION_ID, registrationId(sContext));
            broadcast(intent);
        }
        if (sPollThread == null) {
            sPollThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    pollLoop();
                }
            }, "JPush-poll");
            sPollThread.setDaemon(true);
            sPollThread.start();
        }
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", new HashSet<String>(tags)).apply();
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> kept = new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
        kept.removeAll(tags);
        prefs(context).edit().putStringSet("tags", kept).apply();
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (sShown) {
            for (Integer id : sShown) {
                manager.cancel(CHANNEL, id);
            }
            sShown.clear();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String registrationId(Context context) {
        String id = prefs(context).getString("rid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
            prefs(context).edit().putString("rid", id).apply();
        }
        return id;
    }

    private static void pollLoop() {
        while (true) {
            long wait = POLL_INTERVAL;
            try {
                poll(sContext);
                connection(true);
            } catch (Exception e) {
                if (sDebug) {
                    Log.d(TAG, "poll failed: " + e);
                }
                connection(false);
                wait = RETRY_INTERVAL;
            }
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void poll(Context context) throws Exception {
        SharedPreferences prefs = prefs(context);
        long since = prefs.getLong("since", 0);
        String url = POLL_URL + "?registrationId=" + registrationId(context)
                + "&alias=" + URLEncoder.encode(prefs.getString("alias", ""), "UTF-8")
                + "&tags=" + URLEncoder.encode(TextUtils.join(",", prefs.getStringSet("tags", new HashSet<String>())), "UTF-8")
                + "&since=" + since;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        String body;
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            body = out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
        JSONArray pushes = new JSONObject(body).optJSONArray("pushes");
        // an answer to an application that has since been replaced (a new init) is not delivered
        if (pushes == null || context != sContext) {
            return;
        }
        for (int i = 0; i < pushes.length(); i++) {
            JSONObject push = pushes.getJSONObject(i);
            since = Math.max(since, push.optLong("id"));
            deliver(context, push);
        }
        prefs.edit().putLong("since", since).apply();
    }

    private static void connection(boolean connected) {
        if (sConnected != null && sConnected == connected) {
            return;
        }
        sConnected = connected;
        Intent intent = new Intent(ACTION_CONNECTION_CHANGE);
        intent.putExtra(EXTRA_CONNECTION_CHANGE, connected);
        broadcast(intent);
    }

    private static void deliver(Context context, JSONObject push) {
        String msgId = String.valueOf(push.optLong("id"));
        Object extras = push.opt("extras");
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MSG_ID, msgId);
        bundle.putString(EXTRA_EXTRA, extras == null ? "{}" : extras.toString());
        if ("message".equals(push.optString("type"))) {
            bundle.putString(EXTRA_TITLE, push.optString("title"));
            bundle.putString(EXTRA_MESSAGE, push.optString("message"));
            broadcast(new Intent(ACTION_MESSAGE_RECEIVED).putExtras(bundle));
            return;
        }
        int notificationId = (int) push.optLong("id");
        bundle.putString(EXTRA_NOTIFICATION_TITLE, push.optString("title"));
        bundle.putString(EXTRA_ALERT, push.optString("alert"));
        bundle.putInt(EXTRA_NOTIFICATION_ID, notificationId);
        showNotification(context, notificationId, bundle);
        broadcast(new Intent(ACTION_NOTIFICATION_RECEIVED).putExtras(bundle));
    }

    private static void showNotification(Context context, int id, Bundle bundle) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "JPush", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent opened = new Intent(ACTION_NOTIFICATION_OPENED).putExtras(bundle);
        opened.setPackage(context.getPackageName());
        opened.addCategory(context.getPackageName());
        PendingIntent tap = PendingIntent.getBroadcast(context, id, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(bundle.getString(EXTRA_NOTIFICATION_TITLE))
                .setContentText(bundle.getString(EXTRA_ALERT))
                .setContentIntent(tap)
                .setAutoCancel(true);
        manager.notify(CHANNEL, id, builder.build());
        synchronized (sShown) {
            sShown.add(id);
        }
    }

    /** Sends a JPush broadcast to the app's own receivers, on the main thread. */
    private static void broadcast(final Intent intent) {
        final Context context = sContext;
        if (context == null) {
            return;
        }
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }
}
