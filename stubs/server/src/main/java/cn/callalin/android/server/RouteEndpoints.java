package cn.callalin.android.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static cn.callalin.android.server.FeedbackEndpoints.fail;
import static cn.callalin.android.server.FeedbackEndpoints.form;
import static cn.callalin.android.server.FeedbackEndpoints.ok;

/**
 * The route endpoints (route detail, save, list, search and sync apis), in memory: a route the app
 * creates is kept as the JSON it sent, under a new rid and the account (uid) of the auth token that
 * sent it; the list, hot cities, searches, sync and a route's places (the places PlaceEndpoints
 * linked it to) are worked out from the stored routes. The list's banner pages are operator
 * content: FeedEndpoints.of(server).put("routeBanner", item) stores them.
 */
final class RouteEndpoints {

    private static final String ROUTE = "/api/open/route";
    /** How far (degrees) around the start and end points a route's ends may lie to be found. */
    private static final double SEARCH_MARGIN = 0.05;
    private static final int PAGE_SIZE = 20;

    private final AtomicLong nextRid = new AtomicLong(1000);
    private final Map<Long, JSONObject> routes = new ConcurrentHashMap<>();
    /** rid -> the uid of the account that uploaded it. */
    private final Map<Long, String> owners = new ConcurrentHashMap<>();
    private Server server;

    private static final Map<Server, RouteEndpoints> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    /** The routes that the account (uid) uploaded, for the user centre's mileage. */
    static List<JSONObject> routesOf(Server server, String uid) {
        RouteEndpoints endpoints = BY_SERVER.get(server);
        List<JSONObject> list = new ArrayList<>();
        endpoints.routes.forEach((rid, route) -> {
            if (uid != null && !uid.isEmpty() && uid.equals(endpoints.owners.get(rid))) {
                list.add(route);
            }
        });
        return list;
    }

    /** A stored route as the app uploaded it, or null. */
    static JSONObject route(Server server, long rid) {
        return BY_SERVER.get(server).routes.get(rid);
    }

    static void register(Server server) {
        RouteEndpoints endpoints = new RouteEndpoints();
        endpoints.server = server;
        BY_SERVER.put(server, endpoints);
        server.route(ROUTE + "/create.htm", endpoints::create);
        server.route(ROUTE + "/update.htm", endpoints::update);
        server.route(ROUTE + "/view.htm", live(request -> {
            JSONObject route = endpoints.routes.get(rid(request));
            return route == null ? fail(404, "路线不存在") : ok(route);
        }));
        server.route(ROUTE + "/sites.htm", live(request -> {
            JSONObject route = endpoints.routes.get(rid(request));
            return route == null ? fail(404, "路线不存在") : ok(siteGroup(PlaceEndpoints.of(server).sitesOf(rid(request))));
        }));
        server.route(ROUTE + "/delete.htm", endpoints::delete);
        server.route(ROUTE + "/simple-edit.htm", endpoints::setOpen);
        server.route(ROUTE + "/recommend.htm", live(endpoints::recommend));
        server.route(ROUTE + "/hot-cities.htm", live(request -> endpoints.hotCities()));
        server.route("/api/open/search/route-by-bounding.htm", live(endpoints::search));
        server.route("/api/open/search/route.htm", live(endpoints::searchByKeyword));
        server.route("/api/open/sync/route.htm", endpoints::sync);
        server.route("/vt/", RouteEndpoints::tile);
    }

    /** The handler's answer with checkTime 0 (Envelope.live), as these answers change with each upload, edit and link. */
    @SuppressWarnings("unchecked")
    private static Server.Handler live(Server.Handler handler) {
        return request -> Envelope.live((Map<String, Object>) handler.handle(request));
    }

    /**
     * A map tile as a route download fetches it ("/vt/lyrs=y&hl=zh-CN&gl=cn&x=..&y=..&z=..&scale=2",
     * the query in the path): a stand-in for the tile renderer, a plain 256 * scale square PNG of
     * one colour per layer; a tile outside the zoom's grid is refused.
     */
    private static Object tile(Server.Request request) throws Exception {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : request.path.substring("/vt/".length()).split("&")) {
            int eq = pair.indexOf('=');
            query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        int x = Integer.parseInt(query.get("x"));
        int y = Integer.parseInt(query.get("y"));
        int z = Integer.parseInt(query.get("z"));
        if (z < 0 || z > 21 || x < 0 || y < 0 || x >= 1 << z || y >= 1 << z) {
            throw new IllegalArgumentException("no tile " + x + "," + y + "," + z);
        }
        int size = 256 * Integer.parseInt(query.getOrDefault("scale", "1"));
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int color = "m".equals(query.get("lyrs")) ? 0xF2EFE9 : 0x4A6B3A;
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                image.setRGB(i, j, color);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static long rid(Server.Request request) {
        String value = form(request).get("routeId");
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    /** The account (uid) of the caller's auth token, "" for none. */
    private String uid(Server.Request request) {
        return AccountEndpoints.uidOf(server, AccountEndpoints.token(request));
    }

    /** The places of a route as one group: their cities (by the city names of their addresses) and counts. */
    private static Map<String, Object> siteGroup(List<JSONObject> sites) {
        Set<String> cities = new java.util.LinkedHashSet<>();
        for (JSONObject site : sites) {
            JSONObject address = site.getJSONObject("geoPoint");
            if (address != null && address.getString("cityName") != null) {
                cities.add(address.getString("cityName"));
            }
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("cityNames", String.join("、", cities));
        item.put("sites", sites);
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("itemList", sites.isEmpty() ? Collections.emptyList() : Collections.singletonList(item));
        group.put("siteCount", sites.size());
        group.put("cityCount", cities.size());
        return group;
    }

    private Object create(Server.Request request) {
        String json = form(request).get("route");
        if (json == null) {
            return fail(400, "缺少路线");
        }
        JSONObject route = JSON.parseObject(json);
        long rid = nextRid.incrementAndGet();
        route.put("rid", rid);
        // Routes are shown with their author: the account that uploads one, as the user centre shows it.
        String uid = uid(request);
        route.put("user", uid.isEmpty() ? new JSONObject() : new JSONObject(UcenterEndpoints.of(server).person(uid)));
        route.put("localHighVersion", false);
        route.put("clientUpdateTime", System.currentTimeMillis());
        routes.put(rid, route);
        owners.put(rid, uid);
        return ok(route);
    }

    private Object update(Server.Request request) {
        String json = form(request).get("route");
        JSONObject sent = json == null ? null : JSON.parseObject(json);
        JSONObject route = sent == null ? null : routes.get(sent.getLongValue("rid"));
        if (route == null) {
            return fail(404, "路线不存在");
        }
        if (!uid(request).equals(owners.get(sent.getLongValue("rid")))) {
            return fail(403, "无权修改");
        }
        route.putAll(sent);
        route.put("localHighVersion", false);
        long now = System.currentTimeMillis();
        route.put("clientUpdateTime", now);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rid", route.getLongValue("rid"));
        data.put("clientUpdateTime", now);
        return ok(data);
    }

    private Object delete(Server.Request request) {
        long rid = rid(request);
        if (!routes.containsKey(rid)) {
            return fail(404, "路线不存在");
        }
        if (!uid(request).equals(owners.get(rid))) {
            return fail(403, "无权删除");
        }
        routes.remove(rid);
        owners.remove(rid);
        return ok(null);
    }

    private Object setOpen(Server.Request request) {
        long rid = rid(request);
        JSONObject route = routes.get(rid);
        if (route == null || !uid(request).equals(owners.get(rid))) {
            return fail(403, "无权修改");
        }
        route.put("open", Boolean.parseBoolean(form(request).get("open")));
        return ok(null);
    }

    private List<JSONObject> openRoutes() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject route : routes.values()) {
            if (route.getBooleanValue("open")) {
                list.add(route);
            }
        }
        list.sort((a, b) -> Long.compare(b.getLongValue("rid"), a.getLongValue("rid")));
        return list;
    }

    /**
     * Open routes starting in the city (by its name, which hot-cities gives as the code; 000000: all),
     * a page at a time; the first page carries the banner's stored pages.
     */
    private Object recommend(Server.Request request) {
        Map<String, String> form = form(request);
        String city = form.getOrDefault("cityFilterCode", "000000");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject route : openRoutes()) {
            if (city.equals("000000") || city.equals(route.getString("startCity"))) {
                found.add(route);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("itemList", page(found, form));
        List<JSONObject> banner = FeedEndpoints.of(server).list("routeBanner");
        if (page(form) == 1 && !banner.isEmpty()) {
            data.put("fashionBanner", Collections.singletonMap("itemList", banner));
        }
        return ok(data);
    }

    /** Open routes whose title holds the keyword (kw), a page at a time. */
    private Object searchByKeyword(Server.Request request) {
        Map<String, String> form = form(request);
        String kw = form.getOrDefault("kw", "");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject route : openRoutes()) {
            if (!kw.isEmpty() && String.valueOf(route.getString("title")).contains(kw)) {
                found.add(route);
            }
        }
        return ok(Collections.singletonMap("itemList", page(found, form)));
    }

    private static int page(Map<String, String> form) {
        return Math.max(1, Integer.parseInt(form.getOrDefault("page", "1")));
    }

    private static List<JSONObject> page(List<JSONObject> all, Map<String, String> form) {
        int from = Math.min(all.size(), (page(form) - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private Object hotCities() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject route : openRoutes()) {
            String city = route.getString("startCity");
            if (city != null && !city.isEmpty()) {
                counts.merge(city, 1, Integer::sum);
            }
        }
        List<Map<String, Object>> items = new ArrayList<>();
        counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(entry -> {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("title", entry.getKey());
            item.put("tag", entry.getValue() + "条路线");
            item.put("cityFilterCode", entry.getKey());
            items.add(item);
        });
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("title", "热门地区");
        data.put("itemList", items);
        return ok(data);
    }

    /** Open routes whose start lies near the asked start and whose end lies near the asked end. */
    private Object search(Server.Request request) {
        Map<String, String> form = form(request);
        double startLat = Double.parseDouble(form.get("startLat"));
        double startLng = Double.parseDouble(form.get("startLng"));
        double endLat = Double.parseDouble(form.get("endLat"));
        double endLng = Double.parseDouble(form.get("endLng"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject route : openRoutes()) {
            if (near(route, "start", startLat, startLng) && near(route, "end", endLat, endLng)) {
                found.add(route);
            }
        }
        return ok(Collections.singletonMap("itemList", found));
    }

    private static boolean near(JSONObject route, String end, double lat, double lng) {
        return Math.abs(route.getDoubleValue(end + "Lat") - lat) <= SEARCH_MARGIN
                && Math.abs(route.getDoubleValue(end + "Lng") - lng) <= SEARCH_MARGIN;
    }

    /** The caller's routes (of its account, under any sign-in) that its device doesn't have yet (clientRids: the rids it has, comma-separated). */
    private Object sync(Server.Request request) {
        String have = form(request).getOrDefault("clientRids", "");
        Set<String> known = new HashSet<>(Arrays.asList(have.split(",")));
        String uid = uid(request);
        List<JSONObject> missing = new ArrayList<>();
        for (Map.Entry<Long, String> entry : owners.entrySet()) {
            if (!uid.isEmpty() && uid.equals(entry.getValue()) && !known.contains(String.valueOf(entry.getKey()))) {
                missing.add(routes.get(entry.getKey()));
            }
        }
        return ok(Collections.singletonMap("itemList", missing.subList(0, Math.min(missing.size(), 150))));
    }
}
