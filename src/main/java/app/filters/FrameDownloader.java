/*
 * Fetches one numbered animation frame from the remote host into a given file, as a task for a
 * background executor. run() builds the frame URL, copies the response into the file through the
 * caller's buffer, and on any exception deletes the file so that a later cache check finds it
 * missing and requests it again.
 */
package app.filters;

import androidx.annotation.WorkerThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.common.RemoteConfig;

final class FrameDownloader implements Runnable {
    final String dirPath, fileName;
    final File file;
    final byte[] buffer;
    final int index;

    @Override
    @WorkerThread
    public final void run() {
        try {
            // Frame numbers in the URL are one-based: index 0 requests fileName + "1", the same
            // naming JSONResourceReader uses when it reads the cached frames back.
            String url = RemoteConfig.cdnHostTertiary + dirPath + "/anim/" + fileName + (index + 1);
            HttpURLConnection ucon = (HttpURLConnection) new URL(app.request.JsonRequest.redirect(url)).openConnection();
            InputStream is = ucon.getInputStream();

            ucon.setConnectTimeout(15000);
            file.createNewFile();
            OutputStream os = new FileOutputStream(file);
            int len1;

            // read may fill only part of the buffer, so each pass writes just the len1 bytes it
            // returned, until read returns -1 at end of stream.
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
                file.delete();
            } catch (Exception ignored) {}
            ex.printStackTrace();
        }
    }

    FrameDownloader(String dirPath, String fileName, int index, File file, byte[] buffer) {
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.index = index;
        this.file = file;
        this.buffer = buffer;
    }
}
