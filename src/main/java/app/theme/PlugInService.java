/*
 * Binder interface with a single call, sendRequest, which passes a Bundle and an ITaskCallback and
 * returns a Bundle. Stub.asInterface returns the local implementation when the binder lives in
 * this process, and otherwise wraps the binder in Proxy, which marshals the call into a
 * transaction.
 */
package app.theme;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.common.ITaskCallback;

public abstract interface PlugInService
  extends IInterface
{
  public abstract Bundle sendRequest(Bundle paramBundle, ITaskCallback paramITaskCallback)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements PlugInService
  {
    public static final int none = 0;
    
    public static PlugInService asInterface(IBinder paramIBinder)
    {
      if (paramIBinder == null) {
        return null;
      }
      // queryLocalInterface returns an object only for a binder in this process registered under
      // this descriptor.
      IInterface localIInterface = paramIBinder.queryLocalInterface("com.melrabex.chatroulette.plugin.IPlugInServicePlus");
      if ((localIInterface != null) && ((localIInterface instanceof PlugInService))) {
        return (PlugInService)localIInterface;
      }
      return new Proxy(paramIBinder);
    }
    
    private static final class Proxy
      implements PlugInService
    {
      private IBinder remote;
      
      Proxy(IBinder paramIBinder)
      {
        this.remote = paramIBinder;
      }
      
      public final IBinder asBinder()
      {
        return this.remote;
      }
      
      public final Bundle sendRequest(Bundle paramBundle, ITaskCallback paramITaskCallback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // The receiving side must read in this order: interface token, a 1 marking the Bundle as
          // present, the Bundle, then the callback binder, all under transaction code 2.
          data.writeInterfaceToken("com.melrabex.chatroulette.plugin.IPlugInServicePlus");
          data.writeInt(1);
          paramBundle.writeToParcel(data, 0);
          data.writeStrongBinder((ITaskCallback.TaskCallbackStub)paramITaskCallback);
          this.remote.transact(2, data, reply, 0);
          // Rethrows any exception reported by the remote side before the result is read; a
          // leading 0 in the reply means a null Bundle.
          reply.readException();
          if (reply.readInt() != 0)
          {
            return (Bundle)Bundle.CREATOR.createFromParcel(reply);
          }
          return null;
        }
        finally
        {
          // Both parcels are recycled even when the transaction throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
