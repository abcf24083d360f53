package cn.callalin.android.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The feedback service: stores the feedbacks and replies the app posts (photos go to CoreEndpoints'
 * upload.htm first) and answers the list, detail and reply list from them. A reply with a nickname
 * is the service's (admin-reply.htm, which no app screen calls); it marks the feedback handled.
 */
final class FeedbackEndpoints {

    private final List<Map<String, Object>> feedbacks = new CopyOnWriteArrayList<>();

    static void register(Server server) {
        FeedbackEndpoints endpoints = new FeedbackEndpoints();
        server.route("/api/open/v2/feedback/create.htm", endpoints::create);
        server.route("/api/open/v2/feedback/list.htm", endpoints::list);
        server.route("/api/open/v2/feedback/view.htm", endpoints::view);
        server.route("/api/open/v2/feedback/reply-list.htm", endpoints::replyList);
        server.route("/api/open/v2/feedback/reply.htm", request -> endpoints.reply(request, ""));
        server.route("/api/open/v2/feedback/admin-reply.htm", request -> endpoints.reply(request, form(request).get("nickname")));
    }

    private Object create(Server.Request request) {
        Map<String, String> form = form(request);
        Map<String, Object> feedback = new LinkedHashMap<>();
        feedback.put("id", (long) feedbacks.size() + 1);
        for (String key : new String[]{"application", "category", "content", "contact", "otherInfo", "images"}) {
            feedback.put(key, form.get(key));
        }
        String dataId = form.get("dataId");
        feedback.put("dataId", dataId == null || dataId.isEmpty() ? 0L : Long.parseLong(dataId));
        feedback.put("createTime", System.currentTimeMillis());
        feedback.put("replyList", new CopyOnWriteArrayList<Map<String, Object>>());
        feedbacks.add(feedback);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", feedback.get("id"));
        return ok(data);
    }

    /** Newest first, 20 a page from page 0. */
    private Object list(Server.Request request) {
        int page = request.param("page") == null ? 0 : Integer.parseInt(request.param("page"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = feedbacks.size() - 1 - page * 20; i >= 0 && items.size() < 20; i--) {
            Map<String, Object> item = new LinkedHashMap<>(feedbacks.get(i));
            boolean handled = false;
            for (Map<String, Object> reply : replies(item)) {
                handled |= !String.valueOf(reply.get("nickname")).isEmpty();
            }
            item.put("adminReplyStatus", handled);
            items.add(item);
        }
        return ok(itemList(items));
    }

    private Object view(Server.Request request) {
        Map<String, Object> feedback = find(form(request).get("id"));
        return feedback == null ? fail(404, "no such feedback") : ok(feedback);
    }

    /** The replies after the cursor, which is the count already fetched. */
    private Object replyList(Server.Request request) {
        Map<String, Object> feedback = find(request.param("feedbackId"));
        if (feedback == null) {
            return fail(404, "no such feedback");
        }
        List<Map<String, Object>> replies = replies(feedback);
        String cursor = request.param("cursor");
        int from = cursor == null || cursor.isEmpty() ? 0 : Math.min(Integer.parseInt(cursor), replies.size());
        return ok(itemList(new ArrayList<>(replies.subList(from, replies.size()))));
    }

    private Object reply(Server.Request request, String nickname) {
        Map<String, String> form = form(request);
        Map<String, Object> feedback = find(form.get("feedbackId"));
        if (feedback == null) {
            return fail(404, "no such feedback");
        }
        List<Map<String, Object>> replies = replies(feedback);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("id", (long) replies.size() + 1);
        reply.put("nickname", nickname == null ? "" : nickname);
        reply.put("content", form.get("content"));
        reply.put("images", form.get("images"));
        reply.put("createTime", System.currentTimeMillis());
        replies.add(reply);
        return ok(null);
    }

    private Map<String, Object> find(String id) {
        for (Map<String, Object> feedback : feedbacks) {
            if (String.valueOf(feedback.get("id")).equals(id)) {
                return feedback;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> replies(Map<String, Object> feedback) {
        return (List<Map<String, Object>>) feedback.get("replyList");
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("errorCode", 0);
        answer.put("message", "");
        answer.put("data", data);
        return answer;
    }

    static Map<String, Object> fail(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", false);
        answer.put("errorCode", code);
        answer.put("message", message);
        return answer;
    }

    static Map<String, Object> itemList(List<?> items) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("itemList", items);
        return data;
    }

    /** The request's parameters, with the text parts of a multipart/form-data body. */
    static Map<String, String> form(Server.Request request) {
        Map<String, String> form = new LinkedHashMap<>(request.params);
        String type = request.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            return form;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").trim();
        for (String part : new String(request.body, StandardCharsets.UTF_8).split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4);
            form.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return form;
    }
}
