package stubs;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stub backend's accounts: users, their passwords and session tokens, and the link hashes the
 * app reports.
 */
public class Accounts {

    public final Map<String, JsonObject> usersById = new ConcurrentHashMap<>();
    public final Map<String, String> passwords = new ConcurrentHashMap<>();
    public final Map<String, String> userIdByToken = new ConcurrentHashMap<>();
    public final List<String> hashes = new ArrayList<>();
    private final StubBackend backend;

    Accounts(StubBackend backend) {
        this.backend = backend;
        backend.routes.put("POST /api/users/hash", request -> {
            synchronized (hashes) {
                hashes.add(request.string("Hash"));
            }
            return ok();
        });
        backend.routes.put("POST /api/users/me", request -> {
            JsonObject user = user(request);
            return user != null ? user : StubBackend.error(401, "Not signed in");
        });
    }

    public static JsonObject ok() {
        JsonObject ok = new JsonObject();
        ok.addProperty("Code", 0);
        return ok;
    }

    /** Stores a user with a password and returns it. */
    public JsonObject addUser(String email, String password, String displayName) {
        JsonObject user = new JsonObject();
        String id = String.valueOf(usersById.size() + 1);
        user.addProperty("Id", id);
        user.addProperty("Email", email);
        user.addProperty("DisplayName", displayName);
        usersById.put(id, user);
        passwords.put(id, password);
        return user;
    }

    /** Opens a session for a user and returns its token. */
    public String signIn(String userId) {
        String token = UUID.randomUUID().toString();
        userIdByToken.put(token, userId);
        return token;
    }

    /** The user whose session token the request carries, or null. */
    public JsonObject user(StubBackend.Request request) {
        String id = request.token == null ? null : userIdByToken.get(request.token);
        return id == null ? null : usersById.get(id);
    }
}
