/*
 * A mentions edit text that tells keyboards it accepts GIF content and handles GIFs they commit.
 * Each commit releases the permission held for the previous one, checks the MIME type and requests
 * read permission when the keyboard grants it. It then hands the link URI to Glide with a
 * GifLoadTarget for the composer, hides the keyboard and keeps the content until the next commit.
 * setOnGifSelected must be given a PostComposer.GifSelectedHandler before a GIF is committed, or
 * no load happens.
 */
package com.quabeto.talklife.components;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.bumptech.glide.Glide;

import app.client.core.compose.GifLoadTarget;
import app.client.core.compose.PostComposer;
import app.client.core.mentions.ui.widget.MentionsEditText;
import app.shared.core.util.ColorUtils;

public class GifKeyBoardMentionsEditText extends MentionsEditText {

  /**
   * The only MIME type advertised to keyboards and accepted on commit.
   */
  public final String[] mimeTypes = new String[]{"image/gif"};
  /**
   * Content from the last accepted commit; its permission stays held until the next commit
   * releases it.
   */
  public InputContentInfoCompat pendingContent;

  public GifKeyBoardMentionsEditText(Context context) {
    super(context);
  }

  public GifKeyBoardMentionsEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GifKeyBoardMentionsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
    final InputConnection ic = super.onCreateInputConnection(editorInfo);
    // API 25 has a field for this; older versions use extras under both the androidx key and the
    // legacy support-library key, so keyboards built on either can read them.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
      editorInfo.contentMimeTypes = mimeTypes;
    } else {
      if (editorInfo.extras == null) {
        editorInfo.extras = new Bundle();
      }
      editorInfo.extras.putStringArray(
          "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_MIME_TYPES", mimeTypes);
      // For backward compatibility, we use the legacy constant for supporting pre-v25
      // implementations as well.
      editorInfo.extras.putStringArray(
          "android.support.v13.view.inputmethod.EditorInfoCompat.CONTENT_MIME_TYPES", mimeTypes);
    }
    InputConnectionCompat.OnCommitContentListener callback = new InputConnectionCompat.OnCommitContentListener() {
      @Override public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
        try {
          // Releases the previous permission first; the finally block clears the reference even if
          // the release throws.
          if (pendingContent != null) {
            pendingContent.releasePermission();
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          pendingContent = null;
        }
        boolean supported = false;
        // Content whose description matches no advertised type is refused by returning false.
        for (final String mimeType : mimeTypes) {
          if (inputContentInfo.getDescription().hasMimeType(mimeType)) {
            supported = true;
            break;
          }
        }
        if (!supported) {
          return false;
        }
        // Read permission is requested only when the keyboard passes the grant flag; failing to
        // get it refuses the commit.
        if ((flags & InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
          try {
            inputContentInfo.requestPermission();
          } catch (Exception e) {
            e.printStackTrace();
            return false;
          }
        }
        Uri contentUri = inputContentInfo.getContentUri();
        Uri linkUri = inputContentInfo.getLinkUri();
        OnGifSelectedListener listener = gifListener;
        if (listener != null) {
          // Any other listener implementation makes this cast throw.
          PostComposer.GifSelectedHandler handler = (PostComposer.GifSelectedHandler) listener;
          Glide.with(handler.composer.context).asGif().load(linkUri.toString())
              .into(new GifLoadTarget(handler, contentUri, linkUri));
          // The composer's context must be an Activity for this cast.
          ColorUtils.hideKeyboard((Activity) handler.composer.context, handler.composer.inputView);
        }

        // Kept even when no listener is set, so the next commit still releases its permission.
        pendingContent = inputContentInfo;
        return true;
      }
    };
    // A null connection from the superclass is rejected here instead of being wrapped or returned.
    if (ic == null) throw new IllegalArgumentException("inputConnection must be non-null");
    if (editorInfo == null) throw new IllegalArgumentException("editorInfo must be non-null");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
      return InputConnectionCompat.createWrapper(ic, editorInfo, callback);
    }
    String[] supportedMimeTypes;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
      supportedMimeTypes = editorInfo.contentMimeTypes != null ? editorInfo.contentMimeTypes : new String[0];
    } else if (editorInfo.extras == null) {
      supportedMimeTypes = new String[0];
    } else {
      // Reads back the types written above, trying the androidx key first and then the legacy one.
      String[] contentMimeTypes = editorInfo.extras.getStringArray(
          "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_MIME_TYPES");
      if (contentMimeTypes == null) {
        contentMimeTypes = editorInfo.extras.getStringArray(
            "android.support.v13.view.inputmethod.EditorInfoCompat.CONTENT_MIME_TYPES");
      }
      supportedMimeTypes = contentMimeTypes != null ? contentMimeTypes : new String[0];
    }
    // With no advertised types, the plain connection is returned and commits are not intercepted.
    if (supportedMimeTypes.length == 0) {
      return ic;
    }
    return InputConnectionCompat.createWrapper(ic, editorInfo, callback);
  }

  public OnGifSelectedListener gifListener;

  public void setOnGifSelected(OnGifSelectedListener gifListener) {
    this.gifListener = gifListener;
  }

  /**
   * Has no methods; the commit callback casts it to the composer's handler.
   */
  public interface OnGifSelectedListener {
  }
}
