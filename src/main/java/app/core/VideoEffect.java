/*
 * Describes one selectable effect, parsed from a JSON object whose numeric-string keys are effect
 * types and whose values are effect keys. It pairs a type-0 key with a ShaderEffect and renders
 * the effect's images into views, an AHASurfaceViewRenderer frame or ImageViews. Every image path
 * uses the same three-level lookup: the in-memory BitmapCache first, then a file in
 * RemoteConfig.cacheDir named by the MD5 of the download URL, then a background fetch that is
 * handed the UpdateListener. Decoded bitmaps are stored back in BitmapCache under that same MD5
 * name, so later calls skip the disk read.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.renlevik.plugin.moxi.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.webrtc.AHASurfaceViewRenderer;

import app.common.RemoteConfig;

import app.filters.AppUtils;
import app.filters.SepiaEffect;
import app.filters.SharpnessEffect;
import app.filters.TemperatureEffect;
import app.filters.TintEffect;
import app.filters.VignetteFilter;
import app.filters.ShaderEffect;
import app.filters.BlackAndWhiteFilter;
import app.filters.BrightnessFilter;
import app.filters.ContrastFilter;
import app.filters.CrossProcessFilter;
import app.filters.DocumentaryFilter;
import app.filters.DuotoneFilter;
import app.filters.FillLightFilter;
import app.filters.GammaEffect;
import app.filters.HueFilter;
import app.filters.LamoishFilter;
import app.filters.NoEffect;
import app.filters.PosterizeFilter;
import app.filters.SaturationFilter;

import app.recycler.ui.UpdateListener;

public final class VideoEffect {
    /**
     * Selects the URL scheme in loadIconInto and the filter lookup in the constructor; parseList
     * gives type 2 its variant split.
     */
    private final int type;
    private final String key;
    /**
     * Only parseList sets this, and only for type 2 keys that contain an underscore; otherwise it
     * stays null.
     */
    public String variant;
    /**
     * Null unless type is 0 and the key matched one of the known effect keys.
     */
    private final ShaderEffect filter;

    /**
     * Only type 0 gets a filter, and only when the key matches one of the string resources or the
     * literal "DU2". Any other type or key leaves filter null, which getDisplayName treats as the
     * random entry.
     */
    public VideoEffect(Context context, int type, String key){
        this.type = type;
        this.key = key;

        ShaderEffect filter = null;

        if(type == 0) {
            if (key.equals(context.getString(R.string.effect_key_black_and_white))) {
                filter = new BlackAndWhiteFilter();
            }
            else if (key.equals(context.getString(R.string.effect_key_brightness))) {
                filter = new BrightnessFilter();
            }
            else if (key.equals(context.getString(R.string.effect_key_contrast))) {
                filter = new ContrastFilter();
            }
            else if (key.equals(context.getString(R.string.effect_key_cross_process))) {
                filter = new CrossProcessFilter();
            }
            else if (key.equals(context.getString(R.string.effect_key_documentary))) {
                filter = new DocumentaryFilter();
            }
            else if (key.equals(context.getString(R.string.effect_key_duotone))) {
                // Both duotone branches build the same filter class with different constructor
                // arguments, so two keys can share one implementation.
                filter = new DuotoneFilter(
                        12330519
                        ,13432126
                        ,context.getString(R.string.effect_value_duotone));
            }
            else if (key.equals("DU2")) {
                filter = new DuotoneFilter(
                        5451068
                        ,14936742
                        ,context.getString(R.string.effect_value_duotone2));
            }
            else if (key.equals(context.getString(R.string.effect_key_fillLight))) {
                filter = new FillLightFilter();
            }
            else if (key.equals(context.getString(R.string.effect_key_gamma))) {
                filter = new GammaEffect();
            }
            else if (key.equals(context.getString(R.string.effect_key_hue))) {
                filter = new HueFilter();
            }
            else if (key.equals(context.getString(R.string.effect_key_lamoish))) {
                filter = new LamoishFilter();
            }
            else if (key.equals(context.getString(R.string.effect_key_no_effect))) {
                filter = new NoEffect();
            }
            else if (key.equals(context.getString(R.string.effect_key_posterize))) {
                filter = new PosterizeFilter();
            }
            else if (key.equals(context.getString(R.string.effect_key_saturation))) {
                filter = new SaturationFilter();
            }
            else if (key.equals(context.getString(R.string.effect_key_sepia))) {
                filter = new SepiaEffect();
            }
            else if (key.equals(context.getString(R.string.effect_key_sharpness))) {
                filter = new SharpnessEffect();
            }
            else if (key.equals(context.getString(R.string.effect_key_temperature))) {
                filter = new TemperatureEffect();
            }
            else if (key.equals(context.getString(R.string.effect_key_tint))) {
                filter = new TintEffect();
            }
            else if (key.equals(context.getString(R.string.effect_key_vignette))) {
                filter = new VignetteFilter();
            }
        }

        this.filter = filter;
    }

    /**
     * Each JSON entry yields one VideoEffect, and JSON object keys are unique, so the list holds
     * at most one effect per type.
     */
    public static List<VideoEffect> parseList(Context context, JSONObject json){
        List<VideoEffect> potentialRequirements = new ArrayList<>();

        // One try wraps the whole loop, so the first bad entry ends parsing and returns only the
        // effects collected before it.
        try {
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String _type = iter.next();

                // A non-numeric key throws NumberFormatException here, which the outer catch turns
                // into an early return of the partial list.
                int type = Integer.valueOf(_type);

                String baseKey;
                if(type == 2) {
                    String key =  json.getString(_type);

                    // type 2 keys may carry a variant after the first '_'
                    String variant = null;
                    // Only the first underscore splits the key: "abc_v1_x" gives baseKey "abc" and
                    // variant "v1_x", while "abc" gives baseKey "abc" and no variant.
                    int separatorIndex = key.indexOf("_");
                    if(separatorIndex > -1){
                        variant = key.substring(separatorIndex+1);
                        baseKey = key.substring(0, separatorIndex);
                    }
                    else{
                        baseKey = key;
                    }

                    // The filter lookup uses the base key without its variant, though for type 2
                    // the constructor builds no filter anyway.
                    VideoEffect effectData = new VideoEffect(context, type, baseKey);
                    if(variant != null){
                        effectData.variant = variant;
                    }

                    potentialRequirements.add(effectData);
                }
                else {
                    // Types other than 2 keep the whole string as the key, underscores included.
                    String key =  json.getString(_type);

                    VideoEffect effectData = new VideoEffect(context, type, key);
                    potentialRequirements.add(effectData);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return potentialRequirements;
    }

    /**
     * With applyToCard the bitmap is cropped to a 3:4 portrait and cached separately, so the full
     * and cropped forms can both stay in memory.
     */
    public final void applyToView(Context context, View view, boolean applyToCard, UpdateListener updateListener){
        try {
            // The "cancel" key clears the background and never touches the cache or the network.
            if(key.equals("cancel")){
                view.setBackgroundDrawable(null);
                return;
            }

            FileInputStream incomingStream = null;
            try {
                // The file name is the MD5 of the full URL, so the same key always maps to the
                // same memory and disk entry.
                String url = RemoteConfig.cdnHostQuaternary + key;
                String fileName = AppUtils.md5(url);

                Bitmap b = BitmapCache.get(fileName);
                if(b != null){
                    if(applyToCard){
                        // The crop is cached under the base name plus "crop", so it is computed
                        // once per image rather than on each bind.
                        Bitmap square = BitmapCache.get(fileName + "crop");
                        if(square == null){
                            // The target keeps the source width and sets the height to width*4/3;
                            // a 300-pixel-wide bitmap becomes 300x400, center-cropped or scaled by
                            // ThumbnailUtils.
                            square = ThumbnailUtils.extractThumbnail(b, b.getWidth(), b.getWidth() * 4 / 3);
                            BitmapCache.put(fileName + "crop", square);
                        }

                        view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), square));
                    }
                    else {
                        view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), b));
                    }
                    return;
                }

                File file = new File(RemoteConfig.cacheDir, fileName);
                // If the file is not on disk the view is left unchanged; with a null listener
                // nothing is fetched and the call does nothing.
                if(!file.exists()){
                    if(updateListener != null){
                        app.common.AppUtils.fetchInBackground(context, url, fileName, updateListener);
                    }
                    return;
                }

                incomingStream = new FileInputStream(file);

                // The decoded bitmap goes into the cache before cropping, so the full-size version
                // is always cached as well.
                Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(incomingStream));
                BitmapCache.put(fileName, bitmap);

                if(applyToCard){
                    Bitmap square = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth(), bitmap.getWidth() * 4 / 3);
                    BitmapCache.put(fileName + "crop", square);
                    bitmap = square;
                }

                view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                // The stream is closed in finally so the file handle is released on both the
                // success path and the exception path.
                if(incomingStream != null){
                    try {
                        incomingStream.close();
                    } catch (Exception ignored) {}
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as applyToView without the card crop; the result becomes the renderer's frame
     * drawable instead of a view background.
     */
    public final void applyToRenderer(Context context, AHASurfaceViewRenderer videoView, UpdateListener updateListener){
        try {
            if(key.equals("cancel")){
                // Passing null removes the current frame drawable for the "cancel" key.
                videoView.updateFrameDrawable(null);
                return;
            }

            FileInputStream incomingStream = null;
            try {
                String url = RemoteConfig.cdnHostQuaternary + key;
                String fileName = AppUtils.md5(url);

                Bitmap b = BitmapCache.get(fileName);
                if(b != null){
                    videoView.updateFrameDrawable(new BitmapDrawable(context.getResources(), b));
                    return;
                }

                File file = new File(RemoteConfig.cacheDir, fileName);
                // Unlike applyToView, a missing file with a null listener falls through and does
                // nothing.
                if(file.exists()) {
                    incomingStream = new FileInputStream(file);
                    Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(incomingStream));
                    BitmapCache.put(fileName, bitmap);

                    // Logs true when decodeStream returned null, meaning the cached file could not
                    // be decoded as an image.
                    Log.i("veffect","update frame:" + (bitmap == null));

                    videoView.updateFrameDrawable(new BitmapDrawable(context.getResources(), bitmap));
                }
                else if(updateListener != null) {
                    app.common.AppUtils.fetchInBackground(context, url, fileName, updateListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if(incomingStream != null){
                    try {
                        incomingStream.close();
                    } catch (Exception ignored) {}
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the image at the tertiary host path key/scale/size; each size string gives a separate
     * URL and therefore a separate cache entry.
     */
    public final void loadScaledInto(Context context, ImageView view, String size, UpdateListener updateListener) {
        String url = RemoteConfig.cdnHostTertiary + key + "/scale/" + size;
        String fileName = AppUtils.md5(url);

        Bitmap i = BitmapCache.get(fileName);
        if(i == null){
            FileInputStream incomingStream = null;
            try {
                File file = new File(RemoteConfig.cacheDir, fileName);
                if(!file.exists()){
                    // A download placeholder is shown while the fetch runs; this method always
                    // fetches, even when updateListener is null.
                    view.setImageResource(R.mipmap.bt_download_normal);
                    app.common.AppUtils.fetchInBackground(context, url, fileName, updateListener);
                    return;
                }

                incomingStream = new FileInputStream(file);
                Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(incomingStream));
                BitmapCache.put(fileName, bitmap);
                view.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if(incomingStream != null){
                    try {
                        incomingStream.close();
                    } catch (Exception ignored) {}
                }
            }
        }
        else{
            view.setImageBitmap(i);
        }
    }

    /**
     * Chooses a fixed drawable for the special keys, otherwise builds a URL that depends on type
     * and loads it through the memory, disk, fetch chain.
     */
    public final void loadIconInto(Context context, ImageView view, UpdateListener updateListener) {
        // "random" is special only for type 0, while "cancel" is matched for every type.
        if(type == 0 && key.equals("random")){
            view.setImageResource(R.drawable.bt_random);
        }
        else if(key.equals("cancel")){
            view.setImageResource(R.drawable.bt_cancel);
        }
        else {
            String url;
            // Type 2 uses the tertiary host and a "/banner" suffix, type 1 uses the quaternary
            // host and a "_small" suffix, and every other type uses the quaternary host with the
            // lower-cased key.
            if(type == 2) {
                url = RemoteConfig.cdnHostTertiary + key + "/" + "banner";
            }
            else if(type == 1) {
                url = RemoteConfig.cdnHostQuaternary + key + "_" + "small";
            }
            else{
                // Lower-casing applies only here, so a type 0 key "Sepia" becomes "sepia" in the
                // URL and its hash.
                url = RemoteConfig.cdnHostQuaternary  + key.toLowerCase();
            }

            String fileName = AppUtils.md5(url);

            // On a cache miss the disk file is decoded and cached; on a hit the bitmap is set
            // directly without any I/O.
            Bitmap i = BitmapCache.get(fileName);
            if(i == null){
                FileInputStream incomingStream = null;
                try {
                    File file = new File(RemoteConfig.cacheDir, fileName);
                    if(!file.exists()){
                        view.setImageResource(R.mipmap.bt_download_normal);
                        app.common.AppUtils.fetchInBackground(context, url, fileName, updateListener);
                        return;
                    }

                    incomingStream = new FileInputStream(file);
                    Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(incomingStream));
                    BitmapCache.put(fileName, bitmap);
                    view.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    if(incomingStream != null){
                        try {
                            incomingStream.close();
                        } catch (Exception ignored) {}
                    }
                }
            }
            else{
                view.setImageBitmap(i);
            }
        }
    }

    /**
     * Delegates to the filter when one exists.
     */
    public final String getDisplayName(Context context){

        if(filter != null) {
            return filter.getDisplayName(context);
        }
        else{
            // Returned whenever filter is null: any type other than 0, or a type 0 key that
            // matched no known effect.
            return context.getString(R.string.random);
        }
    }

    /**
     * Runs a TaskRunnable on the shared executor, so this method returns before the work
     * completes.
     */
    public final void download(Activity activity, UpdateListener updateListener) {
        // The class name is a fixed package prefix followed by the raw key.
        String className = "com.renlevik.plugin." + key;

        app.common.AppUtils.executor.execute(new TaskRunnable(activity, className, updateListener, 0));
    }

    /**
     * Wraps the effect in an event object with fixed "e" and "k" fields and a "gt" object.
     */
    public final EventData toJson() {
        try {
            JSONObject gt = new JSONObject();
            // "gt" uses the same {type: key} shape that parseList reads, so the type and key
            // round-trip, but the variant is not written.
            gt.put(String.valueOf(type), key);

            JSONObject obj = new JSONObject();
            obj.put("e", "aha");
            obj.put("k", "effect");
            obj.put("gt", gt);

            return EventData.wrap(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when building or wrapping the JSON threw, so callers may receive null.
        return null;
    }

    /**
     * May return null; see the constructor for when a filter is created.
     */
    public final ShaderEffect getFilter() {
        return this.filter;
    }

    public final String getKey() {
        return this.key;
    }

    public final int getType() {
        return this.type;
    }
}
