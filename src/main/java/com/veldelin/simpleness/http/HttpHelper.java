/*
 * Sends the app's HTTP requests over HttpURLConnection and attaches a shared User-Agent (also sent
 * as an asfilter header), a fixed Referer and the session cookie from AppContext.Cookie.
 * getUserAgent builds that header once and caches it in a static field. doLoginPost is the step
 * that fills AppContext.Cookie and AppContext.webCookie from the login response's Set-Cookie
 * headers. The cookie-carrying GET and POST methods read AppContext.Cookie, so they send a session
 * only after a login has stored one. Several methods return the whole body as one string on HTTP
 * 200 and null on a connect timeout or I/O failure.
 */
package com.veldelin.simpleness.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.EnvirUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.IM;
import com.lidroid.xutils.http.RequestParams;
import com.tencent.livesdk.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
    // 超时时间
    public static int TIMEOUT = 60000;
    /**
     * Null until the first getUserAgent call, then reused for every request in the process.
     */
    private static String appUserAgent;

    // 每次请求之前必须的header
    public static String getUserAgent(Context context) {
        // The string is built only while the cache is null or empty. Later changes to
        // UrlHelper.netSchoolId or the app version are not reflected until the process restarts.
        if (TextUtils.isEmpty(appUserAgent)) {
            // The customizedApp part is appended only when netSchoolId is positive. For zero or a
            // negative value it is left out entirely.
            appUserAgent = "Vendor.NET/vendorapp (property=wangxiaoketang ;server_version=4.2.0)" + (UrlHelper.netSchoolId > 0 ? " /customizedApp=" + UrlHelper.netSchoolId : "") + " bh/" + UIUtils
                    .getSBarHeight(context) + " AppVersion/" + EnvirUtils.getAppVersionName(
                    context) + " (Android " + EnvirUtils.getPhoneSysVersion(context) + ";" + getPhoneType() + ")";
        }
        return appUserAgent;
    }

    // 每次请求之前必须的header
    public static RequestParams getRequestParams(Context context) {
        // Gives xUtils requests the same identifying headers as the HttpURLConnection methods
        // below. The Cookie value is copied at call time, so params built before login carry
        // whatever AppContext.Cookie held then.
        RequestParams requestParams = new RequestParams();
        requestParams.addHeader("User-Agent", getUserAgent(context));
        requestParams.addHeader("asfilter", getUserAgent(context));
        requestParams.addHeader("Cookie", AppContext.Cookie);
        return requestParams;
    }
    /**
     * 带cookie的Post请求
     *
     * @param url 请求地址
     * @return 返回结果
     */
    public static String doCookiePost(Context context,String url, Map<String, String> parmas) {
        String result = null;
        HttpURLConnection conn = null;
        try {
            URL urlcoo = new URL(url);
            conn = (HttpURLConnection) urlcoo.openConnection();
            conn.setRequestProperty("user-agent", getUserAgent(context));
            conn.setRequestProperty("asfilter", getUserAgent(context));
            conn.setRequestProperty("Referer", "http://www.vendor.example/login.do");
            conn.setRequestProperty("Accept-Encoding", "*");
            conn.setRequestProperty("Cookie", AppContext.Cookie);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            try {
                // A connect timeout returns null right away, and the finally block still
                // disconnects. Other I/O errors fall through to the outer IOException handler.
                conn.connect();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return null;
            }
            // Builds a form body in the map's iteration order with values appended as given,
            // without URL encoding. For example, {a=1, b=2} gives "a=1&b=2". A null map sends a
            // POST with no body.
            if (parmas != null) {
                StringBuffer par = new StringBuffer();
                Set<String> keys = parmas.keySet();
                Iterator<String> i = keys.iterator();
                while (i.hasNext()) {
                    String key = i.next();
                    String value = parmas.get(key);
                    // Checking hasNext before appending keeps a trailing '&' off the last pair.
                    if (i.hasNext()) {
                        par.append(key).append("=").append(value).append("&");
                    } else {
                        par.append(key).append("=").append(value);
                    }
                }
                // getBytes uses the platform default charset.
                byte[] bypes = par.toString().getBytes();
                conn.getOutputStream().write(bypes);
            }
            // Reading the status code sends the written body and waits for the reply. Any status
            // other than 200 leaves result null.
            if (conn.getResponseCode() == 200) {
                InputStream inputstream;
                inputstream = conn.getInputStream();
                result = convertStreamToString(inputstream);
                if (result != null) {
                    // The parse only checks the body. On JSONException the text already stored in
                    // result is still returned, because only the IOException branch resets it.
                    new JSONObject(result);
                }
            }
        } catch (IOException e) {
            result = null;
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // 断开连接
            if (conn != null)
                conn.disconnect();
        }
        return result;
    }

    /**
     * On 200 the connection is returned still open, so the caller reads its stream and must
     * disconnect it. On any other status the connection is closed and null is returned. An
     * IOException also yields null.
     */
    public static HttpURLConnection doCookieGetIS(Context context, String url) {
        HttpURLConnection conn = null;
        HttpURLConnection connection = null;
        try {
            URL urlcoo = new URL(url);
            conn = (HttpURLConnection) urlcoo.openConnection();
            conn.setRequestProperty("user-agent", getUserAgent(context));
            conn.setRequestProperty("asfilter", getUserAgent(context));
            conn.setRequestProperty("Accept-Encoding", "*");
            conn.setRequestProperty("Referer", "http://www.vendor.example/login.do");
            conn.setRequestProperty("Cookie", AppContext.Cookie);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("GET");
            try {
                conn.connect();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return null;
            }
            if (conn.getResponseCode() == 200) {
                connection = conn;
            } else {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * 带cookie的get请求
     *
     * @param url 请求地址
     * @return 返回结果
     */
    public static String doCookieGet(Context context, String url) {
        // Same as doGet with the session cookie attached.
        return doGet(context, url, true);
    }

    /**
     * get请求
     *
     * @param url 请求地址
     * @return 返回结果
     */
    public static String doGet(Context context, String url, boolean needCookie) {
        String result = null;
        HttpURLConnection conn = null;
        try {
            URL urlcoo = new URL(url);
            conn = (HttpURLConnection) urlcoo.openConnection();
            conn.setRequestProperty("user-agent", getUserAgent(context));
            conn.setRequestProperty("asfilter", getUserAgent(context));
            conn.setRequestProperty("Accept-Encoding", "*");
            conn.setRequestProperty("Referer", "http://www.vendor.example/login.do");
            // Without needCookie the request carries only the user-agent, asfilter,
            // Accept-Encoding and Referer headers.
            if (needCookie) {
                conn.setRequestProperty("Cookie", AppContext.Cookie);
            }
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("GET");
            try {
                conn.connect();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return null;
            }
            if (conn.getResponseCode() == 200) {
                InputStream inputstream;
                inputstream = conn.getInputStream();
                // Unlike the POST and video-path methods, the body is returned without a JSON
                // check.
                result = convertStreamToString(inputstream);
            }
        } catch (IOException e) {
            result = null;
            e.printStackTrace();
        } finally {
            // 断开连接
            if (conn != null)
                conn.disconnect();
        }
        return result;
    }

    public static String doCookieGetVideoPath(Context context, String url) {
        String result = null;
        HttpURLConnection conn = null;
        try {
            URL urlcoo = new URL(url);
            conn = (HttpURLConnection) urlcoo.openConnection();
            conn.setRequestProperty("user-agent", getUserAgent(context));
            conn.setRequestProperty("asfilter", getUserAgent(context));
            conn.setRequestProperty("Accept-Encoding", "*");
            conn.setRequestProperty("Referer", "http://www.vendor.example/login.do");
            conn.setRequestProperty("Cookie", AppContext.Cookie);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("GET");
            try {
                conn.connect();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return null;
            }
            // A non-200 status comes back as a marker string such as "error404" instead of null,
            // so callers can tell an HTTP error from a timeout. The finally block still runs on
            // this early return and disconnects.
            if (conn.getResponseCode() != 200) {
                result = "error" + conn.getResponseCode();
                return result;
            }
            InputStream inputstream;
            inputstream = conn.getInputStream();
            result = convertStreamToString(inputstream);
            if (result != null) {
                // As in doCookiePost, a JSONException is only printed, and the unparsable text is
                // still returned.
                new JSONObject(result);
            }

        } catch (IOException e) {
            result = null;
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // 断开连接
            if (conn != null)
                conn.disconnect();
        }
        return result;
    }


    /**
     * InputStream To String
     *
     * @param is InputStream
     * @return String
     */
    private static String convertStreamToString(InputStream is) {
        // Decodes with the platform default charset. readLine drops line terminators, so a body
        // "{\n\"a\":1\n}" becomes "{\"a\":1}".
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        // A read error stops the loop. The text read so far is then returned, not null.
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closes the stream passed in, so callers must not read it again.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static String doTestCardGet(Context context, String strUrl) {
        // Logs the full URL at error level.
        Log.e("==doTestCardGet.url==", strUrl);
        String info = "";
        HttpURLConnection con = null;
        BufferedReader br = null;
        try {
            URL url = new URL(strUrl);
            con = (HttpURLConnection) url.openConnection();
            // Only the read timeout is set here. The connect timeout keeps the connection's
            // default, and no Cookie or Referer header is sent.
            con.setReadTimeout(TIMEOUT);
            con.setRequestProperty("user-agent", getUserAgent(context));
            con.setRequestProperty("Accept-Encoding", "*");
            con.setRequestProperty("asfilter", getUserAgent(context));
            // getInputStream opens the connection implicitly and throws for error statuses. The
            // body is decoded as UTF-8 here, not with the default charset.
            InputStreamReader isr = new InputStreamReader(con.getInputStream(), "UTF-8");
            br = new BufferedReader(isr);
            String inputline = br.readLine();

            while (inputline != null) {
                // Any exception ends the read, so this method returns "" or partial text rather
                // than null.
                info += inputline;
                inputline = br.readLine();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (con != null)
                con.disconnect();
        }
        return info;
    }

    /**
     * 登录的Post请求，保存返回的cookie
     */
    public static String doLoginPost(Context context, String url, String username, String md5Password) {
        // A HashMap gives no fixed order, so the four fields may be sent in any order after the
        // leading "s" value.
        Map<String, String> parmas = new HashMap<String, String>();
        parmas.put("j_username", username);
        parmas.put("j_password", md5Password);
        parmas.put("ajax", "true");
        parmas.put("src", "android");

        String result = null;
        HttpURLConnection conn = null;
        try {
            URL urlcoo = new URL(url);
            conn = (HttpURLConnection) urlcoo.openConnection();
            conn.setRequestProperty("user-agent", getUserAgent(context));
            conn.setRequestProperty("asfilter", getUserAgent(context));
            conn.setRequestProperty("Accept-Encoding", "*");
            conn.setRequestProperty("Referer", "http://www.vendor.example/login.do");

            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            try {
                conn.connect();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return null;
            }
            if (parmas != null) {
                StringBuffer par = new StringBuffer();
                long currentTimeMillis = System.currentTimeMillis();
                // Math.random() is in [0,1), so rand is 1 to 100. With a clock of 1000 ms and rand
                // 37, s is 1037.
                int rand = (int) (Math.random() * 100 + 1);
                long s = (currentTimeMillis + rand);
                par.append("s=").append(s).append("&");
                Iterator<String> i = parmas.keySet().iterator();
                while (i.hasNext()) {
                    String key = i.next();
                    String value = parmas.get(key);
                    if (i.hasNext()) {
                        // Unlike doCookiePost, values here are URL-encoded as UTF-8. Keys are sent
                        // as written.
                        par.append(key).append("=").append(encoder(value)).append("&");
                    } else {
                        par.append(key).append("=").append(encoder(value));
                    }
                }
                byte[] bytes = par.toString().getBytes();
                conn.getOutputStream().write(bytes);
            }
            if (conn.getResponseCode() == 200) {
                InputStream is = null;
                Log.e("==cookie__conn=", conn.toString());
                Map<String, List<String>> map = conn.getHeaderFields();
                // Created on first login only. Entries are appended on every successful login and
                // never cleared here, so repeated logins add to the same list.
                if (AppContext.webCookie == null) {
                    AppContext.webCookie = new ArrayList<HashMap<String, String>>();
                }

                // 忙等待500毫秒
                long mCurrentTime = System.currentTimeMillis();
                long mLastTime = System.currentTimeMillis();
                while (mLastTime - mCurrentTime < 500) {
                    mLastTime = System.currentTimeMillis();
                }
                List<String> coolist = map.get("Set-Cookie");
                // A 200 reply without Set-Cookie returns null, so callers cannot tell it from a
                // network failure. The finally block still disconnects.
                if (coolist == null || coolist.size() == 0) {
                    return null;
                }
                // The order of the checks matters: "MASUSS=" contains "AUSS=", so testing MASUSS
                // first keeps such a cookie out of the AUSS branch. Headers matching none of the
                // three are ignored.
                for (int k = 0; k < coolist.size(); k++) {
                    if (coolist.get(k).contains("JSESSIONID=")) {
                        String[] splits = coolist.get(k).split(";");
                        String doMain = ".vendor.example";
                        for (int j = 0; j < splits.length; j++) {
                            // Takes everything after "Domain=" (7 characters) to the end of that
                            // segment, so " Domain=.a.b" gives ".a.b". If several segments match,
                            // the last one wins. With none, the default domain is kept.
                            if (splits[j].contains("Domain=")) {
                                doMain = splits[j].substring(splits[j].indexOf("Domain=") + 7, splits[j].length());
                            }
                        }
                        // Each stored entry is a one-entry map from the cookie's domain to the
                        // full Set-Cookie line, attributes included.
                        HashMap<String, String> JSESSIONID = new HashMap<String, String>();
                        JSESSIONID.put(doMain, coolist.get(k));
                        AppContext.webCookie.add(JSESSIONID);
                    } else if (coolist.get(k).contains("MASUSS=")) {
                        String[] splits = coolist.get(k).split(";");
                        String doMain = ".vendor.example";
                        for (int j = 0; j < splits.length; j++) {
                            if (splits[j].contains("Domain=")) {
                                doMain = splits[j].substring(splits[j].indexOf("Domain=") + 7, splits[j].length());
                            }
                        }
                        HashMap<String, String> MASUSS = new HashMap<String, String>();
                        MASUSS.put(doMain, coolist.get(k));
                        AppContext.webCookie.add(MASUSS);
                    } else if (coolist.get(k).contains("AUSS=")) {
                        String[] splits = coolist.get(k).split(";");
                        String doMain = ".vendor.example";
                        for (int j = 0; j < splits.length; j++) {
                            if (splits[j].contains("Domain=")) {
                                doMain = splits[j].substring(splits[j].indexOf("Domain=") + 7, splits[j].length());
                            }
                        }
                        HashMap<String, String> AUSS = new HashMap<String, String>();
                        AUSS.put(doMain, coolist.get(k));
                        AppContext.webCookie.add(AUSS);
                    }
                }
                // The null key in getHeaderFields is the status line, hence the null check.
                Iterator<String> iterator = map.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (key != null && key.equals("Set-Cookie")) {
                        List<String> list = map.get(key);
                        AppLog.d("----------网络拿到的Set-Cookie", "count=" + list.size());
                        String tempCookie = "";
                        // list.toString() joins headers with ", ", so "[JSESSIONID=abc; Path=/,
                        // MASUSS=xyz; Path=/]" splits into segments such as "Path=/, MASUSS=xyz".
                        // Cutting from the name's index turns that into "MASUSS=xyz", so the
                        // result is "JSESSIONID=abc;MASUSS=xyz". AUSS cookies are not included.
                        String[] splits = list.toString().replace("[", "").replace("]", "").split("; ");
                        for (int i = 0; i < splits.length; i++) {
                            if (splits[i].contains("JSESSIONID=")) {
                                tempCookie += (tempCookie.equals("") ? "" : ";") + splits[i].substring(splits[i].indexOf("JSESSIONID="), splits[i].length());
                            } else if (splits[i].contains("MASUSS=")) {
                                tempCookie += (tempCookie.equals("") ? "" : ";") + splits[i].substring(splits[i].indexOf("MASUSS="), splits[i].length());
                            }
                        }
                        // Replaces the global cookie that every later cookie-carrying request
                        // sends. A login reply without JSESSIONID or MASUSS sets it to "".
                        AppContext.Cookie = tempCookie;// 保存cookie
                        AppLog.d("------存到本地的", "Cookie saved");
                        // The same string is passed to IM's initCookie.
                        IM.getInstance().initCookie(tempCookie);

                    }
                }
                is = conn.getInputStream();
                result = convertStreamToString(is);
                if (result != null) {
                    new JSONObject(result);
                }
            }
        } catch (IOException e) {
            result = null;
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // 断开连接
            if (conn != null)
                conn.disconnect();
        }
        return result;
    }

    /**
     * 登录统计
     */
    public static void loginStat(final Context context, final int accountId) {
        // Runs on the thread pool so the network call stays off the caller's thread. The response
        // is discarded, and any failure, including a missing package entry or an encoding error,
        // is only printed.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    String versionName = pinfo.versionName;
                    String OS = Build.VERSION.RELEASE;
                    String MODEL = Build.MODEL;
                    String appName = context.getResources().getString(R.string.app_name) + "_Android";
                    // Each text value is URL-encoded. accountId is numeric and is inserted as is.
                    String url = UrlHelper.HTTP_HEADER + "appStatistic.do?action=appLoginStatistic&accountId=" + accountId + "&appName=" + encoder(appName) + "&appVersion=" +
                            encoder(versionName) + "&osVersion=" + encoder(OS) + "&remarks=" + encoder(MODEL);
                    HttpHelper.doCookieGet(context, url);
                    System.out.println();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 对字符串进行utf-8转码
    private static String encoder(String string) throws UnsupportedEncodingException {
        // Percent-encodes as UTF-8, turning spaces into "+".
        return URLEncoder.encode(string, "UTF-8");
    }

    public static String getPhoneType() {
        String phoneModel = "";
        try {
            // Turning "+" back into spaces keeps a model such as "Pixel 7" readable, while other
            // reserved or non-ASCII characters stay percent-encoded. A literal '+' was already
            // encoded as %2B, so it is unaffected.
            phoneModel = URLEncoder.encode(Build.MODEL, "UTF-8").replace("+", " ");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return phoneModel;
    }
}
