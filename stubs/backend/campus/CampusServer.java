package campus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the campus back end (gateway, single sign-on and message centre), which cannot be
 * had here: a small HTTP server on 127.0.0.1 that does the work of each address the app calls,
 * in the app's request and answer shapes ({"code":0,"msg":…,"data":{…}}). Accounts come from
 * accounts.tsv beside this file; captchas, SMS codes (sent to this server's log), tokens,
 * password changes, WeChat bindings, device bindings and locations are kept in memory.
 * WeChat's code exchange cannot run here either: the text of a WeChat code before its first
 * '.' stands for the WeChat user (its open id).
 */
public class CampusServer {

    static final String KEY_LOGIN = "AES_KEY_16_BYTES";
    static final String KEY_FORGOT = "YOUR_AES_KEY_16B";
    static final String KEY_CHANGE = "PLACEHOLDER_KEY!";

    static final class Account {
        String username, displayName, password, idCardNo, mobile;
        int passwordSetType;
    }

    private static CampusServer instance;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();       // state -> code
    private final Map<String, String> loginSms = new ConcurrentHashMap<>();       // mobile -> code
    private final Map<String, String[]> forgotSms = new ConcurrentHashMap<>();    // state -> {username, code}
    private final Map<String, String> resetStates = new ConcurrentHashMap<>();    // state -> username
    private final Map<String, String> lastSms = new ConcurrentHashMap<>();        // mobile -> last code sent
    private final Map<String, String> tokens = new ConcurrentHashMap<>();         // bearer token -> username
    private final Map<String, String> wechatBindings = new ConcurrentHashMap<>(); // open id -> username
    public final Map<String, String> devices = new ConcurrentHashMap<>();         // username|sbcs|sbid -> body
    public final Map<String, String> locations = new ConcurrentHashMap<>();       // sbcs|sbid -> "jd,wd"
    public volatile String appVersion = "1.0";
    private final String baseUrl;

    private CampusServer(int port) throws Exception {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                CampusServer.class.getResourceAsStream("accounts.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] f = line.split("\t");
                if (line.startsWith("#") || f.length < 6) continue;
                Account a = new Account();
                a.username = f[0]; a.displayName = f[1]; a.password = f[2];
                a.idCardNo = f[3]; a.mobile = f[4]; a.passwordSetType = Integer.parseInt(f[5]);
                accounts.put(a.username, a);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        log("campus back end listening on " + baseUrl);
    }

    /** Starts the server once (on a free port) and returns it. */
    public static synchronized CampusServer start() throws Exception {
        if (instance == null) {
            instance = new CampusServer(0);
        }
        return instance;
    }

    public String url() {
        return baseUrl;
    }

    /** The answer to a captcha, as a person reads it off the image. */
    public String captcha(String state) {
        return captchas.get(state);
    }

    /** The last SMS code sent to a mobile, as its owner reads it. */
    public String sms(String mobile) {
        return lastSms.get(mobile);
    }

    public static void main(String[] args) throws Exception {
        CampusServer server = new CampusServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.url());
    }

    private void handle(HttpExchange ex) {
        String answer;
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> p = body.trim().startsWith("{") ? parseJson(body) : parseForm(body);
            p.putAll(parseForm(ex.getRequestURI().getRawQuery()));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
            answer = route(path, p, user);
        } catch (Exception e) {
            answer = fail("服务器错误:" + e.getMessage());
        }
        try {
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            log("response failed: " + e);
        }
    }

    private String route(String path, Map<String, String> p, String user) throws Exception {
        switch (path) {
            case "/oauth/code":
                return newCaptcha();
            case "/oauth/auth/token":
                return token(p);
            case "/oauth/auth/sendOtpMobile": {
                String error = checkCaptcha(p);
                if (error != null) return fail(error);
                if (findAccount(p.get("mobile")) == null) return fail("手机号未注册");
                loginSms.put(p.get("mobile"), sendSms(p.get("mobile")));
                return ok(map());
            }
            case "/oauth/codeMobile": {
                Account a = findAccount(p.get("mobile"));
                if (a == null) return fail("用户不存在");
                String state = newState();
                forgotSms.put(state, new String[]{a.username, sendSms(a.mobile)});
                return ok(map("state", state));
            }
            case "/oauth/my/accountExist": {
                String error = checkCaptcha(p);
                if (error != null) return fail(error);
                return findAccount(p.get("username")) == null ? fail("账号不存在") : ok(map());
            }
            case "/oauth/my/accountValid": {
                Account a = findAccount(p.get("userName"));
                if (a == null || !a.displayName.equals(p.get("displayName")) || !a.idCardNo.equalsIgnoreCase(p.get("idCardNo"))) {
                    return fail("姓名或身份证号不正确");
                }
                return ok(map("isUser", "3", "state", resetState(a)));
            }
            case "/oauth/my/accountValid2": {
                String[] sent = forgotSms.get(String.valueOf(p.get("state")));
                if (sent == null || !sent[1].equals(p.get("code"))) return fail("短信验证码不正确");
                forgotSms.remove(p.get("state"));
                return ok(map("isUser", "3", "state", resetState(accounts.get(sent[0]))));
            }
            case "/oauth/my/forgotPassword": {
                Account a = findAccount(p.get("username"));
                String owner = resetStates.remove(String.valueOf(p.get("state")));
                if (a == null || !a.username.equals(owner)) return fail("验证已失效，请重新验证");
                return setPassword(a, decrypt(p.get("password"), KEY_FORGOT), decrypt(p.get("confirmPassword"), KEY_FORGOT));
            }
            case "/oauth/my/changePasswod": {
                if (user == null) return fail("登录已失效");
                String error = checkCaptcha(p);
                if (error != null) return fail(error);
                Account a = accounts.get(user);
                if (!a.password.equals(p.get("oldPassword"))) return fail("原密码不正确");
                return setPassword(a, decrypt(p.get("password"), KEY_CHANGE), decrypt(p.get("confirmPassword"), KEY_CHANGE));
            }
            case "/oauth/social/bindSocial": {
                String openId = openId(p.get("code"));
                if (openId == null) return fail("微信授权码无效");
                return ok(map("uuidOpen", openId, "bindWechat", wechatBindings.containsKey(openId) ? "1" : "0"));
            }
            case "/oauth/social/qrcodeAuth":
                return wechatLogin(p);
            case "/vcomWzyDtfw/api/dtfwYydAppBbxx/getInfo":
                return ok(map("bbh", appVersion, "xzdz", baseUrl + "/download/fjwzydtfw.apk", "appmc", "数字校园"));
            case "/msgCenter/api/xxzxJcxxYhydsbbdxx":
                if (user == null) return fail("登录已失效");
                devices.put(user + "|" + p.get("sbcs") + "|" + p.get("sbid"), p.toString());
                return ok(map());
            case "/msgCenter/api/xxzxJcxxYhydsbbdxx/delEntity":
                if (user == null) return fail("登录已失效");
                return devices.remove(user + "|" + p.get("sbcs") + "|" + p.get("sbid")) == null ? fail("设备未绑定") : ok(map());
            case "/vcomWzyDtfw/api/dtfwYddYhwzxx/addOrUpdate":
                if (user == null) return fail("登录已失效");
                locations.put(p.get("sbcs") + "|" + p.get("sbid"), p.get("jd") + "," + p.get("wd"));
                return ok(map());
            default:
                return fail("接口不存在:" + path);
        }
    }

    private String token(Map<String, String> p) throws Exception {
        String error = checkCaptcha(p);
        if (error != null) return fail(error);
        if ("mobile".equals(p.get("authType"))) {
            String mobile = p.get("mobile");
            String sent = loginSms.get(String.valueOf(mobile));
            if (sent == null || !sent.equals(p.get("otpCaptcha"))) return fail("短信验证码不正确");
            loginSms.remove(mobile);
            return login(findAccount(mobile));
        }
        Account a = findAccount(p.get("username"));
        if (a == null || !a.password.equals(decrypt(p.get("password"), KEY_LOGIN))) return fail("用户名或密码错误");
        return login(a);
    }

    private String wechatLogin(Map<String, String> p) throws Exception {
        String openId = p.get("uuidOpen");
        if (openId == null || openId.isEmpty()) return fail("微信用户无效");
        if ("normal".equals(p.get("authType"))) {
            String error = checkCaptcha(p);
            if (error != null) return fail(error);
            Account a = findAccount(p.get("username"));
            if (a == null || !a.password.equals(decrypt(p.get("password"), KEY_LOGIN))) return fail("用户名或密码错误");
            wechatBindings.put(openId, a.username);
        }
        String username = wechatBindings.get(openId);
        return username == null ? fail("微信未绑定账号") : login(accounts.get(username));
    }

    private String login(Account a) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a.username);
        return ok(map("token", token, "ticket", UUID.randomUUID().toString(), "remeberMe", UUID.randomUUID().toString(),
                "username", a.username, "displayName", a.displayName, "passwordSetType", a.passwordSetType));
    }

    private String setPassword(Account a, String password, String confirm) {
        if (password.isEmpty() || !password.equals(confirm)) return fail("两次输入的密码不一致");
        a.password = password;
        a.passwordSetType = 0;
        return ok(map());
    }

    private Account findAccount(String userOrMobile) {
        if (userOrMobile == null) return null;
        for (Account a : accounts.values()) {
            if (a.username.equals(userOrMobile) || a.mobile.equals(userOrMobile)) return a;
        }
        return null;
    }

    private String resetState(Account a) {
        String state = newState();
        resetStates.put(state, a.username);
        return state;
    }

    private String openId(String code) {
        if (code == null || code.isEmpty()) return null;
        int dot = code.indexOf('.');
        return "o" + UUID.nameUUIDFromBytes((dot < 0 ? code : code.substring(0, dot)).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    private String sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        log("[SMS] to " + mobile + ": 您的验证码为 " + code);
        lastSms.put(mobile, code);
        return code;
    }

    /** A captcha answer is good once, for the state it was drawn with. */
    private String checkCaptcha(Map<String, String> p) {
        String expected = captchas.remove(String.valueOf(p.get("state")));
        if (expected == null) return "验证码已失效，请刷新";
        return expected.equalsIgnoreCase(String.valueOf(p.get("captcha"))) ? null : "验证码错误";
    }

    // 3x5 digit glyphs, one row of three bits each
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 2, 2, 2}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    private String newCaptcha() throws Exception {
        StringBuilder code = new StringBuilder();
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF4F6FA));
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 4; i++) {
            int digit = random.nextInt(10);
            code.append(digit);
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), 100 + random.nextInt(120)));
            int x0 = 8 + i * 23, y0 = 5 + random.nextInt(6);
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((DIGITS[digit][row] >> (2 - col) & 1) == 1) g.fillRect(x0 + col * 5, y0 + row * 5, 5, 5);
                }
            }
        }
        g.setColor(Color.GRAY);
        for (int i = 0; i < 4; i++) {
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String state = newState();
        captchas.put(state, code.toString());
        return ok(map("image", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()), "state", state));
    }

    private String newState() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String decrypt(String base64, String key) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
        return new String(cipher.doFinal(Base64.getDecoder().decode(String.valueOf(base64))), StandardCharsets.UTF_8);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String ok(Map<String, Object> data) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, Object> e : data.entrySet()) {
            if (json.length() > 1) json.append(',');
            json.append(quote(e.getKey())).append(':');
            json.append(e.getValue() instanceof String ? quote((String) e.getValue()) : String.valueOf(e.getValue()));
        }
        return "{\"code\":0,\"msg\":\"成功\",\"data\":" + json.append('}') + "}";
    }

    private static String fail(String msg) {
        return "{\"code\":1,\"msg\":" + quote(msg) + ",\"data\":null}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> p = new HashMap<>();
        if (body == null || body.isEmpty()) return p;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    // flat JSON objects only: {"key":"text" | number, …}
    private static Map<String, String> parseJson(String body) {
        Map<String, String> p = new HashMap<>();
        Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))").matcher(body);
        while (m.find()) p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        return p;
    }

    private static void log(String line) {
        System.out.println("[campus] " + line);
    }
}
