/*
 * Fills the writing step from WritePostActivity's draft fields and writes them back only when the
 * post button is pressed; nothing is written back if the user leaves another way. The camera and
 * gallery buttons only request permissions, with request codes 1 and 2, and what follows a grant
 * is up to the activity. setImagePath is the way a chosen file enters the draft: it stores JPEG
 * bytes and sets the feed type to photo. A GIF picked through PostComposer is copied into both
 * postedUrl and displayedUrl.
 */
package app.main.core.fragments;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.quabeto.talklife.R;
import com.quabeto.talklife.WritePostActivity;
import com.quabeto.talklife.components.GifKeyBoardMentionsEditText;
import com.quabeto.talklife.model.FeedType;

import java.io.ByteArrayOutputStream;

import app.client.core.compose.PostComposer;
import app.main.core.base.WizardStep;
import shared.media.SerializationUtils;

/**
 * The writing step of the wizard: the text, an optional photo from camera or gallery or a GIF
 * from the keyboard, and whether the post is anonymous or may trigger others.
 */
public class WritePostFragment extends Fragment implements WizardStep {

    private ImageView photoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_write_post, container, false);
        WritePostActivity activity = (WritePostActivity) getActivity();
        boolean isPrivate = getArguments().getBoolean("IS_PRIVATE_POST");
        boolean editMode = getArguments().getBoolean("IS_EDIT_MODE");
        GifKeyBoardMentionsEditText input = view.findViewById(R.id.et_content);
        PostComposer composer = new PostComposer(activity, input, view.findViewById(R.id.iv_gif));
        photoView = view.findViewById(R.id.iv_photo);
        CheckBox anonymous = view.findViewById(R.id.cb_anonymous);
        CheckBox trigger = view.findViewById(R.id.cb_trigger);
        ((TextView) view.findViewById(R.id.tv_title)).setText(editMode ? R.string.write_title_edit
                : isPrivate ? R.string.write_title_private : R.string.write_title);
        input.setText(activity.content);
        anonymous.setChecked(activity.anonymous);
        trigger.setChecked(activity.triggerPost);
        // The boxes are only hidden here; their states, loaded from the draft, are still copied
        // back when the user posts.
        if (editMode || isPrivate) {
            anonymous.setVisibility(View.GONE);
            trigger.setVisibility(View.GONE);
        }
        View photoButtons = view.findViewById(R.id.ll_photo_buttons);
        // Edit mode hides the camera and gallery buttons, so an edited post cannot gain a photo
        // here.
        photoButtons.setVisibility(editMode ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.btn_camera).setOnClickListener(v -> ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1));
        view.findViewById(R.id.btn_gallery).setOnClickListener(v -> ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2));
        Button post = view.findViewById(R.id.btn_post);
        // In the quick flow a new post still has a step after this one, so the button says next;
        // an edit always ends at this step.
        post.setText(WritePostActivity.quickFlow && !editMode ? R.string.write_next : R.string.write_post);
        post.setOnClickListener(v -> {
            activity.content = input.getText().toString();
            activity.anonymous = anonymous.isChecked();
            activity.triggerPost = trigger.isChecked();
            // The URLs are overwritten only when a GIF was chosen; otherwise their earlier values
            // stay.
            if (composer.gifLinkUri != null) {
                activity.postedUrl = composer.gifLinkUri.toString();
                activity.displayedUrl = composer.gifLinkUri.toString();
            }
            activity.onStepCompleted(this);
        });
        return view;
    }

    /** Takes the photo at the path into the post, shrunk and as JPEG. */
    public void setImagePath(String path) {
        WritePostActivity activity = (WritePostActivity) getActivity();
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // decodeFile returns null for a missing or undecodable file, and in that case the draft
        // keeps whatever image it already had.
        if (bitmap == null) {
            activity.showMessage(getString(R.string.write_photo_unreadable));
            return;
        }
        // Scaled with 1280 passed as the limit to scaleBitmap, then compressed at quality 85. The
        // preview shows the same scaled bitmap that produced the stored bytes.
        bitmap = SerializationUtils.scaleBitmap(bitmap, 1280);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        activity.imageBytes = out.toByteArray();
        activity.feedType = FeedType.PHOTO;
        photoView.setImageBitmap(bitmap);
        photoView.setVisibility(View.VISIBLE);
    }
}
