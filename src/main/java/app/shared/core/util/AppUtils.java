/*
 * Stateless static helpers. The only shared fields are two precompiled patterns and a fixed file
 * name, so any method can be called from anywhere without setup. The image methods work in
 * app-private folders: the camera target lives under files, and gallery copies go under cache.
 */
package app.shared.core.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.quabeto.talklife.model.UserTag;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers: text checks and parsing, sizes, the network state, and the image files that the
 * camera and the gallery hand back.
 */
public final class AppUtils {

    /** The file the camera writes into; InternalStorageContentProvider serves the same file. */
    private static final String TEMP_IMAGE_NAME = "talklife_temp_photo.png";

    private static final Pattern YOUTUBE_ID = Pattern.compile(
            "(?:youtu\\.be/|[?&]v=|/embed/|/shorts/|/v/)([A-Za-z0-9_-]{11})");
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    private AppUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** True for null, empty, or only whitespace. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounded, not truncated: 16 dp at density 2.75 is 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which counts as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The 11-character video id of a YouTube link, or null when the link has none. */
    public static String getYoutubeVideoId(String url) {
        if (url == null) {
            return null;
        }
        Matcher m = YOUTUBE_ID.matcher(url);
        return m.find() ? m.group(1) : null;
    }

    /** The first number in an age text such as "9 min"; throws when there is none. */
    public static int parseTimeValue(String text) {
        Matcher m = NUMBER.matcher(text);
        if (!m.find()) {
            throw new NumberFormatException(text);
        }
        // "12 min ago" gives 12. A run of digits too large for an int makes parseInt throw
        // NumberFormatException as well.
        return Integer.parseInt(m.group());
    }

    /** A name trimmed, and cut to 20 characters with "..." when longer. */
    public static String formatDisplayName(String name) {
        // A null name throws. A 25-character name becomes its first 20 characters plus "...", 23
        // in all.
        String trimmed = name.trim();
        return trimmed.length() > 20 ? trimmed.substring(0, 20) + "..." : trimmed;
    }

    /**
     * Turns each "@+{json}" mention of a comment back into its Name, for editing, and adds a tag
     * for it, so sending puts the mention back. A mention that does not parse stays as it is.
     */
    public static String parseMentions(String content, ArrayList<UserTag> tags) {
        StringBuilder text = new StringBuilder(content);
        int start = text.indexOf("@+");
        while (start != -1) {
            // A mention ends at the first quote followed by a closing brace after "@+", so its
            // JSON must end with a string value. With no such end, the rest of the text is left as
            // it is.
            int end = text.indexOf("\"}", start);
            if (end == -1) {
                break;
            }
            end += 2;
            String value = text.substring(start, end);
            try {
                String name = new JSONObject(value.substring(2)).getString("Name");
                // Example: in "hi @+{"Id":"7","Name":"@Ann"}!" the mention at 3 becomes "@Ann",
                // giving "hi @Ann!" and a tag at 3 with length 4 that keeps the raw JSON.
                // Positions come from the text already shortened, so they match what the user
                // edits.
                text.replace(start, end, name);
                tags.add(new UserTag(start, name.length(), name, value));
                // The search resumes after the inserted name, so the name itself is never parsed
                // again.
                start = text.indexOf("@+", start + name.length());
            } catch (Exception e) {
                // A mention that fails to parse is kept and skipped over whole.
                start = text.indexOf("@+", end);
            }
        }
        return text.toString();
    }

    /** The one file the camera writes a photo into, in the app's files folder. */
    public static File getTempImageFile(Context context) {
        return new File(context.getFilesDir(), TEMP_IMAGE_NAME);
    }

    /**
     * The image a gallery pick returned, as a file: a file URI as it is, content is copied into
     * the cache folder. Null when there is nothing to read.
     */
    public static File getFileFromIntent(Context context, Intent data) {
        Uri uri = data != null ? data.getData() : null;
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // Every pick reuses this one cache file, so a new pick overwrites the last one.
        File file = new File(context.getCacheDir(), "picked_image");
        // try-with-resources closes both streams on every path, and any read or write failure
        // gives null.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
