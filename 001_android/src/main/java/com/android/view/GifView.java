/*
 * Decodes a GIF stream into a Movie. Each draw chooses the frame from the time elapsed since the
 * first draw, scales it to fill the view and invalidates again, so the view keeps redrawing while
 * it is shown.
 */
package com.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;

/**
 * shows an animated GIF scaled to the view, its frames advancing with time
 *
 */
public class GifView extends View {
    private Movie movie;
    private long start;

    public GifView(Context context) {
        super(context);
        // Movie draws on software canvases only
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifInputStream(InputStream is) {
        movie = Movie.decodeStream(is);
        // A reset start makes the next draw take its time as the beginning, so a new movie plays
        // from its first frame.
        start = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn when decoding failed or the movie has no size, which also keeps the
        // scale below from dividing by zero.
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (start == 0) {
            start = now;
        }
        int duration = movie.duration();
        // Elapsed time wraps around the duration: with 1000 ms and 2500 ms elapsed the time is
        // 500. A duration of 0 always shows time 0.
        movie.setTime(duration > 0 ? (int) ((now - start) % duration) : 0);
        canvas.save();
        // Width and height are scaled separately, so the GIF's aspect ratio is not kept.
        canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        invalidate();
    }
}
