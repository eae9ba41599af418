/*
 * Each handler registered in the constructor reads the signed-in user through the accounts part of
 * the backend, checks ids against the maps below, and answers with Accounts.ok() or
 * StubBackend.error. All state lives in these maps, keyed by post, item or user id, and every
 * handler that touches it, except postComment, is synchronized on this object. A post must come in
 * through addPost before anything is stored against it, because that call creates its comment
 * list. Comments and replies share one counter and one itemsById map, told apart by their "c" or
 * "r" id prefix. Keys that start with "_" hold the author id and creation time; strip drops them
 * from every view sent out. addComment sends its Pusher event only after it has left the lock.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * The stub backend's post screen: posts by id, their comments and replies, hearts, stars, likes,
 * flags, pins, "not helpful" votes, the content check, and the post options (delete, hide, report,
 * block or mute the author, lock comments). Its posts are the objects that the lists (Writing's posts)
 * hold, and a block is the one that Settings lists. A stored comment is sent live as "new-comment" on the
 * post's channel through the Pusher stand-in.
 */
public class Posts {

    private static final int REPLY_PAGE = 10;
    /** Words the content check refuses, as whole words. */
    private static final Pattern REFUSED = Pattern.compile("\\b(idiot|stupid|kys|hate you|loser)\\b", Pattern.CASE_INSENSITIVE);

    public final Map<String, JsonObject> postsById = new HashMap<>();
    public final Map<String, List<JsonObject>> commentsByPost = new HashMap<>();
    /** Replies of each comment, newest first. */
    public final Map<String, List<JsonObject>> repliesByComment = new HashMap<>();
    public final Map<String, JsonObject> itemsById = new HashMap<>();
    public final Map<String, Set<String>> hearts = new HashMap<>();
    public final Map<String, Set<String>> stars = new HashMap<>();
    public final Map<String, Set<String>> likes = new HashMap<>();
    public final Map<String, Set<String>> notHelpful = new HashMap<>();
    public final Map<String, Set<String>> hiddenPosts = new HashMap<>();
    public final Map<String, Set<String>> muted = new HashMap<>();
    public final List<String> flags = new ArrayList<>();
    public final List<String> reports = new ArrayList<>();
    public final PusherServer pusher = new PusherServer();
    private final StubBackend backend;
    private int nextId;

    Posts(StubBackend backend) {
        this.backend = backend;
        backend.routes.put("GET /api/posts/detail", this::detail);
        backend.routes.put("POST /api/posts/react", this::react);
        backend.routes.put("POST /api/posts/options", this::option);
        backend.routes.put("GET /api/posts/comments", this::comments);
        backend.routes.put("GET /api/posts/replies", this::replies);
        backend.routes.put("POST /api/comments/check", r -> result("IsValid", !REFUSED.matcher(str(r.string("Content"))).find()));
        backend.routes.put("POST /api/comments/post", this::postComment);
        backend.routes.put("POST /api/comments/update", r -> edit(r, r.string("AnswerId"), r.string("Content")));
        backend.routes.put("POST /api/comments/delete", r -> delete(r, r.string("AnswerId")));
        backend.routes.put("POST /api/comments/like", r -> like(r, r.string("AnswerId")));
        backend.routes.put("POST /api/comments/flag", r -> flag(r, flags));
        backend.routes.put("POST /api/comments/not-helpful", this::notHelpful);
        backend.routes.put("POST /api/comments/pin", this::pin);
        backend.routes.put("POST /api/comments/clear-user-name", this::clearUserName);
        backend.routes.put("POST /api/comments/mentions", this::mentions);
        backend.routes.put("POST /api/replies/post", this::postReply);
        backend.routes.put("POST /api/replies/edit", r -> edit(r, model(r).get("Id").getAsString(), model(r).get("Content").getAsString()));
        backend.routes.put("POST /api/replies/update", r -> edit(r, r.string("ReplyId"), r.string("Content")));
        backend.routes.put("POST /api/replies/delete", r -> delete(r, r.string("ReplyId")));
        backend.routes.put("POST /api/replies/like", r -> like(r, r.string("ReplyId")));
    }

    /** Stores a post, the same object that the lists hold (its "Id" is the key; "CreatedBy" the author object). */
    public synchronized JsonObject addPost(JsonObject post) {
        String id = post.get("Id").getAsString();
        if (!post.has("ChannelName")) {
            post.addProperty("ChannelName", "post-" + id);
        }
        post.addProperty("_t", System.currentTimeMillis());
        postsById.put(id, post);
        commentsByPost.put(id, new ArrayList<>());
        return post;
    }

    /** Whether this user hid this post. */
    public synchronized boolean isHidden(String userId, String postId) {
        return hiddenPosts.getOrDefault(userId, new HashSet<>()).contains(postId);
    }

    /** A list row of a post: a copy that carries the comment and heart counts kept here for it. */
    public synchronized JsonObject counted(JsonObject post) {
        String id = post.get("Id").getAsString();
        JsonObject row = post.deepCopy();
        if (postsById.containsKey(id)) {
            row.addProperty("AnswerCount", commentsByPost.get(id).size());
            row.addProperty("TotalHeart", hearts.getOrDefault(id, new HashSet<>()).size());
        }
        return row;
    }

    /** The comments on a post that hold this lower-case text and that the user may see, as the user sees them. */
    public synchronized List<JsonObject> find(String postId, String needle, String me) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject comment : commentsByPost.getOrDefault(postId, new ArrayList<>())) {
            if (visible(comment, me) && comment.get("Content").getAsString().toLowerCase().contains(needle)) {
                found.add(viewItem(comment, me));
            }
        }
        return found;
    }

    private synchronized Object detail(StubBackend.Request r) {
        JsonObject post = postsById.get(query(r, "id"));
        return post == null ? StubBackend.error(404, "No such post") : viewPost(post, userId(r));
    }

    private synchronized Object react(StubBackend.Request r) {
        String me = userId(r);
        JsonObject post = postsById.get(r.string("QuestionId"));
        if (me == null || post == null) {
            return me == null ? StubBackend.error(401, "Not signed in") : StubBackend.error(404, "No such post");
        }
        Map<String, Set<String>> reactions = "2".equals(r.string("Type")) ? stars : hearts;
        Set<String> users = reactions.computeIfAbsent(post.get("Id").getAsString(), k -> new HashSet<>());
        if (r.body.get("IsOn").getAsBoolean()) {
            users.add(me);
        } else {
            users.remove(me);
        }
        return Accounts.ok();
    }

    private synchronized Object option(StubBackend.Request r) {
        String me = userId(r);
        JsonObject post = postsById.get(r.string("QuestionId"));
        if (me == null || post == null) {
            return me == null ? StubBackend.error(401, "Not signed in") : StubBackend.error(404, "No such post");
        }
        String author = post.getAsJsonObject("CreatedBy").get("Id").getAsString();
        String action = r.string("Action");
        boolean staff = isStaff(me);
        if (("delete".equals(action) && !staff && !me.equals(author)) || (action.matches("(un)?lock") && !staff)) {
            return StubBackend.error(403, "Not allowed");
        }
        JsonObject ok = Accounts.ok();
        switch (action) {
            case "delete":
                post.addProperty("IsDeleted", true);
                post.addProperty("DeletedById", me);
                post.addProperty("DeleteReason", me.equals(author) ? "Deleted by its author" : "Removed by a moderator");
                break;
            case "hide":
                hiddenPosts.computeIfAbsent(me, k -> new HashSet<>()).add(post.get("Id").getAsString());
                break;
            case "report":
                reports.add(me + " " + post.get("Id").getAsString());
                break;
            case "block":
                backend.settings.block(me, author);
                break;
            case "mute":
                muted.computeIfAbsent(me, k -> new HashSet<>()).add(author);
                ok.addProperty("Message", "You won't see comments from " + name(author) + " any more.");
                break;
            default:
                post.addProperty("IsLockComment", "lock".equals(action));
        }
        return ok;
    }

    private synchronized Object comments(StubBackend.Request r) {
        String me = userId(r);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject comment : commentsByPost.getOrDefault(query(r, "questionId"), new ArrayList<>())) {
            if (visible(comment, me)) {
                all.add(comment);
            }
        }
        Comparator<JsonObject> newest = Comparator.comparingLong(c -> -c.get("_t").getAsLong());
        Comparator<JsonObject> order = "2".equals(query(r, "order")) ? Comparator.<JsonObject>comparingInt(c -> -count(likes, c)).thenComparing(newest)
                : "1".equals(query(r, "order")) ? Comparator.<JsonObject>comparingInt(c -> -relevance(c)).thenComparing(newest) : newest;
        all.sort(Comparator.<JsonObject>comparingInt(c -> c.has("IsPinned") && c.get("IsPinned").getAsBoolean() ? 0 : 1).thenComparing(order));
        int from = Math.min(Integer.parseInt(query(r, "cursorIndex")), all.size());
        int to = Math.min(from + Integer.parseInt(query(r, "pageSize")), all.size());
        JsonArray page = new JsonArray();
        for (JsonObject comment : all.subList(from, to)) {
            page.add(viewItem(comment, me));
        }
        JsonObject result = Accounts.ok();
        result.add("Comments", page);
        result.addProperty("NextIndex", to);
        if (to > from) {
            result.addProperty("NextDate", iso(all.get(to - 1).get("_t").getAsLong()));
        }
        return result;
    }

    private synchronized Object replies(StubBackend.Request r) {
        String me = userId(r);
        JsonObject comment = itemsById.get(query(r, "mainCommentId"));
        if (comment == null) {
            return StubBackend.error(404, "No such comment");
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject reply : repliesByComment.get(comment.get("Id").getAsString())) {
            if (visible(reply, me)) {
                all.add(reply);
            }
        }
        int from = all.indexOf(itemsById.get(query(r, "replyId")));
        from = Math.max(from, 0);
        int to = Math.min(from + REPLY_PAGE, all.size());
        JsonArray page = new JsonArray();
        for (JsonObject reply : all.subList(from, to)) {
            page.add(viewItem(reply, me));
        }
        JsonObject result = Accounts.ok();
        result.add("MainComment", viewItem(comment, me));
        result.add("Replies", page);
        result.addProperty("NextCursor", to < all.size() ? all.get(to).get("Id").getAsString() : "end");
        return result;
    }

    private Object postComment(StubBackend.Request r) {
        JsonObject answer = r.body.getAsJsonObject("Answer");
        String id = answer.get("Id").getAsString();
        if (!"0".equals(id)) {
            return edit(r, id, answer.get("Content").getAsString());
        }
        String me = userId(r);
        String postId = answer.getAsJsonObject("Question").get("Id").getAsString();
        if (me == null || !postsById.containsKey(postId)) {
            return me == null ? StubBackend.error(401, "Not signed in") : StubBackend.error(404, "No such post");
        }
        addComment(postId, me, answer.get("Content").getAsString());
        return Accounts.ok();
    }

    /** Stores a user's comment on a post and sends it live as "new-comment" on the post's channel. */
    public JsonObject addComment(String postId, String userId, String content) {
        JsonObject comment;
        JsonObject view;
        String channel;
        synchronized (this) {
            comment = newItem("c", userId, content);
            comment.addProperty("QuestionId", postId);
            commentsByPost.get(postId).add(comment);
            repliesByComment.put(comment.get("Id").getAsString(), new ArrayList<>());
            view = viewItem(comment, null);
            channel = postsById.get(postId).get("ChannelName").getAsString();
        }
        pusher.trigger(channel, "new-comment", view.toString());
        return comment;
    }

    private synchronized Object postReply(StubBackend.Request r) {
        String me = userId(r);
        JsonObject model = model(r);
        JsonObject comment = itemsById.get(model.get("AnswerId").getAsString());
        if (me == null || comment == null) {
            return me == null ? StubBackend.error(401, "Not signed in") : StubBackend.error(404, "No such comment");
        }
        return result("Reply", viewItem(addReply(comment.get("Id").getAsString(), me, model.get("Content").getAsString()), me));
    }

    /** Stores a user's reply to a comment, at the top of its replies. */
    public synchronized JsonObject addReply(String commentId, String userId, String content) {
        JsonObject reply = newItem("r", userId, content);
        reply.addProperty("AnswerId", commentId);
        repliesByComment.get(commentId).add(0, reply);
        return reply;
    }

    private synchronized Object edit(StubBackend.Request r, String id, String content) {
        JsonObject item = itemsById.get(id);
        String me = userId(r);
        if (item == null || me == null || !me.equals(item.get("_by").getAsString())) {
            return StubBackend.error(item == null ? 404 : 403, "Not allowed");
        }
        item.addProperty("Content", content);
        item.addProperty("IsEdited", true);
        return Accounts.ok();
    }

    private synchronized Object delete(StubBackend.Request r, String id) {
        JsonObject item = itemsById.get(id);
        String me = userId(r);
        if (item == null || me == null || !(isStaff(me) || me.equals(item.get("_by").getAsString()))) {
            return StubBackend.error(item == null ? 404 : 403, "Not allowed");
        }
        itemsById.remove(id);
        if (item.has("AnswerId")) {
            repliesByComment.get(item.get("AnswerId").getAsString()).remove(item);
        } else {
            commentsByPost.get(item.get("QuestionId").getAsString()).remove(item);
        }
        return Accounts.ok();
    }

    private synchronized Object like(StubBackend.Request r, String id) {
        String me = userId(r);
        JsonObject item = itemsById.get(id);
        if (me == null || item == null) {
            return me == null ? StubBackend.error(401, "Not signed in") : StubBackend.error(404, "No such comment");
        }
        Set<String> users = likes.computeIfAbsent(id, k -> new HashSet<>());
        if (!users.remove(me)) {
            users.add(me);
        }
        JsonObject result = result("IsLike", users.contains(me));
        result.addProperty("LikeCount", users.size());
        return result;
    }

    private synchronized Object flag(StubBackend.Request r, List<String> into) {
        String me = userId(r);
        String id = r.string("AnswerId") != null ? r.string("AnswerId") : r.string("ReplyId");
        if (me == null || !itemsById.containsKey(id)) {
            return StubBackend.error(me == null ? 401 : 404, "Not allowed");
        }
        into.add(me + " " + id);
        return Accounts.ok();
    }

    private synchronized Object notHelpful(StubBackend.Request r) {
        String me = userId(r);
        String id = r.string("AnswerId") != null ? r.string("AnswerId") : r.string("ReplyId");
        if (me == null || !itemsById.containsKey(id)) {
            return StubBackend.error(me == null ? 401 : 404, "Not allowed");
        }
        notHelpful.computeIfAbsent(id, k -> new HashSet<>()).add(me);
        return Accounts.ok();
    }

    /** Admins and moderators other than junior ones (UserRole 1) may pin. */
    private synchronized Object pin(StubBackend.Request r) {
        String me = userId(r);
        JsonObject item = itemsById.get(r.string("AnswerId"));
        JsonObject user = me == null ? null : backend.accounts.usersById.get(me);
        boolean allowed = user != null && (flag(user, "IsAdmin") || flag(user, "IsABC") && !(user.has("UserRole") && user.get("UserRole").getAsInt() == 1));
        if (item == null || !allowed) {
            return StubBackend.error(item == null ? 404 : 403, "Not allowed");
        }
        item.addProperty("IsPinned", r.body.get("IsPinned").getAsBoolean());
        return Accounts.ok();
    }

    private synchronized Object clearUserName(StubBackend.Request r) {
        String me = userId(r);
        JsonObject user = backend.accounts.usersById.get(str(r.string("UserId")));
        if (me == null || !flag(backend.accounts.usersById.get(me), "IsAdmin") || user == null) {
            return StubBackend.error(403, "Not allowed");
        }
        user.addProperty("DisplayName", "User " + user.get("Id").getAsString());
        return Accounts.ok();
    }

    private synchronized Object mentions(StubBackend.Request r) {
        String me = userId(r);
        String keyword = str(r.string("Keyword")).toLowerCase(Locale.US);
        JsonArray users = new JsonArray();
        for (JsonObject user : backend.accounts.usersById.values()) {
            String name = user.has("DisplayName") ? user.get("DisplayName").getAsString() : "";
            if (!user.get("Id").getAsString().equals(me) && name.toLowerCase(Locale.US).startsWith(keyword) && users.size() < 10) {
                users.add(author(user.get("Id").getAsString()));
            }
        }
        return result("Users", users);
    }

    private JsonObject newItem(String prefix, String userId, String content) {
        JsonObject item = new JsonObject();
        item.addProperty("Id", prefix + (++nextId));
        item.addProperty("Content", content);
        item.addProperty("_by", userId);
        item.addProperty("_t", System.currentTimeMillis());
        itemsById.put(item.get("Id").getAsString(), item);
        return item;
    }

    // A post as the viewer sees it: counts, the viewer's own reactions, and whether its author blocked the viewer.
    private JsonObject viewPost(JsonObject post, String me) {
        JsonObject view = strip(post);
        String id = post.get("Id").getAsString();
        String author = post.getAsJsonObject("CreatedBy").get("Id").getAsString();
        view.add("CreatedBy", author(author));
        view.addProperty("TimePost", age(post.get("_t").getAsLong()));
        view.addProperty("TotalHeart", hearts.getOrDefault(id, new HashSet<>()).size());
        view.addProperty("IsHeart", hearts.getOrDefault(id, new HashSet<>()).contains(me));
        view.addProperty("IsStar", stars.getOrDefault(id, new HashSet<>()).contains(me));
        view.addProperty("AnswerCount", commentsByPost.get(id).size());
        view.addProperty("IsBlockedByOwner", backend.settings.blockedUsers.getOrDefault(author, new ArrayList<>()).contains(me));
        view.addProperty("IsHidden", isHidden(me, id));
        backend.gifts.decorate(view);
        return view;
    }

    // A comment or reply as the viewer sees it.
    private JsonObject viewItem(JsonObject item, String me) {
        JsonObject view = strip(item);
        String id = item.get("Id").getAsString();
        view.add("CreatedBy", author(item.get("_by").getAsString()));
        view.addProperty("CreatedOn", iso(item.get("_t").getAsLong()));
        view.addProperty("TimePost", age(item.get("_t").getAsLong()));
        view.addProperty("LikeCount", count(likes, item));
        view.addProperty("IsLike", likes.getOrDefault(id, new HashSet<>()).contains(me));
        List<JsonObject> replies = repliesByComment.get(id);
        if (!item.has("AnswerId") && replies != null) {
            view.addProperty("ReplyCount", replies.size());
            if (!replies.isEmpty()) {
                view.addProperty("LatestRepliedAt", age(replies.get(0).get("_t").getAsLong()));
            }
        }
        return view;
    }

    private JsonObject author(String userId) {
        JsonObject user = backend.accounts.usersById.get(userId);
        JsonObject author = new JsonObject();
        author.addProperty("Id", userId);
        for (String key : new String[]{"DisplayName", "AvatarPath", "UserType", "IsAdmin", "IsABC", "IsBuddy"}) {
            if (user != null && user.has(key)) {
                author.add(key, user.get(key));
            }
        }
        return author;
    }

    // Hidden from the viewer: comments of users the viewer blocked or muted.
    private boolean visible(JsonObject item, String me) {
        String by = item.get("_by").getAsString();
        return me == null || !(backend.settings.blockedUsers.getOrDefault(me, new ArrayList<>()).contains(by) || muted.getOrDefault(me, new HashSet<>()).contains(by));
    }

    private int relevance(JsonObject comment) {
        List<JsonObject> replies = repliesByComment.get(comment.get("Id").getAsString());
        return count(likes, comment) + (replies == null ? 0 : replies.size()) - count(notHelpful, comment);
    }

    private boolean isStaff(String userId) {
        JsonObject user = backend.accounts.usersById.get(userId);
        return flag(user, "IsAdmin") || flag(user, "IsABC");
    }

    private String userId(StubBackend.Request r) {
        JsonObject user = backend.accounts.user(r);
        return user == null ? null : user.get("Id").getAsString();
    }

    private String name(String userId) {
        JsonObject user = backend.accounts.usersById.get(userId);
        return user != null && user.has("DisplayName") ? user.get("DisplayName").getAsString() : userId;
    }

    private static int count(Map<String, Set<String>> votes, JsonObject item) {
        return votes.getOrDefault(item.get("Id").getAsString(), new HashSet<>()).size();
    }

    private static boolean flag(JsonObject json, String key) {
        return json != null && json.has(key) && json.get(key).getAsBoolean();
    }

    private static JsonObject strip(JsonObject item) {
        JsonObject view = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : item.entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                view.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        return view;
    }

    private static JsonObject model(StubBackend.Request r) {
        return r.body.getAsJsonObject("ReplyModel");
    }

    private static JsonObject result(String key, Object value) {
        JsonObject result = Accounts.ok();
        if (value instanceof Boolean) {
            result.addProperty(key, (Boolean) value);
        } else {
            result.add(key, (JsonElement) value);
        }
        return result;
    }

    private static String query(StubBackend.Request r, String key) {
        if (r.query != null) {
            for (String pair : r.query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(key)) {
                    return java.net.URLDecoder.decode(pair.substring(eq + 1), java.nio.charset.StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String iso(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /** An age as the app shows it: "12 sec", "3 min", "5 hr", "2 day". */
    static String age(long time) {
        long seconds = Math.max(0, (System.currentTimeMillis() - time) / 1000);
        return seconds < 60 ? seconds + " sec" : seconds < 3600 ? seconds / 60 + " min"
                : seconds < 86400 ? seconds / 3600 + " hr" : seconds / 86400 + " day";
    }
}
