/*
 * Holds the IBinder passed to its constructor and hands back that same object from asBinder.
 */
package app.flags;

import android.os.IBinder;
import android.os.IInterface;

public class BinderProxy implements IInterface  {

   private final IBinder binder;

   protected BinderProxy(IBinder binder) {
      this.binder = binder;
   }

   @Override
   public final IBinder asBinder() {
      return binder;
   }

}
