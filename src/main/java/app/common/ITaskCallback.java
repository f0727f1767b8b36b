/*
 * Binder interface for reporting a task result (an int code and a string) across processes. The
 * Stub runs on the receiving side and unpacks incoming transactions into onTaskUpdate. The Proxy
 * runs on the calling side and packs the same fields into a Parcel for the remote binder.
 * asInterface picks between the two.
 */
package app.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITaskCallback extends IInterface {
    	/** Local-side IPC implementation stub class. */
		public static abstract class TaskCallbackStub extends Binder implements ITaskCallback {

			/**
			 * Both sides must use this exact token. enforceInterface rejects a transaction whose
			 * written token differs.
			 */
			private static final String DESCRIPTOR = "com.velbetro.sayhi.ITaskCallback";

			/** Construct the stub and attach it to the interface. */
			public TaskCallbackStub() {
				// Registering this token lets queryLocalInterface return the object itself when
				// the caller is in the same process.
				this.attachInterface(this, DESCRIPTOR);
			}

			/**
			 * Cast an IBinder object into an ITaskCallback interface, generating a proxy if needed.
			 */
			public static ITaskCallback asInterface(IBinder obj) {
				if ((obj == null)) {
					return null;
				}
				IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
				if (((iin != null) && (iin instanceof ITaskCallback))) {
					return ((ITaskCallback) iin);
				}
				// The object is remote or of another type, so calls are wrapped in a proxy that
				// marshals them over the binder.
				return new TaskCallbackProxy(obj);
			}

			@Override 
			public IBinder asBinder() {
				return this;
			}

			@Override 
			public boolean onTransact(int code, Parcel data, Parcel reply,
					int flags) throws RemoteException {
				switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_onCompleteTask: {
					data.enforceInterface(DESCRIPTOR);
					// The fields are read in the order the proxy wrote them: the int, then the
					// string.
					int _code = data.readInt();
					String _arg1 = data.readString();
					onTaskUpdate(_code, _arg1);
					reply.writeNoException();
					return true;
				}
				}
				return super.onTransact(code, data, reply, flags);
			}

			private static final class TaskCallbackProxy implements ITaskCallback {
				private IBinder mRemote;

				TaskCallbackProxy(IBinder remote) {
					mRemote = remote;
				}

				@Override 
				public IBinder asBinder() {
					return mRemote;
				}

				@Override 
				public void onTaskUpdate(int errorCode, String location)
						throws RemoteException {
					Parcel _data = Parcel.obtain();
					Parcel _reply = Parcel.obtain();
					try {
						// The token, code and message must be written in this order to match the
						// stub's reads. The flags argument is 0, so the call is synchronous and
						// readException rethrows a remote failure here.
						_data.writeInterfaceToken(DESCRIPTOR);
						_data.writeInt(errorCode);						
						_data.writeString(location);
						mRemote.transact(TRANSACTION_onCompleteTask, _data, _reply, 0);
						_reply.readException();
					} finally {
						_reply.recycle();
						_data.recycle();
					}
				}
			}

			/**
			 * This is the only method ID, so it takes the first user transaction code.
			 */
			static final int TRANSACTION_onCompleteTask = (IBinder.FIRST_CALL_TRANSACTION + 0);
		}
		
	void onTaskUpdate(int code, String message) throws RemoteException;
}
