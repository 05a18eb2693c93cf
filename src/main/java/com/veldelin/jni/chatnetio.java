/*
 * Bridges Java and the native "VeldeLin" chat library: native methods open and close the server
 * connection, enter a room and send messages, and the native side calls back into the public
 * callback methods. Incoming JSON messages are decoded into a MsgBean, stored through an IMDAO
 * chosen by receive type, and then passed to whichever listeners are set. Network status and
 * per-message send results are handed back as a field and as entries in a shared map on IM.
 */
package com.veldelin.jni;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import com.im.IM;
import com.im.bean.MsgBean;
import com.im.bean.UserInfo;
import com.im.db.IMDAO;
import com.im.db.IMDbUtils;
import com.im.service.TimeTaskService;
import com.im.utils.VibratorUtil;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class chatnetio {

	private CallbackMsgListener mCallbackMsgListener;
	private CallbackGroupPointNotificationListener mCallbackGroupPointNotificationListener;
	private CallbackRecentlyListener mCallbackRecentlyListener;
	private CallbackNotificationListener mCallbackNotificationListener;
	private CallbackCommunicationGroupMsgListener mCallbackCommunicationGroupMsgListener;
	private CallbackPersonalListener mCallbackPersonalListener;
	private CallbackNetStatus mCallbackNetStatus;
	/**
	 * Supplied by the constructor and keyed by sender id; used only for messages whose receive
	 * type is not 0, before falling back to IMDAO.getInstance.
	 */
	private SparseArray<IMDAO> daoCache;
	public chatnetio(SparseArray<IMDAO> daoCache){
		this.daoCache=daoCache;
	}
	static {
		// UnsatisfiedLinkError is caught so the class still loads without the library, but any
		// native call then throws UnsatisfiedLinkError when invoked.
		try {
			System.loadLibrary("VeldeLin");
		} catch (Exception | UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	public native int openServer(String ip, int port, long run_id,
			String code_mac, String code_info, String code_proof);
	public native int closeServer();
	/**
	 * joinRoom takes no room id; the only room id this class hands to native code goes through
	 * prejoinRoom.
	 */
	public native int prejoinRoom(long room_id);
	public native int joinRoom();
	/**
	 * The msgId passed here comes back as the msgid argument of callbackSendMsg with the send
	 * result.
	 */
	public native int sendMsg(int send_type, int msg_type, long recv_id, String data,int msgId);

	/**
	 * Last status reported by callbackNet, written only after the status listener has run.
	 */
	public int status;

	/* 回调相关的方法 */
	public void callbackMsg(int msg_type, int data_len, String data) {
		Log.d("TAG", "消息回调"+data);
		String json = null;
		try {
			// Keeps only the first data_len bytes of the string's default-charset bytes and
			// decodes them as UTF-8; if data_len is larger, zero bytes are appended.
			json = new String(Arrays.copyOf(data.getBytes(), data_len), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			Log.d("TAG", ".."+json);
		}
		MsgBean msgBean=new MsgBean();
		// Missing keys fall back to optInt/optString defaults; if parsing throws, fields set
		// before the failure are kept.
		try {
			JSONObject jsonObject=new JSONObject(json);
			msgBean.setSenderId(jsonObject.optInt("sId"));
			msgBean.setSenderIcon(jsonObject.optString("sIc"));
			msgBean.setSenderName(jsonObject.optString("sN"));
			msgBean.setMsgType(jsonObject.optInt("mTy"));
			msgBean.setRecvType(jsonObject.optInt("rT"));
			msgBean.setMsgTime(jsonObject.optLong("mTi"));
			msgBean.setTestId(jsonObject.optString("tId"));
			msgBean.setCourseId(jsonObject.optString("cId"));
			msgBean.setCourseIcon(jsonObject.optString("cIc"));
			msgBean.setNoticeId(jsonObject.optString("nId"));
			msgBean.setNoticeTitle(jsonObject.optString("nT"));
			msgBean.setAudioLength(jsonObject.optString("aL"));
			msgBean.setRecvId(jsonObject.optString("rId"));
			msgBean.setAudioLength(jsonObject.optString("aL"));
			msgBean.setContent(jsonObject.optString("content"));
			msgBean.setCourseType(jsonObject.optString("cTy"));
			msgBean.setCoursePrice(jsonObject.optString("cP"));
			msgBean.setCourseCount(jsonObject.optString("cC"));
			msgBean.setNoticeType(jsonObject.optInt("nTy"));
			msgBean.setGroupName(jsonObject.optString("gN"));
			msgBean.setTimeHomework(jsonObject.optInt("tH"));
			msgBean.tT = jsonObject.optInt("tT");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A homework message with tH equal to 1 goes only to TimeTaskService; it is neither stored
		// here nor passed to any listener.
		if ((msgBean.getMsgType()==MsgBean.MESSAGE_TYPE_HOMEWORK || msgBean.getMsgType()==MsgBean.MESSAGE_1V1_HOMEWORK) && msgBean.getTimeHomework()==1) {
			IM.getInstance().getAppContext().startService(new Intent(IM.getInstance().getAppContext(), TimeTaskService.class)
					.putExtra("msgBean", msgBean));
		}else {
			UserInfo mUserInfo= IM.getInstance().userInfo;
			// Receive type 0 is stored in the room database under "chat"+accountId+recvId; every
			// other type is stored per sender, e.g. account 7 and sender 42 give table "chat742".
			if(msgBean.getRecvType()==0){
				IMDAO dao=IMDAO.getInstance(IM.getInstance().roomDB);
				// The sender's mTi timestamp is replaced by the local receive time before storing.
				msgBean.setMsgTime(System.currentTimeMillis());
				dao.addMsg(msgBean,"chat"+mUserInfo.accountId+msgBean.getRecvId());
				
			}else{
				msgBean.setMsgTime(System.currentTimeMillis());
				IMDAO dao;
				if(daoCache.indexOfKey(msgBean.getSenderId())>=0){
					dao=daoCache.get(msgBean.getSenderId());
				}else{
					dao=IMDAO.getInstance(mUserInfo.accountId+""+msgBean.getSenderId());
				}
				
				dao.addMsg(msgBean,"chat"+mUserInfo.accountId+msgBean.getSenderId());
			}
			// For type 0 the recent-list key is the receive id, for type 1 the sender id; other
			// types trigger no sound.
			if(msgBean.getRecvType()==0||msgBean.getRecvType()==1){
				VibratorUtil.playMusic(IM.getInstance().getAppContext(), IMDAO.getInstance("recentlyList"+mUserInfo.accountId), msgBean.getRecvType()==0?msgBean.getRecvId():msgBean.getSenderId()+"");
			}
			// Listeners are notified only while the app context holds a user, in the fixed order
			// group point, message, recently, notification, communication group.
			if(IM.getInstance().getAppContext().userInfo!=null){
				IMDbUtils.handleNewMsg(msgBean);
				if(mCallbackGroupPointNotificationListener!=null){
					mCallbackGroupPointNotificationListener.onCallbackMsgGroupPoint(msgBean);
				}
				if(mCallbackMsgListener!=null){
					mCallbackMsgListener.onCallbackMsg(msgBean);
				}
				if(mCallbackRecentlyListener!=null){
					mCallbackRecentlyListener.onCallbackMsg(msgBean);
				}
				if(mCallbackNotificationListener!=null){
					mCallbackNotificationListener.onCallbackMsg(msgBean);
				}
				if(mCallbackCommunicationGroupMsgListener!=null){
					mCallbackCommunicationGroupMsgListener.onCallbackMsg(msgBean);
				}
				
			}
		}
	}

	public void callbackNet(int status) {
		// The listener runs before the field is set, so reading status inside onNetStatus still
		// gives the previous value.
		Log.d("TAG", "status:" + status);
		if (mCallbackNetStatus != null) {
			mCallbackNetStatus.onNetStatus(status);
		}
		this.status = status;
	}

	/**
	 * 发送消息回调接口
	 * 
	 * @param msgid
	 *            : sendMsg传入的msgid
	 * @param result
	 *            : 发送结果
	 */
	public void callbackSendMsg(int msgid, int result) {
		Log.d("TAG", "msgid:" + msgid);
		Log.d("TAG", "ret:" + result);
		// The result is recorded under the same msgid given to sendMsg; a later result for an id
		// overwrites the earlier one.
		IM.getInstance().callbackSendMsgMap.put(msgid, result);
	}

	public interface CallbackMsgListener {
		public void onCallbackMsg(MsgBean msg);
	}
	public interface CallbackNetStatus {
		public void onNetStatus(int status);
	}
	public interface CallbackPersonalListener {
		public void onCallbackMsg(MsgBean msg);
	}
	public interface CallbackNotificationListener {
		public void onCallbackMsg(MsgBean msg);
	}
	public interface CallbackRecentlyListener {
		public void onCallbackMsg(MsgBean msg);
	}
	public interface CallbackGroupPointNotificationListener {
		public void onCallbackMsgGroupPoint(MsgBean msg);
	}
	public interface CallbackCommunicationGroupMsgListener {
		public void onCallbackMsg(MsgBean msg);
	}
	public void setOnCallbackCommunicationGroupMsgListener(CallbackCommunicationGroupMsgListener mCallbackCommunicationGroupMsgListener) {
		this.mCallbackCommunicationGroupMsgListener = mCallbackCommunicationGroupMsgListener;
	}
	public void setOnCallbackMsgListener(CallbackMsgListener callbackListener) {
		this.mCallbackMsgListener = callbackListener;
	}
	public void setOnCallbackGroupPointNotificationListener(CallbackGroupPointNotificationListener mCallbackGroupPointNotificationListener) {
		this.mCallbackGroupPointNotificationListener = mCallbackGroupPointNotificationListener;
	}
	public void setOnCallbackRecentlyListener(CallbackRecentlyListener mCallbackRecentlyListener) {
		this.mCallbackRecentlyListener = mCallbackRecentlyListener;
	}
	public void setOnCallbackNotificationListener(CallbackNotificationListener mCallbackNotificationListener) {
		this.mCallbackNotificationListener = mCallbackNotificationListener;
	}
	public void setOnCallbackPersonalListener(CallbackPersonalListener callbackListener) {
		this.mCallbackPersonalListener = callbackListener;
	}
	public void setOnCallbackNetStatus(CallbackNetStatus callbackListener) {
		this.mCallbackNetStatus = callbackListener;
	}
	/**
	 * Clears the message, net-status, notification, group-point, recently and communication-group
	 * listeners; each check only skips assigning null to a field already null.
	 */
	public void removeCallbackListener() {
		if (mCallbackMsgListener!=null) {
			mCallbackMsgListener =null;
		}
		if (mCallbackNetStatus!=null) {
			mCallbackNetStatus =null;
		}
		if (mCallbackNotificationListener!=null) {
			mCallbackNotificationListener=null;
		}if (mCallbackGroupPointNotificationListener!=null) {
			mCallbackGroupPointNotificationListener =null;
		}
		if (mCallbackRecentlyListener!=null) {
			mCallbackRecentlyListener =null;
		}
		if (mCallbackCommunicationGroupMsgListener!=null) {
			mCallbackCommunicationGroupMsgListener =null;
		}
	}

}
