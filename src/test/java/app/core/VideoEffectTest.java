/*
 * Checks VideoEffect from both sides of a call: an effect built from a type and key becomes a JSON
 * event whose "gt" object parseList reads back into an effect with the same type, key and filter.
 * Every effect_key_ string resource must give a ShaderEffect with a filled-in YUV shader and a
 * display name. parseList stops at a non-numeric type, and a frame effect fetches its image into
 * RemoteConfig.cacheDir before applyToView can set it as a background.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.renlevik.plugin.moxi.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.common.RemoteConfig;
import app.filters.SepiaEffect;
import app.filters.ShaderEffect;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoEffectTest {
    private static StandInServer server;
    private Context context;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
        System.setProperty("moxi.server", server.base());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("moxi.server");
        server.stop();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        RemoteConfig.cacheDir = context.getCacheDir().getAbsolutePath() + "/";
    }

    @Test
    public void chosenEffectIsSentAsJsonAndReadBackByThePeer() throws Exception {
        // Type 0 with the sepia key gives a shader filter; the frame (1) and plug-in (2) types are
        // exercised further down.
        VideoEffect chosen = new VideoEffect(context, 0, context.getString(R.string.effect_key_sepia));
        JSONObject event = new JSONObject(chosen.toJson().toString());
        assertEquals("aha", event.getString("e"));
        assertEquals("effect", event.getString("k"));

        List<VideoEffect> received = VideoEffect.parseList(context, event.getJSONObject("gt"));
        assertEquals(1, received.size());
        VideoEffect effect = received.get(0);
        assertEquals(0, effect.getType());
        assertEquals(chosen.getKey(), effect.getKey());
        assertTrue(effect.getFilter() instanceof SepiaEffect);
        assertEquals("Sepia", effect.getDisplayName(context));
        // The OES variant, built for a 640 by 480 frame, must both sample the external texture and
        // write gl_FragColor.
        String shader = effect.getFilter().getOesShader(640, 480);
        assertTrue(shader.contains("samplerExternalOES") && shader.contains("gl_FragColor"));
    }

    @Test
    public void everyShaderKeyGivesAFormattedShader() throws Exception {
        // Reflection finds every effect_key_ resource, so a newly added key is checked too;
        // getInt(null) reads the static resource id.
        for (Field field : R.string.class.getFields()) {
            if (!field.getName().startsWith("effect_key_")) {
                continue;
            }
            String key = context.getString(field.getInt(null));
            ShaderEffect filter = new VideoEffect(context, 0, key).getFilter();
            assertNotNull(field.getName(), filter);
            String yuv = filter.getYuvShader(640, 480);
            // No "%" may remain in the formatted text; the field name as message tells which key
            // failed.
            assertTrue(field.getName(), yuv.contains("y_tex") && yuv.contains("gl_FragColor") && !yuv.contains("%"));
            assertFalse(field.getName(), filter.getDisplayName(context).isEmpty());
        }
    }

    @Test
    public void frameAndPluginEffectsAndABadTypeInTheList() throws Exception {
        List<VideoEffect> effects = VideoEffect.parseList(context,
                new JSONObject("{\"1\":\"frame1\",\"2\":\"fx_star\",\"x\":\"SE\",\"0\":\"BW\"}"));
        // the non-numeric type ends the parse: what came before it is kept
        assertEquals(2, effects.size());
        // Type 1 "frame1" has no shader filter and shows "Random".
        assertNull(effects.get(0).getFilter());
        assertEquals("Random", effects.get(0).getDisplayName(context));
        // "fx_star" splits at the underscore into key "fx" and variant "star", and toJson writes
        // back only the key under type "2".
        assertEquals("fx", effects.get(1).getKey());
        assertEquals("star", effects.get(1).variant);
        assertEquals("{\"2\":\"fx\"}", new JSONObject(effects.get(1).toJson().toString()).getJSONObject("gt").toString());
    }

    @Test
    public void frameImageIsFetchedCachedAndShown() throws Exception {
        VideoEffect frame = new VideoEffect(context, 1, "frame_flower");
        View view = new View(context);
        CountDownLatch fetched = new CountDownLatch(1);
        // The first apply only starts the fetch: when the callback fires the background is still
        // null, and the image sits in cacheDir under the md5 of cdnHostQuaternary plus the frame
        // name.
        frame.applyToView(context, view, false, (code, name) -> fetched.countDown());
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
        assertNull(view.getBackground());
        assertTrue(new File(RemoteConfig.cacheDir, app.filters.AppUtils.md5(RemoteConfig.cdnHostQuaternary + "frame_flower")).isFile());

        frame.applyToView(context, view, false, null);
        assertTrue(view.getBackground() instanceof BitmapDrawable);
        View card = new View(context);
        // With the crop flag true the bitmap is cut to a 3:4 portrait shape, so a width of 300
        // gives a height of 300 × 4 / 3 = 400.
        frame.applyToView(context, card, true, null);
        BitmapDrawable cropped = (BitmapDrawable) card.getBackground();
        assertEquals(cropped.getBitmap().getWidth() * 4 / 3, cropped.getBitmap().getHeight());

        new VideoEffect(context, 1, "cancel").applyToView(context, view, false, null);
        assertNull(view.getBackground());
    }
}
