package cn.callalin.android.server;

import static cn.callalin.android.server.Envelope.live;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Collections;
import java.util.WeakHashMap;

/**
 * The user centre and message endpoints, in memory, per account (the uid that AccountEndpoints
 * holds for the authToken, so that a new sign-in keeps what the user had): the profile the app
 * saves (update-profile, update-description) and answers in home.htm, and the user's messages: comment/like messages (type 1 and 2) and notices, the unread counts of
 * sync/launch.htm, cleared by message/clean.htm. Messages are made by other users' actions, which
 * no app screen here performs: dev/message-put.htm puts one in (to, type 1/2 or notice, and the
 * message's fields), as a tester or the service would. Video templates and their categories are
 * edited on the server side: put("template" | "templateCategory", item) stores them; the template
 * list answers all categories and the templates of the one asked for; the story video asks for the
 * "storyTemplate" nearest its number of photos; putResource stores a template's music or sticker
 * file, served under video/resource/. Medals are edited the same
 * way (put("medal", item)); award(token, medalId, title) gives one to the user of the token, as finishing a
 * challenge does: its detail then carries the user's challenger record, and notifies.htm hands
 * each new award to the app once. Users are the accounts signed in (AccountEndpoints) with the
 * profile they saved and the follows of FeedEndpoints: another user's page (visit.htm, with the
 * user's open routes, points and moments), follow and fan lists, mine or another's. Mileage, the
 * footprints page (with the first and the longest trip) and the ranking are figured from the routes
 * the users uploaded (RouteEndpoints); the provinces visited are put by visited(...).
 */
public final class UcenterEndpoints {
    private static final String API = "/api/open";
    private static final Map<Server, UcenterEndpoints> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    /** By uid; read without the lock by FeedEndpoints (person). */
    private final Map<String, Map<String, Object>> profiles = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> messages = new LinkedHashMap<>();
    private final Map<String, Map<String, Integer>> unread = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> edited = new LinkedHashMap<>();
    private final Map<String, Map<Object, Map<String, Object>>> awards = new LinkedHashMap<>();
    private final List<Map<String, Object>> unnotified = new ArrayList<>();
    private final Map<String, byte[]> resources = new LinkedHashMap<>();

    private final Map<String, Set<String>> visited = new LinkedHashMap<>();
    private Server server;

    static void register(Server server) {
        UcenterEndpoints endpoints = new UcenterEndpoints();
        endpoints.server = server;
        BY_SERVER.put(server, endpoints);
        server.route(API + "/user/visit.htm", r -> live(Envelope.ok(endpoints.user(r.param("uid"), endpoints.uid(r)))));
        server.route(API + "/user/followings.htm", r -> live(Envelope.list(endpoints.follows(endpoints.uid(r), endpoints.uid(r), true, r))));
        server.route(API + "/user/followers.htm", r -> live(Envelope.list(endpoints.follows(endpoints.uid(r), endpoints.uid(r), false, r))));
        server.route(API + "/user/visit-followings.htm", r -> live(Envelope.list(endpoints.follows(r.param("uid"), endpoints.uid(r), true, r))));
        server.route(API + "/user/visit-followers.htm", r -> live(Envelope.list(endpoints.follows(r.param("uid"), endpoints.uid(r), false, r))));
        server.route(API + "/user/milestone.htm", r -> live(Envelope.ok(endpoints.milestone(endpoints.uid(r), false))));
        server.route(API + "/milestone/visit.htm", r -> live(Envelope.ok(endpoints.milestone(r.param("uid"), false))));
        server.route(API + "/milestone/share-info.htm", r -> live(Envelope.ok(endpoints.milestone(endpoints.uid(r), true))));
        server.route(API + "/milestone/visit-share-info.htm", r -> live(Envelope.ok(endpoints.milestone(r.param("uid"), true))));
        server.route(API + "/milestone/rank-list.htm", endpoints::rankList);
        server.route(API + "/route/visit.htm", r -> live(Envelope.list(endpoints.visit(r, "route"))));
        server.route(API + "/moment/visit.htm", r -> live(Envelope.list(endpoints.visit(r, "moment"))));
        server.route(API + "/point/visit.htm", r -> live(Envelope.list(endpoints.visit(r, "point"))));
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
        server.route(API + "/video/get-template-by-images.htm", endpoints::storyTemplate);
        server.route(API + "/video/resource/", endpoints::resource);
    }

    public static UcenterEndpoints of(Server server) {
        return BY_SERVER.get(server);
    }

    /** Stores a "template" (templateId, categoryId, videoUrl, ...), a "templateCategory" (categoryId, name) or a "storyTemplate". */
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
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("categories", edited.getOrDefault("templateCategory", Collections.emptyList()));
        data.put("itemList", page(matching, r, 10));
        return Envelope.ok(data);
    }

    /**
     * The service finds the provinces of a user's trips from their tracks, which needs a geocoder
     * that can't be had here: a tester records each visit (the province code and the city name).
     */
    public synchronized void visited(String token, String provinceCode, String cityName) {
        visited.computeIfAbsent(AccountEndpoints.uidOf(server, token), t -> new LinkedHashSet<>()).add(provinceCode + " " + cityName);
    }

    /** The requester's account (uid), "" for none. */
    private String uid(Server.Request r) {
        return AccountEndpoints.uidOf(server, AccountEndpoints.token(r));
    }

    /**
     * The user of the uid as others see it: the account's uid, nickname and avatar, under the
     * profile the user saved. Takes no lock: FeedEndpoints shows its authors with it.
     */
    Map<String, Object> person(String uid) {
        Map<String, Object> person = new LinkedHashMap<>();
        person.put("uid", uid);
        for (Map<String, Object> account : AccountEndpoints.usersByToken(server).values()) {
            if (String.valueOf(account.get("uid")).equals(uid)) {
                person.putAll(account);
            }
        }
        person.putAll(profiles.getOrDefault(uid, Collections.emptyMap()));
        return person;
    }

    /** A user as the app shows one: the person, follow counts and whether the requester (a uid) follows. */
    private synchronized Map<String, Object> user(String uid, String requester) {
        Map<String, Object> user = person(uid);
        int following = 0;
        int followers = 0;
        for (String follow : FeedEndpoints.of(server).follows()) {
            following += follow.startsWith(uid + ":") ? 1 : 0;
            followers += follow.endsWith(":" + uid) ? 1 : 0;
        }
        user.put("flwCnt", following);
        user.put("flwrCnt", followers);
        user.put("followed", FeedEndpoints.of(server).follows().contains(requester + ":" + uid));
        user.put("rCnt", RouteEndpoints.routesOf(server, uid).size());
        return user;
    }

    /** The users the uid follows (or its followers), 20 a page. */
    private List<Map<String, Object>> follows(String uid, String requester, boolean following, Server.Request r) {
        Set<String> uids = new LinkedHashSet<>();
        for (String follow : FeedEndpoints.of(server).follows()) {
            if (following && follow.startsWith(uid + ":")) {
                uids.add(follow.substring(follow.indexOf(':') + 1));
            } else if (!following && follow.endsWith(":" + uid)) {
                uids.add(follow.substring(0, follow.indexOf(':')));
            }
        }
        List<Map<String, Object>> users = new ArrayList<>();
        for (String other : uids) {
            users.add(user(other, requester));
        }
        return page(users, r, 20);
    }

    /** Another user's open routes, points or moments, newest first, a page (from 1) of limit. */
    private List<Object> visit(Server.Request r, String kind) {
        List<Object> items = new ArrayList<>();
        if (kind.equals("point")) {
            MapEndpoints.pointsOf(server, r.param("uid")).forEach(point -> items.add(0, point));
        } else if (kind.equals("route")) {
            for (com.alibaba.fastjson.JSONObject route : RouteEndpoints.routesOf(server, r.param("uid"))) {
                if (route.getBooleanValue("open")) {
                    items.add(0, route);
                }
            }
        } else {
            for (com.alibaba.fastjson.JSONObject moment : FeedEndpoints.of(server).list("moment")) {
                if (moment.getJSONObject("author") != null && String.valueOf(r.param("uid")).equals(moment.getJSONObject("author").getString("uid"))) {
                    items.add(moment);
                }
            }
        }
        return page(items, r, parse(r.param("limit"), 20));
    }

    /** Meters the user's routes cover, all of them or those started this month. */
    private long distance(String uid, boolean thisMonth) {
        long distance = 0;
        java.time.YearMonth now = java.time.YearMonth.now();
        for (com.alibaba.fastjson.JSONObject route : RouteEndpoints.routesOf(server, uid)) {
            long start = route.getLongValue("startTime");
            if (!thisMonth || now.equals(java.time.YearMonth.from(java.time.Instant.ofEpochMilli(start).atZone(java.time.ZoneId.systemDefault())))) {
                distance += route.getLongValue("distance");
            }
        }
        return distance;
    }

    /** The uids of the signed-in users, farthest first. */
    private List<String> ranked(boolean thisMonth) {
        List<String> uids = new ArrayList<>(new LinkedHashSet<>(uidsOfAll()));
        uids.sort((a, b) -> Long.compare(distance(b, thisMonth), distance(a, thisMonth)));
        return uids;
    }

    private List<String> uidsOfAll() {
        List<String> uids = new ArrayList<>();
        AccountEndpoints.usersByToken(server).values().forEach(user -> uids.add(String.valueOf(user.get("uid"))));
        return uids;
    }

    /**
     * The user's mileage from the routes uploaded: distance, highest altitude, trips, days on the
     * road, the provinces visited, medals and the rank; for the footprints page (share) the
     * provinces carry their city names, the rank how many it beats, and the first (earliest
     * started) and the longest trip their day, distance and cities.
     */
    private synchronized Map<String, Object> milestone(String uid, boolean share) {
        List<com.alibaba.fastjson.JSONObject> routes = RouteEndpoints.routesOf(server, uid);
        Set<java.time.LocalDate> days = new HashSet<>();
        double maxAlt = 0;
        com.alibaba.fastjson.JSONObject first = null;
        com.alibaba.fastjson.JSONObject longest = null;
        for (com.alibaba.fastjson.JSONObject route : routes) {
            maxAlt = Math.max(maxAlt, route.getDoubleValue("maxAlt"));
            days.add(day(route));
            first = first == null || route.getLongValue("startTime") < first.getLongValue("startTime") ? route : first;
            longest = longest == null || route.getLongValue("distance") > longest.getLongValue("distance") ? route : longest;
        }
        Map<String, Map<String, Object>> provinces = new LinkedHashMap<>();
        visited.getOrDefault(uid, Collections.emptySet()).forEach(visit -> {
            String code = visit.substring(0, visit.indexOf(' '));
            Map<String, Object> province = provinces.computeIfAbsent(code, c -> new LinkedHashMap<>());
            province.put("code", code);
            province.merge("count", 1, (a, b) -> (Integer) a + 1);
            province.merge("cityNames", visit.substring(visit.indexOf(' ') + 1), (a, b) -> a + "、" + b);
        });
        Map<String, Object> zones = new LinkedHashMap<>();
        zones.put("total", provinces.size());
        zones.put("provinces", new ArrayList<>(provinces.values()));
        List<String> ranked = ranked(false);
        int rank = ranked.indexOf(uid) + 1;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("totalDistance", distance(uid, false));
        data.put("maxAlt", (long) maxAlt);
        data.put("travelCount", routes.size());
        data.put("totalDays", days.size());
        data.put("zones", zones);
        if (share) {
            data.put("user", user(uid, ""));
            Map<String, Object> myRank = new LinkedHashMap<>();
            myRank.put("rank", rank);
            myRank.put("beat", ranked.size() <= 1 ? "100%" : (ranked.size() - rank) * 100 / (ranked.size() - 1) + "%");
            data.put("myRank", myRank);
            if (first != null) {
                data.put("firstTrip", trip(first, "date", day(first).toString()));
                data.put("longestTrip", trip(longest, "distance", longest.getLongValue("distance")));
            }
        } else {
            Map<String, Object> medals = new LinkedHashMap<>();
            medals.put("total", awards.getOrDefault(uid, Collections.emptyMap()).size());
            data.put("medals", medals);
            Map<String, Object> rankInfo = new LinkedHashMap<>();
            rankInfo.put("rank", String.valueOf(rank));
            rankInfo.put("navTitle", "里程排行榜");
            rankInfo.put("navProtocol", "https://voyager.nav.callalin.cn/milestone/rankList?uid=" + uid);
            data.put("rankInfo", rankInfo);
        }
        return data;
    }

    private static java.time.LocalDate day(com.alibaba.fastjson.JSONObject route) {
        return java.time.Instant.ofEpochMilli(route.getLongValue("startTime")).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
    }

    /** A trip of the footprints page: the route's start and end cities, and one more field. */
    private static Map<String, Object> trip(com.alibaba.fastjson.JSONObject route, String name, Object value) {
        Map<String, Object> trip = new LinkedHashMap<>();
        trip.put(name, value);
        trip.put("startCity", route.getString("startCity"));
        trip.put("endCity", route.getString("endCity"));
        return trip;
    }

    /** period all or month, 20 a page, with the rank of the uid asked about. */
    private synchronized Object rankList(Server.Request r) {
        boolean month = "month".equals(r.param("period"));
        List<String> ranked = ranked(month);
        List<Map<String, Object>> items = new ArrayList<>();
        for (String uid : ranked) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("rank", String.valueOf(items.size() + 1));
            item.put("distance", distance(uid, month));
            item.put("user", user(uid, uid(r)));
            items.add(item);
        }
        String uid = r.param("uid") == null || r.param("uid").isEmpty() ? uid(r) : r.param("uid");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userRank", ranked.contains(uid) ? items.get(ranked.indexOf(uid)) : null);
        data.put("itemList", page(items, r, 20));
        return live(Envelope.ok(data));
    }

    /** Gives the medal to the user of the token; the challenger record has the title and time. */
    public synchronized void award(String token, long medalId, String title) {
        Map<String, Object> challenger = new LinkedHashMap<>();
        challenger.put("title", title);
        challenger.put("time", System.currentTimeMillis());
        awards.computeIfAbsent(AccountEndpoints.uidOf(server, token), t -> new LinkedHashMap<>()).put(String.valueOf(medalId), challenger);
        Map<String, Object> award = new LinkedHashMap<>();
        award.put("to", AccountEndpoints.uidOf(server, token));
        award.put("medalId", String.valueOf(medalId));
        unnotified.add(award);
    }

    private Map<String, Object> medal(String uid, String medalId) {
        for (Map<String, Object> medal : edited.getOrDefault("medal", Collections.emptyList())) {
            if (String.valueOf(medal.get("medalId")).equals(medalId)) {
                Map<String, Object> copy = new LinkedHashMap<>(medal);
                copy.put("challenger", awards.getOrDefault(uid, Collections.emptyMap()).get(medalId));
                return copy;
            }
        }
        return null;
    }

    private synchronized Object medalDetail(Server.Request r) {
        Map<String, Object> medal = medal(uid(r), r.param("medalId"));
        return medal == null ? Envelope.fail(404, "勋章不存在") : live(Envelope.ok(medal));
    }

    /** The user's oldest award not yet handed to the app, under data.medal; each goes once. */
    private synchronized Object notifies(Server.Request r) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (Map<String, Object> award : unnotified) {
            if (award.get("to").equals(uid(r))) {
                unnotified.remove(award);
                data.put("medal", medal(uid(r), (String) award.get("medalId")));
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

    /** Stores a template's resource file (music, sticker); answers its path on the server. */
    public synchronized String putResource(String name, byte[] data) {
        resources.put(name, data);
        return API + "/video/resource/" + name;
    }

    private synchronized Object resource(Server.Request r) {
        byte[] data = resources.get(r.path.substring(r.path.lastIndexOf('/') + 1));
        return data == null ? Envelope.fail(404, "资源不存在") : data;
    }

    /** The story template ("storyTemplate") whose photo segments number nearest imgCnt; the first of equals. */
    private synchronized Object storyTemplate(Server.Request r) {
        int images = parse(r.param("imgCnt"), 0);
        Map<String, Object> nearest = null;
        for (Map<String, Object> template : edited.getOrDefault("storyTemplate", Collections.emptyList())) {
            if (nearest == null || Math.abs(photos(template) - images) < Math.abs(photos(nearest) - images)) {
                nearest = template;
            }
        }
        return nearest == null ? Envelope.fail(404, "模板不存在") : Envelope.ok(nearest);
    }

    private static int photos(Map<String, Object> template) {
        Object data = template.get("templateData");
        Object photo = data instanceof Map ? ((Map<?, ?>) data).get("photo") : null;
        Object segments = photo instanceof Map ? ((Map<?, ?>) photo).get("segments") : null;
        return segments instanceof List ? ((List<?>) segments).size() : 0;
    }

    private synchronized Object updateProfile(Server.Request r) {
        if (uid(r).isEmpty()) {
            return Envelope.fail(403, "请先登录");
        }
        Map<String, Object> profile = profiles.computeIfAbsent(uid(r), t -> new java.util.concurrent.ConcurrentHashMap<>());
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
        if (uid(r).isEmpty()) {
            return Envelope.fail(403, "请先登录");
        }
        return live(Envelope.ok(user(uid(r), uid(r))));
    }

    private synchronized Object counts(Server.Request r) {
        Map<String, Integer> counts = unread.getOrDefault(uid(r), Collections.emptyMap());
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
        for (Map<String, Object> message : messages.getOrDefault(uid(r), Collections.emptyList())) {
            if (kind.equals(message.get("kind"))) {
                matching.add(message);
            }
        }
        return live(Envelope.list(page(matching, r, parse(r.param("limit"), 10))));
    }

    /** The app clears with a GET through its cache: checkTime 0, so that each clearing is sent. */
    private synchronized Object clean(Server.Request r) {
        unread.remove(uid(r));
        return live(Envelope.ok(null));
    }

    /** to (an authtoken of the receiver), kind 1, 2 or notice, and the message's own fields. */
    private synchronized Object put(Server.Request r) {
        Map<String, String> form = FeedbackEndpoints.form(r);
        String to = AccountEndpoints.uidOf(server, String.valueOf(form.remove("to")));
        String kind = form.getOrDefault("kind", "1");
        form.remove("kind");
        if (to.isEmpty()) {
            return Envelope.fail(1, "to: no signed-in user");
        }
        Map<String, Object> message = new LinkedHashMap<>(form);
        message.put("kind", kind);
        message.putIfAbsent("createTime", System.currentTimeMillis());
        messages.computeIfAbsent(to, t -> new ArrayList<>()).add(0, message);
        String counter = "notice".equals(kind) ? "noticeMsgCnt" : "2".equals(kind) ? "likeMsgCnt" : "commentMsgCnt";
        unread.computeIfAbsent(to, t -> new LinkedHashMap<>()).merge(counter, 1, Integer::sum);
        return Envelope.ok(null);
    }

    /** The page (from 1, the "page" parameter) of limit items. */
    private static <T> List<T> page(List<T> list, Server.Request r, int limit) {
        int from = Math.min(Math.max(parse(r.param("page"), 1) - 1, 0) * limit, list.size());
        return new ArrayList<>(list.subList(from, Math.min(from + limit, list.size())));
    }

    private static int parse(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return otherwise;
        }
    }
}
