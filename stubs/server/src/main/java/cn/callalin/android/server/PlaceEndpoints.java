package cn.callalin.android.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static cn.callalin.android.server.FeedbackEndpoints.fail;
import static cn.callalin.android.server.FeedbackEndpoints.form;
import static cn.callalin.android.server.FeedbackEndpoints.itemList;
import static cn.callalin.android.server.FeedbackEndpoints.ok;

/**
 * The place, challenge, theme and search endpoints, in memory. Places ("site"), challenges
 * ("mission") and themes ("theme") are edited on the server side, not by the app: put(kind, item)
 * stores them. What the app sends is kept: a challenge's joiners (by account, in join order,
 * which is the ranking) and the routes linked to a place (answered as RouteEndpoints stores them);
 * succeed() marks a joiner's challenge as met. Lists, the nearby search, the keyword search (with
 * the other parts' route, article and user searches in the combined one) and the place stats (named
 * by their sites' addresses) are worked out from what is stored.
 */
public final class PlaceEndpoints {

    private static final String API = "/api/open";
    private static final int PAGE_SIZE = 20;
    private static final Map<Server, PlaceEndpoints> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final AtomicLong ids = new AtomicLong(2000);
    private final Map<String, Map<Long, JSONObject>> store = new LinkedHashMap<>();
    /** missionId -> uids of the users that joined, in join order. */
    private final Map<Long, List<String>> joiners = new LinkedHashMap<>();
    private final Map<Long, Map<String, JSONObject>> successes = new LinkedHashMap<>();
    /** siteId -> rids of the routes linked to it, in link order. */
    private final Map<Long, java.util.Set<Long>> links = new LinkedHashMap<>();
    private Server server;

    static void register(Server server) {
        PlaceEndpoints endpoints = new PlaceEndpoints();
        endpoints.server = server;
        BY_SERVER.put(server, endpoints);
        endpoints.routes(server);
    }

    /** The place data of a running server. */
    public static PlaceEndpoints of(Server server) {
        return BY_SERVER.get(server);
    }

    /** Stores a "site" (siteId), "mission" (missionId) or "theme" (id); a missing id is given one. */
    public synchronized JSONObject put(String kind, JSONObject item) {
        String key = "site".equals(kind) ? "siteId" : "mission".equals(kind) ? "missionId" : "id";
        if (item.getLongValue(key) == 0) {
            item.put(key, ids.incrementAndGet());
        }
        items(kind).put(item.getLongValue(key), item);
        return item;
    }

    /** A stored place, for the likes FeedEndpoints keeps of it. */
    synchronized JSONObject site(long siteId) {
        return items("site").get(siteId);
    }

    /** The places the route is linked to, for the route's places. */
    synchronized List<JSONObject> sitesOf(long rid) {
        List<JSONObject> sites = new ArrayList<>();
        links.forEach((siteId, rids) -> {
            if (rids.contains(rid) && items("site").containsKey(siteId)) {
                sites.add(items("site").get(siteId));
            }
        });
        return sites;
    }

    private Map<Long, JSONObject> items(String kind) {
        return store.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    private interface Body {
        Object answer(Server.Request r, Map<String, String> form) throws Exception;
    }

    private void on(Server server, String path, Body body) {
        server.route(API + path, r -> {
            synchronized (this) {
                JSONObject answer = (JSONObject) JSON.toJSON(body.answer(r, form(r)));
                // What is stored changes as the app posts: the app is to check again every time.
                answer.put("checkTime", 0);
                return JSON.parse(answer.toJSONString());
            }
        });
    }

    private void routes(Server server) {
        on(server, "/site/list.htm", (r, f) -> ok(itemList(page(filter(items("site").values(), f), f))));
        on(server, "/site/list-by-central-point.htm", (r, f) -> ok(itemList(nearby(f))));
        on(server, "/site/stats.htm", (r, f) -> ok(itemList(stats(f))));
        on(server, "/site/detail.htm", (r, f) -> {
            JSONObject site = items("site").get(number(f, "siteId"));
            if (site == null) {
                return fail(404, "场地不存在");
            }
            // A place's likes (its star) are kept with the other likes, by FeedEndpoints.
            JSONObject detail = (JSONObject) site.clone();
            detail.put("liked", FeedEndpoints.of(server).liked(6, site.getLongValue("siteId"), AccountEndpoints.token(r)));
            List<JSONObject> routes = new ArrayList<>();
            for (long rid : links.getOrDefault(site.getLongValue("siteId"), Collections.emptySet())) {
                if (RouteEndpoints.route(server, rid) != null) {
                    routes.add(RouteEndpoints.route(server, rid));
                }
            }
            detail.put("routes", routes);
            return ok(detail);
        });
        on(server, "/site/images.htm", (r, f) -> {
            JSONObject site = items("site").get(number(f, "siteId"));
            List<JSONObject> images = new ArrayList<>();
            for (Object image : site == null || site.getJSONArray("images") == null ? new JSONArray() : site.getJSONArray("images")) {
                JSONObject item = new JSONObject();
                item.put("list", image);
                item.put("detail", image);
                images.add(item);
            }
            return ok(itemList(page(images, f)));
        });
        on(server, "/site/add-route.htm", (r, f) -> {
            JSONObject site = items("site").get(number(f, "siteId"));
            if (site == null) {
                return fail(404, "场地不存在");
            }
            if (RouteEndpoints.route(server, number(f, "routeID")) == null) {
                return fail(404, "路线不存在");
            }
            links.computeIfAbsent(site.getLongValue("siteId"), k -> new java.util.LinkedHashSet<>()).add(number(f, "routeID"));
            return ok(null);
        });
        on(server, "/search/site.htm", (r, f) -> ok(itemList(page(search(items("site").values(), f.get("kw")), f))));
        on(server, "/search/all.htm", (r, f) -> {
            List<JSONObject> gathers = new ArrayList<>();
            if (number(f, "page") <= 1) {
                gather(gathers, "场地", 6, search(items("site").values(), f.get("kw")));
                // Routes, articles and users are kept by other parts: their own searches answer.
                gather(gathers, "路线", 1, found(server, "route", f.get("kw")));
                gather(gathers, "文章", 4, found(server, "article", f.get("kw")));
                gather(gathers, "用户", 101, found(server, "user", f.get("kw")));
            }
            return ok(itemList(gathers));
        });
        on(server, "/mission/all.htm", (r, f) -> {
            List<JSONObject> missions = new ArrayList<>();
            for (JSONObject mission : items("mission").values()) {
                missions.add(forUser(mission, uid(r)));
            }
            return ok(itemList(missions));
        });
        on(server, "/mission/detail.htm", (r, f) -> {
            JSONObject mission = items("mission").get(number(f, "missionId"));
            if (mission == null) {
                return fail(404, "挑战不存在");
            }
            JSONObject detail = forUser(mission, uid(r));
            if (detail.getIntValue("memberStatus") == 2) {
                detail.put("notify", succeeded(mission.getLongValue("missionId")).put(uid(r), null));
            }
            return ok(detail);
        });
        on(server, "/mission/join.htm", (r, f) -> {
            long missionId = number(f, "missionId");
            JSONObject mission = items("mission").get(missionId);
            if (mission == null) {
                return fail(404, "挑战不存在");
            }
            if (uid(r).isEmpty()) {
                return fail(403, "请先登录");
            }
            List<String> uids = joiners.computeIfAbsent(missionId, k -> new ArrayList<>());
            if (!uids.contains(uid(r))) {
                uids.add(uid(r));
            }
            return ok(rank(uids, uid(r)));
        });
        on(server, "/mission/pub-moment.htm", (r, f) -> {
            List<String> uids = joiners.get(number(f, "missionId"));
            return uids != null && uids.contains(uid(r)) ? ok(null) : fail(400, "未参加挑战");
        });
        on(server, "/mission/rank-list.htm", (r, f) -> {
            List<String> uids = joiners.getOrDefault(number(f, "missionId"), Collections.emptyList());
            List<JSONObject> ranks = new ArrayList<>();
            for (String uid : uids) {
                ranks.add(rank(uids, uid));
            }
            return ok(itemList(page(ranks, f)));
        });
        on(server, "/compilation/list.htm", (r, f) -> ok(itemList(page(new ArrayList<>(items("theme").values()), f))));
    }

    private static void gather(List<JSONObject> gathers, String title, int type, List<?> found) {
        if (!found.isEmpty()) {
            JSONObject gather = new JSONObject();
            gather.put("title", title);
            gather.put("type", type);
            gather.put("dataList", JSON.toJSONString(found));
            gathers.add(gather);
        }
    }

    /** The first page of another part's keyword search on this server; none where it has none. */
    private static List<Object> found(Server server, String kind, String kw) {
        try {
            java.net.URL url = new java.net.URL(server.baseUrl() + API + "/search/" + kind + ".htm?page=1&kw="
                    + java.net.URLEncoder.encode(String.valueOf(kw), "UTF-8"));
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) url.openConnection();
            if (connection.getResponseCode() == 200) {
                Object data = JSON.parseObject(new String(connection.getInputStream().readAllBytes(), "UTF-8")).get("data");
                JSONArray list = data instanceof JSONObject ? ((JSONObject) data).getJSONArray("itemList") : (JSONArray) data;
                return list == null ? Collections.emptyList() : list;
            }
        } catch (Exception e) {
            // a search that fails answers nothing
        }
        return Collections.emptyList();
    }

    /** A copy of the challenge as the requester (uid) sees it: joined or not, the count and my rank. */
    private JSONObject forUser(JSONObject mission, String uid) {
        JSONObject copy = (JSONObject) mission.clone();
        List<String> uids = joiners.getOrDefault(mission.getLongValue("missionId"), Collections.emptyList());
        copy.put("challengerCount", uids.size());
        boolean joined = !uid.isEmpty() && uids.contains(uid);
        long missionId = mission.getLongValue("missionId");
        boolean succeeded = joined && succeeded(missionId).containsKey(uid);
        copy.put("memberStatus", succeeded ? 2 : joined ? 1 : 0);
        if (joined) {
            copy.put("myRank", rank(uids, uid));
        }
        if (!uids.isEmpty()) {
            List<JSONObject> ranks = new ArrayList<>();
            for (String other : uids) {
                ranks.add(rank(uids, other));
            }
            JSONObject section = new JSONObject();
            section.put("title", "挑战排行");
            section.put("navTitle", "查看全部");
            section.put("navProtocol", "https://voyager.nav.callalin.cn/challenge/userRanking?id=" + missionId);
            section.put("itemList", ranks);
            copy.put("rank", section);
        }
        return copy;
    }

    /** missionId -> uid of a joiner who succeeded -> the notice not yet shown to them. */
    private Map<String, JSONObject> succeeded(long missionId) {
        return successes.computeIfAbsent(missionId, k -> new LinkedHashMap<>());
    }

    /**
     * Marks the challenge of the joiner who signed in with authToken as succeeded, as the service
     * does when their record meets the goal; the notice (title, description, icon) shows on their
     * next view of the challenge.
     */
    public synchronized void succeed(long missionId, String authToken, JSONObject notice) {
        succeeded(missionId).put(AccountEndpoints.uidOf(server, authToken), notice);
    }

    /** The joiner's place in join order, with their account as the user centre shows it. */
    private JSONObject rank(List<String> uids, String uid) {
        int index = uids.indexOf(uid) + 1;
        JSONObject rank = new JSONObject();
        rank.put("rank", String.valueOf(index));
        rank.put("user", new JSONObject(UcenterEndpoints.of(server).person(uid)));
        return rank;
    }

    private static List<JSONObject> filter(Iterable<JSONObject> sites, Map<String, String> f) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject site : sites) {
            if (matches(site, "provinceCode", f.get("provinceCode")) && matches(site, "cityCode", f.get("cityCode"))) {
                result.add(site);
            }
        }
        return result;
    }

    private static boolean matches(JSONObject site, String key, String wanted) {
        return wanted == null || wanted.isEmpty() || wanted.equals(site.getString(key));
    }

    /** The sites within radius metres of (lat, lng), nearest first. */
    private List<JSONObject> nearby(Map<String, String> f) {
        double lat = decimal(f, "lat");
        double lng = decimal(f, "lng");
        double radius = decimal(f, "radius");
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject site : filter(items("site").values(), f)) {
            if (distance(site, lat, lng) <= radius) {
                result.add(site);
            }
        }
        result.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
        return result;
    }

    private static double distance(JSONObject site, double lat, double lng) {
        JSONObject point = site.getJSONObject("geoPoint");
        if (point == null) {
            return Double.MAX_VALUE;
        }
        double dLat = Math.toRadians(point.getDoubleValue("lat") - lat);
        double dLng = Math.toRadians(point.getDoubleValue("lng") - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(point.getDoubleValue("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * level=all: one entry per province; level=province: one per city of the provinceCodes asked
     * for. Each counts its sites and carries the area's name (from its first site's address), the
     * first site and its position.
     */
    private List<JSONObject> stats(Map<String, String> f) {
        boolean all = !"province".equals(f.get("level"));
        List<String> provinces = all ? null : java.util.Arrays.asList(String.valueOf(f.get("provinceCodes")).split(","));
        Map<String, JSONObject> byArea = new LinkedHashMap<>();
        for (JSONObject site : items("site").values()) {
            if (!all && !provinces.contains(site.getString("provinceCode"))) {
                continue;
            }
            String code = site.getString(all ? "provinceCode" : "cityCode");
            JSONObject stat = byArea.computeIfAbsent(String.valueOf(code), c -> {
                JSONObject s = new JSONObject();
                s.put("provinceCode", site.getString("provinceCode"));
                s.put("cityCode", all ? "" : site.getString("cityCode"));
                s.put("firstSite", site);
                JSONObject point = site.getJSONObject("geoPoint");
                s.put("title", point == null ? "" : point.getString(all ? "province" : "cityName"));
                if (point != null) {
                    s.put("lat", point.getDoubleValue("lat"));
                    s.put("lng", point.getDoubleValue("lng"));
                }
                return s;
            });
            stat.put("siteCount", stat.getIntValue("siteCount") + 1);
        }
        return new ArrayList<>(byArea.values());
    }

    private static List<JSONObject> search(Iterable<JSONObject> sites, String kw) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject site : sites) {
            if (kw != null && !kw.isEmpty() && String.valueOf(site.getString("title")).contains(kw)) {
                result.add(site);
            }
        }
        return result;
    }

    private static List<JSONObject> page(List<JSONObject> all, Map<String, String> f) {
        int page = (int) Math.max(1, number(f, "page"));
        long limit = number(f, "limit");
        int size = limit > 0 ? (int) limit : PAGE_SIZE;
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static long number(Map<String, String> f, String name) {
        try {
            return Long.parseLong(f.get(name));
        } catch (Exception e) {
            return 0;
        }
    }

    private static double decimal(Map<String, String> f, String name) {
        try {
            return Double.parseDouble(f.get(name));
        } catch (Exception e) {
            return 0;
        }
    }

    /** The account (uid) of the signed-in user's token, "" for none. */
    private String uid(Server.Request r) {
        return AccountEndpoints.uidOf(server, AccountEndpoints.token(r));
    }
}
