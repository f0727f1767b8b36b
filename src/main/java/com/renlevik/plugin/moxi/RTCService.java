/*
 * Bound service that builds one RtcCallStub in onCreate and returns that same binder from every
 * onBind call.
 */
package com.renlevik.plugin.moxi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RTCService extends Service {

   private RtcCallStub binder;

   public final void onCreate() {
      super.onCreate();
      binder = new RtcCallStub(this);
   }

   public final IBinder onBind(Intent intent) {
      return binder;
   }
}
