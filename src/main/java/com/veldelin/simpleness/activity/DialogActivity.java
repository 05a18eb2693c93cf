/*
 * Builds and shows a two-button confirmation dialog on the caller's context. It is kept in
 * dialogUtils, so a second showDialog call while it is visible does nothing and clearDialog can
 * close it later. Confirming dismisses it and starts DownloadService with forcedDown set to true;
 * declining only dismisses it.
 */
package com.veldelin.simpleness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.DialogUtils;

/**
 * 移动网络下有待下载的课件时的提示框：继续下载(消耗流量)或暂不下载。
 * 由AppContext直接new出来使用，对话框建在调用方传入的Context上。
 */
public class DialogActivity extends Activity {

	private DialogUtils dialogUtils;

	/**
	 * @param context 显示对话框的页面
	 * @param orgId   当前网校id
	 */
	public void showDialog(final Context context, int orgId) {
		// 已经在显示就不再弹一个
		if (dialogUtils != null && dialogUtils.isShowing()) {
			return;
		}
		// A new dialog is built on every call that passes the showing check, bound to the context
		// passed in.
		dialogUtils = new DialogUtils(context, R.style.dialog_user);
		dialogUtils.setDialog_text("当前为移动网络，继续下载将消耗手机流量，可能产生超额费用");
		dialogUtils.setDialog_ok("继续下载");
		dialogUtils.setDialog_cancel("暂不下载");
		dialogUtils.setCanceledOnTouchOutside(false);
		dialogUtils.setOnOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				// 用户确认后本次在移动网络下强制下载
				Intent intent = new Intent(context, DownloadService.class);
				intent.putExtra("forcedDown", true);
				context.startService(intent);
			}
		});
		dialogUtils.setOnCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 不下载：课件留在下载列表中，等到无线网络或用户在下载列表中手动继续
				dialogUtils.dismiss();
			}
		});
		try {
			dialogUtils.show();
		} catch (Exception e) {
			// 传入的不是可以显示窗口的页面(如服务)时不提示
			e.printStackTrace();
		}
	}

	/**
	 * 关闭提示框
	 */
	public void clearDialog() {
		if (dialogUtils != null && dialogUtils.isShowing()) {
			dialogUtils.dismiss();
		}
		// Dropped even when not showing, so the next showDialog builds a new dialog on whatever
		// context it is given.
		dialogUtils = null;
	}
}
