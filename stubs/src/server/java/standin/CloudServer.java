/*
 * Stand-in for the product's cloud account server, written from the app's callers
 * (model/serverapi, the sign-in SDK's network calls, the P2P engine's rendezvous): a small working
 * HTTP server on 127.0.0.1 keeping accounts, tokens, devices, members, invite codes, PINs and
 * terminals in memory, seeded from standin/seed.properties.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CloudServer {
    private static final String API = "/oneserver/api/";
    private static final long AT_TTL = 7200, RT_TTL = 30L * 86400, ST_TTL = 86400;

    private static class Account {
        String uid, account, password, nickname, phone;
        long createAt;
        final Map<String, Map<String, Object>> clients = new LinkedHashMap<>(); // uuid -> terminal
    }

    private static class Member {
        final boolean admin;
        final long createAt;

        Member(boolean admin, long createAt) {
            this.admin = admin;
            this.createAt = createAt;
        }
    }

    private static class Device {
        String sn, name, sid, model, product, version, verno, pinSalt = "", pinKey;
        boolean awake;
        long connectAt, lostAt;
        final Map<String, Member> members = new LinkedHashMap<>();
        final Map<String, Map<String, String[]>> boxes = new HashMap<>(); // uid -> uuid -> {salt, key}
    }

    private static class Ticket {
        final String kind, uid;
        long expires;

        Ticket(String kind, String uid, long expires) {
            this.kind = kind;
            this.uid = uid;
            this.expires = expires;
        }
    }

    private static class Fail extends RuntimeException {
        final int status;
        final Object code;

        Fail(int status, Object code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }

        Fail(Object code, String msg) {
            this(200, code, msg);
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Properties seed = new Properties();
    private final Map<String, Integer> devicePorts = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Ticket> tickets = new HashMap<>();
    private final Map<String, String[]> invites = new HashMap<>(); // code -> {sn, remark, used}
    private HttpServer server;

    public CloudServer() {
        try (InputStream in = CloudServer.class.getResourceAsStream("seed.properties")) {
            seed.load(new InputStreamReader(in, UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        reset();
    }

    /** Binds 127.0.0.1 on a free port and returns it. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-standin");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
        return port();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** A value of the seed file, or null. */
    public String seed(String key) {
        return seed.getProperty(key);
    }

    /** Back to the seed: accounts, devices, bindings, PINs; every token, ticket and code is dropped. */
    public synchronized void reset() {
        accounts.clear();
        devices.clear();
        tickets.clear();
        invites.clear();
        long now = now();
        for (String uid : list("accounts")) {
            String k = "account." + uid + ".";
            Account a = new Account();
            a.uid = uid;
            a.account = seed(k + "account");
            a.password = seed(k + "password");
            a.nickname = seed.getProperty(k + "nickname", "");
            a.phone = seed.getProperty(k + "phone", "");
            a.createAt = now;
            accounts.put(uid, a);
        }
        for (String sn : list("devices")) {
            String k = "device." + sn + ".";
            Device d = new Device();
            d.sn = sn;
            d.name = seed(k + "name");
            d.sid = seed(k + "sid");
            d.model = seed.getProperty(k + "model", "LPC-STD");
            d.product = seed.getProperty(k + "product", "home-storage");
            d.version = seed.getProperty(k + "version", "2.0.5");
            d.verno = seed.getProperty(k + "verno", "2000005");
            d.awake = Boolean.parseBoolean(seed.getProperty(k + "awake", "true"));
            d.connectAt = now;
            d.lostAt = d.awake ? 0 : now;
            String admin = seed.getProperty(k + "admin", "");
            if (!admin.isEmpty()) {
                d.members.put(admin, new Member(true, now));
            }
            for (String uid : list(k + "members")) {
                d.members.put(uid, new Member(false, now));
            }
            devices.put(sn, d);
            setDevicePin(sn, seed(k + "pin"));
            if (seed(k + "invite") != null) {
                invites.put(seed(k + "invite"), new String[]{sn, "", ""});
            }
        }
    }

    // ---- test hooks and harness links ----

    public synchronized void setAwake(String sn, boolean awake) {
        Device d = devices.get(sn);
        if (d.awake != awake) {
            d.awake = awake;
            if (awake) {
                d.connectAt = now();
            } else {
                d.lostAt = now();
            }
        }
    }

    public synchronized boolean isAwake(String sn) {
        return devices.get(sn).awake;
    }

    /** Sets the device PIN (a new salt each time); null or "" removes it. */
    public synchronized void setDevicePin(String sn, String pin) {
        Device d = devices.get(sn);
        d.pinSalt = pin == null || pin.isEmpty() ? "" : hex(8);
        d.pinKey = d.pinSalt.isEmpty() ? null : key(pin, d.pinSalt);
    }

    /** Another terminal (uuid, shown as name) of user uid has set its safe-box PIN on the device (the cloud's side of the box). */
    public synchronized void setSafeBoxPin(String sn, String uid, String uuid, String name, String pin) {
        accounts.get(uid).clients.put(uuid, map("uuid", uuid, "client", "android", "display_name", name, "uid", uid,
                "create_at", now()));
        String salt = hex(8);
        devices.get(sn).boxes.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(uuid, new String[]{salt, key(pin, salt)});
    }

    /** Makes every access token issued so far invalid, as after its expiry. */
    public synchronized void expireAccessTokens() {
        tickets.values().stream().filter(t -> t.kind.equals("AT")).forEach(t -> t.expires = 0);
    }

    /** An invite code for the device, as its admin would generate it. */
    public synchronized String newInviteCode(String sn) {
        String code = hex(4).toUpperCase();
        invites.put(code, new String[]{sn, "", ""});
        return code;
    }

    /** "admin", "member", or null when the user is not bound to the device. */
    public synchronized String role(String sn, String uid) {
        Member m = devices.get(sn).members.get(uid);
        return m == null ? null : m.admin ? "admin" : "member";
    }

    public synchronized void setDevicePort(String sn, int port) {
        devicePorts.put(sn, port);
    }

    /** The device's view of a cloud access token: its user on that device, or null. */
    public synchronized Map<String, String> deviceUser(String sn, String token) {
        Account a = ticket(token, "AT");
        Member m = a == null ? null : devices.get(sn).members.get(a.uid);
        return m == null ? null : Map.of("uid", a.uid, "username", a.account, "nickname", a.nickname,
                "admin", m.admin ? "1" : "0");
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Object out;
            Map<String, String> p = params(ex);
            synchronized (this) {
                out = route(path, p);
            }
            if (out instanceof byte[]) {
                body = (byte[]) out;
                type = "image/png";
            } else {
                body = gson.toJson(path.startsWith("/banner/") ? out : map("result", true, "data", out)).getBytes(UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            body = error(f.code, f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            body = error(-40000, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private byte[] error(Object code, String msg) {
        return gson.toJson(map("result", false, "error", map("code", code, "msg", msg))).getBytes(UTF_8);
    }

    /** Query and form-urlencoded body together. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        for (String part : (ex.getRequestURI().getRawQuery() + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), UTF_8), URLDecoder.decode(part.substring(eq + 1), UTF_8));
            }
        }
        return p;
    }

    private Object route(String path, Map<String, String> p) throws IOException {
        if (path.startsWith("/banner/") && path.endsWith(".png")) {
            return picture(path.substring(8, path.length() - 4));
        }
        switch (path) {
            case "/banner/config.json":
                List<Object> banners = new ArrayList<>();
                for (String id : list("banners")) {
                    banners.add(map("pic", baseUrl() + "/banner/" + id + ".png", "url", "",
                            "title", seed("banner." + id + ".title")));
                }
                return banners;
            case "/lsf/v1/login":
                return signIn(p);
            case "/lsf/v1/st": {
                Account a = ticket(p.get("tgt"), "TGT");
                if (a == null) {
                    throw new Fail("USS-0111", "Invalid or expired ticket");
                }
                return map("st", issue("ST", a.uid, ST_TTL), "ttl", String.valueOf(ST_TTL), "uid", a.uid);
            }
            case "/lsf/v1/userinfo": {
                Account a = ticket(p.get("st"), "ST");
                if (a == null) {
                    throw new Fail("USS-0111", "Invalid or expired ticket");
                }
                return map("uid", a.uid, "account", a.account, "phone", a.phone, "alias", a.nickname, "gender", "0");
            }
            case "/lsf/v1/logout":
                if (ticket(p.get("tgt"), "TGT") != null) {
                    tickets.remove(p.get("tgt"));
                }
                return map();
            case "/m2m/v1/lookup": {
                Device d = devices.values().stream().filter(x -> x.sid.equals(p.get("sid"))).findFirst()
                        .orElseThrow(() -> new Fail(1003, "invalid sid"));
                Integer port = devicePorts.get(d.sn);
                return d.awake && port != null ? map("sid", d.sid, "online", true, "port", port)
                        : map("sid", d.sid, "online", false);
            }
            case API + "v2/oauth/lenovo":
                return login(p);
            case API + "v1/user/refresh/token": {
                Account a = ticket(p.get("token"), "RT");
                if (a == null) {
                    throw new Fail(401, -40001, "Invalid refresh token");
                }
                tickets.remove(p.get("token"));
                return tokens(a, map());
            }
            case API + "v1/user/info": {
                Account a = user(p);
                return map("uid", a.uid, "username", a.account, "nickname", a.nickname, "avatar", "",
                        "phone", a.phone, "oauth", map("plat_username", a.account));
            }
            case API + "v1/user/devices":
                return devicesOf(user(p));
            case API + "v2/device/status": {
                Device d = device(p);
                return map("connect_at", d.connectAt, "commit_at", d.awake ? now() : d.lostAt, "lost_at", d.lostAt,
                        "state", d.awake ? 1 : 2, "M2MState", d.awake ? 1 : 2);
            }
            case API + "v2/device/wakeup": {
                Device d = device(p);
                member(d, user(p));
                setAwake(d.sn, true);
                return map();
            }
            case API + "v1/user/bind": {
                Account a = user(p);
                Device d = device(p);
                if (d.members.containsKey(a.uid)) {
                    throw new Fail(-45002, "Device already bound");
                }
                if (!d.members.isEmpty()) {
                    throw new Fail(-41031, "The device has an administrator; ask for an invite");
                }
                d.members.put(a.uid, new Member(true, now()));
                return map();
            }
            case API + "v1/user/invite/gen/code": {
                Device d = device(p);
                admin(d, user(p));
                String code = newInviteCode(d.sn);
                invites.get(code)[1] = p.getOrDefault("remark", "");
                return map("code", code);
            }
            case API + "v1/user/invite/code": {
                user(p);
                Device d = devices.get(invite(p)[0]);
                return map("device", map("sn", d.sn, "name", d.name));
            }
            case API + "v1/user/invite/code/join": {
                Account a = user(p);
                String[] invite = invite(p);
                Device d = devices.get(invite[0]);
                if (d.members.containsKey(a.uid)) {
                    throw new Fail(-41012, "User already exists");
                }
                d.members.put(a.uid, new Member(false, now()));
                invite[2] = a.uid;
                return map();
            }
            case API + "v1/user/device/members": {
                Device d = device(p);
                member(d, user(p));
                List<Object> list = new ArrayList<>();
                d.members.forEach((uid, m) -> {
                    Account u = accounts.get(uid);
                    list.add(map("uid", uid, "plat_name", u.account, "admin", m.admin ? 1 : 0, "delete", 0,
                            "create_at", m.createAt, "user", map("uid", uid, "username", u.account,
                                    "nickname", u.nickname, "phone", u.phone, "avatar", "",
                                    "oauth", map("plat_username", u.account))));
                });
                return list;
            }
            case API + "v1/user/remove": {
                Account a = user(p);
                Device d = device(p);
                String del = required(p, "del_uid");
                if (!del.equals(a.uid)) {
                    admin(d, a);
                }
                Member m = d.members.get(del);
                if (m == null) {
                    throw new Fail(-41001, "User not found");
                }
                if (m.admin) { // without its admin the device is unbound
                    d.members.clear();
                    d.boxes.clear();
                } else {
                    d.members.remove(del);
                    d.boxes.remove(del);
                }
                return map();
            }
            case API + "v1/device": {
                Device d = device(p);
                member(d, user(p));
                return List.of(map("sn", d.sn, "name", d.name));
            }
            case API + "v1/device/info": {
                Device d = device(p);
                admin(d, user(p));
                d.name = required(p, "name");
                return map();
            }
            case API + "v2/device/pin": {
                Device d = device(p);
                member(d, user(p));
                return map("salt", d.pinSalt);
            }
            case API + "v2/device/pin/verify": {
                Device d = device(p);
                member(d, user(p));
                if (d.pinKey == null) {
                    throw new Fail(-40004, "No PIN set");
                }
                if (!d.pinKey.equals(required(p, "key"))) {
                    throw new Fail(-45301, "Wrong PIN");
                }
                return map();
            }
            case API + "v2/client/safebox/pin": {
                Account a = user(p);
                String[] pin = box(p, a).get(required(p, "uuid"));
                return map("salt", pin == null ? "" : pin[0], "uid", a.uid);
            }
            case API + "v2/client/safebox/pin/verify": {
                String[] pin = box(p, user(p)).get(required(p, "uuid"));
                if (pin == null) {
                    throw new Fail(-40004, "No safe box PIN on this terminal");
                }
                if (!pin[1].equals(required(p, "key"))) {
                    throw new Fail(-45301, "Wrong PIN");
                }
                return map();
            }
            case API + "v2/client/safebox/pin/modify":
                return modifySafePin(p);
            case API + "v2/device/user/clients": {
                Account a = user(p);
                Device d = device(p);
                String uid = required(p, "uid");
                if (!uid.equals(a.uid)) {
                    admin(d, a);
                }
                if (!d.members.containsKey(uid)) {
                    throw new Fail(-41001, "User not found");
                }
                return new ArrayList<>(accounts.get(uid).clients.values());
            }
            case API + "v2/device/user/safebox": {
                Account a = user(p);
                Device d = device(p);
                member(d, a);
                List<Object> list = new ArrayList<>();
                for (String uuid : d.boxes.getOrDefault(a.uid, Map.of()).keySet()) {
                    Map<String, Object> c = a.clients.get(uuid);
                    list.add(map("uuid", uuid, "client", c == null ? "android" : c.get("client"),
                            "display_name", c == null ? "" : c.get("display_name"),
                            "opid", a.uid, "ouid", a.uid, "ouname", a.account));
                }
                return list;
            }
            default:
                throw new Fail(404, -40000, "No such API: " + path);
        }
    }

    private Object signIn(Map<String, String> p) {
        String account = p.get("account"), password = p.get("password");
        if (account == null || account.isEmpty() || password == null || password.isEmpty()
                || p.getOrDefault("realm", "").isEmpty()) {
            throw new Fail("USS-0100", "Account, password and realm are required");
        }
        Account a = accounts.values().stream().filter(x -> x.account.equalsIgnoreCase(account)).findFirst()
                .orElseThrow(() -> new Fail("USS-0103", "Account does not exist"));
        if (!a.password.equals(password)) {
            throw new Fail("USS-0101", "Wrong password");
        }
        return map("tgt", issue("TGT", a.uid, ST_TTL), "st", issue("ST", a.uid, ST_TTL),
                "ttl", String.valueOf(ST_TTL), "uid", a.uid, "account", a.account, "phone", a.phone,
                "alias", a.nickname);
    }

    private Object login(Map<String, String> p) {
        Account a = ticket(p.get("code"), "ST");
        if (a == null) {
            throw new Fail(-40001, "Invalid sign-in ticket");
        }
        if (p.containsKey("plat_id") && !a.uid.equals(p.get("plat_id"))) {
            throw new Fail(-40001, "plat_id does not match the ticket");
        }
        String uuid = p.get("client_uuid");
        if (uuid != null && !uuid.isEmpty()) {
            a.clients.put(uuid, map("uuid", uuid, "client", "android",
                    "display_name", p.getOrDefault("client_name", ""), "model", p.getOrDefault("client_model", ""),
                    "uid", a.uid, "create_at", now()));
        }
        Map<String, Object> user = map("uid", a.uid, "invitor", "", "username", a.account, "phone", a.phone,
                "avatar", "", "nickname", a.nickname, "nation", "", "auth", 1, "create_at", a.createAt,
                "login_at", now(), "update_at", now(), "registed", 1);
        return tokens(a, map("user", user, "devices", devicesOf(a)));
    }

    private Map<String, Object> tokens(Account a, Map<String, Object> data) {
        data.put("access_token", issue("AT", a.uid, AT_TTL));
        data.put("refresh_token", issue("RT", a.uid, RT_TTL));
        data.put("at_expires_in", AT_TTL);
        data.put("rt_expires_in", RT_TTL);
        return data;
    }

    private List<Object> devicesOf(Account a) {
        List<Object> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.members.containsKey(a.uid)) {
                list.add(map("sn", d.sn, "device", map("name", d.name, "version", d.version, "verno", d.verno,
                        "product", d.product, "model", d.model, "lanip", "127.0.0.1"), "m2m", map("sid", d.sid)));
            }
        }
        return list;
    }

    /** Set (salt + key; a terminal that has a PIN needs a sign-in ticket as code) or close (code only). */
    private Object modifySafePin(Map<String, String> p) {
        Account a = user(p);
        Device d = device(p);
        member(d, a);
        String uuid = required(p, "uuid"), code = p.get("code");
        Map<String, String[]> box = d.boxes.get(a.uid);
        boolean close = !p.containsKey("salt") && !p.containsKey("key");
        if (code != null || close || (box != null && box.containsKey(uuid))) {
            if (!a.equals(ticket(code, "ST"))) {
                throw new Fail(-40001, "Identity check failed");
            }
        }
        if (close) {
            if (d.boxes.remove(a.uid) == null) {
                throw new Fail(-40004, "Safe box not built");
            }
        } else {
            d.boxes.computeIfAbsent(a.uid, k -> new LinkedHashMap<>())
                    .put(uuid, new String[]{required(p, "salt"), required(p, "key")});
        }
        return map();
    }

    private Map<String, String[]> box(Map<String, String> p, Account a) {
        Device d = device(p);
        member(d, a);
        Map<String, String[]> box = d.boxes.get(a.uid);
        if (box == null) {
            throw new Fail(-40004, "Safe box not built");
        }
        return box;
    }

    private String[] invite(Map<String, String> p) {
        String[] invite = invites.get(required(p, "code"));
        if (invite == null) {
            throw new Fail(-41013, "Invalid invite code");
        }
        if (!invite[2].isEmpty()) {
            throw new Fail(-41011, "Invite code already used");
        }
        return invite;
    }

    private Account user(Map<String, String> p) {
        Account a = ticket(p.get("token"), "AT");
        if (a == null) {
            throw new Fail(401, -40001, "Invalid access token");
        }
        return a;
    }

    private Device device(Map<String, String> p) {
        Device d = devices.get(required(p, "sn"));
        if (d == null) {
            throw new Fail(-45004, "Device not found");
        }
        return d;
    }

    private static Member member(Device d, Account a) {
        Member m = d.members.get(a.uid);
        if (m == null) {
            throw new Fail(-40003, "Not bound to this device");
        }
        return m;
    }

    private static void admin(Device d, Account a) {
        if (!member(d, a).admin) {
            throw new Fail(-40003, "Administrator only");
        }
    }

    private static String required(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.isEmpty()) {
            throw new Fail(-40002, "Missing parameter " + name);
        }
        return v;
    }

    private String issue(String kind, String uid, long ttl) {
        String t = kind + "-" + hex(16);
        tickets.put(t, new Ticket(kind, uid, now() + ttl));
        return t;
    }

    private Account ticket(String value, String kind) {
        Ticket t = value == null ? null : tickets.get(value);
        return t != null && t.kind.equals(kind) && t.expires > now() ? accounts.get(t.uid) : null;
    }

    private byte[] picture(String id) throws IOException {
        String color = seed("banner." + id + ".color");
        if (color == null) {
            throw new Fail(404, -40004, "No such banner");
        }
        BufferedImage img = new BufferedImage(720, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Integer.parseInt(color, 16)));
        g.fillRect(0, 0, 720, 320);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The key the app sends: hex of PBKDF2WithHmacSHA256(pin, salt bytes, 128000 rounds, 256 bits). */
    static String key(String pin, String salt) {
        try {
            return HexFormat.of().formatHex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(pin.toCharArray(), salt.getBytes(UTF_8), 128000, 256)).getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private List<String> list(String key) {
        List<String> out = new ArrayList<>();
        for (String s : seed.getProperty(key, "").split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
