/*
 * Builds a session-bound GET request to the invite-call endpoint. It carries the target number, a
 * timestamp, the call type, and the URL-encoded session and token.
 */
package com.melrabex.chatroulette.request.sip;

import com.melrabex.chatroulette.request.IRequestLine;

import java.net.URLEncoder;

public class SipInviteCallReq extends IRequestLine {

    public static String TYPE_VIDEO = "v";
    public static String TYPE_AUDIO = "a";

    public SipInviteCallReq(String sessionId, String token, String toHiNo, String timerId, String gtTpye) {
        super(true, true);

        try {
            request.add(JSType.TO, toHiNo);
            request.add(JSType.TIME_STAMP, timerId);
            request.add(JSType.TYPE, gtTpye);
            // A null sessionId or token makes encode throw; the catch then leaves DATA, KEY and
            // DEVICE_TYPE unset while the earlier fields stay.
            request.add(JSType.DATA, URLEncoder.encode(sessionId, "UTF-8"));
            request.add(JSType.KEY, URLEncoder.encode(token, "UTF-8"));
            request.add(JSType.DEVICE_TYPE, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected String getRequestURL() {
        return _getURL() + ReqType.SIP_INVITE_CALL;
    }

}
