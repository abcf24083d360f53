package cn.callalin.android.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * The account endpoints (account/api): SMS codes, image captchas, SMS and password login, bind,
 * real-name, change phone, set, change and forgot password, in memory. Passwords arrive hashed by
 * the app and are compared as sent; codes are checked for real. No SMS can be sent from here, so
 * each text and captcha answer goes to an outbox (/api/open/v3/dev/outbox.htm?to=phone or
 * captcha id) instead, where a tester reads it as the phone owner would. An account's avatar is a
 * placeholder image served here until the user uploads one (UcenterEndpoints' profile).
 */
final class AccountEndpoints {

    private static final String V2 = "/api/open/v2";
    private static final String V3 = "/api/open/v3";
    /** A plain placeholder image: the avatar of every account until the user uploads one (UcenterEndpoints). */
    private static final String AVATAR = V3 + "/avatar/default.png";
    /** Wrong passwords in a row after which a login needs a captcha. */
    private static final int MAX_PASSWORD_FAILURES = 3;

    private static final class User {
        String callalinId;
        String phone;
        String password;
        String nickname;
        boolean certified;
        String realName;
        String cardNo;
        boolean phoneVerified;
        final Map<String, String> thirdParties = new HashMap<>();
    }

    private static final class Sms {
        String phone;
        String code;
        String token;
        boolean verified;
        User user;
        String sessionId;
    }

    private static final class Failure extends Exception {
        final int code;
        final Object data;

        Failure(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByPhone = new ConcurrentHashMap<>();
    private final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    private final Map<String, Sms> smsById = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, String> outbox = new ConcurrentHashMap<>();
    private final Map<String, Integer> passwordFailures = new ConcurrentHashMap<>();
    private final Map<String, String> captchaOfPhone = new ConcurrentHashMap<>();
    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    private final Map<String, String[]> bindTokens = new ConcurrentHashMap<>();
    private Server server;

    private interface Body {
        Object answer(Server.Request request) throws Exception;
    }

    private static final Map<Server, AccountEndpoints> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    static void register(Server server) {
        AccountEndpoints endpoints = new AccountEndpoints();
        endpoints.server = server;
        BY_SERVER.put(server, endpoints);
        endpoints.routes(server);
    }

    /** The signed-in users by token (uid, nickName and avatar), for the parts that show users. */
    static Map<String, Map<String, Object>> usersByToken(Server server) {
        Map<String, Map<String, Object>> users = new LinkedHashMap<>();
        BY_SERVER.get(server).usersByToken.forEach((token, user) -> users.put(token, map("uid", user.callalinId, "nickName", user.nickname,
                "avatar", server.baseUrl() + AVATAR)));
        return users;
    }

    /** The caller's token: the authtoken header of a post, or the authToken parameter that the app's cached GETs sign into the URL. */
    static String token(Server.Request r) {
        String token = r.headers.getOrDefault("authtoken", "");
        return token.isEmpty() ? r.params.getOrDefault("authToken", "") : token;
    }

    /** The account (uid) that signed in with this token, or "" for none: the key of a user's data. */
    static String uidOf(Server server, String token) {
        User user = BY_SERVER.get(server).usersByToken.get(token);
        return user == null ? "" : user.callalinId;
    }

    private void routes(Server server) {
        on(server, V3 + "/dev/outbox.htm", r -> outbox.get(r.param("to")));
        on(server, "/api/open/search/user.htm", r -> searchUsers(r.param("kw"), Integer.parseInt(r.param("page"))));
        on(server, V3 + "/login-sms/request-captcha.htm", r -> newCaptcha(r, "请输入图形验证码"));
        server.route(V3 + "/captcha/image.htm", r -> captchaImage(captchas.getOrDefault(String.valueOf(r.param("captchaId")), "")));
        server.route(AVATAR, r -> avatarImage());
        on(server, V3 + "/captcha/verify.htm", r -> {
            checkCaptcha(r.param("captchaId"), r.param("captchaCode"));
            passwordFailures.entrySet().removeIf(e -> r.param("captchaId").equals(captchaOfPhone.get(e.getKey())));
            return map("captchaToken", UUID.randomUUID().toString());
        });
        on(server, V3 + "/login-sms/check.htm", r -> {
            if (!"true".equals(r.param("skipCaptcha"))) {
                checkCaptcha(r.param("captchaId"), r.param("captchaCode"));
            }
            return sendSms(phone(r), null);
        });
        on(server, V3 + "/login-sms/login.htm", r -> {
            Sms sms = verifySms(r.param("smsId"), r.param("smsCode"));
            if (!sms.phone.equals(r.param("phoneNumber"))) {
                throw new Failure(20010, "手机号与验证码不匹配", null);
            }
            User user = usersByPhone.get(sms.phone);
            return login(user != null ? user : newUser(sms.phone));
        });
        on(server, V3 + "/login/submit.htm", r -> {
            String phone = phone(r);
            if (passwordFailures.getOrDefault(phone, 0) >= MAX_PASSWORD_FAILURES) {
                Map<String, Object> captcha = newCaptcha(r, "密码错误次数过多，请输入图形验证码");
                captchaOfPhone.put(phone, (String) captcha.get("captchaId"));
                throw new Failure(30000, "请输入图形验证码", captcha);
            }
            User user = usersByPhone.get(phone);
            if (user == null || user.password == null || !user.password.equals(r.param("password"))) {
                passwordFailures.merge(phone, 1, Integer::sum);
                throw new Failure(20002, "手机号或密码错误", null);
            }
            passwordFailures.remove(phone);
            return login(user);
        });
        on(server, V3 + "/weixin-user/get.htm", r -> {
            User user = usersByToken.get(String.valueOf(r.param("authToken")));
            if (user == null) {
                throw new Failure(403, "请先登录", null);
            }
            String openId = user.thirdParties.get("weixin");
            return openId == null ? null : map("callalinId", user.callalinId, "nickname", user.nickname);
        });
        on(server, V2 + "/bind/check.htm", r -> {
            Map<String, Object> answer = sendSms(phone(r), null);
            smsById.get(answer.get("smsId")).sessionId = r.param("thirdParty") + ":" + r.param("openId");
            return answer;
        });
        on(server, V2 + "/bind/submit.htm", r -> {
            Sms sms = verifySms(r.param("smsId"), r.param("smsCode"));
            User user = usersByPhone.get(sms.phone);
            user = user != null ? user : newUser(sms.phone);
            String[] third = sms.sessionId.split(":", 2);
            user.thirdParties.put(third[0], third[1]);
            return login(user);
        });
        on(server, V3 + "/third-bind/check-bind.htm", r -> {
            User user = user(r);
            String token = UUID.randomUUID().toString();
            bindTokens.put(token, new String[]{r.param("thirdParty"), r.param("openId")});
            for (User other : usersByPhone.values()) {
                if (other != user && r.param("openId").equals(other.thirdParties.get(r.param("thirdParty")))) {
                    throw new Failure(20029, "该账号已绑定其他用户", map("token", token));
                }
            }
            return map("token", token);
        });
        on(server, V3 + "/third-bind/bind.htm", r -> {
            User user = user(r);
            String[] third = bindTokens.remove(r.param("token"));
            if (third == null) {
                throw new Failure(20030, "绑定已失效", null);
            }
            for (User other : usersByPhone.values()) {
                other.thirdParties.remove(third[0], third[1]);
            }
            user.thirdParties.put(third[0], third[1]);
            return map("nickname", user.nickname);
        });
        Body certify = r -> {
            User user = user(r);
            String name = r.param("name");
            String cardNo = r.param("cardNo");
            if (name == null || name.isEmpty() || cardNo == null || !cardNo.matches("\\d{17}[\\dXx]")) {
                throw new Failure(20040, "身份信息有误", null);
            }
            user.certified = true;
            user.realName = name;
            user.cardNo = cardNo;
            return null;
        };
        on(server, V2 + "/certified/submit.htm", certify);
        on(server, V2 + "/certified/update.htm", certify);
        on(server, V3 + "/change-phone/check-old.htm", r -> {
            User user = user(r);
            checkCaptcha(r.param("captchaId"), r.param("captchaCode"));
            return sendSms(user.phone, user);
        });
        on(server, V3 + "/change-phone/get-sms-token.htm", r -> {
            Sms sms = verifySms(r.param("smsId"), r.param("smsCode"));
            return map("sessionId", newSession(owner(r, sms)));
        });
        on(server, V3 + "/change-phone-by-certified/check-certified.htm", r -> {
            User user = user(r);
            if (!user.certified || !user.realName.equals(r.param("name")) || !user.cardNo.equalsIgnoreCase(r.param("cardNo"))) {
                throw new Failure(20041, "身份信息与实名认证不符", null);
            }
            return map("sessionId", newSession(user));
        });
        Body checkNew = r -> {
            User user = user(r);
            if (sessions.get(String.valueOf(r.param("sessionId"))) != user) {
                throw new Failure(20042, "验证已失效，请重新验证", null);
            }
            checkCaptcha(r.param("captchaId"), r.param("captchaCode"));
            if (usersByPhone.containsKey(phone(r))) {
                throw new Failure(20043, "该手机号已注册", null);
            }
            return sendSms(phone(r), user);
        };
        on(server, V3 + "/change-phone/check-new.htm", checkNew);
        on(server, V3 + "/change-phone-by-certified/check.htm", checkNew);
        Body submitNew = r -> {
            Sms sms = verifySms(r.param("sessionId"), r.param("smsCode"));
            User user = owner(r, sms);
            sessions.values().removeIf(u -> u == user);
            usersByPhone.remove(user.phone);
            user.phone = sms.phone;
            usersByPhone.put(user.phone, user);
            return map("phoneNumber", user.phone);
        };
        on(server, V3 + "/change-phone/submit.htm", submitNew);
        on(server, V3 + "/change-phone-by-certified/submit.htm", submitNew);
        on(server, V2 + "/set-password/check.htm", r -> {
            User user = user(r);
            if (!user.phone.equals(phone(r))) {
                throw new Failure(20044, "手机号与账号不符", null);
            }
            return sendSms(user.phone, user);
        });
        on(server, V2 + "/set-password/verify-sms.htm", r -> map("smsToken", verifySms(r.param("smsId"), r.param("smsCode")).token));
        on(server, V2 + "/set-password/submit.htm", r -> {
            owner(r, verifiedSms(r)).password = r.param("password");
            return null;
        });
        on(server, V2 + "/change-password/submit.htm", r -> {
            User user = user(r);
            if (user.password == null || !user.password.equals(r.param("oldPassword"))) {
                throw new Failure(20002, "原密码错误", null);
            }
            user.password = r.param("newPassword");
            return null;
        });
        on(server, V2 + "/forgot-password/check.htm", r -> {
            String captchaId = r.param("captchaId");
            if (captchaId != null && !captchaId.isEmpty()) {
                checkCaptcha(captchaId, r.param("captchaCode"));
            }
            if (!usersByPhone.containsKey(phone(r))) {
                throw new Failure(20003, "该手机号未注册", null);
            }
            return sendSms(phone(r), null);
        });
        on(server, V2 + "/forgot-password/resend-sms.htm", r -> {
            Sms sms = smsById.get(String.valueOf(r.param("smsId")));
            if (sms == null) {
                throw new Failure(20012, "请先请求验证码", null);
            }
            return sendSms(sms.phone, sms.user);
        });
        on(server, V2 + "/forgot-password/verify-sms.htm", r -> map("smsToken", verifySms(r.param("smsId"), r.param("smsCode")).token));
        on(server, V2 + "/forgot-password/submit.htm", r -> {
            User user = usersByPhone.get(verifiedSms(r).phone);
            user.password = r.param("password");
            passwordFailures.remove(user.phone);
            return login(user);
        });
        on(server, V2 + "/verify-phone/check.htm", r -> {
            User user = user(r);
            return sendSms(user.phone, user);
        });
        on(server, V2 + "/verify-phone/submit.htm", r -> {
            owner(r, verifySms(r.param("smsId"), r.param("smsCode"))).phoneVerified = true;
            return null;
        });
    }

    /** Wraps an answer in the API envelope; a Failure becomes success false with its code. */
    private static void on(Server server, String path, Body body) {
        server.route(path, request -> {
            Map<String, Object> envelope = new LinkedHashMap<>();
            try {
                request.params.putAll(FeedbackEndpoints.form(request));
                Object data = body.answer(request);
                envelope.put("success", true);
                envelope.put("errorCode", 0);
                envelope.put("message", "");
                envelope.put("data", data);
            } catch (Failure failure) {
                envelope.put("success", false);
                envelope.put("errorCode", failure.code);
                envelope.put("message", failure.getMessage());
                envelope.put("data", failure.data);
            }
            return envelope;
        });
    }

    /** The users whose nickname holds the keyword, 20 a page (the first page is 0 or 1). */
    private Map<String, Object> searchUsers(String keyword, int page) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (User user : usersByPhone.values()) {
            if (keyword != null && user.nickname != null && user.nickname.contains(keyword)) {
                found.add(map("uid", user.callalinId, "nickName", user.nickname));
            }
        }
        int from = Math.min(found.size(), Math.max(page - 1, 0) * 20);
        return map("itemList", new ArrayList<>(found.subList(from, Math.min(found.size(), from + 20))));
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String phone(Server.Request request) throws Failure {
        String phone = request.param("phoneNumber");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Failure(20001, "请输入合法的手机号码", null);
        }
        return phone;
    }

    private User user(Server.Request request) throws Failure {
        User user = usersByToken.get(String.valueOf(request.headers.get("authtoken")));
        if (user == null) {
            throw new Failure(403, "请先登录", null);
        }
        return user;
    }

    /** The logged-in user, who must be the one the code was sent for. */
    private User owner(Server.Request request, Sms sms) throws Failure {
        User user = user(request);
        if (sms.user != user) {
            throw new Failure(20010, "验证码与账号不匹配", null);
        }
        return user;
    }

    private User newUser(String phone) {
        User user = new User();
        user.callalinId = Long.toString(100000 + usersByPhone.size());
        user.phone = phone;
        user.nickname = "用户" + phone.substring(7);
        usersByPhone.put(phone, user);
        return user;
    }

    private Map<String, Object> login(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(token, user);
        return map("authToken", token, "callalinId", user.callalinId, "nickname", user.nickname, "avatar", server.baseUrl() + AVATAR, "phone", user.phone,
                "passwordSet", user.password != null, "certified", user.certified,
                "checkType", user.phoneVerified ? "TRUE" : "FALSE", "needBindThird", user.thirdParties.isEmpty(),
                "validDuration", 30L * 24 * 3600 * 1000, "createTime", System.currentTimeMillis());
    }

    private String newSession(User user) {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, user);
        return sessionId;
    }

    private String code(int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    private Map<String, Object> newCaptcha(Server.Request request, String title) {
        String captchaId = UUID.randomUUID().toString();
        captchas.put(captchaId, code(4));
        outbox.put(captchaId, captchas.get(captchaId));
        return map("captchaId", captchaId, "title", title, "verifyUrl", V3 + "/captcha/verify.htm",
                "captchaUrl", "http://" + request.headers.get("host") + V3 + "/captcha/image.htm?captchaId=" + captchaId);
    }

    /** A wrong answer draws a new code for the same captcha, as a refresh of its image shows. */
    private void checkCaptcha(String captchaId, String answer) throws Failure {
        String code = captchaId == null ? null : captchas.get(captchaId);
        if (code == null) {
            throw new Failure(20013, "请先获取图形验证码", null);
        }
        if (!code.equals(answer)) {
            captchas.put(captchaId, code(4));
            outbox.put(captchaId, captchas.get(captchaId));
            throw new Failure(20011, "图形验证码错误", null);
        }
        captchas.remove(captchaId);
    }

    private Map<String, Object> sendSms(String phone, User user) {
        Sms sms = new Sms();
        sms.phone = phone;
        sms.code = code(6);
        sms.token = UUID.randomUUID().toString();
        sms.user = user;
        String smsId = UUID.randomUUID().toString();
        smsById.put(smsId, sms);
        outbox.put(phone, sms.code);
        return map("smsId", smsId, "restSeconds", 60, "checkType", "TRUE");
    }

    /** Each code is good for one check. */
    private Sms verifySms(String smsId, String code) throws Failure {
        Sms sms = smsId == null ? null : smsById.get(smsId);
        if (sms == null) {
            throw new Failure(20012, "请先请求验证码", null);
        }
        if (sms.verified || !sms.code.equals(code)) {
            throw new Failure(20014, "验证码错误", null);
        }
        sms.verified = true;
        return sms;
    }

    /** A code verified before, presented with the token that its verification answered. */
    private Sms verifiedSms(Server.Request request) throws Failure {
        Sms sms = smsById.remove(String.valueOf(request.param("smsId")));
        if (sms == null || !sms.verified || !sms.token.equals(request.param("smsToken"))) {
            throw new Failure(20015, "验证已失效，请重新验证", null);
        }
        return sms;
    }

    /** The code drawn as seven-segment digits, so that no font is needed. */
    private static byte[] captchaImage(String code) throws Exception {
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        BufferedImage image = new BufferedImage(24 * Math.max(code.length(), 1) + 8, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0x1D, 0x4E, 0x89));
        for (int i = 0; i < code.length(); i++) {
            int s = segments[code.charAt(i) - '0'];
            int x = 8 + 24 * i;
            int[][] rects = {{x, 4, 14, 3}, {x + 13, 4, 3, 15}, {x + 13, 19, 3, 15}, {x, 33, 14, 3},
                    {x, 19, 3, 15}, {x, 4, 3, 15}, {x, 18, 14, 3}};
            for (int k = 0; k < 7; k++) {
                if ((s & (1 << k)) != 0) {
                    g.fillRect(rects[k][0], rects[k][1], rects[k][2], rects[k][3]);
                }
            }
        }
        g.dispose();
        return png(image);
    }

    /** The placeholder avatar: a plain square in the captcha's blue. */
    private static byte[] avatarImage() throws Exception {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x1D, 0x4E, 0x89));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
