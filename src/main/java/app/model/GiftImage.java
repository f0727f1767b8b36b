/*
 * Loads gift images with three levels of caching: a decoded drawable per instance, raw bytes per
 * remote path in a static map, and files under RemoteConfig.cacheDir named by the MD5 of the file
 * name. loadInto draws the image as child 0's background and makes child 1 visible only while no
 * image is shown. On a miss it queues a BackgroundTask. downloadGift fetches bytes, writes the
 * cache file and notifies its UpdateListener. Prices come from a resource array, indexed by the
 * number in the file name.
 */
package app.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.renlevik.plugin.moxi.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import app.common.BackgroundTask;
import app.common.RemoteConfig;

import util.AppUtils;

import app.recycler.ui.UpdateListener;

public final class GiftImage
{
    /**
     * Loaded from resources on the first getGiftPrice call and kept from then on.
     */
    private static int[] giftPrices = null;
    /**
     * A key mapped to null marks a download already started, because loadInto checks containsKey
     * rather than the value.
     */
    private static final HashMap<String, byte[]> downloadedBytes = new HashMap<String, byte[]>();
    private final String fileName;
    private BitmapDrawable drawable = null;
    public static String[] giftNames = null;

    /**
     * Calling getGiftPrice here loads the price table, and a file name whose number part is not an
     * integer throws NumberFormatException at construction.
     */
    public GiftImage(Context c, String fileName)
    {
        this.fileName = fileName;
        getGiftPrice(c, fileName);
    }

    /**
     * Puts a null entry first, so loadInto sees the path as already taken. On success it stores
     * the bytes, writes them to cacheFile and calls handler.onUpdate(0, null). An empty or failed
     * fetch leaves the null entry, so loadInto does not queue that path again while the entry
     * stays in the map.
     */
    public static void downloadGift(final String url, File cacheFile, UpdateListener handler)
    {
        downloadedBytes.put(url, null);

        try
        {
            byte[] bytes = AppUtils.fetchBinaryResource(url);

            if (bytes != null && bytes.length > 0)
            {
                downloadedBytes.put(url, bytes);
                FileOutputStream fos = new FileOutputStream(cacheFile);
                fos.write(bytes);
                fos.close();

                handler.onUpdate(0, null);
            }
        } catch (Exception e)
        {
            AppUtils.logErrorMessage("Gft", "ERROR in fetchGift", e);
        }
    }

    /**
     * Numbers are 1-based: "g-st_12" gives index 11, and a name without an underscore is parsed
     * whole, so "3" gives index 2. An index past the end of the table yields 0.
     */
    public static int getGiftPrice(Context context, String s)
    {
        if (giftPrices == null)
        {
            giftPrices = context.getResources().getIntArray(R.array.gift_price);
        }
        int i = s.indexOf("_");
        if (i != -1)
        {
            i = Integer.parseInt(s.substring(i + 1)) - 1;
        } else
        {
            i = Integer.parseInt(s) - 1;
        }

        if (giftPrices.length > i)
        {
            return giftPrices[i];
        }

        return 0;
    }

    public final String getFileName()
    {
        return fileName;
    }

    /**
     * drawable works as a per-instance memo: once a decode succeeds, later calls reuse it without
     * reading the disk. On a miss, child 1 is shown and child 0 is cleared before any fallback
     * runs.
     */
    public final void loadInto(Context c, ViewGroup wrap, final UpdateListener handler)
    {
        if (drawable != null)
        {
            wrap.getChildAt(1).setVisibility(View.GONE);
            wrap.getChildAt(0).setBackgroundDrawable(drawable);
        } else
        {

            File cacheFile = new File(RemoteConfig.cacheDir, app.filters.AppUtils.md5(fileName));

            Bitmap bitmap = null;

            if (cacheFile.exists())
            {
                try
                {
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(cacheFile));
                    bitmap = BitmapFactory.decodeStream(bis);
                    bis.close();
                } catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (bitmap != null)
            {
                drawable = new BitmapDrawable(c.getResources(), bitmap);
                wrap.getChildAt(1).setVisibility(View.GONE);
                wrap.getChildAt(0).setBackgroundDrawable(drawable);
            } else
            {
                wrap.getChildAt(1).setVisibility(View.VISIBLE);
                wrap.getChildAt(0).setBackgroundDrawable(null);

                final String remotePath = fileName;

                byte[] data = null;
                // A path already in downloadedBytes, even one with a null value, stops here, so no
                // second task is queued for it.
                if (downloadedBytes.containsKey(remotePath))
                {
                    data = downloadedBytes.get(remotePath);
                } else
                {
                    // check local files first

                    cacheFile = new File(RemoteConfig.cacheDir, app.filters.AppUtils.md5(remotePath));

                    if (cacheFile.exists())
                    {
                        try
                        {
                            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(cacheFile));
                            ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
                            byte[] buf = new byte[256];
                            int len;

                            while ((len = bis.read(buf)) > -1)
                            {
                                byteOS.write(buf, 0, len);
                            }

                            byteOS.flush();

                            byte[] dataB = byteOS.toByteArray();

                            // When the file can be read, its bytes are cached and the method
                            // returns without queuing a download.
                            downloadedBytes.put(remotePath, dataB);

                            bis.close();
                            byteOS.close();
                            return;
                        } catch (FileNotFoundException e)
                        {
                            e.printStackTrace();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // No task is queued while offline. Because nothing was added to
                    // downloadedBytes, the next call tries again.
                    if (app.filters.AppUtils.isNetworkConnected(c))
                    {
                        final File giftFile = cacheFile;
                        app.common.AppUtils.executor.execute(new BackgroundTask(remotePath, giftFile, handler, 2));
                    }
                }
            }
        }
    }

    /**
     * Compares by file name. A null or non-GiftImage argument lands in the catch and yields false.
     */
    @Override
    public final boolean equals(Object o)
    {
        try
        {
            return fileName.equals(((GiftImage) o).fileName);
        } catch (Exception e)
        {
            return false;
        }
    }
}
