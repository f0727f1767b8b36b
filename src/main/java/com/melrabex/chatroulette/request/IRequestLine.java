/*
 * Sends a request whose reply is a JSON object and reduces it to one int result code.
 * getJSONResult checks the session first, keeps the parsed reply in response for subclasses, and
 * maps a missing reply or any exception to local JSType codes.
 */
package com.melrabex.chatroulette.request;

import common.utils.Log;

import org.json.JSONObject;

public abstract class IRequestLine extends IRequest {

    private final boolean mIsGet;

    protected JSONObject response;

    protected JSONObject getJSON() {
        return request.getJSON(getRequestURL(), mIsGet);
    }

    public IRequestLine(final boolean addSessionId, final boolean isGet) {
        super(addSessionId);
        mIsGet = isGet;
    }

    public int getJSONResult() {
        try {
            final String sessionId = _getSessionId();
            // Reads the key live, so a session lost after construction still stops the send.
            if (mAddSessionId && (sessionId == null || sessionId.length() == 0)) {
                return JSType.RESULT_ERROR_NOT_CONNECTED;
            }

            response = getJSON();
            return response == null ? JSType.RESULT_ERROR_NULL_OBJECT : response
                    .getInt(JSType.RESULT);
        } catch (final Exception e) {
            Log.e(getClass(), "ERROR in getJSONResult()", e);
            return JSType.RESULT_CODE_UNKNOWN_ERROR;
        }
    }

}
