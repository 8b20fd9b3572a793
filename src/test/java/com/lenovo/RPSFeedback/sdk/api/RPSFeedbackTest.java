/*
 * Runs the feedback SDK's send, query and vote calls against a fresh FeedbackServer for each test,
 * whose host reaches the SDK through a system property. The SDK's listeners push every answer into
 * one shared queue. next() takes answers from it one at a time, so each SDK call that reaches the
 * server is followed by exactly one next(), in call order. The query helper and the file helper
 * sit on top of next(): one picks which query call to make, the other writes real attachment files
 * for sendMessage to read.
 */
package com.lenovo.RPSFeedback.sdk.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.lenovo.RPSFeedback.sdk.callbacklistener.OnQueryMessageListener;
import com.lenovo.RPSFeedback.sdk.callbacklistener.OnSendMessageListener;
import com.lenovo.RPSFeedback.sdk.callbacklistener.OnVoteListener;
import com.lenovo.RPSFeedback.sdk.config.local.LocalConfigManager;
import com.lenovo.RPSFeedback.sdk.model.local.FileAttachment;
import com.lenovo.RPSFeedback.sdk.model.local.Message;
import com.lenovo.RPSFeedback.sdk.model.local.QueryMessageResult;
import com.lenovo.RPSFeedback.sdk.model.local.UserInfo;
import com.lenovo.RPSFeedback.server.FeedbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The feedback SDK's public calls against the stand-in feedback server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RPSFeedbackTest {
    private FeedbackServer server;
    private Context context;
    /** Every listener call: "sent id", "send failed id code", "voted id", "vote failed id code", a result, or a code. */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

    /**
     * Success puts the whole QueryMessageResult into the queue and failure puts the bare error
     * code. query() casts whatever comes next, so a failed query there shows up as a
     * ClassCastException.
     */
    private final OnQueryMessageListener queryListener = new OnQueryMessageListener() {
        public void onSuccess(QueryMessageResult result) { results.add(result); }
        public void onFail(int errorCode) { results.add(errorCode); }
    };
    /**
     * The id and the code are folded into one string, so a single assertEquals checks both which
     * message it was and how it ended.
     */
    private final OnVoteListener voteListener = new OnVoteListener() {
        public void onSuccess(String id) { results.add("voted " + id); }
        public void onFail(String id, int errorCode) { results.add("vote failed " + id + " " + errorCode); }
    };

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so no topics carry over from earlier tests and counts
        // such as 2 topics hold.
        server = new FeedbackServer(0);
        // The SDK reads this property when it sends a request, not only at init:
        // serverErrorsReachListeners changes it in the middle of a test and the next query goes to
        // the new path.
        System.setProperty(LocalConfigManager.HOST_PROPERTY, server.getHost());
        context = RuntimeEnvironment.getApplication();
        RPSFeedback.initForFeedback(context);
        // sendMessage returns the message id at once, and this listener reports the outcome for
        // that same id later. That is why the tests compare "sent " plus the returned id.
        RPSFeedback.setOnSendMessageListener(context, new OnSendMessageListener() {
            public void onSuccess(String id) { results.add("sent " + id); }
            public void onFail(String id, int errorCode) { results.add("send failed " + id + " " + errorCode); }
        });
    }

    @After
    public void tearDown() {
        // The property is cleared last, so later test classes in the same JVM do not inherit this
        // server's host.
        RPSFeedback.finish();
        server.stop();
        System.clearProperty(LocalConfigManager.HOST_PROPERTY);
    }

    private Object next() throws InterruptedException {
        // Waits up to 10 seconds. A missing answer fails with "no answer" instead of handing null
        // to the assertion that follows.
        Object result = results.poll(10, TimeUnit.SECONDS);
        if (result == null) {
            fail("no answer");
        }
        return result;
    }

    /**
     * A non-null topicID wins over own. With a null topicID and own false, all topics are queried.
     * For example, query(topic, false) gives the replies and query(null, true) gives only the
     * current identity's topics.
     */
    private Message[] query(String topicID, boolean own) throws Exception {
        if (topicID != null) {
            RPSFeedback.queryTopicReply(context, topicID, null, queryListener);
        } else if (own) {
            RPSFeedback.queryMyTopic(context, null, queryListener);
        } else {
            RPSFeedback.queryAllTopic(context, null, queryListener);
        }
        return ((QueryMessageResult) next()).getMessages();
    }

    private File file(String name, byte[] data) throws Exception {
        // The file goes under the app's cache dir, so the attachment path points at a real file
        // that the SDK can check and upload.
        File f = new File(context.getCacheDir(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    public void sendsMessagesWithAndWithoutAttachmentsAndQueriesAllTopics() throws Exception {
        String first = RPSFeedback.sendMessage(context, "Title", "No sync", "bug");
        assertEquals("sent " + first, next());
        byte[] png = {1, 2, 3};
        String second = RPSFeedback.sendMessage(context, "Shot", "See picture", "ui", Collections.singletonList(
                new FileAttachment(file("shot.png", png).getPath(), FileAttachment.FileType.PIC)));
        assertEquals("sent " + second, next());

        // Topics come back newest first, so index 0 is the message with the picture, which was
        // sent second.
        Message[] topics = query(null, false);
        assertEquals(2, topics.length);
        assertEquals(second, topics[0].getMessageID());
        assertEquals("See picture", topics[0].getBody());
        assertEquals(Arrays.asList(FileAttachment.FileType.PIC), topics[0].getFile().getFileType());
        assertEquals(Arrays.asList("shot.png"), topics[0].getFile().getFileName());
        // The URL the server returned serves back the exact bytes that were uploaded.
        try (InputStream in = new URL(topics[0].getFile().getFileUrl().get(0)).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }
        assertEquals("Title", topics[1].getTitle());
        assertEquals("bug", topics[1].getLabel());
        // A message without attachments has a null URL list, not an empty one.
        assertNull(topics[1].getFile().getFileUrl());
    }

    @Test
    public void repliesToTopicAndQueriesItsReplies() throws Exception {
        String topic = RPSFeedback.sendMessage(context, "T", "Question", null);
        next();
        // The (String) null cast picks the overload that takes a string label over the one that
        // takes a list of files. The second argument is the topic being replied to.
        String reply = RPSFeedback.sendMessage(context, topic, null, "Answer", (String) null);
        assertEquals("sent " + reply, next());

        Message[] replies = query(topic, false);
        assertEquals(1, replies.length);
        assertEquals("Answer", replies[0].getBody());
        assertEquals(topic, replies[0].getReplyToID());
        // A reply is not counted as a topic, so the topic list still has one entry.
        assertEquals(1, query(null, false).length);
    }

    @Test
    public void attachesFilesToMessage() throws Exception {
        String topic = RPSFeedback.sendMessage(context, "T", "Crash", null);
        next();
        // Attaching files to an existing topic reports success under the topic's own id. The body
        // stays the same, and only a LOG file type is added.
        RPSFeedback.sendMessage(context, topic, Collections.singletonList(
                new FileAttachment(file("app.log", new byte[] {9}).getPath(), FileAttachment.FileType.LOG)));
        assertEquals("sent " + topic, next());

        Message message = query(null, false)[0];
        assertEquals("Crash", message.getBody());
        assertEquals(Arrays.asList(FileAttachment.FileType.LOG), message.getFile().getFileType());
    }

    @Test
    public void rejectsEmptyBodyAndMissingOrTooLargeFiles() throws Exception {
        File large = new File(context.getCacheDir(), "large.log");
        try (RandomAccessFile f = new RandomAccessFile(large, "rw")) {
            // 30 * 1024 * 1024 + 1 = 31457281 bytes, one byte over 30 MiB, which gives the size
            // case.
            f.setLength(30 * 1024 * 1024 + 1);
        }
        String[] expected = {RPSFeedbackException.InvalidParameters, RPSFeedbackException.FileNotFound,
                RPSFeedbackException.FileTooLarger};
        String[] paths = {null, "/no/such.log", large.getPath()};
        for (int i = 0; i < 3; i++) {
            try {
                // Rejection is synchronous and carries its reason in the message. Case 0 has an
                // empty body and a null path and gets InvalidParameters. Case 1 has a missing path
                // and gets FileNotFound. Case 2 has the oversized file and gets FileTooLarger.
                RPSFeedback.sendMessage(context, "T", i == 0 ? "" : "body", null, Collections.singletonList(
                        new FileAttachment(paths[i], FileAttachment.FileType.LOG)));
                fail();
            } catch (Exception e) {
                assertEquals(expected[i], e.getMessage());
            }
        }
        // Rejected calls reach no listener at all: the queue stays empty for 200 ms.
        assertNull(results.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void queriesMyTopicsByUserOrDevice() throws Exception {
        UserInfo user = new UserInfo();
        user.setLoginID("ann@example.com");
        user.setLoginIDType("EMAIL");
        RPSFeedback.setUserInfo(user);
        // The first message is sent under the email identity. After clearUserInfo the second is
        // tagged with the DEVICE_UUID login type.
        RPSFeedback.sendMessage(context, null, "from Ann", null);
        next();
        RPSFeedback.clearUserInfo();
        RPSFeedback.sendMessage(context, null, "from the device", null);
        next();

        // queryMyTopic returns only the messages of the identity that is set at query time, so
        // switching back to the user brings the other message back.
        Message[] mine = query(null, true);
        assertEquals(1, mine.length);
        assertEquals("from the device", mine[0].getBody());
        assertEquals("DEVICE_UUID", mine[0].getUserInfo().getLoginIDType());
        RPSFeedback.setUserInfo(user);
        assertEquals("from Ann", query(null, true)[0].getBody());
    }

    @Test
    public void votesOnMessage() throws Exception {
        String topic = RPSFeedback.sendMessage(context, "T", "Me too?", null);
        next();
        RPSFeedback.vote(context, topic, voteListener);
        assertEquals("voted " + topic, next());
        // One vote raises the topic's vote count from 0 to 1.
        assertEquals(1, query(null, false)[0].getVoteCount());
    }

    @Test
    public void serverErrorsReachListeners() throws Exception {
        // The unknown id "none" makes the server answer ERROR_CANT_FIND_MESSAGE_ID, and each kind
        // of listener receives it. A failed send still returned its id, which the failure names.
        RPSFeedback.vote(context, "none", voteListener);
        assertEquals("vote failed none " + ErrorCode.ERROR_CANT_FIND_MESSAGE_ID, next());
        String reply = RPSFeedback.sendMessage(context, "none", null, "Answer", (String) null);
        assertEquals("send failed " + reply + " " + ErrorCode.ERROR_CANT_FIND_MESSAGE_ID, next());
        RPSFeedback.queryTopicReply(context, "none", null, queryListener);
        assertEquals(ErrorCode.ERROR_CANT_FIND_MESSAGE_ID, next());
        // Pointing the host at a missing path makes queryAllTopic fail with the HTTP status 404 as
        // its error code.
        System.setProperty(LocalConfigManager.HOST_PROPERTY, server.getHost() + "/missing");
        RPSFeedback.queryAllTopic(context, null, queryListener);
        assertEquals(404, next());
    }
}
