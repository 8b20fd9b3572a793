/*
 * Maps the SDK's internal events to int codes for Message.what and back, adding each constant's
 * position to a fixed base.
 */
package com.lenovo.lps.sus.query;

/**
 * The internal messages of the SDK, carried in Message.what to SusManager's handler.
 */
public enum EventCodes {
    SUS_UNKNOWN_EVENT,
    SUS_QUERY_RESPONE_EVENT,
    SUS_UPDATE_PROMPT_EVENT,
    SUS_UPDATE_USERACTION_CONFIRM_EVENT,
    SUS_UPDATE_USERACTION_CANCEL_EVENT,
    SUS_USER_CHANGESETTINGS_EVENT,
    SUS_DOWNLOAD_REQUESTSTART_EVENT,
    SUS_DOWNLOAD_COMMONHANDLER_EVENT,
    SUS_DOWNLOADTHREAD_NOTIFICATIONDOWNLOADPROGRESS,
    SUS_DOWNLOADTHREAD_FINISH,
    SUS_DOWNLOAD_EXCEPTION_EVENT,
    SUS_DOWNLOAD_COMPLETE_EVENT,
    SUS_INSTALLAPK_EVENT,
    SUS_SILENCEINSTALL_RESULT,
    SUS_NOTIFICATION_INSTALL_EVENT,
    SUS_TESTSERVER_RESP;

    /** Codes start here so they do not collide with small what values of other handlers. */
    private static final int FIRST_CODE = 0x5355;

    /**
     * Codes follow declaration order: SUS_UNKNOWN_EVENT is FIRST_CODE and SUS_QUERY_RESPONE_EVENT
     * is FIRST_CODE + 1, so inserting or reordering constants changes every later code.
     */
    public static int getCode(EventCodes event) {
        return FIRST_CODE + event.ordinal();
    }

    /**
     * Never null: a code that names no event gives SUS_UNKNOWN_EVENT.
     */
    public static EventCodes fromCode(int code) {
        int index = code - FIRST_CODE;
        EventCodes[] all = values();
        // With sixteen constants, only FIRST_CODE through FIRST_CODE + 15 map to an event; any
        // code below or above takes this branch.
        if (index < 0 || index >= all.length) {
            return SUS_UNKNOWN_EVENT;
        }
        return all[index];
    }
}
