/*
 * Every chat route is registered through route(). It resolves the signed-in user from the token
 * and runs the handler while holding this Chat's lock, so conversations, seq and groups change for
 * one request at a time. The counter seq numbers both message ids and conversation versions, and
 * answer() raises the version on each change. So sync with After N returns the member's
 * conversations whose version passed N and others' messages with id above N; After 0 returns none.
 * view() builds the per-user JSON: the peer's name for private chats, unread counts from the read
 * marks, and the lowest read and delivered marks among the other members. A kick stores a
 * blockedUntil time, which hides the conversation and its messages from that member until the time
 * passes.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the app's chat backend, which can't be had here: private chats ("u1_u2") and
 * groups ("grp_1") with members and admins, messages, read and delivery marks, muting, kicking a
 * member out of a group for a while, looking users up and finding them by name. Each change takes
 * the next number of one sequence, so a sync asks for what changed after the number it last saw.
 */
public class Chat {

    /** A conversation as stored; what a user sees of it is worked out by view(). */
    public static class Conversation {
        public String id;
        public String name;
        public String ownerId;
        public boolean group;
        public boolean publicGroup;
        public boolean featured;
        public int topicId;
        public long createdAt;
        public long version;
        public final List<String> members = new ArrayList<>();
        public final List<String> admins = new ArrayList<>();
        public final Set<String> accepted = new HashSet<>();
        public final Map<String, Long> mutedUntil = new HashMap<>();
        public final Map<String, Long> blockedUntil = new HashMap<>();
        public final Map<String, Long> read = new HashMap<>();
        public final Map<String, Long> delivered = new HashMap<>();
        public final List<JsonObject> messages = new ArrayList<>();
    }

    interface Handler {
        Object handle(String me, StubBackend.Request request);
    }

    public final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final StubBackend backend;
    private long seq;
    private int groups;

    Chat(StubBackend backend) {
        this.backend = backend;
        route("sync", this::sync);
        route("conversations", this::list);
        route("private", this::openPrivate);
        route("messages", this::messages);
        route("send", this::send);
        route("mark", (me, r) -> {
            Conversation c = conversations.get(r.string("ConversationId"));
            if (c == null || !c.members.contains(me)) {
                return StubBackend.error(404, "No such conversation");
            }
            c.delivered.put(me, lastId(c));
            if (r.body.has("Read") && r.body.get("Read").getAsBoolean()) {
                c.read.put(me, lastId(c));
            }
            return answer(c, me);
        });
        route("accept", (me, r) -> {
            JsonArray list = new JsonArray();
            for (JsonElement id : r.body.getAsJsonArray("ConversationIds")) {
                Conversation c = conversations.get(id.getAsString());
                if (c != null && c.members.contains(me)) {
                    c.accepted.add(me);
                    c.version = ++seq;
                    list.add(view(c, me));
                }
            }
            JsonObject out = Accounts.ok();
            out.add("Conversations", list);
            return out;
        });
        route("join", (me, r) -> {
            Conversation c = conversations.get(r.string("ConversationId"));
            if (c == null || !c.publicGroup) {
                return StubBackend.error(403, "Only public groups can be joined");
            }
            if (!c.members.contains(me)) {
                c.members.add(me);
            }
            return answer(c, me);
        });
        route("groups", this::createGroup);
        route("mute", (me, r) -> {
            Conversation c = conversations.get(r.string("ConversationId"));
            if (c == null || !c.members.contains(me)) {
                return StubBackend.error(404, "No such conversation");
            }
            long duration = r.body.get("Duration").getAsLong();
            if (duration > 0) {
                c.mutedUntil.put(me, System.currentTimeMillis() + duration);
            } else {
                c.mutedUntil.remove(me);
            }
            return answer(c, me);
        });
        route("kick", this::kick);
        route("user", (me, r) -> {
            JsonObject user = backend.accounts.usersById.get(String.valueOf(r.string("UserId")));
            if (user == null) {
                return StubBackend.error(404, "No such user");
            }
            JsonObject out = Accounts.ok();
            out.add("User", chatUser(user));
            return out;
        });
        route("users/search", (me, r) -> {
            String name = String.valueOf(r.string("Name")).toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject user : backend.accounts.usersById.values()) {
                if (!me.equals(text(user, "Id")) && text(user, "DisplayName").toLowerCase(Locale.ROOT).contains(name)) {
                    found.add(user);
                }
            }
            found.sort(Comparator.comparing(user -> text(user, "DisplayName")));
            JsonArray users = new JsonArray();
            for (JsonObject user : page(found, r)) {
                users.add(chatUser(user));
            }
            JsonObject out = Accounts.ok();
            out.add("Users", users);
            return out;
        });
    }

    private void route(String path, Handler handler) {
        backend.routes.put("POST /api/chat/" + path, request -> {
            JsonObject user = backend.accounts.user(request);
            if (user == null) {
                return StubBackend.error(401, "Not signed in");
            }
            synchronized (this) {
                return handler.handle(text(user, "Id"), request);
            }
        });
    }

    /** Conversations and others' messages changed after "After" (none on the first call), and the unread count. */
    private Object sync(String me, StubBackend.Request r) {
        long after = r.body.has("After") ? r.body.get("After").getAsLong() : 0;
        JsonArray changed = new JsonArray();
        JsonArray messages = new JsonArray();
        int unread = 0;
        for (Conversation c : conversations.values()) {
            if (!c.members.contains(me)) {
                continue;
            }
            if (after > 0 && c.version > after) {
                changed.add(view(c, me));
            }
            if (blocked(c, me)) {
                continue;
            }
            for (JsonObject m : c.messages) {
                if (after > 0 && m.get("Id").getAsLong() > after && !me.equals(text(m, "SenderId"))) {
                    messages.add(m);
                }
            }
            Long muted = c.mutedUntil.get(me);
            if (unread(c, me) > 0 && (muted == null || muted < System.currentTimeMillis())) {
                unread++;
            }
        }
        JsonObject out = Accounts.ok();
        out.add("Conversations", changed);
        out.add("Messages", messages);
        out.addProperty("Seq", seq);
        out.addProperty("Unread", unread);
        return out;
    }

    /** One page of the user's conversations for the filter (null: all), in the filter's order. */
    private Object list(String me, StubBackend.Request r) {
        String filter = r.string("Filter");
        int topic = r.body.has("TopicId") ? r.body.get("TopicId").getAsInt() : 0;
        List<Conversation> found = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (listed(c, me, filter) && (topic == 0 || c.topicId == topic)) {
                found.add(c);
            }
        }
        if ("PUBLIC_GROUP_POPULAR_GROUPS".equals(filter)) {
            found.sort((a, b) -> Integer.compare(b.messages.size(), a.messages.size()));
        } else if ("PUBLIC_GROUP_NEW_GROUPS".equals(filter) || "PUBLIC_GROUP_FEATURED".equals(filter)) {
            found.sort((a, b) -> Long.compare(b.createdAt, a.createdAt));
        } else {
            found.sort((a, b) -> Long.compare(lastTime(b), lastTime(a)));
        }
        JsonArray list = new JsonArray();
        for (Conversation c : page(found, r)) {
            list.add(view(c, me));
        }
        JsonObject out = Accounts.ok();
        out.add("Conversations", list);
        return out;
    }

    private boolean listed(Conversation c, String me, String filter) {
        boolean member = c.members.contains(me);
        if (blocked(c, me)) {
            return false;
        }
        if (!c.group) {
            if (!member || c.messages.isEmpty()) {
                return false;
            }
            if ("NEW_CHATS_ONLY".equals(filter) || "CHATTING_WITH_ONLY".equals(filter)) {
                return c.accepted.contains(me) == "CHATTING_WITH_ONLY".equals(filter);
            }
            return filter == null;
        }
        if (filter == null) {
            return member;
        }
        switch (filter) {
            case "PRIVATE_GROUP_ONLY":
                return member && !c.publicGroup;
            case "PUBLIC_GROUP_JOINED_GROUPS":
                return member && c.publicGroup;
            case "PUBLIC_GROUP_FEATURED":
                return c.publicGroup && c.featured;
            case "PUBLIC_GROUP_POPULAR_GROUPS":
            case "PUBLIC_GROUP_NEW_GROUPS":
                return c.publicGroup;
            default:
                return false;
        }
    }

    /** The private chat of the user and PeerId ("a_b", the smaller id first), made when missing. */
    private Object openPrivate(String me, StubBackend.Request r) {
        String peer = r.string("PeerId");
        if (peer == null || peer.equals(me) || !backend.accounts.usersById.containsKey(peer)) {
            return StubBackend.error(404, "No such user");
        }
        String id = me.compareTo(peer) < 0 ? me + "_" + peer : peer + "_" + me;
        Conversation c = conversations.get(id);
        if (c == null) {
            c = newConversation(id, me);
            c.members.add(peer);
        }
        return answer(c, me);
    }

    /** A page of messages before BeforeId (0: the latest), oldest first. */
    private Object messages(String me, StubBackend.Request r) {
        Conversation c = conversations.get(r.string("ConversationId"));
        if (c == null) {
            return StubBackend.error(404, "No such conversation");
        }
        if (!c.members.contains(me) || blocked(c, me)) {
            return StubBackend.error(403, "Not in this conversation");
        }
        long before = r.body.has("BeforeId") ? r.body.get("BeforeId").getAsLong() : 0;
        List<JsonObject> earlier = new ArrayList<>();
        for (JsonObject m : c.messages) {
            if (before <= 0 || m.get("Id").getAsLong() < before) {
                earlier.add(m);
            }
        }
        int size = r.body.get("PageSize").getAsInt();
        JsonArray list = new JsonArray();
        for (JsonObject m : earlier.subList(Math.max(0, earlier.size() - size), earlier.size())) {
            list.add(m);
        }
        JsonObject out = Accounts.ok();
        out.add("Conversation", view(c, me));
        out.add("Messages", list);
        return out;
    }

    private Object send(String me, StubBackend.Request r) {
        Conversation c = conversations.get(r.string("ConversationId"));
        if (c == null || !c.members.contains(me) || blocked(c, me)) {
            return StubBackend.error(403, "Not in this conversation");
        }
        String text = r.string("Text");
        String image = r.string("Image");
        if ((text == null || text.isEmpty()) && image == null) {
            return StubBackend.error(400, "Empty message");
        }
        JsonObject m = new JsonObject();
        m.addProperty("Id", ++seq);
        m.addProperty("ConversationId", c.id);
        m.addProperty("SenderId", me);
        m.addProperty("SenderName", text(backend.accounts.usersById.get(me), "DisplayName"));
        m.addProperty("Text", text);
        m.addProperty("ImageUrl", image == null ? null : "data:image/jpeg;base64," + image);
        m.addProperty("CreatedAt", Instant.now().toString());
        c.messages.add(m);
        c.accepted.add(me);
        c.read.put(me, seq);
        c.delivered.put(me, seq);
        JsonObject out = answer(c, me);
        out.add("ChatMessage", m);
        return out;
    }

    /** A group of the user and the UserIds that exist and have chat enabled; the others are named back. */
    private Object createGroup(String me, StubBackend.Request r) {
        Conversation c = newConversation("grp_" + (++groups), me);
        c.group = true;
        c.name = r.string("Name");
        c.publicGroup = r.body.has("IsPublic") && r.body.get("IsPublic").getAsBoolean();
        c.ownerId = me;
        c.admins.add(me);
        JsonArray notAdded = new JsonArray();
        for (JsonElement id : r.body.getAsJsonArray("UserIds")) {
            JsonObject user = backend.accounts.usersById.get(id.getAsString());
            if (user == null || (user.has("IsChatDisabled") && user.get("IsChatDisabled").getAsBoolean())) {
                notAdded.add(id);
            } else if (!c.members.contains(id.getAsString())) {
                c.members.add(id.getAsString());
            }
        }
        JsonObject out = answer(c, me);
        out.add("NotAddedUserIds", notAdded);
        return out;
    }

    /** An admin keeps a member out of group "grp_" + RoomId for Duration microseconds. */
    private Object kick(String me, StubBackend.Request r) {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(r.query).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        Conversation c = conversations.get("grp_" + query.get("RoomId"));
        String user = query.get("UserId");
        if (c == null || !c.members.contains(user)) {
            return StubBackend.error(404, "No such member");
        }
        if (!c.admins.contains(me)) {
            return StubBackend.error(403, "Only admins can kick");
        }
        c.blockedUntil.put(user, System.currentTimeMillis() + Long.parseLong(query.get("Duration")) / 1000);
        c.version = ++seq;
        return Accounts.ok();
    }

    private Conversation newConversation(String id, String me) {
        Conversation c = new Conversation();
        c.id = id;
        c.createdAt = System.currentTimeMillis();
        c.members.add(me);
        c.accepted.add(me);
        conversations.put(id, c);
        return c;
    }

    /** The conversation as the user sees it, with the change counted. */
    private JsonObject answer(Conversation c, String me) {
        c.version = ++seq;
        JsonObject out = Accounts.ok();
        out.add("Conversation", view(c, me));
        return out;
    }

    private JsonObject view(Conversation c, String me) {
        JsonObject v = new JsonObject();
        JsonObject peer = null;
        for (String member : c.members) {
            if (!c.group && !member.equals(me)) {
                peer = backend.accounts.usersById.get(member);
            }
        }
        v.addProperty("Id", c.id);
        v.addProperty("Name", c.group ? c.name : peer == null ? null : text(peer, "DisplayName"));
        v.addProperty("AvatarUrl", peer == null || !peer.has("AvatarPath") ? null : text(peer, "AvatarPath"));
        v.addProperty("IsGroup", c.group);
        v.addProperty("IsPublicGroup", c.publicGroup);
        v.addProperty("PublicGroupType", c.featured ? 1 : 0);
        v.addProperty("TopicId", c.topicId);
        v.addProperty("CreatedAt", Instant.ofEpochMilli(c.createdAt).toString());
        v.addProperty("OwnerId", c.ownerId);
        v.add("AdminUserIds", backend.gson.toJsonTree(c.admins));
        v.add("UserIds", backend.gson.toJsonTree(c.members));
        v.addProperty("Accepted", c.accepted.contains(me));
        v.addProperty("Delivered", mark(c.delivered, me) >= lastId(c));
        v.addProperty("UnreadCount", unread(c, me));
        v.addProperty("Score", c.messages.size());
        if (!c.messages.isEmpty()) {
            v.add("LatestMessage", c.messages.get(c.messages.size() - 1));
        }
        Long muted = c.mutedUntil.get(me);
        if (muted != null && muted > System.currentTimeMillis()) {
            v.addProperty("MutedUntil", Instant.ofEpochMilli(muted).toString());
        }
        if (blocked(c, me)) {
            v.addProperty("BlockedUntil", Instant.ofEpochMilli(c.blockedUntil.get(me)).toString());
        }
        long read = Long.MAX_VALUE;
        long delivered = Long.MAX_VALUE;
        for (String member : c.members) {
            if (!member.equals(me)) {
                read = Math.min(read, mark(c.read, member));
                delivered = Math.min(delivered, mark(c.delivered, member));
            }
        }
        v.addProperty("ReadMessageId", read == Long.MAX_VALUE ? 0 : read);
        v.addProperty("DeliveredMessageId", delivered == Long.MAX_VALUE ? 0 : delivered);
        return v;
    }

    private static JsonObject chatUser(JsonObject user) {
        JsonObject out = new JsonObject();
        out.addProperty("Id", text(user, "Id"));
        out.addProperty("Name", text(user, "DisplayName"));
        out.addProperty("AvatarUrl", user.has("AvatarPath") ? text(user, "AvatarPath") : null);
        return out;
    }

    private static boolean blocked(Conversation c, String me) {
        Long until = c.blockedUntil.get(me);
        return until != null && until > System.currentTimeMillis();
    }

    private static int unread(Conversation c, String me) {
        int count = 0;
        for (JsonObject m : c.messages) {
            if (m.get("Id").getAsLong() > mark(c.read, me) && !me.equals(text(m, "SenderId"))) {
                count++;
            }
        }
        return count;
    }

    private static long mark(Map<String, Long> marks, String user) {
        Long id = marks.get(user);
        return id == null ? 0 : id;
    }

    private static long lastId(Conversation c) {
        return c.messages.isEmpty() ? 0 : c.messages.get(c.messages.size() - 1).get("Id").getAsLong();
    }

    private static long lastTime(Conversation c) {
        return c.messages.isEmpty() ? c.createdAt
                : Instant.parse(text(c.messages.get(c.messages.size() - 1), "CreatedAt")).toEpochMilli();
    }

    private static <T> List<T> page(List<T> all, StubBackend.Request r) {
        int size = r.body.get("PageSize").getAsInt();
        int from = Math.min(all.size(), r.body.get("PageIndex").getAsInt() * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static String text(JsonObject object, String key) {
        return object.get(key).getAsString();
    }
}
