/*
 * Shows one mailbox of private letters (inbox or outbox) in a paged RecyclerView; the type must be
 * set through setType before the view is built. Network work runs on a pool thread and reports
 * back through a Handler by message code: 306/307 for a page load, 312/313 for a delete, and
 * 314/315 for a full refresh. On the main thread the handler updates the shared entity, the
 * adapter and the activity's inbox title. The first page loads in onCreateView, and later pages
 * load when the list is scrolled to its footer. A full reload from offset 0 runs after a delete,
 * and on each resume once a first load has produced a result.
 */
package com.veldelin.simpleness.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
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
 * @类名: PrivateLetterFragment
 * @包名：com.veldelin.simpleness.communication
 * @描述：
 * 收件箱和发件箱的fragment
 */
public class PrivateLetterFragment extends Fragment {

    private RecyclerView recyclerView;

    /**
     * True while a next-page request is in flight, so idle scroll events at the footer do not
     * start a second overlapping page request.
     */
    private boolean isLoad = false;

    private PrivateLetterAdapter letterAdapter;

    /**
     * Stays null until the first successful page load replaces it. Later pages and refreshes
     * change this object in place rather than swapping it.
     */
    private PrivateLetterEntity privateLetterEntity;

    private String type;      //inbox      outbox  收件箱和发件箱

    /**
     * start is the offset of the last page requested and limit the page size. For example, after
     * two pages start is 12, and a failed page load subtracts limit again.
     */
    private int start = 0, limit = 12;

    private int deletePosition;  //点击长按后的当前位置

    private AppContext appContext;

    private LinearLayoutManager linearLayoutManager;

    /**
     * Worker threads post to this handler. It is created in onCreateView before requestData,
     * because the first request's reply goes through it.
     */
    private PrivateLetterFragmentHandler handler;

    /**
     * Cleared once a first load has filled the list or found it empty. onResume refreshes only
     * after that, so it does not double the load started in onCreateView.
     */
    private boolean isFirst = true;

    /**
     * Panel shown in place of the list when a mailbox is empty or its first load fails.
     */
    private RelativeLayout rel_no_data;
    private ImageView no_data_img;
    private TextView txt_no_data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privateletter, container, false);
        handler = new PrivateLetterFragmentHandler(this);
        initUI(view);
        requestData(false);
        return view;
    }

    /**
     * Static so it holds the fragment only through the fields below. onDestroy nulls context,
     * after which every late reply is dropped by the null check.
     */
    private static class PrivateLetterFragmentHandler extends Handler {

        private WeakReference<PrivateLetterFragment> mOuter;
        private PrivateLetterFragment context;

        private PrivateLetterFragmentHandler(PrivateLetterFragment fragment) {
            mOuter = new WeakReference<PrivateLetterFragment>(fragment);
            context = mOuter.get();
        }

        @Override
        public void handleMessage(Message msg) {
            if (context != null) {
                switch (msg.what) {
                    case 306:
                        DialogUtils.dismissLoading();
                        PrivateLetterEntity entity = (PrivateLetterEntity) msg.obj;
                        // arg1 is 1 only for a next-page request. That page is appended to the
                        // existing list, while 0 means the first load, which replaces the entity.
                        boolean isRefresh = msg.arg1 == 1 ? true : false;
                        // Only the inbox updates the activity's tab title with the unread count,
                        // as formatted by getMsgCountNum.
                        if (context.type.equals("inbox")) {
                            if (context.getMsgCountNum(entity.getUnreadMessageCount()).length() > 0) {
                                ((PrivateLetterActivity) context.getActivity()).inbox.setText("收件箱(" + context.getMsgCountNum(entity.getUnreadMessageCount()) + ")");
                            } else {
                                ((PrivateLetterActivity) context.getActivity()).inbox.setText("收件箱");
                            }
                        }
                        if (isRefresh) {
                            context.privateLetterEntity.setUnreadMessageCount(entity.getUnreadMessageCount());
                            context.privateLetterEntity.setTotalCount(entity.getTotalCount());
                            context.privateLetterEntity.getLetterInfoList().addAll(entity.getLetterInfoList());
                        } else {
                            // A first load with no letters shows the empty panel and leaves
                            // without building an adapter. isFirst is still cleared, so resume
                            // refreshes can fill the list later.
                            context.privateLetterEntity = entity;
                            if (entity.getLetterInfoList().size() == 0) {
                                context.rel_no_data.setVisibility(View.VISIBLE);
                                context.isFirst = false;
                                break;
                            }
                        }
                        // Reached for appended pages and non-empty first loads. setAdapter either
                        // builds the adapter or just notifies it.
                        context.isLoad = false;
                        context.setAdapter();
                        break;
                    case 307:
                        // A failed first load shows the empty panel. A failed next page instead
                        // rolls start back by one page and clears isLoad, so scrolling to the
                        // footer again retries the same offset.
                        if (msg.arg1 != 1) {
                            context.rel_no_data.setVisibility(View.VISIBLE);
                        } else {
                            context.isLoad = false;
                            context.start -= context.limit;
                        }
                        DialogUtils.dismissLoading();
                        break;
                    case 312:
                        String successMessage = (String) msg.obj;
                        // A successful delete does not remove the row locally. It reloads every
                        // row shown so far, and the loading dialog stays up until 314 or 315.
                        context.requestRefreshData();
                        ToastUtils.makeTip(context.appContext, successMessage, 0);
                        break;
                    case 313:
                        DialogUtils.dismissLoading();
                        String failMessage = (String) msg.obj;
                        ToastUtils.makeText(context.appContext, failMessage, 0);
                        break;
                    case 314:
                        PrivateLetterEntity refreshEntity = (PrivateLetterEntity) msg.obj;
                        context.privateLetterEntity.setTotalCount(refreshEntity.getTotalCount());
                        context.privateLetterEntity.setUnreadMessageCount(refreshEntity.getUnreadMessageCount());
                        // The loaded list is cleared and refilled in place, so the entity and its
                        // list keep their identity, and start is left unchanged for paging.
                        context.privateLetterEntity.getLetterInfoList().clear();
                        context.privateLetterEntity.getLetterInfoList().addAll(refreshEntity.getLetterInfoList());
                        DialogUtils.dismissLoading();
                        if (context.type.equals("inbox")) {
                            if (context.getMsgCountNum(context.privateLetterEntity.getUnreadMessageCount()).length() > 0) {
                                ((PrivateLetterActivity) context.getActivity()).inbox.setText("收件箱(" + context.getMsgCountNum(context.privateLetterEntity.getUnreadMessageCount()) + ")");
                            } else {
                                ((PrivateLetterActivity) context.getActivity()).inbox.setText("收件箱");
                            }
                        }
                        if (context.privateLetterEntity.getLetterInfoList().size() > 0) {
                            context.rel_no_data.setVisibility(View.GONE);
                            context.setAdapter();
                        } else {
                            // When the refresh leaves nothing, the adapter is dropped so the next
                            // non-empty result goes through setAdapter's build branch again.
                            context.rel_no_data.setVisibility(View.VISIBLE);
                            context.recyclerView.setAdapter(null);
                            context.letterAdapter = null;
                        }
                        break;
                    case 315:
                        DialogUtils.dismissLoading();
                        break;
                }
            }
        }

    }

    /**
     * 获取未读消息数量
     */
    private String getMsgCountNum(int num) {
        // 1 to 98 give the number itself, 99 and above give "99+", and zero or negative give an
        // empty string, which callers use to drop the brackets from the title.
        String result = "";
        if (num > 0 && num < 99) {
            result = num + "";
        } else if (num >= 99) {
            result = "99+";
        }
        return result;
    }

    private void setAdapter() {
        // The build branch runs only while no adapter exists and there is at least one letter.
        // Otherwise the existing adapter is only notified of changed data.
        if (letterAdapter == null && privateLetterEntity.getLetterInfoList().size() > 0) {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            letterAdapter = new PrivateLetterAdapter(appContext, privateLetterEntity.getLetterInfoList(), type);
            recyclerView.setAdapter(letterAdapter);
            // If the first page already holds every letter (for example 7 of total 7), the footer
            // starts in the no-more state.
            if (privateLetterEntity.getLetterInfoList().size() >= privateLetterEntity.getTotalCount()) {
                letterAdapter.changeState(PrivateLetterAdapter.NO_MORE);
            }
            isFirst = false;
            letterAdapter.setOnItemClickListener(new PrivateLetterAdapter.OnItemClickListener() {
                @Override
                public void OnItemClick(int position) {
                    // Opening a letter needs the network. Without it the tap only shows a toast.
                    if (!UIUtils.isNetworkAvailable()) {
                        ToastUtils.makeText(appContext, "请检查网络设置", Toast.LENGTH_SHORT);
                        return;
                    }
                    Intent intent = new Intent(getActivity(), PrivateLetterDetailActivity.class);
                    intent.putExtra("id", privateLetterEntity.getLetterInfoList().get(position).getId());
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            });
            letterAdapter.setOnItemLongClickListener(new PrivateLetterAdapter.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClickListener(int position) {
                    // The long-pressed index is stored in a field because the delete worker reads
                    // it later, after the dialog choice.
                    deletePosition = position;
                    showDeleteDialog();
                    return true;
                }
            });
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (recyclerView.getAdapter() != null) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // Paging is checked only when scrolling stops, and only when the last
                            // fully visible row is the adapter's last item.
                            int lastPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                            if (lastPosition == letterAdapter.getItemCount() - 1) {
                                // 最后一个可见的条目是最后一个
                                if (!UIUtils.isNetworkAvailable()) {
                                    ToastUtils.makeText(appContext, "请检查网络", Toast.LENGTH_LONG);
                                } else {
                                    int lastItemType = letterAdapter.getItemViewType(letterAdapter.getItemCount() - 1);
                                    // Only a footer row at the end, with no request pending, can
                                    // start a page load.
                                    if (lastItemType == letterAdapter.TYPE_FOOTER && !isLoad) {
                                        // 加载更多
                                        if (privateLetterEntity.getLetterInfoList().size() < privateLetterEntity.getTotalCount()) {
                                            // With total 30 and 12 loaded, start goes from 0 to 12
                                            // and requestData(true) appends rows 12 to 23. Once 30
                                            // are loaded, the footer switches to no-more.
                                            isLoad = true;
                                            letterAdapter.changeState(PrivateLetterAdapter.LOADING_MORE);
                                            start += limit;
                                            requestData(true);
                                        } else {
                                            letterAdapter.changeState(PrivateLetterAdapter.NO_MORE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });

        } else {
            // Reached when the adapter already exists or the list is empty. Because the empty case
            // can arrive before any adapter exists, this branch relies on letterAdapter being
            // non-null.
            letterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A single-item dialog whose only choice deletes the long-pressed letter. The network is
     * checked at the moment of choosing.
     */
    private void showDeleteDialog() {
        new AlertDialog.Builder(getActivity()).setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!UIUtils.isNetworkAvailable()) {
                    ToastUtils.makeText(appContext, "请检查网络设置", Toast.LENGTH_SHORT);
                    return;
                }
                requestDeleteUrl();
            }
        }).show();
    }

    private void requestDeleteUrl() {
        DialogUtils.loading(getActivity());
        ThreadPoolUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                boolean isInbox = type.equals("inbox");
                try {
                    String inOrOut = isInbox ? "in" : "out";
                    // The letter id is looked up on the worker thread from the shared list using
                    // deletePosition. The server path differs by mailbox through the in/out
                    // argument.
                    String url = UrlHelper.getDeleteLetterUrl(privateLetterEntity.getLetterInfoList().get(deletePosition).getId(), inOrOut);
                    String result = HttpHelper.doCookieGet(appContext, url);
                    JSONObject object = new JSONObject(result);
                    boolean isSuccess = object.optBoolean("success");
                    String message = object.optString("message");
                    Message msg = Message.obtain();
                    msg.obj = message;
                    // The server's own message travels in obj and is shown as a toast for both
                    // outcomes.
                    if (isSuccess) {
                        msg.what = 312;
                        handler.sendMessage(msg);
                    } else {
                        msg.what = 313;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a bad JSON reply or index, is reported as a delete
                    // failure with a fixed text.
                    handler.obtainMessage(313, "删除失败").sendToTarget();
                }
            }
        });
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Loads one page at the current start and limit. isRefresh is true only for the next-page
     * requests made from the scroll listener.
     */
    private void requestData(final boolean isRefresh) {
        DialogUtils.loading(getActivity());
        ThreadPoolUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                String url = UrlHelper.getPrivateLetterUrl(type, start, limit);
                try {
                    String result = HttpHelper.doCookieGet(appContext, url);
                    PrivateLetterEntity ple = JsonParse.getPrivateLetterEntity(result);
                    Message message = Message.obtain();
                    message.obj = ple;
                    // arg1 carries the append flag to the handler, which uses it to choose between
                    // append and replace on success and between rollback and empty panel on
                    // failure.
                    message.arg1 = isRefresh ? 1 : 0;
                    if (ple.isSuccess()) {
                        message.what = 306;
                    } else {
                        message.what = 307;
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The failure message carries no entity, only the same append flag.
                    handler.obtainMessage(307, isRefresh ? 1 : 0, 0).sendToTarget();
                }
            }
        });
    }

    /**
     * 刷新数据
     */
    private void requestRefreshData() {
        DialogUtils.loading(getActivity());
        ThreadPoolUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // The size is read on the worker thread, and getLimit rounds it to whole pages, so
                // a single request from offset 0 returns every row currently shown.
                String url = UrlHelper.getPrivateLetterUrl(type, 0, getLimit(privateLetterEntity.getLetterInfoList().size()));
                try {
                    String result = HttpHelper.doCookieGet(appContext, url);
                    PrivateLetterEntity ple = JsonParse.getPrivateLetterEntity(result);
                    Message message = Message.obtain();
                    message.obj = ple;
                    if (ple.isSuccess()) {
                        message.what = 314;
                    } else {
                        message.what = 315;
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed refresh only closes the loading dialog, and the list keeps its old
                    // rows.
                    handler.sendEmptyMessage(315);
                }
            }
        });
    }

    private void initUI(View view) {
        // Uses getActivity, so this runs only while the fragment is attached. The cast assumes the
        // application class is AppContext.
        appContext = (AppContext) getActivity().getApplication();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        rel_no_data = (RelativeLayout) view.findViewById(R.id.rel_no_data);
        no_data_img = (ImageView) view.findViewById(R.id.no_data_img);
        txt_no_data = (TextView) view.findViewById(R.id.txt_no_data);
        no_data_img.setImageResource(R.drawable.null_pic2);
        rel_no_data.setBackgroundColor(ContextCompat.getColor(appContext, R.color.white_color));
        // type must already be set here, since equals is called on it. Only the text of the empty
        // panel differs between mailboxes.
        if (type.equals("inbox")) {
            txt_no_data.setText("暂时没有新的,过一阵再来看看吧");
        } else {
            txt_no_data.setText("您还没发过信呢,可以主动写哦");
        }
    }

    /**
     * Rounds the loaded count up to a whole number of 12-row pages, so a refresh from offset 0
     * re-fetches everything already shown: 13 rows gives 24, 24 gives 24, an empty list one page.
     */
    private int getLimit(int size) {
        int result = 12;
        if (size % 12 > 0) {
            result = (size / 12 + 1) * 12;
        } else if (size > 0) {
            result = (size / 12) * 12;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every return to the screen, for example after reading or sending a letter,
        // but only when online and after the first load has produced a result.
        if (UIUtils.isNetworkAvailable() && !isFirst) {
            requestRefreshData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the handler from the fragment so replies arriving after destruction are ignored
        // instead of touching released views.
        handler.context = null;
    }
}
