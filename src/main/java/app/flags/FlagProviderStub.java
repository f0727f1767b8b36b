/*
 * Unpacks incoming Binder transactions and forwards them to flag lookups on the FlagProviderImpl
 * that this object must be at runtime. Codes 1 to 5 map to init and to boolean, int, long and
 * string lookups. Each reply carries a no-exception header and then the result.
 */
package app.flags;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import flagprovider.FlagProvider;
import flagprovider.FlagProviderImpl;
import wrapper.ObjectWrapper;

public class FlagProviderStub
    extends Binder
    implements IInterface {

   protected FlagProviderStub() {
      // Registers the descriptor that getInterfaceDescriptor returns and that enforceInterface
      // checks below.
      attachInterface(this, "com.google.android.gms.flags.IFlagProvider");
   }

   @Override
   public IBinder asBinder() {
      return this;
   }

   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
         throws RemoteException {

      // Codes above 0xffffff, the last user code, are system transactions that Binder tries first;
      // if it declines, the default case returns false. User codes must begin with the caller's
      // interface token, and enforceInterface throws on a mismatch.
      if (code > 0xffffff) {
         if (super.onTransact(code, data, reply, flags)) {
            return true;
         }
      } else {
         data.enforceInterface(getInterfaceDescriptor());
      }

      // The cast throws ClassCastException unless the runtime object is a FlagProviderImpl.
      FlagProvider delegate = (FlagProviderImpl) this;

      switch (code) {
         case 1:
            delegate.init(ObjectWrapper.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
         case 2:
            // Java evaluates arguments left to right, so they are read in the caller's write
            // order. The boolean comes from an int compared with FlagConstants.DEFAULT, which is
            // 0, so any nonzero value means true.
            final boolean result = delegate.getBooleanFlagValue(
                  data.readString(),
                  (data.readInt() != FlagConstants.DEFAULT),
                  data.readInt());

            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
         case 3:
            int intResult = delegate.getIntFlagValue(
                  data.readString(),
                  data.readInt(),
                  data.readInt());

            reply.writeNoException();
            reply.writeInt(intResult);
            return true;
         case 4:
            final long longResult = delegate.getLongFlagValue(
                  data.readString(),
                  data.readLong(),
                  data.readInt());

            reply.writeNoException();
            reply.writeLong(longResult);
            return true;
         case 5:
            final String stringResult = delegate.getStringFlagValue(
                  data.readString(),
                  data.readString(),
                  data.readInt());

            reply.writeNoException();
            reply.writeString(stringResult);
            return true;
         default:
            return false;
      }
   }
}
