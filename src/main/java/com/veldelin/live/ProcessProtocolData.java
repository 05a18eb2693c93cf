/*
 * Turns one incoming protocol packet, chosen by its numeric type, into one or more
 * android.os.Message objects posted to the given UI Handler. process is the only entry point: it
 * parses content into a JSONObject, switches on type, and uses the private helpers to build chat,
 * gift, user-count and mic/text permission messages on the same Handler. The caller passes in the
 * room, mic and text states it holds now, so that in some cases only changes are forwarded. It
 * also passes per-user sign-in times and the source drawing size handed on to annotation parsing.
 */
package com.veldelin.live;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;

import com.veldelin.live.tencent.sdk.model.LiveMember;
import com.veldelin.live.tencent.sdk.model.TencentSig;
import com.veldelin.simpleness.entity.Gift;
import com.umeng.socialize.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no state between calls, so all room state comes from the
 * caller's arguments.
 */
class ProcessProtocolData {

    /**
     * Dispatches a single packet. signInTimeStamps may be null. srcW and srcH are used only when
     * passed to JsonParser.parHistory. Any exception stops processing, but messages already posted
     * for this packet stay in the queue.
     */
    public static void process(int type, String content, Handler uiHandler, int currentRoomState,int currentMicState,
                               int currentTextState, SparseArray<Long> signInTimeStamps, int srcW, int srcH) {
        try {
            // The JSONObject is built before the switch, so content that does not parse sends
            // nothing, even for types such as ERROR_VERSION or -1 that never read the body.
            JSONObject jb = new JSONObject(content);
            switch (type) {
                case LiveProtocol.Teaching.ERROR_VERSION:
                    uiHandler.sendEmptyMessage(LiveProtocol.Teaching.ERROR_VERSION);
                    break;
                case LiveProtocol.Teaching.SERVER_LIST:
                    android.os.Message queryRoomServerMsg = android.os.Message.obtain();
                    // arg1 carries the raw "ret" value unchanged; the handler decides what it
                    // means.
                    queryRoomServerMsg.arg1 = jb.getInt("ret");
                    queryRoomServerMsg.what = LiveProtocol.Teaching.SERVER_LIST;
                    uiHandler.sendMessage(queryRoomServerMsg);
                    break;
                case LiveProtocol.Teaching.JOIN_ROOM:
                    int joinRoomResult = jb.getInt("ret");
                    android.os.Message joinRoomMsg = android.os.Message.obtain();
                    joinRoomMsg.arg1 = joinRoomResult;
                    joinRoomMsg.what = LiveProtocol.Teaching.JOIN_ROOM;
                    // The join result is queued before any initial-state message, so the handler
                    // receives JOIN_ROOM first.
                    uiHandler.sendMessage(joinRoomMsg);
                    // Only a result of 1 is followed by more messages; any other value ends with
                    // the JOIN_ROOM message alone.
                    if (joinRoomResult == 1) {
                        int role = jb.getInt("role");
                        // A student gets the room's initial state; every other role gets
                        // ERROR_TEACHER_SIGN_IN instead.
                        if (LiveProtocol.isStudent(role)) {
                            //学生加入房间时获取房间的初始状态
                            JSONObject obj = jb.getJSONObject("roombasicinfo");

                            //屏幕共享状态
                            android.os.Message screenStateMessage = android.os.Message.obtain();
                            screenStateMessage.what = LiveProtocol.Teaching.PRESENT_STATUS;
                            // "present" and "countdown" come from the top level of the packet,
                            // while state, count and permissions come from "roombasicinfo".
                            screenStateMessage.obj = jb.getJSONObject("present");
                            uiHandler.sendMessage(screenStateMessage);

                            //房间状态
                            int roomState = obj.getInt("state");
                            // The state is sent here without comparing it to currentRoomState,
                            // unlike the ROOM_STATE_CHANGE case.
                            android.os.Message roomStateMessage = android.os.Message.obtain();
                            roomStateMessage.what = LiveProtocol.Teaching.ROOM_STATE_CHANGE;
                            roomStateMessage.arg1 = roomState;
                            uiHandler.sendMessage(roomStateMessage);

                            //倒计时
                            long countDown = jb.getLong("countdown");
                            android.os.Message delayMessage = android.os.Message.obtain();
                            delayMessage.what = LiveProtocol.Teaching.APPLY_CONF_DELAY;
                            // The countdown goes in obj as a Long and arg1 stays 0. The
                            // APPLY_CONF_DELAY case sets arg1 to 1, so the handler can tell the
                            // two sources apart.
                            delayMessage.obj = countDown;
                            uiHandler.sendMessage(delayMessage);

                            // 更新直播间人数
                            int userCount = obj.getInt("num");
                            android.os.Message updateUserCountMessage = android.os.Message.obtain();
                            updateUserCountMessage.what = LiveProtocol.Custom.UPDATE_USER_COUNT;
                            updateUserCountMessage.arg1 = userCount;
                            uiHandler.sendMessage(updateUserCountMessage);

                            //notify音视频房间是否创建
                            int avRoomCreated = obj.getInt("avroom_created");

                            // AVROOM_CREATE is sent only when the flag equals 1; no message
                            // reports a room that has not been created.
                            if (avRoomCreated == 1) {
                                android.os.Message avRoomCreatedMessage = android.os.Message.obtain();
                                avRoomCreatedMessage.what = LiveProtocol.Custom.AVROOM_CREATE;
                                uiHandler.sendMessage(avRoomCreatedMessage);
                            }


                            //权限状态
                            int micEnable = obj.getInt("enable_mic");
                            int textEnable = obj.getInt("enable_text");

                            // Mic and text are checked independently here, so both messages may be
                            // sent, and neither adds a system chat line. Example: current mic 0,
                            // text 1; the server sends enable_mic 1 and enable_text 1; only
                            // MIC_STATE_CHANGE with arg1 1 is posted.
                            if (micEnable != currentMicState) {
                                android.os.Message micMsg = android.os.Message.obtain();
                                micMsg.what = LiveProtocol.Custom.MIC_STATE_CHANGE;
                                micMsg.arg1 = micEnable;
                                uiHandler.sendMessage(micMsg);
                            }

                            if (textEnable != currentTextState) {
                                android.os.Message textMsg = android.os.Message.obtain();
                                textMsg.what = LiveProtocol.Custom.TEXT_STATE_CHANGE;
                                textMsg.arg1 = textEnable;
                                uiHandler.sendMessage(textMsg);
                            }
                        } else {
                            uiHandler.sendEmptyMessage(LiveProtocol.Custom.ERROR_TEACHER_SIGN_IN);
                        }
                    }
                    break;
                case LiveProtocol.Teaching.QUERY_ROOM_USERS:
                    // An empty users array produces no QUERY_ROOM_USERS message.
                    JSONArray array = jb.getJSONArray("users");
                    if (array != null && array.length() > 0) {
                        List<LiveMember> users = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            LiveMember user = new LiveMember();
                            JSONObject userInfo = array.getJSONObject(i);
                            user.setId(userInfo.getInt("id"));
                            user.setRole(userInfo.getInt("role"));
                            // Each back-admin user in the list posts its own UPDATE_USER_COUNT
                            // through userCountNotify, with arg2 -1 and obj 0. All of these are
                            // queued ahead of the user list message.
                            if(LiveProtocol.isBackAdmin(userInfo.getInt("role"))){
                                userCountNotify(uiHandler, false,0);
                            }
                            user.setUsername(userInfo.getString("name"));
                            user.setScreenName(userInfo.getString("screenname"));
                            users.add(user);
                        }

                        android.os.Message queryUsersMsg = android.os.Message.obtain();
                        queryUsersMsg.obj = users;
                        queryUsersMsg.what = LiveProtocol.Teaching.QUERY_ROOM_USERS;
                        uiHandler.sendMessage(queryUsersMsg);
                    }
                    break;
                case LiveProtocol.Person.ROOM_USER_SIGN_IN:
                    int role = jb.getInt("role");
                    int userId = jb.getInt("id");
                    LiveMember user = new LiveMember();
                    user.setId(userId);
                    user.setRole(role);
                    user.setUsername(jb.getString("name"));
                    user.setScreenName(jb.getString("screenname"));
                    android.os.Message signInMsg = android.os.Message.obtain();
                    signInMsg.what = LiveProtocol.Person.ROOM_USER_SIGN_IN;
                    signInMsg.obj = user;
                    uiHandler.sendMessage(signInMsg);
                    // A back-admin sign-in still posts ROOM_USER_SIGN_IN, but it skips the count
                    // update and the system chat line.
                    if (role != LiveProtocol.RoleType.BACK_ADMIN) {
                        //更新用户人数
                        int userCount = jb.getInt("onlinenum");
                        // arg1 carries the absolute online count from "onlinenum". userCountNotify
                        // works differently: it leaves arg1 at 0 and puts a delta in arg2.
                        android.os.Message updateUserCountMessage = android.os.Message.obtain();
                        updateUserCountMessage.what = LiveProtocol.Custom.UPDATE_USER_COUNT;
                        updateUserCountMessage.arg1 = userCount;
                        // After the count, a system chat line announces the entrant by screen
                        // name, or by username if the screen name is empty. It is sent only when
                        // the map is null, holds no positive time for this id, or holds one at
                        // least 60000 ms old. Example: a time recorded at T and a packet at T+30 s
                        // gives 30000 < 60000, so no line is sent. The map is only read here.
                        uiHandler.sendMessage(updateUserCountMessage);
                        //系统消息
                        if (signInTimeStamps == null||signInTimeStamps.get(userId,0L) <= 0 || System.currentTimeMillis() - signInTimeStamps.get(userId,0L) >= 60 * 1000)
                            structureMessageAndSend(uiHandler, "系统消息", (TextUtils.isEmpty(user.getScreenName()) ? user.getUsername() : user.getScreenName()) + "已进入课堂",
                                    jb.getString("name"), userId,jb.getInt("gender"), 0);
                    }
                    break;
                case LiveProtocol.Person.ROOM_USER_SIGN_OFF:
                    // Posts ROOM_USER_SIGN_OFF with the id in arg1, then UPDATE_USER_COUNT with
                    // arg2 -1 and the same id in obj.
                    int signOffUserId = jb.getInt("userid");
                    android.os.Message singOffMsg = android.os.Message.obtain();
                    singOffMsg.what = LiveProtocol.Person.ROOM_USER_SIGN_OFF;
                    singOffMsg.arg1 = signOffUserId;
                    uiHandler.sendMessage(singOffMsg);

                    //更新直播间人数通知
                    userCountNotify(uiHandler, false,jb.getInt("userid"));
                    break;
                case LiveProtocol.Chat.ROOM_TXT:
                case LiveProtocol.Chat.ROOM_GRP_TXT:
                    // The role is mapped to a display type: student 3, teacher 1, presenter 2. Any
                    // other role breaks out of the switch and posts nothing.
                    int msgRole = jb.getInt("role");
                    if (LiveProtocol.isStudent(msgRole))
                        msgRole = 3;
                    else if (LiveProtocol.isTeacher(msgRole))
                        msgRole = 1;
                    else if (LiveProtocol.isPresenter(msgRole))
                        msgRole = 2;
                    else
                        break;
                    // Both plain and group text go out as Chat.ROOM_TXT, so the handler cannot
                    // tell them apart.
                    structureMessageAndSend(uiHandler, jb.getString("screenname"), jb.getString("txt"), jb.getString("username"), jb.getInt("srcuser"),jb.getInt("gender"), msgRole);
                    break;
                case LiveProtocol.Person.ROLE_CHANGE:
                    // This packet uses the keys "userid" and "username", whereas sign-in uses "id"
                    // and "name".
                    LiveMember changeUser = new LiveMember();
                    changeUser.setId(jb.getInt("userid"));
                    changeUser.setRole(jb.getInt("role"));
                    changeUser.setUsername(jb.getString("username"));
                    changeUser.setScreenName(jb.getString("screenname"));
                    android.os.Message changeRoleMsg = android.os.Message.obtain();
                    changeRoleMsg.what = LiveProtocol.Person.ROLE_CHANGE;
                    changeRoleMsg.obj = changeUser;
                    uiHandler.sendMessage(changeRoleMsg);
                    break;
                case LiveProtocol.Teaching.ROOM_STATE_CHANGE:
                    // AVROOM_CREATE is posted before the state comparison, whatever the room state
                    // is.
                    int avRoomCreated = jb.getInt("avroom_created");
                    if (avRoomCreated == 1) {
                        android.os.Message avRoomCreatedMessage = android.os.Message.obtain();
                        avRoomCreatedMessage.what = LiveProtocol.Custom.AVROOM_CREATE;
                        uiHandler.sendMessage(avRoomCreatedMessage);
                    }
                    int roomState = jb.getInt("roomstate");
                    // If the state changed, only the state is sent and the permission fields are
                    // not read. If it did not change, mic takes priority over text: at most one of
                    // them is reported, and it also adds a system chat line. Example: current mic
                    // 1 and text 1, unchanged state, enable_mic 0 and enable_text 0; only
                    // MIC_STATE_CHANGE arg1 0 plus its chat line are sent.
                    if (roomState != currentRoomState) {
                        android.os.Message roomStateMessage = android.os.Message.obtain();
                        roomStateMessage.what = LiveProtocol.Teaching.ROOM_STATE_CHANGE;
                        roomStateMessage.arg1 = roomState;
                        uiHandler.sendMessage(roomStateMessage);
                    }else {
                        int micEnable = jb.getInt("enable_mic");
                        int textEnable = jb.getInt("enable_text");
                        if (micEnable != currentMicState) {
                            structureMicTextStateChangeMessageAndSend(uiHandler,true,micEnable);
                        }else if (textEnable != currentTextState) {
                            structureMicTextStateChangeMessageAndSend(uiHandler,false,textEnable);
                        }
                    }
                    break;
                case LiveProtocol.Teaching.COUNTDOWN_NOTIFY:
                    android.os.Message countDownNotifyMessage = android.os.Message.obtain();
                    countDownNotifyMessage.what = LiveProtocol.Teaching.COUNTDOWN_NOTIFY;
                    countDownNotifyMessage.obj = jb.getLong("resttime");
                    // arg1 is set to 1 and obj carries "resttime" as a Long.
                    countDownNotifyMessage.arg1 = 1;
                    uiHandler.sendMessage(countDownNotifyMessage);
                    break;
                case LiveProtocol.Teaching.CHANGE_MEDIA_FILE:
                    // Media, camera and screen share all become Custom.VIDEO_STATE_CHANGE, with
                    // arg1 holding the video type and arg2 the "enable" flag. Media and camera put
                    // "pos" in obj, or 2 if it is absent. Screen share leaves obj null.
                    android.os.Message startMediaCastMsg = android.os.Message.obtain();
                    startMediaCastMsg.arg1 = LiveProtocol.VideoType.MEDIA;
                    startMediaCastMsg.arg2 = jb.getInt("enable");
                    startMediaCastMsg.obj = jb.optInt("pos",2);
                    startMediaCastMsg.what = LiveProtocol.Custom.VIDEO_STATE_CHANGE;
                    uiHandler.sendMessage(startMediaCastMsg);
                    break;
                case LiveProtocol.Teaching.CHANGE_CAMERA:
                    android.os.Message startCameraCastMsg = android.os.Message.obtain();
                    startCameraCastMsg.arg1 = LiveProtocol.VideoType.CAMERA;
                    startCameraCastMsg.arg2 = jb.getInt("enable");
                    startCameraCastMsg.obj = jb.optInt("pos",2);
                    startCameraCastMsg.what = LiveProtocol.Custom.VIDEO_STATE_CHANGE;
                    uiHandler.sendMessage(startCameraCastMsg);
                    break;
                case LiveProtocol.Teaching.CHANGE_SCREEN_SHARE:
                    android.os.Message startScreenShareMsg = android.os.Message.obtain();
                    startScreenShareMsg.arg1 = LiveProtocol.VideoType.SCREEN_SHARE;
                    startScreenShareMsg.arg2 = jb.getInt("enable");
                    startScreenShareMsg.what = LiveProtocol.Custom.VIDEO_STATE_CHANGE;
                    uiHandler.sendMessage(startScreenShareMsg);
                    break;
                case LiveProtocol.Person.SAME_NAME_KICKOFF:
                    // Both kick-off types are forwarded with no payload.
                    uiHandler.sendEmptyMessage(LiveProtocol.Person.SAME_NAME_KICKOFF);
                    break;
                case LiveProtocol.Person.KICKOFF:
                    uiHandler.sendEmptyMessage(LiveProtocol.Person.KICKOFF);
                    break;
                case LiveProtocol.Teaching.APPLY_CONF_DELAY:
                    android.os.Message delayMessage = android.os.Message.obtain();
                    delayMessage.what = LiveProtocol.Teaching.APPLY_CONF_DELAY;
                    delayMessage.obj = jb.getLong("resttime");
                    delayMessage.arg1 = 1;
                    uiHandler.sendMessage(delayMessage);
                    break;
                case LiveProtocol.Teaching.NOTIFY_FILE_DOWNLOAD_READY:
                    android.os.Message notifyFileDownLoadMsg = android.os.Message.obtain();
                    // The whole parsed packet is passed through for the handler to read.
                    notifyFileDownLoadMsg.obj = jb;
                    notifyFileDownLoadMsg.what = LiveProtocol.Teaching.NOTIFY_FILE_DOWNLOAD_READY;
                    uiHandler.sendMessage(notifyFileDownLoadMsg);
                    break;
                case LiveProtocol.Teaching.QUERY_FILE_DOWNLOAD_DATA:
                    JSONArray files = jb.getJSONArray("objs");
                    if (files != null && files.length() > 0) {
                        // Files are keyed by id. LongSparseArray.append falls back to an ordered
                        // insert when a key is not larger than the last one, so order does not
                        // matter, and a repeated id keeps the later entry. The result is posted as
                        // Custom.DWN_PPT rather than the query type.
                        LongSparseArray<PPTFile> needDwnPPTFiles = new LongSparseArray<>();

                        for (int i = 0; i < files.length(); i++) {
                            JSONObject fileInfo = files.getJSONObject(i);
                            PPTFile pptFile = new PPTFile();
                            pptFile.setId(fileInfo.getLong("id"));
                            pptFile.setFileSize(fileInfo.getLong("size"));
                            pptFile.setName(fileInfo.getString("name"));
                            pptFile.setMd5(fileInfo.getString("md5"));
                            pptFile.setOwnerId(fileInfo.getString("owner_id"));
                            needDwnPPTFiles.append(pptFile.getId(),pptFile);
                        }

                        android.os.Message dwnPPTMsg = android.os.Message.obtain();
                        dwnPPTMsg.obj = needDwnPPTFiles;
                        dwnPPTMsg.what = LiveProtocol.Custom.DWN_PPT;
                        uiHandler.sendMessage(dwnPPTMsg);
                    }
                    break;
                case LiveProtocol.Teaching.DEL_PPT:
                    Long pptId = jb.getLong("pptid");
                    android.os.Message deletePPTMsg = android.os.Message.obtain();
                    deletePPTMsg.obj = pptId;
                    deletePPTMsg.what = LiveProtocol.Teaching.DEL_PPT;
                    uiHandler.sendMessage(deletePPTMsg);
                    break;
                case LiveProtocol.Teaching.CHANGE_WB:
                    int whiteBoardPos = jb.getInt("pos");
                    // Only position 1 is forwarded; any other pos drops the packet silently. arg1
                    // is enable and arg2 is page.
                    if (whiteBoardPos == 1) {
                        android.os.Message changeWhiteBoardMsg = android.os.Message.obtain();
                        changeWhiteBoardMsg.arg1 = jb.getInt("enable");
                        changeWhiteBoardMsg.arg2 = jb.getInt("page");
                        changeWhiteBoardMsg.what = LiveProtocol.Teaching.CHANGE_WB;
                        uiHandler.sendMessage(changeWhiteBoardMsg);
                    }
                    break;
                case LiveProtocol.Teaching.CHANGE_PPT:
                    int pos = jb.getInt("pos");
                    // As with the whiteboard, only position 1 is forwarded. Here obj also carries
                    // "docindex" as a Long.
                    if (pos == 1) {
                        android.os.Message changePPTMsg = android.os.Message.obtain();
                        changePPTMsg.arg1 = jb.getInt("enable");
                        changePPTMsg.arg2 = jb.getInt("page");
                        changePPTMsg.obj = jb.getLong("docindex");
                        changePPTMsg.what = LiveProtocol.Teaching.CHANGE_PPT;
                        uiHandler.sendMessage(changePPTMsg);
                    }
                    break;
                case LiveProtocol.Teaching.NOTATION_DATA:
                    // optInt returns -1 when a key is missing, and a missing act or stype drops
                    // the packet. The posted what values are History constants, not LiveProtocol
                    // ones.
                    int act = jb.optInt("act", -1);
                    int stype = jb.optInt("stype", -1);
                    if (stype != -1 && act != -1) {
                        // One message serves all three branches. Nothing is sent when parHistory
                        // returns null, when objid is not positive, or when act matches no branch.
                        android.os.Message msg = android.os.Message.obtain();
                        // Any pen packet takes the add branch, whatever its act value.
                        if (stype == History.TYPE_PEN || act == History.ACTION_ADD) {
                            History history = JsonParser.parHistory(srcW, srcH, jb);
                            if (history != null) {
                                msg.what = History.ACTION_ADD;
                                msg.obj = history;
                                uiHandler.sendMessage(msg);
                            }
                        } else if (act == History.ACTION_DELETE_ONE) {
                            // parseDeleteObj parses the raw content string rather than jb, and
                            // only a positive id is forwarded in arg1.
                            int objid = JsonParser.parseDeleteObj(content);
                            if (objid > 0) {
                                msg.what = History.ACTION_DELETE_ONE;
                                msg.arg1 = objid;
                                uiHandler.sendMessage(msg);
                            }
                        } else if (act == History.ACTION_DELETE_ONE_PAGE) {
                            // A page deletion sends a History holding just the page id. A PPT page
                            // also sets the PPT flag and "doc_idx" as its PPT id.
                            int pageid = jb.getInt("page_id");
                            History history = new History(0, pageid, null);
                            history.setPageId(pageid);
                            if (stype == History.TYPE_PPT) {
                                long docid = jb.getLong("doc_idx");
                                history.setIsPPT(true);
                                history.setPPTId(docid);
                            }
                            msg.obj = history;
                            msg.what = History.ACTION_DELETE_ONE_PAGE;
                            uiHandler.sendMessage(msg);
                        }
                    }
                    break;
                case LiveProtocol.Teaching.QUERY_NOTATION_DATA:
                    // Every element is added as parHistory returns it, without the null check used
                    // for single notations. An empty array still posts the message, with obj left
                    // null.
                    JSONArray objs = jb.getJSONArray("objs");
                    if (objs != null) {
                        List<History> histories = new ArrayList<>();
                        for (int i = 0; i < objs.length(); i++) {
                            histories.add(JsonParser.parHistory(srcW, srcH, objs.getJSONObject(i)));
                        }
                        android.os.Message msg = android.os.Message.obtain();
                        msg.what = LiveProtocol.Teaching.QUERY_NOTATION_DATA;
                        if (histories.size() > 0) {
                            msg.obj = histories;
                        }
                        uiHandler.sendMessage(msg);
                    }
                    break;
                case LiveProtocol.Chat.FORWARD_MSG:
                    // Only the gift subtype is handled; other subtypes post nothing.
                    int rewardType = jb.getInt("subtype");
                    switch (rewardType) {
                        case LiveProtocol.Chat.ForwardMsgType.FORWARD_MSG_GIFT:
                            // A student maps to 3 and a presenter to 1 here (presenter is 2 for
                            // plain chat). Any other role leaves the inner switch without posting.
                            int msgRoleForGifts = jb.getInt("role");
                            if (LiveProtocol.isStudent(msgRoleForGifts))
                                msgRoleForGifts = 3;
                            else if (LiveProtocol.isPresenter(msgRoleForGifts))
                                msgRoleForGifts = 1;
                            else
                                break;
                            structureGiftMessageAndSend(uiHandler, jb.getString("screenname"), "", jb.getString("username"), jb.getInt("srcuser"),jb.getInt("gender"), jb.getLong("giftid"), jb.getLong("giftcount"), msgRoleForGifts);
                            break;
                    }
                    break;
                case LiveProtocol.Teaching.QUERY_TENCENT_TLS:
                    // arg1 always carries "ret". A signature object with "tm" as its timestamp is
                    // attached only when ret > 0 and "tls" is non-empty; otherwise obj is null.
                    int ret = jb.getInt("ret");
                    android.os.Message queryTencentTLSMsg = android.os.Message.obtain();
                    queryTencentTLSMsg.what = LiveProtocol.Teaching.QUERY_TENCENT_TLS;
                    queryTencentTLSMsg.arg1 = ret;
                    if (ret > 0) {
                        String tencentTLS = jb.getString("tls");
                        if (!TextUtils.isEmpty(tencentTLS)) {
                            long timeStamp = jb.getLong("tm");
                            TencentSig sig = new TencentSig();
                            sig.setTimeStamp(timeStamp);
                            sig.setSig(tencentTLS);
                            queryTencentTLSMsg.obj = sig;
                        }
                    }
                    uiHandler.sendMessage(queryTencentTLSMsg);
                    break;
                case LiveProtocol.Teaching.PRESENT_STATUS:
                    android.os.Message screenStateMessage = android.os.Message.obtain();
                    screenStateMessage.what = LiveProtocol.Teaching.PRESENT_STATUS;
                    // The whole packet is forwarded under the same what used for the "present"
                    // object at join time.
                    screenStateMessage.obj = jb;
                    uiHandler.sendMessage(screenStateMessage);
                    break;
                // Type -1 becomes SEVER_DISCONNECT, but it still needs content that parses as JSON
                // to get here.
                case -1:
                    uiHandler.sendEmptyMessage(LiveProtocol.Custom.SEVER_DISCONNECT);
                    break;
                // Unknown types are ignored.
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A missing key lands here after earlier messages are already queued. Example: in
            // JOIN_ROOM, a missing "countdown" leaves JOIN_ROOM, PRESENT_STATUS and
            // ROOM_STATE_CHANGE posted, but no count or permission messages.
            Log.e("ProcessProtocolData", "type = " + type + ",content = " + content);
        }
    }

    /**
     * Signals a count delta instead of a total: arg2 is 1 for entering and -1 for leaving, arg1
     * stays 0, and obj holds the user id only when leaving. Every call in this class passes false.
     */
    private static void userCountNotify(Handler uiHandler, boolean isIn, int userId) {
        android.os.Message updateUserCountMessage = android.os.Message.obtain();
        updateUserCountMessage.what = LiveProtocol.Custom.UPDATE_USER_COUNT;
        if (!isIn)
            updateUserCountMessage.obj = userId;
        updateUserCountMessage.arg2 = isIn?1:-1;
        uiHandler.sendMessage(updateUserCountMessage);
    }

    /**
     * Posts MIC_STATE_CHANGE or TEXT_STATE_CHANGE with enable in arg1. It then posts a system chat
     * line (user "system", id 0, gender 1, type 0) saying the teacher allowed or forbade student
     * speech or text discussion. Only enable == 1 reads as allowed.
     */
    private static void structureMicTextStateChangeMessageAndSend(Handler uiHandler, boolean mic ,int enable){
        android.os.Message stateChangeMessage = android.os.Message.obtain();
        stateChangeMessage.what = mic?LiveProtocol.Custom.MIC_STATE_CHANGE:LiveProtocol.Custom.TEXT_STATE_CHANGE;
        stateChangeMessage.arg1 = enable;
        uiHandler.sendMessage(stateChangeMessage);
        structureMessageAndSend(uiHandler, "系统消息", "老师已"+(enable==1?"允许":"禁止")+(mic?"学生发言":"文字讨论"), "system", 0,1, 0);
    }

    /**
     * Wraps a chat Message of this package, not android.os.Message, into a Chat.ROOM_TXT handler
     * message.
     */
    private static void structureMessageAndSend(Handler uiHandler, String screenname , String txt , String userName , int userId,int gender, int type) {
        Message message = structureNormalMessage(screenname,txt,userName,userId,gender,type);
        android.os.Message m = android.os.Message.obtain();
        m.what = LiveProtocol.Chat.ROOM_TXT;
        m.obj = message;
        uiHandler.sendMessage(m);
    }

    @NonNull
    private static Message structureNormalMessage(String screenname, String txt, String userName, int userId, int gender, int type) {
        // A new formatter is built on every call, so no formatter instance is shared. The local
        // time comes out like 14:05:09.
        SimpleDateFormat currentTimeFbf = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);
        String sendTime = currentTimeFbf.format(System.currentTimeMillis());
        return new Message(screenname, txt, sendTime, userName, userId, gender, type);
    }

    /**
     * Builds a normal chat message, sets its message type to 2 and attaches a Gift. It is posted
     * as MSG_GIFT instead of ROOM_TXT.
     */
    private static void structureGiftMessageAndSend(Handler uiHandler, String screenname , String txt , String userName , int userId,int gender, long giftId, long giftCount,int type){
        Message message = structureNormalMessage(screenname,txt,userName,userId,gender,type);
        message.setMsgType(2);
        Gift gift = new Gift();
        // The long id and count are cast to int, so values beyond the int range wrap. For example,
        // 4294967301 becomes 5.
        gift.id = (int) giftId;
        gift.num = (int) giftCount;
        message.setGift(gift);
        android.os.Message msg =android.os.Message.obtain();
        msg.what = LiveProtocol.Custom.MSG_GIFT;
        msg.obj = message;
        uiHandler.sendMessage(msg);
    }

}
