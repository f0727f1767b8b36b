/*
 * Binder that is its own IInterface: asBinder returns this object.
 */
package app.collect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class BinderStub extends Binder implements IInterface
{
    @Override
    public IBinder asBinder() {
        return this;
    }
}
