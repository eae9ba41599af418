/*
 * Turns the add-photo dialog's choice into a permission request on GalleryActivity. The answer
 * comes back to that activity under the request code: 1 for the camera and 2 for the gallery.
 */
package app.common.core;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.quabeto.talklife.GalleryActivity;

import app.common.core.fragments.OptionListTypeDialog;

/**
 * The add-photo choice: the camera (option 0) asks for camera and storage permissions under
 * request 1, the gallery (option 1) for storage under request 2; GalleryActivity opens either
 * once they are granted.
 */
public class ImagePickerOptionListener implements OptionListTypeDialog.Listener {

    public final GalleryActivity activity;

    public ImagePickerOptionListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(int index) {
        // Every index other than 0 is treated as the gallery choice.
        if (index == 0) {
            // All three permissions are asked for in one call under code 1, so the camera path
            // needs storage access as well.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
        }
    }
}
