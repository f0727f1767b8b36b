/*
 * Acts as the host toward RTCService: it binds the service and sends hand-written Parcels carrying
 * the service's interface token. A Callback binder records each onTaskUpdate as a "code:room"
 * string. One test starts a voice call that a CallPeer joins from the other side, then hangs up.
 * The others check how code 10 is answered: at once when RECORD_AUDIO is held, otherwise through
 * PermissionActivity.
 */
package com.renlevik.plugin.moxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import org.appspot.apprtc.CallPeer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.common.ITaskCallback;
import app.common.RemoteConfig;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RTCServiceTest {
    /**
     * Written at the head of every Parcel, since an AIDL stub checks the interface token before
     * reading arguments.
     */
    private static final String DESCRIPTOR = "com.renlevik.plugin.moxi.RTCCall";
    private StandInServer server;
    private IBinder binder;
    /**
     * JUnit makes a new test instance for each test, so every test starts with an empty updates
     * list.
     */
    private final Callback callback = new Callback();

    /** The host's side of ITaskCallback: keeps what the call reports. */
    static final class Callback extends ITaskCallback.TaskCallbackStub {
        /**
         * onTaskUpdate can run on a thread other than the test's, which reads the list while
         * polling, so a copy-on-write list is used.
         */
        final List<String> updates = new CopyOnWriteArrayList<>();

        @Override
        public void onTaskUpdate(int code, String room) {
            updates.add(code + ":" + room);
        }
    }

    @Before
    public void setUp() {
        server = StandInServer.start();
        System.setProperty("moxi.server", server.base());
        // The binder comes from onBind on a created service and is called in-process.
        binder = Robolectric.buildService(RTCService.class).create().get().onBind(new Intent());
    }

    @After
    public void tearDown() {
        System.clearProperty("moxi.server");
        server.stop();
    }

    /**
     * Parcel layout: the token, then either 1 followed by the Bundle, or, for codes 7 and 9 only,
     * the flag as 0 or 1. The callback binder comes last when asked for. readException rethrows
     * any exception the service wrote into the reply.
     */
    private void transact(int code, Bundle bundle, boolean flag, boolean withCallback) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        if (bundle != null) {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
        } else if (code == 7 || code == 9) {
            data.writeInt(flag ? 1 : 0);
        }
        if (withCallback) {
            data.writeStrongBinder(callback);
        }
        assertTrue(binder.transact(code, data, reply, 0));
        reply.readException();
    }

    @Test
    public void hostStartsAVoiceCallAndHangsUp() throws Exception {
        Bundle call = new Bundle();
        call.putString("chrl.dt", "room-voice-1");
        call.putString("chrl.dt10", "1001");
        call.putString("chrl.dt5", "K1001RC4");
        call.putString("chrl.dt6", "S1001TEST");
        // Code 1 starts the call from the Bundle's room, user id, key and session, and registers
        // the callback.
        transact(1, call, false, true);
        ShadowLooper.idleMainLooper();
        assertEquals("1001", RemoteConfig.userName);

        // A second participant joins the same room, so the service's side has a peer to connect
        // with.
        CallPeer peer = new CallPeer(false).join("https://eu.rooms.example", "room-voice-1");
        // An update of code 0 for room-voice-1 is expected before ICE connects on the peer.
        assertTrue(CallPeer.waitFor(() -> callback.updates.contains("0:room-voice-1")));
        assertTrue(CallPeer.waitFor(() -> peer.iceConnected));

        transact(7, null, false, false);
        transact(9, null, true, false);

        // Code 4 ends the call; the peer sees the other side leave.
        transact(4, null, false, false);
        assertTrue(CallPeer.waitFor(() -> peer.otherLeft));
    }

    @Test
    public void permissionIsAnsweredAtOnceWhenGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        transact(10, null, false, true);
        // With the permission held, the only update is code 0 with a null room, sent before
        // transact returns.
        assertEquals(List.of("0:null"), callback.updates);
    }

    @Test
    public void permissionIsAskedOnItsOwnScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        transact(10, null, false, true);

        // When the permission is denied, the service starts a screen with the moxi permission
        // action and reports nothing yet.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals("com.renlevik.plugin.moxi.permission", asked.getAction());
        assertTrue(callback.updates.isEmpty());
    }

    @Test
    public void permissionScreenReportsTheUsersAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        transact(10, null, false, true);
        Intent asked = shadowOf(app).getNextStartedActivity();

        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, asked).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The result is handed to the screen directly, as if the user had just granted it in the
        // system prompt.
        screen.onRequestPermissionsResult(105, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        // The grant reaches the callback as 0:null, and the screen finishes afterwards.
        assertTrue(CallPeer.waitFor(() -> callback.updates.contains("0:null")));
        assertTrue(screen.isFinishing());
    }
}
