package cn.callalin.android.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * The endpoints of core's jobs: remote config and its key counts, file upload (files are served
 * back under /files/N), the update check, the analytics log receiver and click-event names,
 * phone-call logs, web page tracks and the SMS and Geetest verifications. Everything is kept in
 * memory; config values and the offered update are set through {@link #of(Server)}.
 */
public final class CoreEndpoints {

    private static final Map<Server, CoreEndpoints> INSTANCES = Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** Remote config that the app reads. */
    public final Map<String, String> config = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Key-read counts the app reported, summed. */
    public final Map<String, Integer> configCounts = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Uploaded files, by their path under /files/. */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Analytics events received (each the JSON object the app sent). */
    public final List<JSONObject> logEvents = Collections.synchronizedList(new ArrayList<>());
    /** Click events named through the editor, id to name. */
    public final Map<String, String> clickEvents = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Phone-call logs received. */
    public final List<JSONObject> callLogs = Collections.synchronizedList(new ArrayList<>());
    /** Web page tracks and clicks received, as the JSON text posted. */
    public final List<String> tracks = Collections.synchronizedList(new ArrayList<>());
    /** SMS codes sent, by sms id. */
    public final Map<String, String> smsCodes = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Geetest challenges handed out, by request id. */
    public final Map<String, String> challenges = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The newest version offered to updating users (null: none). */
    public volatile Map<String, Object> update;

    private final Server server;
    private final AtomicInteger ids = new AtomicInteger();
    private final Random random = new Random();

    private CoreEndpoints(Server server) {
        this.server = server;
    }

    public static CoreEndpoints of(Server server) {
        return INSTANCES.get(server);
    }

    static void register(Server server) {
        CoreEndpoints core = new CoreEndpoints(server);
        INSTANCES.put(server, core);
        server.route("/api/open/v4/config/get.htm", r -> Envelope.ok(new LinkedHashMap<>(core.config)));
        server.route("/api/open/v4/config/count.htm", core::countKeys);
        server.route("/api/open/upload.htm", core::upload);
        server.route("/api/open/update/check.htm", r -> Envelope.ok(core.update));
        server.route("/api/open/receiver/send.htm", core::receiveLogs);
        server.route("/api/open/client-event/add.htm", r -> {
            core.clickEvents.put(r.param("clientEventId"), r.param("clientEventName"));
            return Envelope.ok(null);
        });
        server.route("/api/open/client-event/view.htm", r -> {
            String name = core.clickEvents.get(r.param("clientEventId"));
            if (name == null) {
                return Envelope.fail(404, "未命名的点击事件");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("clientEventName", name);
            return Envelope.ok(data);
        });
        server.route("/api/open/client-event/fetch.htm", r -> {
            List<List<String>> pairs = new ArrayList<>();
            synchronized (core.clickEvents) {
                core.clickEvents.forEach((id, name) -> pairs.add(java.util.Arrays.asList(id, name)));
            }
            return Envelope.list(pairs);
        });
        server.route("/api/open/call-phone-log/batch-create.htm", r -> {
            for (Object log : JSON.parseArray(r.param("callPhoneLogs"))) {
                core.callLogs.add((JSONObject) log);
            }
            return Envelope.ok(null);
        });
        server.route("/api/internal/click/statistics.htm", r -> {
            core.tracks.add(r.bodyText());
            return Envelope.ok(null);
        });
        server.route("/api/open/v3/stat/click.htm", r -> {
            core.tracks.add(r.bodyText().isEmpty() ? JSON.toJSONString(r.params) : r.bodyText());
            return Envelope.ok(null);
        });
        server.route("/api/open/v3/stat/url-list.htm", r -> {
            String list = core.config.get("stat_url_list");
            return Envelope.list(list == null ? new ArrayList<>() : JSON.parseArray(list));
        });
        server.route("/api/open/verify/sms/send.htm", r -> {
            String smsId = String.valueOf(core.ids.incrementAndGet());
            core.smsCodes.put(smsId, String.format("%06d", core.random.nextInt(1000000)));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("smsId", smsId);
            data.put("restSeconds", 60);
            return Envelope.ok(data);
        });
        server.route("/api/open/verify/sms/check.htm", r -> {
            String code = core.smsCodes.get(r.param("smsId"));
            return code != null && code.equals(r.param("smsCode")) ? Envelope.ok(null) : Envelope.fail(20011, "验证码错误");
        });
        server.route("/api/open/verify/geetest/challenge.htm", r -> {
            String reqId = String.valueOf(core.ids.incrementAndGet());
            String challenge = Long.toHexString(core.random.nextLong());
            core.challenges.put(reqId, challenge);
            JSONObject content = new JSONObject();
            content.put("gt", "stand-in");
            content.put("challenge", challenge);
            content.put("success", true);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("reqId", reqId);
            data.put("content", content.toJSONString());
            return Envelope.ok(data);
        });
        server.route("/api/open/verify/geetest/check.htm", r -> {
            String challenge = core.challenges.get(r.param("reqId"));
            return challenge != null && challenge.equals(r.param("challenge")) ? Envelope.ok(null) : Envelope.fail(445, "验证失败");
        });
    }

    private Object countKeys(Server.Request r) {
        JSONObject counts = JSON.parseObject(r.param("countMap"));
        for (String key : counts.keySet()) {
            configCounts.merge(key, counts.getIntValue(key), Integer::sum);
        }
        return Envelope.ok(null);
    }

    /** Keeps the posted file and answers where it can be fetched. */
    private Object upload(Server.Request r) {
        final String path = "/files/" + ids.incrementAndGet();
        final byte[] bytes = r.body;
        files.put(path, bytes);
        server.route(path, request -> files.get(path));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("url", server.baseUrl() + path);
        int[] size = imageSize(bytes);
        data.put("width", size[0]);
        data.put("height", size[1]);
        return Envelope.ok(data);
    }

    private Object receiveLogs(Server.Request r) throws IOException {
        byte[] body = r.body;
        if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            body = gunzip(body);
        }
        for (Object event : JSON.parseArray(new String(body, "UTF-8"))) {
            logEvents.add((JSONObject) event);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("oortClientEventLatestVersion", clickEvents.size());
        return Envelope.ok(data);
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Width and height of a PNG or JPEG, or 0 x 0 for anything else. */
    private static int[] imageSize(byte[] b) {
        if (b.length > 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P') {
            return new int[]{readInt(b, 16), readInt(b, 20)};
        }
        for (int i = 2; i + 9 < b.length && (b[0] & 0xff) == 0xff; ) {
            if ((b[i] & 0xff) != 0xff) {
                break;
            }
            int marker = b[i + 1] & 0xff;
            int length = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
            if (marker >= 0xc0 && marker <= 0xc3) {
                return new int[]{((b[i + 7] & 0xff) << 8) | (b[i + 8] & 0xff), ((b[i + 5] & 0xff) << 8) | (b[i + 6] & 0xff)};
            }
            i += 2 + length;
        }
        return new int[]{0, 0};
    }

    private static int readInt(byte[] b, int offset) {
        return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16) | ((b[offset + 2] & 0xff) << 8) | (b[offset + 3] & 0xff);
    }
}
