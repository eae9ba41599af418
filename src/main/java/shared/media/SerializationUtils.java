/*
 * Static helpers with no shared state. openCamera and openGallery send the activity off for a
 * result through start, startCrop passes a file to UCrop, and scaleBitmap bounds an image's size.
 * Three date helpers work in the device's time zone, and serialize and deserialize turn
 * Java-serialized objects into Base64 text and back. The caller's onActivityResult tells the
 * results apart by REQUEST_CAMERA, REQUEST_GALLERY and UCrop's own request code.
 */
package shared.media;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.quabeto.talklife.utilities.InternalStorageContentProvider;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Photos and values: the camera and gallery intents (answered under request codes 1336 and 1337),
 * cropping and scaling a photo, the dates sent to the server, objects kept as text.
 */
public final class SerializationUtils {

    public static final int REQUEST_CAMERA = 1336;
    public static final int REQUEST_GALLERY = 1337;

    /**
     * Not instantiable; every member is static.
     */
    private SerializationUtils() {
    }

    /**
     * Opens the camera on the temp image file (AppUtils.getTempImageFile), which the camera app
     * writes through InternalStorageContentProvider.
     */
    public static void openCamera(Activity activity, File file, boolean withChooser) {
        try {
            // The file is deleted and created again empty before the camera writes, so no earlier
            // image remains in it; an IOException is only printed and the intent is still sent.
            file.delete();
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The camera gets a content URI from the provider, built from the file's name only, so the
        // file must be one that provider serves.
        Uri uri = Uri.withAppendedPath(InternalStorageContentProvider.CONTENT_URI, file.getName());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The clip data and the grant flags let the camera app both read and write through the
        // URI.
        intent.setClipData(ClipData.newRawUri(null, uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(activity, intent, REQUEST_CAMERA, withChooser);
    }

    public static void openGallery(Activity activity, boolean withChooser) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(activity, intent, REQUEST_GALLERY, withChooser);
    }

    private static void start(Activity activity, Intent intent, int requestCode, boolean withChooser) {
        // With the chooser the user picks an app each time; either way the result arrives under
        // requestCode.
        activity.startActivityForResult(withChooser ? Intent.createChooser(intent, null) : intent, requestCode);
    }

    /** Lets the user crop the photo; the result comes back under UCrop.REQUEST_CROP. */
    public static void startCrop(Activity activity, File file) {
        // Every crop writes to the same cache file, so each new crop replaces the previous one.
        Uri output = Uri.fromFile(new File(activity.getCacheDir(), "cropped_image.jpg"));
        UCrop.of(Uri.fromFile(file), output).start(activity);
    }

    /** The bitmap shrunk, keeping its shape, so neither side is longer than maxLength. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxLength) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // An image already within the bound is returned as the same object, not copied.
        if (width <= maxLength && height <= maxLength) {
            return bitmap;
        }
        // The longer side sets the scale: 4000x3000 with maxLength 1000 gives 0.25 and a 1000x750
        // result.
        float scale = (float) maxLength / Math.max(width, height);
        // Rounding each side keeps the shape: 3000x1999 at scale 1000/3000 gives 1000x666.
        return Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
    }

    /** The device's local date and time, as the requests' "LocalTime" field. */
    public static String getLocalTime() {
        // No zone or offset is written, so the server gets the wall-clock time of the device;
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    /** A date as the server keeps it, e.g. a birthday: yyyy-MM-dd. */
    public static String formatDate(Date date) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** The next time the clock shows hour:minute: today if still to come, else tomorrow. */
    public static Date getNextTime(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // "Not after now" includes now: at 09:00 exactly, asking for 9:00 gives tomorrow, while at
        // 08:30 it gives today.
        if (!calendar.getTime().after(new Date())) {
            // Adding a day rolls over month and year ends, e.g. 31 December to 1 January.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTime();
    }

    /** A Serializable object as Base64 text, to keep in preferences. */
    public static String serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream flushes its buffered bytes, so toByteArray below sees the whole
        // object.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        // NO_WRAP leaves out line breaks, and deserialize decodes with the same flag.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /** The object that serialize turned into text; null for null. */
    public static Object deserialize(String text) throws IOException, ClassNotFoundException {
        // Null text, e.g. nothing stored yet, gives null instead of an exception; malformed text
        // makes Base64.decode throw IllegalArgumentException.
        if (text == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            // Throws ClassNotFoundException if a class in the stream is not present; the caller
            // casts the result.
            return in.readObject();
        }
    }
}
