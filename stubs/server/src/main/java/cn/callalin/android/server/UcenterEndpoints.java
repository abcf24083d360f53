package cn.callalin.android.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Collections;
import java.util.WeakHashMap;

/**
 * The user centre and message endpoints, in memory, per signed-in user (the authToken): the
 * profile the app saves (update-profile, update-description) and answers in home.htm, and the
 * user's messages: comment/like messages (type 1 and 2) and notices, the unread counts of
 * sync/launch.htm, cleared by message/clean.htm. Messages are made by other users' actions, which
 * no app screen here performs: dev/message-put.htm puts one in (to, type 1/2 or notice, and the
 * message's fields), as a tester or the service would. Video templates and their categories are
 * edited on the server side: put("template" | "templateCategory", item) stores them; the template
 * list answers all categories and the templates of the one asked for. Medals are edited the same
 * way (put("medal", item)); award(token, medalId, title) gives one to a user, as finishing a
 * challenge does: its detail then carries the user's challenger record, and notifies.htm hands
 * each new award to the app once.
 */
public final class UcenterEndpoints {
    private static final String API = "/api/open";
    private static final Map<Server, UcenterEndpoints> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final Map<String, Map<String, Object>> profiles = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> messages = new LinkedHashMap<>();
    private final Map<String, Map<String, Integer>> unread = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> edited = new LinkedHashMap<>();
    private final Map<String, Map<Object, Map<String, Object>>> awards = new LinkedHashMap<>();
    private final List<Map<String, Object>> unnotified = new ArrayList<>();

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
        server.route(API + "/video/template.htm", endpoints::templates);
        server.route(API + "/medal/detail.htm", endpoints::medalDetail);
        server.route(API + "/user/notifies.htm", endpoints::notifies);
        server.route(API + "/video/template-detail.htm", endpoints::templateDetail);
    }

    public static UcenterEndpoints of(Server server) {
        return BY_SERVER.get(server);
    }

    /** The app sends the token as a header on posts and as the authToken parameter on gets. */
    /** Stores a "template" (templateId, categoryId, videoUrl, ...) or a "templateCategory" (categoryId, name). */
    public synchronized void put(String kind, Map<String, Object> item) {
        edited.computeIfAbsent(kind, k -> new ArrayList<>()).add(item);
    }

    /** page (from 1, 10 a page) and categoryId (none: every template); all categories with it. */
    private synchronized Object templates(Server.Request r) {
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Map<String, Object> template : edited.getOrDefault("template", Collections.emptyList())) {
            if (r.param("categoryId") == null || r.param("categoryId").equals(String.valueOf(template.get("categoryId")))) {
                matching.add(template);
            }
        }
        int from = Math.min(Math.max(parse(r.param("page"), 1) - 1, 0) * 10, matching.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("categories", edited.getOrDefault("templateCategory", Collections.emptyList()));
        data.put("itemList", new ArrayList<>(matching.subList(from, Math.min(from + 10, matching.size()))));
        return Envelope.ok(data);
    }

    /** Gives the medal to the user of the token; the challenger record has the title and time. */
    public synchronized void award(String token, long medalId, String title) {
        Map<String, Object> challenger = new LinkedHashMap<>();
        challenger.put("title", title);
        challenger.put("time", System.currentTimeMillis());
        awards.computeIfAbsent(token, t -> new LinkedHashMap<>()).put(String.valueOf(medalId), challenger);
        Map<String, Object> award = new LinkedHashMap<>();
        award.put("to", token);
        award.put("medalId", String.valueOf(medalId));
        unnotified.add(award);
    }

    private Map<String, Object> medal(String token, String medalId) {
        for (Map<String, Object> medal : edited.getOrDefault("medal", Collections.emptyList())) {
            if (String.valueOf(medal.get("medalId")).equals(medalId)) {
                Map<String, Object> copy = new LinkedHashMap<>(medal);
                copy.put("challenger", awards.getOrDefault(token, Collections.emptyMap()).get(medalId));
                return copy;
            }
        }
        return null;
    }

    private synchronized Object medalDetail(Server.Request r) {
        Map<String, Object> medal = medal(token(r), r.param("medalId"));
        return medal == null ? Envelope.fail(404, "勋章不存在") : live(Envelope.ok(medal));
    }

    /** The user's oldest award not yet handed to the app, under data.medal; each goes once. */
    private synchronized Object notifies(Server.Request r) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (Map<String, Object> award : unnotified) {
            if (award.get("to").equals(token(r))) {
                unnotified.remove(award);
                data.put("medal", medal(token(r), (String) award.get("medalId")));
                break;
            }
        }
        return live(Envelope.ok(data));
    }

    private synchronized Object templateDetail(Server.Request r) {
        for (Map<String, Object> template : edited.getOrDefault("template", Collections.emptyList())) {
            if (String.valueOf(template.get("templateId")).equals(r.param("templateId"))) {
                return Envelope.ok(template);
            }
        }
        return Envelope.fail(404, "模板不存在");
    }

    private static String token(Server.Request r) {
        String token = r.headers.getOrDefault("authtoken", "");
        return token.isEmpty() ? r.params.getOrDefault("authToken", "") : token;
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
        return live(Envelope.ok(new LinkedHashMap<>(profiles.getOrDefault(token, Collections.emptyMap()))));
    }

    private synchronized Object counts(Server.Request r) {
        Map<String, Integer> counts = unread.getOrDefault(token(r), Collections.emptyMap());
        Map<String, Object> data = new LinkedHashMap<>();
        for (String name : new String[]{"commentMsgCnt", "likeMsgCnt", "noticeMsgCnt", "tmlCnt"}) {
            data.put(name, counts.getOrDefault(name, 0));
        }
        return live(Envelope.ok(data));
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
        return live(Envelope.list(new ArrayList<>(matching.subList(from, Math.min(from + limit, matching.size())))));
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

    /** checkTime 0: the app's cache asks again at the next read, as these answers change. */
    private static Map<String, Object> live(Map<String, Object> envelope) {
        envelope.put("checkTime", 0);
        return envelope;
    }

    private static int parse(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return otherwise;
        }
    }
}
