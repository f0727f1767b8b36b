/*
 * Server side of a Binder interface for a call: each incoming transaction is decoded by code, its
 * arguments are read from the Parcel in the order the caller wrote them, and the work goes to
 * methods of com.renlevik.plugin.moxi.RtcCallStub, which this object is cast to. Codes 4 and 5 are
 * posted to the main thread as a DispatchTask instead. Each handled code checks the interface
 * token first; unknown codes go to Binder's default handling.
 */
package app.main;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.renlevik.plugin.moxi.DispatchTask;

import app.common.ITaskCallback;

public abstract class RtcCallStub extends Binder implements IInterface {

    /**
     * Interface token; callers must write this exact string, or enforceInterface throws
     * SecurityException.
     */
    private static final String DESCRIPTOR = "com.renlevik.plugin.moxi.RTCCall";

    public RtcCallStub() {
        // Registers this object under the descriptor, so queryLocalInterface in the same process
        // returns it directly instead of a proxy.
        this.attachInterface(this, DESCRIPTOR);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // INTERFACE_TRANSACTION asks for the descriptor and carries no token, so it is answered
        // before any check.
        if (code == Binder.INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        switch (code) {
            case 1: {
                data.enforceInterface(DESCRIPTOR);
                Bundle bundle;
                // An int flag comes before the optional Bundle: 0 means null, and any other value
                // means a Bundle follows in the Parcel.
                if ((0 != data.readInt())) {
                    bundle = Bundle.CREATOR.createFromParcel(data);
                } else {
                    bundle = null;
                }
                ITaskCallback taskCallback = ITaskCallback.TaskCallbackStub.asInterface(data.readStrongBinder());
                ((com.renlevik.plugin.moxi.RtcCallStub) this).start(bundle, taskCallback);
                reply.writeNoException();
                // The int 0 written after the no-exception header is the result value the caller
                // reads back.
                reply.writeInt(0);
                return true;
            }
            case 2: {
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                return true;
            }
            case 3: {
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                return true;
            }
            case 4: {
                data.enforceInterface(DESCRIPTOR);
                // Posting to the main looper runs the task on the UI thread after this transaction
                // has replied, not on the binder thread.
                new Handler(Looper.getMainLooper()).post(new DispatchTask((com.renlevik.plugin.moxi.RtcCallStub) this, 3));
                reply.writeNoException();
                return true;
            }
            case 5: {
                data.enforceInterface(DESCRIPTOR);
                new Handler(Looper.getMainLooper()).post(new DispatchTask((com.renlevik.plugin.moxi.RtcCallStub) this, 3));
                reply.writeNoException();
                return true;
            }
            case 6: {
                data.enforceInterface(DESCRIPTOR);
                if ((0 != data.readInt())) {
                    Bundle bundle = Bundle.CREATOR.createFromParcel(data);
                }
                ITaskCallback taskCallback = ITaskCallback.TaskCallbackStub.asInterface(data.readStrongBinder());
                reply.writeNoException();
                reply.writeInt(0);
                return true;
            }
            case 7: {
                data.enforceInterface(DESCRIPTOR);
                // Booleans arrive as ints, where any non-zero value means true.
                boolean enabled = (0 != data.readInt());
                ((com.renlevik.plugin.moxi.RtcCallStub) this).setMicEnabled(enabled);
                reply.writeNoException();
                return true;
            }
            case 8: {
                data.enforceInterface(DESCRIPTOR);
                data.readInt();
                reply.writeNoException();
                return true;
            }
            case 9: {
                data.enforceInterface(DESCRIPTOR);
                boolean speakerOn = (0 != data.readInt());
                ((com.renlevik.plugin.moxi.RtcCallStub) this).toggleSpeakerphone(speakerOn);
                reply.writeNoException();
                return true;
            }
            case 10: {
                data.enforceInterface(DESCRIPTOR);
                ITaskCallback taskCallback = ITaskCallback.TaskCallbackStub.asInterface(data.readStrongBinder());
                ((com.renlevik.plugin.moxi.RtcCallStub) this).requestPermission(taskCallback);
                reply.writeNoException();
                return true;
            }
        }
        // Unknown codes go to Binder, which returns false for codes it does not handle.
        return super.onTransact(code, data, reply, flags);
    }

}
