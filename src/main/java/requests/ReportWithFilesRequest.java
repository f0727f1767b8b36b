/*
 * Sends a user report that can carry an image file and a media file. reportWithFiles checks the
 * connection and runs the request on the shared executor. It gives the listener the result code
 * and then deletes the files. getUrl puts the report fields into an encoded ed query.
 * postMultipart falls back to the plain post when there are no files; otherwise it uploads them as
 * multipart parts to that URL and parses the reply as JSON.
 */
package requests;

import android.app.Activity;


import java.io.File;
import java.net.URL;

import app.request.ConnectionState;
import app.request.JsonRequest;
import app.request.ServerConfig;

import org.json.JSONObject;

import app.filters.AppUtils;
import app.filters.MultipartUploader;
import app.recycler.ui.UpdateListener;
import ui.ChatCache;

public final class ReportWithFilesRequest extends JsonRequest {
    private final File imageFile;
    private final File mediaFile;
    private final String target;
    private final String description;
    private final int type;

    ReportWithFilesRequest(int type, String target, String description, File imageFile, File mediaFile) {
        super(false, false);
        this.imageFile = imageFile;
        this.mediaFile = mediaFile;
        this.target = target;
        this.description = description;
        this.type = type;
    }

    public static void reportWithFiles(Activity activity, int type, String target, String description, File imageFile, File mediaFile, UpdateListener listener) {
        if (ConnectionState.checkConnection(activity, listener)) {
            ChatCache.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    try {
                        int result = new ReportWithFilesRequest(type, target, description, imageFile, mediaFile).execute();
                        // The listener must be non-null. It is called before the files are
                        // deleted, so it can still read them. If execute throws, the error is
                        // printed, the listener is not called and the files remain.
                        listener.onUpdate(result, null);
                        if (imageFile != null) {
                            imageFile.delete();
                        }
                        if (mediaFile != null) {
                            mediaFile.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected final String getUrl() {
        StringBuilder sb = new StringBuilder("https://api.chatservice.example/app/svc/");
        sb.append("report");
        StringBuilder sb2 = new StringBuilder().append("s").append("=");
        sb2.append(ConnectionState.sessionKey);
        sb2.append("&");
        // A target such as "123:abc" is split at the first colon into t=123 and l=abc. A target
        // with no colon goes whole into t.
        int indexOf = this.target.indexOf(":");
        if (indexOf >= 0) {
            sb2.append("t");
            sb2.append("=");
            sb2.append(this.target.substring(0, indexOf));
            sb2.append("&");
            sb2.append("l");
            sb2.append("=");
            sb2.append(this.target.substring(indexOf + 1));
            sb2.append("&");
        } else {
            sb2.append("t");
            sb2.append("=");
            sb2.append(this.target);
            sb2.append("&");
        }
        String str = this.description;
        if (str == null || str.length() <= 0) {
            sb2.append("d");
            sb2.append("=");
            sb2.append("&");
        } else {
            sb2.append("d");
            sb2.append("=");
            // Unlike the keyword path in ReportRequest, the description is appended as it is,
            // without URL encoding.
            sb2.append(this.description);
            sb2.append("&");
        }
        sb2.append("app=sayhi&");
        sb2.append("gt");
        sb2.append("=");
        // gt carries the report type that the caller passed in.
        sb2.append(this.type);
        sb2.append("&");
        sb2.append("lan");
        sb2.append("=");
        sb2.append(AppUtils.getLanguageCode());
        sb2.append("&");
        // No context is passed for the common parameters here.
        AppUtils.appendCommonParams(null, sb2);
        sb.append("?ed=");
        // The query is always encoded with encodeRequest; this class has no RSA fallback for the
        // not-connected case.
        sb.append(ServerConfig.encodeRequest(sb2.toString()));
        return sb.toString();
    }

    @Override
    protected final JSONObject postMultipart() {
        // Without a media file or an image file the plain request is used.
        if (this.mediaFile == null && this.imageFile == null) {
            return super.postMultipart();
        }
        try {
            // The multipart upload is sent to the full getUrl result, ed query included, and the
            // files are added as parts img and me.
            MultipartUploader multipartClient = new MultipartUploader(new URL(getUrl()));
            File file = this.imageFile;
            if (file != null) {
                multipartClient.addFile("img", file);
            }
            File file2 = this.mediaFile;
            if (file2 != null) {
                multipartClient.addFile("me", file2);
            }
            return new JSONObject(multipartClient.upload());
        } catch (Exception e) {
            // Any failure while building, uploading or parsing returns null instead of throwing.
            e.printStackTrace();
            return null;
        }
    }
}
