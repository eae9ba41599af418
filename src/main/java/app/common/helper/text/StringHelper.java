/*
 * Builds request bodies; the class holds only static helpers and cannot be instantiated.
 */
package app.common.helper.text;

import org.json.JSONObject;

/**
 * Text helpers for requests.
 */
public final class StringHelper {

    private StringHelper() {
    }

    /** The body of a request that sends no fields: an empty JSON object. */
    public static String jsonBody() {
        return new JSONObject().toString();
    }
}
