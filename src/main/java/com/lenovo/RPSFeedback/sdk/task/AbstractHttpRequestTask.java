/*
 * Base for pooled tasks: run only delegates to processHttpRequest, where each subclass makes its
 * request and reports the outcome.
 */
package com.lenovo.RPSFeedback.sdk.task;

/**
 * A task that TaskHandler runs on its pool: one HTTP request to the feedback host.
 */
public abstract class AbstractHttpRequestTask implements Runnable {

    @Override
    public void run() {
        processHttpRequest();
    }

    protected abstract void processHttpRequest();
}
