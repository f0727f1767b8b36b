package requests;

import android.content.Context;

import java.net.URLEncoder;

import app.request.ConnectionState;
import app.request.JsonRequest;
import app.request.ServerConfig;

import app.filters.AppUtils;
import ui.ChatCache;
import ui.GiftCache;

public final class ReportRequest extends JsonRequest {
    private Context context;
    private String keyword;
    private String target;

    public ReportRequest(Context context, String target, String keyword) {
        super(false, false);
        this.target = target;
        this.keyword = keyword;
        this.context = context;
    }

    @Override
    protected final String getUrl() {
        // gt is 1 with no keyword and 2 with one; the keyword is the text typed into the report.
        int i;
        try {
            StringBuilder sb = new StringBuilder("https://api.chatservice.example/app/svc/");
            sb.append("report");
            StringBuilder sb2 = new StringBuilder();
            boolean isConnected = ChatCache.isConnected();
            sb2.append("s");
            sb2.append("=");
            sb2.append(isConnected ? ConnectionState.sessionKey : null);
            sb2.append("&");
            sb2.append("t");
            sb2.append("=");
            sb2.append(this.target);
            sb2.append("&");
            // The description comes from the cached buddy for this target; a target that is not
            // in this store (an aha buddy) is reported with an empty description.
            app.buddy.Buddy buddy = GiftCache.getBuddyByHiNo(this.context, this.target);
            String str = buddy == null ? null : buddy.getStatusText();
            if (str == null || str.length() <= 0) {
                sb2.append("d");
                sb2.append("=");
                sb2.append("&");
            } else {
                sb2.append("d");
                sb2.append("=");
                sb2.append(URLEncoder.encode(str, "UTF-8"));
                sb2.append("&");
            }
            String str2 = this.keyword;
            if (str2 == null || str2.length() == 0) {
                i = 1;
            } else {
                sb2.append("wd=");
                // The keyword and the description are URL-encoded; the other values are appended as they are.
                sb2.append(URLEncoder.encode(this.keyword, "UTF-8"));
                sb2.append("&");
                i = 2;
            }
            sb2.append("app=sayhi&");
            sb2.append("gt");
            sb2.append("=");
            sb2.append(i);
            sb2.append("&");
            sb2.append("lan");
            sb2.append("=");
            sb2.append(AppUtils.getLanguageCode());
            sb2.append("&");
            AppUtils.appendCommonParams(this.context, sb2);
            // As in the other requests, unconnected calls use anonymous encoding and add A=1.
            if (isConnected) {
                sb.append("?ed=");
                sb.append(ServerConfig.encodeRequest(sb2.toString()));
            } else {
                sb.append("?ed=");
                sb.append(ServerConfig.encodeWithRsaKey(sb2.toString()));
                sb.append("&A=1");
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
