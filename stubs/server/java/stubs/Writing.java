package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Stands in for the backend's writing side: post categories, new posts (multipart, with their
 * image) and edits, the private diary and its sharing, a user's previous posts, keyword search with
 * each user's keyword history, and the profiles a user viewed.
 */
public class Writing {

    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    /** CreatedOn2, which paging compares as text: fixed width. */
    private static final DateTimeFormatter MILLIS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** Posts, newest first. */
    public final List<JsonObject> posts = new ArrayList<>();
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    public final List<JsonObject> categories = new ArrayList<>();
    public final List<String> triggerWords = new ArrayList<>(Arrays.asList("suicide", "kill myself", "self harm"));
    public final Map<String, LinkedList<String>> keywordsByUser = new ConcurrentHashMap<>();
    public final Map<String, LinkedList<String>> viewedByUser = new ConcurrentHashMap<>();
    /** What the server asks after a new post: crisis support, and the self-harm survey of this provider
     * (else the legacy survey, while the user has it unanswered). */
    public boolean goToCrisis;
    public boolean selfHarmSurvey;
    public String surveyProvider = "MIT";
    private final StubBackend backend;
    private long lastMillis;
    private int lastPostId;

    Writing(StubBackend backend) {
        this.backend = backend;
        String[] names = {"General", "Relationships", "School", "Family", "Health", "LGBTQ+"};
        for (int i = 0; i < names.length; i++) {
            JsonObject category = new JsonObject();
            category.addProperty("Id", String.valueOf(i + 1));
            category.addProperty("Name", names[i]);
            categories.add(category);
        }
        backend.routes.put("POST /api/categories", request -> wrap("Categories", categories));
        backend.routes.put("POST /api/config", request -> {
            JsonObject config = backend.config();
            config.add("TriggerWords", backend.gson.toJsonTree(triggerWords));
            return config;
        });
        backend.routes.put("POST /api/posts/create", this::create);
        backend.routes.put("POST /api/posts/edit", this::edit);
        backend.routes.put("GET /api/posts/user", this::userPosts);
        backend.routes.put("POST /api/diary/list", request -> signedIn(request, me -> {
            Predicate<JsonObject> mine = p -> isMine(p, me) && p.get("IsPrivate").getAsBoolean();
            return wrap("Questions", page(mine, request.string("StartDate"), num(request.string("PageIndex")), num(request.string("PageSize"))));
        }));
        backend.routes.put("POST /api/diary/share", request -> signedIn(request, me -> {
            JsonObject post = post(request.string("Id"));
            if (post == null || !isMine(post, me)) {
                return StubBackend.error(404, "No such entry");
            }
            post.addProperty("IsShared", Boolean.parseBoolean(request.string("IsShared")));
            return Accounts.ok();
        }));
        backend.routes.put("POST /api/search", request -> signedIn(request, me -> search(request, me, false)));
        backend.routes.put("POST /api/search/diary", request -> signedIn(request, me -> search(request, me, true)));
        backend.routes.put("POST /api/search/keywords/save", request -> signedIn(request, me -> {
            LinkedList<String> history = keywordsByUser.computeIfAbsent(me, k -> new LinkedList<>());
            String keyword = request.string("Keyword");
            synchronized (history) {
                history.remove(keyword);
                history.addFirst(keyword);
            }
            return Accounts.ok();
        }));
        backend.routes.put("POST /api/search/keywords", request -> signedIn(request, me ->
                wrap("Keywords", keywordsByUser.getOrDefault(me, new LinkedList<>()))));
        backend.routes.put("POST /api/search/keywords/delete", request -> signedIn(request, me -> {
            keywordsByUser.remove(me);
            return Accounts.ok();
        }));
        backend.routes.put("POST /api/profiles/viewed", request -> signedIn(request, me -> {
            List<String> viewed = new ArrayList<>(viewedByUser.getOrDefault(me, new LinkedList<>()));
            int size = num(request.string("PageSize"));
            JsonArray profiles = new JsonArray();
            for (int i = num(request.string("PageIndex")) * size; i < viewed.size() && profiles.size() < size; i++) {
                JsonObject user = backend.accounts.usersById.get(viewed.get(i));
                JsonObject profile = new JsonObject();
                profile.addProperty("UserId", viewed.get(i));
                profile.add("DisplayName", user == null ? null : user.get("DisplayName"));
                profile.addProperty("IsShadowBanning", user != null && user.has("IsShadowBanning") && user.get("IsShadowBanning").getAsBoolean());
                profiles.add(profile);
            }
            JsonObject reply = new JsonObject();
            reply.add("ViewerProfiles", profiles);
            return reply;
        }));
    }

    /** The post with this id, or null. */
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

    /** A new post's id: a number, as the app reads post ids. */
    public synchronized String newPostId() {
        return String.valueOf(++lastPostId);
    }

    /** Deletes all posts of this user, from this list and from the post screen's store. */
    public void deleteAll(String userId) {
        synchronized (posts) {
            posts.removeIf(p -> isMine(p, userId));
        }
        synchronized (backend.posts) {
            backend.posts.postsById.values().removeIf(p -> isMine(p, userId));
        }
    }

    /** Notes that a user opened a profile, which then leads that user's viewed profiles. */
    public void viewProfile(String viewerId, String profileId) {
        LinkedList<String> viewed = viewedByUser.computeIfAbsent(viewerId, k -> new LinkedList<>());
        synchronized (viewed) {
            viewed.remove(profileId);
            viewed.addFirst(profileId);
        }
    }

    private Object create(StubBackend.Request request) {
        JsonObject user = backend.accounts.user(request);
        if (user == null) {
            return StubBackend.error(401, "Not signed in");
        }
        Map<String, byte[]> parts = multipart(request.raw);
        JsonObject sent = JsonParser.parseString(new String(parts.get("talkliferequest"), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("Question");
        long millis;
        synchronized (this) {
            millis = lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
        }
        JsonObject post = store(user, sent, millis, parts.get("file"));
        JsonObject reply = new JsonObject();
        reply.add("Question", post);
        reply.addProperty("GoToCrisis", goToCrisis);
        reply.addProperty("HasSelfHarmSurvey", selfHarmSurvey);
        reply.addProperty("SurveyProvider", surveyProvider);
        reply.add("PriSurvey", backend.surveys.legacySurvey(user.get("Id").getAsString()));
        return reply;
    }

    /** Stores a post of this user made at this time, as a new post sent with this text is stored. */
    public JsonObject addPost(JsonObject user, String content, boolean isPrivate, long millis) {
        JsonObject sent = JsonParser.parseString("{\"Category\":{\"Id\":\"1\"}}").getAsJsonObject();
        sent.addProperty("Content", content);
        sent.addProperty("IsPrivate", "" + isPrivate);
        return store(user, sent, millis, null);
    }

    /** Makes a post of what was sent (and its image, shown as a data URL) and keeps it in date order. */
    private JsonObject store(JsonObject user, JsonObject sent, long millis, byte[] image) {
        JsonObject post = new JsonObject();
        String id = newPostId();
        post.addProperty("Id", id);
        post.addProperty("Content", text(sent, "Content"));
        String categoryId = sent.getAsJsonObject("Category").get("Id").getAsString();
        for (JsonObject category : categories) {
            if (category.get("Id").getAsString().equals(categoryId)) {
                post.add("Category", category.deepCopy());
            }
        }
        JsonObject author = new JsonObject();
        author.add("Id", user.get("Id"));
        author.add("DisplayName", user.get("DisplayName"));
        post.add("CreatedBy", author);
        String created = MILLIS.format(Instant.ofEpochMilli(millis));
        post.addProperty("CreatedOn", DAY_TIME.format(Instant.ofEpochMilli(millis)));
        post.addProperty("CreatedOn2", created);
        for (String flag : new String[]{"IsAnonymous", "IsTriggerType", "IsNoneStatus", "IsPrivate", "IsTalkLifeRandom"}) {
            post.addProperty(flag, Boolean.parseBoolean(text(sent, flag)));
        }
        for (String field : new String[]{"NewMood", "PostedUrl", "DisplayedUrl", "HighlightUrl"}) {
            post.addProperty(field, text(sent, field));
        }
        post.addProperty("FeedTypeId", num(text(sent, "FeedTypeId")));
        post.addProperty("CrowdControlMode", num(text(sent, "CrowdControlMode")));
        post.addProperty("IsShared", false);
        if (image != null) {
            images.put(id, image);
            post.addProperty("PhotoFeedUrl", "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(image));
        }
        synchronized (posts) {
            int at = 0;
            while (at < posts.size() && posts.get(at).get("CreatedOn2").getAsString().compareTo(created) > 0) {
                at++;
            }
            posts.add(at, post);
        }
        backend.posts.addPost(post);
        return post;
    }

    private Object edit(StubBackend.Request request) {
        return signedIn(request, me -> {
            JsonObject post = post(param(request.query, "Id"));
            if (post == null || !isMine(post, me)) {
                return StubBackend.error(404, "No such post");
            }
            synchronized (backend.posts) {
                post.addProperty("Content", request.string("Content"));
                post.addProperty("IsEdited", true);
            }
            JsonObject reply = new JsonObject();
            reply.add("Question", post);
            return reply;
        });
    }

    private Object userPosts(StubBackend.Request request) {
        String q = request.query;
        String userId = param(q, "UserId");
        boolean withPrivate = !"false".equals(param(q, "IncludePrivate"));
        boolean withAnonymous = !"false".equals(param(q, "IncludeAnonymous"));
        Predicate<JsonObject> shown = p -> isMine(p, userId) && (withPrivate || !p.get("IsPrivate").getAsBoolean())
                && (withAnonymous || !p.get("IsAnonymous").getAsBoolean());
        return wrap("Questions", page(shown, param(q, "StartDate"), num(param(q, "PageIndex")), num(param(q, "PageSize"))));
    }

    /** Posts that pass and are not deleted, newest first: those older than startDate when given, else page pageIndex. */
    private List<JsonObject> page(Predicate<JsonObject> filter, String startDate, int pageIndex, int pageSize) {
        List<JsonObject> page = new ArrayList<>();
        boolean byDate = startDate != null && !startDate.isEmpty();
        int skip = byDate ? 0 : pageIndex * pageSize;
        synchronized (posts) {
            for (JsonObject post : posts) {
                if (!filter.test(post) || post.has("IsDeleted") || byDate && post.get("CreatedOn2").getAsString().compareTo(startDate) >= 0) {
                    continue;
                }
                if (skip-- > 0) {
                    continue;
                }
                if (page.size() == pageSize) {
                    break;
                }
                page.add(backend.posts.counted(post));
            }
        }
        return page;
    }

    /** Users, posts (neither deleted nor hidden by the user), then comments whose text holds the search string, after those already sent (the counts). */
    private Object search(StubBackend.Request request, String me, boolean diary) {
        boolean hashTag = request.body.has("isHashTag") && request.body.get("isHashTag").getAsBoolean();
        String needle = ((hashTag ? "#" : "") + request.string("SearchString")).toLowerCase();
        int size = num(request.string("PageSize"));
        int usersSent = num(request.string("UsersCount"));
        int questionsSent = num(request.string("QuestionsCount"));
        JsonArray users = new JsonArray();
        if (!diary && !hashTag) {
            int skip = usersSent;
            for (JsonObject user : new TreeMap<>(backend.accounts.usersById).values()) {
                String name = text(user, "DisplayName");
                if (name != null && name.toLowerCase().contains(needle) && skip-- <= 0 && users.size() < size) {
                    JsonObject found = new JsonObject();
                    for (String key : new String[]{"Id", "DisplayName", "AvatarPath", "IsShadowBanning"}) {
                        if (user.has(key)) found.add(key, user.get(key));
                    }
                    users.add(found);
                }
            }
        }
        Predicate<JsonObject> listed = p -> !p.has("IsDeleted") && !backend.posts.isHidden(me, p.get("Id").getAsString());
        Predicate<JsonObject> shown = listed.and(diary ? p -> isMine(p, me) && p.get("IsPrivate").getAsBoolean()
                : p -> !p.get("IsPrivate").getAsBoolean() || p.get("IsShared").getAsBoolean());
        JsonArray questions = new JsonArray();
        JsonArray answers = new JsonArray();
        int skip = questionsSent;
        int answersSkip = num(request.string("AnswersCount"));
        synchronized (posts) {
            for (JsonObject post : posts) {
                String content = text(post, "Content");
                if (shown.test(post) && content != null && content.toLowerCase().contains(needle)
                        && skip-- <= 0 && users.size() + questions.size() < size) {
                    questions.add(post);
                }
            }
            for (JsonObject post : posts) {
                if (diary || !shown.test(post)) {
                    continue;
                }
                for (JsonObject comment : backend.posts.find(post.get("Id").getAsString(), needle, me)) {
                    if (answersSkip-- <= 0 && users.size() + questions.size() + answers.size() < size) {
                        answers.add(comment);
                    }
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("UsersCount", usersSent + users.size());
        reply.addProperty("QuestionsCount", questionsSent + questions.size());
        reply.addProperty("AnswersCount", num(request.string("AnswersCount")) + answers.size());
        reply.add("Users", users);
        reply.add("Blogs", new JsonArray());
        reply.add("Questions", questions);
        reply.add("Answers", answers);
        return reply;
    }

    private Object signedIn(StubBackend.Request request, java.util.function.Function<String, Object> work) {
        JsonObject user = backend.accounts.user(request);
        return user == null ? StubBackend.error(401, "Not signed in") : work.apply(user.get("Id").getAsString());
    }

    private static boolean isMine(JsonObject post, String userId) {
        return post.getAsJsonObject("CreatedBy").get("Id").getAsString().equals(userId);
    }

    private JsonObject wrap(String key, Object value) {
        JsonObject reply = new JsonObject();
        reply.add(key, backend.gson.toJsonTree(value));
        return reply;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int num(String text) {
        return text == null || text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    /** The parts of a multipart/form-data body by name; the boundary is the body's first line. */
    private static Map<String, byte[]> multipart(byte[] raw) {
        Map<String, byte[]> parts = new ConcurrentHashMap<>();
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        String boundary = body.substring(0, body.indexOf("\r\n"));
        int at = boundary.length() + 2;
        while (at < body.length()) {
            int headersEnd = body.indexOf("\r\n\r\n", at);
            int next = body.indexOf("\r\n" + boundary, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = body.substring(at, headersEnd);
            int name = headers.indexOf("name=\"") + 6;
            parts.put(headers.substring(name, headers.indexOf('"', name)),
                    body.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            at = next + boundary.length() + 4;
        }
        return parts;
    }
}
