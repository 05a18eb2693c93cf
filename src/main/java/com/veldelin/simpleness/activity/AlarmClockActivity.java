/*
 * Shows a reminder dialog in one of two modes, chosen by the isFromPush extra. Without that extra,
 * confirming schedules an RTC_WAKEUP alarm whose PendingIntent reopens this same activity with
 * isFromPush set. That second launch rings, vibrates and offers the reminder list in WebActivity.
 * Either button finishes the dialog, and onDestroy then stops the sound and vibration.
 */
package com.veldelin.simpleness.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.im.utils.SpUtils;

/**
 * 课程闹钟提醒(对话框样式)。
 * 从网校页面进入(postId、title、time)时设置提醒：到时间由系统闹钟再打开本页面；
 * 到时间或收到推送(isFromPush)时响铃、振动，可查看提醒列表。
 */
public class AlarmClockActivity extends BaseActivity implements View.OnClickListener {

	private String postId;
	private String title;
	private String time;
	private boolean isFromPush;
	private Ringtone ringtone;
	private Vibrator vibrator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the ringing instance appear over the lock screen and wake the display.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setBaseContentView(R.layout.activity_alarm_clock, false, false);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			postId = bundle.getString("postId");
			title = bundle.getString("title");
			time = bundle.getString("time");
			isFromPush = bundle.getBoolean("isFromPush", false);
		}
		TextView txt_alarm_title = (TextView) findViewById(R.id.txt_alarm_title);
		TextView txt_alarm_time = (TextView) findViewById(R.id.txt_alarm_time);
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		txt_alarm_title.setText(title);
		txt_alarm_time.setText(time);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		if (isFromPush) {
			btn_ok.setText("查看");
			btn_cancel.setText("关闭");
			ring();
		} else {
			btn_ok.setText("设置提醒");
			btn_cancel.setText("取消");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ok:
				if (isFromPush) {
					// 查看网校的提醒列表
					Intent intent = new Intent(this, WebActivity.class);
					intent.putExtra("pageType", 0);
					// The list URL uses the netschoolId cached in SpUtils, or an empty id when
					// none is stored.
					intent.putExtra("webUrl", UrlHelper.alarmclocklist(SpUtils.getInstance(this).get("netschoolId", "")));
					startActivity(intent);
				} else {
					setAlarm();
				}
				// Runs even when setAlarm rejects the time, so the dialog always closes.
				finish();
				break;
			case R.id.btn_cancel:
				finish();
				break;
		}
	}

	/**
	 * 按提醒时间设置系统闹钟，到时间打开本页面响铃
	 */
	private void setAlarm() {
		long triggerTime = StringUtils.getDateLong(time);
		// A time at or before now sets no alarm.
		if (triggerTime <= System.currentTimeMillis()) {
			ToastUtils.makeText(this, "提醒时间已过", Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = new Intent(this, AlarmClockActivity.class);
		intent.putExtra("postId", postId);
		intent.putExtra("title", title);
		intent.putExtra("time", time);
		// Marks the alarm launch so that it rings instead of offering to set another reminder.
		intent.putExtra("isFromPush", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// There is one PendingIntent per postId: setting the same post again replaces its alarm
		// and, through FLAG_UPDATE_CURRENT, its extras. A null postId uses code 0.
		int requestCode = postId == null ? 0 : postId.hashCode();
		PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
		ToastUtils.makeText(this, "已设置提醒", Toast.LENGTH_SHORT);
	}

	/**
	 * 响铃并振动
	 */
	private void ring() {
		try {
			// A failure to get or play the ringtone is only logged, so vibration still starts.
			ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
			if (ringtone != null) {
				ringtone.play();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// Waits 500 ms, vibrates 1000 ms, pauses 500 ms, then vibrates 1000 ms; repeat index
			// -1 plays the pattern once.
			vibrator.vibrate(new long[]{500, 1000, 500, 1000}, -1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops sound and vibration however the dialog goes away.
		if (ringtone != null && ringtone.isPlaying()) {
			ringtone.stop();
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
	}
}
