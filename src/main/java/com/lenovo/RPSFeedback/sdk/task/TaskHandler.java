/*
 * Runs queued tasks on four separate fixed-size thread pools chosen by task type, so
 * configuration, sending, querying and voting work cannot hold each other up. Each pool's queue
 * holds up to 1000 waiting tasks. Submissions beyond that, or for an unlisted type, are logged or
 * ignored, and the task never runs.
 */
package com.lenovo.RPSFeedback.sdk.task;

import com.lenovo.RPSFeedback.sdk.util.Constants;
import com.lenovo.RPSFeedback.sdk.util.TLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskHandler {
    private static final String TAG = "TaskHandler";

    /* Config work thread pool */
    private final ThreadPoolExecutor configPool = new ThreadPoolExecutor(2,
            2, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(
                    1000));

    /* Sending messages work thread pool */
    private final ThreadPoolExecutor msgSendPool = new ThreadPoolExecutor(1,
            1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(
                    1000));

    /* Querying messages work thread pool */
    private final ThreadPoolExecutor msgQueryPool = new ThreadPoolExecutor(2,
            2, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(
                    1000));
    
    /* Voting messages work thread pool */
    private final ThreadPoolExecutor msgVotePool = new ThreadPoolExecutor(2,
            2, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(
                    1000));

    /**
     * Returns immediately and never throws. A rejected task is only logged, so its listener is
     * never called; a caller that needs to know about rejection cannot learn of it from here.
     */
    public void addTask(Constants.Task.TaskType taskType, Runnable task) {
        TLog.d(TAG, "addTask:" + taskType.name());

        try {
            switch (taskType) {
            case TASK_TYPE_CONFIG:
                this.configPool.submit(task);
                break;
            case TASK_TYPE_MSG_SEND:
                this.msgSendPool.submit(task);
                break;
            case TASK_TYPE_MSG_QUERY:
                this.msgQueryPool.submit(task);
                break;
            case TASK_TYPE_MSG_VOTE:
                this.msgVotePool.submit(task);
                break;
            // Any other task type is dropped silently.
            default:
                break;
            }
        } catch (RejectedExecutionException e) {
            TLog.e(TAG, "Too Many Task At a Time. Please Wait...");
        } catch (Exception e) {
            TLog.e(TAG, "addTask Exception: " + e.getMessage(), e);
        }
    }
}
