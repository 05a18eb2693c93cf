/*
 * Keeps per-account boolean "red point" flags in SpUtils storage and shows a two-step dialog after
 * a course or test paper is bought. Flags for the current school use keys of accountId + stored
 * "netschoolId" + type, while flags for another organization use accountId + organization id +
 * type. setDialog type 1 offers to go to the organization now. Cancel or back on it rebuilds the
 * dialog as type 2, whose confirm or back sets the "home" and "changeorg" flags and broadcasts a
 * school-change action. Both routes end in saveRedPoint(boolean, ...), which also writes the
 * per-organization flags.
 */
package com.veldelin.simpleness.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.MyOnlineSchoolActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.PaperInfo;
import com.im.utils.SpUtils;

public class RedPointUtils {
	/**
	 * Static and set only on the first getInstance call, so a context passed on any later call is
	 * ignored.
	 */
	private static AppContext appContext;
	private static RedPointUtils instance = null;
	private DialogUtils dialogUtils;
	public static RedPointUtils getInstance(AppContext context) {
		if (instance == null) {
			instance = new RedPointUtils();
			appContext = context;
		}
		return instance;
	}
	
	/**
	 * Prefix for current-school keys, for example accountId "42" and netschoolId "7" give "427".
	 * With no userInfo it is "", so the key is just the type.
	 */
	private String getSpHeader(){
		return (appContext.userInfo != null) ? appContext.userInfo.accountId + SpUtils.getInstance(appContext).get("netschoolId", "") : "";
	}
	
	public  void saveRedPoint(String type){
		SpUtils.getInstance(appContext).put(getSpHeader()+type, true);
		
	}
	public void clearRedPoint(String type){
		SpUtils.getInstance(appContext).put(getSpHeader()+type, false);
	}
	public boolean isShowRedPoint(String type){
		return SpUtils.getInstance(appContext).get(getSpHeader()+type, false);
	}


	/**
	 * Same shape as getSpHeader with no separator, so a flag saved for organization 7 lands on the
	 * same key that the current-school flag uses when netschoolId is "7".
	 */
	private String getOhterOrgSpHeader(String org){
		return appContext.userInfo.accountId + org;
	}
	private void saveOhterOrgRedPoint(String type,long org){

		SpUtils.getInstance(appContext).put(getOhterOrgSpHeader(org+"")+type, true);
	}
	/**
	 * Only types 1 and 2 set any texts, and the listeners below capture type, so each button and
	 * the back key act according to the dialog that was built. The dialogUtils field is replaced
	 * on every call.
	 */
	public void setDialog(final Activity activity, final int type,
						  final CourseInfo courseInfo, final PaperInfo paperInfo){
		String title = "";
		String orgname = "";
		dialogUtils = new DialogUtils(activity, R.style.dialog_user);
		switch (type){
			case 1:
				// Course details win when both are given; when courseInfo is null, paperInfo must
				// not be null.
				if(courseInfo != null){
					title = courseInfo.getCourseTitle();
					orgname = courseInfo.getOwner();
				}else{
					title = paperInfo.getName();
					orgname = paperInfo.getOrgName();
				}
				dialogUtils.setDialog_title("购买成功");
				dialogUtils.setDialog_text("您已成功购买:"
						+ title + "。请前往网校机构:" + orgname + "查看。");
				dialogUtils.setDialog_ok("立即前往");
				dialogUtils.setDialog_cancel("稍后");
				break;
			case 2:
				if(courseInfo != null){
					orgname = courseInfo.getOwner();
				}else{
					orgname = paperInfo.getOrgName();
				}
				dialogUtils.setDialog_title("");
				dialogUtils.setDialog_text("您稍后可点击首页左上角的切换按钮,切换至网校机构:" +
						 orgname + ",然后前往\"我的\"查看。");
				dialogUtils.setDialog_ok("确定");
				dialogUtils.hideCancel();
				break;
		}
		dialogUtils.setCanceledOnTouchOutside(false);
		dialogUtils.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning false leaves the key event unconsumed. Only ACTION_DOWN of BACK is
				// handled, so one press acts once.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)) {
					switch (type) {
						case 1:
							dialogUtils.dismiss();
							// Back on the purchase dialog behaves like cancel: it dismisses it and
							// opens the type 2 hint dialog.
							setDialog(activity, 2, courseInfo, paperInfo);
							break;
						case 2:
							saveRedPoint(false, courseInfo, paperInfo);
							// Raises orgNumbers to at least 2 and records "isMultipeNetchool", so
							// the account is treated as having several schools once this purchase
							// is counted.
							if (appContext.userInfo.orgNumbers <= 1) {
								appContext.userInfo.orgNumbers ++;
								SpUtils.getInstance(appContext).put("isMultipeNetchool", true);
							}
							appContext.sendBroadcast(new Intent().setAction("com.veldelin.netSchool.changenetschool"));
							dialogUtils.dismiss();
							break;
						default:
							break;
					}
				}
				return false;
			}
		});
		dialogUtils.setOnOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long orgid = 0;
				switch (type){
					case 1:
						// Without network only a toast is shown and the dialog stays open. With
						// network, the organization id is sent as the "autochoosenetschool" extra.
						if(UIUtils.isNetworkAvailable()){
							if (courseInfo != null){
								orgid = courseInfo.getOrganizationId();
							}else{
								orgid = paperInfo.getOrgId();
							}
							DialogUtils.loading(activity);
							// All tracked activities are cleared before MyOnlineSchoolActivity is
							// started. The flags are saved with isSoon true because the user
							// switches right away.
							ExitAppUtils.getInstance().clearAllActivity();
							saveRedPoint(true, courseInfo, paperInfo);
							Intent intent = new Intent(activity , MyOnlineSchoolActivity.class);
							intent.putExtra("autochoosenetschool", orgid);
							activity.startActivity(intent);
						}else{
							ToastUtils.makeText(appContext,
									"网络异常，请检查网络设置", Toast.LENGTH_LONG);
						}
						break;
					case 2:
						saveRedPoint(false, courseInfo, paperInfo);
						Intent intent = new Intent();
						if (appContext.userInfo.orgNumbers <= 1) {
							appContext.userInfo.orgNumbers ++;
							SpUtils.getInstance(appContext).put("isMultipeNetchool", true);
						}
						intent.setAction("com.veldelin.netSchool.changenetschool");
						appContext.sendBroadcast(intent);
						dialogUtils.dismiss();
					default:
						break;
				}
			}
		});
		dialogUtils.setOnCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (type) {
					case 1:
						dialogUtils.dismiss();
						setDialog(activity, 2, courseInfo, paperInfo);
					default:
						break;
				}
			}
		});
		dialogUtils.show();
		
	}
	/**
	 * isSoon false (user switches later) sets "home" and "changeorg". isSoon true clears both, but
	 * only if "changeorg" was set. Either way the target organization's own flags are then
	 * written.
	 */
	private void saveRedPoint(boolean isSoon, CourseInfo courseInfo,PaperInfo paperInfo){
		if (!isSoon) {
			getInstance(appContext).saveRedPoint("home");
			getInstance(appContext).saveRedPoint("changeorg");
		}else {
			if (getInstance(appContext).isShowRedPoint("changeorg")) {
				getInstance(appContext).clearRedPoint("home");
				getInstance(appContext).clearRedPoint("changeorg");
			}
		}
		saveOtherOrgRedPoint(courseInfo, paperInfo);
	}

	/**
	 * A test paper marks "mytab" and "purchasetestpaper". A course marks "mytab" plus "live" for
	 * live courses, "purchasecourse" for type "normal" or "course", and "myclass" for any other
	 * type. One of the two arguments must be non-null.
	 */
	public void saveOtherOrgRedPoint(CourseInfo courseInfo,PaperInfo paperInfo){
		if (paperInfo != null) {
			getInstance(appContext).saveOhterOrgRedPoint("mytab", paperInfo.getOrgId());
			getInstance(appContext).saveOhterOrgRedPoint("purchasetestpaper", paperInfo.getOrgId());
		}else {
			getInstance(appContext).saveOhterOrgRedPoint("mytab", courseInfo.getOrganizationId());
			if (courseInfo.isLive()) {
				getInstance(appContext).saveOhterOrgRedPoint("live", courseInfo.getOrganizationId());
			}else {
				if (courseInfo.getCourseType().equals("normal")||courseInfo.getCourseType().equals("course")) {
					getInstance(appContext).saveOhterOrgRedPoint("purchasecourse", courseInfo.getOrganizationId());
				}else {
					getInstance(appContext).saveOhterOrgRedPoint("myclass", courseInfo.getOrganizationId());
				}
			}
		}
	}
	/**
	 * Uses the same classification as saveOtherOrgRedPoint but for the current school's keys.
	 * Before saving each flag it broadcasts the "myslfebuttonredpoint" action with a "type" extra
	 * equal to the flag name.
	 */
	public  void saveMyselfRedPoint(CourseInfo courseInfo,PaperInfo paperInfo){
		getInstance(appContext).saveRedPoint("mytab");
		if (paperInfo != null) {
			appContext.sendBroadcast(new Intent().putExtra("type", "purchasetestpaper")
					.setAction("com.veldelin.netSchool.myslfebuttonredpoint"));
			getInstance(appContext).saveRedPoint("purchasetestpaper");
		}else {
			if (courseInfo.isLive()) {
				appContext.sendBroadcast(new Intent().putExtra("type", "live")
						.setAction("com.veldelin.netSchool.myslfebuttonredpoint"));
				getInstance(appContext).saveRedPoint("live");
			}else {
				if (courseInfo.getCourseType().equals("normal")||courseInfo.getCourseType().equals("course")) {
					appContext.sendBroadcast(new Intent().putExtra("type", "purchasecourse")
							.setAction("com.veldelin.netSchool.myslfebuttonredpoint"));
					getInstance(appContext).saveRedPoint("purchasecourse");
				}else {
					appContext.sendBroadcast(new Intent().putExtra("type", "myclass")
							.setAction("com.veldelin.netSchool.myslfebuttonredpoint"));
					getInstance(appContext).saveRedPoint("myclass");
				}
			}
		}
	}

}
