/*
 * No method has a default body, so every caller must handle both error overloads as well as the
 * loaded user.
 */
package app.shared.core.chat.engine.callbacks;

import com.quabeto.talklife.firebasechat.core.models.FBUser;

/**
 * Gets a chat user, from the cache (fromServer false) or from the backend; or the error: a code
 * alone when no answer came, a code and the server's message otherwise.
 */
public interface UserLookupCallback {
    void onUserLoaded(FBUser user, boolean fromServer);

    void onError(String errorCode);

    void onError(String errorCode, String errorMessage);
}
