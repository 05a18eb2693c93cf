/*
 * Gives sound or vibration feedback for incoming messages. playMusic and playOfflineMsgMusic look
 * a conversation up through IMDAO and act only when its setDisturb field is 0. They then vibrate
 * for 300 ms if the ringer is silent, or otherwise play the default notification sound through
 * soundRing. Each soundRing call creates its own MediaPlayer and releases it when playback
 * completes, when the notification volume is zero, or on an IOException.
 */
package com.im.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.veldelin.simpleness.app.AppContext;
import com.im.bean.GroupItem;
import com.im.db.IMDAO;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 震动工具类
 *
 */
public class VibratorUtil {


	public static void vibrate(Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	/**
	 * @param context
	 * @param pattern 震动的模式 数组 奇数为等待时间 偶数为震动时间
	 * @param isRepeat 是否重复
	 */
	public static void vibrate(Context context, long[] pattern, boolean isRepeat) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Repeat index 1 makes the vibrator loop from the pattern's second entry; -1 plays the
		// pattern once.
		vib.vibrate(pattern, isRepeat ? 1 : -1);
	}

	public static void soundRing(Context context){
		// Uses the user's default notification sound, played on the notification stream.
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		final MediaPlayer mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(context, alert);
			final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			// At notification volume 0 nothing plays and the player is released at once.
			if (streamVolume != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				// The player is released when playback ends, so each call frees its own player
				// without the caller keeping it.
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mMediaPlayer.release();
					}
				});
			} else {
				mMediaPlayer.release();
			}
		} catch (IOException e) {
			e.printStackTrace();
			mMediaPlayer.release();
		}
	}

	/**
	 * 会话未设置免打扰时，播放震动/铃声
	 * @param mAppContext
	 * @param imdao
	 * @param gId
	 * */
	public static void playMusic(AppContext mAppContext, IMDAO imdao, String gId) {
		// This fixed id is skipped, so it never triggers an alert.
		if (!"9223372036854775807".equals(gId)) {

			GroupItem groupItem = imdao.queryRecentlyItem(gId);
			if (null != groupItem) {

				int setDisturb = groupItem.setDisturb;

				if (0 == setDisturb) {
					// 全局免打扰状态获取
					AudioManager am = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
					boolean silent = false;
					// Only RINGER_MODE_SILENT counts as silent; vibrate and normal modes both go
					// to soundRing, which still checks the notification volume.
					if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
						silent = true;
					}
					// 静音模式下震动，否则响铃
					boolean vibrate = silent;
					if (vibrate) {
						VibratorUtil.vibrate(mAppContext, 300);
					} else {
						VibratorUtil.soundRing(mAppContext);
					}
				}
			}

		}
	}
	/**
	 * 离线消息接收完成后，对第一个未设置免打扰的会话播放一次震动/铃声
	 * @param mAppContext
	 * @param imdao
	 * @param sendIdList
	 * */
	public static void playOfflineMsgMusic(AppContext mAppContext, IMDAO imdao, ArrayList<Integer> sendIdList) {
		// Ids are scanned in list order and at most one alert is given, for the first conversation
		// found with setDisturb 0; an empty list does nothing.
		for(int i=0; i<sendIdList.size(); i++){
			// 跳过该特殊会话 id
			if (!"9223372036854775807".equals(""+String.valueOf(sendIdList.get(i)))) {
				// Integer ids are turned into strings because queryRecentlyItem takes a string id.
				GroupItem groupItem = imdao.queryRecentlyItem(""+String.valueOf(sendIdList.get(i)));
				if (null != groupItem) {

					int setDisturb = groupItem.setDisturb;

					if (0 == setDisturb) {
						// 全局免打扰状态获取
						AudioManager am = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
						boolean silent = false;
						if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
							silent = true;
						}
						// 静音模式下震动，否则响铃
						boolean vibrate = silent;
						if (vibrate) {
							VibratorUtil.vibrate(mAppContext, 300);
							// Stops after the first alert, so a batch of offline messages gives
							// one sound or one vibration.
							break;
						} else {
							VibratorUtil.soundRing(mAppContext);
							break;
						}
					}
				}

			}
		}

	}

}
