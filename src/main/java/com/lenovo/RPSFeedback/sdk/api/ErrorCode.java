/*
 * Collects numeric error codes in one class, together with the HTTP status constants inherited
 * from HttpStatus, so either kind can be compared as a single int.
 */
package com.lenovo.RPSFeedback.sdk.api;

import org.apache.http.HttpStatus;

public final class ErrorCode implements HttpStatus {

    /**
     * Every value here is 1000 or above, so none collides with the inherited HTTP statuses, which
     * stay below 600.
     */
    public static final int ERROR_SERVER_UNKNOWN = 1000;
    public static final int ERROR_JSON_SYNTAX = 1010;
    public static final int ERROR_FILE_STORE = 1030;
    public static final int ERROR_CANT_FIND_MESSAGE_ID = 1100;

    //客户端消息错误
    public static final int ERROR_CLIENT_PROTOCOL = 1200;
    public static final int ERROR_SEND_MESSAGE_FAIL = 1210;
    public static final int ERROR_QUERY_MESSAGE_FAIL = 1220;
    public static final int ERROR_PARSE_RESPONSE = 1230;
    public static final int ERROR_UNSUPPORTED_ENCODEING = 1231;
    public static final int ERROR_FILE_NOT_FOUND = 1240;
    public static final int ERROR_CLIENT_JSON_SYNTAX = 1250;

}
