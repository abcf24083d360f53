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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static cn.callalin.android.server.FeedbackEndpoints.fail;
import static cn.callalin.android.server.FeedbackEndpoints.form;
import static cn.callalin.android.server.FeedbackEndpoints.ok;

/**
 * The home map's endpoints (points, saved locations, road-condition signs, articles by province),
 * in memory: a point or location the app posts is kept as the JSON it sent under a new id and the
 * account (uid) of the auth token that sent it (a location without the device's own row id), and
 * views, syncs and lists answer from what was stored.
 */
final class MapEndpoints {

    private final AtomicLong nextId = new AtomicLong(5000);
    private final Map<Long, JSONObject> points = new ConcurrentHashMap<>();
    /** The uid of the account that posted each point. */
    private final Map<Long, String> pointOwners = new ConcurrentHashMap<>();
    private final Map<Long, JSONObject> locations = new ConcurrentHashMap<>();
    /** The uid of the account that posted each location. */
    private final Map<Long, String> locationOwners = new ConcurrentHashMap<>();
    private Server server;
    /** Road-condition signs that points posted so far carried, by sign id. */
    private final Map<Long, JSONObject> signs = new ConcurrentHashMap<>();

    private static final Map<Server, MapEndpoints> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    /** The points that the account (uid) uploaded, for another user's page in the user centre. */
    static List<JSONObject> pointsOf(Server server, String uid) {
        MapEndpoints endpoints = BY_SERVER.get(server);
        List<JSONObject> list = new ArrayList<>();
        endpoints.points.forEach((id, point) -> {
            if (uid != null && !uid.isEmpty() && uid.equals(endpoints.pointOwners.get(id))) {
                list.add(point);
            }
        });
        return list;
    }

    /** A stored point as the app uploaded it, or null. */
    static JSONObject point(Server server, long pid) {
        return BY_SERVER.get(server).points.get(pid);
    }

    static void register(Server server) {
        MapEndpoints endpoints = new MapEndpoints();
        endpoints.server = server;
        BY_SERVER.put(server, endpoints);
        server.route("/api/open/point/create.htm", endpoints::createPoint);
        server.route("/api/open/point/update.htm", endpoints::updatePoint);
        server.route("/api/open/point/view.htm", request -> {
            JSONObject point = endpoints.points.get(id(request, "pointId"));
            if (point == null) {
                return fail(404, "点不存在");
            }
            // Whether the caller starred it, a like of FeedType 2; live, as starring changes it.
            JSONObject answer = (JSONObject) point.clone();
            answer.put("liked", FeedEndpoints.of(server).liked(2, point.getLongValue("pid"), AccountEndpoints.token(request)));
            return Envelope.live(ok(answer));
        });
        server.route("/api/open/point/remove.htm", request ->
                endpoints.points.remove(id(request, "pointId")) == null ? fail(404, "点不存在") : ok(null));
        server.route("/api/open/sync/point.htm", endpoints::syncPoints);
        server.route("/api/open/config/route-sign.htm", request -> ok(new ArrayList<>(endpoints.signs.values())));
        server.route("/api/open/location/create.htm", endpoints::createLocation);
        server.route("/api/open/location/update.htm", endpoints::updateLocation);
        server.route("/api/open/location/remove.htm", request ->
                endpoints.locations.remove(id(request, "locId")) == null ? fail(404, "位置不存在") : ok(null));
        server.route("/api/open/sync/location.htm", endpoints::syncLocations);
        server.route("/api/open/article/list-by-province.htm", request -> {
            // The articles stored on the server side (FeedEndpoints' "article") of that province.
            String provinceCode = form(request).get("provinceCode");
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject article : FeedEndpoints.of(server).list("article")) {
                if (String.valueOf(provinceCode).equals(article.getString("provinceCode"))) {
                    items.add(article);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("provinceCode", provinceCode);
            data.put("itemList", items);
            return ok(data);
        });
    }

    private static long id(Server.Request request, String name) {
        String value = form(request).get(name);
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    /** The account (uid) of the caller's auth token, "" for none. */
    private String uid(Server.Request request) {
        return AccountEndpoints.uidOf(server, AccountEndpoints.token(request));
    }

    private Object createPoint(Server.Request request) {
        String json = form(request).get("point");
        if (json == null) {
            return fail(400, "缺少点");
        }
        JSONObject point = JSON.parseObject(json);
        // The device's local row id stays with the device: a fresh one matches its rows by pid.
        point.remove("localId");
        long pid = nextId.incrementAndGet();
        point.put("pid", pid);
        points.put(pid, point);
        pointOwners.put(pid, uid(request));
        keepSign(point);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pointId", pid);
        return ok(data);
    }

    private Object updatePoint(Server.Request request) {
        String json = form(request).get("point");
        JSONObject point = json == null ? null : JSON.parseObject(json);
        if (point == null || !points.containsKey(point.getLongValue("pid"))) {
            return fail(404, "点不存在");
        }
        point.remove("localId");
        points.put(point.getLongValue("pid"), point);
        keepSign(point);
        return ok(null);
    }

    private void keepSign(JSONObject point) {
        JSONObject sign = point.getJSONObject("routeSign");
        if (sign != null && sign.getLongValue("signId") > 0) {
            signs.put(sign.getLongValue("signId"), sign);
        }
    }

    private Object createLocation(Server.Request request) {
        String json = form(request).get("location");
        if (json == null) {
            return fail(400, "缺少位置");
        }
        JSONObject location = JSON.parseObject(json);
        int locId = (int) nextId.incrementAndGet();
        location.put("locId", locId);
        locations.put((long) locId, stored(location));
        locationOwners.put((long) locId, uid(request));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("locId", locId);
        return ok(data);
    }

    private Object updateLocation(Server.Request request) {
        String json = form(request).get("location");
        JSONObject location = json == null ? null : JSON.parseObject(json);
        if (location == null || !locations.containsKey(location.getLongValue("locId"))) {
            return fail(404, "位置不存在");
        }
        locations.put(location.getLongValue("locId"), stored(location));
        return ok(null);
    }

    /** A location as the server keeps it: the device's local row id ("id") and its unsynced mark left out. */
    private static JSONObject stored(JSONObject location) {
        location.remove("id");
        location.remove("localHighVersion");
        return location;
    }

    /** The caller's stored points that the device does not have yet: those whose pids are not among clientPids. */
    private Object syncPoints(Server.Request request) {
        List<String> known = ids(form(request).get("clientPids"));
        String uid = uid(request);
        JSONArray missing = new JSONArray();
        for (Map.Entry<Long, JSONObject> entry : points.entrySet()) {
            if (uid.equals(pointOwners.get(entry.getKey())) && !known.contains(String.valueOf(entry.getKey()))) {
                missing.add(entry.getValue());
            }
        }
        return ok(Collections.singletonMap("itemList", missing));
    }

    private static List<String> ids(String commaSeparated) {
        List<String> ids = new ArrayList<>();
        if (commaSeparated != null && !commaSeparated.isEmpty()) {
            for (String id : commaSeparated.split(",")) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** The caller's stored locations that the app does not have yet: those whose ids are not among clientLocIds. */
    private Object syncLocations(Server.Request request) {
        List<String> known = ids(form(request).get("clientLocIds"));
        String uid = uid(request);
        JSONArray missing = new JSONArray();
        for (Map.Entry<Long, JSONObject> entry : locations.entrySet()) {
            if (uid.equals(locationOwners.get(entry.getKey())) && !known.contains(String.valueOf(entry.getKey()))) {
                missing.add(entry.getValue());
            }
        }
        return ok(Collections.singletonMap("itemList", missing));
    }
}
