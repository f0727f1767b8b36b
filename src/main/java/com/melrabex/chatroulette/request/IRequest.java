/*
 * Base for client requests to one HTTP JSON service. Each subclass fills the shared request
 * parameters in its constructor and names its endpoint through getRequestURL, usually the base URL
 * plus a ReqType code. The constructor can attach the current session key. JSType collects both
 * the short parameter keys used in requests and replies and the integer result codes that callers
 * compare against the reply's result field. Subclasses decide how the response is read, as JSON or
 * as raw bytes.
 */
package com.melrabex.chatroulette.request;

import com.renlevik.plugin.moxi.Config;
import android.util.Log;

import app.request.ConnectionState;
import app.request.JsonRequest;

public abstract class IRequest {

    protected static final String TAG = "IRequest";

    /**
     * Short endpoint codes appended to the base URL; SIP_INVITE_CALL, for example, turns
     * Config.URL into Config.URL followed by "sic".
     */
    protected static class ReqType {
        public static final String SIP_MOXI_START_WAIT = "sms";
        public static final String SIP_MOXI_EXTEND_CALL = "smx";
        public static final String SIP_MOXI_VIEW_PROFILE = "smp";
        public static final String SIP_INVITE_CALL = "sic";
        public static final String SIP_INVITE_END = "sie";

    }

    /**
     * Wire names for JSON keys, kept short, plus the result codes; each key string is distinct
     * within the class, so a reply field maps to exactly one constant.
     */
    public static class JSType {
        // SIGNATURE & AUTH
        public static final String PWD = "pwd";
        public static final String TYPE = "gt";
        public static final String TIME_STAMP = "ts";
        public static final String KEY = "k";
        public static final String DEVICE_TYPE = "type";

        // MESSAGE AND NOTIFICATION
        public static final String MSG_ID = "m";
        public static final String FROM = "f";
        public static final String TO = "t";

        // USER PROFILE
        public static final String DATA = "d";

        // PROFILE FILED
        public static final String PROFILE_PHOTO = "pho";
        public static final String PROFILE_BIRTHDAY = "bir";

        public static final String PROFILE_ASTRO = "ast";
        public static final String PROFILE_BLOOD = "blo";
        public static final String PROFILE_BODY = "bod";
        public static final String PROFILE_CHARACTER = "cha";
        public static final String PROFILE_DESCRIPTION = "des";
        public static final String PROFILE_FASHION = "fas";
        public static final String PROFILE_HEIGHT = "hei";

        public static final String PROFILE_HOBBY = "hob";
        public static final String PROFILE_JOB = "job";

        public static final String FETCH_URL = "l";
        public static final String DURATION = "du";
        public static final String OFFSET = "of";
        public static final String LANGUAGE = "lan";

        // LOCATION & LOCATION SEARCH
        public static final String LOCATION = "lc";
        public static final String LOCALITY = "i";
        public static final String ADMIN_AREA = "a";
        public static final String COUNTRY = "c";
        public static final String SIGNATURE = "u";

        // HTTP INTERFACE
        public static final String RESULT = "r";
        public static final String STATUS_MSG = "sm";
        public static final String LAST_SEEN = "ls";
        public static final String SESSION_ID = "s";
        public static final String DISPLAY_NAME = "n";
        public static final String HI_NO = "h";
        public static final String GENDER = "g";
        public static final String RETURN_BUDDY_LIST = "rb";
        public static final String IMG_LINK = "img";
        public static final String FEVER = "v";
        public static final String GIFT_RECEIVED = "gr";
        public static final String NUMBER_GIFT_RECEIVED = "ngr";
        public static final String RETURN_LOCATION = "rl";
        public static final String USER_TYPE = "ut";
        public static final String INTERESTED_IN = "ii";
        public static final String POINTS = "pts";
        public static final String VERSION = "vn";
        public static final String LOGIN_TYPE = "lt";
        public static final String PACKAGE_LINK = "pl";
        public static final String NEAR_NOTI = "nn";

        // RESULT CODE

        public static final int ERROR_VIP_EXPIRED = 406;

        /**
         * Result codes mix hex and decimal literals, so compare by constant, not by the printed
         * number; for example 0x7f here is 127.
         */
        public static final int RESULT_ERROR_BUY_POINTS_FAILED = 0x7f;
        public static final int RESULT_ERROR_DEAD_COUNTRY = 0x099;

        public static final int RESULT_DEAD_PID = 44;

        public static final int RESULT_ERROR_EXCEPTION = 0x9f;
        public static final int RESULT_ERROR_LOGIN_DIFF_HINO_BY_DEVICE = 0x7e;
        public static final int RESULT_ERROR_LOGIN_VERIFICATION_FAILED = 0x77;
        public static final int RESULT_ERROR_MOXI_TIMEOUT = 0xca;
        public static final int RESULT_ERROR_NO_GIFT_FOR_TYPE = 0x97;
        public static final int RESULT_ERROR_NO_USER_FOR_HINO = 0x66;

        public static final int RESULT_ERROR_NO_USER_FOR_PID = 0x65;
        /**
         * getJSONResult returns this locally, without any network call, when a session is required
         * but the key is null or empty.
         */
        public static final int RESULT_ERROR_NOT_CONNECTED = 0x67;
        public static final int RESULT_ERROR_NOT_ENOUGH_POINTS = 0x78;
        public static final int RESULT_ERROR_NOT_IN_HOTLIST = 0xcb;
        public static final int RESULT_ERROR_NOT_ONLINE = 0xcc;
        /**
         * Returned locally by getJSONResult when the request yields no JSON object at all.
         */
        public static final int RESULT_ERROR_NULL_OBJECT = 0x80;
        public static final int RESULT_ERROR_OFFLINE_GIFT_SEND_FAILED = 0x7d;

        public static final int RESULT_ERROR_OFFLINE_MSG_SEND_FAILED = 0x7c;
        public static final int RESULT_ERROR_SIZE_EXCEED = 0x7a;
        // messenger Hi.No is wrong
        public static final int RESULT_ERROR_VERIFY_HINO_NOT_MATCH = 0x9d;
        public static final int RESULT_ERROR_WRONG_FETCHING_URL = 0x81;
        public static final int RESULT_ERROR_WRONG_OFFSET = 0x98;

        public static final int RESULT_ERROR_ALREADY_IN_LIST = 0x79;
        public static final int RESULT_ERROR_ACTION_TOO_FAST = 0xc0;
        public static final int RESULT_ERROR_WRONG_PARAMETERS = 0xc2;
        public static final int RESULT_ERROR_REGISTER_VERIFICATION_FAILED = 0xbf;
        public static final int RESULT_ERROR_VERIFY_ALREADY_VERIFIED = 0x9c;
        public static final int RESULT_CODE_ITERATOR_NULL = 886;

        public static final int RESULT_ERROR_REGISTER_EMAIL_EXIST = 0x9a;
        public static final int RESULT_ERROR_VERIFY_EMIAL_NOT_FOUND = 0x9b;

        public static final int RESULT_ERROR_SEND_TO_FEVER = 0x62;

        public final static int RESULT_ERROR_FIND_NO_MORE = 0x63;
        public final static int RESULT_ERROR_ACCOUNT_SUSPENDED = 405;
        public final static int RESULT_ERROR_NEED_UPDATE = 404;
        public final static int RESULT_ERROR_VERIFY_DB_ERROR = 0x9e;

        /**
         * Returned by getJSONResult when any exception occurs, such as a reply that lacks the
         * result key or a failing request.
         */
        public final static int RESULT_CODE_UNKNOWN_ERROR = 888;

        /**
         * Written as an octal literal; its value is simply 0.
         */
        public final static int RESULT_CODE_OK = 000;

    }

    public static long sTSOffset = 0;

    /**
     * Per-instance parameter set that this constructor and subclass constructors fill, and that
     * IRequestLine or IRequestBinary sends to getRequestURL.
     */
    protected final JsonRequest.Params request = new JsonRequest.Params();

    /**
     * Kept so IRequestLine can re-check the session at send time; the constructor itself only
     * skips the field when the key is missing.
     */
    protected final boolean mAddSessionId;

    /**
     * Reads ConnectionState.sessionKey at call time, so it can differ from the key captured in the
     * constructor.
     */
    protected String _getSessionId() {
        return ConnectionState.sessionKey;
    }

    /**
     * Base address to which subclasses append their endpoint code.
     */
    protected String _getURL() {
        return Config.URL;
    }

    protected IRequest(final boolean addSessionId) {
        mAddSessionId = addSessionId;

        // A missing key is only logged; the object is still built without the session field, and
        // IRequestLine later refuses to send it.
        if (addSessionId) {
            final String sessionId = ConnectionState.sessionKey;
            if (sessionId == null || sessionId.length() <= 0) {
                Log.e(TAG, "ERROR!!! sessionId shouldn't be null here!!!!!!!!!!!");
            } else {
                request.put(JSType.SESSION_ID, sessionId);
            }
        }

    }

    /**
     * Full URL for this request; it is computed on each send, not cached.
     */
    protected abstract String getRequestURL();

}
