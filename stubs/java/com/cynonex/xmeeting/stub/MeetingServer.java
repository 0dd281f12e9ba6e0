package com.cynonex.xmeeting.stub;

import com.cynonex.xmeeting.connect.PhoneJNI;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the meeting server the app talks to over HTTP (its API host and its WebRTC host):
 * an HTTP server on 127.0.0.1 at a free port, answering from its own state and the request. It
 * keeps the meetings (which it also hands to the conference focus of the engine stand-in), the
 * guest VoIP accounts per e-mail, e-mail invitations, uploaded chat files and Q&A questions. The
 * app reaches it through its own "api_server" setting.
 */
public class MeetingServer {

    /** A meeting as the server knows it. */
    public static class Meeting {
        public final String number;
        public final String serialNum;
        public final String title;
        public final String password;
        public final String hostCode;
        public final boolean webinar;
        public final List<String> invitedEmails = new ArrayList<>();
        /** A webinar's panelists to call when it starts: number → name. */
        public final Map<String, String> panelists = new LinkedHashMap<>();
        /** Q&A question times (ms), newest last. */
        public final List<Long> questionTimes = new ArrayList<>();
        /** Who scheduled the meeting; empty when not known. */
        public String creator = "";
        /** The host's e-mail; empty when not known. */
        public String hostEmail = "";
        /** When the meeting was created (ms); it starts then. */
        public final long createdAt = System.currentTimeMillis();

        Meeting(String number, String serialNum, String title, String password, String hostCode, boolean webinar) {
            this.number = number;
            this.serialNum = serialNum;
            this.title = title;
            this.password = password;
            this.hostCode = hostCode;
            this.webinar = webinar;
        }
    }

    private static final String SIP_SERVER = "127.0.0.1:5060";

    private final Map<String, Meeting> meetings = new LinkedHashMap<>();
    /** e-mail → {voipNum, password, clientId} */
    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> cutFiles = new HashSet<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private String baseUrl;

    /** Starts serving; returns the base URL, e.g. http://127.0.0.1:41234. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** Creates a meeting; an empty password means none is needed. */
    public synchronized Meeting addMeeting(String number, String title, String password, String hostCode, boolean webinar) {
        Meeting meeting = new Meeting(number, "SN" + number, title, password, hostCode, webinar);
        meetings.put(number, meeting);
        PhoneJNI.addConference(number, title, password, hostCode, webinar);
        return meeting;
    }

    public synchronized Meeting getMeeting(String number) {
        return meetings.get(number);
    }

    /** A participant asks a question in the meeting's Q&A. */
    public synchronized void addQuestion(String meetingNumber) {
        meetings.get(meetingNumber).questionTimes.add(System.currentTimeMillis());
    }

    /** A chat file as an upload stores it (a far-end participant's too); returns its URL. */
    public synchronized String addFile(String name, byte[] content) {
        String path = "/files/" + (files.size() + 1) + "/" + name;
        files.put(path, content);
        return baseUrl + path;
    }

    /** A chat file whose download the connection drops halfway through; returns its URL. */
    public synchronized String addCutFile(String name, byte[] content) {
        String url = addFile(name, content);
        cutFiles.add(url.substring(baseUrl.length()));
        return url;
    }

    /** A stored chat file by its URL, or null. */
    public synchronized byte[] getFile(String url) {
        return files.get(url.substring(baseUrl.length()));
    }

    /** The paths asked so far, in order. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> uploads = new LinkedHashMap<>();
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, uploads);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        try {
            synchronized (this) {
                if (path.startsWith("/files/")) {
                    byte[] file = files.get(path);
                    if (cutFiles.contains(path)) {
                        // the whole length is announced; closing after half of it drops the connection
                        exchange.sendResponseHeaders(200, file.length);
                        exchange.getResponseBody().write(file, 0, file.length / 2);
                        exchange.getResponseBody().flush();
                        exchange.close();
                        return;
                    }
                    send(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
                    return;
                }
                if (path.equals("/api/mqa/access") || path.equals("/whiteboard")) {
                    send(exchange, 200, "text/html", page(path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JSONObject reply = answer(path, params, uploads);
                send(exchange, reply == null ? 404 : 200, "application/json",
                        (reply == null ? "{}" : reply.toString()).getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, Map<String, String> params, Map<String, byte[]> uploads) throws JSONException {
        switch (path) {
            case "/pro/server/location":
                return ok(new JSONObject().put("kserver", SIP_SERVER).put("web", baseUrl).put("webrtc", baseUrl)
                        .put("supportWap", "1").put("supportShareScreen", "1").put("supportWhiteBoard", "1")
                        .put("APPAPIVersion", "2.0"));
            case "/pro/getApiVersion":
                return new JSONObject().put("api_version", "2.0");
            case "/xmeeting/user/voip_tourist":
                return voipTourist(params);
            case "/xmeeting/meeting/join_meeting_info": {
                Meeting meeting = meetings.get(params.get("meetingNum"));
                return meeting == null ? error(20012) : ok(meetingInfo(meeting));
            }
            case "/pro/meeting/host_code": {
                Meeting meeting = bySerial(params.get("meetingSerialNum"));
                String hostCode = new String(Base64.getDecoder().decode(params.containsKey("hostCode") ? params.get("hostCode") : ""),
                        StandardCharsets.UTF_8);
                if (meeting == null || !meeting.hostCode.equals(hostCode)) {
                    return error(20013);
                }
                return ok(new JSONObject().put("sn",
                        Base64.getEncoder().encodeToString(meeting.password.getBytes(StandardCharsets.UTF_8))));
            }
            case "/xmeeting/meeting/invitee_by_emails": {
                Meeting meeting = bySerial(params.get("serialNum"));
                String attendees = params.get("attendees");
                if (meeting == null || attendees == null || !attendees.matches("[^@,\\s]+@[^@,\\s]+(,[^@,\\s]+@[^@,\\s]+)*")) {
                    return error(10001);
                }
                Collections.addAll(meeting.invitedEmails, attendees.split(","));
                return ok(new JSONObject());
            }
            case "/pro/file/uploadFile":
                return upload(params, uploads);
            case "/api/mqa/isupdate": {
                Meeting meeting = bySerial(params.get("confSerNum"));
                if (meeting == null) {
                    return error(20012);
                }
                long since = parseLong(params.get("maxQTime"));
                long newest = meeting.questionTimes.isEmpty() ? since : Math.max(since, meeting.questionTimes.get(meeting.questionTimes.size() - 1));
                return ok(new JSONObject().put("isUpdate", newest > since ? 1 : 0).put("maxQTime", String.valueOf(newest)));
            }
            default:
                return null;
        }
    }

    private JSONObject voipTourist(Map<String, String> params) throws JSONException {
        String email = params.get("email");
        if (email == null || !email.contains("@")) {
            return error(10001);
        }
        String[] account = accounts.get(email);
        if (account == null) {
            int n = accounts.size() + 1;
            account = new String[]{String.valueOf(7000 + n), "pw" + Integer.toHexString(email.hashCode()), "client" + n};
            accounts.put(email, account);
        }
        return ok(new JSONObject().put("sipDomain", SIP_SERVER).put("voipNum", account[0])
                .put("password", account[1]).put("clientId", account[2]));
    }

    private JSONObject meetingInfo(Meeting meeting) throws JSONException {
        return new JSONObject().put("meetingNum", meeting.number).put("serialNum", meeting.serialNum)
                .put("theme", meeting.title).put("status", "1").put("type", meeting.webinar ? "1" : "0")
                .put("needPassword", meeting.password.isEmpty() ? "0" : "1")
                .put("url", baseUrl + "/join/" + meeting.number).put("pstnUrl", baseUrl + "/pstn/" + meeting.number)
                .put("master", meeting.creator).put("hostEmail", meeting.hostEmail)
                .put("showMeetingTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(meeting.createdAt)))
                .put("agenda", "").put("isOpenQA", "1").put("proPanelists", panelists(meeting));
    }

    private static String panelists(Meeting meeting) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> panelist : meeting.panelists.entrySet()) {
            list.put(new JSONObject().put("IPVTID", panelist.getKey()).put("showContent", panelist.getValue()));
        }
        return list.toString();
    }

    private JSONObject upload(Map<String, String> params, Map<String, byte[]> uploads) throws JSONException {
        // an empty file is refused
        if (bySerial(params.get("confSernum")) == null || uploads.isEmpty()
                || uploads.values().stream().anyMatch(content -> content.length == 0)) {
            return error(10001);
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, byte[]> upload : uploads.entrySet()) {
            list.put(new JSONObject().put("fileName", upload.getKey())
                    .put("fileSize", (upload.getValue().length + 1023) / 1024).put("fileUrl", addFile(upload.getKey(), upload.getValue())));
        }
        return ok(list);
    }

    private String page(String path) {
        if (path.equals("/whiteboard")) {
            return "<html><body><p>Whiteboard</p><script>"
                    + "if (window.fileUploaded) fileUploaded.postMessage('{\"ready\":true}');"
                    + "</script></body></html>";
        }
        return "<html><body><p>Q&amp;A</p><script>var UiQueAn = {showQaBox: function () {},"
                + " hideQaBox: function () { return '0'; }, clearQaBox: function () {}, polling: function () {}};"
                + "</script></body></html>";
    }

    private Meeting bySerial(String serialNum) {
        for (Meeting meeting : meetings.values()) {
            if (meeting.serialNum.equals(serialNum)) {
                return meeting;
            }
        }
        return null;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("retCode", 0).put("data", data);
    }

    private static JSONObject error(int code) throws JSONException {
        return new JSONObject().put("retCode", code);
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** Splits a multipart/form-data body: plain fields into params, files (by file name) into uploads. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> uploads) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                uploads.put(fileName, content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name != null) {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + key + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + key.length() + 3;
        return new String(headers.substring(start, headers.indexOf('"', start)).getBytes(StandardCharsets.ISO_8859_1),
                StandardCharsets.UTF_8);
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

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") || type.endsWith("json") ? "; charset=utf-8" : ""));
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
