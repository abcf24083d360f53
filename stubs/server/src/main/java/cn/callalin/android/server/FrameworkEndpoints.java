package cn.callalin.android.server;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import static cn.callalin.android.server.FeedbackEndpoints.fail;
import static cn.callalin.android.server.FeedbackEndpoints.form;
import static cn.callalin.android.server.FeedbackEndpoints.ok;

/**
 * The chunked video upload of the framework part: a multipart upload is started, its parts are
 * stored with an ETag (their MD5) each, and completing it joins the parts whose ETags the app
 * lists into one video, served at the url it answers.
 */
final class FrameworkEndpoints {
    private final AtomicLong ids = new AtomicLong();
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> videos = new ConcurrentHashMap<>();

    static void register(Server server) {
        FrameworkEndpoints endpoints = new FrameworkEndpoints();
        server.route("/api/open/upload/multipart-init.htm", endpoints::init);
        server.route("/api/open/upload/part.htm", endpoints::part);
        server.route("/api/open/upload/complete-multipart.htm", endpoints::complete);
        server.route("/api/open/upload/video.htm", endpoints::video);
    }

    private Object init(Server.Request request) {
        if (request.param("fileSize") == null) {
            return fail(400, "fileSize missing");
        }
        long id = ids.incrementAndGet();
        String uploadId = "upload-" + id;
        uploads.put(uploadId, new TreeMap<>());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("key", "video/" + id + ".mp4");
        data.put("uploadId", uploadId);
        // The app's cache is to ask again at the next start, as each start opens a new upload.
        return Envelope.live(ok(data));
    }

    private Object part(Server.Request request) throws Exception {
        Map<String, String> form = form(request);
        TreeMap<Integer, byte[]> parts = uploads.get(form.get("uploadId"));
        byte[] data = filePart(request, "filename");
        if (parts == null || data == null || form.get("partNumber") == null) {
            return fail(400, "no such upload or part");
        }
        int partNumber = Integer.parseInt(form.get("partNumber"));
        parts.put(partNumber, data);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("partNumber", partNumber);
        answer.put("eTag", md5(data));
        return ok(answer);
    }

    private Object complete(Server.Request request) throws Exception {
        Map<String, String> form = form(request);
        TreeMap<Integer, byte[]> parts = uploads.get(form.get("uploadId"));
        if (parts == null || form.get("partETags") == null) {
            return fail(400, "no such upload");
        }
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        List<JSONObject> tags = JSON.parseArray(form.get("partETags"), JSONObject.class);
        for (JSONObject tag : tags) {
            byte[] data = parts.get(tag.getIntValue("partNumber"));
            if (data == null || !md5(data).equals(tag.getString("eTag"))) {
                return fail(400, "part " + tag.get("partNumber") + " does not match");
            }
            video.write(data);
        }
        uploads.remove(form.get("uploadId"));
        videos.put(form.get("key"), video.toByteArray());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("url", "http://" + request.headers.get("host") + "/api/open/upload/video.htm?key=" + form.get("key"));
        return ok(data);
    }

    private Object video(Server.Request request) {
        byte[] video = videos.get(request.param("key"));
        return video == null ? fail(404, "no such video") : video;
    }

    /** The bytes of the multipart/form-data part with this name, as sent. */
    private static byte[] filePart(Server.Request request, String name) {
        String type = request.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] boundary = ("--" + type.substring(at + "boundary=".length()).replace("\"", "").trim()).getBytes(StandardCharsets.UTF_8);
        byte[] body = request.body;
        for (int start = indexOf(body, boundary, 0); start >= 0; ) {
            int next = indexOf(body, boundary, start + boundary.length);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            if (headerEnd > 0 && headerEnd < next) {
                String header = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                if (header.contains("name=\"" + name + "\"")) {
                    return Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                }
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }
}
