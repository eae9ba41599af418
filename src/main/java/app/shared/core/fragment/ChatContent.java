/*
 * Lets the hosting screen pass activity results, permission results and a picked photo, as a file
 * or a bitmap, to whatever content it shows.
 */
package app.shared.core.fragment;

import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;

/**
 * What the chat screen shows: it gets the screen's results, and the photo the user picked to send.
 */
public interface ChatContent {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void setImage(File file);

    void setImage(Bitmap bitmap);

    /** Called on Back only when the content is also a BackHandler. */
    default void handleBackPress() {
    }
}
