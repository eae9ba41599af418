/*
 * Feed shares Writing's post list. For each post it asks backend.posts for a counted copy and
 * whether the user has hidden it, filters the posts by FeedType, and slices a page as PageIndex
 * times PageSize. GET /api/sync calls the chat sync route with the same request to get the count
 * of unread conversations. Notification lists are made per user on first use. Listing returns
 * copies newest first and then marks the stored notifications read. The version check compares
 * dot-separated numeric parts, padding the shorter version with zeros.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the backend's main-feed services: the posts (newest first, a page at a time, by
 * feed), the users' notifications, the badge counts (new messages as Chat counts them), the config
 * and version check, push tokens and the session check. Other routes store posts and notifications
 * through addPost and addNotification; Writing's posts are this same list, and the post screen's
 * postsById holds the same objects.
 */
public class Feed {

    /** The feeds, as the app's FeedFragment.Type ordinals name them. */
    public static final int MOST_RECENT = 0, POPULAR = 1, NO_REPLIES = 2, NEED_HELP = 3, RANDOM = 4;

    /** The posts, newest first: the one store that Writing's list is, shared. */
    public final List<JsonObject> posts;
    public final Map<String, List<JsonObject>> notifications = new ConcurrentHashMap<>();
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    /** The settings the version check sends, as {"Id", "Value"} objects. */
    public final JsonArray configs = new JsonArray();
    public JsonObject promotion;
    public String latestVersion = "5.7.73.9";
    private final StubBackend backend;

    Feed(StubBackend backend) {
        this.backend = backend;
        this.posts = backend.writing.posts;
        backend.routes.put("POST /api/config/app", request -> backend.config());
        backend.routes.put("POST /api/session/check", request ->
                backend.accounts.user(request) != null ? Accounts.ok() : StubBackend.error(401, "Session expired"));
        backend.routes.put("POST /api/users/login-info", request -> signedIn(request, user -> {
            JsonObject answer = Accounts.ok();
            answer.add("User", user);
            return answer;
        }));
        backend.routes.put("POST /api/push/token", request -> signedIn(request, user -> {
            pushTokens.put(id(user), request.string("Token"));
            return Accounts.ok();
        }));
        backend.routes.put("POST /api/app/version", request -> signedIn(request, user -> versionCheck(user, request)));
        backend.routes.put("GET /api/sync", request -> signedIn(request, user -> {
            int unread = 0;
            for (JsonObject n : notificationsOf(id(user))) {
                unread += flag(n, "IsRead") ? 0 : 1;
            }
            JsonObject answer = Accounts.ok();
            answer.addProperty("UnreadNotificationCount", unread);
            // New messages: the user's conversations with unread messages, as the chat's own sync counts them.
            JsonObject chat = (JsonObject) backend.routes.get("POST /api/chat/sync").handle(request);
            answer.addProperty("NewMessageCount", chat.get("Unread").getAsInt());
            return answer;
        }));
        // Listing the notifications marks them read; the answer still shows which were unread.
        backend.routes.put("POST /api/notifications/list", request -> signedIn(request, user -> {
            JsonArray list = new JsonArray();
            List<JsonObject> stored = notificationsOf(id(user));
            synchronized (stored) {
                for (int i = stored.size() - 1; i >= 0; i--) {
                    list.add(stored.get(i).deepCopy());
                    stored.get(i).addProperty("IsRead", true);
                }
            }
            JsonObject answer = Accounts.ok();
            answer.add("Notifications", list);
            return answer;
        }));
        backend.routes.put("POST /api/posts/gift-card", request -> {
            JsonObject post = post(request.string("QuestionId"));
            if (post == null) {
                return StubBackend.error(404, "No such post");
            }
            JsonObject user = backend.accounts.user(request);
            if (user != null && post.has("Receiver") && id(user).equals(id(post.getAsJsonObject("Receiver")))) {
                post.addProperty("IsCardViewed", true);
            }
            return post;
        });
        backend.routes.put("POST /api/posts/feed", this::feed);
    }

    /**
     * Stores a post; it gets an id, creation time and the flags the other routes read when it has
     * none. The post screen (Posts) gets it too. Returns the stored post.
     */
    public JsonObject addPost(JsonObject post) {
        synchronized (posts) {
            if (!post.has("Id") || post.get("Id").getAsString().isEmpty() || "0".equals(post.get("Id").getAsString())) {
                post.addProperty("Id", backend.writing.newPostId());
            }
            if (!post.has("CreatedOn")) {
                post.addProperty("CreatedOn", now());
            }
            if (!post.has("CreatedOn2")) {
                post.addProperty("CreatedOn2", post.get("CreatedOn").getAsString());
            }
            for (String flag : new String[]{"IsPrivate", "IsAnonymous", "IsShared"}) {
                if (!post.has(flag)) {
                    post.addProperty(flag, false);
                }
            }
            posts.add(0, post);
        }
        backend.posts.addPost(post);
        return post;
    }

    /** The stored post with this id, or null. */
    public JsonObject post(String id) {
        synchronized (posts) {
            for (JsonObject post : posts) {
                if (post.get("Id").getAsString().equals(id)) {
                    return post;
                }
            }
        }
        return null;
    }

    /** Gives a user an unread notification, about a post when questionId is not null. */
    public JsonObject addNotification(String userId, String message, String questionId) {
        JsonObject notification = new JsonObject();
        List<JsonObject> list = notificationsOf(userId);
        synchronized (list) {
            notification.addProperty("Id", userId + "-n" + (list.size() + 1));
            notification.addProperty("Message", message);
            notification.addProperty("QuestionId", questionId);
            notification.addProperty("CreatedOn", now());
            notification.addProperty("IsRead", false);
            list.add(notification);
        }
        return notification;
    }

    private Object feed(StubBackend.Request request) {
        int type = request.body.has("FeedType") ? request.body.get("FeedType").getAsInt() : MOST_RECENT;
        int pageIndex = request.body.has("PageIndex") ? request.body.get("PageIndex").getAsInt() : 0;
        int pageSize = request.body.has("PageSize") ? request.body.get("PageSize").getAsInt() : 20;
        JsonObject user = backend.accounts.user(request);
        List<JsonObject> matching = new ArrayList<>();
        synchronized (posts) {
            for (JsonObject stored : posts) {
                JsonObject post = backend.posts.counted(stored);
                boolean random = flag(post, "IsTalkLifeRandom") || number(post, "FeedTypeId") != 0;
                boolean shown = type == RANDOM ? random
                        : type == POPULAR ? true
                        : type == NEED_HELP ? post.has("FlairType") && number(post, "FlairType") == 0
                        : type == NO_REPLIES ? !random && number(post, "AnswerCount") == 0
                        : !random;
                if (shown && !flag(post, "IsPrivate") && !flag(post, "IsDeleted") && !(user != null && backend.posts.isHidden(id(user), id(post)))) {
                    matching.add(post);
                }
            }
        }
        if (type == POPULAR) {
            // Most comments and hearts first; the sort keeps newest first among equals.
            matching.sort((a, b) -> Integer.compare(number(b, "AnswerCount") + number(b, "TotalHeart"),
                    number(a, "AnswerCount") + number(a, "TotalHeart")));
        }
        JsonArray page = new JsonArray();
        for (int i = pageIndex * pageSize; i < Math.min(matching.size(), (pageIndex + 1) * pageSize); i++) {
            page.add(matching.get(i));
        }
        JsonObject answer = Accounts.ok();
        answer.add("Questions", page);
        return answer;
    }

    private JsonObject versionCheck(JsonObject user, StubBackend.Request request) {
        JsonArray questions = new JsonArray();
        synchronized (posts) {
            for (JsonObject post : posts) {
                if (post.has("Receiver") && id(user).equals(id(post.getAsJsonObject("Receiver"))) && !flag(post, "IsCardViewed")) {
                    questions.add(post);
                }
            }
        }
        JsonObject answer = Accounts.ok();
        answer.addProperty("NewVersionAvailable", compareVersions(latestVersion, request.string("AppVersion")) > 0);
        answer.add("Configs", configs);
        answer.add("Promotion", promotion);
        answer.add("Questions", questions);
        answer.addProperty("ShowCrisisSupportOnce", flag(user, "ShowCrisisSupportOnce"));
        return answer;
    }

    private interface UserRoute {
        Object handle(JsonObject user);
    }

    private Object signedIn(StubBackend.Request request, UserRoute route) {
        JsonObject user = backend.accounts.user(request);
        return user == null ? StubBackend.error(401, "Not signed in") : route.handle(user);
    }

    private List<JsonObject> notificationsOf(String userId) {
        return notifications.computeIfAbsent(userId, id -> new ArrayList<>());
    }

    private static String id(JsonObject object) {
        return object.get("Id").getAsString();
    }

    private static boolean flag(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && !value.isJsonNull() && Boolean.parseBoolean(value.getAsString());
    }

    private static int number(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
