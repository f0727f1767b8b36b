/*
 * Loads a package's config.json of named animations and turns its entries into Android view
 * animations (AnimationSet) or frame-by-frame AnimationDrawables. loadJsonString or
 * loadJsonStringAsync must run first: they read the config from the package's assets when it is
 * this app or is installed, otherwise from the cache folder, downloading and unzipping config.zip
 * when no cached copy exists, and keep the text in jsonString. loadViewAnimation and loadDrawable
 * then find an entry by name through findAnimation, which returns null until a config is loaded.
 * Frame images come from package assets, or from cache files fetched from the remote host when
 * they are absent.
 */
package app.filters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BaseInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppUtils;
import app.common.RemoteConfig;

@SuppressWarnings("unused")
public final class JSONResourceReader {
    private static final String TAG = "JSONResourceReader";
    private final Context context;
    private final Resources resources;
    private final String packageName;
    /**
     * Config text stored by the load methods; findAnimation parses it again on every lookup and
     * finds nothing while it is null.
     */
    private String jsonString;
    /**
     * Order matters: each index is passed to appendAnimation as its type code, so 0 is Translate,
     * 1 Scale, 2 Rotate and 3 Alpha.
     */
    private static final String[] ANIMATION_TYPES = {
        "Translate", "Scale", "Rotate", "Alpha"
    };

    /**
     * packageName names the package whose config and frames are read; comparing it with the
     * context's own package decides whether local assets, another app's assets or the cache are
     * used.
     */
    public JSONResourceReader(@NonNull final Context context, @NonNull final String packageName) {
        this.context = context;
        this.resources = context.getResources();
        this.packageName = packageName;
    }

    /**
     * Returns the text after the last dot, e.g. "a.b.frames" gives "frames", which serves as the
     * cache subfolder and remote path; with no dot it logs and returns an empty string.
     */
    @NonNull
    private static String simpleName(@NonNull final String pkgName) {
        final int ix;
        if ((ix = pkgName.lastIndexOf("."))>-1) {
            return pkgName.substring(ix+1);
        }
        Log.e(TAG, "ERROR invalid pkgName");
        return "";
    }

    /**
     * Builds one animation of the given type from anim's string fields and adds it to aset. A
     * missing key throws JSONException and a non-numeric value throws NumberFormatException; both
     * reach loadViewAnimation's catch, so the whole set is dropped. An unknown type adds nothing.
     */
    private void appendAnimation(final int type, final JSONObject anim, final AnimationSet aset) throws JSONException {
        Animation a;
        switch (type) {
            // All four coordinates are fractions of the view's own size, so fromX "0" and toX
            // "1.0" slide the view one full width to the right.
            case 0 -> a = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,
                    Float.valueOf(anim.getString("fromX")),
                    Animation.RELATIVE_TO_SELF,
                    Float.valueOf(anim.getString("toX")),
                    Animation.RELATIVE_TO_SELF,
                    Float.valueOf(anim.getString("fromY")),
                    Animation.RELATIVE_TO_SELF,
                    Float.valueOf(anim.getString("toY")));

            case 1 -> {
                float fxs = Float.valueOf(anim.getString("fromX"));
                float fys = Float.valueOf(anim.getString("fromY"));
                float txs = Float.valueOf(anim.getString("toX"));
                float tys = Float.valueOf(anim.getString("toY"));
                float pxt = Float.valueOf(anim.getString("centerX"));
                float pyt = Float.valueOf(anim.getString("centerY"));
                // ScaleAnimation takes the X pair before the Y pair, hence the reordering; the
                // pivot is a fraction of the view's size, so 0.5 and 0.5 scale about its center.
                a = new ScaleAnimation(fxs, txs, fys, tys,
                        Animation.RELATIVE_TO_SELF, pxt,
                        Animation.RELATIVE_TO_SELF, pyt);
            }

            case 2 -> {
                float fdegree = Float.valueOf(anim.getString("fromDegree"));
                float tdegree = Float.valueOf(anim.getString("toDegree"));
                // The rotation pivot is optional and falls back to 0,0, the view's top-left
                // corner.
                float centerX = anim.has("centerX") ? Float.valueOf(anim.getString("centerX")) : 0.0f;
                float centerY = anim.has("centerY") ? Float.valueOf(anim.getString("centerY")) : 0.0f;
                a = new RotateAnimation(fdegree, tdegree,
                        Animation.RELATIVE_TO_SELF, centerX,
                        Animation.RELATIVE_TO_SELF, centerY);

            }

            case 3 -> {
                float falpha = Float.valueOf(anim.getString("startAlpha"));
                float talpha = Float.valueOf(anim.getString("toAlpha"));
                a = new AlphaAnimation(falpha, talpha);
            }

            default -> {
                return;
            }
        }

        // startOffset and dur are required and given in milliseconds; getString throws when either
        // is absent.
        int starttime = Integer.valueOf(anim.getString("startOffset"));
        a.setStartOffset(starttime);
        int endtime = Integer.valueOf(anim.getString("dur"));
        a.setDuration(endtime);

        //Interpolator part
        String stype = null, sarg = null;

        if (anim.has("Interpolator"))
            stype = anim.getString("Interpolator");
        if (anim.has("InterpolatorArg"))
            sarg = anim.getString("InterpolatorArg");

        BaseInterpolator ir = null;

        // Recognised names are accelerate, decelerate, linear, acc_dec and cycle; any other name,
        // or none, keeps the animation's own default interpolator. cycle reads InterpolatorArg as
        // its cycle count, and when that key is absent Float.valueOf receives null and throws.
        if (stype!=null) {
            if (stype.equals("accelerate")) {
                ir = new AccelerateInterpolator();
            } else if (stype.equals("decelerate")) {
                ir = new DecelerateInterpolator();

            } else if (stype.equals("linear")) {
                ir = new LinearInterpolator();
            } else if (stype.equals("acc_dec")) {
                ir = new AccelerateDecelerateInterpolator();
            } else if (stype.equals("cycle")) {
                float r = Float.valueOf(sarg);
                ir = new CycleInterpolator(r);
            }
        }
        if (ir!=null)
            a.setInterpolator(ir);
        // Animations join the set in call order; loadViewAnimation creates the set without a
        // shared interpolator, so each one keeps its own.
        aset.addAnimation(a);
    }


    /**
     * Expects {"AnimationSets":{"Animation":[...]}} and returns the first entry whose "name"
     * equals animId. It returns null when no config is loaded, nothing matches, or the JSON does
     * not fit that shape.
     */
    private JSONObject findAnimation(@NonNull final String animId) {
        if (jsonString == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(jsonString);
            JSONObject animationSets = obj.getJSONObject("AnimationSets");
            JSONArray animationArray = animationSets.getJSONArray("Animation");
            JSONObject animation = null;

            for (int ix = 0; ix < animationArray.length(); ix++) {
                animation = animationArray.getJSONObject(ix);

                if (animation.getString("name").equals(animId)) {
                    return animation;
                }
            }
        } catch (JSONException ex) {
            ex.getMessage();
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads "file", "number", "repeat", "startOffset" and the Duration.dur array, then adds number
     * × repeat frames, decoding each image only on the first pass and reusing it afterwards. The
     * very first frame is shown for startOffset instead of its own duration. With number 3 and
     * repeat 2 the frames run 1,2,3,1,2,3: the first for offset ms, then dur[1], dur[2], dur[0],
     * dur[1], dur[2]. A null entry yields null.
     */
    private AnimationDrawable buildDrawable(@Nullable final JSONObject drawableAnimation, final boolean allowDownload) throws PackageManager.NameNotFoundException, JSONException {
        JSONObject jobj;

        if (drawableAnimation==null) {
            return null;
        }

        jobj = drawableAnimation;

        final AnimationDrawable animation = new AnimationDrawable();
        final String filename = jobj.getString("file");
        final int number = Integer.valueOf(jobj.getString("number"));
        int repeat = Integer.valueOf(jobj.getString("repeat"));
        int duration[] = new int[number];

        // dur must hold at least number entries, otherwise getString throws JSONException out of
        // this method.
        for (int ix = 0; ix<number; ix++) {
            jobj = drawableAnimation.getJSONObject("Duration");
            JSONArray durArr = jobj.getJSONArray("dur");
            duration[ix] = Integer.valueOf(durArr.getString(ix));
        }

        final int offset = Integer.valueOf(drawableAnimation.getString("startOffset"));
        Drawable frame[] = new Drawable[number];
        // In order to allow frames from other apps, we'll make sure that this app is installed on the  device.
        final boolean sameApp = packageName.equals(context.getPackageName());
        // An installed package can serve its frames from its own assets; otherwise the method
        // falls through to the cache and network path below.
        final boolean homeApp = sameApp || AppUtils.isPackageInstalled(context, packageName);

        // Use the relevant context to get to resources.
        if (homeApp) {
            AssetManager assets = sameApp ? context.getAssets() :
                    context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY).getAssets();

            // Only the first pass opens and decodes assets; later passes add the frames already
            // decoded into frame[].
            for (int xcount = 0; xcount<repeat; xcount++) {
                for (int ix = 0; ix<number; ix++) {

                    try {
                        if (xcount==0) {
                            InputStream is;

                            is = assets.open("anim/" + filename + (ix + 1));

                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            frame[ix] = new BitmapDrawable(resources, bitmap);
                        }
                        if (xcount==0 && ix==0) {
                            animation.addFrame(frame[ix], offset);
                        } else {
                            animation.addFrame(frame[ix], duration[ix]);
                        }
                    } catch (IOException ex) {
                        ex.getMessage();
                        ex.printStackTrace();
                        // One unreadable asset abandons the whole animation rather than returning
                        // a partial one.
                        return null;
                    }
                }
            }
            return animation;
        }


        // Set when any frame is still queued for download or failed to download, so the caller
        // gets null instead of an animation with missing frames.
        boolean hasError = false;

        try {
            byte[] buffer = new byte[4096];
            // check if the drawables are cached
            final String simpleName = simpleName(packageName);
            // Every frame path built below must resolve inside this package folder under the cache
            // directory.
            final File frameDir = new File(RemoteConfig.cacheDir + simpleName);

            for (int ix = 0; ix<number; ix++) {
                String resName = simpleName + "/" + filename + (ix + 1);
                final File targetFile = new File(RemoteConfig.cacheDir + resName);

                // Frame files must stay inside the package's cache folder
                if (!isInsideDir(frameDir, targetFile)) {
                    Log.e(TAG, "ERROR invalid frame file name");
                    return null;
                }

                // Cached file is usable (an empty one only when loading in the background)
                if (targetFile.exists() && (targetFile.length() != 0L || allowDownload)) {
                    continue;
                }

                // Missing file: fetch in the background, the frames are not ready yet
                if (allowDownload) {
                    // Each background task gets its own buffer, as the downloads run concurrently.
                    AppUtils.executor.execute(new FrameDownloader(simpleName, filename, ix, targetFile, new byte[4096]));
                    // With allowDownload the loop queues every missing frame and the method
                    // returns null for now; frames already present, even empty, are left alone on
                    // such calls.
                    hasError = true;
                    continue;
                }

                // Invalid/missing file, re-download now
                try {
                    // Blocking path, used when allowDownload is false: frames download one after
                    // another on the calling thread, so a single buffer is shared.
                    String url = RemoteConfig.cdnHostTertiary + simpleName + "/anim/" + filename + (ix + 1);
                    HttpURLConnection ucon = (HttpURLConnection) new URL(app.request.JsonRequest.redirect(url)).openConnection();
                    InputStream is = ucon.getInputStream();

                    ucon.setConnectTimeout(15000);
                    targetFile.createNewFile();
                    OutputStream os = new FileOutputStream(targetFile);
                    int len1;

                    while ((len1 = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len1);
                    }
                    try {
                        is.close();
                    } catch (Exception ignored) {}
                    os.close();
                    ucon.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    try {
                        // The partial file is removed so it cannot pass the exists check later;
                        // the loop goes on with the remaining frames and the method returns null
                        // afterwards.
                        targetFile.delete();
                    } catch (Exception ignored) {}
                    hasError = true;
                }
            }

            if (hasError)
                return null;

            // Cache paths are rebuilt with the same simpleName/filename pattern that passed the
            // folder check above.
            for (int xcount = 0; xcount<repeat; xcount++) {
                for (int ix = 0; ix<number; ix++) {
                    if (xcount==0) {
                        //we have the file, open it.
                        InputStream targetStream = new FileInputStream(new File(RemoteConfig.cacheDir + simpleName + "/" + filename + (ix + 1)));
                        Bitmap bitmap = BitmapFactory.decodeStream(targetStream);

                        // decodeStream gives null for a file that is not a decodable image, for
                        // example an empty one, and that ends the whole animation with null.
                        if (bitmap==null) {
                            return null;
                        }

                        frame[ix] = new BitmapDrawable(resources, bitmap);

                        try {
                            targetStream.close();
                        } catch (Exception ex) {}
                    }

                    if (xcount==0 && ix==0) {
                        animation.addFrame(frame[ix], offset);
                    } else {
                        animation.addFrame(frame[ix], duration[ix]);
                    }
                }
            }
            return animation;
        } catch (IOException ex) {
            ex.getMessage();
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Canonical paths resolve ".." and symbolic links, so a config file name such as "../x" that
     * escapes dir fails. The trailing separator keeps a sibling folder like "framesX" from
     * matching the prefix of "frames".
     */
    private static boolean isInsideDir(@NonNull final File dir, @NonNull final File file) throws IOException {
        final String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Reads config.json from this app's assets, or from another app's assets through its package
     * context, which throws NameNotFoundException when that package is absent. Lines are joined
     * without line breaks, which JSON text tolerates.
     */
    private String readAssetConfig(@NonNull final String pkgName, final boolean localPackage) throws PackageManager.NameNotFoundException, IOException {
        AssetManager assets = localPackage? context.getAssets() : context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY).getAssets();

        try (InputStream is = assets.open("config.json")) {
            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
            r.close();
            is.close();
            return total.toString();
        }
    }

    @NonNull
    final String downloadConfig(@NonNull final String pkgName) {
        String uri = RemoteConfig.cdnHostTertiary + pkgName + "/config.zip";
        HttpURLConnection ucon = null;

        try {
            File ds = new File(RemoteConfig.cacheDir+pkgName+"/");
            if (!ds.exists() || !ds.isDirectory()) {
                // mkdir creates only the last folder level, so RemoteConfig.cacheDir itself must
                // already exist.
                ds.mkdir();
            }

            URL url = new URL(app.request.JsonRequest.redirect(uri));
            ucon = (HttpURLConnection) url.openConnection();
            ucon.setInstanceFollowRedirects(true);
            InputStream is = ucon.getInputStream();

            ucon.setConnectTimeout(15000);

            OutputStream os = new FileOutputStream(RemoteConfig.cacheDir + pkgName + "/config.zip");
            int len1;
            byte[] buffer = new byte[4096];

            while(true) {
                len1 = is.read(buffer);
                if (len1==-1) break;
                os.write(buffer, 0, len1);
            }

            try {
                is.close();
            } catch(Exception ex) {}
            os.close();

            byte[] buf = new byte[512];
            ZipFile zipFile = new ZipFile(RemoteConfig.cacheDir+pkgName+"/config.zip");
            Enumeration<? extends ZipEntry> it = zipFile.entries();
            int len = 0;

            // only the first entry is extracted as config.json
            if (it.hasMoreElements()) {
                // The first entry is written as config.json whatever its own name; any further
                // entries stay unread.
                final ZipEntry ze = it.nextElement();
                final File jsonFile = new File(RemoteConfig.cacheDir+pkgName+"/config.json");

                if(!jsonFile.getParentFile().exists()){
                    jsonFile.getParentFile().mkdirs();
                }

                FileOutputStream jsonOut = new FileOutputStream(jsonFile);
                InputStream in = zipFile.getInputStream(ze);
                while ((len = in.read(buf)) > 0) {
                    jsonOut.write(buf, 0, len);
                }
                in.close();
                jsonOut.close();
            }

            zipFile.close();
            return readLocalConfig(pkgName);
        } catch (UnknownHostException ex) {
            // host unreachable, nothing to load
        } catch(Exception ex) {
            util.AppUtils.logErrorMessage(TAG, "ERROR in send", ex);
        } finally {
            if (ucon != null) ucon.disconnect();
        }
        return "";
    }

    @NonNull
    private static String readLocalConfig(@NonNull final String pkgName) {
        final String src_file = RemoteConfig.cacheDir + pkgName + "/config.json";
        final File src_loc = new File(src_file);

        if (src_loc.exists()) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(src_loc)))) {
                String inputLine;
                final StringBuilder resp = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    resp.append(inputLine);
                }
                in.close();
                return resp.toString();
            } catch (IOException ignored) {
            }
        }

        return "";
    }

    /**
     * Needs a config loaded first. An unknown animID leaves animation null, the resulting
     * exception is caught and logged, and null is returned. download chooses between queueing
     * missing frames in the background (null for now) and fetching them before returning.
     */
    public final AnimationDrawable loadDrawable(final String animID, boolean download) {
        JSONObject animation = findAnimation(animID);
        JSONObject da;
        try {
            da = animation.getJSONObject("DrawableAnimation");
            return buildDrawable(da, download);
        } catch(Exception ex) {
            util.AppUtils.logErrorMessage("errors", ex.getMessage(), ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Blocking load. Own or installed packages are read from their assets; others from the cache,
     * then from the network. If reading the assets throws, it falls back to the cache and then to
     * a download. The result, possibly empty, is stored for later lookups.
     */
    public final String loadJsonString() {
        boolean localPkg = context.getPackageName().equals(packageName);
        String jsonString;

        try {
            if (localPkg || AppUtils.isPackageInstalled(context, packageName)) {
                jsonString = readAssetConfig(packageName, localPkg);
            } else {
                String simpleName = simpleName(packageName);
                // check cache directory first
                if ((jsonString = readLocalConfig(simpleName)) == null || jsonString.length() == 0) {
                    // load online
                    jsonString = downloadConfig(simpleName);
                }
            }
        } catch (Exception ex) {
            util.AppUtils.logErrorMessage("JSONResourceReader", "ERROR in getJSONString!!", ex);
            final String simpleName = simpleName(packageName);
            // check cache directory first
            if ((jsonString = readLocalConfig(simpleName)) == null || jsonString.length() == 0) {
                // load online
                jsonString = downloadConfig(simpleName);
            }
        }

        this.jsonString = jsonString;
        return jsonString;
    }

    /**
     * Same source order as loadJsonString, but an empty cache for an uninstalled package hands the
     * download to an AnimationLoadTask on the executor and stores null, so lookups find nothing
     * until jsonString is set again. The exception fallback still downloads on the calling thread.
     */
    public final String loadJsonStringAsync() {
        boolean localPkg = context.getPackageName().equals(packageName);
        String jsonString;

        try {
            if (localPkg || AppUtils.isPackageInstalled(context, packageName)) {
                jsonString = readAssetConfig(packageName, localPkg);
            } else {
                String simpleName = simpleName(packageName);
                // check cache directory first
                if ((jsonString = readLocalConfig(simpleName)) == null || jsonString.length() == 0) {
                    // load online
                    jsonString = null;
                    AppUtils.executor.execute(new AnimationLoadTask(this, simpleName));
                }
            }
        } catch (Exception ex) {
            util.AppUtils.logErrorMessage("JSONResourceReader", "ERROR in getJSONString!!", ex);
            final String simpleName = simpleName(packageName);
            // check cache directory first
            if ((jsonString = readLocalConfig(simpleName)) ==null || jsonString.length() == 0) {
                // load online
                jsonString = downloadConfig(simpleName);
            }
        }

        this.jsonString = jsonString;
        return jsonString;
    }
    
    /**
     * Builds a set from the entry's "ViewAnimation" object, applying the types in ANIMATION_TYPES
     * order; each type key may hold one object or an array of them. Any parse failure yields null,
     * never a partial set.
     */
    public final AnimationSet loadViewAnimation(final String animID) {
        JSONObject animation = findAnimation(animID);
        JSONObject va;
        AnimationSet as;
        if (animation == null) {
            return null;
        }

        try {
            va = animation.getJSONObject("ViewAnimation");
            as = new AnimationSet(false);

            if (va!=null) {
                for (int ix = 0; ix<ANIMATION_TYPES.length; ix++) {
                    //check if present
                    if (va.has(ANIMATION_TYPES[ix])) {
                        // optJSONArray returns null when the value is a single object, which
                        // selects the single-object branch.
                        JSONArray jsarray = va.optJSONArray(ANIMATION_TYPES[ix]);

                        if (jsarray==null) {//single object array
                            JSONObject js1 = va.getJSONObject(ANIMATION_TYPES[ix]);
                            appendAnimation(ix, js1, as);
                        } else {
                            //multi object
                            for (int zx = 0; zx<jsarray.length(); zx++) {
                                JSONObject js1 = jsarray.getJSONObject(zx);
                                appendAnimation(ix, js1, as);
                            }
                        }
                    }
                }
            }
            return as;
        } catch (Exception ex) {
            ex.getMessage();
            ex.printStackTrace();
        }
        return null;
    }
}
