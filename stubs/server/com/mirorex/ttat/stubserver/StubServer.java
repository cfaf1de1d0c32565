package com.mirorex.ttat.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's server, which can't be had here: the nine mobile1.0/web/*.php endpoints
 * the app posts to, working on in-memory state seeded from stubs/server/seed.json, and the files
 * under stubs/server/files that its URLs name. One-time codes are printed to standard output,
 * where mail or SMS would carry them. It listens on this machine only; start() also points the
 * app's "ttat.server" setting at it.
 */
public class StubServer {

    private static final Path HOME = Paths.get("stubs", "server");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static StubServer instance;

    private HttpServer server;
    private int port;
    private String url;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> companies = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final List<JSONObject> videos = new ArrayList<>();
    private final List<JSONObject> questions = new ArrayList<>();
    private final List<JSONObject> pdfs = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> gcmTokens = new HashMap<>();
    private final Set<String> seen = new HashSet<>();
    private String lastCode;
    private int nextUserId;

    private void listen() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = server.getAddress().getPort();
        url = "http://127.0.0.1:" + port;
        server.createContext("/mobile1.0/web/", this::handleApi);
        server.createContext("/files/", this::handleFile);
        server.start();
    }

    /**
     * Starts the server once per class loader (again on its port after stop()), points the app at
     * it and seeds its state afresh.
     */
    public static synchronized StubServer start() throws IOException {
        if (instance == null) {
            instance = new StubServer();
        }
        if (instance.server == null) {
            instance.listen();
        }
        System.setProperty("ttat.server", instance.url);
        instance.reset();
        return instance;
    }

    /** Stops listening, so the app finds its server unreachable until the next start(). */
    public static synchronized void stop() {
        if (instance != null && instance.server != null) {
            instance.server.stop(0);
            instance.server = null;
        }
    }

    public String url() {
        return url;
    }

    public synchronized String lastCode() {
        return lastCode;
    }

    public synchronized String gcmToken(String userId) {
        return gcmTokens.get(userId);
    }

    public synchronized boolean hasSession(String userId) {
        return sessions.containsKey(userId);
    }

    private synchronized void reset() throws IOException {
        companies.clear();
        users.clear();
        videos.clear();
        questions.clear();
        pdfs.clear();
        codes.clear();
        sessions.clear();
        gcmTokens.clear();
        seen.clear();
        lastCode = null;
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(HOME.resolve("seed.json")), StandardCharsets.UTF_8));
            for (JSONObject company : list(seed, "companies")) {
                companies.put(company.getString("companyId"), company);
            }
            for (JSONObject user : list(seed, "users")) {
                users.put(user.getString("userId"), user);
            }
            videos.addAll(list(seed, "videos"));
            questions.addAll(list(seed, "questions"));
            pdfs.addAll(list(seed, "pdfs"));
        } catch (JSONException e) {
            throw new IOException("seed.json is not valid", e);
        }
        nextUserId = users.size() + 1;
    }

    private static List<JSONObject> list(JSONObject seed, String name) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = seed.getJSONArray(name);
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring("/mobile1.0/web/".length());
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String answer;
        try {
            JSONObject result = answer(endpoint, params);
            answer = result == null ? null : result.toString();
        } catch (JSONException e) {
            answer = error("Server error: " + e.getMessage()).toString();
        }
        if (answer == null) {
            send(exchange, 404, "text/plain", "No such service".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        Path file = HOME.resolve("files").resolve(name).normalize();
        if (name.contains("..") || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String endpoint, Map<String, String> p) throws JSONException {
        switch (endpoint) {
            case "signUp.php":
                return signUp(p);
            case "login.php":
                return login(p);
            case "verifyOtp.php":
                return verifyOtp(p);
        }
        String userId = p.get("userId");
        JSONObject user = users.get(userId);
        String token = p.get("sessionToken");
        if (user == null || token == null || !token.equals(sessions.get(userId))) {
            return error("Your session has expired, please log in again");
        }
        String companyId = user.getString("companyId");
        switch (endpoint) {
            case "getVideos.php":
                JSONArray videoList = new JSONArray();
                for (JSONObject video : videosOf(companyId)) {
                    videoList.put(new JSONObject()
                            .put("videoId", video.getString("videoId"))
                            .put("title", video.getString("title"))
                            .put("subTitle", video.getString("subTitle"))
                            .put("thumbnailUrl", url + video.getString("thumbnailUrl"))
                            .put("videoUrl", url + video.getString("videoUrl"))
                            .put("videoStatus", seen.contains(userId + "/" + video.getString("videoId")) ? "Seen" : "Un-Seen"));
                }
                return success(videoList);
            case "getQuestions.php":
            case "submitAnswer.php":
                String videoId = p.get("videoId");
                if (!hasVideo(companyId, videoId)) {
                    return error("This video is not available");
                }
                return endpoint.equals("getQuestions.php") ? questionsOf(videoId) : submit(userId, videoId, p);
            case "getPdf.php":
                JSONArray pdfList = new JSONArray();
                for (JSONObject pdf : pdfs) {
                    if (pdf.getString("companyId").equals(companyId)) {
                        pdfList.put(new JSONObject()
                                .put("pdfId", pdf.getString("pdfId"))
                                .put("pdfName", pdf.getString("pdfName"))
                                .put("pdfUrl", url + pdf.getString("pdfUrl")));
                    }
                }
                return success(pdfList);
            case "registerGcm.php":
                if (isBlank(p.get("gcmToken"))) {
                    return error("A device token is needed");
                }
                gcmTokens.put(userId, p.get("gcmToken"));
                return success(new JSONArray());
            case "logout.php":
                sessions.remove(userId);
                // A logged-out device gets no more messages for this user.
                if (p.get("gcmToken") != null && p.get("gcmToken").equals(gcmTokens.get(userId))) {
                    gcmTokens.remove(userId);
                }
                return success(new JSONArray());
            default:
                return null;
        }
    }

    private JSONObject signUp(Map<String, String> p) throws JSONException {
        String email = p.get("email");
        String phone = p.get("phoneNumber");
        if (isBlank(p.get("firstName")) || isBlank(p.get("lastName")) || isBlank(email) || isBlank(phone)) {
            return error("First name, last name, email and phone number are needed");
        }
        if (!companies.containsKey(p.get("companyId"))) {
            return error("Unknown company");
        }
        if (findUser(email) != null || findUser(phone) != null) {
            return error("An account with this email or phone number already exists");
        }
        JSONObject user = new JSONObject()
                .put("userId", String.valueOf(nextUserId++))
                .put("companyId", p.get("companyId"))
                .put("firstName", p.get("firstName"))
                .put("lastName", p.get("lastName"))
                .put("email", email)
                .put("phone", phone);
        users.put(user.getString("userId"), user);
        return sendCode(user, email);
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        String login = p.get("email");
        JSONObject user = findUser(login);
        if (user == null) {
            return error("No account found for " + login);
        }
        return sendCode(user, login);
    }

    /**
     * Issues a new code for the user and answers with the login used: a phone login carries the
     * phone, an email login an empty phone, so that verifyOtp is sent the same one.
     */
    private JSONObject sendCode(JSONObject user, String login) throws JSONException {
        String userId = user.getString("userId");
        // A code sent again is always a new one.
        do {
            lastCode = String.format("%06d", random.nextInt(1000000));
        } while (lastCode.equals(codes.get(userId)));
        codes.put(userId, lastCode);
        System.out.println("Stub server: one-time code for " + login + " is " + lastCode);
        boolean byPhone = login.equals(user.getString("phone"));
        return success(new JSONArray().put(new JSONObject()
                .put("userId", userId)
                .put("email", user.getString("email"))
                .put("phone", byPhone ? login : "")));
    }

    private JSONObject verifyOtp(Map<String, String> p) throws JSONException {
        String userId = p.get("userId");
        JSONObject user = users.get(userId);
        String login = p.containsKey("phone") ? p.get("phone") : p.get("email");
        if (user == null || findUser(login) != user) {
            return error("No account found for " + login);
        }
        String code = codes.get(userId);
        if (code == null || !code.equals(p.get("otp"))) {
            return error("The code you entered is not valid");
        }
        codes.remove(userId);
        String token = UUID.randomUUID().toString();
        sessions.put(userId, token);
        JSONObject company = companies.get(user.getString("companyId"));
        LocalDateTime now = LocalDateTime.now();
        return success(new JSONArray().put(new JSONObject()
                .put("companyId", company.getString("companyId"))
                .put("companyName", company.getString("companyName"))
                .put("companyDescription", company.getString("companyDescription"))
                .put("iconUrl", url + company.getString("iconUrl"))
                .put("logoUrl", url + company.getString("logoUrl"))
                .put("headerColor", company.getString("headerColor"))
                .put("firstName", user.getString("firstName"))
                .put("lastName", user.getString("lastName"))
                .put("sessionToken", token)
                .put("createdAt", TIME.format(now))
                .put("expireAt", TIME.format(now.plusDays(30)))));
    }

    private JSONObject questionsOf(String videoId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject question : questions) {
            if (question.getString("videoId").equals(videoId)) {
                list.put(question);
            }
        }
        return success(list);
    }

    /**
     * Every question of the video needs an answer, "1" for yes or "2" for no; the video is then
     * seen by this user.
     */
    private JSONObject submit(String userId, String videoId, Map<String, String> p) throws JSONException {
        Map<String, String> given = new HashMap<>();
        for (int i = 0; p.containsKey("questionId[" + i + "]"); i++) {
            given.put(p.get("questionId[" + i + "]"), p.get("answer[" + i + "]"));
        }
        for (JSONObject question : questions) {
            String answer = given.get(question.getString("questionId"));
            if (question.getString("videoId").equals(videoId) && !"1".equals(answer) && !"2".equals(answer)) {
                return error("Please answer every question");
            }
        }
        seen.add(userId + "/" + videoId);
        return success(new JSONArray());
    }

    private List<JSONObject> videosOf(String companyId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject video : videos) {
            if (video.getString("companyId").equals(companyId)) {
                list.add(video);
            }
        }
        return list;
    }

    private boolean hasVideo(String companyId, String videoId) throws JSONException {
        for (JSONObject video : videosOf(companyId)) {
            if (video.getString("videoId").equals(videoId)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject findUser(String login) throws JSONException {
        for (JSONObject user : users.values()) {
            if (user.getString("email").equalsIgnoreCase(login) || user.getString("phone").equals(login)) {
                return user;
            }
        }
        return null;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static JSONObject success(JSONArray response) throws JSONException {
        return new JSONObject().put("status", "Success").put("response", response);
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("status", "Error").put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
