/*
 * When the confirm dialog reports onConfirm, sends a delete request whose body is an empty JSON
 * object, with progress shown while it runs. On success, every keyword view is removed from the
 * search screen; a failure leaves them in place. The call is given to registerCall before it is
 * enqueued.
 */
package app.main.core;

import com.quabeto.talklife.SearchActivity;

import app.common.helper.text.StringHelper;
import app.main.core.fragment.ConfirmDialogFragment;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/**
 * Deletes the user's search history once confirmed, then empties the history on screen.
 */
public class DeleteHistoryListener implements ConfirmDialogFragment.Listener {

    private final SearchActivity activity;

    public DeleteHistoryListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        ApiClient client = ApiClient.getInstance(activity);
        ApiCallback<ApiResponse> callback = new ApiCallback<ApiResponse>(activity, true) {
            @Override
            public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
                activity.keywordLayout.removeAllViews();
            }

            @Override
            public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
            }
        };
        Call<ApiResponse> call = client.service().deleteKeywordHistory(ApiClient.jsonBody(StringHelper.jsonBody()));
        client.registerCall(callback, call);
        call.enqueue(callback);
    }
}
