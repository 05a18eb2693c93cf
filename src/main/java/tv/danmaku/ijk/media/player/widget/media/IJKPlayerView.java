/*
 * Hosts a full-screen course video player: one IjkMediaPlayer drawn on a SurfaceView, with
 * generated title and control bars, a loading spinner, an error tip, a speed list, an optional
 * scrolling account watermark and an organisation logo. The page builds it with the chained setup
 * calls, then start() walks the player through IDLE, PREPARING, PREPARED and
 * PLAYING/PAUSED/COMPLETED. Player callbacks move mState. The main-thread handler ticks the
 * progress bar and hides the controls. The page forwards its lifecycle calls here, and it learns
 * of state changes through OnInfoListener codes and OnErrorListener.
 */
package tv.danmaku.ijk.media.player.widget.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Locale;
import java.util.Random;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.R;

/**
 * 课程视频播放器：全屏播放一个视频地址，带标题栏(返回、标题)、底部控制栏(播放/暂停、进度、时间、倍速)、
 * 加载圈、跑马灯(学员账号防录屏)和机构logo。
 * 用法：init().alwaysFullScreen().setVideoPath(url).setTitle(title).setRender()
 * .initMarquee(...).initLogo(...).start()；Activity的onResume/onPause/onDestroy要转给它。
 * 播放状态通过OnInfoListener报给页面：除了播放器本身的info外，
 * 333 准备完成开始播放，334 继续播放(暂停或缓冲结束后)，335 暂停或开始缓冲，336 播放结束。
 */
public class IJKPlayerView extends FrameLayout implements View.OnClickListener {

    /** 倍速选项，下标即OnSpeedSelectListener回调的selectId */
    public static final String[] SPEEDARRAY = {"1.0X", "1.25X", "1.5X", "2.0X"};

    /**
     * These codes go through the same onInfo callback as the player's own info codes. 333 comes
     * once per preparation. 334 comes only when play restarts from PAUSED or COMPLETED, or when
     * buffering ends while PLAYING. 335 comes on pause and on buffering start.
     */
    private static final int INFO_PREPARED = 333;
    private static final int INFO_PLAYING = 334;
    private static final int INFO_PAUSED = 335;
    private static final int INFO_COMPLETED = 336;

    /**
     * Only the player callbacks, start(), pause(), init(), releasePlayer() and handleError()
     * change mState. Once it is STATE_ERROR, start() does nothing, so only a new init() lets the
     * video play again.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    /**
     * Both messages are handled on the main looper. MSG_PROGRESS keeps re-posting itself once a
     * second, but only while the state stays PLAYING.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_HIDE_CONTROL = 2;
    /** 控制栏显示多久后自动隐藏 */
    private static final long CONTROL_SHOW_TIME = 5000;
    /** 跑马灯从右到左走一遍的时间 */
    private static final long MARQUEE_DURATION = 10000;

    /** 是否显示倍速按钮(本地播放时才显示) */
    public boolean isShowMultiSpeed;
    /** 加载中的提示 */
    public View mLoading;

    private Activity mActivity;
    private AudioManager mAudioManager;
    private IjkMediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mSurfaceView;
    private FrameLayout mRenderContainer;

    private LinearLayout mTopBar;
    private TextView mTitle;
    private LinearLayout mBottomBar;
    private ImageView mPlayPause;
    private TextView mCurrentTime;
    private SeekBar mSeekBar;
    private TextView mTotalTime;
    private TextView mMultiSpeed;
    private TextView mMultiSpeedChoosen;
    private LinearLayout mSpeedListLayout;
    private SpeedOptionAdapter mSpeedAdapter;
    private TextView mErrorTip;
    private TextView mMarquee;
    private ImageView mLogo;

    private String mVideoPath;
    private String mUserAgent;
    private int mState = STATE_IDLE;
    /**
     * Set by start() before preparation finishes. pause() clears it, and onPrepared consumes it to
     * start play automatically.
     */
    private boolean mStartWhenPrepared;
    /**
     * A seek asked for before the player can seek. onPrepared applies it only when it is above 0,
     * so a pending seek to 0 is simply dropped.
     */
    private int mSeekWhenPrepared;
    /**
     * Refreshed by each progress tick, by seekTo and by releasePlayer, so getCurpos still answers
     * after the player is released.
     */
    private int mLastPosition;
    /**
     * Kept apart from the player so that a speed set before preparation can be applied again in
     * onPrepared.
     */
    private float mPlaySpeed = 1.0f;
    /**
     * Changed only by a tap in the speed list. Values are 0 to 3, matching SPEEDARRAY.
     */
    private int mCurrentSelectedPosition = 0;
    /** onPause时正在播放，onResume时继续 */
    private boolean mWasPlaying;
    /** 离开页面(设置网络、网络提示框)后回来时要继续播放 */
    private boolean mIsJump;
    /**
     * While the thumb is held, updateProgress returns early, so the once-a-second tick does not
     * pull the thumb away from the finger.
     */
    private boolean mIsDragging;
    /**
     * Starts as true because both bars are visible when the view is built.
     */
    private boolean mIsShowControl = true;
    private Random mRandom = new Random();

    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;
    private OnSpeedSelectListener mOnSpeedSelectListener;

    /**
     * Uses the main looper so the handler can touch views directly. onDestroy clears every pending
     * message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    updateProgress();
                    if (mState == STATE_PLAYING) {
                        sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
                    }
                    break;
                case MSG_HIDE_CONTROL:
                    showControl(false);
                    break;
            }
        }
    };

    public interface OnInfoListener {
        void onInfo(IMediaPlayer iMediaPlayer, int what, int extra);
    }

    public interface OnErrorListener {
        /**
         * @return true表示页面已处理，播放器不再显示出错提示
         */
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    public interface OnSpeedSelectListener {
        /**
         * @param selectId SPEEDARRAY中的下标
         */
        void onSpeedSelect(int selectId);
    }

    public IJKPlayerView(Context context) {
        this(context, null);
    }

    /**
     * When the context is not an Activity, mActivity stays null and alwaysFullScreen() does
     * nothing.
     */
    public IJKPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        initViews(context);
    }

    /**
     * Rounds to the nearest pixel. For example, 10 dp at density 1.5 gives 15.0 + 0.5, which
     * truncates to 15.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private TextView newText(Context context, int sizeSp) {
        TextView text = new TextView(context);
        text.setTextColor(getResources().getColor(R.color.colorffffff));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        text.setGravity(Gravity.CENTER);
        return text;
    }

    /**
     * Children are added in drawing order: the video, logo and watermark first, then the bars,
     * speed list, spinner and error tip on top. A tap on the view itself, outside any child that
     * takes clicks, toggles the control bars.
     */
    private void initViews(Context context) {
        setBackgroundColor(Color.BLACK);
        setKeepScreenOn(true);
        setOnClickListener(this);
        int padding = dp(10);

        // 视频画面
        mRenderContainer = new FrameLayout(context);
        addView(mRenderContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // 机构logo
        mLogo = new ImageView(context);
        mLogo.setVisibility(GONE);
        addView(mLogo, new LayoutParams(dp(80), dp(40)));

        // 跑马灯
        mMarquee = new TextView(context);
        mMarquee.setSingleLine(true);
        mMarquee.setVisibility(GONE);
        addView(mMarquee, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

        // 顶部：返回、标题
        mTopBar = new LinearLayout(context);
        mTopBar.setOrientation(LinearLayout.HORIZONTAL);
        mTopBar.setGravity(Gravity.CENTER_VERTICAL);
        mTopBar.setBackgroundColor(0x80000000);
        mTopBar.setPadding(padding, padding, padding, padding);
        ImageView back = new ImageView(context);
        back.setId(R.id.back);
        back.setImageResource(R.drawable.back_white);
        mTopBar.addView(back, new LinearLayout.LayoutParams(dp(30), dp(30)));
        mTitle = newText(context, 16);
        mTitle.setGravity(Gravity.CENTER_VERTICAL);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setPadding(padding, 0, 0, 0);
        mTopBar.addView(mTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        addView(mTopBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        // 底部：播放/暂停、当前时间、进度条、总时长、倍速
        mBottomBar = new LinearLayout(context);
        mBottomBar.setOrientation(LinearLayout.HORIZONTAL);
        mBottomBar.setGravity(Gravity.CENTER_VERTICAL);
        mBottomBar.setBackgroundColor(0x80000000);
        mBottomBar.setPadding(padding, padding, padding, padding);
        mPlayPause = new ImageView(context);
        mPlayPause.setImageResource(android.R.drawable.ic_media_play);
        mPlayPause.setOnClickListener(this);
        mBottomBar.addView(mPlayPause, new LinearLayout.LayoutParams(dp(32), dp(32)));
        mCurrentTime = newText(context, 12);
        mCurrentTime.setText(formatTime(0));
        mCurrentTime.setPadding(padding, 0, padding, 0);
        mBottomBar.addView(mCurrentTime);
        mSeekBar = new SeekBar(context);
        // The bar works in thousandths of the duration, so it does not depend on the video length.
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        mBottomBar.addView(mSeekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mTotalTime = newText(context, 12);
        mTotalTime.setText(formatTime(0));
        mTotalTime.setPadding(padding, 0, padding, 0);
        mBottomBar.addView(mTotalTime);
        mMultiSpeed = newText(context, 14);
        mMultiSpeed.setText(SPEEDARRAY[0]);
        mMultiSpeed.setPadding(padding, 0, padding, 0);
        mMultiSpeed.setOnClickListener(this);
        mBottomBar.addView(mMultiSpeed);
        mMultiSpeedChoosen = newText(context, 14);
        mMultiSpeedChoosen.setText(SPEEDARRAY[0]);
        mMultiSpeedChoosen.setTextColor(getResources().getColor(R.color.ijk_blue_4993fa));
        mMultiSpeedChoosen.setPadding(padding, 0, padding, 0);
        mMultiSpeedChoosen.setOnClickListener(this);
        mMultiSpeedChoosen.setVisibility(GONE);
        mBottomBar.addView(mMultiSpeedChoosen);
        addView(mBottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // 右侧倍速列表
        mSpeedListLayout = new LinearLayout(context);
        mSpeedListLayout.setOrientation(LinearLayout.VERTICAL);
        mSpeedListLayout.setGravity(Gravity.CENTER_VERTICAL);
        mSpeedListLayout.setBackgroundColor(0xB3000000);
        mSpeedListLayout.setVisibility(GONE);
        ListView speedList = new ListView(context);
        speedList.setDivider(null);
        mSpeedAdapter = new SpeedOptionAdapter(context, SPEEDARRAY, this);
        speedList.setAdapter(mSpeedAdapter);
        // The item click only records the index, redraws the rows and tells the listener. It does
        // not change the player speed or the button text; those come from setSpeed and
        // setSpeedOption.
        speedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCurrentSelectedPosition = position;
                mSpeedAdapter.notifyDataSetChanged();
                if (mOnSpeedSelectListener != null) {
                    mOnSpeedSelectListener.onSpeedSelect(position);
                }
            }
        });
        mSpeedListLayout.addView(speedList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(mSpeedListLayout, new LayoutParams(dp(120), LayoutParams.MATCH_PARENT, Gravity.RIGHT));

        // 加载中
        mLoading = new ProgressBar(context);
        mLoading.setVisibility(GONE);
        addView(mLoading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // 出错提示
        mErrorTip = newText(context, 14);
        mErrorTip.setText("视频播放出错");
        mErrorTip.setVisibility(GONE);
        addView(mErrorTip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    // ------------------------------------------------------------ 链式初始化

    /**
     * 新建播放器(已有的先释放)，回到未播放状态
     */
    public IJKPlayerView init() {
        // Any earlier player is released first, which also records its last position in
        // mLastPosition.
        releasePlayer();
        mMediaPlayer = new IjkMediaPlayer();
        // The option has to be set before setDataSource, so setUserAgent only takes effect when
        // called before init().
        if (!TextUtils.isEmpty(mUserAgent)) {
            mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", mUserAgent);
        }
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnInfoListener(mInfoListener);
        // When the surface already exists from an earlier init, the new player is attached at
        // once. Otherwise surfaceCreated attaches it later.
        if (mSurfaceHolder != null) {
            mMediaPlayer.setDisplay(mSurfaceHolder);
        }
        mState = STATE_IDLE;
        mStartWhenPrepared = false;
        mSeekWhenPrepared = 0;
        mErrorTip.setVisibility(GONE);
        mLoading.setVisibility(VISIBLE);
        mSpeedListLayout.setVisibility(GONE);
        mMultiSpeedChoosen.setVisibility(GONE);
        // Resets the speed controls to their closed state, and shows the speed button only when
        // isShowMultiSpeed was set before this call.
        mMultiSpeed.setVisibility(isShowMultiSpeed ? VISIBLE : GONE);
        updatePausePlay();
        return this;
    }

    /**
     * 横屏全屏播放
     */
    public IJKPlayerView alwaysFullScreen() {
        // Locks the window to either landscape direction and hides the status bar. It does nothing
        // without a host Activity.
        if (mActivity != null) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return this;
    }

    public IJKPlayerView setVideoPath(String path) {
        mVideoPath = path;
        return this;
    }

    public IJKPlayerView setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    /**
     * 创建显示画面的SurfaceView(只建一次)，画面可用时交给播放器
     */
    public IJKPlayerView setRender() {
        // Guarded so that repeated calls do not add a second SurfaceView. The callbacks keep
        // mSurfaceHolder matched with whichever player exists at the time.
        if (mSurfaceView == null) {
            mSurfaceView = new SurfaceView(getContext());
            mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    mSurfaceHolder = holder;
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setDisplay(holder);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // Detaching the display on destroy means the player is never left with a dead
                    // surface.
                    mSurfaceHolder = null;
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setDisplay(null);
                    }
                }
            });
            mRenderContainer.addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        return this;
    }

    /**
     * 跑马灯：在画面上从右到左反复滚动显示学员账号，每一遍换一个高度
     *
     * @param fontSize 字号(px)
     * @param color    颜色，如"#ffffff"；为空时用半透明白色
     */
    public IJKPlayerView initMarquee(boolean showMarquee, String text, int fontSize, String color) {
        // Stops any earlier scroll first, so repeated calls never leave two animations on the
        // text.
        mMarquee.clearAnimation();
        if (!showMarquee || TextUtils.isEmpty(text)) {
            mMarquee.setVisibility(GONE);
            return this;
        }
        mMarquee.setText(text);
        mMarquee.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        if (TextUtils.isEmpty(color)) {
            mMarquee.setTextColor(0x99ffffff);
        } else {
            // Accepts the colour with or without the leading '#'. For example, "ffffff" becomes
            // "#ffffff". A string Color.parseColor cannot read makes it throw.
            mMarquee.setTextColor(Color.parseColor(color.startsWith("#") ? color : "#" + color));
        }
        mMarquee.setVisibility(VISIBLE);
        // Posted rather than started inline because startMarquee reads getWidth() of both this
        // view and the text. Those widths are only meaningful after layout.
        post(new Runnable() {
            @Override
            public void run() {
                startMarquee();
            }
        });
        return this;
    }

    private void startMarquee() {
        // Each pass moves the text from just beyond the right edge until it is fully off the left
        // edge. The pass lasts 10 seconds at constant speed and repeats until cleared.
        TranslateAnimation animation = new TranslateAnimation(getWidth(), -mMarquee.getWidth(), 0, 0);
        animation.setDuration(MARQUEE_DURATION);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                moveMarqueeToRandomHeight();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                moveMarqueeToRandomHeight();
            }
        });
        mMarquee.startAnimation(animation);
    }

    /**
     * The new offset is between 0 and the free height, excluding the free height itself. For
     * example, a 720 px view and a 40 px text give nextInt(680). A text as tall as the view gets
     * 0, which avoids nextInt on a non-positive bound.
     */
    private void moveMarqueeToRandomHeight() {
        int range = getHeight() - mMarquee.getHeight();
        mMarquee.setTranslationY(range > 0 ? mRandom.nextInt(range) : 0);
    }

    /**
     * 机构logo
     *
     * @param location 1左上 2右上 3左下 4右下
     */
    public IJKPlayerView initLogo(boolean showOrgLogo, int location, String logoUrl) {
        if (!showOrgLogo || TextUtils.isEmpty(logoUrl)) {
            mLogo.setVisibility(GONE);
            return this;
        }
        // Any location other than 2, 3 or 4, including 1, falls through to the top-left corner.
        LayoutParams params = (LayoutParams) mLogo.getLayoutParams();
        switch (location) {
            case 2:
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case 3:
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 4:
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case 1:
            default:
                params.gravity = Gravity.TOP | Gravity.LEFT;
                break;
        }
        int margin = dp(10);
        params.setMargins(margin, margin, margin, margin);
        mLogo.setLayoutParams(params);
        mLogo.setVisibility(VISIBLE);
        // Glide loads the image asynchronously into the view. The view's size stays fixed at 80×40
        // dp.
        Glide.with(getContext()).load(logoUrl).into(mLogo);
        return this;
    }

    // ------------------------------------------------------------ 播放控制

    private boolean isInPlaybackState() {
        // These are the states in which the player can report a position and duration and accept a
        // seek.
        return mMediaPlayer != null && (mState == STATE_PREPARED || mState == STATE_PLAYING
                || mState == STATE_PAUSED || mState == STATE_COMPLETED);
    }

    private void openVideo() {
        try {
            // Any exception from the data source or from prepareAsync is turned into an
            // unknown-error report, so the page sees the same error path as a playback failure.
            mMediaPlayer.setDataSource(mVideoPath);
            mMediaPlayer.prepareAsync();
            mState = STATE_PREPARING;
            mLoading.setVisibility(VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            handleError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * 未准备时先准备，准备好后开始；暂停或播完时继续播放
     */
    public IJKPlayerView start() {
        // Does nothing before init() or after stop(), because the player is null then.
        if (mMediaPlayer == null) {
            return this;
        }
        // STATE_ERROR matches no case, so start() does nothing after an error.
        switch (mState) {
            case STATE_IDLE:
                mStartWhenPrepared = true;
                openVideo();
                break;
            case STATE_PREPARING:
                mStartWhenPrepared = true;
                break;
            case STATE_PREPARED:
            case STATE_PAUSED:
            case STATE_COMPLETED:
                // A start straight from PREPARED is the first start. The page has just had 333, so
                // 334 is sent only for a restart from PAUSED or COMPLETED.
                boolean resume = mState != STATE_PREPARED;
                mMediaPlayer.start();
                mState = STATE_PLAYING;
                updatePausePlay();
                // Removing the pending tick first keeps only one once-a-second chain running when
                // start() is called repeatedly.
                mHandler.removeMessages(MSG_PROGRESS);
                mHandler.sendEmptyMessage(MSG_PROGRESS);
                if (resume) {
                    notifyInfo(mMediaPlayer, INFO_PLAYING, 0);
                }
                // The hide timer is only armed when the bars are showing. Hidden bars stay hidden.
                if (mIsShowControl) {
                    delayHideControl();
                }
                break;
        }
        return this;
    }

    public void pause() {
        // In any state other than PLAYING or PREPARING, nothing happens and no 335 is sent.
        if (mState == STATE_PLAYING) {
            mMediaPlayer.pause();
            mState = STATE_PAUSED;
            updatePausePlay();
            notifyInfo(mMediaPlayer, INFO_PAUSED, 0);
        } else if (mState == STATE_PREPARING) {
            // Cancels the start that was waiting for preparation, so the video stays paused once
            // onPrepared fires.
            mStartWhenPrepared = false;
        }
    }

    /**
     * 停止播放并释放播放器，再次播放需重新init
     */
    public void stop() {
        releasePlayer();
    }

    private void releasePlayer() {
        mHandler.removeMessages(MSG_PROGRESS);
        if (mMediaPlayer != null) {
            // The position has to be read before release, because getCurpos needs the live player.
            mLastPosition = getCurpos();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mState = STATE_IDLE;
    }

    /**
     * 跳到指定位置(毫秒)，未准备好时准备完成后再跳
     */
    public void seekTo(int msec) {
        // The bar's position is saved in mLastPosition at once, so getCurpos reports the target
        // even before the player finishes seeking.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
        mLastPosition = msec;
    }

    /**
     * 当前播放位置(毫秒)；播放器不可用时是最后记下的位置
     */
    public int getCurpos() {
        // The player's position is only asked for in a state where it is valid; otherwise the
        // saved value is returned.
        if (isInPlaybackState()) {
            return (int) mMediaPlayer.getCurrentPosition();
        }
        return mLastPosition;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    /**
     * Takes effect now if a player exists. A speed other than 1.0 is also applied again once the
     * next preparation finishes.
     */
    public void setSpeed(float speed) {
        mPlaySpeed = speed;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSpeed(speed);
        }
    }

    public float getPlaySpeed() {
        return mPlaySpeed;
    }

    /**
     * 倍速按钮上显示的文字
     */
    public void setSpeedOption(String speedOption) {
        // Both labels are kept identical, because they swap places when the speed list opens and
        // closes.
        mMultiSpeed.setText(speedOption);
        mMultiSpeedChoosen.setText(speedOption);
    }

    /**
     * 当前选中的倍速在SPEEDARRAY中的下标
     */
    public int getCurrentSelectedPosition() {
        return mCurrentSelectedPosition;
    }

    public LinearLayout getSpeed_list_layout() {
        return mSpeedListLayout;
    }

    public TextView getMulti_speed_choosen() {
        return mMultiSpeedChoosen;
    }

    public TextView getMultiSpeed() {
        return mMultiSpeed;
    }

    /**
     * 标记离开页面后回来要继续播放，下一次onResume时生效
     */
    public void isJump() {
        // The flag is consumed by the next onResume, which then calls start() whatever the player
        // did meanwhile.
        mIsJump = true;
    }

    public void onResume() {
        // Both flags are cleared before start(), so a second onResume does not start again.
        if (mIsJump || mWasPlaying) {
            mIsJump = false;
            mWasPlaying = false;
            start();
        }
    }

    public void onPause() {
        // 准备中且已要求播放的视频也算在播放，回到页面时再开始
        if (mState == STATE_PLAYING || mStartWhenPrepared) {
            // Has to be set before pause(), because pause() clears mStartWhenPrepared.
            mWasPlaying = true;
            pause();
        }
    }

    public void onDestroy() {
        // Clears every pending progress and hide message, stops the watermark animation, then
        // releases the player.
        mHandler.removeCallbacksAndMessages(null);
        mMarquee.clearAnimation();
        releasePlayer();
    }

    /**
     * 音量键调节媒体音量
     *
     * @return 是音量键并已处理
     */
    public boolean handleVolumeKey(int keyCode) {
        // Raises or lowers the music stream one step and shows the system volume panel. Any other
        // key returns false, so the caller can handle it.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        return false;
    }

    public void setOnInfoListener(OnInfoListener onInfoListener) {
        mOnInfoListener = onInfoListener;
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    public void setOnSpeedSelectListener(OnSpeedSelectListener onSpeedSelectListener) {
        mOnSpeedSelectListener = onSpeedSelectListener;
    }

    // ------------------------------------------------------------ 播放器回调

    private void notifyInfo(IMediaPlayer mp, int what, int extra) {
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(mp, what, extra);
        }
    }

    /**
     * The state becomes STATE_ERROR first, and the progress tick is removed. This stops the tick
     * chain and makes start() a no-op until init().
     */
    private void handleError(IMediaPlayer mp, int what, int extra) {
        mState = STATE_ERROR;
        mHandler.removeMessages(MSG_PROGRESS);
        mLoading.setVisibility(GONE);
        updatePausePlay();
        // Without a listener, or when the listener returns false, the built-in error tip is shown.
        boolean handled = mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
        if (!handled) {
            mErrorTip.setVisibility(VISIBLE);
        }
    }

    /**
     * Applies the saved speed and seek, then shows the first progress and sends 333. It then
     * starts play if that was asked for, and only after that shows the bars. This order means the
     * auto-hide timer is armed against the PLAYING state.
     */
    private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            mState = STATE_PREPARED;
            mLoading.setVisibility(GONE);
            if (mPlaySpeed != 1.0f) {
                mMediaPlayer.setSpeed(mPlaySpeed);
            }
            // For example, seekTo(90000) during preparation makes play begin at 1:30, and the
            // pending value is then reset to 0.
            if (mSeekWhenPrepared > 0) {
                mMediaPlayer.seekTo(mSeekWhenPrepared);
                mSeekWhenPrepared = 0;
            }
            updateProgress();
            notifyInfo(mp, INFO_PREPARED, 0);
            if (mStartWhenPrepared) {
                mStartWhenPrepared = false;
                start();
            }
            showControl(true);
        }
    };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Stopping the tick leaves the bar at its final position. Setting COMPLETED lets the
            // next start() replay and send 334.
            mState = STATE_COMPLETED;
            mHandler.removeMessages(MSG_PROGRESS);
            updatePausePlay();
            showControl(true);
            notifyInfo(mp, INFO_COMPLETED, 0);
        }
    };

    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // Returning true tells the player the error was handled.
            handleError(mp, what, extra);
            return true;
        }
    };

    private final IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Buffering is reported to the page as a pause (335) with the player's extra value.
            // The spinner follows buffering start and end.
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                // 缓冲时不算学习时间
                mLoading.setVisibility(VISIBLE);
                notifyInfo(mp, INFO_PAUSED, extra);
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                mLoading.setVisibility(GONE);
                // 暂停中缓冲结束(如暂停时拖动进度)不算恢复播放
                if (mState == STATE_PLAYING) {
                    notifyInfo(mp, INFO_PLAYING, extra);
                }
            } else {
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    mLoading.setVisibility(GONE);
                }
                // Every other player info code is passed on unchanged. Video rendering start also
                // hides the spinner.
                notifyInfo(mp, what, extra);
            }
            return true;
        }
    };

    // ------------------------------------------------------------ 控制栏

    @Override
    public void onClick(View v) {
        // A tap on the play button resets the hide timer. Opening the speed list cancels it, so
        // the bars stay up while a speed is chosen.
        if (v == this) {
            showControl(!mIsShowControl);
        } else if (v == mPlayPause) {
            if (mState == STATE_PLAYING) {
                pause();
            } else {
                start();
            }
            delayHideControl();
        } else if (v == mMultiSpeed) {
            mSpeedAdapter.notifyDataSetChanged();
            mSpeedListLayout.setVisibility(VISIBLE);
            mMultiSpeedChoosen.setVisibility(VISIBLE);
            mMultiSpeed.setVisibility(GONE);
            mHandler.removeMessages(MSG_HIDE_CONTROL);
        } else if (v == mMultiSpeedChoosen) {
            hideSpeedList();
            delayHideControl();
        }
    }

    /**
     * Restores the closed layout: the list and the highlighted label are hidden, and the plain
     * speed button is shown only if isShowMultiSpeed.
     */
    private void hideSpeedList() {
        mSpeedListLayout.setVisibility(GONE);
        mMultiSpeedChoosen.setVisibility(GONE);
        mMultiSpeed.setVisibility(isShowMultiSpeed ? VISIBLE : GONE);
    }

    private void showControl(boolean show) {
        // Any pending hide is cancelled first. Showing rearms the timer, and hiding also closes
        // the speed list.
        mIsShowControl = show;
        mTopBar.setVisibility(show ? VISIBLE : GONE);
        mBottomBar.setVisibility(show ? VISIBLE : GONE);
        mHandler.removeMessages(MSG_HIDE_CONTROL);
        if (show) {
            delayHideControl();
        } else {
            hideSpeedList();
        }
    }

    /**
     * 播放中时控制栏显示一会儿后自动隐藏
     */
    private void delayHideControl() {
        // When paused, completed or preparing, the bars stay until tapped, because no hide message
        // is queued outside PLAYING.
        mHandler.removeMessages(MSG_HIDE_CONTROL);
        if (mState == STATE_PLAYING) {
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL, CONTROL_SHOW_TIME);
        }
    }

    private void updatePausePlay() {
        mPlayPause.setImageResource(mState == STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void updateProgress() {
        // Does nothing outside a playback state or while dragging. Each tick also stores the
        // position in mLastPosition.
        if (!isInPlaybackState() || mIsDragging) {
            return;
        }
        long position = mMediaPlayer.getCurrentPosition();
        long duration = mMediaPlayer.getDuration();
        mLastPosition = (int) position;
        if (duration > 0) {
            // For example, 30000 ms into a 120000 ms video gives 1000 × 30000 / 120000 = 250. A
            // duration of 0 or less, as with some live sources, leaves the bar alone.
            mSeekBar.setProgress((int) (1000L * position / duration));
        }
        mCurrentTime.setText(formatTime(position));
        mTotalTime.setText(formatTime(duration));
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && isInPlaybackState()) {
                // Only the time label follows the drag. For example, progress 250 of a 120000 ms
                // video shows 30000 ms as "00:30". The actual seek happens on release.
                mCurrentTime.setText(formatTime(mMediaPlayer.getDuration() * progress / 1000));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsDragging = true;
            mHandler.removeMessages(MSG_HIDE_CONTROL);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mIsDragging = false;
            if (isInPlaybackState()) {
                // Converts thousandths back to milliseconds and goes through seekTo, so
                // mLastPosition is updated too.
                seekTo((int) (mMediaPlayer.getDuration() * seekBar.getProgress() / 1000));
            }
            delayHideControl();
        }
    };

    /**
     * For example, 3725000 ms is 3725 s: hours 1, minutes 62 % 60 = 2, seconds 5, giving
     * "1:02:05". 65000 ms has no hours and gives "01:05".
     */
    private static String formatTime(long millis) {
        long totalSeconds = millis / 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60 % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
