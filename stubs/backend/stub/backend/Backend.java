package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's backend (not available here): a small HTTP server on this machine with
 * the calls, pages, question audio and update package the app uses. Users are keyed by the device
 * id the app sends (a parameter, or the "deviceId" header its client adds); answers are checked
 * against the question bank in questions.json; rewards, counts, tasks, draws, permits and
 * withdrawals are computed from what the app sends. Money is in fen. Answers are {code, msg, data}
 * with code 1 for success. Tests may have a call answer a given body, or drop it.
 */
public class Backend {
    public static final int BASE_REWARD = 100;
    public static final int STREAK_BONUS = 50;
    public static final int NEW_USER_BONUS = 500;
    public static final int FORCED_VIDEO_REWARD = 200;
    public static final int GOLD_VIDEO_REWARD = 100;
    public static final int GOLD_VIDEO_LIMIT = 3;
    public static final int WITHDRAW_THRESHOLD = 3000;
    public static final int[] PRIZES = {30, 50, 100, 300, 500};
    private static final String PAY_KEY = "stand-in-pay-key";

    /** Settings the config calls answer from; tests may change them. reset() restores these. */
    public volatile boolean hiddenMode;
    public volatile boolean needCountDown;
    public volatile int lotteryVideoLimit;
    public volatile int[] taskGoals;
    public volatile List<Map<String, Object>> calendarEvents;
    /** The newest version record: 1.0.3 is 65539, the version the app runs. */
    public volatile long versionCode;
    public volatile String version;
    public volatile String remark;
    public volatile int isForced;
    public volatile long limitVersion;

    public final Set<String> banned = ConcurrentHashMap.newKeySet();
    /** Calls answered with this raw body instead, and calls whose connection is dropped unanswered. */
    public final Map<String, String> replies = new ConcurrentHashMap<>();
    public final Set<String> dropped = ConcurrentHashMap.newKeySet();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    public final List<Map<String, Object>> successMessages = new ArrayList<>();

    private final Gson gson = new Gson();
    private final List<Question> questions = new ArrayList<>();
    private final Random random = new Random();
    private final AtomicInteger userIds = new AtomicInteger(1000);
    private final AtomicInteger orderIds = new AtomicInteger(1);
    private final byte[] audio = resource("question.mp3");
    private HttpServer server;

    public static class User {
        public int id;
        public String deviceId;
        public boolean isNew = true;
        public int cash;
        public int goldCoin;
        public int answeredCount;
        public int rightCount;
        public int consecutiveCorrectAnswer;
        public int todayCurrentLocation;
        public int questionIndex;
        public int lastReward;
        public int lastMissedReward;
        public int lotteryVideoCount;
        public int pendingDraws;
        public int goldVideoCount;
        public String wxAccessToken;
        public String day = LocalDate.now().toString();
        public final Map<String, Integer> chosenVideos = new HashMap<>();
        public final int[] taskStatus = new int[2];
        public final List<Map<String, Object>> permits = new ArrayList<>();
    }

    private static class Question {
        int id;
        String question;
        List<Answer> answers;
    }

    private static class Answer {
        int id;
        String text;
        boolean right;
    }

    public Backend() {
        Question[] bank = gson.fromJson(new InputStreamReader(Backend.class.getResourceAsStream("questions.json"), StandardCharsets.UTF_8), Question[].class);
        for (Question question : bank) questions.add(question);
        reset();
    }

    /** Back to the default settings, with no users, bans, set replies, drops, orders or withdrawals. */
    public synchronized void reset() {
        hiddenMode = false;
        needCountDown = false;
        lotteryVideoLimit = 5;
        taskGoals = new int[]{100, 200};
        calendarEvents = new ArrayList<>();
        versionCode = 65539;
        version = "1.0.3";
        remark = "";
        isForced = 0;
        limitVersion = 65536;
        banned.clear();
        replies.clear();
        dropped.clear();
        users.clear();
        orders.clear();
        successMessages.clear();
    }

    public Backend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (dropped.contains(path)) {
                exchange.close();
            } else if (replies.containsKey(path)) {
                send(exchange, 200, "application/json; charset=utf-8", replies.get(path).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("page/")) {
                page(exchange, path.substring(5));
            } else if (path.startsWith("audio/")) {
                send(exchange, 200, "audio/mpeg", audio);
            } else if (path.startsWith("download/")) {
                send(exchange, 200, "application/vnd.android.package-archive", updatePackage());
            } else {
                Map<String, String> params = params(exchange);
                Object answer;
                synchronized (this) {
                    answer = call(path, params);
                }
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object call(String path, Map<String, String> p) {
        switch (path) {
            case "getSystemCurrentTimeMillis":
                return ok(String.valueOf(System.currentTimeMillis()));
            case "user/hgUser/login":
                return login(p);
            case "version/appVersion/getAppVersionById":
                return ok(versionRecord());
            case "config/getVersionConfig":
                return ok(hiddenMode ? "1" : "0");
            case "config/getCommonConfig":
                if ("CALENDAR_EVENT".equals(p.get("key"))) return ok(calendarEvents);
                if ("NEED_COUNT_DOWN".equals(p.get("key"))) return ok(needCountDown ? "1" : "0");
                return fail("没有这个配置");
            case "cash/withdrawal/listSuccessMsg":
                return ok(new ArrayList<>(successMessages));
        }
        User user = users.get(String.valueOf(p.get("deviceId")));
        if (user == null) return fail(100003, "未登录");
        rollDay(user);
        switch (path) {
            case "user/hgUser/findUser":
                return ok(findUser(user));
            case "task/getDailyTaskList":
                return ok(tasks(user));
            case "question/hgQuestion/getQuestion":
                return ok(nextQuestion(user));
            case "question/hgAnswer/checkAnswer":
                return checkAnswer(user, p);
            case "question/hgAnswer/chooseVideo":
                user.chosenVideos.put(p.get("tag"), Integer.parseInt(p.get("scene")));
                return ok(map("message", null));
            case "question/hgAnswer/confirmVideo":
                return confirmVideo(user, p);
            case "question/hgAnswer/confirmGoldVideo":
                return confirmGoldVideo(user);
            case "question/videoWatchRecord/getLotteryVideoCount":
                return ok(map("dailyLotteryVideoLimit", lotteryVideoLimit, "dailyLotteryVideoCount", user.lotteryVideoCount));
            case "activity/lottery/startDraw":
                return startDraw(user, p);
            case "cash/withdrawalPermit/getUserWithdrawPermit":
                return ok(validPermits(user));
            case "cash/withdrawal/applyWithdraw":
                return applyWithdraw(user, p);
            case "user/hgUser/bindWxByAccessToken":
                if (isEmpty(p.get("accessToken"))) return fail("微信授权失败");
                user.wxAccessToken = p.get("accessToken");
                return ok("绑定成功");
            case "pay/wxPay/preWxAppPay":
                return preWxAppPay(user, p);
            default:
                return fail("接口不存在：" + path);
        }
    }

    private Object login(Map<String, String> p) {
        String deviceId = p.get("deviceId");
        if (isEmpty(deviceId)) return fail("缺少设备号");
        if (banned.contains(deviceId)) return fail("该设备已被禁止登录");
        User user = users.get(deviceId);
        boolean isNew = user == null;
        if (isNew) {
            user = new User();
            user.id = userIds.incrementAndGet();
            user.deviceId = deviceId;
            users.put(deviceId, user);
        }
        user.isNew = isNew;
        return ok(map("isNewUser", isNew));
    }

    private Map<String, Object> findUser(User user) {
        Map<String, Object> u = map("id", user.id, "deviceId", user.deviceId, "cash", user.cash, "goldCoin", user.goldCoin,
                "answeredCount", user.answeredCount, "rightCount", user.rightCount,
                "consecutiveCorrectAnswer", user.consecutiveCorrectAnswer,
                "todayTaskGoal", currentGoal(user), "todayCurrentLocation", user.todayCurrentLocation,
                "alreadyBindWx", user.wxAccessToken != null);
        int cashAmount = 0;
        for (Map<String, Object> permit : validPermits(user)) cashAmount += (int) permit.get("amount");
        return map("user", u, "noviceGuide", user.answeredCount == 0, "withdrawalChance", cashAmount > 0,
                "needGetCashCount", Math.max(0, WITHDRAW_THRESHOLD - user.cash), "cashAmount", cashAmount);
    }

    /** The goal of the first task not yet reached today, or the last goal. */
    private int currentGoal(User user) {
        for (int goal : taskGoals) if (user.todayCurrentLocation < goal) return goal;
        return taskGoals[taskGoals.length - 1];
    }

    private List<Map<String, Object>> tasks(User user) {
        List<Map<String, Object>> tasks = new ArrayList<>();
        for (int i = 0; i < taskGoals.length; i++) {
            tasks.add(map("id", i + 1, "taskGoal", taskGoals[i],
                    "currentLocation", Math.min(user.todayCurrentLocation, taskGoals[i]), "status", taskStatus(user, i)));
        }
        return tasks;
    }

    /** 0 unfinished, 4 goal reached and ready to draw, 1 drawn with a permit, 2 withdrawn or expired. */
    private int taskStatus(User user, int task) {
        if (user.taskStatus[task] == 1 && findPermit(user, task + 1) == null) return 2;
        if (user.taskStatus[task] != 0) return user.taskStatus[task];
        return user.todayCurrentLocation >= taskGoals[task] ? 4 : 0;
    }

    private Map<String, Object> nextQuestion(User user) {
        Question q = questions.get(user.questionIndex++ % questions.size());
        List<Map<String, Object>> answers = new ArrayList<>();
        for (Answer a : q.answers) answers.add(map("id", a.id, "answerDescribe", a.text, "isRight", a.right ? 1 : 0));
        return map("question", map("id", q.id, "questionDescribe", q.question, "resourceUrl", baseUrl() + "audio/q" + q.id + ".mp3"),
                "answerList", answers);
    }

    private Object checkAnswer(User user, Map<String, String> p) {
        Answer answer = null;
        for (Question q : questions) {
            if (String.valueOf(q.id).equals(p.get("questionId"))) {
                for (Answer a : q.answers) if (String.valueOf(a.id).equals(p.get("answerId"))) answer = a;
            }
        }
        if (answer == null) return fail("题目不存在");
        boolean[] reachedBefore = new boolean[taskGoals.length];
        for (int i = 0; i < taskGoals.length; i++) reachedBefore[i] = user.todayCurrentLocation >= taskGoals[i];
        user.answeredCount++;
        int reward = BASE_REWARD + STREAK_BONUS * Math.min(user.consecutiveCorrectAnswer, 4);
        boolean newUserTip = false;
        boolean finishTask = false;
        int total = 0;
        if (answer.right) {
            user.rightCount++;
            user.consecutiveCorrectAnswer++;
            user.todayCurrentLocation++;
            newUserTip = user.isNew && user.rightCount == 1;
            total = reward + (newUserTip ? NEW_USER_BONUS : 0);
            user.cash += total;
            user.lastReward = total;
            for (int i = 0; i < taskGoals.length; i++) finishTask |= !reachedBefore[i] && user.todayCurrentLocation >= taskGoals[i];
        } else {
            user.consecutiveCorrectAnswer = 0;
            user.lastMissedReward = reward;
        }
        return ok(map("right", answer.right, "totalReward", total, "baseReward", reward,
                "newUserRewardTip", newUserTip, "finishTask", finishTask,
                "correctResultsPageType", answer.right && user.consecutiveCorrectAnswer % 5 == 0 ? 1 : 0,
                "correctAnswerCount", user.consecutiveCorrectAnswer,
                "adType", user.answeredCount % 3 + 1, "force", user.answeredCount % 10 == 0));
    }

    private Object confirmVideo(User user, Map<String, String> p) {
        Integer scene = user.chosenVideos.remove(p.get("tag"));
        if (scene == null || !"true".equals(p.get("finished"))) return fail("未找到观看记录");
        // The ad that played carries the tag it was loaded with; it must be the one reported.
        JsonElement played = isEmpty(p.get("atAdInfo")) ? null : JsonParser.parseString(p.get("atAdInfo")).getAsJsonObject().get("user_custom_data");
        if (played != null && !played.getAsString().equals(p.get("tag"))) return fail("视频校验失败");
        int reward;
        switch (scene) {
            case 1:
                reward = user.lastReward;
                break;
            case 2:
                reward = user.lastMissedReward;
                user.lastMissedReward = 0;
                break;
            case 7:
                if (user.lotteryVideoCount >= lotteryVideoLimit) return fail("今日抽奖次数已用完");
                user.lotteryVideoCount++;
                user.pendingDraws++;
                reward = 0;
                break;
            default:
                reward = FORCED_VIDEO_REWARD;
        }
        user.cash += reward;
        return ok(map("videoReward", reward, "totalReward", reward, "tagIsRight", true,
                "correctAnswerCount", user.consecutiveCorrectAnswer, "message", null));
    }

    private Object confirmGoldVideo(User user) {
        if (user.goldVideoCount >= GOLD_VIDEO_LIMIT) return ok(map("goldCoinReward", 0, "message", "今日观看次数已用完"));
        user.goldVideoCount++;
        user.goldCoin += GOLD_VIDEO_REWARD;
        return ok(map("goldCoinReward", GOLD_VIDEO_REWARD, "message", ""));
    }

    private Object startDraw(User user, Map<String, String> p) {
        int prize = PRIZES[random.nextInt(PRIZES.length)];
        if ("7".equals(p.get("scene"))) {
            if (user.pendingDraws <= 0) return fail("暂无抽奖机会");
            user.pendingDraws--;
            user.cash += prize;
        } else {
            int task = Integer.parseInt(p.get("taskId")) - 1;
            if (task < 0 || task >= taskGoals.length || taskStatus(user, task) != 4) return fail("任务未完成");
            user.taskStatus[task] = 1;
            user.permits.add(map("amount", prize, "taskId", task + 1,
                    "invalidTime", format(System.currentTimeMillis() + 24 * 3600 * 1000L), "used", false));
        }
        return ok(map("value", prize));
    }

    private List<Map<String, Object>> validPermits(User user) {
        List<Map<String, Object>> valid = new ArrayList<>();
        for (Map<String, Object> permit : user.permits) {
            if (usable(permit)) {
                valid.add(map("amount", permit.get("amount"), "taskId", permit.get("taskId"), "invalidTime", permit.get("invalidTime")));
            }
        }
        return valid;
    }

    /** Not withdrawn yet and not expired. */
    private static boolean usable(Map<String, Object> permit) {
        return !(boolean) permit.get("used") && parse((String) permit.get("invalidTime")) > System.currentTimeMillis();
    }

    private Map<String, Object> findPermit(User user, int taskId) {
        for (Map<String, Object> permit : user.permits) {
            if ((int) permit.get("taskId") == taskId && usable(permit)) return permit;
        }
        return null;
    }

    private Object applyWithdraw(User user, Map<String, String> p) {
        for (Map<String, Object> permit : user.permits) {
            if (usable(permit) && String.valueOf(permit.get("amount")).equals(p.get("amount"))) {
                permit.put("used", true);
                successMessages.add(0, map("city", "本地", "nickName", "用户" + user.deviceId.substring(0, 4),
                        "withdrawalMount", String.valueOf((int) permit.get("amount") / 100.0)));
                return ok("提现申请已提交");
            }
        }
        return fail("暂无可提现的机会");
    }

    private Object preWxAppPay(User user, Map<String, String> p) {
        if (isEmpty(p.get("name")) || isEmpty(p.get("idCard")) || isEmpty(p.get("phone"))) return fail("请填写完整信息");
        Map<String, String> order = new LinkedHashMap<>();
        order.put("appId", "wx0000000000000000");
        order.put("partnerId", "1900000109");
        order.put("prepayId", "wx" + UUID.randomUUID().toString().replace("-", ""));
        order.put("packageValue", "Sign=WXPay");
        order.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        order.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        order.put("sign", md5("appid=" + order.get("appId") + "&noncestr=" + order.get("nonceStr") + "&package=" + order.get("packageValue")
                + "&partnerid=" + order.get("partnerId") + "&prepayid=" + order.get("prepayId") + "&timestamp=" + order.get("timeStamp")
                + "&key=" + PAY_KEY).toUpperCase(Locale.ROOT));
        order.put("outTradeNo", "T" + System.currentTimeMillis() + orderIds.getAndIncrement());
        Map<String, String> record = new LinkedHashMap<>(order);
        record.put("deviceId", user.deviceId);
        record.put("name", p.get("name"));
        record.put("idCard", p.get("idCard"));
        record.put("phone", p.get("phone"));
        record.put("state", "NOTPAY");
        orders.put(order.get("outTradeNo"), record);
        return ok(order);
    }

    private Map<String, Object> versionRecord() {
        return map("versionCode", versionCode, "version", version, "remark", remark, "downloadPath", baseUrl() + "download/dtxzy.apk",
                "isForced", isForced, "limitVersion", String.valueOf(limitVersion));
    }

    /** The update package: a stable block of bytes of the given version. */
    public byte[] updatePackage() {
        byte[] data = new byte[64 * 1024];
        new Random(versionCode).nextBytes(data);
        return data;
    }

    private void rollDay(User user) {
        String today = LocalDate.now().toString();
        if (!today.equals(user.day)) {
            user.day = today;
            user.todayCurrentLocation = 0;
            user.lotteryVideoCount = 0;
            user.goldVideoCount = 0;
            user.taskStatus[0] = 0;
            user.taskStatus[1] = 0;
        }
    }

    private void page(HttpExchange exchange, String name) throws IOException {
        String title;
        switch (name) {
            case "privacy.html": title = "隐私政策"; break;
            case "agreement.html": title = "用户协议"; break;
            case "withdraw.html": title = "百科答题，领千元红包"; break;
            case "setting.html": title = "设置"; break;
            case "lottery.html": title = "抽奖记录"; break;
            case "cashcow.html": title = "摇钱树"; break;
            default:
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseQuery(exchange.getRequestURI().getRawQuery(), params);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/json") && !body.isEmpty()) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            parseQuery(body, params);
        }
        String header = exchange.getRequestHeaders().getFirst("deviceId");
        if (!params.containsKey("deviceId") && header != null) params.put("deviceId", header);
        return params;
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> ok(Object data) {
        return map("code", 1, "msg", "ok", "data", data);
    }

    private static Map<String, Object> fail(String msg) {
        return fail(0, msg);
    }

    private static Map<String, Object> fail(int code, String msg) {
        return map("code", code, "msg", msg);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String format(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms));
    }

    private static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static byte[] resource(String name) {
        try (InputStream in = Backend.class.getResourceAsStream(name)) {
            return readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
