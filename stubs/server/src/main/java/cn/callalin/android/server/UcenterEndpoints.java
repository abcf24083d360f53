package cn.callalin.android.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Collections;
import java.util.WeakHashMap;

/**
 * The user centre and message endpoints, in memory, per signed-in user (the authtoken header): the
 * profile the app saves (update-profile, update-description) and answers in home.htm, and the
 * user's messages: comment/like messages (type 1 and 2) and notices, the unread counts of
 * sync/launch.htm, cleared by message/clean.htm. Messages are made by other users' actions, which
 * no app screen here performs: dev/message-put.htm puts one in (to, type 1/2 or notice, and the
 * message's fields), as a tester or the service would.
 */
public final class UcenterEndpoints {
    private static final String API = "/api/open";
    private static final Map<Server, UcenterEndpoints> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final Map<String, Map<String, Object>> profiles = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> messages = new LinkedHashMap<>();
    private final Map<String, Map<String, Integer>> unread = new LinkedHashMap<>();

    static void register(Server server) {
        UcenterEndpoints endpoints = new UcenterEndpoints();
        BY_SERVER.put(server, endpoints);
        server.route(API + "/user/update-profile.htm", endpoints::updateProfile);
        server.route(API + "/user/update-description.htm", endpoints::updateProfile);
        server.route(API + "/user/home.htm", endpoints::home);
        server.route(API + "/sync/launch.htm", endpoints::counts);
        server.route(API + "/message/list.htm", endpoints::messageList);
        server.route(API + "/message/notices.htm", endpoints::messageList);
        server.route(API + "/message/clean.htm", endpoints::clean);
        server.route(API + "/dev/message-put.htm", endpoints::put);
    }

    public static UcenterEndpoints of(Server server) {
        return BY_SERVER.get(server);
    }

    private static String token(Server.Request r) {
        return r.headers.getOrDefault("authtoken", "");
    }

    private synchronized Object updateProfile(Server.Request r) {
        String token = token(r);
        if (token.isEmpty()) {
            return Envelope.fail(403, "请先登录");
        }
        Map<String, Object> profile = profiles.computeIfAbsent(token, t -> new LinkedHashMap<>());
        Map<String, String> form = FeedbackEndpoints.form(r);
        for (String name : new String[]{"nickname", "avatar", "largeAvatar", "cityName", "cityCode", "description"}) {
            if (form.containsKey(name)) {
                profile.put(name.equals("nickname") ? "nickName" : name, form.get(name));
            }
        }
        if (form.containsKey("gender")) {
            profile.put("gender", "Female".equalsIgnoreCase(form.get("gender")) ? 1 : 0);
        }
        return Envelope.ok(null);
    }

    private synchronized Object home(Server.Request r) {
        String token = token(r);
        if (token.isEmpty()) {
            return Envelope.fail(403, "请先登录");
        }
        return Envelope.ok(new LinkedHashMap<>(profiles.getOrDefault(token, Collections.emptyMap())));
    }

    private synchronized Object counts(Server.Request r) {
        Map<String, Integer> counts = unread.getOrDefault(token(r), Collections.emptyMap());
        Map<String, Object> data = new LinkedHashMap<>();
        for (String name : new String[]{"commentMsgCnt", "likeMsgCnt", "noticeMsgCnt", "tmlCnt"}) {
            data.put(name, counts.getOrDefault(name, 0));
        }
        return Envelope.ok(data);
    }

    /** list.htm?type=1|2 or notices.htm, page by page (page from 1, limit). */
    private synchronized Object messageList(Server.Request r) {
        String kind = r.path.endsWith("/notices.htm") ? "notice" : String.valueOf(r.param("type"));
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Map<String, Object> message : messages.getOrDefault(token(r), Collections.emptyList())) {
            if (kind.equals(message.get("kind"))) {
                matching.add(message);
            }
        }
        int page = parse(r.param("page"), 1);
        int limit = parse(r.param("limit"), 10);
        int from = Math.min(Math.max(page - 1, 0) * limit, matching.size());
        return Envelope.list(new ArrayList<>(matching.subList(from, Math.min(from + limit, matching.size()))));
    }

    private synchronized Object clean(Server.Request r) {
        unread.remove(token(r));
        return Envelope.ok(null);
    }

    /** to (the receiver's authtoken), kind 1, 2 or notice, and the message's own fields. */
    private synchronized Object put(Server.Request r) {
        Map<String, String> form = FeedbackEndpoints.form(r);
        String to = form.remove("to");
        String kind = form.getOrDefault("kind", "1");
        form.remove("kind");
        if (to == null || to.isEmpty()) {
            return Envelope.fail(1, "to is required");
        }
        Map<String, Object> message = new LinkedHashMap<>(form);
        message.put("kind", kind);
        message.putIfAbsent("createTime", System.currentTimeMillis());
        messages.computeIfAbsent(to, t -> new ArrayList<>()).add(0, message);
        String counter = "notice".equals(kind) ? "noticeMsgCnt" : "2".equals(kind) ? "likeMsgCnt" : "commentMsgCnt";
        unread.computeIfAbsent(to, t -> new LinkedHashMap<>()).merge(counter, 1, Integer::sum);
        return Envelope.ok(null);
    }

    private static int parse(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return otherwise;
        }
    }
}
