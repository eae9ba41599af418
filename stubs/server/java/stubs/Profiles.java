package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the backend's profile services: profiles of the accounts' users, follows and
 * their paged lists, achievements, gallery photos (multipart uploads kept in memory and served),
 * story items, covers (each with a picture), highlights, and purchases, which are never paid here
 * (no store can verify a receipt).
 */
public class Profiles {

    private static final String[][] STORY_PROMPTS = {{"1", "About me"}, {"2", "My favourite movie"},
            {"3", "My favourite band"}, {"4", "My hero"}, {"5", "Things I like"}, {"6", "What makes me happy"}};

    /** Follows in the order made: {follower id, followed id}. */
    public final List<String[]> follows = new ArrayList<>();
    public final List<JsonObject> pictures = new ArrayList<>();
    public final Map<String, byte[]> pictureData = new HashMap<>();
    public final Map<String, Map<String, JsonObject>> stories = new HashMap<>();
    public final Map<String, String> coverUrls = new HashMap<>();
    public final Map<String, String> highlightIds = new HashMap<>();
    public final Map<String, Map<String, String>> completedAt = new HashMap<>();
    public final List<JsonObject> covers = new ArrayList<>();
    /** The highlight catalogue; a paid one has a ProductIdAndroid. */
    public final List<JsonObject> highlights = new ArrayList<>();
    /** Products each user owns; only a test's own call adds to it. */
    public final Map<String, Set<String>> owned = new HashMap<>();
    private final StubBackend backend;
    private int nextId = 1;

    Profiles(StubBackend backend) {
        this.backend = backend;
        covers.add(cover("Ocean", true));
        covers.add(cover("Forest", true));
        covers.add(cover("Winter 2019", false));
        highlights.add(highlight("Sunshine", "#FFF2A93B", null, false));
        highlights.add(highlight("Ocean", "#FF2E7D9A", "tl_ocean_highlight", false));
        highlights.add(highlight("Hero pin", "#FFC0392B", null, true));

        route("POST /api/profiles/get", (me, r) -> profile(me, r.string("Id")));
        route("POST /api/profiles/follow", (me, r) -> {
            if (!isFollowing(me, r.string("UserId"))) {
                follows.add(new String[]{me, r.string("UserId")});
            }
            return Accounts.ok();
        });
        route("POST /api/profiles/unfollow", (me, r) -> {
            follows.removeIf(f -> f[0].equals(me) && f[1].equals(r.string("UserId")));
            return Accounts.ok();
        });
        route("POST /api/profiles/followers", (me, r) -> followList(me, r, 1, 0));
        route("POST /api/profiles/following", (me, r) -> followList(me, r, 0, 1));
        route("GET /api/profiles/achievements", (me, r) -> achievements(me));
        route("POST /api/profiles/pictures", (me, r) -> {
            JsonArray list = new JsonArray();
            for (JsonObject picture : pictures) {
                if (picture.get("UserId").getAsString().equals(r.string("UserId"))) {
                    list.add(picture);
                }
            }
            JsonObject answer = Accounts.ok();
            answer.add("Pictures", list);
            return answer;
        });
        route("POST /api/profiles/pictures/upload", (me, r) -> {
            byte[] file = filePart(r.raw);
            if (file == null) {
                return StubBackend.error(400, "No file");
            }
            JsonObject picture = new JsonObject();
            String id = String.valueOf(nextId++);
            picture.addProperty("Id", id);
            picture.addProperty("UserId", me);
            String path = "api/profiles/pictures/" + id + ".jpg";
            picture.addProperty("ImageUrl", backend.url() + path);
            pictures.add(picture);
            pictureData.put(id, file);
            backend.routes.put("GET /" + path, request -> {
                synchronized (this) {
                    return pictureData.containsKey(id) ? pictureData.get(id) : StubBackend.error(404, "No such photo");
                }
            });
            return Accounts.ok();
        });
        route("POST /api/profiles/pictures/delete", (me, r) -> {
            boolean removed = pictures.removeIf(p -> p.get("Id").getAsString().equals(r.string("Id"))
                    && p.get("UserId").getAsString().equals(me));
            pictureData.remove(r.string("Id"));
            return removed ? Accounts.ok() : StubBackend.error(404, "No such photo");
        });
        route("POST /api/profiles/stories", (me, r) -> {
            JsonObject answer = Accounts.ok();
            JsonArray list = new JsonArray();
            storiesOf(r.string("Id")).values().forEach(list::add);
            answer.add("Stories", list);
            return answer;
        });
        route("POST /api/profiles/stories/update", (me, r) -> {
            JsonObject story = storiesOf(me).get(r.string("StoryId"));
            if (story == null) {
                return StubBackend.error(404, "No such story");
            }
            story.addProperty("StoryContent", r.string("Content"));
            return Accounts.ok();
        });
        route("POST /api/profiles/covers", (me, r) -> {
            JsonObject answer = Accounts.ok();
            JsonArray list = new JsonArray();
            for (JsonObject cover : covers) {
                JsonObject out = cover.deepCopy();
                out.addProperty("ImageUrl", backend.url() + cover.get("ImageUrl").getAsString());
                list.add(out);
            }
            answer.add("Covers", list);
            return answer;
        });
        route("POST /api/profiles/cover", (me, r) -> {
            coverUrls.put(me, r.string("ImageUrl"));
            return Accounts.ok();
        });
        route("POST /api/profiles/highlights", (me, r) -> {
            JsonObject answer = Accounts.ok();
            JsonArray list = new JsonArray();
            highlights.forEach(h -> list.add(highlightFor(me, h)));
            answer.add("Highlights", list);
            return answer;
        });
        route("POST /api/profiles/highlight", (me, r) -> {
            for (JsonObject h : highlights) {
                if (h.get("Id").getAsString().equals(r.string("HighlightId"))) {
                    if (highlightFor(me, h).get("Type").getAsInt() == 3) {
                        return StubBackend.error(402, "Not purchased");
                    }
                    highlightIds.put(me, r.string("HighlightId"));
                    return Accounts.ok();
                }
            }
            return StubBackend.error(404, "No such highlight");
        });
        route("POST /api/purchases/restore", (me, r) -> {
            JsonObject answer = Accounts.ok();
            answer.addProperty("Restored", owned.getOrDefault(me, new HashSet<>()).size());
            return answer;
        });
    }

    private interface UserRoute {
        Object handle(String me, StubBackend.Request request);
    }

    /** Routes of signed-in users: the session's user id comes first. */
    private void route(String key, UserRoute route) {
        backend.routes.put(key, request -> {
            JsonObject user = backend.accounts.user(request);
            if (user == null) {
                return StubBackend.error(401, "Not signed in");
            }
            synchronized (this) {
                return route.handle(user.get("Id").getAsString(), request);
            }
        });
    }

    /** Lets a user own a product, as a verified store purchase would. */
    public synchronized void grant(String userId, String productId) {
        owned.computeIfAbsent(userId, k -> new HashSet<>()).add(productId);
    }

    public synchronized boolean isFollowing(String follower, String followed) {
        for (String[] f : follows) {
            if (f[0].equals(follower) && f[1].equals(followed)) {
                return true;
            }
        }
        return false;
    }

    private int count(String userId, int side) {
        int n = 0;
        for (String[] f : follows) {
            n += f[side].equals(userId) ? 1 : 0;
        }
        return n;
    }

    private Object profile(String me, String id) {
        JsonObject user = backend.accounts.usersById.get(id);
        if (user == null) {
            return StubBackend.error(404, "No such user");
        }
        if (!me.equals(id)) {
            backend.writing.viewProfile(me, id);
        }
        JsonObject answer = Accounts.ok();
        answer.add("User", user);
        answer.addProperty("FollowerCount", count(id, 1));
        answer.addProperty("FollowingCount", count(id, 0));
        answer.addProperty("PhotoCount", pictures.stream().filter(p -> p.get("UserId").getAsString().equals(id)).count());
        answer.addProperty("IsFollowing", isFollowing(me, id));
        answer.addProperty("CoverUrl", coverUrls.get(id));
        answer.addProperty("About", storiesOf(id).get("1").get("StoryContent").getAsString());
        for (JsonObject h : highlights) {
            if (h.get("Id").getAsString().equals(highlightIds.get(id))) {
                answer.add("Highlight", highlightFor(id, h));
            }
        }
        return answer;
    }

    /** One page of the users on the other side of the user's follows, marked if the caller follows them. */
    private JsonObject followList(String me, StubBackend.Request r, int side, int other) {
        int size = r.body.get("PageSize").getAsInt();
        int from = r.body.get("PageIndex").getAsInt() * size;
        List<String> ids = new ArrayList<>();
        for (String[] f : follows) {
            if (f[side].equals(r.string("UserId"))) {
                ids.add(f[other]);
            }
        }
        JsonArray list = new JsonArray();
        for (String id : ids.subList(Math.min(from, ids.size()), Math.min(from + size, ids.size()))) {
            JsonObject user = backend.accounts.usersById.get(id).deepCopy();
            user.addProperty("IsFollowing", isFollowing(me, id));
            list.add(user);
        }
        JsonObject answer = Accounts.ok();
        answer.add("Users", list);
        return answer;
    }

    private JsonObject achievements(String me) {
        int stories = 0;
        for (JsonObject story : storiesOf(me).values()) {
            stories += story.get("StoryContent").getAsString().isEmpty() ? 0 : 1;
        }
        int photos = (int) pictures.stream().filter(p -> p.get("UserId").getAsString().equals(me)).count();
        Object[][] rules = {{"First follower", "Be followed by someone", count(me, 1), 1},
                {"Popular", "Have 10 followers", count(me, 1), 10},
                {"Friendly", "Follow 5 people", count(me, 0), 5},
                {"Photographer", "Add 3 photos to your gallery", photos, 3},
                {"Storyteller", "Tell 3 parts of your story", stories, 3}};
        Map<String, String> done = completedAt.computeIfAbsent(me, k -> new HashMap<>());
        JsonArray list = new JsonArray();
        for (Object[] rule : rules) {
            int progress = (Integer) rule[2];
            int goal = (Integer) rule[3];
            if (progress >= goal && !done.containsKey((String) rule[0])) {
                done.put((String) rule[0], new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
            }
            JsonObject achievement = new JsonObject();
            achievement.addProperty("Name", (String) rule[0]);
            achievement.addProperty("Description", (String) rule[1]);
            achievement.addProperty("Progress", Math.min(progress, goal));
            achievement.addProperty("Goal", goal);
            achievement.addProperty("CompletedAt", done.get((String) rule[0]));
            list.add(achievement);
        }
        JsonObject answer = Accounts.ok();
        answer.add("Achievements", list);
        return answer;
    }

    /** The user's story items, made with empty answers the first time they are asked for. */
    private Map<String, JsonObject> storiesOf(String userId) {
        return stories.computeIfAbsent(userId, k -> {
            Map<String, JsonObject> items = new LinkedHashMap<>();
            for (String[] prompt : STORY_PROMPTS) {
                JsonObject story = new JsonObject();
                story.addProperty("Id", prompt[0]);
                story.addProperty("StoryName", prompt[1]);
                story.addProperty("StoryContent", "");
                items.put(prompt[0], story);
            }
            return items;
        });
    }

    private JsonObject cover(String name, boolean valid) {
        JsonObject cover = new JsonObject();
        cover.addProperty("Id", String.valueOf(covers.size() + 1));
        cover.addProperty("Name", name);
        String path = "covers/" + name.toLowerCase(Locale.US).replace(' ', '_') + ".jpg";
        cover.addProperty("ImageUrl", path);
        backend.routes.put("GET /" + path, request -> Gifts.picture(path));
        cover.addProperty("IsValid", valid);
        return cover;
    }

    private JsonObject highlight(String name, String color, String productId, boolean heroPin) {
        JsonObject h = new JsonObject();
        h.addProperty("Id", String.valueOf(highlights.size() + 1));
        h.addProperty("Name", name);
        h.addProperty("Color", color);
        h.addProperty("ProductIdAndroid", productId);
        h.addProperty("HeroPin", heroPin);
        return h;
    }

    /** The highlight as the user sees it: type 4 hero pin, 2 free, 1 paid and owned, 3 paid and not owned. */
    private JsonObject highlightFor(String userId, JsonObject h) {
        JsonObject out = h.deepCopy();
        String product = h.get("ProductIdAndroid").isJsonNull() ? null : h.get("ProductIdAndroid").getAsString();
        int type = h.get("HeroPin").getAsBoolean() ? 4 : product == null ? 2
                : owned.getOrDefault(userId, new HashSet<>()).contains(product) ? 1 : 3;
        out.addProperty("Type", type);
        return out;
    }

    /** The bytes of the multipart body's part named "file", or null. */
    static byte[] filePart(byte[] raw) {
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        int lineEnd = body.indexOf("\r\n");
        if (!body.startsWith("--") || lineEnd < 0) {
            return null;
        }
        String boundary = "\r\n" + body.substring(0, lineEnd);
        for (int start = lineEnd + 2, end; (end = body.indexOf(boundary, start)) >= 0; start = end + boundary.length() + 2) {
            int headersEnd = body.indexOf("\r\n\r\n", start);
            if (headersEnd >= 0 && headersEnd < end && body.substring(start, headersEnd).contains("name=\"file\"")) {
                return body.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }
}
