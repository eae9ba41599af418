/*
 * Sign-up stores the user with a six-digit code in codes. Verify removes that code when the email
 * and code match, and sign-in refuses with 403 while a code is still stored. A successful sign-in
 * maps a new random UUID token to the user id in userIdByToken. Chat and Feed call user(request)
 * to resolve that token, and the user maps are shared with them. Age is recomputed by withAge each
 * time a user is read.
 */
package stubs;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the backend's accounts: users, their passwords and session tokens, sign-up with an
 * emailed verification code, sign-in, age (from the date of birth) and its confirmation, and the
 * link hashes the app reports.
 */
public class Accounts {

    public final Map<String, JsonObject> usersById = new ConcurrentHashMap<>();
    public final Map<String, String> passwords = new ConcurrentHashMap<>();
    public final Map<String, String> userIdByToken = new ConcurrentHashMap<>();
    public final List<String> hashes = new ArrayList<>();
    /** The verification codes of accounts not verified yet, by user id. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    private final StubBackend backend;
    private final Random random = new Random();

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
        backend.routes.put("POST /api/users/signup", request -> {
            String email = request.string("Email");
            if (isEmpty(email) || isEmpty(request.string("Password")) || isEmpty(request.string("DisplayName"))) {
                return StubBackend.error(400, "Name, email and password are required.");
            }
            if (byEmail(email) != null) {
                return StubBackend.error(409, "This email is already registered.");
            }
            try {
                LocalDate.parse(request.string("DateOfBirth"));
            } catch (RuntimeException notADate) {
                return StubBackend.error(400, "Please write your date of birth as YYYY-MM-DD.");
            }
            JsonObject user = addUser(email, request.string("Password"), request.string("DisplayName"));
            user.addProperty("DateOfBirth", request.string("DateOfBirth"));
            codes.put(user.get("Id").getAsString(), String.valueOf(100000 + random.nextInt(900000)));
            return ok();
        });
        backend.routes.put("POST /api/users/verify", request -> {
            JsonObject user = byEmail(request.string("Email"));
            String id = user == null ? null : user.get("Id").getAsString();
            if (id == null || !codes.containsKey(id) || !codes.get(id).equals(request.string("Code"))) {
                return StubBackend.error(400, "The verification code is not right.");
            }
            codes.remove(id);
            return ok();
        });
        backend.routes.put("POST /api/users/signin", request -> {
            JsonObject user = byEmail(request.string("Email"));
            if (user == null) {
                return StubBackend.error(404, "No account uses this email.");
            }
            String id = user.get("Id").getAsString();
            if (!passwords.get(id).equals(request.string("Password"))) {
                return StubBackend.error(401, "The password is not right.");
            }
            if (codes.containsKey(id)) {
                return StubBackend.error(403, "Please verify your email first.");
            }
            JsonObject answer = ok();
            answer.add("User", withAge(user));
            answer.addProperty("Token", signIn(id));
            return answer;
        });
        backend.routes.put("POST /api/users/age", request -> {
            JsonObject user = user(request);
            if (user == null) {
                return StubBackend.error(401, "Not signed in");
            }
            boolean over16 = request.body.has("Is16OrOverConfirmed") && request.body.get("Is16OrOverConfirmed").getAsBoolean();
            user.addProperty("Is16OrOverConfirmed", over16);
            user.addProperty("IsAllowToUseApp", over16);
            return user;
        });
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** The user with this email (any letter case), or null. */
    public JsonObject byEmail(String email) {
        for (JsonObject user : usersById.values()) {
            if (email != null && email.equalsIgnoreCase(user.get("Email").getAsString())) {
                return user;
            }
        }
        return null;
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
        user.add("UserExtension", new JsonObject());
        user.addProperty("IsAllowToUseApp", true);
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
        return id == null ? null : withAge(usersById.get(id));
    }

    /** The user, with Age worked out from the stored DateOfBirth when there is one. */
    private static JsonObject withAge(JsonObject user) {
        if (user != null && user.has("DateOfBirth") && !user.get("DateOfBirth").isJsonNull()) {
            LocalDate born = LocalDate.parse(user.get("DateOfBirth").getAsString().substring(0, 10));
            user.addProperty("Age", String.valueOf(Period.between(born, LocalDate.now()).getYears()));
        }
        return user;
    }
}
