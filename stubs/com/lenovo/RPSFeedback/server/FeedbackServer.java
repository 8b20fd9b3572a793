/*
 * Stand-in for the feedback server of the feedback SDK (com.lenovo.RPSFeedback), which can't be had.
 * A local HTTP server on the JDK's com.sun.net.httpserver under /feedback, answering the calls of
 * CommitMessageTask (POST send?mode=NEW|REPLY|ATTACH), QueryMessageTask (POST query?mode=QUERY),
 * and VoteTask (POST vote?messageID=) as they make them:
 * multipart parts Header, HardEnvironment, SoftEnvironment, UploadParam or QueryParam, then the
 * files and the body (part MSG) in the order of the upload's dataType list. It keeps the messages,
 * replies, files and votes it is sent, answers queries from them, and serves the files at
 * file?id=. Point the SDK at it with the system property rpsfeedback.host (see getHost()).
 */
package com.lenovo.RPSFeedback.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lenovo.RPSFeedback.sdk.api.ErrorCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackServer {

    /** A part of a multipart body. */
    static class Part {
        String name;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** A request the server can't answer: its error code goes back in the JSON answer. */
    static class RequestException extends Exception {
        final int errorCode;

        RequestException(int errorCode) {
            this.errorCode = errorCode;
        }
    }

    private final HttpServer server;
    /** Messages as answered to queries, in the order received. */
    private final List<JsonObject> messages = new ArrayList<JsonObject>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    /**
     * Starts serving on 127.0.0.1 at port, or at a free port for 0.
     */
    public FeedbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/feedback/", this::handle);
        server.start();
    }

    /** The value of rpsfeedback.host that points the SDK at this server. */
    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/feedback";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/feedback/".length());
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        if (path.equals("file")) {
            byte[] data = files.get(query.get("id"));
            reply(ex, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
            return;
        }
        JsonObject answer = new JsonObject();
        try {
            if (path.equals("vote")) {
                JsonObject message = find(query.get("messageID"));
                message.addProperty("voteCount", message.get("voteCount").getAsInt() + 1);
            } else {
                Map<String, Part> parts = new HashMap<String, Part>();
                List<Part> list = parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                for (Part part : list) {
                    parts.put(part.name, part);
                }
                if (path.equals("send")) {
                    send(query.get("mode"), parts, list, "http://" + ex.getRequestHeaders().getFirst("Host"));
                } else if (path.equals("query")) {
                    answer.add("queryMessageResult", query(parts));
                } else {
                    reply(ex, 404, "text/plain", new byte[0]);
                    return;
                }
            }
            answer.addProperty("success", true);
        } catch (RequestException e) {
            answer.addProperty("success", false);
            answer.addProperty("errorCode", e.errorCode);
        }
        reply(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Keeps a new topic or reply, or adds files to a kept message. The parts after UploadParam are
     * the message's files and body, in the order of msgInfo.dataType.
     */
    private void send(String mode, Map<String, Part> parts, List<Part> list, String base) throws RequestException {
        JsonObject upload = json(parts.get("UploadParam"));
        JsonObject info = upload.getAsJsonObject("msgInfo");
        String[] dataTypes = info.get("dataType").getAsString().split(",");
        String[] fileNames = info.get("localFileName").getAsString().split(",");
        JsonObject message;
        if ("ATTACH".equals(mode)) {
            message = find(info.get("messageID").getAsString());
        } else {
            message = new JsonObject();
            message.addProperty("messageID", info.get("messageID").getAsString());
            if ("REPLY".equals(mode)) {
                JsonObject to = find(info.get("replyToID").getAsString());
                message.add("topicID", to.get("topicID"));
                message.add("replyToID", info.get("replyToID"));
            } else {
                message.add("topicID", info.get("messageID"));
            }
            message.add("title", info.get("title"));
            message.add("label", info.get("label"));
            message.addProperty("createTime", System.currentTimeMillis());
            message.addProperty("voteCount", 0);
            message.add("userInfo", upload.get("userInfo"));
            JsonObject file = new JsonObject();
            file.add("fileType", new JsonArray());
            file.add("fileName", new JsonArray());
            file.add("fileUrl", new JsonArray());
            message.add("file", file);
            JsonObject extra = new JsonObject();
            extra.add("hardEnvironment", json(parts.get("HardEnvironment")));
            extra.add("softEnvironment", json(parts.get("SoftEnvironment")));
            message.addProperty("extra", extra.toString());
        }
        int first = list.indexOf(parts.get("UploadParam")) + 1;
        JsonObject file = message.getAsJsonObject("file");
        for (int i = 0; i < dataTypes.length; i++) {
            Part part = list.get(first + i);
            if (dataTypes[i].equals("MSG")) {
                message.addProperty("body", part.text());
            } else {
                String id = message.get("messageID").getAsString() + "-" + file.getAsJsonArray("fileUrl").size();
                files.put(id, part.data);
                file.getAsJsonArray("fileType").add(dataTypes[i]);
                file.getAsJsonArray("fileName").add(fileNames[i]);
                file.getAsJsonArray("fileUrl").add(base + "/feedback/file?id=" + id);
            }
        }
        if (!"ATTACH".equals(mode)) {
            messages.add(message);
        }
    }

    /**
     * The page of topics (everyone's, or the asking user's own) or of a topic's replies that the
     * fetch filter asks for, newest first.
     */
    private JsonObject query(Map<String, Part> parts) throws RequestException {
        JsonObject param = json(parts.get("QueryParam"));
        JsonObject filter = param.getAsJsonObject("fetchFilter");
        boolean reply = filter.get("fetchType").getAsString().equals("REPLY");
        String topicID = reply ? find(filter.get("fetchID").getAsString()).get("topicID").getAsString() : null;
        JsonElement user = filter.get("user").getAsString().equals("OWN") ? param.get("userInfo") : null;
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject m = messages.get(i);
            boolean isTopic = m.get("messageID").equals(m.get("topicID"));
            if ((reply ? !isTopic && m.get("topicID").getAsString().equals(topicID) : isTopic)
                    && (user == null || user.equals(m.get("userInfo")))) {
                found.add(m);
            }
        }
        int from = 0;
        String fromID = string(filter, "fromMessageID");
        for (int i = 0; fromID != null && i < found.size(); i++) {
            if (fromID.equals(string(found.get(i), "messageID"))) {
                from = i + 1;
            }
        }
        int to = Math.min(found.size(), from + filter.get("limit").getAsInt());
        JsonArray page = new JsonArray();
        for (JsonObject m : found.subList(from, to)) {
            page.add(m);
        }
        JsonObject result = new JsonObject();
        result.add("messages", page);
        result.addProperty("leftCount", found.size() - to);
        result.addProperty("totalCount", found.size());
        return result;
    }

    private JsonObject find(String messageID) throws RequestException {
        for (JsonObject m : messages) {
            if (m.get("messageID").getAsString().equals(messageID)) {
                return m;
            }
        }
        throw new RequestException(ErrorCode.ERROR_CANT_FIND_MESSAGE_ID);
    }

    private static JsonObject json(Part part) {
        return JsonParser.parseString(part.text()).getAsJsonObject();
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static List<Part> parseMultipart(String contentType, byte[] body) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        m.find();
        byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        List<Part> parts = new ArrayList<Part>();
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int end = indexOf(data, delimiter, headersStart);
            if (end < 0) {
                break;
            }
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(data, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Part part = new Part();
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            part.name = name.find() ? name.group(1) : null;
            part.data = Arrays.copyOfRange(data, headersEnd + 4, end);
            parts.add(part);
            start = end;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] sought, int from) {
        for (int i = from; i <= data.length - sought.length; i++) {
            int j = 0;
            while (j < sought.length && data[i + j] == sought[j]) {
                j++;
            }
            if (j == sought.length) {
                return i;
            }
        }
        return -1;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }
}
