package com.lenovo.RPSFeedback.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.lenovo.RPSFeedback.sdk.callbacklistener.OnQueryMessageListener;
import com.lenovo.RPSFeedback.sdk.callbacklistener.OnSendMessageListener;
import com.lenovo.RPSFeedback.sdk.callbacklistener.OnVoteListener;
import com.lenovo.RPSFeedback.sdk.model.local.FetchFilter;
import com.lenovo.RPSFeedback.sdk.model.local.FileAttachment;
import com.lenovo.RPSFeedback.sdk.model.local.UserInfo;
import com.lenovo.RPSFeedback.sdk.model.server.Header;
import com.lenovo.RPSFeedback.sdk.model.server.ServerFetchFilter;
import com.lenovo.RPSFeedback.sdk.task.DispatchQueryMessageModel;
import com.lenovo.RPSFeedback.sdk.task.DispatchSendMessageModel;
import com.lenovo.RPSFeedback.sdk.task.DispatchVoteModel;
import com.lenovo.RPSFeedback.sdk.task.TaskManager;
import com.lenovo.RPSFeedback.sdk.util.Constants;
import com.lenovo.RPSFeedback.sdk.util.PlusUtil;
import com.lenovo.RPSFeedback.sdk.util.TLog;

import java.util.List;

/**
 * FeedBack SDK facade
 */
public final class RPSFeedback {
    private static final String TAG = "RPSFeedback";
    /**
     * Set only after all setup steps succeed and cleared by finish(). When false, the next call
     * that needs the SDK runs initialize() again.
     */
    private static boolean isInitialized = false;
    private static boolean isEnabled = true;

    /**
     * Holds the application context of the first successful initialize(). finish() unregisters the receiver
     * on this same context, so it must be the one used for registration.
     */
    protected static Context context;
    /**
     * Non-null once setOnNetworkListener() has created it. That check stops a second registration,
     * and finish() sets it back to null.
     */
    private static BroadcastReceiver receiver = null;

    /**
     * One TaskManager is shared by every call, so listeners and state set on it apply to all later
     * dispatches.
     */
    private static TaskManager taskMgr = new TaskManager();

    /**
     * It will clear the user information that you have set before.
     */
    public static void clearUserInfo() {
        // Failures are only logged; the caller gets no signal.
        try {
            TaskManager.getLocalCfgMgr().clearUserInfo();
        } catch (Exception e) {
            TLog.e(TAG, "clearUserInfo", e);
        }
    }

    /**
     * Disable the RPSFeedback SDK service
     */
    public static void disable() {
        isEnabled = false;
    }

    /**
     * Enable the RPSFeedback SDK service
     */
    public static void enable() {
        isEnabled = true;
    }

    /**
     * It will unregister the network status listener.
     * <p/>
     * And call the function when the application closed.
     * <p/>
     * Attention: if you finish the RPSFeedback SDK and then use it again,
     * <p/>
     * it will be initialized again.
     */
    public static void finish() {
        TLog.d(TAG, "finish");
        try {
            // Nothing is registered before initialization. The receiver check covers a setup that
            // stopped before the receiver was created.
            if (isInitialized) {
                if (receiver != null) {
                    context.unregisterReceiver(receiver);
                    receiver = null;
                }
                // Resetting the flag makes the next SDK call run initialize() again with a new
                // receiver.
                isInitialized = false;
            }
        } catch (Exception e) {
            TLog.e(TAG, "finish", e);
        }
    }

    /**
     * Initialize the SDK and register the receiver for network status
     *
     * @param ctx
     * @return
     */
    private synchronized static boolean initialize(Context ctx) {
        // synchronized plus this check means concurrent first calls run setup only once.
        if (!isInitialized) {
            try {
                // The context must be stored first, because setOnNetworkListener() registers the
                // receiver on this static field.
                context = ctx.getApplicationContext();
                // Records the current network status before any task is dispatched, instead of
                // waiting for the first connectivity broadcast.
                PlusUtil.NetworkStatus.setNetworkStatus(context);

                taskMgr.init(context);

                setOnNetworkListener();
                // Reached only if nothing above threw. After a failure the flag stays false and
                // the whole setup, including taskMgr.init, runs again on the next call.
                isInitialized = true;
            } catch (Exception e) {
                TLog.e(TAG, "initialize", e);
            }
        }
        // Always returns true, whether or not setup succeeded; the callers in this class ignore
        // the value.
        return true;
    }

    public static boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Initialize the RPSFeedback SDK
     *
     * @param context
     */
    public static void initForFeedback(Context context) {
        // This check without the lock skips synchronization once initialized. initialize() checks
        // again under the lock.
        if (!isInitialized) {
            initialize(context);
        }
    }

    /**
     * query all the topic for the specific parameters
     *
     * @param context
     * @param filter
     * @param queryMessageListener
     * @throws Exception
     */
    public static void queryAllTopic(Context context, FetchFilter filter, OnQueryMessageListener queryMessageListener) throws Exception {
        TLog.d(TAG, "query all topic");
        // Only a null context is thrown to the caller. Errors after this check are logged and
        // swallowed.
        if (context == null) {
            TLog.e(TAG, "query all topic: context is null");
            throw new Exception(RPSFeedbackException.InvalidParameters);
        } else {
            try {
                // ALL asks for every user's topics, while OWN asks for the user's or device's own.
                // topicID stays null because only REPLY uses it.
                queryTopic(context, filter, queryMessageListener, ServerFetchFilter.FetchType.TOPIC, DispatchQueryMessageModel.USER.ALL, null);
            } catch (Exception e) {
                TLog.e(TAG, "queryAllTopic", e);
            }
        }
    }

    /**
     * query the topics of the user self or user's device
     *
     * @param context
     * @param filter
     * @param queryMessageListener
     * @throws Exception
     */
    public static void queryMyTopic(Context context, FetchFilter filter, OnQueryMessageListener queryMessageListener) throws Exception {
        TLog.d(TAG, "query user own or device topic");
        if (context == null) {
            TLog.e(TAG, "query user own or device topic: context is null");
            throw new Exception(RPSFeedbackException.InvalidParameters);
        } else {
            try {
                queryTopic(context, filter, queryMessageListener, ServerFetchFilter.FetchType.TOPIC, DispatchQueryMessageModel.USER.OWN, null);
            } catch (Exception e) {
                TLog.e(TAG, "queryMyTopic", e);
            }
        }
    }

    /**
     * query reply of the specified topic
     *
     * @param context
     * @param topicID
     * @param filter
     * @param queryMessageListener
     * @throws Exception
     */
    public static void queryTopicReply(Context context, String topicID, FetchFilter filter, OnQueryMessageListener queryMessageListener) throws Exception {
        TLog.d(TAG, "query reply of the specified topic");
        if (context == null) {
            TLog.e(TAG, "query reply of the specified topic: context is null");
            throw new Exception(RPSFeedbackException.InvalidParameters);
        } else if (TextUtils.isEmpty(topicID)) {
            TLog.e(TAG, "query reply of the specified topic: topicID is null");
            throw new Exception(RPSFeedbackException.InvalidParameters);
        } else {
            try {
                // user is null because queryTopic sets the message ID instead of the user for
                // REPLY.
                queryTopic(context, filter, queryMessageListener, ServerFetchFilter.FetchType.REPLY, null, topicID);
            } catch (Exception e) {
                TLog.e(TAG, "queryTopicReply", e);
            }
        }
    }

    /**
     * support user create a topic without attachment
     * The method will return a topicid.
     * And if the topicid is empty, it can mean to send failed.
     *
     * @param context
     * @param title
     * @param body
     * @param label
     * @return
     * @throws Exception
     */
    public static String sendMessage(Context context, String title, String body, String label) throws Exception {
        TLog.d(TAG, "sendMessage a new message without attachment");
        // Only body and context are required; title and label are passed through as given, null
        // included.
        if (TextUtils.isEmpty(body) || context == null) {
            TLog.e(TAG, "sendMessage a new message: body is null");
            throw new Exception(RPSFeedbackException.InvalidParameters);
        } else {
            // Returned unchanged if initialization or dispatch throws, so an empty ID signals a
            // failed send.
            String tmpMsgID = "";
            try {
                if (!isInitialized) {
                    initialize(context);
                }
                DispatchSendMessageModel model = new DispatchSendMessageModel();
                model.setBody(body);
                model.setLabel(label);
                model.setTitle(title);
                model.setMode(Header.Mode.NEW);
                // The returned ID is whatever dispatch gives for the send task.
                tmpMsgID = taskMgr.dispatch(Constants.Task.TaskType.TASK_TYPE_MSG_SEND, model);
            } catch (Exception e) {
                TLog.e(TAG, "sendMessage a new message without attachment", e);
            }
            return tmpMsgID;
        }
    }

    /**
     * support user create a topic with attachment
     * The method will return a topicid.
     * And if the topicid is empty, it can mean to send failed.
     *
     * @param context
     * @param title
     * @param body
     * @param label
     * @param fileAttachments
     * @return
     * @throws Exception
     */
    public static String sendMessage(Context context, String title, String body, String label, List<FileAttachment> fileAttachments) throws Exception {
        TLog.d(TAG, "sendMessage a new message with attachment");
        if (TextUtils.isEmpty(body) || context == null) {
            TLog.e(TAG, "sendMessage a new message with attachment: body is null");
            throw new Exception(RPSFeedbackException.InvalidParameters);
        } else {
            // fileAttachments must not be null. Every file is checked before anything is
            // dispatched, so one missing or oversized file rejects the whole call.
            for (FileAttachment fileAttachment : fileAttachments) {
                if (!fileAttachment.exists()) {
                    TLog.e(TAG, "filePath is null");
                    throw new Exception(RPSFeedbackException.FileNotFound);
                } else if (!fileAttachment.isLengthLimit()) {
                    TLog.e(TAG, "the file size is larger than 30M");
                    throw new Exception(RPSFeedbackException.FileTooLarger);
                }
            }
            String tmpMsgID = "";
            try {
                if (!isInitialized) {
                    initialize(context);
                }
                DispatchSendMessageModel model = new DispatchSendMessageModel();
                model.setBody(body);
                model.setLabel(label);
                model.setTitle(title);
                model.setMode(Header.Mode.NEW);
                model.setFileAttachments(fileAttachments);
                tmpMsgID = taskMgr.dispatch(Constants.Task.TaskType.TASK_TYPE_MSG_SEND, model);
            } catch (Exception e) {
                TLog.e(TAG, "sendMessage a new message without attachment", e);
            }
            return tmpMsgID;
        }
    }

    /**
     * It can be used for reply a topic without attachment.
     * The method will return a topicid.
     * And if the topicid is empty, it can mean to send failed.
     *
     * @param context
     * @param messageID
     * @param title
     * @param body
     * @param label
     * @return
     * @throws Exception
     */
    public static String sendMessage(Context context, String messageID, String title, String body, String label) throws Exception {
        TLog.d(TAG, "reply message without attachment");
        if (TextUtils.isEmpty(body) || context == null) {
            TLog.e(TAG, "reply message without attachment: body is null or context is null");
            throw new Exception(RPSFeedbackException.InvalidParameters);
        } else {
            String tmpMsgID = "";
            try {
                if (!isInitialized) {
                    initialize(context);
                }
                DispatchSendMessageModel model = new DispatchSendMessageModel();
                model.setBody(body);
                model.setLabel(label);
                model.setTitle(title);
                // REPLY mode sends the message ID as the target of the reply.
                model.setMode(Header.Mode.REPLY);
                model.setMessageID(messageID);
                tmpMsgID = taskMgr.dispatch(Constants.Task.TaskType.TASK_TYPE_MSG_SEND, model);
            } catch (Exception e) {
                TLog.e(TAG, "reply message without attachment", e);
            }
            return tmpMsgID;
        }
    }

    /**
     * It can be used for reply a topic with attachment.
     * The method will return a topicid.
     * And if the topicid is empty, it can mean to send failed.
     *
     * @param context
     * @param messageID
     * @param title
     * @param body
     * @param label
     * @param fileAttachments
     * @return
     * @throws Exception
     */
    public static String sendMessage(Context context, String messageID, String title, String body, String label, List<FileAttachment> fileAttachments) throws Exception {
        TLog.d(TAG, "sendMessage: reply with attachment");
        if (TextUtils.isEmpty(body) || context == null) {
            TLog.e(TAG, "sendMessage: reply message with attachment: body is null or context is null");
            throw new Exception(RPSFeedbackException.InvalidParameters);
        } else {
            for (FileAttachment fileAttachment : fileAttachments) {
                if (!fileAttachment.exists()) {
                    TLog.e(TAG, "filePath is null");
                    throw new Exception(RPSFeedbackException.FileNotFound);
                } else if (!fileAttachment.isLengthLimit()) {
                    TLog.e(TAG, "the file size is larger than 30M");
                    throw new Exception(RPSFeedbackException.FileTooLarger);
                }
            }
            String tmpMsgID = "";
            try {
                if (!isInitialized) {
                    initialize(context);
                }
                DispatchSendMessageModel model = new DispatchSendMessageModel();
                model.setBody(body);
                model.setLabel(label);
                model.setTitle(title);
                model.setMode(Header.Mode.REPLY);
                model.setMessageID(messageID);
                model.setFileAttachments(fileAttachments);
                tmpMsgID = taskMgr.dispatch(Constants.Task.TaskType.TASK_TYPE_MSG_SEND, model);
            } catch (Exception e) {
                TLog.e(TAG, "reply message without attachment", e);
            }
            return tmpMsgID;
        }
    }

    /**
     * Support add an attachment to a topic or reply.
     *
     * @param context
     * @param messageID    If messageID is the topic ID, it means adding an attachment to a topic;
     *                     if messageID is the reply ID,it means adding an attachment to a reply.
     * @param fileAttachments
     * @throws Exception
     */
    public static void sendMessage(Context context, String messageID, List<FileAttachment> fileAttachments) throws Exception {
        TLog.d(TAG, "sendMessage add an attachment");
        // Attaching needs a target message, so messageID is required here; no body is needed.
        if (TextUtils.isEmpty(messageID) || context == null) {
            TLog.e(TAG, "sendMessage add an attachment: messageID is null");
            throw new Exception(RPSFeedbackException.InvalidParameters);
        } else {
            for (FileAttachment fileAttachment : fileAttachments) {
                if (!fileAttachment.exists()) {
                    TLog.e(TAG, "filePath is null");
                    throw new Exception(RPSFeedbackException.FileNotFound);
                } else if (!fileAttachment.isLengthLimit()) {
                    TLog.e(TAG, "the file size is larger than 30M");
                    throw new Exception(RPSFeedbackException.FileTooLarger);
                }
            }
            try {
                if (!isInitialized) {
                    initialize(context);
                }
                DispatchSendMessageModel model = new DispatchSendMessageModel();
                // ATTACH mode carries only the target ID and files, with no title, body or label.
                model.setMode(Header.Mode.ATTACH);
                model.setMessageID(messageID);
                model.setFileAttachments(fileAttachments);
                // The dispatch result is not returned, so this overload reports no ID.
                taskMgr.dispatch(Constants.Task.TaskType.TASK_TYPE_MSG_SEND, model);
            } catch (Exception e) {
                TLog.e(TAG, "sendMessage add an attachment", e);
            }
        }
    }

    /**
     * Support user to vote to a topic or reply.
     *
     * @param context
     * @param messageID If messageID is the topic ID, it means vote to a topic;
     *                  if messageID is the reply ID,it means vote to a reply.
     * @param listener
     * @throws Exception
     */
    public static void vote(Context context, String messageID, OnVoteListener listener) throws Exception {
        if (TextUtils.isEmpty(messageID) || context == null) {
            TLog.e(TAG, "vote: messageID is null or context is null");
            throw new Exception(RPSFeedbackException.InvalidParameters);
        } else {
            try {
                if (!isInitialized) {
                    initialize(context);
                }
                // The vote result reaches the caller only through the listener; this method
                // returns nothing.
                DispatchVoteModel model = new DispatchVoteModel();
                model.setListener(listener);
                model.setMessageID(messageID);
                taskMgr.dispatch(Constants.Task.TaskType.TASK_TYPE_MSG_VOTE, model);
            } catch (Exception e) {
                TLog.e(TAG, "vote", e);
            }
        }
    }

    /**
     * Dispatch a query for the topic list or the replies of a topic for the specific condition.
     */
    private static void queryTopic(Context context, FetchFilter filter, OnQueryMessageListener queryMessageListener, ServerFetchFilter.FetchType fetchType, DispatchQueryMessageModel.USER user, String topicID) {
        try {
            if (!isInitialized) {
                initialize(context);
            }
            DispatchQueryMessageModel model = new DispatchQueryMessageModel();
            // With a null filter the model keeps its own default filter.
            if (filter != null) {
                model.setFilter(filter);
            }
            model.setMode(Header.Mode.QUERY);
            model.setFetchType(fetchType);
            model.setListener(queryMessageListener);
            // fetchType must be non-null since equals is called on it. REPLY queries use the topic
            // ID, and all other types use the user scope.
            if (fetchType.equals(ServerFetchFilter.FetchType.REPLY)) {
                model.setMessageID(topicID);
            } else {
                model.setUser(user);
            }
            taskMgr.dispatch(Constants.Task.TaskType.TASK_TYPE_MSG_QUERY, model);
        } catch (Exception e) {
            TLog.e(TAG, "queryTopic", e);
        }
    }

    /**
     * Setting the network connection listener.
     */
    private static void setOnNetworkListener() {
        TLog.v(TAG, "Setting On Network Listener...");
        IntentFilter mIntenFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            // Guards against registering a second receiver on repeated setup.
            if (receiver == null) {
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        TLog.i(TAG, "network listener onReceive.");
                        // Runs on every connectivity change to keep the stored network status
                        // current.
                        PlusUtil.NetworkStatus.setNetworkStatus(context);
                    }
                };
                context.registerReceiver(receiver, mIntenFilter);
                // Called only together with the first receiver registration.
                PlusUtil.DeviceIdentify.setOffWifiListener();
            }
        } catch (Exception e) {
            TLog.e(TAG, "setOnNetworkListener", e);
        }
    }

    /**
     * Setting the call back listener for sending messages.
     *
     * @param context
     * @param listener
     * @return
     */
    public static boolean setOnSendMessageListener(Context context, OnSendMessageListener listener) {
        // false is returned only for a null context. Otherwise the result is true even when
        // initialization fails.
        if (context == null) {
            TLog.e(TAG, "setOnSendMessageListener: context is null");
            return false;
        } else {
            try {
                if (!isInitialized) {
                    initialize(context);
                }
                // A null listener leaves any listener set earlier in place.
                if (listener != null) {
                    taskMgr.setOnSendMessageListener(listener);
                }
            } catch (Exception e) {
                TLog.e(TAG, "setOnSendMessageListener", e);
            }
            return true;
        }
    }

    /**
     * Set user information which must include Login ID and Login ID Type.
     *
     * @param userInfo
     * @return
     */
    public static boolean setUserInfo(UserInfo userInfo) {
        boolean flag = false;
        // Both login ID and login ID type must be non-empty; otherwise nothing is stored and false
        // is returned.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getLoginID()) && !TextUtils.isEmpty(userInfo.getLoginIDType())) {
            try {
                flag = TaskManager.getLocalCfgMgr().setUserInfo(userInfo);
            } catch (Exception e) {
                TLog.e(TAG, "setUserInfo", e);
            }
        }
        return flag;
    }
}
