package com.renlevik.plugin.moxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The start: runs the plug-in the way its user meets it. It starts the stand-in server, then does
 * the host's part only: it sends MoxiMainActivity the host's launch Intent (action from the
 * property moxi.action: history (default), n = aha, alohanow or brainbattle) with the session of
 * the stand-in's test user (unpaid), prints what the opened screen shows and writes a PNG of it
 * (property moxi.png, default target/moxi-start.png).
 * Run: mvn -q test -Dtest=MoxiStart -Dmoxi.action=history
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoxiStart {

    /**
     * The exit code is 0 only when the run succeeded, so scripts can check it.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(MoxiStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        System.setProperty("moxi.server", server.base());
        try {
            // The value of moxi.action is appended to the package prefix; history is the default.
            String action = "com.renlevik.plugin.moxi." + System.getProperty("moxi.action", "history");
            Activity activity = Robolectric.buildActivity(MoxiMainActivity.class,
                    MoxiMainActivityTest.hostIntent(action)).setup().get();
            // The screen's requests answer in the background and need time before the check below.
            settle();
            // peek leaves the intent queued. A screen the main activity started, such as a call,
            // is built and captured in its place.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("MoxiMainActivity started " + next.getComponent().getClassName());
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                settle();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A showing dialog is captured instead of the activity window.
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                    : activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getName()
                    + (root != activity.getWindow().getDecorView() ? " (dialog)" : ""));
            print(root, "  ");

            File png = new File(System.getProperty("moxi.png", "target/moxi-start.png"));
            png.getAbsoluteFile().getParentFile().mkdirs();
            // A root that was never laid out falls back to 480×800.
            int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
            // Measure and layout must come before draw, or the bitmap stays empty.
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("PNG: " + png.getAbsolutePath());
        } finally {
            // Runs even when building or drawing fails, so the server never outlives the run.
            System.clearProperty("moxi.server");
            server.stop();
        }
    }

    /** Requests run in the background; gives their answers time to arrive. */
    private static void settle() throws InterruptedException {
        // Gives up to 3 s (30 × 100 ms), then continues whether or not the answers came.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void print(View view, String indent) {
        // Hidden views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
