/*
 * Static view helpers whose only shared state is the font cache, which lives for the process and
 * grows by one entry per distinct font name. The touch helpers expect every MotionEvent of a
 * gesture, since they undo on UP or CANCEL what they did on DOWN.
 */
package app.shared.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quabeto.talklife.R;

import java.util.HashMap;
import java.util.Random;

import app.shared.core.theme.UsageTracker;

/**
 * View helpers shared by the screens: colours and drawables, touch feedback, the soft keyboard,
 * the custom fonts of the app's text views.
 */
public final class ColorUtils {

    /** The app's highlight blue, shown on icons while they are pressed. */
    private static final int HIGHLIGHT_COLOR = 0xFF01BDE5;

    /**
     * Keyed by the font file name from the view attribute; typefaces are never removed.
     */
    private static final HashMap<String, Typeface> fonts = new HashMap<>();

    private ColorUtils() {
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static void applyBackground(Context context, View view, int drawableRes) {
        view.setBackground(getDrawable(context, drawableRes));
    }

    public static void applyBackground(LinearLayout layout, Drawable drawable) {
        layout.setBackground(drawable);
    }

    public static void setViewAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /** A random position in the post colour list. */
    public static int getColorIndex(Context context) {
        // A fresh Random is made on each call. The array must hold at least one entry, since
        // nextInt(0) throws. For 8 colours the index is 0 to 7.
        return new Random().nextInt(context.getResources().getStringArray(R.array.post_colours).length);
    }

    /** Tints an icon with the theme's text colour. */
    public static void prepareIcon(ImageView icon) {
        // SRC_IN keeps the icon's shape and alpha and replaces its colours. The colour is read on
        // each call, so tinting again after a theme switch picks up the new one.
        icon.setColorFilter(UsageTracker.getInstance(icon.getContext()).getTextColor(), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Pops the heart over the post: it grows in, then fades out. The overlay is shown meanwhile so
     * no other tap lands during the animation.
     */
    public static void playHeartAnimation(ImageView heart, View overlay) {
        overlay.setVisibility(View.VISIBLE);
        heart.setVisibility(View.VISIBLE);
        // Alpha and scale are reset first, so a replay after an earlier run that ended faded out
        // starts visible, from zero size.
        heart.setAlpha(1f);
        heart.setScaleX(0f);
        heart.setScaleY(0f);
        // The fade starts in the grow's end action: 300 ms to grow, then 500 ms to fade, so heart
        // and overlay are hidden 800 ms after the call.
        heart.animate().scaleX(1f).scaleY(1f).setDuration(300).withEndAction(() ->
                heart.animate().alpha(0f).setDuration(500).withEndAction(() -> {
                    heart.setVisibility(View.GONE);
                    overlay.setVisibility(View.GONE);
                })).start();
    }

    /**
     * Grows the area that takes the view's touches by extra pixels on each side. Views of one
     * parent each keep their grown area.
     */
    public static void expandTouchArea(View view, int extra) {
        View parent = (View) view.getParent();
        // Posted so the view has been laid out and getHitRect returns its real bounds in the
        // parent.
        parent.post(() -> {
            Rect area = new Rect();
            view.getHitRect(area);
            // A negative inset grows the rect: a 40 by 40 view with extra 10 takes touches over 60
            // by 60.
            area.inset(-extra, -extra);
            TouchDelegate previous = parent.getTouchDelegate();
            parent.setTouchDelegate(new TouchDelegate(area, view) {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    // A parent holds only one TouchDelegate, so the new one offers each event to
                    // this view first and then to the one it replaced. Called for three children,
                    // the chain reaches all three.
                    return super.onTouchEvent(event) || previous != null && previous.onTouchEvent(event);
                }
            });
        });
    }

    /** Dims the view while it is pressed. */
    public static void applyTouchEffect(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            view.setAlpha(0.5f);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // MOVE and other actions leave the dimmed alpha as it is.
            view.setAlpha(1f);
        }
    }

    /** Tints the view's image (or its background) with the colour while it is pressed. */
    public static void highlightOnTouch(View view, MotionEvent event, int color) {
        Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
        if (drawable == null) {
            return;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // SRC_ATOP colours only the drawable's visible pixels; clearColorFilter on UP or
            // CANCEL restores them.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            drawable.clearColorFilter();
        }
        view.invalidate();
    }

    public static void applyTouchHighlight(ImageButton button) {
        button.setOnTouchListener((view, event) -> {
            highlightOnTouch(view, event, HIGHLIGHT_COLOR);
            // Returning false leaves the event unconsumed, so the button still handles its own
            // press and click.
            return false;
        });
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused the decor view's window token is used, since hiding the keyboard
        // needs a token of this window.
        hideKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(EditText editText) {
        showKeyboard(editText.getContext(), editText);
    }

    public static void showKeyboard(Context context, EditText editText) {
        // Focus is requested first, since the input method shows the keyboard for the view that
        // has focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Sets the font named by the view's attribute (a file under assets/fonts, e.g.
     * "Aller-Regular.ttf"). Fonts are loaded once and shared.
     */
    public static void applyCustomFont(TextView view, Context context, AttributeSet attrs, int[] styleable, int attrIndex) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, styleable);
        String name = typedArray.getString(attrIndex);
        // The string is read before recycle, which hands the typed array back for reuse.
        typedArray.recycle();
        if (name == null) {
            return;
        }
        Typeface typeface = fonts.get(name);
        if (typeface == null) {
            // Only a cache miss reads the asset; later views with the same name share the cached
            // Typeface.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
            fonts.put(name, typeface);
        }
        view.setTypeface(typeface);
    }

    /** Runs the click listener at most once a second, so a double tap does not act twice. */
    public static class ClickListener implements View.OnClickListener {

        private final View.OnClickListener listener;
        private long lastClick;

        public ClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            long now = SystemClock.elapsedRealtime();
            // Taps at 5000 and 5600 ms: the second is dropped and lastClick stays 5000, so a tap
            // at 6100 runs again. A lastClick of 0 lets the first tap through.
            if (lastClick != 0 && now - lastClick < 1000) {
                return;
            }
            lastClick = now;
            listener.onClick(view);
        }
    }
}
