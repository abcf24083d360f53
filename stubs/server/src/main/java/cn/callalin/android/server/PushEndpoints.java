package cn.callalin.android.server;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The push endpoints (push/api PushTagApi, jupiter JupiterApi), in memory. The app's requests name
 * no device, so this keeps one device per push provider: its token, backup token, normal and alias
 * tags, prefix tags (one per prefix), the bound user, and what Jupiter was told.
 */
final class PushEndpoints {

    private static final class Device {
        String token;
        String backupToken;
        String callalinId;
        boolean appUser;
        final Set<String> tags = new LinkedHashSet<>();
        final Set<String> aliases = new LinkedHashSet<>();
        final Map<String, String> prefixTags = new LinkedHashMap<>();
    }

    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Object> jupiter = new LinkedHashMap<>();
    private final List<Map<String, String>> pushStatus = new ArrayList<>();

    static void register(Server server) {
        PushEndpoints endpoints = new PushEndpoints();
        server.route("/api/open/push-token/register.htm", request -> endpoints.change(request, (device, form) -> {
            device.token = form.get("pushToken");
            if (form.containsKey("backupMipushChannelToken")) {
                device.backupToken = form.get("backupMipushChannelToken");
            }
        }));
        server.route("/api/open/tag/add-normal-tags.htm", request -> endpoints.change(request, (device, form) -> device.tags.addAll(list(form.get("tags")))));
        server.route("/api/open/tag/delete-normal-tags.htm", request -> endpoints.change(request, (device, form) -> device.tags.removeAll(list(form.get("tags")))));
        server.route("/api/open/tag/add-alias-tag.htm", request -> endpoints.change(request, (device, form) -> device.aliases.addAll(list(form.get("aliases")))));
        server.route("/api/open/tag/add-app-user-tag.htm", request -> endpoints.change(request, (device, form) -> device.appUser = true));
        server.route("/api/open/tag/add-callalin-id-tag.htm", request -> endpoints.change(request, (device, form) -> device.callalinId = form.get("callalinId")));
        server.route("/api/open/tag/delete-callalin-id.htm", request -> endpoints.change(request, (device, form) -> {
            if (String.valueOf(form.get("callalinId")).equals(device.callalinId)) {
                device.callalinId = null;
            }
        }));
        server.route("/api/open/tag/update-prefix-tag.htm", request -> endpoints.change(request, (device, form) -> device.prefixTags.put(form.get("prefix"), form.get("tag"))));
        server.route("/api/open/tag/list-all-normal-tags.htm", endpoints::listTags);
        server.route("/api/open/push/device.htm", endpoints::device);
        server.route("/api/open/jupiter/location.htm", request -> endpoints.jupiter(request, "cityCode", "provinceCode"));
        server.route("/api/open/jupiter/push-id.htm", request -> endpoints.jupiter(request, "pushId"));
        server.route("/api/open/jupiter/push-status.htm", endpoints::pushStatus);
        server.route("/api/open/jupiter/profile.htm", request -> FeedbackEndpoints.ok(endpoints.profile()));
    }

    private interface Change {
        void apply(Device device, Map<String, String> form);
    }

    private synchronized Object change(Server.Request request, Change change) {
        Map<String, String> form = FeedbackEndpoints.form(request);
        String provider = form.get("provider");
        if (provider == null || provider.isEmpty()) {
            return FeedbackEndpoints.fail(400, "provider is missing");
        }
        change.apply(devices.computeIfAbsent(provider, key -> new Device()), form);
        return FeedbackEndpoints.ok(null);
    }

    private static List<String> list(String json) {
        return json == null ? new ArrayList<String>() : JSON.parseArray(json, String.class);
    }

    /** The normal tags and the prefix tags of the provider's device. */
    private synchronized Object listTags(Server.Request request) {
        Device device = devices.get(request.param("provider"));
        List<String> tags = new ArrayList<>();
        if (device != null) {
            tags.addAll(device.tags);
            tags.addAll(device.prefixTags.values());
        }
        return FeedbackEndpoints.ok(Collections.singletonMap("itemList", tags));
    }

    /** All that the provider's device registered, for a tester. */
    private synchronized Object device(Server.Request request) {
        Device device = devices.get(request.param("provider"));
        if (device == null) {
            return FeedbackEndpoints.fail(404, "no device for this provider");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", device.token);
        data.put("backupToken", device.backupToken);
        data.put("callalinId", device.callalinId);
        data.put("appUser", device.appUser);
        data.put("tags", device.tags);
        data.put("aliases", device.aliases);
        data.put("prefixTags", device.prefixTags);
        return FeedbackEndpoints.ok(data);
    }

    private synchronized Object jupiter(Server.Request request, String... names) {
        Map<String, String> form = FeedbackEndpoints.form(request);
        for (String name : names) {
            if (form.get(name) == null || form.get(name).isEmpty()) {
                return FeedbackEndpoints.fail(400, name + " is missing");
            }
        }
        for (String name : names) {
            jupiter.put(name, form.get(name));
        }
        return FeedbackEndpoints.ok(null);
    }

    private synchronized Object pushStatus(Server.Request request) {
        Map<String, String> form = FeedbackEndpoints.form(request);
        if (form.get("pid") == null || form.get("status") == null) {
            return FeedbackEndpoints.fail(400, "pid and status are needed");
        }
        Map<String, String> status = new LinkedHashMap<>();
        status.put("pid", form.get("pid"));
        status.put("requestId", form.get("requestId"));
        status.put("status", form.get("status"));
        pushStatus.add(status);
        return FeedbackEndpoints.ok(null);
    }

    private synchronized Map<String, Object> profile() {
        Map<String, Object> data = new LinkedHashMap<>(jupiter);
        data.put("pushStatus", new ArrayList<>(pushStatus));
        return data;
    }
}
