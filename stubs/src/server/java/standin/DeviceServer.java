// Stand-in for the home storage device's HTTP API ("/oneapi/v1/..."), written from the app's callers
// (model/deviceapi/**, http/HttpRequest, constant/OneDeviceApi, UploadFileApi, DownloadFileOneDeviceApi,
// TokenManage). A small working server on 127.0.0.1 over a folder on this machine: every answer comes
// from that folder and the state kept here. OkHttp's MockWebServer does the HTTP and WebSocket work.
package standin;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceServer {
    // Error codes the app's callers branch on (constant/HttpErrorNo).
    static final int ERR_REQUEST = -40000, ERR_LOGIN = -40001, ERR_PARAM = -40002, ERR_PERMISSION = -40003,
            ERR_NOT_FOUND = -40004, ERR_EXISTS = -40005, ERR_ROOT_MOVING = -40120, ERR_PID = -42010,
            ERR_TMP = -42011, ERR_OFFSET = -42012, ERR_DISK_FULL = -42025;
    static final String PIC = " png jpg gif jpeg bmp heic tif tiff ";
    static final String VIDEO = " m2ts divx mpeg mpg vob webm m4v mts ts tivo f4v hevc mp4 avi rmvb 3gp rm asf wmv flv mov mkv mpe ";
    static final String AUDIO = " mp3 m4a flac ape fla flc acc wav amr awm wma ogg xmf mid 3gpp ";
    static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** A device reply that is not a success: {"result":false,"error":{"code","msg"}}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    /** What the device keeps per path: file id, owner, client kind, duration and the star flag. */
    static final class Meta {
        int id, duration, star;
        String uid = "", uuid = "", client = "";
    }

    /** A block upload in progress, found again by its pid. */
    static final class Upload {
        String dir, name, tmp, uid, uuid, client, action;
        long size, cttime;
        int duration;
    }

    /** One recent-operation group; its files are the paths it holds that still exist. */
    static final class Op {
        JSONObject rec;
        String date;
        Set<String> paths = new LinkedHashSet<>();
    }

    record Form(Map<String, String> fields, byte[] file) {
    }

    private static final Meta NO_META = new Meta();
    private final File root;
    private final Function<String, Map<String, String>> tokenLookup;
    private final MockWebServer server = new MockWebServer();
    private final Set<WebSocket> subscribers = ConcurrentHashMap.newKeySet();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> clients = new LinkedHashMap<>();
    private final Map<String, Meta> meta = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final List<Op> ops = new ArrayList<>();
    private final List<JSONObject> tasks = new ArrayList<>();
    private String version = "2.0.5";
    private int verno = 2000005, seq;
    private long capacity = -1;
    private volatile long slow;
    private boolean backupRootMoving;
    private int port = -1;

    private final WebSocketListener events = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket ws, Response response) {
            subscribers.add(ws);
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            subscribers.remove(ws);
            ws.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            subscribers.remove(ws);
        }
    };

    public DeviceServer(File root, Function<String, Map<String, String>> tokenLookup) {
        this.root = root;
        this.tokenLookup = tokenLookup;
        root.mkdirs();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // MockWebServer keeps every request for takeRequest(); drop them so upload blocks don't pile up.
                while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
                }
                long bps = slow;
                if (bps > 0 && request.getRequestUrl().encodedPath().equals("/oneapi/v1/file/upload")) {
                    // A slow link: the block takes its time to arrive before it is written.
                    Thread.sleep(request.getBodySize() * 1000 / bps);
                }
                synchronized (DeviceServer.this) {
                    try {
                        return handle(request);
                    } catch (Exception e) {
                        // A GET answers with content, so a failed one gets an HTTP error instead of a JSON reply.
                        return "GET".equals(request.getMethod()) ? status(400)
                                : e instanceof Fail ? error(((Fail) e).code, e.getMessage()) : error(ERR_REQUEST, String.valueOf(e));
                    }
                }
            }
        });
    }

    public synchronized int start() throws IOException {
        if (port < 0) {
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            port = server.getPort();
        }
        return port;
    }

    public void stop() throws IOException {
        for (WebSocket ws : subscribers) {
            ws.cancel();
        }
        subscribers.clear();
        server.shutdown();
    }

    public int port() {
        return port;
    }

    public File root() {
        return root;
    }

    public synchronized void setVersion(String version, int verno) {
        this.version = version;
        this.verno = verno;
    }

    public synchronized void setCapacity(long totalBytes) {
        capacity = totalBytes;
    }

    /** Makes uploads and downloads move about bytesPerSecond (0: as fast as the link goes). */
    public synchronized void setSlow(long bytesPerSecond) {
        slow = bytesPerSecond;
    }

    public void setBackupRootMoving(boolean moving) {
        synchronized (this) {
            backupRootMoving = moving;
        }
        try {
            publishEvent("sys_backup", "chdir", chdirStatus());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void publishEvent(String channel, String action, String content) throws JSONException {
        publishEvent(channel, action, new JSONObject(content));
    }

    public void publishEvent(String channel, String action, JSONObject content) throws JSONException {
        String text = obj("channel", channel, "action", action, "content", content).toString();
        for (WebSocket ws : subscribers) {
            ws.send(text);
        }
    }

    /** Empties root, forgets users, backups, operations, tasks and uploads, sets the seed version, and writes the sample files. */
    public synchronized void reset() throws IOException {
        File[] old = root.listFiles();
        for (File f : old == null ? new File[0] : old) {
            deleteTree(f);
        }
        users.clear();
        clients.clear();
        meta.clear();
        uploads.clear();
        ops.clear();
        tasks.clear();
        capacity = -1;
        slow = 0;
        backupRootMoving = false;
        version = "2.0.5";
        verno = 2000005;
        try {
            clients.put("sample-phone", obj("uid", "", "uuid", "sample-phone", "client_name", "Android",
                    "display_name", "Sample Phone", "name", "", "create_at", 1706776200L, "update_at", 1718020800L,
                    "udelete", 0, "client", "android"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        String phone = "backup\\Sample Phone\\";
        seedImage(phone + "Pictures\\IMG_20240312_101500.jpg", "jpg", 0x3c78d8, 1710238500L);
        seedImage(phone + "Pictures\\IMG_20240520_163000.png", "png", 0xe69138, 1716222600L);
        byte[] mp4 = new byte[2048];
        System.arraycopy(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '1'}, 0, mp4, 0, 24);
        seed(phone + "Videos\\VID_20240520_170500.mp4", mp4, 1716224700L);
        seed(phone + "Music\\Morning Walk.mp3", mp3("Morning Walk", "Demo Band", "Sample Songs"), 1712606400L);
        seed(phone + "Documents\\notes.txt", "Shopping list: milk, bread, apples.\n".getBytes(StandardCharsets.UTF_8), 1717318800L);
        seed(phone + "Documents\\manual.pdf", ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 144]>>endobj\n"
                + "trailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII), 1717318800L);
        for (String rel : new ArrayList<>(walk("backup"))) {
            Meta m = meta(rel);
            m.uuid = "sample-phone";
            m.client = "android";
        }
        seed("Family\\holiday-plan.txt", "Day 1: beach. Day 2: museum.\n".getBytes(StandardCharsets.UTF_8), 1718020800L);
    }

    // ---------------------------------------------------------------- requests

    private MockResponse handle(RecordedRequest rq) throws Exception {
        HttpUrl url = rq.getRequestUrl();
        // The older user path (OneDeviceApi.USER) still answers; TokenManage re-accesses there after a token refresh.
        String path = url.encodedPath().equals("/oneapi/user") ? "/oneapi/v1/user" : url.encodedPath();
        switch (path) {
            case "/oneapi/v1/event/ws/sub":
                String s = url.queryParameter("session");
                return s != null && user(s) == null ? status(401) : new MockResponse().withWebSocketUpgrade(events);
            case "/oneapi/v1/file/download":
                return download(rq, url);
            case "/oneapi/v1/file/thumbnail":
                return thumbnail(rq, url);
            case "/oneapi/v1/user/avatar":
                return "GET".equals(rq.getMethod()) ? avatar(rq, url) : reply(setAvatar(form(rq)));
            case "/oneapi/v1/file/upload":
                return reply(upload(form(rq)));
            case "/oneapi/v1/file/uploadthumb":
                return reply(uploadThumb(form(rq)));
            default:
        }
        if (!path.startsWith("/oneapi/v1/") || !"POST".equals(rq.getMethod())) {
            return status(404);
        }
        JSONObject body = new JSONObject(rq.getBody().readUtf8());
        String method = body.optString("method");
        JSONObject p = body.optJSONObject("params");
        p = p == null ? new JSONObject() : p;
        String call = path.substring("/oneapi/v1/".length()) + " " + method;
        if (call.equals("sys version")) {
            return reply(obj("version", version, "verno", verno));
        } else if (call.equals("user access")) {
            return reply(access(p));
        }
        JSONObject me = need(body.optString("session"));
        switch (call) {
            case "user info":
                return reply("all".equals(p.optString("user")) ? new JSONArray(users.values()) : new JSONArray().put(me));
            case "user delete":
                return reply(deleteUser(me, p));
            case "sys space":
                return reply(space());
            case "sys backup":
                return reply(chdirStatus());
            case "backup info":
            case "backup new":
            case "backup update":
                return reply(backup(me, method, p));
            case "backup list":
                JSONArray list = new JSONArray();
                for (JSONObject c : clients.values()) {
                    if (clientMatch(strs(p, "client"), c.optString("client"))) {
                        list.put(c);
                    }
                }
                return reply(list);
            case "file list":
                return reply(list(p));
            case "file listdb":
                return reply(listDb(p));
            case "file searchdb":
                return reply(search(p));
            case "file timeline":
                return reply(timeline(p));
            case "file albums":
                return reply(albums(p));
            case "file operation":
                return reply(operation(me, p));
            case "file manage":
                return reply(manage(me, p));
            case "file star":
                return reply(star(me, p));
            case "file/task list":
            case "file/task count":
                JSONArray found = new JSONArray();
                for (JSONObject t : tasks) {
                    if (taskMatch(me, t, p)) {
                        found.put(t);
                    }
                }
                return reply(method.equals("count") ? obj("total", found.length()) : found);
            case "file/task manage":
                return reply(manageTasks(me, p));
            case "safebox new":
                file("safebox").mkdirs();
                return reply(new JSONObject());
            case "event/pub event":
                if (!"1".equals(me.optString("admin"))) {
                    throw new Fail(ERR_PERMISSION, "admin only");
                }
                JSONObject content = new JSONObject(p.toString());
                content.remove("action");
                publishEvent("sys", p.optString("action"), content);
                return reply(new JSONObject());
            default:
                throw new Fail(ERR_PARAM, "unknown method " + call);
        }
    }

    private JSONObject access(JSONObject p) throws JSONException {
        String token = p.optString("token");
        JSONObject me = user(token);
        if (me == null) {
            throw new Fail(ERR_LOGIN, "Invalid access 'token'");
        }
        me.put("uuid", p.optString("uuid")).put("login_at", now());
        return obj("user", obj("uid", Integer.parseInt(me.getString("uid")), "admin", me.optInt("admin")), "session", token);
    }

    /** The session is the cloud access token; the device asks tokenLookup whose it is. */
    private JSONObject user(String token) throws JSONException {
        Map<String, String> info = token == null || token.isEmpty() ? null : tokenLookup.apply(token);
        if (info == null) {
            return null;
        }
        String uid = info.get("uid"), name = info.get("username");
        JSONObject u = users.get(uid);
        if (u == null) {
            u = obj("id", ++seq, "uid", uid, "uuid", "", "phone", "", "avatar", "", "remark", "",
                    "login_at", now(), "create_at", now());
            users.put(uid, u);
        }
        return u.put("username", name).put("nickname", info.get("nickname")).put("admin", info.get("admin"))
                .put("email", name != null && name.contains("@") ? name : "");
    }

    private JSONObject need(String session) throws JSONException {
        JSONObject me = user(session);
        if (me == null) {
            throw new Fail(ERR_LOGIN, "Invalid session");
        }
        return me;
    }

    private JSONObject deleteUser(JSONObject me, JSONObject p) throws JSONException {
        String del = p.optString("del_uid");
        if (!del.equals(me.optString("uid")) && !"1".equals(me.optString("admin"))) {
            throw new Fail(ERR_PERMISSION, "admin only");
        }
        List<String> uuids = strs(p, "del_uuid");
        boolean wholeUser = !"del_uuid".equals(p.optString("cmd"));
        if (wholeUser) {
            users.remove(del);
        }
        for (JSONObject c : clients.values()) {
            if (uuids.contains(c.optString("uuid")) || wholeUser && del.equals(c.optString("uid"))) {
                c.put("udelete", 1).put("update_at", now());
            }
        }
        // The "user" channel tells the phones: this phone's terminals removed, the user left, or removed by the admin.
        publishEvent("user", wholeUser ? del.equals(me.optString("uid")) ? "unbind" : "del_user" : "del_uuid",
                obj("uid", del, "uuid", new JSONArray(uuids)));
        return new JSONObject();
    }

    private JSONObject space() throws JSONException, IOException {
        long used = usedBytes();
        if (capacity >= 0) {
            return obj("total", capacity, "used", used, "available", Math.max(0, capacity - used));
        }
        long total = root.getTotalSpace(), free = root.getUsableSpace();
        return obj("total", total, "used", total - free, "available", free);
    }

    private JSONObject chdirStatus() throws JSONException {
        return obj("status", backupRootMoving ? 1 : 3, "progress", backupRootMoving ? 50 : 100);
    }

    private JSONObject backup(JSONObject me, String method, JSONObject p) throws JSONException {
        if (backupRootMoving) {
            throw new Fail(ERR_ROOT_MOVING, "backup root is moving");
        }
        String uuid = p.optString("uuid");
        JSONObject c = clients.get(uuid);
        if (method.equals("new")) {
            if (uuid.isEmpty()) {
                throw new Fail(ERR_PARAM, "uuid missing");
            }
            if (c == null) {
                c = obj("uuid", uuid, "create_at", now(), "client", p.optString("client_name").toLowerCase());
                clients.put(uuid, c);
            }
            c.put("uid", me.optString("uid")).put("name", me.optString("username")).put("udelete", 0);
        } else if (c == null || c.optInt("udelete") == 1) {
            throw new Fail(ERR_NOT_FOUND, "backup client not found");
        }
        if (!method.equals("info")) {
            c.put("client_name", p.optString("client_name", c.optString("client_name")))
                    .put("display_name", p.optString("display_name", c.optString("display_name"))).put("update_at", now());
        }
        return obj("client_name", c.optString("client_name"), "display_name", c.optString("display_name"));
    }

    // ---------------------------------------------------------------- listings

    private JSONObject list(JSONObject p) throws Exception {
        int area = p.optInt("area");
        String rel = norm(p.optString("path"));
        String base = !rel.isEmpty() ? rel : area == 0 ? "backup" : area == 2 ? "safebox" : "";
        File dir = file(base);
        if (!dir.isDirectory()) {
            if (rel.isEmpty()) {
                return obj("files", new JSONArray());
            }
            throw new Fail(ERR_NOT_FOUND, "path not found");
        }
        boolean hidden = p.optInt("show_hidden") == 1;
        List<String> clientsWanted = strs(p, "client"), out = new ArrayList<>();
        for (File f : children(dir)) {
            String r = rel(f);
            if (base.isEmpty() && (r.equals("backup") || r.equals("safebox")) || !hidden && f.getName().startsWith(".")) {
                continue;
            }
            boolean isDir = f.isDirectory();
            if (!clientsWanted.isEmpty() && !(isDir ? anyClient(r, clientsWanted) : clientMatch(clientsWanted, metaOf(r).client))) {
                continue;
            }
            if (typeMatch(p, r, isDir)) {
                out.add(r);
            }
        }
        sort(out, p.optString("order", "name_asc"), true);
        return page(out, p.optInt("page"), p.optInt("num"));
    }

    private JSONObject listDb(JSONObject p) throws Exception {
        List<String> out = new ArrayList<>();
        String dir = norm(p.optString("dir")), artist = p.optString("artist"), album = p.optString("album_name");
        for (String r : dbFiles(p, dir)) {
            long t = file(r).lastModified() / 1000;
            int d = metaOf(r).duration;
            if (!inRange(t, p, "sttime") || !inRange(t, p, "cttime") || p.has("duration_start")
                    && (d < p.optLong("duration_start") || p.optLong("duration_end") > 0 && d > p.optLong("duration_end"))) {
                continue;
            }
            if (!artist.isEmpty() || !album.isEmpty()) {
                String[] tags = tags(file(r));
                if (!tagMatch(artist, tags[1]) || !tagMatch(album, tags[2])) {
                    continue;
                }
            }
            out.add(r);
        }
        sort(out, p.optString("order", "cttime_desc"), false);
        return page(out, p.optInt("page"), p.optInt("num", 100));
    }

    private JSONObject search(JSONObject p) throws Exception {
        String base = norm(p.optString("path"));
        List<String> out = new ArrayList<>();
        String[] words = p.optString("pattern").toLowerCase().trim().split("\\s+");
        for (String r : dbFiles(p, base)) {
            String name = file(r).getName().toLowerCase();
            boolean all = true;
            for (String w : words) {
                all &= name.contains(w);
            }
            if (all) {
                out.add(r);
            }
        }
        sort(out, p.optString("order", "time_desc"), false);
        return page(out, p.optInt("page"), p.optInt("num", 200));
    }

    private JSONArray timeline(JSONObject p) throws Exception {
        String step = p.optString("step", "year");
        SimpleDateFormat fmt = new SimpleDateFormat(step.equals("day") ? "yyyy-MM-dd" : step.equals("month") ? "yyyy-MM" : "yyyy");
        TreeMap<String, List<String>> groups = new TreeMap<>(Collections.reverseOrder());
        for (String r : dbFiles(p, "")) {
            groups.computeIfAbsent(fmt.format(new Date(file(r).lastModified())), k -> new ArrayList<>()).add(r);
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, List<String>> g : groups.entrySet()) {
            sort(g.getValue(), "time_desc", false);
            out.put(obj("time", g.getKey(), "path", g.getValue().get(0), "count", g.getValue().size()));
        }
        return out;
    }

    private JSONArray albums(JSONObject p) throws Exception {
        boolean byArtist = !"album_name".equals(p.optString("stype"));
        Map<String, String[]> first = new LinkedHashMap<>();
        Map<String, Integer> count = new HashMap<>();
        JSONObject q = new JSONObject().put("uuid", p.optString("uuid")).put("ftype", "audio");
        for (String r : dbFiles(q, "")) {
            String[] tags = tags(file(r));
            String key = byArtist ? tags[1] : tags[2];
            first.putIfAbsent(key, tags);
            count.merge(key, 1, Integer::sum);
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, String[]> e : first.entrySet()) {
            out.put(obj("artist", e.getValue()[1], "album_name", e.getValue()[2], "count", count.get(e.getKey())));
        }
        return out;
    }

    /** Files the media database holds: not hidden, outside the safe box unless asked for, filtered by uuid, client and ftype. */
    private List<String> dbFiles(JSONObject p, String base) throws Exception {
        List<String> out = new ArrayList<>();
        String uuid = p.isNull("uuid") ? "" : p.optString("uuid"); // null: every device, as when absent
        List<String> clientsWanted = strs(p, "client");
        for (String r : walk(base)) {
            Meta m = metaOf(r);
            if ((area(r) != 2 || area(base) == 2) && (uuid.isEmpty() || uuid.equals(m.uuid))
                    && clientMatch(clientsWanted, m.client) && typeMatch(p, r, false)) {
                out.add(r);
            }
        }
        return out;
    }

    private static boolean inRange(long t, JSONObject p, String key) {
        long from = p.optLong(key + "_start"), to = p.optLong(key + "_end");
        return (from <= 0 || t >= from) && (to <= 0 || t < to);
    }

    private static boolean tagMatch(String wanted, String value) {
        return wanted.isEmpty() || wanted.equalsIgnoreCase(value) || wanted.equalsIgnoreCase("unknown") && value.isEmpty();
    }

    /** ftype "all" or nothing takes everything; a list names types and document kinds, "dir" among them for folders. */
    private static boolean typeMatch(JSONObject p, String rel, boolean isDir) {
        List<String> wanted = strs(p, "ftype");
        if (wanted.isEmpty() || wanted.contains("all")) {
            return true;
        } else if (isDir) {
            return wanted.contains("dir") || p.opt("ftype") instanceof String;
        }
        String name = rel.substring(rel.lastIndexOf('\\') + 1), type = type(name);
        return wanted.contains(type) || type.equals("doc") && wanted.contains(docType(ext(name)));
    }

    private static boolean clientMatch(List<String> wanted, String client) {
        for (String w : wanted) {
            if (!w.isEmpty() && client.toLowerCase().startsWith(w.toLowerCase())) {
                return true;
            }
        }
        return wanted.isEmpty();
    }

    private boolean anyClient(String dir, List<String> wanted) throws IOException {
        for (String r : walk(dir)) {
            if (clientMatch(wanted, metaOf(r).client)) {
                return true;
            }
        }
        return false;
    }

    private void sort(List<String> rels, String order, boolean dirsFirst) {
        String[] o = order.toLowerCase().split("_");
        Comparator<String> c;
        if (o[0].equals("name")) {
            c = Comparator.comparing(r -> file(r).getName().toLowerCase());
        } else if (o[0].equals("size")) {
            c = Comparator.comparingLong(r -> file(r).length());
        } else if (o[0].equals("duration")) {
            c = Comparator.comparingInt(r -> metaOf(r).duration);
        } else {
            c = Comparator.comparingLong(r -> file(r).lastModified());
        }
        c = o.length > 1 && o[1].equals("desc") ? c.reversed() : c;
        rels.sort(dirsFirst ? Comparator.comparing((String r) -> !file(r).isDirectory()).thenComparing(c) : c);
    }

    private JSONObject page(List<String> rels, int page, int num) throws JSONException {
        int total = rels.size(), size = num > 0 ? num : Math.max(total, 1);
        int from = Math.min(Math.max(page, 0) * size, total);
        JSONArray files = new JSONArray();
        for (String r : rels.subList(from, Math.min(from + size, total))) {
            files.put(oneFile(r));
        }
        return obj("total", total, "page", page, "pages", (total + size - 1) / size, "files", files);
    }

    private JSONObject oneFile(String rel) throws JSONException {
        File f = file(rel);
        boolean dir = f.isDirectory();
        Meta m = meta(rel);
        long t = f.lastModified() / 1000;
        JSONObject client = dir && parent(rel).equals(area(rel) == 0 ? "backup" : "safebox") ? clients.get(f.getName()) : null;
        String name = client != null ? client.optString("display_name", f.getName()) : f.getName();
        return obj("id", m.id, "uid", m.uid, "uuid", m.uuid, "name", name, "path", dir ? rel + "\\" : rel,
                "type", dir ? "dir" : type(f.getName()), "size", dir ? 0 : f.length(),
                "hidden", f.getName().startsWith(".") ? 1 : 0, "md5", "", "duration", m.duration, "cttime", t,
                "modtime", t, "uptime", t, "sttime", t, "star", m.star, "udelete", 0, "srcdir", "", "fdelete", 0);
    }

    // ---------------------------------------------------------------- recent operations

    private Object operation(JSONObject me, JSONObject p) throws JSONException {
        String uid = me.optString("uid"), cmd = p.optString("cmd");
        List<Op> mine = new ArrayList<>();
        for (Op op : ops) {
            // A group whose files are all gone stays listed (empty) until the client removes it.
            if (uid.equals(op.rec.optString("uid"))) {
                mine.add(op);
            }
        }
        mine.sort(Comparator.comparingLong((Op op) -> op.rec.optLong("update_at")).reversed());
        switch (cmd) {
            case "date":
                TreeMap<String, Op> dates = new TreeMap<>(Collections.reverseOrder());
                for (Op op : mine) {
                    dates.put(op.date, op);
                }
                return new JSONArray(dates.keySet());
            case "group":
                JSONArray out = new JSONArray();
                for (Op op : mine) {
                    if (op.date.equals(p.optString("date"))) {
                        out.put(op.rec);
                    }
                }
                return out;
            case "file":
                for (Op op : mine) {
                    if (op.rec.optString("tag").equals(p.optString("tag"))) {
                        List<String> files = live(op);
                        sort(files, "time_desc", false);
                        return page(files, p.optInt("page"), p.optInt("num"));
                    }
                }
                return page(new ArrayList<>(), p.optInt("page"), p.optInt("num"));
            case "remove":
            case "clean":
                List<String> tags = strs(p, "tag");
                ops.removeIf(op -> uid.equals(op.rec.optString("uid")) && (cmd.equals("clean") || tags.contains(op.rec.optString("tag"))));
                return new JSONObject();
            default:
                throw new Fail(ERR_PARAM, "unknown cmd " + cmd);
        }
    }

    private List<String> live(Op op) {
        List<String> out = new ArrayList<>();
        for (String r : op.paths) {
            if (area(r) != 2 && file(r).isFile()) {
                out.add(r);
            }
        }
        return out;
    }

    /** Adds files to today's group of this user, action and kind (pic, video, audio or file). */
    private void record(String uid, String client, String action, Collection<String> rels) throws JSONException {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (String r : rels) {
            String t = type(file(r).getName()), kind = t.equals("pic") || t.equals("video") || t.equals("audio") ? t : "file";
            Op group = null;
            for (Op op : ops) {
                JSONObject e = op.rec;
                if (op.date.equals(date) && uid.equals(e.optString("uid")) && action.equals(e.optString("action"))
                        && kind.equals(e.optString("ftype"))) {
                    group = op;
                }
            }
            if (group == null) {
                group = new Op();
                int id = ++seq;
                group.date = date;
                group.rec = obj("id", id, "uid", uid, "fid", meta(r).id, "ftype", kind, "action", action,
                        "tag", date + "-" + id, "client", client, "create_at", now());
                ops.add(group);
            }
            group.paths.add(r);
            group.rec.put("update_at", now());
        }
    }

    // ---------------------------------------------------------------- manage, star, tasks

    private JSONObject manage(JSONObject me, JSONObject p) throws Exception {
        String cmd = p.optString("cmd");
        List<String> paths = strs(p, "path");
        if (cmd.equals("attributes")) {
            String r = norm(me, p.optString("path"));
            File f = exists(r);
            JSONObject a = oneFile(r);
            if (f.isDirectory()) {
                long size = 0;
                for (String x : walkAll(r)) {
                    size += file(x).length();
                }
                a.put("size", size);
            }
            return a;
        } else if (cmd.equals("delete")) {
            for (String s : paths) {
                String r = norm(me, s);
                if (r.isEmpty() || r.equals("backup") || r.equals("safebox")) {
                    throw new Fail(ERR_PERMISSION, "cannot delete " + r);
                }
                File f = exists(r);
                File tb = thumbOf(f);
                deleteTree(f);
                tb.delete();
                forget(r);
            }
            return new JSONObject();
        } else if (cmd.equals("rename")) {
            String r = norm(me, p.optString("path")), name = p.optString("newname");
            File f = exists(r);
            if (name.isEmpty() || name.contains("\\") || name.contains("/") || r.isEmpty()) {
                throw new Fail(ERR_PARAM, "bad name");
            }
            String dest = join(parent(r), name);
            move(f, dest, false);
            record(me.optString("uid"), "android", "rename", walkAll(dest));
            return new JSONObject();
        } else if (cmd.equals("move")) {
            String to = norm(me, p.optString("todir"));
            List<String> moved = new ArrayList<>(), from = new ArrayList<>();
            long size = 0;
            for (String s : paths) {
                String r = norm(me, s);
                File f = exists(r);
                if (to.equals(r) || to.startsWith(r + "\\")) {
                    throw new Fail(ERR_PARAM, "cannot move a folder into itself");
                }
                String dest = join(to, f.getName());
                if (!dest.equals(r)) {
                    file(to).mkdirs();
                    move(f, dest, p.optInt("overwrite") == 1);
                    moved.addAll(walkAll(dest));
                    if (area(r) != area(to)) {
                        from.add(r);
                    }
                }
            }
            for (String r : moved) {
                size += file(r).length();
            }
            String client = p.optString("client", "android");
            if (!from.isEmpty()) {
                int id = ++seq;
                long now = now();
                tasks.add(obj("id", id, "uid", Long.parseLong(me.optString("uid")), "gid", 0, "username", me.optString("username"),
                        "pid", "task" + id, "client", client, "type", "mv", "paths", new JSONArray(from), "to_dir", to + "\\",
                        "overwrite", p.optInt("overwrite"), "size", size, "len", size, "total", from.size(),
                        "count", from.size(), "state", 4, "speed", 0, "create_at", now, "start_at", now, "end_at", now,
                        "from_area", area(from.get(0)), "to_area", area(to), "err_code", 0, "failed", new JSONArray(),
                        "area", area(from.get(0)) == 2 || area(to) == 2 ? 1 : 0));
            }
            record(me.optString("uid"), client, "move", moved);
            return new JSONObject();
        }
        throw new Fail(ERR_PARAM, "unknown cmd " + cmd);
    }

    /** Moves a file or folder (and its uploaded thumbnail) to dest, carrying ids, owners, stars and recent entries along. */
    private void move(File f, String dest, boolean overwrite) throws IOException {
        String r = rel(f);
        File d = file(dest), tb = thumbOf(f);
        if (d.exists()) {
            if (!overwrite) {
                throw new Fail(ERR_EXISTS, "file exists");
            }
            deleteTree(d);
            forget(dest);
        }
        Files.move(f.toPath(), d.toPath());
        if (tb.isFile()) {
            Files.move(tb.toPath(), thumbOf(d).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        for (String k : new ArrayList<>(meta.keySet())) {
            if (k.equals(r) || k.startsWith(r + "\\")) {
                meta.put(dest + k.substring(r.length()), meta.remove(k));
            }
        }
        for (Op op : ops) {
            Set<String> moved = new LinkedHashSet<>();
            for (String k : op.paths) {
                moved.add(k.equals(r) || k.startsWith(r + "\\") ? dest + k.substring(r.length()) : k);
            }
            op.paths = moved;
        }
    }

    private void forget(String r) {
        meta.keySet().removeIf(k -> k.equals(r) || k.startsWith(r + "\\"));
        for (Op op : ops) {
            op.paths.removeIf(k -> k.equals(r) || k.startsWith(r + "\\"));
        }
    }

    private JSONObject star(JSONObject me, JSONObject p) throws JSONException {
        int flag = "remove".equals(p.optString("cmd")) ? 0 : 1;
        List<String> fids = strs(p, "fid");
        for (String s : strs(p, "path")) {
            exists(norm(me, s));
            meta(norm(me, s)).star = flag;
        }
        for (Meta m : meta.values()) {
            if (fids.contains(String.valueOf(m.id))) {
                m.star = flag;
            }
        }
        return new JSONObject();
    }

    private boolean taskMatch(JSONObject me, JSONObject t, JSONObject p) {
        List<String> types = strs(p, "types"), states = strs(p, "status");
        return me.optString("uid").equals(t.optString("uid")) && (types.isEmpty() || types.contains(t.optString("type")))
                && (!p.has("area") || p.optInt("area") == t.optInt("area"))
                && (states.isEmpty() || states.contains(t.optString("state")));
    }

    private JSONObject manageTasks(JSONObject me, JSONObject p) throws JSONException {
        List<String> pids = strs(p, "pid");
        for (Iterator<JSONObject> it = tasks.iterator(); it.hasNext(); ) {
            JSONObject t = it.next();
            if (pids.contains(t.optString("pid")) && me.optString("uid").equals(t.optString("uid"))) {
                if ("delete".equals(p.optString("cmd"))) {
                    it.remove();
                } else if (t.optInt("state") <= 1) {
                    t.put("state", 3).put("end_at", now());
                }
            }
        }
        return new JSONObject();
    }

    // ---------------------------------------------------------------- uploads and downloads

    private Form form(RecordedRequest rq) throws IOException {
        Map<String, String> fields = new HashMap<>();
        byte[] data = new byte[0];
        String boundary = MediaType.get(rq.getHeader("Content-Type")).parameter("boundary");
        try (MultipartReader reader = new MultipartReader(rq.getBody(), boundary)) {
            for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                String disposition = part.headers().get("Content-Disposition");
                Matcher m = PART_NAME.matcher(disposition == null ? "" : disposition);
                if (disposition != null && disposition.contains("filename=")) {
                    data = part.body().readByteArray();
                } else if (m.find()) {
                    fields.put(m.group(1), part.body().readUtf8());
                }
            }
        }
        return new Form(fields, data);
    }

    /** One block of a block upload: the first creates tmp_name in todir and a pid, later ones append at offset. */
    private JSONObject upload(Form form) throws Exception {
        Map<String, String> f = form.fields();
        String pid = f.get("pid");
        long offset = Long.parseLong(f.getOrDefault("offset", "0"));
        Upload u;
        if (pid == null || pid.isEmpty()) {
            JSONObject me = need(f.get("session"));
            u = new Upload();
            u.client = f.getOrDefault("client", "android");
            u.dir = clientMatch(List.of("android", "ios"), u.client) ? norm(me, f.get("todir")) : norm(f.get("todir"));
            u.name = f.getOrDefault("name", "");
            u.size = Long.parseLong(f.getOrDefault("size", "-1"));
            if (u.name.isEmpty() || u.name.contains("\\") || u.name.contains("/") || u.size < 0 || offset != 0) {
                throw new Fail(offset != 0 ? ERR_OFFSET : ERR_PARAM, "bad upload");
            }
            if (capacity >= 0 ? usedBytes() + u.size > capacity : u.size > root.getUsableSpace()) {
                throw new Fail(ERR_DISK_FULL, "disk full");
            }
            if (!"1".equals(f.get("overwrite"))) {
                u.name = freeName(u.dir, u.name);
            }
            u.uid = me.optString("uid");
            u.uuid = me.optString("uuid");
            u.action = f.getOrDefault("action", "upload");
            u.cttime = Long.parseLong(f.getOrDefault("cttime", "0"));
            u.cttime = u.cttime > 100000000000L ? u.cttime / 1000 : u.cttime;
            u.duration = Integer.parseInt(f.getOrDefault("duration", "0"));
            pid = String.valueOf(++seq) + System.currentTimeMillis();
            u.tmp = join(u.dir, "." + u.name + "." + pid + ".tmp");
            file(u.dir).mkdirs();
            file(u.tmp).createNewFile();
            uploads.put(pid, u);
        } else if ((u = uploads.get(pid)) == null) {
            throw new Fail(ERR_PID, "unknown pid");
        }
        File tmp = file(u.tmp);
        if (!tmp.isFile()) {
            uploads.remove(pid);
            throw new Fail(ERR_TMP, "temporary file is gone");
        }
        byte[] data = form.file();
        if (offset > tmp.length() || offset + data.length > u.size) {
            throw new Fail(ERR_OFFSET, "offset " + offset + " but " + tmp.length() + " received");
        }
        if (capacity >= 0 && usedBytes() - (tmp.length() - offset) + data.length > capacity) {
            throw new Fail(ERR_DISK_FULL, "disk full");
        }
        try (RandomAccessFile out = new RandomAccessFile(tmp, "rw")) {
            out.setLength(offset);
            out.seek(offset);
            out.write(data);
        }
        JSONObject reply = obj("dir", u.dir.isEmpty() ? "" : u.dir + "\\", "name", u.name, "pid", pid, "tmp_name", tmp.getName());
        if (tmp.length() == u.size) {
            String dest = join(u.dir, u.name);
            File d = file(dest);
            if (d.isDirectory()) {
                throw new Fail(ERR_EXISTS, "a folder has this name");
            }
            Files.move(tmp.toPath(), d.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            if (u.cttime > 0) {
                d.setLastModified(u.cttime * 1000);
            }
            Meta m = meta(dest);
            m.uid = u.uid;
            m.uuid = u.uuid;
            m.client = u.client;
            m.duration = u.duration;
            JSONObject c = clients.get(u.uuid);
            if (c != null) {
                c.put("client", u.client).put("update_at", now());
            }
            uploads.remove(pid);
            record(u.uid, u.client, u.action, List.of(dest));
        }
        return reply;
    }

    private JSONObject uploadThumb(Form form) throws Exception {
        Map<String, String> f = form.fields();
        String dir = norm(need(f.get("session")), f.get("todir")), name = f.getOrDefault("name", "");
        if (name.isEmpty() || name.contains("\\") || name.contains("/")) {
            throw new Fail(ERR_PARAM, "bad name");
        }
        file(dir).mkdirs();
        Files.write(file(join(dir, name)).toPath(), form.file());
        return obj("dir", dir.isEmpty() ? "" : dir + "\\", "name", name);
    }

    private JSONObject setAvatar(Form form) throws Exception {
        JSONObject me = need(form.fields().get("session"));
        String uid = me.optString("uid"), name = new File(form.fields().getOrDefault("name", "")).getName();
        if (Long.parseLong(form.fields().getOrDefault("size", "-1")) != form.file().length) {
            throw new Fail(ERR_PARAM, "size is not the file's");
        }
        File dir = file("backup\\.avatar\\" + uid);
        dir.mkdirs();
        for (File old : children(dir)) {
            old.delete();
        }
        // Kept under the name it was uploaded with, so the phone can tell which avatar it is.
        String rel = "backup\\.avatar\\" + uid + "\\" + (name.isEmpty() ? "avatar.png" : name);
        Files.write(file(rel).toPath(), form.file());
        me.put("avatar", rel);
        return obj("avatar", rel);
    }

    private MockResponse avatar(RecordedRequest rq, HttpUrl url) throws Exception {
        if (user(session(rq, url)) == null) {
            return status(401);
        }
        JSONObject u = users.get(url.queryParameter("uid"));
        File f = u == null || u.optString("avatar").isEmpty() ? null : file(u.optString("avatar"));
        return f == null || !f.isFile() ? status(404) : bytes(Files.readAllBytes(f.toPath()), mime(f.getName()));
    }

    private MockResponse download(RecordedRequest rq, HttpUrl url) throws Exception {
        JSONObject me = user(session(rq, url));
        if (me == null) {
            return status(401);
        }
        String r = norm(url.queryParameter("path"));
        File f = file(r);
        if (r.isEmpty() || !f.isFile()) {
            return status(404);
        }
        long len = f.length(), from = 0, to = len - 1;
        MockResponse resp = new MockResponse().setHeader("Content-Type", mime(f.getName())).setHeader("Accept-Ranges", "bytes");
        String range = rq.getHeader("Range");
        if (range != null && range.startsWith("bytes=") && range.contains("-")) {
            String[] ab = range.substring(6).split("-", 2);
            from = Long.parseLong(ab[0].trim());
            to = ab[1].trim().isEmpty() ? len - 1 : Math.min(Long.parseLong(ab[1].trim()), len - 1);
            if (from > to) {
                return status(416).setHeader("Content-Range", "bytes */" + len);
            }
            resp.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        Buffer body = new Buffer();
        try (FileInputStream in = new FileInputStream(f)) {
            in.getChannel().position(from);
            body.readFrom(in, to - from + 1);
        }
        String action = url.queryParameter("action");
        if (from == 0 && ("download".equals(action) || "open".equals(action))) {
            record(me.optString("uid"), url.queryParameter("client") == null ? "android" : url.queryParameter("client"), action, List.of(r));
        }
        return slow > 0 ? resp.setBody(body).throttleBody(slow / 10, 100, TimeUnit.MILLISECONDS) : resp.setBody(body);
    }

    private MockResponse thumbnail(RecordedRequest rq, HttpUrl url) throws Exception {
        if (user(session(rq, url)) == null) {
            return status(401);
        }
        File f = file(norm(url.queryParameter("path"))), tb = thumbOf(f);
        if (tb.isFile()) {
            return bytes(Files.readAllBytes(tb.toPath()), "image/jpeg");
        }
        BufferedImage img = f.isFile() && type(f.getName()).equals("pic") ? ImageIO.read(f) : null;
        if (img == null) {
            return status(404);
        }
        double scale = Math.min(1.0, 256.0 / Math.max(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) (img.getWidth() * scale)), h = Math.max(1, (int) (img.getHeight() * scale));
        BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "jpg", out);
        return bytes(out.toByteArray(), "image/jpeg");
    }

    private static String session(RecordedRequest rq, HttpUrl url) {
        String s = url.queryParameter("session"), cookie = rq.getHeader("Cookie");
        if ((s == null || s.isEmpty()) && cookie != null) {
            for (String c : cookie.split(";")) {
                if (c.trim().startsWith("session=")) {
                    s = c.trim().substring(8);
                }
            }
        }
        return s;
    }

    // ---------------------------------------------------------------- files and paths

    /** A device path ("a\b\", "a/b" or "\a\b") as the relative key "a\b"; ".." is refused. */
    static String norm(String p) {
        StringBuilder sb = new StringBuilder();
        for (String s : (p == null ? "" : p).replace('/', '\\').split("\\\\")) {
            if (s.equals("..")) {
                throw new Fail(ERR_PARAM, "bad path");
            } else if (!s.isEmpty() && !s.equals(".")) {
                sb.append(sb.length() > 0 ? "\\" : "").append(s);
            }
        }
        return sb.toString();
    }

    /**
     * A phone names its own backup and safe-box folders from the area's root ("backup\Pictures\"); the device
     * keeps them in a folder named by the phone's uuid, unless the path already names an existing or own folder.
     * A computer's uploads keep the folder they name.
     */
    private String norm(JSONObject me, String p) {
        String rel = norm(p), uuid = me.optString("uuid"), top = area(rel) == 0 ? "backup" : "safebox";
        String first = rel.contains("\\") ? rel.split("\\\\")[1] : "";
        boolean named = first.isEmpty() || first.equals(uuid) || file(join(top, first)).exists();
        return area(rel) == 1 || uuid.isEmpty() || named ? rel : top + "\\" + uuid + rel.substring(top.length());
    }

    private File file(String rel) {
        return rel.isEmpty() ? root : new File(root, rel.replace('\\', File.separatorChar));
    }

    private String rel(File f) {
        return root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '\\');
    }

    private File exists(String rel) {
        File f = file(rel);
        if (!f.exists()) {
            throw new Fail(ERR_NOT_FOUND, "not found: " + rel);
        }
        return f;
    }

    static int area(String rel) {
        return rel.equals("backup") || rel.startsWith("backup\\") ? 0 : rel.equals("safebox") || rel.startsWith("safebox\\") ? 2 : 1;
    }

    private static String join(String dir, String name) {
        return dir.isEmpty() ? name : dir + "\\" + name;
    }

    private static String parent(String rel) {
        return rel.contains("\\") ? rel.substring(0, rel.lastIndexOf('\\')) : "";
    }

    private static File thumbOf(File f) {
        return new File(f.getParentFile(), ".tb_" + f.getName() + ".jpg");
    }

    private String freeName(String dir, String name) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        String n = name;
        for (int i = 1; file(join(dir, n)).exists(); i++) {
            n = base + "(" + i + ")" + ext;
        }
        return n;
    }

    private Meta meta(String rel) {
        return meta.computeIfAbsent(rel, k -> {
            Meta m = new Meta();
            m.id = ++seq;
            return m;
        });
    }

    private Meta metaOf(String rel) {
        return meta.getOrDefault(rel, NO_META);
    }

    private static File[] children(File dir) {
        File[] list = dir.listFiles();
        return list == null ? new File[0] : list;
    }

    /** Files under rel (itself when a file), without hidden names. */
    private List<String> walk(String rel) throws IOException {
        List<String> out = new ArrayList<>();
        for (String r : walkAll(rel)) {
            if (!("\\" + r).contains("\\.")) {
                out.add(r);
            }
        }
        return out;
    }

    private List<String> walkAll(String rel) throws IOException {
        List<String> out = new ArrayList<>();
        if (file(rel).exists()) {
            try (Stream<Path> s = Files.walk(file(rel).toPath())) {
                s.filter(Files::isRegularFile).forEach(x -> out.add(rel(x.toFile())));
            }
        }
        return out;
    }

    private long usedBytes() throws IOException {
        long used = 0;
        for (String r : walkAll("")) {
            used += file(r).length();
        }
        return used;
    }

    private static void deleteTree(File f) {
        for (File c : f.isDirectory() ? children(f) : new File[0]) {
            deleteTree(c);
        }
        f.delete();
    }

    static String ext(String name) {
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1).toLowerCase();
    }

    static String type(String name) {
        String e = ext(name);
        return e.isEmpty() ? "others" : PIC.contains(" " + e + " ") ? "pic" : VIDEO.contains(" " + e + " ") ? "video"
                : AUDIO.contains(" " + e + " ") ? "audio" : docType(e) != null ? "doc" : "others";
    }

    /** The document kind the app filters by: txt, doc, xls, ppt or pdf. */
    static String docType(String e) {
        switch (e) {
            case "txt":
            case "pdf":
                return e;
            case "doc": case "docx": case "wps": case "wpt":
                return "doc";
            case "xls": case "xlsx": case "csv":
                return "xls";
            case "ppt": case "pptx": case "pps": case "pot": case "dps": case "dpt":
                return "ppt";
            default:
                return null;
        }
    }

    static String mime(String name) {
        String e = ext(name), t = type(name);
        return e.equals("jpg") ? "image/jpeg" : t.equals("pic") ? "image/" + e : e.equals("mp3") ? "audio/mpeg"
                : t.equals("audio") ? "audio/" + e : t.equals("video") ? "video/" + e : e.equals("txt") ? "text/plain; charset=utf-8"
                : e.equals("pdf") ? "application/pdf" : "application/octet-stream";
    }

    /** Title, artist and album from an ID3v2.3/2.4 tag at the start or an ID3v1 tag at the end ("" when absent). */
    static String[] tags(File f) {
        String[] t = {"", "", ""};
        List<String> ids = List.of("TIT2", "TPE1", "TALB");
        try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
            long len = r.length();
            byte[] h = new byte[10];
            if (len >= 10 && r.read(h) == 10 && h[0] == 'I' && h[1] == 'D' && h[2] == '3' && (h[3] == 3 || h[3] == 4)) {
                byte[] b = new byte[(int) Math.min(syncsafe(h, 6), len - 10)];
                r.readFully(b);
                for (int i = 0; i + 10 <= b.length && b[i] != 0; ) {
                    int size = h[3] == 4 ? syncsafe(b, i + 4) : (b[i + 4] & 0xff) << 24 | (b[i + 5] & 0xff) << 16 | (b[i + 6] & 0xff) << 8 | b[i + 7] & 0xff;
                    int k = ids.indexOf(new String(b, i, 4, StandardCharsets.ISO_8859_1));
                    if (size <= 0 || i + 10 + size > b.length) {
                        break;
                    } else if (k >= 0) {
                        Charset cs = new Charset[]{StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16,
                                StandardCharsets.UTF_16BE, StandardCharsets.UTF_8}[b[i + 10] & 3];
                        t[k] = new String(b, i + 11, size - 1, cs).replace("\0", "").trim();
                    }
                    i += 10 + size;
                }
            }
            byte[] v1 = new byte[128];
            if (len >= 128) {
                r.seek(len - 128);
                r.readFully(v1);
            }
            for (int k = 0; k < 3; k++) {
                if (t[k].isEmpty() && v1[0] == 'T' && v1[1] == 'A' && v1[2] == 'G') {
                    t[k] = new String(v1, 3 + 30 * k, 30, StandardCharsets.ISO_8859_1).replace("\0", "").trim();
                }
            }
        } catch (IOException e) {
            return t;
        }
        return t;
    }

    private static int syncsafe(byte[] b, int i) {
        return (b[i] & 0x7f) << 21 | (b[i + 1] & 0x7f) << 14 | (b[i + 2] & 0x7f) << 7 | b[i + 3] & 0x7f;
    }

    // ---------------------------------------------------------------- sample files

    private void seed(String rel, byte[] data, long time) throws IOException {
        File f = file(rel);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        f.setLastModified(time * 1000);
    }

    private void seedImage(String rel, String format, int rgb, long time) throws IOException {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(rgb));
        g.fillRect(0, 0, 320, 240);
        g.setColor(java.awt.Color.WHITE);
        g.fillOval(110, 70, 100, 100);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        seed(rel, out.toByteArray(), time);
    }

    /** An MP3-like file: an ID3v2.3 tag, a few silent frame headers and an ID3v1 tag, both naming the song. */
    private static byte[] mp3(String title, String artist, String album) {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        String[][] tag = {{"TIT2", title}, {"TPE1", artist}, {"TALB", album}};
        for (String[] kv : tag) {
            byte[] text = kv[1].getBytes(StandardCharsets.ISO_8859_1);
            frames.writeBytes(kv[0].getBytes(StandardCharsets.ISO_8859_1));
            frames.writeBytes(new byte[]{0, 0, 0, (byte) (text.length + 1), 0, 0, 0});
            frames.writeBytes(text);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = frames.size();
        out.writeBytes(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (n >> 7 & 0x7f), (byte) (n & 0x7f)});
        out.writeBytes(frames.toByteArray());
        for (int i = 0; i < 8; i++) {
            out.writeBytes(new byte[]{(byte) 0xff, (byte) 0xfb, (byte) 0x90, 0});
            out.writeBytes(new byte[413]);
        }
        byte[] v1 = new byte[128];
        v1[0] = 'T';
        v1[1] = 'A';
        v1[2] = 'G';
        for (int k = 0; k < 3; k++) {
            byte[] s = tag[k][1].getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(s, 0, v1, 3 + 30 * k, Math.min(30, s.length));
        }
        v1[127] = (byte) 255;
        out.writeBytes(v1);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- replies

    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** A list parameter as strings; a single value counts as a list of one. */
    static List<String> strs(JSONObject p, String key) {
        Object o = p.opt(key);
        List<String> out = new ArrayList<>();
        if (o instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) o).length(); i++) {
                out.add(((JSONArray) o).optString(i));
            }
        } else if (o != null && o != JSONObject.NULL && !o.toString().isEmpty()) {
            out.add(o.toString());
        }
        return out;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static MockResponse reply(Object data) throws JSONException {
        return json(obj("result", true, "data", data));
    }

    private static MockResponse error(int code, String msg) {
        try {
            return json(obj("result", false, "error", obj("code", code, "msg", msg)));
        } catch (JSONException e) {
            return status(500);
        }
    }

    private static MockResponse json(JSONObject o) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(o.toString());
    }

    private static MockResponse bytes(byte[] data, String type) {
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(data));
    }

    private static MockResponse status(int code) {
        return new MockResponse().setResponseCode(code);
    }
}
