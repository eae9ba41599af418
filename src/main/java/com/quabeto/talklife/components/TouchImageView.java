/*
 * Drives the image through one Matrix. fit sets a centred best fit and resets scale to 1, pinches
 * post scales around the fingers' focus, and one-finger moves post translations. scale tracks zoom
 * relative to the fitted size, so the 1x to 4x clamp is always measured from the fit.
 */
package com.quabeto.talklife.components;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its image and lets the user zoom it with two fingers (1x to 4x) and
 * drag it while zoomed.
 */
public class TouchImageView extends AppCompatImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new total and converts it back into a step: at 3.5 with a gesture
                // factor of 1.5, the total 5.25 clamps to 4, so the step is 4 / 3.5, about 1.14.
                float factor = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits on every size change, so a rotation resets zoom and pan.
        fit();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    // Centres the image at the largest size that fits the view.
    private void fit() {
        Drawable drawable = getDrawable();
        // Nothing can be fitted until there is a drawable with a size and the view has been laid
        // out; onSizeChanged calls fit again once it has.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        // The smaller ratio fits both sides: a 1000 by 500 image in a 400 by 400 view scales by
        // 0.4 and is shifted down by 100.
        float fit = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
        matrix.setScale(fit, fit);
        matrix.postTranslate((getWidth() - fit * drawable.getIntrinsicWidth()) / 2, (getHeight() - fit * drawable.getIntrinsicHeight()) / 2);
        scale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // DOWN always records the point, so the first MOVE of a drag measures from where the
        // finger landed.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && scale > 1f) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
            lastX = event.getX();
            lastY = event.getY();
        }
        // Returning true claims the whole gesture, so MOVE events keep arriving.
        return true;
    }
}
