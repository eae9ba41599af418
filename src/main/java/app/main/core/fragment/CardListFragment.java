/*
 * Runs inside CreateXmasCardActivity, whose card field holds the current pick: the grid reads it
 * to mark the picked card and sets it through setCard on a tap. Cards load once when the view is
 * created. Send passes the pick's product and package ids to the activity's buyCardItem, with a
 * callback that closes the screen on success.
 */
package app.main.core.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.quabeto.talklife.CreateXmasCardActivity;
import com.quabeto.talklife.R;
import com.quabeto.talklife.model.Card;

import java.util.ArrayList;
import java.util.List;

import app.common.helper.text.StringHelper;
import app.main.core.api.CardListResponse;
import app.main.core.api.CardPurchaseResponse;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import retrofit2.Call;

/**
 * The cards on sale, from the server: tapping one picks it for the card screen, Send buys it.
 */
public class CardListFragment extends Fragment {

    /**
     * Filled only by a successful load, which replaces its contents; the grid adapter reads it
     * directly.
     */
    public final List<Card> cards = new ArrayList<>();
    public GridView grid;
    public BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_card_list, container, false);
        CreateXmasCardActivity activity = (CreateXmasCardActivity) requireActivity();
        grid = root.findViewById(R.id.gv_card);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return cards.size();
            }

            @Override
            public Object getItem(int position) {
                return cards.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Recycled views are reused and every field is set again, so no earlier card's
                // name, picture or mark is left behind.
                if (view == null) {
                    view = inflater.inflate(R.layout.item_card, parent, false);
                }
                Card card = cards.get(position);
                ((TextView) view.findViewById(R.id.tv_card_name)).setText(card.getName());
                Glide.with(view).load(card.getImageUrl()).placeholder(R.drawable.img_card_placeholder)
                        .into((ImageView) view.findViewById(R.id.iv_card));
                // The mark compares by reference, so only the very Card object passed to setCard
                // is highlighted.
                view.setBackgroundColor(card == activity.card ? Color.parseColor("#FFC8E6C9") : Color.TRANSPARENT);
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            activity.setCard(cards.get(position));
            // Redraws every cell so the old pick loses its mark and the new one gains it.
            adapter.notifyDataSetChanged();
        });
        root.findViewById(R.id.ftv_send).setOnClickListener(v -> send(activity));
        loadCards(activity);
        return root;
    }

    private void loadCards(CreateXmasCardActivity activity) {
        ApiClient client = ApiClient.getInstance(activity);
        ApiCallback<CardListResponse> callback = new ApiCallback<CardListResponse>(activity, true) {
            @Override
            public void onSuccess(Call<CardListResponse> call, CardListResponse response) {
                // Clearing before adding keeps a second load from doubling the list; a null cards
                // array leaves it empty.
                cards.clear();
                if (response.cards != null) {
                    cards.addAll(response.cards);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Call<CardListResponse> call, int code, CardListResponse response) {
            }
        };
        Call<CardListResponse> call = client.service().getCards(ApiClient.jsonBody(StringHelper.jsonBody()));
        client.registerCall(callback, call);
        call.enqueue(callback);
    }

    /** Buys the picked card; once the server confirms the payment the screen closes. */
    private void send(CreateXmasCardActivity activity) {
        // Without a pick, the user is told to pick first and no purchase starts.
        if (activity.card == null) {
            activity.showMessage(getString(R.string.card_pick_first));
            return;
        }
        activity.buyCardItem(activity.card.getProductId(), activity.card.getPackageId(),
                new ApiCallback<CardPurchaseResponse>(activity, false) {
                    @Override
                    public void onSuccess(Call<CardPurchaseResponse> call, CardPurchaseResponse response) {
                        // Both outcomes hide the loading indicator; only success closes the
                        // screen.
                        activity.hideLoading();
                        activity.showMessage(activity.getString(R.string.card_sent));
                        activity.finish();
                    }

                    @Override
                    public void onError(Call<CardPurchaseResponse> call, int code, CardPurchaseResponse response) {
                        activity.hideLoading();
                        activity.showMessage(activity.getString(R.string.iap_error_purchase));
                    }
                });
    }
}
