/*
 * Binder interface with two no-argument calls, stop and start. Stub is the receiving side:
 * onTransact reads the transaction code, checks the interface token and calls the local method.
 * Proxy is the calling side: it writes the token and sends the matching code through the remote
 * IBinder. asInterface picks between them, returning the local object in the same process and a
 * Proxy otherwise.
 */
package com.veldelin.simpleness.activity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 守护服务接口(AIDL): CheckOnlineService与NotificationService互相绑定，
 * start()拉起对方，stop()停止对方。
 */
public interface INotificationService extends IInterface {

	/** 服务端实现 */
	public static abstract class Stub extends Binder implements INotificationService {
		private static final String DESCRIPTOR = "com.veldelin.simpleness.activity.INotificationService";
		/**
		 * Both sides must agree on these codes; stop is the first call code and start the next
		 * one.
		 */
		static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * 把IBinder转成接口，同一进程内直接返回本地对象，否则返回代理
		 */
		public static INotificationService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// A local implementation is used directly, so calls skip parceling.
			if (iin != null && iin instanceof INotificationService) {
				return (INotificationService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_stop:
				// Throws SecurityException when the token in data does not match DESCRIPTOR, which
				// Proxy writes first.
				data.enforceInterface(DESCRIPTOR);
				this.stop();
				reply.writeNoException();
				return true;
			case TRANSACTION_start:
				data.enforceInterface(DESCRIPTOR);
				this.start();
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		/** 跨进程调用的代理 */
		private static class Proxy implements INotificationService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void stop() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_stop, data, reply, 0);
					// Rethrows on this side any exception the remote side wrote into the reply.
					reply.readException();
				} finally {
					// Parcels come from a shared pool, so they are returned in finally even when
					// transact throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void start() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_start, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	void stop() throws RemoteException;

	void start() throws RemoteException;
}
