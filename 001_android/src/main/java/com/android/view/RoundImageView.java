/*
 * Rebuilds a rounded-rectangle path at the view's current size on every draw and clips the canvas
 * to it before ImageView draws, so the image is cut to the corner radii set by setR.
 */
package com.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * an ImageView that draws its image clipped to a rounded rectangle
 *
 */
public class RoundImageView extends ImageView {
    /**
     * Two values per corner, x radius then y radius, clockwise from the top-left; all zero draws
     * square corners.
     */
    private float[] radii = new float[8];
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    /**
     * the corner radii in pixels
     */
    public void setR(int leftTop, int rightTop, int rightBottom, int leftBottom) {
        radii = new float[]{leftTop, leftTop, rightTop, rightTop, rightBottom, rightBottom, leftBottom, leftBottom};
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        clip.addRoundRect(bounds, radii, Path.Direction.CW);
        canvas.save();
        // The clip is set before super.onDraw so the image is drawn inside it, and restore removes
        // it afterwards.
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
