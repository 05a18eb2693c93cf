/*
 * Shows the signed-in user's favorites as a paged list, with course recommendations shown under
 * the list or in the empty layout. Background threads fetch pages, recommendations, single deletes
 * and the clear-all request, then post numbered messages to mHandler, which changes the views on
 * the main thread. Page loads share start, limit, list and totalCount, and message 11 picks the
 * next state from them. Long press deletes one item, the clear button empties the list, and
 * returning from a detail page reloads from offset 0.
 */
package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.RecommendAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.entity.FavoriteInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ApiUtils;
import com.im.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.HttpErrorInfo;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.view.NoScrollGridview;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.bumptech.glide.Glide;
import com.im.utils.SpUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CollectActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Message codes for the clear-all result. They sit beside the numeric codes 1 to 4, 9 to 11,
	 * 20 and 21 used in mHandler.
	 */
	private final int CLEAR_COLLECT_SUCCESS = 5;
	private final int CLEAR_COLLECT_FAIL = 6;
	/**
	 * Holds every favorite loaded so far. Each page is appended in message 11, so list.size() is
	 * also the offset for the next page.
	 */
	public ArrayList<FavoriteInfo> list = new ArrayList<FavoriteInfo>();// 用于返回的数据的集合
	private TextView drawable_left;
	private TextView title;
	private TextView clear;
	public static boolean isCancel = false;
	/**
	 * Index into list of the item being deleted. It is set before the delete request and used by
	 * message 9 to remove that row.
	 */
	private int listPosition;
	public FavoriteAdapter favoriteAdapter;
	/**
	 * Page size sent to the server, and the threshold in message 11: a list shorter than this
	 * means no further page exists.
	 */
	public int limit = 12;
	public int start = 0;
	private String courseid;// 课程id
	private SingleLayoutListView listView;
	private LinearLayout no_data_layout;// 没有数据显示的布局
	private Context mContext;
	private RelativeLayout no_date_relatl;
	private LinearLayout lin_comment;
	private TextView txt_no_data;
	/**
	 * The most recent parsed page. It is written on a worker thread and read by message 11 before
	 * being appended.
	 */
	private ArrayList<FavoriteInfo> favoriteInfos;// 返回的数据
	/**
	 * Cached recommendations. While this is null, AddReCommend fetches them; once set, later calls
	 * reuse it.
	 */
	private CourseRecommendEntity commentdate;
	private NoScrollGridview gridView;
	private RecommendAdapter adapter;
	/**
	 * Screen height in pixels from onCreate, used in mode 1 of AddRecommentResult to size the
	 * empty layout.
	 */
	private int height;
	private View footview;
	private TextView tvFoot;
	/**
	 * True while the recommendation grid is attached as a list footer. It stops mode 0 from adding
	 * a second footer.
	 */
	private boolean ReCommentIsAdd = false;
	/**
	 * Guards requestRecommentDate so that only the first call actually runs the fetch.
	 */
	private boolean IsRecommendRequest = false;
	private AppContext appContext;

	/**
	 * Built with the default constructor while the activity is created, so it runs on the main
	 * thread's looper. Every view change after a background request goes through it.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			// A page loaded and more may follow. The list is shown and load-more is left on.
			case 1:// 如果有数数据显示数数据页面
				if (list != null && list.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					no_data_layout.setVisibility(View.GONE);// 关闭没有数据显示的
					if (favoriteAdapter != null) {
						favoriteAdapter.notifyDataSetChanged();
					} else {
						favoriteAdapter = new FavoriteAdapter();
						listView.setAdapter(favoriteAdapter);
					}
				} else {// 没有数据时对listview不显示并且现实没有数据的布局
					txt_no_data.setText("暂时没有收藏");
					no_data_layout.setVisibility(View.VISIBLE);
					clear.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
				}
				listView.setAutoLoadMore(true);
				listView.setCanLoadMore(true);
				listView.onLoadMoreComplete();
				// The loading dialog is dismissed only when DialogUtils reports that it isn't
				// already dismissed.
				if(!DialogUtils.isDissMissLoading()){
					DialogUtils.dismissLoading();
				}
				break;
			case 2:// 加载失败
				if(!DialogUtils.isDissMissLoading()){
					DialogUtils.dismissLoading();
				}
				// On failure with items already shown, start is reset to the current size, so a
				// retry continues after the last loaded item.
				if (list != null && list.size() > 0) {
					start = list.size();
					listView.setVisibility(View.VISIBLE);
					no_data_layout.setVisibility(View.GONE);
					clear.setVisibility(View.VISIBLE);
				} else {
					txt_no_data.setText("暂时没有收藏");
					no_data_layout.setVisibility(View.INVISIBLE);
					listView.setVisibility(View.GONE);
					clear.setVisibility(View.GONE);
					// With nothing loaded, recommendations are shown in the empty layout in mode
					// 1. That path makes no_data_layout visible again.
					AddReCommend(21);

				}
				ToastUtils.makeText(CollectActivity.this, "网络异常，请检查网络设置", 0);
				listView.onLoadMoreComplete();
				break;

			case 3:// 加载
					// 没有更多数据的时候不显示底部拉升的布局
				if (list.size() != 0) {
					listView.setVisibility(View.VISIBLE);
					no_data_layout.setVisibility(View.GONE);
					if (favoriteAdapter != null) {
						favoriteAdapter.notifyDataSetChanged();
					} else {
						favoriteAdapter = new FavoriteAdapter();
						listView.setAdapter(favoriteAdapter);
						if (ReCommentIsAdd) {
							ReCommentIsAdd = false;
						}
					}
					AddReCommend(20);
					if(!DialogUtils.isDissMissLoading()){
						DialogUtils.dismissLoading();
					}
				} else {
					listView.setVisibility(View.GONE);
					txt_no_data.setText("暂时没有收藏");
					no_data_layout.setVisibility(View.INVISIBLE);
					clear.setVisibility(View.GONE);
					if (!ReCommentIsAdd) {
						AddReCommend(21);
					} else {
						no_data_layout.setVisibility(View.VISIBLE);
					}

				}
				// Auto load is turned off and the footer removed, so onLoadMore no longer fires
				// for this list.
				listView.setAutoLoadMore(false);
				// 移除底部正在加载的布局
				listView.removeFooter();
				listView.onLoadMoreComplete();
				break;
			case 4:// 底部的加载没有更多的内容，底部加载完后的进行页面的更新
				if(!DialogUtils.isDissMissLoading()){
					DialogUtils.dismissLoading();
				}
				favoriteAdapter.notifyDataSetChanged();
				listView.setAutoLoadMore(false);
				listView.removeFooter();
				listView.onLoadMoreComplete();
				break;
			// Only a reported success with an adapter present clears the list locally. Otherwise
			// the server's message is shown as a toast.
			case CLEAR_COLLECT_SUCCESS:// 清空数据显示数数据页面
				Bundle b = m.getData();
				String mess = b.getString("message");
				boolean success1 = b.getBoolean("success");
				if (success1 && favoriteAdapter != null) {
					// 清空收藏不成功怎么处理？
					// 1、清空成功 2、清空失败
					list.clear();
					favoriteAdapter.notifyDataSetChanged();
					txt_no_data.setText("暂时没有收藏");
					no_data_layout.setVisibility(View.VISIBLE);
					clear.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					// If the earlier recommendation fetch left nothing cached, the guard is reset
					// so AddReCommend(21) can fetch again.
					if (commentdate == null) {
						IsRecommendRequest = false;
					}
					AddReCommend(21);
				} else {
					ToastUtils.makeText(mContext, mess, 0);
				}
				// 关闭正在加的Dialog
				DialogUtils.dismissLoading();
				break;
			case CLEAR_COLLECT_FAIL:
				// 关闭正在加的Dialog
				DialogUtils.dismissLoading();
				ToastUtils.makeText(mContext, "网络异常,请重新尝试", 0);
				break;
			// Removes the row at listPosition and lowers totalCount by one, so the equality check
			// in message 11 still matches the server count. When the last row goes, the list is
			// reloaded from offset 0 to reach the empty state.
			case 9:// 删除成功展示ui
				list.remove(listPosition);
				favoriteAdapter.setTotalCountOnDelete();
				favoriteAdapter.notifyDataSetChanged();
				if (list != null && list.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					no_data_layout.setVisibility(View.GONE);
					clear.setVisibility(View.VISIBLE);
				} else {
					start = 0;
					getFavorite();
				}

				DialogUtils.dismissLoading();
				break;
			case 10:// 删除失败展示ui
				ToastUtils.makeText(CollectActivity.this, "删除失败,请稍候重试", 0);
				DialogUtils.dismissLoading();
				break;
			// The page parsed in getFavoritelist is appended here, and then one of messages 1 or 3
			// is posted.
			case 11:// 成功
				list.addAll(favoriteInfos);// 添加到集合中去
				if (list.size()>0) {
					clear.setVisibility(View.VISIBLE);
				}
				// Loading stops when the whole list holds fewer than limit items or as many as
				// totalCount. For example, with totalCount 30 the pages bring the list to 12, 24,
				// then 30, and only the third sends 3.
				if (list.size() < limit) {
					// 发送没有更多数据的消息，来改变页面
					mHandler.sendEmptyMessage(3);
				} else if (list.size() == totalCount) {
					// 发送没有更多数据的消息。
					mHandler.sendEmptyMessage(3);
				} else {
					// 发送更新页面的消息
					mHandler.sendEmptyMessage(1);// 正常加载
				}
				break;
			// Codes 20 and 21 come back from AddReCommend and select mode 0 (footer) or mode 1
			// (empty layout).
			case 20:
				AddRecommentResult(0);
				break;
			case 21:
				AddRecommentResult(1);
				break;
			}
		};
	};
	private int click_postion = -1;

	/**
	 * Posts type straight away when recommendations are cached. Otherwise it fetches them first,
	 * and the fetch posts type when it is done.
	 */
	private void AddReCommend(int type) {
		if (commentdate == null) {
			requestRecommentDate(type);
		} else {
			mHandler.sendEmptyMessage(type);
		}
	}

	/**
	 * Mode 0 attaches a recommendation grid as a list footer when there is at least one
	 * recommendation and no footer yet. Mode 1 fills the grid inside the empty layout and sizes
	 * the empty area around it. The adapter is created once and shared by both grids.
	 */
	private void AddRecommentResult(int mode) {
		if (adapter == null && commentdate != null) {
			adapter = new RecommendAdapter(getBaseContext(), commentdate);
		}
		if (mode == 0 && commentdate != null && commentdate.isSuccess()
				&& commentdate.getCourseRecommendDtoCount() > 0 && !ReCommentIsAdd) {
				footview = View.inflate(getBaseContext(),
						R.layout.comment_fragment, null);
				GridView gridview1 = (GridView) footview
						.findViewById(R.id.comment_fragment_gridview);
				// Tapping a recommendation opens its course detail for result under COLLECT, so
				// onActivityResult reloads the favorites when the user comes back.
				gridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						CourseRecommendEntity.CourseRecommend listBean = commentdate
								.getCourseList().get(arg2);// 点击的课程

						if (UIUtils.isNetworkAvailable()) {

							if (listBean != null) {
								Intent intent = new Intent(getBaseContext(),
										CourseDetailActivity.class);
								intent.putExtra("course_id",
										String.valueOf(listBean.getId()));
								if (listBean.getSource() != null) {
									intent.putExtra("source",
											"accountmodelwangxiaoapp");
								}
								intent.putExtra("goods_source", "recommend");
								intent.putExtra("themeId", 0l);
								intent.putExtra("IsRecommend", true);
								intent.putExtra("recommendType",
										listBean.getRecommendType());
								intent.putExtra("uuid", listBean.getUuid());
								startActivityForResult(intent,
										ConstantUtils.COLLECT);
							}

						} else {

							ToastUtils.makeText(getApplicationContext(),
									"网络异常，请检查网络设置", Toast.LENGTH_SHORT);
						}

					}
				}); 
				// ReCommentIsAdd stays true until onActivityResult removes the footer or message 3
				// builds a fresh adapter.
				gridview1.setAdapter(adapter);
				listView.addFooterView(footview);
				ReCommentIsAdd = true;
		} else if (mode == 1) {

			if (commentdate != null && commentdate.isSuccess()
					&& commentdate.getCourseRecommendDtoCount() > 0) {
				gridView.setAdapter(adapter);
				// Measuring with 0, 0 (unspecified) gives the grid block its natural height before
				// it is laid out. For example, a 1920 px screen, a 600 px block and dp88 at 264 px
				// give 1920 - 600 - 264 - 50 = 1006 px for the empty area.
				lin_comment.measure(0, 0);
				int lin_height = lin_comment.getMeasuredHeight();
				int no_date_height = height
						- lin_height
						- getResources().getDimensionPixelSize(
								R.dimen.dp88) - 50;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, no_date_height);
				no_date_relatl.setLayoutParams(params);
			} else {
				lin_comment.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				no_date_relatl.setLayoutParams(params);
			}
			no_data_layout.setVisibility(View.VISIBLE);
			if(!DialogUtils.isDissMissLoading()){
				DialogUtils.dismissLoading();
			}
		}

	}

	/**
	 * Runs on the thread pool, so commentdate and IsRecommendRequest are written off the main
	 * thread. The type message is posted afterwards, so mHandler reads the result.
	 */
	private void requestRecommentDate(final int type) {

		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (!IsRecommendRequest) {
					IsRecommendRequest = true;
				// When UrlHelper.netSchoolId is 0, four recommendations are requested for the
				// stored school id. Otherwise an empty entity marked successful is cached instead.
				if (UrlHelper.netSchoolId == 0) {
					commentdate = AppContext.application.getCourseRecommend(0, 4, "",
							"accountmodelwangxiaoapp", SpUtils.getInstance(mContext).get("netschoolId", ""));
				} else {
					commentdate = new CourseRecommendEntity();
					commentdate.setSuccess(true);
				}
				}
				// The caller's type message is posted even when recommendations fail, so the
				// empty layout is still shown without them.
				mHandler.sendEmptyMessage(type);
			}

		});
	}

	double screenWidth;
	double screenHeight;
	/**
	 * Total favorites reported by the server for the last page. It is lowered by one on each local
	 * delete and used to find the last row and the end of paging.
	 */
	private int totalCount = 0;// 删除，添加更改当前已在收藏的数量

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setBaseContentView(R.layout.shoucangjia);
		mContext = this;
		appContext = (AppContext) getApplication();
		WindowManager wm = this.getWindowManager();
		// Course image size is derived from the screen width. For example, 1080 px gives
		// screenWidth 432, screenHeight (int)(432 / 1.8) = 240, and txtscreenWidth 1080 / 2.0 -
		// 100 = 440.
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		// 获取课程图片宽高
		screenWidth = (width / 2.5);
		screenHeight = (int) ((screenWidth / 1.8));
		// 获取课程文字宽度
		txtscreenWidth = width / 2.0 - 100;
		// Views must be bound before initData, because the first load's handler messages touch
		// them.
		init();
	}

	public void init() {
		initUI();
		initData();
	}

	double width;

	private void initData() {
		// The loading dialog opens even when the user isn't logged in. No request is made in that
		// case.
		DialogUtils.loading(this, "正在加载");
		if (appContext.isLogin()) {
			// The list is cleared first, so the first page starts from an empty list. start is
			// still 0 here unless changed earlier.
			list.clear();
			getFavorite();
		}
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText("我的收藏");
		clear = (TextView) findViewById(R.id.drawable_right2);
		clear.setText("清空");
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		// 返回上一层事件
		drawable_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (SingleLayoutListView) findViewById(R.id.shoucangjialist);
		txt_no_data = (TextView) findViewById(R.id.txt_no_data);
		no_date_relatl = (RelativeLayout) findViewById(R.id.rel_no_data_rela);
		no_data_layout = (LinearLayout) findViewById(R.id.rel_no_data);
		lin_comment = (LinearLayout) findViewById(R.id.comment_fragment);
		gridView = (NoScrollGridview) findViewById(R.id.comment_fragment_gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				CourseRecommendEntity.CourseRecommend listBean = commentdate
						.getCourseList().get(arg2);// 点击的课程
				if (com.veldelin.simpleness.utils.UIUtils.isNetworkAvailable()) {
					if (listBean != null) {
						Intent intent = new Intent(getBaseContext(),
								CourseDetailActivity.class);
						intent.putExtra("course_id",
								String.valueOf(listBean.getId()));
						if (listBean.getSource() != null) {
							intent.putExtra("source", "accountmodelwangxiaoapp");
						}
						intent.putExtra("goods_source", "recommend");
						intent.putExtra("themeId", 0l);
						intent.putExtra("IsRecommend", true);
						intent.putExtra("recommendType",
								listBean.getRecommendType());
						intent.putExtra("uuid", listBean.getUuid());
						startActivityForResult(intent, ConstantUtils.COLLECT);
					}
				} else {
					ToastUtils.makeText(getApplicationContext(), "网络异常，请检查网络设置",
							Toast.LENGTH_SHORT);
				}
			}
		});

		listView.setOnItemClickListener(this);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		tvFoot = new TextView(this);
		tvFoot.setText("正在加载...");
		tvFoot.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelOffset(R.dimen.dp18));
		tvFoot.setGravity(Gravity.CENTER);
		// Long press asks for confirmation and then deletes that favorite. Returning true consumes
		// the event, so an item click doesn't follow it.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final DialogUtils dialogUtils = new DialogUtils(
						CollectActivity.this, R.style.dialog_user);
				dialogUtils.setDialog_ok("确定");
				dialogUtils.setDialog_cancel("取消");
				dialogUtils.setDialog_text("您确定要取消收藏该内容吗？");
				dialogUtils
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								dialogUtils.dismiss();
							}
						});
				dialogUtils.setOnCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialogUtils.dismiss();
					}
				});
				dialogUtils.setOnOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// List positions are treated as one past the list index, so position 1
						// deletes list.get(0).
						courseid = list.get(position - 1).itemId + "";
						listPosition = position - 1;
						if (com.veldelin.simpleness.utils.UIUtils.isNetworkAvailable()) {
							if (appContext.isLogin()) {
								DialogUtils.loading(CollectActivity.this, "正在加载");

								ThreadPoolUtil.getInstance().execute(
										new Runnable() {

											@Override
											public void run() {
												String returns = delectcourseFavorite(
														courseid,
														list.get(position - 1).itemType);
												// Success is decided by whether the response text
												// contains the substring true anywhere. Anything
												// else, including an empty response, posts 10.
												Pattern pattern = Pattern
														.compile("true");
												Matcher matcher = pattern
														.matcher(returns);
												boolean bool = matcher.find();
												System.out.println(">>>>"
														+ returns);
												if (bool) {
													Message msg = new Message();
													msg.what = 9;
													mHandler.sendMessage(msg);
												} else {
													Message msg = new Message();
													msg.what = 10;
													// 设置一个标示，删除失败
													mHandler.sendMessage(msg);

												}
											}
										});
							}
						} else {
							ToastUtils
									.makeText(CollectActivity.this,
											"网络异常，请检查网络设置", Toast.LENGTH_LONG);
						}
						dialogUtils.dismiss();
					}
				});

				dialogUtils.show();
				return true;
			}
		});
		listView.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				if (com.veldelin.simpleness.utils.UIUtils.isNetworkAvailable()) {
					// Continues from the number of favorites already loaded, so deletions do not
					// shift the offset. Cases 3 and 4 stop further calls by turning auto load off.
					start = list.size();
					getFavorite();
				} else {
					ToastUtils.makeText(CollectActivity.this, "网络异常，请检查网络设置",
							Toast.LENGTH_LONG);
				}
			}
		});
		// 清空收藏的点击事件
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final DialogUtils dialogUtils = new DialogUtils(mContext,
						R.style.dialog_user);
				dialogUtils.setDialog_ok("确认");
				dialogUtils.setDialog_cancel("取消");
				dialogUtils.setDialog_text("确认清空收藏列表?");
				dialogUtils
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								dialogUtils.dismiss();
							}
						});
				dialogUtils.setOnCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialogUtils.dismiss();// 关闭窗口
					}
				});
				dialogUtils.setOnOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (com.veldelin.simpleness.utils.UIUtils.isNetworkAvailable()) {
							// 判断网络
							// 提示用户正在加载
							DialogUtils.loading(mContext);

							ThreadPoolUtil.getInstance().execute(new Runnable() {

								@Override
								public void run() {
									String result = HttpHelper
											.doCookieGet(
													mContext,
													UrlHelper.clearCollectUrl);
									if (result != null) {
										try {
											JSONObject jsonObject = new JSONObject(
													result);
											boolean success = jsonObject
													.getBoolean("success");
											String message = jsonObject
													.getString("message");
											Message msg = new Message();
											msg.what = CLEAR_COLLECT_SUCCESS;
											Bundle bundle = new Bundle();
											bundle.putBoolean("success",
													success);
											bundle.putString("message", message);
											msg.setData(bundle);
											mHandler.sendMessage(msg);
										} catch (Exception e) {
											e.printStackTrace();
											mHandler.sendEmptyMessage(CLEAR_COLLECT_FAIL);
										}
									} else {
										mHandler.sendEmptyMessage(CLEAR_COLLECT_FAIL);
									}
								}
							});
						} else {
							ToastUtils.makeText(mContext,
									"网络异常,请检查网络设置", Toast.LENGTH_SHORT);
						}
						dialogUtils.dismiss();// 关闭窗口
					}
				});
				dialogUtils.show();

			}
		});
	}

	/**************** 收藏列表获取 ***********************/
	public void getFavorite() {
		// The page request runs on the thread pool, using the start and limit values current when
		// the task runs.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				getFavoritelist(start, limit);
			}
		});
	}

	/** 获取收藏列表数据 */
	@SuppressLint("NewApi")
	public void getFavoritelist(int start, int limit) {
		String response;
		// 创建Map对象对象(请求参数)
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		params.put("src", "mobile");
		try {
			// 返回JSON格式的数据
			response = HttpHelper.doCookiePost(this, UrlHelper.myCollectUrl,
					params);
			if (response != null) {
				JSONObject jsonObject = new JSONObject(response);
				totalCount = jsonObject.optInt("totalCount");
			}
			if (response != null && !"".equals(response)) {
				// 解析json返回的数据
				favoriteInfos = JsonParse.FavoriteInfoJson(response);
				// 发送成功的消息
				mHandler.sendEmptyMessage(11);
			} else {
				// 发送错误的消息
				mHandler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 发送错误的消息
			mHandler.sendEmptyMessage(2);
		}
	}

	/*
	 * 适配器 收藏列表适配器
	 */
	public class FavoriteAdapter extends BaseAdapter {
		/**
		 * selectItem and setitem are stored through their setters but aren't read anywhere in this
		 * adapter.
		 */
		int selectItem = -1;
		int setitem = -1;

		/**
		 * Shared field that getView overwrites for each row, so it only refers to the holder of
		 * the row being bound.
		 */
		Holder holder = null;
		LayoutInflater mInflater = LayoutInflater.from(CollectActivity.this);

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_collect, null);
				holder = new Holder();
				holder.coursephoto = (ImageView) convertView
						.findViewById(R.id.img);
				holder.course_name = (TextView) convertView
						.findViewById(R.id.title);
				holder.coursePrice = (TextView) convertView
						.findViewById(R.id.price);
				holder.img_money_tag = (ImageView) convertView
						.findViewById(R.id.img_money_tag);
				holder.courseCount = (TextView) convertView
						.findViewById(R.id.count);
				holder.courseType = (TextView) convertView
						.findViewById(R.id.course_type);
				holder.live_course_status = (LinearLayout) convertView
						.findViewById(R.id.live_course_status);
				holder.img_on_live = (ImageView) convertView.findViewById(R.id.img_on_live);
				holder.live_status = (TextView) convertView
						.findViewById(R.id.live_status);
				holder.base_line = convertView.findViewById(R.id.item_line);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Glide loads the photo into the recycled ImageView. The same placeholder is used
			// while loading and on error.
			Glide.with(appContext)
					 .load(list.get(position).photo)
					 .placeholder(R.drawable.img_default_load_course)
					 .error(R.drawable.img_default_load_course)
					 .into(holder.coursephoto);
			holder.course_name.setText(list.get(position).itemTitle);
			// A price of 0 shows the free label and hides the currency icon. Any other value is
			// shown to two decimals.
			if (list.get(position).price != 0) {
				holder.coursePrice.setText(com.veldelin.simpleness.utils.UIUtils
						.formatTwoDecimal(list.get(position).price));
				holder.img_money_tag.setVisibility(View.VISIBLE);
			} else {
				holder.coursePrice.setText("免费");
				holder.img_money_tag.setVisibility(View.GONE);
			}

			String courseContentsCount;
			// Counts above 999 are capped for display, so 1200 shows 999+ and 999 shows 999.
			if (list.get(position).courseContentsCount > 999) {
				courseContentsCount = "999+";
			} else {
				courseContentsCount = list.get(position).courseContentsCount
						+ "";
			}

			// Sets the type label and the count suffix for each item type. Type 5 shows the class
			// time text instead of a count. Type 7 hides the count when it is 0. Types not listed
			// keep whatever a recycled row showed before.
			switch (list.get(position).itemType) {
			case 1:
				holder.courseCount.setVisibility(View.VISIBLE);
				holder.courseType.setText("点播课");
				holder.courseCount.setText(courseContentsCount
						+ "课时");
				break;
			case 5:
				holder.courseCount.setVisibility(View.VISIBLE);
				holder.courseType.setText("直播课");
				holder.courseCount.setText(list.get(position).liveCourseClassTime);
				break;
			case 4:
				holder.courseCount.setVisibility(View.VISIBLE);
				holder.courseType.setText("考试卷");
				holder.courseCount.setText(courseContentsCount
						+ "题");
				break;
			case 7:
				holder.courseType.setText("面授班");
				if (list.get(position).courseContentsCount == 0) {
					holder.courseCount.setVisibility(View.INVISIBLE);
				} else {
					holder.courseCount.setVisibility(View.VISIBLE);
					holder.courseCount.setText(courseContentsCount
							+ "课程");
				}
				break;
			case 8:
				holder.courseCount.setVisibility(View.VISIBLE);
				holder.courseType.setText("网络班");
				holder.courseCount.setText(courseContentsCount
						+ "课程");
				break;
			case 9:
				holder.courseCount.setVisibility(View.VISIBLE);
				holder.courseType.setText("预售班");
				holder.courseCount.setText(courseContentsCount
						+ "课程");
				break;
			}
			// Live items (type 5) show a status text whose color depends on color: 1 also shows
			// the live icon, 2 uses white, and any other value uses gray.
			if(list.get(position).itemType==5){
				holder.live_course_status.setVisibility(View.VISIBLE);
				holder.live_status.setText(list.get(position).liveCourseStatus);
				if(1==list.get(position).color){
					holder.img_on_live.setVisibility(View.VISIBLE);
					holder.live_status.setTextColor(ApiUtils.getColor(CollectActivity.this,R.color.yellow_ffd800));
				}else if(2==list.get(position).color){
					holder.img_on_live.setVisibility(View.GONE);
					holder.live_status.setTextColor(ApiUtils.getColor(CollectActivity.this,R.color.white_color));
				}else{
					holder.img_on_live.setVisibility(View.GONE);
					holder.live_status.setTextColor(ApiUtils.getColor(CollectActivity.this,R.color.gray_b2b2b2));
				}
			}else{
				holder.live_course_status.setVisibility(View.GONE);
			}

			// The divider is hidden on the last row by server count. With totalCount 30, position
			// 29 has no line.
			if(position == totalCount - 1){
				holder.base_line.setVisibility(View.INVISIBLE);
			}else{
				holder.base_line.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		/**
		 * Joins name and body with a space and colors only the name. For example, abc and hi give
		 * abc hi, with the span covering indexes 0 to 3.
		 */
		public SpannableString parseActiveReply(String name, String body) {
			SpannableString sp = new SpannableString(name + " " + body);
			sp.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.theme_blue)), 0, name.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return sp;
		}

		@Override
		public void notifyDataSetChanged() {
			// Focus is cleared before the rows rebuild, presumably so a removed row doesn't keep
			// focus.
			listView.clearFocus();
			super.notifyDataSetChanged();
		};

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		public void setitem(int setitem) {
			this.setitem = setitem;
		}

		/**
		 * Called by message 9 so that totalCount keeps matching the server after a delete.
		 */
		public void setTotalCountOnDelete() {
			totalCount = totalCount - 1;
		}

	}
	/**
	 * Caches the child views of one row, stored as the row's tag, so getView skips repeated
	 * findViewById calls.
	 */
	public class Holder {
		ImageView coursephoto;// 课程照片
		TextView courseCount;// 课程数量
		TextView course_name;// 课程名称
		TextView coursePrice;// 课程价格
		TextView courseType;// 课程类型
		ImageView img_money_tag;// 钱币图标
		LinearLayout live_course_status;
		TextView live_status;
		ImageView img_on_live;
		View base_line;
	}

	/*
	 * 条目点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Picks the detail screen by itemType, using the same one-position offset as long press.
		// Types 1, 6, 7, 8 and 9 open course detail, 4 opens the paper screen with its id, 5 opens
		// course detail flagged as live, and any other type does nothing.
		if (com.veldelin.simpleness.utils.UIUtils.isNetworkAvailable()) {
			click_postion = arg2 - 1;
			Intent mIntent = null;
			switch (list.get(arg2 - 1).itemType) {
			case 1:// 点播课
				// 将itemid传入到详情页
			case 6:
			case 7:// 面授班
			case 8:// 网络班
			case 9:// 预售班
				mIntent = new Intent(this, CourseDetailActivity.class);
				break;
			case 4:// 试卷
				// 将试卷Id传递到试卷详情页
				mIntent = new Intent(this, PaperDetailActivity.class);
				mIntent.putExtra("exam_paperId", list.get(arg2 - 1).itemId);
				break;
			case 5:// 直播
				mIntent = new Intent(this,
						CourseDetailActivity.class);
				mIntent.putExtra("isLive", true);
				break;
			default:
				break;
			}
			if (mIntent != null) {
				// Papers already carry their id as exam_paperId. Every other type gets it as a
				// string course_id.
				if (list.get(arg2 - 1).itemType != 4) {
					mIntent.putExtra("course_id", list.get(arg2 - 1).itemId
							+ "");
				}
				mIntent.putExtra("from_collect", true);
				startActivityForResult(mIntent, ConstantUtils.COLLECT);
			}
		} else {
			ToastUtils.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Any COLLECT result is handled, whatever resultCode is, because favorites may have changed on
	 * the detail screen. The recommendation footer is removed and ReCommentIsAdd reset, so the
	 * next completed load can attach it again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从详情页返回后重新加载收藏列表
		if (requestCode == ConstantUtils.COLLECT) {
			DialogUtils.loading(this, "正在加载");
			start = 0;
			list.clear();
			listView.setVisibility(View.INVISIBLE);
			if (ReCommentIsAdd) {
				listView.removeFooterView(footview);
				ReCommentIsAdd = false;
			}
			if (favoriteAdapter != null) {
				favoriteAdapter.notifyDataSetChanged();
			}
			getFavorite();
		}
	}

	/** 删除列表中的收藏的课程 */

	public String delectcourseFavorite(String itemId, int itemType) {
		// 获取学校的id
		String netschoolId = SpUtils.getInstance(this).get("netschoolId", "");
		// Builds the delete URL from the item id and type, then reads the whole response line by
		// line with the session cookie and user agent headers.
		String delecturl = UrlHelper.deleteCollectUrl(itemId + "", itemType);
		String info = "";
		HttpURLConnection con = null;
		BufferedReader buffer = null;
		try {
			URL url = new URL(delecturl);
			con = (HttpURLConnection) url.openConnection();
			con.setReadTimeout(20000);// 设置读取超时时间
			con.setRequestProperty("Cookie", AppContext.Cookie);
			con.setRequestProperty("Accept-Encoding", "*");
			con.setRequestProperty("User-Agent",
					HttpHelper.getUserAgent(this));

			con.setRequestProperty("asfilter",
					HttpHelper.getUserAgent(this));
			InputStreamReader in = new InputStreamReader(
					con.getInputStream(), "UTF-8");
			buffer = new BufferedReader(in);
			String inputline = null;

			while ((inputline = buffer.readLine()) != null) {
				info += inputline;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Message m = new Message();
			// On any exception the message code comes from HttpErrorInfo. info keeps whatever was
			// read before the failure and is still returned.
			m.what = HttpErrorInfo.ErrorInfo(e.toString());
			mHandler.sendMessage(m);
		} finally {
			// The reader and the connection are released in finally, whether the read succeeded or
			// not.
			if (buffer != null) {
				try {
					buffer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}

		return info;
	}

	double txtscreenWidth;
	/** 设置课程图片尺寸 **/
	private void photosize(ImageView imge) {
		ViewGroup.LayoutParams layoutParams = imge.getLayoutParams();
		layoutParams.width = (int) screenWidth;
		layoutParams.height = (int) screenHeight;
		imge.setLayoutParams(layoutParams);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Puts the paging fields back to their initial page size and offset.
		limit = 12;
		start = 0;
	}

}
