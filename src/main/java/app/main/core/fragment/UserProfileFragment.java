/*
 * Shows one user's profile and keeps it current. onCreateView binds the views, wires every button,
 * and shows the own or the other action row by comparing the argument id with the signed-in id.
 * onResume calls loadProfile, whose response is handled by a UserInfoCallback given this fragment;
 * showProfile stores a response in profile and fills the views. Buttons that need profile data
 * ignore taps until a response has been stored. Following, cover changes and highlight changes all
 * use reloadCallback, so each success ends in a fresh load rather than a local edit of the views.
 */
package app.main.core.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.quabeto.talklife.AchievementsActivity;
import com.quabeto.talklife.ChooseCoverActivity;
import com.quabeto.talklife.ChooseHighlightActivity;
import com.quabeto.talklife.FollowerActivity;
import com.quabeto.talklife.GalleryActivity;
import com.quabeto.talklife.R;
import com.quabeto.talklife.StoryActivity;
import com.quabeto.talklife.model.Highlight;

import app.client.core.fragment.BaseFragment;
import app.main.core.UserInfoCallback;
import app.main.core.api.UserProfileResponse;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/**
 * A user's profile (argument "USER_ID"): cover, avatar, name, highlight, about text and counts.
 * It opens the followers, following, gallery and story; one's own profile also opens the
 * achievements and chooses the cover and highlight, another's follows and messages the user.
 */
public class UserProfileFragment extends BaseFragment {

    /**
     * onActivityResult uses these codes to tell a cover result from a highlight result and ignores
     * every other code.
     */
    private static final int REQUEST_COVER = 2001;
    private static final int REQUEST_HIGHLIGHT = 2002;

    public String userId;
    /**
     * Decided once per view creation and used only to choose which action row is visible.
     */
    public boolean isMe;
    /**
     * Null until the first load answers; each reload replaces it whole.
     */
    public UserProfileResponse profile;
    public ImageView coverView;
    public ImageView avatarView;
    public TextView nameView;
    public TextView highlightView;
    public TextView aboutView;
    public TextView followersView;
    public TextView followingView;
    public TextView photosView;
    public Button followButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        userId = requireArguments().getString("USER_ID");
        // USER_ID must be present, since equals is called on it directly.
        isMe = userId.equals(ApiClient.getInstance(requireContext()).getUserId());
        coverView = view.findViewById(R.id.iv_cover);
        avatarView = view.findViewById(R.id.iv_avatar);
        nameView = view.findViewById(R.id.tv_name);
        highlightView = view.findViewById(R.id.tv_highlight);
        aboutView = view.findViewById(R.id.tv_about);
        followersView = view.findViewById(R.id.tv_followers);
        followingView = view.findViewById(R.id.tv_following);
        photosView = view.findViewById(R.id.tv_photos);
        followButton = view.findViewById(R.id.btn_follow);

        // Followers and following open the same activity: the ordinal of a SettingScreen entry
        // picks the list, and the user id picks whose list it is.
        followersView.setOnClickListener(v -> startActivity(new Intent(getActivity(), FollowerActivity.class)
                .putExtra("talklife.intent.setting.screen", FollowerActivity.SettingScreen.FOLLOWER.ordinal()).putExtra("talklife.intent.user_id", userId)));
        followingView.setOnClickListener(v -> startActivity(new Intent(getActivity(), FollowerActivity.class)
                .putExtra("talklife.intent.setting.screen", FollowerActivity.SettingScreen.FOLLOWING.ordinal()).putExtra("talklife.intent.user_id", userId)));
        photosView.setOnClickListener(v -> startActivity(new Intent(getActivity(), GalleryActivity.class)
                .putExtra("talklife.intent.profile_id", userId)));
        view.findViewById(R.id.btn_story).setOnClickListener(v -> {
            if (profile != null) {
                startActivity(new Intent(getActivity(), StoryActivity.class).putExtra("USER", profile.user));
            }
        });
        view.findViewById(R.id.btn_achievements).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), AchievementsActivity.class)));
        // Results come to the activity, which hands them to its fragments.
        view.findViewById(R.id.btn_cover).setOnClickListener(v -> requireActivity().startActivityForResult(
                new Intent(getActivity(), ChooseCoverActivity.class), REQUEST_COVER));
        view.findViewById(R.id.btn_highlight).setOnClickListener(v -> requireActivity().startActivityForResult(
                new Intent(getActivity(), ChooseHighlightActivity.class), REQUEST_HIGHLIGHT));
        followButton.setOnClickListener(v -> {
            if (profile != null) {
                // Sends the opposite of the current state, so a tap on a user already followed
                // unfollows them; the label changes only after the reload reports the new
                // isFollowing.
                ApiClient.getInstance(requireContext()).follow(userId, !profile.isFollowing, reloadCallback());
            }
        });
        view.findViewById(R.id.btn_message).setOnClickListener(v -> {
            if (profile != null) {
                getBaseActivity().openPrivateChat(userId, profile.user.getDisplayName(), profile.user.getAvatarPath());
            }
        });

        // Exactly one of the two action rows is visible, chosen by isMe.
        view.findViewById(R.id.ll_own_actions).setVisibility(isMe ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.ll_other_actions).setVisibility(isMe ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume refreshes the counts after the user returns from the follower,
        // gallery or chooser screens.
        loadProfile();
    }

    /**
     * Sends {"Id": userId} and registers the call with the client before queuing it; the result
     * arrives later through the callback, not from this method.
     */
    public void loadProfile() {
        JsonObject body = new JsonObject();
        body.addProperty("Id", userId);
        ApiClient client = ApiClient.getInstance(requireContext());
        UserInfoCallback callback = new UserInfoCallback(this, requireActivity(), false);
        Call<UserProfileResponse> call = client.service().getUserProfile(ApiClient.jsonBody(body.toString()));
        client.registerCall(callback, call);
        call.enqueue(callback);
    }

    public void showProfile(UserProfileResponse response) {
        profile = response;
        // The age is appended only when it is non-empty: a name of Kim with an age of 24 shows
        // "Kim, 24", and an empty age shows just "Kim".
        nameView.setText(TextUtils.isEmpty(response.user.getAge()) ? response.user.getDisplayName()
                : response.user.getDisplayName() + ", " + response.user.getAge());
        aboutView.setText(response.about);
        followersView.setText(getString(R.string.profile_followers_count, response.followerCount));
        followingView.setText(getString(R.string.profile_following_count, response.followingCount));
        photosView.setText(getString(R.string.profile_photos_count, response.photoCount));
        followButton.setText(response.isFollowing ? R.string.profile_unfollow : R.string.profile_follow);
        Highlight highlight = response.highlight;
        // The background is set only when a colour string is given, and Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        highlightView.setVisibility(highlight == null ? View.GONE : View.VISIBLE);
        if (highlight != null) {
            highlightView.setText(highlight.getName());
            if (!TextUtils.isEmpty(highlight.getColor())) {
                highlightView.setBackgroundColor(Color.parseColor(highlight.getColor()));
            }
        }
        // Glide is bound to this fragment's lifecycle; the placeholder colours show until each
        // image arrives.
        Glide.with(this).load(response.coverUrl).placeholder(R.color.profile_cover_place_holder).into(coverView);
        Glide.with(this).load(response.user.getAvatarPath()).placeholder(R.color.profile_avatar_place_holder)
                .into(avatarView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ApiClient client = ApiClient.getInstance(requireContext());
        JsonObject body = new JsonObject();
        Call<ApiResponse> call;
        if (requestCode == REQUEST_COVER) {
            body.addProperty("ImageUrl", data.getStringExtra("talklife.intent.tl.cover.url"));
            call = client.service().updateCover(ApiClient.jsonBody(body.toString()));
        } else if (requestCode == REQUEST_HIGHLIGHT) {
            // The highlight chooser returns a whole serialized Highlight, and only its id goes to
            // the server.
            body.addProperty("HighlightId", ((Highlight) data.getSerializableExtra("talklife.intent.tl.highlight.url")).getId());
            call = client.service().updateHighlight(ApiClient.jsonBody(body.toString()));
        } else {
            return;
        }
        // Both updates use reloadCallback, so a new cover or highlight appears only after the
        // profile has been fetched again.
        ApiCallback<ApiResponse> callback = reloadCallback();
        client.registerCall(callback, call);
        call.enqueue(callback);
    }

    /**
     * Success reloads only while the fragment is attached, because loadProfile calls
     * requireContext and requireActivity, which throw once it is detached. The empty onError adds
     * nothing to what ApiCallback itself does.
     */
    private ApiCallback<ApiResponse> reloadCallback() {
        return new ApiCallback<ApiResponse>(requireActivity(), true) {
            @Override
            public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
                if (isAdded()) {
                    loadProfile();
                }
            }

            @Override
            public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
            }
        };
    }
}
