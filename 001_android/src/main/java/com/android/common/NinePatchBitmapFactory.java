package com.android.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Makes a NinePatchDrawable of a raw .9.png that aapt never compiled: its 1-pixel border
 * is read here. Black pixels on the top and left edges mark the columns and rows that stretch,
 * on the right and bottom edges the content padding.
 */
public class NinePatchBitmapFactory {
    private static final int NO_COLOR = 0x00000001;

    public static Drawable createNinePatchDrawable(Resources res, Bitmap bitmap) {
        int w = bitmap.getWidth() - 2;
        int h = bitmap.getHeight() - 2;
        int[] xDivs = marks(bitmap, 1, 0, 1, 0, w);
        int[] yDivs = marks(bitmap, 0, 1, 0, 1, h);
        int[] xPadding = marks(bitmap, 1, h + 1, 1, 0, w);
        int[] yPadding = marks(bitmap, w + 1, 1, 0, 1, h);
        if (xDivs.length == 0) {
            xDivs = new int[]{0, w};
        }
        if (yDivs.length == 0) {
            yDivs = new int[]{0, h};
        }
        Rect padding = new Rect();
        if (xPadding.length > 0) {
            padding.left = xPadding[0];
            padding.right = w - xPadding[xPadding.length - 1];
        }
        if (yPadding.length > 0) {
            padding.top = yPadding[0];
            padding.bottom = h - yPadding[yPadding.length - 1];
        }
        int colors = regions(xDivs, w) * regions(yDivs, h);

        ByteBuffer chunk = ByteBuffer.allocate(32 + (xDivs.length + yDivs.length + colors) * 4)
            .order(ByteOrder.nativeOrder());
        chunk.put((byte) 1).put((byte) xDivs.length).put((byte) yDivs.length).put((byte) colors);
        chunk.putInt(0).putInt(0);
        chunk.putInt(padding.left).putInt(padding.right).putInt(padding.top).putInt(padding.bottom);
        chunk.putInt(0);
        for (int x : xDivs) {
            chunk.putInt(x);
        }
        for (int y : yDivs) {
            chunk.putInt(y);
        }
        for (int i = 0; i < colors; i++) {
            chunk.putInt(NO_COLOR);
        }
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, w, h);
        return new NinePatchDrawable(res, content, chunk.array(), padding, null);
    }

    /**
     * the [start, end) runs of black pixels on a border line of n pixels, in content coordinates
     */
    private static int[] marks(Bitmap bitmap, int x, int y, int dx, int dy, int n) {
        int[] runs = new int[n + 1];
        int count = 0;
        boolean inRun = false;
        for (int i = 0; i <= n; i++) {
            boolean black = i < n && bitmap.getPixel(x + dx * i, y + dy * i) == Color.BLACK;
            if (black != inRun) {
                runs[count++] = i;
                inRun = black;
            }
        }
        int[] result = new int[count];
        System.arraycopy(runs, 0, result, 0, count);
        return result;
    }

    /**
     * how many segments the divs cut a line of n pixels into
     */
    private static int regions(int[] divs, int n) {
        int regions = divs.length + 1;
        if (divs[0] == 0) {
            regions--;
        }
        if (divs[divs.length - 1] == n) {
            regions--;
        }
        return regions;
    }
}
