/*
 * Builds the report endpoint URL for a report about a buddy, with the buddy's cached description
 * and optional typed text. The request is created through the public constructor; this class adds
 * no execute method or listener of its own.
 */
package api;

import android.content.Context;

import java.net.URLEncoder;

import app.battle.BuddyCache;
import app.common.RemoteConfig;
import app.filters.AppUtils;
import app.request.ConnectionState;
import app.request.JsonRequest;
import app.request.ServerConfig;

public final class ReportUrlRequest extends JsonRequest {

	private Context context;
	private String target;
	private String text;

	@Override
	protected final String getUrl() {
		try {
			StringBuilder url = new StringBuilder("https://api.service.example/v1/").append("report");
			StringBuilder params = new StringBuilder();
			// The host check decides both whether the session key is sent and which encoding is
			// used, as in the no-session path of FriendEndRequest.
			boolean isConnected = RemoteConfig.hasServerHost();
			params.append("s").append("=").append(isConnected ? ConnectionState.sessionKey : null).append("&");
			params.append("t").append("=").append(target).append("&");
			// The description comes from the cached buddy for the target rather than from the
			// caller.
			String description = BuddyCache.getBuddy(context, target).description;
			if (description != null && description.length() > 0) {
				params.append("d").append("=").append(description).append("&");
			} else {
				params.append("d").append("=&");
			}
			// gt is 1 for a plain report and 2 when word text (the typed report) is attached.
			int gt = 1;
			if (text != null && text.length() != 0) {
				gt = 2;
				// Only the typed text is URL-encoded; the target and the description are appended
				// raw.
				params.append("wd=").append(URLEncoder.encode(text, "UTF-8")).append("&");
			}
			params.append("app=sayhi&");
			params.append("gt").append("=").append(gt).append("&");
			params.append("lan").append("=").append(AppUtils.getLanguageCode()).append("&");
			AppUtils.appendCommonParams(context, params);
			if (isConnected) {
				url.append("?ed=").append(ServerConfig.encodeRequest(params.toString()));
			} else {
				// Without a server host the params are encoded with the RSA key, and A=1 is added
				// outside the encoded part.
				url.append("?ed=").append(ServerConfig.encodeWithRsaKey(params.toString())).append("&A=1");
			}
			return url.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while building the URL is printed and yields a null URL.
			return null;
		}
	}

	public ReportUrlRequest(Context context, String target, String text) {
		super(false, false);
		this.target = target;
		this.text = text;
		this.context = context;
	}
}
