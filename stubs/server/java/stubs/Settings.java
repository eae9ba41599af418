package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

/**
 * Stands in for the backend's settings and account paths: profile and preference updates on the
 * users of Accounts, password change, take a break, sign-out, account and post deletion, hidden and
 * blocked users, muted keywords, notification settings and pause, feedback, and purchases. No store
 * can confirm a receipt here, so purchases stay unpaid unless a test puts a receipt in paidReceipts.
 */
public class Settings {

    private static final List<String> EXTENSION_KEYS = Arrays.asList("Gender", "IsRemoveTriggeringPosts",
            "IsDisabledAchievement", "IsHideBoostedPostMode", "IsEnabledMessageFollowingMode",
            "IsDisabledNewConversationMode", "IsEnabledEnterToSendMode");
    private static final String[][] NOTIFICATION_KINDS = {
            {"Reactions", "When someone reacts to your post"}, {"Comments", "When someone comments on your post"},
            {"Replies", "When someone replies to your comment"}, {"Mentions", "When someone mentions you"},
            {"New followers", "When someone follows you"}, {"Messages", "When you get a new message"},
            {"Gifts", "When someone sends you a gift"}, {"Achievements", "When you earn an achievement"},
            {"Wellbeing", "Tips and check-ins for your wellbeing"}};

    /** User id to the ids of the users they hid, or blocked. */
    public final Map<String, List<String>> hiddenUsers = new ConcurrentHashMap<>();
    public final Map<String, List<String>> blockedUsers = new ConcurrentHashMap<>();
    public final Map<String, List<String>> mutedKeywords = new ConcurrentHashMap<>();
    public final Map<String, JsonArray> notificationSettings = new ConcurrentHashMap<>();
    /** User id to the time until which their notifications are paused (ms). */
    public final Map<String, Long> pausedUntil = new ConcurrentHashMap<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    /** The users whose posts were all deleted. */
    public final Set<String> postsDeletedBy = ConcurrentHashMap.newKeySet();
    /** Receipts a store has confirmed as paid; only a test adds to it. */
    public final Set<String> paidReceipts = ConcurrentHashMap.newKeySet();
    private final StubBackend backend;

    Settings(StubBackend backend) {
        this.backend = backend;
        route("users/profile", (user, body) -> {
            for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                (EXTENSION_KEYS.contains(field.getKey()) ? extension(user) : user).add(field.getKey(), field.getValue());
            }
            return Accounts.ok();
        });
        field("users/gender", "Gender", "Gender", true, false);
        field("users/hidden-birthday", "IsHiddenBirthday", "IsHiddenBirthday", false, false);
        field("users/remove-triggering-posts", "IsRemoveTriggeringPosts", "IsRemoveTriggeringPosts", true, false);
        field("users/hide-trigger", "IsHide", "IsHideTrigger", false, false);
        field("users/achievements-disabled", "IsDisabled", "IsDisabledAchievement", true, false);
        field("users/message-following", "IsEnabled", "IsEnabledMessageFollowingMode", true, false);
        field("users/chat-enabled", "IsEnabled", "IsChatDisabled", false, true);
        field("users/activity-status", "Status", "ActivityStatus", false, false);
        route("users/hidden-mode/enable", (user, body) -> hiddenMode(user, true));
        route("users/hidden-mode/disable", (user, body) -> hiddenMode(user, false));
        route("users/password", (user, body) -> {
            String id = user.get("Id").getAsString();
            if (!body.get("OldPassword").getAsString().equals(backend.accounts.passwords.get(id))) {
                return StubBackend.error(400, "Your current password is not correct.");
            }
            backend.accounts.passwords.put(id, body.get("NewPassword").getAsString());
            return Accounts.ok();
        });
        route("users/take-break", (user, body) -> {
            user.addProperty("BreakUntil", System.currentTimeMillis() + body.get("Days").getAsLong() * 86400000L);
            return Accounts.ok();
        });
        backend.routes.put("POST /api/users/sign-out", request -> {
            if (request.token == null || backend.accounts.userIdByToken.remove(request.token) == null) {
                return StubBackend.error(401, "Not signed in");
            }
            return Accounts.ok();
        });
        route("users/delete", (user, body) -> {
            String id = user.get("Id").getAsString();
            if (!id.equals(body.has("Id") ? body.get("Id").getAsString() : null)) {
                return StubBackend.error(403, "You can only delete your own account.");
            }
            backend.accounts.usersById.remove(id);
            backend.accounts.passwords.remove(id);
            backend.accounts.userIdByToken.values().removeIf(id::equals);
            return Accounts.ok();
        });
        route("posts/delete-all", (user, body) -> {
            postsDeletedBy.add(user.get("Id").getAsString());
            backend.writing.deleteAll(user.get("Id").getAsString());
            user.addProperty("CreatedQuestionCount", 0);
            return Accounts.ok();
        });
        route("users/hidden", (user, body) -> page(hiddenUsers, user.get("Id").getAsString(), body));
        route("users/blocked", (user, body) -> {
            if (!user.get("Id").getAsString().equals(body.get("UserId").getAsString())) {
                return StubBackend.error(403, "Not your list");
            }
            return page(blockedUsers, user.get("Id").getAsString(), body);
        });
        route("keywords/mute/add", (user, body) -> {
            List<String> keywords = keywords(user);
            String keyword = body.get("Keyword").getAsString();
            if (keywords.contains(keyword)) {
                return StubBackend.error(409, "This keyword is already muted.");
            }
            keywords.add(keyword);
            return Accounts.ok();
        });
        route("keywords/mute/remove", (user, body) -> keywords(user).remove(body.get("Keyword").getAsString())
                ? Accounts.ok() : StubBackend.error(404, "This keyword is not muted."));
        backend.routes.put("GET /api/notifications/settings", request -> signedIn(request, (user, body) -> {
            JsonObject answer = Accounts.ok();
            answer.addProperty("Paused", pausedUntil.getOrDefault(user.get("Id").getAsString(), 0L) > System.currentTimeMillis());
            answer.add("Settings", notifications(user));
            return answer;
        }));
        route("notifications/settings/update", (user, body) -> {
            for (JsonElement setting : notifications(user)) {
                if (setting.getAsJsonObject().get("Id").getAsInt() == body.get("Id").getAsInt()) {
                    setting.getAsJsonObject().add("Enabled", body.get("Enabled"));
                    return Accounts.ok();
                }
            }
            return StubBackend.error(404, "No such notification setting");
        });
        route("notifications/pause", (user, body) -> {
            long seconds = body.get("Seconds").getAsLong();
            pausedUntil.put(user.get("Id").getAsString(), System.currentTimeMillis() + seconds * 1000);
            user.addProperty("IsNotificationMode", seconds == 0);
            return Accounts.ok();
        });
        route("feedback", (user, body) -> {
            if (!body.has("Content") || body.get("Content").getAsString().trim().isEmpty()) {
                return StubBackend.error(400, "Feedback is empty");
            }
            body.add("UserId", user.get("Id"));
            synchronized (feedback) {
                feedback.add(body);
            }
            return Accounts.ok();
        });
        route("purchases/verify", (user, body) -> {
            boolean paid = false;
            for (JsonElement receipt : body.getAsJsonArray("Receipts")) {
                paid |= grant(user, receipt.getAsString());
            }
            return paid ? Accounts.ok() : StubBackend.error(402, "No paid purchase found");
        });
    }

    /** Hides, or blocks, one user for another. */
    public void hide(String userId, String otherId) {
        hiddenUsers.computeIfAbsent(userId, id -> new ArrayList<>()).add(otherId);
    }

    public void block(String userId, String otherId) {
        blockedUsers.computeIfAbsent(userId, id -> new ArrayList<>()).add(otherId);
    }

    public List<String> keywords(JsonObject user) {
        return mutedKeywords.computeIfAbsent(user.get("Id").getAsString(), id -> new ArrayList<>());
    }

    private void route(String path, BiFunction<JsonObject, JsonObject, Object> handler) {
        backend.routes.put("POST /api/" + path, request -> signedIn(request, handler));
    }

    private Object signedIn(StubBackend.Request request, BiFunction<JsonObject, JsonObject, Object> handler) {
        JsonObject user = backend.accounts.user(request);
        return user == null ? StubBackend.error(401, "Not signed in") : handler.apply(user, request.body);
    }

    /** A path that copies one sent value into one field of the user (or its extension), negated when asked. */
    private void field(String path, String sent, String stored, boolean inExtension, boolean negate) {
        route(path, (user, body) -> {
            JsonElement value = body.get(sent);
            if (negate) {
                value = new JsonPrimitive(!value.getAsBoolean());
            }
            (inExtension ? extension(user) : user).add(stored, value);
            return Accounts.ok();
        });
    }

    private Object hiddenMode(JsonObject user, boolean on) {
        extension(user).addProperty("IsHideBoostedPostMode", on);
        return Accounts.ok();
    }

    private static JsonObject extension(JsonObject user) {
        if (!user.has("UserExtension") || !user.get("UserExtension").isJsonObject()) {
            user.add("UserExtension", new JsonObject());
        }
        return user.getAsJsonObject("UserExtension");
    }

    private JsonObject page(Map<String, List<String>> lists, String userId, JsonObject body) {
        int index = body.get("PageIndex").getAsInt();
        int size = body.get("PageSize").getAsInt();
        List<String> ids = lists.getOrDefault(userId, new ArrayList<>());
        JsonArray users = new JsonArray();
        for (int i = index * size; i < Math.min(ids.size(), (index + 1) * size); i++) {
            JsonObject other = backend.accounts.usersById.get(ids.get(i));
            if (other != null) {
                users.add(other);
            }
        }
        JsonObject answer = Accounts.ok();
        answer.add("Users", users);
        return answer;
    }

    private JsonArray notifications(JsonObject user) {
        return notificationSettings.computeIfAbsent(user.get("Id").getAsString(), id -> {
            JsonArray settings = new JsonArray();
            for (int i = 0; i < NOTIFICATION_KINDS.length; i++) {
                JsonObject setting = new JsonObject();
                setting.addProperty("Id", i + 1);
                setting.addProperty("Name", NOTIFICATION_KINDS[i][0]);
                setting.addProperty("Description", NOTIFICATION_KINDS[i][1]);
                setting.addProperty("Enabled", true);
                settings.add(setting);
            }
            return settings;
        });
    }

    /** Grants what a paid receipt bought (Remove Ads turns ads off); false when it is not paid. */
    private boolean grant(JsonObject user, String receipt) {
        if (!paidReceipts.contains(receipt)) {
            return false;
        }
        JsonObject purchase = JsonParser.parseString(receipt).getAsJsonObject();
        String product = purchase.has("productId") ? purchase.get("productId").getAsString()
                : purchase.getAsJsonArray("productIds").get(0).getAsString();
        if ("remove_ads".equals(product)) {
            user.addProperty("IsAdsRemoved", true);
        }
        return true;
    }
}
