/*
 * Stand-in for ijkplayer's IjkMediaPlayer (the native video renderer is not rebuilt, so nothing is decoded or
 * drawn). It plays its source by a clock: prepareAsync() reports prepared with a duration taken from the file
 * when it is a readable local video, otherwise a fixed value derived from the source; while started the
 * position advances at the set speed, and at the end it reports completion. Every listener is called on the
 * main looper. A missing local file reports an I/O error.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;

    public static final IjkLibLoader sLocalLibLoader = new IjkLibLoader() {
        @Override
        public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
            System.loadLibrary(libName);
        }
    };

    private static volatile boolean mIsLibLoaded;

    /** The stand-in decodes nothing, so there are no native libraries to load. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
        mIsLibLoaded = true;
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mOptions = new HashMap<String, String>();
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private SurfaceHolder mSurfaceHolder;
    private String mDataSource;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mRenderingStarted;
    private long mDuration;
    /** Position at mStartTime (or the position while paused). */
    private long mBasePosition;
    private long mStartTime;
    private float mSpeed = 1.0f;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            mBasePosition = mDuration;
            mPlaying = false;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public IjkMediaPlayer() {
    }

    /**
     * Options are only recorded and none of them changes how this player behaves, whereas
     * ijkplayer passes them on to its native player.
     */
    public void setOption(int category, String name, String value) {
        mOptions.put(category + ":" + name, value);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mSurfaceHolder = holder;
    }

    @Override
    public void setDataSource(String path) {
        mDataSource = path;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (mDataSource == null) {
            throw new IllegalStateException("no data source");
        }
        final String source = mDataSource;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!source.equals(mDataSource)) {
                    return;
                }
                // Only local paths are checked. Any other source, such as a network URL, is
                // reported as prepared and never fails, unlike ijkplayer, which opens the stream
                // and reports an error when it cannot.
                File file = localFile(source);
                if (file != null && !file.exists()) {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_IO, 0);
                    }
                    return;
                }
                mDuration = probeDuration(file, source);
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    private static File localFile(String source) {
        if (source.startsWith("/")) {
            return new File(source);
        }
        if (source.startsWith("file:")) {
            return new File(Uri.parse(source).getPath());
        }
        return null;
    }

    /** The file's own duration when it can be read; otherwise 1 to 60 minutes, fixed for the source. */
    private static long probeDuration(File file, String source) {
        if (file != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getPath());
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (value != null && Long.parseLong(value) > 0) {
                    return Long.parseLong(value);
                }
            } catch (Exception e) {
                // not a readable video: fall back to the fixed value
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // nothing to free
                }
            }
        }
        return (1 + (source.hashCode() & 0x7fffffff) % 60) * 60000L;
    }

    @Override
    public void start() throws IllegalStateException {
        if (!mPrepared || mPlaying) {
            return;
        }
        if (mBasePosition >= mDuration) {
            mBasePosition = 0;
        }
        mStartTime = SystemClock.uptimeMillis();
        mPlaying = true;
        scheduleCompletion();
        // Rendering start is the only info event this player sends. MEDIA_INFO_BUFFERING_START and
        // MEDIA_INFO_BUFFERING_END never come, because nothing is buffered.
        if (!mRenderingStarted) {
            mRenderingStarted = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        if (!mPlaying) {
            return;
        }
        mBasePosition = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mCompletion);
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        if (!mPrepared) {
            return;
        }
        mBasePosition = Math.max(0, Math.min(msec, mDuration));
        mStartTime = SystemClock.uptimeMillis();
        if (mPlaying) {
            scheduleCompletion();
        }
    }

    public void setSpeed(float speed) {
        if (speed <= 0) {
            return;
        }
        if (mPlaying) {
            mBasePosition = getCurrentPosition();
            mStartTime = SystemClock.uptimeMillis();
        }
        mSpeed = speed;
        if (mPlaying) {
            scheduleCompletion();
        }
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompletion);
        mHandler.postDelayed(mCompletion, (long) ((mDuration - mBasePosition) / mSpeed));
    }

    @Override
    public long getCurrentPosition() {
        if (!mPlaying) {
            return mBasePosition;
        }
        long position = mBasePosition + (long) ((SystemClock.uptimeMillis() - mStartTime) * mSpeed);
        return Math.min(position, mDuration);
    }

    @Override
    public long getDuration() {
        return mPrepared ? mDuration : 0;
    }

    @Override
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mPlaying = false;
        mPrepared = false;
        mDataSource = null;
        mSurfaceHolder = null;
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }
}
