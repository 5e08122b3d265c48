/*
 * Stand-in for the app's backend server, which cannot be had: a small working replacement on the
 * JDK's com.sun.net.httpserver, on 127.0.0.1, for the endpoints that netwrok/api/ServerApi calls
 * and the run map page the app loads. It keeps everything in memory for one run: accounts (the
 * password travels as ServerApi sends it, AES/CBC under the 16-digit appKey, then XOR with that
 * key; it is decoded and compared with the stored MD5), tokens, profiles and head pictures, the
 * uploaded label, locus, heart-rate and sport data, and what is computed from them: labels with
 * their mode, laps, sleep stages and tracks, daily records with step profile and heart rates,
 * statistics, rankings, medals and careers; friends, friend requests and messages, feedback and
 * error logs. Calories are in small calories, as the app reads them. Files (EPO data, firmware,
 * banners, watch faces, fonts and other resources) are served from the folder the run gives it:
 * epo/*, firmware/<model>.<version>.bin, banners/<type>/*, watchfaces/<kind>/<watchClass>/*.bin
 * (with an optional .png beside each) and resources/<id>/<version>.<ext>. A reset-password request
 * is recorded; no mail is sent. Replies carry the app's result codes: "1000" success, "0001"
 * missing parameter, "0002" invalid parameter, "0004" invalid token.
 */
package com.yf.host.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yf.lib.sport.parse.sportdata.SportDataPacker;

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
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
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
    private final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();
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
        final TreeMap<Long, double[]> locus = new TreeMap<>();
        final TreeMap<Long, Integer> heartRates = new TreeMap<>();
        final Map<String, String> settings = new HashMap<>();
    }

    /** One day's record, built from the uploaded activity records, with the goal in force when they first came. */
    private static class Day {
        String date;
        int step, distance, calorie, targetSteps;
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
            if (r.path.equals("/bandbizapp/view/run/runmap.html")) {
                String page;
                synchronized (this) {
                    page = runMap(r.param("labelid"));
                }
                send(ex, page == null ? 404 : 200, page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8),
                        "text/html; charset=UTF-8");
                return;
            }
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
        if (p.startsWith("/band/sso/") || p.startsWith("/band/open/")) {
            return accounts(r);
        }
        if (p.startsWith("/epoAction") || p.startsWith("/bandbiz/watchface/") || p.startsWith("/bandbiz/font/")
                || p.equals("/bandbiz/firmware/update/get.do") || p.equals("/bandbiz/banners/list.do")) {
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
            case "/band/open/info/save.do": {
                // The open account's profile (GraphCallback): kept where the account has none.
                if (u == null) {
                    return result(BAD_TOKEN, null);
                }
                if (u.email == null) u.email = r.param("email");
                if (u.nickname == null) u.nickname = r.param("nickname");
                if (u.birthday == null) u.birthday = r.param("birthday");
                if (u.sex == null) u.sex = r.param("sex");
                if (u.headPicUrl == null) u.headPicUrl = r.param("headPic");
                return result(OK, null);
            }
            case "/band/sso/user/friend/find.do":
                if (u == null) {
                    return result(BAD_TOKEN, null);
                }
                return empty(r.param("account")) ? result(MISSING, null) : result(OK, search(u, r.param("account")));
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
                // The answer holds the days of what came, as the app saves them at the end of a sync.
                TreeSet<String> touched = new TreeSet<>();
                if (r.path.contains("locus")) {
                    // The phone's fixes as LocationModel packs them: six 4-byte ints, seconds
                    // since 2015-01-01 00:00 GMT+8, latitude and longitude times 10^7, altitude
                    // and speed (m/s) times 10^4, then the displacement.
                    ByteBuffer bb = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
                    while (bb.remaining() >= 24) {
                        long second = (bb.getInt() & 0xFFFFFFFFL) + 1420041600L;
                        double lat = bb.getInt() / 1e7, lng = bb.getInt() / 1e7, alt = bb.getInt() / 1e4;
                        u.locus.put(second, new double[]{lat, lng, alt, bb.getInt() / 1e4});
                        touched.add(format(DAY, new Date(second * 1000)));
                        bb.getInt();
                    }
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
                        Map<String, Object> label = label(u, labelId);
                        if (label != null) {
                            touched.add(format(DAY, new Date((Long) label.get("startTimeStamp") * 1000)));
                        }
                        if (heart) {
                            heartRates(content, 0, content.length, false, u.heartRates);
                            String url = "/uploads/heart_rates_" + labelId;
                            uploads.put(url, content);
                            if (label != null) {
                                label.put("heartRateUrl", url);
                                label.put("heartRateFullUrl", fullUrl(url));
                            }
                        } else {
                            u.sportData.put(labelId, content);
                            byte[] rates = frame(content, 107);
                            if (rates != null) {
                                heartRates(rates, 0, rates.length, true, u.heartRates);
                            }
                            if (label != null) {
                                label.put("sportDatas", Base64.getEncoder().encodeToString(content));
                            }
                        }
                    }
                }
                touched.retainAll(u.days.keySet());
                Map<String, Object> labels = new LinkedHashMap<>();
                labels.put("labels", daysJson(u, new ArrayList<>(touched)));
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
                if (r.path.equals("/bandbiz/label/find.do")) {
                    return result(OK, daysJson(u, new ArrayList<>(u.days.subMap(from, true, to, true).keySet())));
                }
                List<Map<String, Object>> list = new ArrayList<>();
                if (r.path.contains("steprate")) {
                    for (Day day : u.days.subMap(from, true, to, true).values()) {
                        Map<String, Object> rate = new LinkedHashMap<>();
                        rate.put("date", day.date + " 00:00:00");
                        rate.put("userId", u.userId);
                        rate.put("stepRate", day.targetSteps > 0 ? day.step * 100 / day.targetSteps : 0);
                        list.add(rate);
                    }
                    return result(OK, list);
                }
                // One row for each day of the period, whether or not it has records; sleep in minutes.
                Calendar c = Calendar.getInstance();
                for (c.setTime(parse(DAY, from)); !c.getTime().after(parse(DAY, to)); c.add(Calendar.DAY_OF_MONTH, 1)) {
                    Day day = u.days.get(format(DAY, c.getTime()));
                    int[] sleep = new int[3];
                    for (Map<String, Object> label : day == null ? new ArrayList<Map<String, Object>>() : day.labels) {
                        if ((Integer) label.get("mode") == SLEEP) {
                            Map<String, Object> stages = sleep(u, label);
                            sleep[0] += (Integer) stages.get("deepTime") / 60;
                            sleep[1] += (Integer) stages.get("lightTime") / 60;
                            sleep[2] += (Integer) stages.get("awakeTime") / 60;
                        }
                    }
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("date", format(DAY, c.getTime()) + " 00:00:00");
                    row.put("userId", u.userId);
                    row.put("step", day == null ? 0 : day.step);
                    row.put("distance", day == null ? 0 : day.distance);
                    row.put("calorie", day == null ? 0 : day.calorie);
                    row.put("targetSteps", day == null ? u.targetSteps : day.targetSteps);
                    row.put("stepProfile", Arrays.toString(stepProfile(day)));
                    row.put("deepTime", sleep[0]);
                    row.put("lightTime", sleep[1]);
                    row.put("awakeTime", sleep[2]);
                    row.put("createTime", format(TIME, new Date()));
                    list.add(row);
                }
                Map<String, Object> history = new LinkedHashMap<>();
                history.put("labelDays", list);
                return result(OK, history);
            }
            case "/bandbiz/label/day/career/find.do":
                return result(OK, career(u));
            case "/bandbiz/label/day/friend/career/find.do": {
                User other = users.get(r.param("userId"));
                if (other == null) {
                    return result(r.param("userId") == null ? MISSING : INVALID, null);
                }
                // UserProfileResult: the figures at the top level, the career card as result.
                Map<String, Object> card = career(other);
                Map<String, Object> m = result(OK, card);
                m.put("account", other.email);
                m.put("nickname", name(other));
                m.put("headPicUrl", other.headPicUrl);
                m.put("headPicFullUrl", fullUrl(other.headPicUrl));
                m.put("isfriend", String.valueOf(u.friends.contains(other.userId)));
                m.put("averageStep", card.get("avgStepOfDay"));
                m.put("aciveDays", card.get("activeDays"));
                m.put("standardDays", card.get("attainedDays"));
                m.put("standardRate", (Integer) card.get("activeDays") == 0 ? 0
                        : (Integer) card.get("attainedDays") * 100 / (Integer) card.get("activeDays"));
                m.put("totalActivePoint", card.get("point"));
                m.put("averageCalorie", card.get("avgCalorieOfDay"));
                m.put("bestDayStep", card.get("maxStepOfDay"));
                m.put("bestDay", card.get("maxStepOfDayDate"));
                m.put("bestWeekStep", card.get("maxStepOfWeek"));
                m.put("bestWeekBeginDate", card.get("maxStepOfWeekMonDay"));
                m.put("bestWeekEndDate", card.get("maxStepOfWeekSunDay"));
                m.put("goldCount", card.get("championTimes"));
                m.put("silverCount", card.get("secondTimes"));
                m.put("bronzeCount", card.get("thirdTimes"));
                return m;
            }
            default:
                return null;
        }
    }

    static final int SLEEP = 2, WALK = 3, RUN = 4, RIDE = 9, SWIM = 10;
    private static final String[] MODES = {"Unknown", "Take-off", "Sleep", "Walk", "Run", "Light exercise",
            "Exercise", "Fast walk", "Run training", "Ride", "Swim"};

    /**
     * The staged label file (DeviceSyncManager.saveFitnessData): a count, one length per segment,
     * then the segments. Each segment holds the watch's 19-byte activity records (the layout
     * com.yf.lib's ActivityParser reads and NetProtocol packs as a swim summary): version, start
     * second, duration, kcal, pace (s/km, or s/100 m for a swim), steps (laps for a swim), pool
     * length, swim byte. The mode follows from the record: a pool length makes a swim, a pace
     * without steps a ride, steps with a pace a run (from 140 steps a minute) or a walk (a fast one
     * from 120), steps alone a walk, and neither a sleep. Each record becomes a label of its day
     * (once: a start already stored is skipped), calories in small calories as the app reads them.
     * Gives the days touched.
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
                byte[] record = new byte[19];
                bb.get(record);
                ByteBuffer rec = ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN);
                long start = rec.getLong(1);
                int duration = rec.getShort(9) & 0xFFFF, kcal = rec.getShort(11) & 0xFFFF;
                int pace = rec.getShort(13) & 0xFFFF, steps = rec.getShort(15) & 0xFFFF;
                int pool = record[17] & 0xFF, swim = record[18] & 0xFF;
                int cadence = duration > 0 ? steps * 60 / duration : 0;
                int mode = pool > 0 ? SWIM : pace > 0 ? (steps == 0 ? RIDE : cadence >= 140 ? RUN : WALK)
                        : steps == 0 ? SLEEP : WALK;
                double poolMeters = (swim >>> 7) == 1 ? pool * 0.3048 : pool;
                int distance = (int) (mode == SWIM ? poolMeters * steps : pace > 0 ? duration * 1000L / pace : 0);
                String date = format(DAY, new Date(start * 1000));
                Day day = u.days.get(date);
                if (day == null) {
                    day = new Day();
                    day.date = date;
                    day.targetSteps = u.targetSteps;
                    u.days.put(date, day);
                }
                if (day.labels.stream().anyMatch(l -> l.get("startTimeStamp").equals(start))) {
                    continue; // already uploaded
                }
                int labelSteps = mode == SWIM ? 0 : steps;
                day.step += labelSteps;
                day.calorie += kcal * 1000;
                day.distance += distance;
                Map<String, Object> label = new LinkedHashMap<>();
                label.put("labelId", nextId++);
                label.put("userId", u.userId);
                label.put("mode", mode);
                label.put("startTimeStamp", start);
                label.put("endTimeStamp", start + duration);
                label.put("startTimezoneIn15Minutes", quarters(start));
                label.put("endTimezoneIn15Minutes", quarters(start + duration));
                label.put("startTime", format(TIME, new Date(start * 1000)));
                label.put("endTime", format(TIME, new Date((start + duration) * 1000)));
                label.put("duration", duration);
                label.put("step", labelSteps);
                label.put("calorie", kcal * 1000);
                label.put("distance", distance);
                label.put("isFastWalk", mode == WALK && cadence >= 120);
                label.put("createTime", format(TIME, new Date()));
                if (mode == SWIM) {
                    // The swim's sport data as NetProtocol.packSportData lays it out: the laps
                    // (s/100 m, s, strokes, calories in hundreds of small calories, pose; here each
                    // an even share) framed as 0x6F, then the record framed as 0x70 with its
                    // calories in hundreds of small calories, as SwimmingAvctivity reads them.
                    ByteBuffer laps = ByteBuffer.allocate(8 * steps).order(ByteOrder.LITTLE_ENDIAN);
                    for (int i = 0; i < steps; i++) {
                        laps.putShort((short) (distance > 0 ? duration * 100L / distance : 0))
                                .putShort((short) (duration / steps)).putShort((short) 0)
                                .put((byte) Math.min(255, kcal * 10 / steps)).put((byte) (swim & 0x0F));
                    }
                    byte[] summary = record.clone();
                    ByteBuffer.wrap(summary).order(ByteOrder.LITTLE_ENDIAN).putShort(11, (short) (kcal * 10));
                    label.put("laps", steps);
                    label.put("sportDatas", Base64.getEncoder().encodeToString(concat(
                            SportDataPacker.packPayload(0x6F, laps.array()), SportDataPacker.packPayload(0x70, summary))));
                }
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

    /** The days as BongDailyData: totals, hourly step profile, heart rates, and their labels. */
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
            m.put("targetSteps", day.targetSteps);
            m.put("stepProfile", Arrays.toString(stepProfile(day)));
            // The day's heart rates: lowest, mean and highest, and a curve of six-minute means.
            long dayStart = parse(DAY, date).getTime() / 1000;
            int min = 0, max = 0;
            long sum = 0;
            Map<Long, int[]> slots = new TreeMap<>();
            Map<Long, Integer> rates = u.heartRates.subMap(dayStart, true, dayStart + 86400, false);
            for (Map.Entry<Long, Integer> e : rates.entrySet()) {
                int rate = e.getValue();
                min = min == 0 ? rate : Math.min(min, rate);
                max = Math.max(max, rate);
                sum += rate;
                int[] slot = slots.computeIfAbsent(e.getKey() - (e.getKey() - dayStart) % 360, k -> new int[2]);
                slot[0] += rate;
                slot[1]++;
            }
            List<Map<String, Object>> curve = new ArrayList<>();
            for (Map.Entry<Long, int[]> slot : slots.entrySet()) {
                Map<String, Object> point = new LinkedHashMap<>();
                point.put("rate", slot.getValue()[0] / slot.getValue()[1]);
                point.put("timestamp", format(TIME, new Date(slot.getKey() * 1000)));
                point.put("userId", u.userId);
                point.put("timestampInSecond", slot.getKey());
                point.put("timezoneIn15Minutes", quarters(slot.getKey()));
                curve.add(point);
            }
            m.put("minRates", min);
            m.put("meanRates", rates.isEmpty() ? 0 : (int) (sum / rates.size()));
            m.put("maxRates", max);
            m.put("heartRatesCurves", curve);
            // Newest first, as BongDataStore.saveLabelDays takes them.
            List<Map<String, Object>> labels = new ArrayList<>();
            for (Map<String, Object> label : day.labels) {
                labels.add(labelJson(u, label));
            }
            labels.sort((a, b) -> Long.compare((Long) b.get("startTimeStamp"), (Long) a.get("startTimeStamp")));
            m.put("labelDays", labels);
            list.add(m);
        }
        return list;
    }

    /** A label as the app reads it: with its sleep stages, and its track where one was recorded. */
    private Map<String, Object> labelJson(User u, Map<String, Object> label) {
        Map<String, Object> m = new LinkedHashMap<>(label);
        m.put("curve", new ArrayList<>());
        if ((Integer) label.get("mode") == SLEEP) {
            m.putAll(sleep(u, label));
        }
        long start = (Long) label.get("startTimeStamp"), end = (Long) label.get("endTimeStamp");
        Map<Long, Integer> rates = u.heartRates.subMap(start, true, end, false);
        if (label.get("heartRateUrl") == null && !rates.isEmpty()) {
            // The heart-rate file as the watch sends it and RunningTrainingActivity reads it: 0xEB,
            // 0x80 (0x81 for a ride), seconds since 2014-01-01 UTC, then one rate a second.
            ByteBuffer file = ByteBuffer.allocate(6 + (int) (end - start)).order(ByteOrder.LITTLE_ENDIAN);
            file.put((byte) 0xEB).put((byte) ((Integer) label.get("mode") == RIDE ? 0x81 : 0x80))
                    .putInt((int) (start - 1388534400L));
            for (long second = start; second < end; second++) {
                file.put((byte) rates.getOrDefault(second, 0).intValue());
            }
            String url = "/uploads/heart_rates_" + label.get("labelId");
            uploads.put(url, file.array());
            m.put("heartRateUrl", url);
            m.put("heartRateFullUrl", fullUrl(url));
        }
        List<double[]> track = track(u, label);
        if (!track.isEmpty()) {
            // The track as RunningTrainingActivity reads it: a JSON list of LocusBean.
            List<Map<String, Object>> points = new ArrayList<>();
            double meters = 0;
            for (int i = 0; i < track.size(); i++) {
                double[] p = track.get(i);
                meters += i == 0 ? 0 : meters(track.get(i - 1), p);
                Map<String, Object> point = new LinkedHashMap<>();
                point.put("latitude", p[0]);
                point.put("longitude", p[1]);
                point.put("altitude", p[2]);
                point.put("speed", p[3]);
                point.put("seconds", (long) p[4] - (Long) label.get("startTimeStamp"));
                point.put("distanceInMeter", meters);
                points.add(point);
            }
            String url = "/uploads/locus_" + label.get("labelId") + ".json";
            uploads.put(url, GSON.toJson(points).getBytes(StandardCharsets.UTF_8));
            m.put("mapUrl", url);
            m.put("mapFullUrl", fullUrl(url));
            m.put("lngLat", track.get(0)[1] + "," + track.get(0)[0]);
        }
        return m;
    }

    /**
     * A sleep label's stages from the heart rates in it, minute by minute: deep below half way
     * from the lowest to the mean, awake above the mean by 15 %, light otherwise and where no rate
     * came. Times in seconds, the curve in minutes (type 0 awake, 1 light, 2 deep).
     */
    private static Map<String, Object> sleep(User u, Map<String, Object> label) {
        long start = (Long) label.get("startTimeStamp"), end = (Long) label.get("endTimeStamp");
        int minutes = (int) ((end - start + 59) / 60);
        int[] sum = new int[minutes], n = new int[minutes];
        for (Map.Entry<Long, Integer> e : u.heartRates.subMap(start, true, end, false).entrySet()) {
            int minute = (int) ((e.getKey() - start) / 60);
            sum[minute] += e.getValue();
            n[minute]++;
        }
        int lowest = Integer.MAX_VALUE, counted = 0;
        double mean = 0;
        for (int i = 0; i < minutes; i++) {
            if (n[i] > 0) {
                lowest = Math.min(lowest, sum[i] / n[i]);
                mean += sum[i] / n[i];
                counted++;
            }
        }
        mean = counted == 0 ? 0 : mean / counted;
        int[] seconds = new int[3];
        int awakeNum = 0, type = -1;
        List<Map<String, Object>> curve = new ArrayList<>();
        Map<String, Object> item = null;
        for (int i = 0; i < minutes; i++) {
            int rate = n[i] > 0 ? sum[i] / n[i] : -1;
            int t = rate < 0 ? 1 : rate < (lowest + mean) / 2 ? 2 : rate > mean * 1.15 ? 0 : 1;
            seconds[t] += 60;
            if (t != type) {
                item = new LinkedHashMap<>();
                item.put("offset", i);
                item.put("length", 0);
                item.put("sleepType", t);
                item.put("labelId", label.get("labelId"));
                curve.add(item);
                awakeNum += t == 0 ? 1 : 0;
                type = t;
            }
            item.put("length", (Integer) item.get("length") + 1);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("awakeTime", seconds[0]);
        m.put("lightTime", seconds[1]);
        m.put("deepTime", seconds[2]);
        m.put("awakeNum", awakeNum);
        m.put("curve", curve);
        return m;
    }

    /** The day's steps per hour of the day (24 values), each record's steps spread over its time. */
    private static int[] stepProfile(Day day) {
        int[] hours = new int[24];
        if (day == null) {
            return hours;
        }
        long dayStart = parse(DAY, day.date).getTime() / 1000;
        for (Map<String, Object> label : day.labels) {
            int steps = (Integer) label.get("step");
            long start = (Long) label.get("startTimeStamp");
            long end = Math.max((Long) label.get("endTimeStamp"), start + 1);
            int given = 0;
            for (long h = (start - dayStart) / 3600; h <= (end - 1 - dayStart) / 3600 && h < 24; h++) {
                long overlap = Math.min(end, dayStart + (h + 1) * 3600) - Math.max(start, dayStart + h * 3600);
                int share = (int) (steps * overlap / (end - start));
                hours[(int) h] += share;
                given += share;
            }
            hours[(int) Math.min(23, (start - dayStart) / 3600)] += steps - given;
        }
        return hours;
    }

    /**
     * A label's track: the watch's GPS blocks of its sport data (type 200: second, latitude and
     * longitude times 10^7, altitude, accuracy and speed times 10^4), else the phone's fixes in
     * its time. Each point is latitude, longitude, altitude, speed, second.
     */
    private static List<double[]> track(User u, Map<String, Object> label) {
        List<double[]> points = new ArrayList<>();
        byte[] sport = u.sportData.get((Integer) label.get("labelId"));
        byte[] gps = sport == null ? null : frame(sport, 200);
        if (gps != null) {
            ByteBuffer bb = ByteBuffer.wrap(gps).order(ByteOrder.LITTLE_ENDIAN);
            while (bb.remaining() >= 24) {
                long second = bb.getInt() & 0xFFFFFFFFL;
                double lat = bb.getInt() / 1e7, lng = bb.getInt() / 1e7, alt = bb.getInt() / 1e4;
                bb.getInt();
                points.add(new double[]{lat, lng, alt, bb.getInt() / 1e4, second});
            }
            return points;
        }
        for (Map.Entry<Long, double[]> e : u.locus.subMap((Long) label.get("startTimeStamp"), true,
                (Long) label.get("endTimeStamp"), true).entrySet()) {
            double[] p = e.getValue();
            points.add(new double[]{p[0], p[1], p[2], p[3], e.getKey()});
        }
        return points;
    }

    private static double meters(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /**
     * Heart rates into second → bpm. Both layouts start each run with 0xEB: the watch's heart-rate
     * file (W4Parser.parseHeartRate) has a type byte and seconds since 2014-01-01 UTC, then one
     * rate a second; sport data type 107 (FrequencyBlockConverter) has Unix seconds and an
     * interval byte, then one rate each interval.
     */
    static void heartRates(byte[] data, int from, int to, boolean withInterval, TreeMap<Long, Integer> into) {
        long second = -1;
        int interval = 1;
        ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = from; i < to; i++) {
            if ((data[i] & 0xFF) == 0xEB && i + 5 < to) {
                if (withInterval) {
                    second = bb.getInt(i + 1) & 0xFFFFFFFFL;
                    interval = Math.max(1, data[i + 5] & 0xFF);
                } else {
                    second = (bb.getInt(i + 2) & 0xFFFFFFFFL) + 1388534400L;
                }
                i += 5;
            } else if (second >= 0) {
                if ((data[i] & 0xFF) > 0) {
                    into.put(second, data[i] & 0xFF);
                }
                second += interval;
            }
        }
    }

    /** The payload of the first record of this type among SportDataPacker.packPayload frames. */
    private static byte[] frame(byte[] frames, int type) {
        ByteBuffer bb = ByteBuffer.wrap(frames).order(ByteOrder.LITTLE_ENDIAN);
        while (bb.remaining() >= 7) {
            int t = bb.get() & 0xFF, length = bb.getInt();
            bb.getShort();
            if (length < 0 || length > bb.remaining()) {
                return null;
            }
            byte[] payload = new byte[length];
            bb.get(payload);
            if (t == type) {
                return payload;
            }
        }
        return null;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    /** This machine's offset from UTC at that second, in quarter hours. */
    private static int quarters(long second) {
        return TimeZone.getDefault().getOffset(second * 1000) / 900000;
    }

    /** The run map page (RunningInfoDetailsActivity): a label's figures and its track, plainly. */
    private String runMap(String labelId) {
        for (User u : users.values()) {
            Map<String, Object> label = label(u, parseInt(labelId));
            if (label == null) {
                continue;
            }
            int distance = (Integer) label.get("distance"), duration = (Integer) label.get("duration");
            StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"><title>")
                    .append(MODES[(Integer) label.get("mode")]).append("</title></head><body><h1>")
                    .append(MODES[(Integer) label.get("mode")]).append("</h1><table>")
                    .append("<tr><td>Start</td><td>").append(label.get("startTime")).append("</td></tr>")
                    .append(String.format("<tr><td>Duration</td><td>%d:%02d:%02d</td></tr>",
                            duration / 3600, duration / 60 % 60, duration % 60))
                    .append(String.format(java.util.Locale.US, "<tr><td>Distance</td><td>%.2f km</td></tr>",
                            distance / 1000.0))
                    .append("<tr><td>Steps</td><td>").append(label.get("step")).append("</td></tr>")
                    .append("<tr><td>Calories</td><td>").append((Integer) label.get("calorie") / 1000)
                    .append(" kcal</td></tr>")
                    .append(distance > 0 ? String.format("<tr><td>Pace</td><td>%d'%02d\" /km</td></tr>",
                            duration * 1000L / distance / 60, duration * 1000L / distance % 60) : "")
                    .append("</table>");
            List<double[]> track = track(u, label);
            if (track.isEmpty()) {
                page.append("<p>No track recorded.</p>");
            } else {
                double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
                for (double[] p : track) {
                    minLat = Math.min(minLat, p[0]);
                    maxLat = Math.max(maxLat, p[0]);
                    minLng = Math.min(minLng, p[1]);
                    maxLng = Math.max(maxLng, p[1]);
                }
                double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 1e-6);
                page.append("<svg width=\"300\" height=\"300\" viewBox=\"-10 -10 320 320\"><polyline fill=\"none\" "
                        + "stroke=\"green\" stroke-width=\"4\" points=\"");
                for (double[] p : track) {
                    page.append(String.format(java.util.Locale.US, "%.1f,%.1f ",
                            (p[1] - minLng) * 300 / span, (maxLat - p[0]) * 300 / span));
                }
                page.append("\"/></svg><p>").append(track.size()).append(" points</p>");
            }
            return page.append("</body></html>").toString();
        }
        return null;
    }

    /** The career card (UserProfileInfoResult) from the stored days and the past weeks' rankings. */
    private Map<String, Object> career(User u) {
        int active = 0, attained = 0, steps = 0, best = 0;
        long calories = 0;
        String bestDate = null;
        Map<String, Integer> weeks = new TreeMap<>();
        for (Day d : u.days.values()) {
            if (d.step > 0) active++;
            if (d.targetSteps > 0 && d.step >= d.targetSteps) attained++;
            steps += d.step;
            calories += d.calorie;
            if (d.step > best) {
                best = d.step;
                bestDate = d.date;
            }
            weeks.merge(monday(d.date), d.step, Integer::sum);
        }
        String bestWeek = null;
        for (Map.Entry<String, Integer> w : weeks.entrySet()) {
            if (bestWeek == null || w.getValue() > weeks.get(bestWeek)) bestWeek = w.getKey();
        }
        // Medals: first, second and third places in the rankings of the weeks already over.
        int[] medals = new int[3];
        TreeSet<String> mondays = new TreeSet<>();
        for (User each : users.values()) {
            for (String date : each.days.keySet()) mondays.add(monday(date));
        }
        for (String monday : mondays.headSet(monday(format(DAY, new Date())))) {
            List<Map<String, Object>> ranking = ranking(monday, u);
            for (int place = 0; place < 3 && place < ranking.size(); place++) {
                Map<String, Object> placed = ranking.get(place);
                if (u.userId.equals(placed.get("userId")) && (Integer) placed.get("sumStep") > 0) {
                    medals[place]++;
                }
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.userId);
        m.put("nickname", name(u));
        m.put("headPicUrl", u.headPicUrl);
        m.put("headPicFullUrl", fullUrl(u.headPicUrl));
        m.put("activeDays", active);
        m.put("attainedDays", attained);
        m.put("point", steps / 1000);
        m.put("championTimes", medals[0]);
        m.put("secondTimes", medals[1]);
        m.put("thirdTimes", medals[2]);
        m.put("avgStepOfDay", active == 0 ? 0 : steps / active);
        m.put("avgCalorieOfDay", active == 0 ? 0 : (int) (calories / active));
        m.put("maxStepOfDay", best);
        m.put("maxStepOfDayDate", bestDate);
        if (bestWeek != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(parse(DAY, bestWeek));
            c.add(Calendar.DAY_OF_MONTH, 6);
            m.put("maxStepOfWeek", weeks.get(bestWeek));
            m.put("maxStepOfWeekMonDay", bestWeek);
            m.put("maxStepOfWeekSunDay", format(DAY, c.getTime()));
        }
        return m;
    }

    /** The Monday of that day's week. */
    private static String monday(String date) {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTime(parse(DAY, date));
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return format(DAY, c.getTime());
    }

    // ---- rankings (a week's steps of everyone who shows in the ranking) and the show switch

    private Object ranking(Req r, User u) {
        switch (r.path) {
            case "/bandbiz/ranking/find.do":
                return result(OK, ranking(monday(format(DAY, new Date())), u));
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

    /** The ranking of the week from that Monday, most steps first, as RankingUser. */
    private List<Map<String, Object>> ranking(String monday, User viewer) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (User each : users.values()) {
            if (each.closeRank) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", each.userId);
            m.put("nickname", name(each));
            m.put("headPicUrl", each.headPicUrl);
            m.put("headPicFullUrl", fullUrl(each.headPicUrl));
            m.put("sumStep", weekSteps(each, monday));
            m.put("IsMyfriend", viewer.friends.contains(each.userId));
            list.add(m);
        }
        list.sort((a, b) -> (Integer) b.get("sumStep") - (Integer) a.get("sumStep"));
        return list;
    }

    private static int weekSteps(User u, String monday) {
        Calendar c = Calendar.getInstance();
        c.setTime(parse(DAY, monday));
        c.add(Calendar.DAY_OF_MONTH, 7);
        int sum = 0;
        for (Day d : u.days.subMap(monday, true, format(DAY, c.getTime()), false).values()) sum += d.step;
        return sum;
    }

    /** A name to show: the nickname, else the mail's local part, else the id. */
    private static String name(User u) {
        return u.nickname != null ? u.nickname : u.email != null ? u.email.replaceAll("@.*", "") : u.userId;
    }

    // ---- friends and messages: search, requests (a message to the addressee), accept, ignore,
    // read, the friend list and deleting a friend

    private Object friends(Req r, User u) {
        switch (r.path) {
            case "/bandbiz/msg/find.do": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> msg : u.messages) {
                    list.add(new LinkedHashMap<>(msg));
                }
                return result(OK, list);
            }
            case "/bandbiz/msg/friend/add.do": {
                User addressee = users.get(r.param("addressee"));
                if (addressee == null || addressee == u) {
                    return result(r.param("addressee") == null ? MISSING : INVALID, null);
                }
                if (!u.friends.contains(addressee.userId) && request(addressee, u.userId) == null) {
                    addressee.messages.add(message(u, 1, name(u) + " asks to be your friend"));
                }
                return result(OK, null);
            }
            case "/bandbiz/friend/add.do": {
                User inviter = users.get(r.param("inviterId"));
                Map<String, Object> request = inviter == null ? null : request(u, inviter.userId);
                if (request == null) {
                    return result(INVALID, null);
                }
                u.messages.remove(request);
                u.friends.add(inviter.userId);
                inviter.friends.add(u.userId);
                inviter.messages.add(message(u, 2, name(u) + " is now your friend"));
                return result(OK, new ArrayList<>());
            }
            case "/bandbiz/msg/delete.do":
                u.messages.removeIf(msg -> String.valueOf(msg.get("id")).equals(r.param("id")));
                return result(OK, null);
            case "/bandbiz/msg/read/update.do":
                for (Map<String, Object> msg : u.messages) {
                    msg.put("isRead", "true");
                }
                return result(OK, null);
            case "/bandbiz/friend/find.do": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (String id : u.friends) {
                    list.add(person(users.get(id)));
                }
                list.sort((a, b) -> Integer.parseInt((String) b.get("step")) - Integer.parseInt((String) a.get("step")));
                return result(OK, list);
            }
            case "/bandbiz/friend/delete.do": {
                User friend = users.get(r.param("friendsUserId"));
                if (friend == null || !u.friends.remove(friend.userId)) {
                    return result(INVALID, null);
                }
                friend.friends.remove(u.userId);
                return result(OK, null);
            }
            default:
                return null;
        }
    }

    /** Users whose mail is the account or whose nickname holds it, as FriendInfomode. */
    private List<Map<String, Object>> search(User u, String account) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (User each : users.values()) {
            if (each != u && (account.equalsIgnoreCase(each.email)
                    || name(each).toLowerCase().contains(account.toLowerCase()))) {
                list.add(person(each));
            }
        }
        return list;
    }

    /** A user as FriendInfomode, with this week's steps. */
    private Map<String, Object> person(User each) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", each.userId);
        m.put("nickname", name(each));
        m.put("headPicFullUrl", fullUrl(each.headPicUrl));
        m.put("step", String.valueOf(weekSteps(each, monday(format(DAY, new Date())))));
        return m;
    }

    /** A message from that user (type 1 friend request, 2 friend added), unread. */
    private Map<String, Object> message(User from, int type, String content) {
        Map<String, Object> m = person(from);
        m.put("id", nextId++);
        m.put("msgType", type);
        m.put("msgTitle", type == 1 ? "Friend request" : "New friend");
        m.put("msgContent", content);
        m.put("createTime", format(TIME, new Date()));
        m.put("isRead", "false");
        return m;
    }

    private static Map<String, Object> request(User addressee, String inviterId) {
        for (Map<String, Object> msg : addressee.messages) {
            if (Integer.valueOf(1).equals(msg.get("msgType")) && inviterId.equals(msg.get("userId"))) {
                return msg;
            }
        }
        return null;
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
                // watchfaces/<watchFaceKind>/<watchClass>/*.bin: the asked class, or every class
                // of the kind for the newest or the most downloaded.
                List<Map<String, Object>> faces = new ArrayList<>();
                String kind = String.valueOf(r.param("watchFaceKind"));
                boolean newest = "true".equals(r.param("queryNew")), most = "true".equals(r.param("queryMostDown"));
                File kindDir = new File(new File(filesDir, "watchfaces"), kind);
                File[] classes = newest || most ? kindDir.listFiles(File::isDirectory)
                        : new File[]{new File(kindDir, String.valueOf(r.param("watchClass")))};
                for (File classDir : classes == null ? new File[0] : classes) {
                    String watchClass = classDir.getName();
                    for (File f : list(classDir)) {
                        if (!f.getName().endsWith(".bin")) continue;
                        String name = f.getName().substring(0, f.getName().length() - 4);
                        String path = "/files/watchfaces/" + kind + "/" + watchClass + "/";
                        String id = String.valueOf(Math.abs((kind + "/" + watchClass + "/" + name).hashCode()));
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
                }
                if (most) {
                    faces.sort((a, b) -> (Integer) b.get("downCount") - (Integer) a.get("downCount"));
                } else if (newest) {
                    faces.sort((a, b) -> ((String) b.get("createTime")).compareTo((String) a.get("createTime")));
                }
                return result(OK, faces);
            }
            case "/bandbiz/watchface/downcount/update.do":
                faceDownloads.merge(String.valueOf(r.param("id")), 1, Integer::sum);
                return result(OK, null);
            case "/bandbiz/firmware/update/get.do": {
                // firmware/<model>.<version>.bin: the highest version above the watch's
                // ("model.version", e.g. 46.26), or no result when there is none.
                String sent = String.valueOf(r.param("firmwareVer"));
                String model = sent.substring(0, Math.max(0, sent.lastIndexOf('.')));
                File newest = null;
                int newestVersion = parseInt(sent.substring(sent.lastIndexOf('.') + 1));
                for (File f : list(new File(filesDir, "firmware"))) {
                    String name = f.getName().replaceAll("\\.bin$", "");
                    int version = parseInt(name.substring(name.lastIndexOf('.') + 1));
                    if (!model.isEmpty() && name.lastIndexOf('.') > 0
                            && name.substring(0, name.lastIndexOf('.')).equals(model) && version > newestVersion) {
                        newest = f;
                        newestVersion = version;
                    }
                }
                if (newest == null) {
                    return result(OK, null);
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("firmwareVer", newest.getName().replaceAll("\\.bin$", ""));
                m.put("md5", md5(Files.readAllBytes(newest.toPath())));
                m.put("url", "/files/firmware/" + newest.getName());
                m.put("fullUrl", fullUrl("/files/firmware/" + newest.getName()));
                m.put("alert", true);
                m.put("alterType", 2);
                return result(OK, m);
            }
            case "/bandbiz/banners/list.do": {
                // banners/<type>/* pictures, in name order.
                List<Map<String, Object>> banners = new ArrayList<>();
                for (File f : list(new File(new File(filesDir, "banners"), String.valueOf(r.param("type"))))) {
                    String path = "/files/banners/" + r.param("type") + "/" + f.getName();
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", banners.size() + 1);
                    m.put("appType", parseInt(r.param("appType")));
                    m.put("ifThird", 0);
                    m.put("imgUrl", path);
                    m.put("imgFullUrl", fullUrl(path));
                    m.put("sorts", banners.size() + 1);
                    m.put("title", f.getName().replaceAll("\\.[^.]*$", ""));
                    banners.add(m);
                }
                return result(OK, banners);
            }
            case "/bandbiz/font/update/get.do": {
                List<File> found = list(new File(new File(filesDir, "resources"), String.valueOf(r.param("id"))));
                if (found.isEmpty()) {
                    return result(INVALID, null);
                }
                found.sort(java.util.Comparator.comparingInt(v -> parseInt(v.getName().replaceAll("\\D.*", ""))));
                File f = found.get(found.size() - 1);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", parseInt(String.valueOf(r.param("id"))));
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
