/*
 * Shows downloaded courses as groups, with their coursewares as children, in an expandable list,
 * and turns row taps into download, delete and playback actions. Each row is drawn from the
 * DownloadItem status together with one shared progress snapshot, which setLength fills for the
 * courseware being downloaded. Deletes and status changes go to DownloadDao first; deletes then
 * refill taskList and itemList from the database and redraw. Playback first checks the local file,
 * then checks authorization. Online, that check runs on a pool thread; offline, it runs through
 * SyncAuthorizeService. Both paths report back through the Handler, which starts the PDF viewer or
 * the video player.
 */
package com.veldelin.simpleness.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.IJKPlayerActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.download.Downloader;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;
import com.veldelin.simpleness.entity.SyncCourceProgress;
import com.veldelin.simpleness.fragment.DownloadFragment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.manager.ThreadManager;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.service.SyncAuthorizeService;
import com.veldelin.simpleness.utils.AppLog;
import com.im.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.PdfUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.bumptech.glide.Glide;
import com.im.utils.SpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：下载管理
 */
@SuppressLint("InflateParams")
public class DownloadListAdapter extends BaseExpandableListAdapter implements DownloadConstant {
	public static final int MSG_DOWNLOAD_UPDATE_PROGRESS = 120;
	protected static final String TAG = "DownloadListAdapter";
	/**
	 * The Activity context used to inflate rows, build dialogs and start activities and services;
	 * appContext provides the login state, the user info and the shared deleteQueue.
	 */
	private Context mContext;
	private AppContext appContext; //ApplicationContext
	private LayoutInflater inflater; //布局加载对象
	private ExpandableListView expandableListView;
	private LinearLayout emptyLayout;

	private DownloadDao dao; //数据库
	/**
	 * Public lists, reached from outside as well; index i of taskList is the course whose
	 * coursewares are in itemList.get(i), so both must keep the same length and order.
	 */
	public ArrayList<DownloadTask> taskList; //课程集合
	public ArrayList<ArrayList<DownloadItem>> itemList; //课件集合

	/**
	 * doneSize, totalSize, downSpeed and coursewareId are one progress snapshot for a single
	 * courseware. setLength writes it, the resume and retry handlers reset it, and
	 * accordingStatuShowUI shows it only on the row whose id matches.
	 */
	private long doneSize = 0; //已下载大小
	private long totalSize = 0; //总大小
	private int downSpeed = 0; //当前下载速率
	private int coursewareId = 0; //当前正在下载课件id
	/**
	 * True while the list is in delete-selection mode: rows show checkboxes, taps toggle entries
	 * in appContext.deleteQueue, and long-press delete is disabled.
	 */
	public boolean displayCheckBox = false;
	/**
	 * Running total of child rows in expanded groups; the expand handler uses it to turn the last
	 * visible flat position back into a group index.
	 */
	public int childCount = 0;

	/**
	 * Stays 0 unless the user was logged in when the adapter was built; the refresh queries after
	 * a delete use it.
	 */
	private int accountid;
	/**
	 * Watermark and marquee options, filled by claspAuthorized from the server reply and passed to
	 * the player in playVideo. A reply that does not mention marquee leaves the defaults in place,
	 * for example font size 44.
	 */
	private boolean showOrgLogo;
	private String orgLogoUrl;
	private int orgLogoLocation;
	/**
	 * Type of the course whose courseware was last tapped to play. readyPlay, buildJson and
	 * playVideo read it later, so it must be set before readyPlay is called.
	 */
	private String courseType;

	private int marqueeFontSize = 44;
	private String marqueeColor;
	private boolean showMarquee = true;

	public DownloadListAdapter(Context context, AppContext appContext, ArrayList<DownloadTask> tasks, ArrayList<ArrayList<DownloadItem>> downloadItem,
							   LinearLayout linearLayout, ExpandableListView listView, DownloadDao downloadDao) {
		this.mContext = context;
		this.appContext = appContext;
		this.taskList = tasks;
		this.itemList = downloadItem;
		this.emptyLayout = linearLayout;
		this.expandableListView = listView;
		this.inflater = LayoutInflater.from(mContext);
		this.dao = downloadDao;
		this.displayCheckBox = false;
		// accountid is read only when logged in, so appContext.userInfo is not touched for a
		// guest.
		if (this.appContext.isLogin()) {
			this.accountid = this.appContext.userInfo.accountId;
		}
	}

	@Override
	public int getGroupCount() {
		// A null list is replaced by an empty one, so the list shows zero groups.
		if (taskList == null) {
			taskList = new ArrayList<DownloadTask>();
		}
		return taskList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (itemList == null) {
			itemList = new ArrayList<ArrayList<DownloadItem>>();
		}
		return itemList.get(groupPosition).size();
	}

	@Override
	public DownloadTask getGroup(int groupPosition) {
		return taskList.get(groupPosition);
	}

	@Override
	public DownloadItem getChild(int groupPosition, int childPosition) {
		return itemList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 设置当前下载进度
	 * @param total 总大小
	 * @param done 已下载大小
	 * @param speed 下载速率
	 * @param id 当前课件id
	 */
	public synchronized void setLength(long total, long done, int speed, int id) {
		if (total >= 0 && done >= 0) {
			this.totalSize = total;
			this.doneSize = done;
			this.downSpeed = speed;
			this.coursewareId = id;
		}
	}

	/**
	 * 数据大小换算
	 * @param size 待换算的原始数据(B)
	 * @return 换算后的数值
	 */
	private String conversionSize(long size) {
		double mSize = 0;
		String type = "B";
		if (size >= 1048576L * 1024L) {
			mSize = (double) size / (1048576L * 1024L);
			type = "G";
		} else if (size >= 1048576L) {
			mSize = (double) size / (1048576L);
			type = "M";
		} else if (size >= 1024L) {
			mSize = (double) size / (1024L);
			type = "k";
		} else {
			mSize = (double) size;
		}
		DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
		return df.format(mSize) + type;
	}

	/**
	 * 加载空视图
	 */
	private void showEmptyLayout() {
		// Also clears the static DownloadFragment.isDisplay flag.
		expandableListView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		DownloadFragment.isDisplay = false;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		final GroupHolder groupHolder;
		// Standard view-holder reuse: the lookups are done once per inflated row and kept in the
		// tag, so recycled rows skip findViewById.
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = inflater.inflate(R.layout.task_item, null);
			groupHolder.coursePic = (ImageView) convertView.findViewById(R.id.course_pic);
			groupHolder.courseName = (TextView) convertView.findViewById(R.id.course_name);
			groupHolder.courseware = (TextView) convertView.findViewById(R.id.courseware);
			groupHolder.switchLayout = (LinearLayout) convertView.findViewById(R.id.switch_layout);
			groupHolder.switchImage = (ImageView) convertView.findViewById(R.id.switch_image);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}

		// The same default drawable is used as placeholder and error image, so a missing or failed
		// cover looks the same as one that is still loading.
		Glide.with(appContext).load(getGroup(groupPosition).getCoursePhotoPath()).placeholder(R.drawable.img_default_load_course)
				.error(R.drawable.img_default_load_course).into(groupHolder.coursePic);
		groupHolder.courseName.setText(getGroup(groupPosition).getCourseTitle());
		groupHolder.courseware.setText(itemList.get(groupPosition).size() + "个课件");
		if (isExpanded) {
			groupHolder.switchImage.setImageResource(R.drawable.sortsmallicon2);
		} else {
			groupHolder.switchImage.setImageResource(R.drawable.sortsmallicon1);
		}
		// Listeners are created again on every bind and capture this bind's groupPosition and
		// isExpanded, so after any data change notifyDataSetChanged is needed for them to act on
		// current positions.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view may still hold a listener from before a delete shrank taskList; this
				// check ignores taps on positions that no longer exist.
				if (groupPosition < taskList.size()) {
					if (displayCheckBox) {
						ArrayList<DownloadItem> arrayList = new ArrayList<DownloadItem>();
						arrayList.addAll(itemList.get(groupPosition));

						// Toggles the whole course: if every courseware is already queued, all are
						// removed; otherwise only the missing ones are added, so the queue never
						// gets duplicates.
						if (appContext.deleteQueue.containsAll(arrayList)) {
							appContext.deleteQueue.removeAll(arrayList);
						} else {
							for (int i = 0; i < arrayList.size(); i++) {
								if (!appContext.deleteQueue.contains(arrayList.get(i))) {
									appContext.deleteQueue.add(arrayList.get(i));
								}
							}
						}
						notifyDataSetChanged();

						// Expands the group so its checked children are visible, and counts them
						// into childCount just as the expand button does.
						if (!isExpanded) {
							expandableListView.expandGroup(groupPosition);
							childCount += itemList.get(groupPosition).size();
						}
					} else {
						if (UIUtils.isNetworkAvailable()) {
							Intent intent = new Intent(mContext, CourseDetailActivity.class);
							intent.putExtra("course_id", "" + getGroup(groupPosition).getRealCourseId());
							// Snapshot courses ("sc") also pass their course id as snapshot_id;
							// the detail screen always gets the real course id as course_id.
							if (getGroup(groupPosition).getCourseType().equals("sc")) {
								intent.putExtra("snapshot_id", "" + getGroup(groupPosition).getCourseId());
							}
							mContext.startActivity(intent);
						} else {
							ToastUtils.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT);
						}
					}
				}
			}
		});
		convertView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (groupPosition < taskList.size()) {
					if (displayCheckBox) {
						//正处于下载管理状态中...
					} else {
						final DialogUtils dialogUtils = new DialogUtils(mContext, R.style.dialog_user);
						dialogUtils.setDialog_ok("删除");
						dialogUtils.setDialog_cancel("取消");
						dialogUtils.setDialog_text("您确定要删除该课程下的所有课件吗？");
						dialogUtils.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								dialogUtils.dismiss();
							}
						});
						dialogUtils.setOnCancelListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogUtils.dismiss();
							}
						});
						dialogUtils.setOnOkListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// For every courseware in the course: remove its database row,
								// delete its local file, and stop the downloader if it is the
								// active download.
								for (int i = 0; i < itemList.get(groupPosition).size(); i++) {
									dao.deleteCourseware(itemList.get(groupPosition).get(i).getAccountid() + "",
											itemList.get(groupPosition).get(i).getCoursewareId() + "");
									File file = new File(itemList.get(groupPosition).get(i).getFilePath());
									if (file.exists()) {
										file.delete();
									}
									if (itemList.get(groupPosition).get(i).getDownloadStatu() == STATUS_DOWNLOADING) {
										Downloader.getInstance().pauseDownload(itemList.get(groupPosition).get(i).getCoursewareId());
									}
								}
								dao.deleteCourse(taskList.get(groupPosition).getAccountid() + "", taskList.get(groupPosition).getCourseId() + "");
								// Only an expanded group has rows counted in childCount, so only
								// then is its count removed; if the group is empty, childCount is
								// reset to 0.
								if (isExpanded) {
									if (itemList != null && itemList.get(groupPosition).size() > 0) {
										childCount -= itemList.get(groupPosition).size();
									} else {
										childCount = 0;
									}
								}
								// The lists are cleared and refilled in place, not replaced, so
								// the list objects the caller passed in stay the same. Coursewares
								// are reloaded for the reloaded course list, which keeps the two
								// lists aligned by index.
								if (taskList.size() > 0) {
									taskList.clear();
								}
								taskList.addAll(dao.getCourseInfos(accountid + "", SpUtils.getInstance(mContext).get("netschoolId", "-1")));

								if (itemList.size() > 0) {
									itemList.clear();
								}
								itemList.addAll(dao.getCoursewareInfos(accountid + "", taskList));

								if (taskList.size() <= 0 && itemList.size() <= 0) {
									showEmptyLayout();
								}
								notifyDataSetChanged();
								dialogUtils.dismiss();
							}
						});
						dialogUtils.show();
					}
				}
				return true;
			}
		});
		groupHolder.switchLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isExpanded is the state captured at bind time; the list rebinds the row after
				// each expand or collapse, so the next tap sees the new state.
				if (isExpanded) {
					expandableListView.collapseGroup(groupPosition);
					childCount -= itemList.get(groupPosition).size();
				} else {
					expandableListView.expandGroup(groupPosition);
					// Selects the group when it is the last visible row. For example, with groups
					// 0 to 3 on screen, nothing expanded and last visible position 3, tapping
					// group 3 gives 3 == 3 - 0, so the list selects group 3 and its new children
					// come into view.
					if (groupPosition == expandableListView.getLastVisiblePosition() - childCount) {
						expandableListView.setSelectedGroup(groupPosition);
					}
					childCount += itemList.get(groupPosition).size();
				}
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = inflater.inflate(R.layout.download_item, null);
			childHolder.deleteCheckbox = (CheckBox) convertView.findViewById(R.id.delete_checkbox);
			childHolder.emptyCoursewareName = (TextView) convertView.findViewById(R.id.empty_courseware_name);
			childHolder.coursewareName = (TextView) convertView.findViewById(R.id.courseware_name);
			childHolder.downloadBar = (ProgressBar) convertView.findViewById(R.id.download_progress);
			childHolder.downloadSize = (TextView) convertView.findViewById(R.id.courseware_file_size);
			childHolder.downloadSpeed = (TextView) convertView.findViewById(R.id.current_speed);
			childHolder.downloadButton = (Button) convertView.findViewById(R.id.download_btn);
			childHolder.errorReasonText = (TextView) convertView.findViewById(R.id.error_reason);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}

		// Both title views get the same text; the status decides which is visible, with the failed
		// state using the empty-name variant.
		childHolder.emptyCoursewareName.setText(getChild(groupPosition, childPosition).getCoursewareTitle());
		childHolder.coursewareName.setText(getChild(groupPosition, childPosition).getCoursewareTitle());

		// Selection mode is applied first and the status layout second; the click listeners are
		// set again on every bind because recycled views keep the listeners of their last row.
		checkBoxMonitor(groupPosition, childPosition, childHolder);
		accordingStatuShowUI(groupPosition, childPosition, childHolder);
		onClickMonitor(groupPosition, childPosition, convertView);
		longClickMonitor(groupPosition, childPosition, convertView);

		return convertView;
	}

	/**
	 * 根据CheckBox的选中状态进行显示区分<br>
	 * @param groupPosition 课程下标
	 * @param childPosition 课件下标
	 * @param childHolder 课件组件集合对象
	 */
	private void checkBoxMonitor(int groupPosition, int childPosition, ChildHolder childHolder) {
		if (displayCheckBox) {
			childHolder.deleteCheckbox.setVisibility(View.VISIBLE);
			childHolder.downloadButton.setVisibility(View.GONE);
			if (appContext.deleteQueue.contains(getChild(groupPosition, childPosition))) {
				childHolder.deleteCheckbox.setChecked(true);
				childHolder.deleteCheckbox.setBackgroundResource(R.drawable.download_checked);
			} else {
				childHolder.deleteCheckbox.setChecked(false);
				childHolder.deleteCheckbox.setBackgroundResource(R.drawable.download_unchecked);
			}
		} else {
			childHolder.deleteCheckbox.setVisibility(View.GONE);
			childHolder.downloadButton.setVisibility(View.VISIBLE);
			childHolder.deleteCheckbox.setChecked(false);
			childHolder.deleteCheckbox.setBackgroundResource(R.drawable.download_unchecked);
		}
	}

	/**
	 * 根据不同的下载状态显示不同的UI样式<br>
	 * 1、正在下载 0<br>
	 * 2、等待下载 1<br>
	 * 3、未下载(暂停) 2<br>
	 * 4、下载失败 3<br>
	 * 5、下载完成 4<br>
	 * 6、无网络 5<br>
	 * @param groupPosition 课程下标
	 * @param childPosition 课件下标
	 * @param childHolder 课件组件集合对象
	 */
	private void accordingStatuShowUI(int groupPosition, int childPosition, ChildHolder childHolder) {
		switch (getChild(groupPosition, childPosition).getDownloadStatu()) {
			case STATUS_DOWNLOADING: //正在下载
				// Only the row whose id matches the last setLength call gets live figures; other
				// rows in the downloading state keep whatever the view already showed.
				if (coursewareId == getChild(groupPosition, childPosition).getCoursewareId()) {
					childHolder.errorReasonText.setVisibility(View.GONE);
					childHolder.emptyCoursewareName.setVisibility(View.GONE);
					childHolder.coursewareName.setVisibility(View.VISIBLE);
					childHolder.downloadBar.setVisibility(View.VISIBLE);
					childHolder.downloadSize.setVisibility(View.VISIBLE);
					childHolder.downloadSpeed.setVisibility(View.VISIBLE);

					// The progress bar works in ints, so the byte counts are cast down. The
					// snapshot is also copied into the item, so pause and wait rows can show it
					// later.
					childHolder.downloadBar.setMax((int) totalSize);
					childHolder.downloadBar.setProgress((int) doneSize);
					childHolder.downloadSize.setText(conversionSize(doneSize) + "/" + conversionSize(totalSize));
					if (downSpeed == 0) {
						childHolder.downloadSpeed.setText("0k/s");
					} else {
						childHolder.downloadSpeed.setText(conversionSize(downSpeed) + "/s");
					}
					childHolder.downloadSpeed.setTextColor(mContext.getResources().getColor(R.color.blue));
					getChild(groupPosition, childPosition).setCoursewareTotal(totalSize);
					getChild(groupPosition, childPosition).setDoneSize(doneSize);

					childHolder.downloadButton.setBackgroundResource(R.drawable.download_continue);
				}
				break;
			case STATUS_WAITING: //等待下载
				childHolder.errorReasonText.setVisibility(View.GONE);
				childHolder.emptyCoursewareName.setVisibility(View.GONE);
				childHolder.coursewareName.setVisibility(View.VISIBLE);
				childHolder.downloadBar.setVisibility(View.VISIBLE);
				childHolder.downloadSpeed.setVisibility(View.VISIBLE);
				// A waiting or paused item with no known total hides its size text with INVISIBLE,
				// not GONE, so the row layout does not shift.
				if (getChild(groupPosition, childPosition).getCoursewareTotal() > 0) {
					childHolder.downloadSize.setVisibility(View.VISIBLE);
				} else {
					childHolder.downloadSize.setVisibility(View.INVISIBLE);
				}

				childHolder.downloadBar.setMax((int) getChild(groupPosition, childPosition).getCoursewareTotal());
				childHolder.downloadBar.setProgress((int) getChild(groupPosition, childPosition).getDoneSize());
				childHolder.downloadSize
						.setText(conversionSize(getChild(groupPosition, childPosition).getDoneSize()) + "/" + conversionSize(getChild(groupPosition, childPosition).getCoursewareTotal()));
				childHolder.downloadSpeed.setText("等待下载");
				childHolder.downloadSpeed.setTextColor(mContext.getResources().getColor(R.color.shallow_gray));
				childHolder.downloadButton.setBackgroundResource(R.drawable.download_wait);
				break;
			case STATUS_PAUSE: //暂停
				childHolder.errorReasonText.setVisibility(View.GONE);
				childHolder.emptyCoursewareName.setVisibility(View.GONE);
				childHolder.coursewareName.setVisibility(View.VISIBLE);
				childHolder.downloadBar.setVisibility(View.VISIBLE);
				childHolder.downloadSpeed.setVisibility(View.VISIBLE);
				if (getChild(groupPosition, childPosition).getCoursewareTotal() > 0) {
					childHolder.downloadSize.setVisibility(View.VISIBLE);
				} else {
					childHolder.downloadSize.setVisibility(View.INVISIBLE);
				}

				childHolder.downloadBar.setMax((int) getChild(groupPosition, childPosition).getCoursewareTotal());
				childHolder.downloadBar.setProgress((int) getChild(groupPosition, childPosition).getDoneSize());
				childHolder.downloadSize
						.setText(conversionSize(getChild(groupPosition, childPosition).getDoneSize()) + "/" + conversionSize(getChild(groupPosition, childPosition).getCoursewareTotal()));
				childHolder.downloadSpeed.setText("已暂停");
				childHolder.downloadSpeed.setTextColor(mContext.getResources().getColor(R.color.shallow_gray));
				childHolder.downloadButton.setBackgroundResource(R.drawable.download_pause);
				break;
			case STATUS_FAIL: //下载失败
				childHolder.emptyCoursewareName.setVisibility(View.VISIBLE);
				childHolder.errorReasonText.setVisibility(View.VISIBLE);
				childHolder.coursewareName.setVisibility(View.GONE);
				childHolder.downloadBar.setVisibility(View.GONE);
				childHolder.downloadSize.setVisibility(View.GONE);
				childHolder.downloadSpeed.setVisibility(View.GONE);

				String errorReason = "";
				// ERROR_ADDRESS and ERROR_SERVER come from DownloadConstant. Codes 1010 and 1011
				// are set by checkFileCondition through updateErrorInfo, and any code not listed
				// shows an empty reason.
				switch (getChild(groupPosition, childPosition).getErrorCode()) {
					case 1001:
						errorReason = "网络异常";
						break;
					case ERROR_ADDRESS:
						errorReason = "取地址失败";
						break;
					case ERROR_SERVER:
						errorReason = "服务器异常";
						break;
					case 1004:
						errorReason = "空间不足";
						break;
					case 1005:
						errorReason = "未知错误";
						break;
					case 1006:
						errorReason = "没有权限";
						break;
					case 1007:
						errorReason = "课件不存在";
						break;
					case 1008:
						errorReason = "课件转换中";
						break;
					case 1009:
						errorReason = "转换失败";
						break;
					case 1010:
						errorReason = "文件不存在";
						break;
					case 1011:
						errorReason = "文件损坏";
						break;
					default:
						break;
				}
				childHolder.errorReasonText.setText(errorReason);
				childHolder.errorReasonText.setTextColor(mContext.getResources().getColor(R.color.red_color));
				childHolder.downloadButton.setBackgroundResource(R.drawable.download_error);
				break;
			case STATUS_COMPLETE: //下载完成
				childHolder.emptyCoursewareName.setVisibility(View.GONE);
				childHolder.coursewareName.setVisibility(View.VISIBLE);
				childHolder.errorReasonText.setVisibility(View.VISIBLE);
				childHolder.downloadBar.setVisibility(View.VISIBLE);
				childHolder.downloadSpeed.setVisibility(View.VISIBLE);
				childHolder.downloadSize.setVisibility(View.VISIBLE);
				childHolder.downloadSpeed.setText("下载完成");
				childHolder.downloadSpeed.setTextColor(mContext.getResources().getColor(R.color.blue));

				// A completed item with no stored total takes it from the snapshot, but only if it
				// is the courseware that snapshot belongs to.
				if (getChild(groupPosition, childPosition).getCoursewareTotal() <= 0 && coursewareId == getChild(groupPosition, childPosition).getCoursewareId()) {
					getChild(groupPosition, childPosition).setCoursewareTotal(totalSize);
				}
				String total_str = conversionSize(getChild(groupPosition, childPosition).getCoursewareTotal());
				childHolder.downloadBar.setMax((int) getChild(groupPosition, childPosition).getCoursewareTotal());
				// Max and progress both get the total, so a completed row always shows a full bar
				// and "total/total".
				childHolder.downloadBar.setProgress((int) getChild(groupPosition, childPosition).getCoursewareTotal());
				childHolder.downloadSize.setText(total_str + "/" + total_str);

				childHolder.downloadButton.setBackgroundResource(R.drawable.studyrecord_play);
				childHolder.errorReasonText.setTextColor(mContext.getResources().getColor(R.color.shallow_gray));
				// A negative authorization count means unlimited plays. Otherwise the remaining
				// count is authorizeNumber minus haveSeenNumber: for example 5 - 3 shows "2次", and
				// 0 shows the used-up text in red.
				if (getChild(groupPosition, childPosition).getAuthorizeNumber() < 0) {
					childHolder.errorReasonText.setText("无限次");
				} else {
					if (getChild(groupPosition, childPosition).getAuthorizeNumber() - getChild(groupPosition, childPosition).getHaveSeenNumber() == 0) {
						childHolder.errorReasonText.setText("授权数用尽");
						childHolder.errorReasonText.setTextColor(mContext.getResources().getColor(R.color.red_color));
					} else {
						childHolder.errorReasonText.setText(getChild(groupPosition, childPosition).getAuthorizeNumber() - getChild(groupPosition, childPosition).getHaveSeenNumber() + "次");
					}
				}
				break;
			case 5: //无网络
				childHolder.emptyCoursewareName.setVisibility(View.GONE);
				childHolder.errorReasonText.setVisibility(View.VISIBLE);
				childHolder.coursewareName.setVisibility(View.VISIBLE);
				childHolder.downloadBar.setVisibility(View.VISIBLE);
				childHolder.downloadSize.setVisibility(View.VISIBLE);
				childHolder.downloadSpeed.setVisibility(View.VISIBLE);

				childHolder.errorReasonText.setTextColor(mContext.getResources().getColor(R.color.red_color));
				childHolder.errorReasonText.setText("无网络");
				childHolder.downloadSpeed.setText("0k/s");
				childHolder.downloadSpeed.setTextColor(mContext.getResources().getColor(R.color.blue));
				childHolder.downloadButton.setBackgroundResource(R.drawable.download_continue);

				// Resets the shared error code to -1 after the no-network row has been drawn.
				appContext.errorCode = -1;
				break;
			default:
				break;
		}
	}

	/**
	 * 课件onClick事件
	 *
	 * @param groupPosition
	 * @param childPosition
	 * @param convertView
	 */
	private void onClickMonitor(final int groupPosition, final int childPosition, View convertView) {
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (displayCheckBox) {
						// The row's checkbox is flipped by hand and deleteQueue is kept in step;
						// the next bind redraws the same state from the queue in checkBoxMonitor.
						CheckBox deleteCheckbox = (CheckBox) v.findViewById(R.id.delete_checkbox);
						if (deleteCheckbox.isChecked()) {
							deleteCheckbox.setChecked(false);
							deleteCheckbox.setBackgroundResource(R.drawable.download_unchecked);
							appContext.deleteQueue.remove(getChild(groupPosition, childPosition));
						} else {
							deleteCheckbox.setChecked(true);
							deleteCheckbox.setBackgroundResource(R.drawable.download_checked);
							appContext.deleteQueue.add(getChild(groupPosition, childPosition));
						}
					} else {
						final DownloadItem downloadItem = getChild(groupPosition, childPosition);
						AppLog.d(TAG, "click:Status = " + downloadItem.getDownloadStatu());
						switch (downloadItem.getDownloadStatu()) {
							case STATUS_DOWNLOADING: //下载中
								// Pausing saves both the status and the snapshot's doneSize to the
								// database and to the item before the downloader stops, so a later
								// resume starts from that size.
								dao.updateStatus(downloadItem.getAccountid() + "", downloadItem.getCoursewareId() + "", STATUS_PAUSE);
								dao.updateDoneSize(downloadItem.getAccountid() + "", downloadItem.getCoursewareId() + "", doneSize);
								downloadItem.setDownloadStatu(STATUS_PAUSE);
								downloadItem.setDoneSize(doneSize);
								Downloader.getInstance().pauseDownload(downloadItem.getCoursewareId()); //暂停下载
								notifyDataSetChanged();
								break;
							case STATUS_WAITING: //等待下载
								dao.updateStatus(downloadItem.getAccountid() + "", downloadItem.getCoursewareId() + "", STATUS_PAUSE);
								downloadItem.setDownloadStatu(STATUS_PAUSE);
								notifyDataSetChanged();
								break;
							case STATUS_PAUSE: //暂停
								// UIUtils.getNetState: 0 means no network and 1 means mobile data.
								// On mobile data the user must confirm, unless the stored
								// "netStatus" preference is true.
								if (UIUtils.getNetState() == 0) { //无网
									ToastUtils.makeTip(mContext, "网络已断开,请检查您的网络", 0, false);
								} else if (UIUtils.getNetState() == 1 && !SpUtils.getInstance(mContext).get("netStatus", false)) { //手机网络
									final DialogUtils dialogUtils = new DialogUtils(mContext, R.style.dialog_user);
									dialogUtils.setDialog_ok("继续下载");
									dialogUtils.setDialog_cancel("停止下载");
									dialogUtils.setDialog_text("继续下载将消耗手机流量，可能产生超额费用");
									dialogUtils.setOnCancelListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialogUtils.dismiss();
										}
									});
									dialogUtils.setOnOkListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// The snapshot is reset to the item's saved sizes with
											// zero speed, so its row first shows its stored
											// progress. The item is queued as waiting and
											// DownloadService is started; forcedDown is set only
											// when the user has confirmed download over mobile
											// data.
											DialogUtils.loading(mContext, "正在加载中");
											downSpeed = 0;
											doneSize = downloadItem.getDoneSize();
											totalSize = downloadItem.getCoursewareTotal();
											dao.updateStatus(downloadItem.getAccountid() + "", downloadItem.getCoursewareId() + "", STATUS_WAITING);
											downloadItem.setDownloadStatu(STATUS_WAITING);
											notifyDataSetChanged();
											Intent intent_suspend = new Intent(mContext, DownloadService.class);
											intent_suspend.putExtra("forcedDown", true);
											mContext.startService(intent_suspend);
											dialogUtils.dismiss();
										}
									});
									dialogUtils.show();
								} else { //无线
									DialogUtils.loading(mContext, "正在加载中");
									downSpeed = 0;
									doneSize = downloadItem.getDoneSize();
									totalSize = downloadItem.getCoursewareTotal();
									dao.updateStatus(downloadItem.getAccountid() + "", downloadItem.getCoursewareId() + "", STATUS_WAITING);
									downloadItem.setDownloadStatu(STATUS_WAITING);
									notifyDataSetChanged();
									Intent intent_suspend = new Intent(mContext, DownloadService.class);
									mContext.startService(intent_suspend);
								}
								break;
							case STATUS_FAIL: //下载失败
								if (UIUtils.getNetState() == 0) { //无网
									ToastUtils.makeTip(mContext, "当前无网络，无法重新下载", 0, false);
								} else if (UIUtils.getNetState() == 1 && !SpUtils.getInstance(mContext).get("netStatus", false)) { //手机网络
									final DialogUtils dialogUtils = new DialogUtils(mContext, R.style.dialog_user);
									dialogUtils.setDialog_ok("继续下载");
									dialogUtils.setDialog_cancel("停止下载");
									dialogUtils.setDialog_text("继续下载将消耗手机流量，可能产生超额费用");
									dialogUtils.setOnCancelListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialogUtils.dismiss();
										}
									});
									dialogUtils.setOnOkListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											DialogUtils.loading(mContext, "正在加载中");
											downSpeed = 0;
											doneSize = downloadItem.getDoneSize();
											totalSize = downloadItem.getCoursewareTotal();
											dao.updateStatus(downloadItem.getAccountid() + "", downloadItem.getCoursewareId() + "", STATUS_WAITING);
											// A retry also clears the stored error code to -1 in
											// the database and in the item, so the row no longer
											// shows the failure reason.
											dao.updateErrorCode(downloadItem.getAccountid() + "", downloadItem.getCoursewareId() + "", -1);
											downloadItem.setDownloadStatu(STATUS_WAITING);
											downloadItem.setErrorCode(-1);
											notifyDataSetChanged();
											Intent intent_fail = new Intent(mContext, DownloadService.class);
											intent_fail.putExtra("forcedDown", true);
											mContext.startService(intent_fail);
											dialogUtils.dismiss();
										}
									});
									dialogUtils.show();
								} else {//无线
									DialogUtils.loading(mContext, "正在加载中");
									downSpeed = 0;
									doneSize = downloadItem.getDoneSize();
									totalSize = downloadItem.getCoursewareTotal();
									dao.updateStatus(downloadItem.getAccountid() + "", downloadItem.getCoursewareId() + "", STATUS_WAITING);
									dao.updateErrorCode(downloadItem.getAccountid() + "", downloadItem.getCoursewareId() + "", -1);
									downloadItem.setDownloadStatu(STATUS_WAITING);
									downloadItem.setErrorCode(-1);
									notifyDataSetChanged();
									Intent intent_fail = new Intent(mContext, DownloadService.class);
									mContext.startService(intent_fail);
								}
								break;
							case STATUS_COMPLETE: //下载完成(播放)
								// checkFileCondition shows a loading dialog. On success the dialog
								// stays open until playVideo or a failure message in the handler
								// closes it.
								boolean checkResult = checkFileCondition(groupPosition, childPosition);
								if (checkResult) {
									courseType = getGroup(groupPosition).getCourseType();

									DownloadItem item = getChild(groupPosition, childPosition);
									// The uuid saved in the database is loaded into the item
									// first; claspAuthorized may later replace it with one from
									// the server.
									item.setUuid(dao.getUuid(item.getAccountid() + "", item.getCoursewareId() + ""));
									readyPlay(groupPosition, childPosition);
								}
								break;
							case 5: //无网络
								// A no-network row only restarts through
								// appContext.judgeDownloadService once a connection is available
								// again; otherwise the tap does nothing.
								if (UIUtils.isNetworkAvailable()) {
									appContext.judgeDownloadService(mContext);
								}
								break;
						}
					}
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * 课件onLongClick事件
	 * @param groupPosition
	 * @param childPosition
	 * @param convertView
	 */
	private void longClickMonitor(final int groupPosition, final int childPosition, View convertView) {
		convertView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (displayCheckBox) {
					//正处于下载管理状态中...
				} else {
					final DialogUtils dialogUtils = new DialogUtils(mContext, R.style.dialog_user);
					dialogUtils.setDialog_ok("删除");
					dialogUtils.setDialog_cancel("取消");
					dialogUtils.setDialog_text("您确定要删除该课件吗？");
					dialogUtils.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							dialogUtils.dismiss();
						}
					});
					dialogUtils.setOnCancelListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogUtils.dismiss();
						}
					});
					dialogUtils.setOnOkListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							DownloadItem deleteItem = getChild(groupPosition, childPosition);
							AppLog.d(TAG, "delete:title = " + deleteItem.getCoursewareTitle());
							//删除数据库数据
							dao.deleteCourseware(deleteItem.getAccountid() + "", deleteItem.getCoursewareId() + "");
							//删除本地文件
							File file = new File(deleteItem.getFilePath());
							if (file.exists()) {
								file.delete();
							}
							// The course row is removed only when this was its last courseware;
							// only then is the course list reloaded and childCount lowered by one.
							// Coursewares are always reloaded.
							if (dao.hasCoursewareInCourse(deleteItem.getAccountid() + "", deleteItem.getCourseId() + "") == false) {
								dao.deleteCourse(deleteItem.getAccountid() + "", deleteItem.getCourseId() + "");
								if (childCount > 0) {
									childCount--;
								}
								if (taskList.size() > 0) {
									taskList.clear();
								}
								taskList.addAll(dao.getCourseInfos(accountid + "", SpUtils.getInstance(mContext).get("netschoolId", "-1")));
							}
							if (itemList.size() > 0) {
								itemList.clear();
							}
							itemList.addAll(dao.getCoursewareInfos(accountid + "", taskList));

							if (taskList.size() <= 0 && itemList.size() <= 0) {
								showEmptyLayout();
							}
							notifyDataSetChanged();
							// The status is read from the removed item object, so the downloader
							// is paused after the lists are rebuilt if that item was downloading.
							if (deleteItem.getDownloadStatu() == STATUS_DOWNLOADING) {
								Downloader.getInstance().pauseDownload(deleteItem.getCoursewareId());
							}
							dialogUtils.dismiss();
						}
					});
					dialogUtils.show();
				}
				return true;
			}
		});
	}

	/**
	 * 开始播放前检查课件文件是否完好和存在
	 *
	 * @param groupPosition 课程下标
	 * @param childPosition 课件下标
	 */
	private boolean checkFileCondition(int groupPosition, int childPosition) {
		boolean condition = false;
		DialogUtils.loading(mContext, "正在加载中");
		File file = new File(getChild(groupPosition, childPosition).getFilePath());
		if (!file.exists()) { //文件不存在
			DialogUtils.dismissLoading();
			ToastUtils.makeText(mContext, "视频文件不存在,请重新下载", Toast.LENGTH_SHORT);
			updateErrorInfo(groupPosition, childPosition, 1010);
		} else {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				if (fis.available() < 1024 || fis.available() < getChild(groupPosition, childPosition).getCoursewareTotal() - 100) {
					DialogUtils.dismissLoading();
					ToastUtils.makeText(mContext, "文件已损坏,请重新下载", Toast.LENGTH_SHORT);
					file.delete();
					updateErrorInfo(groupPosition, childPosition, 1011);
				} else {
					condition = true;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				DialogUtils.dismissLoading();
				ToastUtils.makeText(mContext, "视频文件不存在,请重新下载", Toast.LENGTH_SHORT);
				updateErrorInfo(groupPosition, childPosition, 1010);
			} catch (IOException e) {
				// An I/O error while sizing the file still counts as playable.
				e.printStackTrace();
				Log.d(TAG, "文件读取失败 --- " + e);
				condition = true;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return condition;
	}

	/**
	 * Marks the item failed with the given code, resets its stored done size to 0 in the database,
	 * updates the item in memory and redraws the list.
	 */
	private void updateErrorInfo(int groupPosition, int childPosition, int errorReason) {
		dao.updateStatus(getChild(groupPosition, childPosition).getAccountid() + "", getChild(groupPosition, childPosition).getCoursewareId() + "", STATUS_FAIL);
		dao.updateErrorCode(getChild(groupPosition, childPosition).getAccountid() + "", getChild(groupPosition, childPosition).getCoursewareId() + "", errorReason);
		dao.updateDoneSize(getChild(groupPosition, childPosition).getAccountid() + "", getChild(groupPosition, childPosition).getCoursewareId() + "", 0);
		getChild(groupPosition, childPosition).setDownloadStatu(STATUS_FAIL);
		getChild(groupPosition, childPosition).setErrorCode(errorReason);
		notifyDataSetChanged();
	}

	/**
	 * 准备播放(检查课件授权)
	 */
	private void readyPlay(final int groupPosition, final int childPosition) {
		// Online, the server check runs on a long-task pool thread because it makes blocking HTTP
		// calls; it reports back through the handler. Offline, SyncAuthorizeService checks the
		// stored counts on the calling thread.
		if (UIUtils.isNetworkAvailable()) { //在线播发
			ThreadManager.getInstance().createLongPool().execute(new Runnable() {
				@Override
				public void run() {
					AppLog.d(TAG, "courseType = " + courseType);
					claspAuthorized(groupPosition, childPosition, courseType);
				}
			});
		} else { //离线播发
			final DownloadItem downloadItem = getChild(groupPosition, childPosition);
			if (SyncAuthorizeService.offlineClaspAuthorized(dao, downloadItem)) {
				// A limited item may have had its count changed by the offline check, so the list
				// is redrawn; -1 (unlimited) needs no redraw.
				if (downloadItem.getAuthorizeNumber() != -1) {
					notifyDataSetChanged();
				}
				// Sends the play message (121) just as the online path does, so both paths start
				// playback in handleMessage.
				Message message = Message.obtain();
				message.what = 121;
				message.obj = getChild(groupPosition, childPosition);
				handler.sendMessage(message);
			} else {
				DialogUtils.dismissLoading();
				ToastUtils.makeText(mContext, "课程观看次数已用完,请重新购买", Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * 课件授权
	 * @param groupPosition
	 * @param childPosition
	 */
	private void claspAuthorized(int groupPosition, int childPosition, String type) {
		DownloadItem item = getChild(groupPosition, childPosition);
		String url = UrlHelper.statistic + "&id=" + item.getCoursewareId() + "&courseId=" + item.getCourseId() + "&type=" + type + "&src=android";
		Message msg = new Message();
		try {
			String json = HttpHelper.doCookiePost(appContext, url, null);
			if (!TextUtils.isEmpty(json)) {
				JSONObject jsonObject = new JSONObject(json);
				String message = jsonObject.getString("message");
				boolean success = jsonObject.getBoolean("success");
				// Accepts the reply when either the message is "success" or the success flag is
				// true.
				if (message.equals("success") || success) {
					//相关统项配置
					if (!jsonObject.isNull("showPlayLogo")) { //是否显示组织方LOGO水印：true or false
						showOrgLogo = jsonObject.getBoolean("showPlayLogo");
						// A logo is shown only when the reply turns it on and also gives a path;
						// otherwise showOrgLogo is set to false. A missing location defaults to 1.
						if (showOrgLogo && !jsonObject.isNull("playLogoPath")) {
							orgLogoUrl = jsonObject.optString("playLogoPath", "");
							orgLogoLocation = jsonObject.optInt("playLogoLocation", 1);
						} else {
							showOrgLogo = false;
						}
					}
					if (!jsonObject.isNull("showMarquee")) {
						showMarquee = jsonObject.getBoolean("showMarquee");
						if (showMarquee) {
							marqueeFontSize = jsonObject.getInt("marqueeFontSize");
							marqueeColor = jsonObject.getString("marqueeColor");
						}
					}
					// A non-empty server uuid replaces the item's uuid and is saved to the
					// database; an empty one keeps the uuid loaded before readyPlay.
					if (StringUtils.isEmpty(jsonObject.optString("uuid", ""))) {
					} else {
						item.setUuid(jsonObject.optString("uuid", ""));
						dao.updateUuid(item.getAccountid() + "", item.getCoursewareId() + "", item.getUuid());
					}
					//免费课件不需要调用批量扣费接口
					if (getGroup(groupPosition).isFree() == false) {
						// Paid courses call updateAuthority here, on this pool thread and before
						// the play message is built, so any refreshed count is stored before
						// playback starts.
						updateAuthority(groupPosition, childPosition);
					}
					msg.what = 121;
					msg.obj = item;
				} else {
					msg.what = 119;
					// The expiry reply gets its own text; otherwise a zero local count is shown as
					// used up, and any other case shows the server's message as is.
					if (message.equals("已过课程有效期！")) {
						msg.obj = "课程观看期限已过,请重新购买";
					} else if (item.getAuthorizeNumber() == 0) {
						msg.obj = "课程观看次数已用完,请重新购买";
					} else {
						msg.obj = message;
					}
				}
			} else {
				msg.what = 119;
			}
		} catch (Exception e) {
			msg.what = 119;
		}
		handler.sendMessage(msg);
	}

	/**
	 * 课程扣费接口
	 * @param groupPosition 课程
	 * @param childPosition 课件
	 */
	private void updateAuthority(int groupPosition, final int childPosition) {
		try {
			String json = buildJson(getChild(groupPosition, childPosition));
			final String url = UrlHelper.batchDeductCourseAuthorityURL + "&authoritiesToDeduct=" + json;
			String info = HttpHelper.doCookiePost(appContext, url, null); //批量扣费
			AppLog.d(TAG, "info = " + info);

			JSONArray jsonArray = new JSONObject(info).getJSONObject("deductOperList").getJSONArray("list");
			if (jsonArray.length() > 0) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(0);
				String courseContentId = jsonObject2.optString("courseContentId");
				// -2 marks a reply with no timesLeft, so nothing is updated; an empty
				// courseContentId falls back to the local courseware id.
				int timesLeft = jsonObject2.optInt("timesLeft", -2);
				if (StringUtils.isEmpty(courseContentId)) {
					courseContentId = getChild(groupPosition, childPosition).getCoursewareId() + "";
				}
				if (timesLeft != -2) {
					if (getChild(groupPosition, childPosition).getAuthorizeNumber() != timesLeft) {
						getChild(groupPosition, childPosition).setAuthorizeNumber(timesLeft); //更新次数
						dao.updateTimesLeft(getChild(groupPosition, childPosition).getAccountid() + "", courseContentId, timesLeft);
						getChild(groupPosition, childPosition).setSeeTime(System.currentTimeMillis());
						dao.updateSeeTime(getChild(groupPosition, childPosition).getAccountid() + "", courseContentId, getChild(groupPosition, childPosition).getSeeTime());
						handler.sendEmptyMessage(123);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a one-element JSON array for the deduct call, with timesToDeduct 0. Snapshot courses
	 * ("sc") send isSnapshot true and courseSnapshotId; other types send courseId. courseType must
	 * be set before this runs.
	 */
	private String buildJson(DownloadItem item) throws JSONException {
		JSONArray json = new JSONArray();
		JSONObject jsonObj = new JSONObject();

		if (courseType.equals("sc")) {
			jsonObj.put("isSnapshot", true);
			jsonObj.put("courseSnapshotId", item.getCourseId());
			jsonObj.put("courseContentId", item.getCoursewareId());
			jsonObj.put("timesToDeduct", 0);
		} else {
			jsonObj.put("isSnapshot", false);
			jsonObj.put("courseId", item.getCourseId());
			jsonObj.put("courseContentId", item.getCoursewareId());
			jsonObj.put("timesToDeduct", 0);
		}

		json.put(jsonObj);
		return json.toString();
	}

	/**
	 * Created without a Looper, so it runs on the looper of the thread that builds the adapter;
	 * this lets the pool thread in claspAuthorized send results here that touch views. It handles
	 * 123 (redraw), 121 (play the item in obj) and 119 (close loading and show obj as a toast, or
	 * a generic text when empty).
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 123: //刷新列表
					notifyDataSetChanged();
					break;
				case 121: //准备播放
					DownloadItem downloadItem = (DownloadItem) msg.obj;
					playVideo(downloadItem);
					break;
				case 119: //播放校验失败
					DialogUtils.dismissLoading();
					String toastStr = (String) msg.obj;
					if (StringUtils.isEmpty(toastStr)) {
						ToastUtils.makeText(mContext, "播放权限验证失败,请您稍后再试", Toast.LENGTH_LONG);
					} else {
						ToastUtils.makeText(mContext, toastStr, Toast.LENGTH_LONG);
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 学习视频
	 * @param downloadItem
	 */
	private void playVideo(DownloadItem downloadItem) {
		int contentType = downloadItem.getCoursewareType();
		String Path = downloadItem.getFilePath();
		if (contentType == 1) { //文档
			PdfUtils.pdfDecode(mContext, Path, downloadItem.getCoursewareId(), appContext, downloadItem.getCoursewareTitle());
		} else { //视频
			Intent intent = new Intent(mContext, IJKPlayerActivity.class);
			intent.putExtra("playerWay", ConstantUtils.PlayerWay.LOCAL_PLAY);
			intent.putExtra("selected", 0);
			intent.putExtra("url", Path);
			intent.putExtra("video_title", downloadItem.getCoursewareTitle());
			intent.putExtra("orgLogoUrl", orgLogoUrl);
			intent.putExtra("showOrgLogo", showOrgLogo);
			intent.putExtra("orgLogoLocation", orgLogoLocation);
			intent.putExtra("marqueeFontSize", marqueeFontSize);
			intent.putExtra("marqueeColor", marqueeColor);
			intent.putExtra("showMarquee", showMarquee);

			SyncCourceProgress courceProgress = new SyncCourceProgress();
			// The progress record falls back to type "nc" when no course type is known, and to the
			// string "null" when the item has no uuid.
			if (!TextUtils.isEmpty(courseType)) {
				courceProgress.setId(downloadItem.getCoursewareId());
				courceProgress.setIsPdf("false");
				courceProgress.setType(courseType);
			} else {
				courceProgress.setId(downloadItem.getCoursewareId());
				courceProgress.setIsPdf("false");
				courceProgress.setType("nc");
			}
			if (!StringUtils.isEmpty(downloadItem.getUuid())) {
				courceProgress.setUuid(downloadItem.getUuid());
			} else {
				courceProgress.setUuid("null");
			}
			intent.putExtra("aynccourceprogress", courceProgress);
			mContext.startActivity(intent);
			DialogUtils.dismissLoading();
		}
	}

	/**
	 * View holder for a course row, kept in the row view's tag.
	 */
	private class GroupHolder {
		TextView courseName; //课程名称
		ImageView coursePic; //课程封面
		TextView courseware; //课件个数
		LinearLayout switchLayout; //展开或折叠布局
		ImageView switchImage; //展开或折叠图标
	}

	/**
	 * View holder for a courseware row; accordingStatuShowUI decides which of these views are
	 * visible for each status.
	 */
	private class ChildHolder {
		CheckBox deleteCheckbox;
		TextView emptyCoursewareName;//空白课件名
		TextView coursewareName;//课件名
		ProgressBar downloadBar;//进度条
		TextView downloadSize;//课件已下载大小/课件总大小
		TextView downloadSpeed;//当前下载速率
		Button downloadButton;//开始/暂停
		TextView errorReasonText;//失败原因
	}
}
