package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the backend's help endpoints: the wellness center's categories and the visits
 * each user made to it, whether crisis text support is offered and who declined it (a user whose
 * ShowCrisisSupportOnce is set is offered it at the version check until then), and the
 * moderators (UserRole 1 or more) and buddies (IsBuddy) among the stored users.
 */
public class Wellness {

    public final List<JsonObject> categories = new ArrayList<>();
    public final Map<String, Integer> wellnessVisits = new ConcurrentHashMap<>();
    public final Set<String> deniedCrisis = ConcurrentHashMap.newKeySet();
    public volatile boolean crisisSupportAvailable = true;

    Wellness(StubBackend backend) {
        backend.routes.put("POST /api/wellness/categories", request -> {
            JsonObject answer = Accounts.ok();
            JsonArray list = new JsonArray();
            synchronized (categories) {
                categories.forEach(list::add);
            }
            answer.add("Categories", list);
            return answer;
        });
        backend.routes.put("POST /api/wellness/status", request -> {
            JsonObject user = backend.accounts.user(request);
            if (user == null) {
                return StubBackend.error(401, "Not signed in");
            }
            JsonObject answer = Accounts.ok();
            answer.addProperty("Visits", wellnessVisits.merge(user.get("Id").getAsString(), 1, Integer::sum));
            return answer;
        });
        backend.routes.put("POST /api/crisis/support", request -> {
            JsonObject answer = Accounts.ok();
            answer.addProperty("IsCrisisSupportAvailable", crisisSupportAvailable);
            return answer;
        });
        backend.routes.put("POST /api/crisis/deny", request -> {
            JsonObject user = backend.accounts.user(request);
            if (user == null) {
                return StubBackend.error(401, "Not signed in");
            }
            deniedCrisis.add(user.get("Id").getAsString());
            user.addProperty("ShowCrisisSupportOnce", false);
            return Accounts.ok();
        });
        backend.routes.put("POST /api/moderators/online", request -> {
            JsonArray moderators = new JsonArray();
            JsonArray buddies = new JsonArray();
            for (JsonObject user : backend.accounts.usersById.values()) {
                if (user.has("UserRole") && user.get("UserRole").getAsInt() >= 1) {
                    moderators.add(user);
                } else if (user.has("IsBuddy") && user.get("IsBuddy").getAsBoolean()) {
                    buddies.add(user);
                }
            }
            JsonObject answer = Accounts.ok();
            answer.add("Moderators", moderators);
            answer.add("Buddies", buddies);
            return answer;
        });
    }

    /** Stores a wellness category and returns it. */
    public JsonObject addCategory(String title, String description, String content, String imageUrl) {
        JsonObject category = new JsonObject();
        synchronized (categories) {
            category.addProperty("Id", "c" + (categories.size() + 1));
            category.addProperty("Title", title);
            category.addProperty("Description", description);
            category.addProperty("Content", content);
            category.addProperty("ImageUrl", imageUrl);
            categories.add(category);
        }
        return category;
    }
}
