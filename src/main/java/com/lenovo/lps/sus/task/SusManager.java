/*
 * Static hub of the update flow. It keeps the live UpdateAffair objects in a map keyed by
 * CommonUtils.affairKey, owns the Handler that worker threads post to through sendMessage, and
 * stores the update mode and latest version code in the "SUS_SETTINGS" preferences. init must run
 * first: sendMessage and sendEvent drop messages while no handler exists, and dispatchMessage
 * ignores everything until a context is stored. dispatchMessage turns each message's event code
 * into a call on the affair registry, an affair's download callback or a listener notification.
 * Most handlers look the affair up by the "UpdateAffairId" bundle key and do nothing when it is
 * gone.
 */
package com.lenovo.lps.sus.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUSListener;
import com.lenovo.lps.sus.protocol.CommonUtils;
import com.lenovo.lps.sus.protocol.SusLog;
import com.lenovo.lps.sus.query.AffairCallback;
import com.lenovo.lps.sus.query.EventCodes;
import com.lenovo.lps.sus.query.ModeSetting;
import com.lenovo.lps.sus.query.SUSConfig;
import com.lenovo.lps.sus.query.UpdateAffair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SusManager {

    private SusManager() {

    }

    /**
     * Raw map from an affairKey string to its UpdateAffair; several methods recreate it if it is
     * ever null.
     */
    private static Map affairMap = new HashMap();
    private static Handler messageHandler = null;
    private static Context appContext = null;
    /**
     * In-memory copy of the saved settings: mode holds the update action type and status holds the
     * new version code.
     */
    private static ModeSetting settings = null;

    /**
     * Returns null when no affair is registered under the id's key.
     */
    public static UpdateAffair findAffair(long affairId) {
        String key = CommonUtils.affairKey(affairId);
        UpdateAffair target = (UpdateAffair) affairMap.get(key);
        return target;
    }

    /**
     * True if any registered affair is single-instance; addAffair and isPending use this to hold
     * back new work.
     */
    public static boolean hasSingleInstanceAffair() {
        if (affairMap != null) {
            Iterator itor = affairMap.keySet().iterator();
            while (itor != null && itor.hasNext()) {
                String key = (String) itor.next();
                UpdateAffair affair = (UpdateAffair) affairMap.get(key);
                if (affair != null && affair.singleInstance) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void sendMessage(Message message) {
        if (message == null || messageHandler == null)
            return;
        messageHandler.sendMessage(message);
    }

    public static void sendEvent(EventCodes event, Object obj) {
        Message msg = new Message();
        if (messageHandler == null || event == null || msg == null) {
            return;
        }

        msg.what = EventCodes.getCode(event);
        msg.obj = obj;

        messageHandler.sendMessage(msg);
    }

    /**
     * Nothing is delivered when the listener is null or SusController reports the SDK disabled by
     * the user.
     */
    public static void notifyListener(long updateAffairID, SUSListener listener, EventType eventType, String paramStr, Object paramObject) {
        if (listener == null || SusController.isSDKDisableByUser())
            return;

        SusLog.debug("SUS Listener updateAffairID=" + updateAffairID + "; EventType=" + eventType + "; paramStr="
                + paramStr + "; paramObject=" + paramObject);

        listener.onUpdateNotification(eventType, paramStr, paramObject, updateAffairID);
    }

    public static void notifyAffairListener(long affairId, EventType eventType, String paramStr, Object paramObject) {
        UpdateAffair target = findAffair(affairId);
        if (target != null && target.listener != null) {
            notifyListener(affairId, target.listener, eventType, paramStr, paramObject);
        }
    }

    /**
     * The id passed on is the ServerTestThread start time rather than a registered affair, so this
     * goes to SUSConfig.listener instead of an affair's own listener.
     */
    public static void handleTestServerResponse(Message response) {
        long testSUSServerId = response.getData().getLong("testSUSServerId");
        String sResult = (String) response.obj;
        SusManager.notifyListener(testSUSServerId, SUSConfig.listener,EventType.SUS_TESTSERVER_RESP, sResult,null);

    }

    public static void handleDownloadProgress(Message message) {
        long affairId = message.getData().getLong("UpdateAffairId");
        UpdateAffair target = findAffair(affairId);

        if (target != null && target.downloadAffair != null) {
            target.downloadAffair.onDownloadProgress(message);
        }
    }

    public static void updateAffairAction(int mode, long relaUpdateAffairId, String responseText) {
        UpdateAffair target = findAffair(relaUpdateAffairId);
        if (target != null) {
            target.onQueryResult(responseText);
        }
    }

    /**
     * Returns 0 until the settings have been saved or loaded at least once.
     */
    public static int getNewVersionCode() {
        if (settings == null) {
            return 0;
        } else {
            return settings.getStatus();
        }
    }

    public static void finishAffairFromMessage(Message message) {
        long affairId = message.getData().getLong("UpdateAffairId");
        UpdateAffair affair = findAffair(affairId);
        if (affair != null) {
            affair.stopInstall();
        }
    }

    /**
     * Does nothing without appContext. Otherwise it updates the in-memory settings and writes both
     * values with commit, which stores them synchronously, so a later loadSettings reads them
     * back.
     */
    public static void saveUpdateSettings(int actionType, int versionCode) {
        if (appContext == null)
            return;

        if (settings == null) {
            settings = new ModeSetting();
        }

        settings.setMode(actionType);
        settings.setStatus(versionCode);

        SharedPreferences pref = appContext.getSharedPreferences("SUS_SETTINGS",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("SUS_UPDATEACTIONTYPE", settings.getMode());
        editor.putInt("SUS_NEWVERSIONCODE", versionCode);
        editor.commit();
    }

    /**
     * Reloads both values from preferences, with 0 for any missing one, and returns the mode.
     * Without a context the in-memory settings object is returned unchanged.
     */
    public static int loadSettings() {
        if (settings == null) {
            settings = new ModeSetting();
        }

        if (settings == null)
            return 0;

        if (appContext != null) {
            SharedPreferences pref = appContext.getSharedPreferences("SUS_SETTINGS",
                    Context.MODE_PRIVATE);

            int updateActionType = pref.getInt("SUS_UPDATEACTIONTYPE", 0);
            int newVersionCode = pref.getInt("SUS_NEWVERSIONCODE", 0);

            settings.setMode(updateActionType);
            settings.setStatus(newVersionCode);

        }

        return settings.getMode();
    }

    public static void handleDownloadComplete(Message message) {
        AffairCallback downloadAffair = findCallback(message);
        if (downloadAffair != null) {
            downloadAffair.onDownloadComplete(message, (String) message.obj, true);
        }
    }

    public static void handleDownloadException(Message message) {
        AffairCallback downloadAffair = findCallback(message);
        if (downloadAffair != null) {
            downloadAffair.onDownloadException(message);
        }
    }

    public static void handleDownloadRequest(Message message) {
        AffairCallback downloadAffair = findCallback(message);
        if (downloadAffair != null) {
            downloadAffair.onDownloadRequest(message);
        }
    }

    /**
     * A message without "UpdateAffairId" reads as id 0 from Bundle.getLong, so the lookup uses
     * that id.
     */
    public static AffairCallback findCallback(Message message) {
        long updateAffairId = message.getData().getLong("UpdateAffairId");
        UpdateAffair target = findAffair(updateAffairId);
        if (target != null) {
            return target.downloadAffair;
        } else {
            return null;
        }
    }

    /**
     * Removes the affair only when its download progress is -1, so any other progress value keeps
     * it registered. This is reached through SUS_DOWNLOAD_COMMONHANDLER_EVENT, which the confirm
     * branch of dispatchMessage posts.
     */
    public static void removeIfNotRunning(long updateAffairId) {
        UpdateAffair affair = findAffair(updateAffairId);
        if (affair != null) {
            if (-1 == affair.getDownloadProgress()) {
                removeAffair(updateAffairId);
            }
        }
    }

    /**
     * Calls finish on the affair before dropping its entry; an unknown id does nothing.
     */
    public static void removeAffair(long updateAffairId) {
        String key = CommonUtils.affairKey(updateAffairId);
        UpdateAffair target = (UpdateAffair) affairMap.get(key);
        if (target != null) {
            target.finish();
            affairMap.remove(key);
        }
    }

    /*
     * show the update prompt for the given affair
     */
    public static void startUpdateAffair(long affairId) {
        // Needs both a registered affair and its patchTask. Settings are reloaded from preferences
        // on every call. When CommonUtils.isWlan reports false, the affair's fullUpdate flag is
        // cleared before the prompt, and nothing here sets it back.
        UpdateAffair affair = findAffair(affairId);
        if (affair != null && affair.patchTask != null) {
            loadSettings();

            if (settings != null) {
                if (!CommonUtils.isWlan()) {
                    affair.fullUpdate = false;
                }

                UpdatePrompts.showUpdatePrompt(affair.patchTask, settings.getMode(),
                        affair.fullUpdate);
            }
        }
    }

    public static void finishAllAffairs() {
        SusLog.debug("SUSMSGHandler finishAllAffair entry");
        if (affairMap != null) {
            Iterator iterator = affairMap.keySet().iterator();
            while (iterator != null && iterator.hasNext()) {
                String key = (String) iterator.next();
                UpdateAffair affair = (UpdateAffair) affairMap.get(key);
                if (affair != null) {
                    affair.finish();
                }
            }

            affairMap.clear();
        } else {
            affairMap = new HashMap();
        }
    }

    /**
     * Finishes only the first single-instance affair found. The removal waits until after the loop
     * because removing from a HashMap while iterating its key set would throw
     * ConcurrentModificationException on the next step.
     */
    public static void finishSingleInstanceAffairs() {
        SusLog.debug("SUSMSGHandler finishAllSingleInstanceAffair entry");
        String foundKey = null;
        if (affairMap != null) {
            Iterator iterator = affairMap.keySet().iterator();
            while (iterator != null && iterator.hasNext()) {
                String key = (String) iterator.next();
                UpdateAffair affair = (UpdateAffair) affairMap.get(key);
                if (affair != null && affair.singleInstance) {
                    affair.finish();
                    foundKey = key;
                    break;
                }
            }

            if (foundKey != null) {
                affairMap.remove(foundKey);
            }
        } else {
            affairMap = new HashMap();
        }
    }

    /**
     * Unlike handleDownloadComplete, which goes to the affair's downloadAffair callback, this
     * calls onDownloadComplete on the affair itself.
     */
    public static void dispatchToAffair(Message message) {
        long affairId = message.getData().getLong("UpdateAffairId");
        UpdateAffair affair = findAffair(affairId);
        if (affair != null) {
            affair.onDownloadComplete(message);
        }

    }

    public static int countAffairs() {
        int num = 0;
        if (affairMap != null) {
            num = affairMap.size();
        } else {
            affairMap = new HashMap();
        }

        SusLog.debug("UpdateAffairsNum=" + num);
        return num;
    }

    /**
     * Checks run in this order: an affair still fetching, a single-instance affair while another
     * single-instance one exists, or a full map (size at SusController.getAffairMaxNum). Each of
     * these sends SUS_WARNING_PENDING and returns -1. Otherwise the affair is stored and started,
     * and the id from startAffair is returned. A key already present returns -1 with no warning.
     * Example: with a maximum of 2 and two affairs registered, a third gets the warning.
     */
    public static long addAffair(UpdateAffair target) {
        if (null == target || null == affairMap) {
            return -1;
        }

        long newAffairId = -1;
        if (target.fetching) {
            notifyListener(target.affairId, target.listener, EventType.SUS_WARNING_PENDING,
                    "updateAffair pengding!", null);
        } else if (target.singleInstance && hasSingleInstanceAffair()) {
            notifyListener(target.affairId, target.listener, EventType.SUS_WARNING_PENDING,
                    "SingleInstanceAffair pengding!", null);
        } else if (affairMap != null && affairMap.size() >= SusController.getAffairMaxNum()) {
            notifyListener(target.affairId, target.listener, EventType.SUS_WARNING_PENDING,
                    "MutilInstanceAffair pengding!", null);
        } else {
            String key = CommonUtils.affairKey(target.affairId);
            if (key != null && !affairMap.containsKey(key)) {
                affairMap.put(key, target);
                newAffairId = target.startAffair();
            }
        }

        return newAffairId;
    }

    // Returns true while a new affair has to wait.
    public static boolean isPending(boolean showPendingWarning) {
        boolean pending = false;

        if (hasSingleInstanceAffair()) {
            pending = true;
        } else if (affairMap != null && affairMap.size() >= SusController.getAffairMaxNum()) {
            pending = true;
        }

        if (pending && showPendingWarning) {
            UpdatePrompts.showPendingWarning();
        }

        return pending;
    }

    public static Handler getMessageHandler() {
        return messageHandler;
    }

    /**
     * Stores the context before building MessageHandler. Any exception from that construction
     * leaves the handler null, and the method returns false.
     */
    public static boolean init(Context context) {
        boolean succeed = false;
        appContext = context;
        try {
            messageHandler = new MessageHandler();
        } catch (RuntimeException e) {
            messageHandler = null;
        } catch (Exception e) {
            messageHandler = null;
        }

        if (messageHandler != null) {
            succeed = true;
        }

        return succeed;
    }

    public static void dispatchMessage(Message message) {
        if (message == null || appContext == null)
            return;

        EventCodes event = EventCodes.fromCode(message.what);
        SusLog.debug("SUS Message Event=" + event + "; obj=" + message.obj);

        // Several cases cast obj to Long or Integer, so senders must post those types for these
        // event codes.
        switch (event) {
        case SUS_SILENCEINSTALL_RESULT:
            if (message.getData().getBoolean("bSilenceInstallSuccessFlag")) {
                SusManager.notifyAffairListener(((Long) message.obj).longValue(),
                        EventType.SUS_SILENCEINSTALL_FINISH, "SUCCESS", message.obj);
            } else {
                SusManager.notifyAffairListener(((Long) message.obj).longValue(),
                        EventType.SUS_SILENCEINSTALL_FAIL, "FAIL", message.obj);
            }
            break;
        case SUS_DOWNLOAD_COMPLETE_EVENT:
            dispatchToAffair(message);
            break;

        case SUS_DOWNLOADTHREAD_NOTIFICATIONDOWNLOADPROGRESS:
            handleDownloadProgress(message);
            break;

        case SUS_DOWNLOADTHREAD_FINISH:
            handleDownloadComplete(message);
            break;

        case SUS_DOWNLOAD_EXCEPTION_EVENT:
            handleDownloadException(message);
            break;

        case SUS_DOWNLOAD_REQUESTSTART_EVENT:
            handleDownloadRequest(message);
            break;

        // This case reads the affair id under "updateAffairId" with a lowercase u, unlike the
        // other handlers, and takes the response text from obj.
        case SUS_QUERY_RESPONE_EVENT:
            if (message.getData() != null) {
                updateAffairAction(message.getData().getInt("ActionType"), message.getData()
                        .getLong("updateAffairId"), (String) message.obj);
            }

            break;

        case SUS_DOWNLOAD_COMMONHANDLER_EVENT:
            removeIfNotRunning(((Long) message.obj).longValue());
            break;

        case SUS_UPDATE_PROMPT_EVENT:
            startUpdateAffair(((Long) message.obj).longValue());
            break;

        case SUS_USER_CHANGESETTINGS_EVENT:
            // The mode arrives in arg1 and the version code as an Integer in obj.
            int mode = Integer.valueOf(message.arg1).intValue();
            int versionCode = ((Integer) message.obj).intValue();
            saveUpdateSettings(mode, versionCode);
            break;

        case SUS_INSTALLAPK_EVENT:
            finishAffairFromMessage(message);
            break;

        case SUS_UPDATE_USERACTION_CANCEL_EVENT:
            SusLog.debug("USERACTION_CANCEL");
            // The listener is notified before removeAffair, because removal drops the affair and
            // notifyAffairListener would then find nothing.
            notifyAffairListener(((Long) message.obj).longValue(),
                    EventType.SUS_UPDATEPROMPT_USER_CANCEL, "user click the cancel button!", null);
            // cancel pending the affair
            removeAffair(((Long) message.obj).longValue());
            break;

        case SUS_UPDATE_USERACTION_CONFIRM_EVENT:
            SusLog.debug("USERACTION_CONFIRM");
            notifyAffairListener(((Long) message.obj).longValue(),
                    EventType.SUS_UPDATEPROMPT_USER_CONFIRM, "user click the confirm button!", null);
            // The removal check is posted through the handler, so it runs only after the messages
            // already in the queue.
            sendEvent(EventCodes.SUS_DOWNLOAD_COMMONHANDLER_EVENT, message.obj);
            break;

        case SUS_NOTIFICATION_INSTALL_EVENT:
            String filePath = (String) message.obj;
            CommonUtils.showInstallNotification(appContext, filePath);
            break;
        case SUS_TESTSERVER_RESP:
            handleTestServerResponse(message);
            break;
        default:
            break;
        }

    }
}
