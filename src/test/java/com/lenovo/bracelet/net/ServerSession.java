/*
 * Turns the app's callback-style server calls into blocking steps for tests. Each call is given a
 * listener that fills a one-element array, and until drives the main looper while it polls that
 * array. signIn also stores the session token in the static BraceletUtils.token, which later
 * requests in the same test send.
 */
package com.lenovo.bracelet.net;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.http.HttpAsynTask;
import com.lenovo.bracelet.http.base.BaseHttpRespone;
import com.lenovo.bracelet.http.token.TokenAsynTask;
import com.lenovo.bracelet.http.token.TokenRespone;
import com.lenovo.bracelet.utils.BraceletUtils;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test helper: waits for the app's background work (its server calls and others), and makes the
 * calls a test needs through NetRequest, as the app makes them.
 */
public final class ServerSession {

    /** Runs the main looper (its clock too) until the condition holds, for up to 20 s of real time; whether it held. */
    public static boolean until(Callable<Boolean> condition) throws Exception {
        // 400 rounds of 50 ms real sleep make the 20 s limit. Each round also moves the looper
        // clock on by 100 ms, so posts delayed up to 40 s can run.
        for (int i = 0; i < 400; i++) {
            // Checked before the first sleep, so a condition that already holds returns at once
            // without running the looper.
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return false;
    }

    /** Signs the user id in at the server: the session token is the server's answer. */
    public static String signIn(String userid) throws Exception {
        final TokenRespone[] token = {null};
        NetRequest.getToken(VBApp.appContext, userid, new TokenAsynTask.HttpTokenResultListener() {
            public void onResult(TokenRespone t) {
                token[0] = t;
            }
        });
        // The result of until is not checked here; if no token arrives in time, the assertNotNull
        // below fails.
        until(() -> token[0] != null);
        assertNotNull(token[0]);
        // Sets the shared BraceletUtils.token as well as returning it, so later calls in the same
        // test use this session.
        return BraceletUtils.token = token[0].getToken();
    }

    /** The answer to a NetRequest call: pass the call a listener, get what came back. */
    public static BaseHttpRespone answer(java.util.function.Consumer<HttpAsynTask.HttpResultListener> call) throws Exception {
        final BaseHttpRespone[] answer = {null};
        // Kept apart from answer because the listener may be given null; done tells a null answer
        // apart from no answer yet.
        final boolean[] done = {false};
        call.accept(new HttpAsynTask.HttpResultListener() {
            public void onResult(BaseHttpRespone t) {
                answer[0] = t;
                done[0] = true;
            }
        });
        // On a timeout until returns false and this returns null, so the caller fails at its first
        // use of the answer.
        until(() -> done[0]);
        return answer[0];
    }
}
