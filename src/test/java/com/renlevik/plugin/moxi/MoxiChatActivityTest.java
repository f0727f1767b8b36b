/*
 * Tests the call screen against the StandInServer and a CallPeer that joins the same room as the
 * second member. The voice and video tests wait for the connected state, toggle controls and end
 * the call, then check that the peer sees the other side leave. Two tests send host broadcasts and
 * check how the screen answers. Camera and microphone permission are granted before each test, and
 * the server base lives in a system property cleared afterwards.
 */
package com.renlevik.plugin.moxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.appspot.apprtc.CallPeer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MoxiChatActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        System.setProperty("moxi.server", server.base());
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        System.clearProperty("moxi.server");
        server.stop();
    }

    /**
     * The extras give room, video flag, display name and avatar file; setup() runs so the views
     * exist before the tests read them.
     */
    private static MoxiChatActivity start(String room, boolean video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoxiChatActivity.class);
        intent.putExtra("chrl.dt2", room);
        intent.putExtra("chrl.dt4", video);
        intent.putExtra("chrl.dt5", "Ben");
        intent.putExtra("chrl.dt6", "a1002.jpg");
        return Robolectric.buildActivity(MoxiChatActivity.class, intent).setup().get();
    }

    @Test
    public void voiceCallConnectsWithTheSecondMemberAndEnds() throws Exception {
        MoxiChatActivity activity = start("chat-voice-1", false);
        assertEquals("Ben", ((TextView) activity.findViewById(R.id.tv_name_large)).getText().toString());

        // The peer joins the room name handed to the activity, as a voice-only member.
        CallPeer peer = new CallPeer(false).join("https://rtc.example", "chat-voice-1");
        // waitFor polls the condition and returns true if it held in time; the audio timer shows
        // once the call is connected.
        assertTrue(CallPeer.waitFor(() -> activity.findViewById(R.id.audio_timer).getVisibility() == View.VISIBLE));
        assertEquals(activity.getString(R.string.audioOnly),
                ((TextView) activity.findViewById(R.id.tv_call_status)).getText().toString());
        // The peer's own ICE connection must also come up.
        assertTrue(CallPeer.waitFor(() -> peer.iceConnected));

        // mic off, then the sound device to the speaker
        activity.findViewById(R.id.bt_mic).performClick();
        // getCreatedFromResId tells which drawable the button shows; one click turns it to
        // mic-off.
        assertEquals(R.drawable.img_toggle_mic_off,
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.bt_mic)).getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.bt_sound_device).performClick();
        // One click moves output to the speaker icon.
        assertEquals(R.drawable.img_toggle_mute_on_solo,
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.bt_sound_device)).getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.bt_end_call).performClick();
        assertTrue(activity.isFinishing());
        // Ending the call sets RESULT_OK before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The peer must see the screen leave the room.
        assertTrue(CallPeer.waitFor(() -> peer.otherLeft));
    }

    @Test
    public void hostBusyBroadcastEndsTheScreen() {
        MoxiChatActivity activity = start("chat-busy-1", false);
        // The screen listens for this action; idling the looper delivers it.
        activity.sendBroadcast(new Intent("chrl.bzy"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.user_busy), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hostNotEnoughPointsBroadcastOffersToBuyPoints() {
        MoxiChatActivity activity = start("chat-points-1", false);
        // This broadcast, with its int extra, makes the screen show the not-enough-points dialog.
        activity.sendBroadcast(new Intent("chrl.aem").putExtra("chrl.dt", 120));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.title_not_enough_points), shadowOf(dialog).getTitle().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The buy button starts an Intent with action chrl.buy_pots and closes the screen.
        assertEquals("chrl.buy_pots", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoCallShowsBothFeedsAndTheEffectsPanelOpensAndCloses() throws Exception {
        // Registers a front camera at index 0 and a back camera at index 1 so the video path finds
        // both.
        for (int facing = 0; facing < 2; facing++) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            info.facing = facing == 0 ? android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT
                    : android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(facing, info);
        }
        MoxiChatActivity activity = start("chat-video-1", true);
        CallPeer peer = new CallPeer(true).join("https://rtc.example", "chat-video-1");
        // The exit button appearing marks the connected video state.
        assertTrue(CallPeer.waitFor(() -> activity.findViewById(R.id.bt_exit).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pip_video_view).getVisibility());
        // The status text is hidden during video.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_call_status).getVisibility());
        // The call starts on the front camera, and bt_camera switches it.
        assertTrue(activity.frontFacing);
        activity.findViewById(R.id.bt_camera).performClick();
        assertTrue(!activity.frontFacing);

        View filter = activity.findViewById(R.id.bt_filter);
        // Each click toggles the effects panel: open, closed, open.
        filter.performClick();
        View panel = activity.findViewById(R.id.vp_effects);
        assertTrue(panel.isShown());
        filter.performClick();
        assertTrue(!panel.isShown());
        filter.performClick();
        assertTrue(panel.isShown());

        // Exiting with the panel open still leaves the call.
        activity.findViewById(R.id.bt_exit).performClick();
        assertTrue(CallPeer.waitFor(() -> peer.otherLeft));
    }
}
