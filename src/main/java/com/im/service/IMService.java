/*
 * Keeps the chat server address that a binding client passes in and opens the native chat
 * connection when asked. A client binds with port and idcList extras, gets this instance through
 * MyBind and calls coonect. coonect opens the server for the current account and starts
 * JoinRoomService for the given rooms, and onDestroy stops that service.
 */
package com.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.im.IM;

import java.util.ArrayList;

public class IMService extends Service {

	private int port;
	private String idcList;

	@Override
	public IBinder onBind(Intent intent) {
		if (intent != null) {
			port = intent.getIntExtra("port", 0);
			idcList = intent.getStringExtra("idcList");
			Log.d("TAG", "port:" + port + ",idcList:" + idcList);
		}
		return new MyBind();
	}

	public void coonect(ArrayList<String> roomsId){
		Log.d("TAG", "连接服务");
		IM.getInstance().mChatJNI.openServer(idcList, port, IM.getInstance().userInfo.accountId, "callbackMsg", "callbackNet", "callbackSendMsg");
		this.startService(new Intent(IMService.this, JoinRoomService.class).putStringArrayListExtra("roomId", roomsId));
	}
	
	public class MyBind extends Binder {
		public IMService getService() {
			return IMService.this;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.stopService(new Intent(IMService.this, JoinRoomService.class));
		Log.d("TAG", "关闭im服务");
	}

}
