/*
 * Holds the int result codes passed to the game's callbacks. The values 0, 1 and 2 are the plain
 * outcomes, and the other codes are grouped by hundreds from 1001 upward, one block per area. The
 * server's errCode values arrive in the same slot, so the game can tell a local code from a server
 * one only by its value.
 */
package com.bradaza.gcframework.config;

/**
 * Result codes handed to the game. The server's errCode values travel in the same place.
 */
public final class ResultCode {

    /**
     * GCLoginController compares the server's errCode against SUCCESS, so the server's 0 also
     * means success here.
     */
    public static final int SUCCESS = 0;
    public static final int FAILED = 1;
    public static final int CANCEL = 2;

    public static final int INIT_REPEAT_ERROR = 1001;
    public static final int NO_CHANNEL = 1002;
    public static final int USER_CENTER_NO_CHANNEL = 1003;
    public static final int SHARE_NO_CHANNEL = 1004;

    /**
     * The 1100 block holds failures inside the activity lifecycle callbacks, one code per
     * callback.
     */
    public static final int ON_CREATE_ERROR = 1101;
    public static final int ON_START_ERROR = 1102;
    public static final int ON_PAUSE_ERROR = 1103;
    public static final int ON_RESUME_ERROR = 1104;
    public static final int ON_RESTART_ERROR = 1105;
    public static final int ON_STOP_ERROR = 1106;
    public static final int ON_DESTROY_ERROR = 1107;
    public static final int ON_NEW_INTENT_ERROR = 1108;
    public static final int ON_ACTIVITY_RESULT_ERROR = 1109;
    public static final int ON_REQUEST_PERMISSIONS_RESULT_ERROR = 1110;

    public static final int REDEEM_URL_EMPTY = 1201;
    public static final int REDEEM_CODE_EMPTY = 1202;
    public static final int RESPONSE_ERROR = 1203;
    /**
     * GCLoginController uses this when the HTTP call itself fails, before any errCode is read.
     */
    public static final int REQUEST_FAILED = 1204;

    public static final int CHECK_SENSITIVE_WORD_ERROR = 1301;
    public static final int CHECK_SINGLE_ORDER_ERROR = 1302;

    public static final int SERVER_URL_EMPTY = 1401;
    public static final int SERVER_LIST_FAILED = 1402;

    public static final int QUESTIONNAIRE_URL_EMPTY = 1501;

    private ResultCode() {
    }
}
