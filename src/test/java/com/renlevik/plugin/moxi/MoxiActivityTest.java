/*
 * Tests the entry activity that a host app starts with a call Intent made of numbered "chrl.dt"
 * extras. With a room in the extras it opens MoxiChatActivity at once. Otherwise it asks the
 * StandInServer for a room and opens the call screen, or tells why it can't. It asks an older host
 * to update, and when started with no extras it shows a dialog and finishes. setUp installs a
 * package under the host's name and grants camera and microphone permission before any activity is
 * built.
 */
package com.renlevik.plugin.moxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MoxiActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        System.setProperty("moxi.server", server.base());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.velbetro.sayhi";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        System.clearProperty("moxi.server");
        server.stop();
    }

    /** The old protocol's call Intent: chrl.dt3 "TOID_NAME", chrl.dt10 "uid,session name". */
    private static Intent callIntent(int hostVersion) {
        Intent intent = new Intent();
        intent.putExtra("chrl.dt", "1");
        // Host version: 600 goes ahead, 500 gets the update dialog.
        intent.putExtra("chrl.dt2", hostVersion);
        // Target id and name joined by an underscore; the call screen receives the part after it
        // as the display name.
        intent.putExtra("chrl.dt3", "1002_Ben");
        intent.putExtra("chrl.dt4", "false");
        // The session key the server holds for its test user.
        intent.putExtra("chrl.dt6", "S1001TEST");
        // The part after the comma is passed to the call screen as the avatar file.
        intent.putExtra("chrl.dt8", "token,moca-icon_a1002.jpg");
        // The uid before the comma ends up in RemoteConfig.userName.
        intent.putExtra("chrl.dt10", "1001,Ana");
        return intent;
    }

    @Test
    public void callWithTheHostsRoomOpensTheCallScreen() {
        Intent intent = callIntent(600);
        // A fourth comma field holding a room lets the activity skip the server and pass that room
        // on unchanged.
        intent.putExtra("chrl.dt5", "a,b,c,room-77");
        MoxiActivity activity = Robolectric.buildActivity(MoxiActivity.class, intent).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoxiChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("room-77", next.getStringExtra("chrl.dt2"));
        assertEquals("Ben", next.getStringExtra("chrl.dt5"));
        assertEquals("moca-icon_a1002.jpg", next.getStringExtra("chrl.dt6"));
        // The string "false" arrives as boolean false; the default true makes a missing extra
        // fail.
        assertEquals(false, next.getBooleanExtra("chrl.dt4", true));
        assertEquals("1001", app.common.RemoteConfig.userName);
    }

    private static MoxiActivity requestCall(String toIdName) throws Exception {
        app.request.ServerConfig.rc4Key = "K1001RC4";
        Intent intent = callIntent(600);
        // Replaces the target so each test can pick a user in the server's store.
        intent.putExtra("chrl.dt3", toIdName);
        MoxiActivity activity = Robolectric.buildActivity(MoxiActivity.class, intent).setup().get();
        // Until the answer: the waiting dialog gives way to a screen, a dialog or the end.
        for (int i = 0; i < 50 && !activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() == null
                && ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog; i++) {
            // At most 50 rounds of 100 ms, about five seconds; each round idles the main looper so
            // the server reply's callbacks can run.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    @Test
    public void callRequestGetsARoomFromTheServerAndOpensTheCallScreen() throws Exception {
        MoxiActivity activity = requestCall("1002_Ben");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoxiChatActivity.class.getName(), next.getComponent().getClassName());
        // The server picks the room, so only a non-empty value is required.
        assertTrue(next.getStringExtra("chrl.dt2").length() > 0);
        assertEquals("Ben", next.getStringExtra("chrl.dt5"));
    }

    @Test
    public void callRequestForAnOfflineUserSaysSoAndCloses() throws Exception {
        // This user is offline in the server's store.
        MoxiActivity activity = requestCall("1004_Dana");
        assertEquals(activity.getString(R.string.user_not_online), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void callRequestForABusyOrBlockedUserSaysWhatTheAppShowsForItsCode() throws Exception {
        // Giving the target a room makes the server answer busy, which shows the try-later text.
        server.store.users.get("sayhi_1002").room = "room-busy";
        assertEquals(requestCall("1002_Ben").getString(R.string.error_try_later), ShadowToast.getTextOfLatestToast());
        // With the room cleared and the caller on the target's blocked list, the answer is the
        // not-in-hotlist dialog.
        server.store.users.get("sayhi_1002").room = null;
        server.store.users.get("sayhi_1002").blocked.add("sayhi_1001");
        MoxiActivity activity = requestCall("1002_Ben");
        assertEquals(activity.getString(R.string.title_not_in_hotlist), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void oldHostIsAskedToUpdate() {
        // Version 500 is older than the activity accepts.
        MoxiActivity activity = Robolectric.buildActivity(MoxiActivity.class, callIntent(500)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.please_update_sayhi), shadowOf(dialog).getTitle().toString());
        // Confirming starts an Intent with a market: URI and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market", market.getData().getScheme());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchedAloneAsksToStartFromTheHost() {
        MoxiActivity activity = Robolectric.buildActivity(MoxiActivity.class, new Intent()).setup().get();
        // The dialog is posted, so the looper runs before it is looked up.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The builder's own negative button, found by id, closes the activity.
        dialog.findViewById(R.id.btn_negative).performClick();
        assertTrue(activity.isFinishing());
    }
}
