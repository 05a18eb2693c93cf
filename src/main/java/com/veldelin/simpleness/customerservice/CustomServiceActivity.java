/*
 * Runs a customer-service chat screen for one conversation at a time, keyed by otherPartyId, which
 * can switch in place to another recent chat. initIntent picks the conversation from intent extras
 * and, when opened from a course or paper page, first creates and registers one for that org.
 * onCreate then either builds the UI or asks for history and waits for a broadcast. The receiver
 * from initService drives later refreshes. Outgoing text and course or paper cards go into the
 * shared CustomerService and Communication lists before their JSON is sent, and drafts and read
 * states are saved as the user leaves or switches chats.
 */
package com.veldelin.simpleness.customerservice;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.jni.CustomServiceChatClient;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.communication.Communication;
import com.veldelin.simpleness.communication.CommunicationDAO;
import com.veldelin.simpleness.communication.CommunicationMessage;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.google.gson.JsonObject;
import com.im.IM;
import com.im.ui.PicActivity;
import com.im.utils.FaceConversionUtil;
import com.im.view.FaceRelativeLayout;
import com.kogitune.activity_transition.ActivityTransitionLauncher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomServiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Queues the SEND_COURSE and SEND_TESTPAPER work so the card is sent after the UI is built;
     * onDestroy clears its activity reference.
     */
    private CustomServiceHandler handler;

    private TextView mTitle;

    /**
     * Set when the keyboard opens and the bottom bar is raised; the next layout pass with the same
     * keyboard height clears it and scrolls to the last message.
     */
    private boolean recyclerViewNeedScrollToBottom;

    /**
     * Stays null until initUI runs, which is why the receiver checks it before touching either
     * adapter.
     */
    private ChatAdapter chatAdapter;

    private RecentlyChatAdapter recentlyChatAdapter;

    /**
     * Id of the conversation on screen; it keys the CustomerService and Communication lookups,
     * drafts and read-state updates, and changeCurrentChatObject reassigns it.
     */
    private long otherPartyId;

    /**
     * Read from intent extras in initIntent; when true, the org from "orgId" becomes the other
     * party and a course or paper card is sent once the UI exists.
     */
    private boolean fromCourseDetail;

    private boolean fromPaperDetail;

    /**
     * These two codes serve both as Handler message codes and as the type selector passed to
     * structureCourseMsgAndSend.
     */
    private static final int SEND_COURSE = 2000;

    private static final int SEND_TESTPAPER = 2001;

    /**
     * GalleryFinal request codes, routed back through onHanlderSuccess to choose the album or
     * camera branch.
     */
    private static final int REQUEST_CODE_PHOTO = 1000;//相册

    private static final int REQUEST_CODE_CAMERA = 1001;//拍照

    /**
     * Passed to CustomerServiceMsgUtils.updateMsgReadStateArray whenever a chat is left or read,
     * and flushed through updateMsgReadState in onStop when it holds entries.
     */
    private LongSparseArray<Map<String, String>> readStateOfMsgs;

    /**
     * Last measured gap between screen height and the bottom of the visible window frame; 0 while
     * no keyboard is shown, so the first keyboard-free layout counts as unchanged.
     */
    private int editTextHeight = 0;

    private RecyclerView msgRecyclerView;

    private LinearLayoutManager msgRecyclerViewLayoutManager;

    private RecyclerView recentlyChatRecyclerView;

    /**
     * Filled from display metrics in initUI and used by the keyboard listener to measure the
     * keyboard height.
     */
    private int screenHeight;

    private BroadcastReceiver msgChangeReceiver;

    private FaceRelativeLayout mFaceRelativeLayout;

    /**
     * On Lollipop and later, its bottom margin is set to the keyboard height so the input bar
     * stays above the keyboard.
     */
    private RelativeLayout bottom_layout;
    /**
     * 初始化监听
     */
    private GalleryFinal.OnHanlderResultCallback onHanlderResultCallback
            = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            switch (requestCode) {
                case REQUEST_CODE_PHOTO:
                    // Album results get ids timeStamp + i, so three photos picked at 1000 become
                    // 1000, 1001 and 1002; ids stay distinct and keep the pick order.
                    long timeStamp = System.currentTimeMillis();
                    for (int i = 0; i < resultList.size(); i++) {
                        structureNewPictureMsg(resultList.get(i).getPhotoPath(), i + timeStamp);
                    }
                    notifyMsgAdapterAndScrollToBottom(true);
                    break;
                case REQUEST_CODE_CAMERA:
                    // The camera branch reads only the first result.
                    structureNewPictureMsg(resultList.get(0).getPhotoPath(), System.currentTimeMillis());
                    notifyMsgAdapterAndScrollToBottom(true);
                    break;
            }
        }

        // Builds a picture message for the logged-in user with type 502 and send state 10002, and
        // adds it to the CustomerService list for otherPartyId only; nothing is sent to the chat
        // client here.
        private void structureNewPictureMsg(String photoPath, long timeStamp) {
            Message newMsg = new Message();
            newMsg.setAccountId("" + appContext.userInfo.accountId);
            newMsg.setId(timeStamp);
            newMsg.setSendTime(timeStamp);
            newMsg.setPictureLocalPath(photoPath);
            newMsg.setType(502);
            newMsg.setSendState(10002);
            CustomerService.getCustomServiceMsgsById(otherPartyId).add(newMsg);
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Failures are shown to the user as a short toast with GalleryFinal's message.
            ToastUtils.makeText(CustomServiceActivity.this, errorMsg, Toast.LENGTH_SHORT);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.d("CustomServiceActivity", "onCreate");
        setBaseContentView(R.layout.activity_customservice_layout);
        // appContext must be set before initIntent, which reads the login state and the user's
        // account id.
        appContext = (AppContext) getApplication();
        handler = new CustomServiceHandler(this);
        initIntent();
        initService();
        // If initIntent found no conversation it has already called finish, but onCreate goes on
        // running, so this check keeps it from loading or building UI.
        if (CustomerService.getConversationById(otherPartyId).isNullConversation()) {
            errorDataFinishSelf();
        } else {
            // When the conversation needs its messages loaded first, the UI is not built here; the
            // GET_HISTORY broadcast calls initUI and dismisses the loading dialog.
            if (CustomerService.getConversationById(otherPartyId).isNeedLoadMsgFirst()) {
                DialogUtils.loading(CustomServiceActivity.this);
                // The load is anchored on the id of the last message in the list, so it only
                // starts when at least one message exists.
                if (CustomerService.getConversationById(otherPartyId).getMessages().size() > 0) {
                    List<Message> messages = CustomerService.getConversationById(otherPartyId).getMessages();
                    CustomerServiceMsgUtils.getInstance().loadMoreMsgsByTimeStamp(appContext, otherPartyId, messages.get(messages.size() - 1).getId(), false);
                }
            } else {
                initUI();
            }
        }
    }

    private void initService() {
        readStateOfMsgs = new LongSparseArray<>();
        msgChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without an "otherPartyId" extra defaults to the current id and is
                // treated as aimed at the open chat.
                long notifyOtherPartyId = intent.getLongExtra("otherPartyId", otherPartyId);
                switch (intent.getAction()) {
                    case "ACTION_CUSTOMERSERVICE_MSG_STATE_CHANGE":
                        if (notifyOtherPartyId == otherPartyId) {
                            chatAdapter.notifyDataSetChanged();
                        }
                        break;
                    case "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_GET_HISTORY":
                        // A null recentlyChatAdapter means initUI has not run yet; this is the
                        // point where a deferred onCreate load finishes building the screen.
                        if (recentlyChatAdapter == null) {
                            initUI();
                        } else {
                            if (notifyOtherPartyId == otherPartyId) {
                                // After older messages load, item historyMsgsSize - 1 is placed at
                                // the top with zero offset; with 20 loaded messages item 19 is
                                // aligned to the top, and sizes 0 and 1 leave the scroll position
                                // as it is.
                                int historyMsgsSize = intent.getIntExtra("historyMsgsSize", 0);
                                chatAdapter.changeOtherPartyId(otherPartyId);
                                chatAdapter.notifyDataSetChanged();
                                if (historyMsgsSize > 1) {
                                    msgRecyclerViewLayoutManager.scrollToPositionWithOffset(historyMsgsSize - 1, 0);
                                }
                            }
                        }
                        // Closes the loading dialog opened in onCreate or changeCurrentChatObject,
                        // whichever branch ran above.
                        DialogUtils.dismissLoading();
                        break;
                    case "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_NEW_MESSAGE":
                        // New-message broadcasts that arrive before the UI exists are ignored; the
                        // lists are drawn from the shared data once initUI runs.
                        if (chatAdapter != null) {
                            if (notifyOtherPartyId == otherPartyId) {
                                chatAdapter.notifyDataSetChanged();
                                // Auto-scrolls only when the user is within two items of the end:
                                // with 50 items and last visible 47, 49 - 47 = 2 scrolls; with
                                // last visible 46 the gap is 3 and the position is kept.
                                if (chatAdapter.getItemCount() - 1 - msgRecyclerViewLayoutManager.findLastVisibleItemPosition() <= 2) {
                                    msgRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                                }
                                // A message arriving in the open chat counts as read, so the
                                // unread count is cleared in both stores and the read state is
                                // collected.
                                CustomerService.getConversationById(otherPartyId).setOfflineMessageNum(0);
                                int positionById = Communication.getPositionById(otherPartyId);
                                Communication.getInstance().getCommunicationMessage().get(positionById).getConversation().setOfflineMessageNum(0);
                                CustomerServiceMsgUtils.getInstance().updateMsgReadStateArray(appContext, otherPartyId, readStateOfMsgs);
                            }
                            // The recent-chat strip is refreshed for every party, so a new message
                            // in another chat still updates its entry.
                            recentlyChatAdapter.notifyDataSetChanged();
                        }
                        break;
                    case "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_UPDATE_USER_INFO":
                        if (chatAdapter != null) {
                            recentlyChatAdapter.notifyDataSetChanged();
                            if (notifyOtherPartyId == otherPartyId) {
                                // setTitle is called again so a changed name for the open chat
                                // shows at once.
                                setTitle();
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    // After the conversation list is refreshed, the screen closes if the current
                    // chat no longer exists; otherwise it switches to the same id again, reloading
                    // title, draft, counts and messages.
                    case "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_GET_CONVERSION":
                        if (chatAdapter != null) {
                            if (CustomerService.getConversationById(otherPartyId).isNullConversation()) {
                                errorDataFinishSelf();
                            } else {
                                changeCurrentChatObject(otherPartyId);
                            }
                        }
                        break;
                }
            }
        };
        // Registered once from onCreate and unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_NEW_MESSAGE");
        intentFilter.addAction("ACTION_CUSTOMERSERVICE_MSG_STATE_CHANGE");
        intentFilter.addAction("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_GET_HISTORY");
        intentFilter.addAction("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_UPDATE_USER_INFO");
        intentFilter.addAction("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_GET_CONVERSION");
        registerReceiver(msgChangeReceiver, intentFilter);
    }

    /**
     * finish only schedules the close, so callers keep running after this returns.
     */
    private void errorDataFinishSelf() {
        AppLog.d("Error", "数据错误，关闭页面");
        finish();
    }

    /**
     * When the user is not logged in nothing is read, and otherPartyId stays 0.
     */
    private void initIntent() {
        if (appContext.isLogin()) {
            Intent intent = getIntent();
            fromCourseDetail = intent.getBooleanExtra("fromCourseDetail", false);
            fromPaperDetail = intent.getBooleanExtra("fromPaperDetail", false);
            if (fromCourseDetail || fromPaperDetail) {
                otherPartyId = intent.getLongExtra("orgId", 0);
                boolean isExistChat = false;
                // Linear search of CustomerService conversations for one with the org id.
                for (int i = 0; i < CustomerService.getInstance().getConversations().size(); i++) {
                    if (CustomerService.getInstance().getConversations().get(i).getId() == otherPartyId) {
                        isExistChat = true;
                        break;
                    }
                }
                // Only when no conversation exists is one built from the org extras, with role 2,
                // no load-more and an empty message list. It goes to the front of CustomerService,
                // a cloneNew copy is wrapped as type 301 and appended to Communication, and the
                // DAO's updateIsDelete is called with that id.
                Conversation conversation = new Conversation();
                if (!isExistChat) {
                    conversation.setChattingHistoryTime(System.currentTimeMillis());
                    conversation.setId(otherPartyId);
                    conversation.setOfflineMessageNum(0);
                    conversation.setName(intent.getStringExtra("orgName"));
                    conversation.setPhotoUrl(intent.getStringExtra("orgLogo"));
                    conversation.setRole(2);
                    conversation.setCanLoadMore(false);
                    List<Message> messages = new ArrayList<>();
                    conversation.setMessages(messages);
                    CustomerService.getInstance().getConversations().add(0, conversation);
                    CommunicationMessage communicationMessage = new CommunicationMessage();
                    communicationMessage.setType(301);
                    communicationMessage.setConversation(conversation.cloneNew());
                    Communication.getInstance().getCommunicationMessage().add(communicationMessage);
                    CommunicationDAO.getInstance(appContext, "communication" + appContext.userInfo.accountId).updateIsDelete(otherPartyId, 0, 301);
                }
            } else {
                otherPartyId = intent.getLongExtra("otherPartyId", 0);
            }
            // Any id, whether from orgId, otherPartyId or the default 0, that has no conversation
            // closes the screen.
            if (CustomerService.getConversationById(otherPartyId).isNullConversation()) {
                errorDataFinishSelf();
            }
        }
    }


    /**
     * Binds views and listeners, then sets up keyboard handling, both lists and the saved draft;
     * loadDraft needs mFaceRelativeLayout bound first. The timestamped logs mark how long each
     * stage takes.
     */
    private void initUI() {
        AppLog.e("==时间1", System.currentTimeMillis() + "");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        mTitle = (TextView) findViewById(R.id.title);
        ImageView mBack = (ImageView) findViewById(R.id.back);
        msgRecyclerView = (RecyclerView) findViewById(R.id.msgRecyclerView);
        recentlyChatRecyclerView = (RecyclerView) findViewById(R.id.recentlyChatRecyclerView);
        mFaceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
        mFaceRelativeLayout.hideOtherButton();
        setTitle();
        mBack.setOnClickListener(this);
        mFaceRelativeLayout.sendMsg.setOnClickListener(this);
        mFaceRelativeLayout.findViewById(R.id.chat_add_pic).setOnClickListener(this);
        mFaceRelativeLayout.findViewById(R.id.chat_add_photo).setOnClickListener(this);
        // Opening the emoji or extra panel shrinks the list, so it jumps to the last message with
        // no re-notify and no animation.
        mFaceRelativeLayout.setOnEmoOrAddClickListener(new FaceRelativeLayout.OnEmoAndOrClickListener() {
            @Override
            public void onEmoOrOrClick() {
                notifyMsgAdapterAndScrollToBottom(false, false);
            }
        });
        AppLog.e("==时间2", System.currentTimeMillis() + "");
        handleEditTextForAndroidL();
        AppLog.e("==时间3", System.currentTimeMillis() + "");
        handleRecyclerView();
        AppLog.e("==时间4", System.currentTimeMillis() + "");
        loadDraft();
        AppLog.e("==时间5", System.currentTimeMillis() + "");
    }

    /**
     * mTitle only exists after initUI, so every caller runs after the UI is built.
     */
    private void setTitle() {
        mTitle.setText(CustomerService.getConversationById(otherPartyId).getName());
    }

    private void handleRecyclerView() {
        chatAdapter = new ChatAdapter(this, otherPartyId);
        msgRecyclerViewLayoutManager = new LinearLayoutManager(this);
        msgRecyclerView.setLayoutManager(msgRecyclerViewLayoutManager);
        msgRecyclerView.setAdapter(chatAdapter);
        // Opens at the newest message.
        if (chatAdapter.getItemCount() > 0) {
            msgRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
        }
        chatAdapter.setOnImageClickListener(new ChatAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(ImageView image, String url) {
                ActivityTransitionLauncher.with(CustomServiceActivity.this).from(image).launch(new Intent(appContext, PicActivity.class).putExtra("url", url));
            }
        });
        msgRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Older messages are requested only when scrolling stops with item 0 fully
                // visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && msgRecyclerViewLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    AppLog.d("RecyclerView.OnScrollListener", "滚动到顶部");
                    // view type 1024 marks the load-more header item
                    if (chatAdapter.getItemCount() > 1 && chatAdapter.getItemViewType(0) == 1024) {
                        // Item 0 is the load-more header, so the request is anchored on item 1,
                        // the oldest real message; a header flagged as failed sends no request.
                        if (!CustomerService.getCustomServiceMsgsById(otherPartyId).get(0).isLoadMoreFail()) {
                            CustomerServiceMsgUtils.getInstance().loadMoreMsgsByTimeStamp(appContext, otherPartyId, CustomerService.getCustomServiceMsgsById(otherPartyId).get(1).getId(), true);
                        }
                    }
                }
            }
        });
        // A tap on the list hides the keyboard and any open panel; returning false lets the
        // RecyclerView still scroll.
        msgRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && mFaceRelativeLayout != null) {
                    UIUtils.hideSoftInput(appContext, mFaceRelativeLayout.et_sendmessage);
                    if (mFaceRelativeLayout.chooseMore.getVisibility() == View.VISIBLE || mFaceRelativeLayout.chooseEmoticon.getVisibility() == View.VISIBLE) {
                        mFaceRelativeLayout.chooseMore.setVisibility(View.GONE);
                        mFaceRelativeLayout.chooseEmoticon.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });
        recentlyChatAdapter = new RecentlyChatAdapter(appContext, otherPartyId);
        LinearLayoutManager recentlyChatRecyclerViewLayoutManager = new LinearLayoutManager(this);
        recentlyChatRecyclerViewLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recentlyChatRecyclerView.setLayoutManager(recentlyChatRecyclerViewLayoutManager);
        recentlyChatRecyclerView.setAdapter(recentlyChatAdapter);
        // Tapping another recent chat switches the conversation without leaving the screen.
        recentlyChatAdapter.setOnCurrentChatChangeListener(new RecentlyChatAdapter.OnCurrentChatChangeListener() {
            @Override
            public void OnCurrentChatChange(long currentChatId) {
                changeCurrentChatObject(currentChatId);
            }
        });
        // sendEmptyMessage queues the card, so structureCourseMsgAndSend runs after initUI
        // returns, when both adapters exist for addMessageAndNotify.
        if (fromCourseDetail) {
            handler.sendEmptyMessage(SEND_COURSE);
        }
        if (fromPaperDetail) {
            handler.sendEmptyMessage(SEND_TESTPAPER);
        }
        CustomerService.getConversationById(otherPartyId).setOfflineMessageNum(0);
        int positionById = Communication.getPositionById(otherPartyId);
        // Only an entry found in the Communication list (position 0 through size - 1) is updated here.
        if (positionById >= 0 && positionById <= Communication.getInstance().getCommunicationMessage().size() - 1) {
            Communication.getInstance().getCommunicationMessage().get(positionById).getConversation().setOfflineMessageNum(0);
        }
    }

    /**
     * saveDraft and the read-state update run first because they key on the old otherPartyId,
     * which is reassigned only after them.
     */
    private void changeCurrentChatObject(long currentChatId) {
        saveDraft();
        CustomerServiceMsgUtils.getInstance().updateMsgReadStateArray(appContext, otherPartyId, readStateOfMsgs);
        otherPartyId = currentChatId;
        if (CustomerService.getConversationById(otherPartyId).isNullConversation()) {
            errorDataFinishSelf();
        } else {
            setTitle();
            loadDraft();
            // Draft, title and the recent-chat highlight follow the new id before the messages do.
            recentlyChatAdapter.setOtherPartyId(otherPartyId);
            recentlyChatAdapter.notifyDataSetChanged();
            CustomerService.getConversationById(otherPartyId).setOfflineMessageNum(0);
            int positionById = Communication.getPositionById(otherPartyId);
            Communication.getInstance().getCommunicationMessage().get(positionById).getConversation().setOfflineMessageNum(0);
            // When the new chat needs its first load, the message adapter is not switched here;
            // the GET_HISTORY broadcast calls changeOtherPartyId once the history arrives.
            if (CustomerService.getConversationById(otherPartyId).isNeedLoadMsgFirst()) {
                DialogUtils.loading(CustomServiceActivity.this);
                List<Message> messages = CustomerService.getConversationById(otherPartyId).getMessages();
                CustomerServiceMsgUtils.getInstance().loadMoreMsgsByTimeStamp(appContext, otherPartyId, messages.get(messages.size() - 1).getId(), false);
            } else {
                chatAdapter.changeOtherPartyId(otherPartyId);
                notifyMsgAdapterAndScrollToBottom(false);
            }
        }
    }

    /**
     * Swipe-to-close saves the draft, as the back button and back press do.
     */
    @Override
    public void onSwipeFinish() {
        super.onSwipeFinish();
        saveDraft();
    }

    /**
     * An empty draft leaves the input unchanged; otherwise the text goes through
     * FaceConversionUtil.getExpressionString at the input's font size before it is shown.
     */
    private void loadDraft() {
        String draft = CustomerServiceSPUtils.getInstance(this).getDraftByOtherPartyId(appContext, otherPartyId);
        if (!TextUtils.isEmpty(draft)) {
            mFaceRelativeLayout.et_sendmessage.setText(FaceConversionUtil.getInstance().getExpressionString(this, mFaceRelativeLayout.et_sendmessage.getTextSize(), draft, null));
        }
    }

    /**
     * A single timestamp serves as the wire "ts" and as the local message id and send time. The
     * nested "cr" object is copied from the launching intent's id, url, tt, pr and tp extras, with
     * tp defaulting to 1. The local card, type 601 for a course or 603 for a paper, is added and
     * shown before the JSON is sent.
     */
    private void structureCourseMsgAndSend(int type) {
        long flag = System.currentTimeMillis();
        JsonObject courseMsgObject = new JsonObject();
        courseMsgObject.addProperty("sid", appContext.userInfo.accountId);
        courseMsgObject.addProperty("rid", otherPartyId);
        courseMsgObject.addProperty("ts", flag);
        // message type: 3 = course, 4 = test paper
        if (type == SEND_COURSE) {
            courseMsgObject.addProperty("tp", 3);
        } else {
            courseMsgObject.addProperty("tp", 4);
        }
        Intent intent = getIntent();
        long id = intent.getLongExtra("id", 0);
        String url = intent.getStringExtra("url");
        String tt = intent.getStringExtra("tt");
        String pr = intent.getStringExtra("pr");
        int tp = intent.getIntExtra("tp", 1);
        JsonObject courseObject = new JsonObject();
        courseObject.addProperty("id", id);
        courseObject.addProperty("url", url);
        courseObject.addProperty("tt", tt);
        courseObject.addProperty("pr", pr);
        courseObject.addProperty("tp", tp);
        courseMsgObject.add("cr", courseObject);
        AppLog.d("msgContent", courseMsgObject.toString());
        Message newMsg = new Message();
        newMsg.setAccountId("" + appContext.userInfo.accountId);
        newMsg.setId(flag);
        newMsg.setSendTime(flag);
        if (type == SEND_COURSE) {
            newMsg.setType(601);
        } else {
            newMsg.setType(603);
        }
        newMsg.setCourseId("" + id);
        newMsg.setCourseTitle(tt);
        newMsg.setCoursePhotoUrl(url);
        newMsg.setCoursePrice(pr);
        addMessageAndNotify(newMsg);
        CustomServiceChatClient.getInstance().send(courseMsgObject.toString());
    }

    /**
     * On Lollipop and later the input bar is lifted by hand. For example, with screen 1920 and
     * visible bottom 1100 the difference is 820, so the bar's bottom margin becomes 820 and the
     * scroll flag is set. The next pass that again measures 820 scrolls to the last message, and
     * once the keyboard hides the difference drops to 0 and the margin resets.
     */
    private void handleEditTextForAndroidL() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mFaceRelativeLayout.et_sendmessage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    int heightDifference = screenHeight - r.bottom;
                    if (heightDifference == editTextHeight) {
                        if (recyclerViewNeedScrollToBottom) {
                            recyclerViewNeedScrollToBottom = false;
                            if (chatAdapter.getItemCount() > 0) {
                                msgRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                            }
                        }
                    } else {
                        editTextHeight = heightDifference;
                        AppLog.d("Keyboard Size", "Size: " + heightDifference);
                        if (heightDifference > 0) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom_layout.getLayoutParams();
                            lp.setMargins(0, 0, 0, heightDifference);
                            bottom_layout.setLayoutParams(lp);
                            recyclerViewNeedScrollToBottom = true;
                        } else {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom_layout.getLayoutParams();
                            lp.setMargins(0, 0, 0, 0);
                            bottom_layout.setLayoutParams(lp);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                saveDraft();
                finish();
                break;
            case R.id.chat_sendmsg:
                String content = mFaceRelativeLayout.et_sendmessage.getText().toString();
                // Whitespace-only input is rejected, but the text is sent untrimmed.
                if (!TextUtils.isEmpty(content.trim())) {
                    if (UIUtils.isNetworkAvailable()) {
                        // The recent-chat strip returns to its start because addMessageAndNotify
                        // moves this chat to the front.
                        recentlyChatRecyclerView.scrollToPosition(0);
                        long flag = System.currentTimeMillis();
                        long orgId = CustomerService.getInstance().getOrgId();
                        JsonObject jsonObject = new JsonObject();
                        // The sender id is the org id when it is positive and the user's account
                        // id otherwise, while the local message always records the account id.
                        if (orgId > 0) {
                            jsonObject.addProperty("sid", orgId);
                        } else {
                            jsonObject.addProperty("sid", appContext.userInfo.accountId);
                        }
                        jsonObject.addProperty("rid", otherPartyId);
                        jsonObject.addProperty("ts", flag);
                        // message type 1 = text
                        jsonObject.addProperty("tp", 1);
                        jsonObject.addProperty("ct", content);
                        AppLog.d("msgContent", jsonObject.toString());
                        Message newMsg = new Message();
                        newMsg.setAccountId("" + appContext.userInfo.accountId);
                        newMsg.setId(flag);
                        newMsg.setContent(mFaceRelativeLayout.et_sendmessage.getText().toString());
                        newMsg.setSendTime(flag);
                        newMsg.setType(500);
                        addMessageAndNotify(newMsg);
                        CustomServiceChatClient.getInstance().send(jsonObject.toString());
                        // The input is cleared only after a send; when there is no network the
                        // text stays.
                        mFaceRelativeLayout.et_sendmessage.setText("");
                    } else {
                        ToastUtils.makeText(this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtils.makeTip(this, "消息不能为空", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.chat_add_pic://从相册中选择
                GalleryFinal.openGalleryMuti(REQUEST_CODE_PHOTO, IM.getInstance().functionConfig, onHanlderResultCallback);
                break;
            case R.id.chat_add_photo://使用相机拍摄
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
                    // When the camera permission is missing it is requested with code 1, and the
                    // camera is not opened on this tap.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                    } else {//有权限
                        GalleryFinal.openCamera(REQUEST_CODE_CAMERA, IM.getInstance().functionConfig, onHanlderResultCallback);
                    }
                } else {//6.0以下不用
                    GalleryFinal.openCamera(REQUEST_CODE_CAMERA, IM.getInstance().functionConfig, onHanlderResultCallback);
                }
                break;
        }
    }

    /**
     * The same Message object is added to both shared lists, and the chat is moved first in both
     * before the views refresh with a smooth scroll.
     */
    private void addMessageAndNotify(Message message) {
        CustomerService.getCustomServiceMsgsById(otherPartyId).add(message);
        Communication.getCustomServiceMsgById(otherPartyId).add(message);
        Communication.moveCommunicationMessageToFirst(otherPartyId);
        CustomerService.moveConversionToFirst(otherPartyId);
        notifyMsgAdapterAndScrollToBottom(true);
    }

    /**
     * This form always refreshes both adapters before scrolling.
     */
    private void notifyMsgAdapterAndScrollToBottom(boolean smoothScroll) {
        notifyMsgAdapterAndScrollToBottom(true, smoothScroll);
    }

    /**
     * With needNotify false the method only scrolls; either way an empty list is not scrolled.
     */
    private void notifyMsgAdapterAndScrollToBottom(boolean needNotify, boolean smoothScroll) {
        if (needNotify) {
            recentlyChatAdapter.notifyDataSetChanged();
            chatAdapter.notifyDataSetChanged();
        }
        if (chatAdapter.getItemCount() > 0) {
            if (smoothScroll) {
                msgRecyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
            } else {
                msgRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Every back press hides the keyboard. If a panel was open, that press only closes it; the
     * next one saves the draft and leaves.
     */
    @Override
    public void onBackPressed() {
        if (mFaceRelativeLayout != null) {
            UIUtils.hideSoftInput(appContext, mFaceRelativeLayout.et_sendmessage);
            if (mFaceRelativeLayout.chooseMore.getVisibility() == View.VISIBLE || mFaceRelativeLayout.chooseEmoticon.getVisibility() == View.VISIBLE) {
                mFaceRelativeLayout.chooseMore.setVisibility(View.GONE);
                mFaceRelativeLayout.chooseEmoticon.setVisibility(View.GONE);
                return;
            }
            saveDraft();
        }
        super.onBackPressed();
    }

    /**
     * Read states for the current chat are collected, then flushed when there are any, with mode 2
     * when an org id is set and 1 otherwise.
     */
    @Override
    protected void onStop() {
        super.onStop();
        CustomerServiceMsgUtils.getInstance().updateMsgReadStateArray(appContext, otherPartyId, readStateOfMsgs);
        if (readStateOfMsgs.size() > 0) {
            CustomerServiceMsgUtils.getInstance().updateMsgReadState(appContext, CustomerService.getInstance().getOrgId() > 0 ? 2 : 1, readStateOfMsgs);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.d("CustomServiceActivity", "onDestroy");
        // Clearing the handler's activity makes any queued card message a no-op once the screen is
        // destroyed.
        handler.context = null;
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch logs it and does not crash.
            unregisterReceiver(msgChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty input removes any stored draft for the chat. Otherwise the text is stored and the
     * input cleared, so the next chat's draft does not mix with it.
     */
    private void saveDraft() {
        String editTextContent = mFaceRelativeLayout.et_sendmessage.getText().toString();
        if (TextUtils.isEmpty(editTextContent)) {
            CustomerServiceSPUtils.getInstance(this).removeDraftById(appContext, otherPartyId);
        } else {
            CustomerServiceSPUtils.getInstance(this).putDraft(appContext, otherPartyId, editTextContent);
            mFaceRelativeLayout.et_sendmessage.setText("");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Gives the input focus whenever the screen returns, once the UI has been built.
        if (mFaceRelativeLayout != null && mFaceRelativeLayout.et_sendmessage != null) {
            mFaceRelativeLayout.et_sendmessage.requestFocus();
        }
        // Sends a broadcast with action "NOTIFICATION_DELETED_ACTION" each time the chat comes to
        // the front.
        sendBroadcast(new Intent().setAction("NOTIFICATION_DELETED_ACTION"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A non-null mTitle means initUI has run, so a new intent for another party switches chats
        // in place, and one for the same party only saves the draft.
        if (mTitle != null) {
            long newOtherPartyId = intent.getLongExtra("otherPartyId", 0);
            if (newOtherPartyId != otherPartyId) {
                changeCurrentChatObject(newOtherPartyId);
            } else {
                saveDraft();
            }
        }
    }

    /**
     * 静态内部类Handler，Activity引用在onDestroy中清除
     */
    private static class CustomServiceHandler extends Handler {
        /**
         * Strong reference taken from mOuter at construction; handleMessage uses it, and onDestroy
         * sets it to null.
         */
        private CustomServiceActivity context;
        private WeakReference<CustomServiceActivity> mOuter;

        CustomServiceHandler(CustomServiceActivity activity) {
            mOuter = new WeakReference<>(activity);
            context = mOuter.get();
        }

        /**
         * Messages are dropped once context is null; SEND_COURSE and SEND_TESTPAPER each build and
         * send their card.
         */
        @Override
        public void handleMessage(android.os.Message msg) {
            if (context != null) {
                switch (msg.what) {
                    case SEND_COURSE:
                        context.structureCourseMsgAndSend(SEND_COURSE);
                        break;
                    case SEND_TESTPAPER:
                        context.structureCourseMsgAndSend(SEND_TESTPAPER);
                        break;
                }
            }
        }
    }
}
