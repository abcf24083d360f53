package cn.callalin.android.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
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
import static cn.callalin.android.server.FeedbackEndpoints.itemList;
import static cn.callalin.android.server.FeedbackEndpoints.ok;

/**
 * The community endpoints (feed, moment, comment, like, follow, topic, article, column), in memory.
 * Moments, comments, likes (a place's star too, of PlaceEndpoints' sites, and routes and points of
 * RouteEndpoints and MapEndpoints) and follows are what the app posts, each kept by the requester's
 * account (AccountEndpoints' uid of the token), whose author is the user UcenterEndpoints shows; the feeds are built from the stored
 * moments, newest first, the follow feed from those of the users the requester follows, "my moments" from the requester's. Topics, articles, column videos, column categories, the column home, road-book cards and
 * the recommend page's own cards are edited on the server side, not by the app: put(kind, item) stores them.
 * Every answer carries checkTime 0, as what is stored changes with each post.
 */
public final class FeedEndpoints {

    private static final String API = "/api/open";
    private static final int MOMENT = 3;
    private static final Map<Server, FeedEndpoints> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<String, Map<Long, JSONObject>> store = new LinkedHashMap<>();
    /** "type:id:uid"; read without the lock by PlaceEndpoints, whose places' likes are kept here. */
    private final Set<String> likes = ConcurrentHashMap.newKeySet();
    private final Set<String> follows = new HashSet<>();
    /** Who posted each moment and comment ("moment:id", "comment:id"), by uid: only they may delete it. */
    private final Map<String, String> posters = new LinkedHashMap<>();
    private Server server;

    static void register(Server server) {
        FeedEndpoints feed = new FeedEndpoints();
        feed.server = server;
        BY_SERVER.put(server, feed);
        feed.routes(server);
    }

    /** The community data of a running server. */
    public static FeedEndpoints of(Server server) {
        return BY_SERVER.get(server);
    }

    /**
     * Stores an item of a kind the app only reads: "topic" (topicId), "article" (articleId),
     * "columnVideo" (videoId, columnId, categoryId), "columnCategory" (categoryId), "columnHome",
     * "roadBook" (a feed card) and "homePage" (a card such as a banner, ahead of the recommended moments).
     * A missing id is given one.
     */
    public synchronized JSONObject put(String kind, JSONObject item) {
        String key = idKey(kind);
        if (item.getLongValue(key) == 0) {
            item.put(key, ids.incrementAndGet());
        }
        items(kind).put(item.getLongValue(key), item);
        return item;
    }

    /** The stored items of a kind ("moment", "comment", ...), newest first, as the app's requests left them. */
    public synchronized List<JSONObject> list(String kind) {
        return newestFirst(kind);
    }

    private static String idKey(String kind) {
        switch (kind) {
            case "columnVideo": return "videoId";
            case "columnCategory": return "categoryId";
            case "moment": case "topic": case "article": case "comment": return kind + "Id";
            default: return "id";
        }
    }

    private Map<Long, JSONObject> items(String kind) {
        return store.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    private List<JSONObject> newestFirst(String kind) {
        List<JSONObject> list = new ArrayList<>(items(kind).values());
        Collections.reverse(list);
        return list;
    }

    private static <T> List<T> page(List<T> list, Server.Request r, int defaultLimit) {
        int page = Math.max(1, parseInt(r.param("page"), 1));
        int limit = Math.max(1, parseInt(r.param("limit"), defaultLimit));
        int from = Math.min(list.size(), (page - 1) * limit);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + limit)));
    }

    private static int parseInt(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return otherwise;
        }
    }

    private static long id(Map<String, String> form, String name) {
        try {
            return Long.parseLong(form.get(name));
        } catch (Exception e) {
            return 0;
        }
    }

    /** The requester's account (uid), "" when signed out. */
    private String me(Server.Request r) {
        return AccountEndpoints.uidOf(server, AccountEndpoints.token(r));
    }

    /** The user of the uid as an author, liker or replied-to user shows. */
    private JSONObject person(String uid) {
        return new JSONObject(UcenterEndpoints.of(server).person(uid));
    }

    /** The requester as an author; null when signed out. */
    private JSONObject author(Server.Request r) {
        return me(r).isEmpty() ? null : person(me(r));
    }

    private interface Body {
        Object answer(Server.Request r, Map<String, String> form) throws Exception;
    }

    private void on(Server server, String path, Body body) {
        server.route(API + path, r -> {
            synchronized (this) {
                JSONObject answer = (JSONObject) JSON.toJSON(body.answer(r, form(r)));
                answer.put("checkTime", 0);
                // Sent as a fresh tree: an author shared by a moment and its likers stays a copy, not a $ref.
                return JSON.parse(JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect));
            }
        });
    }

    private void routes(Server server) {
        on(server, "/moment/create.htm", (r, f) -> {
            if (me(r).isEmpty()) {
                return fail(403, "请先登录");
            }
            JSONObject moment = JSON.parseObject(f.get("moment"));
            moment.put("momentId", 0);
            moment.put("author", author(r));
            moment.put("createTime", System.currentTimeMillis());
            // The feed cards show the time of the latest comment, which is the moment's own until one comes.
            moment.put("commentTime", moment.getLongValue("createTime"));
            JSONObject topic = items("topic").get(moment.getLongValue("topicId"));
            if (topic != null) {
                moment.put("topic", topic);
            }
            moment.remove("localId");
            moment.remove("uploadStatus");
            put("moment", moment);
            posters.put("moment:" + moment.getLongValue("momentId"), me(r));
            return ok(withState(moment, "moment", MOMENT, r));
        });
        on(server, "/moment/view.htm", (r, f) -> {
            JSONObject moment = items("moment").get(id(f, "momentId"));
            return moment == null ? fail(404, "动态不存在") : ok(withState(moment, "moment", MOMENT, r));
        });
        on(server, "/moment/del.htm", (r, f) -> {
            JSONObject moment = items("moment").get(id(f, "momentId"));
            if (moment == null || !me(r).equals(posters.get("moment:" + moment.getLongValue("momentId")))) {
                return fail(403, "无法删除");
            }
            items("moment").remove(moment.getLongValue("momentId"));
            return ok(null);
        });
        on(server, "/moment/video.htm", (r, f) -> {
            JSONObject data = new JSONObject();
            data.put("itemList", page(momentCards(r, true, 0), r, 20));
            return ok(data);
        });
        on(server, "/moment/mine.htm", (r, f) -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject moment : newestFirst("moment")) {
                if (me(r).equals(posters.get("moment:" + moment.getLongValue("momentId")))) {
                    mine.add(withState(moment, "moment", MOMENT, r));
                }
            }
            return ok(itemList(page(mine, r, 10)));
        });
        on(server, "/moment/list-by-topic.htm", (r, f) -> ok(itemList(page(momentCards(r, false, id(f, "topicId")), r, 20))));
        on(server, "/feed/home-page.htm", (r, f) -> {
            List<JSONObject> cards = newestFirst("homePage");
            cards.addAll(momentCards(r, false, 0));
            return ok(itemList(page(cards, r, 10)));
        });
        on(server, "/feed/time-line.htm", (r, f) -> {
            long cursor = id(f, "cursor");
            int limit = parseInt(f.get("limit"), 20);
            List<JSONObject> cards = new ArrayList<>();
            for (JSONObject card : momentCards(r, false, 0)) {
                boolean followed = card.getJSONObject("user") != null && (card.getJSONObject("user").getBooleanValue("followed") || isAuthor(card.getJSONObject("user"), r));
                if (followed && (cursor == 0 || card.getLongValue("cursor") < cursor) && cards.size() < limit) {
                    cards.add(card);
                }
            }
            Map<String, Object> data = itemList(cards);
            data.put("hasMore", cards.size() == limit);
            return ok(data);
        });
        on(server, "/feed/road-book.htm", (r, f) -> ok(itemList(page(newestFirst("roadBook"), r, 10))));

        on(server, "/user/follow.htm", (r, f) -> follow(r, f, true));
        on(server, "/user/unfollow.htm", (r, f) -> follow(r, f, false));
        // Discover people: moments of the users the requester doesn't follow yet, nor the requester's own.
        on(server, "/user/discovery.htm", (r, f) -> {
            List<JSONObject> cards = new ArrayList<>();
            for (JSONObject card : momentCards(r, false, 0)) {
                JSONObject user = card.getJSONObject("user");
                if (user != null && !user.getBooleanValue("followed") && !isAuthor(user, r)) {
                    cards.add(card);
                }
            }
            return ok(itemList(cards));
        });

        on(server, "/topic/list.htm", (r, f) -> {
            List<JSONObject> topics = new ArrayList<>();
            for (JSONObject topic : page(newestFirst("topic"), r, 20)) {
                topics.add(withMomentCount(topic));
            }
            return ok(itemList(topics));
        });
        on(server, "/topic/view.htm", (r, f) -> {
            JSONObject topic = items("topic").get(id(f, "topicId"));
            return topic == null ? fail(404, "话题不存在") : ok(withMomentCount(topic));
        });

        on(server, "/comment/add.htm", (r, f) -> {
            JSONObject target = target(parseInt(f.get("objType"), 0), id(f, "objId"));
            if (me(r).isEmpty() || target == null) {
                return fail(me(r).isEmpty() ? 403 : 404, "评论失败");
            }
            JSONObject comment = new JSONObject();
            comment.put("time", System.currentTimeMillis());
            comment.put("objetcId", id(f, "objId"));
            comment.put("objectType", parseInt(f.get("objType"), 0));
            comment.put("content", f.get("content"));
            comment.put("type", parseInt(f.get("type"), 1));
            comment.put("replyCommentId", id(f, "replyCommentId"));
            comment.put("author", author(r));
            if (f.get("replyUserId") != null) {
                comment.put("repliedUser", person(f.get("replyUserId")));
            }
            count(target, "commentCnt", 1);
            target.put("commentTime", comment.getLongValue("time"));
            put("comment", comment);
            posters.put("comment:" + comment.getLongValue("commentId"), me(r));
            return ok(comment);
        });
        on(server, "/comment/list.htm", (r, f) -> ok(itemList(page(comments(parseInt(f.get("objType"), 0), id(f, "objId")), r, 10))));
        on(server, "/comment/remove.htm", (r, f) -> {
            JSONObject comment = items("comment").get(id(f, "commentId"));
            if (comment == null || !me(r).equals(posters.get("comment:" + comment.getLongValue("commentId")))) {
                return fail(403, "删除失败");
            }
            items("comment").remove(comment.getLongValue("commentId"));
            JSONObject target = target(comment.getIntValue("objectType"), comment.getLongValue("objetcId"));
            if (target != null) {
                count(target, "commentCnt", -1);
            }
            return ok(null);
        });

        on(server, "/like/add.htm", (r, f) -> like(r, f, true));
        on(server, "/like/remove.htm", (r, f) -> like(r, f, false));
        on(server, "/like/list.htm", (r, f) -> {
            int type = parseInt(f.get("type"), 0);
            List<JSONObject> liked = new ArrayList<>();
            for (String like : likes) {
                String[] parts = like.split(":", 3);
                JSONObject target = target(type, Long.parseLong(parts[1]));
                if (parts[0].equals(String.valueOf(type)) && parts[2].equals(me(r)) && target != null) {
                    liked.add(target);
                }
            }
            return ok(itemList(page(liked, r, 20)));
        });

        // The articles whose title or description holds the keyword, newest first.
        on(server, "/search/article.htm", (r, f) -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject article : newestFirst("article")) {
                if (holds(article.getString("title"), f.get("kw")) || holds(article.getString("description"), f.get("kw"))) {
                    found.add(article);
                }
            }
            return ok(itemList(page(found, r, 20)));
        });
        on(server, "/article/detail.htm", (r, f) -> {
            JSONObject article = items("article").get(id(f, "articleId"));
            return article == null ? fail(404, "文章不存在") : ok(withState(article, "article", 4, r));
        });

        on(server, "/column/home.htm", (r, f) -> {
            List<JSONObject> home = newestFirst("columnHome");
            return ok(home.isEmpty() ? new JSONObject() : home.get(0));
        });
        on(server, "/column/categories.htm", (r, f) -> ok(itemList(new ArrayList<>(items("columnCategory").values()))));
        on(server, "/column/list-by-category.htm", (r, f) -> {
            List<JSONObject> videos = new ArrayList<>();
            for (JSONObject video : items("columnVideo").values()) {
                if (video.getLongValue("categoryId") == id(f, "categoryId")) {
                    videos.add(video);
                }
            }
            return ok(itemList(page(videos, r, 20)));
        });
        on(server, "/column/play.htm", (r, f) -> {
            JSONObject video = items("columnVideo").get(id(f, "videoId"));
            if (video == null) {
                return fail(404, "视频不存在");
            }
            JSONArray playList = new JSONArray();
            for (JSONObject other : items("columnVideo").values()) {
                if (other.getLongValue("columnId") == video.getLongValue("columnId")) {
                    playList.add(other);
                }
            }
            JSONObject answer = withState(video, "columnVideo", 5, r);
            answer.put("playList", playList);
            return ok(answer);
        });
    }

    /** A copy of a topic whose moment count is that of the stored moments on it. */
    private JSONObject withMomentCount(JSONObject topic) {
        int moments = 0;
        for (JSONObject moment : items("moment").values()) {
            if (moment.getLongValue("topicId") == topic.getLongValue("topicId")) {
                moments++;
            }
        }
        JSONObject copy = (JSONObject) topic.clone();
        JSONObject count = topic.getJSONObject("count") == null ? new JSONObject() : (JSONObject) topic.getJSONObject("count").clone();
        count.put("mCnt", moments);
        copy.put("count", count);
        return copy;
    }

    private static boolean holds(String text, String keyword) {
        return text != null && keyword != null && text.contains(keyword);
    }

    private boolean isAuthor(JSONObject author, Server.Request r) {
        return author != null && me(r).equals(author.getString("uid"));
    }

    /** The object a comment or a like is about, by its FeedType content type. */
    private JSONObject target(int type, long id) {
        switch (type) {
            case 1: return RouteEndpoints.route(server, id);
            case 2: return MapEndpoints.point(server, id);
            case MOMENT: return items("moment").get(id);
            case 4: return items("article").get(id);
            case 5: return items("columnVideo").get(id);
            case 6: return PlaceEndpoints.of(server).site(id);
            default: return null;
        }
    }

    private static void count(JSONObject target, String name, int by) {
        JSONObject count = target.getJSONObject("count");
        if (count == null) {
            count = new JSONObject();
            target.put("count", count);
        }
        count.put(name, Math.max(0, count.getIntValue(name) + by));
    }

    /** Whether the user of this token likes the object of this FeedType content type and id. */
    public boolean liked(int type, long id, String token) {
        return likes.contains(type + ":" + id + ":" + AccountEndpoints.uidOf(server, token));
    }

    private Object like(Server.Request r, Map<String, String> f, boolean add) {
        int type = parseInt(f.get("type"), 0);
        JSONObject target = target(type, id(f, "objId"));
        if (me(r).isEmpty()) {
            return fail(403, "请先登录");
        }
        String key = type + ":" + id(f, "objId") + ":" + me(r);
        if (target != null && (add ? likes.add(key) : likes.remove(key))) {
            count(target, "likeCnt", add ? 1 : -1);
        }
        return ok(null);
    }

    /** The follows as "uid:uid" (the follower's, the followed user's), for the user centre's lists. */
    public synchronized Set<String> follows() {
        return new HashSet<>(follows);
    }

    private Object follow(Server.Request r, Map<String, String> f, boolean add) {
        if (me(r).isEmpty() || f.get("uid") == null) {
            return fail(403, "请先登录");
        }
        String key = me(r) + ":" + f.get("uid");
        if (add) {
            follows.add(key);
        } else {
            follows.remove(key);
        }
        return ok(null);
    }

    private List<JSONObject> comments(int type, long id) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject comment : newestFirst("comment")) {
            if (comment.getIntValue("objectType") == type && comment.getLongValue("objetcId") == id) {
                list.add(comment);
            }
        }
        return list;
    }

    /** A copy of an item with the requester's like and follow of its author, the likers and the two latest comments. */
    private JSONObject withState(JSONObject item, String kind, int type, Server.Request r) {
        JSONObject copy = (JSONObject) item.clone();
        long id = item.getLongValue(idKey(kind));
        copy.put("liked", likes.contains(type + ":" + id + ":" + me(r)));
        if (item.getJSONObject("author") != null) {
            JSONObject author = (JSONObject) item.getJSONObject("author").clone();
            author.put("followed", follows.contains(me(r) + ":" + author.getString("uid")));
            copy.put("author", author);
        }
        JSONArray likedUsers = new JSONArray();
        for (String like : likes) {
            if (like.startsWith(type + ":" + id + ":")) {
                likedUsers.add(person(like.substring(like.lastIndexOf(':') + 1)));
            }
        }
        copy.put("likedUsers", likedUsers);
        List<JSONObject> comments = comments(type, id);
        copy.put("comments", comments.subList(0, Math.min(2, comments.size())));
        return copy;
    }

    /** The stored moments as feed cards, newest first: only videos, or only a topic's, when asked. */
    private List<JSONObject> momentCards(Server.Request r, boolean videosOnly, long topicId) {
        List<JSONObject> cards = new ArrayList<>();
        for (JSONObject moment : newestFirst("moment")) {
            boolean video = moment.getJSONObject("video") != null;
            if ((videosOnly && !video) || (topicId != 0 && moment.getLongValue("topicId") != topicId)) {
                continue;
            }
            JSONObject state = withState(moment, "moment", MOMENT, r);
            JSONObject card = new JSONObject();
            card.put("style", video ? "videoMoment" : "imageMoment");
            card.put("contentType", "moment");
            card.put("contentId", moment.getLongValue("momentId"));
            card.put("cursor", moment.getLongValue("momentId"));
            card.put("time", moment.getLongValue("createTime"));
            card.put("user", state.get("author"));
            card.put("content", JSON.toJSONString(state, SerializerFeature.DisableCircularReferenceDetect));
            card.put("count", moment.get("count"));
            card.put("liked", state.get("liked"));
            card.put("likedUsers", state.get("likedUsers"));
            card.put("comments", state.get("comments"));
            cards.add(card);
        }
        return cards;
    }
}
