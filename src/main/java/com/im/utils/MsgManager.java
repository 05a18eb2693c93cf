/*
 * Packs MsgBean objects into JSON and passes them to the native chat layer through
 * mChatJNI.sendMsg, choosing the command code from the message kind and the receiver type. With
 * recvType 0 the codes are 101 text, 102 audio, 104 picture, 105 course, 106 test, 107 notice, 108
 * homework and 109 remind; any other recvType adds 11, giving 112 to 120. The other kinds are sent
 * at once on the calling thread. Picture and audio messages first upload their local file on a
 * pool thread, swap the content for the server path and update the stored row before sending.
 */
package com.im.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.utils.UploadUtil;
import com.im.IM;
import com.im.bean.MsgBean;
import com.im.db.IMDAO;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类主要是组装不同类型的消息
 */

public class MsgManager {

    /**
     * Created on the first getInstace call and reused after that.
     */
    private static MsgManager mMsgManager;
    /** A send result other than 0 (sending) and 1 (sent): the chat list shows the message failed. */
    private static final int SEND_FAILED = 2;

    private MsgManager() {
    }


    public static MsgManager getInstace() {

        if (mMsgManager == null) {
            mMsgManager = new MsgManager();
        }
        return mMsgManager;

    }

    /**
     * 发送的是文本消息
     *
     * @param mMsgBean
     */
    public void sendTextMsg(MsgBean mMsgBean) {
        String msgJson = toJson(mMsgBean);
        // recvType 0 selects 101 and any other value selects 112. recvId must be numeric, or
        // Long.parseLong throws NumberFormatException to the caller. The length is the byte count
        // in the platform default charset, UTF-8 on Android, so a two-character Chinese text
        // counts as 6.
        IM.getInstance().mChatJNI.sendMsg(mMsgBean.getRecvType() == 0 ? 101 : 112, mMsgBean.getMsgId(),
                Long.parseLong(mMsgBean.getRecvId()), msgJson, msgJson.getBytes().length);
        Log.d("TAG", "文本msgJson = " + msgJson);
    }

    /**
     * 发送的是图片消息
     *
     * @param mMsgBean
     */
    public void sendPicMsg(final MsgBean mMsgBean, final IMDAO mDAO, final String tableName, final Context mContext) {

        // Upload and send run on a pool thread, so this method returns before the message goes
        // out. The content of mMsgBean must hold the local file path at call time.
        com.veldelin.simpleness.utils.ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File path = new File(mMsgBean.getContent());
                    // Runs on a pool thread. The local file is uploaded first, and its path is
                    // then replaced by the server's file_path before the row is updated and the
                    // message is sent. If any step throws, nothing is sent and the send is
                    // reported failed. optString gives "" when file_path is missing.
                    String json = UploadUtil.uploadFile(mContext, path, "files", HttpUtil.UPLOAD_PATH + "?user=" + getUser(path.getAbsolutePath()));
                    Log.e("==MsgManager", "上传图片完成返回的json" + json);
                    JSONObject jsonObject = new JSONObject(json);
                    String file_path = jsonObject.optString("file_path");

                    mMsgBean.setContent(file_path);
                    mDAO.updateMsgByMT(mMsgBean, tableName);
                    //上传完成后发送
                    String msgJson = toJson(mMsgBean);
                    // Uses code 104 for recvType 0, otherwise 115. The JSON now carries the server
                    // path, not the local one.
                    IM.getInstance().mChatJNI.sendMsg(mMsgBean.getRecvType() == 0 ? 104 : 115, mMsgBean.getMsgId(),
                            Long.parseLong(mMsgBean.getRecvId()), msgJson, msgJson.getBytes().length);
                    Log.d("TAG", "图片msgJson = " + msgJson);
                } catch (Exception e) {
                    e.printStackTrace();
                    // This map entry is the only failure signal; nothing is thrown back to the
                    // caller.
                    IM.getInstance().callbackSendMsgMap.put(mMsgBean.getMsgId(), SEND_FAILED);
                }
            }
        });

    }

    /**
     * 发送语音信息
     *
     * @param msgBean
     * @param mDAO
     * @param tableName
     * @param mContext
     */
    public void sendAudioMsg(final MsgBean msgBean, final IMDAO mDAO, final String tableName, final Context mContext) {

        com.veldelin.simpleness.utils.ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File path = new File(msgBean.getContent());
                    String json = UploadUtil.uploadFile(mContext, path, "files", HttpUtil.UPLOAD_PATH + "?user=" + getUser(path.getAbsolutePath()));
                    Log.e("==MsgManager", "上传音频完成返回的json" + json);
                    JSONObject jsonObject = new JSONObject(json);
                    String files_path = jsonObject.optString("file_path");
                    // Keeps the tail from the last slash, slash included, so up/x/a.amr gives
                    // /a.amr. A path with no slash makes substring(-1) throw, which is caught and
                    // marks the send as failed.
                    String filesName = files_path.substring(files_path.lastIndexOf("/"));
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/netschool/audio" + filesName);
                    File localFile = new File(msgBean.getContent());
                    // Moves the recording under the server's file name, to the same path that
                    // HttpUtil.getVoicePath builds for that server path.
                    localFile.renameTo(file);
                    msgBean.setContent(files_path);
                    mDAO.updateMsgByMT(msgBean, tableName);
                } catch (Exception e) {
                    e.printStackTrace();
                    IM.getInstance().callbackSendMsgMap.put(msgBean.getMsgId(), SEND_FAILED);
                    return;
                }

                //上传完成后发送
                String msgJson = toJson(msgBean);
                // Sending sits outside the try, but is skipped when upload, parsing or rename
                // throws, so the local path is never sent; the send is reported failed instead.
                IM.getInstance().mChatJNI.sendMsg(msgBean.getRecvType() == 0 ? 102 : 113, msgBean.getMsgId(),
                        Long.parseLong(msgBean.getRecvId()), msgJson, msgJson.getBytes().length);
                Log.d("TAG", "音频msgJson = " + msgJson);
            }
        });

    }



    /**
     * 发送音视频等等的获取名字
     *
     * @param url
     * @return
     */
    private String getUser(String url) {
        // Builds the upload name from the owner's accountId, the last five characters of the MD5
        // string of the local path, and an extension. The extension is .amr when the path contains
        // .amr, otherwise .jpg. Example: accountId 7 and a digest ending in abcde give 7_abcde.amr
        // for a recording.
        String md5 = UIUtils.get32MD5(url);
        String picName = md5.substring(md5.length() - 5, md5.length());
        String s;
        if (!url.contains(".amr")) {
            s = IM.getInstance().userInfo.accountId + "_" + picName + ".jpg";
        } else {
            s = IM.getInstance().userInfo.accountId + "_" + picName + ".amr";
        }
        return s;
    }

    /**
     * 发送通知消息
     *
     * @param msgBean
     */
    public void sendRemindMsg(MsgBean msgBean) {
        String msgJson = toJson(msgBean);
        // Remind uses 109 or 120. For msgType 109, toJson adds the group name and notice type.
        IM.getInstance().mChatJNI.sendMsg(msgBean.getRecvType() == 0 ? 109 : 120, msgBean.getMsgId(),
                Long.parseLong(msgBean.getRecvId()), msgJson, msgJson.getBytes().length);
        Log.d("TAG", "通知msgJson = " + msgJson);
    }

    /**
     * 发送课程消息
     *
     * @param msgBean
     */
    public void sendCourseMsg(MsgBean msgBean) {

        String msgJson = toJson(msgBean);
        // Course uses 105 or 116. For msgType 105, toJson adds the icon, id, type, price and
        // count.
        IM.getInstance().mChatJNI.sendMsg(msgBean.getRecvType() == 0 ? 105 : 116, msgBean.getMsgId(),
                Long.parseLong(msgBean.getRecvId()), msgJson, msgJson.getBytes().length);
        Log.d("TAG", "课程msgJson = " + msgJson);

    }

    /**
     * 发送试卷
     *
     * @param msgBean
     */
    public void sendTestMsg(MsgBean msgBean) {

        String msgJson = toJson(msgBean);
        // Test paper uses 106 or 117. For msgType 106, toJson adds the test id, tT and the icon.
        IM.getInstance().mChatJNI.sendMsg(msgBean.getRecvType() == 0 ? 106 : 117, msgBean.getMsgId(),
                Long.parseLong(msgBean.getRecvId()), msgJson, msgJson.getBytes().length);
        Log.d("TAG", "试卷msgJson = " + msgJson);

    }

    /**
     * 发送作业
     *
     * @param msgBean
     */
    public void sendHomeworkMsg(MsgBean msgBean) {
        String msgJson = toJson(msgBean);
        // Homework uses 108 or 119. For msgType 108, toJson adds the timed flag, the test id and
        // the group name.
        IM.getInstance().mChatJNI.sendMsg(msgBean.getRecvType() == 0 ? 108 : 119, msgBean.getMsgId(),
                Long.parseLong(msgBean.getRecvId()), msgJson, msgJson.getBytes().length);
        Log.d("TAG", "作业msgJson = " + msgJson);
    }

    /**
     * 发送通知消息
     *
     * @param msgBean
     */
    public void sendNoticeMsg(MsgBean msgBean) {
        String msgJson = toJson(msgBean);
        // Notice uses 107 or 118. For msgType 107, toJson adds the notice id, group name and
        // title.
        IM.getInstance().mChatJNI.sendMsg(msgBean.getRecvType() == 0 ? 107 : 118, msgBean.getMsgId(),
                Long.parseLong(msgBean.getRecvId()), msgJson, msgJson.getBytes().length);
        Log.d("TAG", "通知msgJson = " + msgJson);
    }

    /**
     * 将javaBean的字符串转换成json
     *
     * @param msgBean
     * @return
     */
    private String toJson(MsgBean msgBean) {

        String mBody = "";
        try {
            int mMsgType = msgBean.getMsgType();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sId", msgBean.getSenderId());
            jsonObject.put("sN", msgBean.getSenderName());
            jsonObject.put("mTy", mMsgType);
            jsonObject.put("mTi", msgBean.getMsgTime());
            jsonObject.put("rId", msgBean.getRecvId());
            jsonObject.put("rT", msgBean.getRecvType());
            jsonObject.put("content", msgBean.getContent());

            // The extra fields depend on msgType alone and are added only for 102 and 105 to 109.
            // Any other msgType, including 101, 104 and the 112 to 120 range, gets just the seven
            // common fields.
            switch (mMsgType) {
                //课程
                case 105:
                    jsonObject.put("cIc", msgBean.getCourseIcon());
                    jsonObject.put("cId", msgBean.getCourseId());
                    jsonObject.put("cTy", msgBean.getCourseType());
                    jsonObject.put("cP", msgBean.getCoursePrice());
                    jsonObject.put("cC", msgBean.getCourseCount());
                    break;
                //语音
                case 102:
                    jsonObject.put("aL", msgBean.getAudioLength());
                    break;
                case 107:
                    jsonObject.put("nId", msgBean.getNoticeId());
                    jsonObject.put("gN", msgBean.getGroupName());
                    jsonObject.put("nT", msgBean.getNoticeTitle());
                    break;
                case 108:
                    jsonObject.put("tH", msgBean.getTimeHomework());
                    jsonObject.put("tId", msgBean.getTestId());
                    jsonObject.put("gN", msgBean.getGroupName());

                    break;
                case 106:
                    jsonObject.put("tId", msgBean.getTestId());
                    jsonObject.put("tT", msgBean.tT);
                    jsonObject.put("cIc", msgBean.getCourseIcon());

                    break;
                case 109:
                    jsonObject.put("gN", msgBean.getGroupName());
                    jsonObject.put("nTy", msgBean.getNoticeType());

                    break;

            }
            mBody = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error the body is empty, and the send methods then pass it on with length
            // 0.
            return "";
        }
        return mBody;
    }

}
