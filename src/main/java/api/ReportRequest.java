/*
 * Files a report with the report endpoint, optionally with an image file and a word file attached.
 * All report fields are encoded into the ed query parameter of the URL, and the files go as
 * multipart parts named img and me. execute first checks the connection, then runs the upload on
 * BuddySync.executor, notifies the listener with the code, and deletes the supplied files.
 */
package api;

import android.app.Activity;

import java.io.File;
import java.net.URL;

import org.json.JSONObject;


import app.battle.BuddySync;
import app.filters.AppUtils;
import app.filters.MultipartUploader;
import app.recycler.ui.UpdateListener;
import app.request.ConnectionState;
import app.request.JsonRequest;
import app.request.ServerConfig;

public final class ReportRequest extends JsonRequest {
	/**
	 * The two files are optional, and each one is sent only when it is non-null.
	 */
	private final File imageFile;
	private final File meFile;
	private final String target;
	private final String description;
	private final int reportType;

	ReportRequest(int reportType, String target, String description, File imageFile, File wordFile) {
		// Both constructor flags are false here, unlike the body-based requests.
		super(false, false);
		this.imageFile = imageFile;
		this.meFile = wordFile;
		this.target = target;
		this.description = description;
		this.reportType = reportType;
	}

	@Override
	protected final String getUrl() {
		// The URL is rebuilt on every call, so the session key and language are read at the time
		// of use.
		StringBuilder url = new StringBuilder("https://api.service.example/v1/").append("report");

		StringBuilder params = new StringBuilder().append("s").append("=");
		params.append(ConnectionState.sessionKey);
		params.append("&");
		// The target is split at its first colon into t and l. For example, abc:12 gives
		// t=abc&l=12&, while a target with no colon is sent whole as t.
		int pos = target.indexOf(":");
		if (pos >= 0) {
			params.append("t")
					.append("=")
					.append(target.substring(0, pos)).append("&")
					.append("l")
					.append("=")
					.append(target.substring(pos + 1)).append("&");
		} else {
			params.append("t").append("=").append(target).append("&");
		}
		// An empty or null description still sends d with an empty value, so the key is always
		// present.
		if (this.description != null && this.description.length() > 0) {
			params.append("d")
					.append("=")
					.append(this.description).append("&");
		} else {
			params.append("d")
					.append("=&");
		}
		params.append("app=sayhi&");
		params.append("gt").append("=").append(reportType).append("&");
		params.append("lan").append("=").append(AppUtils.getLanguageCode()).append("&");
		// Common params are appended with a null context here.
		AppUtils.appendCommonParams(null, params);
		String encryptedParams = ServerConfig.encodeRequest(params.toString());
		// Every field goes into the single encoded ed value rather than into separate query
		// parameters.
		url.append("?ed=").append(encryptedParams);

		return url.toString();
	}

	@Override
	protected final JSONObject postMultipart() {
		// Without a word file or an image file the parent upload is used.
		if (meFile == null && imageFile == null) {
			return super.postMultipart();
		}
		try {
			// getUrl runs again here, so the query string is built and encoded afresh for the
			// multipart upload.
			URL url = new URL(getUrl());
			MultipartUploader request = new MultipartUploader(url);
			// add file
			if (imageFile != null) request.addFile("img", imageFile);
			if (meFile != null) request.addFile("me", meFile);
			// The upload's reply text is parsed as JSON. Any failure, including invalid JSON, is
			// printed and gives null.
			String uploadResult = request.upload();
			return new JSONObject(uploadResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void execute(final Activity activity, int reportType, String target, String description, final File imageFile, final File wordFile, final UpdateListener updateListener) {
		// Without a connection the method returns at once, and the check is given the listener.
		if (!ConnectionState.checkConnection(activity, updateListener)) return;
		BuddySync.executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					ReportRequest request = new ReportRequest(reportType, target, description, imageFile, wordFile);
					int responseCode = request.execute();
					// The listener is called before the files are deleted. Deletion happens
					// whatever the result code was and ignores the return value of delete.
					updateListener.onUpdate(responseCode, null);
					if (imageFile != null) //noinspection ResultOfMethodCallIgnored
					{
						imageFile.delete();
					}
					if (wordFile != null) //noinspection ResultOfMethodCallIgnored
					{
						wordFile.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
