/*
 * Wraps an IBinder supplied by a subclass constructor and returns it from the final asBinder.
 */
package app.collect;

import android.os.IBinder;
import android.os.IInterface;

public class BinderWrapper implements IInterface
{
    private final IBinder binder;
    
    protected BinderWrapper(IBinder binder)
    {
        this.binder = binder;
    }
    
    public final IBinder asBinder() {
        return this.binder;
    }
}
