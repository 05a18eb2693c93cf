/*
 * Shows one private letter conversation and lets the user reply to it or delete it. onCreate reads
 * the letter id and box type from the Intent, builds the views and starts a background fetch.
 * Worker threads from ThreadPoolUtil do the HTTP calls and post results to a static Handler: codes
 * 312/313 are delete outcomes and 316/317 are load outcomes, and the handler updates the screen on
 * the main thread. The fetched LetterDetailEntity is shared by reply, delete and the adapter, so
 * reply and delete do nothing until a load has succeeded. Coming back from the reply screen
 * triggers a refresh that refills the same entity list the adapter reads.
 */
package com.veldelin.simpleness.communication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 
* @Title:PrivateLetterDetailActivity.java
* @Description:私信详情页面
 */
public class PrivateLetterDetailActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * Request code passed to startActivityForResult; onActivityResult matches on it to trigger a
	 * refresh.
	 */
	private static final int REPLY_SUCCESS = 1;
	private TextView back, title;
	private ImageView delete;
	private RelativeLayout rel_no_data;
	private Button reply;
	private PrivateLetterDetailAdapter adapter;
	private RecyclerView recyclerview;
	private AppContext appContext;
	private ImageView no_data_img;
	private TextView txt_no_data;
	/**
	 * Letter id from the Intent, 0 when the extra is absent; it is appended to the detail URL.
	 */
	private long id;
	/**
	 * "inbox" or another box name. It picks the sender or the receiver name for a reply and "in"
	 * or "out" for a delete.
	 */
	private String type;

	private LetterDetailEntity privateLetterDetailEntity;

	private PrivateLetterDetailActivityHandler handler;

	/**
	 * Static, so it holds no hidden reference to the activity; it reaches the activity through the
	 * context field, which onDestroy clears.
	 */
	private static class PrivateLetterDetailActivityHandler extends Handler
	{

		private WeakReference<PrivateLetterDetailActivity> mOuter;

		// 正在显示的Activity
		private PrivateLetterDetailActivity context;

		private PrivateLetterDetailActivityHandler(PrivateLetterDetailActivity outer)
		{
			mOuter = new WeakReference<>(outer);
			// The activity is read once and kept in a field. handleMessage checks that field, so
			// setting it to null in onDestroy drops late messages.
			context = mOuter.get();
		}

		@Override
		public void handleMessage(Message msg)
		{
			//界面为空则不处理
			if (context != null)
			{
				switch (msg.what)
				{
					// On a successful delete the screen closes first, and the toast is still shown
					// with the closing activity as its context.
					case 312://删除成功
						DialogUtils.dismissLoading();
						String sucessMessage = (String) msg.obj;
						context.finish();
						ToastUtils.makeTip(context, sucessMessage, Toast.LENGTH_SHORT);
						break;
					case 313://删除失败
						DialogUtils.dismissLoading();
						String failMessage = (String) msg.obj;
						ToastUtils.makeText(context, failMessage, Toast.LENGTH_SHORT);
						break;
					case 316://解析数据成功
						LetterDetailEntity entity = (LetterDetailEntity) msg.obj;
						// arg1 is 1 only for loads that come after a reply, as set in requestData.
						boolean isRefresh = msg.arg1 == 1;
						if (isRefresh)
						{
							// A refresh keeps the entity object the adapter was built with and
							// replaces only its list contents. This lets notifyDataSetChanged show
							// the new messages; assigning a new object would leave the adapter
							// bound to the old one.
							context.privateLetterDetailEntity.getEntityList().clear();
							context.privateLetterDetailEntity.getEntityList().addAll(entity.getEntityList());
						} else
						{
							// First load: the new entity is stored, and setData builds the adapter
							// around it.
							context.privateLetterDetailEntity = entity;
						}
						context.setData();
						break;
					case 317://获取数据失败
						// A failed load shows the "加载失败" panel in place of the list.
						DialogUtils.dismissLoading();
						context.rel_no_data.setVisibility(View.VISIBLE);
						break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_letterdetail);
		appContext = (AppContext) getApplication();
		handler = new PrivateLetterDetailActivityHandler(this);
		initIntent();
		initUI();
		requestData(false);
	}

	/**
	 * 初始化UI
	 */
	private void initUI()
	{
		back = (TextView) findViewById(R.id.drawable_left);
		title = (TextView) findViewById(R.id.title);
		title.setText("私信详情");
		delete = (ImageView) findViewById(R.id.img);
		delete.setImageResource(R.drawable.nav_delete);
		delete.setVisibility(View.VISIBLE);
		rel_no_data = (RelativeLayout) findViewById(R.id.rel_no_data);
		rel_no_data.setBackgroundColor(ContextCompat.getColor(appContext, R.color.white_color));
		no_data_img = (ImageView) findViewById(R.id.no_data_img);
		no_data_img.setImageResource(R.drawable.null_pic2);
		txt_no_data = (TextView) findViewById(R.id.txt_no_data);
		txt_no_data.setText("加载失败");
		reply = (Button) findViewById(R.id.reply);
		recyclerview = (RecyclerView) findViewById(R.id.recyclerview);

		back.setOnClickListener(this);
		delete.setOnClickListener(this);
		reply.setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * 设置数据
	 */
	private void setData()
	{
		DialogUtils.dismissLoading();
		// The adapter is created on the first successful load only. Later loads just notify it,
		// which depends on the entity's list having been refilled in place.
		if (adapter == null)
		{
			recyclerview.setLayoutManager(new LinearLayoutManager(PrivateLetterDetailActivity.this));
			adapter = new PrivateLetterDetailAdapter(appContext, privateLetterDetailEntity);
			recyclerview.setAdapter(adapter);
		} else
		{
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取数据
	 */
	private void requestData(final boolean isRefresh)
	{
		DialogUtils.loading(this);
		// The detail URL is the base string followed by the letter id; for example, id 42 adds
		// "42" to the end.
		final String url = UrlHelper.getLetterDetailUrl + id;
		ThreadPoolUtil.getInstance().execute(new Runnable()
		{

			@Override
			public void run()
			{
				// Runs on a worker thread; the result reaches the views only through handler
				// messages.
				String data = HttpHelper.doCookieGet(appContext, url);
				LetterDetailEntity detailEntity = JsonParse.getPrivateLetterDetailEntity(data);
				if (detailEntity.isSuccess())
				{
					//成功
					Message msg = Message.obtain();
					msg.obj = detailEntity;
					msg.what = 316;
					// Tells the handler whether to refill the existing list (1) or store a new
					// entity (0).
					msg.arg1 = isRefresh ? 1 : 0;
					handler.sendMessage(msg);
				} else
				{
					//失败
					handler.sendEmptyMessage(317);
				}
			}
		});
	}

	/**
	 * 获取传递的参数
	 */
	private void initIntent()
	{
		Intent intent = getIntent();
		// Defaults to 0 when the caller did not pass an id.
		id = intent.getLongExtra("id", 0L);
		type = intent.getStringExtra("type");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.drawable_left://返回
				finish();
				break;
			case R.id.reply://回复
				// A reply needs the loaded entity for its title, the other party's name and the
				// message id.
				if (privateLetterDetailEntity == null)
				{
					return;
				}
				if (!UIUtils.isNetworkAvailable())
				{
					ToastUtils.makeText(appContext, "请检查网络设置", Toast.LENGTH_SHORT);
					return;
				}
				Intent intent = new Intent(PrivateLetterDetailActivity.this, WriteAndReplyActivity.class);
				intent.putExtra("type", "reply");
				intent.putExtra("title", privateLetterDetailEntity.getTitle());
				// A reply from the inbox goes to the sender; from any other box it goes to the
				// receiver.
				if (type.equals("inbox"))
				{
					intent.putExtra("username", privateLetterDetailEntity.getSenderName());
				} else
				{
					intent.putExtra("username", privateLetterDetailEntity.getReceiverName());
				}
				intent.putExtra("messageid", privateLetterDetailEntity.getId());
				startActivityForResult(intent, REPLY_SUCCESS);
				break;
			case R.id.img://删除
				if (privateLetterDetailEntity != null)
				{
					showDeleteDialog();
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Refreshes for any result code, so backing out of the reply screen also reloads the
		// conversation.
		if (requestCode == REPLY_SUCCESS)
		{
			// 从回复页面返回后刷新数据
			requestData(true);
		}
	}

	/**
	 * 删除私信的操作弹窗
	 */
	private void showDeleteDialog()
	{
		final DialogUtils dialogUtils = new DialogUtils(PrivateLetterDetailActivity.this, R.style.dialog_user);
		dialogUtils.setDialog_ok("确定");
		dialogUtils.setDialog_cancel("取消");
		dialogUtils.setDialog_title("提示");
		dialogUtils.setDialog_text("确定删除这条私信?");
		dialogUtils.setOnCancelListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				dialogUtils.dismiss();
			}
		});
		dialogUtils.setOnOkListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// The dialog is closed before the network check, so the toast or the loading
				// dialog is not covered by it.
				dialogUtils.dismiss();

				if (!UIUtils.isNetworkAvailable())
				{
					ToastUtils.makeText(appContext, "请检查网络设置", Toast.LENGTH_SHORT);
				} else
				{
					requestDelete();
				}

			}
		});
		dialogUtils.show();
	}

	/**
	 * 请求删除私信
	 */
	private void requestDelete()
	{
		DialogUtils.loading(this);
		ThreadPoolUtil.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				String deleteType;
				// Maps the box type to the side the delete call uses: "inbox" becomes "in", and
				// anything else becomes "out".
				if (type.equals("inbox"))
				{
					deleteType = "in";
				} else
				{
					deleteType = "out";
				}
				String url = UrlHelper.getDeleteLetterUrl(privateLetterDetailEntity.getId(), deleteType);
				String data = HttpHelper.doCookieGet(appContext, url);
				try
				{
					JSONObject jsonObject = new JSONObject(data);
					// optBoolean gives false when the key is missing, so a response without
					// "success" counts as a failed delete and shows the server's message.
					boolean success = jsonObject.optBoolean("success");
					String message = jsonObject.optString("message");
					Message msgMessage = Message.obtain();
					msgMessage.obj = message;
					if (success)
					{
						msgMessage.what = 312;
						handler.sendMessage(msgMessage);
					} else
					{
						msgMessage.what = 313;
						handler.sendMessage(msgMessage);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					// A body that cannot be parsed as JSON is reported as a failed delete with
					// fixed text.
					Message.obtain(handler, 313, "删除失败").sendToTarget();
				}
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// With context set to null, handleMessage ignores results from requests that finish after
		// the screen is gone.
		handler.context = null;
	}

}
