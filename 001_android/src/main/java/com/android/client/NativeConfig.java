/*
 * Builds a native ad layout from a JSON description. The constructor flattens each element into
 * one Integer array of a type code followed by that element's fields, and createView walks that
 * array, adding tagged views at scaled positions inside a FrameLayout over a shared background
 * bitmap. Scale factors come from the sw and sh keys or from setScale, and getSize, translate,
 * animate and createView all multiply design units by them, so setScale must come before
 * createView for its values to apply. animate then slides a created view in from the configured
 * edge.
 */
package com.android.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.NinePatchBitmapFactory;
import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.view.GifView;
import com.android.view.RoundImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class NativeConfig {
    public static final int TITLE = 0;
    public static final int SUBTITLE = 1;
    public static final int ICON = 2;
    public static final int IMAGE = 3;
    public static final int DETAIL = 4;
    public static final int ACTION = 5;
    public static final int ADCHOICES = 6;
    public static final int CLOSE = 7;
    /**
     * Decoded background shared by all instances, kept between createView calls and reused while
     * backgroundBG still names the same asset.
     */
    private static Bitmap background;
    /**
     * Enter-direction codes stored in enter; 0, the value when the key is absent or unknown, means
     * the view starts at its destination and does not slide.
     */
    public static final int ENTER_LEFT = 4;
    public static final int ENTER_RIGHT = 1;
    public static final int ENTER_TOP = 2;
    public static final int ENTER_BOTTOM = 3;
    /**
     * Flat record list: text elements take 7 entries (type, x, y, w, h, color, size), icon, image
     * and close take 5 (type, x, y, w, h), and adchoices takes 3 (type, x, y).
     */
    private Integer[] configs;
    /**
     * Multipliers from design units to pixels; they stay 1 until sw/sh or setScale set them.
     */
    float scaleX = 1;
    float scaleY = 1;
    private String bg;
    private String actionBg;
    private int iconR;
    private String closeBg;
    private int enter;
    /**
     * Slide-in time in milliseconds, converted from the seconds in enter_duration.
     */
    private int duration;
    /**
     * Design width and height of the whole layout, the base for setScale and getSize.
     */
    private int w;
    private int h;

    /**
     * Appends the four common fields, then an opaque color and the text size, which createView
     * reads at offsets 5 and 6.
     */
    private void parseText(JSONObject k, ArrayList<Integer> al) throws JSONException {
        parseCommon(k, al);
        // Hex with an optional 0x prefix, forced fully opaque: "0x336699" parses to 0x336699 and
        // becomes 0xff336699.
        int color = Integer.parseInt(k.getString("color").replace("0x", ""), 16);
        color |= 0xff000000;
        al.add(color);
        al.add(k.getInt("size"));
    }

    /**
     * Appends x, y, w, h in the order that translate reads them at offsets 1 to 4.
     */
    private void parseCommon(JSONObject k, ArrayList<Integer> al) throws JSONException {
        al.add(k.getInt("x"));
        al.add(k.getInt("y"));
        al.add(k.getInt("w"));
        al.add(k.getInt("h"));
    }

    public int[] getSize() {
        // Example: w 300 and h 200 at scale 2 give 600 by 400 pixels.
        return new int[]{(int) (w * scaleX), (int) (h * scaleY)};
    }

    /**
     * Fits the layout to a target pixel size and replaces any scale taken from sw/sh:
     * setScale(600, 400) with w 300 and h 200 gives 2 and 2.
     */
    public void setScale(float x, float y) {
        scaleX = x / w;
        scaleY = y / h;
    }

    /**
     * Moves v off the edge named by enter, then animates its translation back to destX, destY over
     * duration ms. Left and top start one scaled width or height before the edge, while right and
     * bottom start at the screen width or height.
     */
    public void animate(final View v, int destX, int destY) {
        int sX = destX;
        int sY = destY;
        switch (enter) {
            case ENTER_LEFT:
                sX = -(int) (w * scaleX);
                break;
            case ENTER_RIGHT:
                sX = SdkEnv.env().screenWidth;
                break;
            case ENTER_TOP:
                sY = -(int) (h * scaleY);
                break;
            case ENTER_BOTTOM:
                sY = SdkEnv.env().screenHeight;
                break;
            default:
        }
        v.setTranslationX(sX);
        v.setTranslationY(sY);
        v.animate().translationX(destX).translationY(destY).setDuration(duration).start();
    }

    /**
     * Views are later stacked in the order j.keys() returns the keys, and each element appends its
     * type code and then its fields. w, h, sw, sh, bg, enter and enter_duration only set fields,
     * unknown keys are ignored, and a missing required field throws JSONException.
     */
    public NativeConfig(JSONObject j) throws JSONException {
        ArrayList<Integer> al = new ArrayList<>();
        Iterator<String> ii = j.keys();
        while (ii.hasNext()) {
            String k = ii.next();
            switch (k) {
                case "title":
                    al.add(TITLE);
                    parseText(j.getJSONObject(k), al);
                    break;
                case "subtitle":
                    al.add(SUBTITLE);
                    parseText(j.getJSONObject(k), al);
                    break;
                case "icon":
                    al.add(ICON);
                    JSONObject i = j.getJSONObject(k);
                    parseCommon(i, al);
                    // The radius is kept outside the record, so the icon's record stays 5 entries
                    // long like image and close.
                    iconR = i.getInt("radius");
                    break;
                case "desc":
                    al.add(DETAIL);
                    parseText(j.getJSONObject(k), al);
                    break;
                case "image":
                    al.add(IMAGE);
                    parseCommon(j.getJSONObject(k), al);
                    break;
                case "action":
                    al.add(ACTION);
                    JSONObject act = j.getJSONObject(k);
                    parseText(act, al);
                    actionBg = act.optString("bg");
                    break;
                case "bg":
                    bg = j.getString(k);
                    break;
                case "close":
                    al.add(CLOSE);
                    JSONObject cl = j.getJSONObject(k);
                    parseCommon(cl, al);
                    closeBg = cl.getString("bg");
                    break;
                case "w":
                    this.w = j.getInt(k);
                    break;
                case "h":
                    this.h = j.getInt(k);
                    break;
                case "sw":
                    // Screen size over design size: sw 360 on a 1080-pixel-wide screen gives 3.
                    scaleX = (float) SdkEnv.env().screenWidth / j.getInt(k);
                    break;
                case "sh":
                    scaleY = (float) SdkEnv.env().screenHeight / j.getInt(k);
                    break;
                case "enter":
                    switch (j.getString(k)) {
                        case "left":
                            enter = ENTER_LEFT;
                            break;
                        case "right":
                            enter = ENTER_RIGHT;
                            break;
                        case "top":
                            enter = ENTER_TOP;
                            break;
                        case "bottom":
                            enter = ENTER_BOTTOM;
                            break;
                        default:
                            break;
                    }
                    break;
                case "enter_duration":
                    // Seconds to milliseconds: 0.5 gives 500.
                    duration = (int) (j.getDouble(k) * 1000);
                    break;
                case "adchoice":
                    al.add(ADCHOICES);
                    JSONObject jAd = j.getJSONObject(k);
                    // Only a position is stored; the view's size is left to wrap its content.
                    al.add(jAd.getInt("x"));
                    al.add(jAd.getInt("y"));
                    break;
                default:
                    break;
            }
        }
        configs = new Integer[al.size()];
        al.toArray(configs);
    }

    /**
     * Builds the ad's view tree, tagging each child (ad_title, ad_icon, ad_close and so on) so
     * callers can find it with findViewWithTag. The tag argument is used only when the close view
     * is clicked, where it is passed to hideNativeBanner.
     */
    public View createView(final String tag) {
        final FrameLayout f = new FrameLayout(SdkEnv.context());
        try {
            // The background is decoded again only when none is cached or a different asset is
            // named.
            if (background == null || !bg.equals(backgroundBG)) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // Below API 19, bitmap reuse needs identical dimensions, so the bounds are read
                // first. The old bitmap is reused on an exact match and recycled otherwise.
                if (Build.VERSION.SDK_INT < 19 && background != null) {
                    opt.inJustDecodeBounds = true;
                    try (InputStream in = SdkCache.cache().openAsset(bg)) {
                        BitmapFactory.decodeStream(in, new Rect(), opt);
                    }
                    opt.inJustDecodeBounds = false;
                    if (background.getWidth() == opt.outWidth && background.getHeight() == opt.outHeight) {
                        opt.inBitmap = background;
                        opt.inSampleSize = 1;
                    } else {
                        background.recycle();
                    }
                } else {
                    // From API 19 the cached bitmap, or null when none exists, is offered for
                    // reuse.
                    opt.inBitmap = background;
                    opt.inSampleSize = 1;
                }
                try (InputStream in = SdkCache.cache().openAsset(bg)) {
                    background = BitmapFactory.decodeStream(in, new Rect(), opt);
                }
                backgroundBG = bg;
            }
            f.setBackgroundDrawable(new BitmapDrawable(background));
        } catch (Exception e) {
            // If loading fails, the frame gets no new background but its children are still built.
            e.printStackTrace();
        }
        // i advances by each record's length, so every case must step by the count the constructor
        // wrote; a wrong step would misread all later records.
        for (int i = 0; i < configs.length; ) {
            switch (configs[i]) {
                case TITLE:
                case DETAIL:
                case SUBTITLE:
                case ACTION: {
                    final TextView t = new TextView(SdkEnv.context());
                    if (configs[i] == TITLE) {
                        t.setTag("ad_title");
                        // Marquee text scrolls only while selected, so selection is set one second
                        // later from the posted runnable.
                        t.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        SdkEnv.postDelay(new Runnable() {
                            @Override
                            public void run() {
                                t.setSelected(true);
                            }
                        }, 1000);
                        t.setSingleLine();
                        t.setGravity(Gravity.CENTER_VERTICAL);
                    } else if (configs[i] == SUBTITLE) {
                        t.setTag("ad_subtitle");
                        t.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        SdkEnv.postDelay(new Runnable() {
                            @Override
                            public void run() {
                                t.setSelected(true);
                            }
                        }, 1000);
                        t.setSingleLine();
                        t.setGravity(Gravity.CENTER_VERTICAL);
                    } else if (configs[i] == DETAIL) {
                        t.setTag("ad_desc");
                        t.setVerticalScrollBarEnabled(true);
                        t.setMovementMethod(new ScrollingMovementMethod());
                        t.setGravity(Gravity.CENTER_VERTICAL);
                    } else {
                        t.setTag("ad_action");
                        t.setGravity(Gravity.CENTER);
                        try {
                            // A gif background becomes a separate GifView added at the same
                            // position and size, beneath the text view added after it. Other
                            // images are decoded into a nine-patch background on the text view
                            // itself.
                            if (actionBg.endsWith(".gif")) {
                                GifView gifv = new GifView(SdkEnv.context());
                                gifv.setGifInputStream(SdkCache.cache().openAsset(actionBg));
                                translate(f, gifv, i);
                            } else {
                                try (InputStream in = SdkCache.cache().openAsset(actionBg)) {
                                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                                    Drawable d = NinePatchBitmapFactory.createNinePatchDrawable(t.getResources(), bitmap);
                                    t.setBackgroundDrawable(d);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Size is scaled by scaleX only and applied in pixels.
                    t.setTextColor(configs[i + 5]);
                    t.setTextSize(TypedValue.COMPLEX_UNIT_PX, configs[i + 6] * scaleX);
                    translate(f, t, i);
                    i += 7;
                    break;
                }
                case ADCHOICES: {
                    TextView tView = new TextView(SdkEnv.context());
                    tView.setTag("ad_choices");
                    int l = (int) (configs[i + 1] * scaleX);
                    int ot = (int) (configs[i + 2] * scaleY);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    int pw = getSize()[0];
                    // Positions in the right third are anchored from the right edge: with width
                    // 300 the cutoff is 200, so x 240 gives right gravity and a 60-pixel right
                    // margin.
                    if (l >= pw / 3 * 2) {
                        lp.gravity = Gravity.RIGHT;
                        lp.rightMargin = pw - l;
                    } else {
                        lp.gravity = Gravity.LEFT;
                        lp.leftMargin = l;
                    }
                    lp.topMargin = ot;
                    f.addView(tView, lp);
                    i += 3;
                    break;
                }
                case ICON: {
                    RoundImageView iconView = new RoundImageView(SdkEnv.context());
                    // The corner radius scales with width: radius 10 at scaleX 2 gives 20 on all
                    // four corners.
                    int r = (int) (iconR * scaleX);
                    iconView.setR(r, r, r, r);
                    iconView.setTag("ad_icon");
                    iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                    translate(f, iconView, i);
                    i += 5;
                    break;
                }
                case IMAGE: {
                    // Empty container left for the caller to fill with the ad image.
                    FrameLayout image = new FrameLayout(SdkEnv.context());
                    image.setTag("ad_image");
                    translate(f, image, i);
                    i += 5;
                    break;
                }
                case CLOSE: {
                    final ImageView closeView = new ImageView(SdkEnv.context());
                    closeView.setTag("ad_close");
                    closeView.setScaleType(ImageView.ScaleType.FIT_XY);
                    translate(f, closeView, i);
                    try (InputStream in = SdkCache.cache().openAsset(closeBg)) {
                        Bitmap bit = BitmapFactory.decodeStream(in);
                        closeView.setImageBitmap(bit);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The click handler is attached after one second, so taps during the first
                    // second do nothing.
                    SdkEnv.postDelay(new Runnable() {
                        @Override
                        public void run() {
                            closeView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AndroidSdk.hideNativeBanner(tag);
                                }
                            });
                        }
                    }, 1000);
                    i += 5;
                    break;
                }
            }
        }
        // Adchoices may have been added before other views, depending on key order, so it is
        // raised to draw above them.
        f.bringChildToFront(f.findViewWithTag("ad_choices"));
        return f;
    }

    /**
     * Places v by translation from the frame's top-left rather than by margins, reading the
     * position and size at offsets 1 to 4 of the record at i and scaling them.
     */
    private void translate(ViewGroup f, View v, int i) {
        float x = configs[i + 1] * scaleX;
        float y = configs[i + 2] * scaleY;
        v.setTranslationX(x);
        v.setTranslationY(y);
        int viewWidth = (int) (scaleX * configs[i + 3]);
        int viewHeight = (int) (scaleY * configs[i + 4]);
        f.addView(v, viewWidth, viewHeight);
    }

    /**
     * Asset name of the cached background, compared with bg to decide whether to decode again.
     */
    private static String backgroundBG;

    /**
     * Reads the named config text through the cache and parses it, returning null when the JSON is
     * invalid or lacks a required field.
     */
    public static NativeConfig createNativeConfig(String ntvCfg) {
        String cfg = SdkCache.cache().readText(ntvCfg, true, false);
        try {
            return new NativeConfig(new JSONObject(cfg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
