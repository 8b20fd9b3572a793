/*
 * Turns caller requests into tasks and queues them on a TaskHandler. The constructor puts the
 * config managers, environment objects and handler in static fields, which tasks reach through the
 * static getters, so construction followed by init(context) must happen before any dispatch.
 * dispatch routes by task type: a send builds a CommitMessageTask, a query builds a
 * QueryMessageTask and a vote builds a VoteTask. Each task is filled from the model and handed to
 * the matching pool, and only a send returns an ID.
 */
package com.lenovo.RPSFeedback.sdk.task;

import android.content.Context;

import com.lenovo.RPSFeedback.sdk.callbacklistener.OnSendMessageListener;
import com.lenovo.RPSFeedback.sdk.config.local.LocalConfigManager;
import com.lenovo.RPSFeedback.sdk.config.server.ServerConfigManager;
import com.lenovo.RPSFeedback.sdk.model.local.FetchFilter;
import com.lenovo.RPSFeedback.sdk.model.local.FileAttachment;
import com.lenovo.RPSFeedback.sdk.model.local.UserInfo;
import com.lenovo.RPSFeedback.sdk.model.server.HardEnvironment;
import com.lenovo.RPSFeedback.sdk.model.server.Header;
import com.lenovo.RPSFeedback.sdk.model.server.MsgInfo;
import com.lenovo.RPSFeedback.sdk.model.server.QueryParam;
import com.lenovo.RPSFeedback.sdk.model.server.ServerFetchFilter;
import com.lenovo.RPSFeedback.sdk.model.server.SoftEnvironment;
import com.lenovo.RPSFeedback.sdk.util.Constants;
import com.lenovo.RPSFeedback.sdk.util.PlusUtil;
import com.lenovo.RPSFeedback.sdk.util.StringUtil;

import java.io.File;
import java.util.List;

public class TaskManager {

    private static TaskHandler taskHandler;
    private static LocalConfigManager localCfgMgr;
    private static ServerConfigManager serverConfig;
    private static HardEnvironment hardEnvironment;
    private static SoftEnvironment softEnvironment;

    private static OnSendMessageListener sendMessageListener;

    /**
     * Each construction replaces the shared static objects, which also changes what tasks created
     * afterwards see.
     */
    public TaskManager() {

        localCfgMgr = new LocalConfigManager();
        serverConfig = new ServerConfigManager();

        taskHandler = new TaskHandler();

        hardEnvironment = new HardEnvironment();
        softEnvironment = new SoftEnvironment();

    }

    public void init(Context context) {
        localCfgMgr.initialize(context);
        serverConfig.initialize(context);
        getHardEnvironment().init(localCfgMgr);
        getSoftEnvironment().init(localCfgMgr);
    }

    /**
     * Queues a configuration refresh only when the device is online, no update is running and the
     * timestamp check asks for one, which avoids stacking duplicate updates.
     */
    private void addConfigTask() {
        if (PlusUtil.NetworkStatus.isOnline()) {
            if (!getServerConfig().isUpdating() && getServerConfig().checkUpdateTimestamp()) {
                taskHandler.addTask(Constants.Task.TaskType.TASK_TYPE_CONFIG, new ConfigurationUpdateTask());
            }
        }
    }

    /**
     * Builds and queues an upload task, then returns its message ID immediately, before the upload
     * runs.
     */
    private String commitMessageTask(DispatchSendMessageModel model) {

        CommitMessageTask task = new CommitMessageTask();

        task.init();

        Header.Mode mode = model.getMode();

        MsgInfo msgInfo = task.getUploadParamJson().getMsgInfo();

        // A NEW message starts its own topic, so its topic ID is set to the message ID already
        // held in msgInfo. A REPLY points at the model's ID, and an ATTACH reuses the model's ID
        // so the files join that existing message.
        if (mode.equals(Header.Mode.NEW)) {

            msgInfo.setTopicID(msgInfo.getMessageID());

        } else if (mode.equals(Header.Mode.REPLY)) {

            msgInfo.setReplyToID(model.getMessageID());

        } else if (mode.equals(Header.Mode.ATTACH)) {
            msgInfo.setMessageID(model.getMessageID());
        }

        UserInfo userinfo = task.getUploadParamJson().getUserInfo();
        if (userinfo == null) {
            userinfo = new UserInfo();
            userinfo.setLoginID(getLocalCfgMgr().getDeviceId());
            userinfo.setLoginIDType("DEVICE_" + getLocalCfgMgr().getDeviceIdType());
            getLocalCfgMgr().setUserInfo(userinfo);
            task.getUploadParamJson().setUserInfo(userinfo);
        }

        StringBuilder sbLocalFileName = new StringBuilder();
        StringBuilder sbDataType = new StringBuilder();
        List<FileAttachment> fileAttachments = model.getFileAttachments();

        // Builds comma-separated type and file-name lists. For example, attachments of types A and
        // B named x.png and y.log give "A,B," and "x.png,y.log,".
        if (fileAttachments != null && fileAttachments.size() > 0) {
            task.setAttachment(fileAttachments);
            int len = fileAttachments.size();
            for (int i = 0; i < len; i++) {
                sbDataType.append(fileAttachments.get(i).getType());
                sbDataType.append(",");
                File file = new File(fileAttachments.get(i).getFilePath());
                sbLocalFileName.append(StringUtil.replaceInvalidFileName(file.getName()));
                sbLocalFileName.append(",");
            }
        }

        String dataType;
        String localFileName;

        // Outside ATTACH mode the message text is the last entry, giving "A,B,MSG" and
        // "x.png,y.log,null" in the example. In ATTACH mode the trailing comma is cut off instead,
        // giving "A,B" and "x.png,y.log", which requires at least one attachment.
        if (mode != Header.Mode.ATTACH) {
            sbDataType.append(Constants.MsgConstants.DataType.MSG.name());
            sbLocalFileName.append("null");
            dataType = sbDataType.toString();
            localFileName = sbLocalFileName.toString();
        } else {
            dataType = sbDataType.toString().substring(0, sbDataType.length() - 1);
            localFileName = sbLocalFileName.toString().substring(0, sbLocalFileName.length() - 1);
        }

        msgInfo.setDataType(dataType);
        msgInfo.setLocalFileName(localFileName);

        Header header = task.getHeaderJson();
        header.setMode(mode);
        // A count of 1 marks a single message being sent; queries use 0.
        header.setCount(1);

        if (!model.equals(Header.Mode.ATTACH)) {
            task.setMsgBody(model.getBody());
            task.setMsgLabel(model.getLabel());
            task.setMsgTitle(model.getTitle());
        }

        taskHandler.addTask(Constants.Task.TaskType.TASK_TYPE_MSG_SEND, task);

        // In ATTACH mode this is the ID taken from the model.
        return msgInfo.getMessageID();
    }

    /**
     * Only the send path returns a message ID; queries and votes return null and report through
     * their listeners.
     */
    public String dispatch(Constants.Task.TaskType taskType, Object model) {

        String messageID = null;

        switch (taskType) {
        case TASK_TYPE_MSG_SEND:
            messageID = commitMessageTask((DispatchSendMessageModel) model);
            break;
        case TASK_TYPE_MSG_QUERY:
            queryMessageTask((DispatchQueryMessageModel) model);
            break;
        case TASK_TYPE_MSG_VOTE:
            voteTask((DispatchVoteModel)model);
            break;
        default:
            break;
        }

        return messageID;
    }

    private void voteTask(DispatchVoteModel model) {
        VoteTask task = new VoteTask();
        task.setMessageID(model.getMessageID());
        task.setVoteListener(model.getListener());
        taskHandler.addTask(Constants.Task.TaskType.TASK_TYPE_MSG_VOTE, task);
    }

    public static OnSendMessageListener getSendMessageListener() {
        return sendMessageListener;
    }

    private void queryMessageTask(DispatchQueryMessageModel model) {

        QueryMessageTask task = new QueryMessageTask();
        task.init();
        task.setQueryMessageListener(model.getListener());

        Header header = task.getHeaderJson();
        // Header count 0 and the model's mode are what QueryMessageTask places into the request
        // URL and header part.
        header.setCount(0);
        header.setMode(model.getMode());

        QueryParam queryParam = task.getQueryParamJson();
        ServerFetchFilter serverFilter = queryParam.getFetchFilter();

        serverFilter.setUser(model.getUser());
        serverFilter.setFetchID(model.getMessageID());
        serverFilter.setFetchType(model.getFetchType());

        FetchFilter filter = model.getFilter();

        // Without a filter, the server filter keeps whatever defaults the new QueryParam gave it.
        if (filter != null) {
            serverFilter.setFromMessageID(filter.getFromMessageID());
            serverFilter.setLimit(filter.getLimit());
            serverFilter.setMatchEnvironment(filter.getMatchEnvironment());
            serverFilter.setMatchField(filter.getMatchField());
            serverFilter.setMatchValue(filter.getMatchValue());
            serverFilter.setTimeLimitFar(filter.getTimeLimitFar());
            serverFilter.setTimeLimitNear(filter.getTimeLimitNear());
        }

        queryParam.setFetchFilter(serverFilter);

        // When querying the caller's own messages and no user is stored, a device-based identity
        // is created and saved, so later queries and sends reuse it.
        if (model.getUser().equals(String.valueOf(DispatchQueryMessageModel.USER.OWN))
                && TaskManager.getLocalCfgMgr().getUserInfo() == null) {
            UserInfo userInfo = new UserInfo();
            userInfo.setLoginID(TaskManager.getLocalCfgMgr().getDeviceId());
            userInfo.setLoginIDType("DEVICE_"
                    + TaskManager.getLocalCfgMgr().getDeviceIdType());
            TaskManager.getLocalCfgMgr().setUserInfo(userInfo);
        }

        // User info is sent only for the caller's own messages; other queries send null.
        if (model.getUser().equals(String.valueOf(DispatchQueryMessageModel.USER.OWN))) {
            queryParam.setUserInfo(TaskManager.getLocalCfgMgr().getUserInfo());
        } else {
            queryParam.setUserInfo(null);
        }

        taskHandler.addTask(Constants.Task.TaskType.TASK_TYPE_MSG_QUERY, task);
    }

    /**
     * A null listener is ignored, keeping the one set earlier.
     */
    public void setOnSendMessageListener(OnSendMessageListener listener) {
        if (listener != null)
            sendMessageListener = listener;
    }

    public static LocalConfigManager getLocalCfgMgr() {
        return localCfgMgr;
    }

    public static ServerConfigManager getServerConfig() {
        return serverConfig;
    }

    public static HardEnvironment getHardEnvironment() {
        return hardEnvironment;
    }

    public static SoftEnvironment getSoftEnvironment() {
        return softEnvironment;
    }

}
