package cn.callalin.android.server;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message service: the master names the host that serves the messages (this server), the
 * client reports itself active with its push tags, and receives the messages after its cursor
 * (the count it already has). Messages come in through send.htm, which no app screen calls.
 */
final class MessageEndpoints {

    private final List<Map<String, Object>> messages = new CopyOnWriteArrayList<>();
    private final Map<String, Object> activeClients = new LinkedHashMap<>();

    static void register(Server server) {
        MessageEndpoints endpoints = new MessageEndpoints();
        server.route("/api/open/master/slave-host.htm", endpoints::slaveHost);
        server.route("/api/open/user/active.htm", endpoints::active);
        server.route("/api/open/v2/message/receive.htm", endpoints::receive);
        server.route("/api/open/v2/message/send.htm", endpoints::send);
    }

    private Object slaveHost(Server.Request request) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("host", "http://" + request.headers.get("host"));
        return FeedbackEndpoints.ok(data);
    }

    private synchronized Object active(Server.Request request) {
        activeClients.put(String.valueOf(request.headers.get("authtoken")), JSON.parse(request.bodyText()));
        return FeedbackEndpoints.ok(null);
    }

    private Object receive(Server.Request request) {
        String cursor = request.param("cursor");
        int from = cursor == null || cursor.isEmpty() ? 0 : Math.min(Integer.parseInt(cursor), messages.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("itemList", new ArrayList<>(messages.subList(from, messages.size())));
        data.put("cursor", String.valueOf(messages.size()));
        data.put("sleepTime", 30);
        return FeedbackEndpoints.ok(data);
    }

    private Object send(Server.Request request) {
        Map<String, String> form = FeedbackEndpoints.form(request);
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("itemId", form.getOrDefault("itemId", String.valueOf(messages.size() + 1)));
        message.put("groupType", Integer.parseInt(form.getOrDefault("groupType", "1")));
        message.put("showType", Integer.parseInt(form.getOrDefault("showType", "0")));
        message.put("extra", form.get("extra"));
        message.put("postTime", System.currentTimeMillis());
        messages.add(message);
        return FeedbackEndpoints.ok(null);
    }
}
