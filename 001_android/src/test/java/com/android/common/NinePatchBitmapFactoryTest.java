/*
 * Decodes a nine-patch asset, turns it into a Drawable with NinePatchBitmapFactory, and checks its
 * padding and how it stretches. Robolectric's native graphics mode lets getPixel read what draw
 * actually produced.
 */
package com.android.common;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NinePatchBitmapFactoryTest {

    @Test
    public void stretchesOnlyTheMarkedBandAndPadsByTheRightAndBottomMarks() throws Exception {
        // example/assets/native/action.9.png: 10x6 blue inside the border, columns 4-5 red and marked to stretch
        Application app = RuntimeEnvironment.getApplication();
        Bitmap raw = BitmapFactory.decodeStream(app.getAssets().open("native/action.9.png"));
        Drawable patch = NinePatchBitmapFactory.createNinePatchDrawable(app.getResources(), raw);
        Rect padding = new Rect();
        assertTrue(patch.getPadding(padding));
        // Read as left 2, top 1, right 2, bottom 1.
        assertEquals(new Rect(2, 1, 2, 1), padding);

        // Drawn 30 wide, so 20 more columns than the 10-wide content.
        Bitmap drawn = Bitmap.createBitmap(30, 6, Bitmap.Config.ARGB_8888);
        patch.setBounds(0, 0, 30, 6);
        patch.draw(new Canvas(drawn));
        // Only the marked columns 4–5 take the 20 extra pixels. That gives a red band 22 wide,
        // from x = 4 to x = 25, with the unmarked columns at 3 and 26 still blue.
        assertEquals(Color.BLUE, drawn.getPixel(3, 3));
        assertEquals(Color.RED, drawn.getPixel(4, 3));
        assertEquals(Color.RED, drawn.getPixel(25, 3));
        assertEquals(Color.BLUE, drawn.getPixel(26, 3));
    }
}
