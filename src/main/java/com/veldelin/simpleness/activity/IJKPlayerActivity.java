/*
 * Plays a course video full-screen in a player view and reports how long it was watched as study
 * progress. Online playback goes through a local proxy port and local playback prepares the file
 * first; both then reach playVideo, which installs info and error listeners before play starts the
 * view. A handler runs three message loops on shared fields: a one-second counter that adds the
 * current speed to time_study while isCaculate is true, a six-minute upload timer, and a delayed
 * retry that restarts play from the saved position. Uploads that cannot be sent are merged into a
 * per-account string in preferences and resent with the next upload. Network broadcasts pause
 * playback behind a dialog, and finishSelf releases the proxy or local file before finishing.
 */
package com.veldelin.simpleness.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.jni.PlayerServer;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.IDCParams;
import com.veldelin.simpleness.entity.SyncCourceProgress;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.im.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.StatisticsPVAndUVUtil;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.utils.SpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.widget.media.IJKPlayerView;

public class IJKPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Message codes for IJKPlayerHandler: periodic upload, the one-second study-time tick, and a
     * delayed replay.
     */
    public static final int PROGRESS_SEND = 55;
    public static final int PROGRESS_CACULATE = 56;
    public static final int RETRY = 57;
    /**
     * 1000 * 60 * 6 = 360000 ms, so progress is uploaded every six minutes while a course is
     * playing.
     */
    public static final int TIME_INTERVAL_SEND = 1000 * 60 * 6;
    private String TAG = "ijk=====";
    private Context mContext;
    private boolean isPrompt;
    private String video_title;
    private String username;
    private int marqueeFontSize;
    private String marqueeColor;
    private boolean showMarquee;
    private boolean showOrgLogo;
    private int orgLogoLocation;
    private String orgLogoUrl;
    private SyncCourceProgress courseProgress;
    private int accountid;
    private AppContext appContext;
    private IJKPlayerView mPlayerView;
    /**
     * Playback position saved before a retry or a network pause; play seeks to it only when it is
     * above zero.
     */
    private int cur;
    private IJKPlayerHandler handler;
    private String url;
    private NetworkReceiver networkReceiver;
    private DialogUtils dialogUtils;
    private int serverPort;
    private int playerWay;
    /**
     * Holds the return value of closeServer or closeLocal; it stays -1 when neither ran.
     */
    private int closePlay = -1;
    /**
     * Study time gathered since the last send, raised by the handler's tick by the current speed
     * and reset to 0 by sendStudyProgress.
     */
    public float time_study = 0;
    /**
     * Gates the one-second counter: onPause, info 335 and a stopping upload clear it, and only
     * info 334 sets it again.
     */
    public boolean isCaculate = true;
    private RenderReceiver renderReceiver;
    private int retryPlay = 0;//0:第一次播放  1:第二次播放  -1:最后一次重试
    /**
     * Host and port the proxy forwards to, taken from the media URL or from the stored bestIDCUrl.
     */
    private String authority;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getApplication();
        mContext = IJKPlayerActivity.this;
        handler = new IJKPlayerHandler(this);
        mPlayerView = new IJKPlayerView(this);
        mPlayerView.setUserAgent(HttpHelper.getUserAgent(appContext));
        setContentView(mPlayerView);

        ImageView mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);

        // initIntent must run after mPlayerView exists because it sets isShowMultiSpeed, and
        // before handleUrlAddress, which depends on the url and playerWay it reads.
        initIntent();

        handleUrlAddress();

        // The network receiver is registered only when the state is nonzero at start, which is why
        // onDestroy wraps its unregister in a try.
        if (UIUtils.getNetState() != 0) {
            networkReceiver = new NetworkReceiver();
            // This action string is the one NetworkReceiver compares against
            // ConnectivityManager.CONNECTIVITY_ACTION.
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkReceiver, filter);
        }
        mPlayerView.setOnSpeedSelectListener(new IJKPlayerView.OnSpeedSelectListener() {
            @Override
            public void onSpeedSelect(int selectId) {
                // selectId indexes SPEEDARRAY for the label; ids 0 to 3 map to speeds 1.0, 1.25,
                // 1.5 and 2.0, and any other id changes only the label.
                String speedOption = IJKPlayerView.SPEEDARRAY[selectId];
                mPlayerView.setSpeedOption(speedOption);
                switch (selectId) {
                    case 0:
                        mPlayerView.setSpeed(1.0f);
                        break;
                    case 1:
                        mPlayerView.setSpeed(1.25f);
                        break;
                    case 2:
                        mPlayerView.setSpeed(1.5f);
                        break;
                    case 3:
                        mPlayerView.setSpeed(2.0f);
                        break;
                }
                // After a choice the speed list and its highlight are hidden and the speed button
                // shown again.
                mPlayerView.getSpeed_list_layout().setVisibility(View.GONE);
                mPlayerView.getMulti_speed_choosen().setVisibility(View.GONE);
                mPlayerView.getMultiSpeed().setVisibility(View.VISIBLE);
                ToastUtils.showToast(IJKPlayerActivity.this, speedOption + "播放", Toast.LENGTH_LONG);
            }
        });
    }


    /**
     * Copies launch extras into fields; accountid and username keep their defaults when the
     * application has no user info.
     */
    private void initIntent() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        playerWay = intent.getIntExtra("playerWay", -1);
        if (appContext.userInfo != null) {
            accountid = appContext.userInfo.accountId;
            username = appContext.userInfo.username;
        }
        // The speed selector is offered only for local-file playback.
        if (playerWay == ConstantUtils.PlayerWay.LOCAL_PLAY) {
            mPlayerView.isShowMultiSpeed = true;
        } else {
            mPlayerView.isShowMultiSpeed = false;
        }
        isPrompt = intent.getBooleanExtra("isPrompt", false);
        video_title = intent.getStringExtra("video_title");
        // Defaults apply when an extra is absent: font size 44, marquee shown, no logo, logo
        // location 1.
        marqueeFontSize = intent.getIntExtra("marqueeFontSize", 44);
        marqueeColor = intent.getStringExtra("marqueeColor");
        showMarquee = intent.getBooleanExtra("showMarquee", true);
        showOrgLogo = intent.getBooleanExtra("showOrgLogo", false);
        orgLogoUrl = intent.getStringExtra("orgLogoUrl");
        orgLogoLocation = intent.getIntExtra("orgLogoLocation", 1);
        // A null courseProgress turns off progress tracking: play schedules no upload,
        // sendStudyProgress returns early, and local playback finishes at once.
        courseProgress = (SyncCourceProgress) intent.getSerializableExtra("aynccourceprogress");
    }

    /**
     * Chooses how the player reaches the media. Case 0 goes through the local proxy server, and
     * case 3 prepares a local file first. Both return, so the playVideo call at the end never
     * runs for them.
     */
    private void handleUrlAddress() {
        switch (playerWay) {
            case ConstantUtils.PlayerWay.ONLINE_PLAY://经本地代理服务播放
                // Cache directory for the proxy: the stored downloadPath, or external storage when
                // none is stored, plus "/netschool/".
                String mDirPath = SpUtils.getInstance(IJKPlayerActivity.this).get("downloadPath", Environment.getExternalStorageDirectory().getPath()) + "/netschool/";
                serverPort = PlayerServer.getInstance(appContext).openServer(0, 0, mDirPath);

                try {
                    URL url1 = new URL(url);
                    // getPort is -1 when the URL names no port, so -1 and 0 become 80; a URL with
                    // port 8080 keeps 8080.
                    int post = url1.getPort();
                    if (post == -1 || post == 0 || post == 80) {
                        post = 80;
                    }

                    authority = url1.getAuthority();
                    // A stored best-host value replaces the URL's own authority, so both the proxy
                    // target and the URL use that host.
                    if (!TextUtils.isEmpty(SpUtils.getInstance(IJKPlayerActivity.this).get("bestIDCUrl", ""))) {
                        authority = SpUtils.getInstance(IJKPlayerActivity.this).get("bestIDCUrl", "");
                        url = url.replace(url1.getAuthority(), authority);
                    }
                    // The proxy needs the upstream port and authority before requests are sent to
                    // its local port.
                    PlayerServer.getInstance(appContext).setServerPort(post, authority);
                    if (!StringUtils.isEmpty(authority) && serverPort > 0) {
                        url = url.replace(authority, "127.0.0.1:" + serverPort);
                        playVideo(url);
                    } else {
                        finishSelf("播放地址异常，无法播放，请稍后再试");
                    }
                } catch (Exception e) {
                    // A malformed URL or other failure is only printed here; nothing plays and the
                    // activity stays open.
                    e.printStackTrace();
                }
                return;
            case ConstantUtils.PlayerWay.LOCAL_PLAY://本地文件播放
                if (courseProgress != null) {
                    // The course id and the value 1 are passed to prepare the file; only a
                    // positive return lets playback start.
                    int ret = PlayerServer.getInstance(appContext).prepairLocal(url, courseProgress.getId(), 1);
                    if (ret > 0) {
                        playVideo(url);
                    } else {
                        finishSelf("播放地址异常，无法播放，请稍后再试");
                    }
                } else {
                    finishSelf("播放地址异常，无法播放，请稍后再试");
                }
                return;
            default:
                break;
        }
        // Other player ways play the URL as given, without proxy or preparation.
        playVideo(url);
    }

    /**
     * Builds a candidate-host list from the stored idcParams JSON, speed-tests it against url
     * through PlayerServer, stores the fastest host as bestIDCUrl, and then re-runs
     * handleUrlAddress so playback uses that host.
     */
    private void getIDCUrl() {
        if (!TextUtils.isEmpty(SpUtils.getInstance(this).get("idcParams", ""))) {
            IDCParams idcParams = JsonParse.parseAllIDCParams(SpUtils.getInstance(this).get("idcParams", ""));
            if (idcParams != null && idcParams.isSuccess()) {
                int idcId = -1;
                StringBuilder listAddress = new StringBuilder();
                for (IDCParams.IDCBean idcBean : idcParams.getIdcBeanList()) {
                    // Categories are tested by substring in the order bgp, cnc, tel, cmcc, edu, so
                    // a name containing both bgp and tel gets the BGP id.
                    if (idcBean.getIdc().contains("bgp")) {
                        idcId = IDCParams.AS_BGP_IDC;
                    } else if (idcBean.getIdc().contains("cnc")) {
                        idcId = IDCParams.AS_CNC_IDC;
                    } else if (idcBean.getIdc().contains("tel")) {
                        idcId = IDCParams.AS_TEL_IDC;
                    } else if (idcBean.getIdc().contains("cmcc")) {
                        idcId = IDCParams.AS_CMCC_IDC;
                    } else if (idcBean.getIdc().contains("edu")) {
                        idcId = IDCParams.AS_EDU_IDC;
                    } else {
                        idcId = IDCParams.AS_OTHER_IDC;
                    }
                    // Entries are joined as url|id with a separator between pairs; the entry whose
                    // full name matches the last one gets no trailing bar, so two entries give
                    // "a|1|b|2".
                    if (!idcBean.getIdcFullname().equals(idcParams.getIdcBeanList().get(idcParams.getIdcBeanList().size() - 1).getIdcFullname())) {
                        listAddress.append(idcBean.getIdcUrl()).append("|").append(idcId).append("|");
                    } else {
                        listAddress.append(idcBean.getIdcUrl()).append("|").append(idcId);
                    }
                }
                PlayerServer.getInstance(appContext).SpeedTest(url, listAddress.toString().replace("http://", "").replace("/", ""), idcParams.getIdcBeanList().size(), 5 * 1000, "onSpeedTest");
                PlayerServer.getInstance(appContext).setOnCallbackSpeedTestListener(new PlayerServer.CallbackSpeedTestListener() {
                    @Override
                    public void onCallbackSpeedTest(String idcUrl) {
                        AppLog.d(TAG, "idcUrl = " + idcUrl);
                        if (idcUrl != null) {
                            // Any earlier best host is removed before the new one is written.
                            if (!TextUtils.isEmpty(SpUtils.getInstance(IJKPlayerActivity.this).get("bestIDCUrl", ""))) {
                                SpUtils.getInstance(IJKPlayerActivity.this).remove("bestIDCUrl");
                            }
                            SpUtils.getInstance(IJKPlayerActivity.this).put("bestIDCUrl", idcUrl);
                        }
                        // handleUrlAddress reopens the proxy with the new host and calls playVideo
                        // again; the speed test is closed afterwards.
                        handleUrlAddress();
                        PlayerServer.getInstance(appContext).SpeedClose();
                    }
                });
            }
        }
    }

    /**
     * Stops the player and starts the host speed test on whatever thread runs the timer.
     */
    class mTimerTask extends TimerTask {

        @Override
        public void run() {
            AppLog.d(TAG, "start Task ... ");
            mPlayerView.stop();
            getIDCUrl();
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Installs the info and error listeners before play so that events from the first start reach
     * them.
     */
    private void playVideo(String url) {
        mPlayerView.setOnInfoListener(new IJKPlayerView.OnInfoListener() {
            @Override
            public void onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Info code 334 turns the study-time counter back on and 335 turns it off; the
                // counter loop itself keeps running.
                if (what == 334) {
                    if (!isCaculate) {
                        isCaculate = true;
                    }
                } else if (what == 335) {
                    isCaculate = false;
                } else if (what == 333) {
                    handler.removeMessages(PROGRESS_CACULATE);
                    handler.sendEmptyMessage(PROGRESS_CACULATE);
                    iMediaPlayer.getDuration();
                    long seekTo = getIntent().getLongExtra("seekTo", 0);
                    AppLog.d("seekTo", seekTo + "");
                    if (seekTo > 0) {
                        mPlayerView.seekTo((int) seekTo);
                    }
                } else if (what == 336) {//播放结束
                    // Ending more than 3000 ms before the duration counts as a failed play: with a
                    // duration of 600000 and position 590000 the gap 10000 leads to a retry, while
                    // position 598500 leaves 1500 and sends progress.
                    if (iMediaPlayer.getDuration() - iMediaPlayer.getCurrentPosition() > 3000) {
                        // Audition playback ignores early ends.
                        if (playerWay != ConstantUtils.PlayerWay.NOW_AUDITION) {
                            //播放地址有误
                            if (retryPlay == 0) {
                                // The first early end shows the loading view and replays after 3
                                // s; any later one while retryPlay is not 0 finishes the activity.
                                mPlayerView.mLoading.setVisibility(View.VISIBLE);
                                retryPlay = 1;
                                handler.sendEmptyMessageDelayed(RETRY, 3000);
                            } else {
                                finishSelf("课程播放失败,请您稍后再试");
                            }
                        }
                    } else {
                        sendStudyProgress(true);
                        ToastUtils.makeTip(IJKPlayerActivity.this, "播放完毕", 0);
                    }
                } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    // Rendering start resets the counter, so each new failure after a good start
                    // gets the full retry sequence.
                    retryPlay = 0;
                }
            }
        });
        mPlayerView.setOnErrorListener(new IJKPlayerView.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Errors walk retryPlay 0 to 1 to -1, each step replaying after 3 s; at -1 only
                // error -10000 finishes, other codes are ignored.
                switch (retryPlay) {
                    case -1:
                        if (what == -10000) {
                            finishSelf("播放地址异常，无法播放，请稍后再试");
                        }
                        break;
                    case 0:
                        mPlayerView.mLoading.setVisibility(View.VISIBLE);
                        retryPlay = 1;
                        handler.sendEmptyMessageDelayed(RETRY, 3000);
                        break;
                    case 1:
                        mPlayerView.mLoading.setVisibility(View.VISIBLE);
                        retryPlay = -1;
                        handler.sendEmptyMessageDelayed(RETRY, 3000);
                        break;
                }
                return false;
            }
        });
        play(url);
    }

    /**
     * The builder sets path, title, render surface, marquee and logo before start, so a retry
     * rebuilds the whole view state.
     */
    private void play(String url) {
        mPlayerView
                .init()
                .alwaysFullScreen()
                .setVideoPath(url)
                .setTitle(video_title)
                .setRender()
                .initMarquee(showMarquee, username, marqueeFontSize, marqueeColor)
                .initLogo(showOrgLogo, orgLogoLocation, orgLogoUrl)
                .start();
        // On a retry the handler has stored the position in cur, so playback resumes where it
        // failed.
        if (cur > 0) mPlayerView.seekTo(cur);
        // Removing the queued upload first keeps one six-minute loop across repeated play calls.
        handler.removeMessages(PROGRESS_SEND);
        if (courseProgress != null) handler.sendEmptyMessageDelayed(PROGRESS_SEND, TIME_INTERVAL_SEND);
    }

    /**
     * Sends only when a course is set and some time was counted: it builds the JSON entry, merges
     * it with stored pending entries, then either keeps the result in preferences (no uuid or no
     * network) or posts it on a pool thread.
     */
    private void sendStudyProgress(boolean isStop) {
        if (courseProgress != null && time_study > 0) {
            courseProgress.setStudyTime(time_study + "");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", courseProgress.getId());
                jsonObject.put("type", courseProgress.getType());
                // An empty uuid is sent as the text "null", while the branch below checks the raw
                // uuid.
                jsonObject.put("uuid", TextUtils.isEmpty(courseProgress.getUuid()) ? "null" : courseProgress.getUuid());
                jsonObject.put("studyTime", courseProgress.getStudyTime());
                jsonObject.put("isPdf", courseProgress.getIsPdf());
            } catch (Exception e) {
                e.printStackTrace();
                saveToSdCard("accountId=" + accountid + "\n\nid=" + courseProgress.getId() + "\n\nstudyTime=" + courseProgress.getStudyTime() + "\n\nuuid=" + courseProgress.getUuid() + "\n\n" + e.getMessage());
                if (StringUtils.isEmpty(jsonObject.toString())) {
                    return;
                }
            }
            final String progressString = jsonObject.toString();
            // The merged string already contains this entry's time, which is why time_study can be
            // reset below before the upload finishes.
            String courseProgressString = integrationCourseProgress(progressString);
            final String finalCourseProgressString = courseProgressString;
            if (StringUtils.isEmpty(courseProgress.getUuid()) || !UIUtils.isNetworkAvailable()) {
                //uuid为空或无网络时，只保存到本地进度list
                SpUtils.getInstance(appContext).put(accountid + "_courceProgress_list", courseProgressString);
            } else {
                // isStop stops counting before the upload is handed to the background thread.
                if (isStop) isCaculate = false;
                ThreadPoolUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.clear();
                            // The comma-joined entries are wrapped in brackets to make a JSON
                            // array, so "{a},{b}" is sent as "[{a},{b}]", URL-encoded as UTF-8
                            // under key result.
                            params.put("result", URLEncoder.encode("[" + finalCourseProgressString + "]", "UTF-8"));
                            String result = HttpHelper.doCookiePost(appContext, UrlHelper.studyProgressForClientURL, params);
                            // Only a non-null reply whose success field is true clears the pending
                            // list; any other reply keeps the merged string for the next send.
                            if (result != null && new JSONObject(result).optBoolean("success")) {
                                SpUtils.getInstance(appContext).put(accountid + "_courceProgress_list", "");
                            } else {
                                SpUtils.getInstance(appContext).put(accountid + "_courceProgress_list", finalCourseProgressString);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Failures are logged to the per-day file and the merged string is
                            // kept so the time is not lost.
                            saveToSdCard("accountId=" + accountid + "\n\nid=" + courseProgress.getId() + "\n\nstudyTime=" + courseProgress.getStudyTime() + "\n\nuuid=" + courseProgress.getUuid() + "\n\nprogressString=" + finalCourseProgressString + "\n\n" + e.getMessage());
                            SpUtils.getInstance(appContext).put(accountid + "_courceProgress_list", finalCourseProgressString);
                        }
                    }
                });
            }
            // Reset on the calling thread in both branches, so the next tick starts counting from
            // zero.
            time_study = 0;
        }
    }

    /**
     * Pending entries are stored as JSON objects joined by commas without brackets. An entry with
     * the same id and uuid gets the new studyTime added to it; otherwise the new entry is appended
     * after a comma. Stored 30.0 plus new 12.5 for id 7 gives 42.5. An empty store returns the new
     * entry unchanged.
     */
    private String integrationCourseProgress(String progressString) {
        String lastProgressString = SpUtils.getInstance(appContext).get(accountid + "_courceProgress_list", "");
        if (!StringUtils.isEmpty(lastProgressString)) {
            try {
                int curr_id = 0;
                String curr_uuid = "";
                String curr_studyTime = "";
                JSONObject jsonObject = new JSONObject(progressString);
                curr_id = jsonObject.optInt("id");
                curr_uuid = jsonObject.optString("uuid");
                curr_studyTime = jsonObject.optString("studyTime");
                // Adding brackets lets the stored comma-joined text be parsed as an array.
                JSONArray jsonArray = new JSONArray("[" + lastProgressString + "]");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = (JSONObject) jsonArray.opt(i);
                    int id = obj.optInt("id");
                    String uuid = obj.optString("uuid");
                    String studyTime = obj.optString("studyTime");
                    if (id == curr_id && uuid.equals(curr_uuid)) {
                        float sum = Float.parseFloat(studyTime) + Float.parseFloat(curr_studyTime);
                        obj.put("studyTime", sum + "");
                        // Stripping the brackets returns the array to the stored comma-joined
                        // form, with the summed entry in place.
                        progressString = jsonArray.toString().replace("[", "").replace("]", "");
                        return progressString;
                    }
                }
            } catch (Exception e) {
                // A parse failure is logged and falls through to appending, so the new entry still
                // goes out.
                saveToSdCard("accountId=" + accountid + "\n\nprogressString=" + progressString + "\n\nlastProgressString=" + lastProgressString + "\n\n" + e.getMessage());
            }
            progressString = lastProgressString + "," + progressString;
        }
        return progressString;
    }

    /**
     * Appends a timestamped message to a per-day log file under a folder named after an app_name
     * string on external storage; nothing is written when storage is not mounted or the folder
     * cannot be made.
     */
    private void saveToSdCard(String msg) {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) { //判断sdcard是否挂载
            File dir = new File(Environment.getExternalStorageDirectory().toString() + File.separator + appContext.getResources().getString(com.tencent.livesdk.R.string.app_name) + File.separator);
            if (!dir.exists()) {
                // mkdir creates one level only, which is enough because the parent is the storage
                // root.
                boolean mkResult = dir.mkdir();
                if (!mkResult) {
                    if (AppLog.isDebug()) {
                        ToastUtils.makeTip(appContext, "学习进度日志创建文件夹失败", 0);
                    }
                    return;
                }
            }
            FileOutputStream fos = null;
            try {
                String fileName = dir.toString() + File.separator + "StudyProgress-" + parseTimeToDay(System.currentTimeMillis()) + ".log";
                // Append mode lets every entry of the same day go into one file.
                fos = new FileOutputStream(fileName, true);
                msg = parseTime(System.currentTimeMillis()) + ":" + msg + "\n\n";
                fos.write((msg).getBytes());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Timestamp with hyphens between every field down to seconds, used as each log entry's prefix.
     */
    private static String parseTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINESE);
        String result = format.format(new Date(time));
        return result;
    }

    /**
     * Day-only format, so the log file name changes once a day.
     */
    private static String parseTimeToDay(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        String result = format.format(new Date(time));
        return result;
    }

    /**
     * Releases the proxy or local file before finishing; a null or empty message, as from back,
     * shows no toast.
     */
    private void finishSelf(String msg) {
        closePlay();
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.makeText(mContext, msg, Toast.LENGTH_LONG);
        }
        IJKPlayerActivity.this.finish();
    }

    /**
     * Runs the upload, tick and retry loops on the main thread; handleMessage reads the context
     * field, which onDestroy sets to null so messages still queued after destruction do nothing.
     */
    private static class IJKPlayerHandler extends Handler {

        private WeakReference<IJKPlayerActivity> mOuter;
        private IJKPlayerActivity context;

        IJKPlayerHandler(IJKPlayerActivity activity) {
            mOuter = new WeakReference<IJKPlayerActivity>(activity);
            context = mOuter.get();
        }

        @Override
        public void handleMessage(Message msg) {
            if (context == null) {
                return;
            }
            switch (msg.what) {
                case PROGRESS_SEND:
                    if (context.courseProgress != null) {
                        context.sendStudyProgress(false);
                    }
                    // Reschedules itself every six minutes whether or not a course is set.
                    sendEmptyMessageDelayed(PROGRESS_SEND, TIME_INTERVAL_SEND);
                    break;
                case PROGRESS_CACULATE:
                    // Each tick adds the speed as seconds, so ten ticks at 1.5x add 15; unlisted
                    // speeds add 1.
                    if (context.isCaculate) {
                        if (context.mPlayerView.getPlaySpeed() == 1.0f) {
                            context.time_study = context.time_study + 1;
                        } else if (context.mPlayerView.getPlaySpeed() == 1.25f) {
                            context.time_study = context.time_study + 1.25f;
                        } else if (context.mPlayerView.getPlaySpeed() == 1.5f) {
                            context.time_study = context.time_study + 1.5f;
                        } else if (context.mPlayerView.getPlaySpeed() == 2.0f) {
                            context.time_study = context.time_study + 2.0f;
                        } else {
                            context.time_study = context.time_study + 1;
                        }
                    }
                    // The tick reschedules even while counting is off; only onStop's
                    // removeMessages or a 333 restart ends this loop.
                    sendEmptyMessageDelayed(PROGRESS_CACULATE, 1000);
                    break;
                case RETRY:
                    //重新播放
                    context.cur = context.mPlayerView.getCurpos();
                    context.play(context.url);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsPVAndUVUtil.getInstance(this).statisticPVAndUV("course_play");
        // Registration is guarded inside, so repeated onResume calls register the receiver once.
        registRenderReceiver();
        mPlayerView.onResume();
        // Non-local playback without network shows the no-network dialog, and network state 2
        // dismisses a dialog still showing.
        if (playerWay != ConstantUtils.PlayerWay.LOCAL_PLAY && !UIUtils.isNetworkAvailable()) {
            setDialog(0);
        }
        if (UIUtils.isNetworkAvailable()) {
            if (UIUtils.getNetState() == 2 && dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.dismiss();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPlayerView.onPause();
        // onResume does not turn counting back on; only info 334 does.
        isCaculate = false;
        System.gc();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the tick loop and sends the counted time with isStop set, which also keeps counting
        // off.
        handler.removeMessages(PROGRESS_CACULATE);
        if (courseProgress != null) {
            sendStudyProgress(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the handler first makes queued messages no-ops before the view is destroyed.
        handler.context = null;
        try {
            // Each unregister is in its own try because either receiver may never have been
            // registered.
            unregisterReceiver(renderReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPlayerView.onDestroy();
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to the player view first; other keys reach the default handling.
        return mPlayerView.handleVolumeKey(keyCode) || super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the proxy port only if it was opened, or releases the local file; exceptions are
     * printed so finishSelf always goes on to finish.
     */
    public void closePlay() {
        try {
            switch (playerWay) {
                case ConstantUtils.PlayerWay.ONLINE_PLAY:
                    if (serverPort > 0)
                        closePlay = PlayerServer.getInstance(appContext).closeServer(serverPort);
                    break;
                case ConstantUtils.PlayerWay.LOCAL_PLAY:
                    closePlay = PlayerServer.getInstance(appContext).closeLocal(url, 1);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes back through finishSelf so the proxy or local file is released before finishing,
        // with no toast.
        finishSelf(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Local playback ignores network changes. State 1 with isPrompt pauses, saves the position and
     * shows the warning dialog; state 1 without isPrompt and state 2 resume only if a dialog is
     * showing and the app is in the foreground; state 0 pauses and shows the no-network dialog.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // 当手机的网络状态发生变化时，系统就会发出这个广播事件
                if (playerWay != ConstantUtils.PlayerWay.LOCAL_PLAY && UIUtils.getNetState() == 1) {
                    if (isPrompt) {
                        mPlayerView.pause();
                        cur = mPlayerView.getCurpos();
                        setDialog(UIUtils.getNetState());
                    } else {
                        if (dialogUtils != null && dialogUtils.isShowing() && isTopActivity(getPackageName())) {
                            continueToPlay();
                        }
                    }
                } else if (playerWay != ConstantUtils.PlayerWay.LOCAL_PLAY && UIUtils.getNetState() == 2) {
                    if (dialogUtils != null && dialogUtils.isShowing() && isTopActivity(getPackageName())) {
                        continueToPlay();
                    }
                } else if (playerWay != ConstantUtils.PlayerWay.LOCAL_PLAY && UIUtils.getNetState() == 0) {
                    mPlayerView.pause();
                    setDialog(0);
                }
            }
        }
    }

    /**
     * Callers check that dialogUtils is non-null and showing; playback resumes from the current
     * position.
     */
    private void continueToPlay() {
        dialogUtils.dismiss();
        cur = mPlayerView.getCurpos();
        mPlayerView.isJump();
        mPlayerView.onResume();
        mPlayerView.seekTo(cur);
        mPlayerView.start();
    }

    /**
     * State 0 offers settings or exit, state 1 continue or stop, and any other state leaves all
     * three texts null. When a dialog is already showing only its texts change, and its listeners
     * keep the netState from the call that built it.
     */
    private void setDialog(final int netState) {
        String dialogOK = null;
        String dialogcancel = null;
        String dialogtext = null;
        if (netState == 0) {
            dialogOK = "去设置";
            dialogcancel = "退出";
            dialogtext = "网络连接失败,请检查您的网络";
        }
        if (netState == 1) {
            dialogOK = "继续播放";
            dialogcancel = "停止播放";
            dialogtext = getResources().getString(R.string.network_mobile_tips);
        }
        if (dialogUtils != null && dialogUtils.isShowing()) {
            dialogUtils.setDialog_ok(dialogOK);
            dialogUtils.setDialog_cancel(dialogcancel);
            dialogUtils.setDialog_text(dialogtext);
        } else {
            dialogUtils = new DialogUtils(IJKPlayerActivity.this, R.style.dialog_user);
            dialogUtils.setDialog_ok(dialogOK);
            dialogUtils.setDialog_cancel(dialogcancel);
            dialogUtils.setDialog_text(dialogtext);
            dialogUtils.setCanceledOnTouchOutside(false);
            dialogUtils.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back on the dialog dismisses it and finishes the activity.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialogUtils.dismiss();
                            finishSelf(null);
                        }
                    }
                    return false;
                }
            });
            dialogUtils.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogUtils.dismiss();
                    finishSelf(null);
                }
            });
            dialogUtils.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogUtils.dismiss();
                    // With no network in state 0, OK opens Wi-Fi settings; otherwise playback
                    // resumes from cur.
                    if (!UIUtils.isNetworkAvailable() && netState == 0) {
                        mPlayerView.isJump();
                        Intent mIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(mIntent);
                    } else {
                        mPlayerView.isJump();
                        mPlayerView.onResume();
                        mPlayerView.seekTo(cur);
                        mPlayerView.start();
                    }
                }
            });

            // A freshly built dialog is not showing yet, so this shows it.
            if (dialogUtils.isShowing()) {
                dialogUtils.dismiss();
            } else {
                dialogUtils.show();
            }
        }
    }

    /**
     * A "render_video" broadcast calls isJump on the player view.
     */
    public class RenderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mPlayerView != null) {
                mPlayerView.isJump();
            }
        }
    }

    private void registRenderReceiver() {
        // Guard so that onResume on each return registers the receiver once.
        if (renderReceiver != null) return;
        renderReceiver = new RenderReceiver();
        IntentFilter intentFilter = new IntentFilter("render_video");
        registerReceiver(renderReceiver, intentFilter);
    }

    /**
     * True only if a running process with the given name has foreground importance; an empty
     * process list gives false.
     */
    private boolean isTopActivity(String packageName) {
        boolean isTopActivity = false;
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list.size() == 0) {
            return isTopActivity;
        }
        for (ActivityManager.RunningAppProcessInfo process : list) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(packageName)) {
                isTopActivity = true;
                break;
            }
        }
        return isTopActivity;
    }
}
