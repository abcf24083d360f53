package cn.callalin.android.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The share endpoint (share/refactor/http ShareApi), in memory. The share data of a place key is
 * what an operator set for it (set-share.htm, the fields shareWords, description, url, imageUrl,
 * iconUrl, guideImageUrl), where "{name}" is filled from the shareData JSON the app sends; a field
 * not set takes the app's own shareData value of the same name (shareWords from its title).
 * Also a plain stand-in for WeChat's sign-in and message server (/sns and /cgi-bin), which can't
 * be had: a sign-in code gives a token and an open id of its own, the user info answers for that
 * token, and subscribe messages are kept (messages.htm lists them).
 */
final class ShareEndpoints {

    private static final String[] FIELDS = {"shareWords", "description", "url", "imageUrl", "iconUrl", "guideImageUrl"};

    private final Map<String, Map<String, String>> configs = new ConcurrentHashMap<>();
    /** WeChat access token to the open id it was given for ("" for an app token). */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<Object> messages = new ArrayList<>();

    static void register(Server server) {
        ShareEndpoints endpoints = new ShareEndpoints();
        server.route("/api/open/new-share/set-share.htm", endpoints::set);
        server.route("/api/open/new-share/get-share.htm", endpoints::get);
        server.route("/sns/oauth2/access_token", endpoints::signIn);
        server.route("/sns/userinfo", endpoints::userInfo);
        server.route("/cgi-bin/token", request -> endpoints.token(""));
        server.route("/cgi-bin/message/template/subscribe", endpoints::subscribe);
        server.route("/cgi-bin/message/template/messages.htm", request -> FeedbackEndpoints.ok(endpoints.messages));
    }

    private Object set(Server.Request request) {
        Map<String, String> form = FeedbackEndpoints.form(request);
        String placeKey = form.get("placeKey");
        if (placeKey == null || placeKey.isEmpty()) {
            return FeedbackEndpoints.fail(400, "placeKey is missing");
        }
        Map<String, String> config = new LinkedHashMap<>();
        for (String field : FIELDS) {
            if (form.get(field) != null) {
                config.put(field, form.get(field));
            }
        }
        configs.put(placeKey, config);
        return FeedbackEndpoints.ok(null);
    }

    private Object get(Server.Request request) {
        String placeKey = request.param("placeKey");
        if (placeKey == null || request.param("channel") == null) {
            return FeedbackEndpoints.fail(400, "placeKey and channel are needed");
        }
        JSONObject sent;
        try {
            sent = JSON.parseObject(request.param("shareData"));
        } catch (Exception e) {
            return FeedbackEndpoints.fail(400, "shareData is no JSON object");
        }
        if (sent == null) {
            sent = new JSONObject();
        }
        Map<String, String> config = configs.getOrDefault(placeKey, new LinkedHashMap<String, String>());
        Map<String, Object> data = new LinkedHashMap<>();
        for (String field : FIELDS) {
            String value = config.get(field);
            if (value == null) {
                value = sent.getString("shareWords".equals(field) ? "title" : field);
            }
            if (value != null) {
                for (Map.Entry<String, Object> entry : sent.entrySet()) {
                    value = value.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
                }
                data.put(field, value);
            }
        }
        if (data.isEmpty()) {
            return FeedbackEndpoints.fail(404, "no share data for " + placeKey);
        }
        return FeedbackEndpoints.ok(data);
    }

    private static Map<String, Object> weChatError(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errcode", code);
        answer.put("errmsg", message);
        return answer;
    }

    private Map<String, Object> token(String openId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, openId);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("access_token", token);
        answer.put("expires_in", 7200);
        return answer;
    }

    private Object signIn(Server.Request request) {
        String code = request.param("code");
        if (code == null || code.isEmpty() || request.param("appid") == null) {
            return weChatError(40029, "invalid code");
        }
        String openId = "o" + UUID.nameUUIDFromBytes((request.param("appid") + code).getBytes()).toString().replace("-", "");
        Map<String, Object> answer = token(openId);
        answer.put("openid", openId);
        answer.put("unionid", "u" + openId.substring(1));
        return answer;
    }

    private Object userInfo(Server.Request request) {
        String openId = tokens.get(String.valueOf(request.param("access_token")));
        if (openId == null || openId.isEmpty() || !openId.equals(request.param("openid"))) {
            return weChatError(40001, "invalid access_token");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("openid", openId);
        answer.put("unionid", "u" + openId.substring(1));
        answer.put("nickname", "WeChat " + openId.substring(1, 7));
        answer.put("sex", 0);
        answer.put("headimgurl", "");
        return answer;
    }

    private synchronized Object subscribe(Server.Request request) {
        if (!tokens.containsKey(String.valueOf(request.param("access_token")))) {
            return weChatError(40001, "invalid access_token");
        }
        messages.add(JSON.parseObject(request.bodyText()));
        return weChatError(0, "ok");
    }
}
