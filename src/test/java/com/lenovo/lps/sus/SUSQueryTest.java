/*
 * Runs latest-version queries through the SDK against real HTTP servers on localhost. query starts
 * a server that gives one fixed answer, stores its domain as the SDK's server domain, and
 * registers a listener that captures the SUS_QUERY_RESP message and QueryResult. It then starts
 * the async query and waits for that result. The tests check the request path and parameters, how
 * success, latest-version, not-found and answers without a result key are mapped, and that a
 * change-domain answer is stored and the same request repeated at the new domain. Every server
 * started is stopped in tearDown.
 */
package com.lenovo.lps.sus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.lenovo.bracelet.net.ServerSession;
import com.lenovo.lps.sus.protocol.CommonUtils;
import com.lenovo.lps.sus.task.SusController;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A latest-version query through the SDK against update servers on this machine: the URL built
 * from the stored server domain, the HTTP fetch, and the answer parsed for the listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SUSQueryTest {
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    /**
     * Server handler threads add to this list while the test thread reads it, hence the
     * copy-on-write list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private Context context;
    /**
     * Filled only by the listener, so they hold the last query response.
     */
    private String message;
    private QueryResult result;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SusController.init(context);
    }

    @After
    public void tearDown() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    /** A server answering every request with answer; returns its domain. */
    private String serve(final String answer) throws IOException {
        // Port 0 lets the system pick a free port, and the real port is read back for the domain.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = answer.getBytes("UTF-8");
            // The length is sent up front, so the body must be exactly these bytes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        servers.add(server);
        // The domain is host and port only, for example localhost:41234; the SDK adds the path.
        return "localhost:" + server.getAddress().getPort();
    }

    private QueryResult query(String answer) throws Exception {
        CommonUtils.saveServerDN(serve(answer));
        // Cleared so the wait below cannot end on a previous query's result.
        result = null;
        SUS.setSUSListener((type, msg, obj, id) -> {
            if (type == EventType.SUS_QUERY_RESP) {
                message = msg;
                result = (QueryResult) obj;
            }
        });
        // FAIL means the query was never started, in which case the wait below would only time
        // out.
        assertNotEquals(SUSConstant.FAIL, SUS.AsyncQueryLatestVersionByPackageName(context, "com.example.app", 3, "all"));
        ServerSession.until(() -> result != null);
        return result;
    }

    @Test
    public void successAnswerBecomesUpdateResult() throws Exception {
        // Answers start with the SUS- prefix followed by JSON under SUSRESINFO.
        QueryResult update = query("SUS-{\"SUSRESINFO\":{\"RES\":\"SUCCESS\",\"VerCode\":\"12\",\"VerName\":\"1.2\","
                + "\"DownloadURL\":\"http%3A%2F%2Flocalhost%2Fapp.apk\",\"Size\":\"2048\",\"UpdateDesc\":\"fixes\","
                + "\"FileName\":\"app.apk\",\"ChannelKey\":\"all\",\"PackageID\":\"7\",\"CtrlKey\":\"2\",\"CustKey\":\"c\",\"IT\":\"\"}}");

        // The first request must ask GetVIByPN for the queried package, with the version code 3
        // passed to the query.
        assertTrue(requests.get(0), requests.get(0).startsWith("/adpserver/GetVIByPN?PackName=com.example.app&"));
        assertTrue(requests.get(0).contains("&AppVerCode=3&"));
        assertEquals(SUSConstant.QUERYRESULT_SUCCESS, update.resultType);
        assertEquals("12", update.newVerCode);
        // The download URL arrives percent-encoded and must come back decoded.
        assertEquals("http://localhost/app.apk", update.newFullPKGDownloadURL);
        // Size arrives as the string "2048" and must be parsed to a long.
        assertEquals(2048L, update.newFullPKGSize);
        assertEquals("app.apk", update.newFullPKGFileName);
        // CtrlKey 2 in the answer is expected to come out as a forced update.
        assertEquals("Yes", update.forceUpdate);
    }

    @Test
    public void latestVersionAndNotFoundAnswersAreReported() throws Exception {
        assertEquals(SUSConstant.QUERYRESULT_LATESTVERSION,
                query("SUS-{\"SUSRESINFO\":{\"RES\":\"LATESTVERSION\"}}").resultType);
        // Each result type also carries its own message text, which must match the one CommonUtils
        // builds.
        assertEquals(CommonUtils.latestVersionResponse(), message);

        assertEquals(SUSConstant.QUERYRESULT_NOTFOUND, query("SUS-{\"SUSRESINFO\":{\"RES\":\"NOTFOUND\"}}").resultType);
        assertEquals(CommonUtils.notFoundResponse(), message);
    }

    @Test
    public void changeServerDomainIsStoredAndAskedAgain() throws Exception {
        // The second server answers latest-version. Its domain is what the first server will
        // redirect to.
        String newDomain = serve("SUS-{\"SUSRESINFO\":{\"RES\":\"LATESTVERSION\"}}");

        QueryResult answer = query("SUS-{\"SUSRESINFO\":{\"RES\":\"CHANGESERVERDN\",\"NewDN\":\"" + newDomain + "\"}}");

        assertEquals(SUSConstant.QUERYRESULT_LATESTVERSION, answer.resultType);
        assertEquals(newDomain, CommonUtils.getServerDN());
        // Two requests, one per server, with the same path and query, which shows the SDK retried
        // the same query at the stored new domain.
        assertEquals(2, requests.size());
        assertEquals(requests.get(0), requests.get(1));
    }

    @Test
    public void answerWithoutResultKeyIsRefused() throws Exception {
        // An answer without RES, even with other fields present, is mapped to the exception
        // result.
        assertEquals(SUSConstant.QUERYRESULT_EXCEPTION, query("SUS-{\"SUSRESINFO\":{\"VerCode\":\"12\"}}").resultType);
        assertEquals(CommonUtils.getExceptionResponse(), message);
    }
}
