/*
 * Shows a user's photos in a two-column grid and, when the profile is the current user's own, lets
 * them add and delete photos. Photos live in the shared photos list, which loadPhotos refills and
 * DeleteCallback edits. After each change updateAddVisibility decides whether the add control
 * shows. Adding runs through a camera or gallery pick, a uCrop step, then scaling, JPEG
 * compression and a multipart upload. photoDeleted records any successful delete, so leaving by
 * the back button or back press returns result code 101 to the caller.
 */
package com.quabeto.talklife;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.model.UserPicDTO;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.yalantis.ucrop.UCrop;

import app.common.core.GalleryUploadCallback;
import app.common.core.ImagePickerOptionListener;
import app.common.core.adapters.GalleryAdapter;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiResponse;
import app.common.core.api.GalleryResponse;
import app.shared.core.manager.AnalyticsTracker;
import app.shared.core.manager.AppConfigProvider;
import app.common.core.decoration.GridSpacingItemDecoration;
import app.common.core.fragments.OptionListTypeDialog;
import app.shared.core.theme.UsageTracker;
import app.shared.core.base.BaseToolbarActivity;
import app.shared.common.base.MessageDialog;
import app.shared.core.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import shared.media.SerializationUtils;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class GalleryActivity extends BaseToolbarActivity {

    public RecyclerView photoRecyclerView;
    public GalleryAdapter photoAdapter;

    /**
     * Final and handed to the GalleryAdapter constructor; it is only ever edited in place, and
     * each edit is followed by notifyDataSetChanged.
     */
    public final List<UserPicDTO> photos = new ArrayList<>();
    public TextView addPhotoView;
    public RelativeLayout contentLayout;
    public Toolbar toolbar;
    public LinearLayout addPhotoContainer;
    public ImageView backButton;
    public String profileId;
    public boolean isOwnGallery;
    /**
     * Set by DeleteCallback after a successful delete; read when leaving the screen to decide
     * whether to return result code 101.
     */
    public boolean photoDeleted;

    public static void reloadPhotos(GalleryActivity activity) {
        activity.loadPhotos();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace trace = FirebasePerformance.getInstance().newTrace(GalleryActivity.class.getSimpleName());
        trace.start();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        addPhotoView = findViewById(R.id.ftv_add_photo);
        photoRecyclerView = findViewById(R.id.rv_photo);
        addPhotoContainer = findViewById(R.id.ll_add);
        backButton = findViewById(R.id.iv_back);
        contentLayout = findViewById(R.id.rl_content);
        toolbar = findViewById(R.id.toolbar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            profileId = extras.getString("talklife.intent.profile_id");
        }

        // Without a profile id there is nothing to load, so the activity finishes and photoAdapter
        // stays null. That is why the delete-listener wiring below checks the adapter for null.
        if (profileId == null) {
            timber.log.Timber.tag("GalleryActivity").d("userID is null, can't get gallery!");
            finish();

        } else {
            // isOwnGallery becomes true only when a current user exists and the profile id equals
            // that user's id. It hides the add control for other users and is passed to the
            // adapter.
            if (AppConfigProvider.getInstance(this).getCurrentUser() != null &&
                    profileId.equals(AppConfigProvider.getInstance(this).getCurrentUser().getId())) {
                isOwnGallery = true;
            }

            if (!isOwnGallery) {
                addPhotoContainer.setVisibility(View.GONE);
            }

            photoAdapter = new GalleryAdapter(this, photos, isOwnGallery);
            photoRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.gallery_photo_spacing);
            photoRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacingInPixels, true));
            photoRecyclerView.setAdapter(photoAdapter);

            loadPhotos();

            // the dark-mode colors are applied only in dark mode
            if (UsageTracker.getInstance(this).isDarkMode()) {
                contentLayout.setBackgroundResource(R.color.app_background_dark_mode);
                toolbar.setBackgroundResource(R.color.app_bar_background_dark_mode);
            }
        }

        // Result 101 is set only if a delete succeeded during this visit; otherwise the activity
        // finishes with whatever result was already set.
        backButton.setOnClickListener(v -> {
            if (photoDeleted) {
                setResult(101);
            }
            finish();
        });

        if (photoAdapter != null) {
            photoAdapter.onDeleteListener = this::confirmDeletePhoto;
        }

        // Opens the image-picker option list; the choice is handled by ImagePickerOptionListener,
        // which leads to the permission and activity-result paths below.
        addPhotoView.setOnClickListener(v -> {
            OptionListTypeDialog optionListTypeDialog = OptionListTypeDialog.newInstance(null, R.array.v151_image_picker);
            optionListTypeDialog.listener = new ImagePickerOptionListener(GalleryActivity.this);
            optionListTypeDialog.showDialog(getSupportFragmentManager(), "OptionListTypeDialog");
        });
        trace.stop();
    }

    public final void loadPhotos() {

        // The loading indicator is shown only when getUserPictures returns true. Both callback
        // paths hide it and recompute the add control's visibility.
        if (ApiClient.getInstance(this).getUserPictures(profileId, new ApiCallback<GalleryResponse>(this, true) {
            @Override
            public void onSuccess(Call<GalleryResponse> call, GalleryResponse response) {
                GalleryActivity.this.hideLoading();
                // Clearing before addAll makes a repeated load replace the contents instead of
                // appending, while keeping the same list object.
                photos.clear();
                photos.addAll(response.pictures);
                photoAdapter.notifyDataSetChanged();
                updateAddVisibility(GalleryActivity.this);
            }

            @Override
            public void onError(Call<GalleryResponse> call, int code, GalleryResponse response) {
                GalleryActivity.this.hideLoading();
                updateAddVisibility(GalleryActivity.this);
            }
        })) {
            showLoading();
        }
    }

    /**
     * The id and position are captured in a DeleteConfirmListener, so nothing is deleted until the
     * user picks the positive button.
     */
    public final void confirmDeletePhoto(String id, int position) {
        showDialog(new MessageDialog(null, getString(R.string.msg_dialog_gallery_confirm_delete),
                getString(R.string.str_yes), getString(R.string.str_no), new DeleteConfirmListener(this, id, position)));
    }

    /**
     * Acts only on the user's own gallery and reads the current user's donated flag. Non-donated
     * users see the add control below 6 photos: 5 shows it, 6 hides it. Donated users see it up to
     * 24 photos. At 25 the first test is true and 25 >= 6, so it hides.
     */
    public static void updateAddVisibility(GalleryActivity activity) {
        if (activity.isOwnGallery) {
            if (!AppConfigProvider.getInstance(activity).getCurrentUser().isDonatedUser() ||
                    activity.photos.size() > 24) {
                if (activity.photos.size() >= 6) {
                    activity.addPhotoContainer.setVisibility(View.GONE);
                } else {
                    activity.addPhotoContainer.setVisibility(View.VISIBLE);
                }
            } else {
                activity.addPhotoContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SerializationUtils.REQUEST_CAMERA) {
                // The camera was opened on AppUtils.getTempImageFile (see
                // onRequestPermissionsResult), so that file is cropped and data is not read.
                SerializationUtils.startCrop(this, AppUtils.getTempImageFile(this));

            } else if (requestCode == SerializationUtils.REQUEST_GALLERY) {
                // Gallery picks are turned into a File by AppUtils; a null file shows a toast
                // instead of starting the crop.
                File file = AppUtils.getFileFromIntent(getApplicationContext(), data);
                if (file != null) {
                    SerializationUtils.startCrop(this, file);
                } else {
                    Toast.makeText(this, "The photo cannot be read!", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // A failed bitmap read is only printed, leaving bitmap null, so the upload block
                // below is skipped without any message.
                Uri resultUri = UCrop.getOutput(data);
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (bitmap != null) {
                    // The cropped bitmap goes through scaleBitmap with a limit of 2048, then is
                    // encoded in memory as JPEG at quality 90.
                    int maxLength = 2048;
                    bitmap = SerializationUtils.scaleBitmap(bitmap, maxLength);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

                    byte[] imageBytes = bytes.toByteArray();
                    // The add control is hidden before the upload starts, so it cannot be pressed
                    // again while the request is in flight.
                    addPhotoContainer.setVisibility(View.GONE);
                    ApiClient client = ApiClient.getInstance(this);
                    GalleryUploadCallback callback = new GalleryUploadCallback(this, this, true);
                    boolean uploadSent = false;
                    if (AppConfigProvider.getInstance(client.context).getCurrentUser() != null) {
                        JSONObject object = new JSONObject();
                        HashMap<String, RequestBody> parts;
                        try {
                            parts = new HashMap<>();
                            // Nothing is put into object, so this part always carries an empty
                            // JSON object, "{}".
                            parts.put("talkliferequest",
                                    RequestBody.create(object.toString(), MediaType.parse("application/json; charset=utf-8")));
                            parts.put("RequestFormat",
                                    RequestBody.create("application/json", MediaType.parse("application/json; charset=utf-8")));
                            if (imageBytes != null) {
                                // the part key also carries the file name of the multipart header
                                parts.put("file\"; filename=\"image.jpg", RequestBody.create(imageBytes, MediaType.parse("image/*")));
                            }
                        } catch (Exception e) {
                            parts = null;
                        }
                        if (parts != null) {
                            Call<ApiResponse> call = ApiClientProvider.getInstance(client.context).getService(180).uploadPhoto(parts);
                            client.registerCall(callback, call);
                            call.enqueue(callback);
                            uploadSent = true;
                        }
                    }

                    // As in loadPhotos, the loading indicator is shown only when a request was
                    // actually queued.
                    if (uploadSent) {
                        showLoading();
                    }
                    // The analytics event is logged whenever a bitmap was produced, whether or not
                    // an upload was sent.
                    AnalyticsTracker.getInstance(this).logEvent(getString(R.string.event_updated_profile_photo));

                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 needs three grants before the camera opens on the temp image file, the
        // same file onActivityResult crops and onDestroy deletes. Request code 2 needs one grant
        // before the gallery opens.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    SerializationUtils.openCamera(this, AppUtils.getTempImageFile(this), true);
                }
            }
            break;
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SerializationUtils.openGallery(this, true);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (photoDeleted) {
            setResult(101);
        }
        super.onBackPressed();
    }

    @Override
    public void setupContentView() {

    }

    @Override
    public void onDestroy() {
        try {
            // The temp camera file is removed when the activity is destroyed; any exception is
            // printed and destruction still continues.
            AppUtils.getTempImageFile(this).delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }
}
