/*
 * Stand-in for the app's backend server, which cannot be had: a small working replacement on the
 * JDK's com.sun.net.httpserver, on 127.0.0.1, for the endpoints that netwrok/api/ServerApi calls.
 * It keeps everything in memory for one run: accounts (the password travels as ServerApi sends it,
 * AES/CBC under the 16-digit appKey, then XOR with that key; it is decoded and compared with the
 * stored MD5), tokens, profiles and head pictures, the uploaded label, locus, heart-rate and sport
 * data, the daily records, statistics, rankings and career computed from them, friend requests and
 * messages, feedback and error logs. Files (EPO data, watch faces, fonts and other resources) are
 * served from the folder the run gives it: epo/*, watchfaces/<watchClass>/*.bin (with an optional
 * .png beside each) and resources/<id>/<version>.<ext>. A reset-password request is recorded; no
 * mail is sent. Replies carry the app's result codes: "1000" success, "0001" missing parameter,
 * "0002" invalid parameter, "0004" invalid token.
 */
package com.yf.host.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    static final String OK = "1000", MISSING = "0001", INVALID = "0002", BAD_TOKEN = "0004";
    private static final String DAY = "yyyy-MM-dd", TIME = "yyyy-MM-dd HH:mm:ss";

    private final File filesDir;
    private HttpServer http;
    private String baseUrl;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Integer> faceDownloads = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private int nextId = 10001;

    /** One account with its profile and its stored data. */
    private static class User {
        String userId, email, pwdMd5, openId, nickname, sex, birthday, headPicUrl, registerDate;
        String timeZone, productType, resetRequested;
        double stature, weight;
        int targetSteps;
        boolean closeRank;
        final Set<String> friends = new HashSet<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
        final TreeMap<String, Day> days = new TreeMap<>();
        final Map<Integer, byte[]> sportData = new HashMap<>();
        final List<byte[]> locus = new ArrayList<>();
        final Map<String, String> settings = new HashMap<>();
    }

    /** One day's record, built from the uploaded activity records. */
    private static class Day {
        String date;
        int step, distance, calorie;
        final List<Map<String, Object>> labels = new ArrayList<>();
    }

    /** One request: its path, query, headers, and the JSON or multipart fields and files. */
    private static class Req {
        String path, query;
        Map<String, List<String>> headers;
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();

        String param(String name) {
            return params.get(name);
        }

        String token() {
            List<String> h = headers.get("Accesstoken");
            return h != null && !h.isEmpty() ? h.get(0) : params.get("accessToken");
        }
    }

    private static BackendServer shared;

    public BackendServer(File filesDir) {
        this.filesDir = filesDir;
    }

    /**
     * The run's server, started on first use with the files of -Dserver.files (else of a new
     * empty folder), and the app pointed at it: ServerApi reads the system property app.server
     * when it is created, so this comes before the app's first server call.
     */
    public static synchronized BackendServer shared() throws IOException {
        if (shared == null) {
            String dir = System.getProperty("server.files");
            shared = new BackendServer(dir != null ? new File(dir) : Files.createTempDirectory("server-files").toFile());
            shared.start();
        }
        System.setProperty("app.server", shared.getBaseUrl());
        return shared;
    }

    public File getFilesDir() {
        return filesDir;
    }

    /** Starts on a free port of 127.0.0.1 and gives the base URL, e.g. http://127.0.0.1:40123. */
    public synchronized String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, task -> {
            Thread t = new Thread(task, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        return baseUrl;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = read(ex);
            if (r.path.startsWith("/files/") || r.path.startsWith("/uploads/")) {
                byte[] bytes = r.path.startsWith("/uploads/") ? uploads.get(r.path) : served(r.path);
                send(ex, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes,
                        "application/octet-stream");
                return;
            }
            Object reply;
            synchronized (this) {
                reply = route(r);
            }
            byte[] body = reply == null ? new byte[0] : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            send(ex, reply == null ? 404 : 200, body, "application/json; charset=UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, GSON.toJson(result("0000", null)).getBytes(StandardCharsets.UTF_8),
                    "application/json; charset=UTF-8");
        }
    }

    private Object route(Req r) throws Exception {
        String p = r.path;
        if (p.startsWith("/band/sso/") || p.equals("/band/open/login.do")) {
            return accounts(r);
        }
        if (p.startsWith("/epoAction") || p.startsWith("/bandbiz/watchface/") || p.startsWith("/bandbiz/font/")) {
            return files(r);
        }
        User u = users.get(tokens.get(r.token()));
        if (p.equals("/bandbiz/error/log/save.do") || p.equals("/bandbiz/feedback/add.do")) {
            return feedback(r);
        }
        if (u == null) {
            return result(BAD_TOKEN, null);
        }
        if (p.startsWith("/bandbiz/label/") || p.startsWith("/bandbiz/run/")) {
            return data(r, u);
        }
        if (p.startsWith("/bandbiz/friend/") || p.startsWith("/bandbiz/msg/")) {
            return friends(r, u);
        }
        if (p.startsWith("/bandbiz/ranking/") || p.startsWith("/bandbiz/user/product/")) {
            return ranking(r, u);
        }
        if (p.startsWith("/bandbiz/feedback/")) {
            return feedback(r);
        }
        if (p.equals("/bandbiz/timezone/addnew.do") || p.equals("/bandbiz/device/connect/save.do")
                || p.equals("/band/login/action/save.do")) {
            // Settings and reports: kept with the account.
            if (r.param("timeZone") != null) {
                u.timeZone = r.param("timeZone");
            }
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                u.settings.put(p + ":" + e.getKey(), e.getValue());
            }
            return result(OK, null);
        }
        return null;
    }

    // ---- accounts: register, login (e-mail or open id), token check, logout, profile, password

    private Object accounts(Req r) throws Exception {
        String token = r.token();
        User u = users.get(tokens.get(token));
        switch (r.path) {
            case "/band/sso/register.do": {
                String email = r.param("email"), pwd = decrypt(r.param("pwd"), r.param("appKey"));
                if (empty(email) || r.param("pwd") == null) {
                    return result(MISSING, null);
                }
                if (pwd == null || findByEmail(email) != null) {
                    return result(INVALID, null);
                }
                u = newUser();
                u.email = email;
                u.pwdMd5 = pwd;
                u.timeZone = r.param("registertimezone");
                return login(u);
            }
            case "/band/sso/login.do": {
                if (empty(r.param("email")) || r.param("pwd") == null) {
                    return result(MISSING, null);
                }
                u = findByEmail(r.param("email"));
                String pwd = decrypt(r.param("pwd"), r.param("appKey"));
                return u == null || pwd == null || !pwd.equalsIgnoreCase(u.pwdMd5)
                        ? result(INVALID, null) : login(u);
            }
            case "/band/open/login.do": {
                String openId = decrypt(r.param("openId"), r.param("appKey"));
                if (openId == null || empty(r.param("openType"))) {
                    return result(INVALID, null);
                }
                openId = r.param("openType") + ":" + openId;
                for (User each : users.values()) {
                    if (openId.equals(each.openId)) {
                        return login(each);
                    }
                }
                u = newUser();
                u.openId = openId;
                u.timeZone = r.param("userTimeZone");
                return login(u);
            }
            case "/band/sso/resetpwd/sendemail.do": {
                User owner = findByEmail(r.param("account"));
                if (owner == null) {
                    return result(INVALID, null);
                }
                owner.resetRequested = format(TIME, new Date());
                return result(OK, null);
            }
            case "/band/sso/user/bytoken/find.do":
                return u == null ? result(BAD_TOKEN, null) : result(OK, userJson(u, token));
            case "/band/sso/logout.do":
                tokens.remove(token);
                return result(OK, null);
            case "/band/sso/user/bytoken/save.do": {
                if (u == null) {
                    return result(BAD_TOKEN, null);
                }
                if (r.files.containsKey("headPic")) {
                    u.headPicUrl = "/uploads/head_" + u.userId + "_" + System.nanoTime() + ".png";
                    uploads.put(u.headPicUrl, r.files.get("headPic"));
                } else if (r.param("headPic") != null) {
                    u.headPicUrl = r.param("headPic");
                }
                if (r.param("sex") != null) u.sex = r.param("sex");
                if (r.param("nickname") != null) u.nickname = r.param("nickname");
                if (r.param("stature") != null) u.stature = Double.parseDouble(r.param("stature"));
                if (r.param("weight") != null) u.weight = Double.parseDouble(r.param("weight"));
                if (r.param("birthday") != null) u.birthday = r.param("birthday");
                if (r.param("targetSteps") != null) u.targetSteps = Integer.parseInt(r.param("targetSteps"));
                return result(OK, userJson(u, token));
            }
            default:
                return null;
        }
    }

    private User newUser() {
        User u = new User();
        u.userId = String.valueOf(nextId++);
        u.registerDate = format(TIME, new Date());
        users.put(u.userId, u);
        return u;
    }

    private User findByEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private Map<String, Object> login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.userId);
        return result(OK, userJson(u, token));
    }

    private Map<String, Object> userJson(User u, String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.userId);
        m.put("accessToken", token);
        m.put("email", u.email);
        m.put("nickname", u.nickname);
        m.put("sex", u.sex);
        m.put("birthday", u.birthday);
        m.put("stature", u.stature);
        m.put("weight", u.weight);
        m.put("targetSteps", u.targetSteps);
        m.put("registerDate", u.registerDate);
        m.put("timeZone", u.timeZone);
        m.put("headPicFullUrl", fullUrl(u.headPicUrl));
        return m;
    }

    /**
     * Undoes ServerApi's sealing: XOR with the key's bytes, then Base64 and AES/CBC/PKCS5 with the
     * 16-digit key and the app's IV. Null when it does not decode.
     */
    static String decrypt(String sealed, String key) {
        if (sealed == null || key == null || key.length() != 16) {
            return null;
        }
        try {
            byte[] b = sealed.getBytes(StandardCharsets.UTF_8);
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < b.length; i++) {
                b[i] ^= k[i % k.length];
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"),
                    new IvParameterSpec("IV_PLACEHOLDER16".getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(b)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- uploaded data: labels (activity records), locus, heart rates, sport data; served back

    private Object data(Req r, User u) throws Exception {
        switch (r.path) {
            case "/bandbiz/label/save.do": {
                byte[] file = r.files.get("sourceFile");
                if (file == null) {
                    return result(MISSING, null);
                }
                Map<String, Object> labels = new LinkedHashMap<>();
                labels.put("labels", daysJson(u, addActivities(u, file)));
                return result(OK, labels);
            }
            case "/bandbiz/label/locus/save.do":
            case "/bandbiz/run/data/heartrate/save.do":
            case "/bandbiz/label/sportdata/save.do": {
                boolean heart = r.path.contains("heartrate");
                byte[] file = r.files.get(heart ? "heartRateFile" : "sourceFile");
                if (file == null) {
                    return result(MISSING, null);
                }
                if (r.path.contains("locus")) {
                    u.locus.add(file);
                } else {
                    // Heart rates and sport data come per label, packed as SportDataPacker and
                    // DeviceSyncManager.saveHeartRates lay them out: a 2-byte count, 21-byte
                    // records (4-byte label id, 12 zero bytes, type, length), then the contents.
                    ByteBuffer bb = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
                    int count = bb.getShort() & 0xFFFF;
                    int contentAt = 2 + 21 * count;
                    for (int i = 0; i < count; i++) {
                        int labelId = bb.getInt(2 + 21 * i);
                        int length = bb.getInt(2 + 21 * i + 17);
                        byte[] content = Arrays.copyOfRange(file, contentAt, contentAt + length);
                        contentAt += length;
                        if (heart) {
                            String url = "/uploads/heart_rates_" + labelId;
                            uploads.put(url, content);
                            Map<String, Object> label = label(u, labelId);
                            if (label != null) {
                                label.put("heartRateUrl", url);
                                label.put("heartRateFullUrl", fullUrl(url));
                            }
                        } else {
                            u.sportData.put(labelId, content);
                            Map<String, Object> label = label(u, labelId);
                            if (label != null) {
                                label.put("sportDatas", Base64.getEncoder().encodeToString(content));
                            }
                        }
                    }
                }
                Map<String, Object> labels = new LinkedHashMap<>();
                labels.put("labels", new ArrayList<>());
                return result(OK, labels);
            }
            case "/bandbiz/label/sportdata/query.do": {
                byte[] sport = u.sportData.get(parseInt(r.param("labelId")));
                return sport == null ? result(INVALID, null)
                        : result(OK, Base64.getEncoder().encodeToString(sport));
            }
            case "/bandbiz/label/find.do":
            case "/bandbiz/label/day/find.do":
            case "/bandbiz/label/day/steprate/find.do": {
                if (r.param("startTime") == null || r.param("endTime") == null) {
                    return result(MISSING, null);
                }
                String from = r.param("startTime").substring(0, 10), to = r.param("endTime").substring(0, 10);
                List<String> dates = new ArrayList<>(u.days.subMap(from, true, to, true).keySet());
                if (r.path.equals("/bandbiz/label/find.do")) {
                    return result(OK, daysJson(u, dates));
                }
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> day : daysJson(u, dates)) {
                    if (r.path.contains("steprate")) {
                        Map<String, Object> rate = new LinkedHashMap<>();
                        rate.put("date", day.get("date"));
                        rate.put("userId", u.userId);
                        int steps = (Integer) day.get("step");
                        rate.put("stepRate", u.targetSteps > 0 ? steps * 100 / u.targetSteps : 0);
                        list.add(rate);
                    } else {
                        day.remove("labelDays");
                        list.add(day);
                    }
                }
                if (r.path.contains("steprate")) {
                    return result(OK, list);
                }
                Map<String, Object> history = new LinkedHashMap<>();
                history.put("labelDays", list);
                return result(OK, history);
            }
            case "/bandbiz/label/day/career/find.do":
                return result(OK, career(u));
            default:
                return null;
        }
    }

    /**
     * The staged label file (DeviceSyncManager.saveFitnessData): a count, one length per segment,
     * then the segments. Each segment holds the watch's 19-byte activity records (the layout
     * com.yf.lib's ActivityParser reads): version, start second, duration, kcal, pace (s/km),
     * steps, pool length, swim byte. Each record becomes a label of its day. Gives the days touched.
     */
    private List<String> addActivities(User u, byte[] file) {
        ByteBuffer bb = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        int count = bb.getInt();
        int[] lengths = new int[count];
        for (int i = 0; i < count; i++) {
            lengths[i] = bb.getInt();
        }
        List<String> touched = new ArrayList<>();
        for (int length : lengths) {
            int end = bb.position() + length;
            while (end - bb.position() >= 19) {
                bb.get();
                long start = bb.getLong();
                int duration = bb.getShort() & 0xFFFF, kcal = bb.getShort() & 0xFFFF;
                int pace = bb.getShort() & 0xFFFF, steps = bb.getShort() & 0xFFFF;
                int pool = bb.get() & 0xFF, swim = bb.get() & 0xFF;
                double poolMeters = (swim >>> 7) == 1 ? pool * 0.3048 : pool;
                int distance = (int) (pace > 0 ? duration * 1000L / pace : poolMeters * steps);
                String date = format(DAY, new Date(start * 1000));
                Day day = u.days.get(date);
                if (day == null) {
                    day = new Day();
                    day.date = date;
                    u.days.put(date, day);
                }
                day.step += steps;
                day.calorie += kcal;
                day.distance += distance;
                Map<String, Object> label = new LinkedHashMap<>();
                label.put("labelId", nextId++);
                label.put("userId", u.userId);
                label.put("startTimeStamp", start);
                label.put("endTimeStamp", start + duration);
                label.put("startTime", format(TIME, new Date(start * 1000)));
                label.put("endTime", format(TIME, new Date((start + duration) * 1000)));
                label.put("duration", duration);
                label.put("step", steps);
                label.put("calorie", kcal);
                label.put("distance", distance);
                label.put("createTime", format(TIME, new Date()));
                day.labels.add(label);
                if (!touched.contains(date)) {
                    touched.add(date);
                }
            }
            bb.position(end);
        }
        return touched;
    }

    private static Map<String, Object> label(User u, int labelId) {
        for (Day day : u.days.values()) {
            for (Map<String, Object> label : day.labels) {
                if (label.get("labelId").equals(labelId)) {
                    return label;
                }
            }
        }
        return null;
    }

    private List<Map<String, Object>> daysJson(User u, List<String> dates) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String date : dates) {
            Day day = u.days.get(date);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("date", date + " 00:00:00");
            m.put("userId", u.userId);
            m.put("step", day.step);
            m.put("distance", day.distance);
            m.put("calorie", day.calorie);
            m.put("targetSteps", u.targetSteps);
            m.put("labelDays", new ArrayList<>(day.labels));
            list.add(m);
        }
        return list;
    }

    /** The career card (UserProfileInfoResult) from the stored days. */
    private Map<String, Object> career(User u) {
        int active = 0, attained = 0, steps = 0, kcal = 0, best = 0;
        String bestDate = null;
        Map<String, Integer> weeks = new TreeMap<>();
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        for (Day d : u.days.values()) {
            if (d.step > 0) active++;
            if (u.targetSteps > 0 && d.step >= u.targetSteps) attained++;
            steps += d.step;
            kcal += d.calorie;
            if (d.step > best) {
                best = d.step;
                bestDate = d.date;
            }
            c.setTime(parse(DAY, d.date));
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            weeks.merge(format(DAY, c.getTime()), d.step, Integer::sum);
        }
        String bestWeek = null;
        for (Map.Entry<String, Integer> w : weeks.entrySet()) {
            if (bestWeek == null || w.getValue() > weeks.get(bestWeek)) bestWeek = w.getKey();
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.userId);
        m.put("nickname", u.nickname);
        m.put("headPicUrl", u.headPicUrl);
        m.put("headPicFullUrl", fullUrl(u.headPicUrl));
        m.put("activeDays", active);
        m.put("attainedDays", attained);
        m.put("point", steps / 1000);
        m.put("avgStepOfDay", active == 0 ? 0 : steps / active);
        m.put("avgCalorieOfDay", active == 0 ? 0 : kcal * 1000 / active);
        m.put("maxStepOfDay", best);
        m.put("maxStepOfDayDate", bestDate);
        if (bestWeek != null) {
            c.setTime(parse(DAY, bestWeek));
            c.add(Calendar.DAY_OF_MONTH, 6);
            m.put("maxStepOfWeek", weeks.get(bestWeek));
            m.put("maxStepOfWeekMonDay", bestWeek);
            m.put("maxStepOfWeekSunDay", format(DAY, c.getTime()));
        }
        return m;
    }

    // ---- rankings (this week's steps of everyone who shows in the ranking) and the show switch

    private Object ranking(Req r, User u) {
        switch (r.path) {
            case "/bandbiz/ranking/find.do": {
                Calendar c = Calendar.getInstance();
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                String monday = format(DAY, c.getTime());
                List<Map<String, Object>> list = new ArrayList<>();
                for (User each : users.values()) {
                    if (each.closeRank) continue;
                    int sum = 0;
                    for (Day d : each.days.tailMap(monday, true).values()) sum += d.step;
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("userId", each.userId);
                    m.put("nickname", each.nickname);
                    m.put("headPicUrl", each.headPicUrl);
                    m.put("headPicFullUrl", fullUrl(each.headPicUrl));
                    m.put("sumStep", sum);
                    m.put("IsMyfriend", u.friends.contains(each.userId));
                    list.add(m);
                }
                list.sort((a, b) -> (Integer) b.get("sumStep") - (Integer) a.get("sumStep"));
                return result(OK, list);
            }
            case "/bandbiz/user/product/save.do":
                u.productType = r.param("productType");
                return result(OK, null);
            case "/bandbiz/user/product/saveShowRank.do":
                u.closeRank = Boolean.parseBoolean(r.param("closeRank"));
                return result(OK, null);
            case "/bandbiz/user/product/findCloseRank.do":
                return result(OK, u.closeRank);
            default:
                return null;
        }
    }

    // ---- friends and messages, as far as the app calls them

    private Object friends(Req r, User u) {
        switch (r.path) {
            case "/bandbiz/msg/find.do": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> msg : u.messages) {
                    list.add(new LinkedHashMap<>(msg));
                }
                return result(OK, list);
            }
            case "/bandbiz/friend/add.do": {
                User inviter = users.get(r.param("inviterId"));
                if (inviter == null) {
                    return result(INVALID, null);
                }
                u.friends.add(inviter.userId);
                inviter.friends.add(u.userId);
                for (Map<String, Object> msg : u.messages) {
                    if (inviter.userId.equals(msg.get("userId"))) msg.put("isRead", "true");
                }
                return result(OK, new ArrayList<>());
            }
            default:
                return null;
        }
    }

    // ---- feedback, its pictures, and crash logs

    private Object feedback(Req r) {
        if (r.path.equals("/bandbiz/feedback/upload/picture.do")) {
            byte[] picture = r.files.get("file");
            if (picture == null) {
                return result(MISSING, null);
            }
            String url = "/uploads/feedback_" + System.nanoTime() + "_" + r.fileNames.get("file");
            uploads.put(url, picture);
            return result(OK, fullUrl(url));
        }
        if (empty(r.param("userId"))) {
            return result(MISSING, null);
        }
        Map<String, String> entry = new LinkedHashMap<>(r.params);
        entry.put("path", r.path);
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            String url = "/uploads/" + f.getKey() + "_" + System.nanoTime();
            uploads.put(url, f.getValue());
            entry.put(f.getKey(), url);
        }
        feedback.add(entry);
        return result(OK, null);
    }

    // ---- files from the run's folder: EPO, watch faces, fonts and other resources

    private Object files(Req r) throws Exception {
        switch (r.path) {
            case "/epoAction!leapSecond.do": {
                Map<String, Object> m = result(OK, null);
                m.put("leapSecond", 18); // GPS time is ahead of UTC by 18 s since 2017
                return m;
            }
            case "/epoAction!checkUpdate.do": {
                List<String> urls = new ArrayList<>(), md5s = new ArrayList<>();
                for (File f : list(new File(filesDir, "epo"))) {
                    urls.add(fullUrl("/files/epo/" + f.getName()));
                    md5s.add(md5(Files.readAllBytes(f.toPath())));
                }
                Map<String, Object> m = result(OK, null);
                m.put("needUpdate", !urls.isEmpty());
                m.put("epoFileUrls", urls);
                m.put("epoFileMd5s", md5s);
                return m;
            }
            case "/bandbiz/watchface/find.do": {
                List<Map<String, Object>> faces = new ArrayList<>();
                String watchClass = r.param("watchClass");
                for (File f : list(new File(new File(filesDir, "watchfaces"), String.valueOf(watchClass)))) {
                    if (!f.getName().endsWith(".bin")) continue;
                    String name = f.getName().substring(0, f.getName().length() - 4);
                    String path = "/files/watchfaces/" + watchClass + "/";
                    String id = String.valueOf(Math.abs((watchClass + "/" + name).hashCode()));
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", Integer.parseInt(id));
                    m.put("watchName", name);
                    m.put("watchNo", name);
                    m.put("watchClass", watchClass);
                    m.put("downCount", faceDownloads.getOrDefault(id, 0));
                    m.put("createTime", format(TIME, new Date(f.lastModified())));
                    m.put("watchFaceUrl", path + f.getName());
                    m.put("watchFaceFullUrl", fullUrl(path + f.getName()));
                    if (new File(f.getParentFile(), name + ".png").exists()) {
                        m.put("smallImgFullUrl", fullUrl(path + name + ".png"));
                        m.put("masterImgFullUrl", fullUrl(path + name + ".png"));
                    }
                    faces.add(m);
                }
                if ("true".equals(r.param("queryMostDown"))) {
                    faces.sort((a, b) -> (Integer) b.get("downCount") - (Integer) a.get("downCount"));
                }
                return result(OK, faces);
            }
            case "/bandbiz/watchface/downcount/update.do":
                faceDownloads.merge(String.valueOf(r.param("id")), 1, Integer::sum);
                return result(OK, null);
            case "/bandbiz/font/update/get.do": {
                List<File> found = list(new File(new File(filesDir, "resources"), String.valueOf(r.param("id"))));
                if (found.isEmpty()) {
                    return result(INVALID, null);
                }
                File f = found.get(found.size() - 1);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("md5", md5(Files.readAllBytes(f.toPath())));
                m.put("fontVersion", parseInt(f.getName().replaceAll("\\D.*", "")));
                m.put("fullUrl", fullUrl("/files/resources/" + r.param("id") + "/" + f.getName()));
                return result(OK, m);
            }
            default:
                return null;
        }
    }

    private byte[] served(String path) throws IOException {
        File f = new File(filesDir, path.substring("/files/".length()));
        if (!f.getCanonicalPath().startsWith(filesDir.getCanonicalPath()) || !f.isFile()) {
            return null;
        }
        return Files.readAllBytes(f.toPath());
    }

    private static List<File> list(File dir) {
        File[] files = dir.listFiles(File::isFile);
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        list.sort(null);
        return list;
    }

    // ---- plumbing

    private static Map<String, Object> result(String code, Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", code.equals(OK) ? "success" : "error " + code);
        m.put("result", result);
        return m;
    }

    private String fullUrl(String path) {
        return path == null || !path.startsWith("/") ? path : baseUrl + path;
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.path = ex.getRequestURI().getPath();
        r.query = ex.getRequestURI().getQuery();
        r.headers = ex.getRequestHeaders();
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(r, body, type.substring(type.indexOf("boundary=") + 9).trim());
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8);
            if (text.trim().startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    r.params.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
                }
            }
        }
        if (r.query != null) {
            for (String pair : r.query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) r.params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return r;
    }

    /** Parts are "--boundary", headers, a blank line, the content, then CRLF before the next. */
    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headStart = at + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                r.files.put(name, content);
                r.fileNames.put(name, fileName);
            } else {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    private static String attribute(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) i = head.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int start = i + name.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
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

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (Exception e) {
            return new Date(0);
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return -1;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
