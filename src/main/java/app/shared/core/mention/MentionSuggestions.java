/*
 * Searches users for the text after "@", shows their display names in a popup under the anchor
 * view, and reports the tapped user to the callback. The query field holds the latest search, and
 * each answer is compared with it, so an answer to an older keystroke is dropped. dismiss clears
 * the field, so answers that arrive after the list closed are dropped too.
 */
package app.shared.core.mention;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import com.google.gson.JsonObject;
import com.quabeto.talklife.model.Users;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.MentionUsersResponse;
import retrofit2.Call;

/**
 * The users matching an "@query" being typed, listed under the input; the pick is handed to the
 * callback as {"Id", "Name": "@DisplayName"}.
 */
public class MentionSuggestions {

    public interface Callback {
        void onUserSelected(String query, JSONObject user);
    }

    private final Context context;
    private final ListPopupWindow popup;
    private final Callback callback;
    private String query;

    public MentionSuggestions(Context context, View anchor, Callback callback) {
        this.context = context;
        this.callback = callback;
        popup = new ListPopupWindow(context);
        popup.setAnchorView(anchor);
        // Non-modal, so taps outside the list still reach the views underneath.
        popup.setModal(false);
    }

    /** Looks up the query (with its "@"); only the answer to the latest query is shown. */
    public void search(String query) {
        this.query = query;
        JsonObject body = new JsonObject();
        // The query must have at least one character: "@ann" sends "ann".
        body.addProperty("Keyword", query.substring(1));
        Call<MentionUsersResponse> call = ApiClient.getInstance(context).service().searchMentionUsers(ApiClient.jsonBody(body.toString()));
        ApiCallback<MentionUsersResponse> apiCallback = new ApiCallback<MentionUsersResponse>(context, false) {
            @Override
            public void onSuccess(Call<MentionUsersResponse> c, MentionUsersResponse response) {
                // The query captured for this request is compared with the field. After dismiss
                // the field is null, and equals returns false.
                if (query.equals(MentionSuggestions.this.query)) {
                    show(query, response.users);
                }
            }

            @Override
            public void onError(Call<MentionUsersResponse> c, int code, MentionUsersResponse response) {
            }
        };
        ApiClient.getInstance(context).registerCall(apiCallback, call);
        call.enqueue(apiCallback);
    }

    public void dismiss() {
        query = null;
        popup.dismiss();
    }

    private void show(String query, List<Users> users) {
        if (users == null || users.isEmpty()) {
            // No matches closes any list left from an earlier query instead of showing an empty
            // one.
            popup.dismiss();
            return;
        }
        List<String> names = new ArrayList<>();
        for (Users user : users) {
            names.add(user.getDisplayName());
        }
        popup.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            JSONObject user = new JSONObject();
            try {
                user.put("Id", users.get(position).getId());
                user.put("Name", "@" + users.get(position).getDisplayName());
            } catch (JSONException e) {
                return;
            }
            // dismiss runs before the callback, so the cleared field stops a still-pending search
            // from reopening the list. The callback still gets the query this list was built for.
            dismiss();
            callback.onUserSelected(query, user);
        });
        popup.show();
    }
}
